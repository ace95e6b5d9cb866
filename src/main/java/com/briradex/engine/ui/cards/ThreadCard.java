/*
 * Draws and drives one board card for a WallThread. The front face shows the title, the creator's
 * name and avatar, the reply count, the like count and a like toggle. After a flip, the back face
 * shows Report (or Edit), Share and Settings buttons. activate binds a thread and resets the
 * lazily filled labels. updateUIChange and updateExtraButtons lay out both faces from the current
 * bounds each frame, then render, renderButtons and renderText draw them in layers. updateInput
 * routes taps, where a held button blocks the checks after it, and a tap on the card body opens
 * the thread's wall.
 */
package com.briradex.engine.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

public class ThreadCard extends CardBase {
	
	/**
	 * Builds the two labels this class owns; titleLabel is inherited and only reset and filled
	 * here. unameLabel gets its size later, in activate.
	 */
	public ThreadCard(EngineController engine, CardTable cardTable) {
		super(engine, cardTable);
		
		unameLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
		unameLabel.setSingleLine(false);
		unameLabel.setColor(new Color(0.1f, 0.1f, 0.1f, 1f));
		unameLabel.setAlign(Align.left);
		// Both labels get the same floor, 70% of the extra-small font scale.
		unameLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.7f);
		unameLabel.setSidePadding(engine.mindim * 0.008f);
		unameLabel.setCenterVertically(true);
		
		replyCountLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleXSmall);
		replyCountLabel.setSingleLine(true);
		replyCountLabel.setColor(new Color(0.1f, 0.4f, 0.1f, 1f));
		replyCountLabel.setAlign(Align.left);
		replyCountLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.7f);
		replyCountLabel.setSidePadding(engine.mindim * 0.008f);
	}

	@Override
	public void init() {
		// Sprites and buttons are created here, not in the constructor, so init must run before
		// flip, layout, rendering, input or starPressed touch them.
		super.init();
		
		replyCountSprite = new Sprite(engine.game.assetProvider.slideArrowDown);
		likeCountSprite = new Sprite(engine.game.assetProvider.happyFace);
		
		settingsSprite = new Sprite(engine.game.assetProvider.settings);
		shareSprite = new Sprite(engine.game.assetProvider.share);
		reportSprite = new Sprite(engine.game.assetProvider.report);

		// Star
		star = new Button(engine, 0,0,1,1, true);
		star.setWord(engine.languageManager.getLang("PROFILE_LIKE_ACTION"));
		star.setTexture(engine.game.assetProvider.happyFaceEmpty);
		star.setColor(Color.WHITE);
		star.setWobbleReact(true);
		star.setSound(engine.game.assetProvider.buttonSound);
		// While no thread is bound this call changes nothing, so the star keeps the empty-face
		// texture set just above.
		updateStarButtonDisplay();
		
		// This is only the initial scale for the back-face labels; renderButtons replaces it every
		// frame with a scale derived from the card height.
		settingFontSize = engine.game.assetProvider.fontScaleSmall * 1f;
		
		report = new Button(engine, 0,0,1,1,true);
		report.setTexture(engine.game.assetProvider.buttonRightBubble);
		report.setColor(Color.WHITE);
		report.setWobbleReact(true);
		report.setSound(engine.game.assetProvider.buttonSound);
		report.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
		report.setTextAlignment(Align.topLeft);
		report.setLabel("Report", engine.game.assetProvider.fontMain, settingFontSize);
		report.setFontColor(Color.BLACK);
		
		share = new Button(engine, 0,0,1,1,true);
		share.setTexture(engine.game.assetProvider.buttonRightBubble);
		share.setColor(Color.WHITE);
		share.setWobbleReact(true);
		share.setSound(engine.game.assetProvider.buttonSound);
		share.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
		share.setTextAlignment(Align.topLeft);
		share.setLabel("Share", engine.game.assetProvider.fontMain, settingFontSize);
		share.setFontColor(Color.BLACK);
		share.setAutoPlacement(true);
		
		settings = new Button(engine, 0,0,1,1,true);
		settings.setTexture(engine.game.assetProvider.buttonRightBubble);
		settings.setColor(Color.WHITE);
		settings.setWobbleReact(true);
		settings.setSound(engine.game.assetProvider.buttonSound);
		settings.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
		settings.setTextAlignment(Align.topLeft);
		settings.setLabel("Settings", engine.game.assetProvider.fontMain, settingFontSize);
		settings.setFontColor(Color.BLACK);
		settings.setAutoPlacement(true);
	}
	
	/**
	 * Updates optimistically: it sends the new favorite state, then adjusts the local like count
	 * and flag without waiting for a reply. For example, 4 likes and not a favorite becomes 5
	 * likes and a favorite. Pressing again goes back to 4. It expects a bound thread.
	 */
	public void starPressed() {
		if (!thread.isFavorite()) {
			engine.netManager.setFavoriteThread(thread, true, false);
			thread.setLikeCount(thread.getLikeCount() + 1);
			thread.setFavorite(true);
		}
		else {
			engine.netManager.setFavoriteThread(thread, false, false);
			thread.setLikeCount(thread.getLikeCount() - 1);
			thread.setFavorite(false);
		}
		updateStarButtonDisplay();
	}
	
	/**
	 * Picks the full or empty face from isFavorite; with no thread bound, the current texture
	 * stays.
	 */
	public void updateStarButtonDisplay() {
		if (thread != null) {
			if (!thread.isFavorite()) {
				star.setTexture(engine.game.assetProvider.happyFaceEmpty);
			}
			else {
				star.setTexture(engine.game.assetProvider.happyFace);
			}
		}
	}
	
	/**
	 * Clearing the two flags makes renderText refill the username, title and reply count for the
	 * new thread on its next frames. The thread is stored before the base call, so any overridden
	 * hook it runs sees the new thread. It is stored again afterwards, so the field holds this
	 * thread once activate returns.
	 */
	public void activate(WallThread thread) {
		this.thread = thread;
		
		usernameLabelSet = false;
		titleLabelSet = false;
		unameLabel.reset();
		titleLabel.reset();
		
		// The username box is 63% of the target width and 14% of the target height.
		unameLabel.setSizeForceResize(targetWidth * 0.63f, targetHeight * 0.14f);
		
		// The card tint comes from the thread's hex colour string, parsed by libGDX Color.valueOf.
		super.activate(thread.getOrderId(), Color.valueOf(thread.getColorHex()));
		
		this.thread = thread;
	}
	
	@Override
	protected void checkImageAssigned() {
		// Called repeatedly and does work only until imageAssignedToSprite is set, so an image
		// that finishes loading later is picked up on a later call. Having a feature image sets
		// hasImage even before it loads. A load error is only recorded, and the region is copied
		// once it is loaded and non-null.
		if (active && !imageAssignedToSprite) {
			if (thread != null && thread.getThreadFeatureImage() != null) {
				hasImage = true;
				if (thread.getThreadFeatureImage().getErrorLoading()) imageLoadError = true;
				if (thread.getThreadFeatureImage().isLoaded) {
					if (thread.getThreadFeatureImage().getRegion() != null) {
						topSpriteImage.setRegion(thread.getThreadFeatureImage().getRegion());
						topSpriteImage.setColor(Color.WHITE);
						imageAssignedToSprite = true;
					}
				}
			}
		}
	}
	
	@Override
	public void open() {
		updateStarButtonDisplay();
		super.open();
	}
	
	@Override
	public void flip() {
		super.flip();
		
		// Compares the creator with self by reference, not equals. Your own thread turns the first
		// back button into Edit, and any other thread, or none, shows Report.
		if (thread == null || thread.getCreator() != engine.initializer.getSelf()) {
			report.setLabel("Report", engine.game.assetProvider.fontMain, settingFontSize);
			reportSprite.setRegion(engine.game.assetProvider.report);
		}
		else {
			report.setLabel("Edit", engine.game.assetProvider.fontMain, settingFontSize);
			reportSprite.setRegion(engine.game.assetProvider.editIcon);
		}
	}
	
	@Override
	public void updateUIChange(float delta, float posX, float alpha) {
		if (active) {
			super.updateUIChange(delta, posX, alpha);
			
			// The bottom strip takes 29.054% of the height and the top area takes the remaining
			// 70.946%. For a height of 400, that gives a 116.2 strip with the top starting at
			// y+116.2 and 283.8 tall.
			bottomSprite.setBounds(bounds.x, bounds.y, bounds.width, bounds.height * 0.29054f);
			topSprite.setBounds(bounds.x, bounds.y + bounds.height * 0.29054f, bounds.width, bounds.height * 0.70946f);
			if (hasImage) topSpriteImage.setBounds(bounds.x, bounds.y + bounds.height * 0.29054f, bounds.width, bounds.height * 0.70946f);
			
			titleLabel.setPosition(bounds.x, bounds.y + bounds.height * 0.45f);
			// Labels start right of the avatar, at avWidth (20% of width from setSize) plus a 3%
			// gap. With a width of 300 that is an offset of 60+9=69.
			unameLabel.setPosition(bounds.x + avWidth + (width * 0.03f), bounds.y + (bounds.height * 0.14f));
			replyCountLabel.setPosition(bounds.x + avWidth + (width * 0.03f), bounds.y + (bounds.height * 0.08f));
			star.set(bounds.x + (bounds.width * 0.78f), bounds.y + (bounds.height * 0.81f), (bounds.width * 0.17f), (bounds.height * 0.17f), true);
			
			replyCountSprite.setSize(bounds.width * 0.07f, bounds.width * 0.07f);
			// The arrow follows the reply count text: its x is the label's rendered width plus its
			// side padding plus 4% of the card width, so it moves when the count's width changes.
			replyCountSprite.setPosition(replyCountLabel.getX() + replyCountLabel.getRenderWidth() + replyCountLabel.getSidePadding() + (bounds.width * 0.04f), bounds.y + (bounds.height * 0.04f));
			replyCountSprite.setColor(replyCountColor);
			
			likeCountSprite.setSize(bounds.width * 0.09f, bounds.width * 0.09f);
			// The like icon sits at 72% of the width, beside the like count that renderText
			// right-aligns in the first 74%.
			likeCountSprite.setPosition(bounds.x + (bounds.width * 0.72f), bounds.y + (bounds.height * 0.04f));
			likeCountSprite.setColor(Color.LIGHT_GRAY);
		}
	}
	
	Sprite likeCountSprite;
	Sprite replyCountSprite;
	
	/**
	 * Draws only for a bound thread, and nothing while widthAlpha is at most 0.2, the narrowest
	 * part of a flip. The front shows the title background, avatar, star, more and reply arrow.
	 * The back shows the three action buttons with their icons, plus star and more.
	 */
	public void renderButtons(SpriteBatch batch, float delta, float posX, float alpha) {
		if (active && inTableBounds && thread != null) {
			
			super.renderButtons(batch, delta, posX, alpha);
			
			if (widthAlpha > 0.2f) {
				if (!flippedToBack) {
					// The alpha is cubed so the background fades faster than the card narrows: a
					// widthAlpha of 0.5 gives 0.125.
					titleLabel.renderBg(batch, delta, widthAlpha * widthAlpha * widthAlpha);
					
					batch.setColor(1f, 1f, 1f, alpha);
					// The avatar size shrinks with widthAlpha so it narrows along with the card
					// during a flip.
					thread.getCreator().avatar.render(batch, delta, bounds.x + (bounds.width * 0.02f), bounds.y + (bounds.height * 0.08f), avWidth * widthAlpha);
					
					star.render(batch, delta);
					more.render(batch, delta);
					
					replyCountSprite.draw(batch, 1f);
				}
				else {
					batch.setColor(1f, 1f, 1f, 1f);
					
					engine.game.assetProvider.fontMain.setColor(0.05f,0.05f,0.05f,1f);
					
					// The text scale follows the card height: a height of 400 gives 0.6. The icon
					// padding is 12% of each button's drawn width.
					report.setFontScale(bounds.height * 0.0015f);
					report.setTextIconPadding(report.drawBounds.width * 0.12f);
					
					report.renderWithAlpha(batch, delta, 1f);
					report.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, report.getFontScale());
					
					share.setFontScale(bounds.height * 0.0015f);
					share.setTextIconPadding(share.drawBounds.width * 0.12f);
					
					share.renderWithAlpha(batch, delta, 1f);
					share.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, share.getFontScale());
					
					settings.setFontScale(bounds.height * 0.0015f);
					settings.setTextIconPadding(settings.drawBounds.width * 0.12f);
					
					settings.renderWithAlpha(batch, delta, 1f);
					settings.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, settings.getFontScale());
					
					star.render(batch, delta);
					more.render(batch, delta);
					
					// Icons are drawn after the buttons so they appear on top of the bubble
					// textures.
					settingsSprite.draw(batch, widthAlpha);
					shareSprite.draw(batch, widthAlpha);
					reportSprite.draw(batch, widthAlpha);
				}
			}
		}
	}
	
	/**
	 * The username, title and reply count are filled once per activation, guarded by the flags. A
	 * later change to the post count is therefore not shown until the next activate. The like
	 * count is read and drawn every frame, so starPressed changes appear at once.
	 */
	public void renderText(SpriteBatch batch, float delta, float posX, float alpha) {
		if (active && inTableBounds) {
			super.renderText(batch, delta, posX, alpha);
			
			if (widthAlpha > 0.2f) {
				if (!flippedToBack && thread != null) {
					// Waits until the creator has a non-empty username, so the label can be filled
					// on a later frame.
					if (!usernameLabelSet && thread.getCreator() != null && thread.getCreator().username.length() > 0) {
						usernameLabelSet = true;
						unameLabel.setContent("by " + thread.getCreator().username);
					}
					
					unameLabel.render(batch, delta, flipLabelAlpha);
					
					// The reply count is filled together with the title and drawn only once the
					// thread has a non-empty name.
					if (thread.getName().length() > 0) {
						if (!titleLabelSet) {
							titleLabelSet = true;
							titleLabel.setContent(thread.getName());
							replyCountLabel.setContent("" + thread.getPostCount());
						}
						
						replyCountLabel.render(batch, delta, flipLabelAlpha);
					}
					
					engine.game.assetProvider.fontMain.setColor(engine.specializer.tileLikeCountColor);
					// Only the horizontal scale is multiplied by widthAlpha, so the digits squeeze
					// sideways during a flip while keeping their height.
					engine.game.assetProvider.fontMain.getData().setScale((engine.game.assetProvider.fontScaleSmall * 1.15f) * widthAlpha, engine.game.assetProvider.fontScaleSmall * 1.15f);
					// The count is right-aligned within 74% of the width, 13% of the height above
					// the star's bottom edge.
					engine.game.assetProvider.fontMain.draw(batch, "" + thread.getLikeCount(), bounds.x, star.bounds.y + (bounds.height * 0.13f), bounds.width * 0.74f, Align.topRight, true);
				}
			}
		}
	}
	
	/**
	 * The bottom strip is drawn before the base render so the base content lies over it. It takes
	 * the card colour on the back and plain white on the front.
	 */
	public void render(SpriteBatch batch, float delta, float posX, float alpha) {
		if (active && inTableBounds) {
			batch.setColor(1F, 1F, 1F, 1F);
			
			if (flippedToBack) {
				bottomSprite.setColor(color);
				bottomSprite.draw(batch);
			}
			else {
				bottomSprite.setColor(Color.WHITE);
				bottomSprite.draw(batch);
			}
			
			super.render(batch, delta, posX, alpha);
		}
	}
	
	Sprite settingsSprite;
	Sprite shareSprite;
	Sprite reportSprite;
	float settingFontSize;
	Button star;
	Button report;
	Button share;
	Button settings;
	
	@Override
	protected void updateFlip(float delta) {
		super.updateFlip(delta);
		if (flipAlpha > 1f) {
			if (flippedToBack) {
				report.setWobbleReact(true);
				share.setWobbleReact(true);
				settings.setWobbleReact(true);
				more.setWobbleReact(true);
				star.setWobbleReact(true);
			}
			else {
				star.setWobbleReact(true);
				more.setWobbleReact(true);
			}
		}
	}
	
	@Override
	protected void updateExtraButtons(float delta) {
		super.updateExtraButtons(delta);
		// The three back buttons are each 70% wide and 22% tall, starting at 11% from the left.
		// Settings sits lowest (16%), Report in the middle (38.5%) and Share on top (61%). For a
		// height of 400 they are 88 tall at y+64, y+154 and y+244.
		float buttonHeight = (bounds.height * .22f);
		
		report.set(bounds.x + bounds.width * 0.11f, bounds.y + (bounds.height * 0.385f), bounds.width * .7f, buttonHeight, false);
		share.set(bounds.x + bounds.width * 0.11f, bounds.y + (bounds.height * 0.61f), bounds.width * .7f, buttonHeight, false);
		settings.set(bounds.x + bounds.width * 0.11f, bounds.y + (bounds.height * 0.16f), bounds.width * .7f, buttonHeight, false);
		
		// Icons sit at 76% of each button's width and 25% up. The settings icon is half the button
		// height, and the other two icons are 40%.
		settingsSprite.setSize(settings.drawBounds.height * 0.5f, settings.drawBounds.height * 0.5f);
		settingsSprite.setPosition(settings.drawBounds.x + (settings.drawBounds.width * 0.76f), settings.drawBounds.y + (settings.drawBounds.height * 0.25f));
		
		reportSprite.setSize(report.drawBounds.height * 0.4f, report.drawBounds.height * 0.4f);
		reportSprite.setPosition(report.drawBounds.x + (report.drawBounds.width * 0.76f), report.drawBounds.y + (report.drawBounds.height * 0.25f));
		
		shareSprite.setSize(share.drawBounds.height * 0.4f, share.drawBounds.height * 0.4f);
		shareSprite.setPosition(share.drawBounds.x + (share.drawBounds.width * 0.76f), share.drawBounds.y + (share.drawBounds.height * 0.25f));
		
	}
	
	@Override
	public void updateInput(float delta) {
		// On the back, buttons are checked in a fixed order: report, share, settings, star. A
		// button still held down returns early, so the buttons after it and the card-body tap are
		// not handled that frame. A star press also returns at once.
		if (active && inTableBounds) {
			super.updateInput(delta);
			if (flippedToBack) {
				if (report.checkInput()) {
					// Both branches focus this thread first, then open either the report fragment
					// or the hide fragment, and collapse the card afterwards.
					if (thread == null || thread.getCreator() != engine.initializer.getSelf()) {
						engine.wallManager.setFocusWallThread(thread);
						engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.THREAD);
						engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);
						engine.actionResolver.trackEvent("Board Screen", "Tile Report", "");
					}
					else {
						engine.wallManager.setFocusWallThread(thread);
						engine.transitionManager.setHideTarget(ReportFragment.ReportTarget.THREAD);
						engine.game.openFragment(EngineController.FragmentStateType.HIDE, true);
						engine.actionResolver.trackEvent("Board Screen", "Tile Edit", "");
					}
					
					contract();
				}
				
				if (report.depressed) return;
				
				if (share.checkInput()) {
					engine.actionResolver.trackEvent("Board Screen", "Tile Share", "");
					engine.wallManager.shareTile(thread, false);
					contract();
				}
				
				if (share.depressed) return;
				
				if (settings.checkInput()) {
					engine.game.openFragment(EngineController.FragmentStateType.WALL_SETTINGS, true);
					engine.actionResolver.trackEvent("Board Screen", "Tile Settings", "");
					contract();
				}
				
				if (settings.depressed) return;
				
				if (star.checkInput()) {
					engine.actionResolver.trackEvent("Board Screen", "Tile Star", "");
					starPressed();
					return;
				}
				
				if (star.depressed) return;
			}
			else {
				
				if (star.checkInput()) {
					engine.actionResolver.trackEvent("Board Screen", "Tile Star", "");
					starPressed();
					return;
				}
				
				if (star.depressed) return;
			}
			// A card-body tap counts only when the more button is not held and no flip is running.
			if (checkInput() && !more.depressed && !flipping) {
				// Any exception in this chain is logged and the remaining navigation steps are
				// skipped.
				try {
					engine.actionResolver.trackEvent("Board Screen", "Tile Clicked", "" + thread.getWall().getRoomGroup().getName());
					engine.wallManager.setFocusWallThread(thread);
					// The room group is looked up by the id of the thread's wall.
					engine.wallManager.setFocusRoomGroup(engine.roomManager.getRoomGroup(thread.getWall().getId()));
					engine.game.onCardClickedFromBoard(this);
					engine.wallManager.onThreadClicked();
					engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, 0.25f);
					engine.transitionManager.transitionTo(EngineController.EngineStateType.WALL, false);
				} catch (Exception e) {
					SmartLog.logError(e);
				}
			}
		}
	}
	
	@Override
	public void deActivate() {
		// Clearing the thread makes the null checks in renderButtons, renderText and
		// updateStarButtonDisplay skip thread content until the next activate.
		super.deActivate();
		thread = null;
	}
	
	boolean usernameLabelSet;
	Label unameLabel;
	Label replyCountLabel;
	float nameLoggerAge;
	private float avWidth;
	
	/**
	 * This tints the reply arrow sprite and is a different green from the reply count label's text
	 * colour.
	 */
	Color replyCountColor = new Color(0f,0.6f,0f,1f);
	
	@Override
	public void setSize(float w, float h) {
		super.setSize(w, h);
		avWidth = w * 0.20f;
	}
	
	public WallThread thread;
	
	@Override
	public void cancelDepressedInput() {
		// Clears the pressed state of the four buttons added here, so a held press cannot block
		// the input order in updateInput.
		super.cancelDepressedInput();
		star.depressed = false;
		share.depressed = false;
		report.depressed = false;
		settings.depressed = false;
	}
}
