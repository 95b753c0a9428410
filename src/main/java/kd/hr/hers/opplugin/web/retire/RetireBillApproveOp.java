/*
 * Approves retirement application bills in three steps. It asks the platform to load every field
 * of hers_retireapplybill and sets audit and bill status to "C" on each bill before the
 * transaction. At the end of the transaction it passes the batch to RetManageService to add
 * retirement management bills, so those bills are built from data that already carries "C".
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
import kd.hr.hers.business.retire.service.RetManageService;

/**
 * @Description: 退休申请单审核操作
 */
public class RetireBillApproveOp extends HRDataBaseOp {
    private static  final Log logger = LogFactory.getLog(RetireBillSubmitAndEffectOp.class);
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys=e.getFieldKeys();
        MainEntityType entityType= EntityMetadataCache.getDataEntityType("hers_retireapplybill");
        // Only listed fields are loaded onto the bills, so all entity fields are requested, plus
        // the entry entity and the status and type keys.
        Set<String> allFieldSet=entityType.getAllFields().keySet();

        fieldKeys.addAll(allFieldSet);
        fieldKeys.add("entryentity");
        fieldKeys.add("auditstatus");
        fieldKeys.add("billstatus");
        fieldKeys.add("retiretype");
    }

    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] bills = e.getDataEntities();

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
            // Nothing is passed on for a null or empty batch.
            return;
        }

        // 自动添加退休管理单
        RetManageService.getInstance().addRetireManageBill(dys);
    }

}
