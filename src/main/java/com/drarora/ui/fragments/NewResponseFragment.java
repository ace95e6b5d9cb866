package com.drarora.ui.fragments;

import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.orm.WallPost;

/**
 * Responds to the focused post: a message and an optional picture. Too short or too long text is
 * refused with an alert; a submit stays pending until the game reports success through
 * addingResponseDone.
 */
public class NewResponseFragment extends NewContentFragment {

	/**
	 * The key and title are for this popup's form; responses take RESPONSE_FEATURE pictures.
	 */
	public NewResponseFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type, "POPUP_NEW_CONTENT_ADD_RESPONSE", "New Response", AssetCacher.PhotoType.RESPONSE_FEATURE);
	}

	/**
	 * Called by the game when the server accepted the response: the form is cleared and closed.
	 */
	public void addingResponseDone() {
		done();
	}

	/**
	 * Hands the response (with the uploaded picture's name, if any) to the server for the focused
	 * post; the answer arrives through the game's onSubmitResponseSuccess.
	 */
	@Override
	void send(String message) {
		WallPost post = engine.wallManager.getFocusWallPost();
		SmartLog.log("NewResponseFragment send to post " + (post != null ? post.getId() : -1) + " length: " + message.length() + " pic: " + hasPic);
		// With no focused post no request goes out, so addingResponseDone is not expected for this
		// submit.
		if (post != null) {
			// An empty name is passed when no picture was added.
			engine.netManager.submitResponse(post, message, hasPic ? engine.assetUploader.boardImageName : "");
		}
	}
}
