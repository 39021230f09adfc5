// Stand-in for Mojang's Brigadier DoubleArgumentType: a decimal number written with digits, '.' and '-'.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
    private DoubleArgumentType() {
    }

    public static DoubleArgumentType doubleArg() {
        return new DoubleArgumentType();
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(String word) throws CommandSyntaxException {
        try {
            // An empty word gives Invalid double here, where Brigadier's reader reports Expected
            // double instead.
            if (word.matches("-?[0-9.]+")) {
                return Double.parseDouble(word);
            }
        } catch (NumberFormatException e) {
            // Falls through to the error below.
        }
        throw new CommandSyntaxException("Invalid double '" + word + "'");
    }
}
