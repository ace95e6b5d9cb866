/*
 * Popup for choosing who gets a VIP gift. open resets the search on a fresh open, places a fixed
 * set of MAX_ROWS row buttons and fills them through updateList. render calls updateList on every
 * frame, but it only rebuilds when the trimmed, lower-cased search text differs from lastFilter.
 * Submitting the search field asks netManager for users, and onSearchedUsersFound stores them and
 * clears lastFilter so that the next frame rebuilds. A tapped row hands its user to the game's
 * userPickedForVipGift.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks who a VIP gift is for. Lists the user's friends, narrowed to the names containing the
 * typed text; users found by a server search (onSearchedUsersFound) are listed after them. A tap
 * on a name hands the user to the game, which opens the gift popup.
 */
public class VipGiftFriendsFragment extends PopupFragmentBase {

	/**
	 * The number of row buttons built; users past this count stay in shown but get no row.
	 */
	static final int MAX_ROWS = 8;

	Button close;
	Label title;
	InputField searchField;
	List<Button> rows;
	List<UserCG> shown;
	List<UserCG> searched;
	/**
	 * The filter that the current rows were built from; null forces the next updateList to
	 * rebuild.
	 */
	String lastFilter;

	public VipGiftFriendsFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
		// These lists exist from construction onward, while rows is only created in init.
		shown = new ArrayList<UserCG>();
		searched = new ArrayList<UserCG>();
	}

	@Override
	public void init() {
		super.init();

		rows = new ArrayList<Button>();

		title = makeLabel(engine.game.assetProvider.fontScaleMedium, engine.languageManager.getLang("MENU_VIP_GIFT"));
		title.setSingleLine(true);

		searchField = new InputField(engine);
		searchField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
		// A first position only; open places the field again inside the popup's bounds.
		searchField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.1f);
		searchField.setPlaceholderContent(engine.languageManager.getLang("MENU_VIP_SEARCH"));
		searchField.setMaxChars(44);
		searchField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1));
		searchField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.9f));

		for (int i = 0; i < MAX_ROWS; i++) {
			// Rows start with an empty caption; updateList writes each user's name into them.
			Button row = makeButton(Color.DARK_GRAY, "");
			row.setTextAlignment(Align.left);
			rows.add(row);
		}

		close = makeClose();
	}

	@Override
	public void open(boolean animate) {
		// Read before super.open so it reflects the state before this call: true only when the
		// popup is neither opening nor fully open.
		boolean freshOpen = !opening && !fullyOpen;
		super.open(animate);
		if (freshOpen) {
			// Only a fresh open wipes the typed text and earlier search results; an open while
			// already showing keeps them.
			searchField.setContent("");
			searched.clear();
		}

		if (engine.landscape) {
			currentBounds.set(engine.width * 0.2f, engine.height * 0.05f, engine.width * 0.6f, engine.height * 0.9f);
		} else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.12f, engine.width * 0.9f, engine.height * 0.76f);
		}

		placeClose(close);
		title.setSize(currentBounds.width * 0.7f, currentBounds.height * 0.08f);
		title.setPosition(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.9f);
		searchField.set(currentBounds.x + currentBounds.width * 0.08f, currentBounds.y + currentBounds.height * 0.78f, currentBounds.width * 0.84f, currentBounds.height * 0.09f);

		// The rows share 74% of the box height, one eighth each: a 760-high box gives rowHeight
		// 760 × 0.74 / 8 = 70.3, and each button 63.3 high.
		float rowHeight = currentBounds.height * 0.74f / MAX_ROWS;
		for (int i = 0; i < rows.size(); i++) {
			// Row i's bottom lies rowHeight × (i + 1) below 76% of the box height, so row 0 sits
			// just under the search field (which starts at 78%) and later rows stack downward.
			rows.get(i).set(currentBounds.x + currentBounds.width * 0.08f, currentBounds.y + currentBounds.height * 0.76f - rowHeight * (i + 1), currentBounds.width * 0.84f, rowHeight * 0.9f, false);
			rows.get(i).setWobbleReact(true);
		}
		close.setWobbleReact(true);

		// Cleared so that updateList rebuilds even when the filter text is unchanged.
		lastFilter = null;
		updateList();
	}

	/**
	 * Users a server search found; they are listed after the matching friends.
	 */
	public void onSearchedUsersFound(List<UserCG> users) {
		searched.clear();
		if (users != null) {
			searched.addAll(users);
		}
		lastFilter = null;
	}

	/**
	 * Rebuilds the rows from the friends whose name holds the typed text (case ignored) and the
	 * searched users, without duplicates, up to MAX_ROWS.
	 */
	void updateList() {
		String filter = searchField.getContent().trim().toLowerCase();
		// An unchanged filter leaves the rows as they are, which keeps the per-frame call from
		// render light.
		if (filter.equals(lastFilter)) {
			return;
		}
		lastFilter = filter;
		shown.clear();
		UserCG self = engine.initializer.getSelf();
		if (self != null && self.friends != null) {
			for (UserCG friend : self.friends) {
				// An empty filter matches every friend with a username, since any string contains
				// the empty string.
				if (friend.username != null && friend.username.toLowerCase().contains(filter)) {
					shown.add(friend);
				}
			}
		}
		for (UserCG user : searched) {
			// Searched users are not narrowed by the typed text. One already listed (by equals) or
			// the very same object as self is skipped.
			if (!shown.contains(user) && user != self) {
				shown.add(user);
			}
		}
		for (int i = 0; i < rows.size(); i++) {
			// Names get two leading spaces; rows past the listed users get an empty caption.
			rows.get(i).setLabel(i < shown.size() ? "  " + shown.get(i).username : "");
		}
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		// Runs each frame, so typing updates the rows; it returns early when the text has not
		// changed.
		updateList();
		batch.begin();
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		title.render(batch, delta, 1);
		searchField.render(batch, engine.game.assetProvider.fontMain, delta);
		// Only rows that have a user are drawn.
		for (int i = 0; i < rows.size() && i < shown.size(); i++) {
			rows.get(i).render(batch, delta);
			rows.get(i).renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f, 1, delta);
		}
		close.render(batch, delta);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		searchField.updateInput(delta, false);
		// Enter asks the server for users by name; they come back through onSearchedUsersFound.
		if (searchField.wasSubmitFired() && searchField.getContent().trim().length() > 0) {
			// The trimmed text is sent; a blank submission sends nothing.
			engine.netManager.searchUsers(searchField.getContent().trim());
		}
		if (close.checkInputWide()) {
			close();
			// Returning here skips the rows, so the tap that closes the popup cannot also pick a
			// user.
			return;
		}
		// Rows and shown share indexes, so row i picks shown[i]; break stops at the first hit, and
		// the popup itself is not closed here.
		for (int i = 0; i < rows.size() && i < shown.size(); i++) {
			if (rows.get(i).checkInput()) {
				engine.game.userPickedForVipGift(shown.get(i));
				break;
			}
		}
	}
}
