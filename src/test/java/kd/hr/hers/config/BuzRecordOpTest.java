/*
 * Deletes one quit apply bill through the host and checks that the business records
 * (hers_buzrecord) tied to it by billid go with it. Bill 5001 has two records and bill 5002 one,
 * so the delete must leave zero and one.
 */
package kd.hr.hers.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.hr.hers.OpTestSupport;

/** The business records of deleted bills. */
class BuzRecordOpTest extends OpTestSupport {

	private static final String RECORD = "hers_buzrecord";

	@Test
	void deleteRemovesOnlyTheDeletedBillsRecords() {
		seed("hers_quitapplybill", "id", 5001L, "billno", "Q-1");
		seed("hers_quitapplybill", "id", 5002L, "billno", "Q-2");
		seed(RECORD, "billid", 5001L, "category", "LEA", "optype", "submit");
		seed(RECORD, "billid", 5001L, "category", "LEA", "optype", "audit");
		seed(RECORD, "billid", 5002L, "category", "LEA", "optype", "submit");

		assertTrue(run("hers_quitapplybill", "delete", load("hers_quitapplybill", 5001L)).isSuccess());

		assertNull(load("hers_quitapplybill", 5001L));
		// Both records of 5001, submit and audit, are gone, while the record of the bill not
		// deleted stays.
		assertEquals(0, find(RECORD, new QFilter("billid", "=", 5001L)).length);
		assertEquals(1, find(RECORD, new QFilter("billid", "=", 5002L)).length);
	}
}
