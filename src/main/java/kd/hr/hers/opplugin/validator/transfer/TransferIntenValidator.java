/*
 * Guards the link between a transfer bill and a transfer intention bill, checking only the first
 * row of the batch. When the row has an intention, the check fails if another transfer bill links
 * the same intention with an audit status other than F or LD. It also fails, separately, if the
 * intention bill's intentionstatus is A. The two checks run independently, so the row can receive
 * two fatal errors.
 */
package kd.hr.hers.opplugin.validator.transfer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class TransferIntenValidator extends AbstractValidator {
    @Override
    public void validate() {
        // 只校验第一条数据
        ExtendedDataEntity dataEntity = this.getDataEntities()[0];
        DynamicObject object = dataEntity.getDataEntity();
        // 获取关联的调岗意向单
        long intenBillId = object.getLong("intention");
        // An id of 0 means no intention is linked, and none of the queries below run.
        if (intenBillId == 0) {
            // 不存在即不需要校验
            return;
        }
        // 检查是否存在其他单据与之关联，已生成调动申请单的不能再关联其他的调动申请单
        HRBaseServiceHelper transferHelper = new HRBaseServiceHelper("hers_basetransferbill");
        String[] statuses = new String[]{"F", "LD"};
        // Excluding the row's own id lets a bill be saved again without matching itself.
        QFilter transferFilter = new QFilter("intention", "=", intenBillId)
                .and("auditstatus", "not in", statuses)
                .and("id", "!=", object.getLong("id"));
        boolean isExist = transferHelper.isExists(transferFilter);
        if (isExist) {
            // 已存在关联的调动申请单
            addFatalErrorMessage(dataEntity, ResManager.loadKDString("该调动意向单已存在关联调动申请单", "TransferIntenValidator_0", "hr-hers-opplugin"));
        }
        // 检查调岗意向单的状态
        HRBaseServiceHelper transferIntenHelper = new HRBaseServiceHelper("hers_tranintentionbill");
        DynamicObject intenObject = transferIntenHelper.queryOne("intentionstatus", intenBillId);
        // If the intention bill is not found, queryOne returns null and this check is skipped.
        if (intenObject != null && HRStringUtils.equals(intenObject.getString("intentionstatus"), "A")) {
            addFatalErrorMessage(dataEntity, ResManager.loadKDString("对应调动意向单状态发生改变操作失败", "TransferIntenValidator_1", "hr-hers-opplugin"));
        }
    }
}
