/*
 * Checks the HUD progress overlay against settings while a translation is kept pending. With
 * target "en" and no screen, it waits until nothing is active and expects an empty HUD. It then
 * wraps the endpoint's translator so each request blocks on a latch, queues one translation for
 * testmod, and checks the panel, size, style, enabled and open-screen cases. The finally block
 * releases the latch, restores the translator, waits for idle and resets settings.
 */
package com.calrenix.client.overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrenix.Game;
import com.calrenix.client.screen.TranslatorConfigScreen;
import com.calrenix.config.TranslatorSettings;
import com.calrenix.translation.TranslationService;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;

import org.junit.jupiter.api.Test;

/** Job 9: the progress overlay as registered on the HUD, while live translations are pending. */
class TranslationProgressOverlayTest {

    /**
     * Draws the HUD through ForgeGui.m_280421_ and returns the texts in draw order.
     */
    private static List<String> draw() {
        GuiGraphics graphics = new GuiGraphics();
        new ForgeGui().m_280421_(graphics, 0);
        return graphics.texts.stream().map(GuiGraphics.Text::text).toList();
    }

    @Test
    void pendingTranslationsShowModNameEtaAndPercent() throws Exception {
        Game.boot();
        TranslatorSettings settings = Game.freshSettings();
        settings.targetLanguage = "en";
        Minecraft.m_91087_().m_91152_(null);
        // Waits out the warm-up and earlier work, so nothing is pending at the first draw.
        Game.await(() -> TranslationService.currentActivity() == null);
        assertEquals(List.of(), draw());

        CountDownLatch release = new CountDownLatch(1);
        UnaryOperator<String> translator = Game.translator;
        // Each request waits inside the HTTP handler until release counts down, so the translation
        // stays pending through every check; an interrupt is passed on by setting the flag again.
        Game.translator = line -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Hands over to the saved translator, so results keep their usual form once released.
            return translator.apply(line);
        };
        try {
            // Target "o9" and mod id "testmod", which the panel shows as "Test Mod".
            TranslationService.translate("Polished gem", "o9", "testmod");
            List<String> panel = draw();
            assertEquals(List.of("Translating...", "Mod: Test Mod"), panel.subList(0, 2));
            // One decimal with either '.' or ',', since the separator follows the locale.
            assertTrue(panel.get(2).matches("Time left: ~\\d+[.,]\\ds"), panel.get(2));
            settings.progressBarSize = "large";
            GuiGraphics large = new GuiGraphics();
            new ForgeGui().m_280421_(large, 0);
            // Widest of the three panel lines; the large box's first fill must end at that width +
            // 10, so the size acts through the pose only and the box coordinates are not scaled a
            // second time.
            int textWidth = panel.stream().mapToInt(Minecraft.m_91087_().f_91062_::m_92895_).max().getAsInt();
            assertEquals(textWidth + 10, large.fills.get(0).x2(), "the pose scales the box once");
            settings.progressBarStyle = "bossbar";
            // Nothing has finished yet, so the bossbar line reads 0%.
            assertEquals(List.of("Translating Test Mod: 0%"), draw());
            settings.progressBarStyle = "spinner";
            assertEquals(List.of("0%"), draw());

            settings.progressBarEnabled = false;
            assertEquals(List.of(), draw());
            settings.progressBarEnabled = true;
            // Any open config screen hides the overlay even while the translation is pending.
            Minecraft.m_91087_().m_91152_(new TranslatorConfigScreen(null));
            assertEquals(List.of(), draw());
        } finally {
            // Releasing first lets the blocked handler thread finish, so the wait for idle below
            // can end.
            release.countDown();
            Game.translator = translator;
            Minecraft.m_91087_().m_91152_(null);
            Game.await(() -> TranslationService.currentActivity() == null);
            Game.freshSettings();
        }
    }
}
