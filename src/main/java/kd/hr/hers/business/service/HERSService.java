package kd.hr.hers.business.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.business.personnelchange.service.PersonnelChangeService;
import kd.hr.hers.business.personnelchange.service.attach.core.NonTimeSeqAttachService;

/**
 * The app's service ("hers", "IHERSService"): uniqueness checks of the person file's phone, email
 * and credential numbers, and the saving and discarding of person-file history rows. A discarded
 * history row gets datastatus "-1" and the discarding event in discardevent.
 */
public class HERSService {

	/** The entities holding a person's contact data: the contact page and the personal-info page. */
	private static final List<String> CONTACT = List.of("hers_percontact", "hers_personfile");

	/** Checks whether another person's contact data holds the phone number, as mobile or other phone. */
	public Map<String, Object> validatePhoneHERS(Long personId, String phone) {
		// The phone is matched against both phone and otherphone in both contact entities, so a
		// number stored as someone's other phone also counts as taken.
		return holderResult(contactHolders(personId, phone, "phone", "otherphone"),
				"手机号码“{0}”已被人员“{1}”使用", "HERSService_0", phone);
	}

	/** Checks whether another person's contact data holds the email as business or personal email. */
	public Map<String, Object> validateEmailHERS(Long personId, String email) {
		return holderResult(contactHolders(personId, email, "busemail", "peremail"),
				"邮箱“{0}”已被人员“{1}”使用", "HERSService_1", email);
	}

	/** Checks whether another person holds a credential of the type with the number. */
	public Map<String, Object> validateIDCardHERS(Long personId, Long credentialTypeId, String number) {
		// The person's own rows are excluded, so a person can save their own credential again
		// without a clash.
		DynamicObject[] rows = new HRBaseServiceHelper("hers_percre").query("person",
				new QFilter[] { new QFilter("credentialstype", "=", credentialTypeId), new QFilter("number", "=", number),
						new QFilter("person", "!=", personId) });
		// LinkedHashSet keeps the order in which holders were found and counts a person found in
		// several rows once.
		Set<Long> holders = new LinkedHashSet<>();
		Arrays.stream(rows).forEach(row -> holders.add(row.getLong("person")));
		return holderResult(holders, "证件号码“{0}”已被人员“{1}”使用", "HERSService_2", number);
	}

	/** Saves the history rows of each history entity as effective and returns their ids, in order. */
	public Object[] savePersonFile(Map<String, DynamicObject[]> hisRows) {
		List<Object> pks = new ArrayList<>();
		// The order of the returned ids follows the map's iteration order, and each entity's ids
		// follow its rows.
		hisRows.forEach((hisEntity, rows) -> {
			// Every row is marked effective before saving, whatever datastatus it carried.
			Arrays.stream(rows).forEach(row -> row.set("datastatus", NonTimeSeqAttachService.EFFECTIVE));
			pks.addAll(Arrays.asList(new HRBaseServiceHelper(hisEntity).save(rows)));
		});
		return pks.toArray();
	}

	/** Discards the history rows written under the previous event, on behalf of the new event. */
	public void discardPersonFile(String hisEntity, Long previousEventId, Long newEventId) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper(hisEntity);
		// Only the rows written under the previous event (field ce) are loaded, and only the two
		// fields that are changed below.
		DynamicObject[] rows = helper.query("datastatus,discardevent", new QFilter[] { new QFilter("ce", "=", previousEventId) });
		for (DynamicObject row : rows) {
			row.set("datastatus", NonTimeSeqAttachService.DISCARDED);
			row.set("discardevent", newEventId);
		}
		helper.update(rows);
	}

	/** The other persons whose contact data holds the value in one of the fields. */
	private Set<Long> contactHolders(Long personId, String value, String... fields) {
		Set<Long> holders = new LinkedHashSet<>();
		// This runs one query per entity and field. A phone or email check runs 2 × 2 = 4 queries.
		for (String entity : CONTACT) {
			for (String field : fields) {
				DynamicObject[] rows = new HRBaseServiceHelper(entity).query("person",
						new QFilter[] { new QFilter(field, "=", value), new QFilter("person", "!=", personId) });
				Arrays.stream(rows).forEach(row -> holders.add(row.getLong("person")));
			}
		}
		return holders;
	}

	/**
	 * The check's result: "msg" names a holder (empty when there is none), preferring one who has
	 * not quit; "isQuit" is "Y" when the named holder has quit.
	 */
	private Map<String, Object> holderResult(Set<Long> holders, String text, String textKey, String value) {
		Map<String, Object> result = new HashMap<>();
		// With no holders the result stays an empty msg with isQuit "N".
		result.put("msg", "");
		result.put("isQuit", "N");
		// Each holder overwrites msg, and the loop stops at the first holder who has not quit. For
		// holders A (quit), B (not quit) and C, the msg names B with isQuit "N". If all have quit,
		// the last one is named with "Y".
		for (Long holder : holders) {
			boolean quit = hasQuit(holder);
			DynamicObject person = new HRBaseServiceHelper("hers_person").queryOne("name", holder);
			// A holder without a hers_person row is named by its id.
			String name = person == null ? String.valueOf(holder) : person.getString("name");
			result.put("msg", ResManager.loadKDString(text, textKey, "hr-hers-business", value, name));
			result.put("isQuit", quit ? "Y" : "N");
			if (!quit) {
				break;
			}
		}
		return result;
	}

	/** Whether the person has employments (hers_empentrel) and each has an effective quit. */
	private boolean hasQuit(Long personId) {
		DynamicObject[] employments = new HRBaseServiceHelper("hers_empentrel").query("employee",
				new QFilter[] { new QFilter("person", "=", personId) });
		// A person without any employment counts as not quit. A single employment without an
		// effective quit also makes the person not quit.
		return employments.length > 0 && Arrays.stream(employments).allMatch(employment -> PersonnelChangeService
				.getInstance().existsChange(employment.getLong("employee"), "quit", PersonnelChangeService.EFFECTIVE));
	}
}
