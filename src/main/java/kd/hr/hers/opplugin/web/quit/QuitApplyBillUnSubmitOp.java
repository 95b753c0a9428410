/*
 * Reverses a submitted quit apply bill. For the reject key, each bill with an id is set back to
 * billstatus A before the save. For unsubmit, the person-file data linked to each bill id is
 * discarded after the save. Any other key changes nothing, although the end hook still logs its
 * entry and the key.
 */
package kd.hr.hers.opplugin.web.quit;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.quit.service.QuitDataOperationService;

/**
 * Description   离职申请反提交 用于将异动信息生效信息废弃
 */
public class QuitApplyBillUnSubmitOp extends HRDataBaseOp {
	private static Log logger = LogFactory.getLog(QuitApplyBillUnSubmitOp.class);
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("billstatus");
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		DynamicObject[] dys = e.getDataEntities();
		if (dys == null || dys.length < 1) {
			return;
		}
		String key = e.getOperationKey();
		// Only unsubmit and reject pass this check. unsubmit still reaches the loop but changes
		// nothing there, because only reject resets the status.
		if(!"unsubmit".equals(key) && !"reject".equals(key)){
			return;
		}

		for (DynamicObject dy : dys) {
			Long pkId = dy.getLong("id");
			if (pkId == null || pkId.longValue() == 0L) {
				continue;
			}
			if("reject".equals(key)){
				// 将离职申请再变成A,表示暂存状态
				dy.set("billstatus", "A");
			}

		}
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		// These entry lines are written at error level for every operation key, including keys
		// that do nothing in this hook.
		logger.error("##################################enter unsubmit method###############################################");
		logger.error("OperationKey:"+e.getOperationKey());
		// 获取离职申请数据
		DynamicObject[] dys = e.getDataEntities();
		if (dys == null || dys.length < 1) {
			return;
		}

		String key = e.getOperationKey();
		// Discarding runs only for unsubmit. reject relies on the status reset made in
		// beginOperationTransaction.
		if("unsubmit".equals(key)){
			for (DynamicObject dy : dys) {
				Long pkId = dy.getLong("id");
				if (pkId == null || pkId.longValue() == 0L) {
					continue;
				}
				logger.error("##################################enter disCardPersonFileByApplyId method###############################################");
				// 废弃该离职申请单对应的员工档案数据
				QuitDataOperationService.getInstance().disCardPersonFileByApplyId(pkId);
				logger.error("##################################end disCardPersonFileByApplyId method###############################################");
			}
		}
		logger.error("##################################end unsubmit method###############################################");
	}
}
