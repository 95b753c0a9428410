/*
 * Stand-in for the host platform: history entities; the history of "X" is "X" + "his".
 */
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;

public class HRHistoryHelper {

	public static String convertCurrentEntityToHis(String currentEntity) {
		return currentEntity + "his";
	}

	/** A new history object with the current object's fields; the current id goes to "bo". */
	public static DynamicObject convertCurrentDyToHisDy(String currentEntity, DynamicObject current) {
		DynamicObject his = new DynamicObject(convertCurrentEntityToHis(currentEntity));
		current.keys().stream().filter(key -> !"id".equals(key))
				.forEach(key -> his.set(key, DynamicObject.copyValue(current.get(key))));
		his.set("bo", current.getLong("id"));
		return his;
	}
}
