// Replacement for the SmartFoxServer 2X client's IEventListener (the client is not on any registry): receives events on the client's thread.
package sfs2x.client.core;

public interface IEventListener {

	void dispatch(BaseEvent event);
}
