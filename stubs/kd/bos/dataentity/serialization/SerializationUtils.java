/*
 * Stand-in for the host platform: JSON reading, through Jackson.
 */
package kd.bos.dataentity.serialization;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class SerializationUtils {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static <T> T fromJsonString(String json, Class<T> type) {
		try {
			return MAPPER.readValue(json, type);
		} catch (JsonProcessingException ex) {
			throw new IllegalArgumentException(ex.getMessage(), ex);
		}
	}
}
