/*
 * List-page submit operation for part-time apply bills. It loads the needed fields and registers
 * ParttimePersonValidator. Inside the transaction it sets both statuses to "B" through
 * ParttimeBillSubmitOp.doSubmit. Only after the transaction ends does it send the batch to
 * ParttimeFileHelper.batchSubmitParttime and save the bills to hers_parttimeapplybill.
 */
package kd.hr.hers.opplugin.web.parttime;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.parttime.event.ParttimeFileHelper;
import kd.hr.hers.opplugin.validator.parttime.ParttimePersonValidator;

/**
 * @Description 人员兼职申请单-提交-列表
 */
public class ParttimeBillSubmitListOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // A shorter list than the submit-and-effect operations: dependency, dependencytype, hrbu,
        // workrole, isconpos and eventeffectdate are not loaded.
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
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Adds the same ParttimePersonValidator used by the submit-and-effect list operation.
        e.addValidator(new ParttimePersonValidator());
    }

    /**
     * 提交
     * @param e
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Only sets the "B" statuses; unlike the form-page submit, no ids are assigned and no
        // events are sent here.
        ParttimeBillSubmitOp.doSubmit(e);
    }


    /**
     * 事务结束时发送提交事件并保存单据
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        //把兼职单发送到事件
        DynamicObject[] bills = e.getDataEntities();
        //按批发送提交事件
        ParttimeFileHelper.batchSubmitParttime(bills);
        //保存单据
        HRBaseServiceHelper partBillHelper = new HRBaseServiceHelper("hers_parttimeapplybill");
        // The save runs after the submit events are sent, outside the operation transaction, so
        // the "B" statuses set in doSubmit are written here.
        partBillHelper.save(bills);
    }
}
