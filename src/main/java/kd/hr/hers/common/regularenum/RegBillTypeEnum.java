package kd.hr.hers.common.regularenum;

/**
 * The types of a regularisation bill, by the code its field regbilltype holds.
 */
public enum RegBillTypeEnum {

	/** A quick single bill. */
	QUICKSINGLE("1020");

	/**
	 * Holds the regbilltype code, compared as a string, such as "1020" for QUICKSINGLE.
	 */
	private final String status;

	RegBillTypeEnum(String status) {
		this.status = status;
	}

	/** The code of the type, as regbilltype holds it. */
	public String getStatus() {
		return status;
	}
}
