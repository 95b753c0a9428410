/*
 * Stand-in for the host platform: a business error that ends an operation.
 */
package kd.bos.exception;

public class KDBizException extends RuntimeException {

	public KDBizException(String message) {
		super(message);
	}
}
