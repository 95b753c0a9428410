/*
 * Stand-in for the host platform: the HR base operation plug-in of core bills.
 */
package kd.hr.hbp.opplugin.web;

public class HRCoreBaseBillOp extends HRDataBaseOp {
}
