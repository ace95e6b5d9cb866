/*
 * Builds and runs a VIP upgrade popup: a header banner over a people image, a two-column grid of
 * six feature buttons, a "choose your package" strip, one row per subscription item and a gift
 * button. init creates the fixed widgets, open sizes the panel, stacks its areas and requests
 * purchasables, and onVipPopupItemsReceived turns the subscription items into rows inside the list
 * area open computed. render paints coloured area backgrounds with the shape helper and then draws
 * every widget and text with the sprite batch. updateInput handles close, purchase and gift
 * presses. The row lists are parallel: entry i of each belongs to the same subscription.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.StoreManager;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.VipBadgeImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on currentBounds, background, setShapeBackground and bgVisible from PopupFragmentBase,
 * and calls the base version first in each lifecycle override.
 */
public class VipPopupFragment extends PopupFragmentBase  {

    Button close;
    Button banner;
    Button chooseButton;
    Button people;
    Button yep;

    String perMonthLanguage;
    String giftAVipLanguage;

    Label vipGiftLabel;

    /**
     * These five lists and subscriptions are filled together in onVipPopupItemsReceived, so one
     * index refers to the same row in each; render and updateInput depend on that alignment.
     */
    List<Button> subscriptionButtons;
    List<Button> subscriptionBannerButtons;
    List<Label> subscriptionLabels;
    List<Label> subscriptionDescriptions;
    List<Label> priceLabels;

    /**
     * Parallel with iconAreaTitles and iconIcons: button i shows icon i, and render draws title i
     * beside it.
     */
    List<Button> iconAreaButtons;
    List<StoreManager.StorePurchasable> subscriptions;
    List<String> iconAreaTitles;
    List<TextureRegion> iconIcons;

    /**
     * Stays null until items are received, and render skips the badge while it is null.
     */
    VipBadgeImage vipPopupBadge;
    Button mostPopularButton;

    /**
     * Start as 1x1 placeholders and get real values only in open, so row layout must not run
     * before open.
     */
    Rectangle subscriptionListAreaBounds;
    Rectangle peopleAreaBounds;
    Rectangle iconsAreaBounds;
    Rectangle chooseAreaBounds;
    Rectangle giftAreaBounds;

    Color chooseAreaColor;
    Color iconAreaColor;
    Color iconColor;
    Color mostPopularColor;

    /**
     * Recomputed on every render call from the landscape flag, so the stored values only carry
     * state between frames.
     */
    float buttonPriceFontSize;
    float titleFontSize;
    float chooseFontSize;


    public VipPopupFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
    }

    @Override
    public void init()
    {
        super.init();

        // Hex RGB strings parsed by libGDX Color.valueOf, with alpha defaulting to opaque.
        iconAreaColor = Color.valueOf("f5e3c8");
        chooseAreaColor = Color.valueOf("e3e3e3");
        iconColor = Color.valueOf("fc1b6c");
        mostPopularColor = Color.valueOf("e10f81");

        perMonthLanguage = engine.languageManager.getLang("IAP_PER_MONTH");
        giftAVipLanguage = engine.languageManager.getLang("MENU_VIP_GIFT_BUTTON");

        subscriptionButtons = new ArrayList<Button>();
        subscriptionBannerButtons = new ArrayList<Button>();
        subscriptionLabels = new ArrayList<Label>();
        subscriptionDescriptions = new ArrayList<Label>();
        priceLabels = new ArrayList<Label>();
        iconAreaButtons = new ArrayList<Button>();
        subscriptions = new ArrayList<StoreManager.StorePurchasable>();
        iconAreaTitles = new ArrayList<String>();
        iconIcons = new ArrayList<TextureRegion>();

        subscriptionListAreaBounds = new Rectangle(0,0,1,1);
        peopleAreaBounds = new Rectangle(0,0,1,1);
        iconsAreaBounds = new Rectangle(0,0,1,1);
        chooseAreaBounds = new Rectangle(0,0,1,1);
        giftAreaBounds = new Rectangle(0,0,1,1);

        // Title order must match the icon order below, because both lists are read by the same
        // index.
        iconAreaTitles.add(engine.languageManager.getLang("MENU_VIP_REMOVE_ADS"));
        iconAreaTitles.add(engine.languageManager.getLang("MENU_VIP_LARGER_AVATAR"));
        iconAreaTitles.add(engine.languageManager.getLang("MENU_VIP_COLOR_TEXT"));
        iconAreaTitles.add(engine.languageManager.getLang("MENU_VIP_COLOR_UN"));
        iconAreaTitles.add(engine.languageManager.getLang("MENU_VIP_COLOR_AURA"));
        iconAreaTitles.add(engine.languageManager.getLang("MENU_VIP_BADGE"));

        iconIcons.add(engine.game.assetProvider.popupAds);
        iconIcons.add(engine.game.assetProvider.popupAvatar);
        iconIcons.add(engine.game.assetProvider.popupAtoZ);
        iconIcons.add(engine.game.assetProvider.popupUn);
        iconIcons.add(engine.game.assetProvider.popupAura);
        iconIcons.add(engine.game.assetProvider.popupBadge);

        // index walks the icon list alongside the titles, so the loop needs both lists to be the
        // same length.
        int index = 0;
        for(String s : iconAreaTitles)
        {
            // This starting size and position are overwritten by the grid layout in open.
            Button b = new Button(engine, engine.width * 0.55f, engine.height * 0.42f, engine.width * 0.40f, engine.height * 0.15f, false);
            float iconInset = 0.17f;
            // The third icon gets a larger shrink factor than the other five, which use 0.17.
            if (index == 2) iconInset = 0.33f;
            b.setIcon(iconIcons.get(index));
            b.setIconShrinker(iconInset);
            b.setExtraIconSpacer(engine.mindim * 0.0f);
            // Matched by texture reference, so only the badge icon receives the extra spacer of
            // 0.7% of mindim.
            if (iconIcons.get(index) == engine.game.assetProvider.popupBadge)
            {
                b.setExtraIconSpacer(engine.mindim * 0.007f);
            }
            b.setColor(Color.WHITE);
            b.setIconColor(iconColor);
            b.setColorDepressed(new Color(0.5f,0.5f,0.5f,1f));
            b.setWobbleReact(true);
            b.setSound(engine.game.assetProvider.buttonSound);
            b.setTextAlignment(Align.left);
            iconAreaButtons.add(b);
            index++;
        }

        // Built at 1x1 here; open sets the real bounds each time the popup opens.
        banner = new Button(engine, 0, 0, 1, 1, false);
        banner.setTexture(engine.game.assetProvider.vipBanner);
        banner.setIconShrinker(0.2f);
        banner.setIgnoreIconForText(false);
        banner.setColor(new Color(1,1,1,1));
        banner.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        banner.setWobbleReact(true);
        banner.setTextAlignment(Align.center);
        banner.setSound(engine.game.assetProvider.buttonSound);

        mostPopularButton = new Button(engine, 0, 0, 1, 1, false);
        mostPopularButton.setTexture(engine.game.assetProvider.popupSpecialBanner);
        mostPopularButton.setIgnoreIconForText(false);
        mostPopularButton.setColor(mostPopularColor);
        mostPopularButton.setWobbleReact(true);
        mostPopularButton.setSound(engine.game.assetProvider.buttonSound);

        chooseButton = new Button(engine, 0, 0, 1, 1, false);
        chooseButton.setIcon(engine.game.assetProvider.vipCrown);
        chooseButton.setColor(new Color(1,1,1,1));
        chooseButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        chooseButton.setWobbleReact(true);
        chooseButton.setSound(engine.game.assetProvider.buttonSound);

        people = new Button(engine, 0, 0, 1, 1, false);
        people.setTexture(engine.game.assetProvider.vipPeople);
        people.setIconShrinker(0.2f);
        people.setIgnoreIconForText(false);
        people.setColor(new Color(1,1,1,1));
        people.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        people.setWobbleReact(true);
        people.setTextAlignment(Align.center);
        people.setSound(engine.game.assetProvider.buttonSound);

        yep = new Button(engine, 0, 0, 1, 1, true);
        yep.setTexture(engine.game.assetProvider.vipGiftButton);
        yep.setColor(Color.YELLOW);
        yep.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        yep.setWobbleReact(true);
        yep.setTextAlignment(Align.center);
        yep.setLabel(giftAVipLanguage);
        yep.setSound(engine.game.assetProvider.buttonSound);

        // Text is set again in open once the label is sized over the gift button.
        vipGiftLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge * 0.99f );
        vipGiftLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
        vipGiftLabel.setColor(Color.WHITE);
        vipGiftLabel.setSingleLine(false);
        vipGiftLabel.setAlign(Align.center);
        vipGiftLabel.setContent(" ");
        vipGiftLabel.setTopPadding(0);
        vipGiftLabel.setSidePadding(0);
        vipGiftLabel.setBottomPadding(0);

        close = new Button(engine, 0,0,1,1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setWord("Close");
        close.setColor( engine.specializer.softXColor );
        close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        // The pane texture is used as the popup background, drawn as a shape background.
        background = engine.game.assetProvider.pane;
        setShapeBackground(true);
    }

    @Override
    public void open(boolean playSound)
    {
        super.open(playSound);

        // Base unit for the header and close button, e.g. mindim 1000 gives 78 units.
        float buttonHeight = engine.mindim * 0.078f;

        // Landscape uses a narrow central column of 38% of the width and nearly full height;
        // portrait uses 84% by 91%.
        if (engine.landscape)
        {
            currentBounds.set(engine.width * 0.31f, engine.height * 0.01f, engine.width * 0.38f, engine.height * 0.97f);
        }
        else
        {
            currentBounds.set(engine.width * 0.08f, engine.height * 0.07f, engine.width * 0.84f, engine.height * 0.91f);
        }

        // Both start 3.1 button heights below the panel top; their y values are corrected below
        // once the people area is known.
        banner.set(currentBounds.x + (currentBounds.width * 0.14f), currentBounds.y + (currentBounds.height * 1f) - (3.1f * buttonHeight), currentBounds.width * 0.72f, buttonHeight, true);
        people.set(currentBounds.x + (currentBounds.width * 0.02f), currentBounds.y + (currentBounds.height * 1f) - (3.1f * buttonHeight), currentBounds.width * 0.96f, buttonHeight, true);

        // Sits one button height in from the right edge and just under the top, at 90% of a button
        // in size.
        close.set(currentBounds.x + (currentBounds.width * 1f) - buttonHeight, (currentBounds.y + (currentBounds.height * 1f) - (0.95f * buttonHeight)), (0.9f * buttonHeight), buttonHeight * 0.9f, true);

        // The people area is 94% of the two buttons' combined height, pinned to the panel top.
        peopleAreaBounds.set(currentBounds.x, currentBounds.y + (currentBounds.height) - ((people.bounds.height + banner.bounds.height) * 0.94f), currentBounds.width, (people.bounds.height + banner.bounds.height) * 0.94f);

        // People sits at the bottom of that area, and the banner stacks above it with a gap of 10%
        // of the banner's drawn height.
        people.setY(peopleAreaBounds.y);
        banner.setY(people.bounds.y + people.bounds.height + (banner.drawBounds.height * 0.1f));

        // Areas stack up from the panel bottom: gift 13% and list 44%, then choose and icons share
        // what is left under the people area. With height 1000 and a people area of 100,
        // remainingY is 330, the choose strip is 105.6 and the icon area is 224.4.
        giftAreaBounds.set(currentBounds.x, currentBounds.y + (currentBounds.height * 0.0f), currentBounds.width, 0.13f * currentBounds.height);
        subscriptionListAreaBounds.set(currentBounds.x, currentBounds.y + (giftAreaBounds.height), currentBounds.width, 0.44f * currentBounds.height);

        float remainingY = currentBounds.height - subscriptionListAreaBounds.height - giftAreaBounds.height - peopleAreaBounds.height;

        float chooseAreaHeight = remainingY * 0.32f;
        chooseAreaBounds.set(currentBounds.x, currentBounds.y + (subscriptionListAreaBounds.height) + (giftAreaBounds.height), currentBounds.width, chooseAreaHeight);
        iconsAreaBounds.set(currentBounds.x, currentBounds.y + (subscriptionListAreaBounds.height) + (giftAreaBounds.height) + (chooseAreaHeight), currentBounds.width, 0.68f * remainingY);

        // Starts 10% below the strip and is 1.3 strips tall, so it overhangs 20% above it, in the
        // right 30%.
        chooseButton.set(chooseAreaBounds.x + (chooseAreaBounds.width * 0.7f), chooseAreaBounds.y - (chooseAreaBounds.height * 0.1f), chooseAreaBounds.width * 0.3f, chooseAreaBounds.height * 1.3f);

        // Centred at 46% width and made 6% taller than the gift area, starting 3% below it.
        yep.set(giftAreaBounds.x + (giftAreaBounds.width * 0.27f), giftAreaBounds.y + (giftAreaBounds.height * -0.03f), giftAreaBounds.width * 0.46f, giftAreaBounds.height * 1.06f);
        vipGiftLabel.setSingleLine(false);
        vipGiftLabel.setAlign(Align.center);
        vipGiftLabel.setCenterVertically(true);
        vipGiftLabel.setContent(" ");
        vipGiftLabel.setTopPadding(0);
        vipGiftLabel.setSidePadding(0);
        vipGiftLabel.setBottomPadding(0);
        // Label spans the middle 80% of the gift button, 20% of its height, starting 33% up; the
        // text is set only after size and position.
        vipGiftLabel.setSize(yep.bounds.width * 0.8f, yep.bounds.height * 0.2f);
        vipGiftLabel.setPosition(yep.bounds.x + (yep.bounds.width * 0.1f), yep.bounds.y + ((yep.bounds.height) * 0.33f) );
        vipGiftLabel.setContent(giftAVipLanguage);
        vipGiftLabel.setAlign(Align.center);

        // Icon i goes to column i/3 and row i%3. Columns start 2% or 52% across, and rows sit at
        // 0.7, 0.4 and 0.1 of the area height, each 0.3 tall. For example, i=4 lands in column 1,
        // row 1.
        float buttonYStart = 0.7f;
        float buttonYSpacer = 0.3f;
        int iconIndex = 0;
        for(Button b : iconAreaButtons)
        {
            b.set(iconsAreaBounds.x + (iconsAreaBounds.width * 0.02f) + ((iconIndex / 3) * (iconsAreaBounds.width * 0.5f)), iconsAreaBounds.y + (iconsAreaBounds.height * buttonYStart) - ((iconIndex % 3) * iconsAreaBounds.height * buttonYSpacer), iconsAreaBounds.width * 0.40f, iconsAreaBounds.height * buttonYSpacer);
            iconIndex++;
        }

        close.setWobbleReact(true);
        banner.setWobbleReact(true);
        people.setWobbleReact(true);
        yep.setWobbleReact(true);
        chooseButton.setWobbleReact(true);

        // Rows are built later by onVipPopupItemsReceived in the list area, so that area must be
        // laid out before this request.
        engine.netManager.getPurchasables("vip_pop");


    }

    @Override
    public void close()
    {
        super.close();
    }

    @Override
    public void onFullyClosed()
    {
        super.onFullyClosed();
        // Asks for the inventory again once the popup has fully closed, after any purchase made in
        // it.
        engine.actionResolver.queryInventoryFromCore();
    }

    @Override
    public void preload()
    {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float delta)
    {
        super.render(batch, delta);

        // Area backgrounds are drawn as shapes in their own pass, ended before the sprite batch
        // begins, so the two do not overlap.
        engine.shapeHelper.startShapeBatch(batch.getProjectionMatrix());

        // Yellow border
        engine.shapeHelper.drawRect(engine.specializer.vipYellow.r, engine.specializer.vipYellow.g, engine.specializer.vipYellow.b, 1f, currentBounds.x, currentBounds.y, currentBounds.width * 0.005f, (currentBounds.height * 1.03f) - peopleAreaBounds.height, 1f);
        // The right strip mirrors the left at 99.5% width. Both rise 3% of the panel height above
        // its top minus the people area, so they tuck under the rounded header.
        engine.shapeHelper.drawRect(engine.specializer.vipYellow.r, engine.specializer.vipYellow.g, engine.specializer.vipYellow.b, 1f, currentBounds.x + (currentBounds.width * 0.995f), currentBounds.y, currentBounds.width * 0.005f, (currentBounds.height * 1.03f) - peopleAreaBounds.height, 1f);
        engine.shapeHelper.drawRect(engine.specializer.vipYellow.r, engine.specializer.vipYellow.g, engine.specializer.vipYellow.b, 1f, currentBounds.x, currentBounds.y - (currentBounds.height * 0.003f), currentBounds.width, currentBounds.height * 0.01f, 1f);
        // Rounded header background, extended 5% below the people area so it meets the side
        // strips.
        engine.shapeHelper.drawRoundedRect(batch, engine.specializer.vipYellow.r, engine.specializer.vipYellow.g, engine.specializer.vipYellow.b, 1f, peopleAreaBounds.x, peopleAreaBounds.y - (peopleAreaBounds.height * 0.05f), peopleAreaBounds.width, peopleAreaBounds.height * 1.05f, engine.mindim * 0.025f, 1f);

        // One white rectangle covers the gift and subscription areas together, inset 0.5% on each
        // side.
        engine.shapeHelper.drawRect(1f,1f,1f,1f,subscriptionListAreaBounds.x + (subscriptionListAreaBounds.width * 0.005f), giftAreaBounds.y, subscriptionListAreaBounds.width * 0.99f, giftAreaBounds.height + subscriptionListAreaBounds.height);
        engine.shapeHelper.drawRect(iconAreaColor.r, iconAreaColor.g, iconAreaColor.b, 1f,iconsAreaBounds.x + (iconsAreaBounds.width * 0.005f), iconsAreaBounds.y, iconsAreaBounds.width * 0.99f, iconsAreaBounds.height);

        engine.shapeHelper.drawRect(chooseAreaColor.r, chooseAreaColor.g, chooseAreaColor.b, 1f,chooseAreaBounds.x + (chooseAreaBounds.width * 0.005f), chooseAreaBounds.y, chooseAreaBounds.width * 0.99f, chooseAreaBounds.height);

        engine.shapeHelper.stopShapeBatch();

        // Begins only after stopShapeBatch, since the shape pass and sprite pass must not be open
        // together.
        batch.begin();

        bgVisible = false;

        // This tint applies to later batch draws until the next setColor call, such as the divider
        // grey or the white used for the badge.
        batch.setColor(1f,1f,1f,0.7f);

        // Landscape uses a smaller base scale, because that panel is narrower.
        buttonPriceFontSize = engine.game.assetProvider.fontScaleSmall * 1.02f;
        if (engine.landscape)
        {
            buttonPriceFontSize = engine.game.assetProvider.fontScaleSmall * 0.79f;
        }

        // Drawn before the rows, so the rows and labels paint over it.
        mostPopularButton.render(batch, delta);
        yep.render(batch, delta);
        vipGiftLabel.render(batch, delta, 1f);

        // fontMain is shared, so colour and scale are set before each draw rather than assumed
        // from the previous one.
        for(Button button : subscriptionButtons)
        {
            button.render(batch, delta);
            engine.game.assetProvider.fontMain.setColor(Color.WHITE);
            engine.game.assetProvider.fontMain.getData().setScale(buttonPriceFontSize * 0.80f);
            // The per-month text sits in the lower part of the price button, under the price
            // label, which fills the top 60%.
            engine.game.assetProvider.fontMain.draw(batch, perMonthLanguage, button.bounds.x + (button.bounds.width * 0.0f), button.bounds.y + (button.bounds.height * 0.34f), button.bounds.width * 1.0f, Align.center, true);

            batch.setColor(0.86f,0.86f,0.86f,1f);
            // Thin divider 0.3% of mindim tall, drawn with the pane texture 1.5% of mindim below
            // each price button.
            batch.draw(engine.game.assetProvider.pane, currentBounds.x + (currentBounds.width * 0.15f), button.bounds.y - (engine.mindim * 0.015f), currentBounds.width * 0.75f, 0.003f * engine.mindim);
        }

        engine.game.assetProvider.fontMain.setColor(Color.WHITE);
        engine.game.assetProvider.fontMain.getData().setScale(buttonPriceFontSize * 0.89f);
        engine.game.assetProvider.fontMain.draw(batch, "Most Popular", mostPopularButton.bounds.x + (mostPopularButton.bounds.width * 0.0f), mostPopularButton.bounds.y + (mostPopularButton.bounds.height * 0.82f), mostPopularButton.bounds.width * 0.95f, Align.center, true);

        int bannerIndex = 0;
        // Reads subscriptionButtons at the same index, which holds only because both lists are
        // appended together.
        for(Button button : subscriptionBannerButtons)
        {
            // The light point sits 3% in from the list's left edge and 22% up the matching price
            // button.
            button.setHoveringLight(subscriptionListAreaBounds.x + (subscriptionListAreaBounds.width * 0.03f), subscriptionButtons.get(bannerIndex).bounds.y + (subscriptionButtons.get(bannerIndex).bounds.height * 0.22f), delta);
            button.render(batch, delta);
            bannerIndex++;
        }

        for(Label l : subscriptionLabels)
        {
            l.render(batch, delta, 1f);
        }

        for(Label l : priceLabels)
        {
            l.render(batch, delta, 1f);
        }

        for(Label l : subscriptionDescriptions)
        {
            l.render(batch, delta, 1f);
        }

        int iconIndex = 0;
        for(Button b : iconAreaButtons)
        {
            b.render(batch, delta);
            engine.game.assetProvider.fontMain.setColor(Color.BLACK);
            engine.game.assetProvider.fontMain.getData().setScale(buttonPriceFontSize * 0.78f);
            // Title text starts 30% into the button, leaving the left part for the icon, and wraps
            // within the button width.
            engine.game.assetProvider.fontMain.draw(batch, iconAreaTitles.get(iconIndex), b.bounds.x + (b.bounds.width * 0.3f), b.bounds.y + (b.bounds.height * 0.63f), 1.0f * b.bounds.width, Align.left, true);
            iconIndex++;
        }

        // Resets the shared font to white at the small scale before people and banner render.
        engine.game.assetProvider.fontMain.setColor(new Color(1,1,1,1));
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        people.render(batch, delta);
        banner.render(batch, delta);

        if (vipPopupBadge != null)
        {
            // Badge height is 1.2 choose strips, and the width follows the badge's own aspect
            // ratio.
            float badgeHeight = chooseAreaBounds.height * 1.2f;
            float badgeWidth = badgeHeight * vipPopupBadge.getWidthOverHeight();
            batch.setColor(1,1,1,1);
            vipPopupBadge.render(batch, delta, chooseAreaBounds.x + (chooseAreaBounds.width * 0.65f), chooseAreaBounds.y + (chooseAreaBounds.height * -0.1f), badgeWidth, badgeHeight, 1f);
        }

        engine.game.assetProvider.fontMain.setColor(new Color(1,1,1,1));
        close.renderWithAlpha(batch, delta, 0.5f);

        // Title and choose sizes also shrink in landscape, to 76% of the base scale instead of
        // 96%.
        titleFontSize = engine.game.assetProvider.fontScaleMedium * 0.96f;
        if (engine.landscape)
        {
            titleFontSize = engine.game.assetProvider.fontScaleMedium * 0.76f;
        }

        chooseFontSize = engine.game.assetProvider.fontScaleSmall * 0.96f;
        if (engine.landscape)
        {
            chooseFontSize = engine.game.assetProvider.fontScaleSmall * 0.76f;
        }

        engine.game.assetProvider.fontMain.setColor(new Color(1,1,1,1));
        engine.game.assetProvider.fontMain.getData().setScale(titleFontSize);
        // The title is centred over the middle 70% of the panel, at 79% of the banner height.
        engine.game.assetProvider.fontMain.draw(batch, "VIP Upgrade", currentBounds.x + (currentBounds.width * 0.15f), banner.bounds.y + (banner.bounds.height * 0.79f), currentBounds.width * 0.7f, Align.center, true);
        engine.game.assetProvider.fontMain.setColor(new Color(0.6f,0.6f,0.6f,1));
        engine.game.assetProvider.fontMain.getData().setScale(chooseFontSize);
        engine.game.assetProvider.fontMain.draw(batch, "Choose your VIP package", currentBounds.x , chooseAreaBounds.y + (chooseAreaBounds.height * 0.64f), chooseAreaBounds.width * 0.7f, Align.center, true);

        batch.end();
    }

    /**
     * The close button is checked first. If it closes the popup, checkInputs turns false and no
     * other button in this frame is tested.
     */
    @Override
    public void updateInput(float delta)
    {
        boolean checkInputs = false;
        super.updateInput(delta);
        checkInputs = true;

        if ( close.checkInputWide() )
        {
            close();
            checkInputs = false;
        }

        if (checkInputs)
        {
            if (banner.checkInput())
            {

            }

            if (checkInputs)
            {
                int purchaseIndex = 0;
                for(Button button : subscriptionButtons)
                {
                    if (button.checkInput())
                    {
                        // purchaseIndex matches the button to the StorePurchasable stored at the
                        // same position when the row was built.
                        engine.storeManager.attemptPurchase(subscriptions.get(purchaseIndex));
                    }
                    purchaseIndex++;
                }

                // The popup closes first, and then the gift-friends fragment opens.
                if (yep.checkInput())
                {
                    close();
                    engine.game.openFragment(EngineController.FragmentStateType.VIP_GIFT_FRIENDS, false);
                }
            }
        }
    }

    /**
     * Rebuilds every subscription row from the received list and keeps the badge for render. Rows
     * are laid out top-down in subscriptionListAreaBounds, so open must already have set that
     * area.
     */
    public void onVipPopupItemsReceived(List<StoreManager.StorePurchasable> purchasableList, VipBadgeImage badge)
    {
        SmartLog.logMethod();
        SmartLog.log("onVipPopupItemsReceived(), count: " + purchasableList.size());
        vipPopupBadge = badge;

        // Cleared first, so a second delivery replaces the rows instead of adding to them.
        subscriptionButtons.clear();
        subscriptionBannerButtons.clear();
        subscriptionLabels.clear();
        subscriptionDescriptions.clear();
        priceLabels.clear();
        subscriptions.clear();

        float menuIconPaddingY = 0;
        // Each row is a quarter of the list area, so four rows fill it. With a list height of 440,
        // rows are 110, price buttons 77 and padding 16.5.
        float menuButtonHeight = subscriptionListAreaBounds.height * 0.25f;
        float menuYStart = subscriptionListAreaBounds.y + subscriptionListAreaBounds.height - menuButtonHeight + (menuIconPaddingY);
        float menuButtonInset = 0.70f;

        // heightPadding is half the 30% left over, which centres the 70%-tall price button within
        // its row.
        float heightRemainder = menuButtonHeight - (menuButtonHeight * menuButtonInset);
        float heightPadding = ((heightRemainder) * 0.5f);

        Color descriptionColor = new Color(0.6f, 0.6f, 0.6f, 1f);

        int purchasableIndex = 0;
        for(StoreManager.StorePurchasable p : purchasableList)
        {
            // Non-subscription items get no row, but purchasableIndex still advances, so banner
            // textures follow position in the full received list.
            if (p.is_subscription)
            {
                Button buttonLayout = new Button(engine, 0, 0, 1, 1, false);
                buttonLayout.setTexture(engine.game.assetProvider.buttonShaded);
                buttonLayout.setColor(engine.specializer.vipYellow);
                buttonLayout.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
                buttonLayout.setWobbleReact(true);
                buttonLayout.setTextAlignment(Align.center);
                buttonLayout.setLabel("");
                buttonLayout.setSound(engine.game.assetProvider.buttonSound);

                // The price button takes the right 28% of the row, starting at 70% across.
                buttonLayout.set(subscriptionListAreaBounds.x + (subscriptionListAreaBounds.width * 0.7f), menuYStart + heightPadding, subscriptionListAreaBounds.width * 0.28f, menuButtonHeight * menuButtonInset);

                Label label = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
                label.setSingleLine(true);
                label.setAlign(Align.left);
                label.setColor(Color.MAROON);
                label.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.9f);
                // The name label sits at 25% across, 43% wide, slightly below the row start; the
                // description goes lower in the same column.
                label.setPosition(subscriptionListAreaBounds.x + (subscriptionListAreaBounds.width * 0.25f), menuYStart - (menuButtonHeight * 0.08f));
                label.setSize(subscriptionListAreaBounds.width * 0.43f, menuButtonHeight * menuButtonInset);
                label.setContent(p.name);

                Label priceLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleSmall);
                priceLabel.setSingleLine(false );
                priceLabel.setCenterVertically(true);
                priceLabel.setAlign(Align.center);
                priceLabel.setColor(Color.WHITE);
                priceLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.9f);
                // The price fills the top 60% of the button, leaving its lower part for the
                // per-month text drawn in render.
                priceLabel.setPosition(buttonLayout.bounds.x, buttonLayout.bounds.y + (buttonLayout.bounds.height * 0.4f));
                priceLabel.setSize(buttonLayout.bounds.width, buttonLayout.bounds.height * 0.6f);
                priceLabel.setContent(p.localPrice);

                float descriptionScale = engine.game.assetProvider.fontScaleXSmall;
                if (engine.landscape)
                {
                    descriptionScale = engine.game.assetProvider.fontScaleXSmall * 0.8f;
                }

                Label descriptionLabel = new Label(engine, engine.game.assetProvider.fontMain, descriptionScale);
                descriptionLabel.setSingleLine(true);
                descriptionLabel.setAlign(Align.left);
                descriptionLabel.setColor(descriptionColor);
                descriptionLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.8f);
                descriptionLabel.setPosition(subscriptionListAreaBounds.x + (subscriptionListAreaBounds.width * 0.25f), menuYStart - (menuButtonHeight * 0.33f));
                descriptionLabel.setSize(subscriptionListAreaBounds.width * 0.43f, menuButtonHeight * menuButtonInset);
                descriptionLabel.setContent(p.description);

                Button bannerButton = new Button(engine, 0, 0, 1, 1, true);

                // Indices 0 to 3 pick the four banner textures; any later index leaves the banner
                // button without a texture.
                if (purchasableIndex == 0)
                {
                    bannerButton.setTexture(engine.game.assetProvider.vipBanner1);
                }
                else if (purchasableIndex == 1)
                {
                    bannerButton.setTexture(engine.game.assetProvider.vipBanner3);
                }
                else if (purchasableIndex == 2)
                {
                    bannerButton.setTexture(engine.game.assetProvider.vipBanner6);
                }
                else if (purchasableIndex == 3)
                {
                    bannerButton.setTexture(engine.game.assetProvider.vipBanner12);
                }
                bannerButton.setColor(Color.WHITE);
                bannerButton.setWobbleReact(true);
                bannerButton.setSound(engine.game.assetProvider.buttonSound);

                // The banner is 1.3 times as wide as it is tall, at the row's left edge, 32% of a
                // row above menuYStart.
                bannerButton.set(subscriptionListAreaBounds.x + (subscriptionListAreaBounds.width * 0.03f), menuYStart + (menuButtonHeight * 0.32f), menuButtonHeight * menuButtonInset * 1.3f, menuButtonHeight * menuButtonInset, true);



                // All six lists grow together here, which keeps one index per row across them.
                subscriptionLabels.add(label);
                subscriptionDescriptions.add(descriptionLabel);
                subscriptionButtons.add(buttonLayout);
                subscriptionBannerButtons.add(bannerButton);
                subscriptions.add(p);
                priceLabels.add(priceLabel);

                // The next subscription row goes one row height lower.
                menuYStart -= menuButtonHeight;
            }
            purchasableIndex++;
        }

        // The "Most Popular" tag is anchored to the second row's name label, so at least two
        // subscription rows must exist by this point.
        Label labelTwo = subscriptionLabels.get(1);
        float specialButtonHeight = engine.mindim * 0.054f;
        // Placed 1.67 label heights above the second label's y, minus its own height of 5.4% of
        // mindim, across 39% of the list width.
        mostPopularButton.set(subscriptionListAreaBounds.x, labelTwo.getY() + (labelTwo.getHeight() * 1.67f) - specialButtonHeight, subscriptionListAreaBounds.width * 0.39f, specialButtonHeight);
    }

    /**
     * Rewrites each price label with its subscription's current localPrice, pairing the two lists
     * by position. The method does not rebuild rows or layout.
     */
    public void initPriceLabels()
    {
        try
        {
            int priceIndex = 0;
            for(StoreManager.StorePurchasable purchasable : subscriptions)
            {
                Label label = priceLabels.get(priceIndex);
                label.setContent(purchasable.localPrice);
                priceIndex++;
            }

        }
        catch(Exception e)
        {
            // Errors, such as fewer price labels than subscriptions, are logged and not rethrown,
            // leaving the labels already updated as they are.
            SmartLog.logError(e);
        }
    }

}
