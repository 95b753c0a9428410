/*
 * Stand-in for the host platform: the start. It reads a JSON scenario (user, bills in process,
 * store, entity, operation, option, bills), runs the operation through
 * OperationServiceHelper.executeOperate as the host would, waits for the background tasks, and
 * prints as JSON the result, then the whole store and the caches.
 */
package kd.bos.runner;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.cache.factory.HBPCacheFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ScenarioRunner {

	private static final ObjectMapper MAPPER = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		Map<String, Object> scenario = MAPPER.readValue(new File(args[0]), Map.class);
		RequestContext.get().setUserId(String.valueOf(scenario.getOrDefault("user", "0")));
		WorkflowServiceHelper.setInProcess((List<String>) scenario.getOrDefault("inProcess", new ArrayList<>()));
		((Map<String, List<Map<String, Object>>>) scenario.getOrDefault("store", new LinkedHashMap<>()))
				.forEach((entity, records) -> records.forEach(record -> MemoryStore.save(entity, toObject(entity, record))));

		String entity = (String) scenario.get("entity");
		OperateOption option = OperateOption.create();
		((Map<String, Object>) scenario.getOrDefault("option", new LinkedHashMap<>())).forEach((name, value) -> {
			try {
				option.setVariableValue(name, value instanceof String ? (String) value : MAPPER.writeValueAsString(value));
			} catch (Exception ex) {
				throw new IllegalArgumentException(ex);
			}
		});
		List<DynamicObject> bills = new ArrayList<>();
		for (Map<String, Object> fields : (List<Map<String, Object>>) scenario.getOrDefault("bills", new ArrayList<>())) {
			DynamicObject bill = fields.get("id") == null ? null : new HRBaseServiceHelper(entity)
					.loadDynamicObject(new QFilter[] { new QFilter("id", "=", fields.get("id")) });
			bill = bill == null ? new DynamicObject(entity) : bill;
			DynamicObject given = toObject(entity, fields);
			for (String key : given.keys()) {
				bill.set(key, given.get(key));
			}
			bills.add(bill);
		}

		OperationResult result = OperationServiceHelper.executeOperate((String) scenario.get("operation"), entity,
				bills.toArray(new DynamicObject[0]), option);
		ThreadPools.awaitAll();

		Map<String, Object> out = new LinkedHashMap<>();
		Map<String, Object> resultOut = new LinkedHashMap<>();
		resultOut.put("success", result.isSuccess());
		resultOut.put("messages", result.getValidateMessages());
		resultOut.put("error", result.getMessage());
		out.put("result", resultOut);
		Map<String, Object> store = new LinkedHashMap<>();
		MemoryStore.snapshot().forEach((name, records) -> {
			if (!records.isEmpty()) {
				List<Object> rows = new ArrayList<>();
				records.values().forEach(record -> rows.add(toJson(record)));
				store.put(name, rows);
			}
		});
		out.put("store", store);
		out.put("caches", HBPCacheFactory.snapshot());
		System.out.println(MAPPER.writeValueAsString(out));
	}

	@SuppressWarnings("unchecked")
	private static DynamicObject toObject(String entity, Map<String, Object> fields) {
		DynamicObject dy = new DynamicObject(entity);
		fields.forEach((key, value) -> dy.set(key, toValue(value)));
		return dy;
	}

	@SuppressWarnings("unchecked")
	private static Object toValue(Object value) {
		if (value instanceof Map) {
			return toObject(null, (Map<String, Object>) value);
		}
		if (value instanceof List && ((List<?>) value).stream().allMatch(Map.class::isInstance)) {
			DynamicObjectCollection rows = new DynamicObjectCollection();
			((List<Map<String, Object>>) value).forEach(row -> rows.add(toObject(null, row)));
			return rows;
		}
		if (value instanceof Integer || value instanceof Long) {
			return ((Number) value).longValue();
		}
		if (value instanceof Double) {
			return BigDecimal.valueOf((Double) value);
		}
		if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
			try {
				String text = (String) value;
				return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
			} catch (ParseException ex) {
				throw new IllegalArgumentException(ex);
			}
		}
		return value;
	}

	private static Object toJson(Object value) {
		if (value instanceof DynamicObject) {
			DynamicObject dy = (DynamicObject) value;
			Map<String, Object> fields = new LinkedHashMap<>();
			dy.keys().forEach(key -> fields.put(key, toJson(dy.get(key))));
			return fields;
		}
		if (value instanceof DynamicObjectCollection) {
			List<Object> rows = new ArrayList<>();
			((DynamicObjectCollection) value).forEach(row -> rows.add(toJson(row)));
			return rows;
		}
		if (value instanceof Date) {
			String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
			return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
		}
		return value instanceof ILocaleString || value instanceof Character ? value.toString() : value;
	}
}
