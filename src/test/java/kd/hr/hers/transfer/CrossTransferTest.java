/*
 * Checks the cross transfer, where submitting an out bill creates a linked in bill and later
 * operations on either bill reach its partner. Fixtures come from submitted(), which goes through
 * a real out submit, and from pair, whose two arguments give the two bills' starting audit
 * statuses. Approval effects the pair only once both bills pass, and a later transfer-in date
 * holds them waiting. Invalidating or refusing one bill invalidates the other. Unsubmitting the
 * out bill deletes its in bill unless that in bill is already in approval. Expected values are
 * written as slash-joined strings so one assertion covers several fields.
 */
package kd.hr.hers.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;

/** The cross transfer: the out bill and the in bill its submit creates. */
class CrossTransferTest extends TransferTestSupport {

	/** An out bill submitted with a new department and position, and the id of its in bill. */
	static long[] submitted() {
		// Position 23 points to job 41, which has createorg 51 and jobscm 61. The in bill must
		// copy these as ajob, ajobhrbu and ajobscm.
		seed("hbss_position", "id", 23L, "job", 41L);
		seed("hbss_job", "id", 41L, "createorg", 51L, "jobscm", 61L);
		DynamicObject out = bill(OUT, "apcompany", 5L, "apposition", 23L);
		ok(run(OUT, "submit", out));
		// Returns {out id, in id}, taking the in id from the stored out bill's transferinbill.
		return new long[] { out.getLong("id"), load(OUT, out.getLong("id")).getLong("transferinbill") };
	}

	@Test
	void outSaveSetsOverdueAndLogs() {
		DynamicObject out = stored(OUT, "ptransferoutdate", today(-1));
		ok(run(OUT, "save", out));
		DynamicObject dy = load(OUT, out.getLong("id"));
		// A transfer-out date of yesterday sets outisoverdue and isoverdue to "1", and inisoverdue
		// stays null.
		assertEquals("1/null/1", dy.get("outisoverdue") + "/" + dy.get("inisoverdue") + "/" + dy.get("isoverdue"));
		assertEquals(1, logs(out.getLong("id"), "A"));
	}

	@Test
	void outSubmitCreatesTheInBill() {
		long[] ids = submitted();
		assertEquals("B/B/1", st(OUT, ids[0]));
		assertEquals("pending", change(ids[0]));
		DynamicObject in = load(IN, ids[1]);
		// Traced: transferbill is the out id and billno is TRI-1. The three st(IN) parts read
		// A/A/1. aadminorg 5 comes from the out bill's apcompany 5, aposition 23 from apposition,
		// and then 41/51/61 come from the seeded job.
		assertEquals(ids[0] + "/TRI-1/A/A/1/5/23/41/51/61", in.getLong("transferbill") + "/" + in.get("billno") + "/"
				+ st(IN, ids[1]) + "/" + in.get("aadminorg") + "/" + in.get("aposition") + "/" + in.get("ajob") + "/"
				+ in.get("ajobhrbu") + "/" + in.get("ajobscm"));
		assertEquals("TRI-1", load(OUT, ids[0]).getString("inbillno"));
		// a resubmit refreshes the p-side of the same in bill
		DynamicObject out = load(OUT, ids[0]);
		out.set("apadminorg", 6L);
		// The out id is marked in process before the resubmit. The resubmit must update the
		// existing in bill (apadminorg 6) rather than create a second one.
		WorkflowServiceHelper.setInProcess(List.of(String.valueOf(ids[0])));
		ok(run(OUT, "submit", out));
		assertEquals(1, find(IN).length);
		assertEquals(6L, load(IN, ids[1]).getLong("apadminorg"));
	}

	@Test
	void inSaveAndSubmitUpdateTheOutBill() {
		long[] ids = submitted();
		DynamicObject in = load(IN, ids[1]);
		in.set("aadminorg", 13L);
		ok(run(IN, "save", in));
		// Saving the in bill writes its aadminorg 13 back onto the out bill.
		assertEquals(13L, load(OUT, ids[0]).getLong("aadminorg"));
		assertEquals(1, logs(ids[1], "A"));
		ok(run(IN, "submit", load(IN, ids[1])));
		assertEquals("B/B/1", st(IN, ids[1]));
		assertEquals("pending", change(ids[1]));
		// The in bill's submit adds a second "A" log to the one from its save.
		assertEquals(2, logs(ids[1], "A"));
	}

	@Test
	void approvalsOfBothBillsEffectThePair() {
		// The file starts at adminorg 11 and must end at 5, the in bill's aadminorg, after both
		// approvals.
		seed(FILE, "employee", 8L, "adminorg", 11L);
		long[] ids = submitted();
		ok(run(IN, "submit", load(IN, ids[1])));
		ok(run(OUT, "wfauditpass", load(OUT, ids[0])));
		// The out approval alone leaves the in bill untouched. Only the second approval moves both
		// bills to C/B/2 and makes both records effective.
		assertEquals("C/B/4", st(OUT, ids[0]));
		assertEquals("B/B/1", st(IN, ids[1]));
		ok(run(IN, "wfauditpass", load(IN, ids[1])));
		assertEquals("C/B/2", st(OUT, ids[0]));
		assertEquals("C/B/2", st(IN, ids[1]));
		assertEquals("effective", change(ids[0]));
		assertEquals("effective", change(ids[1]));
		assertEquals(5L, find(FILE)[0].getLong("adminorg"));
		assertEquals(1, logs(ids[1], "D"));
	}

	@Test
	void laterDateKeepsApprovedPairWaiting() {
		long[] ids = pair("B", "C");
		DynamicObject out = load(OUT, ids[0]);
		// Setting the transfer-in date two days ahead keeps both bills at C/A/4 after approval.
		out.set("ptransferindate", today(2));
		ok(run(OUT, "wfauditpass", out));
		assertEquals("C/A/4", st(OUT, ids[0]));
		assertEquals("C/A/4", st(IN, ids[1]));
	}

	@Test
	void invalidCascadesToThePartner() {
		long[] ids = submitted();
		ok(run(OUT, "invalid", load(OUT, ids[0])));
		assertEquals("F/B/1", st(OUT, ids[0]));
		assertEquals("F", load(IN, ids[1]).getString("auditstatus"));
		// The partner is invalidated and flagged with isexception "1".
		assertEquals("1", load(IN, ids[1]).getString("isexception"));
		assertEquals("discarded", change(ids[0]));
		// The same cascade, started from the in side this time.
		long[] other = pair("B", "B");
		ok(run(IN, "invalid", load(IN, other[1])));
		assertEquals("F", load(OUT, other[0]).getString("auditstatus"));
		assertEquals("1", load(OUT, other[0]).getString("isexception"));
	}

	@Test
	void outUnsubmitDeletesTheInBillUnlessItIsInApproval() {
		long[] ids = submitted();
		ok(run(OUT, "unsubmit", load(OUT, ids[0])));
		// Unsubmit deletes the in bill and resets the out bill's transferinbill to 0.
		assertNull(load(IN, ids[1]));
		DynamicObject out = load(OUT, ids[0]);
		assertEquals("A/A/0/0", st(OUT, ids[0]) + "/" + out.getLong("transferinbill"));
		assertEquals("discarded", change(ids[0]));
		// With the in bill already at B, unsubmit returns this validation message naming TRI-1 and
		// leaves the in bill's status as it was.
		long[] busy = pair("B", "B");
		OperationResult result = run(OUT, "unsubmit", load(OUT, busy[0]));
		assertEquals(List.of("当前单据对应的调入单（TRI-1）已处于流程中，请先联系调入方撤销调入单后再操作"), result.getValidateMessages());
		assertEquals("B", load(IN, busy[1]).getString("auditstatus"));
	}

	@Test
	void inRevokeDiscardsTheInTransfer() {
		long[] ids = submitted();
		ok(run(IN, "submit", load(IN, ids[1])));
		// Super unsubmit gives G/A/1 and discards only the in bill's record, while the out bill's
		// record stays pending. A plain unsubmit afterwards returns the in bill to A/A/1.
		ok(run(IN, "superunsubmit", load(IN, ids[1])));
		assertEquals("G/A/1", st(IN, ids[1]));
		assertEquals("discarded", change(ids[1]));
		assertEquals("pending", change(ids[0]));
		ok(run(IN, "unsubmit", load(IN, ids[1])));
		assertEquals("A/A/1", st(IN, ids[1]));
	}

	@Test
	void refusalOfOneBillInvalidatesThePartner() {
		long[] ids = pair("B", "A");
		// Refusal sets the refused bill to E/A/3 and the partner to F, from either side.
		ok(run(OUT, "wfauditnotpass", load(OUT, ids[0])));
		assertEquals("E/A/3", st(OUT, ids[0]));
		assertEquals("F", load(IN, ids[1]).getString("auditstatus"));
		long[] other = pair("B", "B");
		ok(run(IN, "wfauditnotpass", load(IN, other[1])));
		assertEquals("E/A/3", st(IN, other[1]));
		assertEquals("F", load(OUT, other[0]).getString("auditstatus"));
	}

	@Test
	void outSubmitAndEffectEffectsBothBills() {
		seed(FILE, "employee", 8L);
		// The file's adminorg becomes 6, taken from the out bill's apadminorg.
		DynamicObject out = bill(OUT, "apcompany", 5L, "apadminorg", 6L);
		ok(run(OUT, "submitandeffect", out));
		long inId = load(OUT, out.getLong("id")).getLong("transferinbill");
		assertEquals("C/C/2", st(OUT, out.getLong("id")));
		assertEquals("C/C/2", st(IN, inId));
		assertEquals(6L, find(FILE)[0].getLong("adminorg"));
		assertEquals(1, logs(out.getLong("id"), "D"));
	}

	@Test
	void inSubmitAndEffectEffectsBothBills() {
		long[] ids = pair("B", "A");
		ok(run(IN, "submitandeffect", load(IN, ids[1])));
		assertEquals("C/C/2", st(IN, ids[1]));
		assertEquals("C/C/2", st(OUT, ids[0]));
		assertEquals("effective", change(ids[0]));
	}

	@Test
	void listOperations() {
		DynamicObject out = stored(OUT);
		ok(run(OUT, "submitinlist", out));
		long inId = load(OUT, out.getLong("id")).getLong("transferinbill");
		assertEquals("B/B/1", st(OUT, out.getLong("id")));
		ok(run(IN, "submitinlist", load(IN, inId)));
		assertEquals("B/B/1", st(IN, inId));
		// The list submit-and-effect on the in bill also brings the out bill to C/C/2.
		ok(run(IN, "submitandeffectinlist", load(IN, inId)));
		assertEquals("C/C/2", st(OUT, out.getLong("id")));
		// A second out bill, for employee 9, goes straight from stored to C/C/2 through the list
		// submit-and-effect.
		DynamicObject other = stored(OUT, "bemployee", 9L);
		ok(run(OUT, "submitandeffectinlist", other));
		assertEquals("C/C/2", st(OUT, other.getLong("id")));
	}

	@Test
	void inListSubmitNeedsALiveOutBill() {
		// An out bill at F fails the in bill's list submit with this message, and the in bill
		// stays at A.
		long[] ids = pair("F", "A");
		OperationResult result = run(IN, "submitinlist", load(IN, ids[1]));
		assertFalse(result.isSuccess());
		assertEquals(List.of("提交: 对应的调出单不存在、已废弃或审批不通过"), result.getValidateMessages());
		assertEquals("A", load(IN, ids[1]).getString("auditstatus"));
	}
}
