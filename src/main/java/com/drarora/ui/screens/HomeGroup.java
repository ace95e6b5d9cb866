/*
 * Runs the home screen, which draws the specialized background, a tinted logo, an ambient
 * animation, stage touch effects and the current room, and turns taps into either an avatar popup
 * or an avatar move. `render` picks one of two animations by `normalAnim`: the `AnimSystem` grid
 * of oscillating sprites, or `SnowSystem` when the specializer asks for Christmas. `open()` sizes
 * the shared `homeStage` bounds for the current orientation, centres the logo in them and calls
 * the animation systems' `onResize`. Those inner classes read the same bounds, so the bounds must
 * be set before the animations are resized. Input runs avatar hit tests first, and a tap on empty
 * stage is sent as a 0..1 position to `netManager.moveAvatar`.
 */
package com.drarora.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.BubbleGuide;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.ScreenBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.GameStage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HomeGroup extends ScreenBase {

    Vector2 lastTouch;
    Vector2 touch;
    /**
     * `wasTouched`, `touchFrames` and `touchedDownInBounds` form a small tap state machine in
     * `updateMovementInput`: they are armed on press and consumed on release.
     */
    boolean wasTouched;

    Button bgIcon;

    EngineController engine;

    GameStage homeStage;

    AnimSystem animSystem;
    AnimSystemParticles animSystemParticles;
    /**
     * True draws the `AnimSystem` grid and false draws snow; `init()` decides this from the
     * specializer.
     */
    boolean normalAnim;

    /**
     * Created lazily on the first snow-mode render, and recreated by `open()` only if it already
     * exists.
     */
    SnowSystem snowSystem;
    int touchFrames;

    boolean touchedDownInBounds;

    /**
     * Guards the one-time home setup in `open()`, so `initHomeScreen` and `removeLoginStates` run
     * only on the first open.
     */
    boolean firstOpen;

    Button signUpFacebook;
    Button signUpEmail;

    public boolean isFirstOpen() {
        return firstOpen;
    }

    public void setFirstOpen(boolean firstOpen) {
        this.firstOpen = firstOpen;
    }

    public HomeGroup(EngineController engine) {
        super(engine);

        this.engine = engine;
        lastTouch = new Vector2(0,0);
        touch = new Vector2(0,0);
        wasTouched = false;
        // The stage object is created once here; `init()` re-initialises it and `open()` resizes
        // its bounds.
        homeStage = new GameStage(this.engine);
        firstOpen = true;
    }

    @Override
    public void init() {
        normalAnim = true;
        if(engine.specializer.shouldRenderChristmas()) {
            normalAnim = false;
        }

        // `Color.lerp` mutates its receiver, so the background color is copied before mixing it
        // 75% toward white. For example, a black background (0,0,0) gives sprites of
        // (0.75,0.75,0.75).
        animSystem = new AnimSystem(new Color(engine.game.backgroundColor).lerp(Color.WHITE,0.75f));

        homeStage.init();
        touchFrames = 0;

        // Background logo drawn behind the room
        bgIcon = new Button(engine, 0, 0, 1, 1, true);
        // The 1x1 size given above is replaced in `open()`, which centres the logo in the stage
        // bounds.
        bgIcon.setTexture(engine.game.assetProvider.loadingLogoSpecializedRegion);
        bgIcon.setWobbleReact(true);
        // A half-grey tint darkens the logo texture to 50% of its colors so it stays behind the
        // room visually.
        bgIcon.setColor(new Color(0.5f,0.5f,0.5f,1));
    }

    @Override
    public void preload() {
        super.preload();
        SmartLog.logMethod();

        // The chat fragment is opened, and the wall and feed overviews closed, only once the
        // initial assets have loaded.
        if (engine.game.assetProvider.INITIAL_ASSETS_LOADED) {
            engine.game.openFragment(EngineController.FragmentStateType.CHAT, false);
            engine.game.getFragment(EngineController.FragmentStateType.WALL_OVERVIEW).close();
            engine.game.getFragment(EngineController.FragmentStateType.FEED_OVERVIEW).close();
        }
    }

    @Override
    public void preclose() {
        engine.game.getFragment(EngineController.FragmentStateType.CHAT).close();
    }

    @Override
    public void render(SpriteBatch batch, float parentAlpha) {

        // The home scene is skipped entirely while the fragment manager uses the stage area. The
        // draw order is background, logo, ambient animation, stage effects, room, then front
        // snowflakes.
        if(!engine.fragmentManager.isUsesStageArea()) {
            batch.begin();
                engine.game.drawSpecializedBackground(batch,parentAlpha);

                bgIcon.render(batch, parentAlpha);

                // Resets the batch tint so that color left by the previous draws does not tint the
                // animation.
                batch.setColor(1, 1, 1, 1);

                if (normalAnim) {
                    animSystem.render(batch, parentAlpha);
                } else {
                    if (snowSystem == null)
                        snowSystem = new SnowSystem();
                    snowSystem.render(parentAlpha, batch);
                }

                homeStage.renderEffects(batch, parentAlpha);
                batch.setColor(1, 1, 1, 1);
                engine.roomManager.renderCurrentRoom(batch, parentAlpha);

                // Front flakes are drawn after the room so they overlap avatars. `snowSystem` is
                // non-null here because the branch above created it in this same frame.
                if (!normalAnim) {
                    snowSystem.renderClose(parentAlpha, batch);
                }

            batch.end();

            // Leaves the shared main font at the small scale for whatever draws next.
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        }
    }

    @Override
    public void updateInput(float delta) {
        if(!engine.inputBound) {
            // Movement is handled only when no avatar claimed the tap, because the avatar check
            // returns false when it consumed the input.
            if(updateAvatarSelectionInput(delta))
                updateMovementInput(delta);
        }
    }

    /**
     * Returns false if an avatar's `checkInput` fired, after focusing that user, opening the popup
     * and clearing the tap state. Otherwise it returns true. Only users with an avatar are
     * counted, and the loop exits once the count exceeds `getMaxUsersRender()`. For example, with
     * a max of 3 the fourth avatar is checked, the count becomes 4, and the method returns true.
     */
    private boolean updateAvatarSelectionInput(float delta) {
        if (engine.roomManager.inValidRoom()) {
            int userIndex = 0;
            for (UserCG user : engine.roomManager.getCurrentRoom().getUsers()) {
                // only include users for whom we have their avatar
                if (user.avatar != null) {
                    if (user.avatar.checkInput()) {
                        engine.state.setFocusUser(user);
                        engine.game.openFragment(EngineController.FragmentStateType.AVATAR_POPUP, true);

                        // Clearing the tap state stops the same touch from also ending up as a
                        // stage move on release.
                        wasTouched = false;
                        touchedDownInBounds = false;
                        touchFrames = 0;

                        return false;
                    }

                    userIndex++;

                    if (userIndex > engine.roomManager.getMaxUsersRender()) {
                        //with that, we're done!
                        return true;
                    }
                }
            }
        }
        else
        {
            return true;
        }

        return true;
    }

    private void updateMovementInput(float delta) {

        // This is the press phase, which runs on the first frame of a touch while no tap is
        // pending and records whether it began inside the stage.
        if(Gdx.input.justTouched() && !wasTouched)
        {
            wasTouched = true;
            touchFrames++;

            float inputX = Gdx.input.getX();
            // libGDX reports y from the top of the screen, so it is flipped to the bottom-left
            // origin used by the bounds. For example, height 800 and touch y 100 give 700.
            float inputY = engine.height - Gdx.input.getY();

            touchedDownInBounds = false;

            if( homeStage.getBounds().contains(inputX,inputY) ) {
                touchedDownInBounds = true;
            }
        }
        else
            if(wasTouched && touchFrames > 0 && touchedDownInBounds)//We've been touched for at least one frame.
            {
                // While the finger is still down, the method waits and keeps the pending state.
                // The tap is acted on only in the frame after release.
                if (Gdx.input.isTouched()) return;

                float inputX = Gdx.input.getX();
                float inputY = engine.height - Gdx.input.getY();

                // A release outside the stage cancels the tap without moving the avatar.
                if( !homeStage.getBounds().contains(inputX,inputY) ) {
                    wasTouched = false;
                    return;
                }

                // Converts the release point to a fraction of the stage. For example, bounds x 0
                // and width 400 with input x 100 give `pctX` 0.25.
                float pctX = ( inputX - homeStage.getBounds().x ) / homeStage.getBounds().width;
                float pctY = ( inputY - homeStage.getBounds().y ) / homeStage.getBounds().height;

                // Clamps each fraction to [0,1] so the value sent over the network stays inside
                // the stage.
                if(pctX < 0) pctX = 0;
                else if( pctX > 1) pctX = 1;

                if(pctY < 0) pctY = 0;
                else if( pctY > 1) pctY = 1;

                onStageTouched( pctX, pctY );

                touchFrames = 0;
                wasTouched = false;
            }
            else{
                // Any other case, such as a press that began outside the stage, resets all tap
                // state.
                touchFrames = 0;
                wasTouched = false;
                touchedDownInBounds = false;
            }
    }

    /**
     * The same normalized point drives both the networked avatar move and the local touch effect.
     */
    private void onStageTouched(float pctX, float pctY) {
        SmartLog.logMethod();
        engine.netManager.moveAvatar(pctX,pctY);
        homeStage.touchEffect(pctX,pctY);
    }

    @Override
    public void open() {
        SmartLog.logMethod();

        // The background is forced to black each time the screen opens.
        engine.game.setBackgroundColor(Color.BLACK);
        if (firstOpen) {
            engine.game.initHomeScreen();
            engine.transitionManager.removeLoginStates();

            firstOpen = false;
        }

        // `preload` is called directly so that opening also opens chat and closes the overview
        // fragments.
        this.preload();

        // Landscape gives the stage the right half of the screen at full height. Portrait starts
        // the stage above the ad and chat heights and caps it at half the screen height. For
        // example, height 1000, ad 50 and chat 100 give y 150 and height 350.
        if(engine.landscape){
            //On Landscape mode, just lay out the shapes in half-screen width
            homeStage.getBounds().set( engine.width * 0.5f ,
                    0,
                    engine.width * 0.5f,
                    engine.height);
        }
        else{
            // On portrait mode, lay out 50% below game header ad
            homeStage.getBounds().set( engine.width * 0 ,
                    0 + engine.getAdHeight()+ engine.game.getChatHeight(), //Subtract header and chat
                    engine.width * 1,
                    (engine.height * 0.5f - engine.getAdHeight()- engine.game.getChatHeight())); //Half height and subtract header and chat
        }

        // The logo is a square of 60% of the stage width, centred. For example, a width of 400
        // gives size 240, placed at `bounds.x + 80`.
        float iconSize = homeStage.getBounds().width * 0.6f;
        bgIcon.set( homeStage.getBounds().x + homeStage.getBounds().width * 0.5f - iconSize * 0.5f,
                homeStage.getBounds().y + homeStage.getBounds().height * 0.5f - iconSize * 0.5f,
                iconSize, iconSize, true);

        engine.bubbleGuide.view(BubbleGuide.BubbleGoalType.CHAT_GENERAL, -1);

        // Each system is resized only if it exists, so `open()` before `init()` does not fail on
        // the grid.
        if(animSystem != null)
            animSystem.onResize();

        if(animSystemParticles != null)
            animSystemParticles.onResize();

        // Recreating the snow respawns the flakes inside the new bounds; the snow is not created
        // here when absent.
        if(snowSystem != null)
            snowSystem = new SnowSystem();


    }

    @Override
    public void close() {
        // Unbinds the input processor and closes the chat fragment opened by `preload`.
        Gdx.input.setInputProcessor(null);
        engine.game.getFragment(EngineController.FragmentStateType.CHAT).close();
    }

    @Override
    public void dispose() {

    }


    /**
     * Rising dots scattered over a copy of the stage rectangle. Because `bounds` is a copy, later
     * changes to the stage bounds take effect only when `init` runs again.
     */
    public class AnimSystemParticles{

        List<AnimParticle> animParticles;
        List<AnimParticle> animParticlesSortedX;
        List<AnimParticle> animParticlesSortedY;
        Random random;
        Rectangle bounds;
        int particlesN;

        public AnimSystemParticles(){
            init();
        }

        /**
         * Builds fresh lists and particles, so a call through `onResize` discards all previous
         * particles.
         */
        public void init(){
            animParticles = new ArrayList<>();
            animParticlesSortedX = new ArrayList<>();
            animParticlesSortedY = new ArrayList<>();
            random = new Random();

            bounds = new Rectangle(homeStage.getBounds().x,homeStage.getBounds().y,
                    homeStage.getBounds().width,
                    homeStage.getBounds().height);

            // Seventy particles are placed at random fractions of the bounds.
            particlesN = 70;
            for(int i = 0; i < particlesN; i++){
                AnimParticle ap = new AnimParticle(this);
                ap.init();
                animParticles.add(ap);
            }
        }

        public void onResize(){
            init();
        }

        public void render(SpriteBatch batch, float parentAlpha){
            for(AnimParticle ap : animParticles)
                ap.render(batch,parentAlpha);
        }
    }

    /**
     * Keeps position as a fraction of the owning system's bounds and derives pixel coordinates
     * from it every frame.
     */
    public class AnimParticle{
        Vector2 posPct;
        Vector2 posPix;
        float baseSize;
        TextureRegion region;
        AnimSystemParticles animSystem;

        float renderSize;

        float randAge;

        public AnimParticle(AnimSystemParticles animSystem){
            this.animSystem = animSystem;
            region = engine.game.assetProvider.circle;
            posPct = new Vector2(0,0);
            posPix = new Vector2(0,0);
        }

        public void init(){
            posPct.x = animSystem.random.nextFloat();
            posPct.y = animSystem.random.nextFloat();
            updatePixelCoords();
            // The particle size is 0.6% of the bounds width; a width of 400 gives 2.4 pixels.
            baseSize = animSystem.bounds.getWidth() * 0.006f;
            renderSize = baseSize;
            // A random phase up to about 2π makes the particles sway out of step with each other.
            randAge = animSystem.random.nextFloat()*6.28f;
        }

        public void initRecycle(){
            posPct.x = animSystem.random.nextFloat();
            // A recycled particle restarts between 10% and 20% of the bounds height below the
            // bottom, with a new x and its phase kept.
            posPct.y = -0.1f - animSystem.random.nextFloat() * 0.1f;
        }

        public void render(SpriteBatch batch, float parentAlpha){
            // `parentAlpha` serves as the time step. Each unit raises y by 0.1 of the height, so
            // crossing the bounds takes about 10 units.
            randAge += parentAlpha;
            posPct.y += 0.1f * parentAlpha;
            // The horizontal sway is `cos(randAge)` times 0.015 of the width per unit.
            posPct.x += parentAlpha * Math.cos(randAge) * 0.015f;

            if(posPct.y > 1)
                initRecycle();

            updatePixelCoords();
            batch.setColor(Color.BLACK);
            batch.draw(region,posPix.x,posPix.y,renderSize,renderSize);
        }

        private void updatePixelCoords(){
            posPix.x = posPct.x * animSystem.bounds.getWidth() + animSystem.bounds.getX();
            posPix.y = posPct.y * animSystem.bounds.getHeight() + animSystem.bounds.getY();
        }
    }


    /**
     * A grid of sprites, each oscillating around its cell centre with motion parameters taken from
     * the `animType` preset in `generateField`. The constructor fixes `animType` at 10.
     */
    public class AnimSystem{

        int animGridRows;
        int animGridColumns;
        int animGridItemsN;

        float xSpacing;
        float ySpacing;

        int animType;
        float width;
        float widthRange;
        float yGrower;
        TextureRegion region;
        TextureRegion secondRegion;

        Color spriteColor;

        float baseRotation;
        float rotationRange;
        float direction;
        float modAlpha;
        float generalSpeed;

        float xRandomness;
        float yRandomness;

        private float yGrowerAlphaCompensator;


        List<AnimSprite> animSprites;

        public AnimSystem(Color spriteColor){
            animType = 10;
            baseRotation = 45;

            this.spriteColor = spriteColor;

            animSprites = new ArrayList<>();
            // `generateField` must run before the sprites are built, because `AnimSprite` reads
            // `region` and `secondRegion` and the loop needs the grid size. `xSpacing` is still
            // zero here, so every sprite sits at the stage origin until `onResize` places it.
            generateField();

            for(int i = 0; i < animGridItemsN; i++){
                AnimSprite as = new AnimSprite(spriteColor);

                int x = i % animGridColumns;
                int y = i / animGridColumns;
                as.init(x,y);

                animSprites.add(as);
            }

        }

        /**
         * Sets default values first, and each preset overrides only the fields it lists, so
         * omitted fields keep the defaults. `mindim`-scaled sizes make the look independent of
         * resolution.
         */
        public void generateField(){

            int columns = 4;
            int rows = 3;

            baseRotation = 45;
            direction = 1;
            width = engine.mindim * 0.007f;
            widthRange = engine.mindim * 0.0f;
            yGrower = engine.mindim * 0.05f;
            region = engine.game.assetProvider.glitter;
            rotationRange = 15;
            modAlpha = 1;
            generalSpeed = 1;
            yGrowerAlphaCompensator = 1;

            xRandomness = engine.mindim * 0.1f;
            yRandomness = engine.mindim * 0.1f;

            switch (animType){
                case 1:
                    baseRotation = 15;
                    direction = 1;
                    width = engine.mindim * 0.000f;
                    widthRange = engine.mindim * 0.057f;
                    yGrower = engine.mindim * 0.014f;
                    region = engine.game.assetProvider.ring;
                    secondRegion = engine.game.assetProvider.glitter;
                    rotationRange = 269.0f;
                    modAlpha = 1f;
                    generalSpeed = 0.19f;

                    xRandomness = engine.mindim * 0.15f;
                    yRandomness = engine.mindim * 0.15f;
                    yGrowerAlphaCompensator = 0;

                    columns = 5;
                    rows = 7;
                    break;
                case 2:
                    baseRotation = 5;
                    direction = -1;
                    width = engine.mindim * 0.003f;
                    yGrower = engine.mindim * 0.09f;
                    region = engine.game.assetProvider.ray;
                    rotationRange = 75.0f;
                    modAlpha = 0.8f;
                    generalSpeed = 1.2f;

                    xRandomness = engine.mindim * 0.25f;
                    yRandomness = engine.mindim * 0.25f;

                    rows = 3;
                    break;
                case 3:
                    baseRotation = 95;
                    direction = -1;
                    width = engine.mindim * 0.019f;
                    yGrower = engine.mindim * 0.02f;
                    region = engine.game.assetProvider.underline;
                    rotationRange = 15.0f;
                    modAlpha = 0.4f;
                    generalSpeed = 0.6f;
                    xRandomness = engine.mindim * 0.1f;
                    yRandomness = engine.mindim * 0.1f;

                    rows = 3;
                    break;
                case 4:
                    baseRotation = 185;
                    direction = -1;
                    width = engine.mindim * 0.005f;
                    yGrower = engine.mindim * 0.01f;
                    region = engine.game.assetProvider.crescent;
                    rotationRange = 15.0f;
                    modAlpha = 0.5f;
                    generalSpeed = 2.4f;
                    xRandomness = engine.mindim * 0.1f;
                    yRandomness = engine.mindim * 0.1f;


                    columns = 5;
                    rows = 4;
                    break;
                case 5:
                    baseRotation = -105;
                    direction = -1;
                    width = engine.mindim * 0.015f;
                    yGrower = engine.mindim * 0.01f;
                    region = engine.game.assetProvider.circle;
                    rotationRange = 8.0f;
                    modAlpha = 0.55f;
                    generalSpeed = 0.4f;
                    xRandomness = engine.mindim * 0.06f;
                    yRandomness = engine.mindim * 0.06f;

                    columns = 6;
                    rows = 5;
                    break;
                case 6:
                    baseRotation = -105;
                    direction = 1;
                    width = engine.mindim * 0.022f;
                    yGrower = engine.mindim * 0.022f;
                    region = engine.game.assetProvider.checkNo;
                    rotationRange = 128.0f;
                    modAlpha = 1f;
                    generalSpeed = 0.25f;
                    xRandomness = engine.mindim * 0.17f;
                    yRandomness = engine.mindim * 0.17f;

                    rows = 4;
                    break;
                case 7:
                    baseRotation = -105;
                    direction = 1;
                    width = engine.mindim * 0.012f;
                    yGrower = engine.mindim * 0.022f;
                    region = engine.game.assetProvider.circle;
                    rotationRange = 128.0f;
                    modAlpha = 1f;
                    generalSpeed = 0.25f;
                    xRandomness = engine.mindim * 0.11f;
                    yRandomness = engine.mindim * 0.11f;

                    rows = 5;
                    break;
                case 8:
                    baseRotation = -105;
                    direction = 1;
                    width = engine.mindim * 0.006f;
                    yGrower = engine.mindim * 0.006f;
                    region = engine.game.assetProvider.crescent;
                    rotationRange = 128.0f;
                    modAlpha = 1f;
                    generalSpeed = 0.25f;
                    xRandomness = engine.mindim * 0.08f;
                    yRandomness = engine.mindim * 0.03f;

                    rows = 7;
                    columns = 7;
                    break;
                case 9:
                    baseRotation = -105;
                    direction = 1;
                    width = engine.mindim * 0.004f;
                    yGrower = engine.mindim * 0.004f;
                    region = engine.game.assetProvider.circle;
                    rotationRange = 128.0f;
                    modAlpha = 1f;
                    generalSpeed = 0.15f;
                    xRandomness = engine.mindim * 0.18f;
                    yRandomness = engine.mindim * 0.19f;

                    rows = 8;
                    columns = 8;
                    break;
                case 10:
                    baseRotation = -105;
                    direction = 1;
                    width = engine.mindim * 0.006f;
                    yGrower = engine.mindim * 0.003f;
                    region = engine.game.assetProvider.ring;
                    rotationRange = 128.0f;
                    modAlpha = 1f;
                    generalSpeed = 0.13f;
                    xRandomness = engine.mindim * 0.18f;
                    yRandomness = engine.mindim * 0.19f;

                    rows = 8;
                    columns = 8;
                    break;
                default:
                    break;
            }

            // Landscape swaps rows and columns. For example, preset 4 is 5 columns by 4 rows in
            // portrait and 4 columns by 5 rows in the tall landscape half.
            if(!engine.landscape){
                animGridRows = rows;
                animGridColumns = columns;
            }else{
                animGridRows = columns;
                animGridColumns = rows;
            }
            // Preset 10 gives 8 by 8, which is 64 sprites.
            animGridItemsN = animGridRows * animGridColumns;


        }

        /**
         * Repeats the stage layout from `open()`, regenerates the preset and re-places the
         * existing sprites in row-major order. The sprite list is not rebuilt, so its size stays
         * what the constructor made.
         */
        public void onResize(){
            SmartLog.log("HomeGroup.onResize()");

            if(engine.landscape){
                //On Landscape mode, just lay out the shapes in half-screen width
                homeStage.getBounds().set( engine.width * 0.5f ,
                        0,
                        engine.width * 0.5f,
                        engine.height);
            }
            else{
                // On portrait mode, lay out 50% below game header ad
                homeStage.getBounds().set( engine.width * 0 ,
                        0 + engine.getAdHeight()+ engine.game.getChatHeight(), //Subtract header and chat
                        engine.width * 1,
                        (engine.height * 0.5f - engine.getAdHeight()- engine.game.getChatHeight())); //Half height and subtract header and chat
            }

            generateField();

            // Each cell's width is the stage width divided by the column count. For example, width
            // 400 with 8 columns gives 50, and sprite 10 lands in column 2, row 1, so `baseX` is
            // `bounds.x` plus 125.
            xSpacing = homeStage.getBounds().width / animGridColumns;
            ySpacing = homeStage.getBounds().height / animGridRows;
            int i = 0;
            for(AnimSprite as : animSprites){
                int x = i % animGridColumns;
                int y = i / animGridColumns;
                as.init(x,y);
                i++;
            }
        }

        public void render(SpriteBatch batch, float parentAlpha) {

            for(AnimSprite as : animSprites) {
                as.render(batch, parentAlpha);
            }
        }

        public class AnimSprite{
            Sprite sprite;

            int column;
            int row;
            float age;
            float timeRandomizer;
            float baseX;
            float baseY;
            float posX;
            float posY;
            float rotation;

            /**
             * When the preset defines a second region, each sprite picks one of the two regions at
             * random.
             */
            public AnimSprite(Color color){
                if(secondRegion == null){
                    sprite = new Sprite(region);
                }else{

                    if( engine.generator.nextBoolean() ) {
                        sprite = new Sprite(region);
                    }
                    else {
                        sprite = new Sprite(secondRegion);
                    }
                }

                sprite.setColor(color);
            }

            public void init(int x, int y){
                this.column = x;
                this.row = y;
                // A per-sprite speed factor in [0.98, 1.02) makes the sprites drift out of phase
                // over time.
                timeRandomizer = 0.98f + engine.generator.nextFloat()* 0.04f;
                baseX = homeStage.getBounds().x + xSpacing * 0.5f + xSpacing * x;
                baseY = homeStage.getBounds().y + ySpacing * 0.5f + ySpacing * y;
                // The size set here is replaced on the first render; the origin is centred from
                // it.
                sprite.setSize(width, engine.mindim * 0.2f );
                sprite.setPosition(
                        baseX - sprite.getWidth() * 0.5f,
                        baseY - sprite.getHeight() * 0.5f);
                sprite.setOrigin(sprite.getWidth() * 0.5f, sprite.getHeight() * 0.5f);
                // Starts each sprite at a random phase of up to about 2π.
                age = engine.generator.nextFloat() * 6.282f;
            }

            public void render(SpriteBatch batch, float parentAlpha) {
                // Time advances by `parentAlpha`, scaled by `generalSpeed` and the sprite's own
                // speed factor.
                age += timeRandomizer * parentAlpha * generalSpeed;

                // Different frequencies on x (1.2) and y (-1.1) make each sprite trace a looping
                // curve instead of a line, and `direction` mirrors the x motion.
                posX = baseX + (float)Math.cos(age*1.2f) * xRandomness * direction;
                posY = baseY + (float)Math.sin(age*-1.1f) * yRandomness;
                rotation = baseRotation + (float)Math.cos(age*1.4f) * rotationRange;
                sprite.setRotation(rotation);
                // The height is `yGrower * (cos + yGrowerAlphaCompensator)`. With the compensator
                // at 1 it swings between 0 and twice `yGrower`, which is 0 to 6 pixels for preset
                // 10 at mindim 1000. With the compensator at 0 (preset 1) it is negative half the
                // time.
                sprite.setSize(width + widthRange * (float)Math.sin(age * 2.44543f) ,
                        yGrower * (float)(Math.cos(age*1.2f)+yGrowerAlphaCompensator) );
                sprite.setPosition(
                        posX - sprite.getWidth() * 0.5f,
                        posY - sprite.getHeight() * 0.5f);
                // `modAlpha` is passed as the draw alpha, so presets can fade the whole field.
                sprite.draw(batch, modAlpha);
            }
        }
    }


    /**
     * Holds 18 background flakes drawn before the room by `render` and 3 foreground flakes drawn
     * after it by `renderClose`.
     */
    public class SnowSystem{

        List<SnowSprite> sprites;
        List<SnowSprite> frontSprites;

        public SnowSystem(){
            sprites = new ArrayList<SnowSprite>();
            frontSprites = new ArrayList<SnowSprite>();

            for(int i = 0; i < 18; i++){
                SnowSprite s = new SnowSprite(false);
                sprites.add(s);
            }

            for(int i = 0; i < 3; i++){
                SnowSprite s = new SnowSprite(true);
                frontSprites.add(s);
            }
        }

        /**
         * `deltaTime` receives `parentAlpha` from the screen's render.
         */
        public void render(float deltaTime, SpriteBatch batch){
            for(SnowSprite s : sprites){
                s.update(deltaTime);
                s.render(batch);
            }
        }

        public void renderClose(float deltaTime, SpriteBatch batch){
            for(SnowSprite s : frontSprites){
                s.update(deltaTime);
                s.render(batch);
            }
        }

        class SnowSprite{

            Vector2 center;
            float age;
            float w;
            float xOffset;
            float zFactor;

            float rotation;
            boolean isClose = false;

            Rectangle bounds;
            TextureRegion textureRegion;

            public SnowSprite(boolean isClose){
                this.isClose = isClose;
                center = new Vector2(0,0);
                bounds = new Rectangle(0,0,1,1);
                textureRegion = engine.game.assetProvider.snowflake;
                initRandom();
            }

            /**
             * x spans the stage width and y runs up to 1.3 heights, measured from 0 and not from
             * the stage bottom. Age is tied to height so the flakes' sway phases differ.
             * Background `zFactor` is 0.2–0.9 and foreground 1.0–1.2.
             */
            public void initRandom() {
                float xRatio = engine.generator.nextFloat();
                float yRatio = engine.generator.nextFloat() * 1.3f;

                age = 12.4f * yRatio + engine.generator.nextFloat() * 0.1f;

                center.set(xRatio * homeStage.getBounds().width + homeStage.getBounds().getX(), yRatio * homeStage.getBounds().height);
                w = homeStage.getBounds().width * 0.04f;
                if(!isClose)
                    zFactor = engine.generator.nextFloat() * 0.7f + 0.2f;
                else
                    zFactor = 1 + engine.generator.nextFloat() * 0.2f;
            }

            public void update(float deltaTime) {

                // The fall speed grows with `zFactor`. For example, z 0.5 moves the flake 0.1 ×
                // 1.95 = 0.195 of the stage height per time unit.
                center.y -= homeStage.getBounds().height * deltaTime * 0.1f * (1 + zFactor * 1.9f);

                // A flake below 0 wraps up by 1.3 heights and gets a new depth in its layer's
                // range.
                if(center.y < 0){
                    center.y += homeStage.getBounds().height * 1.3f;
                    if(!isClose)
                        zFactor = engine.generator.nextFloat() * 0.7f + 0.2f;
                    else
                        zFactor = engine.generator.nextFloat() * 0.2f + 1f;
                }

                age += deltaTime;

                float xOffsetBefore = xOffset;
                // The sway amplitude is 25% of the stage width times `zFactor`, so nearer flakes
                // swing wider.
                xOffset = (float)Math.cos(age) * homeStage.getBounds().width * 0.25f * zFactor;


                // The width follows a cosine, which narrows the flake and mirrors it through
                // negative widths to look like spinning.
                float widthFactor = (float) Math.cos(age*1.4f);

                bounds.x = center.x - w * 0.5f + xOffset;
                bounds.y = center.y - w * 0.5f;

                bounds.width = widthFactor * (w * zFactor);
                bounds.height = w * zFactor;

                // Rotation builds up from sideways motion, at 890 degrees per full stage width
                // moved.
                rotation=rotation + ( (xOffsetBefore-xOffset) / homeStage.getBounds().width * 890.0f);

            }

            public void render(SpriteBatch batch) {
                // Draws with the rotation origin at the bounds corner and no scaling.
                batch.draw(textureRegion,bounds.x, bounds.y,
                        0,0,
                        bounds.width,bounds.height,1,1,rotation);
            }
        }
    }

    public GameStage getHomeStage() {
        return homeStage;
    }

    /**
     * The inner animation classes read this field at each use, so a replaced stage is picked up by
     * their next layout or frame.
     */
    public void setHomeStage(GameStage homeStage) {
        this.homeStage = homeStage;
    }
}
