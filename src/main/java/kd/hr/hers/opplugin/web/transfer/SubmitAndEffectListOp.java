/*
 * List-level submit-and-effect operation. It loads the shared submit fields, validates persons and
 * runs SubmitAndEffectOp.doSubmitAndEffect in the transaction, then writes linked intention bills
 * back with code D afterwards.
 */
package kd.hr.hers.opplugin.web.transfer;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hers.opplugin.validator.transfer.TransferPersonValidator;

public class SubmitAndEffectListOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e){
        // 设置提交操作服务端字段
        TransferSubmitListOp.setTransferSubmitProperties(e);
    }

    /**
     * Only TransferPersonValidator is added here; the save and intention validators used by
     * SubmitAndEffectOp are not.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // 人员校验
        e.addValidator(new TransferPersonValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        // Unlike SubmitAndEffectOp, this calls doSubmitAndEffect without calling generateIdIfNull
        // first.
        SubmitAndEffectOp.doSubmitAndEffect(evt);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // 回写关联意向单
        TransferSaveOp.writeBackIntenbill(e, "D");
    }
}
