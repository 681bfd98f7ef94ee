// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Where a command's feedback goes. */
public interface CommandSource {
    /** NULL: feedback is dropped. */
    CommandSource f_80164_ = new CommandSource() {
    };

    /** sendSystemMessage(message) */
    default void m_213846_(Component message) {
    }
}
