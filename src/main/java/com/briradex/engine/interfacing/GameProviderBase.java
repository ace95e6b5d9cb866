/*
 * The abstract app the engine drives. It holds the engine, the asset provider and two background
 * colours, and runs the three start-up steps. Most members are abstract callbacks that
 * ConnectionManager and NetManager call after they parse a server answer; those answers are posted
 * to the render thread when a libGDX app is running. Subclasses build the screens and fragments
 * and react to those calls.
 */
package com.briradex.engine.interfacing;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.StoreManager;
import com.briradex.engine.assets.AssetCacher;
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
import com.briradex.engine.ui.element.GameStage;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.List;

/**
 * The app the engine runs (com.drarora.GameProvider): owns the screens and fragments and answers the
 * engine's and managers' calls. The engine calls initLoading(), init(), initAssetSystems() in that
 * order from create().
 */
public abstract class GameProviderBase {

    /**
     * Set once by the constructor. Subclasses reach the managers (network, rooms, wall, private
     * messages) through it.
     */
    public EngineController engine;
    /**
     * Not set here; initLoading skips the asset step while it is still null.
     */
    public AssetProviderBase assetProvider;

    /** Colour the screen is cleared with each frame. */
    public Color backgroundColor;
    /** Colour the app asks for as its default background (setBackgroundColor writes it). */
    public Color defaultBackgroundColor;

    public GameProviderBase(EngineController engine) {
        this.engine = engine;
        defaultBackgroundColor = new Color(0, 0, 0, 1);
        // A copy and not the same object, so changing the live clear colour leaves the default
        // untouched.
        backgroundColor = new Color(defaultBackgroundColor);
    }

    public abstract void setDevLogging();

    /**
     * First step of the start, before init: the initial assets are loaded (the asset provider
     * skips this when it has loaded them already), then the subclass builds its wait screen.
     */
    public void initLoading() {
        // Each start of loading drops any colour an earlier screen left behind and goes back to
        // the default.
        backgroundColor = new Color(defaultBackgroundColor);
        if (assetProvider != null) {
            assetProvider.initLoading();
        }
    }

    /**
     * Second step: creates the screens and fragments (subclass). The base has nothing to add.
     */
    public void init() {
    }

    public abstract void onUserResetsLang();

    /**
     * Third step, after init: the subclass initialises what draws with the loaded assets. The
     * engine's right-hand menu initialises itself once the initial assets are loaded.
     */
    public void initAssetSystems() {
    }

    public abstract void resize();

    /**
     * Login calls this only while isHomeScreenInitialized is false, so a second login keeps the
     * existing home screen.
     */
    public abstract void initHomeScreen();

    public abstract boolean isHomeScreenInitialized();

    public abstract void onResume();

    public abstract void onScreenTransition(EngineController.EngineStateType engineState);

    public abstract void setBackgroundColor(Color color);

    public abstract void doSignoutUi();

    public abstract ScreenBase getScreen(EngineController.EngineStateType screenType);

    public abstract ScreenBase getWaitScreen();

    /** Base part of the themed background: nothing beyond the clear colour. Batch is begun. */
    public void drawSpecializedBackground(SpriteBatch batcher, float interpolationDangerzone) {
    }

    /** Base part of the textured background: nothing beyond the clear colour. Batch is begun. */
    public void drawTexturedBackground(SpriteBatch batcher, float interpolationDangerzone) {
    }

    /** Base part of the registration background: nothing beyond the clear colour. Batch is begun. */
    public void drawRegistrationBackground(SpriteBatch batcher, float interpolationDangerzone) {
    }

    public abstract void openProfile();

    public abstract void openFragment(EngineController.FragmentStateType stateType, boolean shouldFade);

    /**
     * Built from a publicMessage push; when the push has no time, the current time is used.
     */
    public abstract void addChatMessage(ChatMessage chatMessage);

    public abstract void reloadChatFrag();

    public abstract void updatePrivateMessageOverview();

    /**
     * Called after privateMessageManager has stored the message: for the answer to a sent message,
     * for each new id in a fetched thread, and for a push.
     */
    public abstract void addPrivateMessage(PrivateMessage privateMessage);

    public abstract void onSendUserPrivateMessageClicked(UserCG other);

    public abstract void reloadFragmentContents(EngineController.FragmentStateType stateType);

    /**
     * Answer to checkUsername; a missing "available" flag counts as taken.
     */
    public abstract void setUsernameAvailability(String username, boolean available);

    public abstract void closeFragment(EngineController.FragmentStateType stateType);

    public abstract FragmentBase getFragment(EngineController.FragmentStateType stateType);

    /**
     * By the time this runs, roomManager already holds the joined room with its capacity and user
     * list.
     */
    public abstract void roomJoined();

    public abstract void onBackPressed();

    public abstract void renderOverlay(SpriteBatch batch, float width, float height);

    public abstract void renderLoadingIcon(SpriteBatch batch, float width, float height);

    public abstract void userPickedForPrivateMessage(UserCG other);

    public abstract void openColorPicker(String title, AssetProviderBase.ColorTarget target);

    public abstract void openColorSelector(String title, AssetProviderBase.ColorTarget target);

    /**
     * Login calls this instead of moving to HOME when the answer's "created" flag is true;
     * removing the login states and initialising the home screen still follow.
     */
    public abstract void emailAccountCreatedCalleback();

    /**
     * Comes after the sent message has gone to addPrivateMessage.
     */
    public abstract void onSendingPrivateMessageFinished();

    public abstract void openPMThread(int userId);

    public abstract void openPMOverview();

    /**
     * Only for a pushed message from another user. Messages from blocked users are dropped before
     * this point.
     */
    public abstract void onNewMessage(PrivateMessage message);

    /**
     * Takes a user id from a pushed message or from the checkForUpdateBubbles list, so the same id
     * can arrive more than once.
     */
    public abstract void addPrivateMessageBubble(int userId);

    public abstract void updateRoomHeaderLabel();

    public abstract void onAdResized();

    public abstract float getXStageTransformed(float perc);

    public abstract float getYStageTransformed(float perc);

    public abstract GameStage getHomeStage();

    public abstract float getDefaultAvatarWidth();

    /**
     * Every status change lands here, even a repeat of the same status. A connect that has a login
     * waiting reports CONNECTED and then LOGGING_IN straight after.
     */
    public abstract void onConnectionStatusChanged(ConnectionManager.Status status);

    public abstract float getChatHeight();

    public abstract void onInviteFriendsClicked();

    public abstract void onPrivateMessagesDisabled();

    public abstract void onNewFeedSlide(SlideBase slide);

    /**
     * The count equals the number of onNewFeedSlide calls just made. It is 0 for an empty feed and
     * is still sent then.
     */
    public abstract void feedSlidesCallback(int count);

    /**
     * NetManager passes the answer's "end" flag as the boolean.
     */
    public abstract void onNewWallThreads(List<WallThread> threads, boolean clear);

    public abstract void onNewRoomGroups(List<RoomGroupCG> groups, boolean clear);

    public abstract void onNewSearchedRoomGroups(List<RoomGroupCG> groups);

    /**
     * Favourite threads always arrive with true.
     */
    public abstract void onFavWallThreads(List<WallThread> threads, boolean clear);

    /**
     * The posts passed in are the focused tile's own post objects, updated in place or newly
     * added, and always arrive with false.
     */
    public abstract void onNewThreadPosts(List<WallPost> posts, boolean clear);

    public abstract void onSubmitPostSuccess();

    public abstract void onSubmitResponseSuccess();

    public abstract void onSubmitThreadSuccess();

    public abstract void notifyOfLastWallPostRender(WallPost post);

    public abstract void notifyOfFirstWallPostRender(WallPost post);

    public abstract void onFavThreadPosts(List<WallPost> posts);

    /**
     * Contains only responses that were not yet under their post; it can be empty.
     */
    public abstract void onNewPostResponses(List<WallResponse> responses);

    public abstract void resizeCardTable();

    public abstract void clearWallCardTable();

    public abstract void notifyNewThreadFragmentOfPic();

    public abstract void notifyNewPostFragmentOfPic();

    public abstract void notifyNewResponseFragmentOfPic();

    public abstract void setFocusPhotoType(AssetCacher.PhotoType photoType);

    public abstract Color getSelfBorderColor();

    public abstract void deliverPopupWarning(String message);

    public abstract void goToMainWallTab();

    public abstract void goToFacebookInviteFriends();

    public abstract void goToSMSInviteFriends();

    /**
     * The list can be empty when nobody matches.
     */
    public abstract void onSearchedUsersFound(List<UserCG> users);

    public abstract void setPendingSignInUsernameField(String username);

    public abstract String retrievePendingSignInUsernameField();

    public abstract void onCardClickedFromBoard(CardBase cardBase);

    public abstract void onThreadClicked(WallThread thread, float x, float y, float width, float height);

    public abstract void onWallPostClicked(WallPost post);

    public abstract void onWallResponseClicked(SlideBase slide, WallResponse response);

    public abstract void setPostsGetPending(boolean pending);

    public abstract void viewThread();

    /**
     * Runs after each setting present in the answer has been copied into wallManager.feedSettings.
     */
    public abstract void onFeedSettingsSynced();

    public abstract void scheduleHideFbButtonLoginExisting();

    public abstract void onNewUserCreatedWallThreads(List<WallThread> threads, boolean clear);

    /**
     * The store has already been asked for these prices. The badge is null when the answer has no
     * badge path.
     */
    public abstract void onVipPopupItemsReceived(List<StoreManager.StorePurchasable> items, VipBadgeImage badge);

    public abstract void onVipGiftPopupItemsReceived(List<StoreManager.StorePurchasable> items, VipBadgeImage badge);

    public abstract void onProfileTermsAgreed();

    public abstract void setRulesTitle(String title);

    /**
     * Receives the raw answer, so parsing the colour keys is up to the subclass.
     */
    public abstract void onColorsReceived(ISFSObject data);

    public abstract void onBadgesReceived(ISFSObject data);

    public abstract void userPickedForVipGift(UserCG other);

    /**
     * Called after profile info, after a VIP colour change and after an aura change.
     */
    public abstract void updateProfileColors();

    public abstract void clearAnimThread();

    public abstract boolean getShouldShowStickyPic();

    public abstract void expandFavBoardsOnLeftMenu();

    public abstract void expandLastBoardsOnLeftMenu();

    public abstract Color getIconColor(int index);

    public abstract boolean getShouldSellVip();

    public abstract void updateUserModReportView();

    /**
     * From the board moderation answer a missing ability counts as true. From the user moderation
     * answer both are passed as read.
     */
    public abstract void updateBoardModReportView(boolean threadCountEnabled, boolean postCountEnabled);

    /**
     * NetManager calls both this and the board variant together, always with true, even when a
     * list is empty.
     */
    public abstract void onUserModActionsReceived(List<SlideBase> slides, boolean clear);

    public abstract void onBoardModActionsReceived(List<SlideBase> slides, boolean clear);

    public abstract void setMuteReason(String reason);

    /**
     * These rooms have just replaced the group's room list. The string passed is the group's
     * description.
     */
    public abstract void updateRoomPopupRooms(List<RoomCG> rooms, String search);

    public abstract void roomLikingUpdatedInPopup(RoomGroupCG group);

    /**
     * Called after avatar info is applied and after the about text is set.
     */
    public abstract void onAvatarUpdated(UserCG user);

    /**
     * Runs after the avatar info carried by the registerPurchase answer has been applied.
     */
    public abstract void onPurchaseSuccessful();

    public abstract void refreshVipUiPrices();

    /**
     * Follows onAvatarUpdated, and only when the answer concerns the signed-in user.
     */
    public abstract void onAvatarInfoGottenSelf();

    public abstract void onUserAgreedToChatTerms();

}
