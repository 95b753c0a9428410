/*
 * Stand-in for the host platform: the data service of one entity, over the in-memory store.
 * A query's field list may hold spaces, empty items and dotted fields; the objects it gives carry
 * the id and the top-level fields named, and saving them changes only those fields.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

	private final String entityName;

	public HRBaseServiceHelper(String entityName) {
		this.entityName = entityName;
	}

	private static QFilter[] byId(Object pk) {
		return new QFilter[] { new QFilter("id", "=", pk) };
	}

	private static QFilter[] byIds(Object[] pks) {
		return new QFilter[] { new QFilter("id", "in", pks) };
	}

	public DynamicObject[] query(String fields, QFilter[] filters) {
		List<String> keys = Arrays.stream(fields.split(",")).map(String::trim).filter(f -> !f.isEmpty())
				.map(f -> f.split("\\.")[0]).collect(Collectors.toList());
		List<DynamicObject> rows = new ArrayList<>();
		for (DynamicObject record : MemoryStore.find(entityName, filters)) {
			DynamicObject row = new DynamicObject(entityName);
			row.set("id", record.get("id"));
			keys.stream().filter(key -> record.keys().contains(key)).forEach(key -> row.set(key, record.get(key)));
			row.getDataEntityState().setFromDatabase(true);
			rows.add(row);
		}
		return rows.toArray(new DynamicObject[0]);
	}

	public DynamicObject[] query(QFilter[] filters) {
		return MemoryStore.find(entityName, filters).toArray(new DynamicObject[0]);
	}

	/**
	 * The orderBy argument is ignored in this stub, so rows come back in the store's order, unlike
	 * the platform's query, which sorts by it.
	 */
	public DynamicObjectCollection queryColl(String fields, QFilter[] filters, String orderBy) {
		DynamicObjectCollection rows = new DynamicObjectCollection();
		rows.addAll(Arrays.asList(query(fields, filters)));
		return rows;
	}

	public DynamicObject queryOne(String fields, QFilter[] filters) {
		DynamicObject[] rows = query(fields, filters);
		return rows.length == 0 ? null : rows[0];
	}

	public DynamicObject queryOne(String fields, Object pk) {
		return queryOne(fields, byId(pk));
	}

	public DynamicObject queryOriginalOne(String fields, Object pk) {
		return queryOne(fields, byId(pk));
	}

	public boolean isExists(QFilter[] filters) {
		return !MemoryStore.find(entityName, filters).isEmpty();
	}

	public boolean isExists(QFilter filter) {
		return isExists(new QFilter[] { filter });
	}

	public DynamicObject loadDynamicObject(QFilter[] filters) {
		List<DynamicObject> rows = MemoryStore.find(entityName, filters);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
		return query(byIds(pks));
	}

	public DynamicObject generateEmptyDynamicObject() {
		return new DynamicObject(entityName);
	}

	public DynamicObject generateEmptyEntryDynamicObject(String entryKey) {
		return new DynamicObject(entryKey);
	}

	public Object[] save(DynamicObject[] dys) {
		Arrays.stream(dys).forEach(dy -> MemoryStore.save(entityName, dy));
		return Arrays.stream(dys).map(DynamicObject::getPkValue).toArray();
	}

	public Object[] save(DynamicObjectCollection dys) {
		return save(dys.toArray(new DynamicObject[0]));
	}

	public DynamicObject saveOne(DynamicObject dy) {
		MemoryStore.save(entityName, dy);
		return dy;
	}

	public void update(DynamicObject[] dys) {
		save(dys);
	}

	public void updateOne(DynamicObject dy) {
		saveOne(dy);
	}

	public void delete(Object[] pks) {
		MemoryStore.delete(entityName, Arrays.stream(pks).map(pk -> Long.valueOf(pk.toString())).collect(Collectors.toList()));
	}

	public void deleteByFilter(QFilter[] filters) {
		MemoryStore.delete(entityName, MemoryStore.find(entityName, filters).stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));
	}
}
