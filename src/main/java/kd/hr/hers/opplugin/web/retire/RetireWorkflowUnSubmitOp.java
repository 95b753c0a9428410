/*
 * Withdraws a workflow submission of retirement application bills. Inside the transaction, it sets
 * audit status to "G" and bill status to "A" on each bill, then passes the batch to
 * RetireEventService.batchDiscardRetire. It differs from RetireBillUnSubmitOp only in the audit
 * status value.
 */
package kd.hr.hers.opplugin.web.retire;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.retire.service.RetireEventService;

/**
* @title 功能：退休申请单工作流撤销提交操作脚本
*/
public class RetireWorkflowUnSubmitOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        //引入实体的属性
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("hers_retireapplybill");
        Set<String> allFieldSet = entityType.getAllFields().keySet();
        fieldKeys.addAll(allFieldSet);
        fieldKeys.add("entryentity");
        fieldKeys.add("auditstatus");
        fieldKeys.add("billstatus");
        fieldKeys.add("retiretype");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] bills = e.getDataEntities();
        for (DynamicObject bill : bills) {
            // Audit and bill status diverge here: audit status becomes "G" while bill status goes
            // back to "A".
            bill.set("auditstatus", "G");
            bill.set("billstatus", "A");
        }

        RetireEventService.batchDiscardRetire(bills);
    }
}
