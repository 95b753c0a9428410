/*
 * Adds PersonFileContactSaveValidator to the contact save operation. During the save transaction
 * it also strips leading and trailing blanks from the phone, business email, work phone and
 * e1phone fields of every entity being saved.
 */
package kd.hr.hers.opplugin.web.file.person;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.common.util.HERSFormatUtils;
import kd.hr.hers.opplugin.validator.file.person.PersonFileContactSaveValidator;

/**
 * @desc 员工信息- 联系方式单据保存操作
 */

public class PersonFileContactSaveOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // super is called first so that validators registered by HRDataBaseOp remain in place.
        super.onAddValidators(e);
        e.addValidator(new PersonFileContactSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // The operation key is lower-cased, so "Save" and "SAVE" also trigger the trimming.
        String operationKey = e.getOperationKey().toLowerCase();
        if ("save".equals(operationKey)) {
            // 保存前将电话、邮箱前后空格去掉
            trimBeginEndBlank(e);
        }
    }

    /**
     * Modifies the entities in place before they are written. The actual trimming of each named
     * field is done by HERSFormatUtils.trimBlank.
     */
    private void trimBeginEndBlank(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntity = e.getDataEntities();
        for (DynamicObject dynObj : dataEntity) {
            HERSFormatUtils.trimBlank(dynObj, "phone");
            HERSFormatUtils.trimBlank(dynObj, "busemail");
            HERSFormatUtils.trimBlank(dynObj, "workphone");
            HERSFormatUtils.trimBlank(dynObj, "e1phone");
        }
    }
}
