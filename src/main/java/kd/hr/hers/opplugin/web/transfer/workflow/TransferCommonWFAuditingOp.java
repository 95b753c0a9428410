/*
 * Records a transfer detail entry when a transfer bill reaches the workflow auditing step.
 * onPreparePropertys asks for the transfer type field to be loaded. beginOperationTransaction then
 * logs a detail row for the first bill only, using the current user, the current time, the bill's
 * primary key and its transfer type id.
 */
package kd.hr.hers.opplugin.web.transfer.workflow;

import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.transfer.TransferDetailsUtil;

/**
 * 调动单审批时记录调动明细
 */


public class TransferCommonWFAuditingOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // This is needed because the log call below reads transfertype from the bill that was
        // loaded.
        fieldKeys.add("transfertype");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        DynamicObject[] objects = e.getDataEntities();
        DynamicObject billDy = objects[0];
        TransferDetailsUtil.logDetailsNotran(Long.parseLong(RequestContext.get().getUserId()),
                "D",
                new Date(),
                (Long) billDy.getPkValue(),
                1,
                billDy.getDynamicObject("transfertype").getLong("id")
        );
    }

}
