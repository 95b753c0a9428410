/*
 * Submits retirement application bills. It loads every bill field and sets audit and bill status
 * to "B" on each bill before the transaction. When the transaction ends, it calls
 * PersonnelChangeService once per bill to add a history record, so the history step sees bills
 * already carrying status "B".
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
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.personnelchange.service.PersonnelChangeService;

/**
* @title 功能:退休申请单提交脚本,执行维护服务类
*/
public class RetireBillSubmitOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys=e.getFieldKeys();
        MainEntityType entityType= EntityMetadataCache.getDataEntityType("hers_retireapplybill");
        Set<String> allFieldSet=entityType.getAllFields().keySet();

        // Requesting all entity fields plus the entry entity means the history service gets
        // complete bills rather than only the keys set below.
        fieldKeys.addAll(allFieldSet);
        fieldKeys.add("entryentity");
        fieldKeys.add("auditstatus");
        fieldKeys.add("billstatus");
        fieldKeys.add("retiretype");
    }


    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (int i = 0; i< dataEntities.length; i++) {
            DynamicObject dataEntity = dataEntities[i];
            dataEntity.set("auditstatus", "B");
            dataEntity.set("billstatus", "B");
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dys = e.getDataEntities();
        // Guards against a null or empty batch before looping.
        if( dys == null || dys.length < 1){
            return;
        }
        // 为每张单据新增一条退休维护记录
        for (DynamicObject dy : dys) {
            PersonnelChangeService.getInstance().addNewHisForRetire(dy);
        }

    }
}
