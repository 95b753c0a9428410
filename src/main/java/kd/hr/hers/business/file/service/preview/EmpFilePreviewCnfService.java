package kd.hr.hers.business.file.service.preview;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.business.cache.factory.HERSCacheFactory;

/**
 * The main-page preview configuration of the employee file, entity hers_empfilepreviewcnf. Its
 * cache holds the whole configuration, all records as one JSON array under the key "config".
 */
public class EmpFilePreviewCnfService {

	private static final String ENTITY = "hers_empfilepreviewcnf";

	private static final String CACHE_KEY = "config";

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private EmpFilePreviewCnfService() {
	}

	/** Reloads the whole stored preview configuration into its cache. */
	public static void updateFilePreviewCnf() {
		List<Map<String, Object>> records = new ArrayList<>();
		// An empty filter array selects every record, so the cache always holds the full
		// configuration, never a part of it.
		for (DynamicObject record : new HRBaseServiceHelper(ENTITY).query(new QFilter[0])) {
			records.add(toMap(record));
		}
		try {
			// The JSON replaces the previous value under "config". A configuration with no records
			// is cached as "[]".
			HERSCacheFactory.getInstance(ENTITY).updateCache(CACHE_KEY, MAPPER.writeValueAsString(records));
		} catch (JsonProcessingException ex) {
			// A serialisation failure surfaces as a business exception carrying Jackson's message.
			// The cache is not touched and keeps its old value.
			throw new KDBizException(ex.getMessage());
		}
	}

	/** The fields of a record or entry row as plain values: a reference by its id, entry rows as lists. */
	private static Map<String, Object> toMap(DynamicObject dy) {
		Map<String, Object> fields = new LinkedHashMap<>();
		for (String key : dy.getDataEntityType().getAllFields().keySet()) {
			Object value = dy.get(key);
			if (value instanceof DynamicObject) {
				// A reference is reduced to its primary key, so referenced objects are not nested
				// in the JSON.
				value = ((DynamicObject) value).getPkValue();
			} else if (value instanceof DynamicObjectCollection) {
				List<Map<String, Object>> rows = new ArrayList<>();
				((DynamicObjectCollection) value).forEach(row -> rows.add(toMap(row)));
				value = rows;
			} else if (value != null && !(value instanceof Number) && !(value instanceof Boolean)) {
				value = value.toString();
			}
			fields.put(key, value);
		}
		return fields;
	}
}
