package kd.hr.hers.business.quit;

import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 离职消息: the notices to the person of each quit application, kept in the entity hers_quitmsg
 * (billid, person, msgtype "approve" or "transact", reason, sendtime).
 */
public class QuitMsgHelper {

	private static final QuitMsgHelper INSTANCE = new QuitMsgHelper();

	/**
	 * Every notice is a new row. Nothing is updated or removed here.
	 */
	private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_quitmsg");

	public static QuitMsgHelper getInstance() {
		return INSTANCE;
	}

	/** Records the notice that each application is approved. */
	public void sendApproveMsg(DynamicObject[] dys) {
		// Approve notices carry no reason.
		Arrays.stream(dys).forEach(dy -> send(dy, "approve", null));
	}

	/** Records the notice that each application is sent to processing, with its reason. */
	public void sendTransactionMsg(DynamicObject[] dys) {
		// The reason is the bill's totransreason as it stands on the passed object.
		Arrays.stream(dys).forEach(dy -> send(dy, "transact", dy.get("totransreason")));
	}

	/**
	 * Each notice is saved on its own, stamped with the time it is recorded.
	 */
	private void send(DynamicObject bill, String msgType, Object reason) {
		DynamicObject msg = helper.generateEmptyDynamicObject();
		msg.set("billid", bill.getLong("id"));
		msg.set("person", bill.getLong("person"));
		msg.set("msgtype", msgType);
		msg.set("reason", reason);
		msg.set("sendtime", new Date());
		helper.saveOne(msg);
	}
}
