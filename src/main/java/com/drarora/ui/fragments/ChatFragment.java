package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.input.InputCallback;
import com.briradex.engine.input.InputField;
import com.briradex.engine.network.ChatMessage;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.FragmentBase;
import com.briradex.engine.ui.element.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * The room chat of the home screen: a text field with a send button along the bottom (above the
 * ad) and the latest messages of the room written above the room stage (portrait: the upper half of
 * the screen; landscape: the left half), newest at the bottom. Only the field strip takes touches,
 * so taps on the room still reach the home screen.
 */
public class ChatFragment extends FragmentBase {

    /**
     * Only this many lines are held; older ones are dropped.
     */
    static final int MAX_MESSAGES = 60;

    InputField inputField;
    Button send;

    final List<ChatMessage> messages = new ArrayList<ChatMessage>();
    Rectangle messageBounds;
    Rectangle fieldBounds;
    GlyphLayout layout;

    public ChatFragment(EngineController engine, EngineController.FragmentStateType type) {
        super(engine, type);
        // Placeholder sizes until layoutBounds runs in init and on open.
        messageBounds = new Rectangle(0, 0, 1, 1);
        fieldBounds = new Rectangle(0, 0, 1, 1);
        layout = new GlyphLayout();
    }

    @Override
    public void init() {
        super.init();

        inputField = new InputField(engine);
        inputField.setBackgroundTextureRegion(engine.game.assetProvider.textFieldBg);
        inputField.setPlaceholderContent(engine.languageManager.getLang("CHAT_WRITE_MESSAGE_HERE"));
        inputField.setMaxChars(140);
        inputField.setNormalFontColor(new Color(0.1f, 0.1f, 0.1f, 1));
        inputField.setPlaceholderFontColor(new Color(0.1f, 0.1f, 0.1f, 0.45f));
        inputField.setBackgroundColor(new Color(0.95f, 0.95f, 0.95f, 1));
        inputField.setTakesEmojis(true);
        inputField.setTakesPaste(true);
        // The keyboard's submit and the send button both go through validateAndSubmit.
        inputField.registerCallback(new InputCallback() {
            @Override
            public void onSubmit() {
                validateAndSubmit();
            }
        });

        send = new Button(engine, 0, 0, 1, 1, true);
        send.setTexture(engine.game.assetProvider.chatChat);
        send.setWord(engine.languageManager.getLang("POPUP_NEW_CONTENT_SUBMIT"));
        send.setColor(new Color(1, 1, 1, 1));
        send.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
        send.setWobbleReact(true);
        send.setSound(engine.game.assetProvider.buttonSound);

        layoutBounds();
    }

    /** Height of the text field strip; the home screen lays its stage out above it. */
    public float getTextFieldHeight() {
        // For example, mindim 1000 gives a 110-high strip.
        return engine.mindim * 0.11f;
    }

    void layoutBounds() {
        float h = getTextFieldHeight();
        // The strip sits directly on top of the ad.
        float y = engine.getAdHeight();
        float width = engine.landscape ? engine.width * 0.5f : engine.width;
        fieldBounds.set(0, y, width, h);
        if (engine.landscape) {
            // In landscape, messages run from just above the strip up to 86% of the screen height,
            // in the left half.
            messageBounds.set(engine.width * 0.01f, y + h * 1.1f, width * 0.98f, engine.height * 0.86f - (y + h * 1.1f));
        } else {
            // In portrait, messages run from the middle of the screen up to 86% of its height.
            messageBounds.set(engine.width * 0.02f, engine.height * 0.5f, width * 0.96f, engine.height * 0.36f);
        }
        // Touch and draw bounds cover only the strip, so taps elsewhere pass through to the home
        // screen.
        currentBounds.set(fieldBounds);
        inputBounds.set(fieldBounds);
        // The controls exist only after init, so earlier calls set the bounds alone.
        if (inputField != null) {
            // The field leaves 1.3h on the right: a 0.1h gap, the 0.9h send button and a 0.2h
            // margin.
            inputField.set(fieldBounds.x + h * 0.1f, fieldBounds.y + h * 0.1f, fieldBounds.width - h * 1.3f, h * 0.8f);
            send.set(fieldBounds.x + fieldBounds.width - h * 1.1f, fieldBounds.y + h * 0.05f, h * 0.9f, h * 0.9f, true);
        }
    }

    @Override
    public void open(boolean animate) {
        super.open(animate);
        layoutBounds();
    }

    @Override
    public void loadContents() {
        layoutBounds();
    }

    /** A message said in the room (none from a blocked user); only the latest MAX_MESSAGES are kept. */
    public void addChatMessage(ChatMessage chatMessage) {
        // Lines from users blocked later are not removed here.
        if (chatMessage == null || chatMessage.getUser().isBlocked) {
            return;
        }
        // Shares this lock with joinRoom and renderMessages.
        synchronized (messages) {
            messages.add(chatMessage);
            while (messages.size() > MAX_MESSAGES) {
                // Drops the oldest line first.
                messages.remove(0);
            }
        }
    }

    /** A new room was joined: the chat of the last room is dropped. */
    public void joinRoom() {
        synchronized (messages) {
            messages.clear();
        }
        if (inputField != null) {
            inputField.setContent("");
        }
    }

    /**
     * Sends the typed text to the room and empties the field; the line shows when the room hears
     * it. An empty line is not sent; before the first line the chat rules must be accepted (agreeing
     * calls this again through onUserAgreedToChatTerms).
     */
    public void validateAndSubmit() {
        if (inputField == null) {
            return;
        }
        // Whitespace-only text is not sent, and sent text is trimmed.
        String text = inputField.getContent().trim();
        if (text.length() == 0) {
            return;
        }
        // The text stays in the field while the rules are shown, so agreeing can send it.
        if (!engine.userPrefs.getHasAgreedToChatRules()) {
            engine.game.openFragment(EngineController.FragmentStateType.CHAT_RULES_AGREEMENT, false);
            return;
        }
        SmartLog.log("ChatFragment submit: " + text);
        engine.netManager.sendPublicMessage(text);
        inputField.setContent("");
    }

    /**
     * Back with no popup open: first the keyboard goes, then other screens go back home, and on the
     * home screen the exit question opens.
     */
    @Override
    public boolean onBackPressed() {
        // Back is always consumed here, since true is returned.
        if (inputField != null && inputField.isHasFocus()) {
            inputField.removeFocus(false);
        } else if (engine.state.stateType != EngineController.EngineStateType.HOME
                && engine.game.isHomeScreenInitialized()) {
            engine.transitionManager.transitionTo(EngineController.EngineStateType.HOME, false);
        } else {
            engine.game.openFragment(EngineController.FragmentStateType.EXIT, false);
        }
        return true;
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);
        if (!opening && !fullyOpen) {
            return;
        }
        // Called without a null check: updateInput assumes init has run.
        inputField.updateInput(delta, false);
        if (send.checkInput()) {
            validateAndSubmit();
        }
    }

    @Override
    public void render(SpriteBatch batch, float delta) {
        super.render(batch, delta);
        // Nothing is drawn once fully faded or before init has made the field.
        if (alpha <= 0 || inputField == null) {
            return;
        }
        batch.begin();
        // Messages are drawn before the strip, so the strip covers any overlap.
        renderMessages(batch);
        if (engine.game.assetProvider.pane != null) {
            batch.setColor(0.15f, 0.15f, 0.15f, 0.85f * alpha);
            batch.draw(engine.game.assetProvider.pane, fieldBounds.x, fieldBounds.y, fieldBounds.width, fieldBounds.height);
        }
        batch.setColor(1, 1, 1, 1);
        inputField.render(batch, engine.game.assetProvider.fontInput, delta, alpha, false);
        send.renderWithAlpha(batch, delta, alpha);
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }

    /** Newest message at the bottom of the message area, older ones above while they fit. */
    void renderMessages(SpriteBatch batch) {
        BitmapFont font = engine.game.assetProvider.fontMain;
        // The shared font's scale is set on every draw.
        font.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        float y = messageBounds.y;
        float top = messageBounds.y + messageBounds.height;
        synchronized (messages) {
            // Walks from the newest line upward until the area's top is reached.
            for (int i = messages.size() - 1; i >= 0 && y < top; i--) {
                ChatMessage m = messages.get(i);
                UserCG user = m.getUser();
                String name = user != null && user.username != null ? user.username : "?";
                Color nameColor = user != null && user.getUsernameColor() != null ? user.getUsernameColor()
                        : engine.specializer.getOrderedColor(0);
                // Builds "[#rrggbbaa]name:[] text" for the colour markup. Both parts are escaped
                // so typed brackets show as typed.
                String text = "[#" + nameColor.toString() + "]" + escape(name) + ":[] " + escape(m.getMessage());
                layout.setText(font, text, Color.WHITE, messageBounds.width, Align.left, true);
                // The first line that does not fit ends the list; no older, shorter line is tried.
                if (y + layout.height > top) {
                    break;
                }
                font.setColor(1, 1, 1, alpha);
                // BitmapFont draws from the top edge, so the layout's height is added to its
                // bottom y.
                font.draw(batch, layout, messageBounds.x, y + layout.height);
                // Lines are spaced by 35% of a font line.
                y += layout.height + font.getLineHeight() * 0.35f;
            }
        }
        // Resets the colour so the fade alpha does not carry over to other text.
        font.setColor(1, 1, 1, 1);
    }

    /** libGDX colour markup: a literal '[' is written "[[". */
    static String escape(String s) {
        // For example, "a[b" becomes "a[[b".
        return s == null ? "" : s.replace("[", "[[");
    }
}
