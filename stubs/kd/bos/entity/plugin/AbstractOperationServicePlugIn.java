/*
 * Stand-in for the host platform: an operation plug-in and its events, fired by
 * OperationServiceHelper in this order.
 */
package kd.bos.entity.plugin;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {

	protected Map<String, Object> operateMeta;
	private OperateOption option;

	public void init(Map<String, Object> operateMeta, OperateOption option) {
		this.operateMeta = operateMeta;
		this.option = option;
	}

	public OperateOption getOption() {
		return option;
	}

	public void onPreparePropertys(PreparePropertysEventArgs e) {
	}

	public void onAddValidators(AddValidatorsEventArgs e) {
	}

	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
	}

	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
	}

	public void endOperationTransaction(EndOperationTransactionArgs e) {
	}

	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
	}
}
