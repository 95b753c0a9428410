package kd.hr.hers.business.cache.factory;

import kd.hr.hbp.business.cache.factory.HBPCacheFactory;

/**
 * The caches of the app: each entity's cache is the host cache of app "hers", so every writer and
 * reader of one entity's cache shares it.
 */
public class HERSCacheFactory {

	private static final String APP_ID = "hers";

	private HERSCacheFactory() {
	}

	/** The app's cache of the entity. */
	public static HBPCacheFactory getInstance(String entityNumber) {
		// Every entity uses the same app id, so the entity number alone separates one cache from
		// another.
		return HBPCacheFactory.getInstance(APP_ID, entityNumber);
	}
}
