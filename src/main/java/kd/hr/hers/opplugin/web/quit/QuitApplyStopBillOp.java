/*
 * Adds nothing to HRDataBaseOp, so every hook keeps its inherited behaviour.
 */
package kd.hr.hers.opplugin.web.quit;

import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class QuitApplyStopBillOp extends HRDataBaseOp {
}
