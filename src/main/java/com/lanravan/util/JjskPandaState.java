/*
 * Decides which select indices of technique 125 an entity may use, and what name, cost and flags
 * each usable index shows. isBlocked splits an ability into a technique number and a select index,
 * then asks isSelectable, which checks two mob effects and two persistent flags. resolve runs the
 * same isSelectable check before mapping an index to a State. For other techniques, a null entity,
 * or when JJSKCompat.detect() is false, every index counts as selectable.
 */
package com.lanravan.util;

import com.lanravan.compat.JJSKCompat;
import com.lanravan.data.AbilityData;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Panda-specific JJSK gating and display state for technique 125.
 */
public final class JjskPandaState {

	/**
	 * cooldownTicks is 20 for every State built by state().
	 */
	public record State(String name, double cost, int cooldownTicks, boolean passive, boolean physical) {}

	private JjskPandaState() {
	}

	public static boolean isBlocked(Entity entity, AbilityData ability) {
		int techniqueNumber = effectiveTechnique(ability);
		if (techniqueNumber != 125) {
			return false;
		}
		return !isSelectable(entity, techniqueNumber, effectiveSelect(ability));
	}

	public static boolean isSelectable(Entity entity, int techniqueNumber, int selectIndex) {
		if (techniqueNumber != 125 || entity == null || !JJSKCompat.detect()) {
			return true;
		}
		boolean gorilla = hasEffect(entity, "effect_panda_gorilla");
		boolean triceratops = hasEffect(entity, "effect_panda_triceceratops");
		// Indices 0, 1, 2, 5 and 21 are always open. Indices 17 and 18 close while their own form
		// effect is active or once their broken flag is set. Index 19 needs either form, and
		// unlisted indices are closed.
		return switch (selectIndex) {
			case 0, 1, 2, 5, 21 -> true;
			case 17 -> !gorilla && !entity.getPersistentData().m_128471_("Panda1Broken");
			case 18 -> !triceratops && !entity.getPersistentData().m_128471_("Panda2Broken");
			case 19 -> gorilla || triceratops;
			case 4, 10, 15 -> gorilla;
			case 7, 11 -> triceratops;
			default -> false;
		};
	}

	public static State resolve(Entity entity, int techniqueNumber, int selectIndex) {
		// The technique check is needed because isSelectable returns true for other techniques, so
		// technique 124 with index 4 would otherwise resolve to panda1.
		if (!isSelectable(entity, techniqueNumber, selectIndex) || techniqueNumber != 125) {
			return null;
		}
		return switch (selectIndex) {
			case 4 -> state("jujutsu.technique.panda1", 50, false, false);
			case 5 -> state("jujutsu.technique.attack7", 50, false, true);
			case 7 -> state("jujutsu.technique.attack6", 50, false, true);
			case 10 -> state("jujutsu.technique.attack4", 50, false, true);
			case 11 -> state("jujutsu.technique.attack8", 100, false, true);
			case 15 -> state("jujutsu.technique.attack5", 100, false, true);
			case 17 -> state("jujutsu.technique.panda2", 0, true, false);
			case 18 -> state("jujutsu.technique.panda3", 0, true, false);
			case 19 -> state("jujutsu.technique.panda4", 0, true, true);
			default -> null;
		};
	}

	private static State state(String translationKey, double cost, boolean passive, boolean physical) {
		return new State(Component.m_237115_(translationKey).getString(), cost, 20, passive, physical);
	}

	private static boolean hasEffect(Entity entity, String path) {
		if (!(entity instanceof LivingEntity living)) {
			return false;
		}
		ResourceLocation id = ResourceLocation.m_135820_("jujutsucrafts:" + path);
		// A null id counts as the effect being absent.
		if (id == null) {
			return false;
		}
		MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
		return effect != null && living.m_21023_(effect);
	}

	private static int effectiveTechnique(AbilityData ability) {
		if (ability == null) {
			return 0;
		}
		// Own skills pack both numbers into the skill id, so 12517 gives technique 125 and select
		// 17. Foreign abilities carry the two numbers separately, and a null ability gives 0, so
		// it is never blocked.
		return ability.isForeignAbility() ? ability.getSourceTechniqueNumber() : ability.getSkillId() / 100;
	}

	private static int effectiveSelect(AbilityData ability) {
		if (ability == null) {
			return 0;
		}
		return ability.isForeignAbility() ? ability.getSourceSelectIndex() : ability.getSkillId() % 100;
	}
}
