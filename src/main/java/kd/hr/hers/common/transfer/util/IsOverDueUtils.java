package kd.hr.hers.common.transfer.util;

import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * Tells whether a planned transfer date has passed.
 */
public class IsOverDueUtils {

	/**
	 * Whether the date's day is before today; no date is never overdue.
	 */
	public static boolean isOverDue(Date date) {
		if (date == null) {
			return false;
		}
		// Both sides lose their time of day, so a date earlier today is not overdue; yesterday or
		// before is.
		return HRDateTimeUtils.truncateDate(date).before(HRDateTimeUtils.truncateDate(new Date()));
	}
}
