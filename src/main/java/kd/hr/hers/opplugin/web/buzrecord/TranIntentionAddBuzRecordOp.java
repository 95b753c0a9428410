/*
 * Maps hers_tranintentionbill operation keys to single-letter codes and passes the loaded entities
 * with that code to addTranIntentionBuzRecord. Every field of the entity is requested before
 * loading. The choice depends only on the clicked operation key, not on the configured operation
 * type.
 */
package kd.hr.hers.opplugin.web.buzrecord;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.buzrecord.BuzRecordService;

public class TranIntentionAddBuzRecordOp extends HRDataBaseOp {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		List<String> fieldKeys = e.getFieldKeys();
		// Requesting all fields gives the service complete entities to record.
		MainEntityType entityType = EntityMetadataCache.getDataEntityType("hers_tranintentionbill");
		Set<String> allFieldSet = entityType.getAllFields().keySet();
		fieldKeys.addAll(allFieldSet);
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		String op = e.getOperationKey();
		DynamicObject[] dataEntities = e.getDataEntities();
		// Any key other than submitapply, unsubmitapply and trancancel, tranconfirm included,
		// records nothing.
		switch (op) {
		case "submitapply":
			BuzRecordService.getInstance().addTranIntentionBuzRecord(dataEntities, "H");// 审核
			break;
		case "unsubmitapply":
			BuzRecordService.getInstance().addTranIntentionBuzRecord(dataEntities, "A");// 撤回
			break;
		case "trancancel":
			BuzRecordService.getInstance().addTranIntentionBuzRecord(dataEntities, "J");// 终止
			break;
		case "tranconfirm":// 流转确认，无需后续操作
			break;
		default:
			break;
		}
	}

}
