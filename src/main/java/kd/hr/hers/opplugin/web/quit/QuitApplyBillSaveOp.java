package kd.hr.hers.opplugin.web.quit;

import kd.hr.hbp.opplugin.web.HRDataBaseOp;

/**
 * Description
 * 离职申请保存
 */
public class QuitApplyBillSaveOp extends HRDataBaseOp {
}
