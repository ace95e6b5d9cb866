package com.drarora.ui.fragments;

import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.FragmentBase;

/**
 * The room list reached from the right menu and the room header. The rooms themselves are listed
 * by the tiles fragment (ROOM_LIST_TILES), so opening this one hands over to it and closes itself
 * at once.
 */
public class RoomListFragment extends FragmentBase {

	public RoomListFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
		isInMainStack = true;
	}

	@Override
	public void open(boolean animate) {
		super.open(animate);
		// Closes itself without animation before opening the tiles list, so only that list is left
		// on screen.
		closeInstant();
		engine.fragmentManager.openFragment(EngineController.FragmentStateType.ROOM_LIST_TILES);
	}
}
