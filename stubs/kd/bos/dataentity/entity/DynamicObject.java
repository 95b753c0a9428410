/*
 * Stand-in for the host platform: a map-backed data object of one entity, with the pk "id".
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.entity.MainEntityType;

public class DynamicObject {

	private final String entityName;
	private final Map<String, Object> values = new LinkedHashMap<>();
	private final DataEntityState state = new DataEntityState();

	/**
	 * This stub builds the object from a bare entity name and starts it with id 0, unlike the
	 * platform's object, which is built from an entity type.
	 */
	public DynamicObject(String entityName) {
		this.entityName = entityName;
		values.put("id", 0L);
	}

	public Object get(String key) {
		if (values.containsKey(key)) {
			return values.get(key);
		}
		int dot = key.indexOf('.');
		if (dot < 0) {
			return null;
		}
		DynamicObject ref = getDynamicObject(key.substring(0, dot));
		return ref == null ? null : ref.get(key.substring(dot + 1));
	}

	public void set(String key, Object value) {
		values.put(key, value);
	}

	public long getLong(String key) {
		Object value = get(key);
		if (value instanceof DynamicObject) {
			return ((DynamicObject) value).getLong("id");
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
	}

	public int getInt(String key) {
		return (int) getLong(key);
	}

	public BigDecimal getBigDecimal(String key) {
		Object value = get(key);
		return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
	}

	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String key) {
		Object value = get(key);
		if (value instanceof Number) {
			return ((Number) value).longValue() != 0;
		}
		String text = value == null ? "" : value.toString();
		return "1".equals(text) || "true".equalsIgnoreCase(text);
	}

	public Date getDate(String key) {
		return (Date) get(key);
	}

	public ILocaleString getLocaleString(String key) {
		Object value = get(key);
		return value == null || value instanceof ILocaleString ? (ILocaleString) value : new OrmLocaleValue(value.toString());
	}

	public DynamicObject getDynamicObject(String key) {
		Object value = get(key);
		if (value instanceof DynamicObject) {
			return (DynamicObject) value;
		}
		if (value == null || value.toString().isEmpty() || "0".equals(value.toString())) {
			return null;
		}
		DynamicObject ref = new DynamicObject(null);
		ref.set("id", Long.valueOf(value.toString()));
		return ref;
	}

	public DynamicObjectCollection getDynamicObjectCollection(String key) {
		Object value = get(key);
		if (value == null) {
			value = new DynamicObjectCollection();
			values.put(key, value);
		}
		return (DynamicObjectCollection) value;
	}

	public Object getPkValue() {
		return get("id");
	}

	public MainEntityType getDataEntityType() {
		return new MainEntityType(entityName, values.keySet());
	}

	public DataEntityState getDataEntityState() {
		return state;
	}

	/** The keys this object carries (stand-in helper for the store). */
	public Set<String> keys() {
		return values.keySet();
	}

	/** A deep copy of this object under another entity name (stand-in helper for the store). */
	public DynamicObject copy(String name) {
		DynamicObject copy = new DynamicObject(name);
		values.forEach((key, value) -> copy.set(key, copyValue(value)));
		copy.state.setFromDatabase(state.getFromDatabase());
		return copy;
	}

	public static Object copyValue(Object value) {
		if (value instanceof DynamicObject) {
			DynamicObject dy = (DynamicObject) value;
			return dy.copy(dy.entityName);
		}
		if (value instanceof DynamicObjectCollection) {
			DynamicObjectCollection copy = new DynamicObjectCollection();
			((DynamicObjectCollection) value).forEach(row -> copy.add(row.copy(row.entityName)));
			return copy;
		}
		return value instanceof Date ? new Date(((Date) value).getTime()) : value;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof DynamicObject) || getLong("id") == 0) {
			return false;
		}
		DynamicObject that = (DynamicObject) other;
		return Objects.equals(entityName, that.entityName) && getLong("id") == that.getLong("id");
	}

	@Override
	public int hashCode() {
		return Objects.hash(entityName, getLong("id"));
	}

	@Override
	public String toString() {
		return entityName + values;
	}
}
