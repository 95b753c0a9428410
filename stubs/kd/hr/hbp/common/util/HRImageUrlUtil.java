/*
 * Stand-in for the host platform: the full address of a stored image path.
 */
package kd.hr.hbp.common.util;

public class HRImageUrlUtil {

	private static final String IMAGE_SERVER = "http://localhost/images/";

	public static String getImageFullUrl(String path) {
		if (path == null || path.isEmpty() || path.contains("://")) {
			return path;
		}
		return IMAGE_SERVER + (path.startsWith("/") ? path.substring(1) : path);
	}
}
