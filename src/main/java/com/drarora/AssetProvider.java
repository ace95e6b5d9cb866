/*
 * Fills the shared asset fields inherited from AssetProviderBase in one pass: the atlas first,
 * then two fonts, the sounds, every named region, a sparkle effect built from the glitter region
 * and the cropped background. A missing region or sound is logged and left null instead of
 * stopping the load. Font scales are tied to the screen's shorter side and recomputed by
 * updateFontCheck when that side changes; sizeCutBG crops the background to the screen's aspect
 * ratio and runs that check too.
 */
package com.drarora;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.interfacing.AssetProviderBase;

/**
 * Loads the app's art from one atlas (data/atlas/ui.atlas, regions named "ui/..."), the sounds
 * from data/sounds and libGDX's built-in font for text. Everything loads on the first
 * initLoading() call (the game's initLoading, from the engine's create(), so a GL context exists).
 */
public class AssetProvider extends AssetProviderBase {

    public static final String ATLAS_PATH = "data/atlas/ui.atlas";
    public static final String SOUND_BUTTON = "data/sounds/button.wav";
    public static final String SOUND_RIGHT_MENU_OPEN = "data/sounds/rightMenuOpen.wav";

    /** Text line heights as a share of the screen's shorter side, smallest to largest. */
    static final float LINE_XXSMALL = 0.030f;
    static final float LINE_XSMALL = 0.036f;
    static final float LINE_SMALL = 0.043f;
    static final float LINE_MEDIUM = 0.052f;
    static final float LINE_LARGE = 0.064f;
    static final float LINE_XLARGE = 0.082f;

    GameProvider gameProvider;
    /**
     * Uncropped background region; each sizeCutBG call builds a fresh cutBG from it.
     */
    TextureRegion bgRegion;
    /** Line height of fontMain at scale 1, taken when the font is made. */
    float fontBaseLineHeight;
    /** The screen size the font scales were last computed for. */
    float scaledForMindim;

    public AssetProvider(EngineController engine, GameProvider gameProvider) {
        super(engine);
        this.gameProvider = gameProvider;
    }

    @Override
    public void initLoading() {
        // The flag is set only at the end, so after a completed load every later call returns
        // here, while a load that threw partway is retried in full.
        if (INITIAL_ASSETS_LOADED) {
            return;
        }
        SmartLog.log("AssetProvider loading assets");

        atlas = new TextureAtlas(Gdx.files.internal(ATLAS_PATH));

        fontMain = makeFont(true);
        fontInput = makeFont(false);
        // Dividing by scaleY gives the line height at scale 1, whatever scale the font data
        // currently holds.
        fontBaseLineHeight = fontMain.getData().lineHeight / fontMain.getData().scaleY;
        // If no screen size is known yet this does nothing and scaledForMindim stays 0, so
        // updateFontCheck fills the scales in once a positive size appears.
        updateFontScales();

        buttonSound = loadSound(SOUND_BUTTON);
        rightMenuOpen = loadSound(SOUND_RIGHT_MENU_OPEN);

        addFriend = region("addFriend");
        avatarEffect = region("avatarEffect");
        blockFriend = region("blockFriend");
        boardIcon = region("boardIcon");
        button = region("button");
        buttonRightBubble = region("buttonRightBubble");
        buttonShaded = region("buttonShaded");
        cameraIcon = region("cameraIcon");
        cardBottom = region("cardBottom");
        cardTop = region("cardTop");
        chatChat = region("chatChat");
        checkNo = region("checkNo");
        checkYes = region("checkYes");
        circle = region("circle");
        crescent = region("crescent");
        editIcon = region("editIcon");
        emoji2b50 = region("emoji2b50");
        feedBell = region("feedBell");
        flame2 = region("flame2");
        friends = region("friends");
        glitter = region("glitter");
        happyFace = region("happyFace");
        happyFaceEmpty = region("happyFaceEmpty");
        headerTabButton = region("headerTabButton");
        loadingLogoSpecializedRegion = region("loadingLogo");
        mailProf = region("mailProf");
        menuIcon = region("menuIcon");
        minus = region("minus");
        modGavel = region("modGavel");
        modMute = region("modMute");
        modPic = region("modPic");
        modUpload = region("modUpload");
        moreDots = region("moreDots");
        mysteryAvatar = region("mysteryAvatar");
        onlineUsers = region("onlineUsers");
        pane = region("pane");
        paneShadow = region("paneShadow");
        pencil = region("pencil");
        popupAds = region("popupAds");
        popupAtoZ = region("popupAtoZ");
        popupAura = region("popupAura");
        popupAvatar = region("popupAvatar");
        popupBadge = region("popupBadge");
        popupSpecialBanner = region("popupSpecialBanner");
        popupUn = region("popupUn");
        ray = region("ray");
        removeAds = region("removeAds");
        removeFriend = region("removeFriend");
        report = region("report");
        reportProf = region("reportProf");
        ring = region("ring");
        roomHome = region("roomHome");
        roomTitleBack = region("roomTitleBack");
        settings = region("settings");
        share = region("share");
        slideArrowDown = region("slideArrowDown");
        smoke = region("smoke");
        snowflake = region("snowflake");
        tabbedFragShadow = region("tabbedFragShadow");
        textFieldBg = region("textFieldBg");
        tileFade = region("tileFade");
        underline = region("underline");
        vipBanner = region("vipBanner");
        vipBanner1 = region("vipBanner1");
        vipBanner3 = region("vipBanner3");
        vipBanner6 = region("vipBanner6");
        vipBanner12 = region("vipBanner12");
        vipCrown = region("vipCrown");
        vipGiftButton = region("vipGiftButton");
        vipGiftGraphic = region("vipGiftGraphic");
        vipPeople = region("vipPeople");
        xmark = region("xmark");

        // Must follow the region assignments, since the emitter's sprite is made from glitter.
        behindNumberEffect = makeBehindNumberEffect();

        bgRegion = region("bg");
        sizeCutBG();

        INITIAL_ASSETS_LOADED = true;
    }

    private TextureRegion region(String name) {
        TextureRegion r = atlas.findRegion("ui/" + name);
        // A missing region is logged and returned as null rather than thrown, so the field it
        // fills stays null.
        if (r == null) {
            SmartLog.logError("AssetProvider missing atlas region ui/" + name);
        }
        return r;
    }

    /**
     * libGDX's built-in font, smoothed for scaling. Markup ("[buttonBlue]...") is on for the main
     * font only, so typed brackets show as typed.
     */
    private BitmapFont makeFont(boolean markup) {
        BitmapFont font = new BitmapFont();
        // Linear filtering keeps glyphs smooth when scaled far from their native size, and
        // non-integer positions stop text from snapping to whole pixels.
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        font.setUseIntegerPositions(false);
        font.getData().markupEnabled = markup;
        return font;
    }

    /** A soft continuous sparkle; callers copy it and place the copy behind a count. */
    private ParticleEffect makeBehindNumberEffect() {
        // Sizes are 3% of the shorter screen side: mindim 1000 gives 30 px sparkles spawned in a
        // 90 by 45 px ellipse; with no screen size known yet, all of these are 0.
        float size = currentMindim() * 0.03f;
        ParticleEmitter emitter = new ParticleEmitter();
        emitter.setMaxParticleCount(12);
        Array<Sprite> sprites = new Array<Sprite>();
        sprites.add(new Sprite(glitter));
        emitter.setSprites(sprites);
        emitter.setContinuous(true);
        emitter.getDuration().setLow(1000f);
        // Up to 8 particles a second, each living up to 900 ms, with at most 12 alive at once;
        // being continuous, the 1000 ms duration repeats.
        emitter.getEmission().setHigh(8f);
        emitter.getLife().setHigh(900f);
        emitter.getXScale().setHigh(size);
        emitter.getSpawnShape().setShape(ParticleEmitter.SpawnShape.ellipse);
        emitter.getSpawnWidth().setHigh(size * 3f);
        emitter.getSpawnHeight().setHigh(size * 1.5f);
        emitter.getTransparency().setHigh(0.8f);
        emitter.getTransparency().setTimeline(new float[] {0f, 0.5f, 1f});
        // Opacity rises from 0 to its 0.8 peak at mid-life and falls back to 0 at the end.
        emitter.getTransparency().setScaling(new float[] {0f, 1f, 0f});
        ParticleEffect effect = new ParticleEffect();
        effect.getEmitters().add(emitter);
        return effect;
    }

    private Sound loadSound(String path) {
        try {
            return Gdx.audio.newSound(Gdx.files.internal(path));
        } catch (Exception e) {
            // Any load failure is logged and gives null, so loading carries on and users of the
            // sound must allow for null.
            SmartLog.logError("AssetProvider could not load sound " + path, e);
            return null;
        }
    }

    /** The screen's shorter side: engine.mindim once set, else the window's. */
    private float currentMindim() {
        // engine.mindim wins once set; before that the window's shorter side is used, and 0 when
        // graphics are not available.
        if (engine.mindim > 0) {
            return engine.mindim;
        }
        if (Gdx.graphics != null) {
            return Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
        return 0;
    }

    /** Sets each font scale so a line takes its share of the screen's shorter side. */
    private void updateFontScales() {
        float mindim = currentMindim();
        if (mindim <= 0 || fontBaseLineHeight <= 0) {
            return;
        }
        // Recorded only after the guard, so a skipped pass is retried by updateFontCheck.
        scaledForMindim = mindim;
        // Each scale is the wanted line height over the base one: mindim 1000 and a 20 px base
        // line give fontScaleMedium = 52 / 20 = 2.6.
        fontScaleXXSmall = mindim * LINE_XXSMALL / fontBaseLineHeight;
        fontScaleXSmall = mindim * LINE_XSMALL / fontBaseLineHeight;
        fontScaleSmall = mindim * LINE_SMALL / fontBaseLineHeight;
        fontScaleMedium = mindim * LINE_MEDIUM / fontBaseLineHeight;
        fontScaleLarge = mindim * LINE_LARGE / fontBaseLineHeight;
        fontScaleXLarge = mindim * LINE_XLARGE / fontBaseLineHeight;
    }

    @Override
    public void updateFontCheck() {
        // Rescales only once fontMain exists and only when the shorter side differs from the one
        // the current scales were made for.
        if (fontMain != null && currentMindim() != scaledForMindim) {
            updateFontScales();
        }
    }

    @Override
    public void sizeCutBG() {
        updateFontCheck();
        if (bgRegion == null) {
            return;
        }
        // Screen size falls back to the window when the engine has none yet; with neither, the
        // region is copied uncropped below.
        float w = engine.width > 0 ? engine.width : (Gdx.graphics != null ? Gdx.graphics.getWidth() : 0);
        float h = engine.height > 0 ? engine.height : (Gdx.graphics != null ? Gdx.graphics.getHeight() : 0);
        int rw = bgRegion.getRegionWidth();
        int rh = bgRegion.getRegionHeight();
        if (w <= 0 || h <= 0) {
            cutBG = new TextureRegion(bgRegion);
            return;
        }
        // Keep the full height or width of the region and crop the other side to the screen ratio.
        if (w / h > (float) rw / rh) {
            // A screen wider than the region keeps the full width and crops the height: a 1000 by
            // 1000 region on a 1600 by 900 screen gives ch = 563, starting at row 218, centred
            // vertically.
            int ch = Math.max(1, Math.round(rw * h / w));
            cutBG = new TextureRegion(bgRegion, 0, (rh - ch) / 2, rw, ch);
        } else {
            // A taller screen keeps the full height and crops the width the same way, centred
            // horizontally; max(1, ...) keeps at least one pixel.
            int cw = Math.max(1, Math.round(rh * w / h));
            cutBG = new TextureRegion(bgRegion, (rw - cw) / 2, 0, cw, rh);
        }
    }
}
