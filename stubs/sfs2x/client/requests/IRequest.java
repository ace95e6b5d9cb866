// Replacement for the SmartFoxServer 2X client's IRequest (the client is not on any registry): what a transport receives.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public interface IRequest {

	/** The command: an extension command name, or "login" for a LoginRequest. */
	String getCommand();

	ISFSObject getParams();
}
