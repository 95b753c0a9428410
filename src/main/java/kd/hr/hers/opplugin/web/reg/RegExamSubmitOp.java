/*
 * Submit operation for one assessment detail: before the transaction it stores opinion, status
 * "1030", comment, a comment flag and the summed row score. After it, if no other newest detail of
 * the same result is still open, it computes the overall result, fetches the score and updates the
 * assessment result and process status. Only the first data entity is handled.
 */
package kd.hr.hers.opplugin.web.reg;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.reg.RegExamServiceHelper;
import kd.hr.hers.business.reg.RegProcessServiceHelper;

/**
 * 转正考核 - 详情提交
 */
public class RegExamSubmitOp extends HRDataBaseOp {
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		DynamicObject object = e.getDataEntities()[0];
		if(HRStringUtils.equals(e.getOperationKey(), "submit")) {
			//如果协商一致是true，那么选是，否则选否
			boolean isAgree = object.getBoolean("checkboxagree");
			String opinion = isAgree ? "1" : "0";
			object.set("opinion", opinion);
			object.set("status", "1030");
			String comment = object.getString("commentshow");
			object.set("comment", comment);
			object.set("iscomment", Boolean.TRUE);

			// The score is the integer sum of entryscore over all entryentity rows; no rows give
			// 0, and rows of 3, 4 and 5 give 12.
			int score = 0;
			DynamicObjectCollection entryObjects = object.getDynamicObjectCollection("entryentity");
			for (DynamicObject rowObject : entryObjects) {
				score = score + rowObject.getInt("entryscore");
			}

			object.set("score",score);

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

			QFilter commonFilter = new QFilter("result", "=", resultId).and(new QFilter("isnewest", "=", Boolean.TRUE));
			// Any other newest detail of the same result not yet at status "1030" means the
			// assessment is still open, so nothing is updated.
			QFilter filter = new QFilter("id", "!=",detailId).and(new QFilter("status", "!=", "1030"));
			//是否存在其他未提交的详情
			boolean isExist = RegExamServiceHelper.detailsServiceHelper.isExists(new QFilter[]{commonFilter,filter});
			//不存在,说明只剩下本人了
			if(!isExist){
				// The opinion check has no id exclusion, so this detail counts too and any "0"
				// opinion makes the result "0"; the total score then comes from
				// RegExamServiceHelper.getScore for the result, not from the row sum set above.
				QFilter opinionFilter = new QFilter("opinion", "=", "0");
				boolean hasDisagree = RegExamServiceHelper.detailsServiceHelper.isExists(new QFilter[]{commonFilter,opinionFilter});
				String examResult = hasDisagree ? "0" : "1";
				BigDecimal score = RegExamServiceHelper.getScore(resultId);
				//更新考核结果
				RegExamServiceHelper.updateExamResult(employee,personId,null,examResult,null,score);
				//更新流程状态:考核结束
				RegProcessServiceHelper.updateWhenExam(employee,personId,"1030");
			}
		}
	}
}
