/*
 * Starts a one-off background scan that warms the translation cache as soon as the title screen
 * finishes its setup. When translation is enabled and the target language differs from the last
 * one scanned, a daemon thread walks every loaded mod and skips those TranslationGate rejects. For
 * each remaining mod it reads the lang JSON for the current locale, falling back to en_us, and
 * hands every value to TranslationService.prewarm. warmedForLanguage is the only state kept
 * between screen events.
 */
package com.calrenix.event;

import com.calrenix.CalreNix;
import com.calrenix.config.TranslatorSettings;
import com.calrenix.translation.TranslationService;
import com.calrenix.util.TranslationGate;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.forgespi.language.IModInfo;

@Mod.EventBusSubscriber(modid = "calrenix", value = Dist.CLIENT)
public final class PreTranslationWarmup {
    private static final Gson GSON = new Gson();
    private static final Type LANG_MAP_TYPE = new TypeToken<Map<String, String>>() {}.getType();
    /**
     * Target language the last scan was started for. It is null until the first scan, so the first
     * enabled title screen always starts one.
     */
    private static volatile String warmedForLanguage;

    private PreTranslationWarmup() {}

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        if (screen instanceof TitleScreen) {
            triggerWarmup();
        }
    }

    private static void triggerWarmup() {
        TranslatorSettings settings = TranslatorSettings.get();
        if (!settings.enabled) return;

        String language = settings.targetLanguage;
        // The language is recorded before the thread starts, so a scan that fails part way is not
        // retried for that language. Switching language starts a new scan even if the previous one
        // is still running.
        if (language.equals(warmedForLanguage)) return;
        warmedForLanguage = language;

        String locale = Minecraft.m_91087_().m_91102_().m_264236_();
        // Scan lang files off the render thread
        Thread thread = new Thread(() -> scanAndEnqueue(language, locale), "CalreNix-Warmup");
        // Daemon, so an unfinished scan never keeps the game process alive on exit.
        thread.setDaemon(true);
        thread.start();
    }

    private static void scanAndEnqueue(String language, String locale) {
        for (IModInfo modInfo : ModList.get().getMods()) {
            String modId = modInfo.getModId();
            if (!TranslationGate.isTranslatable(modId)) continue;
            for (String text : loadLangValues(modId, locale)) {
                TranslationService.prewarm(text, language, modId);
            }
        }
    }

    private static List<String> loadLangValues(String modId, String locale) {
        Map<String, String> entries = readLangFile(modId, locale);
        // Fall back to English when the selected locale has no lang file
        if (entries == null && !"en_us".equals(locale)) {
            entries = readLangFile(modId, "en_us");
        }
        // Only the values are prewarmed; keys are dropped. For example, a missing de_de file leads
        // to en_us being read, but a missing en_us file gives an empty list with no second read.
        return entries == null ? List.of() : List.copyOf(entries.values());
    }

    private static Map<String, String> readLangFile(String modId, String locale) {
        ResourceLocation path = new ResourceLocation(modId, "lang/" + locale + ".json");
        Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(path);
        // Null means "no usable file" and is what triggers the en_us fallback in loadLangValues.
        if (resource.isEmpty()) return null;
        try (Reader reader = new InputStreamReader(resource.get().m_215507_(), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, LANG_MAP_TYPE);
        } catch (Exception e) {
            CalreNix.LOGGER.debug("Could not read lang file for {} ({})", modId, locale, e);
            return null;
        }
    }
}
