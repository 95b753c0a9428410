/*
 * Registers ERFileMainPageCnfEnableValidator for this operation, so its checks run on the selected
 * data before the operation is carried out.
 */
package kd.hr.hers.opplugin.web.file.config;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.opplugin.validator.file.config.ERFileMainPageCnfEnableValidator;

/**
 * @description 档案页面启用按钮
 */
public class ERFileMainPageCnfEnableOp extends HRDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new ERFileMainPageCnfEnableValidator());
    }
}
