package com.briradex.engine.input;

import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;

/**
 * Bridge between the platform's hidden text field (the soft keyboard writes into it) and the
 * focused InputField. The platform reports text changes, enter and pasted text from its own thread;
 * they are kept here and handed on from update() on the render thread.
 */
public class InputManager {

	EngineController engine;

	/** Field the keyboard writes into, or null. */
	InputField focusField;

	/** Text of the platform field as last reported. */
	volatile String platformText = "";
	/**
	 * Set on the platform thread and read or cleared on the render thread; volatile makes each
	 * single write visible to the other thread.
	 */
	volatile boolean textChanged;
	volatile boolean enterPressed;
	volatile String pastedText;

	public InputManager(EngineController engine) {
		this.engine = engine;
	}

	/**
	 * Gives the keyboard to the field: the platform field takes its text and length limit and the
	 * soft keyboard opens (password input when asked).
	 */
	public void setFocusField(InputField field, String contents, int maxChars, boolean password) {
		focusField = field;
		// A null content becomes "" so getPlatformText never returns null.
		platformText = contents == null ? "" : contents;
		// Reports made while the previous field had the keyboard are dropped so they do not reach
		// this one.
		textChanged = false;
		enterPressed = false;
		SmartLog.log("InputManager focus field", SmartLog.LogFocus.INPUT);
		// The text is handed over before the keyboard opens, so it opens on the new field's
		// contents.
		engine.actionResolver.setInputContentsFromApp(platformText, maxChars);
		engine.actionResolver.requestSoftkeyFocus(password);
	}

	/** The field gives up the keyboard (only if it has it). */
	public void clearFocusField(InputField field) {
		// Only the field holding the keyboard can release it; a late call from a field that
		// already lost it leaves the current focus alone.
		if (focusField == field) {
			focusField = null;
		}
	}

	public boolean hasFocus(InputField field) {
		// A null field never has focus, even while no field is focused.
		return field != null && focusField == field;
	}

	/** Text of the platform field. */
	public String getPlatformText() {
		return platformText;
	}

	/** Puts text into the platform field (e.g. after the app changed the field's content). */
	public void setPlatformText(String contents, int maxChars) {
		platformText = contents == null ? "" : contents;
		engine.actionResolver.setInputContentsFromApp(platformText, maxChars);
	}

	/** Asks the platform for the clipboard; it answers with onPasteContentGrabbed. */
	public void requestPaste() {
		engine.actionResolver.getClipboardContents(engine);
	}

	// ---- called by the platform (its own thread) ----

	public void onFocusTextChanged(CharSequence s, int start, int before, int count) {
		// The whole text is replaced; start, before and count are not used, so the render side
		// sees only the latest text.
		platformText = s == null ? "" : s.toString();
		textChanged = true;
	}

	public void beforeFocusTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onEnterPressed() {
		enterPressed = true;
	}

	public void onPasteContentGrabbed(String pasted) {
		pastedText = pasted;
	}

	// ---- render thread ----

	/** Text changed since the last call (clears the flag). */
	public boolean consumeTextChanged() {
		// Read then cleared, so each change is reported once.
		boolean c = textChanged;
		textChanged = false;
		return c;
	}

	/** Enter was pressed since the last call (clears the flag). */
	public boolean consumeEnterPressed() {
		boolean e = enterPressed;
		enterPressed = false;
		return e;
	}

	/** Pasted text waiting, or null (clears it). */
	public String consumePastedText() {
		String p = pastedText;
		pastedText = null;
		return p;
	}

	/**
	 * The focused field takes what the platform reported in its own updateInput (consume...); with no
	 * field focused, reports are dropped so they do not reach the next field that gets the focus.
	 */
	public void update(float delta) {
		if (focusField == null) {
			textChanged = false;
			enterPressed = false;
			pastedText = null;
		}
	}
}
