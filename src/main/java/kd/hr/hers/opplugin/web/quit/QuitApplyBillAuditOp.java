/*
 * At the start of the audit transaction, billstatus is set to B on each bill with a non-zero id.
 * billstatus is added to the loaded fields so that the property exists to be written.
 */
package kd.hr.hers.opplugin.web.quit;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * Description
 * 离职申请单审核 单据状态置为B
 */
public class QuitApplyBillAuditOp extends AbstractOperationServicePlugIn {

	public void onPreparePropertys(PreparePropertysEventArgs e) {
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("billstatus");
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		DynamicObject[] dys = e.getDataEntities();
		if(dys == null || dys.length < 1){
			return;
		}

		for(DynamicObject dy : dys){
			Long pkId = dy.getLong("id");
			// A null or zero id is skipped, so that entity keeps its billstatus unchanged.
			if(pkId == null || pkId.longValue() == 0L){
				continue;
			}
			// 将离职申请单据状态置为B
			dy.set("billstatus", "B");
		}
	}



}
