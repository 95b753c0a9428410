/*
 * Stand-in for the host platform: copies the fields of one data object into another, leaving
 * out the ignored keys and renaming the mapped ones.
 */
package kd.hr.hbp.common.util;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {

	public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreKeys, Map<String, String> renamedKeys) {
		source.keys().stream().filter(key -> !ignoreKeys.contains(key))
				.forEach(key -> target.set(renamedKeys.getOrDefault(key, key), DynamicObject.copyValue(source.get(key))));
	}
}
