/*
 * Stand-in for the host platform: a validator of an operation's bills. A bill with a message
 * above a warning is left out of the rest of the operation.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

	protected ExtendedDataEntity[] dataEntities;
	private String operateKey;
	private String operationName;
	private final List<String> messages = new ArrayList<>();
	private final Set<ExtendedDataEntity> failed = new HashSet<>();

	public abstract void validate();

	public void init(String operateKey, ExtendedDataEntity[] dataEntities) {
		this.operateKey = operateKey;
		this.dataEntities = dataEntities;
	}

	public ExtendedDataEntity[] getDataEntities() {
		return dataEntities;
	}

	public String getOperateKey() {
		return operateKey;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
		messages.add(operationName == null ? message : operationName + ": " + message);
		if (level != ErrorLevel.Warning) {
			failed.add(dataEntity);
		}
	}

	public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
		addMessage(dataEntity, message, ErrorLevel.Error);
	}

	public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
		addMessage(dataEntity, message, ErrorLevel.FatalError);
	}

	public List<String> getMessages() {
		return messages;
	}

	public boolean isFailed(ExtendedDataEntity dataEntity) {
		return failed.contains(dataEntity);
	}
}
