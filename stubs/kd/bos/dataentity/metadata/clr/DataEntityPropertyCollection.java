/*
 * Stand-in for the host platform: the property keys of an entity.
 */
package kd.bos.dataentity.metadata.clr;

import java.util.Set;

public class DataEntityPropertyCollection {

	private final Set<String> keys;

	public DataEntityPropertyCollection(Set<String> keys) {
		this.keys = keys;
	}

	public boolean containsKey(String key) {
		return keys.contains(key);
	}
}
