// Stand-in of Minecraft 1.20.1 (HOST.md): receives the characters of a sequence one by one.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean m_6411_(int index, Style style, int codePoint);
}
