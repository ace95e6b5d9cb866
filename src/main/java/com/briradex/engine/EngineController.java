package com.briradex.engine;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.assets.AssetUploader;
import com.briradex.engine.input.InputManager;
import com.briradex.engine.interfacing.ActionResolver;
import com.briradex.engine.interfacing.GameProviderBase;
import com.briradex.engine.network.ConnectionManager;
import com.briradex.engine.network.NetManager;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.specialization.Specializer;
import com.briradex.engine.ui.EmojiPainter;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.element.RightFragment;

import com.drarora.GameProvider;

import java.util.Random;

/**
 * The libGDX listener MainActivity hands to initializeForView: it owns the managers and the game,
 * and each frame updates input and renders the current screen, the open fragments, the right menu
 * and the overlays.
 */
public class EngineController implements ApplicationListener {

	public enum EngineStateType {
		LOGIN_WAIT, LOGIN_MAIN, LOGIN_TYPE, LOGIN_EXISTING, HOME, WALL, FEED, AVATAR_BIRTHDAY, USERNAME_SELECTION
	}

	public enum FragmentStateType {
		AURA_SELECTOR, AVATAR_POPUP, CHAT, CHAT_RULES_AGREEMENT, COLOR_PICKER, COLOR_SELECTOR, EXIT, FACEBOOK_INVITE,
		FEED_OVERVIEW, FRIENDS, GENERAL, HIDE, IMAGE_EDITOR, IMAGE_FOCUS, LANGUAGE_PICK, LANGUAGE_PICK_ALL,
		LEFT_FRAGMENT_VIP, LEFT_MENU_BOARDS, MESSAGES, MESSAGE_MENU, MOD_OVERVIEW, MUTE_MOD_FRAGMENT, NEW_POST,
		NEW_RESPONSE, NEW_THREAD, NO_USERS_IN_ROOM, PROFILE, PROFILE_CONTENT_AGREEMENT, REPORT, REPORT_MOD,
		REPORT_MOD_BOARD, REVIEW_REMINDER, ROOM_GROUP_POPOP, ROOM_HEADER, ROOM_LIST, ROOM_LIST_TILES, SETTINGS,
		SHARE_PICKER, STORE, TOP_RIGHT_LINE_MENU, UPDATE_VERSION, UPLOAD_IMAGE, VIP_BADGE_SELECTOR, VIP_GIFT,
		VIP_GIFT_FRIENDS, VIP_MENU, VIP_POPUP, WALL_CONTENT_AGREEMENT, WALL_OVERVIEW, WALL_SETTINGS
	}

	public enum GeneralFragmentStateType {
		GENERAL_WARNING, DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD, RESTORE_UPLOAD_ARE_YOU_SURE, UNMUTE_ARE_YOU_SURE,
		UPGRADE_APP, UPLOAD_PIC_DISCLAIMER, SIGN_OUT_ARE_YOU_SURE
	}

	public ActionResolver actionResolver;
	public GameProviderBase game;

	public float width;
	public float height;
	public float mindim;
	public boolean landscape;
	public OrthographicCamera mainCamera;
	public Random generator = new Random();

	public String deviceType;
	public String deviceLangIso;
	public String deviceCountryIso;

	public LanguageManager languageManager;
	public Specializer specializer;
	public ConnectionManager connectionManager;
	public NetManager netManager;
	public StateManager state;
	public FragmentManager fragmentManager;
	public TransitionManager transitionManager;
	public AlertManager alertManager;
	public UserPrefs userPrefs;
	public ShapeHelper shapeHelper;
	public Initializer initializer;
	public RoomManager roomManager;
	public WallManager wallManager;
	public PrivateMessageManager privateMessageManager;
	public PopoverManager popoverManager;
	public BubbleGuide bubbleGuide;
	public StoreManager storeManager;
	public DevManager devManager;
	public InputManager inputManager;
	public AssetCacher assetCacher;
	public AssetUploader assetUploader;
	public EmojiPainter emojiPainter;
	public RightFragment rightFragment;

	/** Physical pixels in one centimetre (vertical). */
	public float centimeterInPixels;
	/** Seconds rendered since create; lets shared animations advance once per frame. */
	public float renderAge;
	/** Set during a frame once something took the touch input; the layers below then ignore it. */
	public boolean inputBound;
	public boolean testVersion;

	/** Device details the platform reports at start (logDeviceInfoAsync), for the server. */
	public String deviceUuid, deviceImei, deviceAndroidId, deviceVersionName, deviceCountry, deviceModel,
			deviceSerial, deviceFingerprint, deviceOsVersion;

	public SpriteBatch batch;
	/** Fixed screen projection for the layers that must not move with mainCamera (right menu, overlays). */
	public Matrix4 screenMatrix = new Matrix4();

	float globalScrollingAlpha = 1f;
	float scrollerAlphaDecreaseTime;
	int adWidth;
	int adHeight;
	boolean rightFragmentReady;

	/**
	 * Volatile because these are set from other threads and read on each frame.
	 */
	volatile boolean waitingOverlay;
	volatile String waitingOverlayMessage = "";

	public EngineController(ActionResolver actionResolver, String deviceType, boolean testVersion, String unused,
			String deviceLangIso, String deviceCountryIso) {
		this.actionResolver = actionResolver;
		this.deviceType = deviceType;
		this.testVersion = testVersion;
		this.deviceLangIso = deviceLangIso;
		this.deviceCountryIso = deviceCountryIso;
		// made here, not in create(): the activity hands it links and pushes before the surface is up
		transitionManager = new TransitionManager(this);
	}

	/**
	 * Sizes, camera and managers, then the game: initLoading (wait screen), init (screens and
	 * fragments; the wait screen becomes the base group), initAssetSystems; then the connection.
	 */
	@Override
	public void create() {
		// Sizes come first because the camera below is set up from them.
		setDimensions(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		centimeterInPixels = Gdx.graphics.getPpcY();
		mainCamera = new OrthographicCamera();
		mainCamera.setToOrtho(false, width, height);
		batch = new SpriteBatch();
		SmartLog.log("EngineController create() " + width + "x" + height + " " + deviceType);

		devManager = new DevManager(this);
		devManager.testVersion = testVersion;
		languageManager = new LanguageManager(this);
		specializer = new Specializer(this);
		state = new StateManager(this);
		fragmentManager = new FragmentManager(this);
		alertManager = new AlertManager(this);
		shapeHelper = new ShapeHelper(this);
		inputManager = new InputManager(this);
		userPrefs = new UserPrefs(this);
		initializer = new Initializer(this);
		roomManager = new RoomManager(this);
		wallManager = new WallManager(this);
		privateMessageManager = new PrivateMessageManager(this);
		popoverManager = new PopoverManager(this);
		bubbleGuide = new BubbleGuide(this);
		storeManager = new StoreManager(this);
		assetCacher = new AssetCacher(this);
		assetUploader = new AssetUploader(this);
		emojiPainter = new EmojiPainter(this);
		connectionManager = new ConnectionManager(this);
		netManager = new NetManager(this);
		rightFragment = new RightFragment(this);

		specializer.init();
		assetCacher.init();
		assetCacher.initLoading();
		// the platform clears the cache folders in the background once they pass their limit
		assetCacher.checkCacheSize();
		assetCacher.checkOldBrokenCacheSize();

		game = new GameProvider(this);
		if (testVersion) {
			game.setDevLogging();
		}
		game.initLoading();
		// a language the user picked before is restored before the screens build their texts
		String preferredLang = languageManager.getPrefferedLangIso();
		if (preferredLang != null && preferredLang.length() > 0) {
			languageManager.checkLangPopup();
		}
		game.init();
		game.initAssetSystems();
		initRightFragmentIfReady();
		if (preferredLang == null || preferredLang.length() == 0) {
			// first start: the device's language, when the app has it, is offered over the first screen
			languageManager.checkLangPopup();
		}
		// a stored account then signs in by itself, else the sign-in screens come up
		connectionManager.connect();
	}

	/**
	 * On sign-out: the next account gets its own data from the server, so the old one's conversations, popovers,
	 * unread marks and friend and block marks go.
	 */
	public void forgetAccount() {
		// New instances drop all per-account state at once; anything still holding the old
		// instances keeps the old ones.
		privateMessageManager = new PrivateMessageManager(this);
		popoverManager = new PopoverManager(this);
		bubbleGuide.unreadMessageUsers.clear();
		actionResolver.setHomescreenBadgeCount(0);
		// The user registry stays, so shared UserCG objects remain valid; only their per-account
		// marks are reset.
		for (UserCG user : initializer.users.values()) {
			user.setIsFriend(false);
			user.setIsBlocked(false);
		}
	}

	/** The right-hand menu draws with the atlas, so it is set up once the initial assets are loaded. */
	void initRightFragmentIfReady() {
		// Called from create and on every frame, since the initial assets may finish later; the
		// flag lets init run only once.
		if (!rightFragmentReady && game.assetProvider != null && game.assetProvider.INITIAL_ASSETS_LOADED) {
			rightFragment.init();
			rightFragmentReady = true;
		}
	}

	void setDimensions(int w, int h) {
		width = w;
		height = h;
		// mindim scales sizes the same way in both orientations: 720x1280 and 1280x720 both give
		// 720.
		mindim = Math.min(width, height);
		landscape = width > height;
		// screenMatrix follows the new size, so the fixed layers keep working in pixel
		// coordinates.
		screenMatrix.setToOrtho2D(0, 0, width, height);
	}

	@Override
	public void resize(int width, int height) {
		setDimensions(width, height);
		// These checks let resize run before create() has made the camera and the game.
		if (mainCamera != null) {
			mainCamera.setToOrtho(false, this.width, this.height);
		}
		if (rightFragmentReady) {
			rightFragment.resize();
		}
		if (game != null) {
			game.resize();
		}
	}

	/**
	 * One frame: clear with the game's default background colour, run the per-frame systems, hand the touch
	 * input top-down (waiting overlay, right menu, fragments, screen), then draw bottom-up (screen,
	 * fragments, right menu, alerts, overlays).
	 */
	@Override
	public void render() {
		// Delta is capped at 0.1 s, so after a stall, e.g. a 2 s one, animations and timers step
		// 0.1 s instead of jumping.
		float delta = Math.min(Gdx.graphics.getDeltaTime(), 0.1f);
		renderAge += delta;
		// Cleared on each frame; any layer may set it during the input pass below.
		inputBound = false;

		// the colour the game asks for with setBackgroundColor (black at home); the theme colour
		// (game.backgroundColor) tints the backgrounds the screens draw themselves
		Color bg = Color.BLACK;
		if (game != null) {
			bg = game.defaultBackgroundColor != null ? game.defaultBackgroundColor
					: game.backgroundColor != null ? game.backgroundColor : Color.BLACK;
		}
		// The frame is cleared even before the game exists, then nothing else runs.
		Gdx.gl.glClearColor(bg.r, bg.g, bg.b, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (game == null) {
			return;
		}

		updateScrollingAlpha(delta);
		assetCacher.update(delta);
		initRightFragmentIfReady();
		inputManager.update(delta);
		transitionManager.update(delta);

		mainCamera.update();
		batch.setProjectionMatrix(mainCamera.combined);
		ScreenBase screen = state.getScreen();

		// input, top layer first
		if (waitingOverlay) {
			// The waiting overlay takes all input, so no layer below reacts while it shows.
			bindInput();
		}
		if (!inputBound) {
			// Popovers get the input ahead of the right menu, the fragments and the screen.
			popoverManager.updateInput();
		}
		if (rightFragmentReady && rightFragment.visible && !inputBound) {
			rightFragment.updateInput();
		}
		if (!inputBound) {
			fragmentManager.updateInput(delta);
		}
		if (screen != null && !inputBound) {
			screen.updateInput(delta);
		}

		// drawing, bottom layer first
		if (screen != null) {
			// Screen and fragments draw with mainCamera; the layers after them switch to the fixed
			// screenMatrix.
			screen.render(batch, delta);
		}
		fragmentManager.render(batch, delta);

		batch.setProjectionMatrix(screenMatrix);
		if (rightFragmentReady) {
			rightFragment.render(batch, delta);
		}
		popoverManager.render(batch, delta);
		alertManager.render(batch, delta);
		if (waitingOverlay) {
			game.renderOverlay(batch, width, height);
		}
		// Leaves the batch on the camera projection between frames.
		batch.setProjectionMatrix(mainCamera.combined);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
		if (game != null) {
			game.onResume();
		}
	}

	@Override
	public void dispose() {
		if (assetCacher != null) {
			// Each part may be missing when dispose comes before create() has finished.
			assetCacher.dispose();
		}
		if (shapeHelper != null) {
			shapeHelper.dispose();
		}
		if (batch != null) {
			batch.dispose();
		}
	}

	/** Marks the touch input of this frame as taken; lower layers skip it. */
	public void bindInput() {
		inputBound = true;
	}

	/** Alpha of the header bars; it drops while a list is being scrolled and comes back after. */
	public float getGlobalScrollingAlpha() {
		return globalScrollingAlpha;
	}

	/** Asks the header bars to fade for a moment (called each frame a list scrolls). */
	public void scheduleScrollerAlphaDecrease() {
		scrollerAlphaDecreaseTime = 0.4f;
	}

	void updateScrollingAlpha(float delta) {
		if (scrollerAlphaDecreaseTime > 0) {
			scrollerAlphaDecreaseTime -= delta;
			// Fades out at 4 per second (1 to 0 in 0.25 s) and comes back at 2 per second (0.5 s);
			// each schedule call holds the fade for 0.4 s.
			globalScrollingAlpha = Math.max(0f, globalScrollingAlpha - delta * 4f);
		} else {
			globalScrollingAlpha = Math.min(1f, globalScrollingAlpha + delta * 2f);
		}
	}

	/** Height the banner ad takes at the bottom of the screen (portrait, ads on), else 0. */
	public float getAdHeight() {
		// In landscape or with ads off no banner height is reported, so layouts reserve nothing
		// for it.
		if (landscape || devManager == null || !devManager.adsEnabled) {
			return 0;
		}
		return adHeight;
	}

	/** The platform laid out its banner ad. Platform thread. */
	public void onBannerResized(int adWidth, int adHeight) {
		this.adWidth = adWidth;
		this.adHeight = adHeight;
		// Before libGDX is up there is nothing to post to; the sizes above are still kept.
		if (Gdx.app != null) {
			// onAdResized runs on the render thread, while the sizes are written here on the
			// platform thread.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (game != null) {
						game.onAdResized();
					}
				}
			});
		}
	}

	/**
	 * The platform's device details, kept for the server (the login sends them). May come before
	 * create().
	 */
	public void logDeviceInfoAsync(String uuid, String imei, String androidId, String versionName, String country,
			String manufacturerModel, String serial, String fingerPrint, String osVersion) {
		deviceUuid = uuid;
		deviceImei = imei;
		deviceAndroidId = androidId;
		deviceVersionName = versionName;
		deviceCountry = country;
		deviceModel = manufacturerModel;
		deviceSerial = serial;
		deviceFingerprint = fingerPrint;
		deviceOsVersion = osVersion;
		SmartLog.log("EngineController device: " + manufacturerModel + " os " + osVersion + " app " + versionName);
	}

	/** Shows the waiting overlay (input blocked) with a message until stopWaitingOverlay. */
	public void startWaitingOverlay(String message) {
		// Null becomes empty, so the overlay message is never null.
		waitingOverlayMessage = message == null ? "" : message;
		waitingOverlay = true;
	}

	public void stopWaitingOverlay() {
		waitingOverlay = false;
	}

	public boolean isWaitingOverlay() {
		return waitingOverlay;
	}

	public String getWaitingOverlayMessage() {
		return waitingOverlayMessage;
	}

	/**
	 * Back key (platform thread): on the render thread it closes the right menu, else the top
	 * fragment of the main stack, else the game handles it.
	 */
	public void onBackPressed() {
		// Without Gdx.app the back press is dropped.
		if (Gdx.app == null) {
			return;
		}
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				handleBack();
			}
		});
	}

	void handleBack() {
		if (game == null) {
			return;
		}
		// Only one handler takes a press, in this order: right menu, then the top closable
		// fragment, then the game.
		if (rightFragmentReady && rightFragment.visible) {
			rightFragment.close();
		} else if (!fragmentManager.onBackPressed()) {
			game.onBackPressed();
		}
	}
}
