/*
 * Adds PersonFileSaveValidator to the basic-information save. Inside the save transaction it also
 * trims leading and trailing blanks from the phone, business email and personal email fields of
 * every entity.
 */
package kd.hr.hers.opplugin.web.file.person;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.common.util.HERSFormatUtils;
import kd.hr.hers.opplugin.validator.file.person.PersonFileSaveValidator;

/**
 * 人员基本信息保存校验
 */
public class PersonFileSaveOp extends HRDataBaseOp {
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new PersonFileSaveValidator());
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		String operationKey = e.getOperationKey().toLowerCase();
		// The key is lower-cased before comparison, so any casing of "save" triggers the trimming.
		if ("save".equals(operationKey)) {
			// 保存前将电话、邮箱前后空格去掉
			trimBeginEndBlank(e);
		}
	}

	/**
	 * Changes the entities in place, field by field, via HERSFormatUtils.trimBlank. It covers
	 * peremail rather than the work and e1 phone fields trimmed in the contact save.
	 */
	private void trimBeginEndBlank(BeginOperationTransactionArgs e) {
		DynamicObject[] dataEntity = e.getDataEntities();
		for (DynamicObject dynObj : dataEntity) {
			HERSFormatUtils.trimBlank(dynObj, "phone");
			HERSFormatUtils.trimBlank(dynObj, "busemail");
			HERSFormatUtils.trimBlank(dynObj, "peremail");
		}
	}
}
