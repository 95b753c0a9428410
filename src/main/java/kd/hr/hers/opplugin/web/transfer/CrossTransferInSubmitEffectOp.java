/*
 * Submits cross-company transfer-in bills and puts them into effect in one transaction.
 * doSubmitAndEffect saves the linked out-bills, fills each bill's cross-company values and sets
 * audit and bill status to C. It then hands the batch to TransferFileHelper and logs details with
 * type D. The list plugin calls the same static method.
 */
package kd.hr.hers.opplugin.web.transfer;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.hr.hers.business.transfer.TransferDetailsUtil;
import kd.hr.hers.business.transfer.event.TransferFileHelper;
import kd.hr.hers.opplugin.validator.transfer.TransferSaveValidator;

/**
 *提交并生效
 */
public class CrossTransferInSubmitEffectOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new TransferSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        doSubmitAndEffect(evt);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs evt) {
        super.beforeExecuteOperationTransaction(evt);
    }

    public static void doSubmitAndEffect(BeginOperationTransactionArgs evt) {
        DynamicObject[] bills = evt.getDataEntities();
        // 保存关联的调出单据
        CrossTransferInSaveOp.saveOutBills(bills);
        for (DynamicObject billDy : bills) {
            TransferOpCommon.setTransfInCroComValue(billDy);
        }
        for (DynamicObject billDy : bills) {
            // Status is set before the batch call, so the helper receives the bills with C already
            // set.
            billDy.set("auditstatus", "C");
            billDy.set("billstatus", "C");
        }
        try {
            TransferFileHelper.batchSubmitEffectTransferIn(bills);
        } catch (KDBizException e) {
            // A KDBizException from the helper is rethrown wrapped in a RuntimeException, so
            // callers see the business error only as its cause.
            throw new RuntimeException(e);
        }
        //需要写跨公司转岗明细
        TransferDetailsUtil.batchLogDetails(Long.parseLong(RequestContext.get().getUserId()),
                "D", new Date(), bills);
    }
}
