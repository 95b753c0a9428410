/*
 * Runs the part-time person strong validation on every entity and records its returned text as a
 * fatal error whenever that text is not "0".
 */
package kd.hr.hers.opplugin.validator.parttime;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.parttime.validator.ParttimePersonValidateHelper;

/**
 * 兼职人员校验器
 *
 */
public class ParttimePersonValidator extends AbstractValidator {

    @Override
    public void validate() {
        // No operation key is checked, so the validation applies to whatever operation this
        // validator is attached to.
        ExtendedDataEntity[] dataEntities = getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // 执行兼职人员的强制校验
            String strongValidate = ParttimePersonValidateHelper.batchStrongValidate(dataEntity);
            // 文案不等于0时，意味着有问题，打印出异常信息
            if (!HRStringUtils.equals(strongValidate, "0")) {
                addFatalErrorMessage(dataEntity, strongValidate);
            }
        }
    }
}
