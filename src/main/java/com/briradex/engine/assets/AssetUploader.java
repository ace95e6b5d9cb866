package com.briradex.engine.assets;

import com.badlogic.gdx.Gdx;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.UserCG;

import java.io.File;

/**
 * Takes the picture the user picked from the gallery and hands it where the pending request
 * (AssetCacher's requesting photo type) wants it: a profile picture is uploaded at once, a
 * board picture is shown in the image editor first, uploaded when confirmed and then named in
 * the thread, post or response being written (boardImageName). Uploads post the file
 * through ActionResolver.uploadSfsFile to the upload URL, the system property
 * drarora.upload.url, with the user id and photo type as query parameters ("uid", "type").
 */
public class AssetUploader {
	public static final String UPLOAD_URL_PROPERTY = "drarora.upload.url";
	public static final String DEFAULT_UPLOAD_URL = "http://127.0.0.1:8081/upload";

	EngineController engine;
	public String uploadUrl;

	/** The last picture picked, and its rotation in degrees as the gallery reported it. */
	public String selectedImagePath;
	public int selectedImageOrientation;
	public boolean uploadPending;
	/** Name of the last board picture uploaded (the picked file's name, as the upload server keeps it). */
	public String boardImageName = "";

	public AssetUploader(EngineController engine) {
		this.engine = engine;
		// The upload parameters are appended to this URL, so it may already carry a query of its
		// own.
		uploadUrl = System.getProperty(UPLOAD_URL_PROPERTY, DEFAULT_UPLOAD_URL);
	}

	/**
	 * Called by the activity (on its own thread) with the picked file's path. The rest runs on the
	 * render thread.
	 */
	public void imageSelectedFromGallery(final String path, final int orientation) {
		SmartLog.log("AssetUploader imageSelectedFromGallery: " + path + " rot: " + orientation);
		// The activity's thread does not touch engine state; everything after this point runs on
		// the render thread.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				onImageSelected(path, orientation);
			}
		});
	}

	void onImageSelected(String path, int orientation) {
		selectedImagePath = path;
		selectedImageOrientation = orientation;
		AssetCacher.PhotoType type = engine.assetCacher.getRequestingPhotoType();
		// When no request is pending, the picture is treated as a profile picture.
		if (type == null) {
			type = AssetCacher.PhotoType.PROFILE_PIC;
		}
		if (type == AssetCacher.PhotoType.PROFILE_PIC) {
			upload(new File(path), AssetCacher.PhotoType.PROFILE_PIC);
		} else {
			// Board pictures are not uploaded here; the path and rotation stay in the fields
			// above.
			engine.game.openFragment(EngineController.FragmentStateType.IMAGE_EDITOR, false);
		}
	}

	/** A board picture went up: the form it is for is told (it names the picture when sent). */
	void onBoardPicUploaded(File file, AssetCacher.PhotoType type) {
		// Only the name is kept, so "/sdcard/x/abc.jpg" becomes "abc.jpg".
		boardImageName = file.getName();
		switch (type) {
			case THREAD_FEATURE:
			case THREAD_FEATURE_LG:
				engine.game.notifyNewThreadFragmentOfPic();
				break;
			case POST_FEATURE:
			case POST_FEATURE_LG:
				engine.game.notifyNewPostFragmentOfPic();
				break;
			// Every board type other than thread and post goes to the response form.
			default:
				engine.game.notifyNewResponseFragmentOfPic();
				break;
		}
	}

	/**
	 * Posts the file off the render thread. When a profile picture has gone up, the user's own
	 * avatar is fetched again so the new one shows.
	 */
	public void upload(final File file, final AssetCacher.PhotoType type) {
		// Only one upload runs at a time; a second request while one is pending is dropped, not
		// queued.
		if (uploadPending) {
			SmartLog.log("AssetUploader upload already pending, skipped: " + file);
			return;
		}
		// Read on the calling thread before the worker starts.
		final UserCG self = engine.initializer.getSelf();
		final String url = getUploadUrl(self, type);
		uploadPending = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					ok = engine.actionResolver.uploadSfsFile(file, url, "file");
				} catch (Exception e) {
					SmartLog.logError("AssetUploader upload failed: " + url, e);
				}
				final boolean uploaded = ok;
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						// Cleared whatever the outcome, so a later upload can start.
						uploadPending = false;
						SmartLog.log("AssetUploader upload " + type + " done: " + uploaded);
						// After a failure nothing further happens; the pending form is not told.
						if (uploaded && type == AssetCacher.PhotoType.PROFILE_PIC && self != null) {
							engine.assetCacher.downloadAvatarForcefully(self);
						} else if (uploaded && type != AssetCacher.PhotoType.PROFILE_PIC) {
							onBoardPicUploaded(file, type);
						}
					}
				});
			}
		}, "AssetUploader").start();
	}

	public String getUploadUrl(UserCG self, AssetCacher.PhotoType type) {
		String sep = uploadUrl.contains("?") ? "&" : "?";
		// With no signed-in user the upload goes out with uid=0.
		int uid = self != null ? self.id : 0;
		return uploadUrl + sep + "uid=" + uid + "&type=" + type.name();
	}
}
