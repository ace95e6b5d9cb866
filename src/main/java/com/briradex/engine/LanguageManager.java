/*
 * Holds the app's UI strings under keys such as ALERT_JOINED_ROOM and decides which language
 * supplies them. There is a built-in English table and one active table, which is either that same
 * English table or a translation read from a text file under data/lang. The constructor fills the
 * lookup maps and the English table, then calls init(ENGLISH). After that, init swaps in another
 * language, and getLang resolves each key against the active table, falling back per key to
 * English and then to an empty string. checkLangPopup makes the startup choice: a language code
 * saved in libGDX preferences is applied at once; otherwise the device language and country decide
 * whether a language-pick fragment opens to offer one alternative.
 */
package com.briradex.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LanguageManager {

    /**
     * Each constant carries a display name, returned by getSelfName, and a three-letter lowercase
     * code. That code is matched against the device language code and stored as the saved
     * preference. Translation file names come from name() instead, so SPANISH reads spanish.txt,
     * not spa.txt.
     */
    public enum Language {
        ENGLISH("English", "eng"),
        SPANISH("Español", "spa"),
        GERMAN("Deutsche", "deu"),
        FRENCH("Français", "fra"),
        PORTUGUESE("Português", "por"),
        ITALIAN("Italiano", "ita"),
        ARABIC("Arabish", "ara"),
        HINDI("Hindee", "hin"),
        TAGALOG("Tagalog", "tgl"),
        INDONESIAN("Indonesian", "ind"),
        DUTCH("Nederlands", "nld"),
        URDU("Urdu", "urd"),
        FINNISH("Suomi", "fin");

        private final String selfName;
        private final String isoCode;

        Language(String selfName, String isoCode) {
            this.selfName = selfName;
            this.isoCode = isoCode;
        }

        public String getSelfName() {
            return selfName;
        }

        public String getIsoCode() {
            return isoCode;
        }
    }

    /**
     * Set to ENGLISH by the constructor and changed in this class only by init. isEnglish,
     * getCurrentLanguage and persistCurrentLang read it.
     */
    Language currentLanguage;
    /**
     * The single language the pick popup offers. checkLangPopup sets it just before opening
     * LANGUAGE_PICK and nothing here clears it, so it keeps the most recent offer.
     */
    private Language overlayAlternativeLanguage;

    /**
     * Filled by initEnglish in the constructor. It serves as getLang's fallback for any key that
     * is missing or empty in the active table.
     */
    Map<String, String> englishLanguageMap = new ConcurrentHashMap<String, String>();
    /**
     * The active table. For English it is the very same object as englishLanguageMap; otherwise it
     * is a fresh map that init creates and readLanguageFile fills. Because init replaces the
     * reference, code holding an older reference keeps reading the previous table.
     */
    Map<String, String> localeLanguageMap = new ConcurrentHashMap<String, String>();

    /**
     * Used as a set of three-letter country codes: only containsKey is called on it and every
     * value is true. A device whose language is eng in one of these countries gets no popup.
     */
    public  Map<String, Boolean> englishCountryIsoMap = new ConcurrentHashMap<String, Boolean>();
    /**
     * Maps a language code to its constant for each language the app offers. getSupportedLanguages
     * lists its values, and checkLangPopup only applies or offers languages found here, so an enum
     * constant not registered below can never be matched from a code.
     */
    Map<String, LanguageManager.Language> supportedLangIsos = new ConcurrentHashMap<String, LanguageManager.Language>();
    /**
     * Maps a country code to the language offered when the device language is English in a
     * non-English country, or when the device language is not supported.
     */
    Map<String, Language> countryDominantLangIsoMap = new ConcurrentHashMap<String, Language>();

    /**
     * Supplies deviceLangIso, deviceCountryIso and game, which checkLangPopup and onUserSetsLang
     * rely on.
     */
    EngineController engine;

    public LanguageManager(EngineController engineController) {

        // Keys are the constants' own isoCode fields, so a code read from preferences or from the
        // device maps straight back to its constant.
        supportedLangIsos.put(Language.ENGLISH.isoCode, Language.ENGLISH);
        supportedLangIsos.put(Language.SPANISH.isoCode, Language.SPANISH);
        supportedLangIsos.put(Language.GERMAN.isoCode, Language.GERMAN);
        supportedLangIsos.put(Language.ARABIC.isoCode, Language.ARABIC);
        supportedLangIsos.put(Language.HINDI.isoCode, Language.HINDI);
        supportedLangIsos.put(Language.TAGALOG .isoCode, Language.TAGALOG);
        supportedLangIsos.put(Language.INDONESIAN.isoCode, Language.INDONESIAN);
        supportedLangIsos.put(Language.PORTUGUESE.isoCode, Language.PORTUGUESE);
        supportedLangIsos.put(Language.URDU.isoCode, Language.URDU);
        supportedLangIsos.put(Language.FRENCH.isoCode, Language.FRENCH);
        supportedLangIsos.put(Language.ITALIAN.isoCode, Language.ITALIAN);
        supportedLangIsos.put(Language.FINNISH.isoCode, Language.FINNISH);

        // Lowercase three-letter codes, the same form checkLangPopup compares with
        // engine.deviceCountryIso. Map lookups are case-sensitive, so a differently cased device
        // code would not match.
        englishCountryIsoMap.put("usa", true);
        englishCountryIsoMap.put("gbr", true);
        englishCountryIsoMap.put("zaf", true);
        englishCountryIsoMap.put("aus", true);
        englishCountryIsoMap.put("nzl", true);
        englishCountryIsoMap.put("can", true);

        // Many countries can share one language. Keys here are country codes, so the same three
        // letters can mean a country here and a language in supportedLangIsos without clashing.
        countryDominantLangIsoMap.put("usa", Language.ENGLISH);
        countryDominantLangIsoMap.put("esp", Language.SPANISH);
        countryDominantLangIsoMap.put("mex", Language.SPANISH);
        countryDominantLangIsoMap.put("col", Language.SPANISH);
        countryDominantLangIsoMap.put("arg", Language.SPANISH);
        countryDominantLangIsoMap.put("chl", Language.SPANISH);

        countryDominantLangIsoMap.put("deu", Language.GERMAN);

        countryDominantLangIsoMap.put("dza", Language.ARABIC);
        countryDominantLangIsoMap.put("bhr", Language.ARABIC);
        countryDominantLangIsoMap.put("com", Language.ARABIC);
        countryDominantLangIsoMap.put("dji", Language.ARABIC);
        countryDominantLangIsoMap.put("egy", Language.ARABIC);
        countryDominantLangIsoMap.put("irq", Language.ARABIC);
        countryDominantLangIsoMap.put("jor", Language.ARABIC);
        countryDominantLangIsoMap.put("kwt", Language.ARABIC);
        countryDominantLangIsoMap.put("lbn", Language.ARABIC);
        countryDominantLangIsoMap.put("lby", Language.ARABIC);
        countryDominantLangIsoMap.put("mar", Language.ARABIC);
        countryDominantLangIsoMap.put("mrt", Language.ARABIC);
        countryDominantLangIsoMap.put("omn", Language.ARABIC);
        countryDominantLangIsoMap.put("pse", Language.ARABIC);
        countryDominantLangIsoMap.put("qat", Language.ARABIC);
        countryDominantLangIsoMap.put("sau", Language.ARABIC);
        countryDominantLangIsoMap.put("som", Language.ARABIC);
        countryDominantLangIsoMap.put("sdn", Language.ARABIC);
        countryDominantLangIsoMap.put("syr", Language.ARABIC);
        countryDominantLangIsoMap.put("tun", Language.ARABIC);
        countryDominantLangIsoMap.put("are", Language.ARABIC);
        countryDominantLangIsoMap.put("yem", Language.ARABIC);

        countryDominantLangIsoMap.put("ind", Language.HINDI);

        countryDominantLangIsoMap.put("phl", Language.TAGALOG);

        countryDominantLangIsoMap.put("idn", Language.INDONESIAN);

        countryDominantLangIsoMap.put("prt", Language.PORTUGUESE);

        countryDominantLangIsoMap.put("fra", Language.FRENCH);

        countryDominantLangIsoMap.put("ita", Language.ITALIAN);

        countryDominantLangIsoMap.put("pak", Language.URDU);

        countryDominantLangIsoMap.put("fin", Language.FINNISH);


        // The English table is filled before init, so it already holds text when init makes it the
        // active table. After init(ENGLISH), localeLanguageMap and englishLanguageMap are one
        // object until another language is chosen.
        engine = engineController;
        initEnglish(englishLanguageMap);
        init(Language.ENGLISH);
    }

    public void init(Language language) {

        // A fresh map is needed before any file is read. readLanguageFile clears whatever
        // localeLanguageMap points to, and without this step it would wipe the English fallback
        // table it may still alias.
        localeLanguageMap = new ConcurrentHashMap<String, String>();

        // Reset first so that a null argument ends in English rather than leaving the previous
        // language in place.
        currentLanguage = Language.ENGLISH;

        if(language != null) currentLanguage = language;

        // English needs no file: the built-in table becomes the active one directly.
        if(currentLanguage == Language.ENGLISH) {

            localeLanguageMap = englishLanguageMap;

        } else {

            //reading currentLanguage from lang file
            try {

                // SPANISH becomes spanish.txt, opened as data/lang/spanish.txt. A missing or
                // unreadable file is already caught inside readLanguageFile, which leaves the
                // table empty or partial; getLang then falls back to English key by key.
                readLanguageFile(currentLanguage.name().toLowerCase() + ".txt", currentLanguage);
            } catch(Exception e) {

                //read error, fall back to english
                SmartLog.logError(e);
                localeLanguageMap = englishLanguageMap;
            }
        }
    }

    /**
     * Resolves a key in three steps: the active table, then the English table when the first value
     * is missing or empty, then the empty string. Example: with Spanish loaded and a file lacking
     * ALERT_GIFT_SENT, the result is the English Gift sent!. A key found in neither table returns
     * an empty string, never null. The key itself must not be null, since ConcurrentHashMap.get
     * throws on a null key.
     */
    public String getLang(String key){

        String lang = localeLanguageMap.get(key);
        if(lang == null) {

            lang = englishLanguageMap.get(key);

        } else {

            // An empty string in the active table counts as missing, so the English text is used
            // instead.
            if(lang.length() < 1) lang = englishLanguageMap.get(key);
        }

        // Neither table has the key, so callers always receive a non-null string.
        if(lang == null) lang = "";

        return lang;
    }

    /**
     * An identity comparison is enough because each enum constant exists only once.
     */
    public boolean isEnglish() {

        if(currentLanguage == Language.ENGLISH) return true;

        return false;
    }

    /**
     * Applies the pick at once, then lets the game refresh for the new strings. It does not save
     * the choice: only persistCurrentLang writes prefLangIso, so without that call checkLangPopup
     * decides again from the device settings.
     */
    public void onUserSetsLang(Language language) {

        init(language);
        engine.game.onUserResetsLang();
    }

    /**
     * Stores the current code, for example spa for SPANISH, under prefLangIso. flush writes it out
     * to the preferences store, where getPrefferedLangIso and checkLangPopup read it back.
     */
    public void persistCurrentLang() {

        Preferences prefs = Gdx.app.getPreferences("UsLaPrefs.prefs");
        prefs.putString("prefLangIso", currentLanguage.isoCode);
        prefs.flush();
    }

    /**
     * Reads prefLangIso from the same preferences file that persistCurrentLang writes. libGDX
     * returns an empty string for a key never stored, which checkLangPopup treats as no saved
     * choice.
     */
    public String getPrefferedLangIso() {

        Preferences prefs = Gdx.app.getPreferences("UsLaPrefs.prefs");
        return prefs.getString("prefLangIso");
    }

    /**
     * Chooses between applying a saved language and offering one alternative. With a saved code it
     * only calls init and opens nothing. Without one, it never changes the current language
     * itself; at most it stores an offer in overlayAlternativeLanguage and opens LANGUAGE_PICK.
     * engine.deviceLangIso and engine.deviceCountryIso must be non-null, or equals, containsKey or
     * get will throw.
     */
    public void checkLangPopup() {

        boolean langAlreadySet = false;

        LanguageManager.Language lang = null;

        String prefferedLang = getPrefferedLangIso();
        if(prefferedLang != null && prefferedLang.length() > 0) {

            // An unregistered saved code gives null here, and init(null) then settles on English,
            // again with no popup. Example: spa gives SPANISH; any code missing from
            // supportedLangIsos gives English.
            lang = supportedLangIsos.get(prefferedLang);
            langAlreadySet = true;
        }

        if(!langAlreadySet) {

            // Example: language eng with country mex finds SPANISH in the country map and offers
            // it. With country gbr the country is in englishCountryIsoMap and nothing happens. An
            // English device in a country found in neither map also gets no popup.
            if(engine.deviceLangIso.equals("eng")) {

                if(!englishCountryIsoMap.containsKey(engine.deviceCountryIso)) {

                    //english device in a non-english country: check for the country's dominant lang
                    lang = countryDominantLangIsoMap.get(engine.deviceCountryIso);
                    if(lang != null) {

                        //check if our app supports this lang
                        if(supportedLangIsos.containsKey(lang.isoCode)) { //show popup, this user is in a non-english country

                            // The offer is stored before LANGUAGE_PICK opens, so it is already in
                            // place by the time the fragment is shown.
                            setOverlayAlternativeLanguage(lang);

                            engine.game.openFragment(EngineController.FragmentStateType.LANGUAGE_PICK, false);
                        }
                    }
                }

            } else {

                // A supported device language is offered directly, whatever the country. Example:
                // deu offers GERMAN in any country.
                if(supportedLangIsos.containsKey(engine.deviceLangIso)) {

                    //show popup offering the device lang
                    setOverlayAlternativeLanguage(supportedLangIsos.get(engine.deviceLangIso));
                    engine.game.openFragment(EngineController.FragmentStateType.LANGUAGE_PICK, false);

                } else {

                    //check for dominant lang for this country
                    lang = countryDominantLangIsoMap.get(engine.deviceCountryIso);
                    // Example: an unsupported device language in country fra falls back to FRENCH,
                    // and in usa the country map offers ENGLISH. A country absent from the map
                    // gives null and no popup.
                    if(lang != null) {

                        //check if our app supports this lang
                        if(supportedLangIsos.containsKey(lang.isoCode)) {

                            setOverlayAlternativeLanguage(lang);

                            engine.game.openFragment(EngineController.FragmentStateType.LANGUAGE_PICK, false);
                        }
                    }
                }
            }

        } else {

            // The only branch here that calls init: a saved choice is applied without asking the
            // user.
            init(lang);
        }
    }

    public void setOverlayAlternativeLanguage(Language overlayAlternativeLanguage) {
        this.overlayAlternativeLanguage = overlayAlternativeLanguage;
    }

    public Language getOverlayAlternativeLanguage() {
        return overlayAlternativeLanguage;
    }

    /**
     * Builds a new list on each call, so callers can change it without touching the registry. Its
     * order is the ConcurrentHashMap's iteration order, not the enum's declaration order.
     */
    public List<Language> getSupportedLanguages() {

        List<Language> supportedLanguages = new ArrayList<Language>();
        supportedLanguages.addAll(supportedLangIsos.values());

        return supportedLanguages;
    }

    public Language getCurrentLanguage() {
        return currentLanguage;
    }

    /**
     * Fills localeLanguageMap from data/lang/ plus the given name among the app's internal files.
     * It clears whatever map that field currently points to, so callers must first point the field
     * at a fresh map, as init does. Parse failures are caught and logged here and never reach the
     * caller.
     */
    public void readLanguageFile(String file, Language language) {

        FileHandle fileHandle = Gdx.files.internal("data/lang/" + file);
        localeLanguageMap.clear();

        // Read errors stop parsing where they happen, and the pairs already stored stay in the
        // map; the reader is closed either way.
        try (BufferedReader bufferedReader = new BufferedReader(fileHandle.reader())) {

            // key starts out empty and then holds the last key line read, so each value line is
            // stored under the key line read just before it.
            String line, key = "";
            int numLineRead = 0;

            // non-empty lines alternate: key, then translated text
            while ((line = bufferedReader.readLine()) != null) {

                // Trimmed for the blank check and the keys only: a translated value keeps its
                // leading and trailing spaces, like the English " added as a friend.".
                String value = line;
                line = line.trim();

                // Blank and whitespace-only lines are skipped and not counted, so spacing between
                // pairs does not shift the pairing.
                if (line.length() > 0 && !line.equals("\n")) {

                    numLineRead++;

                    if(line.equals(line.toUpperCase())) {

                    } else {

                    }

                    // Odd counts are keys and even counts are values. Example: the lines A, blank,
                    // B, C, D store A to B and C to D, while a trailing key with no value stores
                    // nothing. A single missing line swaps the roles of every later line.
                    if((numLineRead % 2) == 1) {

                        // The key is stored trimmed, so spaces around a key in the file do not
                        // become part of it.
                        key = line;

                        SmartLog.log("key:" + line);

                    } else {

                        SmartLog.log("lang:" + line);

                        // A repeated key replaces its earlier value. Each value is one physical
                        // line, so a backslash followed by n in the file stays as those two
                        // characters and does not become a line break.
                        localeLanguageMap.put(key, value);
                    }
                }
            }

        } catch(Exception e) {

            SmartLog.logError("lang file read error", e);
        }

        // Logs one known key as a check on the result; through getLang it shows the English text
        // if the file lacked that key.
        SmartLog.log("LanguageManger finished, ALERT_ROOM_FULL_AUTO: " + getLang("ALERT_ROOM_FULL_AUTO"));
    }

    /**
     * Static and taking a raw Map, so any map can be filled. It clears the map first, so calling
     * it again resets the map to exactly these entries, and a key put twice keeps its later value.
     */
    public static void initEnglish(Map langMap) {

        langMap.clear();

        // Keys are grouped by area prefix, such as ALERT_, POPUP_, MENU_ and PREF_. A translation
        // file must use the same key text for getLang to find its value.
        langMap.put("ALERT_ROOM_FULL_AUTO", "Room full, attempting to join another room in group...");
        langMap.put("ALERT_ROOM_FULL_MANUAL", "Room is full, can't join right now.");
        langMap.put("ALERT_JOINED_ROOM", "Joined room");
        langMap.put("ALERT_ROOM_DOESNT_EXIST", "Room doesn't exist anymore, sorry!");
        langMap.put("ALERT_SELECT_MORE_CONTACTS", "You must select at least one contact to invite!");
        langMap.put("ALERT_ROOM_DOESNT_EXIST", "Room doesn't exist anymore, sorry!");
        langMap.put("ALERT_SELECT_MORE_CONTACTS", "You must select at least one contact to invite!");
        langMap.put("ALERT_SELECT_MORE_FACEBOOK_FRIENDS", "You must select at least one facebook friend to invite!");
        langMap.put("ALERT_MUST_WAIT_MORE_TO_CHAT", "You must wait longer between chat message posts");
        langMap.put("ALERT_MUST_WAIT_MORE_TO_PM", "You must wait longer between sending private messages");
        langMap.put("ALERT_MUST_WAIT_MORE_TO_REPORT", "Report failed, you must wait 1 hour between requests");
        langMap.put("ALERT_PIC_UPLOADED", "Picture uploaded");
        langMap.put("ALERT_PIC_UPLOAD_FAILED", "Upload failed");
        langMap.put("ALERT_TOO_YOUNG", "You must be 13 years of age to use this app.");
        // Values keep their leading and trailing spaces exactly, as this one's leading space
        // shows; readLanguageFile likewise keeps translated values untrimmed.
        langMap.put("ALERT_ADDED_FRIEND", " added as a friend.");
        langMap.put("ALERT_REMOVED_FRIEND", " removed from friends list.");
        langMap.put("ALERT_CHAT_RECS", "Chats must be between");
        langMap.put("ALERT_CHAT_RECS_AND", "and");
        langMap.put("ALERT_CHAT_RECS_REQUIREMENTS", "characters.");
        langMap.put("ALERT_PMS_DISABLED", "Private messaging has been disabled.");
        langMap.put("ALERT_PMS_ENABLED", "Private messaging has been enabled.");
        langMap.put("ALERT_PMS_NOT_JUST_FRIENDS_ANYMORE", "Private message friend filter removed");
        langMap.put("ALERT_PMS_NOW_JUST_FROM_FRIENDS", "You now only receive private messages from friends");
        langMap.put("ALERT_MANUAL_RESET_ATTEMPTING", "Attempting manual connection reset...");
        langMap.put("ALERT_NO_UPLOAD_RIGHTS", "Oops, your account is still under review, please check back tomorrow. For an instant review, please login using Facebook");
        langMap.put("ALERT_MUST_AGREE_TO_TERMS", "You must agree to upload terms first!");
        langMap.put("ALERT_FACEBOOK_ERROR", "Facebook error, please try again.");
        langMap.put("ALERT_GIFT_SENT", "Gift sent!");
        langMap.put("ALERT_GUEST_USERNAME", "The username guest is already taken");
        langMap.put("ALERT_POST_SUBMITTED", "Post submitted.");

        langMap.put("POPUP_DELETE_CORRESPONDENCE", "Delete messages with");
        langMap.put("POPUP_UNBLOCK_USER", "Are you sure you want to unblock this user?");
        langMap.put("POPUP_SIGN_OUT", "Are you sure you want to sign out?");
        langMap.put("POPUP_DISABLE_PMS", "Disable all private messaging? You will not receive any private messages, even from friends.");
        langMap.put("POPUP_ONLY_ACCEPT_PM_FROM_FRIENDS", "This setting makes it so that you only get messages from people on your friends list.  Are you sure?");
        langMap.put("POPUP_DOWNLOAD_MAIN_APP_FOR_PIC_UPLOAD", "Upgrade your chat in order to upload a profile picture.");
        langMap.put("POPUP_UPGRADE_1", "Upgrade your chat to upload a profile picture!");
        langMap.put("POPUP_UPGRADE_2", "Upgrade your chat to remove banner ads - 100% Free");
        // The embedded newline escape is a real line break in Java. A translation file cannot
        // reproduce it, because readLanguageFile stores one physical line per value.
        langMap.put("POPUP_UPLOAD_PIC_DISCLAIMER", "Warning!\nAll picture uploads are monitored. Inappropriate pictures will cause your account to be permanently banned.");
        langMap.put("POPUP_UNMUTE_USER", "Are you sure you want to un-mute this user?");
        langMap.put("POPUP_RESTORE_UPLOAD_USER", "Are you sure you want to let this user upload again?");
        langMap.put("POPUP_UNHIDE_CONTENT", "Are you sure you want to un-hide this content?");
        langMap.put("POPUP_AGREE", "I Agree");
        langMap.put("POPUP_CONTINUE", "Continue");
        langMap.put("POPUP_DISMISS", "Dismiss");
        langMap.put("POPUP_DELETE_MESSAGES", "Delete All Messages");
        langMap.put("POPUP_OR", "Or");
        langMap.put("POPUP_EXIT", "Are you sure you want to exit?");
        langMap.put("POPUP_FRIENDS", "Friends");
        langMap.put("POPUP_SEARCH_RESULTS", "Search Results");
        langMap.put("POPUP_REMOVE_CONTENT", "Do you want to remove this ");
        langMap.put("POPUP_REMOVE_CONTENT_REMOVE", "Remove");
        langMap.put("POPUP_NEW_CONTENT_SUBMIT", "Submit");
        langMap.put("POPUP_NEW_CONTENT_MESSAGE", "Message");
        langMap.put("POPUP_NEW_CONTENT_ADD_POST", "Add Post");
        langMap.put("POPUP_NEW_CONTENT_ADD_TILE", "Create New Tile");
        langMap.put("POPUP_NEW_CONTENT_ADD_RESPONSE", "Respond to Post");
        langMap.put("POPUP_NEW_CONTENT_TITLE", "Title");
        langMap.put("POPUP_NEW_CONTENT_SHARE", "Share to Facebook");
        langMap.put("POPUP_EMPTY_ROOM_VIEW", "View Rooms");
        langMap.put("POPUP_EMPTY_ROOM", "This room is currently empty -- would you like to join another?");
        langMap.put("POPUP_CONTENT_WARNING", "If you break the rules you will be banned permanently.");
        langMap.put("POPUP_CONTENT_CONDITIONS", "In order to edit your profile you must agree to:");
        langMap.put("POPUP_CONTENT_CONDITIONS_2", "In order to submit content you must agree to:");
        langMap.put("POPUP_WARNING_SEX", "No sexual content");
        langMap.put("POPUP_WARNING_RUDE", "No rude behavior");
        langMap.put("POPUP_WARNING_UNDERAGE", "No users under 13");
        langMap.put("POPUP_WARNING_SPAM", "No Spamming");
        langMap.put("POPUP_WARNING_CONDITIONS_AGREE", "You must agree to conditions to submit content!");
        langMap.put("POPUP_REPORT_PIC", "Inappropriate Pic?");
        langMap.put("POPUP_REPORT_SEX", "Sexually Explicit?");
        langMap.put("POPUP_REPORT_RUDE", "Rude?");
        langMap.put("POPUP_REPORT_COPY", "Copyrighted?");
        langMap.put("POPUP_REPORT_SPAM", "Spam?");
        langMap.put("POPUP_REPORT_UNDERAGE", "Under 13?");
        langMap.put("POPUP_REPORT_USER_TITLE", "Do you want to report this user for bad behavior?");
        langMap.put("POPUP_REPORT_TILE_TITLE", "Do you want to report this tile?");
        langMap.put("POPUP_REPORT_POST_TITLE", "Do you want to report this post?");
        langMap.put("POPUP_REPORT_RESPONSE_TITLE", "Do you want to report this response?");
        langMap.put("POPUP_REPORT_BLOCK_QUESTION", "Do you want to block this user from messaging you?");
        langMap.put("POPUP_REVIEW_OKAY",  "Okay!");
        langMap.put("POPUP_UPLOAD_IMAGE",  "Upload Image");
        langMap.put("POPUP_UPLOAD_VERIFY",  "Verify your account using FB to change your profile picture.");

        langMap.put("MENU_SUGGESTED",  "Suggested");
        langMap.put("MENU_LIKED", "Liked");
        langMap.put("MENU_LAST", "Last Visited");
        langMap.put("MENU_VIP_REMOVE_ADS", "Remove Ads");
        langMap.put("MENU_VIP_LARGER_AVATAR", "Larger Avatar");
        langMap.put("MENU_VIP_COLOR_TEXT", "Color Text");
        langMap.put("MENU_VIP_COLOR_UN", "Colored Username");
        langMap.put("MENU_VIP_COLOR_UN_CHAT", "Color Username Chat");
        langMap.put("MENU_VIP_COLOR_UN_PROFILE", "Color Username Profile");
        langMap.put("MENU_VIP_COLOR_AURA", "Color Aura");
        langMap.put("MENU_VIP_COLOR_PM_BOX", "Color PM Box");
        langMap.put("MENU_VIP_BADGE", "VIP Badge");
        langMap.put("MENU_VIP_BENEFITS", "VIP benefits");
        langMap.put("MENU_VIP_SHOP", "Shop");
        langMap.put("MENU_VIP_GIFT", "Gift VIP");
        langMap.put("MENU_VIP_GIFT_2", "VIP Gift");
        langMap.put("MENU_VIP_GIFT_BUTTON", "Gift a VIP");
        langMap.put("MENU_VIP_ENABLED", "enabled");
        langMap.put("MENU_VIP_DISABLED", "disabled");
        langMap.put("MENU_VIP_MOST_POPULAR", "Most Popular");
        langMap.put("MENU_VIP_CHOOSE_PACKAGE", "Choose your VIP package");
        langMap.put("MENU_VIP_MESSAGE_OPTIONAL", "Message (optional)");
        langMap.put("MENU_VIP_SEARCH", "search for friend");
        langMap.put("MENU_TOP_FEED", "Feed");
        langMap.put("MENU_TOP_CHAT", "Chat");
        langMap.put("MENU_TOP_BOARD", "Board");
        langMap.put("MENU_BOARD_LIKED", "Liked");
        langMap.put("MENU_SETTINGS",  "Settings");
        langMap.put("MENU_ROOMS_FILTERED", "Filtered");
        langMap.put("MENU_ROOMS_ALL", "All");
        langMap.put("MENU_ROOMS_FAVORITES", "Favorites");
        langMap.put("MENU_SETTINGS_GENERAL", "General");
        langMap.put("MENU_SETTINGS_SOCIAL", "Social");
        langMap.put("MENU_SETTINGS_OTHER", "Other");

        // Seventeen numbered prompts, REVIEW_REQUEST_1 through REVIEW_REQUEST_17, with no gaps in
        // the numbering.
        langMap.put("REVIEW_REQUEST_1", "We need your help, please review this app now!");
        langMap.put("REVIEW_REQUEST_2", "We would appreciate your review!");
        langMap.put("REVIEW_REQUEST_3", "Reviewing us would make our day!");
        langMap.put("REVIEW_REQUEST_4", "Your opinion matters, please review us!");
        langMap.put("REVIEW_REQUEST_5", "We need your review now!");
        langMap.put("REVIEW_REQUEST_6", "Your review matters to us!");
        langMap.put("REVIEW_REQUEST_7", "Take 4 seconds to give us a 5 star review!");
        langMap.put("REVIEW_REQUEST_8", "We need your help, please give us a 5 star review!");
        langMap.put("REVIEW_REQUEST_9", "Please give us a review!");
        langMap.put("REVIEW_REQUEST_10", "Your review would help us!");
        langMap.put("REVIEW_REQUEST_11", "Take 5 seconds to give us a review!");
        langMap.put("REVIEW_REQUEST_12", "It only takes 5 seconds, we need your review!");
        langMap.put("REVIEW_REQUEST_13", "If you give us a review, we will be grateful!");
        langMap.put("REVIEW_REQUEST_14", "Enjoy chatting? Please give us a 5 star review!");
        langMap.put("REVIEW_REQUEST_15", "Having fun? Please give us a 5 star review!");
        langMap.put("REVIEW_REQUEST_16", "New features will be added for every 5 star review!");
        langMap.put("REVIEW_REQUEST_17", "This app survives off reviews, please take 3 seconds to give us one!");

        langMap.put("PREF_MUSIC", "Music");
        langMap.put("PREF_SOUND", "Sound Effects");
        langMap.put("PREF_VIBRATE_NOTIFS", "Vibrate Notifications");
        langMap.put("PREF_PM_NOTIFS",  "Private Message Notification");
        langMap.put("PREF_PM_DISABLE", "Disable Private Messaging");
        langMap.put("PREF_FACEBOOK", "Facebook");
        langMap.put("PREF_FACEBOOK_POSTING", "Allow facebook wall posts");
        langMap.put("PREF_SIGN_OUT", "Sign Out");
        langMap.put("PREF_LICENSES", "Licenses");
        langMap.put("PREF_PM_FROM_FRIENDS", "Only from friends");
        langMap.put("PREF_FEED_TILE_LIKED_ROOM", "New Tile in Liked Room");
        langMap.put("PREF_FEED_TILE_CURRENT_ROOM", "New Tile in Current Room");
        langMap.put("PREF_FEED_TILE_FRIEND", "New Tile by Friend");
        langMap.put("PREF_FEED_POST_YOUR_TILE", "New Post on Your Tile");
        langMap.put("PREF_FEED_POST_LIKED_TILE", "New Post on Liked Tile");
        langMap.put("PREF_FEED_POST_AFTER_POST", "New Post on Tile You've Posted on");
        langMap.put("PREF_FEED_RESPONSE_YOUR_POST", "New Response on Your Post");
        langMap.put("PREF_FEED_RESPONSE_AFTER_RESPONSE", "New Response after Your Response");
        langMap.put("PREF_FEED_LIKE_YOUR_TILE", "Likes on Your Tile");
        langMap.put("PREF_FEED_LIKE_YOUR_POST", "Likes on Your Post");
        langMap.put("PREF_FEED_LIKE_YOUR_RESPONSE", "Likes on Your Response");
        langMap.put("PREF_FEED_LIKE_YOUR_PROFILE", "Likes on Your Profile");
        langMap.put("PREF_FEED_FRIENDED", "Added as a Friend");

        // The trailing space is kept as written, like every other value in this table.
        langMap.put("SHARE_SMS_LANGUAGE", "Chat with me! Get it here: ");
        langMap.put("BUTTON_USE_YOUR_FB_PIC", "Use your Picture");
        langMap.put("WAITING_INTERSTITIAL_AD_TITLE", "loading Ad...");
        langMap.put("WAITING_INTERSTITIAL_AD_MESSAGE_SPECIALIZED", "Click on Ad Free on the right menu to remove ads!");
        langMap.put("WAITING_INTERSTITIAL_AD_MESSAGE_MAIN", "Want to get rid of the Ads?\nUpgrade to Ad-free in the store menu");
        langMap.put("OVERLAY_CHECKING_UPLOAD_RIGHTS", "Opening photo editor...");
        langMap.put("IAP_PER_MONTH", "per month");
        langMap.put("IAP_VIP_BADGE_PROFILE", "Special icon for VIPs displayed in profiles");
        langMap.put("IAP_VIP_LARGER_AVATAR", "VIPs get larger avatars in chat rooms");
        langMap.put("IAP_VIP_REMOVE_ADS", "VIPs get an ad-free experience!");
        langMap.put("GENERAL_THREADS", "Tiles");
        langMap.put("GENERAL_POSTS", "Posts");
        langMap.put("GENERAL_THREAD", "thread");
        langMap.put("GENERAL_POST", "post");
        langMap.put("GENERAL_RESPONSE", "response");
        langMap.put("GENERAL_BOARD", "Board");
        langMap.put("PM_INPUT_MESSAGE", "Write your message here");
        langMap.put("PM_INVITE_FRIENDS", "Invite Friends");
        langMap.put("PM_MESSAGES", "Messages");
        langMap.put("PM_MESSAGES_WITH", "Messages with ");
        langMap.put("PM_PICK_FRIEND", "Pick a friend");
        langMap.put("PM_POSTING", "posting...");
        langMap.put("PM_CHARACTER_RECS", "Posts must be between ");
        langMap.put("PROFILE_TAB", "Profile");
        langMap.put("GENERAL_REPORT", "Report");
        langMap.put("GENERAL_BLOCK", "Block");
        langMap.put("GENERAL_MORE", "More");
        langMap.put("ALERT_TILE_RECS", "Title must be between");
        langMap.put("ALERT_TILE_MESSAGE_RECS", "Message must be between");
        langMap.put("GENERAL_SIGNUP_LOGIN", "Login");
        langMap.put("GENERAL_SIGNUP_JOIN", "Join");
        langMap.put("GENERAL_SIGNUP_CHOOSE_AVATAR", "Choose Avatar");
        langMap.put("GENERAL_SIGNUP_AGE_MIN", "You must be 13+ to register!");
        langMap.put("GENERAL_SIGNUP_FACEBOOK_SIGNIN", "Facebook Sign-in");
        langMap.put("GENERAL_SIGNUP_USERNAME", "username");
        langMap.put("GENERAL_SIGNUP_PASSWORD", "password");
        langMap.put("GENERAL_SIGNUP_EMAIL", "email");
        langMap.put("GENERAL_SIGNUP_NEXT", "Next");
        langMap.put("SIGNUP_UN_RECS", "Username must be between");
        langMap.put("SIGNUP_PW_RECS", "Password must be between");
        langMap.put("SIGNUP_EMAIL_INVALID", "Please enter a valid email address -- this is necessary in case you forget your password.");
        langMap.put("SIGNUP_UN_TAKEN", "Username is already taken");
        langMap.put("GENERAL_LOADING", "Loading");
        langMap.put("GENERAL_CONNECTION_ERROR", "connection error - please check your options below or restart the app");
        langMap.put("GENERAL_SERVER_STATUS", "server status");
        langMap.put("GENERAL_FORCE_RECONNECT", "force reconnect");
        langMap.put("GENERAL_ERROR_STUCK", "If you are stuck on this screen please check your internet connection. If you have a stable internet connection please try using the force reconnect button.");
        langMap.put("GENERAL_SERVER_STATUS_EXPLAIN", "Use the server status button to see if there are any server outages.");
        langMap.put("GENERAL_ERROR_NOTHING_WORKS", "If nothing works then clear the app cache in your task manager, and re-login.");
        langMap.put("GENERAL_SAVE", "Save");
        langMap.put("GENERAL_SIGNUP_PICK_UN", "Please pick a Username:");
        langMap.put("GENERAL_SIGNUP_CHECK_AVAIL", "checking availability...");
        langMap.put("GENERAL_SIGNUP_UN_LONG", "Username Too Long");
        langMap.put("GENERAL_SIGNUP_UN_SHORT", "Username Too Short");
        langMap.put("GENERAL_SIGNUP_GOOD", "Looking Good!");
        langMap.put("GENERAL_SIGNUP_UN_TAKEN", "Username Already Taken");
        langMap.put("SIGNUP_POLICY_TAPPING", "By tapping");
        langMap.put("SIGNUP_POLICY_AGREE","you agree to");
        langMap.put("SIGNUP_POLICY_TERMS", "Terms of Service, Private Policy, and you are at least 13 years of age.");
        langMap.put("MENU_ROOMS", "Rooms");
        langMap.put("MENU_FRIENDS", "Friends");
        langMap.put("MENU_BLOCKED", "Blocked");
        langMap.put("MENU_AD_FREE", "Ad Free");
        langMap.put("MENU_SEARCH_FOR_FRIEND", "search for friend");
        langMap.put("MENU_CHECK_ALL", "Check All");
        langMap.put("MENU_INVITE_FRIENDS", "Invite Friends!");
        langMap.put("MENU_INVITE", "Invite");
        langMap.put("MENU_PHONE", "Phone");
        langMap.put("CHAT_WRITE_MESSAGE_HERE", "Write your message here");
        langMap.put("PROFILE_LIKES_COUNTER", "Likes");
        langMap.put("PROFILE_LIKE_ACTION", "Like");
        langMap.put("PROFILE_REMOVE_FRIEND", "Remove");
        langMap.put("PROFILE_ADD_FRIEND", "Add");
        langMap.put("PROFILE_EDIT", "edit profile");
        langMap.put("PROFILE_MESSAGE_ME", "Msg Me");
        langMap.put("POPUP_AVATAR_VIEW_PROFILE", "View Profile");
        langMap.put("POPUP_AVATAR_ADD_FRIEND", "Add as Friend");
        langMap.put("POPUP_AVATAR_REMOVE_FRIEND", "Remove Friend");
        langMap.put("POPUP_AVATAR_SEND_MESSAGE",  "Message");
        langMap.put("POPUP_AVATAR_REPORT_BLOCK",  "Report|Block");
        langMap.put("POPUP_AVATAR_GIFT",  "Gift");
        langMap.put("POPUP_EMPTY_ROOM_SWITCH",  "Switch Rooms");
        langMap.put("MENU_VIP_AURA_TYPE",  "Aura Type");
        langMap.put("POPUP_PICK_AURA_TYPE",  "Pick Aura Type");
        langMap.put("POPUP_DELETE_CORRESPONDENCE_CONFIRMATION",  "Are you sure you want to delete all messages?");
        langMap.put("POPUP_GENERAL_CONFIRM",  "Confirm");
        langMap.put("POPUP_EXIT_EXIT",  "exit");
        langMap.put("POPUP_EXIT_STAY",  "stay");
        langMap.put("MESSAGE_THREAD_DELETE",  "Delete");
        langMap.put("MESSAGE_THREAD_VIEW_MESSAGE",  "View Message");
        langMap.put("BOARD_POST_REPLIES",  "replies");
        langMap.put("POPUP_PICK_LANGUAGE",  "Choose your language");
        langMap.put("POPUP_PICK_LANGUAGE_CONFIG",  "You can also change the language in Settings");
        langMap.put("POPUP_PICK_LANGUAGE_CONTINUE",  "Continue");
        langMap.put("PREF_LANGUAGE",  "Language");
        langMap.put("ALERT_LANGUAGE_UPDATED",  "Language updated!");
        langMap.put("ALERT_BOARD_CHOOSE_SWITCH",  "Choose a board to switch to");
        langMap.put("ALERT_BOARD_VIEWING_LIKED_TILES",  "Viewing Liked Tiles");
        langMap.put("ALERT_BOARD_VIEWING_LIKED_POSTS",  "Viewing Liked Posts");
        langMap.put("ALERT_BOARD_VIEWING_LIKED_TILES_POSTS",  "Viewing Liked Tiles/Posts");
        langMap.put("ALERT_BOARD_VIEWING",  "Viewing");
        langMap.put("ALERT_BOARD_BOARD",  "board");
        langMap.put("POPUP_SHARE_WITH",  "Share with...");
        langMap.put("PREF_RULES",  "Rules");
        langMap.put("ALERT_ROOM_LIST_VIEWING_ALL",  "Viewing all rooms.");
        langMap.put("ALERT_ROOM_LIST_VIEWING_FAVORITES",  "Viewing your favorite rooms.");
        langMap.put("GENERAL_ONLINE",  "online");
        langMap.put("MENU_VIP_COLOR_BOARD_POST",  "Color Board Posts");
        langMap.put("POPUP_CONTENT_CONDITIONS_CHAT",  "In order to chat you must agree to:");
        langMap.put("ALERT_YOU_HAVE_VIP",  "You have VIP!");
        langMap.put("MENU_SEARCH",  "Search");
        // A key added to this table only gets a translation once the language files gain the same
        // key line followed by its value; until then getLang returns this English text.
        langMap.put("POPUP_PICK_BADGE",  "Pick Badge");
    }
}
