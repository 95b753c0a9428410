/*
 * Invalidates part-time apply bills: inside the transaction it sets each bill's audit status to
 * "F" and passes the batch to ParttimeFileHelper.batchDiscardParttime.
 */
package kd.hr.hers.opplugin.web.parttime;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.parttime.event.ParttimeFileHelper;

/**
 * @Description 人员兼职申请单-作废
 */
public class ParttimeBillInvalidOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Only auditstatus is loaded, because it is the only field this operation writes.
        fieldKeys.add("auditstatus");
    }

    /**
     * 作废
     * @param e
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        //把兼职单发送到事件
        DynamicObject[] bills = e.getDataEntities();
        // The status is set on every bill before the batch discard, so the helper sees bills
        // already marked "F".
        for (DynamicObject bill : bills) {
            bill.set("auditstatus", "F");
        }
        //按批作废事件
        ParttimeFileHelper.batchDiscardParttime(bills);
    }
}
