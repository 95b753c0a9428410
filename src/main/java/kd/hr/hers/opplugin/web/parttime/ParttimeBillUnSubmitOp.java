/*
 * Unsubmits part-time apply bills: inside the transaction it sets both statuses back to "A" and
 * then discards their events through ParttimeFileHelper.batchDiscardParttime.
 */
package kd.hr.hers.opplugin.web.parttime;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.parttime.event.ParttimeFileHelper;

/**
 * @Description 人员兼职申请单-反提交
 */
public class ParttimeBillUnSubmitOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Both status fields are loaded because this operation overwrites both.
        fieldKeys.add("auditstatus");
        fieldKeys.add("billstatus");
    }

    /**
     * 反提交
     * @param e
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        //把兼职单发送到事件
        DynamicObject[] bills = e.getDataEntities();
        // Statuses are reset on all bills before the batch discard, so the helper sees bills
        // already back at "A".
        for (DynamicObject bill : bills) {
            bill.set("auditstatus", "A");
            bill.set("billstatus", "A");
        }
        //批量反提交事件
        ParttimeFileHelper.batchDiscardParttime(bills);
    }
}
