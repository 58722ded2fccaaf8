/*
 * Drives the config screen through its widgets. Each test boots, resets settings with target "en"
 * so labels read in English, and opens the screen with /calrenix gui; afterwards it closes the
 * screen and resets settings. find scans the current screen's children for a widget whose message
 * matches the text exactly, and press clicks it through m_5691_. Saving is shown by reloading
 * settings from the file.
 */
package com.calrenix.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrenix.Game;
import com.calrenix.config.TranslatorSettings;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 4: the config screen opened by /calrenix gui, driven through its widgets. */
class TranslatorConfigScreenTest {

    private TranslatorSettings settings;

    @BeforeEach
    void open() throws Exception {
        Game.boot();
        settings = Game.freshSettings();
        settings.targetLanguage = "en";
        Game.command("calrenix gui");
    }

    @AfterEach
    void close() throws Exception {
        Minecraft.m_91087_().m_91152_(null);
        Game.freshSettings();
    }

    /**
     * Returns the first match in child order; when none matches it throws AssertionError, which a
     * test uses to show that a row is absent.
     */
    private static AbstractWidget find(String text) {
        for (GuiEventListener child : Minecraft.m_91087_().f_91080_.m_6702_()) {
            if (child instanceof AbstractWidget w && w.m_6035_().getString().equals(text)) return w;
        }
        throw new AssertionError("no widget " + text);
    }

    private static Button press(String text) {
        Button button = (Button) find(text);
        button.m_5691_();
        return button;
    }

    @Test
    void aTabRebuildsTheScreenOnItAndDoneReturnsToTheParent() {
        assertInstanceOf(TranslatorConfigScreen.class, Minecraft.m_91087_().f_91080_);
        press("Mods");
        // On the rebuilt screen the pressed tab's f_93623_ is false and the other tab's is true.
        assertFalse(find("Mods").f_93623_);
        assertTrue(find("General").f_93623_);
        find("[x] Translate all mods");
        // Done is found by its translation key, so it matches whatever text the game gives
        // "gui.done".
        press(Component.m_237115_("gui.done").getString());
        // After Done no screen is current, which is the parent expected here.
        assertNull(Minecraft.m_91087_().f_91080_);
    }

    @Test
    void generalTogglesSaveTheirSetting() throws Exception {
        // The returned button is the same widget, so its label shows the new state.
        assertEquals("Translation: OFF", press("Translation: ON").m_6035_().getString());
        // Pressed in turn; each label shows the state before its press, so every toggle below
        // flips to the opposite value.
        for (String label : List.of("Item tooltips: ON", "HUD text: ON", "Show original: OFF",
                "Icon mode: OFF", "Wrap paragraphs: OFF")) press(label);
        // Reloading from the file shows that every toggle saved at once.
        TranslatorSettings saved = Game.reloadSettings();
        assertFalse(saved.enabled || saved.translateItemTooltips || saved.translateHud);
        assertTrue(saved.showOriginal && saved.iconMode && saved.wrapParagraphs);
    }

    @Test
    void modsSearchNarrowsAndAllModsOffAllowsTheListedOnesFirst() throws Exception {
        press("Mods");
        EditBox search = (EditBox) find("Search mods...");
        // m_94144_ puts the text into the box; "zzz" matches no mod, so the row is gone.
        search.m_94144_("zzz");
        assertThrows(AssertionError.class, () -> find("[x] Test Mod"));
        // Spaces around the query and its case do not stop a match on the display name.
        search.m_94144_(" TEST MOD ");
        assertFalse(find("[x] Test Mod").f_93623_);
        // The mod id matches as well.
        search.m_94144_("testmod");
        find("[x] Test Mod");

        // Turning all mods off leaves testmod, the listed mod, as the only allowed one.
        press("[x] Translate all mods");
        assertEquals(Set.of("testmod"), settings.allowedMods);
        assertEquals("[ ] Test Mod", press("[x] Test Mod").m_6035_().getString());
        assertEquals(Set.of(), settings.allowedMods);

        // With jei allowed by command, switching all mods on and off again leaves the set at
        // {jei}, and Test Mod stays unticked.
        Game.command("calrenix allow jei");
        press("[ ] Translate all mods");
        press("[x] Translate all mods");
        find("[ ] Test Mod");
        TranslatorSettings saved = Game.reloadSettings();
        assertEquals(Set.of("jei"), saved.allowedMods);
        assertFalse(saved.translateAllMods);
    }

    @Test
    void languagesIgnoreABlankCodeAndSelectAListedOne() throws Exception {
        press("Languages");
        EditBox custom = (EditBox) find("Custom language code:");
        // A blank code leaves the target at "en".
        custom.m_94144_("  ");
        assertEquals("en", settings.targetLanguage);
        // Typing alone sets the target, with no confirm step.
        custom.m_94144_("xq");
        assertEquals("xq", settings.targetLanguage);
        press("Español (es)");
        // The chosen row is marked with » and its f_93623_ is false.
        assertFalse(find("» Español (es)").f_93623_);
        assertEquals("es", Game.reloadSettings().targetLanguage);
    }

    @Test
    void progressCycleButtonsWrap() throws Exception {
        press("Progress");
        press("Progress indicator: ON");
        Button style = press("Style: Panel");
        assertEquals("Position: Bottom (centre)", press("Position: Middle (centre)").m_6035_().getString());
        // Three presses in all bring the style back to Panel, so its cycle has three values.
        style.m_5691_();
        style.m_5691_();
        assertEquals("Style: Panel", style.m_6035_().getString());
        // Medium, then Large, then a wrap back to the saved "small".
        press("Size: Medium");
        press("Size: Large");
        // High wraps to the saved "low".
        press("Opacity: High");
        TranslatorSettings saved = Game.reloadSettings();
        assertFalse(saved.progressBarEnabled);
        assertEquals(List.of("panel", "small", "low", "bottom_right"), List.of(saved.progressBarStyle,
                saved.progressBarSize, saved.progressBarOpacity, saved.progressBarPosition));
    }
}
