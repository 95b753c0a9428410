/*
 * Adds PersonFileInfoSaveValidator to this save operation, keeping the validators HRDataBaseOp
 * registers.
 */
package kd.hr.hers.opplugin.web.file.person;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.opplugin.validator.file.person.PersonFileInfoSaveValidator;

/**
 * 人员基本信息扩展保存
 */
public class PersonFileInfoSaveOp extends HRDataBaseOp {
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new PersonFileInfoSaveValidator());
	}
}
