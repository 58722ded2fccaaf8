/*
 * Checks TranslationGate.isTranslatable against the settings. Minecraft, forge, calrenix and a
 * null owner are refused even with fresh settings. The unknown owner needs translation enabled and
 * translateAllMods on. Any other mod needs translation enabled and either translateAllMods or a
 * place on the allow list.
 */
package com.calrenix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrenix.Game;
import com.calrenix.config.TranslatorSettings;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TranslationGateTest {

    @BeforeAll
    static void boot() throws Exception {
        Game.boot();
    }

    @Test
    void vanillaForgeAndCalreNixAreNeverTranslated() throws Exception {
        Game.freshSettings();
        for (String owner : new String[] {"minecraft", "forge", "calrenix", null}) {
            assertFalse(TranslationGate.isTranslatable(owner), String.valueOf(owner));
        }
        // For a refused owner, maybeTranslate returns the text unchanged.
        assertEquals("Hello there", TranslationGate.maybeTranslate("minecraft", "Hello there"));
    }

    @Test
    void unknownOwnersOnlyWithAllModsAndEnabled() throws Exception {
        TranslatorSettings settings = Game.freshSettings();
        // Fresh settings have translation enabled and translateAllMods on.
        assertTrue(TranslationGate.isTranslatable(ModOriginResolver.UNKNOWN));
        settings.enabled = false;
        assertFalse(TranslationGate.isTranslatable(ModOriginResolver.UNKNOWN));
        settings.enabled = true;
        settings.translateAllMods = false;
        // Once translateAllMods is off, the unknown owner is refused.
        assertFalse(TranslationGate.isTranslatable(ModOriginResolver.UNKNOWN));
    }

    @Test
    void aModFollowsTheAllowListWithoutAllMods() throws Exception {
        TranslatorSettings settings = Game.freshSettings();
        assertTrue(TranslationGate.isTranslatable("jei"));
        settings.translateAllMods = false;
        assertFalse(TranslationGate.isTranslatable("jei"));
        // With translateAllMods off, adding jei to the allow list lets it through.
        settings.setModAllowed("jei", true);
        assertTrue(TranslationGate.isTranslatable("jei"));
        settings.enabled = false;
        // Turning translation off refuses even an allowed mod.
        assertFalse(TranslationGate.isTranslatable("jei"));
    }
}
