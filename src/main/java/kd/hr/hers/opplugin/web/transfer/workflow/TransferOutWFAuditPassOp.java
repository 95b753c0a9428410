/*
 * Handles the case where the workflow approves a cross-company transfer-out bill. It marks the
 * first bill as approved and fetches its paired transfer-in bill. It then either makes the
 * transfer take effect immediately or leaves both bills approved but not yet effective, whichever
 * TransferFileHelper decides. Both bills are saved through their own entity helpers. Afterwards a
 * transfer detail is logged against the out bill's primary key and transfer type.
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
 * 跨公司调出审批单通过时
 */


public class TransferOutWFAuditPassOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        TransferSubmitListOp.setTransferSubmitProperties(e);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        DynamicObject[] objects = e.getDataEntities();
        DynamicObject outBill = objects[0];

        //调出
        HRBaseServiceHelper transferServiceHelper = new HRBaseServiceHelper("hers_crosstransferbill");

        //审核成功
        outBill.set("auditstatus","C");
        //获取调入单
        DynamicObject inBill = TransferFileHelper.getInByOut(outBill);
        //是否需要立即生效的调动
        if(TransferFileHelper.isCrossBillShouldEffect(outBill,inBill)){
            //调动生效
            TransferFileHelper.doEffectCrossBill(outBill,inBill);
        }else{
            //未生效-调出单、调入单设置为：已审批
            TransferFileHelper.setNotEffectStatusOut(outBill,inBill);
        }
        // Both bills are saved because the effect and status helpers each receive both of them.
        // The in bill is not one of this operation's data entities.
        transferServiceHelper.saveOne(outBill);
        HRBaseServiceHelper tranInServiceHelper = new HRBaseServiceHelper("hers_transferinbill");
        tranInServiceHelper.saveOne(inBill);

        // This runs after both saves, so the detail is written once the bill states are saved
        // within this transaction.
        TransferDetailsUtil.logDetailsNotran(
                Long.parseLong(RequestContext.get().getUserId()),
                "D",
                new Date(),
                (Long) outBill.getPkValue(),
                1,
                outBill.getDynamicObject("transfertype").getLong("id")
        );
    }
}
