// Stand-in for Brigadier (com.mojang.brigadier), not the real library: only the members this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

/** Parses a command line against the registered tree and runs the command it reaches. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        Command<S> command = parseNodes(root, new StringReader(input), source, arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (node != root) {
            if (!reader.canRead()) {
                if (node.getCommand() != null) return node.getCommand();
                throw new CommandSyntaxException("The command stops short", reader);
            }
            // Any character here is skipped without checking that it is a space; Brigadier itself
            // reports an expected-separator error when an argument is not followed by a space.
            reader.skip(); // the space that ends the previous argument
        }
        int cursor = reader.getCursor();
        CommandSyntaxException best = null;
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) continue;
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            reader.setCursor(cursor);
            try {
                child.parse(reader, childArguments);
                Command<S> command = parseNodes(child, reader, source, childArguments);
                arguments.putAll(childArguments);
                return command;
            } catch (CommandSyntaxException e) {
                if (best == null || e.getCursor() > best.getCursor()) best = e;
            }
        }
        if (best != null) throw best;
        reader.setCursor(cursor);
        throw new CommandSyntaxException(node == root ? "No such command" : "Nothing here fits the next word", reader);
    }
}
