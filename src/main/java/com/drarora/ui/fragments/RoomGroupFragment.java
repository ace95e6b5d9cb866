/*
 * Shows a popup for one room group: a banner with the group name, an optional featured image, a
 * description on a grey pane, and one name label with a green Join button per room, plus close and
 * like buttons in the top right corner. init builds the fixed widgets once. open clears the
 * per-room lists, reads the group from the room manager and does a first layout. onNewRooms then
 * takes the room list and description, resizes the popup to fit, and builds the room rows. render
 * draws nothing until at least one room has arrived. updateInput joins the room whose button was
 * pressed, closes the popup, or toggles the favourite through starPressed.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.orm.RoomCG;
import com.briradex.engine.orm.RoomGroupCG;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

public class RoomGroupFragment extends PopupFragmentBase {

    /**
     * Side length of the square close and like buttons. It is set only in open, so open must run
     * before onNewRooms, which positions those buttons from it.
     */
    float bHeightTop;

    /**
     * True when the current group has a featured image; it decides whether image space is reserved
     * in the layout and whether render draws the image.
     */
    boolean hasPic;

    Button likeButton;
    Button close;
    Button submit;

    RoomGroupCG roomGroup;
    /**
     * Kept in the same order as rooms: updateInput uses a button's position in this list as the
     * index into rooms.
     */
    List<Button> roomButtons;

    Label roomDescriptionLabel;
    List<RoomCG> rooms;
    /**
     * One name label per room button, filled in the same loop and cleared at the same time.
     */
    List<Label> roomNameLabels;

    /**
     * Where render draws the featured image; it is computed in onNewRooms.
     */
    Rectangle imageBounds;
    Color middlePaneColor;

    Color joinGreen;

    public RoomGroupFragment(EngineController engine, EngineController.FragmentStateType type){
        super(engine, type);
    }


    @Override
    public void init(){
        // The buttons below are created with unit bounds at the origin; open and onNewRooms give
        // them their real positions.
        super.init();

        joinGreen = Color.valueOf("2dbd41");

        middlePaneColor = Color.valueOf("d8d8d8");

        roomNameLabels = new ArrayList();
        roomButtons = new ArrayList();
        rooms = new ArrayList();

        // submit button
        submit = new Button(engine, 0, 0, 1, 1, false);
        submit.setColor(Color.valueOf("2cbc40"));
        // The pressed colour is the normal green blended halfway toward white.
        submit.setColorDepressed(Color.valueOf("2cbc40").lerp(Color.WHITE,0.5f));
        submit.setTexture(engine.game.assetProvider.buttonShaded);
        submit.setIconShrinker(0.13f);
        submit.setWobbleReact(true);
        submit.setTextAlignment(Align.center);
        submit.setIgnoreIconForText(true);
        submit.setLabel(engine.languageManager.getLang("GENERAL_SIGNUP_JOIN"));
        submit.setSound(engine.game.assetProvider.buttonSound);


        // like button
        likeButton = new Button(engine, 0, 0, 1, 1, true);
        likeButton.setWord(engine.languageManager.getLang("PROFILE_LIKE_ACTION"));
        likeButton.setColor(Color.WHITE);
        likeButton.setTexture(engine.game.assetProvider.happyFaceEmpty);
        likeButton.setIconShrinker(0.01f);
        likeButton.setWobbleReact(true);
        likeButton.setSound(engine.game.assetProvider.buttonSound);


        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setWord("Close");
        close.setColor(new Color(1f, 1f, 1f, 1f));
        close.setColorDepressed(new Color(0.35f, 0.35f, 0.35f, 1f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);




        roomDescriptionLabel = new Label(engine, engine.game.assetProvider.fontMain,engine.game.assetProvider.fontScaleSmall);
        roomDescriptionLabel.setCenterVertically(false);
        roomDescriptionLabel.setColor(Color.BLACK);
        roomDescriptionLabel.setAlign(Align.left | Align.top );
        roomDescriptionLabel.setSidePadding(engine.mindim*0.03f);
        roomDescriptionLabel.setTopPadding(engine.mindim*0.02f);
        roomDescriptionLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall);
        roomDescriptionLabel.setSingleLine(false);

        imageBounds = new Rectangle(0,0,1,1);

        background = engine.game.assetProvider.pane;
        setBanner("",Colors.get("banner"));
    }

    @Override
    public void open(boolean instant){
        // The per-room lists are emptied on every open because onNewRooms only appends to
        // roomButtons and roomNameLabels; without this, rows from an earlier group would remain
        // and break the index match with rooms.
        super.open(instant);

        roomNameLabels.clear();
        roomButtons.clear();
        rooms.clear();

        // 7% of the smaller screen dimension; for example, 0.07 × 720 = 50.4 px for the corner
        // buttons.
        bHeightTop = engine.mindim*0.07f;

        roomGroup = engine.roomManager.getPopupRoomGroup();

        setBanner(roomGroup.getName() + " Rooms", Colors.get("banner"));

        roomDescriptionLabel.setContent(roomGroup.getName()+"rooms afdas werkljklwer jklerewr jlkwerjwe fdslfsjdfkl wejrklej lkwer mds,m, jklsdfjsd werkewjr msdfklsdf");


        // Derived from the group each time it opens, because the same fragment instance is reused
        // for different groups.
        hasPic = false;
        if (roomGroup.getFeaturedImage() != null){
            hasPic = true;
        }

        // This first layout uses fixed screen fractions, with a taller pane when there is an
        // image; onNewRooms later replaces these bounds with a size computed from the content.
        if (engine.landscape) {
            if (hasPic) {
                currentBounds.set(engine.width*0.03f,engine.height*0.21f, engine.width*0.94f, engine.height*0.73f);
            }else{
                currentBounds.set(engine.width*0.03f,engine.height*0.38f, engine.width*0.94f, engine.height*0.37f);
            }
            // bottom
            submit.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 0.01f, currentBounds.width * 0.44f, engine.mindim * 0.1f, false);
        }else{
            if (hasPic) {
                currentBounds.set(engine.width*0.03f,engine.height*0.25f, engine.width*0.94f, engine.height*0.66f);
            }else{
                currentBounds.set(engine.width*0.03f,engine.height*0.45f, engine.width*0.94f, engine.height*0.36f);
            }

            submit.set(currentBounds.x + currentBounds.width * 0.62f, currentBounds.y + currentBounds.height * 0.01f, currentBounds.width * 0.35f, engine.mindim * 0.1f, false);
        }


        // The close button is inset 1.25 button widths from the right edge, and the like button
        // 2.65 widths, which leaves a 0.4-width gap between them.
        close.set(currentBounds.x + currentBounds.width * 1f - bHeightTop*1.25f, currentBounds.y + currentBounds.height * 1f -bHeightTop*1.3f, bHeightTop, bHeightTop, true);
        likeButton.set(currentBounds.x + currentBounds.width * 1f - bHeightTop*2.65f, currentBounds.y + currentBounds.height * 1f -bHeightTop*1.3f, bHeightTop, bHeightTop, true);


        // The description band sits lower and is thinner when an image needs the space above it.
        if (hasPic) {
            roomDescriptionLabel.setPosition(currentBounds.x-currentBounds.width*0.015f, currentBounds.y + currentBounds.height * 0.4f);
            roomDescriptionLabel.setSize(currentBounds.width*1.03f, currentBounds.height * 0.1f);
        }else{
            roomDescriptionLabel.setPosition(currentBounds.x-currentBounds.width*0.015f, currentBounds.y + currentBounds.height * 0.64f);
            roomDescriptionLabel.setSize(currentBounds.width*1.03f, currentBounds.height * 0.2f);
        }

        close.setWobbleReact(true);
        submit.setWobbleReact(true);
    }

    @Override
    public void close(){
        super.close();

    }

    @Override
    public void preload(){
        super.preload();
    }

    @Override
    public void render(SpriteBatch batch, float dt){
        // Nothing at all is drawn, not even the base popup, until onNewRooms has supplied at least
        // one room.
        if (rooms.size() >= 1) {
            super.render(batch, dt);
            batch.begin();

            batch.setColor(1f, 1f, 1f, 0.7f);

            engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

            // The image is drawn at full opacity into imageBounds, which onNewRooms places just
            // under the banner.
            if (roomGroup.getFeaturedImage() != null && hasPic) {
                batch.setColor(1f, 1f, 1f, 1f);
                roomGroup.getFeaturedImage().render(batch, dt, imageBounds);
            }
            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);

            engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);
            batch.setColor(1f, 1f, 1f, 1f);


            engine.game.assetProvider.fontMain.setColor(0.1f, 0.1f, 0.1f, 1f);

            // fontMain is shared, so its colour and scale are set here before the description is
            // drawn and reset afterwards for the button text.
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleMedium * 0.92f);

            batch.setColor(1f, 1f, 1f, 0.5f);
            // A thin half-transparent shadow strip, 1.2% of mindim tall, is drawn starting just
            // below the description's bottom edge, before the grey pane is drawn over the label's
            // own rectangle.
            batch.draw(engine.game.assetProvider.paneShadow, roomDescriptionLabel.getX(), roomDescriptionLabel.getY()-engine.mindim*0.005f, roomDescriptionLabel.getWidth(), 0.012f*engine.mindim);
            batch.setColor(middlePaneColor);
            batch.draw(engine.game.assetProvider.pane, roomDescriptionLabel.getX(), roomDescriptionLabel.getY(), roomDescriptionLabel.getWidth(), roomDescriptionLabel.getHeight());


            roomDescriptionLabel.render(batch,dt,1);

            engine.game.assetProvider.fontMain.setColor(1f, 1f, 1f, 1f);
            engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

            // Button text is drawn at 60% of the medium font scale after each button, and the name
            // labels are drawn after all buttons.
            if (roomButtons != null && roomButtons.size() > 0) {
                for (Button b : roomButtons) {
                    b.render(batch, dt);
                    b.renderTextLabel(batch, engine.game.assetProvider.fontMain, 0.6f * engine.game.assetProvider.fontScaleMedium, 1, dt);
                }
                for (Label l : roomNameLabels) {
                    l.render(batch, dt, 1);
                }
            }

            close.render(batch, dt);

            likeButton.render(batch,dt);

            batch.end();
        }
    }



    @Override
    public void updateInput(float dt){
        super.updateInput(dt);

        // check room buttons
        if (roomButtons != null && roomButtons.size() > 0){
            // i tracks the position of b in roomButtons, so rooms.get(i) is the room that button
            // was built for.
            int i = 0;
            for (Button b: roomButtons){
                if (b.checkInput()){
                    RoomCG room = rooms.get(i);

                    engine.netManager.joinRoom(room,roomGroup);

                    // After the join request, the room list fragment and this popup are both
                    // closed and the app moves to the home state; the loop stops at the first
                    // pressed button, so at most one join happens per frame.
                    engine.game.closeFragment(EngineController.FragmentStateType.ROOM_LIST_TILES);

                    close();

                    engine.transitionManager.transitionTo(EngineController.EngineStateType.HOME, false);
                    break;
                }
                i++;
            }
        }

        boolean locked = !submit.checkInput();
        if (submit.depressed){
            locked = false;
        }



        // The close button uses the wide hit check; when it fires, the like and submit buttons are
        // not checked in the same frame.
        boolean closePressed = close.checkInputWide();
        if (closePressed){
            // close
            close();
        }
        if (!closePressed){
            if (likeButton.checkInput()){
                starPressed();
            }

            if (!closePressed && submit.checkInput()) {
            }
        }
    }


    public void starPressed(){
        // star pressed

        if (!roomGroup.isFavorite()){
            // The contains check before add keeps the user's favourites list free of duplicates
            // when the local flag and the list disagree.
            if (!engine.initializer.getSelf().favorites.contains(roomGroup)){
                engine.initializer.getSelf().favorites.add(roomGroup);
            }
            engine.netManager.setFavoriteRoomGroup(roomGroup, true);
            roomGroup.setFavorite(true);
            engine.game.roomLikingUpdatedInPopup(roomGroup);
        }else{
            if (engine.initializer.getSelf().favorites.contains(roomGroup)){
                engine.initializer.getSelf().favorites.remove(roomGroup);
            }
            engine.netManager.setFavoriteRoomGroup(roomGroup, false);
            roomGroup.setFavorite(false);
            engine.game.roomLikingUpdatedInPopup(roomGroup);
        }
        // The like icon is refreshed only after the flag has changed, so it shows the new state.
        updateFavButtonDisplay();


        // Any exception from event tracking is discarded, so a tracking failure cannot undo or
        // interrupt the favourite change already applied.
        try{
            engine.actionResolver.trackEvent("Room Group Popup", "fav: "+roomGroup.getName(), "like: "+roomGroup.isFavorite());
        }catch (Exception e){

        }

    }

    public void updateFavButtonDisplay(){
        // roomGroup may not be set yet if this runs before open, hence the null check; the filled
        // face marks a favourite.
        if (roomGroup != null ) {
            if (!roomGroup.isFavorite()){
                likeButton.setTexture(engine.game.assetProvider.happyFaceEmpty);
            }else{
                likeButton.setTexture(engine.game.assetProvider.happyFace);
            }

        }




    }



    public void onNewRooms(List<RoomCG> rooms, String description){
        // The given list is stored as is and becomes the source for the indices used in
        // updateInput.
        this.rooms = rooms;


        boolean tooMany = false;
        boolean someRooms = false;
        boolean fewRooms = false;
        // The list size selects one of four row-height budgets: more than 10 rooms, 7–10 rooms,
        // 2–6 rooms, or 0–1 rooms.
        if (rooms.size() > 10){
            tooMany = true;
        }else if (rooms.size() > 6){
            someRooms = true;
        }else if (rooms.size() > 1){
            fewRooms = true;
        }



        // compute widths
        float banH = engine.mindim*0.14f;
        // The popup is 94% of the screen width in portrait and half of it in landscape; the image
        // takes 70% or 64% of that width.
        float w = engine.width*0.94f;
        if (engine.landscape){
            w = engine.width*0.5f;
        }

        float imageW = w*0.7f;
        if (engine.landscape){
            imageW = w*0.64f;
        }


        // The group is read again so that the banner, image and description belong to the group
        // this room list was loaded for.
        roomGroup = engine.roomManager.getPopupRoomGroup();

        setBanner(roomGroup.getName() + " Rooms", Colors.get("banner"));
        roomDescriptionLabel.setContent(description);


        hasPic = false;
        if (roomGroup.getFeaturedImage() != null){
            hasPic = true;
        }



        float spacing = engine.mindim*0.07f;

        // In portrait, the image height follows its width (65% of imageW). In landscape it is a
        // fixed 25% of mindim, and it is zero when there is no image, so no space is reserved.
        float pic = imageW*0.65f;
        if (engine.landscape){
            pic = engine.mindim*0.25f;
        }

        float des = engine.mindim*0.17f;
        if (engine.landscape){
            des = engine.mindim*0.12f;
        }

        if (!hasPic){
            pic = 0;
        }


        // rs is the total height given to the room rows. For example, 8 rooms in portrait gives
        // 0.48 × mindim.
        float rs = 0;
        if (tooMany){
            if (engine.landscape) {
                rs = engine.mindim * 0.35f;
            }else{
                rs = engine.mindim * 0.55f;
            }
        }else if (someRooms){
            if (engine.landscape) {
                rs = engine.mindim * 0.3f;
            }else{
                rs = engine.mindim * 0.48f;
            }
        }else if (fewRooms){
            if (engine.landscape) {
                rs = engine.mindim * 0.25f;
            }else{
                rs = engine.mindim * 0.32f;
            }
        }else{
            if (engine.landscape) {
                rs = engine.mindim * 0.2f;
            }else{
                rs = engine.mindim * 0.25f;
            }
        }


        // The popup height is the sum of its stacked sections plus one spacing unit. Banner,
        // image, description, 0.88 spacing and rs are used from the top down, leaving 0.12 spacing
        // below the last row.
        float hi = banH + pic + des + rs + spacing;

        if (engine.landscape) {
            // The vertical position puts 70% of the leftover screen height below the popup, so it
            // sits above centre. For example, a 1280-high screen and a 700-high popup give y =
            // 406.
            currentBounds.set(engine.width*0.25f,((engine.height - hi) * 0.7f), w, hi);
            // bottom
            submit.set(currentBounds.x + currentBounds.width * 0.55f, currentBounds.y + currentBounds.height * 0.01f, currentBounds.width * 0.44f, engine.mindim * 0.1f, false);
        }else{
            currentBounds.set(engine.width*0.03f,((engine.height - hi) * 0.7f), w, hi);

            submit.set(currentBounds.x + currentBounds.width * 0.62f, currentBounds.y + currentBounds.height * 0.01f, currentBounds.width * 0.35f, engine.mindim * 0.1f, false);
        }


        // Here the close button is 1.3 widths from the right edge and the like button 2.75 widths,
        // leaving a 0.45-width gap.
        close.set(currentBounds.x + currentBounds.width * 1f - bHeightTop*1.3f, currentBounds.y + currentBounds.height * 1f - bHeightTop*1.3f, bHeightTop, bHeightTop, true);
        likeButton.set(currentBounds.x + currentBounds.width * 1f - bHeightTop*2.75f, currentBounds.y + currentBounds.height * 1f -bHeightTop*1.3f, bHeightTop, bHeightTop, true);


        // The banner hangs 2.5% of the popup width past the left edge, spans 57% of the width, and
        // overlaps the top edge by 0.07 spacing.
        banner.setBounds(currentBounds.x + currentBounds.width * -0.025f, currentBounds.y + currentBounds.height * 1f - banH - 0.07f*spacing, currentBounds.width * 0.57f, banH);

        if (engine.landscape) {
            // The image is centred horizontally, (w − imageW) / 2 from the left, and starts 0.2
            // spacing below the banner.
            imageBounds.set(currentBounds.x + (w - imageW) * 0.5f, currentBounds.y + (currentBounds.height) - banH - pic - spacing * 0.2f, imageW, pic);
        }else{
            imageBounds.set(currentBounds.x + (w - imageW) * 0.5f, currentBounds.y + (currentBounds.height) - banH - pic - spacing * 0.2f, imageW, pic);
        }


        if (hasPic) {
            // The label is 3% wider than the popup and shifted left by 1.5%, so it overhangs both
            // sides equally.
            roomDescriptionLabel.setPosition(currentBounds.x-currentBounds.width*0.015f, currentBounds.y + (currentBounds.height) - banH - pic - des - spacing * 0.55f);
            roomDescriptionLabel.setSize(currentBounds.width*1.03f, des);
        }else{
            roomDescriptionLabel.setPosition(currentBounds.x-currentBounds.width*0.015f, currentBounds.y + (currentBounds.height) - banH - pic -des - spacing * 0.55f);
            roomDescriptionLabel.setSize(currentBounds.width*1.03f, des);
        }

        close.setWobbleReact(true);
        submit.setWobbleReact(true);



        int i = 0;



        // place the room buttons
        boolean doubleUp = false;
        // With more than four rooms, rooms are laid out two per row.
        if (rooms.size() > 4){
            doubleUp = true;


        }


        // place the room buttons based on size(#rooms);
        float y = currentBounds.y + (currentBounds.height) - banH - pic - des - spacing * 0.88f;

        // With no rooms, this float division gives infinity, but the loop below never runs and
        // render draws nothing. With two per row, an odd count rounds the row count up: 5 rooms
        // give 3 rows of rs / 3.
        float roomButtonH = rs/rooms.size();
        if (doubleUp){
            if (rooms.size()%2 == 0){
                roomButtonH = rs/(rooms.size()/2.0f);
            }else{
                // odd number
                roomButtonH = rs/((rooms.size()+1)/2.0f);
            }
        }


        // c is the first room's name length plus 5, and it sets the label width for every row.
        // Names shorter than 8 characters get the narrowest labels, names shorter than 13 get
        // medium labels, and the default of 18 keeps the widest layout.
        int c = 18;
        if (!rooms.isEmpty() && rooms.get(0) != null){
            c = rooms.get(0).getName().length()+5;
        }


        for (RoomCG room: rooms){

            // y moves down one row for every room in single-column mode, but only before
            // even-indexed rooms in two-per-row mode, so rooms 0 and 1 share a row, 2 and 3 the
            // next, and so on.
            if (doubleUp){
                if (i%2 == 0) {
                    y -= roomButtonH;
                }else{
                    // do nothing
                }
            }else{
                y -= roomButtonH;
            }


            Button b = new Button(engine, 0, 0, 1, 1, false);
            b.setTexture(engine.game.assetProvider.button);
            b.setColor(new Color(0.9f, 0.9f, 0.9f, 1));
            b.setWobbleReact(true);
            b.setSound(engine.game.assetProvider.buttonSound);
            b.setColor(joinGreen);

            Label l = new Label(engine, engine.game.assetProvider.fontMain, engine.game.assetProvider.fontScaleMedium*0.99f);
            l.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall*0.7f);
            l.setColor(Color.DARK_GRAY);
            l.setSingleLine(true);
            l.setCenterVertically(true);
            l.setContent(room.getName() + " (" + room.getUserCount(true) + ")");
            // The defaults put a 30%-wide button at 63% of the popup width with a 57%-wide label.
            // The label starts at xb − 1.04 × lw, here about 3.7% from the left edge.
            float xb = currentBounds.x + currentBounds.width * 0.63f;
            float lw = currentBounds.width * 0.57f;
            float buttonW = currentBounds.width * 0.3f;
            if (c < 13){
                lw = currentBounds.width * 0.37f;
                xb = currentBounds.x + currentBounds.width * 0.49f;
            }else if (c < 18){
                lw = currentBounds.width * 0.47f;
                xb = currentBounds.x + currentBounds.width * 0.55f;
            }

            // two buttons per row

            if (doubleUp){
                // Two per row, each column gets a narrower label and a button 13% wide, at 35% of
                // the width for even indices and 85% for odd ones.
                lw =  currentBounds.width * 0.33f;
                buttonW =  currentBounds.width * 0.13f;

                if (i%2 == 0) {
                    xb = currentBounds.x + currentBounds.width * 0.35f;
                }else{
                    xb = currentBounds.x + currentBounds.width * 0.85f;
                }

            }

            float xl = xb-(lw*1.04f);
            // The button fills 90% of its row but is capped at 7% of mindim. For example, 8 rooms
            // in portrait give rows of 0.12 × mindim, so the cap gives 0.07 × mindim.
            float itemH = roomButtonH*0.9f;
            if (itemH > engine.mindim*0.07f){
                itemH = 0.07f*engine.mindim;
            }
            if (doubleUp){
                if (itemH > engine.mindim*0.09f){
                    itemH = 0.09f*engine.mindim;
                }
            }
            // The third argument is the button width, set from buttonW. The button is centred
            // vertically in its row.
            b.set(xb, y + (0.5f)*roomButtonH - itemH*0.5f,buttonW, itemH, false);
            b.setWobbleReact(true);

            // The label is 95% of the button's height and is centred on the same row midline.
            itemH = itemH*0.95f;

            l.setPosition(xl, y + (0.5f)*roomButtonH - itemH*0.5f);
            l.setSize(lw, itemH);


            b.setLabel("Join");
            // Each label and button is appended in room order, keeping both lists aligned with
            // rooms for updateInput.
            roomNameLabels.add(l);

            roomButtons.add(b);
            i++;

        }

        // The like icon is refreshed here because the group may have changed since init.
        updateFavButtonDisplay();
    }



}
