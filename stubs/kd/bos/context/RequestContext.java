/*
 * Stand-in for the host platform: the request's context, holding the current user.
 */
package kd.bos.context;

public class RequestContext {

	private static final RequestContext CONTEXT = new RequestContext();
	private String userId = "0";

	public static RequestContext get() {
		return CONTEXT;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
