/*
 * Stand-in for the host platform: the event after an operation's transaction.
 */
package kd.bos.entity.plugin.args;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

public class AfterOperationArgs extends BeforeOperationArgs {

	public AfterOperationArgs(String operationKey, DynamicObject[] dataEntities) {
		super(operationKey, dataEntities);
	}

	public List<ExtendedDataEntity> getSelectedRows() {
		List<ExtendedDataEntity> rows = new ArrayList<>();
		for (DynamicObject dy : getDataEntities()) {
			rows.add(new ExtendedDataEntity(dy, rows.size()));
		}
		return rows;
	}
}
