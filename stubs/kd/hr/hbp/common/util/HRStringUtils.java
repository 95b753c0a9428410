/*
 * Stand-in for the host platform: null-safe string helpers.
 */
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.StringUtils;

public class HRStringUtils {

	public static boolean isEmpty(String text) {
		return StringUtils.isEmpty(text);
	}

	public static boolean equals(String a, String b) {
		return StringUtils.equals(a, b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return StringUtils.equalsIgnoreCase(a, b);
	}
}
