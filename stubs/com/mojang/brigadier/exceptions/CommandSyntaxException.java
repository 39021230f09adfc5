// Stand-in for Mojang's Brigadier CommandSyntaxException: a command that could not be parsed or run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final boolean unknownCommand;

    public CommandSyntaxException(String message) {
        this(message, false);
    }

    public CommandSyntaxException(String message, boolean unknownCommand) {
        super(message);
        this.unknownCommand = unknownCommand;
    }

    /** True when no node matched the input, as Brigadier's unknown command and unknown argument errors. */
    public boolean unknownCommand() {
        return unknownCommand;
    }
}
