/*
 * Mod entry point that wires up its listeners at construction. Common setup goes on the mod bus.
 * The tooltip handler, the server-stop hook and, on the client only, the key handler go on the
 * Forge bus. Settings are first loaded during common setup, and the translation service is flushed
 * when a server stops.
 */
package com.calrenix;

import com.calrenix.client.KeyInputHandler;
import com.calrenix.config.TranslatorSettings;
import com.calrenix.event.TooltipTranslationHandler;
import com.calrenix.translation.TranslationService;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(CalreNix.MOD_ID)
public class CalreNix {

    public static final String MOD_ID = "calrenix";
    public static final Logger LOGGER = LogManager.getLogger("CalreNix");

    public CalreNix() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(this::commonSetup);

        // Registering the class rather than an instance subscribes its static handler methods.
        MinecraftForge.EVENT_BUS.register(TooltipTranslationHandler.class);
        // Flush the translation service when the server stops.
        MinecraftForge.EVENT_BUS.addListener(this::onServerStopping);
        // The key handler is registered only on the client distribution, so a dedicated server
        // never registers it.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            MinecraftForge.EVENT_BUS.register(KeyInputHandler.class);
        }
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        event.enqueueWork(TranslatorSettings::get);
    }

    private void onServerStopping(ServerStoppingEvent event) {
        TranslationService.flush();
    }
}
