/*
 * Checks that opening the title screen sends each translatable mod's language-file values for the
 * current target language. It sends them only once per language. The helper asked counts the
 * recorded requests for a language that contain a given text. The helper openTitleScreen sets the
 * target language and the game locale, opens the screen, and then sets the locale back to en_us.
 */
package com.calrenix.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrenix.Game;
import com.calrenix.config.TranslatorSettings;
import com.calrenix.translation.TranslationService;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.resources.language.LanguageManager;

import org.junit.jupiter.api.Test;

/** Job 10: the title screen queues the lang values of translatable mods, once per target language. */
class PreTranslationWarmupTest {

    private static long asked(String tl, String text) {
        // Recorded requests start with the language code and '|', so the prefix picks out one
        // language.
        return Game.REQUESTS.stream().filter(r -> r.startsWith(tl + "|") && r.contains(text)).count();
    }

    private static void openTitleScreen(String tl, String locale) {
        TranslatorSettings.get().targetLanguage = tl;
        LanguageManager.selected = locale;
        Minecraft.m_91087_().m_91152_(new TitleScreen());
        LanguageManager.selected = "en_us";
    }

    @Test
    void theLocaleFileElseEnglishIsQueuedOncePerLanguage() throws Exception {
        Game.boot();
        Game.freshSettings();
        openTitleScreen("t10", "de_de");
        // With de_de the German value of testmod is sent and its English value is not.
        Game.await(() -> asked("t10", "Glanzstein") == 1);
        assertEquals(0, asked("t10", "Shiny Gem"));

        openTitleScreen("t10b", "fr_fr");
        // With fr_fr the English value is sent instead.
        Game.await(() -> TranslationService.cachedTranslation("Hello from the test mod", "t10b") != null);
        assertEquals(1, asked("t10b", "Shiny Gem"));
        TranslationService.clearCache("t10b");
        openTitleScreen("t10b", "fr_fr");
        // The cache is emptied and the screen reopened, and the sleep gives the worker time to
        // send anything. The count still being 1 shows the values are queued once per language,
        // not once per empty cache.
        Thread.sleep(1000);
        assertEquals(1, asked("t10b", "Shiny Gem"));
        // The mod's own strings are never sent.
        assertTrue(Game.REQUESTS.stream().noneMatch(r -> r.contains("CalreNix Settings")));
        Game.freshSettings();
    }
}
