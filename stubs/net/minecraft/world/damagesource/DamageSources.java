// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static final ResourceKey<DamageType> MOB_ATTACK = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("mob_attack"));
    private static final ResourceKey<DamageType> PLAYER_ATTACK = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("player_attack"));

    public DamageSource m_269425_() {
        // The holder carries no damage type value here, unlike Minecraft, where each source holds
        // a registered damage type.
        return new DamageSource(new Holder.Reference<>(DamageTypes.f_268433_, null), null, null);
    }

    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource(new Holder.Reference<>(MOB_ATTACK, null), mob);
    }

    /** playerAttack: a melee hit by that player */
    public DamageSource m_269075_(Player player) {
        return new DamageSource(new Holder.Reference<>(PLAYER_ATTACK, null), player);
    }
}
