/*
 * Puts a square icon button, labelled with the translated messages word, in the top left corner; a
 * tap records a tracking event and opens the private message overview. The bounds are recomputed
 * from the short screen side on every open.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;

/**
 * The home screen's private message button, top left: it opens the private messages overview.
 */
public class MessageMenuFragment extends FragmentBase {

	Button messages;

	public MessageMenuFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}

	@Override
	public void init() {
		super.init();

		messages = new Button(engine, 0, 0, 1, 1, true);
		messages.setTexture(engine.game.assetProvider.mailProf);
		messages.setWord(engine.languageManager.getLang("PM_MESSAGES"));
		messages.setColor(new Color(1, 1, 1, 1));
		messages.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		messages.setWobbleReact(true);
		messages.setSound(engine.game.assetProvider.buttonSound);
	}

	@Override
	public void open(boolean animate) {
		super.open(animate);
		float size = engine.mindim * 0.078f;
		// Same 0.078 side and 0.01 top margin as the menu button, but set 0.015 of the short side
		// in from the left edge, with the icon inset 10% on every edge.
		currentBounds.set(engine.mindim * 0.015f, engine.height - size - engine.mindim * 0.01f, size, size);
		messages.set(currentBounds.x + size * 0.1f, currentBounds.y + size * 0.1f, size * 0.8f, size * 0.8f, true);
		// Turned on again on every open after set, in addition to the same call in init.
		messages.setWobbleReact(true);
		setInputBounds();
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		messages.renderWithAlpha(batch, delta, alpha);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		// Only reachable while no main-stack fragment covers the home screen.
		if (!engine.fragmentManager.isMainStackOpen() && messages.checkInput()) {
			// The event is recorded before the overview opens.
			engine.actionResolver.trackEvent("Header", "Messages", "");
			engine.game.openPMOverview();
		}
	}
}
