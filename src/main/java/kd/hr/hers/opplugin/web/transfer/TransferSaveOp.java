/*
 * Handles saving transfer bills. It registers TransferSaveValidator and TransferIntenValidator,
 * and inside the transaction it sets each bill's overdue flags and writes a log entry for each
 * bill. After the transaction it writes back linked intention bills. writeBackIntenbill is shared
 * by other plugins: invalidate passes "B", submit passes "D", and save passes null.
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
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hers.business.transfer.TranIntenWriteBackUtil;
import kd.hr.hers.business.transfer.TransferDetailsUtil;
import kd.hr.hers.opplugin.validator.transfer.TransferIntenValidator;
import kd.hr.hers.opplugin.validator.transfer.TransferSaveValidator;

/**
 * 变更人员调配单保存操作插件
 */
public class TransferSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new TransferSaveValidator());
        e.addValidator(new TransferIntenValidator());
    }

    /**
     * 设置超期字段并记录调配日志
     *
     * @param evt
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        DynamicObject[] bills = evt.getDataEntities();
        // For each bill the overdue flags are set before logging. The log entry takes the current
        // user id parsed as a long, action "A", the current time, the bill's primary key, the
        // literal 1 and the id of the bill's transfertype.
        for (DynamicObject billDy : bills) {
            // 设置调出/调入组织审批超期和调配超期
            TransferOpCommon.setTransfInComValue(billDy);
            // 保存时记录调配日志
            TransferDetailsUtil.logDetailsNotran(Long.parseLong(RequestContext.get().getUserId()), "A", new Date(), (Long) billDy.getPkValue(), 1, billDy.getDynamicObject("transfertype").getLong("id"));
        }
    }

    /**
     * 反写意向单
     *
     * @param e
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // Save passes a null status, so the intention bills receive only the id and number of the
        // transfer bill.
        writeBackIntenbill(e, null);
    }

    /**
     * 反写意向单（修改状态和填写调配单编号、调配单 id）
     * @param e
     * @param intenStatus
     */
    public static void writeBackIntenbill(EndOperationTransactionArgs e, String intenStatus) {
        DynamicObject[] billObjects = e.getDataEntities();
        List<Long> intenBills = new ArrayList<>();
        Map<Long, Long> transferBillIdMap = new HashMap<>();
        Map<Long, String> transferBillNoMap = new HashMap<>();
        // Bills with intention 0 are skipped. For the rest, the intention id is mapped to this
        // bill's id and billno. If two bills share one intention id, the id is listed twice and
        // the later bill's id and number replace the earlier ones in both maps.
        for (DynamicObject billObject : billObjects) {
            long intenBillId = billObject.getLong("intention");
            if (intenBillId != 0) {
                intenBills.add(intenBillId);
                long transferBillId = billObject.getLong("id");
                transferBillIdMap.put(intenBillId, transferBillId);
                String transferBillNo = billObject.getString("billno");
                transferBillNoMap.put(intenBillId, transferBillNo);
            }
        }
        // 反写意向单
        TranIntenWriteBackUtil.writeBackInten(intenBills, transferBillIdMap, transferBillNoMap, intenStatus);
    }

}
