/*
 * Submits cross transfer-out bills inside the operation transaction and creates or refreshes a
 * linked transfer-in bill for each one. beginOperationTransaction calls generateIdIfNull and then
 * doSubmit. doSubmit first runs saveInBills so that every out-bill points at an in-bill. It then
 * lets splitSaveAndResubmit divide the bills into billsSave and billsResubmit and hands each group
 * to a different TransferFileHelper call. Only the billsSave group is logged and has its status
 * fields changed. The in-bill copies most fields from the out-bill, but its bill number,
 * transfer-in date, last work day, organisation and job are derived. After the transaction, linked
 * intention bills are written back with code D.
 */
package kd.hr.hers.opplugin.web.transfer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hers.business.transfer.TransferDetailsUtil;
import kd.hr.hers.business.transfer.event.TransferFileHelper;
import kd.hr.hers.opplugin.validator.transfer.TransferIntenValidator;

public class CrossTransferOutSubmitOp extends AbstractOperationServicePlugIn {
    /**
     * Field list read from existing in-bills in getAndUpdateExistedInBills. It includes
     * transferbill, which the query filters on, and the P-side fields and transfer-out date that
     * writeInBillPfield overwrites before those in-bills are saved again.
     */
    public static final String INBILL_SELECT_PROPERTIES = "org,apcompany,transferstatus,creator,createtime,transferreason,outbillno,billstatus,auditstatus,"
            + "apadminorg,apposition,apleader,apcity,barcode,bcompany,transfertype,"
            + "badminorg,bposition,ptransferindate,ptransferoutdate,bleader,bcity,"
            + "bhrbu,baffiliateadminorg,bempgroup,apcompany,"
            + "apadminorg,apleader,apcity,"
            + "acompany,aadminorg,aposition,aleader,acity,ahrbu,aaffiliateadminorg,bdepemp,"
            + "bemployee,bcmpemp,person,bjobhrbu,bjobscm,bjob,bjoblevel,bjobgrade,transferbill,bworkroleentry,"
            + "aworkroleentry,isinspection,inspectduration,inspectdurationunit,inspectdeadline,inspectdescription,"
            + "bworkroleentry.bworkrole,aworkroleentry.aworkrole,billno,appointtype";

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // 意向状态校验
        e.addValidator(new TransferIntenValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Reuses the field list prepared by TransferSubmitListOp instead of declaring a separate
        // one for this operation.
        TransferSubmitListOp.setTransferSubmitProperties(e);
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs evt) {
        // Adds nothing to the base behaviour.
        super.beforeExecuteOperationTransaction(evt);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        // 生成单据id
        TransferSubmitOp.generateIdIfNull(evt);
        doSubmit(evt);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // The base call runs first, then the intention write-back with code D. SubmitAndEffectOp
        // and SubmitAndEffectListOp pass the same code.
        super.endOperationTransaction(e);
        // 回写关联意向单
        TransferSaveOp.writeBackIntenbill(e, "D");
    }

    /**
     * 跨生态调出单提交处理
     *
     * @param evt
     */
    public static void doSubmit(BeginOperationTransactionArgs evt) {
        // 调入单保存操作处理
        DynamicObject[] bills = evt.getDataEntities();
        // saveInBills runs first. This gives new links their transferinbill and inbillno, and
        // gives newly linked out-bills their ptransferindate, before the bills are split and
        // submitted.
        saveInBills(bills);
        // Both collections start empty and are filled from bills by splitSaveAndResubmit.
        DynamicObjectCollection billsSave = new DynamicObjectCollection();
        DynamicObjectCollection billsResubmit = new DynamicObjectCollection();
        TransferSubmitOp.splitSaveAndResubmit(bills, billsSave, billsResubmit);
        // The array has exactly the size of billsSave, so toArray on the next line fills it in
        // place. The same array is logged and updated below, so those steps cover only the
        // billsSave group.
        DynamicObject[] billSaveArray = new DynamicObject[billsSave.size()];
        TransferFileHelper.batchSubmitTransferCrossOut(billsSave.toArray(billSaveArray));
        // Bills in billsResubmit get only this history update. They are not logged, and their
        // status fields keep their current values.
        TransferFileHelper.batchUpdateHisForTransferOut(billsResubmit);
        // 记录操作流水
        TransferDetailsUtil.batchLogDetails(Long.parseLong(RequestContext.get().getUserId()),
                "B", new Date(), billSaveArray);
        // 处理单据字段
        for (DynamicObject billDy : billSaveArray) {
            // 设置单据履历界面需要的字段值
            TransferOpCommon.setTransfOutCroComValue(billDy);
            // The statuses are set after the helper calls and the log. Those calls therefore see
            // the values the bills had before this submit.
            billDy.set("auditstatus", "B");
            billDy.set("billstatus", "B");
            billDy.set("transferstatus", "1");
        }
    }

    /**
     * 保存调入单
     *
     * @param bills
     */
    public static void saveInBills(DynamicObject[] bills) {
        // Helper bound to the hers_transferinbill entity. It is used to build, query and save
        // in-bills.
        HRBaseServiceHelper inBillServiceHelper = new HRBaseServiceHelper("hers_transferinbill");
        DynamicObjectCollection newInBills = new DynamicObjectCollection();
        DynamicObjectCollection outBillsWithInBill = new DynamicObjectCollection();

        // Partitions by isInBillCreated. An out-bill whose transferinbill is 0 gets a newly built
        // in-bill; any other out-bill goes to outBillsWithInBill for a field refresh.
        for (DynamicObject outBill : bills) {
            if (!isInBillCreated(outBill)) {
                newInBills.add(createInbill(outBill, inBillServiceHelper));
            } else {
                // 已有调入单的调出单，稍后同步更新调入单
                outBillsWithInBill.add(outBill);
            }
        }

        // New in-bills are saved before writeBackInBillIds, which copies each one's primary key
        // and billno onto its out-bill. The collection is saved even when it is empty because
        // every out-bill already had an in-bill.
        inBillServiceHelper.save(newInBills);
        writeBackInBillIds(newInBills, bills);
        // 更新已创建的调入单
        DynamicObject[] existedInBill = getAndUpdateExistedInBills(outBillsWithInBill, inBillServiceHelper);
        // Null means no out-bill had an in-bill yet, so there is nothing to save again.
        if (null != existedInBill) {
            inBillServiceHelper.save(existedInBill);
        }
    }

    /**
     * 查询并更新已创建的调入单
     *
     * @param outBillsWithInBill
     * @param inBillServiceHelper
     * @return 修改后的调入单数组
     */
    private static DynamicObject[] getAndUpdateExistedInBills(DynamicObjectCollection outBillsWithInBill, HRBaseServiceHelper inBillServiceHelper) {
        // Returns null for an empty input, which skips the query; saveInBills checks for that
        // null.
        if (0 == outBillsWithInBill.size()) {
            return null;
        }

        List<Long> outBillIds = new ArrayList<>(outBillsWithInBill.size());
        outBillsWithInBill.forEach(outBill -> outBillIds.add(outBill.getLong("id")));
        // Finds in-bills by the out-bill id held in their transferbill field, the same field
        // writeInBill sets when it creates an in-bill.
        QFilter idFilter = new QFilter("transferbill", "in", outBillIds);
        DynamicObject[] inBills = inBillServiceHelper.query(INBILL_SELECT_PROPERTIES, new QFilter[]{idFilter});
        // Every queried in-bill is compared with every out-bill, so the cost is the product of the
        // two counts. An in-bill is updated from each out-bill that isLinkedBills accepts. All
        // queried in-bills are returned, whether or not any of them matched.
        for (DynamicObject inBill : inBills) {
            for (DynamicObject outBill : outBillsWithInBill) {
                if (!TransferFileHelper.isLinkedBills(inBill, outBill)) {
                    continue;
                }
                // 更新调入单
                writeInBillPfield(outBill, inBill);
            }
        }

        return inBills;
    }

    /**
     * 调出单是否已创建调入单
     *
     * @param outBill
     * @return
     */
    private static boolean isInBillCreated(DynamicObject outBill) {
        // An out-bill counts as linked when transferinbill holds a non-zero id. saveInBills uses
        // this test to partition the bills, and writeBackInBillIds uses it to avoid overwriting a
        // link.
        return 0 != outBill.getLong("transferinbill");
    }

    /**
     * 保存成功后回写调入单id
     *
     * @param inBills  已保存的调入单
     * @param outBills 调出单
     */
    private static void writeBackInBillIds(DynamicObjectCollection inBills, DynamicObject[] outBills) {
        for (DynamicObject outBill : outBills) {
            // The cast requires the primary key to be a Long.
            long outBillId = (Long) outBill.getPkValue();
            // Each out-bill scans all new in-bills; for example, out-bill 100 matches the in-bill
            // whose transferbill is 100. The isInBillCreated test skips out-bills that were linked
            // before this call. Once the first match sets transferinbill, it also skips any later
            // in-bill with the same id.
            inBills.forEach(inBill -> {
                // 仅回写尚未关联调入单的调出单
                if (outBillId == inBill.getLong("transferbill")&&!isInBillCreated(outBill)) {
                    // 修正调出单字段
                    outBill.set("transferinbill", inBill.getPkValue());
                    outBill.set("inbillno", inBill.getString("billno"));
                }
            });
        }
    }

    /**
     * 根据调出单构造调入单
     *
     * @param outBill             调出单
     * @param inBillServiceHelper 服务帮助类
     * @return
     */
    private static DynamicObject createInbill(DynamicObject outBill, HRBaseServiceHelper inBillServiceHelper) {
        // Starts from an empty in-bill object from the helper. Nothing is saved here; saveInBills
        // saves the whole batch.
        DynamicObject inBill = inBillServiceHelper.generateEmptyDynamicObject();
        // 写业务字段
        writeInBill(outBill, inBill, inBillServiceHelper);
        // 写<人事经办组织>字段
        writeInBillERManField(outBill, inBill);
        // fillindate and filliner use one timestamp and the current user id. createtime below
        // reads the clock again.
        Date date = new Date();
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        inBill.set("fillindate", date);
        inBill.set("filliner", userId);
        inBill.set("billstatus", "A");
        inBill.set("auditstatus", "A");
        inBill.set("transferstatus", "1");
        // org and ahrbu take the out-bill's ahrbu object, replacing the id that
        // writeInBillERManField just wrote to ahrbu. The order of these calls decides which value
        // stays.
        inBill.set("org", outBill.getDynamicObject("ahrbu"));
        inBill.set("ahrbu", outBill.getDynamicObject("ahrbu"));
        // 基本信息-单据-业务
        inBill.set("createtime", new Date());
        // 调入日期取调出日期
        Date transferInDate = inBill.getDate("ptransferoutdate");
        // The date is read from the in-bill, where writeInBill copied ptransferoutdate, so
        // writeInBill must run first. The out-bill gets the same transfer-in date, and lastworkday
        // is one day earlier: day D gives D minus one.
        inBill.set("ptransferindate", transferInDate);
        outBill.set("ptransferindate", transferInDate);
        inBill.set("lastworkday", HRDateTimeUtils.addDay(transferInDate, -1L));
        // The out-bill's P-side company, department, position, leader and city become the
        // in-bill's A-side values.
        long comId = HRDyObjectPropUtil.getId(outBill.getDynamicObject("apcompany"));
        inBill.set("acompany", comId);
        // A department id of 0 makes aadminorg fall back to the company id. For example, company 5
        // with department 0 gives aadminorg 5.
        long depId = HRDyObjectPropUtil.getId(outBill.getDynamicObject("apadminorg"));
        if (0 ==depId){// 调出单未设置调入部门时，调入单行政组织取调入公司
            inBill.set("aadminorg", comId);
        }else {
            inBill.set("aadminorg", depId);
        }
        // A posId of 0 makes setJobByPos return without setting any job field.
        long posId = HRDyObjectPropUtil.getId(outBill.getDynamicObject("apposition"));
        inBill.set("aposition", posId);
        inBill.set("aleader", HRDyObjectPropUtil.getId(outBill.getDynamicObject("apleader")));
        inBill.set("acity", HRDyObjectPropUtil.getId(outBill.getDynamicObject("apcity")));
        // 体检相关字段
        inBill.set("isinspection",outBill.getBoolean("isinspection"));
        inBill.set("inspectduration",outBill.getInt("inspectduration"));
        inBill.set("inspectdurationunit",outBill.getString("inspectdurationunit"));
        inBill.set("inspectdescription",outBill.getString("inspectdescription"));
        inBill.set("inspectdeadline",outBill.getDate("inspectdeadline"));

        // 任职经历
        setJobByPos(inBill, posId);
        // 备注
        inBill.set("description", outBill.getString("description"));
        // 设置单据履历界面需要的字段值
        TransferOpCommon.setTransfInCroComValue(inBill);
        return inBill;
    }

    /**
     * 根据岗位设置调入职位信息
     *
     * @param inBill
     * @param posId
     */
    private static void setJobByPos(DynamicObject inBill, long posId) {
        // Returns early, leaving isjobchange and the ajob fields unset, in three cases: the
        // position id is 0, the position's job id is 0, or no job record is found.
        if (0L == posId) {
            return;
        }
        HRBaseServiceHelper posHelper = new HRBaseServiceHelper("hbss_position");
        // Reads only the position's job field, then uses that job id to read the job's creating
        // organisation and job scheme.
        DynamicObject job = posHelper.queryOriginalOne("job", posId);
        long jobId = job.getLong("job");
        if (0L == jobId) {
            return;
        }
        HRBaseServiceHelper jobHelper = new HRBaseServiceHelper("hbss_job");
        job = jobHelper.queryOriginalOne("createorg,createorg.id,jobscm,jobscm.id", jobId);
        if (null == job) {
            return;
        }
        // All four job fields are set together, and only when both lookups succeed.
        inBill.set("isjobchange", Boolean.TRUE);
        inBill.set("ajob", jobId);
        inBill.set("ajobhrbu", job.getLong("createorg.id"));
        inBill.set("ajobscm", job.getLong("jobscm.id"));
    }

    /**
     * 写入调入单业务字段
     *
     * @param outBill
     * @param inBill
     */
    private static void writeInBill(DynamicObject outBill, DynamicObject inBill, HRBaseServiceHelper inBillServiceHelper) {
        // B方信息
        inBill.set("bcompany", HRDyObjectPropUtil.getId(outBill.getDynamicObject("bcompany")));
        // B-side, person and job values are stored as ids taken from the out-bill's referenced
        // objects.
        inBill.set("badminorg", HRDyObjectPropUtil.getId(outBill.getDynamicObject("badminorg")));
        inBill.set("bposition", HRDyObjectPropUtil.getId(outBill.getDynamicObject("bposition")));
        inBill.set("bleader", HRDyObjectPropUtil.getId(outBill.getDynamicObject("bleader")));
        inBill.set("bcity", HRDyObjectPropUtil.getId(outBill.getDynamicObject("bcity")));
        inBill.set("bhrbu", HRDyObjectPropUtil.getId(outBill.getDynamicObject("bhrbu")));
        // P方信息
        inBill.set("apcompany", HRDyObjectPropUtil.getId(outBill.getDynamicObject("apcompany")));
        inBill.set("apadminorg", HRDyObjectPropUtil.getId(outBill.getDynamicObject("apadminorg")));
        inBill.set("apposition", HRDyObjectPropUtil.getId(outBill.getDynamicObject("apposition")));
        inBill.set("apleader", HRDyObjectPropUtil.getId(outBill.getDynamicObject("apleader")));
        inBill.set("apcity", HRDyObjectPropUtil.getId(outBill.getDynamicObject("apcity")));
        inBill.set("ptransferoutdate", outBill.getDate("ptransferoutdate"));
        // B类人员+C类人员信息
        inBill.set("bdepemp", HRDyObjectPropUtil.getId(outBill.getDynamicObject("bdepemp")));
        inBill.set("bemployee", HRDyObjectPropUtil.getId(outBill.getDynamicObject("bemployee")));
        inBill.set("bcmpemp", HRDyObjectPropUtil.getId(outBill.getDynamicObject("bcmpemp")));
        inBill.set("person", HRDyObjectPropUtil.getId(outBill.getDynamicObject("person")));
        // B-职务信息
        inBill.set("bjobhrbu", HRDyObjectPropUtil.getId(outBill.getDynamicObject("bjobhrbu")));
        inBill.set("bjobscm", HRDyObjectPropUtil.getId(outBill.getDynamicObject("bjobscm")));
        inBill.set("bjob", HRDyObjectPropUtil.getId(outBill.getDynamicObject("bjob")));
        inBill.set("bjoblevel", HRDyObjectPropUtil.getId(outBill.getDynamicObject("bjoblevel")));
        inBill.set("bjobgrade", HRDyObjectPropUtil.getId(outBill.getDynamicObject("bjobgrade")));
        // 调出单关联信息
        inBill.set("creator", HRDyObjectPropUtil.getId(outBill.getDynamicObject("creator")));
        // transferbill holds the out-bill's primary key. getAndUpdateExistedInBills and
        // writeBackInBillIds match in-bills to out-bills through this field.
        inBill.set("transferbill", outBill.getPkValue());
        inBill.set("appointtype", HRDyObjectPropUtil.getId(outBill.getDynamicObject("appointtype")));
        inBill.set("transferreason", HRDyObjectPropUtil.getId(outBill.getDynamicObject("transferreason")));
        // outbillno keeps the out-bill number. The transfer type set after it is the fixed id 1030
        // for every in-bill, not a value copied from the out-bill.
        inBill.set("outbillno", outBill.getString("billno"));
        // 调动类型
        inBill.set("transfertype", 1030L);
        // 单据编号
        String inBillNo = getInBillNo(outBill);
        // For example, out-bill number TRO-0007 gives billno TRI-0007 and barcode TRI0007, because
        // every hyphen is removed for the barcode.
        inBill.set("billno", inBillNo);
        inBill.set("barcode", inBillNo.replaceAll("-", ""));
        // 意向单
        inBill.set("intention", outBill.getLong("intention"));

        // B/A方工作角色
        DynamicObjectCollection bWorkRolesOut = outBill.getDynamicObjectCollection("bworkroleentry");
        // Entries are copied only when the out-bill has rows. Each row becomes a new entry object
        // carrying only the role id, so the in-bill shares no entry objects with the out-bill.
        if (bWorkRolesOut != null && bWorkRolesOut.size() > 0) {
            DynamicObjectCollection bWorkRolesIn = new DynamicObjectCollection();
            for (DynamicObject workRoleOut : bWorkRolesOut) {
                DynamicObject workRoleIn = inBillServiceHelper.generateEmptyEntryDynamicObject("bworkroleentry");
                workRoleIn.set("bworkrole", HRDyObjectPropUtil.getId(workRoleOut.getDynamicObject("bworkrole")));
                bWorkRolesIn.add(workRoleIn);
            }
            inBill.set("bworkroleentry", bWorkRolesIn);
        }
        DynamicObjectCollection aWorkRolesOut = outBill.getDynamicObjectCollection("aworkroleentry");
        // A-side rows also carry the isconpos flag; B-side rows do not.
        if (aWorkRolesOut != null && aWorkRolesOut.size() > 0) {
            DynamicObjectCollection aWorkRolesIn = new DynamicObjectCollection();
            for (DynamicObject workRoleOut : aWorkRolesOut) {
                DynamicObject workRoleIn = inBillServiceHelper.generateEmptyEntryDynamicObject("aworkroleentry");
                workRoleIn.set("aworkrole", HRDyObjectPropUtil.getId(workRoleOut.getDynamicObject("aworkrole")));
                // 任职经历-岗位-是否兼职
                workRoleIn.set("isconpos", workRoleOut.getBoolean("isconpos"));
                aWorkRolesIn.add(workRoleIn);
            }
            inBill.set("aworkroleentry", aWorkRolesIn);
        }
    }

    /**
     * 写入调入单<人事经办组织>字段
     *
     * @param outBill
     * @param inBill
     */
    private static void writeInBillERManField(DynamicObject outBill, DynamicObject inBill) {
        // Copies the B-side and A-side organisation and group ids, plus the B-side file id and
        // version id, as plain longs. createInbill later overwrites ahrbu with the out-bill's
        // object.
        inBill.set("bhrbu", HRDyObjectPropUtil.getId(outBill.getDynamicObject("bhrbu")));
        inBill.set("baffiliateadminorg", HRDyObjectPropUtil.getId(outBill.getDynamicObject("baffiliateadminorg")));
        inBill.set("bempgroup", HRDyObjectPropUtil.getId(outBill.getDynamicObject("bempgroup")));
        inBill.set("bermanfileid", outBill.getLong("bermanfileid"));
        inBill.set("bermanfilevid", outBill.getLong("bermanfilevid"));
        inBill.set("ahrbu", HRDyObjectPropUtil.getId(outBill.getDynamicObject("ahrbu")));
        inBill.set("aaffiliateadminorg", HRDyObjectPropUtil.getId(outBill.getDynamicObject("aaffiliateadminorg")));
        inBill.set("aempgroup", HRDyObjectPropUtil.getId(outBill.getDynamicObject("aempgroup")));
    }

    /**
     * 写入调入单与调出单联动影响字段
     *
     * @param outBill
     * @param inBill
     */
    private static void writeInBillPfield(DynamicObject outBill, DynamicObject inBill) {
        // P方信息
        inBill.set("apcompany", HRDyObjectPropUtil.getId(outBill.getDynamicObject("apcompany")));
        // Refreshes only the P-side fields and the transfer-out date on an existing in-bill. The
        // ptransferindate and lastworkday derived at creation are not recomputed.
        inBill.set("apadminorg", HRDyObjectPropUtil.getId(outBill.getDynamicObject("apadminorg")));
        inBill.set("apposition", HRDyObjectPropUtil.getId(outBill.getDynamicObject("apposition")));
        inBill.set("apleader", HRDyObjectPropUtil.getId(outBill.getDynamicObject("apleader")));
        inBill.set("apcity", HRDyObjectPropUtil.getId(outBill.getDynamicObject("apcity")));
        inBill.set("ptransferoutdate", outBill.getDate("ptransferoutdate"));
    }

    /**
     * 获取调入单通用编号
     *
     * @return
     */
    private static String getInBillNo(DynamicObject outBill) {
        // String.replace changes every occurrence of TRO, not only a prefix. A number without TRO
        // is returned unchanged.
        String outBillNo = outBill.getString("billno");
        return outBillNo.replace("TRO", "TRI");
    }
}
