/*
 * Small VIP crown button on the home screen: open places it in a square near the top-left corner,
 * and a tap logs an event and opens the VIP popup with animation.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;

/**
 * The home screen's VIP button, top left under the message button: it opens the VIP popup.
 */
public class VipMenuFragment extends FragmentBase {

	Button vip;

	public VipMenuFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}

	@Override
	public void init() {
		super.init();

		// Made with placeholder bounds; open gives it its real size and place.
		vip = new Button(engine, 0, 0, 1, 1, true);
		vip.setTexture(engine.game.assetProvider.vipCrown);
		vip.setWord("VIP");
		vip.setColor(new Color(1, 1, 1, 1));
		vip.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		vip.setWobbleReact(true);
		vip.setSound(engine.game.assetProvider.buttonSound);
	}

	@Override
	public void open(boolean animate) {
		super.open(animate);
		float size = engine.mindim * 0.078f;
		// The square is size wide, 1.5% of mindim in from the left, and its bottom lies two sizes
		// plus 2% of mindim below the top: for mindim 1080 and height 1920, size is 84.24, x is
		// 16.2 and y is 1920 − 168.48 − 21.6 = 1729.92.
		currentBounds.set(engine.mindim * 0.015f, engine.height - size * 2 - engine.mindim * 0.02f, size, size);
		// The crown fills the middle 80% of the square, with a 10% margin on each side.
		vip.set(currentBounds.x + size * 0.1f, currentBounds.y + size * 0.1f, size * 0.8f, size * 0.8f, true);
		vip.setWobbleReact(true);
		// Called after currentBounds and the button have been placed.
		setInputBounds();
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		// Drawn with the fragment's alpha, so it fades along with the fragment.
		vip.renderWithAlpha(batch, delta, alpha);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		// Only reachable while no main-stack fragment covers the home screen.
		if (!engine.fragmentManager.isMainStackOpen() && vip.checkInput()) {
			engine.actionResolver.trackEvent("Header", "VIP", "");
			engine.game.openFragment(EngineController.FragmentStateType.VIP_POPUP, true);
		}
	}
}
