/*
 * Handles the invalidate operation on transfer bills. onPreparePropertys loads the fields the
 * transaction needs, and beginOperationTransaction updates every bill before passing the whole
 * batch to TransferFileHelper. After the transaction, endOperationTransaction writes back linked
 * intention bills with status "B" through TransferSaveOp.writeBackIntenbill. prepareInvalidProps
 * is public and static so TransferRevokeOp loads the same field set.
 */
package kd.hr.hers.opplugin.web.transfer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hers.business.transfer.event.TransferFileHelper;

/**
 * 作废操作插件
 */
public class TransferInvalidOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        prepareInvalidProps(e);
    }

    /**
     * 作废预加载字段
     *
     * @param e
     */
    public static void prepareInvalidProps(PreparePropertysEventArgs e) {
        // The field "intention" is read later by writeBackIntenbill, which skips any bill whose
        // value is 0.
        e.getFieldKeys().add("transferstatus");
        e.getFieldKeys().add("transfertype");
        e.getFieldKeys().add("auditstatus");
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("isjobchange");
        e.getFieldKeys().add("isexception");
        e.getFieldKeys().add("isoverdue");
        e.getFieldKeys().add("inisoverdue");
        e.getFieldKeys().add("outisoverdue");
        e.getFieldKeys().add("bjob");
        e.getFieldKeys().add("ajob");
        e.getFieldKeys().add("intention");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        for (DynamicObject billDy : bills) {
            // 设置状态为作废状态
            TransferFileHelper.setInvalidStatus(billDy);
            // 外部作废操作
            if (e.getOperationKey().equals("invalidexternal")) {
                // 设置异常标识
                billDy.set("isexception", '1');
            }
        }
        // 批量放弃调配
        TransferFileHelper.batchAbandonTransferIntra(bills);
    }

    /**
     * 反写意向单
     *
     * @param e
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        TransferSaveOp.writeBackIntenbill(e, "B");
    }
}
