/*
 * Inside the operation transaction, after the base class's own step, sets both the audit status
 * and the intention status of the first data entity to "B". No other field is touched.
 */
package kd.hr.hers.opplugin.mob.transfer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;

/**
 * hr-hers-opplugin
 *
 */
public class TranIntenSubmitApplyOp extends HRCoreBaseBillOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        submitApply(e);
    }

    private void submitApply(BeginOperationTransactionArgs e) {

        // Only element 0 of the batch is changed. Any further entities passed in are left as they
        // are.
        DynamicObject dataEntity = e.getDataEntities()[0];
        dataEntity.set("auditstatus", "B");
        dataEntity.set("intentionstatus", "B");
    }
}
