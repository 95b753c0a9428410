/*
 * Submits and puts into effect transfer-in bills launched from the list: loads the list submit
 * field set, validates with TransferPersonValidator and runs the same doSubmitAndEffect as the
 * form plugin inside the operation transaction.
 */
package kd.hr.hers.opplugin.web.transfer;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hers.opplugin.validator.transfer.TransferPersonValidator;

/**
 * 列表 提交并生效 服务插件
 */
public class CrossTransferInSubmitEffectListOp extends AbstractOperationServicePlugIn {

    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Reuses the list submit field list, so a field added there is also loaded here.
        CrossTransferInSubmitListOp.setTranInSubmitProperties(e);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new TransferPersonValidator());
    }


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        CrossTransferInSubmitEffectOp.doSubmitAndEffect(evt);
    }
}
