package kd.hr.hers.business.file.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Helpers for employee-file data objects.
 */
public class ERFileHelper {

	/** Whether the object's entity has the property. */
	public static boolean existProperty(DynamicObject dy, String property) {
		// Checks the entity's declared properties, not whether the object holds a value for it.
		return dy.getDataEntityType().getProperties().containsKey(property);
	}
}
