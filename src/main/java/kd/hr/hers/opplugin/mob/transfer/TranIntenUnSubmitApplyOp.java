/*
 * Counterpart of the submit plugin beside it. Where that one sets both statuses to "B", this one
 * sets the audit status and the intention status of the first data entity to "A". It runs inside
 * the operation transaction after the base class's step.
 */
package kd.hr.hers.opplugin.mob.transfer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;

/**
 * hr-hers-opplugin
 *
 */
public class TranIntenUnSubmitApplyOp extends HRCoreBaseBillOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        unSubmitApply(e);
    }

    private void unSubmitApply(BeginOperationTransactionArgs e) {

        DynamicObject intenBillObject = e.getDataEntities()[0];
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hers_tranintentionbill");
        intenBillObject.set("auditstatus", "A");
        intenBillObject.set("intentionstatus", "A");
        // Unlike the submit plugin, this one writes the entity back itself through a helper bound
        // to hers_tranintentionbill, after both fields are set.
        helper.updateOne(intenBillObject);
    }
}
