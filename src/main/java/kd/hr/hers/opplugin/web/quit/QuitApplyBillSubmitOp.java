/*
 * Runs on submit-type operations after QuitApplyBillSubmitValidator. Before the save, bills whose
 * auditstatus is not A get billstatus B. After the save, each bill with an id is reloaded through
 * the hers_quitapplybill_view entity. For submit, mobsubmit and submitlist, the bill is synced to
 * the person file. For submitandeffect, it is synced when its effective date is still ahead, and
 * otherwise made effective at once through PersonnelChangeService.
 */
package kd.hr.hers.opplugin.web.quit;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.file.helper.ERFileHelper;
import kd.hr.hers.business.personnelchange.service.PersonnelChangeService;
import kd.hr.hers.business.quit.service.QuitDataOperationService;
import kd.hr.hers.opplugin.validator.quit.QuitApplyBillSubmitValidator;

/**
 * Description  离职申请单 提交动作 操作逻辑
 * 提交并生效时，生效日期不晚于当前日期则执行生效操作
 */
public class QuitApplyBillSubmitOp extends HRDataBaseOp {

	public void onPreparePropertys(PreparePropertysEventArgs e) {
		List<String> fieldKeys = e.getFieldKeys();
		// auditstatus is loaded because beginOperationTransaction decides on it. billstatus is
		// loaded so that it can be written.
		fieldKeys.add("auditstatus");
		fieldKeys.add("billstatus");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		// 添加校验器 校验有效性数据是否存在
		e.addValidator(new QuitApplyBillSubmitValidator());
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		DynamicObject[] dys = e.getDataEntities();
		if (dys == null || dys.length < 1) {
			return;
		}
		for (DynamicObject dy : dys) {
			String auditStatus = dy.getString("auditstatus");
			//当前数据不是驳回状态
			if(!"A".equals(auditStatus) && ERFileHelper.existProperty(dy, "billstatus")){
				// 将离职申请再变成B,表示提交后状态
				dy.set("billstatus", "B");
			}
		}
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		// 获取离职申请 数据 判断是否签名方法
		DynamicObject[] dys = e.getDataEntities();
		if (dys == null || dys.length < 1) {
			return;
		}

		String opKey = e.getOperationKey();
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_quitapplybill_view");
		for (DynamicObject dy : dys) {
			// The reload replaces the loop variable with the full view record, so effectdate is
			// read from stored data. An id of 0 keeps the entity as it was passed in.
			if (dy.getLong("id") != 0){
				DynamicObject[] billDys = helper.loadDynamicObjectArray(new Object[] { dy.getLong("id") });
				dy = billDys[0];
			}

			// 指定是否执行过签名
			if ("submitandeffect".equals(opKey)) {
				// 当前日期 早于 离职申请（离职日期）
				Date now = HRDateTimeUtils.truncateDate(new Date());
				// 离职日期 获取提交签名时输入的
				Date quitDate = dy.getDate("effectdate");
				// 签名之后不生效
				if (now.before(quitDate)) {
					QuitDataOperationService.getInstance().syncPersonFileData(new DynamicObject[] { dy });
				} else {
					PersonnelChangeService.getInstance().saveAndEffectHisForQuit(dy);
				}
			} else if ("submit".equals(opKey) || "mobsubmit".equals(opKey) || "submitlist".equals(opKey)) {
				// 离职申请单数据 数据同步到人员异动
				QuitDataOperationService.getInstance().syncPersonFileData(new DynamicObject[] { dy });
			}
		}

	}
}
