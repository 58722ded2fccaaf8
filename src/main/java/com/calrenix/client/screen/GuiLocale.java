package com.calrenix.client.screen;

import com.calrenix.CalreNix;
import com.calrenix.config.TranslatorSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

/**
 * Resolves translatable GUI strings from the bundled {@code assets/calrenix/lang}
 * files, picked by the configured {@code targetLanguage}.
 */
public final class GuiLocale {

    private static final Type MAP_TYPE = new TypeToken<Map<String, String>>() {}.getType();
    private static final Map<String, Map<String, String>> CACHE = new ConcurrentHashMap<>();

    private GuiLocale() {
    }

    /**
     * Returns the translated {@link Component} for {@code key} formatted with the given
     * arguments (as {@link String#format}), falling back to the key itself when the key
     * is missing from the language file. Arguments may be {@link Component}s, in which
     * case their flattened text is used.
     */
    public static Component tr(String key, Object... args) {
        String pattern = table().getOrDefault(key, key);
        // Without arguments the pattern is not passed through String.format, so a literal '%'
        // stays as-is.
        if (args.length == 0) {
            return Component.m_237113_(pattern);
        }
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            // Components are flattened to their text so %s shows that text.
            resolved[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        return Component.m_237113_(String.format(pattern, resolved));
    }

    private static Map<String, String> table() {
        // Any language code starting with "pt" (for example "pt_PT") selects pt_br, and everything
        // else selects en_us. Locale.ROOT keeps the lowercasing independent of the default locale.
        String file = TranslatorSettings.get().targetLanguage.toLowerCase(Locale.ROOT).startsWith("pt")
                ? "pt_br" : "en_us";
        // Each file loads at most once. A missing or unreadable file caches an empty table, so it
        // is not retried and tr returns raw keys.
        return CACHE.computeIfAbsent(file, GuiLocale::load);
    }

    private static Map<String, String> load(String file) {
        String path = "/assets/calrenix/lang/" + file + ".json";
        try (InputStream in = GuiLocale.class.getResourceAsStream(path)) {
            if (in == null) {
                return Map.of();
            }
            Map<String, String> parsed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), MAP_TYPE);
            // Gson yields null for an empty file.
            return parsed != null ? parsed : Map.of();
        } catch (IOException e) {
            CalreNix.LOGGER.warn("Could not load GUI language file {}", path, e);
            return Map.of();
        }
    }
}
