/*
 * Handles deletion of transfer bills. Inside the transaction it logs a G entry for each bill, then
 * writes linked intention bills back with code B.
 */
package kd.hr.hers.opplugin.web.transfer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hers.business.transfer.TranIntenWriteBackUtil;
import kd.hr.hers.business.transfer.TransferDetailsUtil;

/**
 * 调动单删除操作插件
 */
public class TransferDeleteOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // transfertype and intention are read in beginOperationTransaction and writeBackIntenbill,
        // so they are loaded here.
        e.getFieldKeys().add("transferstatus");// "调动状态"
        e.getFieldKeys().add("transfertype"); // "类型"
        e.getFieldKeys().add("intention"); // "意向单"
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        // Logs each bill separately with a count of 1 and its transfer type id. Every bill must
        // carry a transfer type, because its id is read without a null check.
        for (DynamicObject billDy : bills) {
            // 记录操作流水
            TransferDetailsUtil.logDetailsNotran(Long.parseLong(RequestContext.get().getUserId()), "G",
                    new Date(), (Long) billDy.getPkValue(), 1, billDy.getDynamicObject("transfertype").getLong("id"));
        }
        writeBackIntenbill(e);
    }

    /**
     * 回写关联意向单
     *
     * @param e
     */
    private void writeBackIntenbill(BeginOperationTransactionArgs e) {
        DynamicObject[] billObjects = e.getDataEntities();
        // 关联的意向单id
        List<Long> intenBills = new ArrayList<>();
        // 意向单id-调动单ID
        Map<Long, Long> transferBillIdMap = new HashMap<>();
        // 意向单id-调动单billno
        Map<Long, String> transferBillNoMap = new HashMap<>();

        for (DynamicObject billObject : billObjects) {
            long intenBillId = billObject.getLong("intention");
            // Bills without an intention (id 0) are skipped. If two bills share an intention, its
            // id is added to the list twice, while each map keeps the id and number of the later
            // bill.
            if ( intenBillId!= 0L) {
                intenBills.add(intenBillId);
                long transferBillId = billObject.getLong("id");
                transferBillIdMap.put(intenBillId, transferBillId);
                String transferBillNo = billObject.getString("billno");
                transferBillNoMap.put(intenBillId, transferBillNo);
            }
        }
        // An empty list is still passed when no bill has an intention.
        TranIntenWriteBackUtil.writeBackInten(intenBills, transferBillIdMap, transferBillNoMap, "B");
    }
}
