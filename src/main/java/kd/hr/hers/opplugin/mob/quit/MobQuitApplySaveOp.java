/*
 * Mobile quit-application save plugin: it registers the validator that checks each record and
 * makes sure the two fields that validator reads are among the loaded properties.
 */
package kd.hr.hers.opplugin.mob.quit;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.opplugin.mob.validator.quit.MobQuitApplySaveValidator;

/**
 * hr-hers-opplugin
 * 移动端离职申请保存操作插件
 *
 */
public class MobQuitApplySaveOp extends HRDataBaseOp {
    /**
     * The keys quitreason and expectquitdate are added here because MobQuitApplySaveValidator
     * reads exactly these two fields. They must stay in step with it.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // 加载 离职原因 和 预计离职日期
        e.getFieldKeys().add("quitreason");
        e.getFieldKeys().add("expectquitdate");
    }
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new MobQuitApplySaveValidator());
    }



}
