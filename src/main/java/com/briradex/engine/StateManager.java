package com.briradex.engine;

import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.ScreenBase;

/**
 * What the engine shows: the current screen (base group) and its state type, and the user whose
 * profile or conversation is in focus.
 */
public class StateManager {

	EngineController engine;

	/** State of the screen being shown; LOGIN_WAIT until the first transition. */
	public EngineController.EngineStateType stateType = EngineController.EngineStateType.LOGIN_WAIT;
	/** User in focus (profile, report, private message target). */
	public UserCG focusUser;

	ScreenBase baseGroup;

	public StateManager(EngineController engine) {
		this.engine = engine;
	}

	public ScreenBase getScreen() {
		return baseGroup;
	}

	/**
	 * Makes the screen the one rendered each frame. It is not opened here (TransitionManager does
	 * that); the state type follows the screen when the game knows it.
	 */
	public void setBaseGroup(ScreenBase screen) {
		baseGroup = screen;
		if (screen != null && engine.game != null) {
			// Matched by screen identity. If no state type maps to this screen, stateType keeps
			// its previous value.
			for (EngineController.EngineStateType type : EngineController.EngineStateType.values()) {
				if (engine.game.getScreen(type) == screen) {
					stateType = type;
					break;
				}
			}
		}
	}

	/** Sets the base group and states its type directly. */
	public void setBaseGroup(ScreenBase screen, EngineController.EngineStateType type) {
		// No lookup: the given type is taken as is.
		baseGroup = screen;
		stateType = type;
	}

	public void setFocusUser(UserCG user) {
		focusUser = user;
	}

}
