/*
 * Popup for an empty room: a message, a button to the room list and a close button. Choosing the
 * room list closes this popup and then opens the ROOM_LIST fragment; closing keeps the user in the
 * room.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * Shown when the joined room is empty: offers the room list so the user can switch, or
 * dismissal to stay.
 */
public class NoUsersInRoomFragment extends PopupFragmentBase {

	Button viewRooms;
	Button close;
	Label message;

	public NoUsersInRoomFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}

	@Override
	public void init() {
		super.init();

		message = makeLabel(engine.game.assetProvider.fontScaleMedium, engine.languageManager.getLang("POPUP_EMPTY_ROOM"));
		viewRooms = makeButton(Colors.get("buttonBlue"), engine.languageManager.getLang("POPUP_EMPTY_ROOM_VIEW"));
		close = makeClose();
	}

	@Override
	public void open(boolean animate) {
		super.open(animate);

		setBounds(0.25f, 0.25f, 0.5f, 0.5f, 0.05f, 0.32f, 0.9f, 0.36f);
		placeClose(close);
		place(viewRooms, 0.2f, 0.1f, 0.6f, engine.mindim * 0.1f);
		place(message, 0.1f, 0.4f, 0.8f, 0.45f);

		close.setWobbleReact(true);
		viewRooms.setWobbleReact(true);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		drawButton(batch, viewRooms, delta, 1, 0.8f);
		close.render(batch, delta);
		message.render(batch, delta, 1);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		// Close is checked first, and the else-if lets only one action happen per frame.
		if (close.checkInputWide()) {
			close();
		} else if (viewRooms.checkInput()) {
			// This popup is closed before the room list is opened.
			close();
			engine.game.openFragment(EngineController.FragmentStateType.ROOM_LIST, true);
		}
	}
}
