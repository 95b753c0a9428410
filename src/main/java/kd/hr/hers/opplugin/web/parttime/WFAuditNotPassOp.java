/*
 * Workflow audit rejection: only the first bill of the operation gets audit status "E". That bill
 * is written to hers_parttimeapplybill, and then its part-time event is discarded through the
 * batch helper as a one-element array.
 */
package kd.hr.hers.opplugin.web.parttime;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.parttime.event.ParttimeFileHelper;

/**
 * @Description 审核不通过
 */
public class WFAuditNotPassOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // Only auditstatus is loaded, because it is the only field changed.
        fieldKeys.add("auditstatus");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        // Only the first bill is handled; any further bills in the array are left untouched.
        DynamicObject billDy = bills[0];
        HRBaseServiceHelper parttimeServiceHelper = new HRBaseServiceHelper("hers_parttimeapplybill");
        //审核不通过
        billDy.set("auditstatus", "E");
        // The "E" status is written before the event is discarded.
        parttimeServiceHelper.updateOne(billDy);
        //作废兼职事件
        ParttimeFileHelper.batchDiscardParttime(new DynamicObject[]{billDy});
    }

}
