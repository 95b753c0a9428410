/*
 * Stand-in for the host platform: a filter on one (possibly dotted) field, with "and" chains.
 * Values compare by their plain form: a reference by its id, a boolean as "1"/"0".
 */
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

	private final String property;
	private final String cp;
	private final Object value;
	private final List<QFilter> ands = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp.trim().toLowerCase();
		this.value = value;
	}

	public QFilter and(QFilter filter) {
		ands.add(filter);
		return this;
	}

	public QFilter and(String property, String cp, Object value) {
		return and(new QFilter(property, cp, value));
	}

	public boolean test(DynamicObject dy) {
		String actual = plain(dy.get(property));
		boolean match;
		switch (cp) {
			case "=":
				match = Objects.equals(actual, plain(value));
				break;
			case "!=":
			case "<>":
				match = !Objects.equals(actual, plain(value));
				break;
			case "in":
				match = actual != null && values().contains(actual);
				break;
			case "not in":
				match = !values().contains(actual);
				break;
			// Only =, !=, <>, in and not in are matched in this stub, and any other operator, such
			// as > or like, throws here, unlike the platform's filter, which accepts those
			// operators.
			default:
				throw new IllegalArgumentException("unsupported operator " + cp);
		}
		return match && ands.stream().allMatch(f -> f.test(dy));
	}

	private List<String> values() {
		List<Object> items = new ArrayList<>();
		if (value instanceof Collection) {
			items.addAll((Collection<?>) value);
		} else if (value != null && value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				items.add(Array.get(value, i));
			}
		} else {
			items.add(value);
		}
		return items.stream().map(QFilter::plain).collect(Collectors.toList());
	}

	private static String plain(Object value) {
		if (value instanceof DynamicObject) {
			return String.valueOf(((DynamicObject) value).getLong("id"));
		}
		if (value instanceof Boolean || "true".equals(value) || "false".equals(value)) {
			return Boolean.parseBoolean(value.toString()) ? "1" : "0";
		}
		if (value instanceof Number) {
			return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
		}
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		return value == null ? null : value.toString();
	}
}
