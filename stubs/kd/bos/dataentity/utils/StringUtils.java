/*
 * Stand-in for the host platform: string helpers.
 */
package kd.bos.dataentity.utils;

public class StringUtils {

	public static boolean isEmpty(String text) {
		return org.apache.commons.lang3.StringUtils.isEmpty(text);
	}

	public static boolean isNotEmpty(String text) {
		return org.apache.commons.lang3.StringUtils.isNotEmpty(text);
	}
}
