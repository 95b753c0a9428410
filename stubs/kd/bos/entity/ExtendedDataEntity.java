/*
 * Stand-in for the host platform: a bill of an operation, with its place in the batch.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {

	private final DynamicObject dataEntity;
	private final int rowIndex;

	public ExtendedDataEntity(DynamicObject dataEntity, int rowIndex) {
		this.dataEntity = dataEntity;
		this.rowIndex = rowIndex;
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public Object getBillPkId() {
		return dataEntity.getPkValue();
	}

	public Object getValue(String key) {
		return dataEntity.get(key);
	}
}
