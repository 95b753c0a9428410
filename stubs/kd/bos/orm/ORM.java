/*
 * Stand-in for the host platform: id generation.
 */
package kd.bos.orm;

public class ORM {

	public static ORM create() {
		return new ORM();
	}

	public long[] genLongIds(String entityName, int count) {
		long[] ids = new long[count];
		for (int i = 0; i < count; i++) {
			ids[i] = MemoryStore.genId();
		}
		return ids;
	}
}
