/*
 * Voids cross-company transfer-in bills inside the operation transaction. Each bill gets its void
 * status through TransferFileHelper, and the whole batch is abandoned with the operation key.
 * Unless the key is invalidexternal, the linked transfer-out bills are voided as well. The
 * in-bills are then saved through the hers_transferinbill service helper, and
 * setInvalidPrepareProp's field list is also used by the revoke plugin.
 */
package kd.hr.hers.opplugin.web.transfer;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hers.business.transfer.event.TransferFileHelper;

/**
 * 调入作废
 */
public class CrossTransferInInvalidOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        setInvalidPrepareProp(e);
    }

    /**
     * 设置终止或作废时可能需要用到的数据字段
     *
     * @param e PreparePropertysEventArgs
     */
    public static void setInvalidPrepareProp(PreparePropertysEventArgs e) {
        // Public and static so CrossTransferInRevokeOp loads the same fields; transferbill is the
        // field abandonOutBills reads, and isexception is the one the external void writes.
        e.getFieldKeys().add("transferstatus");
        e.getFieldKeys().add("transfertype");
        e.getFieldKeys().add("auditstatus");
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("isjobchange");
        e.getFieldKeys().add("isexception");
        e.getFieldKeys().add("isoverdue");
        e.getFieldKeys().add("bjob");
        e.getFieldKeys().add("ajob");
        e.getFieldKeys().add("transferbill");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        // Every loaded bill lands in this collection with no filtering, so it holds the same bills
        // as the array.
        DynamicObjectCollection billsToInvalid = new DynamicObjectCollection();
        for (DynamicObject billDy : bills) {
            // 外部作废时，异动单被打上异常异动的标签。
            if (e.getOperationKey().equals("invalidexternal")) {
                billDy.set("isexception", '1');
            }
            billsToInvalid.add(billDy);
            TransferFileHelper.setInvalidStatus(billDy);
        }
        DynamicObject[] billsToInvalidArray = new DynamicObject[billsToInvalid.size()];
        // Runs after setInvalidStatus has been applied to every bill, so the helper receives the
        // bills already in their void state.
        TransferFileHelper.batchAbandonTransferCrossIn(billsToInvalid.toArray(billsToInvalidArray)
                , e.getOperationKey());
        if (!"invalidexternal".equals(e.getOperationKey())) {
            //非外部作废时，需要把关联的调出单作废。
            abandonOutBills(bills);
        }
        // Saving last persists the status and isexception changes made above on the in-bills.
        HRBaseServiceHelper crossInServiceHelper = new HRBaseServiceHelper("hers_transferinbill");
        crossInServiceHelper.save(billsToInvalid);
    }

    private void abandonOutBills(DynamicObject[] bills) {
        List<Long> outBillIds = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            // One id is taken per in-bill from its transferbill reference, and all of them are
            // voided in a single batch call.
            outBillIds.add(bill.getLong("transferbill"));
        }
        TransferFileHelper.batchInvokeCrossoutInvalidOp(outBillIds);
    }
}
