// Stand-in of Minecraft 1.20.1 (HOST.md): a text style, the set of formats applied.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public final class Style {

    public static final Style f_131099_ = new Style(EnumSet.noneOf(ChatFormatting.class));

    private final Set<ChatFormatting> formats;

    private Style(Set<ChatFormatting> formats) {
        this.formats = formats;
    }

    /** This style with the formats added. */
    public Style m_131152_(ChatFormatting... added) {
        // Formats only pile up in this stub; Minecraft's version replaces the colour when given a
        // new colour code and returns the empty style for RESET.
        Set<ChatFormatting> copy = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        copy.addAll(Set.of(added));
        return new Style(copy);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Style style && style.formats.equals(formats);
    }

    @Override
    public int hashCode() {
        return formats.hashCode();
    }

    @Override
    public String toString() {
        return formats.toString();
    }
}
