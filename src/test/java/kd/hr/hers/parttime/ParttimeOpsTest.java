/*
 * Runs the part-time bill operations, list and workflow ones included, through the host and checks
 * each bill's stored audit and bill status, its part-time record in hers_personnelchange and its
 * posts in hers_parttimepost. All bills are of person 7, employee 70. A bill whose effect date has
 * come gets an effective record and one post; a later one stays pending without a post.
 */
package kd.hr.hers.parttime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.OpTestSupport;

/** The part-time bill operations, run through the host with the shipped registration. */
class ParttimeOpsTest extends OpTestSupport {

	private static final String BILL = "hers_parttimeapplybill";

	/** A new part-time bill of person 7 (employee 70) for post 300, effective on the date. */
	private static DynamicObject bill(Date effectDate) {
		DynamicObject bill = new DynamicObject(BILL);
		bill.set("person", ref(7, "Li"));
		bill.set("primaryemployee", 70L);
		bill.set("aposition", 300L);
		bill.set("aadminorg", 30L);
		bill.set("acompany", 3L);
		bill.set("adepemp", 700L);
		bill.set("effectdate", effectDate);
		bill.set("auditstatus", "A");
		bill.set("billstatus", "A");
		return bill;
	}

	/** Two stored bills: one effective today, one next month. */
	private static DynamicObject[] stored() {
		// Posts 300 and 301 keep the two bills from clashing with each other; they are stored
		// without an operation, then loaded as the host loads a bill.
		DynamicObject[] bills = { bill(today(0)), bill(today(30)) };
		for (int i = 0; i < 2; i++) {
			bills[i].set("aposition", 300L + i);
			bills[i] = load(BILL, new HRBaseServiceHelper(BILL).saveOne(bills[i]).getLong("id"));
		}
		return bills;
	}

	private static DynamicObject[] runOk(String opKey, DynamicObject... bills) {
		OperationResult result = run(BILL, opKey, bills);
		assertTrue(result.isSuccess(), opKey + " " + result.getMessage() + result.getValidateMessages());
		return bills;
	}

	/** Checks the bill's statuses, the status of its part-time record and how many posts it gave. */
	private static void check(DynamicObject bill, String audit, String status, String change, int posts) {
		long id = bill.getLong("id");
		DynamicObject stored = load(BILL, id);
		assertEquals(audit, stored.getString("auditstatus"));
		assertEquals(status, stored.getString("billstatus"));
		DynamicObject[] records = find("hers_personnelchange", new QFilter("billid", "=", id),
				new QFilter("changetype", "=", "parttime"));
		assertEquals(change == null ? 0 : 1, records.length);
		if (change != null) {
			assertEquals(change, records[0].getString("status"));
			assertEquals(70L, records[0].getLong("employee"));
		}
		assertEquals(posts, find("hers_parttimepost", new QFilter("billid", "=", id)).length);
	}

	@Test
	void submitGivesNewBillsIdsAndPendingRecords() {
		DynamicObject[] bills = runOk("submit", bill(today(0)), bill(today(5)));
		// Submit saves new bills first, so they get ids; it does not effect, so even the bill
		// dated today has no post.
		assertTrue(bills[0].getLong("id") != 0);
		check(bills[0], "B", "B", "pending", 0);
		check(bills[1], "B", "B", "pending", 0);
	}

	@Test
	void submitListMakesPendingRecords() {
		for (DynamicObject bill : runOk("submitlist", stored())) {
			check(bill, "B", "B", "pending", 0);
		}
	}

	@Test
	void submitListStopsPersonTheCheckRefuses() {
		// Another bill of the person for post 300 is in process: that bill is refused.
		DynamicObject[] bills = stored();
		// Post 300 in process clashes with bills[0] but not with bills[1], on post 301.
		seed(BILL, "person", 7L, "aposition", 300L, "auditstatus", "B");
		OperationResult result = run(BILL, "submitlist", bills);
		assertFalse(result.isSuccess());
		assertEquals("Li已兼任该岗位，或该岗位的兼职单正在处理中。", result.getValidateMessages().get(0));
		// Only the clashing bill stays at A with no record; the other is submitted.
		check(bills[0], "A", "A", null, 0);
		check(bills[1], "B", "B", "pending", 0);
		// The bill's own submitted state does not refuse it.
		check(runOk("submitandeffectlist", bills[1])[0], "C", "C", "pending", 0);
		// A person who is leaving is refused on both list operations.
		seed("hers_personnelchange", "employee", 70L, "changetype", "quit", "status", "pending");
		// Two fresh stored bills give two validate messages, the second the leaving one.
		for (String opKey : new String[] { "submitlist", "submitandeffectlist" }) {
			result = run(BILL, opKey, stored());
			assertFalse(result.isSuccess());
			assertEquals(2, result.getValidateMessages().size());
			assertEquals("Li已离职或正在离职，不能兼职。", result.getValidateMessages().get(1));
		}
		// The refused runs made no records: the only part-time record is that of bills[1].
		assertEquals(1, find("hers_personnelchange", new QFilter("changetype", "=", "parttime")).length);
	}

	@Test
	void submitAndEffectEffectsBillsWhoseDateHasCome() {
		DynamicObject[] bills = runOk("submitandeffect", bill(today(0)), bill(today(1)));
		// Dated today, the first bill takes effect with one post; dated tomorrow, the second is
		// audited C but stays pending.
		check(bills[0], "C", "C", "effective", 1);
		check(bills[1], "C", "C", "pending", 0);
		DynamicObject post = find("hers_parttimepost")[0];
		// The post takes the person's reference id, the primary employee, the post and adepemp of
		// the bill.
		assertEquals(7L, post.getLong("person"));
		assertEquals(70L, post.getLong("employee"));
		assertEquals(300L, post.getLong("position"));
		assertEquals(700L, post.getLong("depemp"));
	}

	@Test
	void submitAndEffectListSavesAndEffectsBills() {
		DynamicObject[] bills = runOk("submitandeffectlist", bill(today(-1)), bill(today(2)));
		// A date already past also takes effect.
		check(bills[0], "C", "C", "effective", 1);
		check(bills[1], "C", "C", "pending", 0);
	}

	@Test
	void unsubmitDiscardsRecords() {
		for (DynamicObject bill : runOk("unsubmit", runOk("submitlist", stored()))) {
			check(bill, "A", "A", "discarded", 0);
		}
	}

	@Test
	void invalidDiscardsRecords() {
		for (DynamicObject bill : runOk("invalid", runOk("submitlist", stored()))) {
			// Invalid sets audit status F but keeps bill status B, and discards the records.
			check(bill, "F", "B", "discarded", 0);
		}
	}

	@Test
	void workflowPassEffectsFirstBillWhenItsDateHasCome() {
		DynamicObject[] bills = runOk("submitlist", stored());
		// The pass is given both bills, yet only the first changes and takes effect; the second
		// stays B.
		check(runOk("wfauditpass", bills)[0], "C", "C", "effective", 1);
		check(bills[1], "B", "B", "pending", 0);
		// Passed alone, the second is audited C, its record pending as its date is a month away.
		check(runOk("wfauditpass", bills[1])[0], "C", "C", "pending", 0);
	}

	@Test
	void workflowNotPassDiscardsFirstBill() {
		DynamicObject[] bills = runOk("wfauditnotpass", runOk("submitlist", stored()));
		// Not passed: audit status E, bill status B, record discarded; the second bill is
		// untouched.
		check(bills[0], "E", "B", "discarded", 0);
		check(bills[1], "B", "B", "pending", 0);
	}

	@Test
	void workflowRejectReturnsFirstBillToSubmitter() {
		DynamicObject[] bills = runOk("wfrejecttosubmit", runOk("submitlist", stored()));
		// Rejected to the submitter: audit status G, bill status A, record still pending.
		check(bills[0], "G", "A", "pending", 0);
		check(bills[1], "B", "B", "pending", 0);
	}
}
