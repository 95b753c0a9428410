/*
 * Stand-in for the host platform: calls a method by name on the class the app's registration
 * names for (app, service), in a line "service <app> <service> <class>".
 */
package kd.hr.hbp.business.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import kd.bos.servicehelper.operation.OperationServiceHelper;

public class HRMServiceHelper {

	public static Object invokeHRService(String appId, String serviceName, String methodName, Object[] args) {
		String className = OperationServiceHelper.registration().stream()
				.filter(l -> l[0].equals("service") && l[1].equals(appId) && l[2].equals(serviceName)).map(l -> l[3])
				.findFirst().orElseThrow(() -> new IllegalStateException("no service " + appId + "/" + serviceName));
		try {
			Class<?> type = Class.forName(className);
			Method method = Arrays.stream(type.getMethods())
					.filter(m -> m.getName().equals(methodName) && m.getParameterCount() == args.length).findFirst()
					.orElseThrow(() -> new IllegalStateException("no method " + methodName));
			return method.invoke(type.getDeclaredConstructor().newInstance(), args);
		} catch (InvocationTargetException ex) {
			throw ex.getCause() instanceof RuntimeException ? (RuntimeException) ex.getCause() : new IllegalStateException(ex.getCause());
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
