/*
 * Stand-in for the host platform: the data service of an entity, as a factory gives it.
 */
package kd.hr.hbp.business.dao.factory;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRBaseDaoFactory {

	public static HRBaseServiceHelper getInstance(String entityName) {
		return new HRBaseServiceHelper(entityName);
	}
}
