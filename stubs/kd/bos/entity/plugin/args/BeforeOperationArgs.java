/*
 * Stand-in for the host platform: the bills and key of an operation's event.
 */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class BeforeOperationArgs {

	private final String operationKey;
	private DynamicObject[] dataEntities;

	public BeforeOperationArgs(String operationKey, DynamicObject[] dataEntities) {
		this.operationKey = operationKey;
		this.dataEntities = dataEntities;
	}

	public String getOperationKey() {
		return operationKey;
	}

	public DynamicObject[] getDataEntities() {
		return dataEntities;
	}

	public void setDataEntities(DynamicObject[] dataEntities) {
		this.dataEntities = dataEntities;
	}
}
