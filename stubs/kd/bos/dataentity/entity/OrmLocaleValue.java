/*
 * Stand-in for the host platform: a multi-language text holding the current language only.
 */
package kd.bos.dataentity.entity;

public class OrmLocaleValue implements ILocaleString {

	private final String value;

	public OrmLocaleValue(String value) {
		this.value = value;
	}

	@Override
	public String getLocaleValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
