/*
 * Handles the case where the workflow rejects an intra-company transfer bill. Inside the operation
 * transaction the first bill is marked as rejected and revoked, and its transfer is revoked
 * through TransferFileHelper. The bill is then saved. Unlike the cross-company case, there is no
 * paired bill to invalidate.
 */
package kd.hr.hers.opplugin.web.transfer.workflow;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.transfer.event.TransferFileHelper;
import kd.hr.hers.opplugin.web.transfer.TransferSubmitListOp;

/**
 * 公司内调动审批单不通过时
 */


public class TransferWFAuditNotPassOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        TransferSubmitListOp.setTransferSubmitProperties(e);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        DynamicObject[] objects = e.getDataEntities();
        DynamicObject billDy = objects[0];

        HRBaseServiceHelper transferServiceHelper = new HRBaseServiceHelper("hers_intratransferbill");

        //审批状态为E审核不通过
        billDy.set("auditstatus","E");
        //业务单据状态为：已撤销
        billDy.set("transferstatus", "3");

        // The bill is passed as a one-element array because the revoke helper takes a batch.
        TransferFileHelper.batchRevokeTransferIntra(new DynamicObject[]{billDy});

        transferServiceHelper.saveOne(billDy);
    }
}
