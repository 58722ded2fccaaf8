// Stand-in of Minecraft 1.20.1 (HOST.md): a component with its style and appended siblings. A
// translatable one reads its pattern from Language when shown and fills in %s, %d and %1$s.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {

    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** The text of this component alone, without its siblings. */
    private String contents() {
        if (literal != null) return literal;
        Matcher matcher = ARGUMENT.matcher(Language.m_128107_().m_6834_(key));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement = "%";
            if (!matcher.group(2).equals("%")) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                // A missing argument becomes empty text; the game then shows the pattern as it
                // stands.
                Object arg = index < args.length ? args[index] : "";
                // Flattens a component argument to its string, dropping its style, which the game
                // keeps.
                replacement = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    @Override
    public <T> Optional<T> m_7451_(StyledContentConsumer<T> consumer, Style outer) {
        // Ignores the outer style, so a sibling keeps only its own style; the game merges each
        // component's style over its parent's.
        Optional<T> result = consumer.m_7164_(style, contents());
        for (Component sibling : siblings) {
            if (result.isPresent()) return result;
            result = sibling.m_7451_(consumer, style);
        }
        return result;
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        return m_130944_(format);
    }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        style = style.m_131152_(formats);
        return this;
    }

    public MutableComponent m_6270_(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent that && Objects.equals(literal, that.literal)
                && Objects.equals(key, that.key) && Arrays.equals(args, that.args)
                && style.equals(that.style) && siblings.equals(that.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, style, siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
