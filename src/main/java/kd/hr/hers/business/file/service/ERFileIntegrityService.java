package kd.hr.hers.business.file.service;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.business.file.dataservice.employee.QueryCompleteItemData;

/**
 * The completeness of a person's file. The plan is hers_completeplan (enable; entry rows
 * "entryentity", the plan's items); the fields it asks for are hers_completefield (plandetail =
 * an item's row id, entitynumber, fieldkey: a field of the records the entity holds for a person,
 * by their "person"); the result is hers_personcomresult (person, complan, result = the share of
 * those fields, in percent, that the person's records fill).
 */
public class ERFileIntegrityService {

	/**
	 * Computes the person's completeness by the enabled plan and stores it; nothing without a plan.
	 * Pool threads run it one at a time, so the last run reads the latest records.
	 */
	public synchronized void calculatePersonComResult(Long personId) {
		// When several plans are enabled, queryOne takes just one of them.
		DynamicObject plan = new HRBaseServiceHelper("hers_completeplan").queryOne("id",
				new QFilter[] { new QFilter("enable", "=", Boolean.TRUE) });
		if (plan == null) {
			return;
		}
		// These are the entry row ids that hers_completefield.plandetail refers to.
		List<Object> itemIds = QueryCompleteItemData.queryCompleteItem(plan.getLong("id")).stream()
				.filter(Objects::nonNull).map(item -> item.get("entryid")).collect(Collectors.toList());
		DynamicObject[] fields = new HRBaseServiceHelper("hers_completefield").query("entitynumber,fieldkey",
				new QFilter[] { new QFilter("plandetail", "in", itemIds) });
		long filled = 0;
		for (DynamicObject field : fields) {
			String key = field.getString("fieldkey");
			// Each field runs its own query, even when several fields share an entity.
			DynamicObject[] records = new HRBaseServiceHelper(field.getString("entitynumber"))
					.query(new QFilter[] { new QFilter("person", "=", personId) });
			// A field counts as filled when any one of the person's records of that entity has
			// non-blank text in it.
			if (Arrays.stream(records).anyMatch(record -> StringUtils.isNotBlank(record.getString(key)))) {
				filled++;
			}
		}
		HRBaseServiceHelper resultHelper = new HRBaseServiceHelper("hers_personcomresult");
		// There is one result row per person. An existing row is overwritten in place, not
		// duplicated.
		DynamicObject result = resultHelper.loadDynamicObject(new QFilter[] { new QFilter("person", "=", personId) });
		if (result == null) {
			result = resultHelper.generateEmptyDynamicObject();
			result.set("person", personId);
		}
		result.set("complan", plan.getLong("id"));
		// Integer division rounds down. With 2 of 3 fields filled, 200 / 3 gives 66. A plan with
		// no fields counts as 100.
		result.set("result", fields.length == 0 ? 100 : (int) (filled * 100 / fields.length));
		resultHelper.saveOne(result);
	}
}
