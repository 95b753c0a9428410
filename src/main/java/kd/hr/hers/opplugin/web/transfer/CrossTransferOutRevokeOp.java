/*
 * Revokes cross-organization transfer-out bills for the "unsubmit" and "superunsubmit" keys. It
 * reuses the invalid plugin's field list and adds an event validator. Inside the transaction it
 * batch-revokes the bills whose transfer type id is 1020. For "unsubmit" it also invalidates and
 * then deletes their transfer-in bills. Finally it resets the statuses on every bill. The order
 * matters: abandonInBills reads transferinbill before batchDeleteInBills sets it to 0.
 */
package kd.hr.hers.opplugin.web.transfer;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hers.business.transfer.event.TransferFileHelper;
import kd.hr.hers.opplugin.validator.transfer.CrossTransferOutEventValidator;

/**
 * 跨组织调配撤回
 */
public class CrossTransferOutRevokeOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        CrossTransferOutInvalidOp.prepareInvalidProps(e);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new CrossTransferOutEventValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        DynamicObjectCollection crossBills = new DynamicObjectCollection();

        for (DynamicObject billDy : bills) {
            // Only bills of transfer type 1020 go through the revoke and the transfer-in cleanup.
            // Other bills still get the status reset in the final loop.
            if (1020L == HRDyObjectPropUtil.getId(billDy.getDynamicObject("transfertype"))) {
                crossBills.add(billDy);
            }
        }

        // crossoutBillsArray is filled by toArray below, and the "unsubmit" steps reuse it.
        DynamicObject[] crossoutBillsArray = new DynamicObject[crossBills.size()];

        // 统一的撤回处理
        TransferFileHelper.batchRevokeTransferCrossOut(crossBills.toArray(crossoutBillsArray));

        // 反提交时
        if (e.getOperationKey().equals("unsubmit")) {

            // 作废并删除调配入职单
            CrossTransferOutInvalidOp.abandonInBills(crossoutBillsArray);

            // This must come after abandonInBills, because it clears the transferinbill ids that
            // abandonInBills reads.
            batchDeleteInBills(crossoutBillsArray);
        }

        for (DynamicObject billDy : bills) {
            // billstatus becomes "A" for every bill, whatever the key or the transfer type.
            billDy.set("billstatus", "A");
            // 如果操作是反提交，将审批状态置为初始A，将调配状态置为0
            if (e.getOperationKey().equals("unsubmit")) {
                billDy.set("auditstatus", "A");
                billDy.set("transferstatus", "0");
            }

            // 强制反提交：审批状态置为G，调配状态置为1
            if (e.getOperationKey().equals("superunsubmit")) {
                billDy.set("auditstatus", "G");
                billDy.set("transferstatus", "1");
            }
        }
    }

    /**
     * 删除调配入职单，并清除调配单上的关联信息
     * 
     * @param outBillsArray 调配单
     */
    private void batchDeleteInBills(DynamicObject[] outBillsArray) {
        List<Long> inBillIds = new ArrayList<>(outBillsArray.length);

        for (DynamicObject outBill : outBillsArray) {
            // Every id is collected, including 0 for a bill that has no linked transfer-in bill.
            // The link is then cleared on the out bill.
            inBillIds.add(outBill.getLong("transferinbill"));
            outBill.set("transferinbill", 0);
            outBill.set("inbillno", "");
            outBill.set("inisoverdue", 0);
            // isoverdue is cleared only when the out side is not overdue. For example, if
            // outisoverdue is true, isoverdue stays as it was after the in-side flag is reset.
            if (!outBill.getBoolean("outisoverdue")) {
                outBill.set("isoverdue", 0);
            }
        }

        Long[] inBillIdsArray = new Long[inBillIds.size()];
        // The collected transfer-in bills are deleted in one call on "hers_transferinbill".
        new HRBaseServiceHelper("hers_transferinbill").delete(inBillIds.toArray(inBillIdsArray));
    }
}
