/*
 * Submits cross-company transfer-in bills. doSubmit splits the batch into bills to submit and
 * bills to resubmit, and sends each group to its own TransferFileHelper call. It then saves the
 * linked out-bills, sets status B and transferstatus 1 on every bill, and logs details with type
 * A. The list submit plugin calls the same static method.
 */
package kd.hr.hers.opplugin.web.transfer;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hers.business.transfer.TransferDetailsUtil;
import kd.hr.hers.business.transfer.event.TransferFileHelper;
import kd.hr.hers.opplugin.validator.transfer.TransferSaveValidator;

/**
 * 跨公司流转调入的提交按钮
 */
public class CrossTransferInSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new TransferSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        doSubmit(evt);
    }

    public static void doSubmit(BeginOperationTransactionArgs evt) {
        DynamicObject[] bills = evt.getDataEntities();
        // 用来装做【保存】操作的集合
        DynamicObjectCollection billsSave = new DynamicObjectCollection();
        DynamicObjectCollection billsResubmit = new DynamicObjectCollection();
        // TransferSubmitOp.splitSaveAndResubmit decides which collection each bill goes to; only
        // the save group is submitted, and only the resubmit group gets its history updated.
        TransferSubmitOp.splitSaveAndResubmit(bills, billsSave, billsResubmit);
        DynamicObject[] billSaveArray = new DynamicObject[billsSave.size()];
        TransferFileHelper.batchSubmitTransferCrossIn(billsSave.toArray(billSaveArray));
        // 重新提交的单据更新历史数据
        TransferFileHelper.batchUpdateHisForTransferIn(billsResubmit);
        // 保存关联的调出单据
        CrossTransferInSaveOp.saveOutBills(bills);
        for (DynamicObject billDy : bills) {
            TransferOpCommon.setTransfInCroComValue(billDy);
            billDy.set("auditstatus", "B");
            billDy.set("billstatus", "B");
            billDy.set("transferstatus", "1");//提交后，重置流转状态
        }
        //需要写跨公司转岗明细
        TransferDetailsUtil.batchLogDetails(Long.parseLong(RequestContext.get().getUserId())
                , "A", new Date(), bills);
    }
}
