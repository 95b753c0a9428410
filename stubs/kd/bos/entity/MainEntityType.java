/*
 * Stand-in for the host platform: an entity's type. There are no schema files: its properties are
 * the fields its records carry, in the store and on the object at hand.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.orm.MemoryStore;

public class MainEntityType {

	private final String name;
	private final Set<String> fields = new LinkedHashSet<>();

	public MainEntityType(String name, Set<String> ownFields) {
		this.name = name;
		fields.addAll(ownFields);
		fields.addAll(MemoryStore.fields(name));
	}

	public String getName() {
		return name;
	}

	public Map<String, Object> getAllFields() {
		Map<String, Object> all = new LinkedHashMap<>();
		fields.forEach(field -> all.put(field, field));
		return all;
	}

	public DataEntityPropertyCollection getProperties() {
		return new DataEntityPropertyCollection(fields);
	}
}
