/*
 * Submit operation for one detail: before the transaction it turns the checkbox and shown comment
 * into the stored opinion, status and comment. After it, when this was the last open detail of its
 * result, the overall answer is derived from all newest details and written back with the process
 * status. Only the first data entity is handled.
 */
package kd.hr.hers.opplugin.web.reg;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.reg.RegAskServiceHelper;
import kd.hr.hers.business.reg.RegProcessServiceHelper;

/**
 * 转正征询 - 详情提交
 */
public class RegAskSubmitOp extends HRDataBaseOp {
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		DynamicObject object = e.getDataEntities()[0];
		if(HRStringUtils.equals(e.getOperationKey(), "submit")) {
			//如果协商一致是true，那么选是，否则选否
			boolean isAgree = object.getBoolean("checkboxagree");
			// A ticked checkboxagree gives opinion "1", an unticked one "0"; the status "1030" set
			// next is the value the end phase looks for.
			String opinion = isAgree ? "1" : "0";
			object.set("opinion", opinion);
			object.set("status", "1030");
			String comment = object.getString("commentshow");
			object.set("comment", comment);
		}
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);
		DynamicObject object = e.getDataEntities()[0];
		if(HRStringUtils.equals(e.getOperationKey(), "submit")){
			//获取本次走转正流程涉及的人员与员工
			Long employee = object.getLong("bemployee");
			Long personId = object.getDynamicObject("person").getLong("id");

			//所属结果与本条详情
			Long resultId = object.getLong("result");
			Long detailId = object.getLong("id");

			// commonFilter limits queries to the newest details of the same result; filter then
			// looks for any other detail whose status is not yet "1030".
			QFilter commonFilter = new QFilter("result", "=", resultId).and(new QFilter("isnewest", "=", Boolean.TRUE));
			QFilter filter = new QFilter("id", "!=",detailId).and(new QFilter("status", "!=", "1030"));
			//是否存在其他未提交的详情
			boolean isExist = RegAskServiceHelper.detailsServiceHelper.isExists(new QFilter[]{commonFilter,filter});
			//不存在,说明只剩下本人了
			if(!isExist){
				// This query keeps only commonFilter, so this detail counts too; a single "0"
				// opinion makes the result "0", e.g. agree, agree, disagree gives "0", while all
				// agree gives "1".
				QFilter opinionFilter = new QFilter("opinion", "=", "0");
				boolean hasDisagree = RegAskServiceHelper.detailsServiceHelper.isExists(new QFilter[]{commonFilter,opinionFilter});
				String askResult = hasDisagree ? "0" : "1";
				//更新征询结果
				RegAskServiceHelper.updateAskResult(employee,personId,askResult);
				//更新流程状态:征询结束
				RegProcessServiceHelper.updateWhenAsk(employee,personId,"1030");
			}
		}
	}
}
