package com.drarora.ui.fragments;

import com.briradex.engine.EngineController;

/**
 * Chat rules the user must accept before their first chat message goes out. Agreeing hands back
 * to the game, which submits the pending chat message; closing refuses and only tells why.
 */
public class RulesChatAgreementFragment extends AgreementFragment {

	public RulesChatAgreementFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type, "POPUP_CONTENT_CONDITIONS_CHAT");
	}

	@Override
	void agreed() {
		close();
		// The agreement is stored before the game sends the pending message, so this popup is not
		// asked for again.
		engine.userPrefs.setHasAgreedToChatRules(true);
		engine.game.onUserAgreedToChatTerms();
	}
}
