/*
 * Handles revoking a submitted transfer bill. It reuses TransferInvalidOp's field list and resets
 * billstatus to "A" on each bill. It then sets auditstatus and transferstatus according to the
 * operation key and passes the batch to TransferFileHelper.batchRevokeTransferIntra.
 */
package kd.hr.hers.opplugin.web.transfer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hers.business.transfer.event.TransferFileHelper;

/**
 * 变更人员调配单操作插件：撤销提交
 */
public class TransferRevokeOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        TransferInvalidOp.prepareInvalidProps(e);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        for (DynamicObject billDy : bills) {
            // 单据状态置为A
            billDy.set("billstatus", "A");

            // The two key checks are independent; a key other than "unsubmit" or "superunsubmit"
            // changes only billstatus and leaves auditstatus and transferstatus untouched.
            if (e.getOperationKey().equals("unsubmit")) {
                // 审批状态置为A
                billDy.set("auditstatus", "A");
                // 调配状态置为0-未提交
                billDy.set("transferstatus", "0");
            }

            if (e.getOperationKey().equals("superunsubmit")) {
                // 审批状态置为G
                billDy.set("auditstatus", "G");
                // 调配状态保持为1-已提交
                billDy.set("transferstatus", "1");
            }
        }

        // 批量撤销调配
        TransferFileHelper.batchRevokeTransferIntra(bills);
    }
}
