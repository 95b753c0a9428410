/*
 * Stand-in for the host platform: the event at the start of an operation's transaction;
 * cancelling it stops the host's own save.
 */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class BeginOperationTransactionArgs extends BeforeOperationArgs {

	private boolean cancelOperation;

	public BeginOperationTransactionArgs(String operationKey, DynamicObject[] dataEntities) {
		super(operationKey, dataEntities);
	}

	public boolean isCancelOperation() {
		return cancelOperation;
	}

	public void setCancelOperation(boolean cancelOperation) {
		this.cancelOperation = cancelOperation;
	}
}
