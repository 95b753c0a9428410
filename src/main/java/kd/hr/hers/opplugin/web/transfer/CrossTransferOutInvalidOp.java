/*
 * Invalidates cross-organization transfer-out bills. onPreparePropertys loads the fields that the
 * later steps read and write. beginOperationTransaction picks the bills to invalidate and marks
 * each one. It hands them to TransferFileHelper in one batch and, unless the operation key is
 * "invalidexternal", invalidates their linked transfer-in bills. It then saves the bills to
 * "hers_crosstransferbill". endOperationTransaction writes back intention bills with "B", again
 * only for keys other than "invalidexternal". The two static helpers are also called by
 * CrossTransferOutRevokeOp.
 */
package kd.hr.hers.opplugin.web.transfer;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.transfer.event.TransferFileHelper;

/**
 * 跨组织调配作废操作
 */
public class CrossTransferOutInvalidOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        prepareInvalidProps(e);
    }


    /**
     * This is static so the revoke plugin can load the same field list. A field missing from this
     * list is not loaded onto the entities read in the transaction, such as auditstatus or
     * transferinbill.
     */
    public static void prepareInvalidProps(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("transferstatus");
        e.getFieldKeys().add("transfertype");
        e.getFieldKeys().add("auditstatus");
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("isjobchange");
        e.getFieldKeys().add("isexception");

        e.getFieldKeys().add("isoverdue");
        e.getFieldKeys().add("inisoverdue");
        e.getFieldKeys().add("outisoverdue");
        e.getFieldKeys().add("transferinbill");
        e.getFieldKeys().add("inbillno");

        e.getFieldKeys().add("bjob");
        e.getFieldKeys().add("ajob");
        e.getFieldKeys().add("intention");

    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        DynamicObjectCollection crossBillsToInvalid = new DynamicObjectCollection();
        for (DynamicObject billDy : bills) {
            // 同步作废时，按审批状态判断调配单是否允许作废，不允许的跳过
            if (e.getOperationKey().equals("invalidexternal")) {
                // For the "invalidexternal" key, a bill whose audit status is not B, C or D is
                // neither marked nor passed to the batch. For example, a bill in status "A" is
                // skipped.
                String auditStatus = billDy.getString("auditstatus");
                if (!isBillCanInvalid(auditStatus)) {
                    continue;
                }
                // The exception flag is set only on bills that pass the audit check under the
                // external key.
                billDy.set("isexception", '1');
            }

            crossBillsToInvalid.add(billDy);
            // Each bill gets its invalid status here, before the batch call, because both steps
            // run on the same objects that the final save writes.
            TransferFileHelper.setInvalidStatus(billDy);

        }
        // The array is sized to the collection so that toArray fills it exactly. If no bill
        // qualifies, the batch still runs with an empty array.
        DynamicObject[] crossoutBillsArray = new DynamicObject[crossBillsToInvalid.size()];
        TransferFileHelper.batchAbandonTransferCrossOut(crossBillsToInvalid.toArray(crossoutBillsArray), e.getOperationKey());

        // 非同步作废时，一并作废关联的调配入职单
        if (!"invalidexternal".equals(e.getOperationKey())) {
            abandonInBills(bills);
        }

        // This saves the whole event array, so bills skipped by the audit check are saved too.
        // Changes made by the helpers above are written here.
        new HRBaseServiceHelper("hers_crosstransferbill")
            .save(bills);

    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        if (!HRStringUtils.equals("invalidexternal", e.getOperationKey())) {
            TransferSaveOp.writeBackIntenbill(e, "B");
        }
    }

    /**
     * 根据调配单审批状态判断是否可以进行调配作废
     */
    public static boolean isBillCanInvalid(String auditStatus) {
        // Returns true only for audit status "B", "D" or "C". Any other value, such as "A", gives
        // false.
        return HRStringUtils.equals("B", auditStatus) || HRStringUtils.equals("D", auditStatus)
            || HRStringUtils.equals("C", auditStatus);
    }

    /**
     * 作废调配单关联的调配入职单
     * 
     * @param bills 调配单
     */
    public static void abandonInBills(DynamicObject[] bills) {
        // The ids are gathered into one list so the transfer-in bills are invalidated in a single
        // batch call.
        List<Long> inBillIds = new ArrayList<>();

        for (DynamicObject bill : bills) {
            long inBillId = bill.getLong("transferinbill");
            // An id of 0 means the bill has no linked transfer-in bill, so it is left out. The
            // list may end up empty.
            if (0L != inBillId) {
                inBillIds.add(inBillId);
            }
        }
        TransferFileHelper.batchInvokeCrossinInvalidOp(inBillIds);
    }

}
