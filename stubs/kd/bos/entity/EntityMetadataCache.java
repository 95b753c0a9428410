/*
 * Stand-in for the host platform: entity types by name.
 */
package kd.bos.entity;

import java.util.Collections;

public class EntityMetadataCache {

	public static MainEntityType getDataEntityType(String entityName) {
		return new MainEntityType(entityName, Collections.emptySet());
	}
}
