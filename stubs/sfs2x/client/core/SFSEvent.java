// Replacement for the SmartFoxServer 2X client's SFSEvent (the client is not on any registry): the event types the app listens to.
package sfs2x.client.core;

import java.util.Map;

/**
 * Arguments by type: CONNECTION "success" (Boolean); CONNECTION_LOST "reason" (String); LOGIN "user" (User) and
 * "data" (ISFSObject); LOGIN_ERROR "errorMessage" (String); EXTENSION_RESPONSE "cmd" (String) and "params" (ISFSObject).
 */
public class SFSEvent extends BaseEvent {

	public static final String CONNECTION = "connection";
	public static final String CONNECTION_LOST = "connectionLost";
	public static final String LOGIN = "login";
	public static final String LOGIN_ERROR = "loginError";
	public static final String EXTENSION_RESPONSE = "extensionResponse";

	public SFSEvent(String type, Map<String, Object> arguments) {
		super(type, arguments);
	}
}
