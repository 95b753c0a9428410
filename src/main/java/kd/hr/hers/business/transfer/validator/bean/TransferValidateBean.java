package kd.hr.hers.business.transfer.validator.bean;

import kd.bos.entity.ExtendedDataEntity;

/**
 * The result of a person check on one transfer bill: "0" passes, any other code names the failure.
 */
public class TransferValidateBean {

	/**
	 * Both fields are set once and never change; the code is kept as given, without a check.
	 */
	private final ExtendedDataEntity billToValidate;
	private final String validateResult;

	public TransferValidateBean(ExtendedDataEntity billToValidate, String validateResult) {
		this.billToValidate = billToValidate;
		this.validateResult = validateResult;
	}

	public ExtendedDataEntity getBillToValidate() {
		return billToValidate;
	}

	public String getValidateResult() {
		return validateResult;
	}
}
