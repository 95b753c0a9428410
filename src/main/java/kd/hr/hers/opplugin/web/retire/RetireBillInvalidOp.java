/*
 * Marks retirement application bills invalid inside the operation's transaction. After loading
 * every bill field, it sets audit status to "F" and clears bill status to null. It then hands the
 * same bills to RetireEventService.batchDiscardRetire, so the status change and the discard run in
 * one transaction.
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
* @title 功能：变更数据状态为无效
*/
public class RetireBillInvalidOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        //引入实体的属性
        MainEntityType entityType = EntityMetadataCache.getDataEntityType("hers_retireapplybill");
        Set<String> allFieldSet = entityType.getAllFields().keySet();
        // All entity fields are requested so that the bills handed to the discard service are
        // fully loaded.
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
            // 置为无效
            bill.set("auditstatus", "F");
            bill.set("billstatus", null);
        }

        RetireEventService.batchDiscardRetire(bills);
    }
}
