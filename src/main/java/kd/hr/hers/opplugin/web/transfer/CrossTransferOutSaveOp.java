/*
 * Saves cross-organization transfer-out bills. It validates the linked intention bills, sets the
 * shared cross-organization values on each bill, and logs a transfer detail entry per bill. After
 * the transaction it writes back the intention bills with a null status.
 */
package kd.hr.hers.opplugin.web.transfer;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hers.business.transfer.TransferDetailsUtil;
import kd.hr.hers.opplugin.validator.transfer.TransferIntenValidator;

/**
 * 跨组织调配保存
 */
public class CrossTransferOutSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new TransferIntenValidator());

    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        DynamicObject[] bills = evt.getDataEntities();
        for (DynamicObject billDy : bills) {
            TransferOpCommon.setTransfOutCroComValue(billDy);

            // 记录调配明细
            TransferDetailsUtil.logDetailsNotran(Long.parseLong(RequestContext.get().getUserId()), "A"
                , new Date(), (Long)billDy.getPkValue(), 1, billDy.getDynamicObject("transfertype").getLong("id"));

        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // 保存回写调配意向书
        TransferSaveOp.writeBackIntenbill(e, null);
    }

}
