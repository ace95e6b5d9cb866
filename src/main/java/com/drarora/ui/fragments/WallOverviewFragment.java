package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.TabbedFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Pane;
import com.briradex.engine.ui.element.Scroller;
import com.briradex.engine.ui.element.ScrollerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The board (wall) of the focused room group, shown on the wall screen under the room header.
 * tab1 holds the board's tiles (threads) in a card table, tab2 the tiles the user liked, tab3
 * the posts of the tile being viewed, each with its responses once tapped. A tapped tile grows
 * from its card into the posts tab. The pencil button creates a tile (tile tabs) or a post
 * (posts tab); tapping an open post answers it.
 */
public class WallOverviewFragment extends TabbedFragmentBase implements ScrollerListener {

	/**
	 * The three tabs pair with scroller1..3 and pane1..3 by number; loadContents and the input
	 * code pick the tab's content by comparing the current scroller.
	 */
	public Button tab1;
	public Button tab2;
	public Button tab3;
	public Button create;
	/** Opens the boards menu (liked and last boards). */
	public Button boards;

	Scroller scroller1;
	Scroller scroller2;
	Scroller scroller3;
	Pane pane1;
	Pane pane2;
	Pane pane3;

	public CardTable allThreadsTable;
	public CardTable favThreadsTable;
	/** The board whose tiles the table holds; another focused board loads afresh. */
	RoomGroupCG loadedRoomGroup;
	boolean firstWallGetOccurred;
	boolean firstFavGetOccurred;

	/** The tile whose posts tab3 shows, and its posts in order. */
	WallThread focusThread;
	List<WallPost> posts;
	List<WallPost> favPosts;
	/** Screen areas of the posts drawn last frame, parallel to posts (for taps). */
	public List<Rectangle> postAreas;
	/** Pictures drawn last frame and whose they are (a post, a response, or null for the tile's own). */
	public final List<Rectangle> picAreas = new ArrayList<Rectangle>();
	final List<Object> picPosts = new ArrayList<Object>();
	WallPost expandedPost;
	boolean threadPostsPending;
	/** An empty page came: the viewed tile has no more posts to ask for. */
	boolean postsEnd;
	/** Post to scroll to once it is among the posts (0: the top). */
	int viewPostId;
	boolean openFirstPostInNextGet;
	float postsHeight;
	GlyphLayout layout;

	/** The tile growing from its card into the posts tab, or null. */
	WallThread animThread;
	Rectangle animFrom;
	float animAge;
	static final float ANIM_TIME = 0.3f;

	float glareAge;
	static final float GLARE_TIME = 0.8f;

	float touchStartY;
	boolean touchMoved;

	public WallOverviewFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
		posts = new ArrayList<WallPost>();
		favPosts = new ArrayList<WallPost>();
		postAreas = new ArrayList<Rectangle>();
		animFrom = new Rectangle();
		layout = new GlyphLayout();
		glareAge = GLARE_TIME;
		touchStartY = -1;
	}

	@Override
	public void init() {
		super.init();

		closeVisible = false;

		scroller1 = new Scroller(engine);
		scroller2 = new Scroller(engine);
		scroller3 = new Scroller(engine);
		scroller1.setRenderListener(this);
		scroller2.setRenderListener(this);
		scroller3.setRenderListener(this);
		pane1 = new Pane(engine);
		pane2 = new Pane(engine);
		pane3 = new Pane(engine);

		allThreadsTable = new CardTable(engine);
		allThreadsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.THREADS);
		allThreadsTable.disableAutoHeightFit(true);
		// Null until the liked tab is first used; every use goes through favTable() or checks for
		// null.
		favThreadsTable = null;

		tab1 = newTab();
		tab2 = newTab();
		tab3 = newTab();
		// Tabs and scrollers are added in the same order, so the nth tab and the nth scroller stay
		// at the same position in both lists.
		tabs.add(tab1);
		tabs.add(tab2);
		tabs.add(tab3);
		scrollers.add(scroller1);
		scrollers.add(scroller2);
		scrollers.add(scroller3);
		resetLang();

		create = new Button(engine, 0, 0, 1, 1, true);
		create.setTexture(engine.game.assetProvider.pencil);
		create.setWord("New");
		create.setColor(new Color(1, 1, 1, 1));
		create.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		create.setWobbleReact(true);
		create.setSound(engine.game.assetProvider.buttonSound);

		boards = new Button(engine, 0, 0, 1, 1, true);
		boards.setTexture(engine.game.assetProvider.boardIcon);
		boards.setWord(engine.languageManager.getLang("GENERAL_BOARD"));
		boards.setColor(new Color(1, 1, 1, 1));
		boards.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		boards.setWobbleReact(true);
		boards.setSound(engine.game.assetProvider.buttonSound);

		firstWallGetOccurred = false;
		firstFavGetOccurred = false;
	}

	Button newTab() {
		Button tab = new Button(engine, 0, 0, 1, 1, true);
		tab.setUnderline(engine.game.assetProvider.underline);
		tab.setUnderlineColor(underlineColor);
		tab.setColor(new Color(1, 1, 1, 1));
		tab.setWobbleReact(true);
		tab.setSound(engine.game.assetProvider.buttonSound);
		tab.setTogglable(true);
		return tab;
	}

	/**
	 * New captions after a language change, without rebuilding the tables and their cards.
	 */
	public void resetLang() {
		// Returns when called before init has built the tabs.
		if (tab1 == null) {
			return;
		}
		tab1.setLabel(engine.languageManager.getLang("GENERAL_THREADS"));
		tab2.setLabel(engine.languageManager.getLang("MENU_BOARD_LIKED"));
		tab3.setLabel(engine.languageManager.getLang("GENERAL_POSTS"));
		tab1.textLabel = null;
		tab2.textLabel = null;
		tab3.textLabel = null;
	}

	public Button getFocusTab() {
		return focusTab;
	}

	@Override
	public void open(boolean animate) {
		super.open(animate);

		// Below the room header's two rows.
		float headerHeight = engine.mindim * 0.078f * 2;
		currentBounds.set(0, 0, engine.width, engine.height - headerHeight);

		float tabY = currentBounds.y + currentBounds.height - tabHeight;
		// Tabs start at 2%, 26% and 50% of the width and are 22% wide, leaving 2% gaps. The pencil
		// takes the right edge and the boards button sits one tab height to its left.
		tab1.set(currentBounds.x + currentBounds.width * 0.02f, tabY, currentBounds.width * 0.22f, tabHeight, false);
		tab2.set(currentBounds.x + currentBounds.width * 0.26f, tabY, currentBounds.width * 0.22f, tabHeight, false);
		tab3.set(currentBounds.x + currentBounds.width * 0.5f, tabY, currentBounds.width * 0.22f, tabHeight, false);
		create.set(currentBounds.x + currentBounds.width - tabHeight, tabY + tabHeight * 0.1f, tabHeight * 0.8f, tabHeight * 0.8f, true);
		create.setWobbleReact(true);
		boards.set(currentBounds.x + currentBounds.width - tabHeight * 2, tabY + tabHeight * 0.1f, tabHeight * 0.8f, tabHeight * 0.8f, true);
		setInputBounds();

		// Every scroller is sized, not just the shown one, so switching tabs finds its scroller
		// already laid out.
		for (Scroller s : scrollers) {
			s.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height - tabHeight);
		}
		resizeCardTable();
		loadContents();
	}

	@Override
	public void loadContents() {
		// No tab has been chosen yet, so there is nothing to fill.
		if (scroller == null) {
			return;
		}
		Pane pane = scroller == scroller1 ? pane1 : scroller == scroller2 ? pane2 : pane3;
		scroller.clear();
		scroller.init(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height - tabHeight);
		scroller.initBlankPane(pane, "", null);
		scroller.addPane(pane);
		pane.setBackgroundVisibility(false);

		if (scroller == scroller1) {
			RoomGroupCG board = engine.wallManager.getFocusRoomGroup();
			if (board != null) {
				engine.alertManager.alert(engine.languageManager.getLang("ALERT_BOARD_VIEWING") + " " + board.getName() + " "
						+ engine.languageManager.getLang("ALERT_BOARD_BOARD"));
			}
			scroller.setScrollable(false);
			allThreadsTable.onFocused();
			// The boards are compared by reference. Any other focused board clears the table and
			// fetches its tiles afresh.
			if (loadedRoomGroup != engine.wallManager.getFocusRoomGroup()) {
				loadedRoomGroup = engine.wallManager.getFocusRoomGroup();
				firstWallGetOccurred = false;
			}
			if (!firstWallGetOccurred) {
				allThreadsTable.clear();
				allThreadsTable.open(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height - tabHeight);
				engine.wallManager.loadInitialRoomGroups(allThreadsTable);
				firstWallGetOccurred = true;
			} else {
				allThreadsTable.openCards();
			}
			allThreadsTable.keepUpdatingUI();
		} else if (scroller == scroller2) {
			engine.alertManager.alert(engine.languageManager.getLang("ALERT_BOARD_VIEWING_LIKED_TILES"));
			scroller.setScrollable(false);
			favTable().onFocused();
			if (!firstFavGetOccurred) {
				favThreadsTable.clear();
				favThreadsTable.open(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height - tabHeight);
				firstFavGetOccurred = true;
			} else {
				favThreadsTable.openCards();
			}
			// Asked each time, so tiles liked meanwhile show.
			requestFavThreads();
			favThreadsTable.keepUpdatingUI();
		} else {
			// The tile in focus may have been set from elsewhere (a post or response tapped in
			// the feed); its posts replace the ones shown.
			WallThread focus = engine.wallManager.getFocusWallThread();
			// Compared by reference; the same tile keeps its posts, its open post and its paging
			// state.
			if (focus != null && focus != focusThread) {
				focusThread = focus;
				posts.clear();
				expandedPost = null;
				postsEnd = false;
				if (focus.getPosts() != null) {
					posts.addAll(focus.getPosts());
				}
				if (posts.isEmpty()) {
					// From the post in focus when it is one of this tile's (earlier posts follow
					// once the first is drawn).
					WallPost post = engine.wallManager.getFocusWallPost();
					threadPostsPending = true;
					// Paging starts at the focused post only when that post belongs to this tile;
					// otherwise it starts at order 0.
					requestPosts(post != null && post.getThread() != null && post.getThread().getId() == focus.getId() ? post.getOrderId() : 0);
				}
			}
			scroller.setScrollable(true);
			// The padding keeps the pane as tall as the posts last drawn, so the scroll range
			// matches the drawn content.
			pane.setPaddingYTop(postsHeight);
		}
		scroller.updateUi();
	}

	/** The liked tiles' table, built on first use so the start (init) builds only one table. */
	CardTable favTable() {
		if (favThreadsTable == null) {
			favThreadsTable = new CardTable(engine);
			favThreadsTable.init(CardTable.PageMode.SCROLL, CardTable.CardTableType.THREADS);
			favThreadsTable.disableAutoHeightFit(true);
		}
		return favThreadsTable;
	}

	/** Asks for the tiles the user liked; they arrive through onFavWallThreads. */
	void requestFavThreads() {
		engine.netManager.getFavoriteThreads();
	}

	/** Asks for (more of) the viewed tile's posts; they arrive through onNewThreadPosts. */
	void requestPosts(int fromOrderId) {
		if (focusThread != null) {
			engine.netManager.getThreadPosts(focusThread, fromOrderId, engine.netManager.getWallPageSize());
		}
	}

	// ---- from the game ----

	/** A page of the board's tiles; the flag is the server's end-of-list mark, as the table takes it. */
	public synchronized void onNewWallThreads(List<WallThread> threads, boolean reachedEnd) {
		allThreadsTable.onNewWallThreads(threads, reachedEnd);
		allThreadsTable.keepUpdatingUI();
		allThreadsTable.checkScrollCallbacks();
	}

	/** The liked tiles; clear starts the list over. */
	public synchronized void onFavWallThreads(List<WallThread> threads, boolean clear) {
		favTable();
		if (clear) {
			favThreadsTable.clear();
			favThreadsTable.open(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height - tabHeight);
		}
		// The liked tiles come in one go, so each batch is passed on as the end of the list.
		favThreadsTable.onNewWallThreads(threads, true);
		favThreadsTable.keepUpdatingUI();
	}

	/** Posts of the viewed tile; clear replaces the ones shown. */
	public synchronized void onNewThreadPosts(List<WallPost> newPosts, boolean clear) {
		// Clearing the pending flag lets the next draw ask for another page.
		threadPostsPending = false;
		if (clear) {
			posts.clear();
			expandedPost = null;
		}
		// An empty page, even a clearing one, marks the end; notifyOfLastPostRender stops asking
		// after that.
		postsEnd = newPosts.isEmpty();
		for (WallPost post : newPosts) {
			if (!posts.contains(post)) {
				posts.add(post);
			}
		}
		// Posts are kept in ascending order id, so index 0 is the earliest post and the last index
		// is the latest. Paging relies on this order.
		Collections.sort(posts, new Comparator<WallPost>() {
			@Override
			public int compare(WallPost a, WallPost b) {
				return a.getOrderId() - b.getOrderId();
			}
		});
		if (focusThread == null && posts.size() > 0) {
			focusThread = posts.get(0).getThread();
		}
		if (openFirstPostInNextGet && posts.size() > 0) {
			openFirstPostInNextGet = false;
			expandedPost = posts.get(0);
			engine.wallManager.setFocusWallPost(expandedPost);
		}
	}

	/** Liked posts, kept for the liked tab. */
	public synchronized void onFavThreadPosts(List<WallPost> newPosts) {
		favPosts.clear();
		favPosts.addAll(newPosts);
	}

	/** Responses to posts; each is put under its post. */
	public synchronized void onNewPostResponses(List<WallResponse> responses) {
		for (WallResponse response : responses) {
			WallPost post = response.getPost();
			// Responses without a post are dropped, and ones already listed are not added twice.
			if (post != null && !post.getResponses().contains(response)) {
				post.getResponses().add(response);
			}
		}
	}

	/** The new post (or response) is fetched with the posts again. */
	public void onSubmitPostSuccess() {
		threadPostsPending = true;
		requestPosts(0);
	}

	public void onSubmitResponseSuccess() {
		onSubmitPostSuccess();
	}

	/** The last post was drawn: the next page is asked for unless one is pending or none is left. */
	public void notifyOfLastPostRender(WallPost post) {
		if (!threadPostsPending && !postsEnd && post != null) {
			threadPostsPending = true;
			// The next page starts right after the last post; for example, after order 19 it
			// starts at 20.
			requestPosts(post.getOrderId() + 1);
		}
	}

	/** The first post was drawn: earlier posts are asked for when the list does not start at 0. */
	public void notifyOfFirstPostRender(WallPost post) {
		if (!threadPostsPending && post != null && post.getOrderId() > 0) {
			threadPostsPending = true;
			// Asks for the page ending at the first post. With a page size of 20, a first post at
			// order 35 asks from 15, and one at order 10 asks from 0.
			requestPosts(Math.max(0, post.getOrderId() - engine.netManager.getWallPageSize()));
		}
	}

	public void setThreadPostsPending(boolean pending) {
		threadPostsPending = pending;
	}

	/** Re-fits the tile tables to the current bounds (after a layout change). */
	public void resizeCardTable() {
		if (allThreadsTable == null) {
			return;
		}
		// Only tables that already hold cards are re-fitted; an empty table gets its bounds when
		// it is opened.
		if (allThreadsTable.hasCards) {
			allThreadsTable.getBounds().set(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height - tabHeight);
			allThreadsTable.openCards();
		}
		if (favThreadsTable != null && favThreadsTable.hasCards) {
			favThreadsTable.getBounds().set(currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height - tabHeight);
			favThreadsTable.openCards();
		}
	}

	/** Drops the board's tiles; the next look at the tiles tab fetches them again. */
	public void clearWallCardTable() {
		if (allThreadsTable != null) {
			allThreadsTable.clear();
		}
		firstWallGetOccurred = false;
	}

	/**
	 * A tile was tapped: it grows from its card (x, y, width, height) into the posts tab, which
	 * shows its posts.
	 */
	public void onThreadClicked(WallThread thread, float x, float y, float width, float height) {
		// Tapping the tile already shown keeps its posts, its open post and its paging state.
		if (thread != focusThread) {
			posts.clear();
			expandedPost = null;
			postsEnd = false;
			if (thread.getPosts() != null) {
				posts.addAll(thread.getPosts());
			}
		}
		focusThread = thread;
		// Resetting this makes the tab open from the top, not at a post asked for earlier.
		viewPostId = 0;
		animThread = thread;
		animFrom.set(x, y, width, height);
		animAge = 0;
		if (posts.isEmpty()) {
			threadPostsPending = true;
			requestPosts(0);
		}
		scheduleTabChange(tab3);
	}

	/**
	 * Shows the posts tab at the given post (0: from the top). A posts tab already shown loads again too, on the next
	 * frame, for the tile the caller puts in focus.
	 */
	public void viewThread(int postId) {
		viewPostId = postId;
		// Clearing the focus tab lets scheduleTabChange treat tab3 as new even while it is shown.
		focusTab = null;
		scheduleTabChange(tab3);
	}

	public void scheduleOpeningOfFirstPostInNextGet() {
		openFirstPostInNextGet = true;
	}

	/** Lights the tiles tab up briefly to draw the eye to it. */
	public void scheduleTabGlare() {
		glareAge = 0;
	}

	public void clearAnimThread() {
		animThread = null;
	}

	/** Posts show the tile's picture above them once the tile has finished growing into the tab. */
	public boolean getShouldSlideShowStickyPic() {
		return scroller == scroller3 && animThread == null;
	}

	// ---- drawing ----

	@Override
	public void render(SpriteBatch batch, float delta) {
		setScissorStencil(true);
		super.render(batch, delta);

		batch.begin();
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		for (Button b : tabs) {
			b.render(batch, delta);
			b.renderText(batch, engine.game.assetProvider.fontMain, 0.55f, engine.game.assetProvider.fontScaleMedium * 0.8f);
		}
		create.renderWithAlpha(batch, delta, alpha);
		boards.renderWithAlpha(batch, delta, alpha);

		// glareAge starts at GLARE_TIME, so nothing glares until scheduleTabGlare. The overlay
		// fades from alpha 0.5 to 0 over 0.8 s; at 0.4 s it is 0.25.
		if (glareAge < GLARE_TIME) {
			glareAge += delta;
			batch.setColor(1, 1, 1, 0.5f * (1 - glareAge / GLARE_TIME));
			batch.draw(engine.game.assetProvider.pane, tab1.drawBounds.x, tab1.drawBounds.y, tab1.drawBounds.width, tab1.drawBounds.height);
		}

		if (animThread != null) {
			animAge += delta;
			// t is clamped to 1, so a long frame ends the growth exactly on the content area,
			// which is the bounds below the tab row.
			float t = Math.min(1, animAge / ANIM_TIME);
			float ex = animFrom.x + (currentBounds.x - animFrom.x) * t;
			float ey = animFrom.y + (currentBounds.y - animFrom.y) * t;
			float ew = animFrom.width + (currentBounds.width - animFrom.width) * t;
			float eh = animFrom.height + (currentBounds.height - tabHeight - animFrom.height) * t;
			// The grey box fades from alpha 1 at t = 0 to 0.4 at t = 1.
			batch.setColor(0.2f, 0.2f, 0.2f, 1 - t * 0.6f);
			batch.draw(engine.game.assetProvider.pane, ex, ey, ew, eh);
			if (t >= 1) {
				// Ending the growth also lets the tile's picture show above the posts
				// (getShouldSlideShowStickyPic).
				animThread = null;
			}
		}
		// Resets the tint so later draws with this batch are not shaded.
		batch.setColor(1, 1, 1, 1);
		batch.end();
	}

	@Override
	public void onScrollerPreRenderCall(Scroller s, SpriteBatch batch, float delta, float offsetX, float alpha) {
	}

	@Override
	public synchronized void onScrollerRenderCall(Scroller s, SpriteBatch batch, float delta, float offsetX, float alpha) {
		if (s == scroller1) {
			allThreadsTable.render(batch, delta, offsetX, alpha);
		} else if (s == scroller2) {
			favTable().render(batch, delta, offsetX, alpha);
		} else if (s == scroller3) {
			renderPosts(s, batch, offsetX, alpha);
		}
	}

	/**
	 * Draws the viewed tile's name and message, then each post (author, text, reply count) and,
	 * under the open post, its responses. The total height sets how far the tab scrolls.
	 */
	void renderPosts(Scroller s, SpriteBatch batch, float offsetX, float alpha) {
		BitmapFont font = engine.game.assetProvider.fontMain;
		float pad = engine.mindim * 0.03f;
		float x = s.drawBounds.x + offsetX + pad;
		float width = s.drawBounds.width - pad * 2;
		// y grows upward, so adding scrollY moves the content up as the view scrolls down.
		float top = s.drawBounds.y + s.drawBounds.height + s.scrollY - pad;
		float y = top;

		if (focusThread != null) {
			y = drawText(batch, font, focusThread.getName(), x, y, width, engine.game.assetProvider.fontScaleLarge, Color.WHITE, alpha);
			y = drawText(batch, font, focusThread.getMessage(), x, y, width, engine.game.assetProvider.fontScaleSmall, Color.LIGHT_GRAY, alpha);
			y -= pad;
		}
		// Picture hit areas are rebuilt every frame, so taps only match pictures drawn in the last
		// frame.
		picAreas.clear();
		picPosts.clear();
		if (focusThread != null && getShouldSlideShowStickyPic()) {
			y = drawPic(batch, focusThread.getThreadFeatureImage(), null, x, y, width, alpha);
		}
		if (posts.isEmpty()) {
			String text = threadPostsPending ? engine.languageManager.getLang("GENERAL_LOADING") + "..." : "";
			y = drawText(batch, font, text, x, y, width, engine.game.assetProvider.fontScaleSmall, Color.GRAY, alpha);
		}

		// postAreas only ever grows; only its first posts.size() entries are current.
		while (postAreas.size() < posts.size()) {
			postAreas.add(new Rectangle());
		}
		for (int i = 0; i < posts.size(); i++) {
			WallPost post = posts.get(i);
			float postTop = y;
			String author = post.getCreator() != null ? post.getCreator().username : "";
			y = drawText(batch, font, author, x, y, width, engine.game.assetProvider.fontScaleSmall, Color.valueOf("09f1cd"), alpha);
			y = drawText(batch, font, post.getMessage(), x, y, width, engine.game.assetProvider.fontScaleSmall, Color.WHITE, alpha);
			y = drawPic(batch, post.getPostFeatureImage(), post, x, y, width * 0.4f, alpha);
			y = drawText(batch, font, post.getResponseCount() + " " + engine.languageManager.getLang("BOARD_POST_REPLIES"), x, y, width,
					engine.game.assetProvider.fontScaleXSmall, Color.GRAY, alpha);
			if (post == expandedPost) {
				for (WallResponse response : post.getResponses()) {
					String by = response.getCreator() != null ? response.getCreator().username + ": " : "";
					y = drawText(batch, font, by + response.getMessage(), x + pad * 2, y, width - pad * 2,
							engine.game.assetProvider.fontScaleXSmall, Color.LIGHT_GRAY, alpha);
					y = drawPic(batch, response.getResponseFeatureImage(), response, x + pad * 2, y, (width - pad * 2) * 0.4f, alpha);
				}
			}
			y -= pad;
			postAreas.get(i).set(x, y, width, postTop - y);
			batch.setColor(0.4f, 0.4f, 0.4f, alpha);
			batch.draw(engine.game.assetProvider.pane, x, y + pad * 0.5f, width, engine.mindim * 0.002f);
			batch.setColor(1, 1, 1, 1);

			// Scroll to the post asked for once it is laid out.
			if (viewPostId != 0 && post.getId() == viewPostId) {
				viewPostId = 0;
				// Scrolls by the distance between the top of the view and the post's top, then
				// clears viewPostId so this happens only once.
				s.scrollY += s.drawBounds.y + s.drawBounds.height - postTop;
			}
		}

		float height = top - y;
		// A change of 1 px or less is ignored so the pane is not padded again on every frame.
		if (Math.abs(height - postsHeight) > 1) {
			postsHeight = height;
			pane3.setPaddingYTop(postsHeight);
		}

		// Paging: the last post is on screen; earlier posts when the list starts later.
		if (!posts.isEmpty() && y > s.drawBounds.y) {
			notifyOfLastPostRender(posts.get(posts.size() - 1));
		}
		if (!posts.isEmpty()) {
			notifyOfFirstPostRender(posts.get(0));
		}
	}

	/** Draws a loaded picture below top at the given width and returns the y under it; a tap on it shows it large. */
	float drawPic(SpriteBatch batch, Cacheable image, Object owner, float x, float top, float width, float alpha) {
		if (image == null || !image.isLoaded || image.getRegion() == null) {
			return top;
		}
		// A ratio of 0 or below is drawn square. For example, width 400 at ratio 2 gives a height
		// of 200.
		float height = width / (image.widthOverHeight > 0 ? image.widthOverHeight : 1);
		batch.setColor(1, 1, 1, alpha);
		batch.draw(image.getRegion(), x, top - height, width, height);
		batch.setColor(1, 1, 1, 1);
		picAreas.add(new Rectangle(x, top - height, width, height));
		picPosts.add(owner);
		return top - height - engine.mindim * 0.012f;
	}

	/** Draws wrapped text below top and returns the y under it. Null or empty text takes no room. */
	float drawText(SpriteBatch batch, BitmapFont font, String text, float x, float top, float width, float scale, Color color, float alpha) {
		if (text == null || text.length() == 0) {
			return top;
		}
		font.getData().setScale(scale);
		font.setColor(color.r, color.g, color.b, color.a * alpha);
		layout.setText(font, text, font.getColor(), width, Align.left, true);
		font.draw(batch, layout, x, top);
		font.setColor(1, 1, 1, 1);
		// The spacing under each block is 1.2% of the short side, the same as under pictures.
		return top - layout.height - engine.mindim * 0.012f;
	}

	// ---- input ----

	@Override
	public void onScrollerUpdateInput(Scroller s, float delta) {
		if (s != scroller3) {
			return;
		}
		// Touch y is counted from the top of the screen; it is flipped to match drawing
		// coordinates.
		float y = engine.height - Gdx.input.getY();
		if (Gdx.input.justTouched()) {
			touchStartY = y;
			touchMoved = false;
		} else if (Gdx.input.isTouched()) {
			// A move beyond 3% of the short side (32.4 px at mindim 1080) makes the touch a drag,
			// not a tap.
			if (Math.abs(y - touchStartY) > engine.mindim * 0.03f) {
				touchMoved = true;
			}
		} else if (!touchMoved && touchStartY >= 0) {
			// A tap (released without dragging) on a post: the first tap opens its responses, a
			// tap on the open post answers it.
			float x = Gdx.input.getX();
			// Pictures are checked before posts, so a tap on a picture inside a post opens the
			// picture rather than the post. A null owner is the tile's own picture.
			for (int i = 0; i < picAreas.size(); i++) {
				if (picAreas.get(i).contains(x, touchStartY)) {
					Object owner = picPosts.get(i);
					if (owner instanceof WallResponse) {
						engine.wallManager.setFocusWallResponse((WallResponse) owner);
					} else if (owner != null) {
						engine.wallManager.setFocusWallPost((WallPost) owner);
					}
					engine.game.setFocusPhotoType(owner instanceof WallResponse ? AssetCacher.PhotoType.RESPONSE_FEATURE
							: owner != null ? AssetCacher.PhotoType.POST_FEATURE : AssetCacher.PhotoType.THREAD_FEATURE);
					engine.game.openFragment(EngineController.FragmentStateType.IMAGE_FOCUS, false);
					touchStartY = -1;
					return;
				}
			}
			for (int i = 0; i < posts.size() && i < postAreas.size(); i++) {
				// Post areas can lie outside the view, so the tap must also fall inside the
				// scroller.
				if (postAreas.get(i).contains(x, touchStartY) && s.drawBounds.contains(x, touchStartY)) {
					WallPost post = posts.get(i);
					engine.wallManager.setFocusWallPost(post);
					if (post == expandedPost) {
						openContentForm(EngineController.FragmentStateType.NEW_RESPONSE);
					} else {
						expandedPost = post;
					}
					break;
				}
			}
			touchStartY = -1;
		}
	}

	/** Opens a form for new board content; the content rules come first until agreed to. */
	void openContentForm(EngineController.FragmentStateType form) {
		if (engine.userPrefs.getHasAgreedToWallContentTerms()) {
			engine.game.openFragment(form, false);
		} else {
			((WallContentAgreementFragment) engine.game.getFragment(EngineController.FragmentStateType.WALL_CONTENT_AGREEMENT)).setNextForm(form);
			engine.game.openFragment(EngineController.FragmentStateType.WALL_CONTENT_AGREEMENT, false);
		}
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		for (Button b : tabs) {
			// Each branch returns, so one tap acts on one control only.
			if (b.checkInput()) {
				scheduleTabChange(b);
				return;
			}
		}
		if (create.checkInput()) {
			// On the posts tab the pencil makes a post; on either tile tab it makes a tile.
			openContentForm(scroller == scroller3 ? EngineController.FragmentStateType.NEW_POST : EngineController.FragmentStateType.NEW_THREAD);
			return;
		}
		if (boards.checkInput()) {
			engine.game.openFragment(EngineController.FragmentStateType.LEFT_MENU_BOARDS, false);
			return;
		}
		if (scroller == scroller1) {
			allThreadsTable.updateInput(delta);
		} else if (scroller == scroller2) {
			favTable().updateInput(delta);
		}
		if (scroller != null) {
			scroller.updateInput(delta);
		}
	}
}
