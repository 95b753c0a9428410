/*
 * Checks that person-file page operations keep a history entity beside each current one. The
 * history entity's name is the page entity plus "his", it points back through "bo", and
 * "datastatus" separates effective rows ("1") from superseded ones ("-1"). Each test seeds
 * records, runs one operation through run, then reads the stored state back with find, load and
 * the one helper. Some tests also check the completeness result recalculated from a seeded plan,
 * and that the mobile-config delete removes linked rows only for configs that are not preset.
 */
package kd.hr.hers.person;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hers.OpTestSupport;

/** The person-file jobs that write history: page history save and delete, basic info, service save, mobile config. */
class PersonFileHistoryOpTest extends OpTestSupport {

	/**
	 * Keys and values alternate, so the array must have an even length with a String at each even
	 * index; otherwise the cast or keyValues[i + 1] throws. The record is not stored, and the save
	 * tests in this package reuse it.
	 */
	static DynamicObject bill(String entity, Object... keyValues) {
		DynamicObject dy = new DynamicObject(entity);
		for (int i = 0; i < keyValues.length; i += 2) {
			dy.set((String) keyValues[i], keyValues[i + 1]);
		}
		return dy;
	}

	/** An enabled completeness plan asking for the given entity, field pairs. */
	private static void plan(String... entityFields) {
		// The plan gets one entry row, and every field row points at it through plandetail; that
		// row's id is read only after the plan has been seeded.
		DynamicObjectCollection rows = new DynamicObjectCollection();
		rows.add(bill("entryentity"));
		seed("hers_completeplan", "enable", "1", "entryentity", rows);
		// Arguments pair as entity number then field key, so plan(page, "company", page,
		// "position") seeds two field rows.
		for (int i = 0; i < entityFields.length; i += 2) {
			seed("hers_completefield", "plandetail", rows.get(0).getLong("id"), "entitynumber", entityFields[i], "fieldkey",
					entityFields[i + 1]);
		}
	}

	private static DynamicObject one(String entity, QFilter... filters) {
		// Fails unless exactly one record matches, with the entity name as the failure message, so
		// the count is checked and the record fetched in one step.
		DynamicObject[] found = find(entity, filters);
		assertEquals(1, found.length, entity);
		return found[0];
	}

	private static long comResult(long personId) {
		return one("hers_personcomresult", new QFilter("person", "=", personId)).getLong("result");
	}

	@Test
	void hisSaveWritesHistoryAndCurrentRecordsAndRecalculatesCompleteness() {
		String page = "hers_perworkexp";
		plan(page, "company", page, "position");
		DynamicObject stored = seed(page, "person", 7L, "company", "A");
		DynamicObject changed = load(page, stored.getLong("id"));
		changed.set("company", "B");

		// One bill edits a stored record; the other is a new record whose person is a reference
		// rather than a bare id.
		assertTrue(run(page, "save", changed, bill(page, "person", ref(7L, "Li"), "company", "C")).isSuccess());

		DynamicObject[] current = find(page);
		assertEquals(2, current.length);
		// The edited record and the new one must each end with exactly one effective history row
		// carrying the same company and a nonzero ce.
		for (DynamicObject record : current) {
			DynamicObject his = one(page + "his", new QFilter("bo", "=", record.getLong("id")));
			assertEquals(record.getString("company"), his.getString("company"));
			assertEquals("1", his.getString("datastatus"));
			assertNotEquals(0L, his.getLong("ce"));
		}
		assertEquals("B", load(page, stored.getLong("id")).getString("company"));
		assertEquals(0, find("hers_pcerfileopevent").length);
		// Company is filled and position never is, so one of the two planned fields gives 50; the
		// delete test below fills its single planned field and expects 100.
		assertEquals(50L, comResult(7L));

		// a record without a person is saved too
		DynamicObject orphan = bill(page, "company", "D");
		// A record with no person is still saved and given an id, which the history lookup then
		// uses.
		assertTrue(run(page, "save", orphan).isSuccess());
		assertEquals("D", one(page + "his", new QFilter("bo", "=", orphan.getLong("id"))).getString("company"));
	}

	@Test
	void hisSaveLeavesOnlyTheNewHistoryRowOfEachRecordEffective() {
		String page = "hers_perworkexp";
		DynamicObject[] changed = new DynamicObject[2];
		for (int i = 0; i < 2; i++) {
			long id = seed(page, "person", 7L, "company", "A" + i).getLong("id");
			// Each record starts with its own effective history row, so after the save each bo
			// must have exactly one row of each status.
			seed(page + "his", "bo", id, "company", "A" + i, "datastatus", "1");
			changed[i] = load(page, id);
			changed[i].set("company", "B" + i);
		}
		assertTrue(run(page, "save", changed).isSuccess());
		for (int i = 0; i < 2; i++) {
			QFilter bo = new QFilter("bo", "=", changed[i].getLong("id"));
			assertEquals("B" + i, one(page + "his", bo, new QFilter("datastatus", "=", "1")).getString("company"));
			assertEquals("A" + i, one(page + "his", bo, new QFilter("datastatus", "=", "-1")).getString("company"));
		}
	}

	@Test
	void hisDeleteRemovesTheRecordsHistoryAndRecalculates() {
		String page = "hers_perworkexp";
		// The plan covers only the contact page, whose phone is filled, so the recalculated result
		// is 100 even though the deleted record's page is not in the plan.
		plan("hers_percontact", "phone");
		seed("hers_percontact", "person", 7L, "phone", "13800138000");
		DynamicObject gone = seed(page, "person", 7L, "company", "A");
		DynamicObject kept = seed(page, "person", 7L, "company", "B");
		seed(page + "his", "bo", gone.getLong("id"), "company", "A");
		seed(page + "his", "bo", kept.getLong("id"), "company", "B");

		assertTrue(run(page, "delete", load(page, gone.getLong("id"))).isSuccess());

		// Only the kept record and its history row remain; the deleted record's history row is
		// removed with it.
		assertEquals(kept.getLong("id"), one(page).getLong("id"));
		assertEquals(kept.getLong("id"), one(page + "his").getLong("bo"));
		assertEquals(0, find("hers_pcerfileopevent").length);
		assertEquals(100L, comResult(7L));
	}

	@Test
	void baseInfoHisSaveWritesThePageAndTheChangedPersonDataAsHistory() {
		seed("hers_person", "id", 7L, "name", "Li");
		seed("hers_pertsprop", "person", 7L, "healthstatus", 1L);
		seed("hers_pernontsprop", "person", 7L, "gender", "1");
		// The page renames the person and changes the health status, but repeats the stored
		// gender.
		DynamicObject page = bill("hers_perext", "person", 7L, "personname", "Lee", "healthstatus", 2L, "gender", "1");

		assertTrue(run("hers_perext", "save", page).isSuccess());

		long extId = page.getLong("id");
		assertEquals("Lee", load("hers_perext", extId).getString("personname"));
		assertEquals(extId, one("hers_perexthis").getLong("bo"));
		assertEquals("Lee", load("hers_person", 7L).getString("name"));
		assertEquals("Lee", one("hers_personhis", new QFilter("bo", "=", 7L)).getString("name"));
		assertEquals(2L, one("hers_pertsprop").getLong("healthstatus"));
		assertEquals(2L, one("hers_pertsprophis").getLong("healthstatus"));
		// Gender is unchanged, so that data gets no history row.
		assertEquals(0, find("hers_pernontsprophis").length);
		assertEquals(0, find("hers_pcerfileopevent").length);
	}

	@Test
	void intShpBaseInfoHisSaveCreatesTheContactAndChangesTheCredential() {
		String page = "hers_intshpperext";
		seed("hers_person", "id", 7L, "name", "Li");
		seed("hers_pernontsprop", "person", 7L);
		// The page carries the same credential type as this stored credential, and the assertions
		// expect this credential's number to change.
		DynamicObject percre = seed("hers_percre", "person", 7L, "credentialstype", 1020L, "number", "E1234567");
		DynamicObject first = bill(page, "person", 7L, "personname", "Li", "phone", "13800138000", "credentialstype", 1020L,
				"number", "E7654321");

		assertTrue(run(page, "save", first).isSuccess());

		// No contact exists before the save, so one is created for person 7 from the page's phone.
		DynamicObject contact = one("hers_percontact");
		assertEquals("13800138000", contact.getString("phone"));
		assertEquals(7L, contact.getLong("person"));
		assertEquals(contact.getLong("id"), one("hers_percontacthis").getLong("bo"));
		assertEquals("E7654321", load("hers_percre", percre.getLong("id")).getString("number"));
		assertEquals(percre.getLong("id"), one("hers_percrehis").getLong("bo"));
		assertEquals(first.getLong("id"), one("hers_perexthis").getLong("bo"));
		// The name and the other person data are unchanged, so neither gets a history row.
		assertEquals(0, find("hers_personhis").length + find("hers_pernontsprophis").length);
	}

	@Test
	void serviceSaveKeepsAHistoryRowPerRecordAndDiscardsThePreviousEvent() {
		String page = "hers_perfamily";
		// The stored record points at its current history row through vid; that row already
		// carries ce 55.
		DynamicObject oldHis = seed(page + "his", "name", "A0", "ce", 55L, "datastatus", "1");
		DynamicObject stored = seed(page, "name", "A0", "vid", oldHis.getLong("id"));
		DynamicObject changed = load(page, stored.getLong("id"));
		changed.set("name", "A");
		DynamicObject[] bills = { changed, bill(page, "name", "B"), bill(page, "name", "C") };

		assertTrue(run(page, "save", bills).isSuccess());

		// One operate event has the edited record as sourcebo, and every bill of the batch, the
		// new ones included, refers to its id.
		long eventId = one("hers_erfileoperateevent", new QFilter("sourcebo", "=", changed.getLong("id"))).getLong("id");
		DynamicObject discarded = load(page + "his", oldHis.getLong("id"));
		assertEquals("-1", discarded.getString("datastatus"));
		assertEquals(eventId, discarded.getLong("discardevent"));
		// Four rows: the discarded old one plus one new row for each of the three bills.
		assertEquals(4, find(page + "his").length);
		for (DynamicObject bill : bills) {
			// Each record's vid now points at its new history row, which matches the bill's name
			// and the shared event.
			DynamicObject his = load(page + "his", load(page, bill.getLong("id")).getLong("vid"));
			assertEquals(bill.getString("name"), his.getString("name"));
			assertEquals(eventId, his.getLong("ce"));
		}
	}

	@Test
	void mobCnfDeleteRemovesTheFieldAndJsonRowsOfConfigsNotPreset() {
		String cnf = "hers_erfilemobcnf";
		DynamicObjectCollection rows = new DynamicObjectCollection();
		rows.add(bill("entryentity"));
		// Only the config that is not preset has an entry row, and its field-base row is linked to
		// that entry row's id.
		DynamicObject own = seed(cnf, "issyspreset", "0", "entryentity", rows);
		DynamicObject preset = seed(cnf, "issyspreset", "1");
		seed("hers_filemobfieldbase", "entitycnfid", rows.get(0).getLong("id"));
		// A field-base row whose entitycnfid matches no seeded row.
		seed("hers_filemobfieldbase", "entitycnfid", 99L);
		seed("hers_erfilecnfjson", "erfilemobcnf", own.getLong("id"));
		seed("hers_erfilecnfjson", "erfilemobcnf", preset.getLong("id"));

		assertTrue(run(cnf, "delete", load(cnf, own.getLong("id")), load(cnf, preset.getLong("id"))).isSuccess());

		// Both configs are deleted, but only the own config's field-base and json rows go; the
		// preset config's json row and the unlinked row stay.
		assertEquals(0, find(cnf).length);
		assertEquals(99L, one("hers_filemobfieldbase").getLong("entitycnfid"));
		assertEquals(preset.getLong("id"), one("hers_erfilecnfjson").getLong("erfilemobcnf"));
	}
}
