/*
 * Hooks PersonFileEduSaveValidator into the education-history save operation, alongside the
 * validators HRDataBaseOp already adds.
 */
package kd.hr.hers.opplugin.web.file.person;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.opplugin.validator.file.person.PersonFileEduSaveValidator;

/**
 * @desc 员工信息- 教育经历
 */

public class PersonFileEduSaveOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new PersonFileEduSaveValidator());
    }
}
