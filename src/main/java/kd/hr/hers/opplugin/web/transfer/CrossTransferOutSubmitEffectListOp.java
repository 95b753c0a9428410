/*
 * Submit-and-effect for cross-organization transfer-out bills when run from the list page. It
 * loads the shared submit properties, validates the persons, and delegates the work to
 * CrossTransferOutSubmitEffectOp.doSubmitAndEffect. Afterwards it writes back intention bills with
 * "D".
 */
package kd.hr.hers.opplugin.web.transfer;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hers.opplugin.validator.transfer.TransferPersonValidator;

/**
 * 跨组织调配提交并生效 列表页面调用
 */
public class CrossTransferOutSubmitEffectListOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e){
        TransferSubmitListOp.setTransferSubmitProperties(e);
    }
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new TransferPersonValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        // Unlike the form variant, this does not call TransferSubmitOp.generateIdIfNull before the
        // shared routine.
        CrossTransferOutSubmitEffectOp.doSubmitAndEffect(evt);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // 写回调配意向书
        TransferSaveOp.writeBackIntenbill(e, "D");
    }

}
