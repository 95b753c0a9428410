/*
 * Handles the case where the workflow approves a cross-company transfer-in bill. It marks the
 * first bill as approved and fetches its paired transfer-out bill. TransferFileHelper then decides
 * from the two bills whether the transfer takes effect now. If not, both bills are set to the
 * approved, not-yet-effective state. Each bill is then saved through its own entity helper, and a
 * transfer detail is logged against the in bill.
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
import kd.hr.hers.opplugin.web.transfer.CrossTransferInSubmitListOp;

/**
 * 跨公司调入审批单通过时
 */


public class TransferInWFAuditPassOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        CrossTransferInSubmitListOp.setTranInSubmitProperties(e);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        DynamicObject[] objects = e.getDataEntities();
        DynamicObject inBill = objects[0];

        //调入
        HRBaseServiceHelper tranInServiceHelper = new HRBaseServiceHelper("hers_transferinbill");
        //调出
        HRBaseServiceHelper tranOutServiceHelper = new HRBaseServiceHelper("hers_crosstransferbill");

        //审核成功
        inBill.set("auditstatus","C");
        //获取调出单
        DynamicObject outBill = TransferFileHelper.getOutbyIn(inBill);
        //是否需要立即生效的调动
        if(TransferFileHelper.isCrossBillShouldEffect(inBill,outBill)){
            //调动生效
            TransferFileHelper.doEffectCrossBill(outBill,inBill);
        }else{
            //未生效-调出单、调入单设置为：已审批
            TransferFileHelper.setNotEffectStatusIn(outBill,inBill);
        }
        // Both bills are saved after the branch because each helper above receives both bills. The
        // out bill was fetched here rather than passed in as one of the operation's data entities,
        // so it is saved explicitly.
        tranInServiceHelper.saveOne(inBill);
        tranOutServiceHelper.saveOne(outBill);

        // The detail is logged only after both saves, and it is keyed by the in bill's primary
        // key.
        TransferDetailsUtil.logDetailsNotran(
                Long.parseLong(RequestContext.get().getUserId()),
                "D",
                new Date(),
                (Long) inBill.getPkValue(),
                1,
                inBill.getDynamicObject("transfertype").getLong("id")
                );
    }
}
