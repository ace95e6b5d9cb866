/*
 * A popup that lets the player pick a VIP badge from a grid. open() sizes the popup, clears the
 * old grid and asks the network manager for the badge list. When onPacketReceived is given the
 * reply, it builds badge images and hands them to initBadges, which creates one button per badge
 * and lays the buttons out in a centred grid inside badgeArea. render draws each badge over its
 * button's bounds, and updateInput sends the badge whose button was pressed and closes the popup.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;
import com.briradex.engine.ui.element.VipBadgeImage;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.List;

public class VipBadgeSelectorFragment extends PopupFragmentBase {
	/**
	 * Grid region inside the popup, recomputed from currentBounds in open() and read by initBadges
	 * when placing buttons.
	 */
	Rectangle badgeArea;
	Button close;
	Button set;
	Button cancel;
	Color sampleColor;
	Label title;
	Sprite dashSprite;
	
	/**
	 * Parallel to badgeButtons: the badge at index i is drawn at, and chosen by, the button at
	 * index i, so initBadges always rebuilds both lists together.
	 */
	List<VipBadgeImage> badges;
	List<Button> badgeButtons;

	public VipBadgeSelectorFragment(EngineController engine, EngineController.FragmentStateType type) {
		super(engine,type);
	}
	
	public void init() {
		super.init();
		badges = new ArrayList<VipBadgeImage>();
		badgeButtons = new ArrayList<Button>();
		
		// Label scale for the set and cancel buttons, 1.3 times the medium font scale.
		float fontScale = engine.game.assetProvider.fontScaleMedium*1.3f;
		
		badgeArea = new Rectangle(0,0,1,1);
		sampleColor = new Color(1,1,1,1);
		
		set = new Button(engine,0,0,1,1, false);
		set.setTexture(engine.game.assetProvider.buttonShaded);
		set.setIcon(engine.game.assetProvider.checkYes);
		set.setIconShrinker(-0.1f);
		set.setColor(engine.specializer.getSpecializedColor(0));
		set.setWobbleReact(true);
		set.setTextAlignment(Align.center);
		set.setSound(engine.game.assetProvider.buttonSound);
		set.setIgnoreIconForText(true);
		set.setLabel("set",engine.game.assetProvider.fontMain,fontScale);
		set.setTogglable(true);
		set.setAutoPlacement(true);
		
		cancel = new Button(engine,0,0,1,1, false);
		cancel.setTexture(engine.game.assetProvider.buttonShaded);
		cancel.setIconShrinker(-0.1f);
		cancel.setColor(engine.specializer.getSpecializedColor(0));
		cancel.setWobbleReact(true);
		cancel.setTextAlignment(Align.center);
		cancel.setSound(engine.game.assetProvider.buttonSound);
		cancel.setIgnoreIconForText(true);
		cancel.setLabel("cancel",engine.game.assetProvider.fontMain,fontScale);
		
		cancel.setTogglable(true);
		cancel.setAutoPlacement(true);

		close = new Button(engine,0,0,1,1, true);
		close.setTexture(engine.game.assetProvider.xmark);
		close.setWord("Close");
		close.setColor(new Color(1,1,1,1));
		close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1));
		close.setWobbleReact(true);
		close.setSound(engine.game.assetProvider.buttonSound);
		
		title = new Label(engine,engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleMedium*0.9f);
		title.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
		title.setColor(Color.WHITE);
		title.setSingleLine(false);
		title.setAlign(Align.center);
		title.setContent(engine.languageManager.getLang("POPUP_PICK_BADGE"));
		title.setSize(engine.mindim*0.5f, engine.mindim*0.06f);
		
		dashSprite = new Sprite(engine.game.assetProvider.pane);
		dashSprite.setColor(Color.RED);
	}
	
	@Override
	public void open(boolean animate){
		super.open(animate);
		// Emptied here so a previous grid is not drawn or clickable before the new list arrives
		// through initBadges.
		badges.clear();
		badgeButtons.clear();
		
		// Only sends the request; the grid is filled later, when onPacketReceived is called with
		// the reply.
		engine.netManager.getVipBadgeList();
		
		float buttonSize = engine.mindim*0.078f;

		// Bounds are (x, y, width, height); on a 1000-wide landscape screen the popup spans x 200
		// to 800.
		if (engine.landscape){
			currentBounds.set(engine.width*0.2f,engine.height*0.25f,engine.width*0.6f,engine.height*0.75f);
		} else {
			currentBounds.set(engine.width*0.05f,engine.height*0.32f,engine.width*0.9f,engine.height*0.62f);
		}
		
		// Leaves a 5% margin on each side and 10% at the bottom, and stops at 90% of the height so
		// the title and close button sit above the grid.
		badgeArea.set(currentBounds.x + currentBounds.width*0.05f, currentBounds.y + currentBounds.height*0.10f, currentBounds.width*0.9f, currentBounds.height*0.8f);
		// Pins the close button to the top-right corner, one buttonSize in from each edge and
		// slightly smaller than buttonSize.
		close.set(currentBounds.x + currentBounds.width*1-buttonSize, currentBounds.y + currentBounds.height*1-buttonSize*0.95f, buttonSize*0.9f, buttonSize*0.9f, true);
		title.setSize(engine.mindim*0.5f, engine.mindim*0.06f);
		title.setPosition(currentBounds.x + currentBounds.width*0.5f - engine.mindim*0.25f, currentBounds.y + currentBounds.height*0.94f-engine.mindim*0.06f);
		
		close.setWobbleReact(true);
		set.setWobbleReact(true);
		cancel.setWobbleReact(true);
	}
	
	@Override
	public void close(){
		super.close();
	}
	
	public void preload(){
		super.preload();
	}
	
	public void render(SpriteBatch batch, float delta){
		super.render(batch, delta);
		batch.begin();
		batch.setColor(1,1,1,1);
		batch.setColor(1,1,1,0.7f);
		
		engine.game.assetProvider.fontMain.setColor(1,1,1,1);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
		engine.game.assetProvider.fontMain.setColor(1,1,1,1);
		
		
		close.render(batch, delta);
		
		engine.game.assetProvider.fontMain.setColor(1,1,1,1);
		engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium);
		
		int i = 0;
		for (VipBadgeImage vbi : badges){
			batch.setColor(1,1,1,1);
			// Each badge is drawn as a square at its button's corner, using the button width as
			// its size.
			vbi.render(batch, delta, badgeButtons.get(i).bounds.x, badgeButtons.get(i).bounds.y, badgeButtons.get(i).bounds.width);
			i++;
		}
		
		title.render(batch, delta, 1);
		
		batch.end();
	}
	
	public void updateInput(float delta){
		super.updateInput(delta);
		// A close press sets this so the badge buttons are not checked in the same update.
		boolean override = false;
		if (!override){
			if (close.checkInputWide()){
				close();
				override = true;
			}
			if (!override){
				int i = 0;
				for (Button badgeButton : badgeButtons){
					if (badgeButton.checkInput()){
						// The pressed button's index selects the badge sent to the server.
						engine.netManager.setVipBadge(badges.get(i));
						close();
					}
					i++;
				}
			}
		}
	}

	public void initBadges(List<VipBadgeImage> updatedBadges){
		SmartLog.logMethod();
		badges.clear();
		badges.addAll(updatedBadges);
		
		badgeButtons.clear();
		
		int badgeCount = badges.size();
		
		for (int i = 0; i < badgeCount; i++){
			Button badgeButton = new Button(engine,0,0,1,1,false);
			badgeButton.setSound(engine.game.assetProvider.buttonSound);
			badgeButtons.add(badgeButton);
		}
		
		// Columns: 1 to 4 badges give 2, 5 to 12 give 3, more than 12 give 4.
		int colCount = 2;
		if (badgeCount > 4){
			colCount = 3;
		}
		if (badgeCount > 12){
			colCount = 4;
		}
		// Zero-based index of the last row; 7 badges in 3 columns give (7-1)/3 = 2, so rows 0 to
		// 2.
		int maxRows = (badgeCount-1)/colCount;

		// Width, in buttons, of the full rows. With fewer badges than columns there is only one
		// row, which is placed through lastRowCount instead.
		int fullRowCount = colCount;
		if (badgeCount < colCount){
			fullRowCount = 1;
		}
		
		// number of badges in the last row
		int lastRowCount = badgeCount % colCount;
		if (lastRowCount == 0){
			lastRowCount = colCount;
		}
		
		// Cells are square and split the grid width evenly, so 3 columns in a 300-wide area give
		// 100-wide cells.
		float buttonSize = badgeArea.width/colCount;

		
		// Vertically centres maxRows+1 rows of square cells inside badgeArea, with rows
		// growing upward by buttonSize each.
		float fromTop = badgeArea.y + badgeArea.height*0.5f -(maxRows+1)*buttonSize*0.5f;
		float fromLeftSide1 = badgeArea.x + badgeArea.width*0.5f - fullRowCount*0.5f*buttonSize;
		float fromLeftSide2 = badgeArea.x + badgeArea.width*0.5f - lastRowCount*0.5f*buttonSize;

		float fromLeft = fromLeftSide1;
		
		if (fullRowCount == colCount){
			fromLeft = badgeArea.x;
		}
		
		// Each button is shrunk by 20% of the cell on every side, so a 100 cell holds a 60 button
		// starting 20 in.
		float inset = buttonSize*0.2f;
		float insetButtonSize = buttonSize - inset*2;
		
		int i = 0;
		for (VipBadgeImage vbi : badges){
			int row = i/colCount;
			int col = i%colCount;
			float curLeft = fromLeft;
			
			// the last row is centered on its own badge count
			if (row == maxRows){
				// With 7 badges in 3 columns the last row holds 1 badge and starts half a cell
				// left of the area's centre.
				curLeft = fromLeftSide2;	
				curLeft = curLeft + col*buttonSize;
			} else {
				curLeft = curLeft + col*buttonSize;
			}
			
			Button badgeButton = badgeButtons.get(i);
			// Badge buttons are positioned here, after open() has set badgeArea; a layout
			// change only takes effect when the list is rebuilt.
			badgeButton.set(curLeft+inset,fromTop+row*buttonSize*1+inset,insetButtonSize,insetButtonSize);
			
			i++;
		}
	}


	/**
	 * Reads badges keyed by index from 0 (b_id_, b_nm_, b_pth_ plus i), stopping at the first
	 * index with no b_id_ key or after 1000 entries.
	 */
	public void onPacketReceived(ISFSObject data){
		try {
			List<VipBadgeImage> badges = new ArrayList<VipBadgeImage>();
			for (int i = 0; i < 1000; i++){
				boolean valid = true;
				if (data.containsKey("b_id_"+i)){
					String code = data.getUtfString("b_nm_"+i); //name
					String path = data.getUtfString("b_pth_"+i); //path
					int id = data.getInt("b_id_"+i);
					
					VipBadgeImage vbi = new VipBadgeImage(engine);
					vbi.setImageName(path);
					// The image texture is loaded through the asset cacher into this badge object
					// by its path.
					engine.assetCacher.loadVipBadgeImage(path,vbi);
					vbi.setId(id);
					badges.add(vbi);
					
				} else {
					valid = false;
				}
				
				
				if (!valid){
					break;
				}
			}
			// An empty list is passed on too and leaves the grid with no buttons.
			initBadges(badges);
		} catch (Exception e){
			// On any failure initBadges is not called, so the grid stays as open() left it.
			SmartLog.logError(e);
		}
	}
	
}
