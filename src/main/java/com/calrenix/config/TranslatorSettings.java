/*
 * Holds the mod's translation preferences as one lazily loaded shared object that is read from and
 * written back to a JSON file in the Forge config directory. get loads the file on first use,
 * filling gaps with defaults, and afterwards returns that same object. Each setter changes its
 * field and at once rewrites the whole file, while the allowlist methods write only when the set
 * actually changes.
 */
package com.calrenix.config;

import com.calrenix.CalreNix;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Persists the user's translation preferences to {@code config/calrenix.json}.
 */
public class TranslatorSettings {

    /**
     * Pretty-printed JSON, stored as calrenix.json in the Forge config directory.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("calrenix.json");

    /**
     * Field initializers are the defaults: Gson builds the object through the no-argument
     * constructor, so any key missing from the file keeps the value set here.
     */
    public boolean enabled = true;
    public String targetLanguage = "pt";
    public boolean showOriginal = false;
    public boolean translateHud = true;
    public boolean translateAllMods = true;
    public boolean translateItemTooltips = true;
    public boolean iconMode = false;
    public int iconX = 20;
    public int iconY = 40;
    public boolean wrapParagraphs = false;
    public boolean progressBarEnabled = true;
    public String progressBarStyle = "panel";
    public String progressBarSize = "medium";
    public String progressBarOpacity = "high";
    public String progressBarPosition = "right_middle";
    /**
     * Ordered set, so ids are written in the order they were first added and duplicates are
     * dropped.
     */
    public Set<String> allowedMods = new LinkedHashSet<>();

    private static TranslatorSettings instance;

    /**
     * Synchronized so threads calling get before the first load share one loaded object; the
     * fields themselves are read and written without this lock.
     */
    public static synchronized TranslatorSettings get() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    private static TranslatorSettings load() {
        // A missing file yields defaults in memory only; nothing is written until some setter
        // calls save.
        if (Files.exists(FILE)) {
            try (Reader reader = Files.newBufferedReader(FILE, StandardCharsets.UTF_8)) {
                TranslatorSettings loaded = GSON.fromJson(reader, TranslatorSettings.class);
                // fromJson returns null for an empty file, which falls through to the default
                // object below.
                if (loaded != null) {
                    // Only allowedMods, targetLanguage and progressBarStyle are repaired here; the
                    // other string fields keep whatever the file held, null included.
                    if (loaded.allowedMods == null) loaded.allowedMods = new LinkedHashSet<>();
                    if (loaded.targetLanguage == null || loaded.targetLanguage.isBlank())
                        loaded.targetLanguage = "pt";
                    if (loaded.progressBarStyle == null || loaded.progressBarStyle.isBlank())
                        loaded.progressBarStyle = "panel";
                    return loaded;
                }
            } catch (IOException | JsonSyntaxException e) {
                CalreNix.LOGGER.warn("Could not read calrenix.json, using defaults", e);
            }
        }
        return new TranslatorSettings();
    }

    /**
     * Writes every public field in one pass, replacing the file; an IOException is only logged, so
     * the in-memory change stays in effect even when the write fails.
     */
    public synchronized void save() {
        try {
            Files.createDirectories(FILE.getParent());
            try (Writer writer = Files.newBufferedWriter(FILE, StandardCharsets.UTF_8)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            CalreNix.LOGGER.warn("Could not save calrenix.json", e);
        }
    }

    /**
     * Example: enabled true, translateAllMods false and allowedMods holding examplemod gives true
     * for examplemod and false for any other id; with enabled false every id gives false.
     */
    public boolean isModAllowed(String modId) {
        return enabled && (translateAllMods || allowedMods.contains(modId));
    }

    public void setModAllowed(String modId, boolean allowed) {
        // add returns false for an id already present and remove returns false for one that is
        // absent, so repeated commands cause no write.
        boolean changed = allowed ? allowedMods.add(modId) : allowedMods.remove(modId);
        if (changed) {
            save();
        }
    }

    public void allowAll(Collection<String> modIds) {
        // Saves when at least one id in modIds was new.
        if (allowedMods.addAll(modIds)) save();
    }

    public void disallowAll() {
        if (!allowedMods.isEmpty()) {
            allowedMods.clear();
            save();
        }
    }

    /**
     * Removes only the given ids, unlike the no-argument form that clears everything.
     */
    public void disallowAll(Collection<String> modIds) {
        if (allowedMods.removeAll(modIds)) save();
    }

    /**
     * This and the setters below save on every call, even when the new value equals the old one.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        save();
    }

    public void setTargetLanguage(String languageCode) {
        this.targetLanguage = languageCode;
        save();
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
        save();
    }

    public void setTranslateHud(boolean translateHud) {
        this.translateHud = translateHud;
        save();
    }

    public void setTranslateAllMods(boolean translateAllMods) {
        this.translateAllMods = translateAllMods;
        save();
    }

    public void setTranslateItemTooltips(boolean translateItemTooltips) {
        this.translateItemTooltips = translateItemTooltips;
        save();
    }

    public void setIconMode(boolean iconMode) {
        this.iconMode = iconMode;
        save();
    }

    public void setWrapParagraphs(boolean wrapParagraphs) {
        this.wrapParagraphs = wrapParagraphs;
        save();
    }

    /**
     * Both coordinates are stored before a single save; no range check is applied.
     */
    public void setIconPosition(int x, int y) {
        this.iconX = x;
        this.iconY = y;
        save();
    }

    public void setProgressBarEnabled(boolean progressBarEnabled) {
        this.progressBarEnabled = progressBarEnabled;
        save();
    }

    /**
     * Stored verbatim; unlike at load, a blank or null style is not replaced with panel here.
     */
    public void setProgressBarStyle(String progressBarStyle) {
        this.progressBarStyle = progressBarStyle;
        save();
    }

    public void setProgressBarSize(String progressBarSize) {
        this.progressBarSize = progressBarSize;
        save();
    }

    public void setProgressBarOpacity(String progressBarOpacity) {
        this.progressBarOpacity = progressBarOpacity;
        save();
    }

    public void setProgressBarPosition(String progressBarPosition) {
        this.progressBarPosition = progressBarPosition;
        save();
    }
}
