/*
 * Makes the operation load the admission and graduation dates and registers
 * PersonFileMainEduSaveValidator. Because those fields are loaded, the entities the validator
 * receives carry the two dates.
 */
package kd.hr.hers.opplugin.web.file.person;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.opplugin.validator.file.person.PersonFileMainEduSaveValidator;

/**
 * @desc 是否第一学历
 */

public class PersonFileMainEduSaveOp extends HRDataBaseOp {

    /**
     * Field keys for the two dates that are added to the operation's loaded properties.
     */
    private static final String ADMISSIONDATE = "admissiondate";
    private static final String GRADUTIONDATE = "gradutiondate";
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Appends the two keys to the list of fields loaded for the operation. Without them the
        // entities reaching the validator would not hold these dates.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add(ADMISSIONDATE);
        fieldKeys.add(GRADUTIONDATE);
    }
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new PersonFileMainEduSaveValidator());
    }
}
