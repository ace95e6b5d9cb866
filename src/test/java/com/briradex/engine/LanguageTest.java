/*
 * Robolectric tests of language choice: the picker offered at first start, previews from the full
 * list that revert unless saved, the offer based on the device country, and the shipped
 * translation files with their English fallback. start builds a Harness and runs 20 frames before
 * any check. pick taps the checkbox at the language's index in getSupportedLanguages, so it
 * depends on langCheckboxes keeping that order. Tests change the default Locale, and restoreLocale
 * puts back the one captured when the test instance was made.
 */
package com.briradex.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.briradex.android.Harness;
import com.briradex.engine.LanguageManager.Language;
import com.briradex.engine.ui.element.Button;
import com.drarora.GameProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
	/**
	 * Captured when the instance is created, before any test has changed the default.
	 */
	private final Locale deviceLocale = Locale.getDefault();
	private Harness harness;
	private GameProvider game;
	private LanguageManager lm;

	private void start() {
		harness = new Harness();
		game = (GameProvider) harness.activity.engine.game;
		lm = harness.activity.engine.languageManager;
		harness.frames(20);
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(deviceLocale);
	}

	private void pick(Language language) {
		harness.tap(Harness.<List<Button>>field(game.languagePickerListFragment, "langCheckboxes").get(lm.getSupportedLanguages().indexOf(language)));
	}

	@Test
	public void firstStartOffersTheDeviceLanguageAndContinueKeepsIt() throws Exception {
		// Set before start, so the engine sees Spanish as the device language.
		Locale.setDefault(new Locale("es", "ES"));
		start();
		assertSame(game.languagePickerFragment, harness.activity.engine.fragmentManager.getTopFragment());
		assertEquals(Language.SPANISH, lm.getOverlayAlternativeLanguage());
		// Until a choice is made, the app stays English and the picker's own labels are English.
		assertTrue(lm.isEnglish());
		assertEquals("More", Harness.<Button>field(game.languagePickerFragment, "more").label);

		harness.tap(game.languagePickerFragment, "yep");
		assertEquals(Language.SPANISH, lm.getCurrentLanguage());
		assertEquals("Guardar", lm.getLang("GENERAL_SAVE"));
		// Continuing saves "spa" as the preferred ISO code, which a later start reads back.
		assertEquals("spa", lm.getPrefferedLangIso());
	}

	@Test
	public void listPreviewsAPickCloseAndBackRestoreAndSaveKeepsItAcrossStarts() throws Exception {
		start();
		// With the default locale unchanged, the picker does not open by itself.
		assertFalse(harness.activity.engine.fragmentManager.isOpen(game.languagePickerFragment));
		game.openFragment(EngineController.FragmentStateType.LANGUAGE_PICK_ALL, false);
		harness.frames(20);
		pick(Language.GERMAN);
		assertEquals("Speichern", lm.getLang("GENERAL_SAVE"));
		// Closing drops the preview and goes back to English.
		harness.tap(game.languagePickerListFragment, "close");
		assertTrue(lm.isEnglish());

		game.openFragment(EngineController.FragmentStateType.LANGUAGE_PICK_ALL, false);
		harness.frames(20);
		pick(Language.FRENCH);
		assertEquals(Language.FRENCH, lm.getCurrentLanguage());
		// Back also drops the preview, and the preferred ISO code stays empty because nothing was
		// saved.
		harness.activity.onBackPressed();
		harness.frames(20);
		assertTrue(lm.isEnglish());
		assertEquals("", lm.getPrefferedLangIso());

		game.openFragment(EngineController.FragmentStateType.LANGUAGE_PICK_ALL, false);
		harness.frames(20);
		pick(Language.FINNISH);
		// A tap at screen point (2, 2) likewise leaves the app in English.
		harness.tap(2, 2);
		harness.frames(20);
		assertTrue(lm.isEnglish());

		game.openFragment(EngineController.FragmentStateType.LANGUAGE_PICK_ALL, false);
		harness.frames(20);
		pick(Language.ITALIAN);
		harness.tap(game.languagePickerListFragment, "yep");
		GameProvider before = game;
		// A fresh start builds a new game; the saved Italian choice is restored, and the picker
		// stays closed.
		start();
		assertNotSame(before, game);
		assertEquals(Language.ITALIAN, lm.getCurrentLanguage());
		assertEquals("Salva", lm.getLang("GENERAL_SAVE"));
		assertFalse(harness.activity.engine.fragmentManager.isOpen(game.languagePickerFragment));
	}

	@Test
	public void englishDeviceIsOfferedItsCountryLanguageUnlessTheCountrySpeaksEnglish() {
		start();
		EngineController engine = harness.activity.engine;
		// Country and language codes are three letters; for the United States with English, no
		// other language is offered.
		engine.deviceLangIso = "eng";
		engine.deviceCountryIso = "usa";
		lm.checkLangPopup();
		assertNull(lm.getOverlayAlternativeLanguage());
		// For the Philippines, Tagalog is offered and the picker opens.
		engine.deviceCountryIso = "phl";
		lm.checkLangPopup();
		assertEquals(Language.TAGALOG, lm.getOverlayAlternativeLanguage());
		assertTrue(engine.fragmentManager.isOpen(game.languagePickerFragment));
	}

	@Test
	public void everyShippedFileHoldsOnlyRealKeysAndAMissingKeyFallsBackToEnglish() {
		start();
		for (Language language : Language.values()) {
			// Each language is loaded in turn; more than 200 entries, with keys that all exist in
			// English, shows the file parsed key by key.
			lm.init(language);
			// a shifted key/value pair would turn a value into a key
			assertTrue(language.name(), lm.localeLanguageMap.size() > 200
					&& lm.englishLanguageMap.keySet().containsAll(lm.localeLanguageMap.keySet()));
		}
		lm.init(Language.SPANISH);
		assertEquals("Guardar", lm.getLang("GENERAL_SAVE"));
		// A removed key and an empty value both fall back to the English text; a key missing from
		// English too gives "".
		lm.localeLanguageMap.remove("GENERAL_SAVE");
		assertEquals("Save", lm.getLang("GENERAL_SAVE"));
		lm.localeLanguageMap.put("GENERAL_SAVE", "");
		assertEquals("Save", lm.getLang("GENERAL_SAVE"));
		assertEquals("", lm.getLang("NO_SUCH_KEY"));
	}
}
