/*
 * Tests the file round trip of TranslationCache for one language code, stored as
 * calrenix-cache-<code>.json in the Forge config directory. saveIfDirty writes only after a change
 * since the last save, and a new instance for the same code reads back what was saved. clear
 * empties the entries, and the emptied state is written by the next save.
 */
package com.calrenix.translation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class TranslationCacheTest {

    @Test
    void aNewInstanceGetsBackWhatWasSavedAndClearEmptiesIt() {
        TranslationCache cache = new TranslationCache("xx");
        cache.put("Hello", "Olá");
        cache.saveIfDirty();
        // A new instance has only the file to read, so this proves the save wrote the entry.
        assertEquals("Olá", new TranslationCache("xx").get("Hello"));

        cache.clear();
        assertTrue(cache.values().isEmpty());
        cache.saveIfDirty();
        assertNull(new TranslationCache("xx").get("Hello"));
    }

    @Test
    void writesOnlyAfterAChange() throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("calrenix-cache-yy.json");
        Files.deleteIfExists(file);
        TranslationCache cache = new TranslationCache("yy");
        cache.saveIfDirty();
        assertFalse(Files.exists(file));
        cache.put("Stone", "Piedra");
        cache.saveIfDirty();
        // The file is deleted after the save. The next saveIfDirty does not recreate it, which
        // shows the earlier save reset the changed flag.
        Files.delete(file);
        cache.saveIfDirty();
        assertFalse(Files.exists(file));
    }
}
