/*
 * Handles submitting transfer bills from the list view. It loads a broad set of fields and
 * registers TransferPersonValidator. Inside the transaction it runs the same logic as
 * TransferSubmitOp.doSubmit, and afterwards it writes back intention bills with status "D". Unlike
 * TransferSubmitOp, it extends HRDataBaseOp, adds neither the save nor the intention validator,
 * and does not create ids for bills whose primary key is 0 before submitting.
 */
package kd.hr.hers.opplugin.web.transfer;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.opplugin.validator.transfer.TransferPersonValidator;

/**
 * 变更人员调配单提交操作插件(列表)
 */
public class TransferSubmitListOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The field list is kept in a public static method so another plugin can load the
        // identical set.
        setTransferSubmitProperties(e);
    }


    /**
     * 调配单提交预加载字段
     * @param e
     */
    public static void setTransferSubmitProperties(PreparePropertysEventArgs e) {
        // The keys fall into groups: status fields, before-values prefixed b, after-values
        // prefixed a, planned values prefixed ap, inspection settings, dates, overdue flags and
        // the intention link. The submit path reads ptransferoutdate for the overdue flags, and
        // intention and billno for the write-back. It writes auditstatus, billstatus,
        // transferstatus and the three overdue flags, so those keys have to stay in the list.
        e.getFieldKeys().add("transferstatus");
        e.getFieldKeys().add("transfertype");
        e.getFieldKeys().add("person");
        e.getFieldKeys().add("bdepemp");
        e.getFieldKeys().add("auditstatus");
        e.getFieldKeys().add("billstatus");
        e.getFieldKeys().add("bcompany");
        e.getFieldKeys().add("badminorg");
        e.getFieldKeys().add("bposition");
        e.getFieldKeys().add("bleader");
        e.getFieldKeys().add("acompany");
        e.getFieldKeys().add("aadminorg");
        e.getFieldKeys().add("aposition");
        e.getFieldKeys().add("aleader");
        e.getFieldKeys().add("apcompany");
        e.getFieldKeys().add("apadminorg");
        e.getFieldKeys().add("apposition");
        e.getFieldKeys().add("apleader");
        e.getFieldKeys().add("isinspection");
        e.getFieldKeys().add("inspectduration");
        e.getFieldKeys().add("inspectdurationunit");
        e.getFieldKeys().add("inspectdeadline");
        e.getFieldKeys().add("ajobhrbu");
        e.getFieldKeys().add("ajobscm");
        e.getFieldKeys().add("ajob");
        e.getFieldKeys().add("ajoblevel");
        e.getFieldKeys().add("ajobgrade");
        e.getFieldKeys().add("bjobhrbu");
        e.getFieldKeys().add("bjobscm");
        e.getFieldKeys().add("bjob");
        e.getFieldKeys().add("bjoblevel");
        e.getFieldKeys().add("bjobgrade");
        e.getFieldKeys().add("lastworkday");
        e.getFieldKeys().add("lastworkday");
        e.getFieldKeys().add("transferreason");
        e.getFieldKeys().add("tracer");
        e.getFieldKeys().add("ahrbp");
        e.getFieldKeys().add("appointtype");
        e.getFieldKeys().add("bemployee");
        e.getFieldKeys().add("org");
        e.getFieldKeys().add("creator");
        e.getFieldKeys().add("createtime");
        e.getFieldKeys().add("outbillno");
        e.getFieldKeys().add("transferinbill");
        e.getFieldKeys().add("apcity");
        e.getFieldKeys().add("barcode");
        e.getFieldKeys().add("ptransferindate");
        // ptransferoutdate alone drives all three overdue flags through
        // TransferOpCommon.setTransfInComValue on this path; ptransferindate is not consulted
        // there.
        e.getFieldKeys().add("ptransferoutdate");
        e.getFieldKeys().add("effectdate");
        e.getFieldKeys().add("eventeffectdate");
        e.getFieldKeys().add("transferoutdate");
        e.getFieldKeys().add("bcity");
        e.getFieldKeys().add("acity");
        e.getFieldKeys().add("bdepemp");
        e.getFieldKeys().add("bcmpemp");
        e.getFieldKeys().add("bworkroleentry");
        e.getFieldKeys().add("aworkroleentry");
        e.getFieldKeys().add("billno");
        // 调入单号
        e.getFieldKeys().add("inbillno");
        e.getFieldKeys().add("isjobchange");
        // 调出/调入组织审批超期、调配超期
        e.getFieldKeys().add("outisoverdue");
        e.getFieldKeys().add("inisoverdue");
        e.getFieldKeys().add("isoverdue");
        e.getFieldKeys().add("isexception");
        e.getFieldKeys().add("bhrbu");
        e.getFieldKeys().add("baffiliateadminorg");
        e.getFieldKeys().add("bempgroup");
        e.getFieldKeys().add("bermanfileid");
        e.getFieldKeys().add("bermanfilevid");
        e.getFieldKeys().add("ahrbu");
        e.getFieldKeys().add("aaffiliateadminorg");
        e.getFieldKeys().add("aempgroup");
        e.getFieldKeys().add("aermanfileid");
        e.getFieldKeys().add("aermanfilevid");
        e.getFieldKeys().add("description");
        e.getFieldKeys().add("adepemp");
        e.getFieldKeys().add("acmpemp");
        e.getFieldKeys().add("aemployee");
        e.getFieldKeys().add("bworkroleentry");
        e.getFieldKeys().add("bworkrole");
        e.getFieldKeys().add("aworkrole");
        e.getFieldKeys().add("aworkroleentry");
        e.getFieldKeys().add("inspectdescription");
        e.getFieldKeys().add("isconpos");
        // 意向单
        e.getFieldKeys().add("intention");
    }

    /**
     * 添加校验器
     *
     * @param e 事件对象
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Only the person validator runs for the list submit.
        e.addValidator(new TransferPersonValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        // The base transaction step runs first, then doSubmit updates statuses, flags and history
        // for the whole batch.
        super.beginOperationTransaction(evt);
        // 该操作插件调用相关的提交事务业务处理方法
        TransferSubmitOp.doSubmit(evt);
    }

    /**
     * 反写意向单
     *
     * @param e
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // Linked intention bills receive the same "D" status as with a form submit.
        super.endOperationTransaction(e);
        // 提交后反写意向单状态
        TransferSaveOp.writeBackIntenbill(e, "D");
    }
}
