package kd.hr.hers.common.transfer.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Quit helpers: the days since an apply date, and ending collaboration bills (htd_quitcollabill).
 */
public class HERSQuitCommonUtil {

	/** Whole days from the apply date to today; 0 without a date. */
	public static int getDayOfYearDistance(Object applyDate) {
		if (applyDate == null) {
			return 0;
		}
		// Throws ClassCastException when the value is not a Date. The day boundary follows the
		// server's zone.
		LocalDate from = ((Date) applyDate).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		// Negative for a future date. An apply date yesterday gives 1.
		return (int) ChronoUnit.DAYS.between(from, LocalDate.now());
	}

	/** Ends the collaboration bills that match the filter: audit status "F", quit status "6" (cancelled). */
	public static void endCollaDynamicObjectArray(QFilter filter) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper("htd_quitcollabill");
		// Only the id is read. Every match gets both statuses and is written back in one update
		// call.
		DynamicObject[] collas = helper.query("id", new QFilter[] { filter });
		Arrays.stream(collas).forEach(colla -> {
			colla.set("auditstatus", "F");
			colla.set("quitstatus", "6");
		});
		helper.update(collas);
	}
}
