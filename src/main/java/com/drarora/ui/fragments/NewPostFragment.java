package com.drarora.ui.fragments;

import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.orm.WallThread;

/**
 * Adds a post to the focused tile: a message and an optional picture. Too short or too long text
 * is refused with an alert; a submit stays pending until the game reports success through
 * addingPostDone.
 */
public class NewPostFragment extends NewContentFragment {

	public NewPostFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type, "POPUP_NEW_CONTENT_ADD_POST", "New Post", AssetCacher.PhotoType.POST_FEATURE);
	}

	/**
	 * Called by the game when the server accepted the post: the form is cleared and closed.
	 */
	public void addingPostDone() {
		done();
	}

	/**
	 * Hands the post (with the uploaded picture's name, if any) to the server for the focused
	 * tile; the answer arrives through the game's onSubmitPostSuccess.
	 */
	@Override
	void send(String message) {
		WallThread thread = engine.wallManager.getFocusWallThread();
		// Logs -1 when there is no focused tile.
		SmartLog.log("NewPostFragment send to tile " + (thread != null ? thread.getId() : -1) + " length: " + message.length() + " pic: " + hasPic);
		if (thread != null) {
			// Without a focused tile nothing is sent. An empty name means no picture, and
			// boardImageName is the last uploaded picture's name.
			engine.netManager.submitPost(thread, message, hasPic ? engine.assetUploader.boardImageName : "");
		}
	}
}
