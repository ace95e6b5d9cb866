/*
 * Reads its target from engine.transitionManager on every open. When remove is tapped, it closes
 * and calls removeTarget. Only the THREAD target reaches the server, by hiding the thread that
 * engine.wallManager has in focus; any other target is only logged.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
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

    /**
     * Set on each open; uses ReportFragment's target enum.
     */
    ReportFragment.ReportTarget target;

    public HideFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init() {
        super.init();

        // Built once at init from two language strings plus "?", so the question always uses the
        // thread wording.
        question = makeLabel(engine.game.assetProvider.fontScaleMedium, engine.languageManager.getLang("POPUP_REMOVE_CONTENT") + engine.languageManager.getLang("GENERAL_THREAD") + "?");
        remove = makeButton(new Color(0.8f, 0.15f, 0.15f, 1), engine.languageManager.getLang("POPUP_REMOVE_CONTENT_REMOVE"));
        close = makeClose();

        setShapeBackground(true);
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);
        target = engine.transitionManager.getHideTarget();
        setBounds(0.3f, 0.3f, 0.4f, 0.4f, 0.1f, 0.35f, 0.8f, 0.3f);
        placeClose(close);
        place(question, 0.1f, 0.42f, 0.8f, 0.45f);
        // Remove is centred, since 0.25 + 0.5 / 2 = 0.5 of the width.
        place(remove, 0.25f, 0.1f, 0.5f, engine.mindim * 0.1f);
    }

    /** Removes the focused tile (the one target that can be hidden) for its creator; the board is fetched again. */
    void removeTarget() {
        if (target == ReportFragment.ReportTarget.THREAD) {
            WallThread thread = engine.wallManager.getFocusWallThread();
            // With no focused thread, the log shows id -1 and nothing is sent.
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
        drawPopup(batch, delta, question, close, remove);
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
            // The popup closes first, then the removal runs, in the same order as the other
            // popups' confirm paths.
            close();
            removeTarget();
        }
    }
}
