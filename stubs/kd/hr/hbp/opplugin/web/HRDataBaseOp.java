/*
 * Stand-in for the host platform: the HR base operation plug-in.
 */
package kd.hr.hbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public class HRDataBaseOp extends AbstractOperationServicePlugIn {
}
