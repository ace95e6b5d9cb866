/*
 * Slides a side menu in from the right screen edge, dims the scene to its left, and routes taps on
 * its rows and avatar to other screens. init builds the menu entries and widgets, then calls
 * resize to lay out the start, target and draw rectangles. open and close only set flags; render
 * advances the slide through updateOpen or updateClose before drawing. While the panel moves, the
 * main camera shifts by half of each step and is reset with setToOrtho once the panel is hidden.
 * updateInput is polled separately to close on outside taps and to dispatch row actions by each
 * button's English label.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

import java.util.ArrayList;
import java.util.List;

public class RightFragment {

	EngineController engine;
	/**
	 * True from open until the slide-out finishes; render and updateInput do nothing while it is
	 * false.
	 */
	public boolean visible;

	float openAge;

	/**
	 * render checks opening before closing, so a close requested during the slide-in waits until
	 * the wobble settles.
	 */
	boolean opening;

	float screenAlpha;
	float wobbleIntensity;
	boolean closing;

	/**
	 * startBounds lies just past the right screen edge, targetBounds is the resting place, and
	 * drawBounds is the panel this frame; resize sets all three.
	 */
	Rectangle startBounds;
	Rectangle targetBounds;
	Rectangle drawBounds;

	TextureRegion background;

	Button avatarPlaceholder;
	Button menuButton;
	Button back;
	Rectangle avRect;

	List<Button> menuList;
	List<Label> labelList;
	/**
	 * menuNames and menuNamesLocalized are parallel lists: entry i of each belongs to the same
	 * row, and updateMenuList pairs them by index.
	 */
	List<String> menuNames;
	List<String> menuNamesLocalized;


	Label unLabel;
	boolean unLabelSet;

	/**
	 * Lets open request the avatar info at most once per instance.
	 */
	boolean avLookedUp;
	float avSize;
	String title;

	float badgeWidth;

	String locString;

	AvatarImage avatarImage;

	public RightFragment(EngineController engine) {
		this.engine = engine;
	}

	/**
	 * Must run before the other methods, since it creates the rectangles, lists and widgets they
	 * use.
	 */
	public void init() {
		this.visible = false;
		this.opening = false;
		this.closing = false;
		this.screenAlpha = 0f;
		targetBounds = new Rectangle();
		drawBounds = new Rectangle();
		startBounds = new Rectangle();
		background = new TextureRegion(engine.game.assetProvider.atlas.findRegion("ui/sideBarBg"));
		background.flip(true, false);
		buildMenuList();
		avatarPlaceholder = new Button(engine,0,0,1,1, false);
		avatarPlaceholder.registerWithBubble(BubbleGuide.BubbleType.MENU_AVATAR, -1);
		menuButton = new Button(engine,0,0,1,1, true);
		menuButton.setIcon(engine.game.assetProvider.menuIcon);
		menuButton.setColor(new Color(1,1,1,1));
		menuButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
		menuButton.setWobbleReact(true);
		menuButton.setSound(engine.game.assetProvider.buttonSound);
		avRect = new Rectangle(0,0,1,1);
		unLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium);
		unLabel.setColor(Color.WHITE);
		unLabel.setBackgroundColor(Color.YELLOW);
		unLabel.setAlign(Align.center);
		unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.7f);

		resize();
		unLabelSet = false;
	}

	/**
	 * The panel is 28% of screen width in landscape and 58% in portrait, flush with the right
	 * edge; on a 1000-pixel-wide landscape screen it is 280 wide, rests at x 720 and starts at x
	 * 1000. drawBounds goes back to the start, so an open menu is moved off-screen while visible
	 * stays set. The title is cleared.
	 */
	public void resize() {
		float h = engine.height;
		if(engine.landscape) {
			targetBounds.set(0,0,engine.width * 0.28f, h);
			targetBounds.setX(engine.width - targetBounds.width);
			startBounds.set(engine.width,0,targetBounds.width,h);
			drawBounds.set(startBounds);
		}
		else {
			targetBounds.set(0,0,engine.width * 0.58f, h);
			targetBounds.setX(engine.width - targetBounds.width);
			startBounds.set(engine.width,0,targetBounds.width,h);
			drawBounds.set(startBounds);
		}

		avSize = drawBounds.height * 0.20f;
		unLabel.setSize(avSize * 1.6f,avSize * 0.20f);
		title = "";
		// Rows need drawBounds and loaded icons, so they are rebuilt only after init has created
		// menuButton and the initial assets are in.
		if(menuButton != null && engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
			updateMenuList();
			updateUiPos();
		}



	}

	/**
	 * The upgrade check runs only here, so whether the Ad Free row exists stays fixed until this
	 * runs again. Mod is always added last and is not localized. The button and label lists start
	 * empty for updateMenuList.
	 */
	public void buildMenuList() {
		menuNames = new ArrayList<String>();
		menuNames.add("Rooms");
		menuNames.add("Friends");
		menuNames.add("Settings");

		menuNamesLocalized = new ArrayList<String>();
		menuNamesLocalized.add(engine.languageManager.getLang("MENU_ROOMS"));
		menuNamesLocalized.add(engine.languageManager.getLang("MENU_FRIENDS"));
		menuNamesLocalized.add(engine.languageManager.getLang("MENU_SETTINGS"));

		if(engine.userPrefs.shouldShowUpgradeRequest()) {
			menuNames.add("Ad Free");
			menuNamesLocalized.add(engine.languageManager.getLang("MENU_AD_FREE"));
		}

		menuNames.add("Mod");
		menuNamesLocalized.add("Mod");

		menuList = new ArrayList<Button>();
		labelList = new ArrayList<Label>();
	}

	/**
	 * Recreates every row button and its label from drawBounds, stacking rows downward from 67%
	 * (landscape) or 68% (portrait) of the panel height. A row is 7.8% or 6.8% of screen height,
	 * and yPos grows by the row height plus 1% of mindim. On a 720-pixel landscape screen the
	 * first row is about 56 tall, with its bottom near 482 − 56 ≈ 426.
	 */
	public void updateMenuList() {
		menuList.clear();
		labelList.clear();
		float yPos = 0;
		int counter = 0;

		for(String name:menuNames) {
			Button button = new Button(engine,0,0,1,1, false);
			name.toLowerCase();
			TextureRegion icon = null;
			if(name.equalsIgnoreCase("rooms")) {
				icon = engine.game.assetProvider.roomHome;
			}
			else if(name.equalsIgnoreCase("friends")) {
				icon = engine.game.assetProvider.friends;
			}
			else if(name.equalsIgnoreCase("messages")) {
				icon = engine.game.assetProvider.mailProf;
			}
			else if(name.equalsIgnoreCase("home")) {
				icon = engine.game.assetProvider.roomHome;
			}
			else if(name.equalsIgnoreCase("settings")) {
				icon = engine.game.assetProvider.settings;
			}
			else if(name.equalsIgnoreCase("mod")) {
				icon = engine.game.assetProvider.modGavel;
			}
			else if(name.equalsIgnoreCase("ad free")) {
				icon = engine.game.assetProvider.removeAds;
			}

			if(icon != null) {
				button.setIcon(icon);
			}
			else {
				SmartLog.log("null texture! " + name);
			}
			float x = drawBounds.x;
			if(engine.landscape) {
				float sizeY = engine.height * 0.078f;
				button.set(drawBounds.x + drawBounds.width * 0.02f,drawBounds.y + drawBounds.height * 0.67f - yPos - sizeY,drawBounds.width * 0.96f, sizeY, false);
			}
			else {
				float sizeY = engine.height * 0.068f;
				button.set(drawBounds.x + drawBounds.width * 0.02f,drawBounds.y + drawBounds.height * 0.68f - yPos - sizeY,drawBounds.width * 0.98f, sizeY, false);
			}

			button.setColor(new Color(1,1,1,1));
			button.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
			button.setWobbleReact(true);
			// The button keeps the English name because render and updateInput compare against it;
			// the visible text comes from the separate Label that holds the localized name.
			button.setLabel(name);
			button.setSound(engine.game.assetProvider.buttonSound);
			button.setTextAlignment(Align.left);

			if(name.equalsIgnoreCase("rooms")) {
				button.setExtraIconSpacer(engine.mindim * 0.04f);
				button.setIconShrinker(0.18f);
			}
			else if(name.equalsIgnoreCase("friends")) {
				button.setExtraIconSpacer(engine.mindim * 0.04f);
				button.setIconShrinker(0.14f);
			}
			else if(name.equalsIgnoreCase("settings")) {
				button.setExtraIconSpacer(engine.mindim * 0.04f);
				button.setIconShrinker(0.14f);
			}
			else if(name.equalsIgnoreCase("store")) {
				button.setExtraIconSpacer(engine.mindim * 0.04f);
				button.setIconShrinker(0.15f);
			}
			else if(name.equalsIgnoreCase("mod")) {
				button.setExtraIconSpacer(engine.mindim * 0.04f);
				button.setIconShrinker(0.15f);
			}
			else if(name.equalsIgnoreCase("ad free")) {
				button.setExtraIconSpacer(engine.mindim * 0.045f);
				button.setIconShrinker(0.15f);
			}

			yPos += button.bounds.height + engine.mindim * 0.01f;


			if(name.equalsIgnoreCase("messages")) {
				button.registerWithBubble(BubbleGuide.BubbleType.PRIVATE_MESSAGES, -1);
				engine.bubbleGuide.adjustButton(BubbleGuide.BubbleType.PRIVATE_MESSAGES,-1,button.drawBounds.width * -0.56f,button.drawBounds.height * -0.07f,0,0);
			}

			Label label = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium);
			label.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
			label.setAlign(Align.left);
			label.setCenterVertically(true);
			label.setSingleLine(false);
			label.setTopPadding(engine.mindim * 0.01f);
			label.setSidePadding(engine.mindim * 0.01f);
			label.setBottomPadding(engine.mindim * 0.01f);
			// The label fills the row width left after the icon and spacer, at 60% of the row
			// height; updateUiPos positions it.
			label.setSize(button.drawBounds.width - button.iconBounds.width - button.extraIconSpacer, button.drawBounds.height * 0.6F);
			label.setContent(menuNamesLocalized.get(counter));
			labelList.add(label);
			menuList.add(button);
			counter++;
		}
	}

	public void toggle() {
		if(visible) {
			close();
		}
		else {
			open();
		}
	}

	/**
	 * Refreshes the avatar image on every call and logs any failure instead of throwing it. The
	 * slide starts only if the menu is hidden, so a call while visible neither restarts the
	 * animation nor cancels a pending close.
	 */
	public void open() {

		try {
			if(avatarImage == null){
				avatarImage = new AvatarImage(engine);
			}
			avatarImage.initSimpleAvatar(engine.initializer.getSelf());
		}
		catch(Exception e) {
			SmartLog.logError(e);


		}
		if(!visible) {
			engine.game.assetProvider.playSound(engine.game.assetProvider.rightMenuOpen, 0.45f);
			visible = true;
			opening = true;
			openAge = 0;
			wobbleIntensity = 1;
			screenAlpha = 0f;
			drawBounds.set(startBounds);
			for(Button m:menuList) {
				m.setWobbleReact(true);
			}
		}

		if(!avLookedUp) {
			engine.netManager.getAvatarPopupInfo(engine.initializer.getSelf(), false);
			avLookedUp = true;
		}
	}

	/**
	 * Only flags the slide-out; render carries it out through updateClose, and the panel stays
	 * visible until that finishes.
	 */
	public void close() {
		if(visible) {
			closing = true;
		}
	}

	/**
	 * Hides the panel at once with no animation; setToOrtho re-centres the main camera, dropping
	 * the shifts the slide applied.
	 */
	public void forceClose() {
		drawBounds.x = startBounds.x;
		closing = false;
		visible = false;
		engine.mainCamera.setToOrtho(false, engine.width,engine.height);
	}

	/**
	 * Begins and ends the batch itself, so the caller must not have it open. Draw order is
	 * background, dimming pane, avatar and username, title, then rows.
	 */
	public void render(SpriteBatch batch, float delta) {
		if(visible) {
			if(opening) {
				updateOpen(delta);
			}
			else if(closing) {
				updateClose(delta);
			}

			batch.begin();

			batch.setColor(1,1,1,1);
			if(drawBounds.x < targetBounds.x) {
			}
			batch.setColor(0.5f,0.5f,0.5f,1f);
			// At 1.3 times the panel width, the background still reaches the right screen edge
			// when the wobble swings the panel up to 0.3 widths left of its target.
			batch.draw(background, drawBounds.x, drawBounds.y, drawBounds.width * 1.3f,drawBounds.height);

			// darken the screen to the left of the menu
			batch.setColor(0,0,0,screenAlpha);
			batch.draw(engine.game.assetProvider.pane,drawBounds.x - engine.width * 0.8f,0,engine.width * 0.8f, drawBounds.height);
			batch.setColor(1, 1, 1, 1);


			if(engine.initializer.getSelf() != null && engine.initializer.getSelf().avatar != null){
				float avPos = drawBounds.y + drawBounds.height * 0.78f;
				if(!engine.landscape) {
					avPos = drawBounds.y + drawBounds.height * 0.74f;
				}

				avRect.set(drawBounds.x + drawBounds.width * 0.5f - avSize * 0.5f,avPos,avSize,avSize);
				avatarImage.renderWithAura(batch, delta, avRect, engine.initializer.getSelf(), engine);

				// The username is read only once, so a later change appears only after init clears
				// unLabelSet.
				if(!unLabelSet){
					unLabel.setContent(engine.initializer.getSelf().username);
					unLabelSet = true;
				}
				unLabel.setPosition(avRect.x - avSize * 0.3f, avRect.y - avSize * 0.23f);
				unLabel.render(batch, delta, 1);

				avatarPlaceholder.renderOverlayEffects(batch, delta);
			}


			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
			engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1f);
			engine.game.assetProvider.fontMain.draw(batch,title,engine.width * 0.1f,drawBounds.y + drawBounds.height * 0.4f,engine.width * 0.8f,Align.center,true);

			boolean first = true;
			int count = 0;
			for(Button b:menuList) {
				Label label = labelList.get(count);
				count++;
				// count is advanced before the skip so labels stay matched to their buttons. The
				// Mod row is hidden for moderatorLevel below 1; buildMenuList adds it last, so
				// hiding it leaves no gap.
				if(b.label.equals("Mod") && engine.userPrefs.moderatorLevel < 1) {
					continue;
				}
				b.render(batch, delta);

				if(engine.landscape) {
					engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
				}
				else {
					engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleLarge);
				}
				float w = 0;
				if(first) {
					w = b.iconBounds.width;
				}

				label.render(batch, delta,1);

				first = false;
			}

			batch.end();

		}
	}

	/**
	 * A new touch left of the panel starts a close. Row taps are dispatched by English label, the
	 * Mod row is skipped by the same rule as in render, and each handled tap closes the menu. An
	 * avatar tap sets the focus user on both the transition manager and the state before opening
	 * the profile.
	 */
	public void updateInput() {
		if(visible) {


			if(Gdx.input.justTouched()) {
				if(Gdx.input.getX() < drawBounds.x) {
					close();
				}
			}

			for(Button b:menuList) {

				if(b.label.equals("Mod") && engine.userPrefs.moderatorLevel < 1) {
					continue;
				}



					if(b.checkInput()) {
						SmartLog.log("Right frag button pushed: " + b.label);
						engine.actionResolver.trackEvent("Main-Right Menu", "" + b.label, "open");
						if(b.label.equalsIgnoreCase("Rooms")) {
							engine.game.openFragment(EngineController.FragmentStateType.ROOM_LIST,true);
						}
						else if(b.label.equalsIgnoreCase("Friends")){
							engine.game.openFragment(EngineController.FragmentStateType.FRIENDS,true);
						}
						else if(b.label.equalsIgnoreCase("Settings")){
							engine.game.openFragment(EngineController.FragmentStateType.SETTINGS,true);
						}
						else if(b.label.equalsIgnoreCase("Messages")){
							engine.game.openPMOverview();
						}
						else if(b.label.equalsIgnoreCase("Ad Free")){
							engine.actionResolver.goToDownloadLink("RIGHT_MENU");
						}
						else if(b.label.equalsIgnoreCase("Mod")) {
							engine.game.openFragment(EngineController.FragmentStateType.MOD_OVERVIEW,true);
						}
						close();
					}
			}
			if(engine.initializer.getSelf() != null){
				if(avatarPlaceholder.checkInput()){
					engine.actionResolver.trackEvent("Main-Right Menu","Avatar","open");
					engine.transitionManager.setFocusUserNext(engine.initializer.getSelf());
					engine.state.setFocusUser(engine.initializer.getSelf());
					engine.game.openProfile();
					close();
				}
			}
			engine.bindInput();
		}
	}

	/**
	 * The pane fades in at 2 per second and reaches its 0.58 cap after about 0.29 s. The panel
	 * swings around targetBounds.x with amplitude width × −0.17 × ln(1.6 × openAge). That factor
	 * turns negative after 0.625 s, which ends the slide. At openAge 0.016 the factor is about
	 * 0.62 and cos(0.24) ≈ 0.97, so the panel sits about 0.6 widths right of its target.
	 */
	public void updateOpen(float delta) {
		openAge += delta;
		screenAlpha += delta * 2f;
		if(screenAlpha > 0.58f) {
			screenAlpha = 0.58f;
		}

		// decaying wobble; goes negative once the slide-in has settled
		wobbleIntensity = (float) Math.log(openAge * 1.6f) * -0.17f;
		float oldPos = drawBounds.x;
		drawBounds.x = targetBounds.x + (float)Math.cos(openAge * 15) * targetBounds.width * wobbleIntensity;
		// The camera moves by half the panel's step in the opposite sign, so the scene appears to
		// follow the panel at half its speed.
		engine.mainCamera.translate((oldPos - drawBounds.x) * 0.5f,0);
		engine.mainCamera.update();


		if(wobbleIntensity < 0) {
			drawBounds.x = targetBounds.x;
			opening = false;

		}
		updateUiPos();

	}

	/**
	 * The pane fades at 3 per second, so it is gone from 0.58 in about 0.19 s. The panel moves
	 * right at four panel widths per second, about 0.25 s for a full slide.
	 */
	public void updateClose(float delta) {
		float oldPos = drawBounds.x;
		screenAlpha -= 3f * delta;
		if(screenAlpha < 0) {
			screenAlpha = 0;
		}

		if(drawBounds.x < startBounds.x) {
			drawBounds.x += delta * targetBounds.width * 4f;
		}
		engine.mainCamera.translate((oldPos - drawBounds.x) * 0.5f,0);
		engine.mainCamera.update();

		// Overshoot is snapped back (a menu a resize already put there ends too), and the camera
		// reset undoes the accumulated translations.
		if(drawBounds.x >= startBounds.x) {
			drawBounds.x = startBounds.x;
			closing = false;
			visible = false;
			engine.mainCamera.setToOrtho(false,engine.width,engine.height);
		}

		updateUiPos();
	}

	/**
	 * Keeps hit areas in step with the slide. For an official user with a known self, the avatar
	 * button copies avRect as last set by render. Each row button's x moves to the panel's left
	 * edge, and labels sit 20% up their row.
	 */
	public void updateUiPos() {
		float s = engine.mindim * 0.078f;
		if(engine.connectionManager.isOFFICIAL_USER() && engine.initializer.getSelf() != null) {
			avatarPlaceholder.set(avRect.x,avRect.y,avRect.width,avRect.height);
		}

		int counter = 0;
		float lx = 0;
		for(Button b:menuList) {
			b.bounds.x = drawBounds.x;

			// all labels share the text offset of the first button
			if(counter == 0) {
				lx = b.drawBounds.x + b.iconBounds.width  * 1.1f + b.extraIconSpacer + b.getTextIconPadding();
			}

			Label l = labelList.get(counter);
			l.setPosition(lx,b.drawBounds.y + b.drawBounds.height * 0.2f);
			counter++;
		}
	}

	public void dispose() {

	}

	/**
	 * resize clears the title, so it must be set again after each resize.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

}
