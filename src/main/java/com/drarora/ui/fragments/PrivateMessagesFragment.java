/*
 * Private messages on three tabs: tab1 with scroller1 for the overview, tab3 with scroller3 for
 * the focused conversation, and tab5 with scroller5 for a new message. The panes hold no slides.
 * The rows are drawn here through the ScrollerListener calls, and each pane's top padding is set
 * to the drawn height so the scroller has that much to scroll. loadContents resets the current
 * scroller and loads its data. Taps are found in onScrollerUpdateInput by matching press and
 * release against row rectangles kept from drawing. The answer field shows only when there is a
 * recipient and messages are not turned off in settings. sendPending runs from validateAndSend
 * until addingPostDone.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.PrivateMessageManager;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Private messages. tab1 is the overview of conversations (a tap opens one), tab3 the focused
 * conversation (the private message manager's focus thread) with a field to answer, tab5 a new
 * message: first a friend is picked, then the message is written to them. Sent messages stay
 * pending until the game reports addingPostDone.
 */
public class PrivateMessagesFragment extends TabbedFragmentBase implements ScrollerListener {

	public Button tab1;
	public Button tab3;
	public Button tab5;

	Scroller scroller1;
	Scroller scroller3;
	Scroller scroller5;
	Pane pane1;
	Pane pane3;
	Pane pane5;

	InputField inputField;
	Button send;
	/**
	 * Set in validateAndSend and cleared only by addingPostDone. While it is true, send taps are
	 * ignored and the label is dimmed.
	 */
	boolean sendPending;

	/** Overview: the other user of each conversation, newest first. */
	List<UserCG> overviewUsers;
	/** Friends offered on the new-message tab. */
	List<UserCG> pickUsers;
	/** Who the new message is for once picked on tab5, else null. */
	UserCG pickedUser;
	/**
	 * Copy of the focus thread's messages taken by refreshMessages, plus any added by
	 * addPrivateMessage; drawn on tab3.
	 */
	List<PrivateMessage> shownMessages;

	/** Screen areas of the rows drawn last frame on tab1/tab5, parallel to the users lists. */
	List<Rectangle> rowAreas;
	/**
	 * Height of what was drawn last, shared by all three tabs. It is reset in loadContents so the
	 * first draw sets the pane padding again.
	 */
	float contentHeight;
	/**
	 * Set whenever messages change and used up on the next draw of tab3.
	 */
	boolean scrollToBottom;
	GlyphLayout layout;

	float touchStartX;
	float touchStartY;
	/**
	 * A press counts as a tap only if it never moved past the drag threshold.
	 */
	boolean touchMoved;

	public PrivateMessagesFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
		isInMainStack = true;
		overviewUsers = new ArrayList<UserCG>();
		pickUsers = new ArrayList<UserCG>();
		shownMessages = new ArrayList<PrivateMessage>();
		rowAreas = new ArrayList<Rectangle>();
		layout = new GlyphLayout();
		// -1 means no press is being tracked.
		touchStartY = -1;
	}

	@Override
	public void init() {
		super.init();

		scroller1 = new Scroller(engine);
		scroller3 = new Scroller(engine);
		scroller5 = new Scroller(engine);
		// Each scroller calls back here for drawing and touch input, which is how rows appear and
		// get tapped.
		scroller1.setRenderListener(this);
		scroller3.setRenderListener(this);
		scroller5.setRenderListener(this);
		pane1 = new Pane(engine);
		pane3 = new Pane(engine);
		pane5 = new Pane(engine);

		tab1 = newTab(engine.languageManager.getLang("PM_MESSAGES"));
		tab3 = newTab(engine.languageManager.getLang("POPUP_NEW_CONTENT_MESSAGE"));
		tab5 = newTab("+");
		tabs.add(tab1);
		tabs.add(tab3);
		tabs.add(tab5);
		scrollers.add(scroller1);
		scrollers.add(scroller3);
		scrollers.add(scroller5);

		inputField = new InputField(engine);
		inputField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
		// Provisional placement; open sets the real bounds.
		inputField.set(engine.width * 0.05f, 0, engine.width * 0.7f, engine.mindim * 0.12f);
		inputField.setPlaceholderContent(engine.languageManager.getLang("PM_INPUT_MESSAGE"));
		inputField.setMaxChars(500);
		inputField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1));
		inputField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.5f));

		send = new Button(engine, 0, 0, 1, 1, false);
		send.setTexture(engine.game.assetProvider.buttonShaded);
		send.setColor(Color.valueOf("0069bd"));
		send.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		send.setWobbleReact(true);
		send.setTextAlignment(Align.center);
		send.setLabel(engine.languageManager.getLang("POPUP_NEW_CONTENT_SUBMIT"));
		send.setSound(engine.game.assetProvider.buttonSound);
	}

	Button newTab(String label) {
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

	public Button getFocusTab() {
		return focusTab;
	}

	@Override
	public void open(boolean animate) {
		super.open(animate);

		// In landscape the screen takes the right half; in portrait the full screen.
		if (engine.landscape) {
			currentBounds.set(engine.width * 0.5f, 0, engine.width * 0.5f, engine.height);
		} else {
			currentBounds.set(0, 0, engine.width, engine.height);
		}

		float tabY = currentBounds.y + currentBounds.height - tabHeight;
		close.set(currentBounds.x + currentBounds.width - tabHeight, tabY + (tabHeight - closeHeight) * 0.5f, closeHeight, closeHeight, true);
		close.setWobbleReact(true);
		// Tabs start at 2%, 34% and 66% of the width, with tab5 only 12% wide so it ends at 78%,
		// clear of the close button at the right.
		tab1.set(currentBounds.x + currentBounds.width * 0.02f, tabY, currentBounds.width * 0.3f, tabHeight, false);
		tab3.set(currentBounds.x + currentBounds.width * 0.34f, tabY, currentBounds.width * 0.3f, tabHeight, false);
		tab5.set(currentBounds.x + currentBounds.width * 0.66f, tabY, currentBounds.width * 0.12f, tabHeight, false);

		float inputHeight = engine.mindim * 0.12f;
		float pad = engine.mindim * 0.02f;
		// The field takes 72% of the width from the left padding, and send runs from 75% to the
		// right edge minus padding.
		inputField.set(currentBounds.x + pad, currentBounds.y + pad, currentBounds.width * 0.72f, inputHeight);
		send.set(currentBounds.x + currentBounds.width * 0.75f, currentBounds.y + pad, currentBounds.width * 0.25f - pad, inputHeight, false);
		send.setWobbleReact(true);
		setInputBounds();

		loadContents();
	}

	/** Bottom of the scrolling area: above the answer field on the tabs that show it. */
	float listBottom() {
		// The reserved 0.16 mindim covers the field (0.12) plus its bottom padding (0.02) plus a
		// 0.02 gap.
		return showsComposer() ? currentBounds.y + engine.mindim * 0.16f : currentBounds.y;
	}

	/** Nothing can be written while private messages are turned off in the settings. */
	boolean showsComposer() {
		// If PM_DISABLED is set, the answer field never shows. Otherwise it shows on tab3 when the
		// focus thread has another user, or on tab5 once a friend is picked (&& binds before ||).
		return engine.userPrefs.getTogglableSetting(PrefType.PM_DISABLED) ? false : scroller == scroller3 && getOtherUser() != null || scroller == scroller5 && pickedUser != null;
	}

	UserCG getOtherUser() {
		return engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser();
	}

	@Override
	public void loadContents() {
		if (scroller == null) {
			return;
		}
		// Picks the pane that matches the current scroller; anything that is neither scroller1 nor
		// scroller3 means tab5.
		Pane pane = scroller == scroller1 ? pane1 : scroller == scroller3 ? pane3 : pane5;
		scroller.clear();
		// The list runs from listBottom up to the underside of the tab strip, so it shrinks when
		// the answer field shows.
		scroller.init(currentBounds.x, listBottom(), currentBounds.width, currentBounds.y + currentBounds.height - tabHeight - listBottom());
		scroller.initBlankPane(pane, "", null);
		scroller.addPane(pane);
		pane.setBackgroundVisibility(false);
		contentHeight = 0;

		if (scroller == scroller1) {
			// The server request goes out, and the overview is rebuilt at once from what the
			// manager already holds.
			engine.netManager.getPrivateMessagesOverview();
			loadOverviewContents();
		} else if (scroller == scroller3) {
			UserCG other = getOtherUser();
			tab3.setLabel(other != null ? other.username : engine.languageManager.getLang("POPUP_NEW_CONTENT_MESSAGE"));
			tab3.textLabel = null;
			refreshMessages();
			if (other != null) {
				// The conversation is marked viewed only when it has another user.
				engine.netManager.setUserCorrespondenceViewed(other);
			}
		} else {
			// Refilled from the user's friends on each load; with no self or no friends the list
			// stays empty.
			pickUsers.clear();
			UserCG self = engine.initializer.getSelf();
			if (self != null && self.friends != null) {
				pickUsers.addAll(self.friends);
			}
		}
		scroller.updateUi();
	}

	/**
	 * Rebuilds the overview: every known user with a conversation that has messages, newest
	 * conversation first.
	 */
	public void loadOverviewContents() {
		// Users are gathered from every thread, then kept only if their thread, looked up by id,
		// has messages.
		List<UserCG> candidates = new ArrayList<UserCG>();
		for (PrivateMessageManager.PrivateMessageThread thread : engine.privateMessageManager.getThreads()) {
			candidates.add(thread.getOtherUser());
		}
		overviewUsers.clear();
		for (UserCG user : candidates) {
			if (engine.privateMessageManager.getMessageThread(user.id).hasMessages()) {
				overviewUsers.add(user);
			}
		}
		Collections.sort(overviewUsers, new Comparator<UserCG>() {
			@Override
			public int compare(UserCG a, UserCG b) {
				long ta = lastTime(a);
				long tb = lastTime(b);
				// Newest first: a user whose last message has time 200 sorts before one with 100.
				// Equal times return 0, and Collections.sort is stable, so ties keep the thread
				// order.
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
	}

	long lastTime(UserCG user) {
		List<PrivateMessage> messages = engine.privateMessageManager.getMessageThread(user.id).getMessages();
		// The last message in the list is taken as the newest; an empty thread counts as time 0.
		return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).getTime();
	}

	PrivateMessage lastMessage(UserCG user) {
		List<PrivateMessage> messages = engine.privateMessageManager.getMessageThread(user.id).getMessages();
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	void refreshMessages() {
		shownMessages.clear();
		shownMessages.addAll(engine.privateMessageManager.getFocusPrivateMessageThread().getMessages());
		scrollToBottom = true;
	}

	/**
	 * A message in the conversation on screen (sent or received); it is added at the bottom.
	 */
	public void addPrivateMessage(PrivateMessage privateMessage, UserCG other) {
		// A message already in the list (by equals) is not added twice.
		if (!shownMessages.contains(privateMessage)) {
			shownMessages.add(privateMessage);
			scrollToBottom = true;
		}
	}

	/**
	 * A user was chosen to write to: the new-message tab then writes to them.
	 */
	public void userPickedForPrivateMessage(UserCG other) {
		pickedUser = other;
		// Off tab5 the pick is only stored, and it takes effect when tab5 is next loaded.
		if (scroller == scroller5) {
			loadContents();
		}
	}

	/**
	 * The message being sent went through: the field is cleared and the conversation with its
	 * receiver is shown.
	 */
	public void addingPostDone() {
		sendPending = false;
		if (inputField != null) {
			inputField.setContent("");
		}
		// After a first message from tab5, the recipient's thread becomes the focus, the pick is
		// cleared, and tab3 is scheduled to show the conversation.
		if (scroller == scroller5 && pickedUser != null) {
			engine.privateMessageManager.setFocusPrivateMessageThread(pickedUser.id);
			pickedUser = null;
			scheduleTabChange(tab3);
		} else if (scroller == scroller3) {
			refreshMessages();
		}
	}

	void validateAndSend() {
		String message = inputField.getContent().trim();
		// Tab5 sends to the picked friend; the other tabs send to the focus thread's other user.
		// No recipient means nothing happens and no alert is shown.
		UserCG to = scroller == scroller5 ? pickedUser : getOtherUser();
		if (to == null) {
			return;
		}
		// The text is trimmed first, so text of only spaces fails; 500 matches the field's
		// character limit.
		if (message.length() < 1 || message.length() > 500) {
			engine.alertManager.alert(engine.languageManager.getLang("PM_CHARACTER_RECS") + " 1 "
					+ engine.languageManager.getLang("ALERT_CHAT_RECS_AND") + " 500 "
					+ engine.languageManager.getLang("ALERT_CHAT_RECS_REQUIREMENTS"));
			return;
		}
		sendPending = true;
		sendMessage(to, message);
	}

	/** Sends the message; the game reports it with onSendingPrivateMessageFinished. */
	void sendMessage(UserCG to, String message) {
		SmartLog.log("PrivateMessagesFragment send to " + to.username + " length " + message.length(), SmartLog.LogFocus.PM);
		engine.netManager.sendPrivateMessage(to, message);
	}

	@Override
	protected void onFullyClosed() {
		// Clearing the pick on close makes tab5 start again with the friend list.
		pickedUser = null;
		super.onFullyClosed();
	}

	// ---- drawing ----

	@Override
	public void render(SpriteBatch batch, float delta) {
		setScissorStencil(true);
		super.render(batch, delta);
		if (fullyOpen) {
			engine.fragmentManager.setUsesStageArea(true);
		}
		batch.begin();
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		for (Button b : tabs) {
			b.render(batch, delta);
			b.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium * 0.8f);
		}
		if (showsComposer()) {
			inputField.render(batch, engine.game.assetProvider.fontInput, delta);
			send.render(batch, delta);
			send.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f, sendPending ? 0.4f : 1, delta);
		}
		batch.end();
	}

	@Override
	public void onScrollerPreRenderCall(Scroller s, SpriteBatch batch, float delta, float offsetX, float alpha) {
	}

	@Override
	public void onScrollerRenderCall(Scroller s, SpriteBatch batch, float delta, float offsetX, float alpha) {
		BitmapFont font = engine.game.assetProvider.fontMain;
		float pad = engine.mindim * 0.03f;
		float x = s.drawBounds.x + offsetX + pad;
		float width = s.drawBounds.width - pad * 2;
		// Content starts at the top of the draw area, moved up by scrollY, and each helper returns
		// the y just below what it drew.
		float top = s.drawBounds.y + s.drawBounds.height + s.scrollY - pad;
		float y = top;

		if (s == scroller1) {
			y = drawRows(batch, font, overviewUsers, true, x, y, width, alpha);
			if (overviewUsers.isEmpty()) {
				y = drawText(batch, font, engine.languageManager.getLang("PM_PICK_FRIEND"), x, y, width, Align.left, Color.GRAY, alpha);
			}
		} else if (s == scroller5) {
			if (pickedUser == null) {
				y = drawText(batch, font, engine.languageManager.getLang("PM_PICK_FRIEND"), x, y, width, Align.left, Color.GRAY, alpha);
				y = drawRows(batch, font, pickUsers, false, x, y, width, alpha);
			} else {
				y = drawText(batch, font, engine.languageManager.getLang("PM_MESSAGES_WITH") + pickedUser.username, x, y, width, Align.left, Color.WHITE, alpha);
			}
		} else if (s == scroller3) {
			UserCG self = engine.initializer.getSelf();
			for (PrivateMessage message : shownMessages) {
				// Authorship is decided by reference to the self user; own messages are
				// right-aligned.
				boolean mine = message.getFromUser() == self;
				String author = message.getFromUser() != null ? message.getFromUser().username : "";
				y = drawText(batch, font, author, x, y, width, mine ? Align.right : Align.left, Color.valueOf("09f1cd"), alpha);
				y = drawText(batch, font, message.getMessage(), x, y, width, mine ? Align.right : Align.left, Color.WHITE, alpha);
				y -= pad * 0.5f;
			}
			if (sendPending) {
				y = drawText(batch, font, engine.languageManager.getLang("PM_POSTING"), x, y, width, Align.right, Color.GRAY, alpha);
			}
		}

		float height = top - y;
		// The padding is only updated when the height changes by more than 1, so it is not reset
		// on every frame.
		if (Math.abs(height - contentHeight) > 1) {
			contentHeight = height;
			Pane pane = s == scroller1 ? pane1 : s == scroller3 ? pane3 : pane5;
			pane.setPaddingYTop(contentHeight);
		}
		if (scrollToBottom && s == scroller3) {
			scrollToBottom = false;
			// Scrolls so the last line sits at the bottom: with 1500 of content in a 1000 view,
			// scrollY becomes 500; shorter content stays at 0.
			s.scrollY = Math.max(0, contentHeight - s.drawBounds.height);
		}
	}

	/** One row per user (name, and on the overview the last message); areas kept for taps. */
	float drawRows(SpriteBatch batch, BitmapFont font, List<UserCG> users, boolean withLast, float x, float y, float width, float alpha) {
		// The list grows but never shrinks, and tab1 and tab5 share it, so only the first
		// users.size() entries are current.
		while (rowAreas.size() < users.size()) {
			rowAreas.add(new Rectangle());
		}
		for (int i = 0; i < users.size(); i++) {
			UserCG user = users.get(i);
			float rowTop = y;
			y = drawText(batch, font, user.username, x, y, width, Align.left, Color.WHITE, alpha);
			if (withLast) {
				PrivateMessage last = lastMessage(user);
				if (last != null) {
					String text = last.getMessage();
					if (text != null && text.length() > 60) {
						text = text.substring(0, 60) + "...";
					}
					y = drawText(batch, font, text, x, y, width, Align.left, Color.GRAY, alpha);
				}
			}
			y -= engine.mindim * 0.02f;
			// The rectangle spans from below the gap up to the row's top, in on-screen coordinates
			// that include the scroll, so taps match what is drawn.
			rowAreas.get(i).set(x, y, width, rowTop - y);
			batch.setColor(0.4f, 0.4f, 0.4f, alpha);
			batch.draw(engine.game.assetProvider.pane, x, y, width, engine.mindim * 0.002f);
			batch.setColor(1, 1, 1, 1);
		}
		return y;
	}

	float drawText(SpriteBatch batch, BitmapFont font, String text, float x, float top, float width, int align, Color color, float alpha) {
		// Empty or null text draws nothing and uses no height.
		if (text == null || text.length() == 0) {
			return top;
		}
		font.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		font.setColor(color.r, color.g, color.b, color.a * alpha);
		layout.setText(font, text, font.getColor(), width, align, true);
		font.draw(batch, layout, x, top);
		font.setColor(1, 1, 1, 1);
		// Returns the text's bottom minus a small gap, where the next item starts.
		return top - layout.height - engine.mindim * 0.012f;
	}

	// ---- input ----

	@Override
	public void onScrollerUpdateInput(Scroller s, float delta) {
		// Screen y grows downward here, so it is flipped to match the drawing coordinates.
		float y = engine.height - Gdx.input.getY();
		if (Gdx.input.justTouched()) {
			touchStartX = Gdx.input.getX();
			touchStartY = y;
			touchMoved = false;
		} else if (Gdx.input.isTouched()) {
			// Only vertical movement beyond 3% of mindim marks a drag.
			if (Math.abs(y - touchStartY) > engine.mindim * 0.03f) {
				touchMoved = true;
			}
		} else if (touchStartY >= 0) {
			// On release, a press that never dragged and began inside the scroller counts as a
			// tap.
			if (!touchMoved && s.drawBounds.contains(touchStartX, touchStartY)) {
				onRowTapped(s, touchStartX, touchStartY);
			}
			touchStartY = -1;
		}
	}

	void onRowTapped(Scroller s, float x, float y) {
		// Rows are tappable on tab1, and on tab5 only while no friend is picked; tab3 has none.
		List<UserCG> users = s == scroller1 ? overviewUsers : s == scroller5 && pickedUser == null ? pickUsers : null;
		if (users == null) {
			return;
		}
		// Bounded by both lists, since rowAreas may be longer or not yet filled.
		for (int i = 0; i < users.size() && i < rowAreas.size(); i++) {
			if (rowAreas.get(i).contains(x, y)) {
				UserCG user = users.get(i);
				if (s == scroller1) {
					engine.game.openPMThread(user.id);
				} else {
					engine.game.userPickedForPrivateMessage(user);
				}
				return;
			}
		}
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		// Input priority: tabs, then close, then the answer field and send, then scrolling; each
		// handled tap returns so nothing below it reacts in the same frame.
		for (Button b : tabs) {
			if (b.checkInput()) {
				scheduleTabChange(b);
				return;
			}
		}
		if (close.checkInputWide()) {
			close();
			return;
		}
		if (showsComposer()) {
			inputField.updateInput(delta, false);
			// While a send is pending the field still takes typing, but send is ignored.
			if (!sendPending && send.checkInput()) {
				validateAndSend();
				return;
			}
		}
		if (scroller != null) {
			scroller.updateInput(delta);
		}
	}
}
