package kd.hr.hers.business.reg;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正考核: the exam details, one per examiner, in the entity hers_regexamdetail (result, isnewest,
 * status, opinion, comment, iscomment, score, entryentity[entryscore], bemployee, person), and the
 * exam result of each employee and person in the entity hers_regexamresult (employee, person,
 * examdate, examresult, comment, score).
 */
public class RegExamServiceHelper {

	public static final HRBaseServiceHelper detailsServiceHelper = new HRBaseServiceHelper("hers_regexamdetail");

	private static final HRBaseServiceHelper RESULT_HELPER = new HRBaseServiceHelper("hers_regexamresult");

	/** The score of the result: the average score of its newest details, 0 when it has none. */
	public static BigDecimal getScore(Long resultId) {
		DynamicObject[] details = detailsServiceHelper.query("score", new QFilter[] {
				new QFilter("result", "=", resultId), new QFilter("isnewest", "=", Boolean.TRUE) });
		// No newest details returns 0 here, which also keeps the division below from dividing by
		// zero.
		if (details.length == 0) {
			return BigDecimal.ZERO;
		}
		BigDecimal total = Arrays.stream(details).map(detail -> detail.getBigDecimal("score")).reduce(BigDecimal.ZERO,
				BigDecimal::add);
		// Averaged to two places, half up. For example, scores 80, 85 and 86 total 251, and 251 /
		// 3 = 83.666… is stored as 83.67.
		return total.divide(BigDecimal.valueOf(details.length), 2, RoundingMode.HALF_UP);
	}

	/**
	 * Writes the exam result ("1" pass, "0" fail) and the score of the employee and person; the
	 * exam date and comment are written when given.
	 */
	public static void updateExamResult(Long employeeId, Long personId, Date examDate, String examResult, String comment,
			BigDecimal score) {
		DynamicObject result = RegProcessServiceHelper.employeeRecord(RESULT_HELPER, employeeId, personId);
		// A null date or comment leaves the stored value unchanged, while the result and the score
		// are always written, even when null.
		if (examDate != null) {
			result.set("examdate", examDate);
		}
		result.set("examresult", examResult);
		if (comment != null) {
			result.set("comment", comment);
		}
		result.set("score", score);
		RESULT_HELPER.saveOne(result);
	}
}
