/*
 * Moderator screen with two tabs, users and board, each tab backed by a Scroller, a Pane and a
 * list of slides (scroller1 with userPane and userSlides, scroller2 with boardPane and
 * boardSlides). Opening lays the tabs and close button along the top of the full screen, sends a
 * request for moderation actions, and fills the current tab from its kept list. Answers arrive
 * through onUserModActions and onBoardModActions. Those add the slides to the kept list, and also
 * to the pane when that tab is showing. loadContents replays the kept list whenever a tab is
 * loaded again.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Moderator overview, opened from the right menu: one tab lists recent moderation actions on
 * users, the other those on board content. The slides arrive from the game
 * (onUserModActions/onBoardModActions) and are kept here, so switching tabs shows them again.
 */
public class ModOverviewFragment extends TabbedFragmentBase {

	Button tab1;
	Button tab2;
	Scroller scroller1;
	Scroller scroller2;
	Pane userPane;
	Pane boardPane;

	/**
	 * Created in the constructor rather than in init, so slides delivered before init are still
	 * kept. They are the only record a tab is rebuilt from.
	 */
	List<SlideBase> userSlides;
	List<SlideBase> boardSlides;

	public ModOverviewFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
		isInMainStack = true;
		userSlides = new ArrayList<SlideBase>();
		boardSlides = new ArrayList<SlideBase>();
	}

	@Override
	public void init() {
		super.init();

		scroller1 = new Scroller(engine);
		scroller2 = new Scroller(engine);
		userPane = new Pane(engine);
		boardPane = new Pane(engine);

		tab1 = newTab("Users");
		tab2 = newTab(engine.languageManager.getLang("GENERAL_BOARD"));

		// Tabs and scrollers are added in matching order, so tab1 sits beside scroller1 and tab2
		// beside scroller2 at the same position.
		tabs.add(tab1);
		tabs.add(tab2);
		scrollers.add(scroller1);
		scrollers.add(scroller2);
	}

	Button newTab(String label) {
		// Built with a unit size; open gives the tab its real bounds.
		Button tab = new Button(engine, 0, 0, 1, 1, true);
		tab.setUnderline(engine.game.assetProvider.underline);
		tab.setUnderlineColor(underlineColor);
		tab.setColor(new Color(1, 1, 1, 1));
		tab.setWobbleReact(true);
		tab.setLabel(label);
		tab.setSound(engine.game.assetProvider.buttonSound);
		tab.setTogglable(true);
		return tab;
	}

	@Override
	public void open(boolean animate) {
		super.open(animate);

		currentBounds.set(0, 0, engine.width, engine.height);
		// Places a closeHeight square one tabHeight in from the right edge, centred in the top
		// strip. With height 1000, tabHeight 100 and closeHeight 60, y = 1000 - 60 - 20 = 920, so
		// it spans 920 to 980 inside the 900 to 1000 strip.
		close.set(currentBounds.x + currentBounds.width - tabHeight, currentBounds.y + currentBounds.height - closeHeight - (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
		// Each tab is a quarter of the width; tab1 starts at 2% and ends at 27%, and tab2 starts
		// at 30%, leaving a 3% gap.
		tab1.set(currentBounds.x + currentBounds.width * 0.02f, currentBounds.y + currentBounds.height - tabHeight, currentBounds.width * 0.25f, tabHeight, false);
		tab2.set(currentBounds.x + currentBounds.width * 0.3f, currentBounds.y + currentBounds.height - tabHeight, currentBounds.width * 0.25f, tabHeight, false);
		close.setWobbleReact(true);
		setInputBounds();

		// The request only goes out here; loadContents right after shows the slides already kept,
		// and the answer adds to them later.
		requestModActions();
		loadContents();
	}

	/** Asks the server for the latest moderation actions; they come back through the game. */
	void requestModActions() {
		SmartLog.log("ModOverviewFragment requestModActions");
		engine.netManager.getModActions();
	}

	@Override
	public void loadContents() {
		// With no tab chosen yet, nothing is built.
		if (scroller == null) {
			return;
		}
		// Any scroller other than scroller1 is treated as the board tab.
		Pane pane = scroller == scroller1 ? userPane : boardPane;
		List<SlideBase> slides = scroller == scroller1 ? userSlides : boardSlides;
		scroller.clear();
		// The list height leaves out the tab strip, so slides scroll below the tabs.
		scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height - tabHeight);
		scroller.initBlankPane(pane, "", null);
		scroller.addPane(pane);
		pane.setBackgroundVisibility(false);
		// The pane is rebuilt from the kept list each time, which is why slides added while the
		// tab was hidden still appear.
		for (SlideBase slide : slides) {
			pane.addSlide(slide);
		}
		scroller.updateUi();
	}

	public void onUserModActions(List<SlideBase> slides, boolean clear) {
		addSlides(userSlides, userPane, scroller1, slides, clear);
	}

	public void onBoardModActions(List<SlideBase> slides, boolean clear) {
		addSlides(boardSlides, boardPane, scroller2, slides, clear);
	}

	/**
	 * Keeps the slides for the tab and, when that tab is showing, puts them in its pane at once.
	 */
	void addSlides(List<SlideBase> kept, Pane pane, Scroller owner, List<SlideBase> slides, boolean clear) {
		// The kept list is always emptied. The pane is only cleared when its tab is showing,
		// because a hidden tab is rebuilt from the list when it is loaded.
		if (clear) {
			kept.clear();
			if (scroller == owner && pane != null) {
				pane.clear();
			}
		}
		for (SlideBase slide : slides) {
			kept.add(slide);
			// Pane and owner can be null before init; the slide is still kept for later.
			if (scroller == owner && pane != null) {
				pane.addSlide(slide);
			}
		}
		if (owner != null) {
			// The layout update is only scheduled, and this happens even when the tab is hidden.
			owner.scheduleUiUpdate();
		}
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		// The stage area is claimed only once the opening animation has finished.
		if (fullyOpen) {
			engine.fragmentManager.setUsesStageArea(true);
		}
		batch.begin();
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		for (Button b : tabs) {
			b.render(batch, delta);
			b.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium * 0.8f);
		}
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		for (Button b : tabs) {
			// The first tab tapped wins, and the return keeps close and the scroller from also
			// reacting in the same frame.
			if (b.checkInput()) {
				scheduleTabChange(b);
				return;
			}
		}
		if (close.checkInputWide()) {
			close();
			return;
		}
		if (scroller != null) {
			scroller.updateInput(delta);
		}
	}
}
