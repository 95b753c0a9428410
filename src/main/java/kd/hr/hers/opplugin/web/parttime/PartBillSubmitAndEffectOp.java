/*
 * Form-page submit-and-effect operation for part-time apply bills. It loads the fields the
 * part-time helper reads. Inside the transaction it sets both the audit status and the bill status
 * to "C". It then passes the whole batch to ParttimeFileHelper.batchSubmitAndEffectParttime. The
 * static doSubmitAndEffect is also called by the list-page operation.
 */
package kd.hr.hers.opplugin.web.parttime;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.parttime.event.ParttimeFileHelper;

/**
 * @Description 人员兼职申请单-提交并生效-界面
 */
public class PartBillSubmitAndEffectOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // These fields must be loaded because the helper reads them from the bills; the list-page
        // operation uses the same list.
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
        fieldKeys.add("eventeffectdate");
    }

    /**
     * 提交并生效
     * @param e
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // All the work is in the static method, so the list page can reuse it without creating
        // this plugin.
        doSubmitAndEffect(e);
    }

    /**
     * @Description 提交并生效
     * @param e
     */
    public static void doSubmitAndEffect(BeginOperationTransactionArgs e){
        //把兼职单发送到事件
        DynamicObject[] bills = e.getDataEntities();
        // Both statuses are set before the helper runs, so the helper receives bills already
        // marked "C"; an empty batch reaches the helper unchanged.
        for (DynamicObject billDy : bills) {
            billDy.set("auditstatus", "C");
            billDy.set("billstatus", "C");
        }
        //批量提交并生效事件
        ParttimeFileHelper.batchSubmitAndEffectParttime(bills);
    }
}
