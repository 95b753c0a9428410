package kd.hr.hers.opplugin.web.file.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.cache.factory.HERSCacheFactory;

/**
 * Stores service class settings as key/value pairs and mirrors them into caches and into a
 * matching attachment classification record. beginOperationTransaction copies entity into key and
 * serviceclass into value before the save is written. endOperationTransaction then pushes each
 * pair into the hers_erfilesrvcnf cache and calls saveERFileAttachedClsCnf. The begin step must
 * run first, because the end step reads key and value, not entity and serviceclass.
 */
public class ERFileServiceCnfSaveOp extends HRDataBaseOp {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // Setting key and value inside the transaction makes them part of the saved data. For
        // example, entity X with serviceclass Y is stored as key X and value Y.
        if ("save".equals(e.getOperationKey().toLowerCase())) {
            DynamicObject[] dys = e.getDataEntities();
            for (DynamicObject dy : dys) {
                String entity = dy.getString("entity");
                String serviceClass = dy.getString("serviceclass");
                dy.set("key", entity);
                dy.set("value", serviceClass);
            }
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        if ("save".equals(e.getOperationKey().toLowerCase())) {
            DynamicObject[] dys = e.getDataEntities();
            for (DynamicObject dy : dys) {
                String key = dy.getString("key");
                String value = dy.getString("value");
                // The cache is updated one record at a time, after the transaction, from the
                // values just saved.
                HERSCacheFactory.getInstance("hers_erfilesrvcnf").updateCache(key, value);
                // 同步保存【人事档案附件分类配置】数据
                saveERFileAttachedClsCnf(dy);
            }
        }
    }

    /**
     * 保存附件配置数据
     */
    private void saveERFileAttachedClsCnf(DynamicObject dy) {
        // Each call saves the enabled hers_erfileathclscnf record of this bill's number (a new one
        // the first time) from its number, name, entity and classify. It then caches entity to
        // classify.
        String number = dy.getString("number");
        ILocaleString name = dy.getLocaleString("name");
        String entity = dy.getString("entity");
        String classify = dy.getString("classify");

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_erfileathclscnf");
        // Matching on number means a later save of the same number overwrites the fields of the
        // existing record.
        DynamicObject erFileAttachedDy = serviceHelper.loadDynamicObject(new QFilter[]{new QFilter("number", "=", number)});
        if (erFileAttachedDy == null) {
            erFileAttachedDy = serviceHelper.generateEmptyDynamicObject();
        }
        erFileAttachedDy.set("number", number);
        erFileAttachedDy.set("name", name);
        erFileAttachedDy.set("entity", entity);
        erFileAttachedDy.set("classify", classify);
        erFileAttachedDy.set("key", entity);
        erFileAttachedDy.set("value", classify);
        // Each save sets enable to 1, whatever the record held before.
        erFileAttachedDy.set("enable", "1");
        serviceHelper.saveOne(erFileAttachedDy);

        // This cache is separate from hers_erfilesrvcnf; it maps entity to classify.
        HERSCacheFactory.getInstance("hers_erfileathclscnf").updateCache(entity, classify);
    }
}
