/*
 * Connects the engine's game hooks to this app's concrete login screens, home, wall and feed
 * groups, and about fifty popup and menu fragments. The required call order is constructor,
 * initLoading, init and then initAssetSystems: initLoading builds the wait group, init builds
 * every other screen and fragment and makes the wait group the base group, and initAssetSystems
 * runs init on the main screens and a few fragments. The engine finds these objects through
 * getScreen and getFragment, which turn its state enums into the matching instances. Most of the
 * remaining methods are callbacks from networking and other managers. They pass data to a
 * fragment, and many first check that the fragment is opening or fully open, so data that arrives
 * for a closed fragment is dropped. The flag homescreenInitialized is set by initHomeScreen and
 * cleared on sign-out or when the connection is lost, and it decides whether resume starts network
 * work.
 */
package com.drarora;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.drarora.ui.fragments.AuraSelectorFragment;
import com.drarora.ui.fragments.AvatarPopupFragment;
import com.drarora.ui.fragments.ChatFragment;
import com.drarora.ui.fragments.ColorPickerFragment;
import com.drarora.ui.fragments.ColorSelectorFragment;
import com.drarora.ui.fragments.ExitFragment;
import com.drarora.ui.fragments.FacebookInviteReminderFragment;
import com.drarora.ui.fragments.FeedFragment;
import com.drarora.ui.fragments.FriendsFragment;
import com.drarora.ui.fragments.GeneralFragment;
import com.drarora.ui.fragments.HideFragment;
import com.drarora.ui.fragments.ImageEditorFragment;
import com.drarora.ui.fragments.ImageFocusFragment;
import com.drarora.ui.fragments.LanguagePickerFragment;
import com.drarora.ui.fragments.LanguagePickerListFragment;
import com.drarora.ui.fragments.LeftFragmentVip;
import com.drarora.ui.fragments.LeftFragmentWall;
import com.drarora.ui.fragments.LineMenuFragment;
import com.drarora.ui.fragments.MessageMenuFragment;
import com.drarora.ui.fragments.ModOverviewFragment;
import com.drarora.ui.fragments.MuteModFragment;
import com.drarora.ui.fragments.NewPostFragment;
import com.drarora.ui.fragments.NewResponseFragment;
import com.drarora.ui.fragments.NewThreadFragment;
import com.drarora.ui.fragments.NoUsersInRoomFragment;
import com.drarora.ui.fragments.PrivateMessagesFragment;
import com.drarora.ui.fragments.ProfileContentAgreementFragment;
import com.drarora.ui.fragments.ProfileFragment;
import com.drarora.ui.fragments.ReportFragment;
import com.drarora.ui.fragments.ReportModBoardFragment;
import com.drarora.ui.fragments.ReportModFragment;
import com.drarora.ui.fragments.ReviewFragment;
import com.drarora.ui.fragments.RoomGroupFragment;
import com.drarora.ui.fragments.RoomHeaderFragment;
import com.drarora.ui.fragments.RoomListFragment;
import com.drarora.ui.fragments.RoomListTilesFragment;
import com.drarora.ui.fragments.RulesChatAgreementFragment;
import com.drarora.ui.fragments.SettingsFragment;
import com.drarora.ui.fragments.SharePickerFragment;
import com.drarora.ui.fragments.StoreFragment;
import com.drarora.ui.fragments.UpdateVersionFragment;
import com.drarora.ui.fragments.UploadImageFragment;
import com.drarora.ui.fragments.VipBadgeSelectorFragment;
import com.drarora.ui.fragments.VipGiftFragment;
import com.drarora.ui.fragments.VipGiftFriendsFragment;
import com.drarora.ui.fragments.VipMenuFragment;
import com.drarora.ui.fragments.VipPopupFragment;
import com.drarora.ui.fragments.WallContentAgreementFragment;
import com.drarora.ui.fragments.WallOverviewFragment;
import com.drarora.ui.fragments.WallSettingsFragment;
import com.drarora.ui.screens.AvatarBirthdayGroup;
import com.drarora.ui.screens.FeedGroup;
import com.drarora.ui.screens.HomeGroup;
import com.drarora.ui.screens.LoginExistingGroup;
import com.drarora.ui.screens.LoginMainGroup;
import com.drarora.ui.screens.LoginTypeGroup;
import com.drarora.ui.screens.LoginWaitGroup;
import com.drarora.ui.screens.UsernameSelectionGroup;
import com.drarora.ui.screens.WallGroup;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.interfacing.AssetProviderBase;
import com.briradex.engine.interfacing.GameProviderBase;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.network.PrivateMessage;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.cards.ThreadCard;
import com.briradex.engine.ui.element.GameStage;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.briradex.engine.ui.slides.SlideProfile;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's game provider for this app. It owns one instance of each screen group and fragment
 * for the whole session, and it routes engine and network events to them by enum type or by direct
 * field access.
 */
public class GameProvider extends GameProviderBase
{
    /**
     * Every fragment built in init is appended here in the order it is constructed.
     * onUserResetsLang walks this list to rebuild text after a language change, so a fragment left
     * out of this list keeps its old language.
     */
    public List<FragmentBase> allFragments = new ArrayList<FragmentBase>();
    /**
     * Holds the eight groups built in init. loginWaitGroup is created in initLoading and is never
     * added, so a language reset does not run init on the wait screen again.
     */
    public List<ScreenBase> allScreens = new ArrayList<ScreenBase>();

    /**
     * These fragment fields stay null until init runs. Some callbacks below check for null first.
     * The plain pass-through methods do not check, so they can only be called after init.
     */
    public ChatFragment chatFragment;
    public RoomListTilesFragment roomListTilesFragment;
    public RoomListFragment roomListFragment;
    public LineMenuFragment lineMenuFragment;
    public MessageMenuFragment messageMenuFragment;
    public ProfileFragment profileFragment;
    public FriendsFragment friendsFragment;
    public SettingsFragment settingsFragment;
    public WallSettingsFragment wallSettingsFragment;
    public PrivateMessagesFragment privateMessagesFragment;
    public RoomHeaderFragment roomHeaderFragment;
    public UpdateVersionFragment updateVersionFragment;
    public AvatarPopupFragment avatarPopupFragment;
    public ExitFragment exitFragment;
    public GeneralFragment generalFragment;
    public ColorSelectorFragment colorSelectorFragment;
    public ColorPickerFragment colorPickerFragment;
    public FacebookInviteReminderFragment facebookInviteReminderFragment;
    public RulesChatAgreementFragment rulesChatAgreementFragment;
    public ProfileContentAgreementFragment profileContentAgreementFragment;
    public WallContentAgreementFragment wallContentAgreementFragment;
    public SharePickerFragment sharePickerFragment;
    public FeedFragment feedFragment;
    /**
     * Has the type LeftFragmentWall and is registered under LEFT_MENU_BOARDS. The expandFavs and
     * expandLast calls below reach it through this field.
     */
    public LeftFragmentWall leftMenuBoardFragment;
    public ImageFocusFragment imageFocusFragment;
    public NewResponseFragment newResponseFragment;
    public NewPostFragment newPostFragment;
    public NewThreadFragment newThreadFragment;
    public WallOverviewFragment wallOverviewFragment;
    public ImageEditorFragment imageEditorFragment;
    public UploadImageFragment uploadImageFragment;
    public StoreFragment storeFragment;
    public ReviewFragment reviewFragment;
    public HideFragment hideFragment;
    public MuteModFragment muteModFragment;
    public ReportModBoardFragment reportModBoardFragment;
    public ReportModFragment reportModFragment;
    public ReportFragment reportFragment;
    public NoUsersInRoomFragment noUsersInRoomFragment;
    public RoomGroupFragment roomGroupFragment;
    public VipMenuFragment vipMenuFragment;
    public LeftFragmentVip leftFragmentVip;
    public VipPopupFragment vipPopupFragment;
    public VipGiftFragment vipGiftFragment;
    public VipGiftFriendsFragment vipGiftFriendsFragment;
    public LanguagePickerFragment languagePickerFragment;
    public LanguagePickerListFragment languagePickerListFragment;
    public AuraSelectorFragment auraSelectorFragment;
    public ModOverviewFragment modOverviewFragment;
    public VipBadgeSelectorFragment vipBadgeSelectorFragment;

    /**
     * loginWaitGroup is set in initLoading and the other eight groups in init. getScreen returns
     * these references as they are at the time of the call, so a lookup made before the matching
     * init call returns null.
     */
    public LoginWaitGroup loginWaitGroup;
    public LoginMainGroup loginMainGroup;
    public LoginTypeGroup loginTypeGroup;
    public LoginExistingGroup loginExistingGroup;
    public HomeGroup homeGroup;
    public WallGroup wallGroup;
    public FeedGroup feedGroup;
    public AvatarBirthdayGroup avatarBirthdayGroup;
    public UsernameSelectionGroup usernameSelectionGroup;

    /**
     * homeBgColor is opaque black. The constructor makes it the starting default background.
     */
    Color homeBgColor;
    Color wallBgColor;
    /**
     * Set to green in init and returned by getSelfBorderColor, so it is null if read before init
     * has run.
     */
    Color selfBorderColor;

    /**
     * Holds a username handed over by setPendingSignInUsernameField until
     * retrievePendingSignInUsernameField reads it. Reading it does not clear it.
     */
    String pendingSignInUsername;

    /**
     * Set true in initHomeScreen. It is cleared by doSignoutUi and when the connection fails or is
     * lost. onResume and isHomeScreenInitialized read it, so bubble checks run only after a full
     * home-screen setup.
     */
    boolean homescreenInitialized;

    /**
     * Creates this game's AssetProvider with the engine and this provider, sets the starting
     * colours, and adds two named colours to libGDX's global Colors table. Code that looks a
     * colour up by the name "buttonBlue" or "banner" then gets these values.
     */
    public GameProvider(EngineController engineC)
    {
        super(engineC);
        assetProvider = new AssetProvider(engineC, this);

        homeBgColor = new Color(0, 0, 0, 1);
        // The copy constructor gives wallBgColor its own Color object rather than the object
        // returned by Color.valueOf. A six-digit hex string parses with full alpha.
        wallBgColor = new Color(Color.valueOf("4e4e4e"));
        // The default background points at the homeBgColor object itself, not a copy.
        // setBackgroundColor later replaces this reference and does not change homeBgColor.
        defaultBackgroundColor = homeBgColor;

        Colors.put("buttonBlue", Color.valueOf("0069bd"));
        Colors.put("banner", Color.valueOf("09f1cd"));
    }

    /**
     * Turns on four SmartLog focus categories. Log calls whose focus matches one of them are
     * affected, for example the PM-focused log in addPrivateMessage depends on whether PM is
     * covered.
     */
    @Override
    public void setDevLogging() {
        SmartLog.addFocus(SmartLog.LogFocus.ALL);
        SmartLog.addFocus(SmartLog.LogFocus.GENERAL);
        SmartLog.addFocus(SmartLog.LogFocus.NET_INTENTS);
        SmartLog.addFocus(SmartLog.LogFocus.INPUT);
    }

    /**
     * Builds and initialises only the wait group, ahead of everything else. init later makes
     * loginWaitGroup the base group, and getWaitScreen, renderOverlay and getIconColor read it, so
     * this method must run first.
     */
    @Override
    public void initLoading() {
        super.initLoading();

        loginWaitGroup = new LoginWaitGroup(engine, this);
        loginWaitGroup.init();
    }

    /**
     * Builds the screens and fragments in order: base init, a random background colour from the
     * specializer, the eight screen groups, then every fragment. Each object is only constructed
     * and registered here. initAssetSystems calls init on a subset of them, and onUserResetsLang
     * only rebuilds fragments whose initialized flag is already set.
     */
    @Override
    public void init() {
        super.init();

        // Sets backgroundColor, which is separate from defaultBackgroundColor. It gets a random
        // value each time init runs, while setBackgroundColor changes only the default.
        backgroundColor = engine.specializer.getRandomColor();
        selfBorderColor = Color.GREEN;

        homeGroup = new HomeGroup(engine);
        allScreens.add(homeGroup);
        wallGroup = new WallGroup(engine);
        allScreens.add(wallGroup);
        feedGroup = new FeedGroup(engine);
        allScreens.add(feedGroup);
        loginMainGroup = new LoginMainGroup(engine);
        allScreens.add(loginMainGroup);
        loginTypeGroup = new LoginTypeGroup(engine);
        allScreens.add(loginTypeGroup);
        loginExistingGroup = new LoginExistingGroup(engine);
        allScreens.add(loginExistingGroup);
        avatarBirthdayGroup = new AvatarBirthdayGroup(engine);
        allScreens.add(avatarBirthdayGroup);
        usernameSelectionGroup = new UsernameSelectionGroup(engine);
        allScreens.add(usernameSelectionGroup);

        // Each fragment gets its own FragmentStateType. A new fragment needs a field, a
        // construction and list add here, and a case in getFragment. Without the case, getFragment
        // returns null for that type.
        roomListFragment = new RoomListFragment(engine, EngineController.FragmentStateType.ROOM_LIST);
        allFragments.add(roomListFragment);
        roomListTilesFragment = new RoomListTilesFragment(engine, EngineController.FragmentStateType.ROOM_LIST_TILES);
        allFragments.add(roomListTilesFragment);
        chatFragment = new ChatFragment(engine, EngineController.FragmentStateType.CHAT);
        allFragments.add(chatFragment);
        lineMenuFragment = new LineMenuFragment(engine, EngineController.FragmentStateType.TOP_RIGHT_LINE_MENU);
        allFragments.add(lineMenuFragment);
        messageMenuFragment = new MessageMenuFragment(engine, EngineController.FragmentStateType.MESSAGE_MENU);
        allFragments.add(messageMenuFragment);
        profileFragment = new ProfileFragment(engine, EngineController.FragmentStateType.PROFILE);
        allFragments.add(profileFragment);
        friendsFragment = new FriendsFragment(engine, EngineController.FragmentStateType.FRIENDS);
        allFragments.add(friendsFragment);
        settingsFragment = new SettingsFragment(engine, EngineController.FragmentStateType.SETTINGS);
        allFragments.add(settingsFragment);
        wallSettingsFragment = new WallSettingsFragment(engine, EngineController.FragmentStateType.WALL_SETTINGS);
        allFragments.add(wallSettingsFragment);
        privateMessagesFragment = new PrivateMessagesFragment(engine, EngineController.FragmentStateType.MESSAGES);
        allFragments.add(privateMessagesFragment);
        roomHeaderFragment = new RoomHeaderFragment(engine, EngineController.FragmentStateType.ROOM_HEADER);
        allFragments.add(roomHeaderFragment);
        updateVersionFragment = new UpdateVersionFragment(engine, EngineController.FragmentStateType.UPDATE_VERSION);
        allFragments.add(updateVersionFragment);
        avatarPopupFragment = new AvatarPopupFragment(engine, EngineController.FragmentStateType.AVATAR_POPUP);
        allFragments.add(avatarPopupFragment);
        exitFragment = new ExitFragment(engine, EngineController.FragmentStateType.EXIT);
        allFragments.add(exitFragment);
        generalFragment = new GeneralFragment(engine, EngineController.FragmentStateType.GENERAL);
        allFragments.add(generalFragment);
        reportFragment = new ReportFragment(engine, EngineController.FragmentStateType.REPORT);
        allFragments.add(reportFragment);
        // REPORT_MOD and REPORT_MOD_BOARD are only passed to these constructors. getFragment has
        // no case for either, so these two fragments are reached only through REPORT when the
        // user's moderator level is above zero.
        reportModFragment = new ReportModFragment(engine, EngineController.FragmentStateType.REPORT_MOD);
        allFragments.add(reportModFragment);
        reportModBoardFragment = new ReportModBoardFragment(engine, EngineController.FragmentStateType.REPORT_MOD_BOARD);
        allFragments.add(reportModBoardFragment);
        muteModFragment = new MuteModFragment(engine, EngineController.FragmentStateType.MUTE_MOD_FRAGMENT);
        allFragments.add(muteModFragment);
        hideFragment = new HideFragment(engine, EngineController.FragmentStateType.HIDE);
        allFragments.add(hideFragment);
        reviewFragment = new ReviewFragment(engine, EngineController.FragmentStateType.REVIEW_REMINDER);
        allFragments.add(reviewFragment);
        storeFragment = new StoreFragment(engine, EngineController.FragmentStateType.STORE);
        allFragments.add(storeFragment);
        uploadImageFragment = new UploadImageFragment(engine, EngineController.FragmentStateType.UPLOAD_IMAGE);
        allFragments.add(uploadImageFragment);
        imageEditorFragment = new ImageEditorFragment(engine, EngineController.FragmentStateType.IMAGE_EDITOR);
        allFragments.add(imageEditorFragment);
        wallOverviewFragment = new WallOverviewFragment(engine, EngineController.FragmentStateType.WALL_OVERVIEW);
        allFragments.add(wallOverviewFragment);
        newThreadFragment = new NewThreadFragment(engine, EngineController.FragmentStateType.NEW_THREAD);
        allFragments.add(newThreadFragment);
        newPostFragment = new NewPostFragment(engine, EngineController.FragmentStateType.NEW_POST);
        allFragments.add(newPostFragment);
        newResponseFragment = new NewResponseFragment(engine, EngineController.FragmentStateType.NEW_RESPONSE);
        allFragments.add(newResponseFragment);
        noUsersInRoomFragment = new NoUsersInRoomFragment(engine, EngineController.FragmentStateType.NO_USERS_IN_ROOM);
        allFragments.add(noUsersInRoomFragment);
        imageFocusFragment = new ImageFocusFragment(engine, EngineController.FragmentStateType.IMAGE_FOCUS);
        allFragments.add(imageFocusFragment);
        leftMenuBoardFragment = new LeftFragmentWall(engine, EngineController.FragmentStateType.LEFT_MENU_BOARDS);
        allFragments.add(leftMenuBoardFragment);
        feedFragment = new FeedFragment(engine, EngineController.FragmentStateType.FEED_OVERVIEW);
        allFragments.add(feedFragment);
        sharePickerFragment = new SharePickerFragment(engine, EngineController.FragmentStateType.SHARE_PICKER);
        allFragments.add(sharePickerFragment);
        wallContentAgreementFragment = new WallContentAgreementFragment(engine, EngineController.FragmentStateType.WALL_CONTENT_AGREEMENT);
        allFragments.add(wallContentAgreementFragment);
        profileContentAgreementFragment = new ProfileContentAgreementFragment(engine, EngineController.FragmentStateType.PROFILE_CONTENT_AGREEMENT);
        allFragments.add(profileContentAgreementFragment);
        rulesChatAgreementFragment = new RulesChatAgreementFragment(engine, EngineController.FragmentStateType.CHAT_RULES_AGREEMENT);
        allFragments.add(rulesChatAgreementFragment);
        facebookInviteReminderFragment = new FacebookInviteReminderFragment(engine, EngineController.FragmentStateType.FACEBOOK_INVITE);
        allFragments.add(facebookInviteReminderFragment);
        colorPickerFragment = new ColorPickerFragment(engine, EngineController.FragmentStateType.COLOR_PICKER);
        allFragments.add(colorPickerFragment);
        colorSelectorFragment = new ColorSelectorFragment(engine, EngineController.FragmentStateType.COLOR_SELECTOR);
        allFragments.add(colorSelectorFragment);
        modOverviewFragment = new ModOverviewFragment(engine, EngineController.FragmentStateType.MOD_OVERVIEW);
        allFragments.add(modOverviewFragment);
        auraSelectorFragment = new AuraSelectorFragment(engine, EngineController.FragmentStateType.AURA_SELECTOR);
        allFragments.add(auraSelectorFragment);
        languagePickerFragment = new LanguagePickerFragment(engine, EngineController.FragmentStateType.LANGUAGE_PICK);
        allFragments.add(languagePickerFragment);
        languagePickerListFragment = new LanguagePickerListFragment(engine, EngineController.FragmentStateType.LANGUAGE_PICK_ALL);
        allFragments.add(languagePickerListFragment);
        roomGroupFragment = new RoomGroupFragment(engine, EngineController.FragmentStateType.ROOM_GROUP_POPOP);
        allFragments.add(roomGroupFragment);
        vipMenuFragment = new VipMenuFragment(engine, EngineController.FragmentStateType.VIP_MENU);
        allFragments.add(vipMenuFragment);
        leftFragmentVip = new LeftFragmentVip(engine, EngineController.FragmentStateType.LEFT_FRAGMENT_VIP);
        allFragments.add(leftFragmentVip);
        vipPopupFragment = new VipPopupFragment(engine, EngineController.FragmentStateType.VIP_POPUP);
        allFragments.add(vipPopupFragment);
        vipGiftFragment = new VipGiftFragment(engine, EngineController.FragmentStateType.VIP_GIFT);
        allFragments.add(vipGiftFragment);
        vipGiftFriendsFragment = new VipGiftFriendsFragment(engine, EngineController.FragmentStateType.VIP_GIFT_FRIENDS);
        allFragments.add(vipGiftFriendsFragment);
        vipBadgeSelectorFragment = new VipBadgeSelectorFragment(engine, EngineController.FragmentStateType.VIP_BADGE_SELECTOR);
        allFragments.add(vipBadgeSelectorFragment);

        // The base group is set last, when every other screen and fragment already exists, so the
        // session starts on the wait screen.
        engine.state.setBaseGroup(loginWaitGroup);
    }

    /**
     * After a language change, runs init on every registered screen. It then handles the fragments
     * that have already been initialised: the language picker is left alone, the wall overview
     * gets the lighter resetLang, and every other one is rebuilt with init. A rebuilt fragment
     * that was opening or open is opened again with open(false) so the new text is shown.
     * Fragments never initialised are skipped. The right-hand menu list is then rebuilt and
     * refreshed.
     */
    @Override
    public void onUserResetsLang() {
        for (ScreenBase screen : allScreens) {
            screen.init();
        }
        for (FragmentBase frag : allFragments) {
            if (frag.initialized) {
                if (!(frag instanceof LanguagePickerFragment)) {
                    if (frag instanceof WallOverviewFragment) {
                        ((WallOverviewFragment) frag).resetLang();
                    } else {
                        frag.init();
                        // init alone builds the new content but does not show it. Calling
                        // open(false) again puts a fragment that was on screen back into view with
                        // the new language.
                        if (frag.opening || frag.fullyOpen) {
                            frag.open(false);
                        }
                    }
                }
            }
        }
        engine.rightFragment.buildMenuList();
        engine.rightFragment.updateMenuList();
    }

    /**
     * After the base asset setup, runs init on all eight screen groups in allScreens and on the
     * chat, wall overview and image editor fragments. None of these fields is checked for null, so
     * init must have run before this method.
     */
    @Override
    public void initAssetSystems() {
        super.initAssetSystems();

        homeGroup.init();
        chatFragment.init();
        wallGroup.init();
        feedGroup.init();
        loginMainGroup.init();
        loginTypeGroup.init();
        loginExistingGroup.init();
        avatarBirthdayGroup.init();
        usernameSelectionGroup.init();
        wallOverviewFragment.init();
        imageEditorFragment.init();
    }

    /**
     * Opens the current screen again so it lays out for the new size. Any exception from that is
     * logged, not rethrown, so the rest still runs. loginMainGroup is then opened whether or not
     * it is the current screen. The null checks let resize run safely before init or before the
     * asset provider exists.
     */
    @Override
    public void resize()
    {
        try{
            if (engine.state.getScreen() != null)
                engine.state.getScreen().open();
        } catch (Exception ex){
            SmartLog.logError("resize error", ex);
        }
        if (loginMainGroup != null)
            loginMainGroup.open();
        if (assetProvider != null)
            assetProvider.sizeCutBG();
    }

    /**
     * Runs once a session reaches the home screen. It sets the flag, opens the home screen through
     * the room manager, and opens the menu fragments in a fixed order: line menu, VIP menu when
     * engine.game allows selling, message menu, room header, then chat. It then starts the bubble
     * and friends requests and the banner ad, clears the pending thread-posts flag on the wall
     * overview, tells the action resolver that inventory can be loaded, and asks the net manager
     * to log info.
     */
    @Override
    public void initHomeScreen()
    {
        SmartLog.log("GameProvider initHomeScreen()");
        homescreenInitialized = true;
        engine.roomManager.openHomeScreen();
        engine.fragmentManager.openFragment(lineMenuFragment);
        if (engine.game.getShouldSellVip()) {
            engine.fragmentManager.openFragment(vipMenuFragment);
        }
        engine.fragmentManager.openFragment(messageMenuFragment);
        engine.fragmentManager.openFragment(roomHeaderFragment);
        engine.fragmentManager.openFragment(chatFragment);
        engine.netManager.checkForUpdateBubbles();
        engine.netManager.getFriends(engine.initializer.getSelf(), false);
        engine.actionResolver.loadBannerAd();
        if (wallOverviewFragment != null)
            wallOverviewFragment.setThreadPostsPending(false);
        engine.actionResolver.onEngineReadyForInventory();
        if (engine.netManager != null)
            engine.netManager.logInfo(false);
    }

    @Override
    public boolean isHomeScreenInitialized() {
        return homescreenInitialized;
    }

    /**
     * Resuming before the home screen is set up sends no bubble request. Once initHomeScreen has
     * run, every resume checks for update bubbles again.
     */
    @Override
    public void onResume() {
        if (homescreenInitialized)
            engine.netManager.checkForUpdateBubbles();
    }

    /**
     * Only logs the name of the state being entered. None of the branches does any work.
     */
    @Override
    public void onScreenTransition(EngineController.EngineStateType engineState) {
        SmartLog.log("GameProvider onScreenTransitionStarted(): " + engineState.name());
        if (engineState == EngineController.EngineStateType.HOME) {

        } else if (engineState == EngineController.EngineStateType.WALL) {

        } else if (engineState == EngineController.EngineStateType.FEED) {

        }
    }

    /**
     * Changes only the default background reference. The random backgroundColor chosen in init is
     * not affected.
     */
    @Override
    public void setBackgroundColor(Color color){
        defaultBackgroundColor = color;
    }

    /**
     * Prepares the UI for another sign-in. The home group is marked as on its first open again.
     * The login type group is re-initialised only if it has been initialised before, so a group
     * that was never built is not built here.
     */
    @Override
    public void doSignoutUi()
    {
        // the next sign-in sets the home screen up for its account; until then back asks whether to exit
        homescreenInitialized = false;
        if (homeGroup != null)
            homeGroup.setFirstOpen(true);
        if (loginTypeGroup != null && loginTypeGroup.hasBeenInitialized())
            loginTypeGroup.init();
    }

    /**
     * Returns the group for each screen state listed. Any other state falls back to homeGroup. The
     * result can still be null if the matching initLoading or init call has not run yet.
     */
    @Override
    public ScreenBase getScreen(EngineController.EngineStateType screenType)
    {
        switch (screenType)
        {
            case LOGIN_WAIT:
                return loginWaitGroup;
            case LOGIN_MAIN:
                return loginMainGroup;
            case LOGIN_TYPE:
                return loginTypeGroup;
            case LOGIN_EXISTING:
                return loginExistingGroup;
            case HOME:
                return homeGroup;
            case WALL:
                return wallGroup;
            case FEED:
                return feedGroup;
            case AVATAR_BIRTHDAY:
                return avatarBirthdayGroup;
            case USERNAME_SELECTION:
                return usernameSelectionGroup;
            default:
                return homeGroup;
        }
    }

    @Override
    public ScreenBase getWaitScreen() {
        return loginWaitGroup;
    }

    /**
     * Each of these three background draws lets the base class draw first, then draws
     * loginMainGroup's version on top. loginMainGroup is used without a null check, so these may
     * only be called after init.
     */
    @Override
    public void drawSpecializedBackground(SpriteBatch batcher, float interpolationDangerzone)
    {
        super.drawSpecializedBackground(batcher, interpolationDangerzone);
        loginMainGroup.drawSpecializedBackground(batcher, interpolationDangerzone);
    }

    @Override
    public void drawTexturedBackground(SpriteBatch batcher, float interpolationDangerzone)
    {
        super.drawTexturedBackground(batcher, interpolationDangerzone);
        loginMainGroup.drawTexturedBackground(batcher, interpolationDangerzone);
    }

    @Override
    public void drawRegistrationBackground(SpriteBatch batcher, float interpolationDangerzone)
    {
        super.drawRegistrationBackground(batcher, interpolationDangerzone);
        loginMainGroup.drawRegistrationBackground(batcher, interpolationDangerzone);
    }

    @Override
    public void openProfile()
    {
        engine.fragmentManager.openFragment(profileFragment);
    }

    /**
     * Opens the fragment mapped to stateType and reports the type name to screen tracking. It may
     * then chain one reminder popup. shouldFade is not passed on to the fragment manager; here it
     * only decides whether a reminder may follow. Each reminder is opened with shouldFade false,
     * which stops the chain after one step. For example, openFragment(FRIENDS, true) on a phone
     * with a review due opens friends, then calls openFragment(REVIEW_REMINDER, false), and that
     * call skips all reminders.
     */
    @Override
    public void openFragment(EngineController.FragmentStateType stateType, boolean shouldFade) {
        SmartLog.log("GameProvider openFragment: " + stateType.name());
        engine.fragmentManager.openFragment(getFragment(stateType));
        engine.actionResolver.trackScreen(stateType.name());
        // Reminders are skipped for the avatar popup, the left board menu, the image focus view,
        // any call with shouldFade false, and every desktop run.
        boolean skipReminders = stateType == EngineController.FragmentStateType.AVATAR_POPUP
                || stateType == EngineController.FragmentStateType.LEFT_MENU_BOARDS
                || stateType == EngineController.FragmentStateType.IMAGE_FOCUS
                || !shouldFade
                || Gdx.app.getType() == Application.ApplicationType.Desktop;
        if (!skipReminders){
            // Only the first reminder that is due is shown, in this order: review, invite,
            // upgrade. checkInterstitialShow is evaluated only when none of the three is due.
            if (engine.userPrefs.checkShouldShowReviewReminder()) {
                openFragment(EngineController.FragmentStateType.REVIEW_REMINDER, false);
            } else if (engine.userPrefs.shouldShowFacebookInvite()) {
                openFragment(EngineController.FragmentStateType.FACEBOOK_INVITE, false);
            } else if (engine.userPrefs.checkShouldShowUpgradeReminder()) {
                // An upgrade choice of 0 shows the POPUP_UPGRADE_1 text and any other value shows
                // POPUP_UPGRADE_2. The message and the fragment type are set on the fragment
                // manager before GENERAL opens.
                if (engine.userPrefs.getWhichUpgradeToShow() == 0) {
                    engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_UPGRADE_1"));
                } else {
                    engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_UPGRADE_2"));
                }
                engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.UPGRADE_APP);
                engine.game.openFragment(EngineController.FragmentStateType.GENERAL, false);
            }
            else if (engine.transitionManager.checkInterstitialShow()){
            }
        }
    }

    /**
     * Pushes an incoming chat message straight to the chat fragment. There is no check that the
     * fragment is open.
     */
    @Override
    public void addChatMessage(ChatMessage chatMessage) {
        chatFragment.addChatMessage(chatMessage);
    }

    @Override
    public void reloadChatFrag() {
        chatFragment.loadContents();
    }

    /**
     * Reloads the thread overview only when the private messages fragment has tab1 in focus. A
     * focus on any other tab ignores the update.
     */
    @Override
    public void updatePrivateMessageOverview() {
        Gdx.app.log("GUM", "cg GameProvider updatePrivateMessageOverview(messages)");
        if (privateMessagesFragment.getFocusTab() == privateMessagesFragment.tab1)
            privateMessagesFragment.loadOverviewContents();
    }

    /**
     * Appends a live private message only when the messages fragment is opening or open, its focus
     * tab is tab3, and the focused thread's other user is the person on the other side of this
     * message. In every other case the message is not added here.
     */
    @Override
    public void addPrivateMessage(PrivateMessage privateMessage) {
        SmartLog.log("GameProvider addPrivateMessage() " + privateMessage.getFromUser().username, SmartLog.LogFocus.PM);
        if (privateMessagesFragment.fullyOpen || privateMessagesFragment.opening) {
            SmartLog.log("GameProvider addPrivateMessage() messagesFragment is open(ing)");
            if (privateMessagesFragment.getFocusTab() == privateMessagesFragment.tab3) {
                SmartLog.log("GameProvider addPrivateMessage() messagesFragment is on tab 3, message tab");
                UserCG other;
                // Works out the other person in the conversation: if this user sent the message it
                // is the recipient, otherwise the sender. Users are compared by reference, so this
                // only matches when both sides use the same UserCG instance.
                if (privateMessage.getFromUser() == engine.initializer.getSelf())
                    other = privateMessage.getToUser();
                else
                    other = privateMessage.getFromUser();
                if (engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser() == other) {
                    privateMessagesFragment.addPrivateMessage(privateMessage, other);
                }
            }
        }
    }

    /**
     * Starts a conversation with other. It focuses that user's thread, requests the thread from
     * the server, and opens the messages fragment if it is not already opening or open. If a
     * stored thread already has messages, tab3 is scheduled. Otherwise the user is picked for a
     * new message and tab5 is scheduled.
     */
    @Override
    public void onSendUserPrivateMessageClicked(UserCG other){
        engine.privateMessageManager.setFocusPrivateMessageThread(other.id);
        engine.netManager.getPrivateMessageThread(other);
        // Opening goes through the fragment manager and is followed by open(false), the same call
        // used elsewhere to show a fragment again without a fade.
        if (!privateMessagesFragment.fullyOpen && !privateMessagesFragment.opening) {
            engine.fragmentManager.openFragment(privateMessagesFragment);
            privateMessagesFragment.open(false);
        }
        if (engine.privateMessageManager.getMessageThread(other.id).hasMessages()) {
            privateMessagesFragment.scheduleTabChange(privateMessagesFragment.tab3);
        } else {
            userPickedForPrivateMessage(other);
            privateMessagesFragment.scheduleTabChange(privateMessagesFragment.tab5);
        }
    }

    /**
     * The lookup goes through getFragment, so a REPORT reload reaches whichever report fragment
     * the moderator level selects at that moment.
     */
    @Override
    public void reloadFragmentContents(EngineController.FragmentStateType stateType) {
        getFragment(stateType).loadContents();
    }

    /**
     * Both the username selection screen and the login type screen take username input, so both
     * are told the result. The last argument is always true from here.
     */
    @Override
    public void setUsernameAvailability(String username, boolean available) {
        usernameSelectionGroup.setUsernameAvailability(username, available, true);
        loginTypeGroup.setUsernameAvailability(username, available, true);
    }

    /**
     * Closes the fragment that getFragment maps to stateType at the time of the call, so the
     * moderator rules for REPORT apply here too.
     */
    @Override
    public void closeFragment(EngineController.FragmentStateType stateType){
        SmartLog.log("GameProvider closeFragment: " + stateType.name());
        getFragment(stateType).close();
    }

    /**
     * Maps a fragment type to its field and logs each lookup. Types with no case return null
     * through default. REPORT is the one type whose result depends on state; see the case below.
     */
    @Override
    public FragmentBase getFragment(EngineController.FragmentStateType stateType)
    {
        FragmentBase fragment;
        SmartLog.log("GameProvider getFragment " + stateType.name());
        switch (stateType)
        {
            case PROFILE:
                fragment = profileFragment;
                break;
            case ROOM_LIST:
                fragment = roomListFragment;
                break;
            case ROOM_LIST_TILES:
                fragment = roomListTilesFragment;
                break;
            case FRIENDS:
                fragment = friendsFragment;
                break;
            case NO_USERS_IN_ROOM:
                fragment = noUsersInRoomFragment;
                break;
            case CHAT:
                fragment = chatFragment;
                break;
            case SETTINGS:
                fragment = settingsFragment;
                break;
            case WALL_SETTINGS:
                fragment = wallSettingsFragment;
                break;
            case STORE:
                fragment = storeFragment;
                break;
            case UPLOAD_IMAGE:
                fragment = uploadImageFragment;
                break;
            case IMAGE_EDITOR:
                fragment = imageEditorFragment;
                break;
            case WALL_OVERVIEW:
                fragment = wallOverviewFragment;
                break;
            case REPORT:
                fragment = reportFragment;
                // A moderator level above zero replaces the plain report fragment. A USER report
                // target gives reportModFragment and any other target gives
                // reportModBoardFragment. For example, level 2 with a USER target gives
                // reportModFragment, while level 0 always gives reportFragment.
                if (engine.userPrefs.moderatorLevel > 0) {
                    if (engine.transitionManager.getReportTarget() == ReportFragment.ReportTarget.USER)
                        fragment = reportModFragment;
                    else
                        fragment = reportModBoardFragment;
                }
                break;
            case MUTE_MOD_FRAGMENT:
                fragment = muteModFragment;
                break;
            case HIDE:
                fragment = hideFragment;
                break;
            case REVIEW_REMINDER:
                fragment = reviewFragment;
                break;
            case MESSAGES:
                fragment = privateMessagesFragment;
                break;
            case AVATAR_POPUP:
                fragment = avatarPopupFragment;
                break;
            case EXIT:
                fragment = exitFragment;
                break;
            case GENERAL:
                fragment = generalFragment;
                break;
            case UPDATE_VERSION:
                fragment = updateVersionFragment;
                break;
            case TOP_RIGHT_LINE_MENU:
                fragment = lineMenuFragment;
                break;
            case MESSAGE_MENU:
                fragment = messageMenuFragment;
                break;
            case NEW_THREAD:
                fragment = newThreadFragment;
                break;
            case NEW_POST:
                fragment = newPostFragment;
                break;
            case NEW_RESPONSE:
                fragment = newResponseFragment;
                break;
            case IMAGE_FOCUS:
                fragment = imageFocusFragment;
                break;
            case LEFT_MENU_BOARDS:
                fragment = leftMenuBoardFragment;
                break;
            case FEED_OVERVIEW:
                fragment = feedFragment;
                break;
            case SHARE_PICKER:
                fragment = sharePickerFragment;
                break;
            case WALL_CONTENT_AGREEMENT:
                fragment = wallContentAgreementFragment;
                break;
            case PROFILE_CONTENT_AGREEMENT:
                fragment = profileContentAgreementFragment;
                break;
            case CHAT_RULES_AGREEMENT:
                fragment = rulesChatAgreementFragment;
                break;
            case FACEBOOK_INVITE:
                fragment = facebookInviteReminderFragment;
                break;
            case COLOR_PICKER:
                fragment = colorPickerFragment;
                break;
            case COLOR_SELECTOR:
                fragment = colorSelectorFragment;
                break;
            case VIP_MENU:
                fragment = vipMenuFragment;
                break;
            case LEFT_FRAGMENT_VIP:
                fragment = leftFragmentVip;
                break;
            case VIP_POPUP:
                fragment = vipPopupFragment;
                break;
            case VIP_GIFT_FRIENDS:
                fragment = vipGiftFriendsFragment;
                break;
            case VIP_BADGE_SELECTOR:
                fragment = vipBadgeSelectorFragment;
                break;
            case VIP_GIFT:
                fragment = vipGiftFragment;
                break;
            case MOD_OVERVIEW:
                fragment = modOverviewFragment;
                break;
            case AURA_SELECTOR:
                fragment = auraSelectorFragment;
                break;
            case LANGUAGE_PICK:
                fragment = languagePickerFragment;
                break;
            case LANGUAGE_PICK_ALL:
                fragment = languagePickerListFragment;
                break;
            case ROOM_GROUP_POPOP:
                fragment = roomGroupFragment;
                break;
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    /**
     * Handles a room join: the chat fragment joins the room and the room header updates, then the
     * empty-room check may open its popup. That popup is opened with shouldFade false, so no
     * reminder chains after it.
     */
    @Override
    public void roomJoined() {
        chatFragment.joinRoom();
        roomHeaderFragment.onRoomJoined();
        // nobody else is in the room: the empty-room popup offers the room list
        if (engine.roomManager.getCurrentRoom().getUsers().size() <= 1)
            openFragment(EngineController.FragmentStateType.NO_USERS_IN_ROOM, false);
    }

    /**
     * Back presses reach only the chat fragment, and only once it is initialised. Before that,
     * this method does nothing.
     */
    @Override
    public void onBackPressed() {
        if (chatFragment.initialized) {
            chatFragment.onBackPressed();
        }
    }

    /**
     * Draws the wait group's waiting overlay at the given size. Like the loading icon below, it
     * depends on its group already being built.
     */
    @Override
    public void renderOverlay(SpriteBatch batch, float width, float height) {
        loginWaitGroup.renderWaitingOverlay(batch, width, height);
    }

    @Override
    public void renderLoadingIcon(SpriteBatch batch, float width, float height) {
        loginMainGroup.renderLoadingIcon(batch, width, height);
    }

    /**
     * Acts only when the messages fragment is opening or open. It sets the state's focus user
     * before the fragment handles the pick; when the fragment is closed the pick is ignored and
     * the focus user stays the same.
     */
    @Override
    public void userPickedForPrivateMessage(UserCG other) {
        if (privateMessagesFragment.fullyOpen || privateMessagesFragment.opening) {
            engine.state.setFocusUser(other);
            privateMessagesFragment.userPickedForPrivateMessage(other);
        }
    }

    /**
     * Passes the title and colour target to the picker before opening it. The opening call uses
     * shouldFade false, so no reminder follows. Before init the field is null and the call does
     * nothing.
     */
    @Override
    public void openColorPicker(String title, AssetProviderBase.ColorTarget target) {
        if (colorPickerFragment != null) {
            colorPickerFragment.setTarget(title, target);
            openFragment(EngineController.FragmentStateType.COLOR_PICKER, false);
        }
    }

    /**
     * Same flow as openColorPicker, for the colour selector fragment.
     */
    @Override
    public void openColorSelector(String title, AssetProviderBase.ColorTarget target) {
        if (colorSelectorFragment != null) {
            colorSelectorFragment.setTarget(title, target);
            openFragment(EngineController.FragmentStateType.COLOR_SELECTOR, false);
        }
    }

    @Override
    public void emailAccountCreatedCalleback() {
        avatarBirthdayGroup.emailAccountCreatedCalleback();
    }

    /**
     * Tells the messages fragment that a send has finished, but only while it is opening or open.
     */
    @Override
    public void onSendingPrivateMessageFinished() {
        if (privateMessagesFragment.fullyOpen || privateMessagesFragment.opening)
            privateMessagesFragment.addingPostDone();
    }

    /**
     * Opens the conversation with userId. The message bubble guide records that thread as viewed,
     * the thread becomes the focus, and the overview and the thread itself are requested from the
     * server. The fragment is opened only if it is not already opening or open, and tab3 is always
     * scheduled, so a fragment that is already open switches to the conversation tab.
     */
    @Override
    public void openPMThread(int userId) {
        engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.SPECIFIC_MESSAGE_THREAD, userId);

        Gdx.app.log("GUM", "GameProvider openPMThread 0... ");
        engine.privateMessageManager.setFocusPrivateMessageThread(userId);

        SmartLog.log("GameProvider openPMThread 1... ");
        // Both network requests are sent before the fragment opens. The thread requested here is
        // for the user the initializer finds for userId.
        engine.netManager.getPrivateMessagesOverview();

        SmartLog.log("GameProvider openPMThread 2... ");
        engine.netManager.getPrivateMessageThread(engine.initializer.getUser(userId));

        SmartLog.log("GameProvider openPMThread 3... ");

        SmartLog.log("GameProvider openPMThread opening... ");
        if (!privateMessagesFragment.fullyOpen && !privateMessagesFragment.opening)
            openFragment(EngineController.FragmentStateType.MESSAGES, false);

        SmartLog.log("GameProvider openPMThread messageFrament null? " + (privateMessagesFragment == null));
        privateMessagesFragment.scheduleTabChange(privateMessagesFragment.tab3);
    }

    /**
     * Opens the messages fragment unless it is already opening or open, then schedules tab1 so the
     * thread overview is shown either way.
     */
    @Override
    public void openPMOverview() {
        if (!privateMessagesFragment.fullyOpen && !privateMessagesFragment.opening)
            openFragment(EngineController.FragmentStateType.MESSAGES, false);
        privateMessagesFragment.scheduleTabChange(privateMessagesFragment.tab1);
    }

    /**
     * Finds out whether the new message belongs to the thread already being read. A message for
     * the thread already shown on tab3 makes no popover. If the check throws, the exception is
     * logged and privateMessageChange stays true, so a popover is shown.
     */
    @Override
    public void onNewMessage(PrivateMessage message) {
        // only float a popover when the message's thread is not already on screen
        boolean privateMessageChange = true;
        try{
            if ((privateMessagesFragment.fullyOpen || privateMessagesFragment.opening) &&
                    privateMessagesFragment.getFocusTab() == privateMessagesFragment.tab3) {
                UserCG friend;
                if (message.getFromUser() ==  engine.initializer.getSelf())
                    friend = message.getToUser();
                else
                    friend = message.getFromUser();
                if (engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUser() == friend){
                    privateMessageChange = false;
                }
            }
        } catch (Exception ex){
            SmartLog.logError("GameProvider onNewMessage", ex);
        }
        if (privateMessageChange){
            // The floated flag limits each message to one popover. For example, the same message
            // arriving twice floats on the first call, setHasBeenFloated(true) makes the second
            // call skip it, and nothing happens when there is no popover manager.
            if (engine.popoverManager != null && !message.hasBeenFloated()) {
                engine.popoverManager.newMessage(message);
                message.setHasBeenFloated(true);
            }
        }
    }

    /**
     * If the user is reading userId's thread on tab3, the correspondence is marked viewed on the
     * server instead of adding a bubble. Otherwise, or if the check throws (the exception is
     * silently ignored), the bubble guide records an unread private message from that user.
     */
    @Override
    public void addPrivateMessageBubble(int userId) {
        boolean bubbleChange = true;
        try{
            if ((privateMessagesFragment.fullyOpen || privateMessagesFragment.opening) &&
                    privateMessagesFragment.getFocusTab() == privateMessagesFragment.tab3) {
                if (engine.privateMessageManager.getFocusPrivateMessageThread().getOtherUserId() == userId) {
                    bubbleChange = false;
                }
            }
        } catch (Exception ex){}
        if (bubbleChange) {
            engine.bubbleGuide.privateMessageAdded(userId);
        } else {
            engine.netManager.setUserCorrespondenceViewed(engine.initializer.getUser(userId));
        }
    }

    /**
     * Posts the label check to libGDX's render thread with postRunnable, so it runs on a later
     * frame and not on the calling thread. The final local holds the header reference from the
     * moment of the call, and any exception inside the runnable is logged.
     */
    @Override
    public void updateRoomHeaderLabel() {
        final RoomHeaderFragment headerFragment = roomHeaderFragment;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    headerFragment.checkRoomLabelChange();
                } catch (Exception e) {
                    SmartLog.logError("GameProvider updateRoomHeaderLabel catch-all", e);
                }
            }
        });
    }

    @Override
    public void onAdResized() {
    }

    /**
     * Maps a fraction of the home stage's width to an x coordinate as perc * width + x. For
     * example, bounds with x 40 and width 800 and a perc of 0.5 give 440. A perc outside 0 to 1
     * gives a point outside the stage.
     */
    @Override
    public float getXStageTransformed(float perc) {
        return perc*homeGroup.getHomeStage().getBounds().width + homeGroup.getHomeStage().getBounds().x;
    }

    /**
     * The same mapping on the vertical axis: perc * height + y. For example, y 0 and height 1280
     * with a perc of 0.25 give 320.
     */
    @Override
    public float getYStageTransformed(float perc) {
        return perc*homeGroup.getHomeStage().getBounds().height + homeGroup.getHomeStage().getBounds().y;
    }

    @Override
    public GameStage getHomeStage() {
        return homeGroup.getHomeStage();
    }

    /**
     * Returns 0 before the home group exists, otherwise the avatar size from the home stage.
     */
    @Override
    public float getDefaultAvatarWidth() {
        return homeGroup == null ? 0 : homeGroup.getHomeStage().getAvSize();
    }

    /**
     * Every status change refreshes the room header once it exists. A failed or lost connection
     * closes every open fragment, clears the home-screen flag and moves to the wait screen. A
     * login failure while on the avatar birthday screen tells that screen the email account was
     * refused.
     */
    @Override
    public void onConnectionStatusChanged(ConnectionManager.Status status) {
        if (roomHeaderFragment != null)
            updateRoomHeaderLabel();
        if (status == ConnectionManager.Status.CONNECTION_FAILED || status == ConnectionManager.Status.CONNECTION_LOST) {
            // The wait screen stands alone; the next login opens the home screen's fragments again.
            for (FragmentBase f : new ArrayList<FragmentBase>(engine.fragmentManager.fragments))
                engine.fragmentManager.closeFragment(f);
            homescreenInitialized = false;
            engine.transitionManager.transitionTo(EngineController.EngineStateType.LOGIN_WAIT, false);
        }
        if (status == ConnectionManager.Status.LOGIN_FAILED && engine.state.stateType == EngineController.EngineStateType.AVATAR_BIRTHDAY)
            avatarBirthdayGroup.emailAccountRefused();
    }

    /**
     * Uses the chat text field's height when the chat fragment exists, otherwise 11% of
     * engine.mindim. For example, a mindim of 720 gives 79.2.
     */
    @Override
    public float getChatHeight() {
        return chatFragment != null ? chatFragment.getTextFieldHeight() : engine.mindim * 0.11f;
    }

    /**
     * Opens friends with shouldFade true, so reminders may follow, then schedules tab3.
     */
    @Override
    public void onInviteFriendsClicked() {
        openFragment(EngineController.FragmentStateType.FRIENDS, true);
        friendsFragment.scheduleTabChange(friendsFragment.tab3);
    }

    /**
     * Calls open(true) again on the settings and messages fragments if they are opening or open,
     * so they redraw for the new setting. Closed fragments are not touched.
     */
    @Override
    public void onPrivateMessagesDisabled() {
        if (settingsFragment.opening || settingsFragment.fullyOpen) {
            settingsFragment.open(true);
        }
        if (privateMessagesFragment.opening || privateMessagesFragment.fullyOpen) {
            privateMessagesFragment.open(true);
        }
    }

    /**
     * A new feed slide is delivered, and the general feed view is marked in the bubble guide, only
     * while the feed fragment is opening or open. Slides that arrive while it is closed are
     * dropped.
     */
    @Override
    public void onNewFeedSlide(SlideBase slide) {
        if (feedFragment.opening || feedFragment.fullyOpen) {
            feedFragment.onNewFeedSlide(slide);
            engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.GENERAL_FEED_VIEW, -1);
        }
    }

    /**
     * Marks the feed as fetched. noTiles becomes true when count is zero or negative and false
     * when it is positive. For example, 0 gives noTiles true and 3 gives false.
     */
    @Override
    public void feedSlidesCallback(int count) {
        feedFragment.feedGotten = true;
        if (count > 0) {
            feedFragment.noTiles = false;
        }
        else {
            feedFragment.noTiles = true;
        }
    }

    /**
     * This and the wall, room-group and thread pass-throughs below forward straight to their
     * fragment without checking whether it is open, so each one needs init to have run.
     */
    @Override
    public void onNewWallThreads(List<WallThread> threads, boolean clear) {
        wallOverviewFragment.onNewWallThreads(threads, clear);
    }

    @Override
    public void onNewRoomGroups(List<RoomGroupCG> groups, boolean clear) {
        roomListTilesFragment.onNewRoomGroups(groups, clear);
    }

    @Override
    public void onNewSearchedRoomGroups(List<RoomGroupCG> groups) {
        roomListTilesFragment.onNewSearchedRoomGroups(groups, true);
    }

    @Override
    public void onFavWallThreads(List<WallThread> threads, boolean clear) {
        wallOverviewFragment.onFavWallThreads(threads, clear);
    }

    @Override
    public void onNewThreadPosts(List<WallPost> posts, boolean clear) {
        wallOverviewFragment.onNewThreadPosts(posts, clear);
    }

    /**
     * The wall overview handles the new post first, then the new-post fragment is told that adding
     * is done. The response and thread success callbacks follow the same pattern.
     */
    @Override
    public void onSubmitPostSuccess() {
        wallOverviewFragment.onSubmitPostSuccess();
        newPostFragment.addingPostDone();
    }

    @Override
    public void onSubmitResponseSuccess() {
        wallOverviewFragment.onSubmitResponseSuccess();
        newResponseFragment.addingResponseDone();
    }

    @Override
    public void onSubmitThreadSuccess() {
        newThreadFragment.addingThreadDone();
    }

    @Override
    public void notifyOfLastWallPostRender(WallPost post) {
        wallOverviewFragment.notifyOfLastPostRender(post);
    }

    @Override
    public void notifyOfFirstWallPostRender(WallPost post) {
        wallOverviewFragment.notifyOfFirstPostRender(post);
    }

    @Override
    public void onFavThreadPosts(List<WallPost> posts) {
        wallOverviewFragment.onFavThreadPosts(posts);
    }

    @Override
    public void onNewPostResponses(List<WallResponse> responses)
    {
        wallOverviewFragment.onNewPostResponses(responses);
    }

    @Override
    public void resizeCardTable() {
        wallOverviewFragment.resizeCardTable();
    }

    @Override
    public void clearWallCardTable() {
        wallOverviewFragment.clearWallCardTable();
    }

    @Override
    public void notifyNewThreadFragmentOfPic() {
        newThreadFragment.onPicSelected();
    }

    @Override
    public void notifyNewPostFragmentOfPic() {
        newPostFragment.onPicSelected();
    }

    @Override
    public void notifyNewResponseFragmentOfPic() {
        newResponseFragment.onPicSelected();
    }

    /**
     * Sets which photo type the image focus fragment will show. It does not open that fragment.
     */
    @Override
    public void setFocusPhotoType(AssetCacher.PhotoType photoType) {
        imageFocusFragment.setFocusPhotoType(photoType);
    }

    @Override
    public Color getSelfBorderColor() {
        return selfBorderColor;
    }

    /**
     * Shows message in the general fragment as a warning. The message and type are set on the
     * fragment manager before GENERAL is opened, and shouldFade is false, so no reminder follows.
     */
    @Override
    public void deliverPopupWarning(String message) {
        engine.fragmentManager.setGeneralFramentMessage(message);
        engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.GENERAL_WARNING);
        engine.game.openFragment(EngineController.FragmentStateType.GENERAL, false);
    }

    /**
     * Always schedules tab1 and the tab glare. If the wall overview is open and already on tab1, a
     * tab change would not refresh it, so its contents are reloaded instead. Any exception is
     * logged.
     */
    @Override
    public void goToMainWallTab()
    {
        try {
            wallOverviewFragment.scheduleTabChange(wallOverviewFragment.tab1);
            wallOverviewFragment.scheduleTabGlare();
            if ((wallOverviewFragment.fullyOpen || wallOverviewFragment.opening)) {
                if (wallOverviewFragment.getFocusTab() != wallOverviewFragment.tab1) {
                    wallOverviewFragment.scheduleTabChange(wallOverviewFragment.tab1);
                } else
                    wallOverviewFragment.loadContents();

            }
        } catch (Exception ex){
            SmartLog.logError("GameProvider goToMainWallTab()", ex);
        }
    }

    /**
     * Opens friends unless it is already opening or open, schedules the invite tab (tab3) and sets
     * the invite sub-tab flag to true. The SMS variant below is the same except that it sets the
     * flag to false.
     */
    @Override
    public void goToFacebookInviteFriends() {
        try{
            if (!friendsFragment.opening && !friendsFragment.fullyOpen)
                openFragment(EngineController.FragmentStateType.FRIENDS, false);
            friendsFragment.scheduleTabChange(friendsFragment.tab3);
            friendsFragment.inviteSubTabFacebook = true;
        } catch(Exception ex)
        {
            SmartLog.logError("GameProvider goToFacebookInviteFriends()", ex);
        }
    }

    @Override
    public void goToSMSInviteFriends() {
        try{
            if (!friendsFragment.opening && !friendsFragment.fullyOpen)
                openFragment(EngineController.FragmentStateType.FRIENDS, false);
            friendsFragment.scheduleTabChange(friendsFragment.tab3);
            friendsFragment.inviteSubTabFacebook = false;
        } catch(Exception ex)
        {
            SmartLog.logError("GameProvider goToSMSInviteFriends()", ex);
        }
    }

    /**
     * Search results go to the VIP gift friends list when that is opening or open. Otherwise they
     * go to the friends fragment if that one is shown, and otherwise they are dropped.
     */
    @Override
    public void onSearchedUsersFound(List<UserCG> users) {
        try {
            if (vipGiftFriendsFragment.opening || vipGiftFriendsFragment.fullyOpen) {
                vipGiftFriendsFragment.onSearchedUsersFound(users);
            } else if (friendsFragment.opening || friendsFragment.fullyOpen) {
                friendsFragment.onSearchedUsersFound(users);
            }
        } catch (Exception ex) {
            SmartLog.logError("GameProvider onSearchedUsersFound()", ex);
        }
    }

    @Override
    public void setPendingSignInUsernameField(String username) {
        try {
            pendingSignInUsername = username;
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the stored username, or an empty string when none has been set.
     */
    @Override
    public String retrievePendingSignInUsernameField() {
        try {
            if (pendingSignInUsername != null) {
                return pendingSignInUsername;
            } else {
                return "";
            }
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Only thread cards are handled. Any other card fails the cast, and that exception is logged.
     * The card's bounds are passed on as the point the thread view opens from.
     */
    @Override
    public void onCardClickedFromBoard(CardBase cardBase) {
        try {
            ThreadCard card = (ThreadCard) cardBase;
            engine.wallManager.setFocusWallThread(card.thread);
            wallOverviewFragment.onThreadClicked(card.thread, card.getBounds().x, card.getBounds().y, card.getBounds().width, card.getBounds().height);
        } catch (Exception ex) {
            SmartLog.logError("GameProvider onCardClickedFromBoard()", ex);
        }
    }

    @Override
    public void onThreadClicked(WallThread thread, float x, float y, float width, float height) {
        try {
            engine.wallManager.setFocusWallThread(thread);
            wallOverviewFragment.onThreadClicked(thread, x, y, width, height);
        } catch (Exception ex) {
            SmartLog.logError("GameProvider onThreadClicked()", ex);
        }
    }

    /**
     * Clears the animation thread, points the wall overview at the post's id, and sets the wall
     * manager's focus room group (from the id of the post's thread's wall), post and thread before
     * moving to the WALL screen.
     */
    @Override
    public void onWallPostClicked(WallPost post) {
        clearAnimThread();
        wallOverviewFragment.viewThread(post.getId());
        engine.wallManager.setFocusRoomGroup(engine.roomManager.getRoomGroup(post.getThread().getWall().getId()));
        engine.wallManager.setFocusWallPost(post);
        engine.wallManager.setFocusWallThread(post.getThread());
        engine.transitionManager.transitionTo(EngineController.EngineStateType.WALL, false);
    }

    /**
     * Same flow as onWallPostClicked, starting from the response's post. In addition, the wall
     * overview is told to open the first post of its next fetch.
     */
    @Override
    public void onWallResponseClicked(SlideBase slide, WallResponse response) {
        clearAnimThread();
        wallOverviewFragment.viewThread(response.getPost().getId());
        wallOverviewFragment.scheduleOpeningOfFirstPostInNextGet();
        engine.wallManager.setFocusRoomGroup(engine.roomManager.getRoomGroup(response.getPost().getThread().getWall().getId()));
        engine.wallManager.setFocusWallPost(response.getPost());
        engine.wallManager.setFocusWallThread(response.getPost().getThread());
        engine.transitionManager.transitionTo(EngineController.EngineStateType.WALL, false);
    }

    @Override
    public void setPostsGetPending(boolean pending) {
        if (wallOverviewFragment != null)
            wallOverviewFragment.setThreadPostsPending(pending);
    }

    /**
     * Asks the wall overview to view thread id 0.
     */
    @Override
    public void viewThread() {
        wallOverviewFragment.viewThread(0);
    }

    @Override
    public void onFeedSettingsSynced() {
        try {
            wallSettingsFragment.onFeedSettingsSynced();
        } catch (Exception ex) {
            SmartLog.logError("GameProvider onFeedSettingsSynced()", ex);
        }
    }

    @Override
    public void scheduleHideFbButtonLoginExisting() {
        try{
            loginExistingGroup.hideFbButton();
        } catch (Exception ex){
            SmartLog.logError("GameProvider scheduleHideFbButtonLoginExisting()", ex);
        }
    }

    /**
     * Each of these data callbacks forwards only while its fragment exists and is opening or open.
     * Data that arrives for a closed fragment is dropped and not kept for later.
     */
    @Override
    public void onNewUserCreatedWallThreads(List<WallThread> threads, boolean reachedEnd) {
        if (profileFragment != null) {
            if (profileFragment.opening || profileFragment.fullyOpen) {
                profileFragment.onUserCreatedWallThreadsReceived(threads, reachedEnd);
            }
        }
    }

    @Override
    public void onVipPopupItemsReceived(List<StoreManager.StorePurchasable> items, VipBadgeImage badge) {
        if (vipPopupFragment != null)
            if (vipPopupFragment.opening || vipPopupFragment.fullyOpen) {
                vipPopupFragment.onVipPopupItemsReceived(items, badge);
            }
    }

    @Override
    public void onVipGiftPopupItemsReceived(List<StoreManager.StorePurchasable> items, VipBadgeImage badge) {
        if (vipGiftFragment != null)
            if (vipGiftFragment.opening || vipGiftFragment.fullyOpen) {
                vipGiftFragment.onVipPopupItemsReceived(items, badge);
            }
    }

    @Override
    public void onProfileTermsAgreed() {
        if (profileFragment != null)
            if (profileFragment.opening || profileFragment.fullyOpen) {
                profileFragment.onProfileTermsAgreed();
            }
    }

    @Override
    public void setRulesTitle(String title) {
        if (wallContentAgreementFragment != null)
                if (wallContentAgreementFragment.opening || wallContentAgreementFragment.fullyOpen) {
                    wallContentAgreementFragment.setNewTitle(title);
                }
    }

    /**
     * Reads the "target" string from the packet. Colours are forwarded only for one of the six VIP
     * colour targets listed and only while the colour selector is opening or open.
     */
    @Override
    public void onColorsReceived(ISFSObject data) {
        SmartLog.logMethod();
        String target = data.getUtfString("target");
        if (target.equals(AssetProviderBase.ColorTarget.VIP_USERNAME.name())
                || target.equals(AssetProviderBase.ColorTarget.VIP_USERNAME_PROFILE.name())
                || target.equals(AssetProviderBase.ColorTarget.VIP_CHAT.name())
                || target.equals(AssetProviderBase.ColorTarget.VIP_PM_BOX.name())
                || target.equals(AssetProviderBase.ColorTarget.VIP_AURA.name())
                || target.equals(AssetProviderBase.ColorTarget.VIP_BOARD_POST_BOX.name())) {
            if (colorSelectorFragment != null)
                if (colorSelectorFragment.opening || colorSelectorFragment.fullyOpen) {
                    colorSelectorFragment.onColorsReceived(data);
                }
        }
    }

    /**
     * Badge packets reach the badge selector only while it exists and is opening or open.
     */
    @Override
    public void onBadgesReceived(ISFSObject data) {
        SmartLog.logMethod();
        if (vipBadgeSelectorFragment != null)
            if (vipBadgeSelectorFragment.opening || vipBadgeSelectorFragment.fullyOpen) {
                vipBadgeSelectorFragment.onPacketReceived(data);
            }
    }

    /**
     * Everything depends on the gift friends fragment existing. If it is shown it is closed. Then
     * the chosen user is set on the gift fragment before VIP_GIFT opens with no reminder.
     */
    @Override
    public void userPickedForVipGift(UserCG other) {
        if (vipGiftFriendsFragment != null) {
            if (vipGiftFriendsFragment.opening || vipGiftFriendsFragment.fullyOpen) {
                vipGiftFriendsFragment.close();
            }
            vipGiftFragment.setGiftUser(other);
            openFragment(EngineController.FragmentStateType.VIP_GIFT, false);
        }
    }

    /**
     * Expects the first slide of the profile's first pane to be a SlideProfile. Any cast or index
     * failure is logged.
     */
    @Override
    public void updateProfileColors() {
        if (profileFragment != null)
            if (profileFragment.opening || profileFragment.fullyOpen) {
                try {
                    ((SlideProfile) profileFragment.getScroller().getPanes().get(0).getSlides().get(0)).updateColors();
                } catch (Exception ex) {
                    SmartLog.logError("error", ex);
                }
            }
    }

    @Override
    public void clearAnimThread() {
        wallOverviewFragment.clearAnimThread();
    }

    @Override
    public boolean getShouldShowStickyPic() {
        return wallOverviewFragment.getShouldSlideShowStickyPic();
    }

    @Override
    public void expandFavBoardsOnLeftMenu() {
        leftMenuBoardFragment.expandFavs();
    }

    @Override
    public void expandLastBoardsOnLeftMenu() {
        leftMenuBoardFragment.expandLast();
    }

    /**
     * Icon colours come from the wait group's palette by index, so initLoading must have run.
     */
    @Override
    public Color getIconColor(int index) {
        return loginWaitGroup.getColor(index);
    }

    /**
     * Returns false on every call.
     */
    @Override
    public boolean getShouldSellVip() {
        return false;
    }

    @Override
    public void updateUserModReportView() {
        if (reportModFragment != null) {
            if (reportModFragment.fullyOpen || reportModFragment.opening) {
                reportModFragment.updateUserModReportView();
            }
        }
    }

    @Override
    public void updateBoardModReportView(boolean threadCountEnabled, boolean postCountEnabled) {
        if (reportModBoardFragment != null) {
            if (reportModBoardFragment.fullyOpen || reportModBoardFragment.opening) {
                reportModBoardFragment.updateBoardModReportView(threadCountEnabled, postCountEnabled);
            }
        }
    }

    @Override
    public void onUserModActionsReceived(List<SlideBase> slides, boolean clear) {
        if (modOverviewFragment != null) {
            if (modOverviewFragment.fullyOpen || modOverviewFragment.opening) {
                modOverviewFragment.onUserModActions(slides, clear);
            }
        }
    }

    @Override
    public void onBoardModActionsReceived(List<SlideBase> slides, boolean clear) {
        if (modOverviewFragment != null) {
            if (modOverviewFragment.fullyOpen || modOverviewFragment.opening) {
                modOverviewFragment.onBoardModActions(slides, clear);
            }
        }
    }

    @Override
    public void setMuteReason(String reason) {
        if (muteModFragment != null) {
            if (muteModFragment.fullyOpen || muteModFragment.opening) {
                muteModFragment.setMuteReason(reason);
            }
        }
    }

    @Override
    public void updateRoomPopupRooms(List<RoomCG> rooms, String search) {
        if (roomGroupFragment != null) {
            if (roomGroupFragment.fullyOpen || roomGroupFragment.opening) {
                roomGroupFragment.onNewRooms(rooms, search);
            }
        }
    }

    @Override
    public void roomLikingUpdatedInPopup(RoomGroupCG group) {
        if (roomListTilesFragment != null) {
            if (roomListTilesFragment.fullyOpen || roomListTilesFragment.opening) {
                roomListTilesFragment.onRoomLiked(group);
            }
        }
    }

    @Override
    public void onAvatarUpdated(UserCG user) {
        if (profileFragment != null) {
            if (profileFragment.fullyOpen || profileFragment.opening) {
                profileFragment.onAvatarUpdated(user);
            }
        }
    }

    /**
     * Closes the gift, gift-friends and VIP popup fragments only if they are fully open. Unlike
     * most checks here, a fragment still in its opening phase is left alone.
     */
    @Override
    public void onPurchaseSuccessful() {
        if (vipGiftFragment != null) {
            if (vipGiftFragment.fullyOpen) {
                vipGiftFragment.close();
            }
        }
        if (vipGiftFriendsFragment != null) {
            if (vipGiftFriendsFragment.fullyOpen) {
                vipGiftFriendsFragment.close();
            }
        }
        if (vipPopupFragment != null) {
            if (vipPopupFragment.fullyOpen) {
                vipPopupFragment.close();
            }
        }
    }

    /**
     * Reloads the price labels on whichever of the gift and VIP popup fragments is opening or
     * open.
     */
    @Override
    public void refreshVipUiPrices() {
        if (vipGiftFragment != null) {
            if (vipGiftFragment.fullyOpen || vipGiftFragment.opening) {
                vipGiftFragment.initPriceLabels();
            }
        }
        if (vipPopupFragment != null) {
            if (vipPopupFragment.fullyOpen || vipPopupFragment.opening) {
                vipPopupFragment.initPriceLabels();
            }
        }
    }

    /**
     * Reloads the avatar only while the profile is shown and its focus user is this user's own
     * object, compared by reference.
     */
    @Override
    public void onAvatarInfoGottenSelf() {
        if (profileFragment != null) {
            if (profileFragment.fullyOpen || profileFragment.opening) {
                if (engine.state.focusUser ==  engine.initializer.getSelf()) {
                    profileFragment.reloadAvatar();
                }
            }
        }
    }

    /**
     * Once the chat terms are agreed, passes control to the chat fragment's validateAndSubmit.
     * There is no check that the fragment is open.
     */
    @Override
    public void onUserAgreedToChatTerms() {
        chatFragment.validateAndSubmit();
    }
}
