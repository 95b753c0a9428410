package kd.hr.hers.transfer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hers.OpTestSupport;

/** Helpers of the transfer tests: bills with a department and position change of employee 8. */
abstract class TransferTestSupport extends OpTestSupport {

	static final String INTRA = "hers_intratransferbill", OUT = "hers_crosstransferbill", IN = "hers_transferinbill",
			INTEN = "hers_tranintentionbill", FILE = "hers_empentrel";

	/** A new bill of the entity; the pairs given override the defaults. */
	static DynamicObject bill(String entity, Object... kv) {
		// Intra bills get type 1010 and out bills 1020; every other entity, including in,
		// intention and file bills, gets 1030.
		long type = INTRA.equals(entity) ? 1010L : OUT.equals(entity) ? 1020L : 1030L;
		Object[] base = { "billno", IN.equals(entity) ? "TRI-1" : "TRO-1", "transfertype", type, "person", 7L, "bemployee",
				8L, "badminorg", 11L, "aadminorg", 12L, "bposition", 21L, "aposition", 22L, "ptransferoutdate", today(0),
				"ptransferindate", today(0), "auditstatus", "A", "billstatus", "A", "transferstatus", "0" };
		DynamicObject dy = new DynamicObject(entity);
		// Defaults go in first and the caller's pairs after, so a key given in kv overrides its
		// default. kv must alternate String keys and values: an odd length throws at pairs[i + 1].
		for (Object[] pairs : new Object[][] { base, kv }) {
			for (int i = 0; i < pairs.length; i += 2) {
				dy.set((String) pairs[i], pairs[i + 1]);
			}
		}
		return dy;
	}

	/** The bill stored and loaded again. */
	static DynamicObject stored(String entity, Object... kv) {
		DynamicObject dy = bill(entity, kv);
		MemoryStore.save(entity, dy);
		// save gives dy its id; callers get the reloaded object, not dy.
		return load(entity, dy.getLong("id"));
	}

	/** A stored out bill and its in bill, linked both ways: {out, in}. */
	static long[] pair(String outStatus, String inStatus) {
		DynamicObject out = stored(OUT, "auditstatus", outStatus);
		DynamicObject in = stored(IN, "auditstatus", inStatus, "transferbill", out.getLong("id"));
		// The in bill needs the out bill's id first, so the out bill is saved a second time to
		// record the back link.
		out.set("transferinbill", in.getLong("id"));
		MemoryStore.save(OUT, out);
		return new long[] { out.getLong("id"), in.getLong("id") };
	}

	/** auditstatus/billstatus/transferstatus of the stored bill. */
	static String st(String entity, long id) {
		DynamicObject dy = load(entity, id);
		return dy.getString("auditstatus") + "/" + dy.getString("billstatus") + "/" + dy.getString("transferstatus");
	}

	/** The status of the bill's transfer record, or null. */
	static String change(long billId) {
		DynamicObject[] rows = find("hers_personnelchange", new QFilter("billid", "=", billId));
		// Only the first matching record's status is read.
		return rows.length == 0 ? null : rows[0].getString("status");
	}

	/** How many detail rows of the action the bill has. */
	static int logs(long billId, String action) {
		return find("hers_transferdetail", new QFilter("billid", "=", billId), new QFilter("action", "=", action)).length;
	}

	static void ok(OperationResult result) {
		assertTrue(result.isSuccess(), result.getMessage() + result.getValidateMessages());
	}
}
