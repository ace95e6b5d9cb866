package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

/**
 * A settings popup: a title, a close button and one row per setting, each a caption with a
 * checkbox at its right. Subclasses say what the rows are and what a tap on one does.
 */
public abstract class CheckboxListFragment extends PopupFragmentBase {

	Button close;
	Label title;
	public List<Button> checkboxes;
	List<Label> labels;

	CheckboxListFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}

	/** Makes the title, one row per caption key (captions at the given font scale) and close. */
	void initRows(String[] keys, float labelScale, boolean singleLine) {
		// checkboxes and labels are parallel lists: index i of each is one row. Both are made
		// fresh, so a second call drops the old rows.
		checkboxes = new ArrayList<Button>();
		labels = new ArrayList<Label>();

		// The title is always the settings caption, whatever keys are given.
		title = makeLabel(engine.game.assetProvider.fontScaleMedium, engine.languageManager.getLang("MENU_SETTINGS"));
		title.setSingleLine(true);

		for (int i = 0; i < keys.length; i++) {
			Button check = new Button(engine, 0, 0, 1, 1, false);
			check.setTexture(engine.game.assetProvider.checkNo);
			check.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
			check.setWobbleReact(true);
			check.setLabel("");
			check.setSound(engine.game.assetProvider.buttonSound);
			checkboxes.add(check);

			Label label = makeLabel(labelScale, engine.languageManager.getLang(keys[i]));
			label.setSingleLine(singleLine);
			label.setAlign(Align.left);
			labels.add(label);
		}

		close = makeClose();
	}

	/** Lays the rows out downward from top (a share of the popup's height), each rowHeight tall. */
	void layoutRows(float top, float rowHeight, float labelWidth, float checkSize) {
		// initRows must have run first; both lists are null until then.
		for (int i = 0; i < checkboxes.size(); i++) {
			// Rows stack downward from the top share. With y 100, height 500, top 0.8 and
			// rowHeight 50, row 0 sits at 450 and row 1 at 400.
			float rowY = currentBounds.y + currentBounds.height * top - rowHeight * (i + 1);
			labels.get(i).setSize(currentBounds.width * labelWidth, rowHeight);
			labels.get(i).setPosition(currentBounds.x + currentBounds.width * 0.06f, rowY);
			// The checkbox is square, starts at 85% of the width and is centred on the row's
			// middle; the caption starts at 6%.
			checkboxes.get(i).set(currentBounds.x + currentBounds.width * 0.85f, rowY + rowHeight * 0.5f - checkSize * 0.5f, checkSize, checkSize, true);
			checkboxes.get(i).setWobbleReact(true);
		}
	}

	/** Draws the title and the rows; the batch is already begun. */
	void renderRows(SpriteBatch batch, float delta) {
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		title.render(batch, delta, 1);
		for (int i = 0; i < checkboxes.size(); i++) {
			checkboxes.get(i).render(batch, delta);
			labels.get(i).render(batch, delta, 1);
		}
	}
}
