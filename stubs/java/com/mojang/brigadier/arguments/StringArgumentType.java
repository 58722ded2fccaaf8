// Stand-in of Brigadier (not served by any registry here): the single-word string argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {

    private StringArgumentType() {}

    /** A word of letters, digits and {@code _ - . +}, as Brigadier's unquoted string. */
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        if (word.isEmpty() || !word.matches("[0-9A-Za-z_\\-.+]+")) {
            throw new CommandSyntaxException("Expected a word: '" + word + "'");
        }
        return word;
    }
}
