/*
 * Submits cross-organization transfer-out bills and puts them into effect in one transaction.
 * doSubmitAndEffect is shared with the list-page plugin. It keeps only bills of transfer type 1020
 * and sets their shared values. It saves their generated transfer-in bills, sets both statuses to
 * "C", runs the batch effect, and logs details. After the transaction the intention bills are
 * written back with "D".
 */
package kd.hr.hers.opplugin.web.transfer;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hers.business.transfer.TransferDetailsUtil;
import kd.hr.hers.business.transfer.event.TransferFileHelper;
import kd.hr.hers.opplugin.validator.transfer.TransferIntenValidator;

/**
 * 跨组织调配提交并生效
 */
public class CrossTransferOutSubmitEffectOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new TransferIntenValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        // generateIdIfNull runs before doSubmitAndEffect here. The list-page variant skips it.
        TransferSubmitOp.generateIdIfNull(evt);
        doSubmitAndEffect(evt);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs evt) {
        // Only the base behaviour runs here.
        super.beforeExecuteOperationTransaction(evt);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // 写回调配意向书
        TransferSaveOp.writeBackIntenbill(e, "D");
    }

    /**
     * 跨组织调配提交并生效：生成调配入职单，更新单据状态，执行生效并记录调配明细
     * 
     * @param evt 接受调配单实体
     */
    public static void doSubmitAndEffect(BeginOperationTransactionArgs evt) {
        DynamicObject[] bills = evt.getDataEntities();
        DynamicObjectCollection crossOutBills = new DynamicObjectCollection();
        for (DynamicObject billDy : bills) {
            // Bills of any other transfer type are left untouched by every step below.
            if (1020L == HRDyObjectPropUtil.getId(billDy.getDynamicObject("transfertype"))) {
                crossOutBills.add(billDy);
            }
        }

        DynamicObject[] crossBillArray = new DynamicObject[crossOutBills.size()];
        // crossBillArray holds only the 1020 bills, and each later step works on it.
        crossOutBills.toArray(crossBillArray);

        for (DynamicObject billDy : crossBillArray) {
            // The shared values are set on each bill before the transfer-in bills are saved and
            // the statuses change.
            TransferOpCommon.setTransfOutCroComValue(billDy);
        }

        // 保存生成的调配入职单
        CrossTransferOutSubmitOp.saveInBills(crossBillArray);

        for (DynamicObject billDy : crossBillArray) {
            // 将审批状态和单据状态置为C
            billDy.set("auditstatus", "C");
            billDy.set("billstatus", "C");
        }

        // 执行提交并生效
        try {
            TransferFileHelper.batchSubmitEffectTransferOut(crossBillArray);
        } catch (KDBizException e) {
            // KDBizException is rethrown wrapped in an unchecked RuntimeException. Other
            // exceptions propagate as they are.
            throw new RuntimeException(e);
        }

        // 记录调配明细
        TransferDetailsUtil.batchLogDetails(Long.parseLong(RequestContext.get().getUserId()), "D"
            , new Date(), crossBillArray);
    }

}
