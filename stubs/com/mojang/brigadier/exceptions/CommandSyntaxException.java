// Stand-in for Brigadier (com.mojang.brigadier), not the real library: only the members this mod calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

/** A command that could not be parsed or a command that refused its input. */
public class CommandSyntaxException extends Exception {
    private final int cursor;

    public CommandSyntaxException(String message) {
        super(message, null, false, false);
        this.cursor = -1;
    }

    /** Failed at the reader's cursor; the dispatcher reports the failure that read furthest. */
    public CommandSyntaxException(String message, StringReader reader) {
        super(message, null, false, false);
        this.cursor = reader.getCursor();
    }

    public int getCursor() { return cursor; }
}
