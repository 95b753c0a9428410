/*
 * Runs the batch person check for transfer bills on list submit, submit-and-effect, unsubmit and
 * invalid. The operation name for messages is looked up by operation key in a read-only map built
 * at class load; unlisted keys give null. Each result bean names the row it came from. A result
 * code other than "0" adds a non-fatal error on that row, with text from the helper. Unlike the
 * transfer-in variant, no in-bill check follows.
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
 * @Description 调动单人员操作校验类
 */
public class TransferPersonValidator extends AbstractValidator {
    /**
     * 日志
     */
    private static final Log logger = LogFactory.getLog(TransferPersonValidator.class);

    /**
     * 操作名称
     */
    protected static final Map<String, String> operateNameMap;

    static {
        // Keys are compared exactly with getOperateKey, and operations not listed here get no
        // operation name.
        Map<String, String> temp = new HashMap<>();
        temp.put("submitinlist", ResManager.loadKDString("提交", "TransferPersonValidator_0", "hr-hers-opplugin"));
        temp.put("submitandeffectinlist", ResManager.loadKDString("提交并生效", "TransferPersonValidator_1", "hr-hers-opplugin"));
        temp.put("unsubmit", ResManager.loadKDString("撤销", "TransferPersonValidator_2", "hr-hers-opplugin"));
        temp.put("invalid", ResManager.loadKDString("废弃", "TransferPersonValidator_3", "hr-hers-opplugin"));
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
            // Only results with code "0" are skipped. Every other code is passed to getValidMsg to
            // get its text.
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
