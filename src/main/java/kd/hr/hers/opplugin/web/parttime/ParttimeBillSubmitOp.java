/*
 * Form-page submit for part-time apply bills. It sets both statuses to "B" through doSubmit. It
 * gives a new primary key to any bill that has none yet. It then sends the batch to
 * ParttimeFileHelper.batchSubmitParttime, so every bill carries an id when the helper runs.
 */
package kd.hr.hers.opplugin.web.parttime;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.ORM;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.parttime.event.ParttimeFileHelper;

/**
 * @Description 人员兼职申请单-提交-界面
 */
public class ParttimeBillSubmitOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("auditstatus");
        fieldKeys.add("billstatus");
    }

    /**
     * 提交
     * @param e
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Statuses are set first, so the helper receives bills already marked "B".
        doSubmit(e);
        DynamicObject[] bills = e.getDataEntities();
        //获取手动主键
        long[] ids = ORM.create().genLongIds("hers_parttimeapplybill",bills.length);
        for(int i=0;i<bills.length;i++){
            Long id = (Long)bills[i].get("id");
            // Null or 0 marks a bill not yet saved; a bill that already has an id keeps it.
            if(id == null || id == 0){
                long billId = ids[i];
                bills[i].set("id", billId);
            }
        }


        //把兼职单发送到事件
        //批量提交事件
        ParttimeFileHelper.batchSubmitParttime(bills);
    }

    /**
     * @Description 提交第一步
     * @param e
     */
    public static void doSubmit(BeginOperationTransactionArgs e){
        // Sets audit and bill status to "B" on every bill in the batch; it is shared by the
        // form-page and list-page submits.
        DynamicObject[] bills = e.getDataEntities();
        for (DynamicObject billDy : bills) {
            billDy.set("auditstatus", "B");
            billDy.set("billstatus", "B");
        }
    }

}
