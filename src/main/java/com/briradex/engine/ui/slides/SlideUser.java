/*
 * Keeps a fixed-height row whose bounds init sets from a top edge and updateUi recomputes the same
 * way from each layout's top edge, so the row's height does not change between layouts. render
 * draws the avatar square at the left and the username vertically centred to its right. Only
 * openable rows pass input on to SlideBase.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.Pane;

/**
 * A one-line user entry: the avatar on the left and the username beside it. With openable, a tap
 * on the row makes the user the focus user and opens their profile.
 */
public class SlideUser extends SlideBase {

    public UserCG user;
    boolean openable;
    float rowHeight;

    public SlideUser(EngineController engine) {
        super(engine);
    }

    /**
     * Sets the row up below top (its top edge) at x with the given width. parentPane may be null
     * for a row drawn on its own.
     */
    public void init(UserCG user, float x, float top, float width, Pane parentPane, boolean openable) {
        this.user = user;
        this.openable = openable;
        title = user == null ? "" : user.username;
        if (parentPane != null) {
            setParentPane(parentPane);
        }
        // Row height is 12% of the shorter screen side with a 5% inset at top and bottom: mindim
        // 1000 gives a 120 px row and a 108 px drawn area.
        rowHeight = engine.mindim * 0.12f;
        marginX = 0;
        marginY = rowHeight * 0.05f;
        marginBounds.set(x, top - rowHeight, width, rowHeight);
        drawBounds.set(x + marginX, top - rowHeight + marginY, width - marginX * 2, rowHeight - marginY * 2);
        fullBounds.set(marginBounds);
        isOpen = true;
    }

    @Override
    public void updateUi(float originX, float originY, float width, float alpha) {
        modAlpha = alpha;
        // originY is the row's top edge, so the row spans from originY - rowHeight up to originY.
        marginBounds.set(originX, originY - rowHeight, width, rowHeight);
        drawBounds.set(originX + marginX, originY - rowHeight + marginY, width - marginX * 2, rowHeight - marginY * 2);
        fullBounds.set(marginBounds);
    }

    @Override
    public void onOpenClicked() {
        if (openable && user != null) {
            engine.state.setFocusUser(user);
            engine.game.openFragment(EngineController.FragmentStateType.PROFILE, true);
        }
    }

    @Override
    public void updateInput() {
        if (openable) {
            super.updateInput();
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        if (user == null) {
            return;
        }
        // The avatar is 90% of the drawn height, offset 5% of that height from the left and bottom
        // so it sits centred vertically; a 108 px area gives a 97.2 px avatar placed 5.4 px in.
        float avSize = drawBounds.height * 0.9f;
        float avX = drawBounds.x + drawBounds.height * 0.05f;
        float avY = drawBounds.y + drawBounds.height * 0.05f;
        batch.setColor(1, 1, 1, modAlpha);
        if (user.avatar != null) {
            user.avatar.render(batch, delta, avX, avY, avSize);
        }
        batch.setColor(1, 1, 1, 1);

        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
        Color c = Color.WHITE;
        engine.game.assetProvider.fontMain.setColor(c.r, c.g, c.b, modAlpha);
        float textX = avX + avSize + drawBounds.height * 0.15f;
        // A baseline at the row's middle plus half the cap height centres capital letters
        // vertically; the name is left-aligned in the space from textX to the right edge, without
        // wrapping.
        engine.game.assetProvider.fontMain.draw(batch, title == null ? "" : title, textX,
                drawBounds.y + drawBounds.height * 0.5f + engine.game.assetProvider.fontMain.getCapHeight() * 0.5f,
                drawBounds.x + drawBounds.width - textX, Align.left, false);
    }
}
