/*
 * Creates one shared ERFileIntegrityService when the class loads and returns that same instance to
 * every caller.
 */
package kd.hr.hers.business.file.factory;

import kd.hr.hers.business.file.service.ERFileIntegrityService;

/**
 * Gives the employee file's completeness service.
 */
public class ERFileIntegrityFactory {

	/**
	 * With one instance, its synchronized calculation runs one call at a time for callers using
	 * this factory.
	 */
	private static final ERFileIntegrityService INTEGRITY = new ERFileIntegrityService();

	private ERFileIntegrityFactory() {
	}

	public static ERFileIntegrityService getERFileIntegrity() {
		return INTEGRITY;
	}
}
