// Stand-in of Minecraft 1.20.1 (HOST.md): text made of styled parts.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {

    /** Hands each part with its style to the consumer until one returns a value. */
    <T> Optional<T> m_7451_(StyledContentConsumer<T> consumer, Style style);

    default String getString() {
        StringBuilder text = new StringBuilder();
        m_7451_((style, part) -> {
            text.append(part);
            return Optional.empty();
        }, Style.f_131099_);
        return text.toString();
    }

    static FormattedText m_130762_(String text, Style style) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> m_7451_(StyledContentConsumer<T> consumer, Style outer) {
                return consumer.m_7164_(style, text);
            }
        };
    }

    interface StyledContentConsumer<T> {
        Optional<T> m_7164_(Style style, String text);
    }
}
