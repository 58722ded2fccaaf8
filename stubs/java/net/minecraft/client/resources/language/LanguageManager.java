// Stand-in of Minecraft 1.20.1 (HOST.md): the game's selected language.
package net.minecraft.client.resources.language;

public class LanguageManager {
    public String m_264236_() {
        return "en_us";
    }
}
