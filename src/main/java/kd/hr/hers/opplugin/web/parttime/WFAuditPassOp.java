/*
 * Workflow audit approval for a part-time apply bill. It sets the first bill's audit and bill
 * status to "C" and writes the bill to hers_parttimeapplybill. If
 * ParttimeFileHelper.isTimeToEffect accepts the bill's effect date, it also makes the bill
 * effective and processes the person files. Otherwise only the status update is saved.
 */
package kd.hr.hers.opplugin.web.parttime;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.parttime.event.ParttimeFileHelper;

/**
 * @Description 审核通过/简单流程-审核流程
 */
public class WFAuditPassOp extends HRDataBaseOp{
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // These fields are loaded for the effect and person-file steps; eventeffectdate is not in
        // this list.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("auditstatus");
        fieldKeys.add("billstatus");
        fieldKeys.add("person");
        fieldKeys.add("parttimereason");
        fieldKeys.add("aadminorg");
        fieldKeys.add("aposition");
        fieldKeys.add("acity");
        fieldKeys.add("bjob");
        fieldKeys.add("bjobscm");
        fieldKeys.add("adepemp");
        fieldKeys.add("primarydepemp");
        fieldKeys.add("acompany");
        fieldKeys.add("affiliateadminorg");
        fieldKeys.add("primaryemployee");
        fieldKeys.add("primarycmpemp");
        fieldKeys.add("acmpemp");
        fieldKeys.add("company");
        fieldKeys.add("adminorg");
        fieldKeys.add("position");
        fieldKeys.add("job");
        fieldKeys.add("primarycity");
        fieldKeys.add("blaborreltype");
        fieldKeys.add("blaborrelstatus");
        fieldKeys.add("primaryhrbu");
        fieldKeys.add("primaryaftadminorg");
        fieldKeys.add("primaryempgroup");
        fieldKeys.add("roletype");
        fieldKeys.add("mainpeoincharge");
        fieldKeys.add("effectdate");
        fieldKeys.add("empgroup");
        fieldKeys.add("dependency");
        fieldKeys.add("dependencytype");
        fieldKeys.add("hrbu");
        fieldKeys.add("workrole");
        fieldKeys.add("isconpos");
    }
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        // Only the first bill is processed; any other bills in the array are ignored.
        DynamicObject billDy = bills[0];
        // The effect date is read before the status changes and decides which branch runs.
        Date effectDate = billDy.getDate("effectdate");
        //审核通过
        billDy.set("auditstatus", "C");
        billDy.set("billstatus", "C");
        HRBaseServiceHelper parttimeServiceHelper = new HRBaseServiceHelper("hers_parttimeapplybill");
        // Both branches write the updated bill; only this branch also runs effectParttimeBill and
        // then batchERManFile, in that order.
        if(ParttimeFileHelper.isTimeToEffect(effectDate)){
            // The "C" statuses are stored before the bill is made effective.
            parttimeServiceHelper.updateOne(billDy);
            //生效兼职单
            ParttimeFileHelper.effectParttimeBill(billDy);
            //处理人员档案
            ParttimeFileHelper.batchERManFile(billDy);
        }else{
            //更新单据
            parttimeServiceHelper.updateOne(billDy);
        }
    }
}
