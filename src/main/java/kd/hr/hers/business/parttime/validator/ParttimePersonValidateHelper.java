package kd.hr.hers.business.parttime.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;

/**
 * The strong check of the person on a part-time bill.
 */
public class ParttimePersonValidateHelper {

	/**
	 * "0" when the bill's person may take the part-time post, else the message: the person has
	 * left or is leaving, or another bill of the person for that post is in process or effective.
	 */
	public static String batchStrongValidate(ExtendedDataEntity entity) {
		// Returns on the first check that fails, so at most one message is given.
		DynamicObject bill = entity.getDataEntity();
		String name = bill.getString("person.name");
		// The quit check comes first, so a person leaving gets this message even if another bill
		// also blocks.
		if (PersonnelChangeServiceHelper.isQuit(bill.getLong("primaryemployee"))) {
			return ResManager.loadKDString("{0}已离职或正在离职，不能兼职。", "ParttimePersonValidateHelper_0",
					"hr-hers-business", name);
		}
		QFilter filter = new QFilter("person", "=", bill.getLong("person"));
		// Audit status B or C counts as in process or effective. The bill's own id is excluded so
		// that re-checking a saved bill does not block on itself.
		filter.and("aposition", "=", bill.getLong("aposition")).and("auditstatus", "in", new String[] { "B", "C" })
				.and("id", "!=", bill.getLong("id"));
		if (new HRBaseServiceHelper("hers_parttimeapplybill").isExists(filter)) {
			return ResManager.loadKDString("{0}已兼任该岗位，或该岗位的兼职单正在处理中。", "ParttimePersonValidateHelper_1",
					"hr-hers-business", name);
		}
		// "0" means the person passes. Callers compare against this exact text.
		return "0";
	}
}
