/*
 * Removes the field rows that belong to completion plans when those plans are deleted. Inside the
 * delete transaction each plan's id is used to look up its completion items, and for every item
 * the hers_completefield rows whose plandetail matches that item are deleted in the same
 * transaction as the plan itself.
 */
package kd.hr.hers.opplugin.web.file.employee;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.file.dataservice.employee.QueryCompleteItemData;

public class ComPlanSaveOp extends HRDataBaseOp {

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e){
        super.afterExecuteOperationTransaction(e);
        String opKey = e.getOperationKey().toLowerCase();
        if ("save".equals(opKey)) {
        }else if ("saveandnew".equals(opKey)){
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // The key is lowercased, so "Delete" or "DELETE" also reaches the cleanup branch.
        String opKey = e.getOperationKey().toLowerCase();
        if ("delete".equals(opKey)) {
            for (DynamicObject plan : e.getDataEntities()) {
                // 删除字段信息
                Long id = Long.parseLong(plan.getPkValue().toString());
                // Each item's entryid keys the hers_completefield rows deleted below, and null
                // rows are skipped.
                List<Map<String, Object>> list = QueryCompleteItemData.queryCompleteItem(id);
                // An empty item list skips the loop, so a plan with no items deletes nothing here.
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Map<String, Object> map = list.get(i);
                    if (null != map) {
                        Long complanItemId = (Long) map.get("entryid");
                        // A helper and a delete are issued per item, so a plan with three non-null
                        // items runs three separate deleteByFilter calls, each removing every
                        // field row of one plan detail.
                        HRBaseServiceHelper fieldHelper = new HRBaseServiceHelper("hers_completefield");
                        QFilter filter = new QFilter("plandetail", "=", complanItemId);
                        QFilter[] filters = {filter};
                        fieldHelper.deleteByFilter(filters);
                    }
                }
            }
        }
    }
}
