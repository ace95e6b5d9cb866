package com.drarora.ui.fragments;

import com.briradex.engine.EngineController;

/**
 * Board content rules shown before the first board content. The title can be replaced by the
 * board's own rules title once it arrives (setNewTitle). Agreeing is kept and opens the form the
 * user asked for; closing refuses and tells why.
 */
public class WallContentAgreementFragment extends AgreementFragment {

	/** The new-content form to open once agreed. */
	EngineController.FragmentStateType nextForm;

	public WallContentAgreementFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type, "POPUP_CONTENT_CONDITIONS_2");
	}

	/**
	 * Replaces the title with the board's rules title; a null or empty title keeps the default.
	 */
	public void setNewTitle(String newTitle) {
		// A real open resets the title. Call this after open for the board title to stay.
		if (newTitle != null && newTitle.length() > 0) {
			title.setContent(newTitle);
		}
	}

	public void setNextForm(EngineController.FragmentStateType form) {
		nextForm = form;
	}

	@Override
	public void open(boolean animate) {
		// A real open, as opposed to a relayout of a fragment already showing.
		boolean freshOpen = !opening && !fullyOpen;
		super.open(animate);

		// Back to the default title on each real open; a board title arrives later if any.
		if (freshOpen) {
			title.setContent(engine.languageManager.getLang(titleKey));
		}
	}

	@Override
	void agreed() {
		// The agreement is stored before the next form opens, so the form does not ask again.
		engine.userPrefs.setHasAgreedToWallContentTerms(true);
		close();
		// With no form chosen, agreeing only closes.
		if (nextForm != null) {
			engine.game.openFragment(nextForm, false);
		}
	}
}
