// Replacement for the SmartFoxServer 2X client's SFSObject (the client is not on any registry): a key/value container.
package com.smartfoxserver.v2.entities.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps values in insertion order. Numbers are converted on read, so an int stored by one side can be
 * read as a long or a float by the other.
 */
public class SFSObject implements ISFSObject {

	private final Map<String, Object> data = new LinkedHashMap<String, Object>();

	@Override
	public boolean containsKey(String key) {
		return data.containsKey(key);
	}

	/**
	 * Converts any stored number or numeric string; the real SFSObject casts to the asked type
	 * instead.
	 */
	private Number getNumber(String key) {
		Object value = data.get(key);
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return (Number) value;
		}
		return Double.valueOf(value.toString());
	}

	@Override
	public Integer getInt(String key) {
		Number n = getNumber(key);
		return n == null ? null : Integer.valueOf(n.intValue());
	}

	@Override
	public Long getLong(String key) {
		Number n = getNumber(key);
		return n == null ? null : Long.valueOf(n.longValue());
	}

	@Override
	public Float getFloat(String key) {
		Number n = getNumber(key);
		return n == null ? null : Float.valueOf(n.floatValue());
	}

	@Override
	public Boolean getBool(String key) {
		Object value = data.get(key);
		if (value == null) {
			return null;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return Boolean.valueOf(value.toString());
	}

	@Override
	public String getUtfString(String key) {
		Object value = data.get(key);
		return value == null ? null : value.toString();
	}

	@Override
	public void putInt(String key, int value) {
		data.put(key, Integer.valueOf(value));
	}

	@Override
	public void putLong(String key, long value) {
		data.put(key, Long.valueOf(value));
	}

	@Override
	public void putFloat(String key, float value) {
		data.put(key, Float.valueOf(value));
	}

	@Override
	public void putBool(String key, boolean value) {
		data.put(key, Boolean.valueOf(value));
	}

	@Override
	public void putUtfString(String key, String value) {
		data.put(key, value);
	}

	@Override
	public String toString() {
		return data.toString();
	}
}
