/*
 * After the launch transaction, reloads those operated quit collaboration bills that have
 * billstatus A, with every field of htd_quitcollabill. Any that match are passed to the submit
 * operation in one call.
 */
package kd.hr.hers.opplugin.web.quit;

import java.util.Arrays;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * Description 离职协办单 LaunchOp
 */
public class QuitCollaBillLaunchOp extends HRDataBaseOp{

    /**
     * Queries the launched collaboration bills that are still in status "A".
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        //获取离职协办单
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("htd_quitcollabill");

        //查询单据状态为A的离职协办单的全部字段
        QFilter qFilter = new QFilter("billstatus","=","A");
        // The id filter limits the query to the primary keys of the operated entities, so other
        // bills in status A are never submitted here.
        qFilter.and(new QFilter("id", "in", Arrays.stream(e.getDataEntities()).map(DynamicObject::getPkValue).toArray()));
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("htd_quitcollabill");

        // Every field key from the entity metadata is joined into the select list, so the bills
        // handed to submit carry all fields of the entity.
        Set<String> fieldKeys = mainEntityType.getAllFields().keySet();

        DynamicObject[] dyobjs = serviceHelper.query(String.join(",",fieldKeys),new QFilter[] { qFilter });
        // An empty result submits nothing; otherwise every match is submitted.
        if ( !HRArrayUtils.isEmpty(dyobjs) ){
            //提交单据
            OperationServiceHelper.executeOperate("submit", "htd_quitcollabill", dyobjs, null);
        }
    }
}
