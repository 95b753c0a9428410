/*
 * Stand-in for the host platform: the HR base validator.
 */
package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public class HRDataBaseValidator extends AbstractValidator {

	@Override
	public void validate() {
	}
}
