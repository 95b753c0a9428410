/*
 * Replaces the normal save of an employee-file page with history writes. The entity behind the
 * page is resolved from the first record, and every record with id 0 receives one of a batch of
 * generated ids. For each record a history object is built and stamped with a registered event id.
 * It is saved with saveAndEffectDataHis when a current row with that id and person exists, and
 * otherwise with saveAndEffectBoDataHis. The event is then deleted, and a recalculation for the
 * person is queued on a two-thread pool.
 */
package kd.hr.hers.opplugin.web.file.person;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRHistoryHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.file.factory.ERFileIntegrityFactory;
import kd.hr.hers.business.file.service.PersonFileOpEventService;
import kd.hr.hers.business.personnelchange.service.attach.core.NonTimeSeqAttachService;
import kd.hr.hers.common.file.util.ERFileUtil;

/**
 * 新增或修改员工花名册，复制当前数据到历史表
 */
public class PersonFileHisSaveOp extends HRDataBaseOp {

	/**
	 * Static fixed pool of two threads shared by every instance for the background recalculation.
	 */
	private static ThreadPool threadPool = ThreadPools.newFixedThreadPool(
			PersonFileHisSaveOp.class.getSimpleName(), 2);

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		if ("save".equals(e.getOperationKey().toLowerCase())) {
			// Cancelling the default save means the records are persisted only through the history
			// services below.
			e.setCancelOperation(true);
			DynamicObject[] dys = e.getDataEntities();
			savePersonFileHis(dys);
		}
	}

	private void savePersonFileHis(DynamicObject[] dys) {
		if (dys == null) {
			return;
		}
		// The page, and so the entity name, comes from the first record only, which assumes every
		// record in the batch belongs to the same page. Reading dys[0] requires at least one
		// record.
		String currentPage = dys[0].getDataEntityType().getName();
		String entityName = ERFileUtil.getEntityByPage(currentPage);
		long boSize = Arrays.stream(dys).filter(dy -> dy.getLong("id") == 0L).count();
		// Ids are generated for the resolved entity, one per id-0 record, and then handed out in
		// array order through keys starting at 1.
		long[] boIdArr = ORM.create().genLongIds(entityName, Math.toIntExact(boSize));
		Map<Integer, Long> boMap = new HashMap<>(boIdArr.length);
		AtomicInteger key = new AtomicInteger(1);
		for (long bo : boIdArr) {
			boMap.put(key.getAndIncrement(), bo);
		}
		AtomicInteger useBo = new AtomicInteger(1);
		for (DynamicObject dy : dys) {
			long boId = dy.getLong("id");
			if (boId == 0L) {
				boId = boMap.get(useBo.getAndIncrement());
				dy.set("id", boId);
			}
			DynamicObject hisDy = HRHistoryHelper.convertCurrentDyToHisDy(entityName, dy);
			String hisEntityName = HRHistoryHelper.convertCurrentEntityToHis(entityName);
			// 事件登记
			long eventId = PersonFileOpEventService.getInstance().addNewEvent("hers_pcerfileopevent", entityName, boId);
			hisDy.set("ce", eventId);
			hisDy.set("datastatus", "0");
			long personId = dy.getLong("person.id");
			HRBaseServiceHelper currHelper = new HRBaseServiceHelper(entityName);
			QFilter personFilter = new QFilter("person", "=", personId);
			QFilter idFilter = new QFilter("id", "=", boId);
			// Both filters must match, meaning a current row with this id belonging to this
			// person. A record that just got a generated id has no such row, so it takes the
			// saveAndEffectBoDataHis branch.
			boolean exists = currHelper.isExists(new QFilter[]{personFilter, idFilter});
			NonTimeSeqAttachService nonTimeService = new NonTimeSeqAttachService(hisEntityName, entityName);
			if (exists) {
				nonTimeService.saveAndEffectDataHis(hisDy);
			} else {
				nonTimeService.saveAndEffectBoDataHis(hisDy);
			}
			// 事件删除
			PersonFileOpEventService.getInstance().deleteEventByBoId("hers_pcerfileopevent", boId, eventId);
			// The recalculation is queued only when the record references a person, using the
			// runnable defined in PersonFileHisDeleteOp.
			if(dy.getDynamicObject("person")!=null) {
				threadPool.execute(new Thread(new PersonFileHisDeleteOp.CalculateComResultThread(personId)));
			}
		}
	}

	/**
	 * Runnable holding one person id whose run calls calculatePersonComResult on the integrity
	 * service from ERFileIntegrityFactory.
	 */
	static class CalculateComResultThread implements Runnable {

		private Long personId;

		CalculateComResultThread(Long personId) {
			this.personId = personId;
		}

		@Override
		public void run() {
			ERFileIntegrityFactory.getERFileIntegrity().calculatePersonComResult(this.personId);
		}
	}
}
