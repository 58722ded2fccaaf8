package net.minecraft.client.gui.components;

import com.calrenix.util.ModOriginResolver;

/** The game's chat box, as far as the caller walk sees it: chat text is built from here. */
public class ChatComponent {
    public static String owner() {
        return ModOriginResolver.resolveCallerOwner();
    }
}
