package com.briradex.engine.ui.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.util.List;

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
        // A dimAlpha of 0.6 leaves the screen behind at 40% brightness when fully open.
        bgVisible = true;
        dimAlpha = 0.6f;
        closeOnOutsideTap = true;
        backgroundColor = new Color(0.13f, 0.13f, 0.15f, 0.96f);
    }

    @Override
    public void init() {
        super.init();
        // A subclass may set background before init; only a missing one gets the pane.
        if (background == null) {
            background = engine.game.assetProvider.pane;
        }
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);
        // Reopening turns the panel back on even if a subclass hid it; the default bounds are 80%
        // by 50% of the screen, e.g. 1000×2000 gives x 100, y 500, 800×1000.
        bgVisible = true;
        // a centred default; subclasses set their own bounds after this call
        currentBounds.set(engine.width * 0.1f, engine.height * 0.25f, engine.width * 0.8f, engine.height * 0.5f);
    }

    /** Shows the banner with the given caption and colour. */
    public void setBanner(String text, Color color) {
        // The banner is built once and reused; later calls only change caption and colour.
        if (banner == null) {
            banner = new Button(engine, 0, 0, 1, 1, false);
            banner.setTexture(engine.game.assetProvider.pane);
            banner.setTextAlignment(com.badlogic.gdx.utils.Align.left);
            banner.setFontColor(Color.BLACK);
        }
        banner.setLabel(text);
        // A null colour means white.
        banner.setColor(color == null ? Color.WHITE : color);
        bannerVisible = true;
    }

    /** Draws the panel as a rounded shape instead of the background region. */
    public void setShapeBackground(boolean shapeBackground) {
        this.shapeBackground = shapeBackground;
    }

    /** A shaded button with a centred caption (null: set later). */
    protected Button makeButton(Color color, String caption) {
        Button b = new Button(engine, 0, 0, 1, 1, false);
        b.setTexture(engine.game.assetProvider.buttonShaded);
        b.setColor(color);
        b.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        b.setWobbleReact(true);
        b.setTextAlignment(Align.center);
        if (caption != null) {
            b.setLabel(caption);
        }
        b.setSound(engine.game.assetProvider.buttonSound);
        return b;
    }

    /** A grey row of a list popup: icon and caption on the left. */
    protected Button makeRow(String caption, TextureRegion icon, float iconShrinker) {
        Button b = new Button(engine, 0, 0, 1, 1, false);
        b.setTexture(engine.game.assetProvider.buttonShaded);
        b.setIcon(icon);
        b.setIconShrinker(iconShrinker);
        b.setColor(new Color(0.3f, 0.3f, 0.32f, 1));
        b.setColorDepressed(new Color(0.2f, 0.2f, 0.2f, 1));
        b.setWobbleReact(true);
        b.setTextAlignment(Align.left);
        b.setLabel(caption);
        b.setSound(engine.game.assetProvider.buttonSound);
        return b;
    }

    /** Centres a panel as tall as the title and the rows need; places close, the title and the rows under it. */
    protected void placeRows(Button close, Label title, List<Button> rows) {
        float bh = engine.mindim * 0.1f;
        // One row per 1.15 bh plus 1.8 bh for title and margin; e.g. bh 100 with 3 rows: 345 + 180
        // = 525.
        float height = bh * 1.15f * rows.size() + bh * 1.8f;
        // Landscape panels take 40% of the width, portrait ones 80%.
        float width = engine.landscape ? engine.width * 0.4f : engine.width * 0.8f;
        currentBounds.set(engine.width * 0.5f - width * 0.5f, engine.height * 0.5f - height * 0.5f, width, height);
        placeClose(close);
        title.setSize(currentBounds.width * 0.75f, bh);
        title.setPosition(currentBounds.x + currentBounds.width * 0.08f, currentBounds.y + currentBounds.height - bh * 1.3f);
        // Rows start 1.6 bh below the top; each step moves down first, so the first row's bottom
        // is 2.75 bh below the top.
        float y = currentBounds.y + currentBounds.height - bh * 1.6f;
        for (Button b : rows) {
            y -= bh * 1.15f;
            b.set(currentBounds.x + currentBounds.width * 0.06f, y, currentBounds.width * 0.88f, bh, false);
        }
    }

    /** A white, centred, wrapping label of the given font scale (text null: set later). */
    protected Label makeLabel(float fontScale, String text) {
        Label l = new Label(engine, engine.game.assetProvider.fontMain, fontScale);
        l.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        l.setColor(Color.WHITE);
        l.setSingleLine(false);
        l.setAlign(Align.center);
        l.setCenterVertically(true);
        if (text != null) {
            l.setContent(text);
        }
        return l;
    }

    /** Sets currentBounds as fractions of the screen: the first four in landscape, the last four in portrait. */
    protected void setBounds(float lx, float ly, float lw, float lh, float px, float py, float pw, float ph) {
        if (engine.landscape) {
            currentBounds.set(engine.width * lx, engine.height * ly, engine.width * lw, engine.height * lh);
        } else {
            currentBounds.set(engine.width * px, engine.height * py, engine.width * pw, engine.height * ph);
        }
    }

    /** Puts the x button in the top right corner of currentBounds. */
    protected void placeClose(Button close) {
        float closeSize = engine.mindim * 0.078f;
        // Drawn at 90% of closeSize, leaving a 0.1 closeSize gap to the right edge and 0.05 to the
        // top.
        close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * 0.95f,
                closeSize * 0.9f, closeSize * 0.9f, true);
    }

    /** Places a button of the given height at fractions of currentBounds. */
    protected void place(Button b, float x, float y, float w, float h) {
        // The height is absolute, not a fraction, unlike x, y and width.
        b.set(currentBounds.x + currentBounds.width * x, currentBounds.y + currentBounds.height * y, currentBounds.width * w, h, false);
    }

    /** Sizes and places a label at fractions of currentBounds. */
    protected void place(Label l, float x, float y, float w, float h) {
        l.setSize(currentBounds.width * w, currentBounds.height * h);
        l.setPosition(currentBounds.x + currentBounds.width * x, currentBounds.y + currentBounds.height * y);
    }

    /** Draws a button and its caption (medium font times scale); the batch is begun. */
    protected void drawButton(SpriteBatch batch, Button b, float delta, float a, float scale) {
        b.renderWithAlpha(batch, delta, a);
        b.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * scale, a, delta);
    }

    /** Draws the label, the buttons with their captions and close (if any) at the popup's alpha. */
    protected void drawPopup(SpriteBatch batch, float delta, Label label, Button close, Button... buttons) {
        // Must run outside begin()/end(), as it begins and ends the batch itself.
        batch.begin();
        label.render(batch, delta, alpha);
        for (Button b : buttons) {
            drawButton(batch, b, delta, alpha, 0.9f);
        }
        if (close != null) {
            close.renderWithAlpha(batch, delta, alpha);
        }
        // Resets the tint so later batch users do not inherit a button's colour.
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        if (!opening && !fullyOpen) {
            return;
        }
        // the popup is modal: the screen behind never gets this frame's input
        engine.inputBound = true;
        // Outside taps count only once fully open; taps during the fade-in are taken without
        // closing.
        if (closeOnOutsideTap && fullyOpen && Gdx.input.justTouched()) {
            float x = Gdx.input.getX();
            float y = engine.height - Gdx.input.getY();
            // Tests currentBounds, not the inputBounds used by containsInput.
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
        // Nothing is drawn once fully closed or before the fade-in starts.
        if (a <= 0) {
            return;
        }

        batch.begin();
        // dim the screen behind
        batch.setColor(0, 0, 0, dimAlpha * a);
        // The pane region, stretched over the whole screen and tinted black, serves as the dim
        // layer.
        batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);
        batch.end();

        if (bgVisible) {
            if (shapeBackground) {
                // The shape path uses its own batch, so it runs between the sprite batch's end and
                // begin.
                engine.shapeHelper.startShapeBatch(batch.getProjectionMatrix());
                engine.shapeHelper.drawRoundedRect(batch, backgroundColor.r, backgroundColor.g, backgroundColor.b,
                        backgroundColor.a * a, currentBounds.x, currentBounds.y + slideOffset, currentBounds.width,
                        currentBounds.height, engine.mindim * 0.02f, 1f);
                engine.shapeHelper.stopShapeBatch();
            } else if (background != null) {
                batch.begin();
                // Panel alpha is its colour's alpha times the popup's; slideOffset moves it down
                // during the fade.
                batch.setColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a * a);
                batch.draw(background, currentBounds.x, currentBounds.y + slideOffset, currentBounds.width,
                        currentBounds.height);
                batch.end();
            }
        }

        if (bannerVisible && banner != null) {
            batch.begin();
            // The banner is drawn at its own bounds; nothing here places or slides it.
            banner.renderWithAlpha(batch, delta, a);
            banner.renderTextLabel(batch, engine.game.assetProvider.fontMain,
                    engine.game.assetProvider.fontScaleMedium * 0.9f, a, delta);
            batch.end();
        }
        // Leaves the batch untinted for the subclass's content drawn after super.render.
        batch.setColor(1, 1, 1, 1);
    }
}
