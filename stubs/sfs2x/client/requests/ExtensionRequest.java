// Replacement for the SmartFoxServer 2X client's ExtensionRequest (the client is not on any registry): a command name and its parameters.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

public class ExtensionRequest implements IRequest {

	private final String extCmd;
	private final ISFSObject params;

	public ExtensionRequest(String extCmd, ISFSObject params) {
		this.extCmd = extCmd;
		this.params = params != null ? params : new SFSObject();
	}

	@Override
	public String getCommand() {
		return extCmd;
	}

	@Override
	public ISFSObject getParams() {
		return params;
	}
}
