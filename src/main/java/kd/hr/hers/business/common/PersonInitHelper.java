package kd.hr.hers.business.common;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The person of the current user: the hers_person record whose user is the request's user.
 */
public class PersonInitHelper {

	/** The id of the current user's person; 0 when the user has none. */
	public static Long initPersonId() {
		DynamicObject person = new HRBaseServiceHelper("hers_person").queryOne("id",
				new QFilter[] { new QFilter("user", "=", RequestContext.get().getUserId()) });
		// Returns 0 rather than null when no person matches, so callers can unbox the result
		// without a null check.
		return person == null ? 0L : person.getLong("id");
	}
}
