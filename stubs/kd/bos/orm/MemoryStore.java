/*
 * Stand-in for the host platform: the in-memory store behind every data service, entity name ->
 * records by id. "X_view" reads the records of "X", and an entity that a "base" line of the app's
 * registration names reads the records of the entities listed after it. Records leave and enter it
 * as deep copies.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class MemoryStore {

	private static Map<String, Map<Long, DynamicObject>> tables = new LinkedHashMap<>();
	private static long nextId = 100001L;

	private static String table(String entityName) {
		return entityName.endsWith("_view") ? entityName.substring(0, entityName.length() - 5) : entityName;
	}

	private static Map<Long, DynamicObject> records(String entityName) {
		return tables.computeIfAbsent(table(entityName), name -> new LinkedHashMap<>());
	}

	/** The records an entity reads: its own, or those of the entities its "base" line lists. */
	private static List<DynamicObject> readable(String entityName) {
		List<DynamicObject> found = new ArrayList<>();
		OperationServiceHelper.registration().stream().filter(l -> l[0].equals("base") && l[1].equals(table(entityName)))
				.findFirst().map(l -> Arrays.asList(l).subList(2, l.length)).orElse(List.of(entityName))
				.forEach(name -> found.addAll(records(name).values()));
		return found;
	}

	public static synchronized long genId() {
		return nextId++;
	}

	/** Copies of the records that match every filter, as loaded from the database. */
	public static synchronized List<DynamicObject> find(String entityName, QFilter[] filters) {
		List<DynamicObject> found = new ArrayList<>();
		for (DynamicObject record : readable(entityName)) {
			if (filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(record))) {
				DynamicObject copy = record.copy(entityName);
				copy.getDataEntityState().setFromDatabase(true);
				found.add(copy);
			}
		}
		return found;
	}

	/** Inserts a new object (giving it and its entry rows ids) or lays its fields over the stored one. */
	public static synchronized void save(String entityName, DynamicObject dy) {
		if (dy.getLong("id") == 0) {
			dy.set("id", genId());
		}
		giveRowIds(dy);
		long id = dy.getLong("id");
		nextId = Math.max(nextId, id + 1);
		DynamicObject stored = records(entityName).get(id);
		if (stored == null) {
			records(entityName).put(id, dy.copy(table(entityName)));
		} else {
			dy.keys().forEach(key -> stored.set(key, DynamicObject.copyValue(dy.get(key))));
		}
		dy.getDataEntityState().setFromDatabase(true);
	}

	private static void giveRowIds(DynamicObject dy) {
		for (String key : dy.keys()) {
			if (dy.get(key) instanceof DynamicObjectCollection) {
				for (DynamicObject row : dy.getDynamicObjectCollection(key)) {
					if (row.getLong("id") == 0) {
						row.set("id", genId());
					}
					giveRowIds(row);
				}
			}
		}
	}

	public static synchronized void delete(String entityName, Collection<Long> ids) {
		records(entityName).keySet().removeAll(ids);
	}

	/** The fields the stored records of an entity carry. */
	public static synchronized Set<String> fields(String entityName) {
		Set<String> fields = new LinkedHashSet<>();
		if (entityName != null) {
			readable(entityName).forEach(record -> fields.addAll(record.keys()));
		}
		return fields;
	}

	/** A deep copy of the whole store, to roll back to. */
	public static synchronized Map<String, Map<Long, DynamicObject>> snapshot() {
		Map<String, Map<Long, DynamicObject>> copy = new LinkedHashMap<>();
		tables.forEach((name, rows) -> {
			Map<Long, DynamicObject> rowsCopy = new LinkedHashMap<>();
			rows.forEach((id, row) -> rowsCopy.put(id, row.copy(name)));
			copy.put(name, rowsCopy);
		});
		return copy;
	}

	/** Empties the store (for a new scenario or test). */
	public static synchronized void clear() {
		tables = new LinkedHashMap<>();
	}

	public static synchronized void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
		tables = snapshot;
	}
}
