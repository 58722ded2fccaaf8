package com.calrenix.client;

import com.calrenix.client.screen.TranslatorConfigScreen;

import net.minecraft.client.Minecraft;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Registered on the Forge bus by CalreNix, client only. A click of the "open config" key opens
 * the config screen over the current one.
 */
public final class KeyInputHandler {

    private KeyInputHandler() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (ClientSetup.OPEN_CONFIG.m_90859_()) {
            Minecraft mc = Minecraft.m_91087_();
            mc.m_91152_(new TranslatorConfigScreen(mc.f_91080_));
        }
    }
}
