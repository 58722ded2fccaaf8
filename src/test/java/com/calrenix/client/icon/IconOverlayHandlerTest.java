/*
 * Drives the icon overlay on TestMod's screen through Forge screen and render-tick events. Before
 * each test, settings are fresh, icon mode is on with target "i8", and the screen is open;
 * afterwards the screen is closed and settings are reset. drag posts a press, a drag and a
 * release; render posts Render.Post and collects the drawn strings; frame optionally passes one
 * text draw to TextInterceptor and then ends the render tick.
 */
package com.calrenix.client.icon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrenix.Game;
import com.calrenix.client.render.TextInterceptor;
import com.calrenix.config.TranslatorSettings;
import com.calrenix.translation.TranslationService;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testmod.TestMod;

/** Job 8: the draggable icon and the panel beside it, on a mod's screen in icon mode. */
class IconOverlayHandlerTest {

    private final Screen screen = new TestMod.TestScreen();
    /**
     * Fresh for each test; the fields below change only in memory, not in the file.
     */
    private TranslatorSettings settings;

    /** The icon sits at the saved default position (20, 40); a test that moves it moves it back. */
    @BeforeEach
    void iconMode() throws Exception {
        Game.boot();
        settings = Game.freshSettings();
        settings.iconMode = true;
        settings.targetLanguage = "i8";
        Minecraft.m_91087_().m_91152_(screen);
    }

    @AfterEach
    void close() throws Exception {
        Minecraft.m_91087_().m_91152_(null);
        Game.freshSettings();
    }

    /**
     * true only when both the press and the release were cancelled by a handler, as Forge's post
     * reports cancellation; the release is posted even when the press was not taken.
     */
    private boolean drag(double fromX, double fromY, double toX, double toY) {
        boolean pressed = MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, fromX, fromY, 0));
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseDragged.Pre(screen, toX, toY, 0));
        return MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(screen, toX, toY, 0)) && pressed;
    }

    private List<String> render() {
        GuiGraphics graphics = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics));
        return graphics.texts.stream().map(GuiGraphics.Text::text).toList();
    }

    /**
     * A null text ends the frame with nothing drawn, so no text lies under the icon.
     */
    private static void frame(String text, float x, float y) {
        if (text != null) TextInterceptor.interceptString(Minecraft.m_91087_().f_91062_, text, x, y, new Matrix4f());
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, 0));
    }

    @Test
    void dragMovesTheIconAndSavesItsPosition() throws Exception {
        // The icon moves by the mouse delta and the saved position is rounded: x 20 + 80.4 = 100.4
        // gives 100, y 40 + 39.6 = 79.6 gives 80, where truncation would give 79.
        assertTrue(drag(25, 45, 105.4, 84.6));
        TranslatorSettings saved = Game.reloadSettings();
        assertEquals(List.of(100, 80), List.of(saved.iconX, saved.iconY));
        // Dragging back restores x 20, and reloading from the file shows that the drop was saved.
        assertTrue(drag(105.4, 84.6, 25, 45));
        assertEquals(20, Game.reloadSettings().iconX);
    }

    @Test
    void otherPressesReachTheScreen() {
        // (60, 45) is off the icon, and a press with button 1 instead of 0 is not taken even on
        // the icon.
        assertFalse(MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, 60, 45, 0)));
        assertFalse(MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, 25, 45, 1)));
        // With icon mode off, even a drag that starts on the icon reaches the screen.
        settings.iconMode = false;
        assertFalse(drag(25, 45, 105, 85));
    }

    @Test
    void panelShowsTheTranslationOfTheBlockUnderTheIcon() throws Exception {
        // With nothing under the icon the panel shows only the icon's "T".
        frame(null, 0, 0);
        assertEquals(List.of("T"), render());
        // The text at (10, 44) lies under the icon at (20, 40), so the panel asks for it and shows
        // "Translating..." until the cache fills.
        frame("Gem of the test", 10, 44);
        assertEquals(List.of("T", "Translating..."), render());
        Game.await(() -> TranslationService.cachedTranslation("Gem of the test", "i8") != null);
        assertEquals(List.of("T", "ES Gem of the test"), render());
        // Ends with an empty frame so this text is not left under the icon for later tests.
        frame(null, 0, 0);
    }
}
