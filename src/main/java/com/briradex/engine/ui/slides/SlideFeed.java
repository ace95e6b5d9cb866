/*
 * init fixes the row's title (the language string for kind) and its body text, and render paints a
 * tinted pane box with the title above the body, both laid out through one shared GlyphLayout.
 * onOpenClicked hands the most specific content that sits on a board to the game and wall
 * managers. init must run before render, which reads the title, text and margins that init sets.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.SlideBase;

/**
 * One feed entry: what happened (the caption of its kind, a feed setting), who did it, and the
 * text of the response, post or tile it is about. A tap opens that content on its board.
 */
public class SlideFeed extends SlideBase {

    public String kind;
    public UserCG user;
    public WallThread thread;
    public WallPost post;
    public WallResponse response;
    String text;
    final GlyphLayout layout = new GlyphLayout();

    public SlideFeed(EngineController engine) {
        super(engine);
    }

    public void init(String kind, UserCG user, WallThread thread, WallPost post, WallResponse response) {
        this.kind = kind;
        this.user = user;
        this.thread = thread;
        this.post = post;
        this.response = response;
        title = engine.languageManager.getLang(kind);
        // Response beats post beats tile: with response null and a post given, the post's message
        // is used, and with none of the three the text is empty.
        text = response != null ? response.getMessage() : post != null ? post.getMessage() : thread != null ? thread.getName() : "";
        if (user != null) {
            text = user.username + ": " + text;
        }
        marginX = engine.mindim * 0.03f;
        marginY = engine.mindim * 0.01f;
        marginBounds.height = engine.mindim * 0.2f;
        isOpen = true;
    }

    /** A response or post opens on the board at its post; a tile opens with its posts. */
    @Override
    public void onOpenClicked() {
        // Each branch needs its content to sit on a wall; content without one falls through to the
        // next branch, and if none qualifies the tap does nothing.
        if (response != null && response.getPost().getThread().getWall() != null) {
            engine.game.onWallResponseClicked(this, response);
        } else if (post != null && post.getThread().getWall() != null) {
            engine.game.onWallPostClicked(post);
        } else if (thread != null && thread.getWall() != null) {
            engine.game.clearAnimThread();
            engine.wallManager.setFocusRoomGroup(thread.getWall().getRoomGroup());
            engine.wallManager.setFocusWallThread(thread);
            engine.wallManager.onThreadClicked();
            engine.game.viewThread();
            engine.transitionManager.transitionTo(EngineController.EngineStateType.WALL, false);
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        batch.setColor(0.25f, 0.25f, 0.27f, modAlpha);
        batch.draw(engine.game.assetProvider.pane, drawBounds.x, drawBounds.y, drawBounds.width, drawBounds.height);
        batch.setColor(1, 1, 1, 1);
        float pad = drawBounds.height * 0.1f;
        float top = drawBounds.y + drawBounds.height - pad;
        draw(batch, title, top, engine.game.assetProvider.fontScaleSmall, Color.valueOf("09f1cd"), pad);
        // The body's top uses layout.height while the layout still holds the title, so the title
        // must be drawn first; height 180 gives pad 18, and a 20 px title puts the body's top 38
        // px below the title's top.
        draw(batch, text, top - layout.height - pad, engine.game.assetProvider.fontScaleXSmall, Color.WHITE, pad);
    }

    void draw(SpriteBatch batch, String s, float top, float scale, Color color, float pad) {
        engine.game.assetProvider.fontMain.getData().setScale(scale);
        // Wraps to the width inside both pads and folds modAlpha into the text colour so the row
        // fades with its pane; the scale set just above stays on the shared fontMain.
        layout.setText(engine.game.assetProvider.fontMain, s, new Color(color.r, color.g, color.b, modAlpha), drawBounds.width - pad * 2, Align.left, false);
        engine.game.assetProvider.fontMain.draw(batch, layout, drawBounds.x + pad, top);
    }
}
