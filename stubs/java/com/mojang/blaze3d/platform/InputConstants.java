// Stand-in of Minecraft 1.20.1 (HOST.md): key codes, and the set of held keys that the host changes.
package com.mojang.blaze3d.platform;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class InputConstants {

    /** Keys held down now; the host (or a test) adds and removes GLFW key codes. */
    public static final Set<Integer> HELD_KEYS = ConcurrentHashMap.newKeySet();

    private InputConstants() {}

    public static boolean m_84830_(long window, int key) {
        return HELD_KEYS.contains(key);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public Key m_84895_(int value) {
            return new Key(this, value);
        }
    }

    public record Key(Type type, int value) {
        public Type m_84868_() {
            return type;
        }

        public int m_84873_() {
            return value;
        }
    }
}
