/*
 * Gives an entity its own jujutsucraft PlayerVariables store, exposes it through that mod's
 * player-variables capability and saves it with the entity's NBT.
 */
package com.lanravan.entity;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.core.Direction;
import net.minecraft.nbt.Tag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KenjakuVarsCapabilityProvider implements ICapabilitySerializable<Tag> {
    private final JujutsucraftModVariables.PlayerVariables vars = new JujutsucraftModVariables.PlayerVariables();
    /**
     * The lazy handle always yields this same vars instance, so callers using the capability and
     * callers using getVars see and change one object.
     */
    private final LazyOptional<JujutsucraftModVariables.PlayerVariables> handle = LazyOptional.of(() -> vars);

    public JujutsucraftModVariables.PlayerVariables getVars() {
        return vars;
    }

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Any other capability type gets an empty optional, and the side argument is ignored.
        return cap == JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY ? handle.cast() : LazyOptional.empty();
    }

    @Override
    public void invalidate() {
        // Once invalidated, the handle no longer provides vars, though getVars still returns it.
        handle.invalidate();
    }

    @Override
    public Tag serializeNBT() {
        return vars.writeNBT();
    }

    @Override
    public void deserializeNBT(Tag nbt) {
        vars.readNBT(nbt);
    }
}
