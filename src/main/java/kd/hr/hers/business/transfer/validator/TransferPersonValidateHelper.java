package kd.hr.hers.business.transfer.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.business.personnelchange.service.PersonnelChangeService;
import kd.hr.hers.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hers.business.transfer.validator.bean.TransferValidateBean;

/**
 * Person checks of transfer bills. Result codes: "0" passes, "1" the employee has quit, "2" the
 * employee has another transfer in process, "3" the in bill's out bill is missing, discarded or
 * not approved.
 */
public class TransferPersonValidateHelper {

	/**
	 * Checks each bill's employee (bemployee): not quit, and no transfer in process but the bill's
	 * own and its partner's.
	 */
	public static List<TransferValidateBean> batchStrongValidate(ExtendedDataEntity[] entities) {
		// One query helper serves every bill of the batch.
		HRBaseServiceHelper changeHelper = new HRBaseServiceHelper(PersonnelChangeService.ENTITY);
		List<TransferValidateBean> beans = new ArrayList<>(entities.length);
		for (ExtendedDataEntity entity : entities) {
			DynamicObject bill = entity.getDataEntity();
			long employeeId = bill.getLong("bemployee");
			// The bill and its paired out and in bills are left out of the search, so the pending
			// record this transfer made never counts against it.
			List<Long> ownBills = Arrays.asList(bill.getLong("id"), bill.getLong("transferbill"), bill.getLong("transferinbill"));
			String result = "0";
			// The quit check comes first, so a quit employee gets "1" even with another transfer
			// pending; each bill gets exactly one code.
			if (PersonnelChangeServiceHelper.isQuit(employeeId)) {
				result = "1";
			} else if (changeHelper.isExists(new QFilter[] { new QFilter("employee", "=", employeeId),
					new QFilter("changetype", "=", "transfer"), new QFilter("status", "=", PersonnelChangeService.PENDING),
					new QFilter("billid", "not in", ownBills) })) {
				result = "2";
			}
			// One bean per entity, in the order given.
			beans.add(new TransferValidateBean(entity, result));
		}
		return beans;
	}

	/**
	 * Checks that each in bill's out bill (transferbill) exists and is neither discarded (F) nor
	 * refused (E).
	 */
	public static List<TransferValidateBean> batchStrongValidateInbill(ExtendedDataEntity[] entities) {
		List<Long> outIds = new ArrayList<>(entities.length);
		Arrays.stream(entities).forEach(entity -> outIds.add(entity.getDataEntity().getLong("transferbill")));
		Map<Long, String> outStatus = new HashMap<>();
		// One query reads the audit status of every out bill at once. An out bill that is not
		// found leaves no map entry.
		Arrays.stream(new HRBaseServiceHelper("hers_crosstransferbill").query("auditstatus",
				new QFilter[] { new QFilter("id", "in", outIds) }))
				.forEach(outBill -> outStatus.put(outBill.getLong("id"), outBill.getString("auditstatus")));
		List<TransferValidateBean> beans = new ArrayList<>(entities.length);
		for (ExtendedDataEntity entity : entities) {
			String status = outStatus.get(entity.getDataEntity().getLong("transferbill"));
			// A null status means the out bill was not found, which fails like a discarded or
			// refused one.
			boolean invalid = status == null || "F".equals(status) || "E".equals(status);
			beans.add(new TransferValidateBean(entity, invalid ? "3" : "0"));
		}
		return beans;
	}

	/**
	 * The message of a result code.
	 */
	public static String getValidMsg(String code) {
		// A null code throws NullPointerException in a string switch. Any unlisted code, "0"
		// included, gets the general message.
		switch (code) {
			case "1":
				return ResManager.loadKDString("该员工已离职，不能操作调动", "TransferPersonValidateHelper_0", "hr-hers-business");
			case "2":
				return ResManager.loadKDString("该员工已有流程中的调动单", "TransferPersonValidateHelper_1", "hr-hers-business");
			case "3":
				return ResManager.loadKDString("对应的调出单不存在、已废弃或审批不通过", "TransferPersonValidateHelper_2", "hr-hers-business");
			default:
				return ResManager.loadKDString("人员校验不通过", "TransferPersonValidateHelper_3", "hr-hers-business");
		}
	}
}
