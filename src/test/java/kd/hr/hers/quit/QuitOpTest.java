/*
 * Runs the quit application bill's operations through the host and checks what they write. That
 * covers the bill's status fields, the personnel change keyed by billid, and the employment
 * relation's end date. It also covers the transaction and collaboration bills linked through apply
 * and quittransactentry, notification messages, and business records. bill() seeds stored bills
 * for person 7 with billno "Q" plus the id, while draft() builds unsaved ones for the save tests.
 * Results are compared as comma-joined field strings from fields() and buzRecords(), which also
 * fixes the order in which records are expected.
 */
package kd.hr.hers.quit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hers.OpTestSupport;

/** The quit jobs, run through the host with the shipped registration. */
class QuitOpTest extends OpTestSupport {

	/**
	 * Entity numbers of the quit apply bill, the transaction bill, the collaboration bill and the
	 * employment relation.
	 */
	private static final String BILL = "hers_quitapplybill", TRAN = "hers_quittransactionbill", COLLA = "htd_quitcollabill",
			REL = "hers_empentrel";

	/** A stored quit bill "Q<id>" of person 7 (Li) and the employee, as the host loads it. */
	private static DynamicObject bill(long id, long employee, Object... more) {
		// Extra pairs are appended after the fixed ones, so a test can add fields such as
		// billstatus or quitstatus.
		seed(BILL, ArrayUtils.addAll(new Object[] { "id", id, "billno", "Q" + id, "person", ref(7, "Li"), "bemployee", employee }, more));
		return load(BILL, id);
	}

	private static void change(long billId, long employee, String type) {
		// Seeds a pending change of the given type for the bill, so a test can start from an open
		// quit, reg or transfer change.
		seed("hers_personnelchange", "billid", billId, "changetype", type, "employee", employee, "status", "pending");
	}

	private static DynamicObject change(long billId) {
		// Returns the first change of the bill or null; status() below dereferences the result and
		// so throws when the bill has no change.
		DynamicObject[] found = find("hers_personnelchange", new QFilter("billid", "=", billId));
		return found.length == 0 ? null : found[0];
	}

	private static String status(long billId) {
		return change(billId).getString("status");
	}

	/** The operation types of the business records, in order. */
	private static String buzRecords() {
		// The order is whatever find returns, and the expected strings depend on it.
		return Arrays.stream(find("hers_buzrecord")).map(r -> r.getString("optype")).collect(Collectors.joining(","));
	}

	private static String fields(DynamicObject dy, String... keys) {
		// A null field value is joined as "null", as in the approve message's reason below.
		return Arrays.stream(keys).map(dy::getString).collect(Collectors.joining(","));
	}

	private static OperationResult auditPass(long tranId, long applyId) {
		// The transaction and apply ids are passed as string variables of the operate option, and
		// the transaction bill itself is reloaded from storage.
		OperateOption option = OperateOption.create();
		option.setVariableValue("transactid", String.valueOf(tranId));
		option.setVariableValue("applyid", String.valueOf(applyId));
		return run(TRAN, "auditpass", option, load(TRAN, tranId));
	}

	/** A new draft quit bill of person 7 (Li) and the employee. */
	private static DynamicObject draft(String billno, long employee, Object... more) {
		DynamicObject dy = new DynamicObject(BILL);
		// The pairs in more are set after the defaults, so a repeated key such as billstatus
		// overrides the default value.
		Object[] kv = ArrayUtils.addAll(new Object[] { "billno", billno, "person", ref(7, "Li"), "bemployee", employee,
				"auditstatus", "A", "billstatus", "A" }, more);
		for (int i = 0; i < kv.length; i += 2) {
			dy.set((String) kv[i], kv[i + 1]);
		}
		return dy;
	}

	@Test
	void saveStoresDraftAndRefusesASecondOpenBillOfTheEmployee() {
		DynamicObject dy = draft("Q1", 70);
		assertTrue(run(BILL, "save", dy).isSuccess());
		DynamicObject stored = load(BILL, dy.getLong("id"));
		assertEquals("Q1,A,A", fields(stored, "billno", "auditstatus", "billstatus"));
		// Save fills aemployee, which the draft never set.
		assertNotEquals(0L, stored.getLong("aemployee"));
		// Q2 is refused because Q1 is still open for employee 70, while Q3 for employee 71 is
		// stored in the same run.
		OperationResult second = run(BILL, "save", draft("Q2", 70), draft("Q3", 71));
		assertEquals(List.of("离职人员【Li】已经存在于离职单据【Q1】中"), second.getValidateMessages());
		assertEquals("Q1,Q3", Arrays.stream(find(BILL)).map(b -> b.getString("billno")).collect(Collectors.joining(",")));
		// The reason and date are valid here, so the only refusal comes from the open bill Q3 of
		// employee 71.
		OperationResult mobile = run(BILL, "mobsave", draft("Q4", 71, "quitreason", 5L, "expectquitdate", today(3)));
		assertEquals(List.of("离职人员【Li】已经存在于离职单据【Q3】中"), mobile.getValidateMessages());
		assertEquals(2, find(BILL).length);
	}

	@Test
	void submitSavesPendingQuitAndTargetEmployee() {
		DynamicObject fresh = new DynamicObject(BILL);
		fresh.set("person", ref(8, "Wang"));
		fresh.set("bemployee", 80L);
		// One stored bill and one never saved; the submit gives the fresh bill an id, which
		// status() below relies on.
		assertTrue(run(BILL, "submit", bill(1, 70, "billstatus", "A", "expectquitdate", today(9)), fresh).isSuccess());
		DynamicObject stored = load(BILL, 1);
		assertEquals("B", stored.getString("billstatus"));
		assertNotEquals(0L, stored.getLong("aemployee"));
		DynamicObject change = change(1);
		assertEquals("quit,7,70,pending", fields(change, "changetype", "person", "employee", "status"));
		// The change's effect date is taken from the bill's expected quit date.
		assertEquals(today(9), change.getDate("effectdate"));
		assertEquals("pending", status(fresh.getLong("id")));
		assertEquals("submit,submit", buzRecords());
	}

	@Test
	void submitAndEffectEndsPastQuitAndKeepsFutureOnePending() {
		seed(REL, "id", 90L, "employee", 70L);
		seed(REL, "id", 91L, "employee", 71L);
		// Bill 1's date is yesterday and bill 2's is five days ahead, and that decides which
		// branch each bill takes.
		assertTrue(run(BILL, "submitandeffect", bill(1, 70, "expectquitdate", today(-1), "lastworkdate", today(-2)),
				bill(2, 71, "expectquitdate", today(5))).isSuccess());
		DynamicObject past = load(BILL, 1);
		assertEquals("4", past.getString("quitstatus"));
		assertEquals(today(-1), past.getDate("effectdate"));
		// The actual last work date is copied from lastworkdate.
		assertEquals(today(-2), past.getDate("actuallastworkdate"));
		assertEquals("effective", status(1));
		assertEquals(today(-1), load(REL, 90).getDate("enddate"));
		assertEquals("3", load(BILL, 2).getString("quitstatus"));
		assertEquals("pending", status(2));
		assertNull(load(REL, 91).getDate("enddate"));
	}

	@Test
	void unsubmitDiscardsQuitButRejectOnlyResetsBill() {
		change(1, 70, "quit");
		change(2, 71, "quit");
		assertTrue(run(BILL, "unsubmit", bill(1, 70, "billstatus", "B")).isSuccess());
		assertTrue(run(BILL, "reject", bill(2, 71, "billstatus", "B")).isSuccess());
		// Unsubmit discards the change yet leaves billstatus at B. Reject does the reverse,
		// resetting the bill to A and keeping the change pending, and only unsubmit adds a
		// business record.
		assertEquals("discarded", status(1));
		assertEquals("B", load(BILL, 1).getString("billstatus"));
		assertEquals("pending", status(2));
		assertEquals("A", load(BILL, 2).getString("billstatus"));
		assertEquals("unsubmit", buzRecords());
	}

	@Test
	void auditSetsBillStatusB() {
		assertTrue(run(BILL, "audit", bill(1, 70, "billstatus", "A")).isSuccess());
		assertEquals("B", load(BILL, 1).getString("billstatus"));
		assertEquals("audit", buzRecords());
	}

	@Test
	void approveAndToTransactSyncQuitAndNotifyPerson() {
		change(1, 70, "quit");
		assertTrue(run(BILL, "approve", bill(1, 70, "expectquitdate", today(3))).isSuccess());
		// Approve moves the pending change's effect date to the bill's expected quit date.
		assertEquals(today(3), change(1).getDate("effectdate"));
		DynamicObject second = bill(2, 71);
		second.set("totransreason", "handover");
		assertTrue(run(BILL, "totransact", second).isSuccess());
		// No change was seeded for bill 2, so the pending one was left by totransact.
		assertEquals("pending", status(2));
		DynamicObject[] msgs = find("hers_quitmsg");
		// Each operation sends one message to person 7; approve carries no reason, and totransact
		// carries totransreason.
		assertEquals("1,7,approve,null", fields(msgs[0], "billid", "person", "msgtype", "reason"));
		assertEquals("2,7,transact,handover", fields(msgs[1], "billid", "person", "msgtype", "reason"));
	}

	@Test
	void approvalPassFollowsQuitStatus() {
		seed(REL, "id", 90L, "employee", 70L);
		change(2, 71, "quit");
		// The branch follows quitstatus: "4" makes the change effective and sets the relation's
		// end date to the effect date, and "6" discards the change. Bill 1 had no seeded change,
		// so its effective change is made here.
		assertTrue(run(BILL, "wfauditpass", bill(1, 70, "quitstatus", "4", "effectdate", today(0)),
				bill(2, 71, "quitstatus", "6")).isSuccess());
		assertEquals("effective", status(1));
		assertEquals(today(0), load(REL, 90).getDate("enddate"));
		assertEquals("discarded", status(2));
		assertEquals("audit,audit", buzRecords());
	}

	@Test
	void discardCancelsBillAndResetsItsProcessing() {
		change(1, 70, "quit");
		change(2, 71, "quit");
		// Transaction 11 belongs to bill 1 and collaboration 21 to transaction 11; transaction 12
		// belongs to bill 2.
		seed(TRAN, "id", 11L, "apply", 1L, "billstatus", "C", "auditstatus", "C", "applydate", today(-4));
		seed(TRAN, "id", 12L, "apply", 2L, "billstatus", "C");
		seed(COLLA, "id", 21L, "quittransactentry", 11L, "auditstatus", "B");
		assertTrue(run(BILL, "discard", bill(1, 70, "billstatus", "B", "applydate", today(-3)), bill(2, 71, "billstatus", "A"))
				.isSuccess());
		// Duration counts the days from applydate to today: today(-3) gives 3 on the bill, and the
		// transaction's own today(-4) gives 4 below.
		assertEquals("6,3", fields(load(BILL, 1), "quitstatus", "duration"));
		assertEquals("6", load(BILL, 2).getString("quitstatus"));
		assertEquals("discarded", status(1));
		// Bill 2 was still at billstatus A, so it is marked 6, but its change stays pending and
		// its transaction 12 is untouched.
		assertEquals("pending", status(2));
		assertEquals("A,F,6,4", fields(load(TRAN, 11), "billstatus", "auditstatus", "quitstatus", "duration"));
		assertEquals("C", load(TRAN, 12).getString("billstatus"));
		assertEquals("F,6", fields(load(COLLA, 21), "auditstatus", "quitstatus"));
		assertEquals("discard,discard", buzRecords());
	}

	@Test
	void discardOfAnEffectiveQuitTakesBackTheEndDate() {
		seed(REL, "id", 90L, "employee", 70L);
		seed(REL, "id", 91L, "employee", 71L);
		assertTrue(run(BILL, "submitandeffect", bill(1, 70, "billstatus", "C", "expectquitdate", today(-1)),
				bill(2, 71, "billstatus", "C", "expectquitdate", today(-1))).isSuccess());
		// Only bill 1 is discarded, so relation 90's end date is cleared while relation 91 keeps
		// its end date.
		assertTrue(run(BILL, "discard", load(BILL, 1)).isSuccess());
		assertEquals("discarded", status(1));
		assertNull(load(REL, 90).getDate("enddate"));
		assertEquals(today(-1), load(REL, 91).getDate("enddate"));
	}

	@Test
	void stopKeepsStoredBill() {
		DynamicObject dy = bill(1, 70, "billstatus", "B");
		// Stop does not save the in-memory billstatus change.
		dy.set("billstatus", "X");
		assertTrue(run(BILL, "stop", dy).isSuccess());
		assertEquals("B", load(BILL, 1).getString("billstatus"));
	}

	@Test
	void launchSubmitsTheLaunchedOpenCollaborationBillsWithTheirOwnNumbers() {
		seed(COLLA, "id", 21L, "billstatus", "B", "billno", "C1");
		seed(COLLA, "id", 22L, "billstatus", "A", "billno", "C2");
		seed(COLLA, "id", 23L, "billstatus", "A", "billno", "C3");
		// Only bill 23 is launched; the assertion checks that every billno stays as stored.
		assertTrue(run(COLLA, "launch", load(COLLA, 23)).isSuccess());
		assertEquals("C1,C2,C3",
				Arrays.stream(find(COLLA)).map(c -> c.getString("billno")).collect(Collectors.joining(",")));
	}

	@Test
	void transactAuditPassEndsEmploymentOnActualQuitDate() {
		seed(REL, "id", 90L, "employee", 70L);
		bill(1, 70, "quitstatus", "3", "expectquitdate", today(5));
		change(1, 70, "quit");
		seed(TRAN, "id", 11L, "apply", 1L, "bemployee", 70L, "applydate", today(-2), "outactualquitdate", today(0),
				"outactuallastworkdate", today(-1), "outcomment", "done");
		seed(COLLA, "id", 21L, "quittransactentry", 11L);
		assertTrue(auditPass(11, 1).isSuccess());
		DynamicObject tran = load(TRAN, 11);
		// Duration 2 comes from applydate today(-2), and comment is copied from outcomment. An
		// actual quit date of today counts as reached, so everything takes effect.
		assertEquals("2,done,4", fields(tran, "duration", "comment", "quitstatus"));
		assertEquals(today(0), tran.getDate("effectdate"));
		assertEquals("4", load(COLLA, 21).getString("quitstatus"));
		DynamicObject apply = load(BILL, 1);
		// The apply bill takes over the transaction's quitstatus, comment, actual quit date and
		// actual last work date.
		assertEquals("4,done", fields(apply, "quitstatus", "comment"));
		assertEquals(today(0), apply.getDate("effectdate"));
		assertEquals(today(-1), apply.getDate("actuallastworkdate"));
		assertEquals("effective", status(1));
		assertEquals(today(0), change(1).getDate("effectdate"));
		assertEquals(today(0), load(REL, 90).getDate("enddate"));
	}

	@Test
	void transactAuditPassWaitsForFutureDateAndNeedsEmployee() {
		bill(1, 70, "quitstatus", "3");
		change(1, 70, "quit");
		seed(TRAN, "id", 11L, "apply", 1L, "bemployee", 70L, "outactualquitdate", today(2));
		seed(TRAN, "id", 12L, "apply", 1L, "outactualquitdate", today(0));
		// A future actual quit date only updates the dates: both statuses stay 3 and the change
		// stays pending.
		assertTrue(auditPass(11, 1).isSuccess());
		assertEquals("3", load(TRAN, 11).getString("quitstatus"));
		assertEquals("3", load(BILL, 1).getString("quitstatus"));
		assertEquals(today(2), load(BILL, 1).getDate("effectdate"));
		assertEquals("pending", status(1));
		// Transaction 12 has no bemployee, so it fails with that message and leaves its quitstatus
		// unset.
		OperationResult missing = auditPass(12, 1);
		assertFalse(missing.isSuccess());
		assertEquals("离职办理生效员工档案出错，企业人数据不存在", missing.getMessage());
		assertNull(load(TRAN, 12).get("quitstatus"));
	}

	@Test
	void mobileSaveNeedsReasonAndFutureDate() {
		DynamicObject ok = bill(1, 70, "quitreason", 5L, "expectquitdate", today(0));
		ok.set("billno", "M1");
		// An expected quit date of today is accepted, and the billno changed in memory is saved.
		assertTrue(run(BILL, "mobsave", ok).isSuccess());
		assertEquals("M1", load(BILL, 1).getString("billno"));
		// Each of the three bills breaks one rule (no reason, no date, a past date), and the
		// messages come back in bill order, one per bill.
		OperationResult refused = run(BILL, "mobsave", bill(2, 71, "expectquitdate", today(3)), bill(3, 72, "quitreason", 5L),
				bill(4, 73, "quitreason", 5L, "expectquitdate", today(-1)));
		assertFalse(refused.isSuccess());
		assertEquals(List.of("离职原因不能为空！", "预计离职日期不能为空！", "预计离职日期不能早于今天！"), refused.getValidateMessages());
	}

	@Test
	void businessRecordOfSpecialKeys() {
		DynamicObject dy = bill(1, 70);
		// The return values are ignored; only the recorded operation types are checked, and these
		// keys record under other types.
		run(BILL, "donothing_urge", dy);
		run(BILL, "statusconvert", dy);
		run(BILL, "unsubmitbyview", dy);
		assertEquals("discard,wfauditpass,wfauditpass", buzRecords());
	}

	@Test
	void ownApplicationOnlyBySelf() {
		seed("hers_person", "id", 8L, "user", "1001");
		seed("hers_person", "id", 7L, "user", "1002");
		// Bill 1 is an employee's own application for person 7, whose user is 1002, and it is
		// refused while another user is current; bill 3 has employee 0.
		OperationResult other = run(BILL, "submit", bill(1, 70, "applytype", "1"), bill(3, 0));
		assertEquals(List.of("所选单据 - Q1类型为员工申请，只能本人提交", "所选人员 - Li，由于曾被特殊操作导致数据异常，请联系厂商运维修复"),
				other.getValidateMessages());
		// The refused bill produced no change.
		assertNull(change(1));
		// The person himself may submit, even with another open bill for the employee.
		RequestContext.get().setUserId("1002");
		bill(2, 70, "auditstatus", "B");
		assertTrue(run(BILL, "submit", load(BILL, 1)).isSuccess());
		assertEquals("pending", status(1));
	}

	@Test
	void submitRefusesEmployeeWithOpenBillOrChangeInProcess() {
		bill(1, 70, "auditstatus", "B");
		// Each bill of a batch is checked: one deleted meanwhile, ones without an employee, then the rest.
		DynamicObject gone = bill(6, 72);
		// Bill 6 is loaded first and then deleted from the store, so the submit sees a bill that
		// no longer exists.
		MemoryStore.delete(BILL, List.of(6L));
		String broken = "，由于曾被特殊操作导致数据异常，请联系厂商运维修复";
		// Five messages come back for four bills, in this order; bill 2 is refused because Q1 is
		// open for employee 70.
		assertEquals(List.of("离职人员不能为空！", "所选人员 - null" + broken, "所选人员 - Li" + broken, "所选人员 - Li" + broken,
				"离职人员【Li】已经存在于离职单据【Q1】中"),
				run(BILL, "submit", gone, bill(3, 0), bill(10, 0, "bemployee", ref(0, "X")), bill(2, 70)).getValidateMessages());
		change(9, 71, "quit");
		change(8, 71, "reg");
		change(7, 71, "transfer");
		// Each pending change type of employee 71 gives its own message, quit first.
		assertEquals(List.of("所选人员 - Li 存在待生效或者已离职的记录，不允许再提交离职申请", "所选人员 - Li 存在转正记录，请先处理完转正业务",
				"所选人员 - Li 存在调动记录，请先处理完调动业务"), run(BILL, "submit", bill(4, 71)).getValidateMessages());
		// Sending to processing uses only the save rules; a bill rejected back (G) skips the quit check.
		assertTrue(run(BILL, "totransact", load(BILL, 4)).isSuccess());
		// With auditstatus G the quit message is dropped, which leaves the reg and transfer
		// messages.
		assertEquals(2, run(BILL, "submit", bill(5, 71, "auditstatus", "G")).getValidateMessages().size());
	}
}
