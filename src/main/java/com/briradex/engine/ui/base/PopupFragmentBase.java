package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.Button;

/**
 * A popup: the screen behind is dimmed, the popup panel is drawn in currentBounds (background
 * region, or a rounded shape when setShapeBackground(true)), with an optional banner along its top.
 * A tap outside the panel or the back key closes it; while it is open it takes all input.
 */
public class PopupFragmentBase extends FragmentBase {

    /** Region stretched over currentBounds as the popup panel. */
    public TextureRegion background;
    /** Panel colour (tint of background or colour of the shape background). */
    public Color backgroundColor;
    /** When false the panel is not drawn (subclasses drawing their own clear it). */
    public boolean bgVisible;
    /** How dark the screen behind gets (0..1). */
    public float dimAlpha;
    /** Banner strip with a caption; shown once setBanner was called. */
    public Button banner;
    boolean bannerVisible;
    boolean shapeBackground;
    /** When true, a tap outside the popup closes it. */
    public boolean closeOnOutsideTap;

    public PopupFragmentBase(EngineController engine, EngineController.FragmentStateType fragmentStateType) {
        super(engine, fragmentStateType);
        bgVisible = true;
        dimAlpha = 0.6f;
        closeOnOutsideTap = true;
        backgroundColor = new Color(0.13f, 0.13f, 0.15f, 0.96f);
    }

    @Override
    public void init() {
        super.init();
        if (background == null) {
            background = engine.game.assetProvider.pane;
        }
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);
        bgVisible = true;
        // a centred default; subclasses set their own bounds after this call
        currentBounds.set(engine.width * 0.1f, engine.height * 0.25f, engine.width * 0.8f, engine.height * 0.5f);
    }

    /** Shows the banner with the given caption and colour. */
    public void setBanner(String text, Color color) {
        if (banner == null) {
            banner = new Button(engine, 0, 0, 1, 1, false);
            banner.setTexture(engine.game.assetProvider.pane);
            banner.setTextAlignment(com.badlogic.gdx.utils.Align.left);
            banner.setFontColor(Color.BLACK);
        }
        banner.setLabel(text);
        banner.setColor(color == null ? Color.WHITE : color);
        bannerVisible = true;
    }

    /** Draws the panel as a rounded shape instead of the background region. */
    public void setShapeBackground(boolean shapeBackground) {
        this.shapeBackground = shapeBackground;
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        if (!opening && !fullyOpen) {
            return;
        }
        // the popup is modal: the screen behind never gets this frame's input
        engine.inputBound = true;
        if (closeOnOutsideTap && fullyOpen && Gdx.input.justTouched()) {
            float x = Gdx.input.getX();
            float y = engine.height - Gdx.input.getY();
            if (!currentBounds.contains(x, y)) {
                // as the back key, so a popup that undoes something on back does it here too
                onBackPressed();
            }
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);

        float a = alpha;
        if (a <= 0) {
            return;
        }

        batch.begin();
        // dim the screen behind
        batch.setColor(0, 0, 0, dimAlpha * a);
        batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);
        batch.end();

        if (bgVisible) {
            if (shapeBackground) {
                engine.shapeHelper.startShapeBatch(batch.getProjectionMatrix());
                engine.shapeHelper.drawRoundedRect(batch, backgroundColor.r, backgroundColor.g, backgroundColor.b,
                        backgroundColor.a * a, currentBounds.x, currentBounds.y + slideOffset, currentBounds.width,
                        currentBounds.height, engine.mindim * 0.02f, 1f);
                engine.shapeHelper.stopShapeBatch();
            } else if (background != null) {
                batch.begin();
                batch.setColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a * a);
                batch.draw(background, currentBounds.x, currentBounds.y + slideOffset, currentBounds.width,
                        currentBounds.height);
                batch.end();
            }
        }

        if (bannerVisible && banner != null) {
            batch.begin();
            banner.renderWithAlpha(batch, delta, a);
            banner.renderTextLabel(batch, engine.game.assetProvider.fontMain,
                    engine.game.assetProvider.fontScaleMedium * 0.9f, a, delta);
            batch.end();
        }
        batch.setColor(1, 1, 1, 1);
    }
}
