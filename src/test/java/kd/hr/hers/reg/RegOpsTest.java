/*
 * Runs the regularisation bill's operations and checks their effects. These are regstatus codes on
 * the bill, process rows in hers_regprocess, trace rows in hers_regtrace, reg personnel changes,
 * the employment relation's laborrelstatus, business records, and the rollup of exam and ask
 * details into results. bill() seeds a stored bill whose person id is the employee id plus 10,
 * pending() seeds its matching change, and change() shows a bill's change statuses as a list
 * string. State builds up within a test, so later counts include rows written by earlier steps.
 */
package kd.hr.hers.reg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hers.OpTestSupport;

/** The regularisation jobs: the reg bill's lifecycle, the apply bills, the exam and ask details. */
class RegOpsTest extends OpTestSupport {

	private static final String BILL = "hers_regbasebill";
	private static final String CHANGE = "hers_personnelchange";

	/** Stores reg bill id of employee id (person id + 10) with the effect date and more fields. */
	private static DynamicObject bill(long id, long employee, Date effectDate, Object... more) {
		// Person id and name both come from the employee id: employee 1 gets person 11 named P1,
		// which is the P prefix in the refusal messages below.
		return seed(BILL, ArrayUtils.addAll(new Object[] { "id", id, "billno", "R-" + id, "bemployee", ref(employee, "E"),
				"person", ref(employee + 10, "P" + employee), "effectdate", effectDate, "regbilltype", "1010" }, more));
	}

	private static DynamicObject[] bills(String entity, long... ids) {
		// Loads the stored records in the order the ids are given, which sets the batch order.
		return Arrays.stream(ids).mapToObj(id -> load(entity, id)).toArray(DynamicObject[]::new);
	}

	/** A pending reg change of the bill. */
	private static void pending(long billId, long employee) {
		// The change is keyed by billid and billentity, and its person is again employee + 10.
		seed(CHANGE, "billid", billId, "billentity", BILL, "changetype", "reg", "employee", employee, "person",
				employee + 10, "status", "pending");
	}

	/** The values of a field over the records of the entity that match. */
	private static List<String> values(String entity, String field, QFilter... filters) {
		return Arrays.stream(find(entity, filters)).map(dy -> dy.getString(field)).collect(Collectors.toList());
	}

	private static String change(long billId) {
		// Renders the list, so "[]" means no change and "[pending]" means exactly one pending
		// change.
		return values(CHANGE, "status", new QFilter("billid", "=", billId)).toString();
	}

	/**
	 * Stays null until an operation sets the status, so refused or skipped bills keep null.
	 */
	private static String regStatus(long billId) {
		return load(BILL, billId).getString("regstatus");
	}

	@Test
	void submitMakesPendingChangesAndListSubmitKeepsOnlyTheSelectedBills() {
		bill(11, 1, today(5));
		bill(12, 2, today(5));
		OperateOption option = OperateOption.create();
		option.setVariableValue("reghr", "1");
		// The hers_regbasebill_mob variable names only bill 11, as a JSON array of id strings, so
		// bill 12 is left untouched although it is passed in.
		option.setVariableValue("hers_regbasebill_mob", "[\"11\"]");
		assertTrue(run(BILL, "submit", option, bills(BILL, 11, 12)).isSuccess());
		assertEquals("1020", regStatus(11));
		assertNull(regStatus(12));
		assertEquals(List.of("1020"), values("hers_regprocess", "regstatus"));
		assertEquals(List.of("1"), values("hers_regprocess", "employee"));
		assertEquals(List.of("1030"), values("hers_regtrace", "tracestatus"));
		assertEquals(List.of("1001"), values("hers_regtrace", "operator"));
		assertEquals("[pending]", change(11));
		assertEquals("[]", change(12));
		assertEquals(List.of("submit"), values("hers_buzrecord", "optype", new QFilter("category", "=", "REG")));

		// Submitted again with another: the first bill's change is refreshed, the other's added.
		seed(CHANGE, "id", find(CHANGE)[0].getLong("id"), "status", "discarded");
		assertTrue(run(BILL, "submit_list", bills(BILL, 11, 12)).isSuccess());
		assertEquals("1020", regStatus(12));
		assertEquals("[pending]", change(11));
		assertEquals("[pending]", change(12));
		// Still two process rows, so bill 11 gets no second one.
		assertEquals(2, find("hers_regprocess").length);
	}

	@Test
	void aBillSentBackToItsSubmitterIsSavedAndSubmittedAgain() {
		bill(11, 1, today(5), "billstatus", "D", "auditstatus", "D", "regstatus", "1020");
		bill(12, 2, today(5));
		// Bill 11 is in billstatus and auditstatus D with regstatus 1020, and the submit below
		// still returns no messages for it.
		assertTrue(run(BILL, "save", bills(BILL, 11)).isSuccess());
		OperationResult result = run(BILL, "submit", bills(BILL, 11, 12));
		assertTrue(result.isSuccess(), result.getMessage());
		assertEquals(List.of(), result.getValidateMessages());
		assertEquals("1020", regStatus(12));
		assertEquals("[pending]", change(11));
		assertEquals("[pending]", change(12));
	}

	@Test
	void withdrawRejectAndDiscardSetStatusTraceAndDiscardChanges() {
		bill(11, 1, today(5), "auditstatus", "E");
		bill(12, 2, today(5));
		pending(11, 1);
		pending(12, 2);
		// Bill 11 has auditstatus E: both bills go back to 1010 with a 1040 trace, but only bill
		// 12's change is discarded.
		assertTrue(run(BILL, "unsubmit_form", bills(BILL, 11, 12)).isSuccess());
		assertEquals("1010", regStatus(11));
		assertEquals("1010", regStatus(12));
		assertEquals(List.of("1040", "1040"), values("hers_regtrace", "tracestatus"));
		assertEquals("[pending]", change(11));
		assertEquals("[discarded]", change(12));

		assertTrue(run(BILL, "wfrejecttosubmit", bills(BILL, 11)).isSuccess());
		assertEquals("1020", regStatus(11));
		assertEquals(2, find("hers_regtrace").length);
		// wfrejecttosubmit adds no trace, and the two process rows hold 1020 and 1010.
		assertEquals(List.of("1020", "1010"), values("hers_regprocess", "regstatus"));

		assertTrue(run(BILL, "wfauditnotpass", bills(BILL, 11)).isSuccess());
		assertEquals("1010", regStatus(11));
		assertEquals("[discarded]", change(11));
		// wfauditnotpass discards the change and writes a trace of status 1080.
		assertEquals(1, find("hers_regtrace", new QFilter("tracestatus", "=", "1080")).length);

		pending(13, 3);
		bill(13, 3, today(5), "regstatus", "1020");
		assertTrue(run(BILL, "discard", bills(BILL, 13)).isSuccess());
		assertEquals("1010", regStatus(13));
		// Unlike wfauditnotpass, discard resets the bill to 1010 and adds another 1080 trace but
		// keeps the change pending.
		assertEquals("[pending]", change(13));
		assertEquals(2, find("hers_regtrace", new QFilter("tracestatus", "=", "1080")).length);
	}

	@Test
	void auditPassMakesTheEmployeesRegularOnlyOnceTheEffectDateIsReached() {
		seed("hers_empentrel", "employee", 1L, "laborrelstatus", 10102010L);
		seed("hers_empentrel", "employee", 2L, "laborrelstatus", 10102010L);
		bill(11, 1, today(0));
		bill(12, 2, today(9));
		pending(11, 1);
		pending(12, 2);
		// The first bill's date decides for the batch.
		assertTrue(run(BILL, "wfauditpass", bills(BILL, 11, 12)).isSuccess());
		// Bill 12's date is nine days ahead, yet it becomes 1040 with an effective change and an
		// eventeffectdate, because bill 11's date is today.
		assertEquals("1040", regStatus(12));
		assertNotNull(load(BILL, 12).getDate("eventeffectdate"));
		assertEquals("[effective]", change(12));
		assertEquals(List.of("10102020", "10102020"), values("hers_empentrel", "laborrelstatus"));
		// Each bill gets two traces, 1030 and 1070, for four in all.
		assertEquals(List.of("1030", "1030", "1070", "1070"), values("hers_regtrace", "tracestatus"));
		assertEquals(List.of("1040", "1040"), values("hers_regprocess", "regstatus"));

		bill(13, 3, today(1));
		pending(13, 3);
		assertTrue(run(BILL, "wfauditpass", bills(BILL, 13)).isSuccess());
		// A date one day ahead leaves the bill at 1030 with its change pending.
		assertEquals("1030", regStatus(13));
		assertEquals("[pending]", change(13));

		bill(14, 4, null);
		OperationResult result = run(BILL, "wfauditpass", bills(BILL, 14));
		assertFalse(result.isSuccess());
		assertEquals("实际转正日期为空", result.getMessage());
		assertNull(regStatus(14));
		// Five traces: four from the first batch and one from bill 13, so the failed bill 14 wrote
		// none.
		assertEquals(5, find("hers_regtrace").length);
	}

	@Test
	void submitEffectSavesTheChangeEffectiveOrPending() {
		seed("hers_empentrel", "employee", 1L, "laborrelstatus", 10102010L);
		bill(11, 1, today(-1));
		// Yesterday's date makes the change effective and moves laborrelstatus from 10102010 to
		// 10102020; the next bill, three days ahead, stays pending at 1030.
		assertTrue(run(BILL, "submiteffect", bills(BILL, 11)).isSuccess());
		assertEquals("1040", regStatus(11));
		assertEquals("[effective]", change(11));
		assertEquals(List.of("10102020"), values("hers_empentrel", "laborrelstatus"));

		bill(12, 2, today(3));
		assertTrue(run(BILL, "submiteffect", bills(BILL, 12)).isSuccess());
		assertEquals("1030", regStatus(12));
		assertEquals("[pending]", change(12));
	}

	@Test
	void saveStartsTheProcessWithTheQuickSingleFlagAndRecordsTheOperation() {
		bill(11, 1, today(5), "regbilltype", "1020");
		bill(12, 2, today(5));
		// Bill 11 has regbilltype 1020 and bill 12 the default 1010. Both process rows get
		// isquicksingle in this batch, while bill 13, saved alone with 1010, does not.
		assertTrue(run(BILL, "save", bills(BILL, 11, 12)).isSuccess());
		DynamicObject[] processes = find("hers_regprocess");
		assertEquals(List.of("1010", "1010"), values("hers_regprocess", "regstatus"));
		assertTrue(processes[0].getBoolean("isquicksingle") && processes[1].getBoolean("isquicksingle"));
		// Each saved bill gets a save business record carrying its billid.
		assertEquals(List.of("11", "12"), values("hers_buzrecord", "billid", new QFilter("optype", "=", "save")));

		bill(13, 3, today(5));
		assertTrue(run(BILL, "save", bills(BILL, 13)).isSuccess());
		assertFalse(find("hers_regprocess", new QFilter("employee", "=", 3L))[0].getBoolean("isquicksingle"));
	}

	@Test
	void mobileSubmitUploadsEachBillsImagesAndSaveChecksTheEntryDate() {
		String mob = "hers_regbasebill_mob";
		// imglistmobile holds JSON whose photo array lists image urls, and each url becomes an
		// hers_imgattm row keyed by its own bill's id.
		seed(mob, "id", 21L, "bemployee", 1L, "imglistmobile", "{\"photo\":[\"a.png\",\"b.png\"]}");
		seed(mob, "id", 22L, "bemployee", 2L, "imglistmobile", "{\"photo\":[\"c.png\"]}");
		assertTrue(run(mob, "submit", bills(mob, 21, 22)).isSuccess());
		assertEquals(List.of("a.png", "b.png"), values("hers_imgattm", "url", new QFilter("billid", "=", 21L)));
		assertEquals(List.of("c.png"), values("hers_imgattm", "url", new QFilter("billid", "=", 22L)));

		// The effect date is one day before the entry date.
		seed(mob, "id", 23L, "entrydate", date("2025-03-01"), "effectdate", date("2025-02-28"));
		OperationResult result = run(mob, "save_mobile", bills(mob, 23));
		assertFalse(result.isSuccess());
		assertEquals("实际转正日期不可早于入职日期，请重新选择", result.getMessage());
	}

	@Test
	void saveOfAQuittingEmployeeAndSubmitEffectBeforeTheEntryDateAreRefused() {
		seed("hers_empentrel", "employee", 2L, "person", ref(12, "Wang"), "laborrelstatus", 10102010L);
		// A pending quit change for employee 2 under a bill id no other record uses.
		seed(CHANGE, "billid", 99L, "changetype", "quit", "employee", 2L, "status", "pending");
		bill(12, 2, today(5));
		bill(13, 3, today(5));
		OperationResult result = run(BILL, "save", bills(BILL, 12, 13));
		assertEquals(List.of("员工Wang已离职或正在离职，不能发起转正"), result.getValidateMessages());
		// Bill 13 of employee 3 is saved and gets a process row even though bill 12 is refused in
		// the same run.
		assertEquals(List.of("3"), values("hers_regprocess", "employee"));
		String mob = "hers_regbasebill_mob";
		seed(mob, "id", 21L, "bemployee", 2L);
		assertEquals(List.of("员工Wang已离职或正在离职，不能发起转正"), run(mob, "save_mobile", bills(mob, 21)).getValidateMessages());

		seed("hers_empentrel", "employee", 5L, "laborrelstatus", 10102010L);
		// Effect date yesterday, entry date today: the refusal names person P5, and neither the
		// labour status nor any change row is touched.
		bill(15, 5, today(-1), "entrydate", today(0), "preactualdate", today(-1));
		result = run(BILL, "submiteffect", bills(BILL, 15));
		assertEquals("P5实际转正日期不可早于入职日期，请重新选择", result.getMessage());
		assertEquals(List.of("10102010"), values("hers_empentrel", "laborrelstatus", new QFilter("employee", "=", 5L)));
		assertEquals("[]", change(15));
	}

	/** An exam or ask detail of result 40 for employee 1. */
	private static DynamicObject detail(String entity, long id, boolean agree, Object... more) {
		// Defaults are result 40, newest, status 1010, comment text "ok" and employee 1; the pairs
		// in more are appended after these.
		return seed(entity, ArrayUtils.addAll(new Object[] { "id", id, "result", 40L, "isnewest", true, "status", "1010",
				"checkboxagree", agree, "commentshow", "ok", "bemployee", 1L, "person", ref(11, "P1") }, more));
	}

	private static DynamicObjectCollection scores(int... scores) {
		// One entry row per score, in argument order.
		DynamicObjectCollection rows = new DynamicObjectCollection();
		for (int score : scores) {
			DynamicObject row = new DynamicObject("entryentity");
			row.set("entryscore", score);
			rows.add(row);
		}
		return rows;
	}

	@Test
	void examSubmitClosesTheResultWhenTheLastNewestDetailIsIn() {
		String exam = "hers_regexamdetail";
		// Detail 41 agrees with scores 30 and 25, detail 42 disagrees with 40, and detail 43 is
		// not newest, so it takes no part.
		detail(exam, 41, true, "entryentity", scores(30, 25));
		detail(exam, 42, false, "entryentity", scores(40));
		detail(exam, 43, true, "isnewest", false);
		assertTrue(run(exam, "submit", bills(exam, 41)).isSuccess());
		DynamicObject submitted = load(exam, 41);
		assertEquals("1", submitted.getString("opinion"));
		assertEquals("1030", submitted.getString("status"));
		assertEquals("ok", submitted.getString("comment"));
		// The score is the sum of the entry scores, 30 + 25 = 55, and comment is copied from
		// commentshow.
		assertEquals(55, submitted.getInt("score"));
		// No result yet, because newest detail 42 is still open.
		assertEquals(0, find("hers_regexamresult").length);

		assertTrue(run(exam, "submit", bills(exam, 42)).isSuccess());
		DynamicObject result = find("hers_regexamresult")[0];
		// One newest detail disagreed, so the result is 0. Its score is the mean of the newest
		// details, (55 + 40) / 2 = 47.50, kept to two decimals.
		assertEquals("0", result.getString("examresult"));
		assertEquals(new BigDecimal("47.50"), result.getBigDecimal("score"));
		assertEquals(1L, result.getLong("employee"));
		assertEquals(List.of("1030"), values("hers_regprocess", "examstatus"));
	}

	@Test
	void askSubmitClosesTheResultWhenTheLastNewestDetailIsIn() {
		String ask = "hers_regaskdetail";
		detail(ask, 51, true);
		// Detail 52 is already submitted with opinion 1, and 53 is not newest, so its opinion 0 is
		// ignored.
		detail(ask, 52, true, "status", "1030", "opinion", "1");
		detail(ask, 53, false, "isnewest", false, "opinion", "0");
		assertTrue(run(ask, "submit", bills(ask, 51)).isSuccess());
		assertEquals("1", load(ask, 51).getString("opinion"));
		// Both newest details agree, so the result is 1.
		assertEquals(List.of("1"), values("hers_regaskresult", "askresult"));
		assertEquals(List.of("1030"), values("hers_regprocess", "askstatus"));

		detail(ask, 54, false);
		assertTrue(run(ask, "submit", bills(ask, 54)).isSuccess());
		// A new newest detail that disagrees turns the single ask result to 0 instead of adding a
		// second result.
		assertEquals(List.of("0"), values("hers_regaskresult", "askresult"));
	}

	@Test
	void submitIsRefusedForRegularQuittingOrInFlowEmployeesAndEarlyEffectDates() {
		// 10102020 is the laborrelstatus that wfauditpass sets above, and an employee already at
		// that value is refused.
		seed("hers_empentrel", "employee", 1L, "person", ref(11, "Li"), "laborrelstatus", 10102020L);
		bill(11, 1, today(5));
		OperationResult result = run(BILL, "submit", bills(BILL, 11));
		assertFalse(result.isSuccess());
		assertEquals(List.of("所选员工已是正式员工"), result.getValidateMessages());
		assertNull(regStatus(11));

		seed("hers_empentrel", "employee", 2L, "person", ref(12, "Wang"), "laborrelstatus", 10102010L);
		seed(CHANGE, "billid", 99L, "changetype", "quit", "employee", 2L, "status", "pending");
		bill(12, 2, today(5));
		result = run(BILL, "submit", bills(BILL, 12));
		assertEquals(List.of("员工Wang已离职或正在离职，不能发起转正"), result.getValidateMessages());
		assertNull(regStatus(12));

		// Each refusal goes to the bill of the employee it concerns; the first bill, clear, goes on.
		bill(10, 3, today(5), "auditstatus", "D");
		bill(13, 3, today(5));
		bill(14, 4, today(5));
		result = run(BILL, "submit_list", bills(BILL, 14, 11, 12, 13));
		// The messages follow the order of the refused bills 11, 12 and 13.
		assertEquals(List.of("所选员工已是正式员工", "员工Wang已离职或正在离职，不能发起转正", "该员工已有流程中的单据不能发起转正"),
				result.getValidateMessages());
		assertEquals("1020", regStatus(14));
		assertNull(regStatus(11));
		assertNull(regStatus(12));
		assertNull(regStatus(13));

		// The effect date is a month before the entry date; the message is prefixed by the person
		// name.
		bill(15, 5, date("2025-04-01"), "entrydate", date("2025-05-01"));
		result = run(BILL, "submit", bills(BILL, 15));
		assertFalse(result.isSuccess());
		assertEquals("P5实际转正日期不可早于入职日期，请重新选择", result.getMessage());
		assertNull(regStatus(15));

		// An earlier or later date than planned only warns, on each bill.
		bill(17, 7, date("2025-05-10"), "entrydate", date("2025-05-01"), "preactualdate", date("2025-05-20"));
		bill(16, 6, date("2025-06-01"), "entrydate", date("2025-05-01"), "preactualdate", date("2025-05-20"));
		result = run(BILL, "submit", bills(BILL, 17, 16));
		assertTrue(result.isSuccess());
		// Bill 17's date is before its planned date and bill 16's is after; both warnings come
		// back in bill order, and neither blocks the submit.
		assertEquals(List.of("实际转正日期早于拟转正日期，但转正分类未为提前转正，无法操作", "实际转正日期晚于拟转正日期, 可能会有用工风险"),
				result.getValidateMessages());
		assertEquals("1020", regStatus(16));
		assertEquals("1020", regStatus(17));
	}
}
