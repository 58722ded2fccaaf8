// Stand-in of Minecraft 1.20.1 (HOST.md): every character 6 px wide, lines 9 px high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class Font {

    private static final int CHAR_WIDTH = 6;

    public int m_92895_(String text) {
        // Counts § formatting codes as characters; the game's width skips them.
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    public int m_92724_(FormattedCharSequence sequence) {
        int[] count = {0};
        sequence.m_13731_((index, style, codePoint) -> {
            count[0]++;
            return true;
        });
        return count[0] * CHAR_WIDTH;
    }

    /** Wraps by words to the width, in the style of the text's first part. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int width) {
        Style style = text.m_7451_((s, part) -> Optional.of(s), Style.f_131099_).orElse(Style.f_131099_);
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            // A word wider than the width stays whole on its line and a newline does not break;
            // the game's splitter breaks both.
            if (line.length() > 0 && m_92895_(line + " " + word) > width) {
                lines.add(FormattedCharSequence.m_13714_(line.toString(), style));
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        lines.add(FormattedCharSequence.m_13714_(line.toString(), style));
        return lines;
    }

    /** drawInBatch(String, ...), where the Font mixin joins: draws nothing, returns the end x. */
    public int m_272078_(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffer, DisplayMode mode, int background, int light,
                         boolean bidirectional) {
        return (int) x + m_92895_(text);
    }

    /** drawInBatch(FormattedCharSequence, ...) */
    public int m_272191_(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffer, DisplayMode mode, int background, int light) {
        return (int) x + m_92724_(text);
    }

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }
}
