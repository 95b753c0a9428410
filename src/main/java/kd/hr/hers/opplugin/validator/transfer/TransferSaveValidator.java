/*
 * Checks transfer bills on save by applying three independent rules to every row, so one row can
 * collect up to three fatal errors. The department-or-position rule fails when both the admin org
 * and the position are unchanged between the before (b-prefixed) and after (a-prefixed) fields.
 * The job rule requires at least one of the target position or the target job to be set. When the
 * row's isjobchange flag is true, at least one of five before/after job field pairs must differ.
 */
package kd.hr.hers.opplugin.validator.transfer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 调动单保存校验
 */
public class TransferSaveValidator extends AbstractValidator {

    private static final Log logger = LogFactory.getLog(TransferSaveValidator.class);

    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // The rules run in a fixed order for each row. None of them returns early, so all messages
        // for a row are reported together.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            checkIsTransfer(dataEntity);
            checkPosJob(dataEntity);
            checkJobChange(dataEntity);
        }
    }

    public void checkIsTransfer(ExtendedDataEntity dataEntity){
        DynamicObject transferBill = dataEntity.getDataEntity();
        if (isPosDepRemained(transferBill)) {
            addFatalErrorMessage(dataEntity, ResManager.loadKDString("部门和岗位至少要有一项变化才可操作调动，请重新选择", "TransferSaveValidator_0", "hr-hers-opplugin"));
        }
    }

    /**
     * A pair counts as unchanged when both sides are the same reference, which includes both null,
     * or when the source equals the target. Example: source null and target set counts as changed.
     * Source set and target null calls equals(null), which returns false, so that also counts as
     * changed. The bill is rejected only if both pairs are unchanged.
     */
    public static boolean isPosDepRemained(DynamicObject transferBill){
        DynamicObject depSource = transferBill.getDynamicObject("badminorg");
        DynamicObject depTarget = transferBill.getDynamicObject("aadminorg");
        boolean depDontChange = depTarget == depSource || null != depSource && depSource.equals(depTarget);
        DynamicObject posSource = transferBill.getDynamicObject("bposition");
        DynamicObject posTarget = transferBill.getDynamicObject("aposition");
        boolean posDontChange = posTarget == posSource || null != posSource && posSource.equals(posTarget);
        return depDontChange && posDontChange;
    }

    public void checkPosJob(ExtendedDataEntity dataEntity){
        DynamicObject transferBill = dataEntity.getDataEntity();
        // Raw values are read with get, so only a null field counts as empty. Setting either field
        // is enough to pass.
        if(null == transferBill.get("aposition") && null == transferBill.get("ajob")) {
            addFatalErrorMessage(dataEntity, ResManager.loadKDString("职位和岗位必填其一", "TransferSaveValidator_1", "hr-hers-opplugin"));
        }
    }

    public void checkJobChange(ExtendedDataEntity dataEntity){
        DynamicObject transferBill = dataEntity.getDataEntity();

        // With the flag off, job fields are not compared at all.
        if(transferBill.getBoolean("isjobchange")) {
            if(!isJobChange(transferBill)){
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("检测到变动前后职位信息未发生变化，请调整", "TransferSaveValidator_2", "hr-hers-opplugin"));
            }
        }
    }

    /**
     * 校验职位是否变化
     */
    public static boolean isJobChange(DynamicObject transferBill){
        Object hrbuBefore = transferBill.get("bjobhrbu");
        Object hrbuAfter = transferBill.get("ajobhrbu");
        Object jobScmBefore = transferBill.get("bjobscm");
        Object jobScmAfter = transferBill.get("ajobscm");
        Object jobBefore = transferBill.get("bjob");
        Object jobAfter = transferBill.get("ajob");
        Object jobGradeBefore = transferBill.get("bjobgrade");
        Object jobGradeAfter = transferBill.get("ajobgrade");
        Object jobLevelBefore = transferBill.get("bjoblevel");
        Object jobLevelAfter = transferBill.get("ajoblevel");

        // Each value counts as changed unless it is unchanged as in isPosDepRemained: the same
        // reference (both null included) or equal.
        boolean hrbuChange = hrbuBefore != hrbuAfter && (hrbuBefore == null || ! hrbuBefore.equals(hrbuAfter));
        boolean jobScmChange = jobScmBefore != jobScmAfter && (jobScmBefore == null || ! jobScmBefore.equals(jobScmAfter));
        boolean jobChange = jobBefore != jobAfter && (jobBefore == null || ! jobBefore.equals(jobAfter));
        boolean jobGradeChange = jobGradeBefore != jobGradeAfter && (jobGradeBefore == null || ! jobGradeBefore.equals(jobGradeAfter));
        boolean jobLevelChange = jobLevelBefore != jobLevelAfter && (jobLevelBefore == null || ! jobLevelBefore.equals(jobLevelAfter));
        // A single changed pair makes the result true. For example, a grade change alone is
        // enough, even if the job and level stay equal.
        return hrbuChange || jobScmChange || jobChange || jobGradeChange || jobLevelChange;
    }
}
