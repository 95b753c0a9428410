/*
 * Replaces the normal save of extended person records with writes through history records. The
 * platform's save is cancelled. Every record missing an id gets one from a single batch of
 * generated ids. Each record is then written as a history record and made effective, and the
 * linked person, time-sequenced property and non-time-sequenced property records are written the
 * same way, but only when their values differ from the extended record. A per-record operation
 * event is registered first, its id is stamped into every history record's "ce" field, and the
 * event is deleted once all writes for that record finish.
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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRHistoryHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.file.service.PersonFileOpEventService;
import kd.hr.hers.business.personnelchange.service.attach.core.NonTimeSeqAttachService;

/**
 * 基本信息名字修改保存后，将当前记录转到历史
 */
public class PersonFileBaseInfoHisSaveOp extends HRDataBaseOp {

	private static Log logger = LogFactory.getLog(PersonFileBaseInfoHisSaveOp.class);

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		if ("save".equals(e.getOperationKey().toLowerCase())) {
			// The default save is cancelled here, so the records reach the database only through
			// the history services called in savePersonFileHis.
			e.setCancelOperation(true);
			DynamicObject[] dys = e.getDataEntities();
			savePersonFileHis(dys);
		}
	}

	private void savePersonFileHis(DynamicObject[] dys) {
		// A null array means there is nothing to write.
		if (dys == null) {
			return;
		}
		// Only records whose id is 0 need a new id, so they are counted to request exactly that
		// many ids in one call. For example, three records of which two have id 0 give boSize 2.
		// Math.toIntExact throws ArithmeticException if the count does not fit in an int.
		long boSize = Arrays.stream(dys).filter(dy -> dy.getLong("id") == 0L).count();
		long[] boIdArr = ORM.create().genLongIds("hers_perext", Math.toIntExact(boSize));
		Map<Integer, Long> boMap = new HashMap<>(boIdArr.length);
		// Generated ids are keyed 1, 2, … in the order they were returned.
		AtomicInteger key = new AtomicInteger(1);
		for (long bo : boIdArr) {
			boMap.put(key.getAndIncrement(), bo);
		}
		// useBo hands out the keys in array order, so the first id-0 record gets key 1, the next
		// gets key 2, and so on. The map holds exactly as many ids as there are id-0 records.
		AtomicInteger useBo = new AtomicInteger(1);
		for (DynamicObject dy : dys) {
			long boId = dy.getLong("id");
			if (boId == 0L) {
				boId = boMap.get(useBo.getAndIncrement());
				// The new id is written back onto the entity, so the history record built from it
				// and the event carry the same id.
				dy.set("id", boId);
			}
			// 事件登记
			long eventId = PersonFileOpEventService.getInstance().addNewEvent("hers_pcerfileopevent", "personInfo",
					boId);
			// The extended record itself is always historised; the three linked records below are
			// historised only when the getters find a difference.
			DynamicObject perExtHisDy = HRHistoryHelper.convertCurrentDyToHisDy("hers_perext", dy);
			perExtHisDy.set("ce", eventId);
			perExtHisDy.set("datastatus", "0");
			NonTimeSeqAttachService perExtService = new NonTimeSeqAttachService("hers_perexthis", "hers_perext");
			perExtService.saveAndEffectDataHis(perExtHisDy);

			// The person id read from the extended record is used to locate all three linked
			// records.
			long personId = dy.getLong("person.id");
			// Returns null when the stored name already equals personname, and then no person
			// history is written.
			DynamicObject personHisDy = getPersonHisDy(dy, personId);
			if (personHisDy != null) {
				personHisDy.set("ce", eventId);
				personHisDy.set("datastatus", "0");
				NonTimeSeqAttachService personService = new NonTimeSeqAttachService("hers_personhis", "hers_person");
				personService.saveAndEffectDataHis(personHisDy);
			}

			// Returns null when none of health, procreation or marriage status differs.
			DynamicObject perTsPropHisDy = getPerTsPropHisDy(dy, personId);
			if (perTsPropHisDy != null) {
				perTsPropHisDy.set("ce", eventId);
				perTsPropHisDy.set("datastatus", "0");
				NonTimeSeqAttachService tsService = new NonTimeSeqAttachService("hers_pertsprophis",
						"hers_pertsprop");
				tsService.saveAndEffectDataHis(perTsPropHisDy);
				perTsPropHisDy.set("ce", eventId);
			}

			DynamicObject perNonTsPropHisDy = getPerNonTsPropHisDy(dy, personId);
			if (perNonTsPropHisDy != null) {
				perNonTsPropHisDy.set("ce", eventId);
				perNonTsPropHisDy.set("datastatus", "0");
				NonTimeSeqAttachService nonTsService = new NonTimeSeqAttachService("hers_pernontsprophis",
						"hers_pernontsprop");
				nonTsService.saveAndEffectDataHis(perNonTsPropHisDy);
			}
			// 事件删除
			PersonFileOpEventService.getInstance().deleteEventByBoId("hers_pcerfileopevent", boId, eventId);
		}
	}

	/**
	 * Loads the hers_person row for personId. If its name differs from the extended record's
	 * personname, it copies the new name onto the loaded object and converts it to a history
	 * object. The loaded row is dereferenced without a null check, so a person with that id is
	 * expected to exist.
	 */
	private DynamicObject getPersonHisDy(DynamicObject perextDy, long personId) {
		DynamicObject hisDy = null;
		String selectFields = "name";
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_person");
		DynamicObject dy = serviceHelper.loadDynamicObject(new QFilter[]{new QFilter("id", "=", personId)});
		if (!HRObjectUtils.equals(dy.get("name"), perextDy.get("personname"))) {
			dy.set("name", perextDy.get("personname"));
			hisDy = HRHistoryHelper.convertCurrentDyToHisDy("hers_person", dy);
		}
		return hisDy;
	}

	private DynamicObject getPerTsPropHisDy(DynamicObject perextDy, long personId) {
		DynamicObject hisDy = null;
		// Reference fields are compared through their ".id" path on both objects. The person
		// reference is also compared, so a differing person alone marks the record changed.
		String selectFields = "person,healthstatus.id,procreatstatus.id,marriagestatus.id";
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_pertsprop");
		QFilter filter = new QFilter("person.id", "=", personId);
		DynamicObject dy = serviceHelper.loadDynamicObject(new QFilter[]{filter});
		// Only the three status references are copied over; the loaded person value is kept.
		if (isFieldChange(dy, perextDy, selectFields)) {
			dy.set("healthstatus", perextDy.get("healthstatus"));
			dy.set("procreatstatus", perextDy.get("procreatstatus"));
			dy.set("marriagestatus", perextDy.get("marriagestatus"));
			hisDy = HRHistoryHelper.convertCurrentDyToHisDy("hers_pertsprop", dy);
		}
		return hisDy;
	}

	private DynamicObject getPerNonTsPropHisDy(DynamicObject perextDy, long personId) {
		DynamicObject hisDy = null;
		// Any difference in these fields triggers the copy below, which transfers the same set of
		// values, except person, onto the loaded record.
		String selectFields = "person,nameen,formername,nativename,title,gender,birthday,age,height,bloodtype,symbolicanimals.id,constellation.id,beginservicedate,enname,folk.id,julianbirthday,lunarcalendarbirthday,birthdaytype,nationality.id";
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hers_pernontsprop");
		QFilter filter = new QFilter("person.id", "=", personId);
		DynamicObject dy = serviceHelper.loadDynamicObject(new QFilter[]{filter});
		if (isFieldChange(dy, perextDy, selectFields)) {
			dy.set("nameen", perextDy.get("nameen"));
			dy.set("nativename", perextDy.get("nativename"));
			dy.set("enname", perextDy.get("enname"));
			dy.set("formername", perextDy.get("formername"));
			dy.set("title", perextDy.get("title"));
			dy.set("gender", perextDy.get("gender"));
			dy.set("birthday", perextDy.get("birthday"));
			dy.set("age", perextDy.get("age"));
			dy.set("birthdaytype", perextDy.get("birthdaytype"));
			dy.set("julianbirthday", perextDy.get("julianbirthday"));
			dy.set("lunarcalendarbirthday", perextDy.get("lunarcalendarbirthday"));
			dy.set("beginservicedate", perextDy.get("beginservicedate"));
			dy.set("nationality", perextDy.get("nationality"));
			dy.set("folk", perextDy.get("folk"));
			dy.set("symbolicanimals", perextDy.get("symbolicanimals"));
			dy.set("constellation", perextDy.get("constellation"));
			dy.set("bloodtype", perextDy.get("bloodtype"));
			dy.set("height", perextDy.get("height"));
			hisDy = HRHistoryHelper.convertCurrentDyToHisDy("hers_pernontsprop", dy);
		}
		return hisDy;
	}

	/**
	 * Splits the comma list and checks each field in turn, stopping at the first difference. A
	 * field counts as changed if exactly one side is null. If the stored value is a Timestamp, the
	 * epoch milliseconds are compared. Any other value is compared with HRObjectUtils.equals. A
	 * field that is null on both sides is skipped, so "a,b" with a null on both sides and b equal
	 * returns false.
	 */
	private boolean isFieldChange(DynamicObject dy, DynamicObject perextDy, String fields) {
		boolean isChange = false;
		String[] fieldArr = fields.split(",");
		for (String field : fieldArr) {
			if (dy.get(field) != null || perextDy.get(field) != null) {
				if ((dy.get(field) == null && perextDy.get(field) != null)
						|| (perextDy.get(field) == null && dy.get(field) != null)) {
					isChange = true;
					break;
				}
				// Timestamp.equals returns false for a plain Date, so epoch milliseconds are
				// compared instead. A stored Timestamp of 1000 ms and a Date of 1000 ms therefore
				// count as equal. The other side is cast to Date, so it must be a Date whenever
				// the stored value is a Timestamp.
				if (dy.get(field) instanceof Timestamp
						&& ((Timestamp) dy.get(field)).getTime() != ((Date) perextDy.get(field))
								.getTime()) {
					isChange = true;
					break;
				}
				if (!(dy.get(field) instanceof Timestamp)
						&& !HRObjectUtils.equals(dy.get(field), perextDy.get(field))) {
					isChange = true;
					break;
				}
			}
		}
		return isChange;
	}
}
