// Stand-in for Brigadier (com.mojang.brigadier), not the real library: only the members this mod calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private final Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();

    /** Reads this node's part of the input; arguments store their parsed value under their name. */
    public abstract void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

    public Command<S> getCommand() { return command; }
    public Collection<CommandNode<S>> getChildren() { return children.values(); }

    public boolean canUse(S source) {
        return requirement == null || requirement.test(source);
    }

    /** Adds a child under its name; a later child of the same name takes the place of the earlier. */
    public void addChild(CommandNode<S> node) {
        children.put(node.getName(), node);
    }

    /** The children that may read the text at the reader's cursor: a matching literal, else the arguments. */
    public List<CommandNode<S>> getRelevantNodes(StringReader reader) {
        String text = reader.getRemaining();
        int space = text.indexOf(' ');
        String word = space < 0 ? text : text.substring(0, space);
        CommandNode<S> literal = children.get(word);
        List<CommandNode<S>> out = new ArrayList<>();
        if (literal instanceof LiteralCommandNode) {
            out.add(literal);
            return out;
        }
        for (CommandNode<S> child : children.values()) {
            if (child instanceof ArgumentCommandNode) out.add(child);
        }
        return out;
    }
}
