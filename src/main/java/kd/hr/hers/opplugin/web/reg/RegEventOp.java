/*
 * Moves bills through workflow operations inside the transaction: each key sets regstatus on every
 * bill via setRegStatus, then syncRegular pushes that status to RegProcessServiceHelper and, when
 * a trace code is given, logs a trace for the current user. Submit paths create or update person
 * files, unsubmit and rejection discard them, and approval or submit-effect make them effective
 * once isCanReg finds the effective date reached. The status is set before syncRegular in every
 * case, and approval runs the "1030" step before the "1040" step.
 */
package kd.hr.hers.opplugin.web.reg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.reg.RegProcessServiceHelper;
import kd.hr.hers.business.reg.RegTraceServiceHelper;
import kd.hr.hers.business.reg.ReguarEventServiceHelper;
import kd.hr.hers.business.reg.validator.RegBillValidatorServiceHelper;
import kd.hr.hers.common.regularenum.RegBillTypeEnum;
import kd.hr.hers.opplugin.validator.reg.RegEventValidator;

/**
 * 转正单操作插件：提交、撤销、审批、提交生效、废弃
 */
public class RegEventOp extends AbstractOperationServicePlugIn {
	private static final String FORMAT = "yyyy-MM-dd";

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// These fields are loaded on the bills this plugin reads and writes, including regstatus
		// and eventeffectdate set by setRegStatus.
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("entrydate");
		fieldKeys.add("effectdate");
		fieldKeys.add("bemployee");
		fieldKeys.add("person");
		fieldKeys.add("auditstatus");
		fieldKeys.add("billstatus");
		fieldKeys.add("postponedate");
		fieldKeys.add("probation");
		fieldKeys.add("probationunit");
		fieldKeys.add("preactualdate");
		fieldKeys.add("regcategory");
		fieldKeys.add("regcomment");
		fieldKeys.add("regbilltype");
		fieldKeys.add("regstatus");
		fieldKeys.add("isexistsworkflow");
		fieldKeys.add("eventeffectdate");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new RegEventValidator());
	}

	private void submitListWinOp(BeginOperationTransactionArgs e, OperateOption option){
		DynamicObject[] regBillObjs = e.getDataEntities();
		// The option variable holds a JSON list of bill ids as strings; bills whose string id is
		// not in it are dropped, and the kept bills replace the operation's data entities for the
		// rest of the operation.
		String submitStr = option.getVariableValue("hers_regbasebill_mob");
		List<String> submitList = SerializationUtils.fromJsonString(submitStr,List.class);

		List<DynamicObject> submitObjList = new ArrayList<>(regBillObjs.length);
		String regBillId;
		for (DynamicObject dynamicObject : regBillObjs) {
			regBillId = dynamicObject.getString("id");
			if(submitList.contains(regBillId)){
				submitObjList.add(dynamicObject);
			}
		}
		DynamicObject[] submitObjs = submitObjList.stream().toArray(DynamicObject[]::new);
		e.setDataEntities(submitObjs);
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		DynamicObject[] regBillObjs = e.getDataEntities();

		switch (e.getOperationKey()) {
		case "submit":
			//列表提交时，只保留选中的单据
			OperateOption option = getOption();
			// Only an option carrying "reghr" filters the batch; regBillObjs is re-read because
			// submitListWinOp replaced the data entities.
			if(option.containsVariable("reghr")){
				this.submitListWinOp(e, option);
				regBillObjs = e.getDataEntities();
			}
			//提交
			this.submitOperation(regBillObjs);
			break;
		case "submit_list":
			//提交
			this.submitOperation(regBillObjs);
			break;
		case "unsubmit_list":
		case "unsubmit_form":
			this.setRegStatus(regBillObjs, "1010");
			//同步转正流程与跟踪记录
			this.syncRegular(regBillObjs, "1010", "1040");

			//丢弃人员档案
			List<DynamicObject> list = Arrays.asList(regBillObjs);
			// Arrays.asList gives a fixed-size list whose removeIf throws once it must remove an
			// element, so the bills are copied into an ArrayList first; bills with auditstatus "E"
			// are left out of the discard.
			List<DynamicObject> arrList = new ArrayList<>(list);
			arrList.removeIf(regBillObj -> "E".equals(regBillObj.getString("auditstatus")));
			if (!CollectionUtils.isEmpty(arrList)) {
				ReguarEventServiceHelper.discardRegPersonFileBatch(arrList.toArray(new DynamicObject[arrList.size()]));
			}
			break;
		case "wfauditnotpass":
			//流程审批驳回
			this.setRegStatus(regBillObjs, "1010");
			//同步转正流程与跟踪记录
			this.syncRegular(regBillObjs, "1010", "1080");

			//丢弃人员档案
			ReguarEventServiceHelper.discardRegPersonFileBatch(regBillObjs);
			break;
		case "wfrejecttosubmit":
			//流程节点驳回至提交节点
			this.setRegStatus(regBillObjs, "1020");
			//同步转正流程与跟踪记录
			this.syncRegular(regBillObjs, "1020", null);
			break;
		case "wfauditing":
			break;
		case "wfauditpass":
			this.setRegStatus(regBillObjs, "1030");
			//同步转正流程与跟踪记录
			this.syncRegular(regBillObjs, "1030", "1030");

			// The bills move on to "1040" and get their person files made effective only when the
			// first bill's effective date is today or earlier; otherwise they stay at "1030".
			if (this.isCanReg(regBillObjs)) {
				this.setRegStatus(regBillObjs, "1040");
				//同步转正流程与跟踪记录
				this.syncRegular(regBillObjs, "1040", "1070");

				ReguarEventServiceHelper.effectPersonFileBatch(regBillObjs);
			}

			break;
		case "submiteffect":
			this.submitEffectOp(regBillObjs);
			break;
		case "discard":
			this.setRegStatus(regBillObjs, "1010");
			//同步转正流程与跟踪记录
			this.syncRegular(regBillObjs, "1010", "1080");
			break;
		}
	}

	/**
	 * Same status steps as wfauditpass, but when the date is reached the person files are saved
	 * and made effective in one call, and when it is not they are created as new ones.
	 */
	private void submitEffectOp(DynamicObject[] regBillObjs) {
		this.setRegStatus(regBillObjs, "1030");
		//同步转正流程与跟踪记录
		this.syncRegular(regBillObjs, "1030", "1030");

		if (this.isCanReg(regBillObjs)) {
			this.setRegStatus(regBillObjs, "1040");
			//同步转正流程与跟踪记录
			this.syncRegular(regBillObjs, "1040", "1070");

			ReguarEventServiceHelper.saveAndEffectPersonFile(regBillObjs);
		} else {
			//新增人员档案
			ReguarEventServiceHelper.addNewPersonFileBatch(regBillObjs);
		}

	}

	// 提交时判断提交还是重新提交
	private void submitOperation(DynamicObject[] regBillObjs) {
		this.setRegStatus(regBillObjs, "1020");
		//同步转正流程与跟踪记录
		this.syncRegular(regBillObjs, "1020", "1030");

		int regBillObjCount = regBillObjs.length;
		List<Long> billIdList = new ArrayList<>(regBillObjCount);
		List<Long> employeeIdList = new ArrayList<>(regBillObjCount);
		for (DynamicObject regBillObj : regBillObjs) {
			Long id = regBillObj.getLong("id");
			billIdList.add(id);
			employeeIdList.add(regBillObj.getLong("bemployee.id"));
		}

		//已存在历史档案的单据按重新提交处理
		List<Long> hisExistsList = RegBillValidatorServiceHelper.isHisExistsBatch(billIdList, employeeIdList);
		// Bills whose id comes back from isHisExistsBatch get their person file updated, the rest
		// get a new one; a null or empty answer sends every bill to addNewPersonFileBatch. E.g.
		// bills 1, 2, 3 with answer [2]: 1 and 3 are added, 2 is updated.
		if (null == hisExistsList || hisExistsList.isEmpty()) {
			ReguarEventServiceHelper.addNewPersonFileBatch(regBillObjs);
		} else {
			DynamicObjectCollection billsSave = new DynamicObjectCollection();
			DynamicObjectCollection billsReSubmit = new DynamicObjectCollection();
			Long pkId;
			for (DynamicObject regBillObj : regBillObjs) {
				pkId = regBillObj.getLong("id");
				if (hisExistsList.contains(pkId)) {
					billsReSubmit.add(regBillObj);
				} else {
					billsSave.add(regBillObj);
				}
			}
			if (!billsSave.isEmpty()) {
				DynamicObject[] saveBillArray = new DynamicObject[billsSave.size()];
				ReguarEventServiceHelper.addNewPersonFileBatch(billsSave.toArray(saveBillArray));
			}
			if (!billsReSubmit.isEmpty()) {
				DynamicObject[] reSubmitBillArray = new DynamicObject[billsReSubmit.size()];
				ReguarEventServiceHelper.updatePersonFileBatch(billsReSubmit.toArray(reSubmitBillArray));
			}
		}
	}

	/**
	 * 设置转正状态，已转正时记录生效时间
	 * 
	 * @param regBillObjs
	 * @param regStatus
	 */
	private void setRegStatus(DynamicObject[] regBillObjs, String regStatus) {
		for (DynamicObject dynamicObject : regBillObjs) {

			dynamicObject.set("regstatus", regStatus);
			// Only status "1040" stamps eventeffectdate with the current date and time; other
			// statuses leave it unchanged.
			if ("1040".equals(regStatus)) {
				dynamicObject.set("eventeffectdate", new Date());
			}
		}
	}

	// 实际转正日期已到则可转正
	private Boolean isCanReg(DynamicObject[] regBillObjs) {
		// Only the first bill is read and its answer applies to the whole batch; a null effectdate
		// aborts the operation with a KDBizException.
		DynamicObject regBillObj = regBillObjs[0];
		Date regDate = regBillObj.getDate("effectdate");
		if (null == regDate) {
			throw new KDBizException(
					ResManager.loadKDString("实际转正日期为空", "RegEventOp_0", "hr-hers-opplugin", new Object[0]));
		}

		String sysTimeStr = HRDateTimeUtils.format(new Date(), FORMAT);
		String regDateStr = HRDateTimeUtils.format(regDate, FORMAT);
		// Both dates use the zero-padded yyyy-MM-dd pattern, so string order equals date order and
		// the time of day is dropped; an effectdate of today at any hour counts as reached.
		if (sysTimeStr.compareTo(regDateStr) >= 0) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}

	private void syncRegular(DynamicObject[] regBillObjs, String regStatus, String traceStatus) {
		int regBillCount = regBillObjs.length;
		List<Long> employeeIdList = new ArrayList<>(regBillCount);
		List<Long> personIdList = new ArrayList<>(regBillCount);
		for (DynamicObject dynamicObject : regBillObjs) {
			employeeIdList.add(dynamicObject.getLong("bemployee.id"));
			personIdList.add(dynamicObject.getLong("person.id"));
		}

		// An empty regStatus skips the process update and an empty traceStatus skips the trace
		// log; the quick-single flag is taken from the first bill's regbilltype only.
		if (!HRStringUtils.isEmpty(regStatus)) {
			String regBillType = regBillObjs[0].getString("regbilltype");
			RegProcessServiceHelper.updateWhenRegBatch(employeeIdList, personIdList,
					RegBillTypeEnum.QUICKSINGLE.getStatus().equals(regBillType) ? Boolean.TRUE : Boolean.FALSE,
					regStatus);
		}
		if (!(HRStringUtils.isEmpty(traceStatus))) {
			RegTraceServiceHelper.logBatchRegular(employeeIdList, personIdList,
					Long.parseLong(RequestContext.get().getUserId()), traceStatus);
		}
	}
}
