// Plug of the SmartFoxServer 2X client replacement (the client is not on any registry): the link to a server, e.g. an in-process stand-in.
package sfs2x.client;

import sfs2x.client.requests.IRequest;

/**
 * A transport answers by handing events to {@link SmartFox#dispatchEvent}, from any thread: a LOGIN or LOGIN_ERROR
 * event for a LoginRequest, EXTENSION_RESPONSE events for extension requests (and for pushes), CONNECTION_LOST
 * when the link ends.
 */
public interface Transport {

	/** Opens the link to host:port for the client; false when no server answers. */
	boolean connect(String host, int port, SmartFox client);

	void send(IRequest request);
}
