/*
 * A moderator popup for acting on the user held in engine.state.focusUser. The widgets are built
 * once in init and are only placed in open, so init must run before the first open. Each open
 * requests the user's moderation info, lays out every widget as fractions of currentBounds and
 * clears the reason text. render draws the title, action buttons, labels and mute details.
 * updateInput turns button presses into network calls or confirmation popups, passing the input
 * field text along as the reason.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.input.InputField;
import com.briradex.engine.orm.UserCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

public class ReportModFragment extends PopupFragmentBase {
	
	/**
	 * The buttons are created in init with placeholder bounds (0,0,1,1); open gives them their
	 * real geometry.
	 */
	Button close, block, removePic, removeUpload, mute;
	
	InputField inputField;
	
	String usernameString;
	
	Label blockLabel, removePicLabel, removeUploadLabel, muteLabel;
	
	/**
	 * buttonColor (red) marks an action that is not yet applied; buttonColorUndo (green) marks a
	 * button that would undo a mute or upload suspension already in effect.
	 */
	Color buttonColor, buttonColorUndo;
	
	/**
	 * Reset to false on each open so that the first render afterwards syncs the block icon and
	 * label with focusUser.isBlocked exactly once.
	 */
	boolean blockChecked;

	public ReportModFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine, type);
	}
	
	public void init() {
		super.init();
		
		inputField = new InputField(engine);
		inputField.setBackgroundTextureRegion(engine.game.assetProvider.buttonShaded);
		// This placement is provisional; open moves the field relative to the popup bounds.
		inputField.set(engine.width * 0.1f, engine.height * 0.56f, engine.width * 0.5f, engine.mindim * 0.14f);
		inputField.setPlaceholderContent("Additional information");
		inputField.setMaxChars(94);
		inputField.setNormalFontColor(new Color(0.90f, 0.90f, 0.90f, 1f));
		inputField.setPlaceholderFontColor(new Color(0.90f, 0.90f, 0.90f, 0.4f));
		inputField.setBackgroundColor(new Color(0.45f,0.45f,0.45f,1f));
		inputField.setUseShapeBackground(true);
		
		blockLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium * 0.90f);
		blockLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		blockLabel.setColor(Color.WHITE);
		blockLabel.setSingleLine(false);
		blockLabel.setAlign(Align.left| Align.top);
		blockLabel.setCenterVertically(true);
		blockLabel.setContent("Block");
		
		removePicLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium * 0.90f);
		removePicLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		removePicLabel.setColor(Color.WHITE);
		removePicLabel.setSingleLine(false);
		removePicLabel.setAlign(Align.left| Align.top);
		removePicLabel.setContent("Remove Picture");
		removePicLabel.setCenterVertically(true);
		
		removeUploadLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium * 0.90f);
		removeUploadLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		removeUploadLabel.setColor(Color.WHITE);
		removeUploadLabel.setSingleLine(false);
		removeUploadLabel.setAlign(Align.left| Align.top);
		removeUploadLabel.setContent("Remove Upload Ability");
		removeUploadLabel.setCenterVertically(true);
		
		muteLabel = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium * 0.90f);
		muteLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall * 0.7f);
		muteLabel.setColor(Color.WHITE);
		muteLabel.setSingleLine(false);
		muteLabel.setAlign(Align.left| Align.top);
		muteLabel.setContent("Global Mute");
		muteLabel.setCenterVertically(true);
		
		buttonColor = new Color(1f,0.1f,0.1f,1f);
		buttonColorUndo = new Color(0f,0.7f,0f,1f);
		
		// The action buttons are labelled through separate Label widgets, so their own label text
		// stays empty and only the icon is drawn on them.
		block = new Button(engine,0f,0f,1f,1f,false);
		block.setTexture(engine.game.assetProvider.buttonShaded);
		block.setColor(buttonColor);
		block.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
		block.setWobbleReact(true);
		block.setTextAlignment(Align.center);
		block.setLabel("");
		block.setIcon(engine.game.assetProvider.blockFriend);
		block.setIconShrinker(0.12f);
		block.setSound(engine.game.assetProvider.buttonSound);
		
		removePic = new Button(engine,0f,0f,1f,1f,false);
		removePic.setTexture(engine.game.assetProvider.buttonShaded);
		removePic.setColor(buttonColor);
		removePic.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
		removePic.setWobbleReact(true);
		removePic.setTextAlignment(Align.center);
		removePic.setLabel("");
		removePic.setIcon(engine.game.assetProvider.modPic);
		removePic.setIconShrinker(0.12f);
		removePic.setSound(engine.game.assetProvider.buttonSound);
		
		removeUpload = new Button(engine,0f,0f,1f,1f,false);
		removeUpload.setTexture(engine.game.assetProvider.buttonShaded);
		removeUpload.setColor(buttonColor);
		removeUpload.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
		removeUpload.setWobbleReact(true);
		removeUpload.setTextAlignment(Align.center);
		removeUpload.setLabel("");
		removeUpload.setIcon(engine.game.assetProvider.modUpload);
		removeUpload.setIconShrinker(0.12f);
		removeUpload.setSound(engine.game.assetProvider.buttonSound);
		
		mute = new Button(engine,0f,0f,1f,1f,false);
		mute.setTexture(engine.game.assetProvider.buttonShaded);
		mute.setColor(buttonColor);
		mute.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
		mute.setWobbleReact(true);
		mute.setTextAlignment(Align.center);
		mute.setLabel("");
		mute.setIcon(engine.game.assetProvider.modMute);
		mute.setIconShrinker(0.12f);
		mute.setSound(engine.game.assetProvider.buttonSound);
		
		close = new Button(engine,0f,0f,1f,1f,true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setWord("Close");
		close.setColor(new Color(1f,1f,1f,1f));
		close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1f));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
	}
	
	public void open(boolean animate) {
		super.open(animate);
		
		// Mute time left is cleared right after the request, so no countdown shows until
		// updateUserModReportView fills it.
		engine.netManager.getUserModInfo(engine.state.focusUser);
		usernameString = engine.state.focusUser.username;
		muteTimeLeft = "";

		// For example, mindim 1000 gives closeSize 78; the close button is then a 70.2 square
		// placed 78 in from the right edge and 74.1 below the top.
		float closeSize = engine.mindim*0.078f;
		
		inputField.setContent("");
		
		// Landscape uses a popup 60% wide and 78% tall with a 20% margin on each side; portrait
		// widens it to 90% and shortens it to 69%.
		if (engine.landscape) {
			currentBounds.set(engine.width*0.2f,engine.height*0.12f,engine.width*0.6f,engine.height*0.78f);
		}
		else {
			currentBounds.set(engine.width*0.05f,engine.height*0.19f,engine.width*0.9f,engine.height*0.69f);
		}
		
		// The four action buttons stack at 0.52, 0.40, 0.28 and 0.16 of the popup height, each
		// 0.11 tall, which leaves 0.01 between them. With a height of 780 this puts block 405.6
		// above the bottom and makes it 85.8 tall.
		block.set(currentBounds.x+currentBounds.width*0.2f,currentBounds.y+currentBounds.height*0.52f,currentBounds.width*0.6f,currentBounds.height*0.11f,false);
		removePic.set(currentBounds.x+currentBounds.width*0.2f,currentBounds.y+currentBounds.height*0.4f,currentBounds.width*0.6f,currentBounds.height*0.11f,false);
		removeUpload.set(currentBounds.x+currentBounds.width*0.2f,currentBounds.y+currentBounds.height*0.28f,currentBounds.width*0.6f,currentBounds.height*0.11f,false);
		mute.set(currentBounds.x+currentBounds.width*0.2f,currentBounds.y+currentBounds.height*0.16f,currentBounds.width*0.6f,currentBounds.height*0.11f,false);
		// Each label spans 70% of its button's width starting at 25%, so the text sits right of
		// the icon, and 80% of its height with a 10% margin.
		blockLabel.setSize(block.bounds.width * 0.7f, block.bounds.height * 0.8f);
		blockLabel.setPosition(block.bounds.x + block.bounds.width * 0.25f, block.bounds.y + block.bounds.height * 0.1f);
		removePicLabel.setSize(removePic.bounds.width * 0.7f, removePic.bounds.height * 0.8f);
		removePicLabel.setPosition(removePic.bounds.x + removePic.bounds.width * 0.25f, removePic.bounds.y + removePic.bounds.height * 0.1f);
		removeUploadLabel.setSize(removeUpload.bounds.width * 0.7f, removeUpload.bounds.height * 0.8f);
		removeUploadLabel.setPosition(removeUpload.bounds.x + removeUpload.bounds.width * 0.25f, removeUpload.bounds.y + removeUpload.bounds.height * 0.1f);
		muteLabel.setSize(mute.bounds.width * 0.7f, mute.bounds.height * 0.8f);
		muteLabel.setPosition(mute.bounds.x + mute.bounds.width * 0.25f, mute.bounds.y + mute.bounds.height * 0.1f);
		
		close.set(currentBounds.x+currentBounds.width*1.0f-closeSize,currentBounds.y+currentBounds.height*1.0f-closeSize*0.95f,closeSize*0.90f,closeSize*0.90f,true);

		close.setWobbleReact(true);
		removePic.setWobbleReact(true);
		removeUpload.setWobbleReact(true);
		mute.setWobbleReact(true);
		
		// The reason field takes 0.64 to 0.86 of the height, between the top button and the title
		// at 0.94.
		inputField.set(currentBounds.x+currentBounds.width*0.05f,currentBounds.y+currentBounds.height*0.64f,currentBounds.width*0.9f,currentBounds.height*0.22f);
		
		blockChecked = false;
	}
	
	public void close() {
		super.close();
	}
	
	public void preload() {
		super.preload();
	}
	
	public void render(SpriteBatch batch, float dt) {
		super.render(batch, dt);
		
		batch.begin();
		batch.setColor(1f,1f,1f,0.7f);
		batch.setColor(1f,1f,1f,0.7f);
		
		engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		block.render(batch, dt);
		removePic.render(batch, dt);
		removeUpload.render(batch, dt);
		engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
		close.render(batch, dt);
		
		engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.87f);
		// The title is centred in the middle 70% of the width and wraps if the username is long.
		engine.game.assetProvider.fontMain.draw(batch, "Report "+usernameString, currentBounds.x+currentBounds.width*0.15f, currentBounds.y+currentBounds.height*0.94f,currentBounds.width*0.7f,Align.center,true);
		blockLabel.render(batch, dt, 1f);
		removePicLabel.render(batch, dt, 1f);
		removeUploadLabel.render(batch, dt, 1f);
		
		// Mute controls appear only for moderatorLevel above 1, the same test updateInput applies,
		// so a level-1 moderator can neither see nor trigger the mute button.
		if (engine.userPrefs.moderatorLevel > 1) {
			mute.render(batch, dt);
			muteLabel.render(batch, dt, 1f);
		}
		
		engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 1.03f);
		// muteTimeLeft is empty from each open until updateUserModReportView() fills it; it is
		// drawn even when the mute button is hidden for moderator level 1.
		engine.game.assetProvider.fontMain.draw(batch, muteTimeLeft+"", mute.bounds.x,mute.bounds.y+mute.bounds.getHeight()*0.30f,mute.bounds.width*0.96f,Align.right,true);
		
		engine.game.assetProvider.fontMain.setColor(1f,1f,1f,1f);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 1.03f);
		// The mute count is drawn at 89% of the mute button's height, right-aligned within 96% of
		// its width, whatever the moderator level.
		engine.game.assetProvider.fontMain.draw(batch, "muted "+engine.state.focusUser.muteCount+" times", mute.bounds.x,mute.bounds.y+mute.bounds.getHeight()*0.89f,mute.bounds.width*0.96f,Align.right,true);
		
		// The last mute comment appears only while the user is muted and a comment exists, placed
		// just below the mute button.
		if (engine.state.focusUser.lastModMuteComment != null && engine.state.focusUser.getGlobalMuted()) {
			engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXXSmall * 1.03f);
			engine.game.assetProvider.fontMain.draw(batch, "Last mute mod:  "+engine.state.focusUser.lastModMuteComment, currentBounds.x+currentBounds.width*0.04f,mute.bounds.y-mute.bounds.getHeight()*0.14f,currentBounds.width*0.92f,Align.left,true);
		}
		
		inputField.render(batch, engine.game.assetProvider.fontInput, dt);
		
		batch.end();
		
		// Done after batch.end and only once per open, so the block button reflects
		// focusUser.isBlocked on the first frame.
		if (!blockChecked) {
			blockChecked = true;
			updateBlockButtonDisplay();
		}
	}
	
	public void updateInput(float dt) {
		super.updateInput(dt);
		
		// The result is not used; the call still lets the field take keystrokes this frame.
		if (inputField.updateInput(dt,false)) {

		}
		
		// clicked starts true and turns false once a handler has closed the popup, so later button
		// checks in the same frame are skipped.
		boolean clicked = true;
		
		if (close.checkInputWide()) {
			close();
			clicked = false;
		}
		
		if (clicked) {
			// Removing the picture neither closes the popup nor clears clicked, so the remaining
			// buttons are still checked in this frame.
			if (removePic.checkInput()) {
				engine.netManager.modRemoveAvatarPic(engine.state.focusUser, inputField.getContent());
			}
			
			if (clicked) {
				if (removeUpload.checkInput()) {
					close();
					// The popup closes first in both branches. An upload suspension already in
					// effect leads to a restore confirmation, with the reason stored through
					// setModReason; otherwise the upload is suspended at once with the reason.
					if (engine.state.focusUser.getUploadSuspended()) {
						engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_RESTORE_UPLOAD_USER"));
						engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.RESTORE_UPLOAD_ARE_YOU_SURE);
						engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
						
						engine.initializer.setModReason(inputField.getContent());
					}	
					else {
						engine.netManager.modSuspendUpload(engine.state.focusUser, true, inputField.getContent());
					}
					clicked = false;
				}
				
				if (clicked) {
					// When the user is muted, this opens an unmute confirmation carrying the
					// reason. Otherwise it opens the mute fragment and then hands it the reason.
					// Either way the popup is closed and the display is refreshed from the mute
					// state at the moment of the click.
					if (engine.userPrefs.moderatorLevel > 1) {
						if (mute.checkInput()) {
							if (engine.state.focusUser.getGlobalMuted()) {
								close();
								engine.fragmentManager.setGeneralFramentMessage(engine.languageManager.getLang("POPUP_UNMUTE_USER"));
								engine.fragmentManager.setGeneralFragmentType(EngineController.GeneralFragmentStateType.UNMUTE_ARE_YOU_SURE);
								engine.game.openFragment(EngineController.FragmentStateType.GENERAL, true);
								
								engine.initializer.setModReason(inputField.getContent());
							}	
							else {
								close();
								engine.game.openFragment(EngineController.FragmentStateType.MUTE_MOD_FRAGMENT, true);
								engine.game.setMuteReason(inputField.getContent());
							}	
							updateUserModReportView();
						}
					}
					
					// The mute branch does not clear clicked, so a block press is still checked in
					// the same frame.
					if (block.checkInput()) {
						UserCG user = engine.state.focusUser;
						// Blocking first deletes the correspondence history. It then adds the user
						// to the own blocked list only if absent, which avoids duplicates, and
						// then sends the block request and sets the local flag. Unblocking mirrors
						// this without touching history.
						if (user.isBlocked == false) {
							engine.netManager.deleteCorrespondenceHistory(user);	// Delete the correspondence history with the user
							
							// If not already in blocked list, add to list
							if (!engine.initializer.getSelf().blocked.contains(user)) {
								engine.initializer.getSelf().blocked.add(user); 
							}
							
							engine.netManager.blockUser(user);
							
							user.setIsBlocked(true);
						}

						else {
							if (engine.initializer.getSelf().blocked.contains(user)) {
								engine.initializer.getSelf().blocked.remove(user);
							}
							
							engine.netManager.unblockUser(user);
							
							user.setIsBlocked(false);
						}
						
						// Refreshes the icon and label at once instead of waiting for the next
						// open.
						updateBlockButtonDisplay();
					}
				}
			}
			
		}
	}
	
	/**
	 * The icon and text show the action a press would take: the block icon and "Block" while the
	 * user is unblocked, the add-friend icon and "Unblock" once blocked.
	 */
	public void updateBlockButtonDisplay() {
		if (engine.state.focusUser.isBlocked==false) {
			block.setIcon(engine.game.assetProvider.blockFriend);
			blockLabel.setContent("Block");
		}
		else {
			block.setIcon(engine.game.assetProvider.addFriend);
			blockLabel.setContent("Unblock");
		}
	}
	
	/**
	 * Text drawn right-aligned in the lower part of the mute button; empty unless the focused user
	 * is globally muted.
	 */
	String muteTimeLeft;
	/**
	 * Recolours the mute and upload buttons and relabels them from the focused user's current
	 * state: green undo labels while a mute or suspension is active, red action labels otherwise.
	 * The time left is filled only while muted.
	 */
	public void updateUserModReportView() {
		muteTimeLeft = "";
		
		if (engine.state.focusUser.getGlobalMuted()) {
			mute.setColor(buttonColorUndo);
			muteLabel.setContent("Unmute");
			
			muteTimeLeft = engine.state.focusUser.getMuteTimeLeft();
		}
		else {
			mute.setColor(buttonColor);
			muteLabel.setContent("Global Mute");
		}
		
		// This branch is independent of the mute branch, so both buttons can show their undo state
		// together.
		if (engine.state.focusUser.getUploadSuspended()) {
			removeUpload.setColor(buttonColorUndo);
			removeUploadLabel.setContent("Restore Upload Ability");
		}
		else {
			removeUpload.setColor(buttonColor);
			removeUploadLabel.setContent("Remove Upload Ability");
		}
	}
}
