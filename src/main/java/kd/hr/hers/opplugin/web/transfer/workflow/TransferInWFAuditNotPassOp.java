/*
 * Handles the case where the workflow rejects a cross-company transfer-in bill. Inside the
 * operation transaction it marks the first bill as rejected and revoked. It then revokes the
 * transfer-in, invalidates the linked transfer-out bill and saves the transfer-in bill. The fields
 * that are loaded come from the shared transfer-in submit property setup.
 */
package kd.hr.hers.opplugin.web.transfer.workflow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.transfer.event.TransferFileHelper;
import kd.hr.hers.opplugin.web.transfer.CrossTransferInSubmitListOp;

/**
 * 跨公司调入审批单不通过时
 */


public class TransferInWFAuditNotPassOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        CrossTransferInSubmitListOp.setTranInSubmitProperties(e);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        DynamicObject[] objects = e.getDataEntities();
        DynamicObject billDy = objects[0];

        HRBaseServiceHelper transferServiceHelper = new HRBaseServiceHelper("hers_transferinbill");

        //审批状态为E审核不通过
        billDy.set("auditstatus","E");
        //业务单据状态为：已撤销
        billDy.set("transferstatus","3");

        //撤销调动
        TransferFileHelper.batchRevokeTransferCrossIn(new DynamicObject[]{billDy});
        //失效调出单
        List<Long> outBillIds = new ArrayList<>();
        // The linked out bill id comes from the transferbill field. It is wrapped in a one-element
        // list because the invalidation helper takes a batch of ids.
        outBillIds.add(billDy.getLong("transferbill"));
        TransferFileHelper.batchInvokeCrossoutInvalidOp(outBillIds);

        // The status changes above are persisted only by this single save, which runs after both
        // helper calls.
        transferServiceHelper.saveOne(billDy);
    }
}
