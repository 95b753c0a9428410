/*
 * Replaces the normal save of person extension records with a history-based save: the operation is
 * cancelled and each record is written as effective history data instead. For each record an event
 * is opened, the hers_perext history is saved, and then the person, non-time-series property,
 * contact and credential data derived from it are compared with their stored versions and saved as
 * history only where something differs, after which the event is deleted. New business ids are
 * generated in bulk up front and handed out in order through counters shared across all records.
 * isFieldChange supplies the comparison used by the contact, credential and property builders.
 */
package kd.hr.hers.opplugin.web.file.person;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRHistoryHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.file.service.PersonFileOpEventService;
import kd.hr.hers.business.personnelchange.service.attach.core.NonTimeSeqAttachService;

public class IntShpFileBaseInfoHisSaveOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        if ("save".equals(e.getOperationKey().toLowerCase())) {
            // Cancelling the operation keeps the platform from running its own save, leaving
            // persistence to savePersonFileHis.
            e.setCancelOperation(true);
            DynamicObject[] dys = e.getDataEntities();
            this.savePersonFileHis(dys);
        }
    }

    private void savePersonFileHis(DynamicObject[] dys) {
        if (dys == null) {
            return;
        }
        // Only records with id 0 need a new hers_perext id, so the count of unsaved records sizes
        // that batch; three records of which one is new produce one id, and Math.toIntExact throws
        // if the count leaves int range.
        long boSize = Arrays.stream(dys).filter(dy -> dy.getLong("id") == 0).count();
        long[] boIdArr = ORM.create().genLongIds("hers_perext", Math.toIntExact(boSize));
        // Contact and credential ids are generated one per record, the most that can be consumed,
        // since each record yields at most one new contact and one new credential.
        long[] contactArr = ORM.create().genLongIds("hers_percontact", dys.length);
        long[] percreArr = ORM.create().genLongIds("hers_percre", dys.length);
        Map<Integer, Long> boMap = new HashMap<>(boIdArr.length);
        Map<Integer, Long> conMap = new HashMap<>(contactArr.length);
        Map<Integer, Long> percreMap = new HashMap<>(percreArr.length);

        // Each pre-generated id is keyed by its position starting at 1, matching the use counters
        // below that also start at 1; ids [a, b] become {1=a, 2=b}.
        AtomicInteger key = new AtomicInteger(1);
        AtomicInteger contactKey = new AtomicInteger(1);
        AtomicInteger percreKey = new AtomicInteger(1);
        for (long bo : boIdArr) {
            boMap.put(key.getAndIncrement(), bo);
        }
        for (long contact : contactArr) {
            conMap.put(contactKey.getAndIncrement(), contact);
        }
        for (long percre : percreArr) {
            percreMap.put(percreKey.getAndIncrement(), percre);
        }
        // A use counter advances only when an id is consumed, so ids go out in the order new
        // records or new dependents appear across the whole batch.
        AtomicInteger useBo = new AtomicInteger(1);
        AtomicInteger useContact = new AtomicInteger(1);
        AtomicInteger usePercre = new AtomicInteger(1);
        for (DynamicObject dy : dys) {
            long boId = dy.getLong("id");
            if (boId == 0) {
                // The unsaved record takes the next pre-generated id so the event and history rows
                // below refer to a real business id.
                boId = boMap.get(useBo.getAndIncrement());
                dy.set("id", boId);
            }
            // This event id is stamped as ce on every history row written for this record, tying
            // them together.
            long eventId = PersonFileOpEventService.getInstance().addNewEvent("hers_pcerfileopevent", "personInfo", boId);
            DynamicObject perExtHisDy = HRHistoryHelper.convertCurrentDyToHisDy("hers_perext", dy);
            perExtHisDy.set("ce", eventId);
            perExtHisDy.set("datastatus", "0");
            NonTimeSeqAttachService perExtService = new NonTimeSeqAttachService("hers_perexthis", "hers_perext");
            perExtService.saveAndEffectDataHis(perExtHisDy);
            // personId keys the lookups of all four dependent entities for this record.
            long personId = dy.getLong("person.id");
            DynamicObject personHisDy = this.getPersonHisDy(dy, personId);
            // A null result means name and head picture are unchanged, so no person history is
            // written.
            if (personHisDy != null) {
                personHisDy.set("ce", eventId);
                personHisDy.set("datastatus", "0");
                NonTimeSeqAttachService personService = new NonTimeSeqAttachService("hers_personhis", "hers_person");
                personService.saveAndEffectDataHis(personHisDy);
            }

            DynamicObject perNonTsPropHisDy = this.getPerNonTsPropHisDy(dy, personId);
            if (perNonTsPropHisDy != null) {
                perNonTsPropHisDy.set("ce", eventId);
                perNonTsPropHisDy.set("datastatus", "0");
                NonTimeSeqAttachService nonTsService = new NonTimeSeqAttachService("hers_pernontsprophis", "hers_pernontsprop");
                nonTsService.saveAndEffectDataHis(perNonTsPropHisDy);
            }

            Map<DynamicObject, Boolean> contactMap = getPerContactHisDy(dy, personId);
            if (contactMap.size() != 0) {
                for (Map.Entry<DynamicObject, Boolean> contactEntry : contactMap.entrySet()) {
                    DynamicObject contactHisDy = contactEntry.getKey();
                    Boolean isNewDy = contactEntry.getValue();
                    contactHisDy.set("ce", eventId);
                    contactHisDy.set("datastatus", "0");
                    NonTimeSeqAttachService service = new NonTimeSeqAttachService("hers_percontacthis", "hers_percontact");
                    // A new contact has no business object yet, so it takes the next pre-generated
                    // hers_percontact id as bo and goes through saveAndEffectBoDataHis; an
                    // existing one keeps its bo and goes through saveAndEffectDataHis.
                    if (isNewDy) {
                        long contactBoId = conMap.get(useContact.getAndIncrement());
                        contactHisDy.set("bo", contactBoId);
                        service.saveAndEffectBoDataHis(contactHisDy);
                    } else {
                        service.saveAndEffectDataHis(contactHisDy);
                    }
                }
            }
            Map<DynamicObject, Boolean> percreHisMap = getPerCreHisDy(dy, personId);
            if (percreHisMap.size() != 0) {
                for (Map.Entry<DynamicObject, Boolean> percreEntry : percreHisMap.entrySet()) {
                    DynamicObject percreHisDy = percreEntry.getKey();
                    Boolean isNewDy = percreEntry.getValue();
                    percreHisDy.set("ce", eventId);
                    percreHisDy.set("datastatus", "0");
                    NonTimeSeqAttachService service = new NonTimeSeqAttachService("hers_percrehis", "hers_percre");
                    if (isNewDy) {
                        //新增非时间序列变动历史数据
                        long percreBoId = percreMap.get(usePercre.getAndIncrement());
                        // Same rule as for contacts, drawing from the hers_percre id pool.
                        percreHisDy.set("bo", percreBoId);
                        service.saveAndEffectBoDataHis(percreHisDy);
                    } else {
                        service.saveAndEffectDataHis(percreHisDy);
                    }

                }
            }
            // The event opened for this record is removed once all its history rows are saved;
            // those rows still carry its id in ce.
            PersonFileOpEventService.getInstance().deleteEventByBoId("hers_pcerfileopevent", boId, eventId);
        }

    }

    /**
     * 生成人员证件历史变更数据
     *
     * @param perextDy
     * @param personId
     * @return
     */
    private Map<DynamicObject, Boolean> getPerCreHisDy(DynamicObject perextDy, long personId) {
        // Returns at most one entry: the history object mapped to true when the person has no
        // stored credential and one is built from the record, mapped to false when the stored
        // credential differs in type, number or major flag, and an empty map when nothing changed.
        DynamicObject hisDy = null;
        // credentialstype.id compares the referenced type by its id rather than as a whole object.
        String selectFields = "credentialstype.id,number,ismajor";
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_percre");
        DynamicObject dy = serviceHelper.loadDynamicObject(new QFilter[]{new QFilter("person", "=", personId)});
        boolean isNewDy = false;
        if (dy == null) {
            //新增
            isNewDy = true;
            dy = serviceHelper.generateEmptyDynamicObject();
            dy.set("credentialstype", perextDy.get("credentialstype"));
            dy.set("number", perextDy.get("number"));
            dy.set("ismajor", perextDy.get("ismajor"));
            dy.set("person", personId);
            hisDy = HRHistoryHelper.convertCurrentDyToHisDy("hers_percre", dy);
        } else {
            //更新
            if (this.isFieldChange(dy, perextDy, selectFields)) {
                dy.set("credentialstype", perextDy.get("credentialstype"));
                dy.set("number", perextDy.get("number"));
                dy.set("ismajor", perextDy.get("ismajor"));
                hisDy = HRHistoryHelper.convertCurrentDyToHisDy("hers_percre", dy);
            }
        }
        Map<DynamicObject, Boolean> resultMap = new HashMap<>();
        if (hisDy != null) {
            resultMap.put(hisDy, isNewDy);
        }
        return resultMap;
    }

    /**
     * 生成人员联系信息历史数据
     *
     * @param perextDy
     * @param personId
     * @return
     */
    private Map<DynamicObject, Boolean> getPerContactHisDy(DynamicObject perextDy, long personId) {
        // Follows the same rule as getPerCreHisDy for living place, address, phone and e-mail: a
        // new object maps to true, a changed stored one to false, and no change gives an empty
        // map.
        DynamicObject hisDy = null;
        String selectFields = "live,liveaddress,phone,peremail";
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_percontact");
        DynamicObject dy = serviceHelper.loadDynamicObject(new QFilter[]{new QFilter("person", "=", personId)});
        boolean isNewDy = false;
        if (dy == null) {
            //新增
            isNewDy = true;
            dy = serviceHelper.generateEmptyDynamicObject();
            dy.set("live", perextDy.get("live"));
            dy.set("liveaddress", perextDy.get("liveaddress"));
            dy.set("phone", perextDy.get("phone"));
            dy.set("peremail", perextDy.get("peremail"));
            dy.set("person", personId);
            hisDy = HRHistoryHelper.convertCurrentDyToHisDy("hers_percontact", dy);
        } else {
            //更新
            if (this.isFieldChange(dy, perextDy, selectFields)) {
                dy.set("live", perextDy.get("live"));
                dy.set("liveaddress", perextDy.get("liveaddress"));
                dy.set("phone", perextDy.get("phone"));
                dy.set("peremail", perextDy.get("peremail"));
                hisDy = HRHistoryHelper.convertCurrentDyToHisDy("hers_percontact", dy);
            }
        }

        Map<DynamicObject, Boolean> resultMap = new HashMap<>();
        if (hisDy != null) {
            resultMap.put(hisDy, isNewDy);
        }

        return resultMap;
    }

    private DynamicObject getPersonHisDy(DynamicObject perextDy, long personId) {
        DynamicObject hisDy = null;
        String selectFields = "name,headsculpture";
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_person");
        // The person row must exist, since dy is used without a null check.
        DynamicObject dy = serviceHelper.loadDynamicObject(new QFilter[]{new QFilter("id", "=", personId)});
        boolean isPersonName = HRObjectUtils.equals(dy.get("name"), perextDy.get("personname"));
        // The stored headsculpture is expanded with getImageFullUrl before being compared with
        // fakeheadpic, while the raw fakeheadpic string is what gets written back below.
        boolean isHeadPic = HRObjectUtils.equals(HRImageUrlUtil.getImageFullUrl(dy.getString("headsculpture")), perextDy.getString("fakeheadpic"));
        if (isPersonName && isHeadPic) {
            return hisDy;
        }
        dy.set("name", perextDy.get("personname"));
        dy.set("headsculpture", perextDy.getString("fakeheadpic"));
        hisDy = HRHistoryHelper.convertCurrentDyToHisDy("hers_person", dy);
        return hisDy;
    }

    private DynamicObject getPerNonTsPropHisDy(DynamicObject perextDy, long personId) {
        DynamicObject hisDy = null;
        String selectFields = "person,gender,birthday,age,headsculpture,nationality.id,folk.id";
        String headPic = "headsculpture";
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_pernontsprop");
        QFilter filter = new QFilter("person.id", "=", personId);
        DynamicObject dy = serviceHelper.loadDynamicObject(new QFilter[]{filter});
        // A history object is built when any listed field differs or the full URL of the stored
        // picture differs from fakeheadpic; all six attributes are then overwritten from the
        // record, otherwise null is returned, and the property row must exist.
        boolean isHeadPic = HRObjectUtils.equals(HRImageUrlUtil.getImageFullUrl(dy.getString(headPic)), perextDy.getString("fakeheadpic"));
        if (this.isFieldChange(dy, perextDy, selectFields) || !isHeadPic) {
            //更新
            dy.set("gender", perextDy.get("gender"));
            dy.set("birthday", perextDy.get("birthday"));
            dy.set("age", perextDy.get("age"));
            dy.set("nationality", perextDy.get("nationality"));
            dy.set("headsculpture", perextDy.getString("fakeheadpic"));
            dy.set("folk", perextDy.get("folk"));
            hisDy = HRHistoryHelper.convertCurrentDyToHisDy("hers_pernontsprop", dy);
        }
        return hisDy;
    }

    /**
     * 判断 dy 与 perextDy 中的字段是否发生变化
     *
     * @param dy
     * @param perextDy
     * @param fields
     * @return
     */
    private boolean isFieldChange(DynamicObject dy, DynamicObject perextDy, String fields) {
        // Walks the comma-separated field paths in order and stops at the first difference: both
        // null counts as equal, exactly one null as a change, and other values go through
        // HRObjectUtils.equals; for "phone,peremail" with equal phones and emails null versus "x"
        // it returns true at peremail.
        boolean isChange = false;
        String[] fieldArr = fields.split(",");
        for (String field : fieldArr) {
            if (dy.get(field) == null && perextDy.get(field) == null) {

            } else {
                if (dy.get(field) == null && perextDy.get(field) != null || perextDy.get(field) == null && dy.get(field) != null) {
                    isChange = true;
                    break;
                }
                if (dy.get(field) instanceof Timestamp) {
                    // Comparing getTime values lets a Timestamp match a plain Date holding the
                    // same instant; the value in perextDy must be a Date here or the cast throws.
                    if (((Timestamp) dy.get(field)).getTime() != ((Date) perextDy.get(field)).getTime()) {
                        isChange = true;
                        break;
                    }
                } else if (!HRObjectUtils.equals(dy.get(field), perextDy.get(field))) {
                    isChange = true;
                    break;
                }
            }
        }
        return isChange;
    }

}
