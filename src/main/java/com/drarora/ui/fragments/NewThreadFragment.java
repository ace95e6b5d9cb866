package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.assets.AssetCacher;
import com.briradex.engine.input.InputField;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

/**
 * Creates a new tile (thread) on the focused board: a title, a message and an optional picture.
 * Too short or too long text is refused with an alert; a submit stays pending until the game
 * reports success through addingThreadDone.
 */
public class NewThreadFragment extends PopupFragmentBase {

	static final int TITLE_MIN = 3;
	static final int TITLE_MAX = 60;
	static final int MESSAGE_MIN = 1;
	static final int MESSAGE_MAX = 2000;

	public InputField titleField;
	public InputField messageField;
	public Button submit;
	public Button picture;
	Button close;
	Label heading;

	boolean submitPending;
	boolean hasPic;

	public NewThreadFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}

	@Override
	public void init() {
		super.init();

		heading = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium);
		heading.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		heading.setColor(Color.WHITE);
		heading.setSingleLine(true);
		heading.setAlign(Align.center);
		heading.setCenterVertically(true);
		heading.setContent(engine.languageManager.getLang("POPUP_NEW_CONTENT_ADD_TILE"));

		titleField = new InputField(engine);
		titleField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
		titleField.set(engine.width * 0.1f, engine.height * 0.6f, engine.width * 0.8f, engine.mindim * 0.1f);
		titleField.setPlaceholderContent(engine.languageManager.getLang("POPUP_NEW_CONTENT_TITLE"));
		titleField.setMaxChars(TITLE_MAX);
		titleField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1));
		titleField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.4f));
		titleField.setBackgroundColor(new Color(0.45f, 0.45f, 0.45f, 1));
		titleField.setUseShapeBackground(true);

		messageField = new InputField(engine);
		messageField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
		messageField.set(engine.width * 0.1f, engine.height * 0.4f, engine.width * 0.8f, engine.mindim * 0.2f);
		messageField.setPlaceholderContent(engine.languageManager.getLang("POPUP_NEW_CONTENT_MESSAGE"));
		messageField.setMaxChars(MESSAGE_MAX);
		messageField.setNormalFontColor(new Color(0.9f, 0.9f, 0.9f, 1));
		messageField.setPlaceholderFontColor(new Color(0.9f, 0.9f, 0.9f, 0.4f));
		messageField.setBackgroundColor(new Color(0.45f, 0.45f, 0.45f, 1));
		messageField.setUseShapeBackground(true);

		submit = new Button(engine, 0, 0, 1, 1, false);
		submit.setTexture(engine.game.assetProvider.buttonShaded);
		submit.setColor(Colors.get("buttonBlue"));
		submit.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		submit.setWobbleReact(true);
		submit.setTextAlignment(Align.center);
		submit.setLabel(engine.languageManager.getLang("POPUP_NEW_CONTENT_SUBMIT"));
		submit.setSound(engine.game.assetProvider.buttonSound);

		picture = new Button(engine, 0, 0, 1, 1, true);
		picture.setTexture(engine.game.assetProvider.cameraIcon);
		picture.setColor(new Color(1, 1, 1, 1));
		picture.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		picture.setWobbleReact(true);
		picture.setSound(engine.game.assetProvider.buttonSound);

		close = new Button(engine, 0, 0, 1, 1, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setColor(new Color(1, 1, 1, 1));
		close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
	}

	@Override
	public void open(boolean animate) {
		// A real open, as opposed to a relayout of a fragment already showing.
		boolean freshOpen = !opening && !fullyOpen;
		super.open(animate);

		// A fresh open starts empty; a relayout while showing keeps what was typed.
		if (freshOpen && !submitPending) {
			titleField.setContent("");
			messageField.setContent("");
			setHasPic(false);
		}

		if (engine.landscape) {
			currentBounds.set(engine.width * 0.2f, engine.height * 0.1f, engine.width * 0.6f, engine.height * 0.8f);
		} else {
			currentBounds.set(engine.width * 0.05f, engine.height * 0.3f, engine.width * 0.9f, engine.height * 0.6f);
		}

		float closeSize = engine.mindim * 0.078f;
		close.set(currentBounds.x + currentBounds.width - closeSize, currentBounds.y + currentBounds.height - closeSize * 0.95f, closeSize * 0.9f, closeSize * 0.9f, true);
		heading.setSize(currentBounds.width * 0.7f, currentBounds.height * 0.1f);
		heading.setPosition(currentBounds.x + currentBounds.width * 0.15f, currentBounds.y + currentBounds.height * 0.86f);
		titleField.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.7f, currentBounds.width * 0.9f, currentBounds.height * 0.12f);
		messageField.set(currentBounds.x + currentBounds.width * 0.05f, currentBounds.y + currentBounds.height * 0.28f, currentBounds.width * 0.9f, currentBounds.height * 0.38f);
		picture.set(currentBounds.x + currentBounds.width * 0.08f, currentBounds.y + currentBounds.height * 0.06f, engine.mindim * 0.1f, engine.mindim * 0.1f, true);
		submit.set(currentBounds.x + currentBounds.width * 0.45f, currentBounds.y + currentBounds.height * 0.06f, currentBounds.width * 0.47f, engine.mindim * 0.1f, false);

		close.setWobbleReact(true);
		submit.setWobbleReact(true);
		picture.setWobbleReact(true);
	}

	/**
	 * Called by the game once the picture picked for this tile has been uploaded.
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
	 * Called by the game when the server accepted the tile: the form is cleared and closed.
	 */
	public void addingThreadDone() {
		setPending(false);
		setHasPic(false);
		if (titleField != null) {
			titleField.setContent("");
			messageField.setContent("");
		}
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
		return engine.languageManager.getLang(key) + " " + min + " " + engine.languageManager.getLang("ALERT_CHAT_RECS_AND")
				+ " " + max + " " + engine.languageManager.getLang("ALERT_CHAT_RECS_REQUIREMENTS");
	}

	void validateAndSubmit() {
		String title = titleField.getContent().trim();
		String message = messageField.getContent().trim();
		if (title.length() < TITLE_MIN || title.length() > TITLE_MAX) {
			engine.alertManager.alert(lengthRule("ALERT_TILE_RECS", TITLE_MIN, TITLE_MAX));
			return;
		}
		if (message.length() < MESSAGE_MIN || message.length() > MESSAGE_MAX) {
			engine.alertManager.alert(lengthRule("ALERT_TILE_MESSAGE_RECS", MESSAGE_MIN, MESSAGE_MAX));
			return;
		}
		setPending(true);
		engine.actionResolver.trackEvent("Board Screen", "New Tile", "submit");
		send(title, message);
	}

	/**
	 * Hands the tile (with the uploaded picture's name, if any) to the server for the focused
	 * board; the answer arrives through the game's onSubmitThreadSuccess.
	 */
	void send(String title, String message) {
		SmartLog.log("NewThreadFragment send to board " + (engine.wallManager.getFocusRoomGroup() != null ? engine.wallManager.getFocusRoomGroup().getName() : "") + " title: " + title + " pic: " + hasPic);
		engine.netManager.submitThread(engine.wallManager.getFocusRoomGroup(), title, message, hasPic ? engine.assetUploader.boardImageName : "");
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		super.render(batch, delta);
		batch.begin();
		engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
		heading.render(batch, delta, 1);
		titleField.render(batch, engine.game.assetProvider.fontInput, delta);
		messageField.render(batch, engine.game.assetProvider.fontInput, delta);
		picture.render(batch, delta);
		submit.render(batch, delta);
		submit.renderTextLabel(batch, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium * 0.8f, 1, delta);
		close.render(batch, delta);
		batch.end();
	}

	@Override
	public void updateInput(float delta) {
		super.updateInput(delta);
		titleField.updateInput(delta, false);
		messageField.updateInput(delta, false);
		if (close.checkInputWide()) {
			close();
		} else if (picture.checkInput()) {
			engine.assetCacher.registerRequestingPhotoType(AssetCacher.PhotoType.THREAD_FEATURE);
			engine.assetCacher.scheduleGetLocalImageUrlRequest();
		} else if (submit.checkInput() && !submitPending) {
			validateAndSubmit();
		}
	}
}
