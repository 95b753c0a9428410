package kd.hr.hers.business.reg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正征询: the ask (consultation) details, one per person asked, in the entity hers_regaskdetail
 * (result, isnewest, status, opinion, comment, bemployee, person), and the ask result of each
 * employee and person in the entity hers_regaskresult (employee, person, askresult).
 */
public class RegAskServiceHelper {

	public static final HRBaseServiceHelper detailsServiceHelper = new HRBaseServiceHelper("hers_regaskdetail");

	private static final HRBaseServiceHelper RESULT_HELPER = new HRBaseServiceHelper("hers_regaskresult");

	/** Writes the ask result ("1" agreed, "0" not) of the employee and person. */
	public static void updateAskResult(Long employeeId, Long personId, String askResult) {
		// Loads the result of this employee and person, or starts a new one with both keys set, so
		// a repeated call overwrites the stored result rather than adding a second record.
		DynamicObject result = RegProcessServiceHelper.employeeRecord(RESULT_HELPER, employeeId, personId);
		result.set("askresult", askResult);
		RESULT_HELPER.saveOne(result);
	}
}
