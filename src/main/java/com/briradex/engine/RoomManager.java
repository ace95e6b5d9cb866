package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chat room the user is in, the room groups known so far (one shared object per group) and
 * the drawing of the room's avatars on the home stage.
 */
public class RoomManager {

	/** At most this many avatars are drawn (and take taps) on the home stage. */
	static final int MAX_USERS_RENDER = 30;

	EngineController engine;

	RoomCG currentRoom;
	/** The group whose popup (ROOM_GROUP_POPOP) is open or opening. */
	RoomGroupCG popupRoomGroup;

	final Map<String, RoomGroupCG> roomGroupsByName = new ConcurrentHashMap<String, RoomGroupCG>();
	final Map<Integer, RoomGroupCG> roomGroupsById = new ConcurrentHashMap<Integer, RoomGroupCG>();
	/** The room groups were asked of the server for a group not known by its id. */
	boolean roomGroupsAsked;

	/** Scratch list for drawing back to front. */
	final List<UserCG> renderOrder = new ArrayList<UserCG>();
	final Comparator<UserCG> backToFront = new Comparator<UserCG>() {
		@Override
		public int compare(UserCG a, UserCG b) {
			// Descending pctY: avatars higher on the stage are drawn first, so lower ones overlap
			// them.
			return Float.compare(b.avatar.pctY, a.avatar.pctY);
		}
	};

	public RoomManager(EngineController engine) {
		this.engine = engine;
	}

	public RoomCG getCurrentRoom() {
		return currentRoom;
	}

	/** The room the server put the user in (null when the user left it). */
	public void setCurrentRoom(RoomCG room) {
		this.currentRoom = room;
		SmartLog.log("RoomManager setCurrentRoom " + (room == null ? "none" : room.getName()));
	}

	/** True while the user is in a room the server has joined (it has its server room). */
	public boolean inValidRoom() {
		return currentRoom != null && currentRoom.getRoomSfs() != null;
	}

	public int getMaxUsersRender() {
		return MAX_USERS_RENDER;
	}

	/**
	 * The home screen is shown for the first time after sign-in. The room stays as it is: the user
	 * picks one from the room list (the header offers "Choose Room" until then).
	 */
	public void openHomeScreen() {
		SmartLog.log("RoomManager openHomeScreen() in room: " + inValidRoom());
	}

	/**
	 * Draws the avatars of the current room's users on the home stage, back (top of the stage) to
	 * front, at most getMaxUsersRender of them. A user not yet placed starts at a random spot.
	 */
	public void renderCurrentRoom(SpriteBatch batch, float parentAlpha) {
		if (!inValidRoom()) {
			return;
		}
		renderOrder.clear();
		for (UserCG user : currentRoom.getUsers()) {
			if (user.avatar != null) {
				// An unplaced avatar gets a spot within 10–90% across and 10–70% up the stage.
				if (!user.avatar.isPlaced()) {
					user.avatar.setStagePosition(0.1f + engine.generator.nextFloat() * 0.8f,
							0.1f + engine.generator.nextFloat() * 0.6f);
				}
				renderOrder.add(user);
				// Only users with an avatar count toward the cap; users past it are neither placed
				// nor drawn this frame.
				if (renderOrder.size() >= MAX_USERS_RENDER) {
					break;
				}
			}
		}
		Collections.sort(renderOrder, backToFront);
		// The copy is needed because libGDX's SpriteBatch.getColor returns the batch's own Color,
		// which setColor overwrites.
		Color old = batch.getColor().cpy();
		batch.setColor(1, 1, 1, parentAlpha);
		float delta = Gdx.graphics.getDeltaTime();
		UserCG self = engine.initializer.getSelf();
		for (UserCG user : renderOrder) {
			user.avatar.renderOnStage(batch, delta, user == self);
		}
		batch.setColor(old);
		// Cleared again so the scratch list keeps no users between frames.
		renderOrder.clear();
	}

	/** The shared group of this name; a group not seen before is created and registered. */
	public RoomGroupCG getRoomGroup(String name) {
		// A ConcurrentHashMap takes no null key, so a null name shares the group of "".
		if (name == null) {
			name = "";
		}
		RoomGroupCG group = roomGroupsByName.get(name);
		if (group == null) {
			// Re-checked under the lock so two callers racing on a new name get the same group.
			synchronized (roomGroupsByName) {
				group = roomGroupsByName.get(name);
				if (group == null) {
					group = new RoomGroupCG(engine);
					group.setName(name);
					roomGroupsByName.put(name, group);
				}
			}
		}
		return group;
	}

	/**
	 * The shared group of this id. A board (wall) is named by a room, so an id no group has is
	 * looked up among the rooms of the known groups; failing that (the room groups not loaded yet)
	 * they are asked of the server and null is returned until they are in.
	 */
	public RoomGroupCG getRoomGroup(int id) {
		RoomGroupCG group = roomGroupsById.get(id);
		if (group != null) {
			return group;
		}
		// The id index is filled lazily from the by-name groups on first lookup.
		for (RoomGroupCG g : roomGroupsByName.values()) {
			if (g.getId() == id) {
				roomGroupsById.put(id, g);
				return g;
			}
		}
		// A match by room id is returned but not put in roomGroupsById, so it is searched again
		// each time.
		for (RoomGroupCG g : roomGroupsByName.values()) {
			for (RoomCG room : g.getRooms()) {
				if (room.getId() == id) {
					return g;
				}
			}
		}
		// The server is asked only once; nothing here resets the flag, so later misses simply
		// return null.
		if (!roomGroupsAsked) {
			roomGroupsAsked = true;
			engine.netManager.getTopRoomGroupsCG(0, 1000);
		}
		return null;
	}

	public RoomGroupCG getPopupRoomGroup() {
		return popupRoomGroup;
	}

	public void setPopupRoomGroup(RoomGroupCG popupRoomGroup) {
		this.popupRoomGroup = popupRoomGroup;
	}
}
