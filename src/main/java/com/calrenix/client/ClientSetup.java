/*
 * Client-only mod-bus subscriber. When Forge fires the matching registration events, it registers
 * the mod's two key mappings and the translation progress overlay.
 */
package com.calrenix.client;

import com.calrenix.CalreNix;
import com.calrenix.client.overlay.TranslationProgressOverlay;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = CalreNix.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetup {

    // -1: unbound by default
    public static final KeyMapping OPEN_CONFIG =
            new KeyMapping("key.calrenix.open_config", -1, "key.categories.calrenix");

    // 342: left Alt
    public static final KeyMapping SHOW_ORIGINAL =
            new KeyMapping("key.calrenix.show_original", 342, "key.categories.calrenix");

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Both keys share one category, so the controls screen lists them together.
        event.register(OPEN_CONFIG);
        event.register(SHOW_ORIGINAL);
    }

    @SubscribeEvent
    public static void onRegisterGuiOverlays(RegisterGuiOverlaysEvent event) {
        // Registered above all other overlays under the id translation_progress, so the progress
        // display draws over the vanilla HUD.
        event.registerAboveAll("translation_progress", TranslationProgressOverlay.INSTANCE);
    }
}
