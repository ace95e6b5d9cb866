package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.EngineController;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * The form shared by new tiles, posts and responses: a message and an optional picture. Too short
 * or too long text is refused with an alert; a submit stays pending until the game reports success
 * through the subclass's done call.
 */
public abstract class NewContentFragment extends PopupFragmentBase {

	/**
	 * Checked against the trimmed text, so a whitespace-only message counts as 0 and is refused.
	 */
	static final int MESSAGE_MIN = 1;
	/**
	 * Also used as the message field's character limit.
	 */
	static final int MESSAGE_MAX = 2000;

	public InputField messageField;
	public Button submit;
	public Button picture;
	Button close;
	Label heading;

	/** The form's fields, top to bottom. */
	InputField[] fields;

	/**
	 * In the code here only done clears this, so the form stays pending until the game reports
	 * success.
	 */
	boolean submitPending;
	boolean hasPic;

	final String headingKey;
	final String eventLabel;
	final AssetCacher.PhotoType photoType;

	NewContentFragment(EngineController engine, EngineController.FragmentStateType type, String headingKey, String eventLabel, AssetCacher.PhotoType photoType) {
		super(engine, type);
		this.headingKey = headingKey;
		this.eventLabel = eventLabel;
		this.photoType = photoType;
	}

	@Override
	public void init() {
		super.init();

		heading = makeLabel(engine.game.assetProvider.fontScaleMedium, engine.languageManager.getLang(headingKey));
		heading.setSingleLine(true);

		// The place given here is replaced by open's layout inside the popup.
		messageField = field(0.4f, 0.2f, "POPUP_NEW_CONTENT_MESSAGE", MESSAGE_MAX);
		fields = new InputField[] { messageField };

		submit = makeButton(Colors.get("buttonBlue"), engine.languageManager.getLang("POPUP_NEW_CONTENT_SUBMIT"));

		picture = new Button(engine, 0, 0, 1, 1, true);
		picture.setTexture(engine.game.assetProvider.cameraIcon);
		picture.setWord("Picture");
		picture.setColor(new Color(1, 1, 1, 1));
		picture.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		picture.setWobbleReact(true);
		picture.setSound(engine.game.assetProvider.buttonSound);

		close = makeClose();
	}

	/** A grey text field at the given share of the screen's height, with its placeholder and limit. */
	InputField field(float y, float height, String placeholderKey, int maxChars) {
		InputField f = new InputField(engine);
		f.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
		f.set(engine.width * 0.1f, engine.height * y, engine.width * 0.8f, engine.mindim * height);
		f.setPlaceholderContent(engine.languageManager.getLang(placeholderKey));
		f.setMaxChars(maxChars);
		f.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1));
		f.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.4f));
		f.setBackgroundColor(new Color(0.45f, 0.45f, 0.45f, 1));
		f.setUseShapeBackground(true);
		return f;
	}

	@Override
	public void open(boolean animate) {
		// A real open, as opposed to a relayout of a fragment already showing.
		boolean freshOpen = !opening && !fullyOpen;
		super.open(animate);

		// A fresh open starts empty; a relayout while showing keeps what was typed.
		if (freshOpen && !submitPending) {
			// A form reopened while its submit is still pending keeps its text and picture.
			clearFields();
			setHasPic(false);
		}

		if (engine.landscape) {
			currentBounds.set(engine.width * 0.2f, engine.height * 0.1f, engine.width * 0.6f, engine.height * 0.8f);
		} else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.3f, engine.width * 0.9f, engine.height * 0.6f);
		}

		placeClose(close);
		heading.setSize(currentBounds.width * 0.7f, currentBounds.height * 0.1f);
		heading.setPosition(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.86f);
		messageField.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.28f, currentBounds.width * 0.9f, currentBounds.height * 0.54f);
		picture.set(currentBounds.x + currentBounds.width * 0.08f, currentBounds.y + currentBounds.height * 0.06f, engine.mindim * 0.1f, engine.mindim * 0.1f, true);
		submit.set(currentBounds.x + currentBounds.width * 0.45f, currentBounds.y + currentBounds.height * 0.06f, currentBounds.width * 0.47f, engine.mindim * 0.1f, false);

		close.setWobbleReact(true);
		submit.setWobbleReact(true);
		picture.setWobbleReact(true);
	}

	void clearFields() {
		if (fields != null) {
			for (InputField f : fields) {
				f.setContent("");
			}
		}
	}

	/**
	 * Called by the game once the picture picked for this form has been uploaded.
	 */
	public void onPicSelected() {
		setHasPic(true);
	}

	/** The camera turns green while a picture is attached. */
	void setHasPic(boolean attached) {
		hasPic = attached;
		if (picture != null) {
			picture.setColor(attached ? Color.GREEN : Color.WHITE);
		}
	}

	/**
	 * Called through the subclass's done call when the server accepted the content: the form is
	 * cleared and closed.
	 */
	void done() {
		setPending(false);
		setHasPic(false);
		clearFields();
		// done can arrive after the form was closed by hand. It only closes when still showing,
		// but the alert always appears.
		if (opening || fullyOpen) {
			close();
		}
		engine.alertManager.alert(engine.languageManager.getLang("ALERT_POST_SUBMITTED"));
	}

	/**
	 * While a submit is pending the button reads "posting..." and ignores taps.
	 */
	void setPending(boolean pending) {
		submitPending = pending;
		if (submit != null) {
			submit.setLabel(engine.languageManager.getLang(pending ? "PM_POSTING" : "POPUP_NEW_CONTENT_SUBMIT"));
		}
	}

	String lengthRule(String key, int min, int max) {
		// Builds the rule text from language strings plus the numbers, for example the rule, "1",
		// the "and" word, "2000", then the requirements word.
		return engine.languageManager.getLang(key) + " " + min + " " + engine.languageManager.getLang("ALERT_CHAT_RECS_AND")
				+ " " + max + " " + engine.languageManager.getLang("ALERT_CHAT_RECS_REQUIREMENTS");
	}

	void validateAndSubmit() {
		// The trimmed text is both what is checked and what is sent.
		String message = messageField.getContent().trim();
		if (message.length() < MESSAGE_MIN || message.length() > MESSAGE_MAX) {
			engine.alertManager.alert(lengthRule("ALERT_TILE_MESSAGE_RECS", MESSAGE_MIN, MESSAGE_MAX));
			return;
		}
		// Marked pending before sending, so further submit taps are ignored until done.
		setPending(true);
		engine.actionResolver.trackEvent("Board Screen", eventLabel, "submit");
		send(message);
	}

	/** Hands the content (with the uploaded picture's name, if any) to the server. */
	abstract void send(String message);

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		heading.render(batch, delta, 1);
		for (InputField f : fields) {
			f.render(batch, engine.game.assetProvider.fontInput, delta);
		}
		picture.render(batch, delta);
		submit.render(batch, delta);
		submit.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f, 1, delta);
		close.render(batch, delta);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		for (InputField f : fields) {
			f.updateInput(delta, false);
		}
		// Only one action per frame: close wins, then picture, then submit.
		if (close.checkInputWide()) {
			close();
		} else if (picture.checkInput()) {
			// The photo type is registered before the image request, so the picked picture is tied
			// to this kind of form. Success comes back through onPicSelected.
			engine.assetCacher.registerRequestingPhotoType(photoType);
			engine.assetCacher.scheduleGetLocalImageUrlRequest();
		} else if (submit.checkInput() && !submitPending) {
			validateAndSubmit();
		}
	}
}
