/*
 * Handles the case where the workflow approves an intra-company transfer bill. The first bill is
 * marked as approved. Its planned transfer-out date then decides which path it takes. If that date
 * is due, the bill is marked effective, stamped with the current time and made effective.
 * Otherwise it gets a pending status. The bill is then saved, and a transfer detail is logged.
 */
package kd.hr.hers.opplugin.web.transfer.workflow;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.transfer.TransferDetailsUtil;
import kd.hr.hers.business.transfer.event.TransferFileHelper;
import kd.hr.hers.opplugin.web.transfer.TransferSubmitListOp;

/**
 * 公司内调动审批单通过时
 */


public class TransferWFAuditPassOp extends HRDataBaseOp {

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

        // 审批状态为C审核通过
        billDy.set("auditstatus","C");
        // The planned out date alone decides whether the transfer takes effect during this
        // approval.
        Date plannedOutDate = billDy.getDate("ptransferoutdate");
        // 根据生效日期操作
        if(TransferFileHelper.isTimeToEffect(plannedOutDate)) {
            // 已到生效日期：业务单据状态为已生效，并执行调动生效
            billDy.set("transferstatus", "2");
            // The effect date is set before effectTransfer runs, so that call receives a bill that
            // already carries it.
            billDy.set("eventeffectdate", new Date());
            TransferFileHelper.effectTransfer(billDy);
        } else {
            // When the date is not yet due, effectTransfer is not called and no effect date is set
            // here.
            billDy.set("transferstatus", "4");
        }

        transferServiceHelper.saveOne(billDy);
        // The detail is logged after the save and keyed by the bill's primary key and transfer
        // type id.
        TransferDetailsUtil.logDetailsNotran(
                Long.parseLong(RequestContext.get().getUserId()),
                "D",
                new Date(),
                (Long) billDy.getPkValue(),
                1,
                billDy.getDynamicObject("transfertype").getLong("id")
        );
    }
}
