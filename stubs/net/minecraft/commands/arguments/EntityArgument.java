// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** A single player, given by name or as "@s" (the player running the command). */
public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    /** player() */
    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        if (text.isEmpty() || text.startsWith("@") && !text.equals("@s")) {
            reader.setCursor(start);
            throw new CommandSyntaxException("Not a player name or @s", reader);
        }
        return text;
    }

    /** getPlayer(context, name): the online player the argument names. */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String text = context.getArgument(name, String.class);
        ServerPlayer player = text.equals("@s")
                ? (context.getSource().getEntity() instanceof ServerPlayer self ? self : null)
                : context.getSource().m_81377_().m_6846_().m_11255_(text);
        if (player == null) throw new CommandSyntaxException("No such player online");
        return player;
    }
}
