/*
 * Workflow rejection back to submit: the first bill gets audit status "G" and bill status "A", and
 * is then written to hers_parttimeapplybill. No part-time event helper is called.
 */
package kd.hr.hers.opplugin.web.parttime;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @Description 驳回到提交
 */
public class WFRejectToSubmitOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Both statuses are loaded because both are overwritten below.
        fieldKeys.add("auditstatus");
        fieldKeys.add("billstatus");
    }
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        // Only the first bill is updated; any other bills in the array are left untouched.
        DynamicObject billDy = bills[0];
        //驳回到提交状态
        billDy.set("auditstatus", "G");
        // The bill status returns to "A" while the audit status is set to "G", a value that
        // differs from the "A" the unsubmit operation writes.
        billDy.set("billstatus", "A");
        HRBaseServiceHelper parttimeServiceHelper = new HRBaseServiceHelper("hers_parttimeapplybill");
        // The bill is written straight through the helper inside the transaction.
        parttimeServiceHelper.updateOne(billDy);
    }
}
