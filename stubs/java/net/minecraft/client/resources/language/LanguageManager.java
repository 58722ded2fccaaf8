// Stand-in of Minecraft 1.20.1 (HOST.md): the game's selected language, en_us unless the host
// picks another.
package net.minecraft.client.resources.language;

public class LanguageManager {

    /** The locale the player picked; the host can change it. */
    public static volatile String selected = "en_us";

    public String m_264236_() {
        return selected;
    }
}
