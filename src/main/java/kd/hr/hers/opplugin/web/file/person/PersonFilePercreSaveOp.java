/*
 * Attaches PersonFilePercreSaveValidator to the identity-document save operation, in addition to
 * the base validators.
 */
package kd.hr.hers.opplugin.web.file.person;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.opplugin.validator.file.person.PersonFilePercreSaveValidator;

/**
 * @desc 员工信息- 证件信息
 */

public class PersonFilePercreSaveOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new PersonFilePercreSaveValidator());
    }
}
