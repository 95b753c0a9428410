package kd.hr.hers.business.file.dataservice.person;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads of the person's credentials (hers_percre).
 */
public class QueryPercreData {

	private QueryPercreData() {
	}

	/** The person's credential of the type (its id as text), or null when there is none. */
	public static DynamicObject queryPercreByCreType(Long personId, String creType) {
		// creType must be numeric text. Long.valueOf throws NumberFormatException for anything
		// else, null included.
		return new HRBaseServiceHelper("hers_percre").queryOne("id,person,credentialstype,number", new QFilter[] {
				new QFilter("person", "=", personId), new QFilter("credentialstype", "=", Long.valueOf(creType)) });
	}
}
