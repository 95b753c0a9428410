/*
 * Handles submitting transfer bills from the form. Inside the transaction it first gives any bill
 * with primary key 0 a fresh id. doSubmit then splits the batch by whether a workflow is already
 * running for each bill, submits the new bills and updates history for the running ones. It then
 * logs the batch and marks every bill as submitted. After the transaction, intention bills get
 * status "D"; doSubmit and splitSaveAndResubmit are static and shared with TransferSubmitListOp.
 */
package kd.hr.hers.opplugin.web.transfer;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hers.business.transfer.TransferDetailsUtil;
import kd.hr.hers.business.transfer.event.TransferFileHelper;
import kd.hr.hers.opplugin.validator.transfer.TransferIntenValidator;
import kd.hr.hers.opplugin.validator.transfer.TransferSaveValidator;

/**
 * 变更人员调配单提交操作插件
 */
public class TransferSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new TransferSaveValidator());
        e.addValidator(new TransferIntenValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs evt) {
        // Adds nothing beyond the base behaviour.
        super.beforeExecuteOperationTransaction(evt);
    }

    /**
     * 为主键为0的单据生成ID
     * @param evt
     */
    public static void generateIdIfNull(BeginOperationTransactionArgs evt) {
        DynamicObject[] bills = evt.getDataEntities();
        // An empty batch returns at once, so no ids are reserved.
        if (bills.length <= 0) {
            return;
        }
        // One id is reserved per bill, all under the first bill's entity name. Bill i takes ids[i]
        // only when its key is 0. For example, keys 0, 55, 0 receive ids[0] and ids[2], and ids[1]
        // stays unused.
        long ids[] = ORM.create().genLongIds(bills[0].getDataEntityType().getName(), bills.length);
        for (int i = 0; i < bills.length; i++) {
            DynamicObject billDy = bills[i];
            long billPkId = (Long)billDy.getPkValue();
            if (0 == billPkId) {
                billDy.set("id",ids[i]);
            }
        }
    }

    /**
     * 生成ID后执行提交处理
     *
     * @param evt 事件参数
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        super.beginOperationTransaction(evt);
        // Ids are set before doSubmit because splitSaveAndResubmit looks up the workflow by the
        // primary key as a string, and writeBackIntenbill later reads "id".
        generateIdIfNull(evt);
        // 该操作插件调用相关的提交事务业务处理方法
        doSubmit(evt);
    }

    /**
     * 提交后反写意向单
     * @param e
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        TransferSaveOp.writeBackIntenbill(e, "D");
    }

    /**
     * 该操作插件调用相关的提交事务业务处理方法
     * @param evt
     */
    public static void doSubmit(BeginOperationTransactionArgs evt) {
        DynamicObject[] bills = evt.getDataEntities();
        DynamicObjectCollection billsSave = new DynamicObjectCollection();
        DynamicObjectCollection billsResubmit = new DynamicObjectCollection();
        splitSaveAndResubmit(bills, billsSave, billsResubmit);

        // 提交不在流程中的调配单
        DynamicObject intraBillSave[] = new DynamicObject[billsSave.size()];
        // The collection is copied into an array sized to it; an empty save group yields an empty
        // array.
        TransferFileHelper.batchSubmitTransfer(billsSave.toArray(intraBillSave));

        // 已在流程中的调配单更新历史
        TransferFileHelper.batchUpdateHisForIntraTransfer(billsResubmit);

        // 调配日志
        TransferDetailsUtil.batchLogDetails(Long.parseLong(RequestContext.get().getUserId()), "B", new Date(), bills);
        // Every bill, new or resubmitted, gets the same flags and statuses here. This happens
        // after the helper calls and the log have already received the bills.
        for (DynamicObject billDy : bills) {
            // 设置调出/调入组织审批超期和调配超期
            TransferOpCommon.setTransfInComValue(billDy);
            // 设置审批状态为审核中
            billDy.set("auditstatus", "B");
            // 设置单据状态为审核中
            billDy.set("billstatus", "B");
            // 设置调配状态为1-已提交
            billDy.set("transferstatus", "1");
        }
    }

    /**
     * 将要保存的调配单与要重新提交的调配单作分割
     * @param bills
     * @param billsSave
     * @param billsResubmit
     */
    public static void splitSaveAndResubmit(DynamicObject[] bills, DynamicObjectCollection billsSave, DynamicObjectCollection billsResubmit) {
        for (DynamicObject billDy : bills) {
            // 已在流程中的单据作为重新提交处理
            if (WorkflowServiceHelper.inProcess(billDy.getPkValue().toString())) {
                billsResubmit.add(billDy);
            } else {
                billsSave.add(billDy);
            }
        }
    }
}
