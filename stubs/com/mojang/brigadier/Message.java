// Stand-in for Brigadier (com.mojang.brigadier), not the real library: only the members this mod calls.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
