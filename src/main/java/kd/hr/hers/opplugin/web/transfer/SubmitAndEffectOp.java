/*
 * Submits and makes effective, in one operation, only the transfer bills whose transfer type id is
 * 1010. After save and intention validation, beginOperationTransaction calls generateIdIfNull and
 * then doSubmitAndEffect. That method fills the display fields, hands the bills to
 * TransferFileHelper, marks them C and logs them with code D. Intention bills are written back
 * after the transaction.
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
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hers.business.transfer.TransferDetailsUtil;
import kd.hr.hers.business.transfer.event.TransferFileHelper;
import kd.hr.hers.opplugin.validator.transfer.TransferIntenValidator;
import kd.hr.hers.opplugin.validator.transfer.TransferSaveValidator;

public class SubmitAndEffectOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new TransferSaveValidator());
        // 意向状态校验
        e.addValidator(new TransferIntenValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        TransferSubmitOp.generateIdIfNull(evt);
        doSubmitAndEffect(evt);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs evt) {
        super.beforeExecuteOperationTransaction(evt);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // 回写关联意向单
        TransferSaveOp.writeBackIntenbill(e, "D");
    }


    public static void doSubmitAndEffect(BeginOperationTransactionArgs evt) {
        DynamicObject[] bills = evt.getDataEntities();
        // 过滤出调动类型为1010的调动单
        DynamicObjectCollection intraBills = new DynamicObjectCollection();
        // Bills of any other type stay in the batch but are not submitted, marked or logged here.
        // For example, with types 1010, 1030 and 1010, only the first and third bills are
        // processed.
        for (DynamicObject billDy : bills) {
            if (1010L ==
                    HRDyObjectPropUtil.getId(billDy.getDynamicObject("transfertype"))) {
                intraBills.add(billDy);
            }
        }
        // 设置单据履历界面需要的字段值后提交并生效
        DynamicObject[] intraBillArray = new DynamicObject[intraBills.size()];
        // The array has the collection's size, so toArray fills it in place, and the loops below
        // use that array.
        intraBills.toArray(intraBillArray);
        for (DynamicObject billDy : intraBillArray) {
            TransferOpCommon.setTransfInComValue(billDy);
        }
        TransferFileHelper.batchSubmitAndEffectTransfer(intraBillArray);
        // billstatus becomes C only after the batch call. The log that follows records the bills
        // with that value already set.
        for (DynamicObject  billDy : intraBillArray){
            billDy.set("billstatus", "C");
        }
        // 记录操作流水
        TransferDetailsUtil.batchLogDetails(Long.parseLong(RequestContext.get().getUserId()),
                "D", new Date(), intraBillArray);
    }
}
