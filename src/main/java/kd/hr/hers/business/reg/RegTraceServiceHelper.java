package kd.hr.hers.business.reg;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 转正跟踪: the regularisation trace, one record per employee and step in the entity hers_regtrace
 * (employee, person, operator, tracestatus, tracetime).
 */
public class RegTraceServiceHelper {

	private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hers_regtrace");

	/** Logs the trace status, by the operator, for each employee and person; the lists are parallel. */
	public static void logBatchRegular(List<Long> employeeIds, List<Long> personIds, long operatorId, String traceStatus) {
		// One timestamp for the whole batch, so every row of one call shares the same tracetime.
		Date now = new Date();
		DynamicObject[] traces = new DynamicObject[employeeIds.size()];
		for (int i = 0; i < traces.length; i++) {
			traces[i] = HELPER.generateEmptyDynamicObject();
			traces[i].set("employee", employeeIds.get(i));
			traces[i].set("person", personIds.get(i));
			traces[i].set("operator", operatorId);
			traces[i].set("tracestatus", traceStatus);
			traces[i].set("tracetime", now);
		}
		// Rows are always new and never looked up, so logging the same step twice leaves two rows.
		// All rows go in one save.
		HELPER.save(traces);
	}
}
