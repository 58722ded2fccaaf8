/*
 * Steps the key handler through end-of-tick events. With the key unbound, a tick leaves the title
 * screen in place. The test then binds a key, registers it through KeyMapping.m_90835_ and posts
 * one more tick, which must open the config screen. Closing that screen must bring the title
 * screen back.
 */
package com.calrenix.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.calrenix.Game;
import com.calrenix.client.screen.TranslatorConfigScreen;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

/** Job 2: the "open config" key, once bound, opens the config screen over the current one. */
class KeyInputHandlerTest {

    @Test
    void aClickOfOpenConfigOpensTheConfigScreenOnTheNextTick() throws Exception {
        Game.boot();
        Minecraft mc = Minecraft.m_91087_();
        TitleScreen current = new TitleScreen();
        mc.m_91152_(current);
        // Nothing is bound yet, so this tick must leave f_91080_ as the screen just set.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        assertSame(current, mc.f_91080_);

        InputConstants.Key key = InputConstants.Type.KEYSYM.m_84895_(79);
        ClientSetup.OPEN_CONFIG.setKey(key);
        // Without this call the next tick sees no click on OPEN_CONFIG and the screen stays the
        // same.
        KeyMapping.m_90835_(key);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        // Unbound again before the asserts, so a failing assert does not leave the key bound for
        // other tests.
        ClientSetup.OPEN_CONFIG.setKey(InputConstants.Type.KEYSYM.m_84895_(-1));

        assertInstanceOf(TranslatorConfigScreen.class, mc.f_91080_);
        // Closing the config screen must restore the screen that was current when it opened, which
        // it got as its parent.
        mc.f_91080_.m_7379_();
        assertSame(current, mc.f_91080_);
    }
}
