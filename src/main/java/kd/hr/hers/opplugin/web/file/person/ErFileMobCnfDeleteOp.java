/*
 * Deletes the dependent records of mobile employee-file configurations during their delete
 * transaction. The ids of the entities being deleted are gathered, their issyspreset flag is
 * re-read from hers_erfilemobcnf in one query, and each configuration not flagged as preset loses
 * its field rows in hers_filemobfieldbase and its JSON rows in hers_erfilecnfjson. Preset
 * configurations keep their dependent rows.
 */
package kd.hr.hers.opplugin.web.file.person;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class ErFileMobCnfDeleteOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        String operationKey = e.getOperationKey();
        // The comparison is case-sensitive: only the exact key "delete" triggers the cleanup.
        if ("delete".equals(operationKey)) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_erfilemobcnf");
            DynamicObject[] dataEntities = e.getDataEntities();
            List<Long> cnfIdList = new ArrayList<>(32);
            for (DynamicObject dataEntity : dataEntities) {
                cnfIdList.add(dataEntity.getLong("id"));
            }
            // Only configurations found by this query are processed, so an id with no stored row
            // gets no cleanup.
            DynamicObject[] idDys = helper.query("issyspreset", new QFilter[]{
                    new QFilter("id", "in", cnfIdList)
            });
            for (DynamicObject idDy : idDys) {
                boolean isSysPreset = idDy.getBoolean("issyspreset");
                long id = idDy.getLong("id");
                if (!isSysPreset) {
                    // 删除字段信息
                    deleteFieldConfig(id);
                    // 删除json信息
                    deleteCnfJson(id);
                }
            }
        }
    }

    /**
     * Removes every hers_erfilecnfjson row whose erfilemobcnf reference equals the given
     * configuration id.
     */
    private void deleteCnfJson(Long erFileCnfId) {
        HRBaseServiceHelper jsonHelper = new HRBaseServiceHelper("hers_erfilecnfjson");
        jsonHelper.deleteByFilter(new QFilter[]{
                new QFilter("erfilemobcnf", "=", erFileCnfId)
        });

    }

    /**
     * 删除字段信息
     *
     * @param primaryKeyValue
     */
    private void deleteFieldConfig(Long primaryKeyValue) {
        HRBaseServiceHelper entityHelper = new HRBaseServiceHelper("hers_erfilemobcnf");
        // The configuration's entry rows are loaded because their ids, not the configuration id,
        // are what hers_filemobfieldbase stores in entitycnfid.
        DynamicObject entryEntity = entityHelper.queryOne("entryentity", primaryKeyValue);
        DynamicObjectCollection entryEntityData = entryEntity.getDynamicObjectCollection("entryentity");
        // With no entries there is nothing to match, so the delete is skipped instead of running
        // with an empty in-list.
        if (entryEntityData.size() == 0) {
            return;
        }
        List<Long> deleteEntityList = new ArrayList<>();
        for (DynamicObject dy : entryEntityData) {
            deleteEntityList.add(dy.getLong("id"));
        }
        HRBaseServiceHelper fieldHelper = new HRBaseServiceHelper("hers_filemobfieldbase");
        QFilter entityFilter = new QFilter("entitycnfid", "in", deleteEntityList);
        fieldHelper.deleteByFilter(new QFilter[]{entityFilter});
    }


}
