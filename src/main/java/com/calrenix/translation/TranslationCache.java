/*
 * Keeps one language's text-to-translation map in memory, loaded once from its JSON file when
 * constructed and written back only by saveIfDirty. put and clear raise a dirty flag. saveIfDirty
 * drops the flag, then writes the whole map. Readers see the live map, so entries added on one
 * thread show up at once for get and values on another.
 */
package com.calrenix.translation;

import com.calrenix.CalreNix;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The translations of one language, kept in {@code config/calrenix-cache-<language>.json}. The
 * worker thread writes while the render thread reads, so the map is concurrent.
 */
public class TranslationCache {

    /**
     * HTML escaping is off, so characters such as < and & stay literal in the saved file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * The TypeToken keeps the generic Map<String, String> type, which Gson needs to read the JSON
     * object back with string values.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, String>>() {}.getType();

    private final Path file;
    private final Map<String, String> entries = new ConcurrentHashMap<>();
    /**
     * volatile, so a flag raised by put on one thread is seen by saveIfDirty on another.
     */
    private volatile boolean dirty;

    /** Loads the saved translations; a missing, empty or malformed file starts empty. */
    public TranslationCache(String languageCode) {
        // The language code is used as given, so "pt" maps to calrenix-cache-pt.json in the config
        // directory.
        this.file = FMLPaths.CONFIGDIR.get().resolve("calrenix-cache-" + languageCode + ".json");
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                // Gson returns null for an empty file, hence the check before putAll.
                Map<String, String> saved = GSON.fromJson(reader, MAP_TYPE);
                if (saved != null) entries.putAll(saved);
            } catch (IOException | JsonSyntaxException e) {
                CalreNix.LOGGER.warn("Could not read {}, starting empty", file, e);
            }
        }
    }

    public String get(String text) {
        // null when the text has no entry yet.
        return entries.get(text);
    }

    public void put(String text, String translation) {
        entries.put(text, translation);
        dirty = true;
    }

    public Collection<String> values() {
        // A view backed by the map, not a copy: later puts and clears show through it.
        return entries.values();
    }

    public void clear() {
        entries.clear();
        // Marking dirty means the next save writes an empty object over the old file.
        dirty = true;
    }

    /** Writes the file only after a change. IOExceptions are logged, not thrown. */
    public synchronized void saveIfDirty() {
        if (!dirty) return;
        // The flag drops before the write, so a put that lands during the write raises it again
        // and the next call saves again; a failed write is not retried until another change
        // arrives.
        dirty = false;
        try {
            // Creates the config directory if it is missing.
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                // The map is serialised as it stands while other threads may still add to it;
                // entries missed this way leave the flag raised for the next call.
                GSON.toJson(entries, writer);
            }
        } catch (IOException e) {
            CalreNix.LOGGER.warn("Could not save {}", file, e);
        }
    }
}
