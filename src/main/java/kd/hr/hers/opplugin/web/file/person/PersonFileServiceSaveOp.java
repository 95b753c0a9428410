/*
 * On a save, copies each saved record into a new row of its parent entity's history table. All the
 * new history rows are tagged with one newly created operation event. For each record, the event
 * tied to its previous history version is discarded through the hers service, passing the new
 * event id. The history rows are then saved through that service, and the returned keys are
 * written back into each record's vid. The parent entity name comes from the bos_formmeta row for
 * the record's form, or, failing that, from stripping name suffixes.
 */
package kd.hr.hers.opplugin.web.file.person;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRHistoryHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @description 人员信息丰富服务操作插件
 */
public class PersonFileServiceSaveOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // The key is lower-cased, so "Save" and "SAVE" also take this path; any other operation
        // does nothing here.
        String opType = e.getOperationKey().toLowerCase();

        if ("save".equals(opType)) {
            DynamicObject[] dys = e.getDataEntities();
            // A null or empty batch returns before any event or history row is created.
            if (dys == null || dys.length < 1) {
                return;
            }

            // Only the first record's type is read, so the whole batch is handled as one entity
            // type.
            String entityName = dys[0].getDataEntityType().getName();
            String parentEntityName = null;
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_formmeta");
            QFilter filter = new QFilter("number", "=", entityName);
            QFilter[] filters = { filter };
            String selectPro = "id,number,parentid.number";
            // Looks up the form metadata row whose number equals the entity name; parentid.number
            // is the number of the form it inherits from.
            DynamicObject metaDy = serviceHelper.queryOne(selectPro, filters);
            if (metaDy != null) {
                parentEntityName = metaDy.getString("parentid.number");
            }
            if (HRStringUtils.isEmpty(parentEntityName)) {
                // Fallback when there is no metadata row or no parent: "abc_rp" becomes "abc", and
                // "abc_update" becomes "abc". String.replace removes every occurrence, not only a
                // trailing one.
                parentEntityName = entityName.replace("_rp", "");
                parentEntityName = parentEntityName.replace("_update", "");
            }

            // The history array has the same length and order as dys, so index i of dysHis always
            // belongs to dys[i].
            DynamicObject[] dysHis = new DynamicObject[dys.length];
            int i = 0;
            // 生成一条事件
            long eventId = generateEvent(dys[0].getLong("id"), parentEntityName, "1");

            long vid = 0;
            for (DynamicObject dy : dys) {
                // 将当前表数据生成一条历史数据
                DynamicObject his = genHisDynamicObject(parentEntityName, dy);
                // Every history row in the batch gets the same event id; that event's sourcebo is
                // the first record's id.
                his.set("ce", eventId);

                dysHis[i++] = his;

                // 取某张历史表的eventId（先判断是否有值），
                String hisName = HRHistoryHelper.convertCurrentEntityToHis(parentEntityName);
                // The helper now points at the history table; it was first used for bos_formmeta.
                serviceHelper = new HRBaseServiceHelper(hisName);
                // vid holds the primary key of the record's previous history row; a new record's
                // vid is typically 0, so no row is found.
                vid = dy.getLong("vid");
                filter = new QFilter("id", "=", vid);
                filters = new QFilter[] { filter };
                selectPro = "id,ce";
                DynamicObject previousHis = serviceHelper.queryOne(selectPro, filters);
                if (previousHis != null) {
                    long previousEventId = previousHis.getLong("ce");
                    // A zero ce means the previous version had no event, so nothing is discarded.
                    if (previousEventId != 0) {
                        // 调用作废方法
                        HRMServiceHelper.invokeHRService("hers", "IHERSService", "discardPersonFile",
                                new Object[] { hisName, previousEventId, eventId });
                    }
                }
            }

            // 入表
            Map<String, DynamicObject[]> map = new HashMap<>();
            // From here parentEntityName holds the history entity name, which is the single map
            // key.
            parentEntityName = HRHistoryHelper.convertCurrentEntityToHis(parentEntityName);
            map.put(parentEntityName, dysHis);
            Object[] objPk = (Object[]) HRMServiceHelper.invokeHRService("hers", "IHERSService", "savePersonFile",
                    new Object[] { map });
            // With no keys returned, vid stays unchanged and the data entities are not reset.
            if (objPk == null || objPk.length < 1) {
                return;
            }
            // 将历史表数据主键回填vid（如果dys.length > objPk.length，那么vid统一填充为第一个历史表主键）
            int j = 0;
            // The cast unboxes through Long, so each returned key must be a Long.
            long hisPk = (long) objPk[0];
            for (DynamicObject dy : dys) {
                long vidPk = hisPk;
                // Example: 3 records and 3 keys give each record its own key; 3 records and 1 key
                // give all three objPk[0].
                if (dys.length <= objPk.length) {
                    vidPk = (long) objPk[j];
                }
                dy.set("vid", vidPk);
                j++;
            }

            // Hands the records, now carrying their new vid, back to the operation.
            e.setDataEntities(dys);
        }
    }

    /**
     * @description 通过当前表名称生成历史表名+当前表dynamicobject值
     * @param entityName
     *            当前表名
     * @param currentDy
     *            当前值
     * @return 历史表dynamicobject
     */
    private DynamicObject genHisDynamicObject(String entityName, DynamicObject currentDy) {
        // 当前实体名 改成 历史实体名
        entityName = HRHistoryHelper.convertCurrentEntityToHis(entityName);
        // The empty object is typed to the history entity, so only properties that entity defines
        // can receive copied values.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        DynamicObject hisDy = serviceHelper.generateEmptyDynamicObject();
        // 复制值
        Set<String> ignoreKeysSet = getIgnoreKeysSet();
        Map<String, String> transKeyMap = getTransKeyMap();
        // Copies every property except vid; the current record's id lands in the history row's bo
        // field, linking history to the current record.
        HRDynamicObjectUtils.copy(currentDy, hisDy, ignoreKeysSet, transKeyMap);
        return hisDy;
    }

    private Map<String, String> getTransKeyMap() {
        // A new map is built on each call.
        Map<String, String> map = new HashMap<>();
        map.put("id", "bo");
        return map;
    }

    /**
     * @description 设定复制时，忽略的属性
     * @return 忽略属性set
     */
    private Set<String> getIgnoreKeysSet() {
        Set<String> set = new HashSet<>();
        set.add("vid");
        return set;
    }

    /**
     * @description 生成一条操作事件，供历史档案表关联
     * @param billId
     *            单据主键
     * @param entityName
     *            当前单据实体名称
     * @param opType
     *            事件操作类型
     * @return 事件主键
     */
    private long generateEvent(long billId, String entityName, String opType) {

        // Every event goes to hers_erfileoperateevent with sourcebo set to the bill id, so one
        // event can be traced back to one source record.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_erfileoperateevent");
        DynamicObject eventDy = serviceHelper.generateEmptyDynamicObject();
        eventDy.set("sourceapp", "hers");
        eventDy.set("sourceentity", entityName);
        eventDy.set("sourcebo", billId);
        eventDy.set("eventcls", "1");
        eventDy.set("operatetype", opType);
        eventDy.set("status", "1");

        // The saved event's generated id is returned; the source app, event class and status are
        // fixed values and only the operation type varies.
        return serviceHelper.saveOne(eventDy).getLong("id");
    }
}
