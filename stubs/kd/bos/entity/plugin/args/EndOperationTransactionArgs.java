/*
 * Stand-in for the host platform: the event at the end of an operation's transaction.
 */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class EndOperationTransactionArgs extends BeforeOperationArgs {

	public EndOperationTransactionArgs(String operationKey, DynamicObject[] dataEntities) {
		super(operationKey, dataEntities);
	}
}
