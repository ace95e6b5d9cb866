/*
 * Runs the moderator popup for the focused board tile. A fresh open clears the reason field, shows
 * both creator rights as active and requests the creator's mod info. Each action tap calls
 * modAction with the focused tile, an action name, a boolean and the typed text. Removing the tile
 * then closes the popup, while an ability tap flips the shown right locally. The two boolean
 * fields are the state shared between the view update and input handling, and they decide which
 * value the next ability tap sends.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * Moderator popup for board content (a report target other than USER): removes the tile, and
 * suspends or restores its creator's ability to create tiles and to post. The text typed in the
 * field travels with each action as the reason. Each open asks for the creator's current rights,
 * which updateBoardModReportView shows.
 */
public class ReportModBoardFragment extends PopupFragmentBase {

	Button close, hide, threadAbility, postAbility;
	Label hideLabel, threadAbilityLabel, postAbilityLabel, title;
	InputField inputField;
	/**
	 * Red marks a removing action, green a restoring one.
	 */
	Color buttonColor, buttonColorUndo;

	/**
	 * True while the creator's right is active. The matching button then offers removal, and a tap
	 * sends the opposite value. Both start true, so init first shows both rights as active.
	 */
	boolean threadCountEnabled = true;
	boolean postCountEnabled = true;

	public ReportModBoardFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}

	@Override
	public void init() {
		super.init();

		buttonColor = new Color(1f, 0.1f, 0.1f, 1f);
		buttonColorUndo = new Color(0f, 0.7f, 0f, 1f);

		inputField = new InputField(engine);
		inputField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
		// Placeholder position only; open sets the real bounds from currentBounds every time.
		inputField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
		inputField.setPlaceholderContent("Additional information");
		// The reason text is capped at 94 characters.
		inputField.setMaxChars(94);
		inputField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1));
		inputField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.4f));
		inputField.setBackgroundColor(new Color(0.45f, 0.45f, 0.45f, 1));
		inputField.setUseShapeBackground(true);

		title = newLabel(Align.center);
		title.setContent("Moderate " + engine.languageManager.getLang("GENERAL_THREAD"));
		hideLabel = newLabel(Align.left);
		hideLabel.setContent("Remove Tile");
		threadAbilityLabel = newLabel(Align.left);
		postAbilityLabel = newLabel(Align.left);

		hide = newActionButton(engine.game.assetProvider.modGavel);
		threadAbility = newActionButton(engine.game.assetProvider.modUpload);
		postAbility = newActionButton(engine.game.assetProvider.modMute);

		close = makeClose();

		// Applies the stored flags once the widgets exist.
		updateBoardModReportView(threadCountEnabled, postCountEnabled);
	}

	Label newLabel(int align) {
		Label label = makeLabel(engine.game.assetProvider.fontScaleMedium * 0.9f, null);
		label.setAlign(align);
		return label;
	}

	Button newActionButton(com.badlogic.gdx.graphics.g2d.TextureRegion icon) {
		Button b = makeButton(buttonColor, "");
		b.setIcon(icon);
		b.setIconShrinker(0.12f);
		return b;
	}

	/**
	 * Shows whether the content's creator may still create tiles and post: an enabled right shows
	 * the red remove action, a suspended one the green restore action.
	 */
	public void updateBoardModReportView(boolean threadCountEnabled, boolean postCountEnabled) {
		this.threadCountEnabled = threadCountEnabled;
		this.postCountEnabled = postCountEnabled;
		// Before init the widgets are null, so only the flags are stored. init later calls this
		// again and applies them.
		if (threadAbility == null) {
			return;
		}
		threadAbility.setColor(threadCountEnabled ? buttonColor : buttonColorUndo);
		threadAbilityLabel.setContent(threadCountEnabled ? "Remove Tile Ability" : "Restore Tile Ability");
		postAbility.setColor(postCountEnabled ? buttonColor : buttonColorUndo);
		postAbilityLabel.setContent(postCountEnabled ? "Remove Post Ability" : "Restore Post Ability");
	}

	@Override
	public void open(boolean animate) {
		// Taken before super.open. A call on a popup that is already opening or open only redoes
		// the layout, keeping the typed reason and the shown rights.
		boolean freshOpen = !opening && !fullyOpen;
		super.open(animate);
		if (freshOpen) {
			inputField.setContent("");
			// Both rights show as active until the mod info request answers. This step needs a
			// focused tile with a creator.
			updateBoardModReportView(true, true);
			engine.netManager.getUserModInfo(engine.wallManager.getFocusWallThread().getCreator());
		}

		if (engine.landscape) {
			currentBounds.set(engine.width * 0.2f, engine.height * 0.12f, engine.width * 0.6f, engine.height * 0.78f);
		} else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.19f, engine.width * 0.9f, engine.height * 0.62f);
		}

		placeClose(close);
		title.setSize(currentBounds.width * 0.7f, currentBounds.height * 0.1f);
		title.setPosition(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.87f);
		// The field spans 0.62h to 0.84h, just under the title at 0.87h.
		inputField.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.62f, currentBounds.width * 0.9f, currentBounds.height * 0.22f);
		// Action rows sit at 0.45h, 0.3h and 0.15h, each 0.13h tall. That leaves 0.02h gaps
		// between rows and 0.04h below the field.
		placeAction(hide, hideLabel, 0.45f);
		placeAction(threadAbility, threadAbilityLabel, 0.3f);
		placeAction(postAbility, postAbilityLabel, 0.15f);
		close.setWobbleReact(true);
	}

	void placeAction(Button b, Label label, float y) {
		b.set(currentBounds.x + currentBounds.width * 0.2f, currentBounds.y + currentBounds.height * y, currentBounds.width * 0.6f, currentBounds.height * 0.13f, false);
		// The label fills 70% of the button starting a quarter of its width in, so the left
		// quarter stays free of text.
		label.setSize(b.bounds.width * 0.7f, b.bounds.height * 0.8f);
		label.setPosition(b.bounds.x + b.bounds.width * 0.25f, b.bounds.y + b.bounds.height * 0.1f);
		b.setWobbleReact(true);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		title.render(batch, delta, 1);
		hide.render(batch, delta);
		threadAbility.render(batch, delta);
		postAbility.render(batch, delta);
		hideLabel.render(batch, delta, 1);
		threadAbilityLabel.render(batch, delta, 1);
		postAbilityLabel.render(batch, delta, 1);
		close.render(batch, delta);
		inputField.render(batch, engine.game.assetProvider.fontInput, delta);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		// The field takes input every frame, before any button is checked.
		inputField.updateInput(delta, false);
		// This is an else-if chain, so at most one action runs per frame.
		if (close.checkInputWide()) {
			close();
		} else if (hide.checkInput()) {
			// Removing a tile always sends true and then closes the popup.
			modAction("hide", true);
			close();
		} else if (threadAbility.checkInput()) {
			// Sends the opposite of the shown state. With tile creation active, a tap sends false
			// and the view switches to the green restore action without waiting for a reply; the
			// next tap then sends true.
			modAction("threadAbility", !threadCountEnabled);
			updateBoardModReportView(!threadCountEnabled, postCountEnabled);
		} else if (postAbility.checkInput()) {
			modAction("postAbility", !postCountEnabled);
			updateBoardModReportView(threadCountEnabled, !postCountEnabled);
		}
	}

	/**
	 * Sends one moderation action on the reported content with the typed reason.
	 */
	void modAction(String action, boolean value) {
		SmartLog.log("ReportModBoardFragment " + action + " " + value + " reason: " + inputField.getContent());
		// The typed reason goes as is, and may be empty after a fresh open.
		engine.netManager.modBoardAction(engine.wallManager.getFocusWallThread(), action, value, inputField.getContent());
	}
}
