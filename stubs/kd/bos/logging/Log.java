/*
 * Stand-in for the host platform: a logger writing to stderr.
 */
package kd.bos.logging;

public class Log {

	private final String name;

	public Log(String name) {
		this.name = name;
	}

	public void info(String message) {
		System.err.println("INFO  " + name + " - " + message);
	}

	public void error(String message) {
		System.err.println("ERROR " + name + " - " + message);
	}
}
