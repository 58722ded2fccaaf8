package com.calrenix.util;

import com.calrenix.config.TranslatorSettings;
import com.calrenix.translation.TranslationService;

/**
 * The single source of truth for whether a UI element should be translated at all.
 *
 * <p>Default-deny policy: Minecraft, Forge and CalreNix itself are never translated,
 * and a specific mod is only translated when the settings allow it. Surfaces with an
 * unknown owner ({@link ModOriginResolver#UNKNOWN}) are translated only when
 * translation is enabled and "translate all mods" is on.
 */
public final class TranslationGate {

    private TranslationGate() {}

    /** Decide whether strings owned by {@code modId} should be translated. */
    public static boolean isTranslatable(String modId) {
        // Required because a switch on a null String throws NullPointerException.
        if (modId == null) {
            return false;
        }
        TranslatorSettings s = TranslatorSettings.get();
        switch (modId) {
            case ModOriginResolver.MINECRAFT:
            case ModOriginResolver.FORGE:
            // Catches the calrenix namespace on items, since this mod's classes already resolve
            // to FORGE.
            case "calrenix":
                return false; // vanilla, Forge and this mod are never translated
            case ModOriginResolver.UNKNOWN:
                // Surfaces with no resolvable origin only translate when the user
                // opted into "translate all mods" AND the master toggle is on.
                return s.enabled && s.translateAllMods;
            default:
                // A specific mod is translated only if the settings allow it.
                return s.isModAllowed(modId);
        }
    }

    /** Translate {@code text} for {@code modId} if allowed, otherwise return it untouched. */
    public static String maybeTranslate(String modId, String text) {
        // Settings are read again here, so the current target language is used for each call.
        return isTranslatable(modId)
                ? TranslationService.translate(text, TranslatorSettings.get().targetLanguage, modId)
                : text;
    }
}
