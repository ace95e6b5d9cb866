/*
 * Builds and runs the report popup. open reads the report target, picks that target's reason list,
 * fills the shared rows with its captions and lays everything out. updateInput toggles ticks and,
 * on the report button, calls submit. The checkbox and label rows are made once in init, as many
 * as the longer reason list, and are reused for either target, so row i always means reasons[i] of
 * the current target. Ticks survive a repeat open on a showing popup and are cleared only on a
 * fresh open.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

/**
 * Report popup for plain users. What is reported comes from the transition manager's report
 * target: the focus user (USER) or the focused board tile (THREAD). The user ticks one or more
 * reasons; a user report can also block the user from messaging.
 */
public class ReportFragment extends PopupFragmentBase {

	/** What a report (or a hide) is about. */
	public enum ReportTarget {
		USER, THREAD
	}

	/**
	 * Language keys of the reasons, in row order. Submit sends the keys themselves, not their
	 * translations. Both lists hold five keys, so init builds five rows.
	 */
	static final String[] USER_REASONS = {"POPUP_REPORT_PIC", "POPUP_REPORT_SEX", "POPUP_REPORT_RUDE", "POPUP_REPORT_SPAM", "POPUP_REPORT_UNDERAGE"};
	static final String[] THREAD_REASONS = {"POPUP_REPORT_PIC", "POPUP_REPORT_SEX", "POPUP_REPORT_RUDE", "POPUP_REPORT_COPY", "POPUP_REPORT_SPAM"};

	Button close;
	public Button report;
	Button blockCheck;
	Label title;
	Label blockLabel;
	List<Button> reasonChecks;
	List<Label> reasonLabels;
	/**
	 * One flag per row, indexed like reasonChecks. Submit reads only the first reasons.length
	 * entries.
	 */
	boolean[] reasonChecked;
	/**
	 * Only a USER target can change this, since the block row is neither drawn nor checked for
	 * input on THREAD.
	 */
	boolean blockChecked;

	ReportTarget target;
	/**
	 * Set on every open to USER_REASONS or THREAD_REASONS. render, updateInput and submit loop
	 * over its length, so open must run before them.
	 */
	String[] reasons;

	public ReportFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}

	@Override
	public void init() {
		super.init();

		reasonChecks = new ArrayList<Button>();
		reasonLabels = new ArrayList<Label>();

		title = newLabel(engine.game.assetProvider.fontScaleMedium, Align.center);
		blockLabel = newLabel(engine.game.assetProvider.fontScaleSmall, Align.left);
		blockLabel.setContent(engine.languageManager.getLang("POPUP_REPORT_BLOCK_QUESTION"));
		blockCheck = newCheckbox();

		// As many rows as the longer reason list; a target with fewer reasons leaves the rest unused.
		int rows = Math.max(USER_REASONS.length, THREAD_REASONS.length);
		for (int i = 0; i < rows; i++) {
			reasonChecks.add(newCheckbox());
			reasonLabels.add(newLabel(engine.game.assetProvider.fontScaleMedium * 0.9f, Align.left));
		}
		reasonChecked = new boolean[rows];

		report = makeButton(new Color(0.85f, 0.1f, 0.1f, 1), engine.languageManager.getLang("GENERAL_REPORT"));

		close = makeClose();
	}

	Label newLabel(float scale, int align) {
		Label label = makeLabel(scale, null);
		label.setAlign(align);
		return label;
	}

	Button newCheckbox() {
		Button check = new Button(engine, 0, 0, 1, 1, false);
		check.setTexture(engine.game.assetProvider.checkNo);
		check.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
		check.setWobbleReact(true);
		check.setLabel("");
		check.setSound(engine.game.assetProvider.buttonSound);
		return check;
	}

	@Override
	public void open(boolean animate) {
		// Read before super.open so it reflects the state before this call. It is true only when
		// the popup was neither opening nor fully open, so running open again on a showing popup
		// keeps the ticks.
		boolean freshOpen = !opening && !fullyOpen;
		super.open(animate);

		target = engine.transitionManager.getReportTarget();
		// A missing target falls back to a user report.
		if (target == null) {
			target = ReportTarget.USER;
		}
		reasons = target == ReportTarget.USER ? USER_REASONS : THREAD_REASONS;
		if (target == ReportTarget.USER) {
			title.setContent(engine.languageManager.getLang("POPUP_REPORT_USER_TITLE"));
		} else {
			title.setContent(engine.languageManager.getLang("POPUP_REPORT_TILE_TITLE"));
		}
		// Only the current target's rows get captions. With both lists at five keys, every row is
		// relabelled.
		for (int i = 0; i < reasons.length; i++) {
			reasonLabels.get(i).setContent(engine.languageManager.getLang(reasons[i]));
		}
		if (freshOpen) {
			for (int i = 0; i < reasonChecked.length; i++) {
				reasonChecked[i] = false;
			}
			blockChecked = false;
		}

		// The popup rectangle is taken as fractions of the screen, narrower and taller in
		// landscape. For example, a 1000 wide landscape screen gives x 200 and width 600.
		if (engine.landscape) {
			currentBounds.set(engine.width * 0.2f, engine.height * 0.06f, engine.width * 0.6f, engine.height * 0.88f);
		} else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.16f, engine.width * 0.9f, engine.height * 0.68f);
		}

		placeClose(close);
		title.setSize(currentBounds.width * 0.75f, currentBounds.height * 0.14f);
		title.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.83f);

		float rowHeight = currentBounds.height * 0.09f;
		// The checkbox is the smaller of 5% of the shorter screen side and 80% of a row, so it
		// never outgrows its row.
		float checkSize = Math.min(engine.mindim * 0.05f, rowHeight * 0.8f);
		for (int i = 0; i < reasons.length; i++) {
			// Rows stack downward from 0.82 of the popup height. With rowHeight 0.09h, row 0 sits
			// at 0.73h and row 4 at 0.82h − 0.45h = 0.37h.
			float rowY = currentBounds.y + currentBounds.height * 0.82f - rowHeight * (i + 1);
			placeRow(reasonLabels.get(i), reasonChecks.get(i), rowY, rowHeight, checkSize);
		}
		// The block row sits at 0.2h and is 1.4 rows (0.126h) tall, reaching 0.326h, so it stays
		// under the last reason row at 0.37h. It is laid out for both targets but drawn only for
		// USER.
		placeRow(blockLabel, blockCheck, currentBounds.y + currentBounds.height * 0.2f, rowHeight * 1.4f, checkSize);
		report.set(currentBounds.x + currentBounds.width * 0.25f, currentBounds.y + currentBounds.height * 0.04f, currentBounds.width * 0.5f, engine.mindim * 0.1f, false);

		close.setWobbleReact(true);
		report.setWobbleReact(true);
		updateCheckboxes();
	}

	void placeRow(Label label, Button check, float rowY, float rowHeight, float checkSize) {
		label.setSize(currentBounds.width * 0.7f, rowHeight);
		label.setPosition(currentBounds.x + currentBounds.width * 0.08f, rowY);
		// The checkbox sits near the right edge, centred vertically: its y is the row's middle
		// minus half its size.
		check.set(currentBounds.x + currentBounds.width * 0.84f, rowY + rowHeight * 0.5f - checkSize * 0.5f, checkSize, checkSize, true);
		check.setWobbleReact(true);
	}

	/**
	 * Sets the texture of every row from reasonChecked and blockChecked, including rows the
	 * current target leaves unused. It runs after each toggle and at the end of open.
	 */
	void updateCheckboxes() {
		for (int i = 0; i < reasonChecks.size(); i++) {
			reasonChecks.get(i).setTexture(reasonChecked[i] ? engine.game.assetProvider.checkYes : engine.game.assetProvider.checkNo);
		}
		blockCheck.setTexture(blockChecked ? engine.game.assetProvider.checkYes : engine.game.assetProvider.checkNo);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		title.render(batch, delta, 1);
		for (int i = 0; i < reasons.length; i++) {
			reasonChecks.get(i).render(batch, delta);
			reasonLabels.get(i).render(batch, delta, 1);
		}
		if (target == ReportTarget.USER) {
			blockCheck.render(batch, delta);
			blockLabel.render(batch, delta, 1);
		}
		report.render(batch, delta);
		report.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f, 1, delta);
		close.render(batch, delta);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		// Closing returns at once, so no tick or report is handled in the same frame.
		if (close.checkInputWide()) {
			close();
			return;
		}
		for (int i = 0; i < reasons.length; i++) {
			// Each tap flips that row's tick. Only rows of the current reason list are checked.
			if (reasonChecks.get(i).checkInputWide(3f, 1.2f)) {
				reasonChecked[i] = !reasonChecked[i];
				updateCheckboxes();
			}
		}
		if (target == ReportTarget.USER && blockCheck.checkInputWide(3f, 1.2f)) {
			blockChecked = !blockChecked;
			updateCheckboxes();
		}
		// The report goes out even with no reason ticked.
		if (report.checkInput()) {
			submit();
		}
	}

	/**
	 * Sends the report with the ticked reasons; a ticked block also blocks the focus user.
	 */
	void submit() {
		// picked keeps list order, and its toString is what gets sent. For example, ticks on rows
		// 0 and 3 of a user report give "[POPUP_REPORT_PIC, POPUP_REPORT_SPAM]", and no ticks give
		// "[]".
		List<String> picked = new ArrayList<String>();
		for (int i = 0; i < reasons.length; i++) {
			if (reasonChecked[i]) {
				picked.add(reasons[i]);
			}
		}
		if (target == ReportTarget.USER) {
			UserCG user = engine.state.focusUser;
			SmartLog.log("ReportFragment report user " + (user != null ? user.username : "null") + " " + picked);
			// With no focus user nothing is sent, yet the tracking event below still fires and the
			// popup closes.
			if (user != null) {
				engine.netManager.report(user, null, picked.toString());
			}
			// Blocking is skipped when the user is already marked blocked. The local flag is set
			// right after the request, not on a reply.
			if (blockChecked && user != null && !user.isBlocked) {
				engine.netManager.blockUser(user);
				user.setIsBlocked(true);
			}
		} else {
			WallThread thread = engine.wallManager.getFocusWallThread();
			SmartLog.log("ReportFragment report tile " + (thread != null ? thread.getId() : -1) + " " + picked);
			if (thread != null) {
				engine.netManager.report(null, thread, picked.toString());
			}
		}
		// Tracked for both targets, with the target name (USER or THREAD) and the same picked
		// string.
		engine.actionResolver.trackEvent("Report", target.name(), picked.toString());
		close();
	}
}
