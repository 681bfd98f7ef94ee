/*
 * Stops the master-skills procedure for four master items (Domain Expansion, Reverse Cursed
 * Technique, Simple Domain and Domain Amplification) when the grade helper reports the entity
 * locked for that feature's configured grade. It maps the held item to a required grade and a
 * display name. It then asks the helper for the lock state and, if locked, sends the notice and
 * cancels.
 */
package com.lanravan.mixin;

import com.lanravan.data.OverallConfigManager;
import com.lanravan.data.SorcererRank;
import com.lanravan.util.GradeLockHelper;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.procedures.MasterSkillsProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MasterSkillsProcedure.class, priority = 900, remap = false)
public class MasterSkillLockMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void jjrb$blockMasterUnlock(
            LevelAccessor world, double x, double y, double z,
            Entity entity, ItemStack itemstack,
            CallbackInfo ci) {
        // A null entity or a null or empty stack leaves the procedure untouched.
        if (entity == null || itemstack == null || itemstack.m_41619_()) return;
        Item item = itemstack.m_41720_();

        // Both stay null for any other item, so the lock check below is skipped and the procedure
        // runs.
        SorcererRank required = null;
        String featureName = null;

        if (item == JujutsucraftModItems.ITEM_MASTER_DOMAIN_EXPANSION.get()) {
            required = OverallConfigManager.getConfig().getDomainExpansionLockGrade();
            featureName = "Domain Expansion";
        } else if (item == JujutsucraftModItems.ITEM_MASTER_REVERSE_CURSED_TECHNIQUE.get()) {
            required = OverallConfigManager.getConfig().getRctLockGrade();
            featureName = "RCT";
        } else if (item == JujutsucraftModItems.ITEM_MASTER_SIMPLE_DOMAIN.get()) {
            required = OverallConfigManager.getConfig().getSimpleDomainLockGrade();
            featureName = "Simple Domain";
        } else if (item == JujutsucraftModItems.ITEM_MASTER_DOMAIN_AMPLIFICATION.get()) {
            required = OverallConfigManager.getConfig().getDomainAmpLockGrade();
            featureName = "Domain Amplification";
        }

        // A null configured grade also means that feature has no lock.
        if (required != null && GradeLockHelper.isLocked(entity, required)) {
            GradeLockHelper.notifyLocked(entity, featureName, required);
            ci.cancel();
        }
    }
}
