package com.drarora.ui.fragments;

import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.input.InputField;

/**
 * Creates a new tile (thread) on the focused board: a title, a message and an optional picture.
 * Too short or too long text is refused with an alert; a submit stays pending until the game
 * reports success through addingThreadDone.
 */
public class NewThreadFragment extends NewContentFragment {

	static final int TITLE_MIN = 3;
	static final int TITLE_MAX = 60;

	public InputField titleField;

	public NewThreadFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type, "POPUP_NEW_CONTENT_ADD_TILE", "New Tile", AssetCacher.PhotoType.THREAD_FEATURE);
	}

	@Override
	public void init() {
		super.init();
		// Runs after super.init() because messageField is read on the next line; fields lists the
		// title first.
		titleField = field(0.6f, 0.1f, "POPUP_NEW_CONTENT_TITLE", TITLE_MAX);
		fields = new InputField[] { titleField, messageField };
	}

	@Override
	public void open(boolean animate) {
		super.open(animate);
		// The title takes 70% to 82% of the popup height and the message 28% to 66%, both 90% wide
		// from a 5% margin.
		titleField.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.7f, currentBounds.width * 0.9f, currentBounds.height * 0.12f);
		messageField.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.28f, currentBounds.width * 0.9f, currentBounds.height * 0.38f);
	}

	/**
	 * Called by the game when the server accepted the tile: the form is cleared and closed.
	 */
	public void addingThreadDone() {
		done();
	}

	@Override
	void validateAndSubmit() {
		String title = titleField.getContent().trim();
		// The trimmed length is checked, so "  ab  " (2) is refused with TITLE_MIN 3, as is
		// anything over 60.
		if (title.length() < TITLE_MIN || title.length() > TITLE_MAX) {
			engine.alertManager.alert(lengthRule("ALERT_TILE_RECS", TITLE_MIN, TITLE_MAX));
			return;
		}
		// The message checks in super run only once the title has passed.
		super.validateAndSubmit();
	}

	/**
	 * Hands the tile (with the uploaded picture's name, if any) to the server for the focused
	 * board; the answer arrives through the game's onSubmitThreadSuccess.
	 */
	@Override
	void send(String message) {
		// The title is read again here because send only receives the message.
		String title = titleField.getContent().trim();
		SmartLog.log("NewThreadFragment send to board " + (engine.wallManager.getFocusRoomGroup() != null ? engine.wallManager.getFocusRoomGroup().getName() : "") + " title: " + title + " pic: " + hasPic);
		engine.netManager.submitThread(engine.wallManager.getFocusRoomGroup(), title, message, hasPic ? engine.assetUploader.boardImageName : "");
	}
}
