package kd.hr.hers.business.transfer;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;

/**
 * 调动明细: the transfer detail log, one row per bill and action in the entity hers_transferdetail
 * (operator, action, optime, billid, type, transfertype). Actions: A save, B submit, D approve or
 * effect, G delete.
 */
public class TransferDetailsUtil {

	private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hers_transferdetail");

	/**
	 * Logs one action on one bill.
	 */
	public static void logDetailsNotran(long operatorId, String action, Date time, Long billId, int type, long transferTypeId) {
		// Every call adds a new row, and each row is saved on its own.
		DynamicObject detail = HELPER.generateEmptyDynamicObject();
		detail.set("operator", operatorId);
		detail.set("action", action);
		detail.set("optime", time);
		detail.set("billid", billId);
		detail.set("type", type);
		detail.set("transfertype", transferTypeId);
		HELPER.saveOne(detail);
	}

	/**
	 * Logs the action on each bill, with the bill's transfer type.
	 */
	public static void batchLogDetails(long operatorId, String action, Date time, DynamicObject[] bills) {
		for (DynamicObject bill : bills) {
			// Rows from the batch always carry type 1. The transfer type is written as the id of
			// the bill's transfertype.
			logDetailsNotran(operatorId, action, time, bill.getLong("id"), 1,
					HRDyObjectPropUtil.getId(bill.getDynamicObject("transfertype")));
		}
	}
}
