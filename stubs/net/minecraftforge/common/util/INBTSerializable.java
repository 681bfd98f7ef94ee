// Stand-in for Minecraft Forge 1.20.1 (net.minecraftforge), not the real class: only the members this mod calls.
package net.minecraftforge.common.util;

import net.minecraft.nbt.Tag;

public interface INBTSerializable<T extends Tag> {
    T serializeNBT();

    void deserializeNBT(T nbt);
}
