package kd.hr.hers.business.reg.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.business.personnelchange.service.PersonnelChangeService;

/**
 * Look-ups behind the checks of the reg bills.
 */
public class RegBillValidatorServiceHelper {

	/**
	 * The ids of the bills that already have a regularisation record for their employee (bills
	 * submitted again); the two lists are parallel.
	 */
	public static List<Long> isHisExistsBatch(List<Long> billIds, List<Long> employeeIds) {
		// The query matches only on bill id and change type. The employee check is done in memory
		// below.
		DynamicObject[] changes = new HRBaseServiceHelper(PersonnelChangeService.ENTITY).query("billid, employee",
				new QFilter[] { new QFilter("billid", "in", billIds), new QFilter("changetype", "=", "reg") });
		return Arrays.stream(changes).filter(change -> {
			// The record's billid is always in billIds because the query filters on them. indexOf
			// takes its first position, so a bill id listed twice is checked against the employee
			// at that first position.
			int index = billIds.indexOf(change.getLong("billid"));
			return employeeIds.get(index) == change.getLong("employee");
		}).map(change -> change.getLong("billid")).distinct().collect(Collectors.toList());
	}

	/** The message that the employees (named by their person) have quit or are quitting. */
	public static String getQuitMsg(List<Long> employeeIds) {
		DynamicObject[] relations = new HRBaseServiceHelper("hers_empentrel").query("person.name",
				new QFilter[] { new QFilter("employee", "in", employeeIds) });
		// Relations without a person name are dropped, and a person with several relations is
		// named once. Names are joined with 、.
		String names = Arrays.stream(relations).map(relation -> relation.getString("person.name"))
				.filter(Objects::nonNull).distinct().collect(Collectors.joining("、"));
		return ResManager.loadKDString("员工{0}已离职或正在离职，不能发起转正", "RegBillValidatorServiceHelper_0",
				"hr-hers-business", names);
	}
}
