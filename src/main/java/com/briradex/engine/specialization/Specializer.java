/*
 * Holds the app-wide color palette and store and share links. The constructor fills fixed theme
 * colors. `init` needs the engine's `actionResolver` and builds the rating links from the package
 * name. It then loads two color lists from internal text files, one hex color per line, and
 * reverses the background list half the time. The getters return a fixed fallback color when a
 * list is missing or empty. `fadedFavColor` and `userCountTileColor` are static, so each new
 * instance overwrites them for every user.
 */
package com.briradex.engine.specialization;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.constants.Constants;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Specializer {
    List<Color> colors;
    public List<Color> specializedColors;
    EngineController game;
    /**
     * Drives both the chance of reversing the list and `getRandomColor`;
     * `setColorsBasedOnStateSeed` can reseed it.
     */
    Random generator;
    public Color primaryThemeColor;
    public Color secondaryThemeColor;
    public Color tertiaryThemeColor;
    public Color softXColor;
    public Color vipYellow;
    public Color defaultBGColor;
    public Color darkGreyFontColor;
    public Color messageDarkGreyFontColor;
    public Color subMessageDarkGreyFontColor;
    public TextureRegion icon;
    public Color popoverTileColor;
    public Color popoverPostColor;
    public Color popoverResponseColor;
    public Color popoverPrivateMessage;
    public Color popoverLikedColor;
    public Color popoverGiftVipColor;
    public Color popoverFriendedColor;
    public Color settingsSlideColor;
    public Color favPostSectionColor;
    public Color favTileSectionColor;
    public static Color fadedFavColor;
    public static Color userCountTileColor;
    public Color tileLikeCountColor;
    public Color grayBgColor;

    /**
     * Random value from 0 to 998, fixed once per `init`, mixed into the state seed so the colors
     * differ between sessions.
     */
    int colorSeedOffset;
    public String packageName;
    public String deeplinkForRating;
    public String linkForRating;
    public String marketBuild;
    public String linkForSharing;

    public Specializer(EngineController engine) {
        game = engine;
        generator = new Random();
        primaryThemeColor = Color.valueOf("f5f5f5");
        secondaryThemeColor = Color.valueOf("2fadf8");
        tertiaryThemeColor = Color.valueOf("fc507d");
        softXColor = Color.valueOf("fc6c6c");
        vipYellow = Color.valueOf("ffcb00");
        defaultBGColor = new Color(0.1f, 0.46f, 0.75f, 1f);
        darkGreyFontColor = new Color(0.1f, 0.1f, 0.1f, 1f);
        messageDarkGreyFontColor = new Color(0.35f, 0.35f, 0.35f, 1f);
        subMessageDarkGreyFontColor = new Color(0.4f, 0.4f, 0.4f, 1f);

        //stuff for popovers:
        fadedFavColor = new Color(1, 1, 1, 0.35f);
        userCountTileColor =  new Color(Color.valueOf("d9fca8"));
        popoverTileColor = Color.valueOf("32de83");
        popoverPostColor = Color.valueOf("32de83");
        popoverResponseColor = Color.valueOf("32de83");
        popoverPrivateMessage = Color.valueOf("31e1df");
        popoverLikedColor = Color.valueOf("dfe147");
        popoverGiftVipColor = Color.valueOf("902ed8");
        popoverFriendedColor = Color.valueOf("e59acc");

        settingsSlideColor = Color.valueOf("3199e6");
        favPostSectionColor = Color.valueOf("10daff");
        favTileSectionColor = Color.valueOf("0ff1b4");
        tileLikeCountColor = Color.valueOf("f6ff00");
        grayBgColor = new Color(Color.valueOf("4e4e4e"));
    }

    /**
     * Must run before any getter that reads the lists; until then `colors` is null and
     * `getColorListSize` would throw.
     */
    public void init() {
        packageName = game.actionResolver.getAndroidPackageName();
        linkForSharing = Constants.getSharingLink();
        deeplinkForRating = "market://details?id=" + packageName;
        linkForRating = "https://play.google.com/store/apps/details?id=" + packageName;
        marketBuild = "google_play";

        // Drawn before the lists load, so the seed offset never depends on the file contents.
        colorSeedOffset = generator.nextInt(999);
        colors = new ArrayList<Color>();
        specializedColors = new ArrayList<Color>();
        readBGColorFile();
        readSpecializedColorFile("00-Colors-01");
        randomlyFlipColorOrder();
    }

    public void readBGColorFile() {
        FileHandle file = Gdx.files.internal("data/colors/bgColors.txt");
        // Any read failure is only printed, so a missing file leaves the list empty or partly
        // filled and the getters fall back.
        try (BufferedReader br = new BufferedReader(file.reader())) {
            String line;
            int count = 0;
            while ((line = br.readLine()) != null) {
                // Starts at 1, so the first line gets id 1.
                count++;
                makeColor(line, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void readSpecializedColorFile(String fileName) {
        SmartLog.logMethod();
        String fullPath = "data/colors/" + fileName + ".txt";
        FileHandle file = Gdx.files.internal(fullPath);
        // Only logs; the read below is tried even when this is false, and its failure is caught.
        SmartLog.log("color file exists? " + file.exists());
        try (BufferedReader br = new BufferedReader(file.reader())) {
            String line;
            int count = 0;
            while ((line = br.readLine()) != null) {
                count++;
                makeSpecializedColor(line, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void makeColor(String hex, int id) {
        // Appends an opaque alpha byte so six-digit hex lines become full RGBA colors.
        colors.add(new Color(Color.valueOf(hex + "FF")));
    }

    public void makeSpecializedColor(String hex, int id) {
        specializedColors.add(new Color(Color.valueOf(hex + "FF")));
    }

    /**
     * Returns the list's own instance, so a caller that changes it changes the entry for later
     * calls. The fallback is a fresh object each time.
     */
    public Color getRandomColor() {
        if(colors == null) {
            return new Color(0.8f, 0.3f, 0.0f, 1f);
        } else if (colors.size() < 1) {
            return new Color(0.8f, 0.3f, 0.0f, 1f);
        }
        return colors.get(generator.nextInt(colors.size()));
    }

    /**
     * An index at or past the end wraps to the first entry: with 5 entries, 7 returns entry 0.
     * Callers must pass a non-negative index.
     */
    public Color getSpecializedColor(int value) {
        if(specializedColors == null) {
            return new Color(0.8f, 0.3f, 0.0f, 1f);
        } else if (specializedColors.size() < 1) {
            return new Color(0.8f, 0.3f, 0.0f, 1f);
        }
        if(value >= specializedColors.size()) {
            return specializedColors.get(0);
        }
        return specializedColors.get(value);
    }

    /**
     * Same clamping as `getSpecializedColor`, but over the background list, whose order may have
     * been reversed in `init`.
     */
    public Color getOrderedColor(int value) {
        if(colors == null) {
            return new Color(0.8f, 0.3f, 0.0f, 1f);
        } else if (colors.size() < 1) {
            return new Color(0.8f, 0.3f, 0.0f, 1f);
        }
        if(value >= colors.size()) {
            return colors.get(0);
        }
        return colors.get(value);
    }

    public int getColorListSize() {
        return colors.size();
    }

    public void randomlyFlipColorOrder() {
        // With a 50% chance, index 0 in `getOrderedColor` gives either the first or the last line
        // of the file.
        boolean flip = generator.nextBoolean();
        if(flip) {
            Collections.reverse(colors);
        }
    }

    public void setColorsBasedOnStateSeed() {
        // Ordinal 2 with offset 500 gives seed 502. The same state then repeats the same
        // `getRandomColor` picks within a session, though not across sessions. Calling this before
        // `init` uses offset 0.
        generator.setSeed(game.state.stateType.ordinal() + colorSeedOffset);
    }


    public Color getDefaultBGColor() {
        return defaultBGColor;
    }

    public boolean shouldRenderChristmas() {
        return false;
    }
}
