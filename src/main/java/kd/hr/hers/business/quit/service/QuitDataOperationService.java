package kd.hr.hers.business.quit.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.business.personnelchange.service.PersonnelChangeService;

/**
 * 离职人员异动: the quit of each quit application (hers_quitapplybill) is its personnel-change
 * record of type "quit" (person, bemployee, effect date = the quit date): pending after submit,
 * refreshed from the bill's quit status and dates, discarded by discard and unsubmit, and made
 * effective by the processing bill's audit pass, which ends the employment (the employee's
 * hers_empentrel rows get enddate = the quit date, see PersonnelChangeService.saveAndEffectHisForQuit);
 * discarding a quit that took effect takes that end date back.
 */
public class QuitDataOperationService {

	/**
	 * The change type of every quit record this service reads or writes.
	 */
	private static final String QUIT = "quit";

	private static final QuitDataOperationService INSTANCE = new QuitDataOperationService();

	private final PersonnelChangeService changeService = PersonnelChangeService.getInstance();

	public static QuitDataOperationService getInstance() {
		return INSTANCE;
	}

	/** Saves the quit of each submitted application as pending. */
	public void syncPersonFileData(DynamicObject[] dys) {
		Arrays.stream(dys).forEach(dy -> saveQuit(dy, PersonnelChangeService.PENDING));
	}

	/**
	 * Refreshes the quit of each application from its stored quit status and dates: quit status "4"
	 * makes it effective, "6" (cancelled) discards it, any other keeps it pending.
	 */
	public void syncData(DynamicObject[] dys) {
		// The bills are reloaded, so the stored quit status and dates are read rather than those
		// on the passed objects.
		Object[] ids = Arrays.stream(dys).map(dy -> dy.getLong("id")).toArray();
		for (DynamicObject bill : new HRBaseServiceHelper("hers_quitapplybill").loadDynamicObjectArray(ids)) {
			String quitStatus = bill.getString("quitstatus");
			// Quit status "4" goes through saveAndEffectHisForQuit, which also ends the
			// employment.
			if ("4".equals(quitStatus)) {
				changeService.saveAndEffectHisForQuit(bill);
			} else {
				// Quit status "6" discards the quit. Every other status keeps it pending.
				saveQuit(bill, "6".equals(quitStatus) ? PersonnelChangeService.DISCARDED : PersonnelChangeService.PENDING);
			}
		}
	}

	/**
	 * Discards the quit of the application; a quit that had taken effect also takes back the end
	 * date it gave the employee's hers_empentrel rows.
	 */
	public void disCardPersonFileByApplyId(Long applyId) {
		// The effective records are read before the status change, since afterwards none would
		// still be effective.
		DynamicObject[] effective = new HRBaseServiceHelper(PersonnelChangeService.ENTITY).query("employee, effectdate",
				new QFilter[] { new QFilter("billid", "=", applyId), new QFilter("changetype", "=", QUIT),
						new QFilter("status", "=", PersonnelChangeService.EFFECTIVE) });
		// Discards the application's quit record whatever its status, pending included.
		changeService.changeStatus(Collections.singletonList(applyId), QUIT, PersonnelChangeService.DISCARDED);
		HRBaseServiceHelper relHelper = new HRBaseServiceHelper("hers_empentrel");
		for (DynamicObject record : effective) {
			DynamicObject[] relations = relHelper.query("id", new QFilter[] {
					new QFilter("employee", "=", record.getLong("employee")), new QFilter("enddate", "=", record.getDate("effectdate")) });
			// A null end date reopens the employment.
			Arrays.stream(relations).forEach(relation -> relation.set("enddate", null));
			relHelper.update(relations);
		}
	}

	/**
	 * Makes the quit of the processing bill (hers_quittransactionbill) effective: its application's
	 * record gets the employee and the bill's effect date (the actual quit date), and the employment
	 * ends.
	 */
	public void effectPersonFileByBillId(Long billId, Long employeeId) {
		DynamicObject tran = new HRBaseServiceHelper("hers_quittransactionbill").queryOne("id, apply, effectdate", billId);
		// Only id and person are loaded. bemployee and effectdate come from the caller and the
		// processing bill.
		DynamicObject apply = new HRBaseServiceHelper("hers_quitapplybill").queryOne("id, person", tran.getLong("apply"));
		apply.set("bemployee", employeeId);
		apply.set("effectdate", tran.getDate("effectdate"));
		// Saving goes through billid, so the quit record is kept under the application, not the
		// processing bill.
		changeService.saveAndEffectHisForQuit(apply);
	}

	private void saveQuit(DynamicObject bill, String status) {
		// Until the actual effect date is set, the expected quit date is used instead.
		Date quitDate = bill.getDate("effectdate") == null ? bill.getDate("expectquitdate") : bill.getDate("effectdate");
		changeService.saveChange(bill, QUIT, bill.getLong("person"), bill.getLong("bemployee"), quitDate, status);
	}
}
