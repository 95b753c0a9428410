/*
 * Discards quit apply bills. Before the save, each bill with a non-zero id gets quit status 6 and
 * a duration computed from its apply date. After the save, bills whose billstatus is not A have
 * their person-file data discarded. The quit transaction bills whose apply field points to those
 * bills are reset to billstatus A, auditstatus F and quit status 6, with a recomputed duration.
 * Collaboration data linked to those transaction bills is ended before the transaction bills are
 * updated.
 */
package kd.hr.hers.opplugin.web.quit;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.quit.service.QuitDataOperationService;
import kd.hr.hers.common.transfer.util.HERSQuitCommonUtil;

/**
 * Description 离职申请废弃
 */
public class QuitApplyBillDiscardOp extends HRDataBaseOp {
    private static Log logger = LogFactory.getLog(QuitApplyBillDiscardOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // These four fields are loaded because both transaction hooks read or write them.
        fieldKeys.add("quitstatus");
        fieldKeys.add("billstatus");
        fieldKeys.add("applydate");
        fieldKeys.add("duration");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dys = e.getDataEntities();
        if (dys == null || dys.length < 1) {
            return;
        }

        int day = 0;
        for (DynamicObject dy : dys) {
            long pkId = dy.getLong("id");
            if (pkId == 0L) {
                continue;
            }
            // 离职状态为6，表示已经取消
            day = HERSQuitCommonUtil.getDayOfYearDistance(dy.get("applydate"));
            // day is recomputed for each bill from that bill's own apply date, so no value carries
            // over from an earlier bill in the loop.
            dy.set("quitstatus", "6");
            dy.set("duration", day);
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dys = e.getDataEntities();
        if (dys == null || dys.length < 1) {
            return;
        }

        // applyIds has one slot per bill but is filled from the front only for kept bills, with i
        // counting the filled slots. For example, three bills with statuses A, B and C give two
        // ids followed by one empty slot.
        Long[] applyIds = new Long[dys.length];
        int i = 0;
        for (DynamicObject dy : dys) {
            Long pkId = dy.getLong("id");
            // 只处理单据状态不为A的离职申请
            String billStatus = (String) dy.get("billstatus");
            if (!billStatus.equals("A")) {
                applyIds[i] = pkId;
                i++;
                logger.error("##################################enter discardHisForQuit method from QuitApplyBillDiscardOp###############################################");
                logger.error("OperationKey:" + e.getOperationKey());
                // 废弃该离职申请单对应的员工档案数据
                QuitDataOperationService.getInstance().disCardPersonFileByApplyId(pkId);
                logger.error("##################################end discardHisForQuit method from QuitApplyBillDiscardOp###############################################");
            }
        }

        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_quittransactionbill");
        QFilter filter = new QFilter("apply", "in", applyIds);
        QFilter[] filters = {filter};
        int day = 0;
        // The query selects the transaction bills whose apply field matches a collected id. When
        // none match, nothing further is changed.
        DynamicObject[] tranDys = helper.query("id,auditstatus,billstatus,,quitstatus,duration,applydate", filters);
        if (tranDys == null || tranDys.length < 1) {
            return;
        }
        // i is reset so that transEntryIds is filled in the same order as tranDys, one id per
        // transaction bill.
        i = 0;
        Long[] transEntryIds = new Long[tranDys.length];
        for (DynamicObject tranDy : tranDys) {
            day = HERSQuitCommonUtil.getDayOfYearDistance(tranDy.get("applydate"));
            tranDy.set("billstatus", "A");
            tranDy.set("auditstatus", "F");
            tranDy.set("quitstatus", "6");
            tranDy.set("duration", day);
            transEntryIds[i] = tranDy.getLong("id");
            i++;
        }
        // Collaboration data is matched on its quittransactentry field against the transaction
        // bill ids. It is ended first, and then the modified transaction bills are written with
        // update.
        QFilter collaFilter = new QFilter("quittransactentry", "in", transEntryIds);
        HERSQuitCommonUtil.endCollaDynamicObjectArray(collaFilter);
        helper.update(tranDys);
    }
}
