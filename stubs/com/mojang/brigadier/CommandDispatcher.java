// Stand-in for Mojang's Brigadier CommandDispatcher: splits the input on spaces, walks the registered
// tree (literals before arguments), parses the arguments and runs the command of the last node.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /** A root registered again under the same name is merged into the first one, as Brigadier does. */
    public void register(LiteralArgumentBuilder<S> command) {
        merge(roots, command);
    }

    private void merge(List<ArgumentBuilder<S, ?>> nodes, ArgumentBuilder<S, ?> node) {
        for (ArgumentBuilder<S, ?> existing : nodes) {
            if (existing.name.equals(node.name) && existing.getClass() == node.getClass()) {
                if (node.command != null) {
                    existing.command = node.command;
                }
                node.children.forEach(child -> merge(existing.children, child));
                return;
            }
        }
        nodes.add(node);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        Map<String, Object> arguments = new HashMap<>();
        // Runs of spaces and the ends of the input are dropped. Brigadier's reader rejects a
        // doubled or trailing space.
        for (String word : input.trim().split(" +")) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException parseError = null;
            for (ArgumentBuilder<S, ?> child : children) {
                if (child instanceof LiteralArgumentBuilder && child.name.equals(word)) {
                    next = child;
                    break;
                }
            }
            // The first argument child whose type parses the word is taken, in registration order.
            // Brigadier tries every argument child before choosing.
            for (int i = 0; next == null && i < children.size(); i++) {
                ArgumentBuilder<S, ?> child = children.get(i);
                if (child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    try {
                        arguments.put(child.name, argument.type.parse(word));
                        next = child;
                    } catch (CommandSyntaxException e) {
                        parseError = e;
                    }
                }
            }
            if (next == null) {
                throw parseError != null ? parseError
                        : new CommandSyntaxException((node == null ? "Unknown command: " : "Incorrect argument for command: ") + input, true);
            }
            node = next;
            children = node.children;
        }
        if (node == null || node.command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input, true);
        }
        return node.command.run(new CommandContext<>(source, arguments));
    }
}
