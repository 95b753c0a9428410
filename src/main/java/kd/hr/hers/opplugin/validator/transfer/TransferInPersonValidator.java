/*
 * Runs two batch checks for transfer-in bills during list submit, submit-and-effect, unsubmit and
 * invalid. The operation name used in messages is looked up in operateNameMap by operation key,
 * and a key not in the map yields null. Person checks run first, then in-bill checks, over the
 * same rows. Both always run, so one row can collect a message from each. A result code of "0"
 * counts as passing, and any other code is turned into message text by the helper.
 */
package kd.hr.hers.opplugin.validator.transfer;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hers.business.transfer.validator.TransferPersonValidateHelper;
import kd.hr.hers.business.transfer.validator.bean.TransferValidateBean;

/**
 * @Description 调入单人员操作校验类
 */
public class TransferInPersonValidator extends AbstractValidator {
    /**
     * 日志
     */
    private static final Log logger = LogFactory.getLog(TransferInPersonValidator.class);

    /**
     * 操作名称
     */
    protected static final Map<String, String> operateNameMap;

    static {
        // Built once at class load and wrapped read-only, so the shared map cannot be changed
        // after initialisation.
        Map<String, String> temp = new HashMap<>();
        temp.put("submitinlist", ResManager.loadKDString("提交", "TransferInPersonValidator_0", "hr-hers-opplugin"));
        temp.put("submitandeffectinlist", ResManager.loadKDString("提交并生效", "TransferInPersonValidator_1", "hr-hers-opplugin"));
        temp.put("unsubmit", ResManager.loadKDString("撤销", "TransferInPersonValidator_2", "hr-hers-opplugin"));
        temp.put("invalid", ResManager.loadKDString("废弃", "TransferInPersonValidator_3", "hr-hers-opplugin"));
        operateNameMap = Collections.unmodifiableMap(temp);
    }

    /**
     * 执行校验
     */
    @Override
    public void validate() {
        setOperationName(operateNameMap.get(getOperateKey()));
        // 获取数据包
        ExtendedDataEntity[] dataEntities = getDataEntities();

        // 人员强校验
        List<TransferValidateBean> validateBeans = TransferPersonValidateHelper.batchStrongValidate(dataEntities);
        validateBeans.forEach(bean -> {
            String validity = bean.getValidateResult();
            // Errors are added with addErrorMessage rather than a fatal variant. Each bean carries
            // the row it came from, so the message lands on the matching entity.
            if (!HRStringUtils.equals(validity, "0")) {
                // 校验不通过时添加错误信息
                addErrorMessage(
                    bean.getBillToValidate(),
                    TransferPersonValidateHelper.getValidMsg(validity)
                );
            }
        });

        // 调入单强校验
        List<TransferValidateBean> inBillValidateBeans = TransferPersonValidateHelper.batchStrongValidateInbill(dataEntities);
        // Applies the same code-to-message handling as the person check, here to the results of
        // the in-bill check.
        inBillValidateBeans.forEach((bean) -> {
            String validity = bean.getValidateResult();
            if (!HRStringUtils.equals(validity, "0")) {
                // 校验不通过时添加错误信息
                addErrorMessage(
                        bean.getBillToValidate(),
                        TransferPersonValidateHelper.getValidMsg(validity)
                );
            }
        });
    }
}
