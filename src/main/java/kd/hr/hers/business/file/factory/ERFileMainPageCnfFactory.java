package kd.hr.hers.business.file.factory;

import kd.hr.hers.business.cache.factory.HERSCacheFactory;

/**
 * The main-page configuration of the employee file (entity hers_empfilepageset): its page cache
 * holds the page of each panel.
 */
public class ERFileMainPageCnfFactory {

	private static final String ENTITY = "hers_empfilepageset";

	private ERFileMainPageCnfFactory() {
	}

	/** Sets the cached page of the panel. */
	public static void updatePageCacheByPanel(String panel, String page) {
		// Writes to the hers_empfilepageset cache shared by all its readers, keyed by the panel.
		// The new page replaces the old one.
		HERSCacheFactory.getInstance(ENTITY).updateCache(panel, page);
	}
}
