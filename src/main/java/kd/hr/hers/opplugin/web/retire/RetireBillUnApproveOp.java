/*
 * Reverses approval of retirement application bills inside the transaction. Only audit status is
 * loaded. Each bill gets "E" and is written back immediately through HRBaseServiceHelper, and then
 * the batch is passed to RetireEventService.batchDiscardRetire.
 */
package kd.hr.hers.opplugin.web.retire;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.retire.service.RetireEventService;

/**
* @title 功能：退休申请单不审核操作脚本
*/
public class RetireBillUnApproveOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("auditstatus");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        HRBaseServiceHelper retireServiceHelper=new HRBaseServiceHelper("hers_retireapplybill");
        for (DynamicObject billDy : bills) {
            billDy.set("auditstatus", "E");
            // Each bill is saved one by one before the discard call, so the stored audit status is
            // already "E" when the discard runs.
            retireServiceHelper.updateOne(billDy);
        }


        RetireEventService.batchDiscardRetire(bills);
    }
}
