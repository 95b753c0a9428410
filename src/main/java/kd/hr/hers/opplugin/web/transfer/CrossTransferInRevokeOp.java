/*
 * Revokes cross-company transfer-in bills: the batch is first passed to TransferFileHelper, then
 * each bill is reset to billstatus A and transferstatus 1, with auditstatus chosen by the
 * operation key (other keys leave it unchanged). It loads the same fields as the void plugin.
 */
package kd.hr.hers.opplugin.web.transfer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hers.business.transfer.event.TransferFileHelper;

/**
 * 跨公司流转调入撤销
 */
public class CrossTransferInRevokeOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        CrossTransferInInvalidOp.setInvalidPrepareProp(e);
    }
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] bills=e.getDataEntities();
        // Called before the loop below, so the helper receives the bills with their status values
        // from before this revoke.
        TransferFileHelper.batchRevokeTransferCrossIn(bills);
        for (DynamicObject billDy : bills) {
            billDy.set("billstatus", "A");
            // 不同的撤销按钮对应不同的审核状态
            if (e.getOperationKey().equals("unsubmit")) {
                billDy.set("auditstatus", "A");
            }
            if (e.getOperationKey().equals("superunsubmit")) {
                billDy.set("auditstatus", "G");
            }
            billDy.set("transferstatus","1");//撤销后，重置流转状态
        }}
}
