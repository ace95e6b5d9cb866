/*
 * Shows a popup where the user ticks one of the supported languages in a two-column grid of labels
 * and checkboxes. Ticking a box applies that language at once through the language manager, so the
 * interface previews it, but only the save button persists it and raises an alert. The close
 * button and the back press both restore the language recorded when the popup opened. init builds
 * the widgets once, open lays them out and finds the ticked row, and input handling and rendering
 * work through index-parallel lists of languages, checkboxes and labels.
 */
package com.drarora.ui.fragments;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Colors;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.briradex.engine.EngineController;
import com.briradex.engine.LanguageManager;
import com.briradex.engine.SmartLog;
import com.briradex.engine.ui.base.PopupFragmentBase;
import com.briradex.engine.ui.element.Button;
import com.briradex.engine.ui.element.Label;

import java.util.ArrayList;
import java.util.List;

public class LanguagePickerListFragment extends PopupFragmentBase {

    Button yep;
    Button close;
    /**
     * Index of the ticked row into languages, langCheckboxes and langLabels; open, the checkbox
     * handler and updateCheckboxes all read or set it.
     */
    int currentlySelectedIndex;
    List<LanguageManager.Language> languages;
    List<Button> langCheckboxes;
    List<Label> langLabels;
    Label titleLabel;
    /**
     * Language in effect when the popup opened; close and back use it to undo any preview.
     */
    LanguageManager.Language languageAtOpen;

    public LanguagePickerListFragment(EngineController engine, EngineController.FragmentStateType id) {
        super(engine, id);
    }

    @Override
    public void init() {
        super.init();

        // The loop below builds one label and one checkbox per entry here, in the same order, so a
        // single index addresses all three lists.
        languages = engine.languageManager.getSupportedLanguages();
        langLabels = new ArrayList<Label>();
        langCheckboxes = new ArrayList<Button>();

        titleLabel = new Label(engine,engine.game.assetProvider.fontMain, 0.99f *engine.game.assetProvider.fontScaleMedium);
        titleLabel.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall *0.70f);
        titleLabel.setColor(Color.WHITE);
        titleLabel.setSingleLine(false);
        titleLabel.setAlign(Align.center);
        titleLabel.setContent(engine.languageManager.getLang("POPUP_PICK_LANGUAGE"));

        // open replaces these unit bounds at the origin with the real layout.
        yep = new Button(engine, 0, 0, 1, 1, false);
        yep.setTexture(engine.game.assetProvider.buttonShaded);
        yep.setColor(Colors.get("buttonBlue"));
        yep.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.00f));
        yep.setWobbleReact(true);
        yep.setTextAlignment(Align.center);
        yep.setLabel(engine.languageManager.getLang("GENERAL_SAVE"));
        yep.setSound(engine.game.assetProvider.buttonSound);

        close = new Button(engine, 0, 0, 1, 1, true);
        close.setTexture(engine.game.assetProvider.xmark);
        close.setWord("Close");
        close.setColor(new Color(1,1,1,1.00f));
        close.setColorDepressed(new Color(0.35f,0.35f,0.35f,1.00f));
        close.setWobbleReact(true);
        close.setSound(engine.game.assetProvider.buttonSound);

        for (LanguageManager.Language language : languages) {

            Button check = new Button(engine, 0, 0, 1, 1, false);
            check.setTexture(engine.game.assetProvider.checkNo);
            check.setColor(new Color(0.9f,0.9f,0.9f,1.00f));
            check.setWobbleReact(true);
            // The label is empty because the language name is drawn by the matching Label, not by
            // the button.
            check.setLabel("");
            check.setSound(engine.game.assetProvider.buttonSound);

            Label lang = new Label(engine,engine.game.assetProvider.fontMain, 0.99f* engine.game.assetProvider.fontScaleMedium);
            lang.setMinFontScale(engine.game.assetProvider.fontScaleXXSmall *0.70f);
            lang.setColor(Color.WHITE);
            lang.setSingleLine(false);
            lang.setAlign(Align.right);
            lang.setCenterVertically(true);
            lang.setContent(language.getSelfName());
            langLabels.add(lang);

            langCheckboxes.add(check);
        }

    }

    @Override
    public void open(boolean animate) {
        super.open(animate);

        float closeHeight = engine.mindim * 0.078f;
        float checkSize = engine.mindim * 0.05f;

        // The popup spans 90% of the width and 58% of the height, starting 5% from the left and
        // 22% from the bottom; the later layout fractions are relative to this rectangle.
        currentBounds.set(engine.width*0.05f, engine.height*0.22f,
                engine.width*0.90f, engine.height*0.58f);

        // The save button starts at 30% and is 40% wide, so it is centered horizontally.
        yep.set(currentBounds.x +  currentBounds.width*0.30f, currentBounds.y +  currentBounds.height*0.07f, currentBounds.width*0.4f,engine.mindim*0.10f,false);

        close.set(currentBounds.x + currentBounds.width*1.00f - closeHeight, currentBounds.y + currentBounds.height*1.00f - closeHeight*0.95f, closeHeight*0.90f, closeHeight*0.90f,true );


        // Two languages per row, an odd last one on a row of its own: 45% of the popup height split
        // over the rows. With 6 languages and a 500px popup, each row is 225/3 = 75px. An empty
        // list divides by zero.
        float languageHeight = (currentBounds.height*0.45f)/((languages.size()+1)/2);
        float langY = currentBounds.y + currentBounds.height*0.6f;

        // two columns; a row is finished after each odd index
        int index = 0;
        for (LanguageManager.Language language : languages) {

            // The checkbox x is 43% or 89% across the popup; the label, 35% wide, sits to its left
            // and ends 5% of its width before the box. With a 1000px-wide popup, the left box sits
            // at 430 and its label spans 62.5 to 412.5.
            float leftX = currentBounds.x + currentBounds.width*0.43f;
            float rightX = currentBounds.x + currentBounds.width*0.89f;
            float x = index % 2 == 1 ? rightX : leftX;
            float labelWidth = currentBounds.width*0.35f;
            float labelHeight = languageHeight;

            Label label = langLabels.get(index);

            label.setPosition(x-labelWidth*1.05f, langY);
            label.setSize(labelWidth,labelHeight*1f);

            Button check = langCheckboxes.get(index);

            // Centers the box vertically in its row: row bottom plus half the row height, less
            // half the box size.
            check.set(x, labelHeight*0.5f + langY - checkSize*0.5f, checkSize, checkSize, true);
            check.setWobbleReact(true);

            // Identity comparison; if no entry matches, the index keeps its previous value, which
            // starts at 0.
            if(language == engine.languageManager.getCurrentLanguage()) {
                currentlySelectedIndex = index;
            }

            // The row moves down only after the right-hand entry, so indices 0 and 1 share a row,
            // and 2 and 3 share the next.
            langY = index % 2 == 1 ?  langY - languageHeight : langY;
            index ++;
        }

        titleLabel.setSize(currentBounds.width*0.80f,currentBounds.height*0.13f);
        titleLabel.setPosition(currentBounds.x + currentBounds.width*0.1f, currentBounds.y + currentBounds.height*.77f);

        close.setWobbleReact(true);
        yep.setWobbleReact(true);


        // Recorded only while the inherited opening flag is set, so calls to open while that flag
        // is clear leave the language to restore unchanged.
        if(opening) {
            languageAtOpen = languages.get(currentlySelectedIndex);
        }

        updateCheckboxes();
    }

    /**
     * Resets every box to unchecked and then checks the selected one, so exactly one box shows as
     * ticked; an empty list makes the get throw.
     */
    private void updateCheckboxes() {
        for (Button check : langCheckboxes) {
            check.setTexture(engine.game.assetProvider.checkNo);
        }

        Button check = langCheckboxes.get(currentlySelectedIndex);
        check.setTexture(engine.game.assetProvider.checkYes);
    }

    @Override
    public boolean onBackPressed(){
        // Reverts a previewed language before the base class handles the back press.
        if(engine.languageManager.getCurrentLanguage() != languageAtOpen) {
            engine.languageManager.onUserSetsLang(languageAtOpen);
        }

        return super.onBackPressed();
    }

    @Override
    public void render(SpriteBatch batch, float delta){
        super.render(batch,delta);

        // All widgets draw inside one begin/end pair; the title and close button come last, so
        // they appear on top of the grid.
        batch.begin();
        batch.setColor(1,1,1,0.70f);

        batch.setColor(1, 1, 1, 0.70f);

        // fontMain is shared through the asset provider, so its color and scale are reset before
        // each group is drawn, and it is left at the extra-large scale on exit.
        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);

        yep.render(batch, delta);
        yep.renderTextLabel(batch, engine.game.assetProvider.fontMain, 0.8f *engine.game.assetProvider.fontScaleMedium, 1 , delta);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);

        for (Button c : langCheckboxes) {
            c.render(batch, delta);
        }

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleSmall);
        for (Label lab : langLabels) {
            lab.render(batch,delta,1f);
        }

        titleLabel.render(batch, delta, 1f);

        close.render(batch, delta);

        engine.game.assetProvider.fontMain.setColor(1, 1, 1, 1);
        engine.game.assetProvider.fontMain.getData().setScale(engine.game.assetProvider.fontScaleXLarge);

        batch.end();
    }

    @Override
    public void updateInput(float delta) {
        super.updateInput(delta);

        boolean unhandled = true;


        // The close button takes priority; when it is pressed, the checkboxes and save button are
        // not examined this frame.
        if (close.checkInputWide()) {
            SmartLog.log("LangPicker close button pressed");
            SmartLog.log("current lang: " + engine.languageManager.getCurrentLanguage().name());
            SmartLog.log("orig lang: " + languageAtOpen.name());
            if(engine.languageManager.getCurrentLanguage() != languageAtOpen) {
                engine.languageManager.onUserSetsLang(languageAtOpen);
            }
            close();
            unhandled = false;
        }


        if (unhandled) {

            // Scans every checkbox with the wider hit test; if several report input, the last one
            // wins.
            int selected = -1;
            int index = 0;
            for (Button check : langCheckboxes) {
                if (check.checkInputWide(3f,1.4f)) {
                    selected = index;
                }
                index++;
            }

            if(selected > -1) {
                currentlySelectedIndex = selected;
                // Applies the language immediately as a preview; nothing is persisted until save.
                engine.languageManager.onUserSetsLang(languages.get(currentlySelectedIndex));

                updateCheckboxes();
            }

            if (unhandled && yep.checkInput()) {
                // Persists the previewed language; the alert text is looked up after the switch,
                // so it appears in the new language.
                engine.languageManager.persistCurrentLang();

                engine.alertManager.alert(engine.languageManager.getLang("ALERT_LANGUAGE_UPDATED"));

                close();
            }
        }

    }

}
