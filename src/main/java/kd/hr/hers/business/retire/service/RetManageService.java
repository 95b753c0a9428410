package kd.hr.hers.business.retire.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.business.personnelchange.service.PersonnelChangeService;

/**
 * 退休管理: the retirement-management record of each approved retire bill, kept in the entity
 * hers_retiremanage (retirebill, person, employee, retiretype, retiredate).
 */
public class RetManageService {

	private static final RetManageService INSTANCE = new RetManageService();

	private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_retiremanage");

	public static RetManageService getInstance() {
		return INSTANCE;
	}

	/**
	 * Makes each approved bill's retirement record effective, and adds a retirement-management
	 * record for each bill that has none yet.
	 */
	public void addRetireManageBill(DynamicObject[] bills) {
		List<DynamicObject> records = new ArrayList<>();
		for (DynamicObject bill : bills) {
			// The history is added for every bill, including one that already has a management
			// record. Only the record below is skipped.
			PersonnelChangeService.getInstance().addNewHisForRetire(bill);
			// The check sees only records already saved, because the records built in this call
			// are saved together at the end.
			if (helper.isExists(new QFilter("retirebill", "=", bill.getLong("id")))) {
				continue;
			}
			DynamicObject record = helper.generateEmptyDynamicObject();
			record.set("retirebill", bill.getLong("id"));
			record.set("person", bill.getLong("person"));
			record.set("employee", bill.getLong("employee"));
			record.set("retiretype", bill.get("retiretype"));
			record.set("retiredate", bill.getDate("retiredate"));
			records.add(record);
		}
		// One save for all new records. The array is empty when every bill already had a record.
		helper.save(records.toArray(new DynamicObject[0]));
	}
}
