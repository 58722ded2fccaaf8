package com.calrenix.client.render;

/**
 * While pushed, text draws are not intercepted, so the mod's own draws (a swapped line, the icon
 * panel) are drawn as given. Pushes nest; each push is paired with a pop.
 */
public final class RenderBypass {

    private static int depth;

    private RenderBypass() {}

    public static void push() {
        depth++;
    }

    public static void pop() {
        depth--;
    }

    public static boolean active() {
        return depth > 0;
    }
}
