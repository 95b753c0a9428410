/*
 * Covers the intra transfer bill and the intention bill. The tests check the status strings and
 * change records each operation leaves, the logs it writes, and the effect on the employee file
 * and on a linked intention. Transfers dated today are effected at once, while those dated later
 * stay pending at C/?/4 after approval. A linked intention moves between statuses as the bill is
 * saved, submitted, deleted or invalidated. The validator tests show which bills a save rejects
 * and that the other bills of the same run are still saved.
 */
package kd.hr.hers.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;

/** The intra transfer bill, the intention bill and the validators of both. */
class IntraTransferTest extends TransferTestSupport {

	@Test
	void saveSetsOverdueLogsAndLinksIntention() {
		// An intention at C keeps C after the save, but gains the bill id and bill number TRO-9.
		// An out date three days back sets isoverdue "1".
		long inten = seed(INTEN, "intentionstatus", "C").getLong("id");
		DynamicObject dy = stored(INTRA, "ptransferoutdate", today(-3), "intention", inten, "billno", "TRO-9");
		ok(run(INTRA, "save", dy));
		long id = dy.getLong("id");
		assertEquals("1", load(INTRA, id).getString("isoverdue"));
		assertEquals(1, logs(id, "A"));
		DynamicObject intention = load(INTEN, inten);
		assertEquals(id + "/TRO-9/C", intention.getLong("transferbill") + "/" + intention.get("transferbillno") + "/"
				+ intention.get("intentionstatus"));
	}

	@Test
	void submitMakesTransferPendingAndUsesIntention() {
		long inten = seed(INTEN, "intentionstatus", "C").getLong("id");
		DynamicObject dy = bill(INTRA, "intention", inten);
		ok(run(INTRA, "submit", dy));
		long id = dy.getLong("id");
		assertEquals("B/B/1", st(INTRA, id));
		assertEquals("pending", change(id));
		assertEquals("0", load(INTRA, id).getString("isoverdue"));
		assertEquals(1, logs(id, "B"));
		// Submitting moves the linked intention from C to D.
		assertEquals("D", load(INTEN, inten).getString("intentionstatus"));
		assertEquals("submit", find("hers_buzrecord", new QFilter("billid", "=", id))[0].getString("optype"));
		// a resubmit in process refreshes the record's effect date
		DynamicObject again = load(INTRA, id);
		again.set("ptransferoutdate", today(5));
		// The bill id is marked in process before the resubmit, so the existing record's effect
		// date must follow the new out date today(5).
		WorkflowServiceHelper.setInProcess(List.of(String.valueOf(id)));
		ok(run(INTRA, "submit", again));
		assertEquals(today(5), find("hers_personnelchange")[0].getDate("effectdate"));
	}

	@Test
	void listSubmitChecksThePerson() {
		// Employee 8 has a pending quit record. The bill stored without bemployee is rejected with
		// the first message, the employee 9 bill (pending transfer) with the second, and only the
		// employee 10 bill submits, reaching B/B/1.
		seed("hers_personnelchange", "employee", 8L, "changetype", "quit", "status", "pending", "billid", 1L);
		DynamicObject quit = stored(INTRA);
		DynamicObject busy = stored(INTRA, "bemployee", 9L);
		seed("hers_personnelchange", "employee", 9L, "changetype", "transfer", "status", "pending", "billid", 2L);
		DynamicObject free = stored(INTRA, "bemployee", 10L);
		OperationResult result = run(INTRA, "submitinlist", quit, busy, free);
		assertEquals(List.of("提交: 该员工已离职，不能操作调动", "提交: 该员工已有流程中的调动单"), result.getValidateMessages());
		assertEquals("A/A/0", st(INTRA, quit.getLong("id")));
		assertEquals("B/B/1", st(INTRA, free.getLong("id")));
		// its own pending record does not block a resubmit
		ok(run(INTRA, "submitinlist", load(INTRA, free.getLong("id"))));
	}

	@Test
	void submitAndEffectAppliesTheTransferOrWaits() {
		// The file starts with adminorg 11, position 21 and labour status 10102020. The effected
		// bill moves it to 12/22, sets job to the bill's ajob 31, and leaves labour status
		// unchanged.
		long file = seed(FILE, "employee", 8L, "adminorg", 11L, "position", 21L, "laborrelstatus", 10102020L).getLong("id");
		DynamicObject now = bill(INTRA, "ajob", 31L);
		// Dated three days ahead, this bill stops at C/C/4 with its record still pending.
		DynamicObject later = bill(INTRA, "bemployee", 9L, "ptransferoutdate", today(3));
		ok(run(INTRA, "submitandeffect", now, later));
		assertEquals("C/C/2", st(INTRA, now.getLong("id")));
		assertEquals("effective", change(now.getLong("id")));
		DynamicObject emp = load(FILE, file);
		assertEquals("12/22/31/10102020", emp.get("adminorg") + "/" + emp.get("position") + "/" + emp.get("job") + "/"
				+ emp.get("laborrelstatus"));
		assertEquals("C/C/4", st(INTRA, later.getLong("id")));
		assertEquals("pending", change(later.getLong("id")));
		// Each bill writes one transfer detail with action D, so there are two.
		assertEquals(2, find("hers_transferdetail", new QFilter("action", "=", "D")).length);
	}

	@Test
	void listSubmitAndEffect() {
		DynamicObject dy = stored(INTRA);
		ok(run(INTRA, "submitandeffectinlist", dy));
		assertEquals("C/C/2", st(INTRA, dy.getLong("id")));
	}

	@Test
	void deleteLogsAndFreesIntention() {
		long inten = seed(INTEN, "intentionstatus", "D").getLong("id");
		DynamicObject dy = stored(INTRA, "intention", inten);
		long id = dy.getLong("id");
		// A business record seeded for the bill must be removed by the delete.
		seed("hers_buzrecord", "billid", id);
		ok(run(INTRA, "delete", dy));
		assertNull(load(INTRA, id));
		assertEquals(1, logs(id, "G"));
		// Deleting, like invalidating, returns the intention from D to B.
		assertEquals("B", load(INTEN, inten).getString("intentionstatus"));
		assertEquals(0, find("hers_buzrecord").length);
	}

	@Test
	void invalidDiscardsTheTransfer() {
		long inten = seed(INTEN, "intentionstatus", "D").getLong("id");
		DynamicObject dy = bill(INTRA, "intention", inten);
		ok(run(INTRA, "submit", dy));
		long id = dy.getLong("id");
		ok(run(INTRA, "invalid", load(INTRA, id)));
		assertEquals("F/B/1", st(INTRA, id));
		assertEquals("discarded", change(id));
		assertEquals("B", load(INTEN, inten).getString("intentionstatus"));
		DynamicObject other = stored(INTRA);
		// invalidexternal on a bill never submitted still flags isexception "1".
		ok(run(INTRA, "invalidexternal", other));
		assertEquals("1", load(INTRA, other.getLong("id")).getString("isexception"));
	}

	@Test
	void revokeDiscardsTheTransfer() {
		DynamicObject unsubmitted = bill(INTRA), superUnsubmitted = bill(INTRA);
		ok(run(INTRA, "submit", unsubmitted, superUnsubmitted));
		// Unsubmit returns the bill to A/A/0, while super unsubmit gives G/A/1 and discards the
		// record.
		ok(run(INTRA, "unsubmit", load(INTRA, unsubmitted.getLong("id"))));
		ok(run(INTRA, "superunsubmit", load(INTRA, superUnsubmitted.getLong("id"))));
		assertEquals("A/A/0", st(INTRA, unsubmitted.getLong("id")));
		assertEquals("G/A/1", st(INTRA, superUnsubmitted.getLong("id")));
		assertEquals("discarded", change(superUnsubmitted.getLong("id")));
	}

	@Test
	void rejectReopensTheBill() {
		// Reject moves billstatus from B back to A.
		DynamicObject dy = stored(INTRA, "billstatus", "B");
		ok(run(INTRA, "reject", dy));
		assertEquals("A", load(INTRA, dy.getLong("id")).getString("billstatus"));
	}

	@Test
	void workflowAuditingLogs() {
		DynamicObject dy = stored(INTRA);
		ok(run(INTRA, "wfauditing", dy));
		assertEquals(1, logs(dy.getLong("id"), "D"));
	}

	@Test
	void workflowPassEffectsOrWaits() {
		// Only the bill dated today is effected, which moves the file's position from 21 to 22.
		// The bill dated tomorrow waits at C/B/4 with a pending record.
		seed(FILE, "employee", 8L, "position", 21L);
		DynamicObject now = bill(INTRA), later = bill(INTRA, "ptransferoutdate", today(1));
		ok(run(INTRA, "submit", now, later));
		ok(run(INTRA, "wfauditpass", load(INTRA, now.getLong("id"))));
		ok(run(INTRA, "wfauditpass", load(INTRA, later.getLong("id"))));
		assertEquals("C/B/2", st(INTRA, now.getLong("id")));
		assertEquals("effective", change(now.getLong("id")));
		assertEquals(22L, find(FILE)[0].getLong("position"));
		assertEquals("C/B/4", st(INTRA, later.getLong("id")));
		assertEquals("pending", change(later.getLong("id")));
	}

	@Test
	void workflowNotPassRevokes() {
		DynamicObject dy = bill(INTRA);
		ok(run(INTRA, "submit", dy));
		ok(run(INTRA, "wfauditnotpass", load(INTRA, dy.getLong("id"))));
		// Refusal gives E/B/3 and discards the record.
		assertEquals("E/B/3", st(INTRA, dy.getLong("id")));
		assertEquals("discarded", change(dy.getLong("id")));
	}

	@Test
	void intentionSubmitUnsubmitAndCancelAreRecorded() {
		DynamicObject inten = seed(INTEN, "billno", "TI-1", "auditstatus", "A", "intentionstatus", "A");
		long id = inten.getLong("id");
		ok(run(INTEN, "submitapply", load(INTEN, id)));
		assertEquals("B/B", load(INTEN, id).get("auditstatus") + "/" + load(INTEN, id).get("intentionstatus"));
		ok(run(INTEN, "unsubmitapply", load(INTEN, id)));
		assertEquals("A/A", load(INTEN, id).get("auditstatus") + "/" + load(INTEN, id).get("intentionstatus"));
		ok(run(INTEN, "trancancel", load(INTEN, id)));
		// One business record per intention operation. The joined optype codes depend on find
		// returning them in operation order.
		StringBuilder codes = new StringBuilder();
		for (DynamicObject record : find("hers_buzrecord", new QFilter("category", "=", "intention"))) {
			codes.append(record.getString("optype"));
		}
		assertEquals("HAJ", codes.toString());
	}

	@Test
	void saveValidatorRules() {
		// The same department and position as before, then a bill with no position, each rejected
		// with its own message.
		OperationResult same = run(INTRA, "save", bill(INTRA, "aadminorg", 11L, "aposition", 21L));
		assertEquals(List.of("部门和岗位至少要有一项变化才可操作调动，请重新选择"), same.getValidateMessages());
		OperationResult none = run(INTRA, "save", bill(INTRA, "aposition", null));
		assertEquals(List.of("职位和岗位必填其一"), none.getValidateMessages());
		// equal but distinct job values are unchanged
		OperationResult job = run(INTRA, "save", bill(INTRA, "isjobchange", true, "bjob", 100031L, "ajob", 100031L));
		assertEquals(List.of("检测到变动前后职位信息未发生变化，请调整"), job.getValidateMessages());
		// Only this last save succeeds, so exactly one intra bill is stored.
		ok(run(INTRA, "save", bill(INTRA, "isjobchange", true, "bjob", 100031L, "ajob", 100032L)));
		assertEquals(1, find(INTRA).length);
	}

	@Test
	void intentionValidatorRules() {
		// an open bill of any transfer entity holds the intention; the other bill of the run is saved
		long used = seed(INTEN, "intentionstatus", "D").getLong("id");
		// An in bill at B holds this intention. The intra save is rejected while TRO-2 from the
		// same run is stored.
		stored(IN, "intention", used, "auditstatus", "B");
		DynamicObject other = bill(INTRA, "billno", "TRO-2");
		OperationResult result = run(INTRA, "save", bill(INTRA, "intention", used), other);
		assertEquals(List.of("该调动意向单已存在关联调动申请单"), result.getValidateMessages());
		assertEquals("TRO-2", find(INTRA)[0].getString("billno"));
		assertEquals(1, find(INTRA).length);
		// The out bill's save is rejected the same way, and the intention's transferbill stays 0.
		assertEquals(List.of("该调动意向单已存在关联调动申请单"), run(OUT, "save", bill(OUT, "intention", used)).getValidateMessages());
		assertEquals(0L, load(INTEN, used).getLong("transferbill"));
		long draft = seed(INTEN, "intentionstatus", "A").getLong("id");
		// An intention at A is rejected with a different message.
		assertEquals(List.of("对应调动意向单状态发生改变操作失败"), run(INTRA, "save", bill(INTRA, "intention", draft)).getValidateMessages());
		long free = seed(INTEN, "intentionstatus", "C").getLong("id");
		// Bills at F or LD that link the intention do not hold it, so this save succeeds.
		stored(OUT, "intention", free, "auditstatus", "F");
		stored(INTRA, "intention", free, "auditstatus", "LD");
		ok(run(INTRA, "save", bill(INTRA, "intention", free)));
	}
}
