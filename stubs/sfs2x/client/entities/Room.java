// Replacement for the SmartFoxServer 2X client's Room (the client is not on any registry): a joined room's capacity.
package sfs2x.client.entities;

public class Room {

	private final int capacity;

	public Room(int capacity) {
		this.capacity = capacity;
	}

	/** How many users the room holds at most. */
	public int getCapacity() {
		return capacity;
	}
}
