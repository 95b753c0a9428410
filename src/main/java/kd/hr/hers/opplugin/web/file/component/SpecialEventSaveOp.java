/*
 * Before the savedata transaction, sets each entity's bizoperator to the id of its creator.
 */
package kd.hr.hers.opplugin.web.file.component;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * @Description 特殊事件保存操作事件
 * 
 */
public class SpecialEventSaveOp extends HRDataBaseOp{

	public static final String SAVE_DATA_BTN  = "savedata";

	public static final String BIZ_OPERATOR  = "bizoperator";
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		// 数据保存时，设置经办人
		if (SAVE_DATA_BTN.equals(e.getOperationKey().toLowerCase())) {
			DynamicObject[] dys = e.getDataEntities();
			for (DynamicObject dy : dys) {
				// 经办人取创建人ID
				dy.set(BIZ_OPERATOR, dy.getLong("creator.id"));
			}
		}
	}
}
