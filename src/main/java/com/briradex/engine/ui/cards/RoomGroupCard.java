/*
 * Shows one room group as a flippable table card: its name, a user count with an online-users icon
 * and a favorite toggle on the front, and three bubble buttons on the back. The constructor builds
 * the two labels, init() builds the icon sprite and buttons, and activate() binds a RoomGroupCG
 * before the base activation. updateUIChange and updateExtraButtons lay every element out from
 * bounds, and renderButtons and renderText then draw the side chosen by flippedToBack. Input
 * either toggles the favorite through starPressed or opens the room group popup, and deActivate
 * clears the bound group so the null guards skip it.
 */
package com.briradex.engine.ui.cards;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.specialization.Specializer;
import com.briradex.engine.ui.base.CardBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.CardTable;
import com.briradex.engine.ui.element.Label;

public class RoomGroupCard extends CardBase {
    /**
     * The group shown by this card; set in activate and null again after deActivate.
     */
    public RoomGroupCG roomGroup;
    private float avWidth;

    float settingFontSize;

    boolean usernameLabelSet;
    Button star;
    Button report;
    Button share;
    Button settings;

    Label unameLabel;

    Sprite usersOnlineSprite;
    /**
     * Width divided by height of the online-users region, so the icon keeps its aspect when only
     * its height is chosen.
     */
    float uOnlineSpriteRatio;

    Label replyCountLabel;

    Color replyCountColor = new Color(0f, 0.6f, 0f, 1f);

    /**
     * The labels are created here rather than in init because activate resizes them on every
     * binding.
     */
    public RoomGroupCard(EngineController engine, CardTable cardTable) {
        super(engine, cardTable);

        unameLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
        unameLabel.setSingleLine(false);
        unameLabel.setColor(new Color(0.1f, 0.1f, 0.1f, 1f));
        unameLabel.setAlign(Align.left);
        // Floor for the label's font scale, at 70% of the extra-small scale.
        unameLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.7f);
        unameLabel.setSidePadding(engine.mindim * 0.008f);
        unameLabel.setCenterVertically(true);

        replyCountLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall * .86f);
        replyCountLabel.setSingleLine(true);
        replyCountLabel.setColor(Specializer.userCountTileColor);
        replyCountLabel.setAlign(Align.center);
        replyCountLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        replyCountLabel.setSidePadding(engine.mindim * 0.008f);
        replyCountLabel.setCenterVertically(true);
    }

    public void init() {
        super.init();

        usersOnlineSprite = new Sprite(engine.game.assetProvider.onlineUsers);
        usersOnlineSprite.setColor(Color.WHITE);
        // Example: a 64 by 32 region gives 2.0, so an icon drawn 30 high is drawn 60 wide.
        uOnlineSpriteRatio = (float)engine.game.assetProvider.onlineUsers.getRegionWidth() / engine.game.assetProvider.onlineUsers.getRegionHeight();

        star = new Button(engine, 0f, 0f, 1f, 1f, true);
        star.setWord(engine.languageManager.getLang("PROFILE_LIKE_ACTION"));
        star.setTexture(engine.game.assetProvider.happyFaceEmpty);
        star.setColor(Color.WHITE);
        star.setWobbleReact(true);
        star.setSound(engine.game.assetProvider.buttonSound);
        // Does nothing while roomGroup is still null, leaving the empty face texture set just
        // above.
        updateStarButtonDisplay();

        settingFontSize = engine.game.assetProvider.fontScaleSmall * 1f;

        report = new Button(engine, 0f, 0f, 1f, 1f, true);
        report.setTexture(engine.game.assetProvider.buttonRightBubble);
        report.setColor(Color.WHITE);
        report.setWobbleReact(true);
        report.setSound(engine.game.assetProvider.buttonSound);
        report.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        report.setTextAlignment(Align.topLeft);
        report.setLabel("", engine.game.assetProvider.fontMain, settingFontSize);
        report.setFontColor(Color.BLACK);

        share = new Button(engine, 0f, 0f, 1f, 1f, true);
        share.setTexture(engine.game.assetProvider.buttonRightBubble);
        share.setColor(Color.WHITE);
        share.setWobbleReact(true);
        share.setSound(engine.game.assetProvider.buttonSound);
        share.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        share.setTextAlignment(Align.topLeft);
        share.setLabel("", engine.game.assetProvider.fontMain, settingFontSize);
        share.setFontColor(Color.BLACK);
        share.setAutoPlacement(true);

        settings = new Button(engine, 0f, 0f, 1f, 1f, true);
        settings.setTexture(engine.game.assetProvider.buttonRightBubble);
        settings.setColor(Color.WHITE);
        settings.setWobbleReact(true);
        settings.setSound(engine.game.assetProvider.buttonSound);
        settings.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        settings.setTextAlignment(Align.topLeft);
        settings.setLabel("", engine.game.assetProvider.fontMain, settingFontSize);
        settings.setFontColor(Color.BLACK);
        settings.setAutoPlacement(true);
    }

    /**
     * Toggles the favorite flag and keeps three places in step: the local user's favorites list,
     * the server through netManager, and the model flag. The contains checks keep the list free of
     * duplicates and skip removal when the group is absent. Requires a bound roomGroup, since it
     * is dereferenced at once.
     */
    public void starPressed() {
        if (!roomGroup.isFavorite()) {
            if (!engine.initializer.getSelf().favorites.contains(roomGroup)) {
                engine.initializer.getSelf().favorites.add(roomGroup);
            }
            engine.netManager.setFavoriteRoomGroup(roomGroup, true);
            roomGroup.setFavorite(true);
        }
        else {
            if (engine.initializer.getSelf().favorites.contains(roomGroup)) {
                engine.initializer.getSelf().favorites.remove(roomGroup);
            }
            engine.netManager.setFavoriteRoomGroup(roomGroup, false);
            roomGroup.setFavorite(false);
        }
        updateStarButtonDisplay();
    }

    /**
     * Chooses the filled or empty face from the favorite flag; with no bound group the texture is
     * left as it was.
     */
    public void updateStarButtonDisplay() {
        if (roomGroup != null) {
            if (!roomGroup.isFavorite()) {
                star.setTexture(engine.game.assetProvider.happyFaceEmpty);
            }
            else {
                star.setTexture(engine.game.assetProvider.happyFace);
            }
        }
    }

    /**
     * Resetting the label flags makes renderText fill in the title and count again for the new
     * group. Label sizes come from the target size: for a 400 by 600 target the name label is 252
     * by 84 and the count label 340 by 150.
     */
    public void activate(RoomGroupCG roomGroup) {
        this.roomGroup = roomGroup;

        titleLabelSet = false;
        usernameLabelSet = false;

        unameLabel.setSizeForceResize(targetWidth * 0.63f, targetHeight * 0.14f);
        replyCountLabel.setSizeForceResize(targetWidth * 0.85f, targetHeight * 0.25f);
        super.activate(roomGroup.getOrderId(), engine.specializer.getRandomColor());
        this.roomGroup = roomGroup;
        // Brings the star texture in line with the new group's favorite state.
        updateStarButtonDisplay();
    }

    /**
     * hasImage is set as soon as a featured image exists, so updateUIChange sizes the image
     * sprite, but the region is copied only once the image reports loaded with a region.
     * imageAssignedToSprite then stops further copying until it is reset.
     */
    protected void checkImageAssigned() {
        if (active && !imageAssignedToSprite) {
            if (roomGroup != null && roomGroup.getFeaturedImage() != null) {
                hasImage = true;
                if (roomGroup.getFeaturedImage().isLoaded && roomGroup.getFeaturedImage().getRegion() != null) {
                    topSpriteImage.setRegion(roomGroup.getFeaturedImage().getRegion());
                    topSpriteImage.setColor(Color.WHITE);
                    imageAssignedToSprite = true;
                }
            }
        }
    }

    /**
     * Refreshes the star, since the favorite flag may have changed while the card was closed.
     */
    public void open() {
        super.open();
        updateStarButtonDisplay();
    }

    public void flip() {

    }

    /**
     * Positions the front-side elements from the current bounds, so it must run after the base
     * update has moved them.
     */
    public void updateUIChange(float delta, float posX, float alpha) {
        if (active) {
            super.updateUIChange(delta, posX, alpha);

            topSprite.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);

            if (hasImage) {
                topSpriteImage.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
            }

            replyCountLabel.setPosition(bounds.x, bounds.y + bounds.height * 0.03f);

            // Places the icon just past the right edge of the centered count text: with label x 0,
            // width 340 and text width 60, x is 170 plus 30 plus a gap of 1% of mindim.
            usersOnlineSprite.setPosition(replyCountLabel.getX() + replyCountLabel.getWidth() * 0.5f + replyCountLabel.getRenderWidth() * 0.5f + engine.mindim * 0.01f,
                                replyCountLabel.getY() + replyCountLabel.getHeight() * 0.1f);
            // Icon height is 60% of the count label height, and the width follows from the region
            // ratio.
            usersOnlineSprite.setSize(replyCountLabel.getHeight() * 0.6f * uOnlineSpriteRatio, replyCountLabel.getHeight() * 0.6f);
            titleLabel.setPosition(bounds.x, bounds.y + bounds.height * 0.24f);

            // The star is 17% of the card width and sits 4% in from the top-right corner: a
            // 400-wide card at x 0 gives a 68 star at x 316.
            float starSize = bounds.width * 0.17f;
            star.set(bounds.x + bounds.width * 0.96f - starSize, bounds.y + bounds.height * 0.96f - starSize, starSize, starSize, false);
        }
    }

    /**
     * Buttons are drawn only while widthAlpha exceeds 0.2, which hides them while the card is
     * squeezed thin mid-flip.
     */
    public void renderButtons(SpriteBatch batch, float delta, float posX, float alpha) {
        if (active && inTableBounds && roomGroup != null) {
            super.renderButtons(batch, delta, posX, alpha);

            if (this.widthAlpha > 0.2f) {
                if (!flippedToBack) {
                    batch.setColor(0.2f, 0.2f, 0.2f, alpha);
                    // Darkens the lower 60% of the tile behind the count and title; the color is
                    // reset to white right after so later draws are not tinted.
                    batch.draw(engine.game.assetProvider.tileFade, bounds.x, bounds.y + bounds.height * 0.0f, bounds.width, bounds.height * 0.6f);
                    batch.setColor(1f, 1f, 1f, 1f);

                    star.render(batch, delta);
                    usersOnlineSprite.draw(batch, alpha);
                }
                else {
                    batch.setColor(1f, 1f, 1f, 1f);

                    // fontMain is a shared font, so its color is set here before the three buttons
                    // draw their text with it.
                    engine.game.assetProvider.fontMain.setColor(0.05f, 0.05f, 0.05f, 1f);

                    // Font scale follows card height: a 600-high card gives 0.9. Text padding is
                    // 12% of each button's drawn width.
                    report.setFontScale(bounds.height * 0.0015f);
                    report.setTextIconPadding(report.drawBounds.width * 0.12f);
                    report.renderWithAlpha(batch, delta, 1f);
                    report.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, report.getFontScale());

                    share.setFontScale(bounds.height * 0.0015f);
                    share.setTextIconPadding(share.drawBounds.width * 0.12f);
                    share.renderWithAlpha(batch, delta, 1f);
                    share.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, share.getFontScale());

                    settings.setFontScale(bounds.height * 0.0015f);
                    settings.setTextIconPadding(settings.drawBounds.width * 0.12f);
                    settings.renderWithAlpha(batch, delta, 1f);
                    settings.renderText(batch, engine.game.assetProvider.fontMain, 0.66f, settings.getFontScale());

                    star.render(batch, delta);
                }
            }
        }
    }


    public void renderText(SpriteBatch batch, float delta, float posX, float alpha) {
        if (active && inTableBounds) {
            super.renderText(batch, delta, posX, alpha);

            if (this.widthAlpha > 0.2f) {

                if (!flippedToBack) {
                    // Cards whose group has an empty name draw no count text.
                    if (roomGroup != null && roomGroup.getName().length() > 0) {
                        // titleLabelSet makes the title and count content be set once per
                        // activation rather than every frame.
                        if (!titleLabelSet) {
                            titleLabelSet = true;

                            titleLabel.setMaxFontScale(engine.game.assetProvider.fontScaleSmall * 0.95f);
                            titleLabel.setContent(roomGroup.getName());
                            // The count text comes from getUserCount(false).
                            replyCountLabel.setContent("" + roomGroup.getUserCount(false));
                        }

                        replyCountLabel.render(batch, delta, flipLabelAlpha);
                    }
                }
            }
        }

    }

    public void render(SpriteBatch batch, float delta, float posX, float alpha) {
        if (active && inTableBounds) {
            // Resets the batch tint so the base draw starts from white.
            batch.setColor(1f, 1f, 1f, 1f);
            super.render(batch, delta, posX, alpha);
        }
    }

    protected void updateFlip(float delta) {
        super.updateFlip(delta);

        // Once the flip passes its end, wobble is turned back on for the buttons of the side now
        // showing.
        if (flipAlpha > 1f) {
            if (flippedToBack) {
                report.setWobbleReact(true);
                share.setWobbleReact(true);
                settings.setWobbleReact(true);
                more.setWobbleReact(true);
                star.setWobbleReact(true);
            } else {
                star.setWobbleReact(true);
                more.setWobbleReact(true);
            }
        }
    }

    /**
     * Back-side buttons share x at 11% of the width, a width of 70% and a height of 22% of the
     * card. Their y values of 16%, 38.5% and 61% stack settings, report and share with
     * half-percent gaps: 16 plus 22 is 38, and 38.5 plus 22 is 60.5.
     */
    protected void updateExtraButtons(float delta) {
        super.updateExtraButtons(delta);
        //position the back side buttons

        float buttonHeight = bounds.height * 0.22f;

        report.set(bounds.x + bounds.width * 0.11f , bounds.y + bounds.height * 0.385f, bounds.width * 0.7f, buttonHeight, false);
        share.set(bounds.x + bounds.width * 0.11f, bounds.y + bounds.height * 0.61f, bounds.width * 0.7f, buttonHeight, false);
        settings.set(bounds.x + bounds.width * 0.11f, bounds.y + bounds.height * 0.16f, bounds.width * 0.7f, buttonHeight, false);
    }

    public void updateInput(float delta) {
        if (active && inTableBounds) {
            super.updateInput(delta);

            // The star is checked first on either side; a press or a still-held press returns
            // early so the tile click below does not fire as well.
            if (flippedToBack) {
                if (star.checkInput()) {
                    engine.actionResolver.trackEvent("Board Screen", "Tile Star", "");
                    starPressed();
                    return;
                }
                else if (star.depressed) {
                    return;
                }
            } else {
                if (star.checkInput()) {
                    engine.actionResolver.trackEvent("Board Screen", "Tile Star", "");
                    starPressed();
                    return;
                }
                else if (star.depressed) {
                    return;
                }
            }
            //check tile click
            if (checkInput() && !more.depressed && !flipping) {
                engine.actionResolver.trackEvent("Room List Screen", "Tile Clicked", "" + roomGroup.getName());
                engine.roomManager.setPopupRoomGroup(roomGroup);
                engine.netManager.getRoomGroupInfo(roomGroup);
                engine.game.openFragment(EngineController.FragmentStateType.ROOM_GROUP_POPOP, true);
                engine.game.assetProvider.playSound(engine.game.assetProvider.buttonSound, 0.25f);
            }
       }
    }

    /**
     * Clearing the group makes the roomGroup null checks in the render paths skip this card until
     * it is activated again.
     */
    public void deActivate() {
        super.deActivate();

        roomGroup = null;
    }

    public void setSize(float width, float height) {
        super.setSize(width, height);
        // avWidth is kept at one fifth of the card width.
        avWidth = width * 0.2f;
    }

    /**
     * Also clears the pressed state of this card's four extra buttons, beyond what the base class
     * clears.
     */
    public void cancelDepressedInput() {
        super.cancelDepressedInput();

        star.depressed = false;
        share.depressed = false;
        report.depressed = false;
        settings.depressed = false;
    }
}
