package com.drarora.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.briradex.android.Harness;
import com.briradex.engine.EngineController;
import com.briradex.engine.EngineController.FragmentStateType;
import com.briradex.engine.UserPrefs;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.slides.SlideProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Profile, friends, private messages, settings, VIP and moderation, signed in as the sample user "sam" (a moderator). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	Harness h;
	EngineController engine;

	void home(String user, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences(UserPrefs.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("username", user).putString("password", password).commit();
		h = new Harness();
		engine = h.activity.engine;
		for (int i = 0; i < 300 && engine.state.stateType != EngineController.EngineStateType.HOME; i++) {
			h.frame();
		}
		h.frames(20);
	}

	void tap(Button b) {
		h.tap(b.bounds.x + b.bounds.width * 0.5f, engine.height - (b.bounds.y + b.bounds.height * 0.5f));
		h.frames(15);
	}


	SlideProfile openProfile(UserCG user) {
		engine.state.setFocusUser(user);
		engine.game.openProfile();
		h.frames(40);
		ProfileFragment p = (ProfileFragment) engine.game.getFragment(FragmentStateType.PROFILE);
		return (SlideProfile) ((Pane) p.scroller1.getPanes().get(0)).getSlides().get(0);
	}

	@Test
	public void anotherUsersProfileShowsServerDataAndItsButtonsAct() {
		home("sam", "sample1");
		UserCG robin = engine.initializer.getUser(2);
		SlideProfile slide = openProfile(robin);
		assertEquals("Here for music.", robin.about);
		assertEquals(1, robin.getFriendCount());
		int likes = robin.getLikeCount();
		tap(slide.likeButton);
		StringBuilder sb = new StringBuilder();
		for (org.robolectric.shadows.ShadowLog.LogItem it : org.robolectric.shadows.ShadowLog.getLogs()) if (it.msg != null && (it.msg.contains("ike") || it.msg.contains("rror"))) sb.append(it.msg).append("\n");
		assertEquals(sb.toString(), likes + 1, robin.getLikeCount());
	}
}
