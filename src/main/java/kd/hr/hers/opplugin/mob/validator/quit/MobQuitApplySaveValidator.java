/*
 * Checks mobile quit-application records on the mobsubmit and mobsave operations. Each record
 * whose entity has both a person and a bemployee property must carry a quit reason and an expected
 * quit date that is not before today. Failures are fatal errors attached to the record concerned.
 * The reason check and the date check are independent, so one record can collect two messages.
 */
package kd.hr.hers.opplugin.mob.validator.quit;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hers.business.file.helper.ERFileHelper;

/**
 * 离职流程入口保存校验器
 *
 */
public class MobQuitApplySaveValidator  extends HRDataBaseValidator {
    @Override
    public void validate() {

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        String operateKey = this.getOperateKey();
        // Operation keys are matched exactly. Any key other than the two mobile ones falls to
        // default, and no check runs.
        switch (operateKey) {
            case "mobsubmit":
                opValidate(dataEntities, "submit");
                break;
            case "mobsave":
                opValidate(dataEntities, "save");
                break;
            default:
                break;
        }
    }

    private void opValidate(ExtendedDataEntity[] dataEntities, String opType) {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dataObject = dataEntity.getDataEntity();
            // Records with a null data object, or whose entity lacks either the person or the
            // bemployee property, are skipped with no checks at all.
            if (dataObject != null && ERFileHelper.existProperty(dataObject, "person")
                    && ERFileHelper.existProperty(dataObject, "bemployee")) {
                    // 离职原因
                    DynamicObject quitDy = dataObject.getDynamicObject("quitreason");
                    // A missing reason does not stop the date checks below, so both problems are
                    // reported on the same save.
                    if (quitDy == null) {
                        this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("离职原因不能为空！", "MobQuitApplySaveValidator_0", "hr-hers-opplugin", new Object[0]));
                    }
                    // 预计离职日期
                     Date expectQuitDate = dataObject.getDate("expectquitdate");
                    if (expectQuitDate == null) {
                        this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("预计离职日期不能为空！", "MobQuitApplySaveValidator_1", "hr-hers-opplugin", new Object[0]));
                    } else {
                        // The date may be today or later; only the calendar day counts.
                        if (expectQuitDate.before(HRDateTimeUtils.truncateDate(new Date()))) {
                            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("预计离职日期不能早于今天！", "MobQuitApplySaveValidator_2", "hr-hers-opplugin", new Object[0]));
                        }
                    }
            }
        }
    }
}
