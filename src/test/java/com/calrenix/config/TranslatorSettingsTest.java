/*
 * Checks how the settings file is read and written: the test writes, deletes or changes
 * Game.settingsFile, then calls Game.reloadSettings to see what comes back. The defaults are
 * target language pt, progress bar style panel, translation enabled, translateAllMods on and an
 * empty allow list.
 */
package com.calrenix.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrenix.Game;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 1: the settings the mod loads at common setup. */
class TranslatorSettingsTest {

    @BeforeAll
    static void boot() throws Exception {
        Game.boot();
    }

    @Test
    void missingEmptyOrMalformedFileGivesDefaults() throws Exception {
        // Three cases: null means no file at all, "" means an empty file, and the last is not
        // valid JSON. All three must fall back to the same defaults.
        for (String content : new String[] {null, "", "{ not json"}) {
            Files.deleteIfExists(Game.settingsFile());
            if (content != null) Files.writeString(Game.settingsFile(), content);
            TranslatorSettings settings = Game.reloadSettings();
            assertEquals("pt", settings.targetLanguage);
            assertEquals("panel", settings.progressBarStyle);
            assertTrue(settings.enabled && settings.translateAllMods && settings.allowedMods.isEmpty());
        }
    }

    @Test
    void blankValuesAreResetAndOthersKept() throws Exception {
        // Blank strings and a null allowedMods are each reset to their default, while the valid
        // iconX of 7 survives. Resetting therefore works field by field, not on the whole file.
        Files.writeString(Game.settingsFile(),
                "{\"targetLanguage\": \" \", \"progressBarStyle\": \"\", \"allowedMods\": null, \"iconX\": 7}");
        TranslatorSettings settings = Game.reloadSettings();
        assertEquals("pt", settings.targetLanguage);
        assertEquals("panel", settings.progressBarStyle);
        assertTrue(settings.allowedMods.isEmpty());
        assertEquals(7, settings.iconX);
    }

    @Test
    void changesAreSavedAndLoadBack() throws Exception {
        TranslatorSettings settings = Game.freshSettings();
        settings.setTargetLanguage("es");
        // Allowing jei and ae2 and then disallowing ae2 should leave only jei in the saved allow
        // list.
        settings.allowAll(List.of("jei", "ae2"));
        settings.disallowAll(List.of("ae2"));
        TranslatorSettings loaded = Game.reloadSettings();
        assertEquals("es", loaded.targetLanguage);
        assertEquals(List.of("jei"), List.copyOf(loaded.allowedMods));

        // Allowing an id already allowed changes nothing and writes nothing.
        Files.delete(Game.settingsFile());
        loaded.setModAllowed("jei", true);
        assertFalse(Files.exists(Game.settingsFile()));
    }
}
