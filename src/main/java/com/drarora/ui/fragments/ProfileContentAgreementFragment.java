package com.drarora.ui.fragments;

import com.briradex.engine.EngineController;
import com.briradex.engine.network.PrefType;

/**
 * Terms the user must accept before editing their own profile text. Agreeing stores
 * AGREED_TO_PROFILE_CONTENT_TERMS and hands back to the profile through the game, which lets the
 * profile slide start editing; closing refuses and only tells why.
 */
public class ProfileContentAgreementFragment extends AgreementFragment {

	public ProfileContentAgreementFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type, "POPUP_CONTENT_CONDITIONS");
	}

	@Override
	void agreed() {
		// toggleSetting flips the stored value, so it is only flipped while still unset.
		if (!engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_PROFILE_CONTENT_TERMS)) {
			engine.userPrefs.toggleSetting(PrefType.AGREED_TO_PROFILE_CONTENT_TERMS);
		}
		// The setting is stored before the game is told, so the profile sees it already set.
		close();
		engine.game.onProfileTermsAgreed();
	}
}
