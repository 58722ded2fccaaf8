/*
 * Runs the mod's calrenix commands through Game.command, which returns the reply lines. It then
 * reloads the settings from the file to check that each change was saved, not just reported.
 * Game.boot runs once for the class, and Game.freshSettings runs before every test. Each test
 * therefore starts from the defaults, with target language pt and translation on.
 */
package com.calrenix.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrenix.Game;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 3, through the dispatcher the mod registered its commands on. */
class TranslatorClientCommandTest {

    @BeforeAll
    static void boot() throws Exception {
        Game.boot();
    }

    @BeforeEach
    void freshSettings() throws Exception {
        Game.freshSettings();
    }

    @Test
    void languageSetsAndSavesTheCodeAndAnswersInWords() throws Exception {
        // The reply repeats the code as given. The second assertion reads the value back from the
        // saved file rather than from the instance the command changed.
        assertEquals(List.of("Target language set to es."), Game.command("calrenix language es"));
        assertEquals("es", Game.reloadSettings().targetLanguage);
    }

    @Test
    void allowAndDisallowAModId() throws Exception {
        assertEquals(List.of("Translation allowed for jei."), Game.command("calrenix allow jei"));
        assertTrue(Game.reloadSettings().allowedMods.contains("jei"));
        assertEquals(List.of("Translation blocked for jei."), Game.command("calrenix disallow jei"));
        assertFalse(Game.reloadSettings().allowedMods.contains("jei"));
    }

    @Test
    void toggleTurnsTranslationOffAndOn() throws Exception {
        // Fresh settings start enabled, so the first toggle turns translation off and the second
        // turns it back on.
        assertEquals(List.of("Translation: OFF"), Game.command("calrenix toggle"));
        assertFalse(Game.reloadSettings().enabled);
        assertEquals(List.of("Translation: ON"), Game.command("calrenix toggle"));
    }

    @Test
    void listShowsEachOtherModWithItsStatus() throws Exception {
        Game.command("calrenix allow testmod");
        // The expected reply is a header line followed by one line per mod in the form " - id
        // (display name): status". Here testmod is the only mod listed, and it shows ON because it
        // was just allowed.
        assertEquals(List.of("Mods and translation status:", " - testmod (Test Mod): ON"), Game.command("calrenix list"));
    }

    @Test
    void malformedCommandsAreRefused() throws Exception {
        // An extra word after the language code is refused, and so is a missing code. The id jei/x
        // is refused because '/' is not accepted in a single-word argument.
        assertThrows(CommandSyntaxException.class, () -> Game.command("calrenix language es extra"));
        assertThrows(CommandSyntaxException.class, () -> Game.command("calrenix language"));
        assertThrows(CommandSyntaxException.class, () -> Game.command("calrenix allow jei/x"));
        // None of the refused commands changed the settings, so the saved language stays at the
        // default pt.
        assertEquals("pt", Game.reloadSettings().targetLanguage);
    }
}
