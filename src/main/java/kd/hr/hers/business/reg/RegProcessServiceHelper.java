package kd.hr.hers.business.reg;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正流程: the regularisation process of each employee and person, kept in the entity
 * hers_regprocess (employee, person, regstatus, isquicksingle, examstatus, askstatus).
 */
public class RegProcessServiceHelper {

	private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hers_regprocess");

	/**
	 * Sets the regularisation status and the quick-single flag on the process of each employee and
	 * person; the two lists are parallel.
	 */
	public static void updateWhenRegBatch(List<Long> employeeIds, List<Long> personIds, Boolean isQuickSingle,
			String regStatus) {
		// Both lists are read by index, so personIds must hold at least as many entries as
		// employeeIds. Each pair is loaded and saved by its own call.
		for (int i = 0; i < employeeIds.size(); i++) {
			DynamicObject process = employeeRecord(HELPER, employeeIds.get(i), personIds.get(i));
			process.set("regstatus", regStatus);
			process.set("isquicksingle", isQuickSingle);
			HELPER.saveOne(process);
		}
	}

	/** Sets the exam status on the process of the employee and person. */
	public static void updateWhenExam(Long employeeId, Long personId, String status) {
		DynamicObject process = employeeRecord(HELPER, employeeId, personId);
		process.set("examstatus", status);
		HELPER.saveOne(process);
	}

	/** Sets the ask (consultation) status on the process of the employee and person. */
	public static void updateWhenAsk(Long employeeId, Long personId, String status) {
		DynamicObject process = employeeRecord(HELPER, employeeId, personId);
		process.set("askstatus", status);
		HELPER.saveOne(process);
	}

	/** The record of the employee and person in the helper's entity, or a new one for them. */
	static DynamicObject employeeRecord(HRBaseServiceHelper helper, Long employeeId, Long personId) {
		// Both employee and person must match. A record holding the same employee under another
		// person is not found, and a new one is started instead.
		DynamicObject record = helper.loadDynamicObject(
				new QFilter[] { new QFilter("employee", "=", employeeId), new QFilter("person", "=", personId) });
		// A new record gets only its two keys and is not saved here. The callers set their field
		// and save it.
		if (record == null) {
			record = helper.generateEmptyDynamicObject();
			record.set("employee", employeeId);
			record.set("person", personId);
		}
		return record;
	}
}
