/*
 * Shows one feature image of the wall manager's focused thread, post or response full screen over
 * a dark overlay. getImage runs on every render: it resolves the current focus item, and for posts
 * and responses it creates the large image and requests its load the first time. Until the large
 * image is loaded, getImage returns the small one. While the fragment is opening or open, the
 * close button, or any fresh touch outside it, closes the fragment.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.assets.Cacheable;
import com.briradex.engine.orm.WallPost;
import com.briradex.engine.orm.WallResponse;
import com.briradex.engine.orm.WallThread;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.PostFeatureImageLarge;
import com.briradex.engine.ui.element.ResponseFeatureImageLarge;

/**
 * A picture shown large over a dark screen: the feature image of the focused wall thread, post or
 * response, as setFocusPhotoType says; a post's or response's large picture is fetched on its first
 * focus, the small one shown until it has loaded. A tap anywhere (or back) closes it.
 */
public class ImageFocusFragment extends FragmentBase {

    Button close;
    /**
     * Read on every render through getImage rather than captured at open; while it is null, only
     * the overlay and the close button are drawn.
     */
    AssetCacher.PhotoType photoType;

    public ImageFocusFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
        isInMainStack = true;
    }

    /** Which picture the next open shows. */
    public void setFocusPhotoType(AssetCacher.PhotoType photoType) {
        this.photoType = photoType;
    }

    @Override
    public void init() {
        super.init();
        close = makeClose();
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);
        // The bounds cover the whole screen, so every touch lands inside them; the close button
        // sits in the top right corner with a margin of 0.2 of its size.
        currentBounds.set(0, 0, engine.width, engine.height);
        setInputBounds();
        float closeSize = engine.mindim * 0.078f;
        close.set(engine.width - closeSize * 1.2f, engine.height - closeSize * 1.2f, closeSize, closeSize, true);
    }

    /** The picture for the photo type, or null when there is none. */
    Cacheable getImage() {
        if (photoType == null) {
            return null;
        }
        // The plain and _LG variants of each type take the same branch; whether the large or the
        // small picture is returned depends only on load state.
        switch (photoType) {
            case THREAD_FEATURE:
            case THREAD_FEATURE_LG: {
                WallThread thread = engine.wallManager.getFocusWallThread();
                return thread != null ? thread.getThreadFeatureImage() : null;
            }
            case POST_FEATURE:
            case POST_FEATURE_LG: {
                WallPost post = engine.wallManager.getFocusWallPost();
                if (post == null || post.getPostFeatureImage() == null) {
                    return null;
                }
                // The large image is created and its load requested only once per post; later
                // frames find it set and skip the request, so rendering each frame does not start
                // repeated loads.
                if (post.getPostFeatureImageLarge() == null) {
                    post.setPostFeatureImageLarge(new PostFeatureImageLarge(engine));
                    post.getPostFeatureImageLarge().setImageName(post.getPostFeatureImage().getImageName());
                    engine.assetCacher.loadPostFeatureImageLarge(post.getPostFeatureImage().getImageName(), post.getPostFeatureImageLarge());
                }
                // Until isLoaded turns true the small picture is returned, so the view switches to
                // the large one on the first frame after it has loaded.
                return post.getPostFeatureImageLarge().isLoaded ? post.getPostFeatureImageLarge() : post.getPostFeatureImage();
            }
            case RESPONSE_FEATURE:
            case RESPONSE_FEATURE_LG: {
                WallResponse response = engine.wallManager.getFocusWallResponse();
                if (response == null || response.getResponseFeatureImage() == null) {
                    return null;
                }
                // Same create-once-then-load step as for posts, using the response's own large
                // image field and the cacher's response loader.
                if (response.getResponseFeatureImageLarge() == null) {
                    response.setResponseFeatureImageLarge(new ResponseFeatureImageLarge(engine));
                    response.getResponseFeatureImageLarge().setImageName(response.getResponseFeatureImage().getImageName());
                    engine.assetCacher.loadResponseFeatureImageLarge(response.getResponseFeatureImage().getImageName(), response.getResponseFeatureImageLarge());
                }
                return response.getResponseFeatureImageLarge().isLoaded ? response.getResponseFeatureImageLarge() : response.getResponseFeatureImage();
            }
            default:
                return null;
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        if (alpha <= 0) {
            return;
        }
        batch.begin();
        batch.setColor(0, 0, 0, 0.85f * alpha);
        batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);
        batch.setColor(1, 1, 1, 1);
        Cacheable image = getImage();
        if (image != null && image.isLoaded && image.getRegion() != null) {
            // Width starts at 0.96 of the screen and height follows from the ratio; if that
            // exceeds 0.86 of the screen, height is capped and width shrinks to match. On a
            // 1000x800 screen with ratio 0.5, w 960 gives h 1920, over 688, so h becomes 688 and w
            // 344. A ratio of zero or below is drawn as square.
            float ratio = image.widthOverHeight > 0 ? image.widthOverHeight : 1;
            float w = engine.width * 0.96f;
            float h = w / ratio;
            if (h > engine.height * 0.86f) {
                h = engine.height * 0.86f;
                w = h * ratio;
            }
            batch.setColor(1, 1, 1, alpha);
            // slideOffset moves only the picture vertically; the dark overlay stays fixed.
            batch.draw(image.getRegion(), engine.width * 0.5f - w * 0.5f, engine.height * 0.5f - h * 0.5f + slideOffset, w, h);
        }
        batch.setColor(1, 1, 1, 1);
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
        // Gdx reports Y from the top, so it is flipped with engine.height before testing against
        // the close bounds; a touch on the button closes through checkInputWide, and any fresh
        // touch elsewhere closes too.
        if (close.checkInputWide() || (Gdx.input.justTouched() && !close.bounds.contains(Gdx.input.getX(), engine.height - Gdx.input.getY()))) {
            close();
        }
    }
}
