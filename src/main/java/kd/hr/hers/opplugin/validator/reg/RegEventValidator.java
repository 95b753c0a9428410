package kd.hr.hers.opplugin.validator.reg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hers.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;
import kd.hr.hers.business.reg.validator.RegBillValidatorServiceHelper;

/**
 * 转正服务单校验器
 */
public class RegEventValidator extends HRDataBaseValidator {
	@Override
	public void validate() {
		ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
		String operateKey = this.getOperateKey();
		// The switch throws NullPointerException if the operation key is null. Save and
		// submiteffect skip the already-regular check, which only submit runs.
		switch (operateKey) {
			case "save_mobile":
			case "save":
			case "submiteffect":
				this.saveValidate(extendedDataEntities);
				break;
			case "submit_list":
			case "submit":
				this.submitValidate(extendedDataEntities);
				break;
			default:
				break;
		}
	}

	/**
	 * 本流程的单据校验（是否已有流程中的转正单据）
	 * @param dataEntitys 转正服务单数组
	 */
	private void validateSameEventConflict(ExtendedDataEntity[] dataEntitys, List<Long> employeeList) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_regapplysource");
		// Bills in status B or D count as still in progress for the same employee.
		List<String> statusList = Arrays.asList("B", "D");
		QFilter auditFilter = new QFilter("auditstatus", "in", statusList);
		// The bills of this operation are not other bills in progress.
		List<Long> billIds = new ArrayList<>(dataEntitys.length);
		for (ExtendedDataEntity dataEntity : dataEntitys) {
			billIds.add(dataEntity.getDataEntity().getLong("id"));
		}
		QFilter[] filters = new QFilter[]{new QFilter("bemployee", "in", employeeList), auditFilter,
				new QFilter("id", "not in", billIds)};
		// Conflicts are looked up for the whole batch at once, and the error is attached to each
		// bill whose employee clashes.
		List<Long> conflictList = new ArrayList<>();
		for (DynamicObject conflict : helper.query("bemployee", filters)) {
			conflictList.add(conflict.getLong("bemployee"));
		}
		this.addFatalErrorMessageByEmployee(dataEntitys, employeeList, conflictList, ResManager.loadKDString("该员工已有流程中的单据不能发起转正", "RegEventValidator_3",
				"hr-hers-opplugin", new Object[0]));
	}

	/**
	 * Attaches the message to each bill whose employee (employeeList runs parallel to the bills)
	 * is one of the given employees.
	 */
	private void addFatalErrorMessageByEmployee(ExtendedDataEntity[] dataEntitys, List<Long> employeeList,
			List<Long> employees, String msg) {
		for (int i = 0; i < dataEntitys.length; i++) {
			if (employees.contains(employeeList.get(i))) {
				this.addFatalErrorMessage(dataEntitys[i], msg);
			}
		}
	}

	private void saveValidate(ExtendedDataEntity[] extendedDataEntities) {
		List<Long> employeeList = new ArrayList<>(extendedDataEntities.length);
		for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			// A bill with no employee adds a null or zero id to the list, depending on getLong.
			Long employee = dataEntity.getLong("bemployee.id");
			employeeList.add(employee);
		}
		//非本流程的单据校验（离职）
		this.validateOtherEventConflict(extendedDataEntities, employeeList);
		//本流程的单据校验
		this.validateSameEventConflict(extendedDataEntities, employeeList);

	}

	/**
	 * 转正服务单提交时校验
	 * @param extendedDataEntities 转正服务单数组
	 */
	private void submitValidate(ExtendedDataEntity[] extendedDataEntities) {
		List<Long> employeeList = new ArrayList<>(extendedDataEntities.length);
		for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			Long employee = dataEntity.getLong("bemployee.id");
			employeeList.add(employee);
		}
		//校验是否已是正式员工
		this.validateIsAlreadyRegular(extendedDataEntities, employeeList);
		//非本流程的单据校验（离职）
		this.validateOtherEventConflict(extendedDataEntities, employeeList);
		//本流程的单据校验
		this.validateSameEventConflict(extendedDataEntities, employeeList);
	}

	/**
	 * 校验是否已是正式员工
	 */
	private void validateIsAlreadyRegular(ExtendedDataEntity[] dataEntity, List<Long> employeeList) {
		// Each bill whose employee already has the matching relation status is blocked; the
		// message names no one.
		DynamicObject[] empentrels = this.getEmpentrelByEmployeeIds(employeeList);
		List<Long> regularList = new ArrayList<>(empentrels.length);
		for (DynamicObject empentrel : empentrels) {
			regularList.add(empentrel.getLong("employee.id"));
		}
		this.addFatalErrorMessageByEmployee(dataEntity, employeeList, regularList, ResManager.loadKDString("所选员工已是正式员工", "RegEventValidator_0",
				"hr-hers-opplugin", new Object[0]));
	}

	/**
	 * 获取雇佣关系信息
	 */
	private DynamicObject[] getEmpentrelByEmployeeIds(List<Long> employeeList){
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hers_empentrel");
		QFilter qFilter = new QFilter("employee.id", "in", employeeList);
		// Only relation records with this one fixed status id count as already regular.
		QFilter laborStatusFilter = new QFilter("laborrelstatus.id", "=", "10102020");
		return hrBaseServiceHelper.query("employee.id, laborrelstatus.id", new QFilter[]{qFilter,laborStatusFilter});
	}

	/**
	 * 非本流程的单据校验（离职）
	 * @param dataEntity 转正服务单数组
	 */
	private void validateOtherEventConflict(ExtendedDataEntity[] dataEntity, List<Long> employeeList) {
		//服务接口校验，判断员工是否已离职
		Map<Long, Boolean> resultMap = PersonnelChangeServiceHelper.batchValidateEmpExistsQuit(employeeList);
		List<Long> isQuitList = new ArrayList<>(resultMap.size());
		for (Map.Entry<Long, Boolean> entry : resultMap.entrySet()) {
			// Unboxing throws NullPointerException if the service maps an employee to null. True
			// marks an employee who has quit.
			boolean isQuit = entry.getValue();
			Long employee = entry.getKey();
			if(isQuit){
				isQuitList.add(employee);
			}
		}
		if (isQuitList.size() > 0) {
			String quitMsg = RegBillValidatorServiceHelper.getQuitMsg(isQuitList);
			// An empty message from the helper adds no error even when quit employees were found;
			// otherwise it goes to each bill of a quit employee.
			if (!HRStringUtils.isEmpty(quitMsg)) {
				this.addFatalErrorMessageByEmployee(dataEntity, employeeList, isQuitList, quitMsg);
			}
		}
	}
}
