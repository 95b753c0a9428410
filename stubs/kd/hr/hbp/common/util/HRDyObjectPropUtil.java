/*
 * Stand-in for the host platform: data-object property helpers.
 */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDyObjectPropUtil {

	public static long getId(DynamicObject dy) {
		return dy == null ? 0L : dy.getLong("id");
	}
}
