// Stand-in of Minecraft 1.20.1 (HOST.md): a key binding that counts its clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyMapping {

    /** Mappings registered with the game (RegisterKeyMappingsEvent). */
    public static final List<KeyMapping> REGISTERED = new CopyOnWriteArrayList<>();

    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.key = InputConstants.Type.KEYSYM.m_84895_(keyCode);
    }

    /** The game's key press: every registered mapping bound to the key counts a click. */
    public static void m_90835_(InputConstants.Key key) {
        for (KeyMapping mapping : REGISTERED) {
            if (mapping.key.equals(key)) mapping.clickCount++;
        }
    }

    public boolean m_90862_() {
        return key.m_84873_() == -1;
    }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }
}
