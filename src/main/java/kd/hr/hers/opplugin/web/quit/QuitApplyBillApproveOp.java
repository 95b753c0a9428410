/*
 * Handles approval operations on quit apply bills. QuitApplyBillSubmitValidator is registered
 * before the operation runs. At the start of the transaction the bills are passed to syncData.
 * After the transaction, either a transaction message or an approval message is sent for the same
 * bills, depending on the operation key.
 */
package kd.hr.hers.opplugin.web.quit;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.quit.QuitMsgHelper;
import kd.hr.hers.business.quit.service.QuitDataOperationService;
import kd.hr.hers.opplugin.validator.quit.QuitApplyBillSubmitValidator;

/**
 * Description 离职申请单  审核相关的一些处理
 */
public class QuitApplyBillApproveOp extends HRDataBaseOp {

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		DynamicObject[] dys = e.getDataEntities();
		// 人员异动信息同步
		QuitDataOperationService.getInstance().syncData(dys);
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		DynamicObject[] dys = e.getDataEntities();
		String operationKey  = e.getOperationKey();
		// contains is a substring test, so any key that includes totransact sends the transaction
		// message, not only an exact match. Every other key sends the approval message.
		if (operationKey.contains("totransact")) {
			QuitMsgHelper.getInstance().sendTransactionMsg(dys);
		} else {
			QuitMsgHelper.getInstance().sendApproveMsg(dys);
		}

	}

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		List<String> fieldKeys = e.getFieldKeys();
		// totransreason is added to the loaded fields so that the entities handed to the hooks
		// carry it.
		fieldKeys.add("totransreason");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		// 添加校验器
		e.addValidator(new QuitApplyBillSubmitValidator());
	}

}
