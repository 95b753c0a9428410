package kd.hr.hers.business.reg;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.business.personnelchange.service.PersonnelChangeService;

/**
 * The regularisation change of the reg bills in the employee's file: the personnel-change record
 * of type "reg", which, made effective, makes the employee regular in hers_empentrel.
 */
public class ReguarEventServiceHelper {

	private static final String CHANGE_TYPE = "reg";

	/** The labour relation status of a regular employee. */
	private static final Long REGULAR = 10102020L;

	private static final PersonnelChangeService SERVICE = PersonnelChangeService.getInstance();

	/** Adds a pending regularisation for each bill. */
	public static void addNewPersonFileBatch(DynamicObject[] bills) {
		saveChanges(bills, PersonnelChangeService.PENDING);
	}

	/** Refreshes the pending regularisation of each resubmitted bill from the bill. */
	public static void updatePersonFileBatch(DynamicObject[] bills) {
		// This is the same call as a first add: a resubmitted bill is written again as pending
		// from its current fields.
		saveChanges(bills, PersonnelChangeService.PENDING);
	}

	/** Discards the regularisation of each bill. */
	public static void discardRegPersonFileBatch(DynamicObject[] bills) {
		SERVICE.changeStatus(billIds(bills), CHANGE_TYPE, PersonnelChangeService.DISCARDED);
	}

	/** Makes the pending regularisation of each bill effective: its employee becomes regular. */
	public static void effectPersonFileBatch(DynamicObject[] bills) {
		// Employees are taken from the changes changeStatus returns, not from the bills, so only
		// changes that were actually made effective make an employee regular.
		DynamicObject[] changes = SERVICE.changeStatus(billIds(bills), CHANGE_TYPE, PersonnelChangeService.EFFECTIVE);
		setRegular(Arrays.stream(changes).map(change -> change.getLong("employee")).collect(Collectors.toList()));
	}

	/** Saves the regularisation of each bill as effective at once: its employee becomes regular. */
	public static void saveAndEffectPersonFile(DynamicObject[] bills) {
		saveChanges(bills, PersonnelChangeService.EFFECTIVE);
		// Here the employees come straight from each bill's bemployee, because saveChanges returns
		// nothing.
		setRegular(Arrays.stream(bills).map(bill -> bill.getLong("bemployee")).collect(Collectors.toList()));
	}

	private static void saveChanges(DynamicObject[] bills, String status) {
		for (DynamicObject bill : bills) {
			SERVICE.saveChange(bill, CHANGE_TYPE, bill.getLong("person"), bill.getLong("bemployee"),
					bill.getDate("effectdate"), status);
		}
	}

	private static List<Long> billIds(DynamicObject[] bills) {
		return Arrays.stream(bills).map(bill -> bill.getLong("id")).collect(Collectors.toList());
	}

	/** Sets the employees' employment relations to regular. */
	private static void setRegular(List<Long> employeeIds) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_empentrel");
		// Every employment relation of each employee is selected, whatever its current status, and
		// all of them are set to the same value.
		DynamicObject[] relations = helper.query("laborrelstatus",
				new QFilter[] { new QFilter("employee", "in", employeeIds) });
		Arrays.stream(relations).forEach(relation -> relation.set("laborrelstatus", REGULAR));
		helper.update(relations);
	}
}
