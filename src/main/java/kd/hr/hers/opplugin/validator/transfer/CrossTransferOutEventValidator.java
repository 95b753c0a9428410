/*
 * Blocks the unsubmit operation on transfer-out bills whose linked transfer-in bill has moved past
 * an allowed state. validate dispatches on the operation key, and only "unsubmit" runs a check;
 * every other key adds no error. The check collects linked in-bill ids from rows whose transfer
 * type id is 1020 and loads those in-bills in one query. Each in-bill that fails the status test
 * is mapped back to its source row, which gets a fatal error naming the in-bill number.
 */
package kd.hr.hers.opplugin.validator.transfer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class CrossTransferOutEventValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        String operateKey = this.getOperateKey();
        switch (operateKey) {
            case "unsubmit":
                unSubmitValidate(extendedDataEntities);
                break;
            default:
                break;
        }
    }

    /**
     * 反提交校验
     * 对应的调入单已处于流程中时，不允许反提交调出单
     */
    private void unSubmitValidate(ExtendedDataEntity[] extendedDataEntities) {
        List<Long> inBillIds = new ArrayList<>(extendedDataEntities.length);
        // Ties each in-bill id back to the row that referenced it. If two rows share one in-bill
        // id, the later row overwrites the earlier, so only that row receives the error.
        Map<Long, Integer> indexMap = new HashMap<>(extendedDataEntities.length);
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // 跨组织流程
            if (1020 == HRDyObjectPropUtil.getId(dataEntity.getDynamicObject("transfertype"))) {
                Long inId = dataEntity.getLong("transferinbill");
                inBillIds.add(inId);
                indexMap.put(inId, extendedDataEntity.getRowIndex());
            }
        }
        // The query is skipped when no row was collected, so rows of other transfer types always
        // pass.
        if (!CollectionUtils.isEmpty(inBillIds)) {
            QFilter qFilter = new QFilter("id", "in", inBillIds);
            DynamicObject[] inBillDys = new HRBaseServiceHelper("hers_transferinbill").query("id,auditstatus,billno,transferstatus", new QFilter[]{qFilter});
            for (DynamicObject obj : inBillDys) {
                String auditStatus = obj.getString("auditstatus");
                // 审批状态为A或F，或审批状态为C且业务状态为2时，允许进行反提交操作
                if (!"A".equals(auditStatus) && !"F".equals(auditStatus) && !("C".equals(auditStatus) && "2".equals(obj.getString("transferstatus"))))  {
                    // Uses the id read back from the query to find the row index recorded above.
                    Integer index = indexMap.get(obj.getLong("id"));
                    addFatalErrorMessage(extendedDataEntities[index], MessageFormat.format(ResManager.loadKDString("当前单据对应的调入单（{0}）已处于流程中，请先联系调入方撤销调入单后再操作", "CrossTransferOutEventValidator_0", "hr-hers-opplugin"), obj.getString("billno")));
                }
            }
        }
    }
}
