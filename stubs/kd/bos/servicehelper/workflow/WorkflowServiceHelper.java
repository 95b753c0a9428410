/*
 * Stand-in for the host platform: the workflow service; the bills in process are those the
 * scenario lists.
 */
package kd.bos.servicehelper.workflow;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class WorkflowServiceHelper {

	private static final Set<String> IN_PROCESS = new HashSet<>();

	public static boolean inProcess(String businessKey) {
		return IN_PROCESS.contains(businessKey);
	}

	public static void setInProcess(Collection<String> businessKeys) {
		IN_PROCESS.clear();
		IN_PROCESS.addAll(businessKeys);
	}
}
