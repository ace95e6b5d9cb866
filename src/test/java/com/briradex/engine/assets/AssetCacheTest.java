/*
 * Robolectric tests of the asset cache, signed in as the sample user. They cover avatar and
 * room-group pictures downloaded into the local Drarora folders and loaded as textures, a name the
 * server lacks ending in an error, profile pictures sent through the gallery, and the cache
 * folders handed to the clearing service at start. settle pumps frames until an image loads or
 * fails, and pick walks the gallery round trip and pumps frames until an alert with the wanted
 * prefix shows.
 */
package com.briradex.engine.assets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.briradex.android.AssetClearingService;
import com.briradex.android.Harness;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.AvatarType;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.element.RoomGroupFeatureImage;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.slides.SlideProfile;
import com.drarora.GameProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;


@RunWith(RobolectricTestRunner.class)
public class AssetCacheTest {
	private Harness harness;
	private EngineController engine;

	@Before
	public void start() throws Exception {
		harness = Harness.signedIn("sam", "sample1");
		engine = harness.activity.engine;
	}

	private void settle(Cacheable image) {
		// Capped at 300 frames, so a load that never ends stops the loop and the assertions report
		// it.
		for (int i = 0; i < 300 && !image.isLoaded && !image.errorLoading; i++) {
			harness.frame();
		}
	}

	/** The user picks a picture for the profile (the gallery answers uri, the app resumes); the alert that follows. */
	private String pick(Uri uri, String alert) {
		// Terms are agreed and the photo type registered before the request, so the request is for
		// a profile picture; the one frame that follows runs the scheduled request and opens the
		// gallery.
		engine.userPrefs.setHasAgreedToProfilePhotoTerms(true);
		engine.assetCacher.registerRequestingPhotoType(AssetCacher.PhotoType.PROFILE_PIC);
		engine.assetCacher.scheduleGetLocalImageUrlRequest();
		harness.frame();
		ShadowActivity.IntentForResult gallery = shadowOf(harness.activity).getNextStartedActivityForResult();
		assertEquals(harness.activity.GET_IMAGE_CODE, gallery.requestCode);
		// The gallery's answer carries the picked uri, and onResume follows, as it would when the
		// app comes back from the gallery.
		shadowOf(harness.activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
		harness.activity.onResume();
		// String.valueOf turns a null alert into "null", so the loop runs before any alert exists;
		// after 300 frames it returns whatever alert is last, matching or not.
		for (int i = 0; i < 300 && !String.valueOf(engine.alertManager.getLastAlert()).startsWith(alert); i++) {
			harness.frame();
		}
		return engine.alertManager.getLastAlert();
	}

	@Test
	public void avatarAndRoomGroupPicturesDownloadIntoTheCacheAndLoadAsTextures() {
		Cacheable avatar = engine.initializer.getAvatarImage("generic/1.png", AvatarType.GENERIC);
		RoomGroupFeatureImage group = new RoomGroupFeatureImage(engine);
		engine.assetCacher.loadRoomGroupFeatureImage("roomGroup/music.png", group);
		settle(avatar);
		settle(group);
		assertTrue(avatar.isLoaded);
		// The downloaded sample avatar is 8 pixels wide.
		assertEquals(8, avatar.texture.getWidth());
		assertTrue(Gdx.files.local("Drarora/avatar/generic/1.png").exists());
		assertTrue(group.isLoaded);
		assertTrue(Gdx.files.local("Drarora/roomGroup/music.png").exists());
	}

	@Test
	public void aNameTheServerDoesNotHaveEndsInErrorAndKeepsThePlaceholder() {
		// The server has no such name, so loading ends in an error, no texture is made and no file
		// is cached.
		Cacheable avatar = engine.initializer.getAvatarImage("generic/none.png", AvatarType.GENERIC);
		settle(avatar);
		assertTrue(avatar.errorLoading);
		assertFalse(avatar.isLoaded);
		assertNull(avatar.texture);
		assertFalse(Gdx.files.local("Drarora/avatar/generic/none.png").exists());
	}

	@Test
	public void eachProfilePictureSentBecomesTheAvatarTheServerKeepsAndIsShown() throws Exception {
		harness.home();
		UserCG self = engine.initializer.getSelf();
		// sent from the open profile, which shows each new picture
		engine.state.setFocusUser(self);
		engine.game.openProfile();
		harness.frames(40);
		// The server gives the user's picture the path "up/0/0/1", cached locally as a .jpg.
		FileHandle cached = Gdx.files.local("Drarora/avatar/up/0/0/1.jpg");
		String uploaded = engine.languageManager.getLang("ALERT_PIC_UPLOADED");
		// Both pictures get the same server path, so the second must replace the cached bytes and
		// the texture of the first.
		for (String name : new String[] { "avatar/generic/2.png", "roomGroup/games.png" }) {
			File picture = new File("stubs/standin/assets/" + name).getAbsoluteFile();
			assertEquals(uploaded, pick(Uri.fromFile(picture), uploaded));
			byte[] sent = Files.readAllBytes(picture.toPath());
			// Waits until the cached file holds exactly the sent bytes and the avatar image has
			// loaded again.
			for (int i = 0; i < 300 && !(cached.exists() && Arrays.equals(sent, cached.readBytes()) && self.avatar.getAvatarImage().isLoaded); i++) {
				harness.frame();
			}
			assertEquals("up/0/0/1", Harness.server("users").get(0).get("avatar_path"));
			assertEquals("up/0/0/1", self.avatarPath);
			assertTrue(self.avatar.getAvatarImage().isLoaded && self.avatar.getAvatarImage().texture != null);
			assertArrayEquals(sent, cached.readBytes());
			Scroller profile = Harness.field(((GameProvider) engine.game).profileFragment, "scroller1");
			// The open profile's first slide shows the same texture object as the user's avatar,
			// not a copy.
			assertSame(self.avatar.getAvatarImage().texture, ((SlideProfile) profile.getPanes().get(0).getSlides().get(0)).getAvatarImage().texture);
		}
	}

	@Test
	public void anUnreadablePickGivesTheInvalidPathAlert() {
		// A file that does not exist gives the invalid path alert, and nothing is copied into the
		// uploads folder.
		assertTrue(pick(Uri.fromFile(new File("/no/such/picture.png")), "Invalid image path").startsWith("Invalid image path"));
		assertFalse(new File(Harness.uploads.folder, "picture.png").exists());
	}

	@Test
	public void theStartHandsTheCacheFoldersToTheClearingServiceWithA100MbLimit() throws Exception {
		Intent check;
		// Other services started before it are skipped until the first start of
		// AssetClearingService.
		do { // the first the app starts of this service
			check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!check.getComponent().getClassName().equals(AssetClearingService.class.getName()));
		// The limit is sent as 100 MB, with five cache folders, among them the avatar and
		// room-group folders.
		assertEquals(100, check.getIntExtra("maxMB", 0));
		ArrayList<String> paths = check.getStringArrayListExtra("assetPaths");
		assertEquals(5, paths.size());
		assertTrue(paths.contains(Gdx.files.local("Drarora/avatar/").file().getCanonicalPath()));
		assertTrue(paths.contains(Gdx.files.local("Drarora/roomGroup/").file().getCanonicalPath()));
	}
}
