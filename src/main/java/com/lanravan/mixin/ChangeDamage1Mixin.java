package com.lanravan.mixin;

import com.lanravan.PlayerStatsHandler;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTData;
import com.lanravan.data.CTResolver;
import com.lanravan.data.SorcererRank;
import com.lanravan.util.LevelingStatResolver;

import java.util.UUID;

import net.mcreator.jujutsucraft.procedures.ChangeDamage1Procedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Rescales the damage multiplier returned by the damage procedure using configured ability and
 * technique settings. It finds the owner (the projectile shooter or the OWNER_UUID entity) and
 * picks the skill id through foreign-ability routing. It then multiplies by the ability's damage
 * multiplier (the shift variant when the shift flag is set), the technique's base damage
 * (rank-based for server players) and a leveling factor. The return value is replaced only if at
 * least one factor applied; any exception leaves the procedure's value as it was.
 */
@Mixin(value = ChangeDamage1Procedure.class, remap = false)
public class ChangeDamage1Mixin {

    @Inject(method = "execute", at = @At("RETURN"), cancellable = true)
    private static void modifyDamageMultiplier(
            LevelAccessor world, Entity entity, Entity entityiterator,
            CallbackInfoReturnable<Double> cir) {

        if (entity == null) return;

        try {
            double result = cir.getReturnValue();
            boolean modified = false;
            // The skill is stored as a double and rounded, so 1503.0 becomes 1503.
            int sourceSkillId = (int) Math.round(entity.getPersistentData().m_128459_("skill"));

            Entity owner = resolveOwner(world, entity);
            int skillId = resolveConfiguredSkill(entity, owner, sourceSkillId);
            if (skillId != 0) {
                // Lookups go through the owner when there is one, so projectiles and summons use
                // their caster's configuration.
                Entity lookupEntity = owner != null ? owner : entity;
                AbilityData ability = CTResolver.getAbilityBySkillIdForPlayer(
                        lookupEntity, skillId);

                boolean isShift = entity.getPersistentData().m_128471_("jjr_shift_used")
                        || (owner != null
                        && owner.getPersistentData().m_128471_("jjr_shift_used"));

                // A disabled ability gets neither the ability or technique factors here nor the
                // leveling factor below.
                if (ability != null && ability.isEnabled()) {
                    double dmgMult = isShift && ability.hasShiftVariant()
                            ? ability.getShiftDamageMultiplier()
                            : ability.getDamageMultiplier();
                    result *= dmgMult;
                    modified = true;

                    // The technique number is the skill id divided by 100, so 1503 gives technique
                    // 15.
                    CTData ct = CTResolver.getCtForPlayer(lookupEntity, skillId / 100);
                    if (ct != null && ct.isEnabled()) {
                        double baseDmg;
                        // Only server players have advancements, so other entities use the flat
                        // base damage.
                        if (lookupEntity instanceof ServerPlayer serverPlayer) {
                            SorcererRank rank = PlayerStatsHandler
                                    .getRankFromAdvancements(serverPlayer);
                            baseDmg = CTResolver.resolveDamage(ct, rank);
                        } else {
                            baseDmg = ct.getBaseDamage();
                        }
                        result *= baseDmg;
                    }
                }

                // The leveling factor also applies when no configured ability exists; it is
                // skipped only when the ability exists and is disabled.
                if ((ability == null || ability.isEnabled()) && LevelingStatResolver.isActive()
                        && lookupEntity instanceof ServerPlayer caster) {
                    result *= LevelingStatResolver.skillDamage(caster.m_20148_(),
                            isPhysicalSkill(ability, isShift, skillId));
                    modified = true;
                }
            }

            // Without this guard, an unconfigured skill would still have its value rewritten.
            if (modified) {
                cir.setReturnValue(result);
            }
        } catch (Exception ignored) {
        }
    }

    private static boolean isPhysicalSkill(
        AbilityData ability, boolean isShift, int skillId) {
        // With no ability, select indices 0-2 count as physical. For example, 1502 gives 2 and is
        // physical, while 1505 is not. floorMod keeps the remainder non-negative for negative ids.
        if (ability == null) {
            return Math.floorMod(skillId, 100) <= 2;
        }
        return isShift && ability.hasShiftVariant()
            ? ability.isShiftPhysical() : ability.isPhysical();
    }

    /** Returns the technique/select this damage instance should use for config routing. */
    private static int resolveConfiguredSkill(
        Entity entity, Entity owner, int sourceSkillId) {
        // A missing key reads as 0, which later counts as no active skill.
        int entityActiveSkill = entity.getPersistentData().m_128451_("jjr_active_skill");
        int ownerActiveSkill = owner != null
            ? owner.getPersistentData().m_128451_("jjr_active_skill") : 0;

        // The owner's foreign mapping is tried first. Without an owner, its active skill is 0, so
        // this step yields 0 and the entity's own mapping is tried next.
        int resolved = resolveForeignTargetSkill(owner != null ? owner : entity,
            ownerActiveSkill, sourceSkillId);
        if (resolved > 0) {
            return resolved;
        }

        resolved = resolveForeignTargetSkill(entity, entityActiveSkill, sourceSkillId);
        if (resolved > 0) {
            return resolved;
        }

        // Fall back to the entity's own active skill, then the procedure's skill
        if (entityActiveSkill > 0) {
            return entityActiveSkill;
        }
        return sourceSkillId;
    }

    private static int resolveForeignTargetSkill(
        Entity lookupEntity, int activeSkill, int sourceSkillId) {
        // Returns the active skill only if it is a foreign ability whose source technique*100 +
        // select equals the procedure's skill. For example, active 5522 sourced from 15/03 matches
        // only source skill 1503; any other case gives 0.
        if (lookupEntity == null || activeSkill <= 0 || sourceSkillId <= 0) {
            return 0;
        }

        AbilityData activeAbility = CTResolver.getAbilityBySkillIdForPlayer(
            lookupEntity, activeSkill);
        if (activeAbility == null || !activeAbility.isForeignAbility()) {
            return 0;
        }

        int sourceTechnique = activeAbility.getSourceTechniqueNumber();
        int sourceSelect = activeAbility.getSourceSelectIndex();
        if (sourceTechnique * 100 + sourceSelect != sourceSkillId) {
            return 0;
        }

        return activeSkill;
    }

    /**
     * The projectile's owner is preferred. Otherwise the OWNER_UUID string is parsed and looked up
     * on the server level; a missing or malformed UUID, or a non-server level, gives null.
     */
    private static Entity resolveOwner(LevelAccessor world, Entity entity) {
        if (entity instanceof Projectile projectile) {
            Entity projectileOwner = projectile.m_19749_();
            if (projectileOwner != null) {
                return projectileOwner;
            }
        }
        String ownerUuid = entity.getPersistentData().m_128461_("OWNER_UUID");
        if (ownerUuid == null || ownerUuid.isEmpty()) {
            return null;
        }
        if (world instanceof ServerLevel serverLevel) {
            try {
                return serverLevel.m_8791_(UUID.fromString(ownerUuid));
            } catch (IllegalArgumentException ignored) {
                return null;
            }
        }
        return null;
    }
}
