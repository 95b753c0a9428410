/*
 * Runs the submit operation for transfer-in bills launched from the list.
 * setTranInSubmitProperties names the fields the operation loads onto each bill, which doSubmit
 * and the helpers it calls then read and write. It is public and static because the list
 * submit-and-effect plugin reuses it. Validation uses TransferInPersonValidator, and the work
 * itself is delegated to CrossTransferInSubmitOp.doSubmit.
 */
package kd.hr.hers.opplugin.web.transfer;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.opplugin.validator.transfer.TransferInPersonValidator;

/**
 * 列表 跨公司转岗调入 提交按钮操作插件
 */
public class CrossTransferInSubmitListOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        setTranInSubmitProperties(e);
    }

    public static void setTranInSubmitProperties(PreparePropertysEventArgs e) {
        // doSubmit sets transferstatus, auditstatus and billstatus on every bill, and
        // doSubmitAndEffect sets the last two.
        e.getFieldKeys().add("transferstatus");
        e.getFieldKeys().add("transfertype");
        e.getFieldKeys().add("person");
        e.getFieldKeys().add("bdepemp");
        e.getFieldKeys().add("auditstatus");
        e.getFieldKeys().add("billstatus");
        //公司
        e.getFieldKeys().add("bcompany");
        //部门
        e.getFieldKeys().add("badminorg");
        e.getFieldKeys().add("bposition");
        e.getFieldKeys().add("bleader");
        // The a-prefixed company, department, position and leader keys are the ones writeOutBill
        // copies to the linked out-bill as ids.
        e.getFieldKeys().add("acompany");
        e.getFieldKeys().add("aadminorg");
        e.getFieldKeys().add("aposition");
        e.getFieldKeys().add("aleader");
        e.getFieldKeys().add("apcompany");
        e.getFieldKeys().add("apadminorg");
        e.getFieldKeys().add("apposition");
        e.getFieldKeys().add("apleader");
        //试岗信息
        e.getFieldKeys().add("isinspection");
        e.getFieldKeys().add("inspectduration");
        e.getFieldKeys().add("inspectdurationunit");
        e.getFieldKeys().add("inspectdeadline");
        e.getFieldKeys().add("inspectdescription");
        // The a-side job unit, scheme, job, level and grade are likewise copied to the out-bill.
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
        // transferreason, ahrbp and appointtype are also copied to the out-bill by writeOutBill.
        e.getFieldKeys().add("transferreason");
        e.getFieldKeys().add("tracer");
        e.getFieldKeys().add("ahrbp");
        e.getFieldKeys().add("appointtype");
        e.getFieldKeys().add("bemployee");
        e.getFieldKeys().add("org");
        e.getFieldKeys().add("creator");
        e.getFieldKeys().add("createtime");
        //单据编号
        e.getFieldKeys().add("outbillno");
        e.getFieldKeys().add("transferbill");
        e.getFieldKeys().add("apcity");
        e.getFieldKeys().add("barcode");
        //日期字段
        e.getFieldKeys().add("ptransferindate");
        e.getFieldKeys().add("ptransferoutdate");
        e.getFieldKeys().add("effectdate");
        e.getFieldKeys().add("eventeffectdate");
        e.getFieldKeys().add("transferoutdate");
        //工作城市
        e.getFieldKeys().add("bcity");
        e.getFieldKeys().add("acity");
        e.getFieldKeys().add("bdepemp");
        e.getFieldKeys().add("bcmpemp");
        e.getFieldKeys().add("bworkroleentry");
        e.getFieldKeys().add("aworkroleentry");
        e.getFieldKeys().add("billno");
        e.getFieldKeys().add("inbillno");
        e.getFieldKeys().add("isjobchange");
        e.getFieldKeys().add("bhrbu");
        e.getFieldKeys().add("baffiliateadminorg");
        //bempgroup	人员组
        e.getFieldKeys().add("bempgroup");

        //bermanfileid人档档案主键
        e.getFieldKeys().add("bermanfileid");
        //bermanfilevid人档档案版本主键
        e.getFieldKeys().add("bermanfilevid");

        // ahrbu, aaffiliateadminorg and aempgroup are read by writeOutBillERManField either as
        // objects or as raw ids. aermanfileid and aermanfilevid are copied as a pair, so keep both
        // keys.
        e.getFieldKeys().add("ahrbu");

        e.getFieldKeys().add("aaffiliateadminorg");
        //aempgroup	人员组
        e.getFieldKeys().add("aempgroup");
        // aermanfileid人档档案主键
        e.getFieldKeys().add("aermanfileid");
        //aermanfilevid人档档案版本主键
        e.getFieldKeys().add("aermanfilevid");
        e.getFieldKeys().add("description");
        //是否超期转岗
        e.getFieldKeys().add("isoverdue");
        // isexception is the flag the external void sets on a bill.
        e.getFieldKeys().add("isexception");

        e.getFieldKeys().add("adepemp");
        e.getFieldKeys().add("acmpemp");
        e.getFieldKeys().add("aemployee");
        //工作角色
        e.getFieldKeys().add("bworkroleentry");
        e.getFieldKeys().add("bworkrole");
        e.getFieldKeys().add("aworkrole");
        e.getFieldKeys().add("aworkroleentry");
        //合同定岗
        e.getFieldKeys().add("isconpos");
        // 转岗意向
        e.getFieldKeys().add("intention");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Uses TransferInPersonValidator, while the form submit plugin uses TransferSaveValidator.
        e.addValidator(new TransferInPersonValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        // Shares the whole submit flow with the form plugin through the static doSubmit.
        CrossTransferInSubmitOp.doSubmit(evt);
    }
}
