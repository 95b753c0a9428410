/*
 * Stand-in for the host platform: date helpers.
 */
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class HRDateTimeUtils {

	public static Date truncateDate(Date date) {
		return date == null ? null : DateUtils.truncate(date, Calendar.DATE);
	}

	public static Date addDay(Date date, long days) {
		return date == null ? null : DateUtils.addDays(date, (int) days);
	}

	public static String format(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}
}
