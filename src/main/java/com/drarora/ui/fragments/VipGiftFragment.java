/*
 * Shows a popup that lets the player gift a VIP package to another user, and handles taps on it.
 * init builds the fixed widgets once. open lays them out inside currentBounds, stacking from
 * bottom to top a thin gift strip, the package list, a choose row, the focused user area and the
 * people header, then requests the "vip_gift" purchasables. onVipPopupItemsReceived turns each
 * purchasable flagged as a product into one row, kept as the same index across products,
 * subscriptionButtons, subscriptionBannerButtons and three label lists; render and updateInput
 * walk those lists together. Tapping a row's button records that product as the intended purchase
 * and registers a gift intent for giftUser with the typed message.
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
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.briradex.engine.ui.slides.SlideUser;

import java.util.ArrayList;
import java.util.List;

public class VipGiftFragment extends PopupFragmentBase {

    /**
     * Font scales are recomputed on every render from the orientation, so these fields only carry
     * the last frame's values.
     */
    float titleFontSize;
    float chooseFontSize;
    float buttonPriceFontSize;
    /**
     * Avatar width, set in open as 35% of the focused user area's height; render draws the avatar
     * at it and open sizes unLabel around it.
     */
    float avWidth;

    /**
     * Recipient of the gift. render and updateInput check it for null on every frame, so nothing
     * user-specific is drawn or sent until it is set.
     */
    UserCG giftUser;

    Button banner;
    Button mostPopularButton;
    Button people;
    Button close;
    Button chooseButton;
    Button yep;
    Label unLabel;
    /**
     * Reset to false in open, so the username is copied into unLabel once per opening, on the
     * first frame where giftUser has a non-empty username.
     */
    boolean unLabelSet;

    /**
     * products and the five lists below it, apart from the icon lists, are parallel. Entry i of
     * each list belongs to the same package row, and updateInput uses the index of the tapped
     * button to pick products.get(i).
     */
    List<StoreManager.StorePurchasable> products;
    /**
     * iconIcons and iconAreaTitles are filled in the same order in init, so the loop there pairs
     * each title with the icon at the same index.
     */
    List<TextureRegion> iconIcons;
    List<Button> iconAreaButtons;
    List<String> iconAreaTitles;
    List<Button> subscriptionButtons;
    List<Button> subscriptionBannerButtons;
    List<Label> subscriptionLabels;
    List<Label> priceLabels;
    List<Label> subscriptionDescriptions;

    /**
     * Layout rectangles. They start at 1x1 in init and get their real size only in open, so
     * onVipPopupItemsReceived needs open to have run first to place rows correctly.
     */
    Rectangle subscriptionListAreaBounds;
    Rectangle peopleAreaBounds;
    Rectangle focusUserAreaBounds;
    Rectangle chooseAreaBounds;
    Rectangle giftAreaBounds;


    Color iconAreaColor;
    Color chooseAreaColor;
    Color iconColor;
    Color mostPopularColor;

    String vipGift;
    String mostPopularString;
    String choosePackageString;

    VipBadgeImage vipPopupBadge;

    Button giftGraphicButton;

    SlideUser slideUserTarget;

    InputField inputUsernameField;

    /**
     * Keeps only the base setup here; init creates the widgets and open positions them.
     */
    public VipGiftFragment(EngineController engine, EngineController.FragmentStateType fragmentState) {
        super(engine, fragmentState);
    }

    @Override
    public void init() {
        super.init();

        // Every visible string comes from the language manager by key, resolved once per init
        // rather than on every frame.
        vipGift = engine.languageManager.getLang("MENU_VIP_GIFT_2");
        mostPopularString = engine.languageManager.getLang("MENU_VIP_MOST_POPULAR");
        choosePackageString = engine.languageManager.getLang("MENU_VIP_CHOOSE_PACKAGE");


        // Each colour is parsed once from a hex string so that render can reuse its r, g and b
        // parts without allocating.
        iconAreaColor = Color.valueOf("f5e3c8");

        chooseAreaColor = Color.valueOf("e3e3e3");

        iconColor = Color.valueOf("fc1b6c");
        mostPopularColor = Color.valueOf("e10f81");


        // The row lists start empty and stay empty until onVipPopupItemsReceived fills them, so
        // render and updateInput draw and check no package rows before then.
        subscriptionButtons = new ArrayList<>();
        subscriptionBannerButtons = new ArrayList<>();
        subscriptionLabels = new ArrayList<>();
        subscriptionDescriptions = new ArrayList<>();
        priceLabels = new ArrayList<>();

        iconAreaButtons = new ArrayList<>();
        products = new ArrayList<>();
        iconAreaTitles = new ArrayList<>();
        iconIcons = new ArrayList<>();

        subscriptionListAreaBounds = new Rectangle(0,0,1,1);
        peopleAreaBounds = new Rectangle(0,0,1,1);
        focusUserAreaBounds = new Rectangle(0,0,1,1);
        chooseAreaBounds = new Rectangle(0,0,1,1);
        giftAreaBounds = new Rectangle(0,0,1,1);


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


        // Builds one icon button per title. index is the shared position into iconIcons, so both
        // lists must stay the same length or get(index) throws.
        int index = 0;
        for (String title : iconAreaTitles) {
            // This starting size and position is provisional; each button's look is configured
            // here and its place can be set elsewhere.
            Button button = new Button(engine, engine.width * 0.55f, engine.height * 0.42f, engine.width * 0.4f, engine.height * 0.15f, false);
            float shrinker = 0.17f;
            // The third icon, at index 2, gets a larger shrink factor than the default of 0.17.
            if (index == 2) {
                shrinker = 0.33f;
            }
            button.setIcon(iconIcons.get(index));
            button.setIconShrinker(shrinker);
            button.setExtraIconSpacer(engine.mindim * 0.0f);
            // The badge icon is matched by reference to the asset rather than by index, so it
            // keeps its extra spacing even if the list order changes.
            if (iconIcons.get(index) == engine.game.assetProvider.popupBadge) {
                button.setExtraIconSpacer(engine.mindim * 0.007f);
            }
            button.setColor(Color.WHITE);
            button.setIconColor(iconColor);
            button.setColorDepressed(new Color(0.5f,0.5f,0.5f,1f));
            button.setWobbleReact(true);
            button.setSound(engine.game.assetProvider.buttonSound);
            button.setTextAlignment(Align.left);
            iconAreaButtons.add(button);
            index++;
        }


        // The banner, people, choose, gift graphic and yep buttons are made at a 1x1 placeholder
        // size because open sets their real bounds.
        banner = new Button(engine,0,0,1,1,false);
        banner.setTexture(engine.game.assetProvider.vipBanner);
        banner.setIconShrinker(0.2f);
        banner.setIgnoreIconForText(false);
        banner.setColor(new Color(1,1,1,1));
        banner.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        banner.setWobbleReact(true);
        banner.setTextAlignment(Align.center);
        banner.setSound(engine.game.assetProvider.buttonSound);


        // mostPopularButton is given no depressed colour and no label; render draws its text
        // separately over it.
        mostPopularButton = new Button(engine,0,0,1,1,false);
        mostPopularButton.setTexture(engine.game.assetProvider.popupSpecialBanner);
        mostPopularButton.setIgnoreIconForText(false);
        mostPopularButton.setColor(mostPopularColor);
        mostPopularButton.setWobbleReact(true);
        mostPopularButton.setSound(engine.game.assetProvider.buttonSound);

        chooseButton = new Button(engine,0,0,1,1,false);
        chooseButton.setIcon(engine.game.assetProvider.vipCrown);
        chooseButton.setColor(new Color(1,1,1,1));
        chooseButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        chooseButton.setWobbleReact(true);
        chooseButton.setSound(engine.game.assetProvider.buttonSound);

        giftGraphicButton = new Button(engine,0,0,1,1,false);
        giftGraphicButton.setIcon(engine.game.assetProvider.vipGiftGraphic);
        giftGraphicButton.setColor(new Color(1,1,1,1));
        giftGraphicButton.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        giftGraphicButton.setWobbleReact(true);
        giftGraphicButton.setSound(engine.game.assetProvider.buttonSound);

        people = new Button(engine,0,0,1,1,false);
        people.setTexture(engine.game.assetProvider.vipPeople);
        people.setIconShrinker(0.2f);
        people.setIgnoreIconForText(false);
        people.setColor(new Color(1,1,1,1));
        people.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        people.setWobbleReact(true);
        people.setTextAlignment(Align.center);
        people.setSound(engine.game.assetProvider.buttonSound);

        yep = new Button(engine,0,0,1,1,false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(Color.YELLOW);
        yep.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        yep.setWobbleReact(true);
        yep.setTextAlignment(Align.center);
        yep.setLabel(engine.languageManager.getLang("MENU_VIP_GIFT_BUTTON"));
        yep.setSound(engine.game.assetProvider.buttonSound);

        // The close button is the only one here built with the fifth constructor argument set to
        // true, and updateInput checks it with checkInputWide instead of checkInput.
        close = new Button(engine,0,0,1,1,true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setWord("Close");
        close.setColor(engine.specializer.softXColor);
        close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);


        // These bounds are overwritten in open to sit inside the focused user area. The field
        // holds the optional gift message, capped at 144 characters, that updateInput sends with a
        // purchase.
        inputUsernameField = new InputField(engine);
        inputUsernameField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        inputUsernameField.set(
            engine.width * 0.1f,
            engine.height * 0.56f,
            engine.width * 0.5f,
            engine.mindim * 0.14f);
        inputUsernameField.setPlaceholderContent(engine.languageManager.getLang("MENU_VIP_MESSAGE_OPTIONAL"));
        inputUsernameField.setMaxChars(144);
        inputUsernameField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1f));
        inputUsernameField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.9f));

        // Single-line username label whose smallest font scale is 70% of the extra-extra-small
        // scale. open sets its largest scale for each orientation so long names shrink instead of
        // wrapping.
        unLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium);
        unLabel.setColor(Color.WHITE);
        unLabel.setBackgroundColor(Color.YELLOW);
        unLabel.setAlign(Align.left);
        unLabel.setSingleLine(true);
        unLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);


        // The popup body uses the pane texture as its background, drawn as a shape.
        background = engine.game.assetProvider.pane;
        setShapeBackground(true);

    }

    @Override
    public void open(boolean animated) {
        super.open(animated);

        // One unit of header height, 7.8% of the smaller screen side, from which the banner,
        // people and close sizes are derived.
        float buttonHeight = engine.mindim * 0.078f;

        // Forces render to copy the recipient's username into unLabel again for this opening.
        unLabelSet = false;

        // Landscape uses a narrow centred column, 38% of the width. Portrait uses 84% of the width
        // and caps the username at a larger font scale.
        if (engine.landscape) {
            currentBounds.set(
                engine.width * 0.31f,
                engine.height * 0.01f,
                engine.width * 0.38f,
                engine.height * 0.97f);
            unLabel.setMaxFontScale(engine.game.assetProvider.fontScaleXSmall);
        }
        else {
            currentBounds.set(
                engine.width * 0.08f,
                engine.height * 0.07f,
                engine.width * 0.84f,
                engine.height * 0.91f);
            unLabel.setMaxFontScale(engine.game.assetProvider.fontScaleMedium);
        }

        // The banner and people are first placed 3.1 header units below the top edge; both are
        // moved again further down once peopleAreaBounds is known.
        banner.set(currentBounds.x + currentBounds.width * 0.14f,
            currentBounds.y + currentBounds.height * 1f - buttonHeight * 3.1f,
            currentBounds.width * 0.72f,
            buttonHeight,
            true);

        people.set(currentBounds.x + currentBounds.width * 0.02f,
            currentBounds.y + currentBounds.height * 1f - buttonHeight * 3.1f,
            currentBounds.width * 0.96f,
            buttonHeight,
            true);

        yep.set(currentBounds.x + currentBounds.width * 0.75f,
            currentBounds.y + currentBounds.height * 0.2f,
            currentBounds.width * 0.2f,
            engine.mindim * 0.14f,
            false);

        // The close button is a square 0.9 units wide, pinned one unit in from the right and 0.95
        // units down from the top.
        close.set(currentBounds.x + currentBounds.width * 1f - buttonHeight * 1f,
            currentBounds.y + currentBounds.height * 1f - buttonHeight * 0.95f,
            buttonHeight * 0.9f,
            buttonHeight * 0.9f,
            true);

        // The header band is 94% of the people and banner heights combined. For example, with both
        // buttons 78 tall it is 146.64, anchored to the top of currentBounds.
        float peopleAreaHeight = (people.bounds.height + banner.bounds.height) * 0.94f;
        peopleAreaBounds.set(
            currentBounds.x,
            currentBounds.y + currentBounds.height - peopleAreaHeight,
            currentBounds.width,
            peopleAreaHeight);

        // people sits at the bottom of the header band and banner just above it, raised by a tenth
        // of its drawn height.
        people.setY(peopleAreaBounds.y);
        banner.setY(people.bounds.y + people.bounds.height + banner.drawBounds.height * 0.1f);

        // The gift strip is the bottom 3% of the popup; the package list starts directly above it
        // and takes 49% of the height.
        giftAreaBounds.set(
            currentBounds.x,
            currentBounds.y + currentBounds.height * 0.0f,
            currentBounds.width,
            currentBounds.height * 0.03f);

        subscriptionListAreaBounds.set(
            currentBounds.x,
            currentBounds.y + giftAreaBounds.height,
            currentBounds.width,
            currentBounds.height * 0.49f);


        // Whatever height is left goes 25% to the choose row and 75% to the user area. For
        // example, with a popup 1000 tall and a 146.64 header, it is 1000 - 490 - 30 - 146.64 =
        // 333.36, giving 83.34 and 250.02.
        float viewableHeightLeft = currentBounds.height - subscriptionListAreaBounds.height - giftAreaBounds.height - peopleAreaBounds.height;
        float ratioUserChoose = 0.25f;
        float chooseAreaHeight = viewableHeightLeft * ratioUserChoose;

        chooseAreaBounds.set(
            currentBounds.x,
            currentBounds.y + subscriptionListAreaBounds.height + giftAreaBounds.height,
            currentBounds.width,
            chooseAreaHeight);

        float userAreaHeight = viewableHeightLeft * 0.75f;

        focusUserAreaBounds.set(
            currentBounds.x,
            currentBounds.y + subscriptionListAreaBounds.height + giftAreaBounds.height + chooseAreaHeight,
            currentBounds.width,
            userAreaHeight);

        avWidth = focusUserAreaBounds.height * 0.35f;

        // chooseButton fills the right 30% of the choose row and reaches 10% below it and 20%
        // above it, being 1.3 times the row's height.
        chooseButton.set(chooseAreaBounds.x + chooseAreaBounds.width * 0.7f,
            chooseAreaBounds.y - chooseAreaBounds.height * 0.1f,
            chooseAreaBounds.width * 0.3f,
            chooseAreaBounds.height * 1.3f);


        // The username label sits to the right of the avatar, leaving 1.5 avatar widths from the
        // plate's left edge. In landscape it is taller and placed lower so it fits the taller blue
        // plate drawn in render.
        if (engine.landscape) {
            unLabel.setSize(
                focusUserAreaBounds.width * 0.7f - avWidth * 1.7f,
                focusUserAreaBounds.height * 0.42f);
            unLabel.setPosition(
                focusUserAreaBounds.x + focusUserAreaBounds.width * 0.15f + avWidth * 1.5f,
                focusUserAreaBounds.y + focusUserAreaBounds.height * 0.53f);
        }
        else {
            unLabel.setSize(
                focusUserAreaBounds.width * 0.7f - avWidth * 1.7f,
                focusUserAreaBounds.height * 0.25f);
            unLabel.setPosition(
                focusUserAreaBounds.x + focusUserAreaBounds.width * 0.15f + avWidth * 1.5f,
                focusUserAreaBounds.y + focusUserAreaBounds.height * 0.6f);
        }

        // Wobble reaction is switched on again on every open, not only in init.
        close.setWobbleReact(true);
        banner.setWobbleReact(true);
        people.setWobbleReact(true);
        yep.setWobbleReact(true);
        giftGraphicButton.setWobbleReact(true);
        chooseButton.setWobbleReact(true);

        // A new SlideUser is built on each open from the current giftUser, so setGiftUser must be
        // called before open for the slide to reflect the recipient.
        slideUserTarget = new SlideUser(engine);
        slideUserTarget.init(
            giftUser,
            focusUserAreaBounds.x,
            focusUserAreaBounds.y + focusUserAreaBounds.height,
            focusUserAreaBounds.width,
            null,
            false);

        slideUserTarget.updateUi(
            focusUserAreaBounds.x + focusUserAreaBounds.width * 0.19f,
            focusUserAreaBounds.y + focusUserAreaBounds.height * 0.9f,
            focusUserAreaBounds.width * 0.62f,
            1f);

        // The message field takes the bottom 40% of the user area, below the username plate.
        inputUsernameField.set(
            focusUserAreaBounds.x + focusUserAreaBounds.width * 0.1f,
            focusUserAreaBounds.y + focusUserAreaBounds.height * 0.04f,
            focusUserAreaBounds.width * 0.8f,
            focusUserAreaBounds.height * 0.4f);

        // Requests the gift purchasables. The package rows stay empty until
        // onVipPopupItemsReceived rebuilds them.
        engine.netManager.getPurchasables("vip_gift");

    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void onFullyClosed() {
        super.onFullyClosed();
        engine.actionResolver.queryInventoryFromCore();
    }

    @Override
    public void preload() {
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);


        // The two side strips are 0.5% of the width and run from the bottom to 1.03 times the
        // height minus the header band. With a height of 1000 and a 146.64 header they end at
        // 883.36, overlapping the rounded header backdrop drawn next, so no gap shows.
        engine.shapeHelper.startShapeBatch(batch.getProjectionMatrix());
        // double border
        engine.shapeHelper.drawRect(
            engine.specializer.vipYellow.r,
            engine.specializer.vipYellow.g,
            engine.specializer.vipYellow.b,
            1,
            currentBounds.x + currentBounds.width * 0f,
            currentBounds.y + currentBounds.height * 0f,
            currentBounds.width * 0.005f,
            currentBounds.height * 1.03f - peopleAreaBounds.height, 1f);

        engine.shapeHelper.drawRect(
            engine.specializer.vipYellow.r,
            engine.specializer.vipYellow.g,
            engine.specializer.vipYellow.b,
            1,
            currentBounds.x + currentBounds.width * 0.995f,
            currentBounds.y + currentBounds.height * 0f,
            currentBounds.width * 0.005f,
            currentBounds.height * 1.03f - peopleAreaBounds.height, 1f);


        // The bottom strip begins 0.3% of the height below the popup so it closes the double
        // border under the gift strip.
        engine.shapeHelper.drawRect(
            engine.specializer.vipYellow.r,
            engine.specializer.vipYellow.g,
            engine.specializer.vipYellow.b,
            1,
            currentBounds.x + currentBounds.width * 0f,
            currentBounds.y + currentBounds.height * -0.003f,
            currentBounds.width,
            currentBounds.height * 0.01f, 1f);

        // The header backdrop is extended 5% of its own height below the band so its rounded
        // corners tuck behind the content areas.
        engine.shapeHelper.drawRoundedRect(
            batch,
            engine.specializer.vipYellow.r,
            engine.specializer.vipYellow.g,
            engine.specializer.vipYellow.b,
            1,
            peopleAreaBounds.x,
            peopleAreaBounds.y - peopleAreaBounds.height * 0.05f,
            peopleAreaBounds.width,
            peopleAreaBounds.height * 1.05f,
            engine.mindim * 0.025f,
            1);

        // One white rectangle covers the gift strip and the package list together, inset by 0.5%
        // at each side so the yellow side strips stay visible.
        engine.shapeHelper.drawRect(
            1f,1f,1f,1f,
            subscriptionListAreaBounds.x + subscriptionListAreaBounds.width * 0.005f,
            giftAreaBounds.y,
            subscriptionListAreaBounds.width * 0.99f,
            giftAreaBounds.height + subscriptionListAreaBounds.height);



        engine.shapeHelper.drawRect(
            iconAreaColor.r,
            iconAreaColor.g,
            iconAreaColor.b,
            1,
            focusUserAreaBounds.x + focusUserAreaBounds.width * 0.005f,
            focusUserAreaBounds.y,
            focusUserAreaBounds.width * 0.99f,
            focusUserAreaBounds.height);

        engine.shapeHelper.drawRect(
            chooseAreaColor.r,
            chooseAreaColor.g,
            chooseAreaColor.b,
            1,
            chooseAreaBounds.x + chooseAreaBounds.width * 0.005f,
            chooseAreaBounds.y,
            chooseAreaBounds.width * 0.99f,
            chooseAreaBounds.height);


        engine.shapeHelper.stopShapeBatch();


        // The sprite pass begins here; every draw below relies on this begin and the matching end
        // at the bottom of the method.
        batch.begin();

        bgVisible = false;

        batch.setColor(1,1,1,0.7f);


        // The message field is drawn while the batch is tinted to 70% alpha.
        inputUsernameField.render(batch,engine.game.assetProvider.fontMain,delta);

        mostPopularButton.render(batch,delta);
        // fontMain is a single shared font, so its colour and scale are set before each block of
        // text; otherwise it would keep whatever the previous block left.
        engine.game.assetProvider.fontMain.setColor(Color.MAROON);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        int b = 0;
        // Each package button is followed by a thin grey divider line drawn from the pane texture,
        // 1.5% of the smaller screen side below the button.
        for (Button button : subscriptionButtons) {
            button.render(batch,delta);
            batch.setColor(0.86f,0.86f,0.86f,1f);

            batch.draw(
                engine.game.assetProvider.pane,
                currentBounds.x + currentBounds.width * 0.15f,
                button.bounds.y - engine.mindim * 0.015f,
                currentBounds.width * 0.75f,
                engine.mindim * 0.003f);

            b++;
        }

        // Price-sized text is a little larger than the small scale in portrait and 79% of it in
        // landscape. The "most popular" caption uses 89% of that.
        buttonPriceFontSize = engine.game.assetProvider.fontScaleSmall * 1.02f;
        if (engine.landscape) {
            buttonPriceFontSize = engine.game.assetProvider.fontScaleSmall * 0.79f;
        }
        engine.game.assetProvider.fontMain.setColor(Color.WHITE);
        engine.game.assetProvider.fontMain.getData().setScale(buttonPriceFontSize * 0.89f);
        engine.game.assetProvider.fontMain.draw(
            batch,
            mostPopularString,
            mostPopularButton.bounds.x + mostPopularButton.bounds.width * 0f,
            mostPopularButton.bounds.y + mostPopularButton.bounds.height * 0.82f,
            mostPopularButton.bounds.width * 0.95f,
            Align.center,
            true);

        b = 0;
        // b walks subscriptionButtons in step with the banner list, so each banner's hovering
        // light lines up with the button of the same row, 22% of the way up it.
        for (Button button : subscriptionBannerButtons) {
            button.setHoveringLight(
                subscriptionListAreaBounds.x + subscriptionListAreaBounds.width * 0.03f,
                subscriptionButtons.get(b).bounds.y + subscriptionButtons.get(b).bounds.height * 0.22f,
                delta);
            button.render(batch,delta);
            b++;
        }

        for (Label label : subscriptionLabels) {
            label.render(batch,delta,1f);
        }

        for (Label label : priceLabels) {
            label.render(batch,delta,1f);
        }

        for (Label label : subscriptionDescriptions) {
            label.render(batch,delta,1f);
        }

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        people.render(batch,delta);

        banner.render(batch,delta);

        // The badge is 1.2 times the choose row's height, and its width follows the image's ratio.
        // For example, a row 83.34 tall gives a badge about 100 tall, and a ratio of 1.5 makes it
        // about 150 wide. It is drawn only after a badge has arrived.
        if (vipPopupBadge != null) {
            float badgeHeight = chooseAreaBounds.height * 1.2f;
            float badgeWidth = badgeHeight * vipPopupBadge.getWidthOverHeight();
            batch.setColor(1,1,1,1);
            vipPopupBadge.render(batch, delta,
                chooseAreaBounds.x + chooseAreaBounds.width * 0.65f,
                chooseAreaBounds.y + chooseAreaBounds.height * -0.1f,
                badgeWidth,
                badgeHeight,
                1f);
        }

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

        close.renderWithAlpha(batch,delta,0.5f);



        // The title and choose text use 96% of their base scales in portrait and 76% in landscape.
        titleFontSize = engine.game.assetProvider.fontScaleMedium * 0.96f;
        if (engine.landscape) {
            titleFontSize = engine.game.assetProvider.fontScaleMedium * 0.76f;
        }
        chooseFontSize = engine.game.assetProvider.fontScaleSmall * 0.96f;
        if (engine.landscape) {
            chooseFontSize = engine.game.assetProvider.fontScaleSmall * 0.76f;
        }

        engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
        engine.game.assetProvider.fontMain.getData().setScale(titleFontSize);

        engine.game.assetProvider.fontMain.draw(
            batch,
            vipGift,
            currentBounds.x + currentBounds.width * 0.15f,
            banner.bounds.y + banner.bounds.height * 0.79f,
            currentBounds.width * 0.7f,
            Align.center,
            true);

        engine.game.assetProvider.fontMain.setColor(0.6f,0.6f,0.6f,1f);
        engine.game.assetProvider.fontMain.getData().setScale(chooseFontSize);

        // The choose prompt is centred in the left 70% of the choose row, beside the crown button.
        engine.game.assetProvider.fontMain.draw(
            batch,
            choosePackageString,
            currentBounds.x,
            chooseAreaBounds.y + chooseAreaBounds.height * 0.64f,
            chooseAreaBounds.width * 0.7f,
            Align.center,
            true);


        // The recipient block is skipped until giftUser is set. The blue plate is taller and sits
        // lower in landscape, matching the unLabel layout from open.
        if (giftUser != null) {
            batch.setColor(0.03f,0.8f,1f,1f);
            if (engine.landscape) {
                batch.draw(
                    engine.game.assetProvider.buttonShaded,
                    focusUserAreaBounds.x + focusUserAreaBounds.width * 0.15f,
                    focusUserAreaBounds.y + focusUserAreaBounds.height * 0.48f,
                    focusUserAreaBounds.width * 0.7f,
                    focusUserAreaBounds.height * 0.55f);
            }
            else {
                batch.draw(
                    engine.game.assetProvider.buttonShaded,
                    focusUserAreaBounds.x + focusUserAreaBounds.width * 0.15f,
                    focusUserAreaBounds.y + focusUserAreaBounds.height * 0.52f,
                    focusUserAreaBounds.width * 0.7f,
                    focusUserAreaBounds.height * 0.45f);
            }


            // The label content is set only once per opening and only when the username is
            // non-null and non-empty, so a name that loads later is still picked up on a later
            // frame.
            if (!unLabelSet) {
                if (giftUser.username != null && giftUser.username.length() > 0) {
                    unLabel.setContent(giftUser.username);
                    unLabelSet = true;
                }
            }

            unLabel.render(batch, delta, 1f);

            // The tint is reset to opaque white so the avatar is not drawn in the plate's blue.
            batch.setColor(1,1,1,1f);



            if (giftUser.avatar != null) {
                giftUser.avatar.renderWithAura(batch, delta,
                    focusUserAreaBounds.x + focusUserAreaBounds.width * 0.17f,
                    focusUserAreaBounds.y + focusUserAreaBounds.height * 0.57f,
                    avWidth);
            }
        }


        batch.end();

    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        boolean continueProccessing = true;

        if (close.checkInputWide() == true) {
            close();
            continueProccessing = false;
        }

        if (continueProccessing == true) {


            if (banner.checkInput() == true) {

            }

            if (continueProccessing == true) {


                int b = 0;
                // b is the row index shared with products, so the tapped button's package is
                // products.get(b).
                for (Button button : subscriptionButtons) {


                    if (button.checkInput() == true) {
                        // proceed to purchase
                        if (giftUser != null && giftUser.id > 0) {
                            engine.startWaitingOverlay("sending gift...");
                            String message = inputUsernameField.getContent();

                            engine.storeManager.setIntendedPurchase(products.get(b));
                            engine.netManager.registerVipGiftIntent(giftUser, message);
                        }

                    }
                    b++;
                }


                // yep only closes the popup; it does not start a purchase.
                if (yep.checkInput() == true) {
                    close();
                    continueProccessing = false;
                }

                if (continueProccessing == true) {
                    // The message field gets input only when nothing above closed the popup in
                    // this frame.
                    if (inputUsernameField.updateInput(delta, false) == true) {
                    }
                }


            }


        }




    }

    /**
     * Rebuilds every package row from the received purchasables and stores the badge that render
     * draws in the choose row. It reads subscriptionListAreaBounds, so open must have laid out the
     * popup first.
     */
    public void onVipPopupItemsReceived(
        List<StoreManager.StorePurchasable> purchasables,
        VipBadgeImage vipPopupBadge) {
        SmartLog.logMethod();

        this.vipPopupBadge = vipPopupBadge;
        // Clearing all six parallel lists together keeps their indexes aligned when items arrive
        // more than once.
        subscriptionButtons.clear();
        subscriptionBannerButtons.clear();
        subscriptionLabels.clear();
        priceLabels.clear();
        subscriptionDescriptions.clear();
        products.clear();

        // Each row is a quarter of the list's height, so four rows fill it. For example, a list
        // 490 tall gives rows of 122.5, buttons 85.75 tall, and 36.75 of margin split evenly above
        // and below each button.
        float subsectionHeight = subscriptionListAreaBounds.height * 0.25f;

        float subX = subscriptionListAreaBounds.x;
        float subY = subscriptionListAreaBounds.y + subscriptionListAreaBounds.height - subsectionHeight;
        float bHeight = subsectionHeight * 0.7f;
        float bAdditionalInbuiltMargin = subsectionHeight - bHeight;

        Color descriptionColor = new Color(0.6f,0.6f,0.6f,1f);

        int b = 0;
        for (StoreManager.StorePurchasable product : purchasables) {

            // Purchasables not marked as products are skipped and take up no row, but b still
            // counts them.
            if (product.is_product == true) {
                Button button = new Button(engine,0,0,1,1,false);
                button.setTexture(engine.game.assetProvider.buttonShaded);
                button.setColor(engine.specializer.vipYellow);
                button.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
                button.setWobbleReact(true);
                button.setTextAlignment(Align.center);
                button.setLabel("");
                button.setSound(engine.game.assetProvider.buttonSound);

                // The buy button sits in the right 28% of the row, starting at 70% of the list's
                // width.
                button.set(
                    subX + subscriptionListAreaBounds.width * 0.7f,
                    subY + bAdditionalInbuiltMargin * 0.5f,
                    subscriptionListAreaBounds.width * 0.28f,
                    bHeight);

                Label label = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleSmall);
                label.setSingleLine(true);
                label.setAlign(Align.left);
                label.setColor(Color.MAROON);
                label.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.9f);
                label.setPosition(
                    subscriptionListAreaBounds.x + subscriptionListAreaBounds.width * 0.25f,
                    subY - subsectionHeight * 0.08f);
                label.setSize(
                    subscriptionListAreaBounds.width * 0.43f,
                    bHeight);

                label.setContent(product.name);


                Label priceLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleSmall);
                priceLabel.setSingleLine(false);
                priceLabel.setCenterVertically(true);
                priceLabel.setAlign(Align.center);
                priceLabel.setColor(Color.WHITE);
                priceLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.9f);
                // The price label is placed over the buy button's bounds, so it has to be
                // positioned after button.set.
                priceLabel.setPosition(button.bounds.x, button.bounds.y + button.bounds.height * 0.1f);
                priceLabel.setSize(button.bounds.width, button.bounds.height * 0.8f);

                priceLabel.setContent(product.localPrice);



                float descFontScale = engine.game.assetProvider.fontScaleXSmall;

                if (engine.landscape) {
                    descFontScale = engine.game.assetProvider.fontScaleXSmall * 0.80f;
                }

                Label descriptionLabel = new Label(engine,engine.game.assetProvider.fontMain, descFontScale);
                descriptionLabel.setSingleLine(true);
                descriptionLabel.setAlign(Align.left);
                descriptionLabel.setColor(descriptionColor);
                descriptionLabel.setMinFontScale(engine.game.assetProvider.fontScaleXSmall * 0.8f);
                // The description sits in the same column as the name, a quarter of a row lower,
                // with a scale 80% as large in landscape.
                descriptionLabel.setPosition(
                    subscriptionListAreaBounds.x + subscriptionListAreaBounds.width * 0.25f,
                    subY - subsectionHeight * 0.33f);
                descriptionLabel.setSize(
                    subscriptionListAreaBounds.width * 0.43f,
                    bHeight);

                descriptionLabel.setContent(product.description);


                Button bannerButton = new Button(engine,0,0,1,1,true);
                // The banner art is chosen from b, the position among all purchasables, not among
                // the rows built. Only positions 0 to 3 get a texture; later ones keep none.
                if (b == 0) {
                    bannerButton.setTexture(engine.game.assetProvider.vipBanner1);
                }
                else if (b == 1) {
                    bannerButton.setTexture(engine.game.assetProvider.vipBanner3);
                }
                else if (b == 2) {
                    bannerButton.setTexture(engine.game.assetProvider.vipBanner6);
                }
                else if (b == 3) {
                    bannerButton.setTexture(engine.game.assetProvider.vipBanner12);
                }
                bannerButton.setColor(Color.WHITE);
                bannerButton.setWobbleReact(true);
                bannerButton.setSound(engine.game.assetProvider.buttonSound);
                bannerButton.set(
                    subscriptionListAreaBounds.x + subscriptionListAreaBounds.width * 0.03f,
                    subY + subsectionHeight * 0.32f,
                    bHeight * 1.3f,
                    bHeight,
                    true);

                subscriptionLabels.add(label);
                priceLabels.add(priceLabel);
                subscriptionDescriptions.add(descriptionLabel);

                subscriptionButtons.add(button);
                subscriptionBannerButtons.add(bannerButton);
                products.add(product);

                // The next row is placed one row height lower, so rows fill the list from the top
                // down.
                subY -= subsectionHeight;
            }

            b++;

        }

        // The "most popular" ribbon is anchored to the second row's name label, so this needs at
        // least two rows to have been built. Its height is 5.4% of the smaller screen side, and
        // its bottom edge is placed so its top sits 1.67 label heights above that label's y.
        Label secondRowLabel = subscriptionLabels.get(1);
        float mostPopularHeightMultiplier = 0.054f;

        mostPopularButton.set(
            subscriptionListAreaBounds.x,
            secondRowLabel.getY() + secondRowLabel.getHeight() * 1.67f - engine.mindim * mostPopularHeightMultiplier,
            subscriptionListAreaBounds.width * 0.39f,
            engine.mindim * mostPopularHeightMultiplier);

    }

    /**
     * render and updateInput read this field directly. open also passes it to the SlideUser it
     * creates, so it should be set before open.
     */
    public void setGiftUser(UserCG giftUser) {
        this.giftUser = giftUser;
    }

    /**
     * Copies each product's current local price into the label at the same index, for prices that
     * become known after the rows were built. An exception, such as fewer labels than products, is
     * logged and leaves the remaining labels unchanged.
     */
    public void initPriceLabels() {
        try {
            int b = 0;
            for (StoreManager.StorePurchasable product : products) {
                priceLabels.get(b).setContent(product.localPrice);
                b++;
            }
        }
        catch (Exception e) {
            SmartLog.logError(e);
        }

    }

}
