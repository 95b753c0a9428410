/*
 * Stand-in for the host platform: localised texts; the given text, formatted with its arguments.
 */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

	public static String loadKDString(String text, String key, String project, Object... args) {
		return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
	}
}
