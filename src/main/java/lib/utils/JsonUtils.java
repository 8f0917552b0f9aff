/*
 * Wraps Jackson parsing of JSON text into a streaming parser, a typed object, a tree or a typed
 * list. Each method builds a fresh factory or ObjectMapper per call. On an IOException it prints
 * the stack trace and returns null, so callers must check for null.
 */
package lib.utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.io.IOException;
import java.util.List;

public class JsonUtils {
		
	public JsonParser getJsonParser(String json) {
		JsonParser jsonParser = null;
		try {
			jsonParser = new JsonFactory().createParser(json);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return jsonParser;
	}
	
	public <T> T parseJsonString(String json, Class<T> className) {
		ObjectMapper om = new ObjectMapper();
		T tt = null;
		try {
			tt = om.readValue(json, className);
		} catch (IOException e) {
			e.printStackTrace();
			tt = null;
		}
		
		return tt;
	}
	
	public JsonNode parseJsonString(String json) {
		ObjectMapper om = new ObjectMapper();
		JsonNode jn = null;
		
		try {
			jn = om.readTree( json );
		} catch (IOException e) {
			e.printStackTrace();
			jn = null;
		}
		
		return jn;
	}
	
	public <T> List<T> parseJsonStringToList(String json, Class<T> className) {
		ObjectMapper om = new ObjectMapper();
		List<T> list = null;
		CollectionType ct = null;
		
		try {
			// Builds List of className as a runtime type, so Jackson creates elements of className
			// rather than maps.
			ct = om.getTypeFactory().constructCollectionType(List.class, className);
			list = om.readValue(json, ct);
		} catch (IOException e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
	} 
}
