package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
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

		message = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
		message.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		message.setColor(Color.WHITE);
		message.setSingleLine(false);
		message.setAlign(Align.center);
		message.setCenterVertically(true);
		message.setContent(engine.languageManager.getLang("POPUP_EMPTY_ROOM"));

		viewRooms = new Button(engine, 0, 0, 1, 1, false);
		viewRooms.setTexture(engine.game.assetProvider.buttonShaded);
		viewRooms.setColor(Colors.get("buttonBlue"));
		viewRooms.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		viewRooms.setWobbleReact(true);
		viewRooms.setTextAlignment(Align.center);
		viewRooms.setLabel(engine.languageManager.getLang("POPUP_EMPTY_ROOM_VIEW"));
		viewRooms.setSound(engine.game.assetProvider.buttonSound);

		close = new Button(engine, 0, 0, 1, 1, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1, 1, 1, 1));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
	}

	@Override
	public void open(boolean animate) {
		super.open(animate);

		if (engine.landscape) {
			currentBounds.set(engine.width * 0.25f, engine.height * 0.25f, engine.width * 0.5f, engine.height * 0.5f);
		} else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.32f, engine.width * 0.9f, engine.height * 0.36f);
		}

		float closeSize = engine.mindim * 0.078f;
		close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * 0.95f, closeSize * 0.9f, closeSize * 0.9f, true);
		viewRooms.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * 0.1f, currentBounds.width * 0.6f, engine.mindim * 0.1f, false);
		message.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.45f);
		message.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.4f);

		close.setWobbleReact(true);
		viewRooms.setWobbleReact(true);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		viewRooms.render(batch, delta);
		viewRooms.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f, 1, delta);
		close.render(batch, delta);
		message.render(batch, delta, 1);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		if (close.checkInputWide()) {
			close();
		} else if (viewRooms.checkInput()) {
			close();
			engine.game.openFragment(EngineController.FragmentStateType.ROOM_LIST, true);
		}
	}
}
