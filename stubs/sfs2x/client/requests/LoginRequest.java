// Replacement for the SmartFoxServer 2X client's LoginRequest (the client is not on any registry): user name, password and zone, plus parameters.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * Carries the user name, password and zone inside its parameters under "un", "pw" and "zn", next to the
 * caller's own keys.
 */
public class LoginRequest implements IRequest {

	public static final String COMMAND = "login";

	private final ISFSObject params;

	public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
		this.params = params != null ? params : new SFSObject();
		// Plain, among caller's keys; real nests params, hashes password.
		this.params.putUtfString("un", userName != null ? userName : "");
		this.params.putUtfString("pw", password != null ? password : "");
		this.params.putUtfString("zn", zoneName != null ? zoneName : "");
	}

	@Override
	public String getCommand() {
		return COMMAND;
	}

	@Override
	public ISFSObject getParams() {
		return params;
	}
}
