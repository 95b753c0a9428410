/*
 * Validates resignation bills, mapping each operation key onto a save or a submit rule set in
 * opValidate. For each entity it reloads stored bills from the bill view and requires a person and
 * an employee. It enforces that an employee-applied bill is submitted by that person and fills an
 * empty target employee with a pre-generated id. It rejects the bill when another bill for the
 * same employee is in one of the listed audit statuses. Submit also asks the personnel-change
 * service about quit, regularization and transfer records for the employee and rejects the bill if
 * any exist.
 */
package kd.hr.hers.opplugin.validator.quit;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hers.business.common.PersonInitHelper;
import kd.hr.hers.business.file.helper.ERFileHelper;
import kd.hr.hers.business.personnelchange.servicehelper.PersonnelChangeServiceHelper;

/**
 * 离职单 提交校验
 *
 * */
public class QuitApplyBillSubmitValidator extends HRDataBaseValidator {

    /**
     * Used only to log an entity whose employee id is missing.
     */
    private static Log logger = LogFactory.getLog(QuitApplyBillSubmitValidator.class);
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        String operateKey = this.getOperateKey();
        // "totransact", "save" and "mobsave" get the save rules; "submit", "mobsubmit",
        // "submitlist" and "submitandeffect" get the submit rules; any other key passes unchecked.
        switch (operateKey) {
            case "submit":
            case "mobsubmit":
            case "submitlist":
                this.opValidate(dataEntities, "submit");
                break;
            case "totransact":
                this.opValidate(dataEntities, "save");
                break;
            case "save":
            case "mobsave":
                this.opValidate(dataEntities, "save");
                break;
            // 提交并生效操作
            case "submitandeffect":
                this.opValidate(dataEntities, "submit");
                break;
            default:
                break;
        }
    }

    /**
     * 保存、提交操作 校验
     * @param dataEntities dataEntities
     * @param opType 操作类型
     * */
    private void opValidate(ExtendedDataEntity[] dataEntities, String opType) {
        // 预先生成长度等同于dataEntities长度的id数组，用于给未赋值的目标雇员字段赋值
        long[] employees = ORM.create().genLongIds("hers_employee", dataEntities.length);
        // employees[i] is reserved for dataEntities[i]; an id is taken only when that entity's
        // target employee is empty, otherwise it is left unused.
        for (int i = 0; i < dataEntities.length; i++) {
            ExtendedDataEntity dataEntity = dataEntities[i];
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            Long pkId = dynamicObject.getLong("id");
            // 已存在的单据通过视图重新加载
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_quitapplybill_view");
            // A stored bill is replaced by its copy from the view. If the view returns nothing,
            // dynamicObject becomes null, personId and employeeId stay null, and the entity gets
            // the empty-person and data-error messages before the loop moves on.
            if (dynamicObject.getDataEntityState().getFromDatabase()) {
                DynamicObject[] loadedDys = helper.loadDynamicObjectArray(new Object[]{pkId});
                dynamicObject = loadedDys.length > 0 ? loadedDys[0] : null;
            }
            // 申请本人
            Long personId = null;
            // 人员名称
            String personName = null;
            // 雇员ID
            Long employeeId = null;
            boolean isSelfSubmit = false;
            // 防止物理删除数据
            if (dynamicObject != null) {
                DynamicObject perDy = null;
                DynamicObject empDy = null;
                // 单据缺少人员或雇员字段时，重新加载单据
                if (ERFileHelper.existProperty(dynamicObject, "person") && ERFileHelper.existProperty(dynamicObject, "bemployee")) {
                    perDy = dynamicObject.getDynamicObject("person");
                    empDy = dynamicObject.getDynamicObject("bemployee");
                    // 申请类型为"1"（员工申请）时，只能本人提交
                    if ("1".equals(dynamicObject.getString("applytype"))) {
                        // An employee-initiated bill can be submitted only by the person on it;
                        // the remaining entities in the batch are still validated.
                        if (PersonInitHelper.initPersonId().longValue() != perDy.getLong("id")) {
                            addFatalErrorMessage(dataEntity, ResManager
                                    .loadKDString("所选单据 - ", "QuitApplyBillSubmitValidator_0", "hr-hers-opplugin",
                                            new Object[0])+ dynamicObject.getString("billno") + ResManager.loadKDString("类型为员工申请，只能本人提交",
                                    "QuitApplyBillSubmitValidator_1", "hr-hers-opplugin", new Object[0]));
                            // A wrong submitter skips all further checks for this entity.
                            continue;
                        } else {
                            // A self-submitted bill later skips the duplicate-bill query.
                            isSelfSubmit = true;
                        }
                    }
                } else {
                    // 重新加载所有Person字段数据
                    DynamicObject[] billDys = helper.loadDynamicObjectArray(new Object[]{pkId});
                    perDy = billDys[0].getDynamicObject("person");
                    empDy = billDys[0].getDynamicObject("bemployee");
                }
                // A bill without an employee cannot go through the personnel-change checks, so the
                // entity is rejected and skipped here.
                if (empDy == null) {
                    addFatalErrorMessage(dataEntity, ResManager
                            .loadKDString("所选人员 - ", "QuitApplyBillSubmitValidator_2", "hr-hers-opplugin",
                                    new Object[0]) + (perDy == null ? null : perDy.getString("name")) + ResManager.loadKDString(
                            "，由于曾被特殊操作导致数据异常，请联系厂商运维修复", "QuitApplyBillSubmitValidator_3",
                            "hr-hers-opplugin", new Object[0]));
                    continue;
                }
                personId = perDy.getLong("id");
                personName = perDy.getString("name");
                employeeId = empDy.getLong("id");
                // 目标雇员为空时，使用预生成的id
                Long targetEmployeeId = null;
                if (dynamicObject != null) {
                    // An aemployee value of 0 or null counts as unset.
                    targetEmployeeId = dynamicObject.getLong("aemployee");
                }
                // The spare id is written back into aemployee of the operation's own bill (not the
                // copy reloaded from the view), so it is saved and later steps see it.
                if (targetEmployeeId == null || targetEmployeeId == 0) {
                    // Example: if the third entity in the batch has no target employee, it
                    // receives employees[2].
                    targetEmployeeId = employees[i];
                    // 回写目标雇员id
                    if (dynamicObject != null) {
                        dataEntity.getDataEntity().set("aemployee", targetEmployeeId);
                    }
                }
            }
            // personId stays null only when dynamicObject was null, that is, the stored bill could
            // not be reloaded.
            if (personId == null || personId == 0) {
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("离职人员不能为空！", "QuitApplyBillSubmitValidator_4", "hr-hers-opplugin", new Object[0]));
            }
            // 人事异动要处理人员时不能为空
            if (employeeId == null || employeeId == 0) {
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("所选人员 - ", "QuitApplyBillSubmitValidator_2", "hr-hers-opplugin", new Object[0]) + personName + ResManager
                                .loadKDString("，由于曾被特殊操作导致数据异常，请联系厂商运维修复",
                                        "QuitApplyBillSubmitValidator_3", "hr-hers-opplugin", new Object[0]));
                // Logs the person name and id so the record with missing employee data can be
                // found.
                logger.error("人员【" + personName + "，（id：" + personId + "）】，企业人数据为空");
                // This one's submit checks are skipped; the remaining entities are still validated.
                continue;
            }
            // 非本人提交时，校验该雇员是否已存在其他离职单据
            if (!isSelfSubmit) {
                // 按单据审核状态过滤
                QFilter filter = new QFilter("bemployee", "=", employeeId);
                // Bills in audit status A, B, D, G or C count as a conflict; the capacity of 16
                // only sizes the list.
                List<String> billStatus = new ArrayList<>(16);
                billStatus.add("A");
                billStatus.add("B");
                billStatus.add("D");
                billStatus.add("G");
                billStatus.add("C");
                filter.and(new QFilter("auditstatus", "in", billStatus));
                // A stored bill is excluded so it does not match itself; a new bill with id 0 has
                // nothing to exclude.
                if (pkId != null && pkId != 0) {
                    filter.and(new QFilter("id", "!=", pkId));
                }
                QFilter[] filters = {filter};
                // Only id and billno are read, and only the first matching bill number is shown in
                // the message.
                DynamicObject[] billDy = helper.query("id,billno", filters);
                // 已经存在单据的情况下进行拦截
                if (billDy != null && billDy.length > 0) {
                    String msg = ResManager
                            .loadKDString("离职人员【", "QuitApplyBillSubmitValidator_5", "hr-hers-opplugin",
                                    new Object[0]) + personName +
                            ResManager.loadKDString("】已经存在于离职单据【", "QuitApplyBillSubmitValidator_6",
                                    "hr-hers-opplugin", new Object[0]) + billDy[0].getString("billno")
                            + ResManager.loadKDString("】中", "QuitApplyBillSubmitValidator_7",
                            "hr-hers-opplugin", new Object[0]);
                    addFatalErrorMessage(dataEntity, msg);
                }
            }
            // 提交操作方法校验
            if ("submit".equals(opType)) {
                // 审核状态不为G时，校验人员是否已离职
                if (!"G".equals(dynamicObject.get("auditstatus"))) {
                    // 调用人事异动的service方法，判断人员是否已经离职
                    boolean isQuit = PersonnelChangeServiceHelper.isQuit(employeeId);
                    // dynamicObject is non-null here because a null object leaves employeeId unset
                    // and the loop has already moved on. Audit status G skips only this quit
                    // check, not the regularization and transfer checks below.
                    if (isQuit) {
                        addFatalErrorMessage(dataEntity, ResManager
                                .loadKDString("所选人员 - ", "QuitApplyBillSubmitValidator_2", "hr-hers-opplugin",
                                        new Object[0]) + personName + ResManager
                                .loadKDString(" 存在待生效或者已离职的记录，不允许再提交离职申请",
                                        "QuitApplyBillSubmitValidator_8",
                                        "hr-hers-opplugin", new Object[0]));
                    }
                }
                // 存在转正记录的员工不能提交离职
                boolean isRegular = PersonnelChangeServiceHelper.isRegular(employeeId);
                // The regularization and transfer checks are independent, so one entity can
                // collect both messages as well as the quit message.
                if (isRegular) {
                    addFatalErrorMessage(dataEntity, ResManager
                            .loadKDString("所选人员 - ", "QuitApplyBillSubmitValidator_2", "hr-hers-opplugin",
                                    new Object[0]) + personName + ResManager
                            .loadKDString(" 存在转正记录，请先处理完转正业务",
                                    "QuitApplyBillSubmitValidator_9",
                                    "hr-hers-opplugin", new Object[0]));
                }
                // 存在调动记录的员工不能提交离职
                boolean isTransferByEmployee = PersonnelChangeServiceHelper.isTransferByEmployee(employeeId);
                // Same pattern as the regularization check: any transfer record for the employee
                // blocks the submit.
                if (isTransferByEmployee) {
                    addFatalErrorMessage(dataEntity, ResManager
                            .loadKDString("所选人员 - ", "QuitApplyBillSubmitValidator_2", "hr-hers-opplugin",
                                    new Object[0]) + personName + ResManager
                            .loadKDString(" 存在调动记录，请先处理完调动业务",
                                    "QuitApplyBillSubmitValidator_10",
                                    "hr-hers-opplugin", new Object[0]));
                }
            }

        }
    }

}
