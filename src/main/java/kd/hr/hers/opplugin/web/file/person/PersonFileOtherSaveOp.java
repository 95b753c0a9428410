/*
 * Attaches PersonFileOtherInfoSaveValidator to the other-information save operation, in addition
 * to the base validators.
 */
package kd.hr.hers.opplugin.web.file.person;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.opplugin.validator.file.person.PersonFileOtherInfoSaveValidator;

/**
 * @desc 员工信息-其他信息单据保存操作
 */

public class PersonFileOtherSaveOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new PersonFileOtherInfoSaveValidator());
    }
}
