/*
 * Stand-in for the host platform: in-memory caches by app and entity.
 */
package kd.hr.hbp.business.cache.factory;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class HBPCacheFactory {

	private static final Map<String, HBPCacheFactory> CACHES = new ConcurrentHashMap<>();
	private final Map<String, String> values = new ConcurrentHashMap<>();

	public static HBPCacheFactory getInstance(String appId, String entityNumber) {
		return CACHES.computeIfAbsent(appId + "/" + entityNumber, name -> new HBPCacheFactory());
	}

	public void updateCache(String key, String value) {
		values.put(key, value);
	}

	public String get(String key) {
		return values.get(key);
	}

	/** Every cache, "app/entity" -> key -> value (for the runner's print). */
	public static Map<String, Map<String, String>> snapshot() {
		Map<String, Map<String, String>> all = new TreeMap<>();
		CACHES.forEach((name, cache) -> all.put(name, new TreeMap<>(cache.values)));
		return all;
	}
}
