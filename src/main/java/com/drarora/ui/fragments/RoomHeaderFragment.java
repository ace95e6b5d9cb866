/*
 * Draws and drives the room header: a room button showing the current room's name and user count,
 * or "Choose Room", with three toggle tabs beneath it (activity, chat and board) that switch the
 * engine state. init builds the buttons, plus separate shrinkable caption labels when the language
 * is not English. resize measures the room text with the shared main font and lays out the label
 * and tabs for landscape or portrait. render highlights the tab that matches the engine state,
 * polls for room changes through updateLabelChecker (which calls resize) and draws everything.
 * updateInput sends taps to the room list or to state transitions.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Scroller;

public class RoomHeaderFragment extends FragmentBase {

    //----Elements---
    Button roomLabel;
    /**
     * Three toggle tabs laid out side by side under roomLabel: activity on the left, room (chat)
     * in the middle, wall (board) on the right.
     */
    Button wallTab;
    Button roomTab;
    Button activityTab;

    /**
     * Created only for non-English languages; resize and render touch them only in their
     * non-English branches, so they stay null otherwise.
     */
    Label roomTabLabel;
    Label wallTabLabel;
    Label activityTabLabel;

    /**
     * Text drawn inside roomLabel and measured in resize; its width decides the room label's
     * width.
     */
    String currentLabel;
    /**
     * Reused layout object for measuring currentLabel without allocating each resize.
     */
    GlyphLayout labelBounds;
    /**
     * Main-font scale chosen in resize; render reapplies it every frame because the font's scale
     * is shared state on fontMain.
     */
    float fontScale;
    /**
     * Seconds accumulated by updateLabelChecker; labelCheckerMax is the polling interval used
     * while no room label is shown.
     */
    float labelCheckerAge;
    float labelCheckerMax;
    /**
     * True only when checkRoomLabelChange found a current room, its server room and a valid room
     * state.
     */
    boolean showRoomLabel;
    /**
     * Reset to false by every resize, so tabs are drawn and take input after the first layout.
     */
    boolean hideTabs;
    boolean thisResizeFromRoomChange;
    /**
     * Guards the single delayed label check that follows a room join while the room label is
     * shown.
     */
    boolean roomHasHadInitialDelayedResize;
    /**
     * Lighter than libGDX DARK_GRAY (about 0.25 grey), so the selected tab stands out from the
     * other two.
     */
    Color highlightedTabColor;
    Scroller dummyScroller;

    public RoomHeaderFragment(EngineController engine, EngineController.FragmentStateType stateType) {
        super(engine, stateType);
    }

    @Override
    public void init() {
        super.init();

        // Non-English tab captions are drawn by separate labels that can shrink to fit
        if (!engine.languageManager.isEnglish()) {
            wallTabLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium*.9f);
            wallTabLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
            wallTabLabel.setColor(Color.WHITE);
            wallTabLabel.setSingleLine(true);
            wallTabLabel.setAlign(Align.left);
            wallTabLabel.setCenterVertically(true);

            roomTabLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium*.9f);
            roomTabLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
            roomTabLabel.setColor(Color.WHITE);
            roomTabLabel.setSingleLine(true);
            roomTabLabel.setAlign(Align.left);
            roomTabLabel.setCenterVertically(true);

            activityTabLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium*.9f);
            activityTabLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
            activityTabLabel.setColor(Color.WHITE);
            activityTabLabel.setSingleLine(true);
            activityTabLabel.setAlign(Align.left);
            activityTabLabel.setCenterVertically(true);
        }


        // Unit bounds are placeholders; resize gives every button its real position and size.
        roomLabel = new Button(engine, 0,0,1,1, false);
        roomLabel.setTexture(engine.game.assetProvider.roomTitleBack);
        roomLabel.setIcon(engine.game.assetProvider.roomHome);
        roomLabel.setIconShrinker(.2f);
        roomLabel.setIgnoreIconForText(false);
        roomLabel.setColor(new Color(1,1,1,1));
        roomLabel.setColorDepressed(new Color(.35f,.35f,.35f,1f));
        roomLabel.setWobbleReact(true);
        roomLabel.setTextAlignment(Align.topLeft);

        roomLabel.setSound(engine.game.assetProvider.buttonSound);

        // All three tab captions share this scale, matching the non-English labels' starting
        // scale.
        float headerFontScale = engine.game.assetProvider.fontScaleMedium * .9f;

        wallTab = new Button(engine, 0, 0, 1, 1, false);
        wallTab.setTexture(engine.game.assetProvider.buttonShaded);
        wallTab.setIcon(engine.game.assetProvider.boardIcon);
        wallTab.setColor(Color.DARK_GRAY);
        wallTab.setColorDepressed(new Color(.41f,.41f,.41f,1f));
        wallTab.setWobbleReact(true);
        wallTab.setSound(engine.game.assetProvider.buttonSound);
        wallTab.setIgnoreIconForText(true);
        wallTab.setLabel(engine.languageManager.getLang("MENU_TOP_BOARD"),engine.game.assetProvider.fontMain,headerFontScale);
        wallTab.setTogglable(true);
        // English tabs place icon and centred text themselves and are drawn with renderAuto; other
        // languages keep left-aligned text and a positive icon shrink, and draw their captions
        // through the separate labels.
        if (engine.languageManager.isEnglish()) {
            wallTab.setTextAlignment(Align.center);
            wallTab.setAutoPlacement(true);
            wallTab.setIconShrinker(-.13f);
        } else {
            wallTab.setTextAlignment(Align.left);
            wallTab.setIconShrinker(.13f);
        }

        roomTab = new Button(engine, 0, 0, 1, 1, false);
        roomTab.setTexture(engine.game.assetProvider.buttonShaded);
        roomTab.setIcon(engine.game.assetProvider.chatChat);
        roomTab.setColor(Color.DARK_GRAY);
        roomTab.setColorDepressed(new Color(.41f,.41f,.41f,1f));
        roomTab.setWobbleReact(true);
        roomTab.setSound(engine.game.assetProvider.buttonSound);
        roomTab.setIgnoreIconForText(true);
        roomTab.setLabel(engine.languageManager.getLang("MENU_TOP_CHAT"),engine.game.assetProvider.fontMain,headerFontScale);
        roomTab.setTogglable(true);
        if (engine.languageManager.isEnglish()) {
            roomTab.setTextAlignment(Align.center);
            roomTab.setAutoPlacement(true);
            roomTab.setIconShrinker(-.2f);
        } else {
            roomTab.setTextAlignment(Align.left);
            roomTab.setIconShrinker(.13f);
        }
        // Lets the bubble guide point at the chat tab, with a small offset proportional to the
        // screen's smaller dimension.
        roomTab.registerWithBubble(BubbleGuide.BubbleType.CHAT_TAB, -1);
            engine.bubbleGuide.adjustButton( BubbleGuide.BubbleType.CHAT_TAB, -1, engine.mindim*.02f, engine.mindim*.01f, 0, 0);

        activityTab = new Button(engine, 0, 0, 1, 1, false);
        activityTab.setTexture(engine.game.assetProvider.buttonShaded);
        activityTab.setIcon(engine.game.assetProvider.feedBell);
        activityTab.setColor(Color.DARK_GRAY);
        activityTab.setColorDepressed(new Color(.41f,.41f,.41f,1f));
        activityTab.setWobbleReact(true);
        activityTab.setSound(engine.game.assetProvider.buttonSound);        activityTab.setLabel(engine.languageManager.getLang("MENU_TOP_FEED"),engine.game.assetProvider.fontMain,headerFontScale);
        activityTab.setTogglable(true);
        if (engine.languageManager.isEnglish()) {
            activityTab.setTextAlignment(Align.center);
            activityTab.setAutoPlacement(true);
            activityTab.setIconShrinker(-.13f);
        } else {
            activityTab.setTextAlignment(Align.left);
            activityTab.setIconShrinker(.13f);
        }
        highlightedTabColor = new Color(.4f, .4f, .4f, 1f);
        activityTab.registerWithBubble(BubbleGuide.BubbleType.FEED_TAB, -1);
        engine.bubbleGuide.adjustButton( BubbleGuide.BubbleType.FEED_TAB, -1, engine.mindim*.02f, engine.mindim*.01f, 0, 0);


        labelBounds = new GlyphLayout();
        // Shown until the first checkRoomLabelChange replaces it with the room text or "Choose
        // Room".
        currentLabel = "Loading...";
        labelCheckerAge = 0;
        // While no room is shown, the label is re-checked every 0.1 seconds.
        labelCheckerMax = .1f;

        roomHasHadInitialDelayedResize = false;

        // Only an initial state; render clears depressed on all tabs every frame.
        roomTab.depressed = true;

        dummyScroller = new Scroller(engine);
    }

    @Override
    public void open(boolean force) {
        super.open(force);
        // Lays out again on every open so positions reflect the current screen size and label
        // text.
        resize();
    }


    /**
     * Two modes. With a room shown, the check runs once, when the age first passes 0.12 s after a
     * join reset. Without one, it polls every labelCheckerMax seconds, subtracting rather than
     * zeroing to keep the remainder, e.g. age 0.13 triggers a check and leaves 0.03.
     */
    private void updateLabelChecker(float deltaTime) {
        if (showRoomLabel) {
            labelCheckerAge += deltaTime;
            if (labelCheckerAge > .12f && !roomHasHadInitialDelayedResize) {
                checkRoomLabelChange();
                roomHasHadInitialDelayedResize = true;
            }
        } else {
            labelCheckerAge += deltaTime;
            if (labelCheckerAge > labelCheckerMax) {
                checkRoomLabelChange();
                labelCheckerAge -= labelCheckerMax;
            }
        }
    }

    /**
     * Rebuilds the label text from room state, e.g. room "Lobby" with 12 users and capacity 50
     * gives "Lobby 12/50". Then it always calls resize, because the text width drives the whole
     * layout.
     */
    public void checkRoomLabelChange() {
        showRoomLabel = false;
        if (engine.roomManager.getCurrentRoom() != null && engine.roomManager.getCurrentRoom().getRoomSfs() != null && engine.roomManager.inValidRoom()) {
            showRoomLabel = true;
        }

        if (showRoomLabel) {
            String expString = engine.roomManager.getCurrentRoom().getName() + " " + engine.roomManager.getCurrentRoom().getUserCount(true) + "/" + engine.roomManager.getCurrentRoom().getRoomSfs().getCapacity();
            if (!currentLabel.equals(expString)) {
                currentLabel = expString;
            }
        } else {
            currentLabel = "Choose Room";
        }

        thisResizeFromRoomChange = true;
        resize();
    }

    /**
     * Does nothing until the fragment is initialized, since every button is created in init.
     */
    public void resize() {
        if (initialized) {

            // Height of one header row; the room label and the tab row each use it, so the
            // fragment is two rows tall.
            float heightEstimate = engine.mindim * .078f;

            fontScale = engine.game.assetProvider.fontScaleSmall * 1;

            roomLabel.sizeIcon();

            // fontMain's scale is shared, so it must be set before measuring, or the width would
            // follow whatever scale was last applied.
            engine.game.assetProvider.fontMain.getData().setScale(fontScale);

            // Wrap width is the full screen width, so the text wraps only if wider than the
            // screen.
            labelBounds.setText(engine.game.assetProvider.fontMain, currentLabel, Color.WHITE, engine.width, Align.left, true);
            // Label width is text plus icon plus a 4.8% padding, e.g. mindim 1000, text 300 and
            // icon 60 give 408.
            float widthCombo = labelBounds.width + roomLabel.getIconBounds().width + engine.mindim * .048f;

            // Width of the top-right menu fragment, used to shift a wide label left so it avoids
            // that button.
            float moreButtonWidth = engine.game.getFragment(EngineController.FragmentStateType.TOP_RIGHT_LINE_MENU).getCurrentBounds().width;


            // Landscape centres the label at 75% of the width. If it is wider than half the screen
            // minus the menu width, it moves left by half the menu width; e.g. width 2000, menu
            // 100 and label 408 fit, so x is 1500 − 204 = 1296.
            if (engine.landscape) {
                //Label
                if (widthCombo > engine.width * .5f-moreButtonWidth) {
                    roomLabel.set(engine.width * .75f - widthCombo * .5f-moreButtonWidth*.5f, engine.height * 1f - heightEstimate, widthCombo, heightEstimate, false);
                } else {
                    roomLabel.set(engine.width * .75f - widthCombo * .5f, engine.height * 1f - heightEstimate, widthCombo, heightEstimate, false);
                }

                // Tabs are centred under the label's centre and placed one row below it.
                float centerX = roomLabel.bounds.getX()+roomLabel.bounds.getWidth()*.5f;
                // Landscape tabs are 16.6% of the screen width each; portrait uses 33% of the
                // smaller dimension.
                float tabWidth = engine.width*.166f;

                roomTab.set(centerX-tabWidth*.5f, roomLabel.bounds.getY()-heightEstimate, tabWidth, heightEstimate, false);
                activityTab.set(centerX-tabWidth*1.5f, roomLabel.bounds.getY()-heightEstimate, tabWidth, heightEstimate, false);
                wallTab.set(centerX+tabWidth*.5f, roomLabel.bounds.getY()-heightEstimate, tabWidth, heightEstimate, false);

                // Landscape lets the icon count in text placement with no extra spacer; portrait
                // ignores the icon for text and adds a 1.5% spacer.
                roomTab.setIgnoreIconForText(false);
                wallTab.setIgnoreIconForText(false);
                activityTab.setIgnoreIconForText(false);
                roomTab.setExtraIconSpacer(engine.mindim * 0f);
                wallTab.setExtraIconSpacer(engine.mindim * 0f);
                activityTab.setExtraIconSpacer(engine.mindim * 0f);

            } else {
                // Portrait centres the label at half the width, with the same menu-width shift
                // when it is too wide.
                if (widthCombo > engine.width - moreButtonWidth) {
                    roomLabel.set(engine.width * .5f - widthCombo * .5f - moreButtonWidth*.5f, engine.height * 1f - heightEstimate, widthCombo, heightEstimate, false);
                } else {
                    roomLabel.set(engine.width * .5f - widthCombo * .5f, engine.height * 1f - heightEstimate, widthCombo, heightEstimate, false);
                }

                float centerX = roomLabel.bounds.getX()+roomLabel.bounds.getWidth()*.5f;
                float tabWidth = engine.mindim*.33f;

                roomTab.set(centerX-tabWidth*.5f, roomLabel.bounds.getY()-heightEstimate, tabWidth, heightEstimate, false);
                activityTab.set(centerX-tabWidth*1.5f, roomLabel.bounds.getY()-heightEstimate, tabWidth, heightEstimate, false);
                wallTab.set(centerX+tabWidth*.5f, roomLabel.bounds.getY()-heightEstimate, tabWidth, heightEstimate, false);

                roomTab.setIgnoreIconForText(true);
                wallTab.setIgnoreIconForText(true);
                activityTab.setIgnoreIconForText(true);
                roomTab.setExtraIconSpacer(engine.mindim * .015f);
                wallTab.setExtraIconSpacer(engine.mindim * .015f);
                activityTab.setExtraIconSpacer(engine.mindim * .015f);

            }


            // Places each caption label right of its tab's icon. The offset is the icon's distance
            // from the tab edge plus 110% of the icon width; e.g. icon at +10 and 40 wide gives
            // 54, leaving 276 of a 330-wide tab.
            if (!engine.languageManager.isEnglish()) {
                float spacingX = (roomTab.iconBounds.x - roomTab.bounds.x) + (roomTab.iconBounds.width * 1.1f);
                // Content is only replaced when the tab text differs, avoiding needless label
                // updates each resize.
                if (!roomTabLabel.getContent().equals(roomTab.label)) {
                    roomTabLabel.setContent(roomTab.label);
                }
                roomTabLabel.setPosition(roomTab.bounds.x + spacingX, roomTab.bounds.y);
                roomTabLabel.setSize(roomTab.bounds.width - spacingX, roomTab.bounds.height);


                spacingX = (activityTab.iconBounds.x - activityTab.bounds.x) + (activityTab.iconBounds.width * 1.1f);
                if (!activityTabLabel.getContent().equals(activityTab.label)) {
                    activityTabLabel.setContent(activityTab.label);
                }
                activityTabLabel.setPosition(activityTab.bounds.x + spacingX, activityTab.bounds.y);
                activityTabLabel.setSize(activityTab.bounds.width - spacingX, activityTab.bounds.height);


                spacingX = (wallTab.iconBounds.x - wallTab.bounds.x) + (wallTab.iconBounds.width * 1.1f);
                if (!wallTabLabel.getContent().equals(wallTab.label)) {
                    wallTabLabel.setContent(wallTab.label);
                }
                wallTabLabel.setPosition(wallTab.bounds.x + spacingX, wallTab.bounds.y);
                wallTabLabel.setSize(wallTab.bounds.width - spacingX, wallTab.bounds.height);

            }

            hideTabs = false;


            if( hideTabs ) {
                currentBounds.set(roomLabel.bounds);
            } else {
                // Input area spans from the activity tab's left edge to the wall tab's right edge,
                // starting at the tab row and two rows high, covering the label too.
                currentBounds.set(activityTab.bounds.x, activityTab.bounds.y, wallTab.bounds.width + wallTab.bounds.x - activityTab.bounds.x, heightEstimate * 2);
            }


            roomLabel.setWobbleReact(true);


            // Must follow the currentBounds update so input matches the new layout.
            setInputBounds();
        }

    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void preload() {
        super.preload();
    }

    /**
     * Resets the checker so, when a room label is shown, one more check runs 0.12 s after joining.
     */
    public void onRoomJoined() {
        resize();
        roomHasHadInitialDelayedResize = false;
        labelCheckerAge = 0;
    }





    @Override
    public void render(SpriteBatch batch, float deltaTime) {
        super.render(batch, deltaTime);
        batch.begin();



        // HOME highlights the room tab, WALL the wall tab, and every other state the activity tab,
        // by texture and colour.
        switch (engine.state.stateType) {
            case HOME:
                roomTab.setTexture(engine.game.assetProvider.headerTabButton);
                activityTab.setTexture(engine.game.assetProvider.buttonShaded);
                wallTab.setTexture(engine.game.assetProvider.buttonShaded);

                roomTab.setColor(highlightedTabColor);
                activityTab.setColor(Color.DARK_GRAY);
                wallTab.setColor(Color.DARK_GRAY);

                break;

            case WALL:
                roomTab.setTexture(engine.game.assetProvider.buttonShaded);
                activityTab.setTexture(engine.game.assetProvider.buttonShaded);
                wallTab.setTexture(engine.game.assetProvider.headerTabButton);

                roomTab.setColor(Color.DARK_GRAY);
                activityTab.setColor(Color.DARK_GRAY);
                wallTab.setColor(highlightedTabColor);
                break;

            default:
                roomTab.setTexture(engine.game.assetProvider.buttonShaded);
                activityTab.setTexture(engine.game.assetProvider.headerTabButton);
                wallTab.setTexture(engine.game.assetProvider.buttonShaded);

                roomTab.setColor(Color.DARK_GRAY);
                activityTab.setColor(highlightedTabColor);
                wallTab.setColor(Color.DARK_GRAY);
                break;

        }


        // Because depressed is cleared each frame, the selected look comes only from the switch
        // above, not from toggling.
        roomTab.depressed = false;
        activityTab.depressed = false;
        wallTab.depressed = false;

        // The room label background draws at 80% of the header's scrolling alpha.
        batch.setColor(1, 1, 1, .8f * engine.getGlobalScrollingAlpha());
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, engine.getGlobalScrollingAlpha());
        engine.game.assetProvider.fontMain.getData().setScale(fontScale);

        roomLabel.renderWithAlpha(batch, deltaTime, engine.getGlobalScrollingAlpha());
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, engine.getGlobalScrollingAlpha());
        batch.setColor(1, 1, 1, engine.getGlobalScrollingAlpha() * 1);
        // Checking here, before the text draws, means a changed label is resized and drawn with
        // new bounds in the same frame.
        updateLabelChecker(deltaTime);

        roomLabel.renderText(batch,engine.game.assetProvider.fontMain,currentLabel,.61f);

        batch.setColor(1, 1, 1, engine.getGlobalScrollingAlpha() * 1);

        // Tabs are skipped entirely when the header has faded to zero alpha.
        if( (!hideTabs) && engine.getGlobalScrollingAlpha() > 0 ) {
            if( engine.languageManager.isEnglish() ) {
                wallTab.renderAuto(batch,deltaTime,engine.getGlobalScrollingAlpha() );
                roomTab.renderAuto(batch, deltaTime, engine.getGlobalScrollingAlpha());
                activityTab.renderAuto(batch, deltaTime, engine.getGlobalScrollingAlpha());
            } else {
                // Non-English tabs draw without auto placement, then their captions are drawn on
                // top by the separate labels.
                wallTab.renderWithAlpha(batch,deltaTime,engine.getGlobalScrollingAlpha() );
                roomTab.renderWithAlpha(batch, deltaTime, engine.getGlobalScrollingAlpha());
                activityTab.renderWithAlpha(batch, deltaTime, engine.getGlobalScrollingAlpha());

                wallTabLabel.render(batch, deltaTime, engine.getGlobalScrollingAlpha());
                roomTabLabel.render(batch, deltaTime, engine.getGlobalScrollingAlpha());
                activityTabLabel.render(batch, deltaTime, engine.getGlobalScrollingAlpha());
            }
        }


        batch.end();


    }

    @Override
    public void updateInput(float deltaTime) {
        // Input is ignored while the header is less than 70% visible.
        if( engine.getGlobalScrollingAlpha() < .7f ) return;
        super.updateInput(deltaTime);

        // Header buttons respond only when the main fragment stack is closed.
        if( !engine.fragmentManager.isMainStackOpen() ) {

            if (roomLabel.checkInput()) {
                engine.game.openFragment(EngineController.FragmentStateType.ROOM_LIST, true);
                engine.actionResolver.trackEvent("Header", "Room List Label", "");
            }
            if (!hideTabs) {
                if (wallTab.checkInput()) {
                    // The wall manager is notified before the transition to the WALL state starts.
                    engine.wallManager.onWallButtonClicked();
                    engine.transitionManager.transitionTo(EngineController.EngineStateType.WALL, false);
                    engine.actionResolver.trackEvent("Header", "Board Tab", "");
                }
                if (roomTab.checkInput()) {
                    engine.transitionManager.transitionTo(EngineController.EngineStateType.HOME, false);
                    engine.actionResolver.trackEvent("Header", "Chat Tab", "");
                }
                if (activityTab.checkInput()) {
                    engine.transitionManager.transitionTo(EngineController.EngineStateType.FEED, false);
                    engine.actionResolver.trackEvent("Header", "Feed Tab", "");
                }
            }
        }
    }




}
