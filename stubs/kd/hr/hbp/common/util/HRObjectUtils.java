/*
 * Stand-in for the host platform: null-safe equality; data objects compare by entity and id.
 */
package kd.hr.hbp.common.util;

import java.util.Objects;

public class HRObjectUtils {

	public static boolean equals(Object a, Object b) {
		return Objects.equals(a, b);
	}
}
