package com.briradex.engine.interfacing;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

/**
 * The art, fonts and sounds the engine and the app draw with, reached through
 * engine.game.assetProvider. The app's AssetProvider fills the fields; until it has,
 * INITIAL_ASSETS_LOADED is false and the fields are null.
 */
public abstract class AssetProviderBase {

    /** Targets a VIP colour choice can apply to; the server names them by these constant names. */
    public static enum ColorTarget {
        /**
         * These names must match the names the server uses; renaming a constant breaks that match.
         */
        VIP_USERNAME,
        VIP_USERNAME_PROFILE,
        VIP_CHAT,
        VIP_PM_BOX,
        VIP_AURA,
        VIP_BOARD_POST_BOX
    }

    public EngineController engine;

    /** True once every field below has been loaded. */
    public boolean INITIAL_ASSETS_LOADED;

    public TextureAtlas atlas;

    public BitmapFont fontMain;
    public BitmapFont fontInput;

    /**
     * updateFontCheck may change these between frames, so read them when drawing rather than
     * keeping a copy.
     */
    public float fontScaleXXSmall;
    public float fontScaleXSmall;
    public float fontScaleSmall;
    public float fontScaleMedium;
    public float fontScaleLarge;
    public float fontScaleXLarge;

    /**
     * May be null before loading; playSound accepts null and skips it.
     */
    public Sound buttonSound;
    public Sound rightMenuOpen;

    public ParticleEffect behindNumberEffect;

    /** Background region cut to the screen's aspect ratio by sizeCutBG(). */
    public TextureRegion cutBG;

    public TextureRegion addFriend;
    public TextureRegion avatarEffect;
    public TextureRegion blockFriend;
    public TextureRegion boardIcon;
    public TextureRegion button;
    public TextureRegion buttonRightBubble;
    public TextureRegion buttonShaded;
    public TextureRegion cameraIcon;
    public TextureRegion cardBottom;
    public TextureRegion cardTop;
    public TextureRegion chatChat;
    public TextureRegion checkNo;
    public TextureRegion checkYes;
    public TextureRegion circle;
    public TextureRegion crescent;
    public TextureRegion editIcon;
    public TextureRegion emoji2b50;
    public TextureRegion feedBell;
    public TextureRegion flame2;
    public TextureRegion friends;
    public TextureRegion glitter;
    public TextureRegion happyFace;
    public TextureRegion happyFaceEmpty;
    public TextureRegion headerTabButton;
    public TextureRegion loadingLogoSpecializedRegion;
    public TextureRegion mailProf;
    public TextureRegion menuIcon;
    public TextureRegion minus;
    public TextureRegion modGavel;
    public TextureRegion modMute;
    public TextureRegion modPic;
    public TextureRegion modUpload;
    public TextureRegion moreDots;
    public TextureRegion mysteryAvatar;
    public TextureRegion onlineUsers;
    public TextureRegion pane;
    public TextureRegion paneShadow;
    public TextureRegion pencil;
    public TextureRegion popupAds;
    public TextureRegion popupAtoZ;
    public TextureRegion popupAura;
    public TextureRegion popupAvatar;
    public TextureRegion popupBadge;
    public TextureRegion popupSpecialBanner;
    public TextureRegion popupUn;
    public TextureRegion ray;
    public TextureRegion removeAds;
    public TextureRegion removeFriend;
    public TextureRegion report;
    public TextureRegion reportProf;
    public TextureRegion ring;
    public TextureRegion roomHome;
    public TextureRegion roomTitleBack;
    public TextureRegion settings;
    public TextureRegion share;
    public TextureRegion slideArrowDown;
    public TextureRegion smoke;
    public TextureRegion snowflake;
    public TextureRegion tabbedFragShadow;
    public TextureRegion textFieldBg;
    public TextureRegion tileFade;
    public TextureRegion underline;
    public TextureRegion vipBanner;
    public TextureRegion vipBanner1;
    public TextureRegion vipBanner3;
    public TextureRegion vipBanner6;
    public TextureRegion vipBanner12;
    public TextureRegion vipCrown;
    public TextureRegion vipGiftButton;
    public TextureRegion vipGiftGraphic;
    public TextureRegion vipPeople;
    public TextureRegion xmark;

    public AssetProviderBase(EngineController engine) {
        this.engine = engine;
    }

    /**
     * Plays a sound at the given volume (0..1). A null sound, or one the platform refuses, is
     * skipped.
     */
    public void playSound(Sound sound, float volume) {
        // A sound field can be passed before INITIAL_ASSETS_LOADED without the caller checking it.
        if (sound == null) {
            return;
        }
        // A failing play is only logged, so a sound problem never breaks the caller, such as a
        // button handler.
        try {
            sound.play(volume);
        } catch (Exception e) {
            SmartLog.logError("AssetProviderBase playSound", e);
        }
    }

    /** Loads every field and sets INITIAL_ASSETS_LOADED; needs a GL context; later calls do nothing. */
    public abstract void initLoading();

    /** Called every frame by the asset cacher: keeps the font scales in step with the screen. */
    public abstract void updateFontCheck();

    /** Called on resize: re-cuts the background to the screen's aspect ratio. */
    public abstract void sizeCutBG();
}
