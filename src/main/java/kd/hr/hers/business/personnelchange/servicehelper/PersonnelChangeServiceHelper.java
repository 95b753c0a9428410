package kd.hr.hers.business.personnelchange.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hers.business.personnelchange.service.PersonnelChangeService;

/**
 * Checks on an employee's personnel-change records.
 */
public class PersonnelChangeServiceHelper {

	private static final PersonnelChangeService SERVICE = PersonnelChangeService.getInstance();

	/** Whether the employee has a quit pending or effective. */
	public static boolean isQuit(Long employeeId) {
		// Effective counts too, so an employee who has already left also counts as quit.
		return SERVICE.existsChange(employeeId, "quit", PersonnelChangeService.PENDING, PersonnelChangeService.EFFECTIVE);
	}

	/** Whether the employee's regularisation is still in process. */
	public static boolean isRegular(Long employeeId) {
		// Only pending counts, so a regularisation that took effect gives false.
		return SERVICE.existsChange(employeeId, "reg", PersonnelChangeService.PENDING);
	}

	/** Whether the employee's transfer is still in process. */
	public static boolean isTransferByEmployee(Long employeeId) {
		// Only pending counts, so a transfer that took effect gives false.
		return SERVICE.existsChange(employeeId, "transfer", PersonnelChangeService.PENDING);
	}

	/** For each employee, whether a quit is pending or effective. */
	public static Map<Long, Boolean> batchValidateEmpExistsQuit(List<Long> employeeIds) {
		Map<Long, Boolean> result = new LinkedHashMap<>();
		// One query runs per employee. Entries keep the input order, and a duplicate id keeps a
		// single entry.
		employeeIds.forEach(employeeId -> result.put(employeeId, isQuit(employeeId)));
		return result;
	}
}
