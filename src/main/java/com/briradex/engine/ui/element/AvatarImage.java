/*
 * Draws a user's avatar image into a given rectangle on a SpriteBatch, fading it in over a
 * placeholder, and for users whose UserCG reports VIP with a non-null aura colour adds an animated
 * aura built from small sprites. The aura render paths draw aura kinds 3, 5 and 6 beneath the
 * avatar, then the avatar, then kinds 1, 2 and 4 on top. Each aura kind has its own update method
 * that builds the sprite list lazily through initAuraSprites, advances auraAge at most once per
 * g.renderAge value, and reads the aura colour from the UserCG once. It then positions, sizes and
 * tints every sprite before it is drawn. When this image finishes loading, its texture is also
 * handed to a listening AvatarImage set with setSimpleListeningAvatar.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.orm.UserCG;

import java.util.ArrayList;
import java.util.List;

public class AvatarImage extends Cacheable {
    /**
     * Phase of the aura animation. The update methods decrease it on each new frame, so orbits run
     * with decreasing angle. Each successful initAuraSprites build adds a random offset in [0,
     * 6.28) to it.
     */
    float auraAge;
    /**
     * Null until initAuraSprites runs after the initial assets are loaded; every update method
     * retries the build while it is still null.
     */
    List<SpriteWrappa> auraSprites;
    EngineController game;
    /**
     * Fade-in factor: age times 3 or 2 depending on the render method, capped at 1. It also scales
     * the alpha of the self border and of the kind 1 ring.
     */
    float ageAlpha;
    /**
     * Accumulates dt across render calls and is not reset in this class, so the fade-in runs once
     * per instance.
     */
    float age;
    /**
     * Fraction of the rectangle added on every side for the ring around the avatar. For a
     * rectangle 100 wide, the ring starts 7.13 to the left and is 114.26 wide.
     */
    float effectExtra;
    public Color auraColor;
    /**
     * Selects the aura kind, 1 to 6. Any other value builds an empty list, and neither aura
     * dispatcher draws anything for it.
     */
    int auraId;
    float baseAuraSpriteSize;
    private String imageName;
    /**
     * Once true, the aura colour is no longer re-read from the UserCG. initSimpleAvatar and
     * setAuraHasBeenSetByUser can clear it to force a fresh read.
     */
    boolean auraHasBeenSetFromUser;
    /**
     * Set only in renderOnRoomStage, where it decides whether the self border is drawn.
     */
    boolean vipAura;
    AvatarImage profileAvLoadingListener;

    /**
     * auraColor starts as the shared Color.WHITE constant. The update methods replace it with a
     * new Color before they lerp it, so the constant itself is not tinted by them.
     */
    public AvatarImage(EngineController g) {
        super(g);
        this.game = g;
        this.effectExtra = 0.0713F;
        this.age = 0f;
        this.ageAlpha = 0f;
        auraId = 1;
        auraColor = Color.WHITE;
    }

    /**
     * Builds the sprite list for the given aura kind, each sprite starting at 1% of game.mindim
     * until an update method resizes it. Kinds 1 and 3 use 4 and 7 circles, 2 and 4 use 9 and 4
     * panes, 5 uses 11 flame2 sprites and 6 uses 10 smoke sprites. Before the initial assets are
     * loaded it only records auraId and leaves the list as it was.
     */
    public void initAuraSprites(int auraId){
        this.auraId = auraId;
        if(game.game.assetProvider.INITIAL_ASSETS_LOADED){
            auraSprites = new ArrayList<SpriteWrappa>();
            if(auraId == 1){
                for(int i=0; i<4; i++){
                    Sprite spr = new Sprite(game.game.assetProvider.circle);
                    spr.setSize(game.mindim * 0.01F, game.mindim * 0.01F);
                    SpriteWrappa wrappa = new SpriteWrappa(spr);
                    auraSprites.add(wrappa);

                }
                // A random phase of up to about one full turn, so separate avatars with the same
                // aura do not move in step.
                auraPulseRandomizer = 6.28F * game.generator.nextFloat();
                auraAge += auraPulseRandomizer;
            }else if(auraId == 2){
                for(int i=0; i<9; i++){
                    Sprite spr = new Sprite(game.game.assetProvider.pane);
                    spr.setSize(game.mindim * 0.01F, game.mindim * 0.01F);
                    SpriteWrappa wrappa = new SpriteWrappa(spr);
                    auraSprites.add(wrappa);

                }
                auraPulseRandomizer = 6.28F * game.generator.nextFloat();
                auraAge += auraPulseRandomizer;
            }else if(auraId == 3){
                for(int i=0; i<7; i++){
                    Sprite spr = new Sprite(game.game.assetProvider.circle);
                    spr.setSize(game.mindim * 0.01F, game.mindim * 0.01F);
                    SpriteWrappa wrappa = new SpriteWrappa(spr);
                    auraSprites.add(wrappa);

                }
                auraPulseRandomizer = 6.28F * game.generator.nextFloat();
                auraAge += auraPulseRandomizer;
            }else if(auraId == 4){
                for(int i=0; i<4; i++){
                    Sprite spr = new Sprite(game.game.assetProvider.pane);
                    spr.setSize(game.mindim * 0.01F, game.mindim * 0.01F);
                    SpriteWrappa wrappa = new SpriteWrappa(spr);
                    auraSprites.add(wrappa);
                    // updateAuraEffects4 adds baseWidth and baseHeight as whole rectangle widths
                    // or heights, so sprites 0 and 3 become horizontal bars and sprites 1 and 2
                    // vertical bars.
                    if(i == 0){
                        wrappa.baseWidth= 1f;
                        wrappa.baseHeight= 0f;
                    }else if(i == 1){
                        wrappa.baseWidth= 0f;
                        wrappa.baseHeight= 1f;
                    }else if(i == 2){
                        wrappa.baseWidth= 0f;
                        wrappa.baseHeight= 1f;
                    }else if(i == 3){
                        wrappa.baseWidth= 1f;
                        wrappa.baseHeight= 0f;
                    }

                }
                auraPulseRandomizer = 6.28F * game.generator.nextFloat();
                auraAge += auraPulseRandomizer;
            }else if(auraId == 5){
                for(int i=0; i<11; i++){
                    Sprite spr = new Sprite(game.game.assetProvider.flame2);
                    spr.setSize(game.mindim * 0.01F, game.mindim * 0.01F);
                    SpriteWrappa wrappa = new SpriteWrappa(spr);
                    auraSprites.add(wrappa);

                }
                auraPulseRandomizer = 6.28F * game.generator.nextFloat();
                auraAge += auraPulseRandomizer;
            } else if (auraId == 6){
                for(int i=0; i<10; i++){
                    Sprite spr = new Sprite(game.game.assetProvider.smoke);
                    spr.setSize(game.mindim * 0.01F, game.mindim * 0.01F);
                    SpriteWrappa wrappa = new SpriteWrappa(spr);
                    auraSprites.add(wrappa);

                }
                auraPulseRandomizer = 6.28F * game.generator.nextFloat();
                auraAge += auraPulseRandomizer;
            }
        }

    }

    /**
     * Per-sprite state. Kinds 5 and 6 use age, maxAge, baseX, baseY and sizeFactor as a particle
     * lifetime, kind 6 also uses vec as drift, and kind 4 uses baseWidth and baseHeight. All start
     * at zero.
     */
    public class SpriteWrappa{
        Vector2 vec;
        Sprite sprite;
        float baseX;
        float baseY;
        float age;
        float maxAge;
        float sizeFactor;
        float baseWidth;
        float baseHeight;

        public SpriteWrappa(Sprite spr) {
            this.sprite = spr;
            vec = new Vector2(0, 0);
        }

        /**
         * Passes batchAlpha to Sprite.draw as alpha modulation over the sprite's own colour. The
         * callers here pass 1, so each sprite keeps the alpha its update method set.
         */
        public void draw(SpriteBatch batch, float batchAlpha) {
            sprite.draw(batch, batchAlpha);
        }
    }
    public void setImageName(String name){
        this.imageName = name;
    }

    float auraPulseRandomizer;
    /**
     * Scratch values reused for every sprite in the update loops: the offset from the rectangle
     * centre and the size or pulse factor.
     */
    float auraScratchX;
    float auraScratchY;
    float auraScratchW;
    /**
     * The g.renderAge value seen at the last aura update. auraAge advances only when renderAge
     * differs from it, so drawing the avatar again at the same renderAge does not speed up the
     * animation.
     */
    float auraUpdatedAtGlobalAge;
    /**
     * Room-stage drawing: the fade completes at age 1/3, so age 0.1 gives ageAlpha 0.3. A VIP user
     * with an aura colour gets the aura under and over the avatar; otherwise, for the local user,
     * a ring in the self border colour is drawn around it.
     */
    public void renderOnRoomStage(SpriteBatch b, float dt, Rectangle r, boolean isSelfRender, UserCG cg, EngineController g) {
        // Kept in a field because renderAuraEffects reads it for the kind 1 ring.
        batchAlpha = b.getColor().a;

        if (isLoaded) {
            age+=dt;

            ageAlpha = age * 3f;
            if (ageAlpha > 1f){
                ageAlpha = 1f;
            }

            if(cg.isHasVip() && cg.getAuraColor() != null){
                renderAuraUnderEffects(b, dt, r, cg, g);
                vipAura = true;
            }

            // While fading, the placeholder and the texture are drawn at the same partial alpha
            // with the texture on top. Once ageAlpha reaches 1, only the texture is drawn.
            if(ageAlpha>=1f) {
                b.setColor(b.getColor().r, b.getColor().g, b.getColor().b, ageAlpha * batchAlpha);
                b.draw(texture, r.x, r.y, r.width, r.height);
            }else{
                b.setColor(b.getColor().r, b.getColor().g, b.getColor().b, ageAlpha * batchAlpha);
                b.draw(game.game.assetProvider.mysteryAvatar, r.x, r.y, r.width, r.height);
                b.setColor(b.getColor().r, b.getColor().g, b.getColor().b, ageAlpha * batchAlpha);
                b.draw(texture, r.x, r.y, r.width, r.height);
            }

            // Cleared and then set again by the same condition, so the self border below is
            // skipped exactly when the aura path runs.
            vipAura = false;
            if(cg.isHasVip() && cg.getAuraColor() != null){
                renderAuraEffects(b, dt, r, cg, g);
                vipAura = true;
            }


            if(isSelfRender && !vipAura) {
                b.setColor(game.game.getSelfBorderColor().r, game.game.getSelfBorderColor().g, game.game.getSelfBorderColor().b, ageAlpha * batchAlpha);
                b.draw(game.game.assetProvider.avatarEffect,
                        r.x - effectExtra * r.width,
                        r.y - effectExtra * r.height,
                        r.width + (effectExtra * 2f) * r.width,
                        r.height + (effectExtra * 2f) * r.height);
            }

        } else {
            // Not loaded yet: only the placeholder, at the full batch alpha.
            b.setColor(b.getColor().r, b.getColor().g, b.getColor().b, batchAlpha);
            b.draw(game.game.assetProvider.mysteryAvatar, r.x, r.y, r.width, r.height);
        }

        // Restores the alpha read on entry; the rgb left on the batch by the last setColor call is
        // kept.
        b.setColor(b.getColor().r, b.getColor().g, b.getColor().b, batchAlpha);
    }

    /**
     * Kind 1: four circles a quarter turn apart orbit at 0.7 of the rectangle size. The orbit is
     * clamped to half that size, so the circles run along the square outline. Each pulses in size
     * between 0 and 8.4% of the width with its own phase.
     */
    private void updateAuraEffects(SpriteBatch b, float dt, Rectangle r, UserCG cg, EngineController g) {
        if(auraSprites ==null){
            this.initAuraSprites(auraId);
            // before the initial assets are loaded: drawn from a later frame on
            if(auraSprites == null) return;
        }
        float xr = r.width * 0.5F;
        float yr = r.height * 0.5F;
        baseAuraSpriteSize = r.width * 0.084F;
        if(auraUpdatedAtGlobalAge != g.renderAge){
            // Kind 1 turns at 4 per unit of dt, the fastest rate among the kinds.
            auraAge -= dt * 4f;
        }
        auraUpdatedAtGlobalAge = g.renderAge;

        if(!auraHasBeenSetFromUser){
            auraHasBeenSetFromUser = true;
            // Copies the user's colour, then moves it 90% toward white, so the sprites are mostly
            // white with a faint tint.
            auraColor = new Color(cg.getAuraColor());
            auraColor.lerp(Color.WHITE, 0.9F);
        }

        int ii = 0;
        for(SpriteWrappa w : auraSprites){
            // Java's % keeps the sign, so fl goes negative as auraAge falls; cos and sin accept
            // any angle. Sprite ii is offset by 1.57, a quarter turn.
            float fl = (auraAge % 6.285F) + (ii * 1.57F);
            auraScratchX = (float)Math.cos(fl) * r.width * .7F;
            auraScratchY = (float)Math.sin(fl) * r.height * .7F;
            // (1 + sin) / 2 ranges from 0 to 1, and the 28.9 step gives each sprite a different
            // pulse phase.
            auraScratchW = (1F + (float)Math.sin(auraAge + ii * 28.9F)) * 0.5F;

            // Clamping squashes the circle onto the square edge. At fl 0 the x offset 0.7w is cut
            // to 0.5w, the middle of the right edge; at fl 0.785 both offsets are about 0.495w,
            // just inside the corner.
            if(auraScratchX > xr) auraScratchX = xr;
            else if(auraScratchX < -1F * xr) auraScratchX = -1F * xr;
            if(auraScratchY > yr) auraScratchY = yr;
            else if(auraScratchY < -1F * yr) auraScratchY = -1F * yr;

            w.sprite.setCenter(r.getX() + xr + auraScratchX, r.getY() + yr + auraScratchY);
            w.sprite.setSize(auraScratchW * baseAuraSpriteSize, auraScratchW * baseAuraSpriteSize);

            w.sprite.setColor(auraColor);

            ii++;
        }
    }

    float batchAlpha;
    /**
     * Draws the kinds that sit behind the avatar: 5 flames, 3 orbiting circles and 6 smoke. Other
     * kinds draw nothing here.
     */
    private void renderAuraUnderEffects(SpriteBatch b, float dt, Rectangle r, UserCG cg, EngineController g) {
        switch (auraId){
            case 5: {
                updateAuraEffects5(b, dt, r, cg, g);
                for (SpriteWrappa w : auraSprites) {
                    w.draw(b, 1F);
                }
                break;
            }
            case 3: {
                updateAuraEffects3(b, dt, r, cg, g);
                for (SpriteWrappa w : auraSprites) {
                    w.draw(b, 1F);
                }
                break;
            }
            case 6: {
                updateAuraEffects6(b, dt, r, cg, g);
                for (SpriteWrappa w : auraSprites) {
                    w.draw(b, 1F);
                }
                break;
            }
        }
    }

    /**
     * Draws the kinds that sit over the avatar: 2, 4 and 1. Kind 1 also draws the ring in the
     * unmodified aura colour, fading with ageAlpha and batchAlpha.
     */
    private void renderAuraEffects(SpriteBatch b, float dt, Rectangle r, UserCG cg, EngineController g) {
        switch (auraId){
            case 2: {
                updateAuraEffects2(b, dt, r, cg, g);
                for (SpriteWrappa w : auraSprites) {
                    w.draw(b, 1F);
                }
                break;
            }
            case 4: {
                updateAuraEffects4(b, dt, r, cg, g);
                for (SpriteWrappa w : auraSprites) {
                    w.draw(b, 1F);
                }
                break;
            }
            case 1:{
                updateAuraEffects(b, dt, r, cg, g);
                for (SpriteWrappa w : auraSprites) {
                    w.draw(b, 1F);
                }
                b.setColor(cg.getAuraColor().r, cg.getAuraColor().g, cg.getAuraColor().b, ageAlpha * batchAlpha);
                b.draw(game.game.assetProvider.avatarEffect,
                        r.x - effectExtra * r.width,
                        r.y - effectExtra * r.height,
                        r.width + (effectExtra * 2f) * r.width,
                        r.height + (effectExtra * 2f) * r.height);
                break;
            }
        }

    }

    /**
     * Kind 2: nine panes whose angle is auraAge + 5·cos(auraAge + 0.05·ii). The group swings back
     * and forth while drifting, each pane trailing the next by a small phase step, and clamping
     * keeps them on the square edge.
     */
    private void updateAuraEffects2(SpriteBatch b, float dt, Rectangle r, UserCG cg, EngineController g) {
        if(auraSprites ==null){
            this.initAuraSprites(auraId);
            // before the initial assets are loaded: drawn from a later frame on
            if(auraSprites == null) return;
        }
        float xr = r.width * 0.5F;
        float yr = r.height * 0.5F;
        baseAuraSpriteSize = r.width * 0.084F;
        if(auraUpdatedAtGlobalAge != g.renderAge){
            auraAge -= dt * 2f;
        }
        auraUpdatedAtGlobalAge = g.renderAge;

        if(!auraHasBeenSetFromUser){
            auraHasBeenSetFromUser = true;
            // Kind 2 uses the aura colour unchanged.
            auraColor = new Color(cg.getAuraColor());
        }

        int ii = 0;
        for(SpriteWrappa w : auraSprites){
            float fl = auraAge + (5F * (float)Math.cos(auraAge + ii * 0.05F));
            auraScratchX = (float)Math.cos(fl) * r.width * .7F;
            auraScratchY = (float)Math.sin(fl) * r.height * .7F;

            if(auraScratchX > xr) auraScratchX = xr;
            else if(auraScratchX < -1F * xr) auraScratchX = -1F * xr;
            if(auraScratchY > yr) auraScratchY = yr;
            else if(auraScratchY < -1F * yr) auraScratchY = -1F * yr;

            // Size is set before setCenter because centring uses the sprite's current width and
            // height.
            w.sprite.setSize(r.width * 0.07F, r.height * 0.04F);
            w.sprite.setCenter(r.getX() + xr + auraScratchX, r.getY() + yr + auraScratchY);

            w.sprite.setColor(auraColor);

            ii++;
        }
    }

    /**
     * Kind 3: seven circles 0.77 apart on an orbit of angle 5·auraAge, each shaken by a wobble of
     * 0.17 of the width. At 0.15 per unit dt, the orbit turns 0.75 and the wobbles 5.25 and 3.75
     * per unit dt, before clamping to the outline.
     */
    private void updateAuraEffects3(SpriteBatch b, float dt, Rectangle r, UserCG cg, EngineController g) {
        if(auraSprites == null){
            this.initAuraSprites(auraId);
            // before the initial assets are loaded: drawn from a later frame on
            if(auraSprites == null) return;
        }
        float xr = r.width * 0.5F;
        float yr = r.height * 0.5F;
        baseAuraSpriteSize = r.width * 0.084F;
        if(auraUpdatedAtGlobalAge != g.renderAge){
            auraAge -= dt * 0.15f;
        }
        auraUpdatedAtGlobalAge = g.renderAge;

        if(!auraHasBeenSetFromUser){
            auraHasBeenSetFromUser = true;
            auraColor = new Color(cg.getAuraColor());
        }

        int ii = 0;
        for(SpriteWrappa w : auraSprites){
            float fl = 5f * auraAge + ii * 0.77F;
            auraScratchX = (float)Math.cos(fl) * r.width * 0.7F +
                    ((float)Math.cos(auraAge * 35F + ii * 0.07F) * r.width * .17f);
            auraScratchY = (float)Math.sin(fl) * r.height * 0.7F +
                    ((float)Math.sin(auraAge * 25F + ii * 0.07F) * r.width * .17f);

            if(auraScratchX > xr) auraScratchX = xr;
            else if(auraScratchX < -1F * xr) auraScratchX = -1F * xr;
            if(auraScratchY > yr) auraScratchY = yr;
            else if(auraScratchY < -1F * yr) auraScratchY = -1F * yr;

            w.sprite.setSize(r.width * 0.07F, r.height * 0.07F);
            w.sprite.setCenter(r.getX() + xr + auraScratchX, r.getY() + yr + auraScratchY);

            w.sprite.setColor(auraColor);

            ii++;
        }
    }

    /**
     * Kind 4: four bars, each 6% thick plus one full width or height long, wobbling together by up
     * to 4 degrees about their own centres. The colour is moved 30% toward white.
     */
    private void updateAuraEffects4(SpriteBatch b, float dt, Rectangle r, UserCG cg, EngineController g) {
        if(auraSprites ==null){
            this.initAuraSprites(auraId);
            // before the initial assets are loaded: drawn from a later frame on
            if(auraSprites == null) return;
        }
        float xr = r.width * 0.5F;
        float yr = r.height * 0.5F;
        if(auraUpdatedAtGlobalAge != g.renderAge){
            auraAge -= dt * 0.1F;
        }
        auraUpdatedAtGlobalAge = g.renderAge;

        if(!auraHasBeenSetFromUser){
            auraHasBeenSetFromUser = true;
            auraColor = new Color(cg.getAuraColor());
            auraColor.lerp(Color.WHITE, 0.3F);
        }

        // each bar is centred on one edge of the avatar, forming a frame
        int ii = 1;
        for(SpriteWrappa w : auraSprites){
            float fl = 5f * auraAge + ii * 0.27F;
            // Offsets are in half-widths: ii 1 gives (xr, 0), the middle of the edge at r.y; 2
            // gives (0, xr), the edge at r.x; 3 gives (2xr, xr), the opposite side edge; 4 gives
            // (xr, 2xr), the far edge. The Y offset is also measured in half-widths.
            auraScratchX = ((5-ii) % 3) * xr;
            auraScratchY = (ii / 2) * xr;
            w.sprite.setSize(r.width * 0.06F + w.baseWidth * r.width, r.height * 0.06F  + w.baseHeight * r.height);
            w.sprite.setCenter(r.getX() + auraScratchX, r.getY() + auraScratchY);
            // The origin must follow the new size so that setRotation pivots about the bar's
            // centre.
            w.sprite.setOrigin(w.sprite.getWidth() * 0.5f, w.sprite.getHeight() * 0.5f);
            w.sprite.setRotation((float)Math.cos(auraAge * 14F) * 4f);
            w.sprite.setColor(auraColor);

            ii++;
        }
    }

    /**
     * Kind 5: eleven flame particles with their own lifetimes. A sprite respawns once its age
     * passes maxAge; since both start at zero, that happens on its first update with a positive
     * dt.
     */
    private void updateAuraEffects5(SpriteBatch b, float dt, Rectangle r, UserCG cg, EngineController g) {
        if(auraSprites == null){
            this.initAuraSprites(auraId);
            // before the initial assets are loaded: drawn from a later frame on
            if(auraSprites == null) return;
        }
        float xr = r.width * 0.5F;
        float yr = r.height * 0.5F;
        baseAuraSpriteSize = r.width * 0.084F;
        if(auraUpdatedAtGlobalAge != g.renderAge){
            auraAge -= dt * 2f;
        }
        auraUpdatedAtGlobalAge = g.renderAge;

        if(!auraHasBeenSetFromUser){
            auraHasBeenSetFromUser = true;
            auraColor = new Color(cg.getAuraColor());
        }
        int ii = 0;
        for(SpriteWrappa w : auraSprites){
            w.age+=dt;
            if(w.age>w.maxAge){
                // Respawn values: x in [0.46, 0.78) of the width, y in [0.87, 0.92) of the height,
                // lifetime in [0.11, 1.21), size factor in [0.2, 1.0), plus a random horizontal
                // flip.
                w.baseX = r.getX() + r.width * .46F + g.generator.nextFloat() * r.getWidth() * .32f;
                w.baseY = r.getY() + r.getHeight() * .87F + g.generator.nextFloat() * r.getHeight() * .05f;
                w.age = 0f;
                w.maxAge = 1.1f * g.generator.nextFloat() + .11F;
                w.sizeFactor = 0.8F * g.generator.nextFloat() + 0.2F;
                w.sprite.setFlip(g.generator.nextBoolean(), false);
            }

            float ageRatio = w.age / w.maxAge;
            // Width shrinks linearly over the lifetime and ramps up during the first 15%. With
            // width 100, sizeFactor 1 and ageRatio 0.075, it is 52 × 0.925 = 48.1, halved by the
            // ramp to about 24.
            auraScratchW = (r.width * .52F) * (1F - ageRatio) * w.sizeFactor;
            if(ageRatio < 0.15F){
                // grow in at the start of the lifetime
                auraScratchW -= (auraScratchW * (1F - (ageRatio / 0.15F)));
            }
            // Flicker rotation of up to 9 degrees, driven by the particle's own age.
            w.sprite.setRotation((float)Math.cos(w.age * 22F) * 9F);
            w.sprite.setSize(auraScratchW,
                    auraScratchW * 0.6F);
            // The particle rises by ageRatio² × 0.38 of the height, slowly at first and then
            // faster. The half-width shifts move its centre away from the base point.
            w.sprite.setCenter(
                    w.baseX - (auraScratchW * 0.5F),
                    w.baseY + (auraScratchW * 0.5F) + ageRatio * ageRatio * r.height * .38F
            );
            // Fixed alpha 0.42 regardless of the fade-in.
            w.sprite.setColor(auraColor.r, auraColor.g, auraColor.b, .42F);

            ii++;
        }
    }
    /**
     * Kind 6: ten smoke puffs spawned on an arc around the avatar, each growing, drifting and
     * fading over its own lifetime.
     */
    private void updateAuraEffects6(SpriteBatch b, float dt, Rectangle r, UserCG cg, EngineController g) {
        if(auraSprites == null){
            this.initAuraSprites(auraId);
            // before the initial assets are loaded: drawn from a later frame on
            if(auraSprites == null) return;
        }
        float xr = r.width * 0.5F;
        float yr = r.height * 0.5F;
        baseAuraSpriteSize = r.width * 0.084F;
        if(auraUpdatedAtGlobalAge != g.renderAge){
            auraAge -= dt * 2f;
        }
        auraUpdatedAtGlobalAge = g.renderAge;

        if(!auraHasBeenSetFromUser){
            auraHasBeenSetFromUser = true;
            auraColor = new Color(cg.getAuraColor());
        }
        int ii = 0;
        for(SpriteWrappa w : auraSprites){
            w.age+=dt;
            if(w.age>w.maxAge){
                // angle lies in [0.471, 2.669) radians, about 27 to 153 degrees, where sin is
                // positive. Each puff starts 0.55 of the size from the centre, with horizontal
                // push 0.35w·cos(angle) away from the vertical centre line.
                float angle = 2.198F * g.generator.nextFloat() + 0.47100005F;
                w.baseX = r.getX() + r.width * .5F + r.getWidth() * .55F * (float)Math.cos(angle);
                w.baseY = r.getY() + r.height * .5f + r.getHeight() * .55F * (float)Math.sin(angle);
                w.vec.x = (r.getWidth() * .35f) * (float)Math.cos(angle);
                w.vec.y = 0f;
                w.age = 0f;
                // Lifetime in [0.91, 3.01) and size factor in [0.5, 0.8).
                w.maxAge = 2.1f * g.generator.nextFloat() + .91F;
                w.sizeFactor = 0.3F * g.generator.nextFloat() + 0.5F;
                w.sprite.setFlip(g.generator.nextBoolean(), g.generator.nextBoolean());
            }

            float ageRatio = w.age / w.maxAge;
            float ageInvertedRatio = 1F - ((ageRatio) / .45f);

            // Size grows from 0 to 0.57 × width × sizeFactor over the lifetime.
            auraScratchW = (r.width * .57F) * ageRatio * w.sizeFactor;
            // Vertical drift grows by 0.15 of the height per unit dt until it reaches yr, while
            // horizontal drift shrinks by 3% each call; both are scaled by ageRatio when
            // positioning.
            if(w.vec.y < yr) w.vec.y += (r.height * .15f) * dt;
            w.vec.x *=.97f;
            w.sprite.setSize(auraScratchW,
                    auraScratchW );
            w.sprite.setPosition(
                    w.baseX - (auraScratchW * 0.5F) + (w.vec.x * ageRatio),
                    (w.baseY - (auraScratchW * 0.5F)) + (w.vec.y * ageRatio)
                    );
            // Alpha falls from 0.75 to 0 across the lifetime.
            w.sprite.setColor(auraColor.r, auraColor.g, auraColor.b, (.75F) *(1f - ageRatio));

            ii++;
        }
    }
    /**
     * Same layering as renderOnRoomStage without the self border. The fade completes at age 0.5, a
     * null texture is treated as not loaded, and setFilter runs first.
     */
    public void renderWithAura(SpriteBatch b, float dt, Rectangle r, UserCG cg, EngineController g) {
        setFilter();
        batchAlpha = b.getColor().a;

        if (isLoaded && texture != null) {
            age+=dt;

            ageAlpha = age * 2f;
            if (ageAlpha > 1f){
                ageAlpha = 1f;
            }

            if(cg.isHasVip() && cg.getAuraColor() != null){
                renderAuraUnderEffects(b, dt, r, cg, g);
            }

            if(ageAlpha>=1f) {
                b.setColor(b.getColor().r, b.getColor().g, b.getColor().b, ageAlpha * batchAlpha);
                b.draw(texture, r.x, r.y, r.width, r.height);
            }else{
                b.setColor(b.getColor().r, b.getColor().g, b.getColor().b, ageAlpha * batchAlpha);
                b.draw(game.game.assetProvider.mysteryAvatar, r.x, r.y, r.width, r.height);
                b.setColor(b.getColor().r, b.getColor().g, b.getColor().b, ageAlpha * batchAlpha);
                b.draw(texture, r.x, r.y, r.width, r.height);
            }


            if(cg.isHasVip() && cg.getAuraColor() != null){
                renderAuraEffects(b, dt, r, cg, g);
            }

        } else {
            b.setColor(b.getColor().r, b.getColor().g, b.getColor().b, batchAlpha);
            b.draw(game.game.assetProvider.mysteryAvatar, r.x, r.y, r.width, r.height);
        }

        b.setColor(b.getColor().r, b.getColor().g, b.getColor().b, batchAlpha);
    }


    /**
     * Plain avatar without aura. batchAlpha here is a local variable, so the field read by the
     * kind 1 ring keeps its earlier value.
     */
    public void render(SpriteBatch b, float dt, Rectangle r, boolean isSelfRender) {
        setFilter();
        float batchAlpha = b.getColor().a;

        if (isLoaded && texture != null) {
            age+=dt;

            ageAlpha = age * 2f;
            if (ageAlpha > 1f){
                ageAlpha = 1f;
            }

            if(ageAlpha>=1f) {
                b.setColor(b.getColor().r, b.getColor().g, b.getColor().b, ageAlpha * batchAlpha);
                b.draw(texture, r.x, r.y, r.width, r.height);
            }else{
                b.setColor(b.getColor().r, b.getColor().g, b.getColor().b, ageAlpha * batchAlpha);
                b.draw(game.game.assetProvider.mysteryAvatar, r.x, r.y, r.width, r.height);
                b.setColor(b.getColor().r, b.getColor().g, b.getColor().b, ageAlpha * batchAlpha);
                b.draw(texture, r.x, r.y, r.width, r.height);
            }


        } else {
            b.setColor(b.getColor().r, b.getColor().g, b.getColor().b, batchAlpha);
            b.draw(game.game.assetProvider.mysteryAvatar, r.x, r.y, r.width, r.height);
        }

        b.setColor(b.getColor().r, b.getColor().g, b.getColor().b, batchAlpha);
    }

    public String getImageName() {
        return imageName;
    }

    /**
     * Sets only the flag. Unlike the two-argument form, it does not pass anything to the listening
     * avatar.
     */
    public void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    @Override
    public synchronized void setLoaded(boolean loaded, String locator) {
        super.setLoaded(loaded, locator);
        if(profileAvLoadingListener!=null) {
            profileAvLoadingListener.texture = this.texture;
            profileAvLoadingListener.isLoaded = true;
            profileAvLoadingListener.isFiltered = true;
        }
    }

    /**
     * Rebuilds the sprites only when the id changes. The old id is held as a float, which compares
     * exactly with ints in the range 1 to 6.
     */
    public void setAuraId(int auraId) {
        float oldauraId = this.auraId;
        this.auraId = auraId;
        if(oldauraId != auraId){
            initAuraSprites(this.auraId);

        }
    }

    /**
     * Takes the texture of cg's avatar image as it is at call time and marks this image loaded and
     * filtered. Clearing auraHasBeenSetFromUser makes the next aura update re-read the colour.
     */
    public void initSimpleAvatar(UserCG cg) {
        texture = cg.avatar.getAvatarImage().texture;
        isLoaded = true;
        isFiltered = true;
        auraHasBeenSetFromUser = false;

        if(cg.isHasVip()){
            auraColor = Color.WHITE;
            setAuraId(cg.auraType);
            // Runs even after setAuraId, so the sprites are rebuilt when the kind is unchanged.
            // When the kind changed, the list is built twice and auraAge receives two random
            // offsets.
            initAuraSprites(cg.auraType);
        }
    }

    /**
     * Passing false makes the next aura update copy the colour from the UserCG again.
     */
    public void setAuraHasBeenSetByUser(boolean val){
        this.auraHasBeenSetFromUser = val;
    }

    /**
     * The given avatar receives this image's texture on every two-argument setLoaded call.
     */
    public void setSimpleListeningAvatar(AvatarImage avatarImage) {
        this.profileAvLoadingListener = avatarImage;
    }
}
