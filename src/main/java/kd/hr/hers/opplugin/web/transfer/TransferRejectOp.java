/*
 * Handles reject on transfer bills. Only billstatus is loaded, and beginOperationTransaction sets
 * it to "A" on every bill in the batch without touching any other field.
 */
package kd.hr.hers.opplugin.web.transfer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * 变更人员调配单操作插件:驳回
 */
public class TransferRejectOp extends AbstractOperationServicePlugIn {
    /**
     * billstatus is the only field this transaction writes, so it is the only one prepared.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // 预加载字段
        e.getFieldKeys().add("billstatus");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        for (DynamicObject billDy : bills) {
            // 单据状态置为A
            billDy.set("billstatus", "A");
        }
    }
}
