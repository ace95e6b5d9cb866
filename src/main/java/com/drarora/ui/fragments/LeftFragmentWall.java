/*
 * Keeps a short most-recent-first list of boards and lays out two foldable sections over one
 * shared button pool. open moves the wall manager's focused board to the front of lastBoards and
 * trims the list. layout then rebuilds shownBoards from the open favourites followed by the open
 * recent boards; boardButtons grows to match and is reused by index. Header taps flip a section
 * and lay out again; a board tap closes the menu, focuses that board and switches to the wall
 * state if needed.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * The boards menu sliding in from the left: two sections that fold open, the boards the user liked
 * (favorites) and the boards last viewed. Tapping a board shows its wall.
 */
public class LeftFragmentWall extends FragmentBase {

    /**
     * Size cap for lastBoards; adding a ninth board drops the oldest one from the end.
     */
    static final int MAX_LAST = 8;

    Button close;
    Button favsHeader;
    Button lastHeader;
    boolean favsExpanded;
    /**
     * Starts false while favsExpanded starts true, so on first show only the favourites section is
     * open.
     */
    boolean lastExpanded;

    /** Boards viewed lately, newest first. */
    public final List<RoomGroupCG> lastBoards = new ArrayList<RoomGroupCG>();
    /**
     * Rebuilt by layout with favourites first, when open, then recent boards, when open; index i
     * here matches boardButtons index i, and a board in both lists appears twice.
     */
    final List<RoomGroupCG> shownBoards = new ArrayList<RoomGroupCG>();
    /**
     * Only grows; buttons beyond shownBoards.size() are kept but neither drawn nor tested.
     */
    final List<Button> boardButtons = new ArrayList<Button>();

    public LeftFragmentWall(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
        isInMainStack = true;
        favsExpanded = true;
    }

    @Override
    public void init() {
        super.init();
        favsHeader = newHeader(engine.languageManager.getLang("MENU_LIKED"));
        lastHeader = newHeader(engine.languageManager.getLang("MENU_LAST"));
        boardButtons.clear();

        close = makeClose();
    }

    Button newHeader(String label) {
        Button b = new Button(engine, 0, 0, 1, 1, false);
        b.setTexture(engine.game.assetProvider.headerTabButton);
        b.setColor(new Color(0.3f, 0.3f, 0.33f, 1));
        b.setColorDepressed(new Color(0.15f, 0.15f, 0.15f, 1));
        b.setTextAlignment(Align.left);
        b.setLabel(label);
        b.setSound(engine.game.assetProvider.buttonSound);
        return b;
    }

    /** Folds the favorite boards section open. */
    public void expandFavs() {
        favsExpanded = true;
        layout();
    }

    /** Folds the last viewed boards section open. */
    public void expandLast() {
        lastExpanded = true;
        layout();
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);
        RoomGroupCG focus = engine.wallManager.getFocusRoomGroup();
        if (focus != null) {
            // Removing before inserting at 0 keeps each board listed once and moves a repeat visit
            // to the front; [A, B, C] with focus B becomes [B, A, C]. The removal depends on
            // RoomGroupCG equality.
            lastBoards.remove(focus);
            lastBoards.add(0, focus);
            while (lastBoards.size() > MAX_LAST) {
                lastBoards.remove(lastBoards.size() - 1);
            }
        }
        float width = engine.landscape ? engine.width * 0.35f : engine.width * 0.75f;
        currentBounds.set(0, 0, width, engine.height);
        setInputBounds();
        layout();
    }

    /** Stacks the headers and the boards of the open sections from the top. */
    void layout() {
        // The headers exist only after init, so expandFavs or expandLast called earlier only set
        // the flag and leave the layout to open.
        if (favsHeader == null) {
            return;
        }
        float closeSize = engine.mindim * 0.078f;
        close.set(currentBounds.width - closeSize * 1.1f, currentBounds.height - closeSize * 1.1f, closeSize * 0.9f, closeSize * 0.9f, true);
        float rowH = engine.mindim * 0.09f;
        float x = currentBounds.x + currentBounds.width * 0.04f;
        float w = currentBounds.width * 0.92f;
        float y = currentBounds.height - closeSize * 1.4f;

        shownBoards.clear();
        // Each row takes 1.1 row heights. With three favourites open, the favourites header sits
        // at top - 1.1r and the recent header at top - 5.5r; with favourites closed, the recent
        // header sits right under the favourites header.
        y -= rowH * 1.1f;
        favsHeader.set(x, y, w, rowH, false);
        UserCG self = engine.initializer.getSelf();
        if (favsExpanded && self != null && self.favorites != null) {
            shownBoards.addAll(self.favorites);
        }
        // Counted before the recent boards are appended, so it marks where the two groups split in
        // shownBoards.
        int favCount = shownBoards.size();
        y -= rowH * 1.1f * favCount;
        y -= rowH * 1.1f;
        lastHeader.set(x, y, w, rowH, false);
        if (lastExpanded) {
            shownBoards.addAll(lastBoards);
        }

        while (boardButtons.size() < shownBoards.size()) {
            Button b = new Button(engine, 0, 0, 1, 1, false);
            b.setTexture(engine.game.assetProvider.buttonShaded);
            b.setIcon(engine.game.assetProvider.boardIcon);
            b.setIconShrinker(0.2f);
            b.setColor(new Color(0.2f, 0.2f, 0.22f, 1));
            b.setColorDepressed(new Color(0.12f, 0.12f, 0.12f, 1));
            b.setTextAlignment(Align.left);
            b.setSound(engine.game.assetProvider.buttonSound);
            boardButtons.add(b);
        }
        // Each group's rows step down from its own header's y, so both sets of rows fall under the
        // header they belong to.
        float favY = favsHeader.bounds.y;
        float lastY = lastHeader.bounds.y;
        for (int i = 0; i < shownBoards.size(); i++) {
            Button b = boardButtons.get(i);
            RoomGroupCG g = shownBoards.get(i);
            // A board with a null name gets an empty label.
            b.setLabel(g.getName() != null ? g.getName() : "");
            if (i < favCount) {
                favY -= rowH * 1.1f;
                b.set(x + w * 0.05f, favY, w * 0.95f, rowH, false);
            } else {
                lastY -= rowH * 1.1f;
                b.set(x + w * 0.05f, lastY, w * 0.95f, rowH, false);
            }
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        if (alpha <= 0) {
            return;
        }
        batch.begin();
        batch.setColor(0, 0, 0, 0.5f * alpha);
        batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);
        batch.setColor(0.1f, 0.1f, 0.11f, alpha);
        batch.draw(engine.game.assetProvider.pane, currentBounds.x, currentBounds.y, currentBounds.width, currentBounds.height);
        batch.setColor(1, 1, 1, 1);
        for (Button b : new Button[] { favsHeader, lastHeader }) {
            b.renderWithAlpha(batch, delta, alpha);
            b.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.85f, alpha, delta);
        }
        for (int i = 0; i < shownBoards.size(); i++) {
            Button b = boardButtons.get(i);
            // Rows whose bottom edge has dropped below the screen are not drawn.
            if (b.bounds.y >= 0) {
                b.renderWithAlpha(batch, delta, alpha);
                b.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall, alpha, delta);
            }
        }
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
        engine.inputBound = true;
        // The close button or a fresh touch to the right of the panel closes it, the same as in
        // the VIP menu.
        if (close.checkInputWide() || (Gdx.input.justTouched() && Gdx.input.getX() > currentBounds.width)) {
            close();
            return;
        }
        if (favsHeader.checkInput()) {
            // Laying out again at once makes the button bounds match the changed sections before
            // the next input check.
            favsExpanded = !favsExpanded;
            layout();
            return;
        }
        if (lastHeader.checkInput()) {
            lastExpanded = !lastExpanded;
            layout();
            return;
        }
        for (int i = 0; i < shownBoards.size(); i++) {
            if (boardButtons.get(i).checkInput()) {
                // The board is read before closing. transitionTo runs only when the engine is not
                // already in the wall state, while the main wall tab is selected in both cases.
                RoomGroupCG group = shownBoards.get(i);
                close();
                engine.wallManager.setFocusRoomGroup(group);
                if (engine.state.stateType != EngineController.EngineStateType.WALL) {
                    engine.transitionManager.transitionTo(EngineController.EngineStateType.WALL, false);
                }
                engine.game.goToMainWallTab();
                return;
            }
        }
    }
}
