/*
 * Hooks PersonFileEmpentrelSaveValidator into this save operation, in addition to the validators
 * HRDataBaseOp already registers through super.
 */
package kd.hr.hers.opplugin.web.file.person;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.opplugin.validator.file.person.PersonFileEmpentrelSaveValidator;

/**
 * @desc 员工信息- 任职信息操作
 */

public class PersonFileEmpentrelSaveOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new PersonFileEmpentrelSaveValidator());
    }
}
