// Stand-in of Minecraft 1.20.1 (HOST.md): styled characters in visual order.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {

    FormattedCharSequence f_13691_ = sink -> true;

    boolean m_13731_(FormattedCharSink sink);

    static FormattedCharSequence m_13714_(String text, Style style) {
        return sink -> {
            int[] codePoints = text.codePoints().toArray();
            // The index counts code points here, while Minecraft passes the char offset, so the
            // two differ after a surrogate pair.
            for (int i = 0; i < codePoints.length; i++) {
                if (!sink.m_6411_(i, style, codePoints[i])) return false;
            }
            return true;
        };
    }
}
