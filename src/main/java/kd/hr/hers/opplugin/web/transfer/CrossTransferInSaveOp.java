/*
 * Saves cross-company transfer-in bills and keeps their linked transfer-out bills in step. First,
 * saveOutBills queries the out-bills whose transferinbill is one of the in-bill ids, copies the
 * target-side fields from each matching in-bill onto its out-bill and saves them through the
 * hers_crosstransferbill helper. Each in-bill then gets its cross-company values from
 * TransferOpCommon and a detail log entry. saveOutBills is also called by the submit and
 * submit-and-effect plugins.
 */
package kd.hr.hers.opplugin.web.transfer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hers.business.transfer.TransferDetailsUtil;
import kd.hr.hers.business.transfer.event.TransferFileHelper;
import kd.hr.hers.opplugin.validator.transfer.TransferSaveValidator;

/**
 * 保存 或保存并提交服务插件
 */
public class CrossTransferInSaveOp extends AbstractOperationServicePlugIn {
    //查询调出异动时需要的字段
    public final static String OUTBILL_SELECT_PROPERTIES
            = "transferreason,billstatus,auditstatus,ptransferindate,effectdate"
            + ",acompany,aadminorg,aposition,aleader,acity,ahrbu,aworkroleentry,bworkroleentry.bworkrole"
            + ",ajobhrbu,ajobscm,ajob,ajoblevel,ajobgrade,aworkroleentry.aworkrole,appointtype,ahrbu"
            + ",aaffiliateadminorg,aempgroup,aermanfilevid,aermanfileid,intracer"
            + ",isoverdue,isinspection,inspectdeadline,inspectdescription,inspectdurationunit,inspectduration"
            + ",ahrbp,outisoverdue,inisoverdue";

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Same validator as the form submit and submit-and-effect plugins use.
        e.addValidator(new TransferSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        DynamicObject[] bills = evt.getDataEntities();
        // Out-bills are saved before the in-bill loop, so they take the in-bill values as they
        // stood before setTransfInCroComValue ran on them.
        saveOutBills(bills);
        for (DynamicObject billDy : bills) {
            TransferOpCommon.setTransfInCroComValue(billDy);
            // The user id from RequestContext is parsed as a long, so a non-numeric id throws
            // NumberFormatException; the primary key is cast to Long, and transfertype must be set
            // because its id is read directly.
            TransferDetailsUtil.logDetailsNotran(Long.parseLong(RequestContext.get().getUserId())
                    , "A", new Date(), (Long) billDy.getPkValue(),
                    1, billDy.getDynamicObject("transfertype").getLong("id"));
        }
    }

    /**
     * 保存发起方（调出异动）单据
     *
     * @param inBills 调入异动单
     */
    public static void saveOutBills(DynamicObject[] inBills) {
        HRBaseServiceHelper outBillServiceHelper = new HRBaseServiceHelper("hers_crosstransferbill");
        //获取并更新调出异动单
        DynamicObject[] existedOutBills = getAndUpdateOutBills(inBills, outBillServiceHelper);
        // Only a non-null query result is saved, and every returned out-bill is saved whether or
        // not an in-bill was matched to it.
        if (null != existedOutBills) {
            outBillServiceHelper.save(existedOutBills);
        }
    }

    /**
     * 查询并更新与调入异动单关联的调出异动单
     *
     * @param inBills 调入异动单
     * @return 查询到的调出异动单
     */
    private static DynamicObject[] getAndUpdateOutBills(DynamicObject[] inBills
            , HRBaseServiceHelper outBillServiceHelper) {
        List<Long> inBillIds = new ArrayList<>(inBills.length);
        for (DynamicObject inBill : inBills) {
            // These in-bill ids drive an in filter on the out-bills' transferinbill reference.
            inBillIds.add(inBill.getLong("id"));
        }
        //查调入单关联的调出单据。
        QFilter idFilter = new QFilter("transferinbill", "in", inBillIds);
        // Only the fields in OUTBILL_SELECT_PROPERTIES are loaded onto the out-bills; they include
        // outisoverdue, which writeOutBill reads.
        DynamicObject[] outBills = outBillServiceHelper.query(OUTBILL_SELECT_PROPERTIES, new QFilter[]{idFilter});
        for (DynamicObject outBill : outBills) {
            for (DynamicObject inBill : inBills) {
                // Every out-bill is tested against every in-bill, so the cost grows with their
                // product; isLinkedBills decides the pairing, and because writeOutBillERManField
                // runs after writeOutBill, its ahrbu value is the one kept.
                if(TransferFileHelper.isLinkedBills(inBill, outBill)){
                    //关联的调入调出单
                    writeOutBill(outBill, inBill, outBillServiceHelper);
                    writeOutBillERManField(outBill, inBill);
                }
            }
        }
        return outBills;
    }

    /**
     * 把调入异动的数据写给调出异动单
     * @param outBill 调出异动单
     * @param inBill  调入异动单
     * @param outBillServiceHelper 调出异动单的服务助手
     */
    public static void writeOutBill(DynamicObject outBill, DynamicObject inBill,
                              HRBaseServiceHelper outBillServiceHelper) {
        // 从调入异动同步对应字段到调出异动
        // ①调入异动单的“转入公司”同步至调出异动单；
        outBill.set("acompany", HRDyObjectPropUtil.getId(inBill.getDynamicObject("acompany")));
        /*②	调入异动单的“转入部门”同步至调出异动单；*/
        outBill.set("aadminorg", HRDyObjectPropUtil.getId(inBill.getDynamicObject("aadminorg")));
        /*③	调入异动单的“转入岗位”同步至调出异动单；*/
        outBill.set("aposition", HRDyObjectPropUtil.getId(inBill.getDynamicObject("aposition")));
        /*④	调入异动单的“转入直接上级”同步至调出异动单；*/
        outBill.set("aleader", HRDyObjectPropUtil.getId(inBill.getDynamicObject("aleader")));
        /*⑤	调入异动单的“转入城市”同步至调出异动单的“转入城市”；*/
        outBill.set("acity", HRDyObjectPropUtil.getId(inBill.getDynamicObject("acity")));
        // Job HR unit and job scheme are copied the same way, as ids of the in-bill's referenced
        // objects.
        outBill.set("ajobhrbu", HRDyObjectPropUtil.getId(inBill.getDynamicObject("ajobhrbu")));
        outBill.set("ajobscm", HRDyObjectPropUtil.getId(inBill.getDynamicObject("ajobscm")));
        /*		调入异动单的“转入职位”同步至调出异动单；*/
        outBill.set("ajob", HRDyObjectPropUtil.getId(inBill.getDynamicObject("ajob")));
        /*		调入异动单的“转入职等”同步至调出异动单的“转入职等”；*/
        outBill.set("ajoblevel", HRDyObjectPropUtil.getId(inBill.getDynamicObject("ajoblevel")));
        /*		调入异动单的“转入职级”同步至调出异动单的“转入职级”；*/
        outBill.set("ajobgrade", HRDyObjectPropUtil.getId(inBill.getDynamicObject("ajobgrade")));
	    /*	调入异动单的“转入人力业务单元”同步至调出异动单的“转入人力业务单元”*/
        outBill.set("ahrbu", inBill.getDynamicObject("ahrbu"));
        /*		调入异动单的“聘任类型”同步至调出异动单的“聘任类型”；*/
        outBill.set("appointtype", HRDyObjectPropUtil.getId(inBill.getDynamicObject("appointtype")));
        /*		调入异动单的“调岗原因”同步至调出异动单的“调岗原因”；*/
        outBill.set("transferreason", HRDyObjectPropUtil.getId(inBill.getDynamicObject("transferreason")));
        // Tracer and HRBP follow the same id-copy rule as the fields above.
        outBill.set("intracer", HRDyObjectPropUtil.getId(inBill.getDynamicObject("intracer")));
        outBill.set("ahrbp", HRDyObjectPropUtil.getId(inBill.getDynamicObject("ahrbp")));
        /*		调入异动单的“转入日期”同步至调出异动单的“转入日期”；*/
        outBill.set("ptransferindate", inBill.getDate("ptransferindate"));
        /*		调入异动单的“是否超期转岗”同步至调出异动单的“调入是否超期转岗”；*/
        outBill.set("inisoverdue", inBill.get("isoverdue"));
        /*
          如果调入异动单的“是否超期转岗”为是/或者调出异动单的“调出是否超期转岗”为是 ==>调出异动单的“是否超期转岗”为是*/
        if (inBill.getBoolean("isoverdue") || outBill.getBoolean("outisoverdue")) {
            // Example: in-bill isoverdue false and out-bill outisoverdue true gives 1; only when
            // both are false does it become 0.
            outBill.set("isoverdue", 1);
        } else {
            outBill.set("isoverdue", 0);
        }
        /* 调入异动单的“是否试岗”同步至调出异动单的“试岗”*/
        outBill.set("isinspection", inBill.getBoolean("isinspection"));
	    /* 调入异动单的“试岗截止日期”同步至调出异动单的“试岗截止日期”*/
        outBill.set("inspectdeadline", inBill.getDate("inspectdeadline"));
		/*                 调入异动单的“试岗说明”同步至调出异动单的“试岗说明”
                           调入异动单的“试岗期”同步至调出异动单的“试岗期”
                           调入异动单的“试岗单位”同步至调出异动单的“试岗单位”*/
        outBill.set("inspectdescription", inBill.getString("inspectdescription"));
        // Duration and its unit are copied together with the deadline and description, so all
        // inspection values on the out-bill come from the same in-bill.
        outBill.set("inspectduration", inBill.getInt("inspectduration"));
        outBill.set("inspectdurationunit", inBill.getString("inspectdurationunit"));
    }

    /**
     * 把调入异动的员工关系信息字段写给调出异动单
     *
     * @param outBill 调出单Dy
     * @param inBill  调入单Dy
     */
    private static void writeOutBillERManField(DynamicObject outBill, DynamicObject inBill) {
        // The three organisation-side fields are first read as referenced objects and stored as
        // ids; if any read throws ClassCastException, the catch rewrites all three with getLong,
        // overwriting any already set.
        try {
            outBill.set("ahrbu", HRDyObjectPropUtil.getId(inBill.getDynamicObject("ahrbu")));
            outBill.set("aaffiliateadminorg", HRDyObjectPropUtil.getId(inBill.getDynamicObject("aaffiliateadminorg")));
            outBill.set("aempgroup", HRDyObjectPropUtil.getId(inBill.getDynamicObject("aempgroup")));
        } catch (ClassCastException e) {
            // 字段值不是DynamicObject时，直接按主键读取
            outBill.set("ahrbu", inBill.getLong("ahrbu"));
            outBill.set("aaffiliateadminorg", inBill.getLong("aaffiliateadminorg"));
            outBill.set("aempgroup", inBill.getLong("aempgroup"));
        }
        // The file id and version id are copied as a pair outside the try, so they are written on
        // both paths.
        outBill.set("aermanfileid", inBill.getLong("aermanfileid"));
        outBill.set("aermanfilevid", inBill.getLong("aermanfilevid"));
    }
}
