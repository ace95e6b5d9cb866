package com.briradex.engine;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.briradex.engine.ui.base.FragmentBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open fragments drawn over the current screen, bottom first. The home screen's bars
 * (line menu, VIP menu, message menu, room header, chat/feed/board) sit at the bottom; the big panels flagged
 * isInMainStack (room list, profile, friends, messages...) form the "main stack". A fragment closes
 * itself (close() animates it out); once it is neither opening, open nor closing it is dropped from
 * the stack.
 */
public class FragmentManager {

	EngineController engine;

	/** Open fragments, bottom (drawn first) to top (gets input first). */
	public List<FragmentBase> fragments = new ArrayList<FragmentBase>();

	boolean usesStageArea;

	EngineController.GeneralFragmentStateType generalFragmentType = EngineController.GeneralFragmentStateType.GENERAL_WARNING;
	String generalFragmentMessage = "";

	/** Types that belong to the home screen's frame rather than the main stack. */
	static final EngineController.FragmentStateType[] FRAME_TYPES = new EngineController.FragmentStateType[] {
			EngineController.FragmentStateType.TOP_RIGHT_LINE_MENU, EngineController.FragmentStateType.VIP_MENU,
			EngineController.FragmentStateType.MESSAGE_MENU, EngineController.FragmentStateType.ROOM_HEADER,
			EngineController.FragmentStateType.CHAT, EngineController.FragmentStateType.FEED_OVERVIEW,
			EngineController.FragmentStateType.WALL_OVERVIEW };

	public FragmentManager(EngineController engine) {
		this.engine = engine;
	}

	/**
	 * Opens the fragment on top of the stack: it is initialised first if it never was, and an
	 * already open one is moved to the top. Null (a type the game has no fragment for) is ignored.
	 */
	public void openFragment(FragmentBase fragment) {
		if (fragment == null) {
			SmartLog.log("FragmentManager openFragment: no fragment");
			return;
		}
		if (!fragment.initialized) {
			fragment.init();
		}
		// Removing first moves an already open fragment to the top instead of listing it twice.
		fragments.remove(fragment);
		fragments.add(fragment);
		fragment.open(true);
	}

	public void openFragment(EngineController.FragmentStateType stateType) {
		// Whatever the game returns is passed on; null is logged and ignored above.
		openFragment(engine.game.getFragment(stateType));
	}

	/** Closes the fragment (animated); it leaves the stack when fully closed. */
	public void closeFragment(FragmentBase fragment) {
		// A fragment that is not on the stack is left alone.
		if (fragment != null && fragments.contains(fragment)) {
			fragment.close();
		}
	}

	/** Top-most fragment still showing, or null. */
	public FragmentBase getTopFragment() {
		for (int i = fragments.size() - 1; i >= 0; i--) {
			FragmentBase f = fragments.get(i);
			if (isShowing(f)) {
				return f;
			}
		}
		return null;
	}

	public boolean isOpen(FragmentBase fragment) {
		return fragment != null && fragments.contains(fragment) && isShowing(fragment);
	}

	boolean isShowing(FragmentBase f) {
		// Closing fragments do not count as showing, so they no longer get input or back presses
		// and are never the top fragment.
		return f.opening || f.fullyOpen;
	}

	boolean isFrameFragment(FragmentBase f) {
		for (EngineController.FragmentStateType type : FRAME_TYPES) {
			if (f.fragmentStateType == type) {
				return true;
			}
		}
		return false;
	}

	/** True when a fragment of the main stack (isInMainStack) is open or opening. */
	public boolean isMainStackOpen() {
		for (FragmentBase f : fragments) {
			if (isShowing(f) && f.isInMainStack) {
				return true;
			}
		}
		return false;
	}

	/** Top-most open fragment that is not part of the home screen's frame, or null. */
	public FragmentBase getTopClosableFragment() {
		for (int i = fragments.size() - 1; i >= 0; i--) {
			FragmentBase f = fragments.get(i);
			if (isShowing(f) && !isFrameFragment(f)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Back: closes the top-most fragment that is not part of the home screen's frame. Returns false
	 * when there was none.
	 */
	public boolean onBackPressed() {
		FragmentBase top = getTopClosableFragment();
		if (top != null) {
			// The fragment's own handler decides; if it returns false, the press goes on to the
			// game.
			return top.onBackPressed();
		}
		return false;
	}

	/** A full-screen fragment claims the stage area for the frame; the screen then skips drawing. */
	public void setUsesStageArea(boolean usesStageArea) {
		this.usesStageArea = usesStageArea;
	}

	public boolean isUsesStageArea() {
		return usesStageArea;
	}

	public void setGeneralFragmentType(EngineController.GeneralFragmentStateType type) {
		generalFragmentType = type;
	}

	public EngineController.GeneralFragmentStateType getGeneralFragmentType() {
		return generalFragmentType;
	}

	public void setGeneralFramentMessage(String message) {
		generalFragmentMessage = message == null ? "" : message;
	}

	public String getGeneralFragmentMessage() {
		return generalFragmentMessage;
	}

	/** Drops fragments that have finished closing. */
	void prune() {
		for (int i = fragments.size() - 1; i >= 0; i--) {
			FragmentBase f = fragments.get(i);
			// A fragment in none of the three states has finished closing.
			if (!f.opening && !f.fullyOpen && !f.closing) {
				fragments.remove(i);
			}
		}
	}

	/**
	 * Input goes top-down; once input is bound (taken) the fragments below do not get it. The home
	 * screen's frame bars lie side by side, so one that took the touch still lets the others check it.
	 */
	public void updateInput(float delta) {
		prune();
		// Input runs over a copy, because a fragment's input can open or close fragments and so
		// change the list.
		List<FragmentBase> copy = new ArrayList<FragmentBase>(fragments);
		boolean frameBound = false;
		for (int i = copy.size() - 1; i >= 0; i--) {
			FragmentBase f = copy.get(i);
			// Stops at the first layer below a taken touch unless a frame bar took it and this one
			// is a frame bar too. Example: the room header takes a tap, the chat bar below still
			// checks it, and a non-frame fragment does not.
			if (engine.inputBound && !(frameBound && isFrameFragment(f))) {
				break;
			}
			if (isShowing(f)) {
				// Remembers whether input was already taken, to tell whether this fragment is the
				// one that took it.
				boolean bound = engine.inputBound;
				f.updateInput(delta);
				frameBound = frameBound || (!bound && engine.inputBound && isFrameFragment(f));
			}
		}
	}

	/** Draws bottom to top. Each fragment begins and ends the batch itself. */
	public void render(SpriteBatch batch, float delta) {
		// Reset on each frame; only a fragment that claims the stage area while drawing this frame
		// holds it.
		usesStageArea = false;
		List<FragmentBase> copy = new ArrayList<FragmentBase>(fragments);
		for (FragmentBase f : copy) {
			f.render(batch, delta);
		}
		// Pruning after drawing lets a fragment draw its last closing frame before it goes.
		prune();
	}

	public void resize() {
		for (FragmentBase f : fragments) {
			if (isShowing(f)) {
				// Opened again so the fragments still showing lay themselves out for the new size.
				f.open(false);
			}
		}
	}
}
