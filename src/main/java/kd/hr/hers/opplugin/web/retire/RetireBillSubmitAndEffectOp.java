/*
 * Submits retirement application bills and makes them effective in one operation. Audit and bill
 * status go straight to "C" rather than the "B" used by the plain submit operations. At the end of
 * the transaction, PersonnelChangeService adds a history record per bill, and then
 * RetManageService adds retirement management bills for the whole batch.
 */
package kd.hr.hers.opplugin.web.retire;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.personnelchange.service.PersonnelChangeService;
import kd.hr.hers.business.retire.service.RetManageService;

/**
* @title 功能:退休申请单提交并生效操作
*/
public class RetireBillSubmitAndEffectOp extends HRDataBaseOp {
    private static  final Log logger = LogFactory.getLog(RetireBillSubmitAndEffectOp.class);
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys=e.getFieldKeys();
        MainEntityType entityType= EntityMetadataCache.getDataEntityType("hers_retireapplybill");
        Set<String> allFieldSet=entityType.getAllFields().keySet();

        // Every entity field is loaded, because the history and management services are handed the
        // whole bill objects.
        fieldKeys.addAll(allFieldSet);
        fieldKeys.add("entryentity");
        fieldKeys.add("auditstatus");
        fieldKeys.add("billstatus");
        fieldKeys.add("retiretype");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] bills = e.getDataEntities();

        // Status is set before the transaction, so the saved bills and the later service calls
        // both see "C".
        for (DynamicObject billDy : bills) {
            // 审核
            billDy.set("auditstatus", "C");
            billDy.set("billstatus", "C");
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dys = e.getDataEntities();
        if( dys == null || dys.length < 1){
            return;
        }

        // 为每张单据新增一条退休维护记录
        for (DynamicObject dy : dys) {
            PersonnelChangeService.getInstance().addNewHisForRetire(dy);
        }


        // 自动添加退休管理单
        RetManageService.getInstance().addRetireManageBill(dys);
    }
}
