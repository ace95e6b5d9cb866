/*
 * Shows one user's profile as a slide inside a scrolling pane: avatar, name, optional VIP badge,
 * like and friend counts, an about text, and actions that depend on whose profile it is. init
 * builds every widget once, and updateUi later replaces the placeholder geometry using the parent
 * scroller's bounds. render draws each frame inside a scissor rectangle and refreshes the labels
 * whenever the user object's about text or counts change. updateInput turns presses into network
 * calls, alerts and fragment changes. The userIsSelf flag, set in init, picks between the editable
 * own-profile mode and the friend/like/message/report mode used for everyone else.
 */
package com.briradex.engine.ui.slides;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.drarora.ui.fragments.ReportFragment;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputCallback;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.PrefType;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.SlideBase;
import com.briradex.engine.ui.element.AvatarImage;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.Pane;

import java.util.ArrayList;

/**
 * Must be given init before updateUi, render or updateInput run, because those methods use widgets
 * that only init creates.
 */
public class SlideProfile extends SlideBase {

  /**
   * The profile being shown. Its about text, like and friend counts, friend flag and VIP badge are
   * read again on every frame.
   */
  public UserCG user;

  boolean isGrayedOut;

  /**
   * True only when the profile's user is the same object reference as the signed-in user. It
   * selects every self/other branch in layout, drawing and input.
   */
  boolean userIsSelf;

  public Rectangle badgeBounds;
  public Rectangle avatarBounds;
  public Rectangle friendButtonBounds;

  /**
   * The about text currently laid out in aboutLabel. render compares it with user.about each frame
   * to detect edits.
   */
  String aboutString;

  public Button messageButton;
  public Button friendButton;
  public Button likeButton;
  public Button karmaButton;
  public Button reportButton;
  public Button uploadImage;
  Button editAbout;

  public Button avatarPlaceholder;
  public Button badgePlaceholder;

  boolean messageSet;
  Label likesLabel;
  Label friendsLabel;
  Label aboutLabel;

  ParticleEffect behindFriendCountEffect;
  ParticleEffect behindLikeCountEffect;

  /**
   * Cached counts start at -1, so the first render finds them different from the user's counts and
   * writes the label text.
   */
  int likesCount;
  int friendsCount;
  String likesString;
  String friendsString;
  float usernameAlpha;
  Rectangle aboutBounds;
  float fontScaleAbout;
  Color bioColor;
  /**
   * True while the about text field has focus. It makes render draw the full-screen overlay and
   * stops updateInput from handling the avatar and badge areas.
   */
  boolean enteringMessage;
  InputField textField;
  InputCallback inputCallback;
  /**
   * Room for the text field below the action row, worked out in updateUi. For the own profile it
   * is capped at 0.28 * mindim.
   */
  float textFieldHeight;
  /**
   * Y used for the text field on the current frame. It is recomputed in render from orientation
   * and whether the keyboard is up.
   */
  float keyboardHeight;
  float badgeWidth;

  Color friendAddColor;
  Color friendRemoveColor;
  Color unameColor;

  Sprite pencilSprite;
  /**
   * Seconds since editing began. Both the overlay fade and the pencil animation are driven from
   * it.
   */
  float postingAge;
  /**
   * Set by validateAndSubmit and cleared by addingPostDone. While it and enteringMessage are both
   * true, render draws the moving pencil and caption.
   */
  boolean addingPost;
  float postingOverlayAlpha;
  AvatarImage avatarImage;

  /**
   * Only stores the engine; all widget and layout state is built later by init.
   */
  public SlideProfile(EngineController engineIn) {
    super(engineIn);
  }


  /**
   * Builds every widget for userIn with provisional geometry, then applies the user's colours and
   * friend state. Real positions come from the first updateUi call.
   */
  public void init(UserCG userIn, float xIn, float heightIn, float widthIn, Pane parPaneIn) {

    likesCount = -1;
    friendsCount = -1;
    user = userIn;
    title = userIn.username;


    this.setParentPane(parPaneIn);

    likesString = engine.languageManager.getLang("PROFILE_LIKES_COUNTER");
    friendsString = engine.languageManager.getLang("MENU_FRIENDS");

    // Identity comparison: an equal but distinct user object is treated as another user.
    if (user == engine.initializer.getSelf()) {
      userIsSelf = true;
    }

    // Each count effect is advanced by 0.01 seconds once before its first draw.
    behindFriendCountEffect = new ParticleEffect(engine.game.assetProvider.behindNumberEffect);
    behindFriendCountEffect.update(0.01f);
    behindLikeCountEffect = new ParticleEffect(engine.game.assetProvider.behindNumberEffect);
    behindLikeCountEffect.update(0.01f);

    isOpen = false;
    opening = false;
    closing = false;

    openAge = 0f;
    wobbleIntensity = 0f;
    fontScaleAbout = engine.game.assetProvider.fontScaleSmall * 0.95f;

    enteringMessage = false;
    pencilSprite = new Sprite (engine.game.assetProvider.pencil);
    pencilSprite.setSize(engine.mindim * 0.13f, engine.mindim * 0.13f);
    pencilSprite.setColor(0.6f, 0.6f, 0.6f, 1f);
    postingAge = 0f;
    postingOverlayAlpha = 0f;
    addingPost = false;

    // The slide sits with its top edge at heightIn. For example, heightIn 1000 and bodyHeight 400
    // give startY 600.
    float bodyHeight = parPaneIn.drawBounds.height;
    float startY = heightIn - bodyHeight;
    marginBounds.set(xIn, startY, widthIn, bodyHeight);
    // Both margins are zero, so drawBounds starts out equal to marginBounds.
    marginX = widthIn * 0f;
    marginY = bodyHeight * 0f;
    depressed = false;
    buttons  = new ArrayList<Button>();
    drawBounds.set(xIn + marginX, startY + marginY, widthIn - marginX * 2, bodyHeight - marginY * 2);

    // Square avatar and badge areas 90% of the slide height tall. updateUi replaces both.
    avatarBounds = new Rectangle(drawBounds.x + drawBounds.width * 0.02f, drawBounds.y + drawBounds.height * 0.05f,
            drawBounds.height * 0.9f, drawBounds.height * 0.9f);

    badgeBounds = new Rectangle(drawBounds.x + drawBounds.width * 0.82f, drawBounds.y + drawBounds.height * 0.05f,
            drawBounds.height * 0.9f, drawBounds.height * 0.9f);

    friendAddColor = new Color (0, 0.7f, 0, 1);
    friendRemoveColor = Color.valueOf("ffa800");

    friendButtonBounds = new Rectangle (0, 0, engine.width * 0.07f, engine.height);

    // The four main action buttons all start at the same spot and size. updateUi spreads them into
    // one row.
    friendButton = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f,
            engine.mindim * 0.25f , engine.mindim * 0.1f, false);
    friendButton.setTexture(engine.game.assetProvider.buttonShaded);
    // The icon is set here, but updateFriendButtonDisplay, called at the end of init, sets the
    // icon, label and colour again from the same flag.
    if (!user.isFriend) {
      friendButton.setIcon(engine.game.assetProvider.addFriend);
    } else {
      friendButton.setIcon(engine.game.assetProvider.removeFriend);
    }
    friendButton.setIconShrinker(0.12f);
    friendButton.setColor(new Color(0, 0.7f, 0, 1));
    friendButton.setColorDepressed(new Color(0, 0.5f, 0, 1));
    friendButton.setWobbleReact (true);
    friendButton.setLabel(engine.languageManager.getLang("PROFILE_ADD_FRIEND"));
    friendButton.setSound(engine.game.assetProvider.buttonSound);


    likeButton = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f,
            engine.mindim * 0.25f , engine.mindim * 0.1f, false);
    likeButton.setTexture(engine.game.assetProvider.buttonShaded);
    likeButton.setIcon(engine.game.assetProvider.happyFace);
    likeButton.setIconShrinker(0.12f);
    likeButton.setColor(new Color(0.7f, 0.7f, 0f, 1));
    likeButton.setColorDepressed(new Color(0.5f, 0.5f, 0f, 1));
    likeButton.setWobbleReact (true);
    likeButton.setLabel(engine.languageManager.getLang("PROFILE_LIKE_ACTION"));
    likeButton.setSound(engine.game.assetProvider.buttonSound);

    messageButton = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f,
            engine.mindim * 0.25f , engine.mindim * 0.1f, false);
    messageButton.setTexture(engine.game.assetProvider.buttonShaded);
    messageButton.setIcon(engine.game.assetProvider.mailProf);
    messageButton.setIconShrinker(0.12f);
    messageButton.setColor(new Color(0f, 0.7f, 0.7f, 1));
    messageButton.setColorDepressed(new Color(0f, 0.5f, 0.5f, 1));
    messageButton.setWobbleReact (true);
    messageButton.setLabel(engine.languageManager.getLang("PROFILE_MESSAGE_ME"));
    messageButton.setSound(engine.game.assetProvider.buttonSound);

    karmaButton = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f,
            engine.mindim * 0.25f , engine.mindim * 0.1f, false);
    karmaButton.setTexture(engine.game.assetProvider.buttonShaded);
    karmaButton.setIconShrinker(0.12f);
    karmaButton.setColor(new Color(0.9f, 0.1f, 0.5f, 1));
    karmaButton.setColorDepressed(new Color(0f, 0.5f, 0.5f, 1));
    karmaButton.setWobbleReact (true);
    // The karma button carries no text label, only its icon spacing, which updateUi centres.
    karmaButton.setLabel("");
    karmaButton.setSound(engine.game.assetProvider.buttonSound);

    reportButton = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f,
            engine.mindim * 0.095f , engine.mindim * 0.08f, true);
    reportButton.setTexture(engine.game.assetProvider.reportProf);
    reportButton.setWord(engine.languageManager.getLang("GENERAL_REPORT"));
    reportButton.setColor(new Color(1, 1, 1, 1));
    reportButton.setColorDepressed(new Color(1, 1, 1, 1));
    reportButton.setWobbleReact (true);
    reportButton.setSound(engine.game.assetProvider.buttonSound);

    uploadImage = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f,
            engine.mindim * 0.085f , engine.mindim * 0.085f, true);
    uploadImage.setTexture(engine.game.assetProvider.circle);
    uploadImage.setWord(engine.languageManager.getLang("POPUP_UPLOAD_IMAGE"));
    uploadImage.setColor(Color.valueOf("f340aa"));
    uploadImage.setWobbleReact (true);
    uploadImage.setSound(engine.game.assetProvider.buttonSound);
    uploadImage.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
    uploadImage.setIcon(engine.game.assetProvider.cameraIcon);
    uploadImage.setIconShrinker(0.18f);
    uploadImage.setExtraIconSpacer(engine.mindim * 0.007f);
    uploadImage.setWobbleReactIntensityX(0.25f);
    uploadImage.setWobbleReactIntensityY(0.25f);

    // textField, editAbout, avatarPlaceholder and badgePlaceholder are created only for the self
    // user. Every use of them elsewhere sits behind a userIsSelf check, except
    // removeKeyboardFocus, onTermsAgreed and validateAndSubmit.
    if (userIsSelf) {

      textField = new InputField(engine);
      textField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
      textField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
      textField.setPlaceholderContent(engine.languageManager.getLang("PROFILE_EDIT"));
      // The 2000-character limit matches the range checked in validateAndSubmit.
      textField.setMaxChars(2000);
      textField.setNormalFontColor(new Color(1, 1, 1, 1));
      textField.setPlaceholderFontColor(new Color(1, 1, 1, 0.4f));
      // The field is preloaded with the current about text so editing starts from it.
      textField.setContent(user.about);
      textField.setExpandable(engine.height * 0.45f);
      textField.setUseShapeBackground(true);
      textField.setHasMenu(true);
      textField.setTakesEmojis(true);
      textField.setTakesPaste(true);

      // Pressing submit in the field goes through the same validation as a submit seen in
      // updateInput.
      inputCallback = new InputCallback() {

        @Override
        public void onSubmit() {
          validateAndSubmit();
        }
      };

      textField.registerCallback(inputCallback);

      // Created at 1x1; updateUi gives it its real size and place.
      editAbout = new Button(engine, 0, 0, 1, 1, true);
      editAbout.setTexture(engine.game.assetProvider.circle);
      editAbout.setWord(engine.languageManager.getLang("PROFILE_EDIT"));
      editAbout.setFontColor(Color.BLACK);
      editAbout.setColor(Color.valueOf("c4f5ff"));
      editAbout.setWobbleReact (true);
      editAbout.setSound(engine.game.assetProvider.buttonSound);
      editAbout.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
      editAbout.setIcon(engine.game.assetProvider.editIcon);
      editAbout.setIconShrinker(0.17f);
      editAbout.setExtraIconSpacer(engine.mindim * 0.027f);
      editAbout.setWobbleReactIntensityX(0.25f);
      editAbout.setWobbleReactIntensityY(0.25f);

      // The avatar and badge placeholders are never drawn in render. updateUi sizes them to the
      // avatar and badge areas, so they only serve as touch areas for updateInput.
      avatarPlaceholder = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f,
              engine.mindim * 0.25f , engine.mindim * 0.1f, false);
      avatarPlaceholder.setSound(engine.game.assetProvider.buttonSound);

      badgePlaceholder = new Button(engine, drawBounds.x + drawBounds.width * 0.84f, drawBounds.y + drawBounds.height * 0.05f,
              engine.mindim * 0.25f , engine.mindim * 0.1f, false);
      badgePlaceholder.setSound(engine.game.assetProvider.buttonSound);

    }

    likesLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
    likesLabel.setSingleLine(true);
    likesLabel.setAlign(Align.center);
    likesLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
    likesLabel.setColor(Color.YELLOW);
    friendsLabel = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleLarge);
    friendsLabel.setSingleLine(true);
    friendsLabel.setAlign(Align.center);
    friendsLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.5f);
    friendsLabel.setColor(Color.GREEN);
    likesLabel.setSize(engine.mindim * 0.12f, engine.mindim * 0.05f);
    friendsLabel.setSize(engine.mindim * 0.12f, engine.mindim * 0.05f);
    aboutString = "";
    // Starts at the body height; updateAbout replaces the height with the laid-out label height.
    aboutBounds = new Rectangle(xIn, heightIn, widthIn, bodyHeight);
    aboutLabel = new Label(engine, engine.game.assetProvider.fontMain, fontScaleAbout);
    aboutLabel.setSingleLine(false);
    aboutLabel.setAlign(Align.center);
    aboutLabel.setMinFontScale(fontScaleAbout);
    aboutLabel.setShowEmoticons(true);
    aboutLabel.setTopPadding(0f);
    aboutLabel.setBottomPadding(0f);
    aboutLabel.setColor(Color.WHITE);
    // The side padding is 5% of the initial width on each side of the wrapped about text.
    aboutLabel.setSidePadding(widthIn * 0.05f);

    unameColor = Color.BLACK;
    bioColor = Color.WHITE;

    // The avatar is built from the engine's focus user rather than from userIn. render and
    // updateColors read that same focus user.
    avatarImage = new AvatarImage(engine);
    avatarImage.initSimpleAvatar(engine.state.focusUser);

    // Colours come first because updateColors sets aboutLabel's colour. The friend display then
    // fixes the friend button's colour, overriding the green set above.
    updateColors();
    updateFriendButtonDisplay();

  }

  /**
   * Only VIP focus users get custom colours, and a null colour keeps the default (black username,
   * white bio). Only the bio colour is pushed to the label here; the username colour is applied
   * when render draws the title.
   */
  public void updateColors() {

    if (engine.state.focusUser.isHasVip()) {
      if (engine.state.focusUser.getChatColor() != null) {
        bioColor = engine.state.focusUser.getChatColor();
      }
      if (engine.state.focusUser.getUsernameProfileColor() != null) {
        unameColor = engine.state.focusUser.getUsernameProfileColor();
      }
    }

    aboutLabel.setColor(bioColor);

  }

  /**
   * Lays out the about text at the current aboutBounds width and adopts the label's height.
   * updateUi adds that height to the slide height, so the scroller is asked to run layout again.
   */
  public void updateAbout() {

    // A null about shows as no text; render compares against the same empty text.
    aboutString = user.about != null ? user.about : "";
    aboutLabel.setContent(aboutString, aboutBounds.width);
    aboutBounds.height = aboutLabel.getHeight();
    parentPane.parentScroller.scheduleUiUpdate();
    messageSet = true;
    parentPane.parentScroller.scheduleUiUpdate();
  }


  /**
   * Places everything from the top-left origin down. The slide is 70% of the scroller height plus
   * the about height, but never shorter than the scroller.
   */
  @Override
  public void updateUi(float originX, float originY, float widthIn, float alpha) {
    // Set initial bounds to those of parent
    modAlpha = alpha;
    float width = parentPane.parentScroller.drawBounds.width;
    // Example: scroller height 1000 with an about height of 200 gives 900, which is raised to
    // 1000. An about height of 500 gives 1200.
    float height = parentPane.parentScroller.drawBounds.height * 0.7f + aboutBounds.height;
    if (height < parentPane.parentScroller.drawBounds.height) {
      height = parentPane.parentScroller.drawBounds.height;
    }
    // The slide hangs below originY, so its bottom is originY minus its height.
    float modY = originY - height;
    marginBounds.set(originX, modY, width, height);
    drawBounds.set(originX + marginX, modY + marginY, width - marginX * 2, height - marginY * 2);
    // The avatar is 0.26 * mindim square, and its top sits 0.04 * mindim below the slide's top.
    avatarBounds.set(drawBounds.x + engine.mindim * 0.03f , marginBounds.y + marginBounds.height - engine.mindim * 0.30f  ,
            engine.mindim * 0.26f, engine.mindim * 0.26f );
    if (userIsSelf) {
      avatarPlaceholder.set(avatarBounds.x, avatarBounds.y, avatarBounds.width, avatarBounds.height);
    }

    if (user.isHasVip() && user.getBadgeImage() != null) {
      // The badge is 0.18 * mindim tall, with its width taken from the image aspect ratio. With
      // mindim 1000 and a ratio of 2 it is 180 by 360, and its left edge sits 388.8 from the right
      // edge.
      badgeWidth = engine.mindim * 0.18f * user.getBadgeImage().getWidthOverHeight();
      badgeBounds.set(marginBounds.x + marginBounds.width - badgeWidth * 1.08f, avatarBounds.y + avatarBounds.height * 0.2f,
              badgeWidth, engine.mindim * 0.18f);
      if (userIsSelf) {
        badgePlaceholder.set(badgeBounds.x, badgeBounds.y, badgeBounds.width, badgeBounds.height);
      }
    }

    fullBounds.set(marginBounds.x, marginBounds.y, marginBounds.width, marginBounds.height);
    // Each button's y is taken from its height before this set call: 0.1 * mindim from init on the
    // first layout, then 0.09 * mindim. Across the row, message spans 1-31%, like 34-54%, friend
    // 56-76% and karma 78-98% of the width.
    friendButton.set(drawBounds.x + drawBounds.width * 0.56f, avatarBounds.y - friendButton.bounds.height
            * 1.12f, drawBounds.width * 0.2f, engine.mindim * 0.09f);
    friendButton.updateLabelPosition();
    likeButton.set(drawBounds.x + drawBounds.width * 0.34f, avatarBounds.y - likeButton.bounds.height
            * 1.12f, drawBounds.width * 0.2f, engine.mindim * 0.09f);
    likeButton.updateLabelPosition();
    karmaButton.set(drawBounds.x + drawBounds.width * 0.78f, avatarBounds.y - karmaButton.bounds.height
            * 1.12f, drawBounds.width * 0.2f, engine.mindim * 0.09f);
    messageButton.set(drawBounds.x + drawBounds.width * 0.01f, avatarBounds.y - messageButton.bounds.height
            * 1.12f, drawBounds.width * 0.3f, engine.mindim * 0.09f);
    messageButton.updateLabelPosition();
    // The spacer is half the button width minus half the icon width, which centres the icon in the
    // karma button.
    karmaButton.setExtraIconSpacer(karmaButton.drawBounds.width * 0.5f -
            karmaButton.getIconBounds().width * 0.5f);
    // This set call only moves the button. It sits right of the avatar and is centred on the
    // avatar's vertical middle.
    reportButton.set(drawBounds.x + avatarBounds.getWidth() + drawBounds.width * 0.06f,
            avatarBounds.y + avatarBounds.height *0.5f - reportButton.bounds.height * 0.5f);
    // The upload button is centred on the avatar horizontally and straddles its bottom edge.
    uploadImage.set(avatarBounds.x + avatarBounds.getWidth() * 0.5f - uploadImage.bounds.width * 0.5f,
            avatarBounds.y - uploadImage.bounds.height * 0.5f);
    float slidingLabels = 0f;

    // On the own profile the action buttons are not drawn, so the count labels move down 0.045 *
    // mindim into that space.
    if (userIsSelf) {
      slidingLabels = engine.mindim * 0.045f;
    }

    likesLabel.setPosition(likeButton.bounds.x + likeButton.bounds.width * 0.5f - likesLabel.getWidth() * 0.5f,
            likeButton.bounds.y + likeButton.bounds.height *1.55f - slidingLabels);
    friendsLabel.setPosition(friendButton.bounds.x + friendButton.bounds.width * 0.5f - friendsLabel.getWidth() * 0.5f,
            friendButton.bounds.y + friendButton.bounds.height *1.55f - slidingLabels);


    // The space from just below the action row down to 1% of the slide height above its bottom.
    textFieldHeight = friendButton.bounds.y - marginBounds.y - marginBounds.height * 0.01f;
    if (userIsSelf) {
      if (textFieldHeight > engine.mindim * 0.28f) {
        textFieldHeight = engine.mindim * 0.28f;
      }
      textField.set(marginBounds.x + marginBounds.width * 0.005f, friendButton.bounds.y
              - textFieldHeight + marginBounds.height * 0.02f, marginBounds.width * 0.99f, textFieldHeight);
      textField.setTopPadding(engine.mindim * 0.04f);
      textField.setFontScale(engine.game.assetProvider.fontScaleSmall * 1.2f);
      editAbout.set(drawBounds.x + drawBounds.width * 0.8f, drawBounds.y + engine.mindim * 0.185f,
              engine.mindim * 0.165f, engine.mindim * 0.165f, true);
    }

    usernameAlpha = 1;
    // drawBounds.height + modY is the slide's top edge, because the margins are zero. The about
    // text therefore ends 0.42 * mindim below the top and extends downward by its own height.
    aboutBounds.set(originX, drawBounds.height + modY - engine.mindim * 0.42f - aboutLabel.getHeight(), widthIn, aboutLabel.getHeight());
    aboutLabel.setPosition(aboutBounds.x, aboutBounds.y);

  }

  /**
   * Switches the friend button between the add state (green) and the remove state (orange) from
   * user.isFriend. Both init and a friend toggle in updateInput call it.
   */
  public void updateFriendButtonDisplay() {
    SmartLog.logStackTrace("updateFriendButtonDisplay()");
    SmartLog.logMethod();

    if (!user.isFriend) {
      friendButton.setIcon(engine.game.assetProvider.addFriend);
      friendButton.setLabel(engine.languageManager.getLang("PROFILE_ADD_FRIEND"));
      friendButton.setColor(friendAddColor);
    } else {
      friendButton.setIcon(engine.game.assetProvider.removeFriend);
      friendButton.setLabel(engine.languageManager.getLang("PROFILE_REMOVE_FRIEND"));
      friendButton.setColor(friendRemoveColor);
    }

  }

  /**
   * Clips all drawing to the scroller's bounds. Each branch at the end flushes the batch before
   * turning the scissor test off, so batched sprites are still clipped.
   */
  @Override
  public void render(SpriteBatch batch, float delta) {

    Gdx.gl.glEnable(GL20.GL_SCISSOR_TEST);
    Gdx.gl.glScissor((int)parentPane.parentScroller.drawBounds.x,(int)parentPane.parentScroller.drawBounds.y,
            (int)parentPane.parentScroller.drawBounds.width,(int)parentPane.parentScroller.drawBounds.height);

    // Uses the same null-to-empty rule as updateAbout, so a null about does not trigger a relayout
    // on every frame.
    if (!aboutString.equals(user.about != null ? user.about : "")) {
      updateAbout();
    }

    // Editing state follows text field focus each frame.
    if (userIsSelf) {

      if (textField.isHasFocus()) {
        enteringMessage = true;
      } else {
        enteringMessage = false;
      }

    }

    // Draws a shadow strip just below the slide, a dark panel from the slide bottom up to the
    // avatar's middle, and a grey line at that height.
    batch.setColor(0,0,0, 0.5f * modAlpha);
    batch.draw(engine.game.assetProvider.tabbedFragShadow, marginBounds.x,
            marginBounds.y - engine.mindim * 0.04f, marginBounds.width, 0.04f * engine.mindim);
    batch.setColor(0.2f,0.2f,0.2f, 1 * modAlpha);
    batch.draw(engine.game.assetProvider.pane, marginBounds.x, marginBounds.y, marginBounds.width,
            (avatarBounds.y  + avatarBounds.height * 0.5f) - marginBounds.y);
    batch.setColor( 0.5f, 0.5f, 0.5f, 1 * modAlpha);
    batch.draw(engine.game.assetProvider.underline, marginBounds.x, avatarBounds.y + avatarBounds.height * 0.5f,
            marginBounds.width,  0.007f * engine.mindim);
    batch.setColor( 1, 1, 1, 1 * modAlpha);

    engine.game.assetProvider.fontMain.setColor(unameColor.r, unameColor.g, unameColor.b, 1 * modAlpha * usernameAlpha);
    engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.95f);
    // The username wraps right of the avatar, within 90% of the slide width.
    if (title != null) {
      engine.game.assetProvider.fontMain.draw(batch, title, avatarBounds.x + avatarBounds.width * 1.08f,
              avatarBounds.y + avatarBounds.height * 0.94f, drawBounds.width * 0.9f, Align.topLeft, true);
    }
    if (engine.state.focusUser.avatar != null) {
      avatarImage.renderWithAura(batch, delta, avatarBounds, engine.state.focusUser, engine);
    }


    if (user.isHasVip() && user.getBadgeImage() != null) {
      batch.setColor(1, 1, 1, 1 * modAlpha);
      user.getBadgeImage().render(batch, delta, badgeBounds.x, badgeBounds.y, badgeBounds.width,
              badgeBounds.height, modAlpha);
    }


    // Friend, like and message buttons and their captions appear only on other users' profiles.
    if (!userIsSelf) {
      friendButton.renderWithAlpha(batch, delta, modAlpha);
      likeButton.renderWithAlpha(batch, delta, modAlpha);
      messageButton.renderWithAlpha(batch, delta, modAlpha);
    }

    if (!userIsSelf) {
      engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1 * modAlpha);
      friendButton.renderTextLabel(batch, engine.game.assetProvider.fontMain,
              engine.game.assetProvider.fontScaleXSmall, modAlpha, delta);
      likeButton.renderTextLabel(batch, engine.game.assetProvider.fontMain,
              engine.game.assetProvider.fontScaleXSmall, modAlpha, delta);
      messageButton.renderTextLabel(batch, engine.game.assetProvider.fontMain,
              engine.game.assetProvider.fontScaleXSmall, modAlpha, delta);
    }

    // The particle effects are centred just under each count label and are shown only on the own
    // profile, together with the label rings.
    if (userIsSelf) {
      behindFriendCountEffect.setPosition(friendsLabel.getX()+ friendsLabel.getWidth()* 0.5f, friendsLabel.getY() - friendsLabel.getHeight() * 0.5f);
      behindFriendCountEffect.draw(batch, delta);
      behindLikeCountEffect.setPosition(likesLabel.getX() + likesLabel.getWidth()* 0.5f, likesLabel.getY() - likesLabel.getHeight() * 0.5f);
      behindLikeCountEffect.draw(batch, delta);
    }

    // Label text is rebuilt only when the count changes.
    if (likesCount != user.getLikeCount()) {
      likesCount = user.getLikeCount();
      likesLabel.setContent("" + likesCount);
    }

    likesLabel.render(batch, delta, modAlpha);

    if (userIsSelf) {
      likesLabel.renderBgRing(batch, delta, likesLabel.getColor(), modAlpha);
    }

    float slidingLabels;

    // On the own profile the captions move down 0.072 * mindim to follow the count labels.
    if (userIsSelf) {
      slidingLabels = engine.mindim * 0.072f;
    } else {
      slidingLabels = 0f;
    }

    engine.game.assetProvider.fontMain.setColor(1, 1, 0, 1 * modAlpha);
    engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall * 0.9f);
    // The caption box starts 0.15 button widths left of the button and is 1.3 widths wide, so its
    // centre is -0.15 + 0.65 = 0.5, the button's centre.
    engine.game.assetProvider.fontMain.draw(batch, likesString, likeButton.bounds.x + likeButton.bounds.width * -0.15f,
            likeButton.bounds.y + likeButton.bounds.height *1.37f - slidingLabels, likeButton.bounds.width * 1.3f,
            Align.center, true);

    if (friendsCount != user.getFriendCount()) {
      friendsCount = user.getFriendCount();
      friendsLabel.setContent("" + friendsCount);
    }
    friendsLabel.render(batch, delta, modAlpha);

    if (userIsSelf) {
      friendsLabel.renderBgRing(batch, delta, friendsLabel.getColor(), modAlpha);
    }

    engine.game.assetProvider.fontMain.setColor(0, 1, 0, 1 * modAlpha);
    engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXSmall * 0.9f);
    engine.game.assetProvider.fontMain.draw(batch, friendsString, friendButton.bounds.x + friendButton.bounds.width * -0.15f,
            friendButton.bounds.y + friendButton.bounds.height * 1.37f - slidingLabels, friendButton.bounds.width * 1.3f,
            Align.center, true);

    engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1 * modAlpha);

    if (!userIsSelf) {
      reportButton.renderWithAlpha(batch, delta, modAlpha);
    } else {
      uploadImage.renderWithAlpha(batch, delta, modAlpha);
    }

    if (userIsSelf) {
      // Update the bounds based on keyboard visibility
      if (engine.landscape) {
        if (enteringMessage ) {
          // The cast applies to engine.height before the integer division. A height of 1080 gives
          // 1080 / 20 * 10 = 540, and a height of 1090 also gives 540. In portrait the same height
          // gives 648.
          keyboardHeight = (int) engine.height / 20 * 10;
        } else {
          keyboardHeight = friendButton.bounds.y - textFieldHeight;
        }
      } else {
        if (enteringMessage) {
          keyboardHeight = (int) engine.height / 20 * 12;
        } else {
          keyboardHeight = engine.getAdHeight();
        }
      }
      if (engine.landscape) {
        // In landscape the field is offset from the slide bottom; in portrait it is placed from
        // the screen bottom.
        textField.setY(marginBounds.y + keyboardHeight );
      } else {
        textField.setY(keyboardHeight );
      }


      if (enteringMessage ) {
        // While editing, the edit button floats 20% of its height above the field, but is held so
        // its top stays on screen.
        float editY = textField.getY() + textField.getHeight() + editAbout.bounds.getHeight() * 0.2f;
        if (editY > engine.height - editAbout.bounds.getHeight()) {
          editY = engine.height - editAbout.bounds.getHeight();
        }
        editAbout.setHovering(drawBounds.x + drawBounds.width * 0.8f, editY , delta);
      } else {
        editAbout.setHovering(drawBounds.x + drawBounds.width * 0.8f, engine.mindim * 0.03f + engine.getAdHeight(), delta);
      }
      if (enteringMessage) {
        postingAge += delta;
        // The overlay fades in at 3 per second. Once it passes 0.84 it is held at 0.80; for
        // example 0.3 seconds gives 0.9, which becomes 0.80.
        postingOverlayAlpha = postingAge * 3f;
        if (postingOverlayAlpha > 0.84f) {
          postingOverlayAlpha = 0.80f;
        }
        if (addingPost) {
          // The pencil swings up to 40% of the screen width either side of centre at 3 radians per
          // second. It also tilts by up to 15 degrees at 15 radians per second.
          pencilSprite.setPosition(engine.width * 0.5f - pencilSprite.getWidth() * 0.5f +
                  (float)Math.sin(postingAge * 3f) * (engine.width * 0.4f)
                  , engine.height * 0.7f);
          pencilSprite.setRotation((float)Math.cos(postingAge * 15f) * 15f);
          pencilSprite.draw(batch, postingOverlayAlpha * 1.2f);
          engine.game.assetProvider.fontMain.setColor(0.6f, 0.6f, 0.6f, postingOverlayAlpha * 1.3f);
          engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
          engine.game.assetProvider.fontMain.draw(batch, "posting...", engine.width * 0.1f,
                  engine.height * 0.87f, engine.width * 0.8f, Align.center, true);
        }
      } else {
        postingAge = 0f;
        postingOverlayAlpha = 0f;
      }

      batch.setColor(1,1,1,1);
      aboutLabel.render(batch, delta, modAlpha);

      // The edit button is hidden while the field is open; it is drawn in its floating spot
      // instead.
      if (!enteringMessage) {
        editAbout.renderWithAlpha(batch, delta, modAlpha);
      }
      // Flushing before the scissor is turned off keeps the slide clipped. The dim overlay and
      // text field that follow then cover the whole screen.
      batch.flush();
      Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);

      if (enteringMessage) {
        batch.setColor(0.3f,0.3f,0.3f,postingOverlayAlpha);
        batch.draw(engine.game.assetProvider.pane, 0, 0, engine.width, engine.height);
        textField.render(batch, engine.game.assetProvider.fontMain, delta);
      }

    } else {
      engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1 * modAlpha);
      engine.game.assetProvider.fontMain.getData().setScale(fontScaleAbout);
      aboutLabel.render(batch, delta, modAlpha);
      batch.flush();
      Gdx.gl.glDisable(GL20.GL_SCISSOR_TEST);
    }

  }

  /**
   * Stops the pencil and caption and takes focus away from the about field.
   */
  public void addingPostDone() {
    addingPost = false;
    removeKeyboardFocus();
  }

  /**
   * Clears focus, the editing flag and the on-screen keyboard together. render and updateInput
   * would otherwise set the flag again from focus.
   */
  public void removeKeyboardFocus() {
    textField.removeFocus(false);
    enteringMessage = false;
    Gdx.input.setOnscreenKeyboardVisible(false);
  }

  /**
   * Sends the field's content as the new about text and starts the posting animation. user.about
   * is not changed here, so the label updates only once render sees user.about differ from
   * aboutString.
   */
  public void validateAndSubmit() {
    String message = textField.getContent();
    if (message.length() >= 0 && message.length() <= 2000) {
      addingPost = true;
      engine.netManager.setAboutUser(message);

      Gdx.input.setOnscreenKeyboardVisible(false);
      removeKeyboardFocus();
    } else {
      engine.alertManager.alert("About must be between 0 and 2000 characters.");
    }

  }

  @Override
  public void onOpenClicked() {

  }

  /**
   * Own profile: editing takes priority, and while the field is open or has just changed, the
   * method returns before the avatar, badge and upload areas are checked. Other profiles: the
   * friend, like, karma and message buttons form an else-if chain, so at most one of them acts per
   * call.
   */
  @Override
  public void updateInput() {

    boolean aboutUpdated = false;

    if (userIsSelf) {

      if (textField.isHasFocus()) {
        enteringMessage = true;
      }

      // Opening the editor requires the profile content terms to have been agreed. Otherwise the
      // agreement fragment opens, and onTermsAgreed later does the same three steps as this
      // branch.
      if (editAbout.checkInput()) {
        if (!enteringMessage) {
          if (engine.userPrefs.getTogglableSetting(PrefType.AGREED_TO_PROFILE_CONTENT_TERMS)) {

            textField.giveFocus();
            enteringMessage = true;
            textField.setContent(user.about);

          } else {
            engine.game.openFragment(EngineController.FragmentStateType.PROFILE_CONTENT_AGREEMENT, true);
          }
        }
      }

      // Touches above the text field are currently ignored
      if (enteringMessage) {
        if (Gdx.input.justTouched() && !editAbout.depressed) {
          float fingerY = engine.height - Gdx.input.getY();
          if (fingerY > textField.getHeight() + textField.getY()) {
          }
        }
      }

      if (enteringMessage) {

        // The field consumes the touch and key input only while editing. A true result marks the
        // about text as changed.
        if (textField.updateInput(Gdx.graphics.getDeltaTime(), false)) {
          aboutUpdated = true;
        }

      }

      // A fired submit drops focus first, then validates and sends.
      if (textField.wasSubmitFired()) {

        removeKeyboardFocus();
        validateAndSubmit();

      }

      if (textField.isHasFocus()) {
        enteringMessage = true;
      }

      if (enteringMessage || aboutUpdated) {
        engine.bindInput();
      }

      if (aboutUpdated || enteringMessage) {
        return;
      }

      // A tap on the avatar either shows the upgrade message fragment or an alert, depending on
      // the stored preference.
      if (avatarPlaceholder.checkInput()) {

        if (engine.userPrefs.shouldShowUpgradeRequest()) {

          engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD"));
          engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD);
          engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);

        } else {
          engine.alertManager.alert(engine.languageManager.getLang("ALERT_NO_UPLOAD_RIGHTS"));
        }

      }

      // The badge area reacts only when a badge is shown, matching the condition used to place and
      // draw it.
      if (user.isHasVip() && user.getBadgeImage() != null) {
        if (badgePlaceholder.checkInput()) {
          engine.game.openFragment(EngineController.FragmentStateType.VIP_BADGE_SELECTOR, true);
        }
      }

    } else {

      if (friendButton.checkInput()) {

        // The self user's friend list is changed locally, with the contains check avoiding a
        // duplicate entry. The change is then sent, the list refetched and the flag flipped before
        // the button and layout refresh.
        if (!user.isFriend) {
          if (!engine.initializer.getSelf().friends.contains(user)) {
            engine.initializer.getSelf().friends.add(user);
          }
          engine.netManager.addFriend(user, false);
          engine.netManager.getFriends(engine.initializer.getSelf(), false);
          user.setIsFriend(true);
          engine.alertManager.alert(user.username + engine.languageManager.getLang("ALERT_ADDED_FRIEND"));
        } else {
          if (engine.initializer.getSelf().friends.contains(user)) {
            engine.initializer.getSelf().friends.remove(user);
          }
          engine.netManager.removeFriend(user, false);
          engine.netManager.getFriends(engine.initializer.getSelf(), false);
          user.setIsFriend(false);
          engine.alertManager.alert(user.username + engine.languageManager.getLang("ALERT_REMOVED_FRIEND"));
        }

        updateFriendButtonDisplay();
        parentPane.parentScroller.updateUi();

      } else if (likeButton.checkInput()) {

        engine.netManager.updateLikingUser(user, true);

      } else if (karmaButton.checkInput()) {

      } else if (messageButton.checkInput()) {

        // The profile user becomes the focus user, the private message flow opens for them, and
        // this profile fragment is closed.
        engine.state.setFocusUser(user);
        engine.game.onSendUserPrivateMessageClicked(user);
        engine.game.closeFragment(EngineController.FragmentStateType.PROFILE);

      }

    }

    // On the own profile this section is reached only when not editing, because of the early
    // return above. The upload button opens the upgrade message fragment without checking the
    // preference.
    if (!userIsSelf) {

      if (reportButton.checkInput()) {

        engine.state.setFocusUser(user);
        engine.transitionManager.setReportTarget(ReportFragment.ReportTarget.USER);
        engine.game.openFragment(EngineController.FragmentStateType.REPORT, true);

      }

    } else {

      if (uploadImage.checkInput()) {

        engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD"));
        engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD);
        engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);

      }

    }

  }

  @Override
  public void open() {

  }

  @Override
  public void close() {

  }

  /**
   * Runs the same steps as an editEdit-free press of the edit button after the terms are accepted:
   * focus, editing flag, current about text.
   */
  public void onTermsAgreed() {
    textField.giveFocus();
    enteringMessage = true;
    textField.setContent(user.about);
  }

  /**
   * Builds a new avatar image from the current focus user, replacing the one made in init.
   */
  public void reloadSimpleAvatar() {
    avatarImage = new AvatarImage(engine);
    avatarImage.initSimpleAvatar(engine.state.focusUser);

  }

  public AvatarImage getAvatarImage() {
    return avatarImage;
  }

}
