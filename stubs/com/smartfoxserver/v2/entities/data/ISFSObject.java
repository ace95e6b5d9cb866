// Replacement for the SmartFoxServer 2X client's ISFSObject (the client is not on any registry): a key/value container.
package com.smartfoxserver.v2.entities.data;

/**
 * Typed key/value parameters of a request or an answer. A getter for an absent key returns null.
 */
public interface ISFSObject {

	boolean containsKey(String key);

	Integer getInt(String key);

	Long getLong(String key);

	Float getFloat(String key);

	Boolean getBool(String key);

	String getUtfString(String key);

	void putInt(String key, int value);

	void putLong(String key, long value);

	void putFloat(String key, float value);

	void putBool(String key, boolean value);

	void putUtfString(String key, String value);
}
