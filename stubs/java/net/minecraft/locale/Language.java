// Stand-in of Minecraft 1.20.1 (HOST.md): the game's en_us texts, read from
// assets/<modid>/lang/en_us.json of every loaded mod on the class path.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

public class Language {

    private static Language instance;

    private final Map<String, String> texts = new HashMap<>();

    public static synchronized Language m_128107_() {
        if (instance == null) {
            instance = new Language();
            for (IModInfo mod : ModList.get().getMods()) {
                // Reads en_us only, whatever language is selected; the game loads the selected
                // language over en_us.
                instance.load("/assets/" + mod.getModId() + "/lang/en_us.json");
            }
        }
        return instance;
    }

    private void load(String path) {
        try (InputStream in = Language.class.getResourceAsStream(path)) {
            if (in == null) return;
            Map<String, String> file = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
            texts.putAll(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The text for the key, or the key itself. */
    public String m_6834_(String key) {
        return texts.getOrDefault(key, key);
    }

    public FormattedCharSequence m_5536_(FormattedText text) {
        // Keeps logical order; the game reorders right-to-left text here.
        return sink -> text.m_7451_((style, part) ->
                FormattedCharSequence.m_13714_(part, style).m_13731_(sink) ? Optional.empty() : Optional.of(false),
                net.minecraft.network.chat.Style.f_131099_).isEmpty();
    }
}
