/*
 * Runs each retire bill operation on a pair of stored bills and checks three things afterwards:
 * the stored bill statuses, the single retire change record for each bill, and how many retire
 * management records exist. Every test builds fresh bills with bills, runs one or two operations
 * through runOk (which chains), and verifies the result with check. Submit-like operations only
 * make pending records. Operations that effect or approve also make management records. The revoke
 * and invalid variants discard the records.
 */
package kd.hr.hers.retire;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hers.OpTestSupport;

/** The retire bill operations, run through the host with the shipped registration. */
class RetireOpsTest extends OpTestSupport {

	/**
	 * Entity key shared by every seed, load and run in this class.
	 */
	private static final String BILL = "hers_retireapplybill";

	/** Two stored retire bills in the given statuses (persons 7 and 8, employees 70 and 80). */
	private static DynamicObject[] bills(String audit, String status) {
		DynamicObject[] bills = new DynamicObject[2];
		// Persons come from ref(7 + i, ...), so 7 and 8. Employees are 70 + 10 * i, so 70 and 80.
		// Both bills share the retire date that check expects.
		for (int i = 0; i < 2; i++) {
			long id = seed(BILL, "billno", "R-" + i, "person", ref(7 + i, "P" + i), "employee", 70L + 10 * i,
					"retiretype", "1", "retiredate", date("2027-01-31"), "auditstatus", audit, "billstatus", status)
					.getLong("id");
			// Returns the reloaded stored bills, not the seeded objects.
			bills[i] = load(BILL, id);
		}
		return bills;
	}

	/** Runs the operation on the bills and checks it succeeded. */
	private static DynamicObject[] runOk(String opKey, DynamicObject[] bills) {
		// The operation key is the failure message, so a failing step names itself. The same array
		// is returned so that runs can be nested.
		assertTrue(run(BILL, opKey, bills).isSuccess(), opKey);
		return bills;
	}

	/** Checks each bill's statuses and the status of its retire record. */
	private static void check(DynamicObject[] bills, String audit, String status, String change) {
		for (DynamicObject bill : bills) {
			// Reads the stored bill so the assertions see what the operation persisted.
			DynamicObject stored = load(BILL, bill.getLong("id"));
			assertEquals(audit, stored.getString("auditstatus"));
			assertEquals(status, stored.getString("billstatus"));
			DynamicObject[] records = find("hers_personnelchange", new QFilter("billid", "=", bill.getLong("id")),
					new QFilter("changetype", "=", "retire"));
			// Exactly one retire record per bill id, so a repeated submit that added a second
			// record would fail here.
			assertEquals(1, records.length);
			assertEquals(change, records[0].getString("status"));
			// The record's employee and effect date must match the bill's.
			assertEquals(bill.getLong("employee"), records[0].getLong("employee"));
			assertEquals(date("2027-01-31"), records[0].getDate("effectdate"));
		}
	}

	private static int manageCount() {
		return find("hers_retiremanage").length;
	}

	@Test
	void submitMakesPendingRecords() {
		check(runOk("submit", bills("A", "A")), "B", "B", "pending");
		// Submitting alone creates no management record.
		assertEquals(0, manageCount());
	}

	@Test
	void submitListMakesPendingRecords() {
		DynamicObject[] bills = runOk("submitlist", bills("A", "A"));
		// A second submit refreshes the record rather than adding one.
		check(runOk("submitlist", bills), "B", "B", "pending");
	}

	@Test
	void submitAndEffectMakesEffectiveRecordsAndManageRecords() {
		check(runOk("submitandeffect", bills("A", "A")), "C", "C", "effective");
		// Person 8 is the second bill, so its employee is 80.
		DynamicObject[] manage = find("hers_retiremanage", new QFilter("person", "=", 8L));
		assertEquals(1, manage.length);
		assertEquals(80L, manage[0].getLong("employee"));
		assertEquals("1", manage[0].getString("retiretype"));
		assertEquals(2, manageCount());
	}

	@Test
	void submitAndEffectListMakesEffectiveRecordsAndManageRecords() {
		check(runOk("submitandeffectlist", bills("A", "A")), "C", "C", "effective");
		assertEquals(2, manageCount());
	}

	@Test
	void approveMakesRecordsEffectiveAndAddsOneManageRecordPerBill() {
		DynamicObject[] bills = runOk("submit", bills("A", "A"));
		check(runOk("approve", bills), "C", "C", "effective");
		assertEquals(2, manageCount());
		// A second approve must not add management records: the count stays at 2.
		runOk("approve", bills);
		assertEquals(2, manageCount());
		// Relies on find returning the first bill's management record first.
		assertEquals(bills[0].getLong("id"), find("hers_retiremanage")[0].getLong("retirebill"));
	}

	@Test
	void unsubmitDiscardsRecords() {
		check(runOk("unsubmit", runOk("submit", bills("A", "A"))), "A", "A", "discarded");
	}

	@Test
	void workflowUnsubmitDiscardsRecords() {
		check(runOk("workflowunsubmit", runOk("submit", bills("A", "A"))), "G", "A", "discarded");
	}

	@Test
	void unapproveDiscardsRecords() {
		check(runOk("unapprove", runOk("submit", bills("A", "A"))), "E", "B", "discarded");
	}

	@Test
	void invalidDiscardsRecordsAndClearsBillStatus() {
		// Invalid leaves the bill status null rather than reverting it.
		check(runOk("invalid", runOk("submit", bills("A", "A"))), "F", null, "discarded");
	}
}
