/*
 * List-page submit-and-effect operation for part-time apply bills. It loads the fields needed
 * downstream and registers ParttimePersonValidator. Before the transaction it saves the bills to
 * hers_parttimeapplybill. Inside the transaction it runs
 * PartBillSubmitAndEffectOp.doSubmitAndEffect, which marks the bills "C" and passes them to the
 * part-time helper.
 */
package kd.hr.hers.opplugin.web.parttime;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.opplugin.validator.parttime.ParttimePersonValidator;

/**
 * @Description 人员兼职申请单-提交并生效-列表
 */
public class PartBillSubmitAndEffectListOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Same field list as the form-page PartBillSubmitAndEffectOp; a field left out here is not
        // loaded on the bills handed to the helper.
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

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Adds ParttimePersonValidator to this operation's validators.
        e.addValidator(new ParttimePersonValidator());
    }

    /**
     * 保存
     * @param e
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] bills = e.getDataEntities();
        // An empty batch skips the save.
        if (bills.length != 0){
            HRBaseServiceHelper partBillHelper = new HRBaseServiceHelper("hers_parttimeapplybill");
            // This hook runs before beginOperationTransaction, so the bills are already saved when
            // doSubmitAndEffect changes their statuses and calls the helper.
            partBillHelper.save(bills);
        }
    }

    /**
     * 提交并生效
     * @param e
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Shares the status change and the helper call with the form-page operation, so both pages
        // behave the same inside the transaction.
        PartBillSubmitAndEffectOp.doSubmitAndEffect(e);
    }
}
