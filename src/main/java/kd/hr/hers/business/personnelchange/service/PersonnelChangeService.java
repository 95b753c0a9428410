package kd.hr.hers.business.personnelchange.service;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员异动: the personnel-change record of each bill, kept in the entity hers_personnelchange
 * (billid, billentity, changetype, person, employee, effectdate, status). One model serves every
 * change type (quit, retire, reg, transfer, parttime): submit-like calls create or refresh the
 * record as pending, effect-like calls make it effective, unsubmit, discard and invalid calls
 * discard it.
 */
public class PersonnelChangeService {

	/**
	 * Status values as stored in the status field. Checks compare against these exact strings.
	 */
	public static final String ENTITY = "hers_personnelchange";
	public static final String PENDING = "pending";
	public static final String EFFECTIVE = "effective";
	public static final String DISCARDED = "discarded";

	private static final PersonnelChangeService INSTANCE = new PersonnelChangeService();

	private final HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);

	public static PersonnelChangeService getInstance() {
		return INSTANCE;
	}

	/**
	 * Creates the bill's record of the change type, or refreshes the one it has, with the given
	 * person, employee, effect date and status.
	 */
	public DynamicObject saveChange(DynamicObject bill, String changeType, long personId, long employeeId, Date effectDate,
			String status) {
		// A bill has at most one record per change type. The key is billid plus changetype, so
		// repeat calls refresh that record instead of adding another.
		DynamicObject record = helper.loadDynamicObject(new QFilter[] { new QFilter("billid", "=", bill.getLong("id")),
				new QFilter("changetype", "=", changeType) });
		if (record == null) {
			record = helper.generateEmptyDynamicObject();
			// billid, billentity and changetype are set only on creation and stay fixed
			// afterwards.
			record.set("billid", bill.getLong("id"));
			record.set("billentity", bill.getDataEntityType().getName());
			record.set("changetype", changeType);
		}
		// These fields are overwritten on every call, a null effect date included.
		record.set("person", personId);
		record.set("employee", employeeId);
		record.set("effectdate", effectDate);
		record.set("status", status);
		return helper.saveOne(record);
	}

	/**
	 * Sets the status of the records of these bills and change type, and returns them (with their
	 * bill, person, employee and effect date).
	 */
	public DynamicObject[] changeStatus(Collection<Long> billIds, String changeType, String status) {
		// Bills with no record of the change type are passed over. Only the records found are
		// returned.
		DynamicObject[] records = helper.query("billid, person, employee, effectdate, status",
				new QFilter[] { new QFilter("billid", "in", billIds), new QFilter("changetype", "=", changeType) });
		// Every record found gets the status, whatever status it had before.
		Arrays.stream(records).forEach(record -> record.set("status", status));
		helper.update(records);
		return records;
	}

	/**
	 * Whether the employee has a record of the change type in one of the statuses.
	 */
	public boolean existsChange(long employeeId, String changeType, String... statuses) {
		// True when any one record matches all three conditions.
		return helper.isExists(new QFilter[] { new QFilter("employee", "=", employeeId),
				new QFilter("changetype", "=", changeType), new QFilter("status", "in", statuses) });
	}

	/**
	 * Saves the quit of the bill (person, bemployee, effect date) and makes it effective at once:
	 * the employment ends, the employee's hers_empentrel rows getting enddate = the effect date.
	 */
	public void saveAndEffectHisForQuit(DynamicObject quitBill) {
		// A quit bill holds its employee in bemployee, not employee.
		long employeeId = quitBill.getLong("bemployee");
		Date quitDate = quitBill.getDate("effectdate");
		// The record is saved as effective before the relations are ended.
		saveChange(quitBill, "quit", quitBill.getLong("person"), employeeId, quitDate, EFFECTIVE);
		HRBaseServiceHelper relHelper = new HRBaseServiceHelper("hers_empentrel");
		// Every relation of the employee gets the end date, whatever end date it had. A null
		// effect date clears it.
		DynamicObject[] relations = relHelper.query("id", new QFilter[] { new QFilter("employee", "=", employeeId) });
		Arrays.stream(relations).forEach(relation -> relation.set("enddate", quitDate));
		relHelper.update(relations);
	}

	/**
	 * Adds (or refreshes) the retirement record of the bill, from its person, employee and
	 * retirement date: effective at once for a bill already approved (billstatus C, as on submit
	 * and effect), else pending.
	 */
	public void addNewHisForRetire(DynamicObject retireBill) {
		// Only billstatus "C" gives effective. Any other status, or none, gives pending.
		String status = "C".equals(retireBill.getString("billstatus")) ? EFFECTIVE : PENDING;
		// A retirement's effect date is its retiredate.
		saveChange(retireBill, "retire", retireBill.getLong("person"), retireBill.getLong("employee"),
				retireBill.getDate("retiredate"), status);
	}
}
