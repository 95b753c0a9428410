/*
 * Handles the case where the workflow rejects a cross-company transfer-out bill, mirroring the
 * transfer-in rejection. The first bill is marked as rejected and revoked, and its transfer-out is
 * revoked. The linked transfer-in bill is then invalidated by id, and the out bill is saved. The
 * fields that are loaded come from the shared transfer submit property setup.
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
import kd.hr.hers.opplugin.web.transfer.TransferSubmitListOp;

/**
 * 跨公司调出审批单不通过时
 */


public class TransferOutWFAuditNotPassOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        TransferSubmitListOp.setTransferSubmitProperties(e);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        DynamicObject[] objects = e.getDataEntities();
        DynamicObject billDy = objects[0];

        HRBaseServiceHelper transferServiceHelper = new HRBaseServiceHelper("hers_crosstransferbill");

        //审批状态为E审核不通过
        billDy.set("auditstatus","E");
        //业务单据状态为：已撤销
        billDy.set("transferstatus","3");
        //撤销调动
        TransferFileHelper.batchRevokeTransferCrossOut(new DynamicObject[]{billDy});
        //失效调入单
        List<Long> inBillIds = new ArrayList<>();
        // The paired in bill id is read from the transferinbill field. It goes into a one-element
        // list because the invalidation helper works on batches.
        inBillIds.add(billDy.getLong("transferinbill"));
        TransferFileHelper.batchInvokeCrossinInvalidOp(inBillIds);

        // A single save at the end persists the statuses set before the helper calls.
        transferServiceHelper.saveOne(billDy);
    }
}
