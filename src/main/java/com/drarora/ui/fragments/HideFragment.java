package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * Lets the creator of a piece of content (the hide target, e.g. the focused wall thread) remove it:
 * a question with "remove" and close.
 */
public class HideFragment extends PopupFragmentBase {

    Button close;
    public Button remove;
    Label question;

    ReportFragment.ReportTarget target;

    public HideFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        question = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        question.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        question.setColor(Color.WHITE);
        question.setSingleLine(false);
        question.setAlign(Align.center);
        question.setCenterVertically(true);
        question.setContent(engine.languageManager.getLang("POPUP_REMOVE_CONTENT"));

        remove = new Button(engine, 0, 0, 1, 1, false);
        remove.setTexture(engine.game.assetProvider.buttonShaded);
        remove.setColor(new Color(0.8f, 0.15f, 0.15f, 1));
        remove.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        remove.setWobbleReact(true);
        remove.setTextAlignment(Align.center);
        remove.setLabel(engine.languageManager.getLang("POPUP_REMOVE_CONTENT_REMOVE"));
        remove.setSound(engine.game.assetProvider.buttonSound);

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setColor(new Color(1, 1, 1, 1));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        setShapeBackground(true);
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);
        target = engine.transitionManager.getHideTarget();
        if (engine.landscape) {
            currentBounds.set(engine.width * 0.3f, engine.height * 0.3f, engine.width * 0.4f, engine.height * 0.4f);
        } else {
            currentBounds.set(engine.width * 0.1f, engine.height * 0.35f, engine.width * 0.8f, engine.height * 0.3f);
        }
        float closeSize = engine.mindim * 0.078f;
        close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * 0.95f,
                closeSize * 0.9f, closeSize * 0.9f, true);
        question.setSize(currentBounds.width * 0.8f, currentBounds.height * 0.45f);
        question.setPosition(currentBounds.x + currentBounds.width * 0.1f, currentBounds.y + currentBounds.height * 0.42f);
        remove.set(currentBounds.x + currentBounds.width * 0.25f, currentBounds.y + currentBounds.height * 0.1f,
                currentBounds.width * 0.5f, engine.mindim * 0.1f, false);
    }

    /** Removes the focused tile (the one target that can be hidden) for its creator; the board is fetched again. */
    void removeTarget() {
        if (target == ReportFragment.ReportTarget.THREAD) {
            WallThread thread = engine.wallManager.getFocusWallThread();
            SmartLog.log("HideFragment remove thread " + (thread != null ? thread.getId() : -1));
            if (thread != null) {
                engine.netManager.hideThread(thread);
            }
        } else {
            SmartLog.log("HideFragment remove " + target);
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        batch.begin();
        question.render(batch, delta, alpha);
        remove.renderWithAlpha(batch, delta, alpha);
        remove.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.9f, alpha, delta);
        close.renderWithAlpha(batch, delta, alpha);
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        if (!opening && !fullyOpen) {
            return;
        }
        if (close.checkInputWide()) {
            close();
        } else if (remove.checkInput()) {
            close();
            removeTarget();
        }
    }
}
