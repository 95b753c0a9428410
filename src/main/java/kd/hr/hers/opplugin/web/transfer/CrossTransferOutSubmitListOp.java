/*
 * Submits cross-organization transfer-out bills when run from the list page. It loads the shared
 * submit properties, checks persons with TransferPersonValidator, and delegates to
 * CrossTransferOutSubmitOp.doSubmit. Afterwards it writes back intention bills with "D". It
 * extends HRDataBaseOp, while the other transfer-out plugins extend
 * AbstractOperationServicePlugIn.
 */
package kd.hr.hers.opplugin.web.transfer;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.opplugin.validator.transfer.TransferPersonValidator;

/**
 * 跨组织调配提交 列表操作调用
 */
public class CrossTransferOutSubmitListOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        TransferSubmitListOp.setTransferSubmitProperties(e);

    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new TransferPersonValidator());

    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        // All of the submit logic comes from CrossTransferOutSubmitOp.doSubmit, so changes there
        // apply to this list operation too.
        CrossTransferOutSubmitOp.doSubmit(evt);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        TransferSaveOp.writeBackIntenbill(e, "D");
    }

}
