/*
 * On delete, each record's page is mapped to its business entity and that entity's history entity.
 * A delete event is registered, the history rows for the record's id are deleted under that event,
 * and the event is removed. If the current record references a person, calculatePersonComResult
 * for that person is handed to a shared two-thread pool, so it runs outside the delete
 * transaction.
 */
package kd.hr.hers.opplugin.web.file.person;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRHistoryHelper;
import kd.hr.hers.business.file.factory.ERFileIntegrityFactory;
import kd.hr.hers.business.file.service.PersonFileOpEventService;
import kd.hr.hers.business.file.service.PersonFileService;
import kd.hr.hers.common.file.util.ERFileUtil;

/**
 * 删除历史记录删除bd记录
 */
public class PersonFileHisDeleteOp extends AbstractOperationServicePlugIn {

	/**
	 * The pool is static, so all instances of this plugin share at most two worker threads for
	 * recalculation.
	 */
	private static ThreadPool threadPool = ThreadPools.newFixedThreadPool(
			PersonFileHisDeleteOp.class.getSimpleName(), 2);

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		// Unlike the save plugins, this one does not cancel the operation; it adds history cleanup
		// to the platform's delete.
		if ("delete".equals(e.getOperationKey().toLowerCase())) {
			DynamicObject[] dys = e.getDataEntities();
			deletePersonFileHis(dys);
		}
	}

	private void deletePersonFileHis(DynamicObject[] dys) {
		if (dys == null) {
			return;
		}
		for (DynamicObject dy : dys) {
			String currentPage = dy.getDataEntityType().getName();
			String entityName = ERFileUtil.getEntityByPage(currentPage);
			String hisEntityName = HRHistoryHelper.convertCurrentEntityToHis(entityName);
			// The record id serves as the business-object id that keys both the event and the
			// history rows.
			long boId = dy.getLong("id");
			long eventId = PersonFileOpEventService.getInstance().addNewDeleteOpEvent("hers_pcerfileopevent",
					entityName, boId);
			PersonFileService.getInstance().deletePersonFileByBoId(hisEntityName, boId, eventId);
			PersonFileOpEventService.getInstance().deleteEventByBoId("hers_pcerfileopevent", boId, eventId);
			HRBaseServiceHelper currentHelper = new HRBaseServiceHelper(currentPage);
			// Reads only the person field of the current record by id. A null result, or a null
			// person, skips the recalculation.
			DynamicObject currentDy = currentHelper.queryOriginalOne("person", boId);
			if (currentDy != null && currentDy.get("person")!=null) {
				long personId = currentDy.getLong("person");
				// The task is queued and not awaited, so the delete continues without waiting for
				// the recalculation.
				threadPool.execute(new Thread(new CalculateComResultThread(personId)));
			}
		}
	}

	/**
	 * Runnable that carries one person id and passes it to the integrity service's
	 * calculatePersonComResult when run.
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
