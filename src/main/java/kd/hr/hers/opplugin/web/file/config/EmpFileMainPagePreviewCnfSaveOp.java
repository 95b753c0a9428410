/*
 * After the transaction, refreshes the file preview configuration through
 * EmpFilePreviewCnfService.updateFilePreviewCnf, without checking the operation key or reading the
 * entities.
 */
package kd.hr.hers.opplugin.web.file.config;

import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.hers.business.file.service.preview.EmpFilePreviewCnfService;

/**
 * @Description 档案主页预览配置保存事件
 * 
 */
public class EmpFileMainPagePreviewCnfSaveOp extends HRDataBaseOp {
	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		super.endOperationTransaction(e);
		EmpFilePreviewCnfService.updateFilePreviewCnf();
	}
}
