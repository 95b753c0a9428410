/*
 * When the operation key is submitandeffect, in any letter case, each bill gets its quit status,
 * effective date and actual last work date before the save. After the save, every bill is passed
 * to QuitDataOperationService.syncData, whatever the key.
 */
package kd.hr.hers.opplugin.web.quit;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hers.business.quit.service.QuitDataOperationService;

/**
 * Description :  离职申请单 审核通过后 操作
 */
public class QuitApplyApprovePassOp extends AbstractOperationServicePlugIn {

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);

		if ("submitandeffect".equals(e.getOperationKey().toLowerCase())) {
			DynamicObject[] dys = e.getDataEntities();
			Date date = new Date();
			for (DynamicObject dy : dys) {
				Date expectQuitDate = (Date) dy.get("expectquitdate");
				// The current time, including its time of day, is compared with the expected quit
				// date. A date still ahead gives status 3. An equal or earlier date gives 4, so an
				// expected date of today at midnight already counts as 4.
				if (date.before(expectQuitDate)) {
					dy.set("quitstatus", "3");
				} else {
					dy.set("quitstatus", "4");
				}

				// Both copies are taken from the planned values on the same bill, so the effective
				// date always equals the expected quit date here.
				dy.set("effectdate", dy.get("expectquitdate"));
				dy.set("actuallastworkdate", dy.get("lastworkdate"));
			}
		}
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		// 单据数据
		DynamicObject[] dys = e.getDataEntities();
		QuitDataOperationService.getInstance().syncData(dys);
	}
}
