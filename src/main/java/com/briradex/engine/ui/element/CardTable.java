/*
 * Lays out a grid of room or thread cards inside a rectangle, animates its opening, and in SCROLL
 * mode drags it with touch and momentum while asking the engine's netManager for the next or
 * previous page of data. init must run before open, and open before render, updateInput or any
 * data callback, since they build the two card pools and compute card size, rows, columns and page
 * size. Incoming data reaches onNewWallThreads or onNewRoomGroups. In PAGE mode each batch swaps
 * the two pools and fills the new one from slot 0. In SCROLL mode hydrate methods place each item
 * in a ring of slots keyed by order id. render recomputes card positions from scrollTop only while
 * needsUiUpdate is set.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.cards.RoomGroupCard;
import com.briradex.engine.ui.cards.ThreadCard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class CardTable
{
	public enum CardTableType
	{
		ROOMS, THREADS
	}

	public enum PageMode
	{
		PAGE, SCROLL
	}
	/**
	 * Table rectangle in engine coordinates with y pointing up; touch points are tested against it
	 * after flipping the input y.
	 */
	public Rectangle bounds;

	public boolean hasCards;
	EngineController engine;
	/**
	 * The pool currently drawn and given input; it is either cardSet1 or cardSet2, and
	 * leavingCards is the other one.
	 */
	List<CardBase> cards;
	public float cardHeight;
	int rows;
	int columns;
	boolean timerUnhideAttempted;

	boolean scrollingLocked;
	boolean isOpen;
	boolean opening;
	float openTime;
	float openAge;
	public CardTableType tableType;
	Vector2 touch;
	Vector2 lastTouch;
	/**
	 * Y of the top of the content. It rests at the top edge of bounds and rises as the user drags
	 * up, and getCentY measures every card center down from it.
	 */
	float scrollTop;
	boolean touched;
	float xBuffer;
	float cardWidth;
	float extraYSpace;
	float extraXSpace;
	float yBuffer;
	Vector2 center;
	float openAlpha;
	int maxCards;
	/**
	 * Ring indices into cards holding the lowest and highest order ids placed in SCROLL mode;
	 * firstOrderId and lastOrderId are those ids, and both slots wrap at maxCards.
	 */
	int firstActiveSlot;
	int lastActiveSlot;
	int firstOrderId;
	int lastOrderId;

	float lastMomentum;
	float lastDragDelta;
	float secondLastDragDelta;
	float scrollDif;
	/**
	 * Set once a drag passes the threshold or momentum keeps the table moving; while set, cards
	 * receive no input in SCROLL mode.
	 */
	boolean scrollingSoLockOutInput;
	boolean autoScrolling;
	int maxActiveCards;
	public String onlineString;
	boolean hasBeenOpened;
	/**
	 * Set by keepUpdatingUI so the end of render leaves needsUiUpdate on for the following frame.
	 */
	boolean updateRequestedThisTick;
	float widthToHeightRatio;
	PageMode pageMode;
	float targetWidth;
	ListIterator<CardBase> renderIterator;
	/**
	 * After init each pool holds maxCards cards of the table's kind; cardsRecycled records which
	 * pool the next PAGE batch switches to.
	 */
	List<CardBase> cardSet1;
	List<CardBase> cardSet2;
	List<CardBase> leavingCards;
	boolean cardsRecycled;
	boolean needsUiUpdate;
	boolean waitingForThreadUpdates;
	boolean hidingMenu;
	float scrollingMenuAlpha;
	float scrollingMenuHideThresholder;
	int currentPageCards;
	/**
	 * Order id used with maxReached to stop scrolling and forward paging at the end of the data;
	 * open resets it to 0 and the forward data path only ever lowers it.
	 */
	int maxReachedAt;
	boolean maxReached;

	public float pageDirection;

	boolean initialized;

	boolean scrollRequestPending;

	boolean disableAutoHeightFit;

	boolean unhideOnTimer;
	float unhideTimerTime;
	float unhideTimerAge;

	boolean isUserFavedRoomList;

	boolean isUserTileCreatedList;

	public boolean isUserTileCreatedList()
	{
		return isUserTileCreatedList;
	}

	public void setIsUserTileCreatedList(boolean isUserTileCreatedList)
	{
		this.isUserTileCreatedList = isUserTileCreatedList;
	}

	public Rectangle getBounds()
	{
		return bounds;
	}

	public boolean isUserFavedRoomList()
	{
		return isUserFavedRoomList;
	}

	public void setIsUserFavedRoomList(boolean isUserFavedRoomList)
	{
		this.isUserFavedRoomList = isUserFavedRoomList;
	}

	/**
	 * Reads the ring slot of the highest placed order id from the current pool; that slot moves
	 * only through SCROLL-mode hydration, dropEndCard and clear.
	 */
	public CardBase getLastCard()
	{
		return cards.get(lastActiveSlot);
	}

	public CardTable(EngineController engine)
	{
		this.engine = engine;
	}

	/**
	 * The casts hold because init fills both pools of a ROOMS table with RoomGroupCard only.
	 */
	public void checkLikedButtons()
	{
		if (tableType == CardTableType.ROOMS)
		{
			for (CardBase card : cardSet1)
			{
				((RoomGroupCard)card).updateStarButtonDisplay();
			}
			for (CardBase card : cardSet2)
			{
				((RoomGroupCard)card).updateStarButtonDisplay();
			}
		}
	}

	/**
	 * Each loop iteration creates one card for each pool, so both pools end with maxCards entries.
	 * maxActiveCards is (int)(80 * 0.55f) = 44 for threads and (int)(130 * 0.55f) = 71 for rooms.
	 */
	public void init(PageMode pageMode, CardTableType tableType)
	{
		this.tableType = tableType;
		this.pageMode = pageMode;
		touch = new Vector2(0, 0);
		lastTouch = new Vector2(0, 0);
		this.initialized = true;
		this.widthToHeightRatio = 1f;
		this.pageDirection = 1f;

		cardSet1 = new ArrayList<>();
		cardSet2 = new ArrayList<>();

		bounds = new Rectangle(0, 0, 1, 1);

		if (tableType == CardTableType.THREADS)
		{
			maxCards = 80;
			maxActiveCards = (int) (maxCards * 0.55f);
			openTime = 0.4f;
			for(int i=0; i<maxCards; i++)
			{
				ThreadCard card = new ThreadCard(engine, this);
				card.init();
				cardSet1.add(card);
				ThreadCard card2 = new ThreadCard(engine, this);
				card2.init();
				cardSet2.add(card2);
			}
		}
		else if (tableType == CardTableType.ROOMS)
		{
			maxCards = 130;
			maxActiveCards = (int) (maxCards * 0.55f);
			openTime = 0.4f;
			widthToHeightRatio = 0.65f;
			onlineString = engine.languageManager.getLang("GENERAL_ONLINE");
			SmartLog.log("CardTable init() ROOMS maxCards: " + maxCards);
			for(int i=0; i<maxCards; i++)
			{
				RoomGroupCard card = new RoomGroupCard(engine, this);
				card.init();
				cardSet1.add(card);
				RoomGroupCard card2 = new RoomGroupCard(engine, this);
				card2.init();
				cardSet2.add(card2);
			}
		}
		cardsRecycled = false;
		// Start with cardSet1 in use, matching cardsRecycled false, so the first PAGE batch
		// switches to cardSet2.
		cards = cardSet1;
		leavingCards = cardSet2;
	}

	public void onFocused()
	{
		unhideMenu();
	}

	public EngineController getEngine ()
	{
		return engine;
	}

	public void setEngine (EngineController engine)
	{
		this.engine = engine;
	}

	public void lockScrolling ()
	{
		scrollingLocked = true;
	}

	/**
	 * Must follow init, since it writes into the bounds object that init creates. Bounds must be
	 * at least one card wide and tall, otherwise columns is 0 and the integer division in getCentX
	 * and getCentY throws.
	 */
	public void open(float x, float y, float width, float height)
	{
		hasBeenOpened = true;
		hasCards = false;
		maxReached = false;
		maxReachedAt = 0;
		scrollingMenuAlpha = 1.0f;
		hidingMenu = false;
		scrollingMenuHideThresholder = 0.0f;
		bounds.set(x, y, width, height);
		scrollTop = bounds.y + bounds.height;
		float aspectRatio = engine.width / engine.height;
		// Cards are 31% of the short screen side, or 47.5% on screens longer than 1.95:1 either
		// way. For example 1920x1080 gives 334.8 wide, and 2340x1080 (ratio 2.17) gives 513.
		cardWidth = Math.min(engine.width, engine.height) * 0.31f;
		if (aspectRatio > 1.95f || aspectRatio < 1.0f / 1.95f)
		{
			cardWidth = Math.min(engine.width, engine.height) * 0.475f;
		}
		cardHeight = cardWidth * widthToHeightRatio;
		if (tableType == CardTableType.THREADS)
		{
			// Rows and columns are floored over 96% of the bounds for threads and 90%/95% for
			// rooms. For example a 1900x1000 room table with 334.8x217.62 cards fits
			// floor(900/217.62) = 4 rows and floor(1805/334.8) = 5 columns.
			rows = (int) Math.floor((((bounds.height * 0.96f) / cardHeight)));
			columns = (int) Math.floor(((bounds.width * 0.96f) / cardWidth));
		}
		else if (tableType == CardTableType.ROOMS)
		{
			rows = (int) Math.floor((((bounds.height * 0.9f) / cardHeight)));
			columns = (int) Math.floor(((bounds.width * 0.95f) / cardWidth));
		}
		// One page is one screenful of cards, 20 in the example above; netManager receives this
		// page size here, and paging requests use it as their count.
		currentPageCards = rows * columns;
		engine.netManager.setWallPageSize(currentPageCards);
		opening = true;
		openAge = 0.0f;
		isOpen = false;
		needsUiUpdate = true;

		unhideTimerAge = 0.0f;
		unhideTimerTime = 1.0f;
		timerUnhideAttempted = false;

		openCards();
	}

	public void disableAutoHeightFit(boolean disable)
	{
		disableAutoHeightFit = disable;
	}

	public void openCards ()
	{
		int count = 0;
		// Leftover space is split into columns+1 and rows+1 equal gaps, so there is a margin on
		// both sides. For example 1900 - 5*334.8 = 226 gives xBuffer of about 37.67.
		extraXSpace = bounds.width - (cardWidth * (columns));
		extraYSpace = bounds.height - (cardHeight * (rows));
		xBuffer = extraXSpace / (columns+1);
		yBuffer = extraYSpace / (rows+1);


		// With scrolling locked, the vertical gap is a fixed 2.2% of the short side instead of the
		// fitted gap.
		if (scrollingLocked)
		{
			yBuffer = engine.mindim * 0.022f;
		}

		count = 0;
		for(CardBase card : cardSet1)
		{
			card.setSize(cardWidth, cardHeight);
			card.open();
			count++;
		}

		count = 0;
		for(CardBase card : cardSet2)
		{
			card.setSize(cardWidth, cardHeight);
			card.open();
			count++;
		}

	}

	/**
	 * Synchronized with updateInput and the data callbacks, so the pool swap and ring updates
	 * never happen in the middle of a frame's card loops.
	 */
	public synchronized void render(SpriteBatch batch, float delta, float posX, float finalAlpha)
	{
		if (opening)
		{
			updateOpen(delta);
			needsUiUpdate = true;
		}

		if (finalAlpha != 1.0f)
		{
			needsUiUpdate = true;
		}

		// Positions are rebuilt while opening, while fading (finalAlpha not 1) or after a scroll
		// or hydration. Clearing waitingForThreadUpdates here lets checkScrollRequests issue the
		// next page request once new data has been laid out.
		if (needsUiUpdate)
		{
			waitingForThreadUpdates = false;

			for(CardBase card : cards)
			{
				card.setCenterY(getCentY(card.getOrderId()));
				card.updateUIChange(delta, posX, finalAlpha);
			}
		}

		updateMenuHide(delta);

		for(CardBase card : leavingCards)
		{

		}

		// Bodies, then buttons, then text are drawn in three full passes, so every card's text
		// lands above every neighbouring card body.
		for(CardBase card : cards)
		{
			card.render(batch, delta, posX, finalAlpha);
		}

		for(CardBase card : cards)
		{
			card.renderButtons(batch, delta, posX, finalAlpha);
		}

		for(CardBase card : cards)
		{
			card.renderText(batch, delta, posX, finalAlpha);
		}

		// keepUpdatingUI during this frame keeps the flag set so the next frame also repositions.
		if (finalAlpha == 1.0f && !opening && !updateRequestedThisTick)
		{
			needsUiUpdate = false;
		}

		updateRequestedThisTick = false;
	}

	/**
	 * Alpha falls at 2 per second (0.5 s to hide) and rises at 4 per second (0.25 s to show),
	 * clamped to 0..1.
	 */
	private void updateMenuHide(float delta)
	{
		if (hidingMenu)
		{
			scrollingMenuAlpha -= (delta * 2.0f);
		}
		else
		{
			scrollingMenuAlpha += (delta * 4.0f);
		}
		if (scrollingMenuAlpha < 0.0f)
		{
			scrollingMenuAlpha = 0.0f;
		}
		else if (scrollingMenuAlpha > 1.0f)
		{
			scrollingMenuAlpha = 1.0f;
		}

		// If the menu is fully hidden and the table is idle, show it again after the timer
		if (!timerUnhideAttempted && scrollingMenuAlpha <= 0 && !autoScrolling && !touched)
		{
			// The idle time adds up across pauses and is reset only by hideMenu, so after open's 1
			// second of full hiding the menu reappears once per hide.
			unhideTimerAge += delta;
			if (unhideTimerAge > unhideTimerTime)
			{
				unhideMenu();
				timerUnhideAttempted = true;
			}
		}
	}

	public float getScrollingMenuAlpha() {
		return scrollingMenuAlpha;
	}

	/**
	 * openAge is clamped to openTime, so openAlpha ends at exactly 1. With openTime 0.4 it reads
	 * 0.5 at 0.2 s.
	 */
	private void updateOpen (float delta)
	{
		openAge += delta;
		if (openAge > openTime)
		{
			opening = false;
			isOpen = true;
			openAge = openTime;
		}
		openAlpha = openAge / openTime;
		width = openAlpha * engine.mindim * 0.28f;
	}

	float width;

	public synchronized void updateInput (float delta)
	{
		if (Gdx.input.justTouched())
		{
			SmartLog.log("CardTable detects touch down");
		}
		// PAGE mode has no scrolling, so cards always get input; in SCROLL mode the scroll step
		// runs first so a drag detected this frame already blocks card input.
		if (pageMode == PageMode.PAGE)
		{
			for (CardBase card : cards)
			{
				card.updateInput(delta);
			}
		}
		else
		{
			updateScroll(delta);

			if (!scrollingSoLockOutInput)
			{
				for(CardBase card : cards)
				{
					card.updateInput(delta);
				}
			}
		}
	}

	public boolean isMaxReached ()
	{
		return maxReached;
	}

	public void setMaxReached (boolean maxReached)
	{
		this.maxReached = maxReached;
	}

	/**
	 * Three branches run in turn: a new touch inside bounds starts a drag, a held touch moves the
	 * content, and release lets momentum run down. Clamps at both ends follow. Touches that start
	 * outside bounds leave touched false and never drag.
	 */
	private void updateScroll (float delta)
	{
		if (!scrollingLocked)
		{
			if (Gdx.input.justTouched() || (Gdx.input.isTouched() && !touched))
			{
				touched = true;
				// libGDX input y grows downward, so it is flipped against engine.height to match
				// bounds.
				touch.set(Gdx.input.getX(), engine.height - Gdx.input.getY());
				if (bounds.contains(touch))
				{
					scrollDif = 0;
					lastMomentum = 0;
					autoScrolling = false;
					touched = true;
				}
				else
				{
					touched = false;
				}
			}
			else if(Gdx.input.isTouched() && touched)
			{
				touch.set(Gdx.input.getX(), engine.height - Gdx.input.getY());
				// lastTouch was set at the end of the previous frame, so the first drag step is
				// measured from the touch-down point. Dragging up gives a positive dif, which
				// raises scrollTop and moves cards up.
				float dif = touch.y - lastTouch.y;
				doScrollAmt(dif);
				scrollDif += dif;
				// A drag counts as a scroll after 0.5% of the short side in total, 5.4 units on a
				// 1080-tall screen. Only the first time does the press on the card under the
				// finger get cancelled.
				if (Math.abs(scrollDif) > engine.mindim * .005f)
				{
					if (!scrollingSoLockOutInput)
					{
						cancelCardInput();
					}
					scrollingSoLockOutInput = true;

					// Momentum is the mean of the last three frame deltas, capped at ±7% of the
					// short side (75.6 for 1080).
					lastMomentum = (lastDragDelta + dif + secondLastDragDelta) / 3f;
					if (lastMomentum > engine.mindim * .07f)
					{
						lastMomentum = engine.mindim * .07f;
					}
					else if (lastMomentum < engine.mindim * -.07f)
					{
						lastMomentum = engine.mindim * -.07f;
					}
				}
				else
				{
					lastMomentum = 0;
				}
				secondLastDragDelta = lastDragDelta;
				lastDragDelta = dif;
			}
			else
			{
				if (touched || autoScrolling)
				{
					touched = false;
					// After release, momentum moves toward zero by 7% of the short side per
					// second, and each frame applies it unscaled by delta. A full 75.6 takes one
					// second to stop, and it halts below 0.1% of the short side.
					if (Math.abs(lastMomentum) > engine.mindim * .001f)
					{
						scrollingSoLockOutInput = true;
						if (lastMomentum > 0)
						{
							lastMomentum -= (engine.mindim * .07f * delta);
							if (lastMomentum < 0)
							{
								lastMomentum = 0;
							}
						}
						else
						{
							lastMomentum += (engine.mindim * .07f * delta);
							if (lastMomentum > 0)
							{
								lastMomentum = 0;
							}
						}
						doScrollAmt(lastMomentum);
						autoScrolling = true;
					}
					else
					{
						touched = false;
						lastMomentum = 0;
						autoScrolling = false;
					}
				}
				else
				{
					// Fully idle, so all drag state is reset and cards take input again.
					scrollingSoLockOutInput = false;
					touched = false;
					lastMomentum = 0;
					lastDragDelta = 0;
					secondLastDragDelta = 0;
					scrollDif = 0;
					autoScrolling = false;
				}
			}
			lastTouch.set(touch.x, touch.y);

			// Once the end of the data is placed, scrollTop is pulled back so the last card's
			// bounds y does not rise above one card height below the table top. Failures from
			// cards.get are swallowed.
			if (maxReached && lastOrderId >= maxReachedAt)
			{
				try
				{
					CardBase card = cards.get(lastActiveSlot);
					if (card.getBounds().y > bounds.y + bounds.height - cardHeight)
					{
						scrollTop -= card.getBounds().y - (bounds.y + bounds.height - cardHeight);
					}
				}
				catch(Exception e)
				{

				}
			}
			// The first row cannot be pulled below its rest position at the top edge.
			if (scrollTop < bounds.y + bounds.height)
			{
				scrollTop = bounds.y + bounds.height;
			}
		}
	}

	/**
	 * Linear search of the current pool; returns null when no card carries that order id.
	 */
	private CardBase getCardByOrderId(int orderId)
	{
		Iterator<CardBase> iterator = cards.iterator();
		while (iterator.hasNext())
		{
			CardBase card = iterator.next();
			if (card.getOrderId() == orderId)
			{
				return card;
			}
		}
		return null;
	}

	/**
	 * For example with bounds.height 1000, scrollTop 1003 reports not scrolled and 1003.5 reports
	 * scrolled.
	 */
	public boolean hasTableBeenScrolled ()
	{
		if (scrollTop <= bounds.height + 3)
		{
			return false;
		}
		return true;
	}

	/**
	 * Every scroll step moves the content, may request a page and forces repositioning on the next
	 * render.
	 */
	private void doScrollAmt (float amt)
	{
		scrollTop += amt;

		checkScrollRequests(amt);

		needsUiUpdate= true;

		// Upward movement accumulates, and after 10% of the short side (108 for 1080) the menu
		// hides. Any downward step resets the count and shows it again.
		scrollingMenuHideThresholder += amt;
		if (amt < 0)
		{
			scrollingMenuHideThresholder = 0.0f;
			unhideMenu();
		}
		else if (scrollingMenuHideThresholder > engine.mindim * 0.1f && !hidingMenu)
		{
			hideMenu();
		}
	}

	private void unhideMenu() {
		hidingMenu = false;
	}

	private void hideMenu() {
		hidingMenu = true;
		unhideTimerAge = 0.0f;
		timerUnhideAttempted = false;
	}

	/**
	 * Only the first card containing the touch point is cancelled.
	 */
	private void cancelCardInput ()
	{
		for(CardBase card : cards)
		{
			if (card.getBounds().contains(touch.x, touch.y))
			{
				card.cancelDepressedInput();
				break;
			}
		}
	}

	/**
	 * At most one request is in flight: scrollRequestPending clears when data arrives, and
	 * waitingForThreadUpdates clears on the next repositioning render. The amount argument is not
	 * read.
	 */
	private void checkScrollRequests(float amt)
	{
		if (!waitingForThreadUpdates && !scrollRequestPending )
		{
			// For bounds y 0 and height 1000, earlier items are requested while the first card's
			// center is below 1700, and later ones while the last card's center is above -700. The
			// earlier page wins when both hold.
			if (cards.get(firstActiveSlot).center.y < bounds.y + bounds.height * 1.7f && firstOrderId > 0)
			{
				SmartLog.log("CardTable checkScrollRequests HIT pagePrevious");
				pagePreviousTiles();
				scrollRequestPending = true;
			}
			else if (cards.get(lastActiveSlot).center.y > bounds.y - bounds.height * 0.7f)
			{
				if (!maxReached || maxReachedAt > lastOrderId)
				{
					SmartLog.log("CardTable checkScrollRequests HIT pageForward");
					pageForwardTiles();
					scrollRequestPending = true;
				}
			}
		}
	}

	/**
	 * When first and last ids are equal, as after clear with both 0, the request starts at
	 * lastOrderId itself; otherwise it starts one past it.
	 */
	public void pageForwardTiles()
	{
		pageDirection = 1.0f;
		if (tableType==CardTableType.THREADS)
		{
			if (isUserTileCreatedList())
			{
				if (getFirstActiveOrderId()==getLastActiveOrderId()) {
					engine.netManager.getUserCreatedThreads(getLastActiveOrderId());
				} else {
					engine.netManager.getUserCreatedThreads(getLastActiveOrderId() + 1);
				}
			}
			else
			{
				if (getFirstActiveOrderId()==getLastActiveOrderId()) {
					engine.netManager.getTopThreads(engine.wallManager.getFocusRoomGroup(), getLastActiveOrderId(), getCurrentPageCards());
				} else {
					engine.netManager.getTopThreads(engine.wallManager.getFocusRoomGroup(), getLastActiveOrderId() + 1, getCurrentPageCards());
				}
			}
		}
		else if (tableType==CardTableType.ROOMS)
		{
			// Faved room lists are not paged; marking the end stops further forward requests.
			if (isUserFavedRoomList)
			{
				setMaxReached(true);
			}
			else
			{
				if (getFirstActiveOrderId()==getLastActiveOrderId()) {
					engine.netManager.getTopRoomGroupsCG(getLastActiveOrderId(), getCurrentPageCards());
				} else {
					engine.netManager.getTopRoomGroupsCG(getLastActiveOrderId() + 1, getCurrentPageCards());
				}
			}
		}
	}

	/**
	 * The start is a page back, clamped at 0, and the count covers only the gap. For example first
	 * id 15 with a page of 20 asks for 15 items from 0. Faved room lists are left unchanged.
	 */
	public void pagePreviousTiles()
	{
		if (tableType==CardTableType.THREADS)
		{
			if (isUserTileCreatedList())
			{
				pageDirection = -1.0f;
				int from = getFirstActiveOrderId() - getCurrentPageCards();
				if (from < 0)
				{
					from = 0;
				}
				int cardAmt = getFirstActiveOrderId() - from;
				engine.netManager.getUserCreatedThreads(from);
			}
			else
			{
				pageDirection = -1.0f;
				int from = getFirstActiveOrderId() - getCurrentPageCards();
				if (from < 0)
				{
					from = 0;
				}
				int cardAmt = getFirstActiveOrderId() - from;
				engine.netManager.getTopThreads(engine.wallManager.getFocusRoomGroup(), from, cardAmt);
			}
		}
		else if (tableType==CardTableType.ROOMS && !isUserFavedRoomList)
		{
			pageDirection = -1.0f;
			int from = getFirstActiveOrderId() - getCurrentPageCards();
			if (from < 0)
			{
				from = 0;
			}
			int cardAmt = getFirstActiveOrderId() - from;
			engine.netManager.getTopRoomGroupsCG(from, cardAmt);
		}
	}

	/**
	 * Clears the pending request but sets waitingForThreadUpdates, which holds off further
	 * requests until render repositions. An empty list returns after that, keeping the end flag.
	 */
	public synchronized void onNewWallThreads(List<WallThread> threads, boolean reachedEnd)
	{
		setMaxReached(reachedEnd);
		this.scrollRequestPending= false;
		waitingForThreadUpdates = true;

		if (threads.size() < 1)
		{
			SmartLog.log("CardTable onNewWallThreads() list empty, returning");
			return;
		}

		hasCards = true;

		// PAGE mode: active cards leave, the pools swap, and the new pool's first threads.size()
		// cards are activated in list order. Its remaining cards are deactivated, and threads
		// beyond maxCards are ignored.
		if (pageMode== PageMode.PAGE)
		{
			int count = 0;
			for(CardBase card : cards)
			{
				if (card.isActive()) {
					card.leave();
				}
				count++;
			}

			if (cardsRecycled)
			{
				cards = cardSet1;
				leavingCards = cardSet2;
				cardsRecycled = !cardsRecycled;
			}
			else
			{
				cards = cardSet2;
				leavingCards = cardSet1;
				cardsRecycled = !cardsRecycled;
			}

			if (tableType== CardTableType.THREADS)
			{
				int cardCounter = 0;
				for(CardBase card : cards)
				{
					ThreadCard tc = (ThreadCard)card;
					if (cardCounter < threads.size())
					{
						tc.activate(threads.get(cardCounter));
					}
					else
					{
						card.deActivate();
					}
					cardCounter++;
				}
			}
		}
		else
		{
			// A batch that starts before firstOrderId is placed in reverse, so each item extends
			// the front by one slot and trims the back one card at a time.
			if (threads.get(0).getOrderId() < firstOrderId)
			{
				ListIterator<WallThread> li = threads.listIterator(threads.size());
				// Iterate in reverse.
				while(li.hasPrevious()) {
					WallThread wt = li.previous();
					hydrateScrollingThreadCard(wt);
				}
			}
			else
			{
				ListIterator<WallThread> li = threads.listIterator(0);
				while(li.hasNext()) {
					WallThread wt = li.next();
					hydrateScrollingThreadCard(wt);
					if (lastOrderId < maxReachedAt)
					{
						maxReachedAt = lastOrderId;
					}
				}
			}
		}
	}

	/**
	 * Same flow as onNewWallThreads, for room groups and RoomGroupCard.
	 */
	public synchronized void onNewRoomGroups(List<RoomGroupCG> roomGroups, boolean reachedEnd)
	{
		SmartLog.logStackTrace("CardTable onNewRoomGroups TRACE:");
		SmartLog.log("CardTable onNewRoomGroups, cards size: " + roomGroups.size());
		setMaxReached(reachedEnd);
		this.scrollRequestPending= false;
		waitingForThreadUpdates = true;

		if (roomGroups.size() < 1)
		{
			SmartLog.log("CardTable onNewWallThreads() list empty, returning");
			return;
		}

		hasCards = true;

		if (pageMode== PageMode.PAGE)
		{
			int count = 0;
			for(CardBase card : cards)
			{
				if (card.isActive()) {
					card.leave();
				}
				count++;
			}

			if (cardsRecycled)
			{
				cards = cardSet1;
				leavingCards = cardSet2;
				cardsRecycled = !cardsRecycled;
			}
			else
			{
				cards = cardSet2;
				leavingCards = cardSet1;
				cardsRecycled = !cardsRecycled;
			}

			if (tableType== CardTableType.ROOMS)
			{
				int cardCounter = 0;
				for(CardBase card : cards)
				{
					RoomGroupCard roomGroupCard = (RoomGroupCard)card;
					if (cardCounter < roomGroups.size())
					{
						roomGroupCard.activate(roomGroups.get(cardCounter));
					}
					else
					{
						card.deActivate();
					}
					cardCounter++;
				}
			}
		}
		else
		{
			if (roomGroups.get(0).getOrderId() < firstOrderId)
			{
				SmartLog.log("CardTable onNewWallThreads() SCROLLING BACKWARDS");
				ListIterator<RoomGroupCG> li = roomGroups.listIterator(roomGroups.size());
				// Iterate in reverse.
				while(li.hasPrevious()) {
					RoomGroupCG roomGroup = li.previous();
					hydrateScrollingRoomGroupCard(roomGroup);
				}
			}
			else
			{
				SmartLog.log("CardTable onNewWallThreads() SCROLLING FORWARDS");
				ListIterator<RoomGroupCG> li = roomGroups.listIterator(0);
				while(li.hasNext()) {
					RoomGroupCG roomGroup = li.next();
					hydrateScrollingRoomGroupCard(roomGroup);
					if (lastOrderId < maxReachedAt)
					{
						maxReachedAt = lastOrderId;
					}
				}
			}
		}
	}

	/**
	 * Maps an order id to a slot in the ring. Earlier ids move firstActiveSlot back, later ids
	 * move lastActiveSlot forward, and ids inside the range reuse their slot. One card at the far
	 * end is dropped when the span exceeds maxActiveCards.
	 */
	private void hydrateScrollingThreadCard (WallThread wt)
	{
		CardBase card;
		if (wt.getOrderId() < firstOrderId)
		{
			int backSlots = firstOrderId - wt.getOrderId();
			// For example with maxCards 80, firstActiveSlot 0 and firstOrderId 40, item 38 gives
			// backSlots 2 and slot 78.
			firstActiveSlot -= backSlots;
			if (firstActiveSlot < 0)
			{
				firstActiveSlot = maxCards + firstActiveSlot;
			}
			card = cards.get(firstActiveSlot);
			firstOrderId = wt.getOrderId();

			if (lastOrderId - firstOrderId > maxActiveCards)
			{
				dropEndCard(cards.get(lastActiveSlot));
			}
		}
		else if (wt.getOrderId() > lastOrderId)
		{
			// For example slot 79 holding id 50 and item 53 gives 82, which wraps to slot 2.
			lastActiveSlot = (wt.getOrderId() - lastOrderId) + lastActiveSlot;
			if (lastActiveSlot >= maxCards)
			{
				lastActiveSlot = lastActiveSlot - maxCards;
			}
			card = cards.get(lastActiveSlot);
			lastOrderId = wt.getOrderId();

			if (lastOrderId - firstOrderId > maxActiveCards)
			{
				dropBeginningCard(cards.get(firstActiveSlot));
			}
		}
		else
		{
			// For example first slot 78 with id 38 and item 40 gives 80, past the end, so the slot
			// is counted back from lastActiveSlot instead.
			int index = firstActiveSlot + (wt.getOrderId() - firstOrderId);
			if (index > maxCards-1 || index < 0)
			{
				index = lastActiveSlot - (lastOrderId - wt.getOrderId());
			}
			card = cards.get(index);
		}

		// A reused slot may still hold older data, so it is released before the new item is bound
		// and placed at its grid position.
		if (card.isActive())
		{
			card.deActivate();
		}
		card.setCenter(getCentX(wt.getOrderId()), getCentY(wt.getOrderId()));
		((ThreadCard)card).activate(wt);
		keepUpdatingUI();
	}

	/**
	 * Same ring placement as hydrateScrollingThreadCard, binding RoomGroupCard.
	 */
	private void hydrateScrollingRoomGroupCard (RoomGroupCG roomGroup)
	{
		CardBase card;
		if (roomGroup.getOrderId() < firstOrderId)
		{
			int backSlots = firstOrderId - roomGroup.getOrderId();
			firstActiveSlot -= backSlots;
			if (firstActiveSlot < 0)
			{
				firstActiveSlot = maxCards + firstActiveSlot;
			}
			card = cards.get(firstActiveSlot);
			firstOrderId = roomGroup.getOrderId();

			if (lastOrderId - firstOrderId > maxActiveCards)
			{
				dropEndCard(cards.get(lastActiveSlot));
			}
		}
		else if (roomGroup.getOrderId() > lastOrderId)
		{
			lastActiveSlot = (roomGroup.getOrderId() - lastOrderId) + lastActiveSlot;
			if (lastActiveSlot >= maxCards)
			{
				lastActiveSlot = lastActiveSlot - maxCards;
			}
			card = cards.get(lastActiveSlot);
			lastOrderId = roomGroup.getOrderId();

			if (lastOrderId - firstOrderId > maxActiveCards)
			{
				dropBeginningCard(cards.get(firstActiveSlot));
			}
		}
		else
		{
			int index = firstActiveSlot + (roomGroup.getOrderId() - firstOrderId);
			if (index > maxCards-1 || index < 0)
			{
				index = lastActiveSlot - (lastOrderId - roomGroup.getOrderId());
			}
			card = cards.get(index);
		}

		if (card.isActive())
		{
			card.deActivate();
		}
		card.setCenter(getCentX(roomGroup.getOrderId()), getCentY(roomGroup.getOrderId()));
		((RoomGroupCard)card).activate(roomGroup);
		keepUpdatingUI();
	}

	/**
	 * The column is orderId % columns. For example bounds.x 10, cardWidth 334.8, xBuffer 37.67 and
	 * id 7 in 5 columns sits in column 2 at about 960.01.
	 */
	private float getCentX (int orderId)
	{
		float x = bounds.x;
		x += cardWidth * .5f;
		x += xBuffer;
		x += (orderId % columns) * (cardWidth + xBuffer);
		return x;
	}

	/**
	 * The row is orderId / columns, so rows are fixed in content space and only scrollTop moves
	 * them. For example scrollTop 1000, cardHeight 217.62, yBuffer 20 and id 7 in 5 columns gives
	 * about 633.57.
	 */
	private float getCentY (int orderId)
	{

		float y = scrollTop;
		y -= cardHeight * .5f;
		y -= yBuffer;
		y -= (orderId / columns) * (cardHeight + yBuffer);
		return y;
	}

	/**
	 * Shrinks the front of the ring by one id and one slot, wrapping the slot to 0 at maxCards.
	 */
	private void dropBeginningCard (CardBase card)
	{
		card.leave();
		firstOrderId++;
		firstActiveSlot++;
		if (firstActiveSlot >= maxCards)
		{
			firstActiveSlot = 0;
		}
	}

	/**
	 * Shrinks the back of the ring by one id and one slot, wrapping the slot to maxCards-1 below
	 * 0.
	 */
	private void dropEndCard (CardBase card)
	{
		card.leave();
		lastOrderId--;
		lastActiveSlot--;
		if (lastActiveSlot < 0)
		{
			lastActiveSlot = maxCards-1;
		}
	}

	public int getCurrentPageCards() {
		return currentPageCards;
	}

	public void setCurrentPageCards(int currentPageCards) {
		this.currentPageCards = currentPageCards;
	}

	/**
	 * Forces repositioning for this frame and the next, since render clears
	 * updateRequestedThisTick at the end of each frame.
	 */
	public void keepUpdatingUI() {
		needsUiUpdate= true;
		updateRequestedThisTick = true;
	}

	/**
	 * Does nothing until both init and open have run. It then deactivates both pools, restarts the
	 * ring at slot 0 and id 0, and resizes the cards.
	 */
	public synchronized void clear()
	{
		if (initialized && hasBeenOpened)
		{
			for(CardBase card : cardSet1)
			{
				card.deActivate();
			}

			for(CardBase card : cardSet2)
			{
				card.deActivate();
			}

			cards = cardSet1;
			leavingCards = cardSet2;

			firstActiveSlot = 0;
			lastActiveSlot = 0;
			firstOrderId = 0;
			lastOrderId = 0;

			openCards();
		}
	}

	public PageMode getPageMode() {
		return pageMode;
	}

	public void setPageMode(PageMode pageMode) {
		this.pageMode = pageMode;
	}

	public int getFirstActiveOrderId()
	{
		return firstOrderId;
	}

	public int getLastActiveOrderId()
	{
		return lastOrderId;
	}

	/**
	 * Runs the paging check without moving the table.
	 */
	public void checkScrollCallbacks() {
		checkScrollRequests(-0.0001f);
	}
}
