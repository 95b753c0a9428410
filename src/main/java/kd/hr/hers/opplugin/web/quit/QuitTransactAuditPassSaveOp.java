/*
 * Completes quit transaction bills. Before the save, each bill copies its result values
 * (outactualquitdate, outactuallastworkdate, outcomment) into effectdate, actuallastworkdate and
 * comment, gets a duration from its apply date, and is written through hers_quittransactionbill.
 * After the save, the first bill's result values are put in a map used to update the quit apply
 * bill. The transaction and collaboration quit statuses are updated from ids held in option
 * variables. The person file is made effective unless the actual quit date is still ahead.
 */
package kd.hr.hers.opplugin.web.quit;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.quit.QuitTransactCollaHelper;
import kd.hr.hers.business.quit.service.QuitDataOperationService;
import kd.hr.hers.common.transfer.util.HERSQuitCommonUtil;

/**
 * Description 离职办理 提交之后处理逻辑
 */
public class QuitTransactAuditPassSaveOp extends HRDataBaseOp {
    private static final Log logger = LogFactory.getLog(QuitTransactAuditPassSaveOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The out fields are loaded because beginOperationTransaction copies them into effectdate,
        // actuallastworkdate and comment. applydate is loaded because it feeds the duration.
        List<String> fieldKeys = e.getFieldKeys();
        // 实际离职时间
        fieldKeys.add("effectdate");
        // 实际最后工作日
        fieldKeys.add("actuallastworkdate");
        // 备注
        fieldKeys.add("comment");
        fieldKeys.add("duration");
        fieldKeys.add("applydate");
        // 离职办理结果备注
        fieldKeys.add("outcomment");
        // 离职办理结果实际离职时间
        fieldKeys.add("outactualquitdate");
        // 离职办理结果实际最后工作日
        fieldKeys.add("outactuallastworkdate");
    }


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for(DynamicObject dataEntity:dataEntities) {
            int day = HERSQuitCommonUtil.getDayOfYearDistance(dataEntity.get("applydate"));
            dataEntity.set("effectdate", dataEntity.get("outactualquitdate"));
            dataEntity.set("actuallastworkdate", dataEntity.get("outactuallastworkdate"));
            dataEntity.set("duration", day);
            // A null outcomment leaves the existing comment unchanged instead of clearing it.
            if (null != dataEntity.get("outcomment")) {
                dataEntity.set("comment", dataEntity.getLocaleString("outcomment"));
            }
        }
        // 保存离职办理单数据
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_quittransactionbill");
        // The copied values are written here, before endOperationTransaction queries the bill back
        // by id.
        serviceHelper.update(dataEntities);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        OperateOption operateOption = this.getOption();
        Map<String, Object> saveMap = new HashMap<>();
        // 界面数据
        DynamicObject dataEntity = e.getDataEntities()[0];
        saveMap.put("outactualquitdate", dataEntity.getDate("outactualquitdate"));
        saveMap.put("outactuallastworkdate", dataEntity.getDate("outactuallastworkdate"));
        saveMap.put("outcomment", dataEntity.getLocaleString("outcomment"));
        saveMap.put("id", dataEntity.get("id"));

        //更新离职办理单及离职协办单的离职状态
        String transactId = operateOption.getVariableValue("transactid");
        // Long.valueOf throws NumberFormatException when the variable is missing or not numeric,
        // which stops the operation before any update.
        QuitTransactCollaHelper.updateQuitTransactAndQuitCollaQuitStatus(Long.valueOf(transactId));

        //更新离职申请单
        String applyId = operateOption.getVariableValue("applyid");
        QuitTransactCollaHelper.updateQuitApplyQuitStatus(Long.valueOf(applyId), "hers_quitapplybill", saveMap);

        // The id check runs after both status updates. Those updates have already been called when
        // the KDBizException ends the operation.
        Long tranId = (Long) saveMap.get("id");
        if (tranId == null || tranId.longValue() == 0L) {
            logger.error("离职办理生效员工档案出错，办理单id不存在");
            throw new KDBizException(ResManager.loadKDString("离职办理生效员工档案出错，办理单id不存在", "QuitTransactAuditPassSaveOp_0", "hr-hers-opplugin", new Object[0]));
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_quittransactionbill");
        QFilter qFilter = new QFilter("id", "=", saveMap.get("id"));
        // Only id, effectdate and bemployee are queried. bemployee supplies the employee id needed
        // to make the person file effective.
        DynamicObject tranData = hrBaseServiceHelper.queryOne("id, effectdate, bemployee", new QFilter[]{qFilter});
        if (tranData == null) {
            logger.error("离职办理生效员工档案出错，办理单数据不存在");
            throw new KDBizException(ResManager.loadKDString("离职办理生效员工档案出错，办理单数据不存在", "QuitTransactAuditPassSaveOp_1", "hr-hers-opplugin", new Object[0]));
        }
        DynamicObject empDy = tranData.getDynamicObject("bemployee");
        if (empDy == null) {
            logger.error("离职办理生效员工档案出错，企业人数据不存在");
            throw new KDBizException(ResManager.loadKDString("离职办理生效员工档案出错，企业人数据不存在", "QuitTransactAuditPassSaveOp_3", "hr-hers-opplugin", new Object[0]));
        }
        Date now = HRDateTimeUtils.truncateDate(new Date());
        Long employeeId = empDy.getLong("id");
        // Both dates pass through truncateDate before comparison. When they are equal, before is
        // false and effectPersonFileByBillId runs. A later quit date only writes the info log.
        Date actualQuitDate = HRDateTimeUtils.truncateDate(dataEntity.getDate("outactualquitdate"));
        //未来生效时此处不执行生效
        if (now.before(actualQuitDate)) {
            logger.info("离职办理生效员工档案没有执行，生效时间是未来生效");
        } else {
            QuitDataOperationService.getInstance().effectPersonFileByBillId(tranId, employeeId);
        }
    }
}
