/*
 * Records business history for hers_quitapplybill operations under the LEA tag. Before loading,
 * every field of that entity is requested so the service receives complete data. At transaction
 * end, the operation type is normalized from the configured type and the clicked key, and the
 * entities are passed to addBuzRecord.
 */
package kd.hr.hers.opplugin.web.buzrecord;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.buzrecord.BuzRecordService;

public class LEAAddBuzRecordOp extends HRDataBaseOp {

	
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		List<String> fieldKeys = e.getFieldKeys();
		// Adding all fields of hers_quitapplybill to the load list means the entities reaching
		// endOperationTransaction carry every property the service may read.
		MainEntityType entityType = EntityMetadataCache.getDataEntityType("hers_quitapplybill");
		Set<String> allFieldSet = entityType.getAllFields().keySet();
		fieldKeys.addAll(allFieldSet);
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {

		String opType = (String) this.operateMeta.get("type");//框架主动传入的，代表当前的操作
		// An invalid operation is recorded as discard.
		if(HRStringUtils.equals("invalid",opType)) {
			opType = "discard";
		}
		String op = e.getOperationKey();//用户真正点击的按钮
		// Specific keys override the type: donothing_urge becomes discard, while statusconvert and
		// unsubmitbyview become wfauditpass. For example, a statusconvert whose configured type is
		// invalid ends as wfauditpass, because the key wins.
		switch (op) {
			case "donothing_urge":
				opType = "discard"; // 待办撤回
				break;
				case "statusconvert": // 忽略已处理的待办
				opType = "wfauditpass";
				break;
				case "unsubmitbyview": // 审批中撤销
				opType = "wfauditpass";
				break;
			default:
				break;
		}
		DynamicObject[] dataEntities = e.getDataEntities();
		BuzRecordService.getInstance().addBuzRecord(dataEntities, opType, "LEA");
	}
	
}
