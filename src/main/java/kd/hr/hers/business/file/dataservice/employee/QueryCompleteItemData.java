package kd.hr.hers.business.file.dataservice.employee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The items of a completeness plan: the plan is the entity hers_completeplan, its items the entry
 * rows "entryentity"; each row's id is what hers_completefield.plandetail references (the person
 * file's completeness calculation reads the same rows).
 */
public class QueryCompleteItemData {

	private static final String PLAN_ENTITY = "hers_completeplan";

	private static final String ENTRY = "entryentity";

	private QueryCompleteItemData() {
	}

	/** The plan's items, each as a map holding its row id under "entryid"; empty when there is no plan. */
	public static List<Map<String, Object>> queryCompleteItem(Long planId) {
		List<Map<String, Object>> items = new ArrayList<>();
		// The plan is loaded whole because its entry rows are read below.
		DynamicObject plan = new HRBaseServiceHelper(PLAN_ENTITY)
				.loadDynamicObject(new QFilter[] { new QFilter("id", "=", planId) });
		// An unknown plan id gives an empty list, never null.
		if (plan == null) {
			return items;
		}
		for (DynamicObject row : plan.getDynamicObjectCollection(ENTRY)) {
			Map<String, Object> item = new HashMap<>();
			// Only the row id is put in the map. ERFileIntegrityService reads it back under
			// "entryid" to match hers_completefield.plandetail.
			item.put("entryid", row.getLong("id"));
			items.add(item);
		}
		return items;
	}
}
