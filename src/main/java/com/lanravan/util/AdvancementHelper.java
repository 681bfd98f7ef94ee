package com.lanravan.util;

import com.lanravan.PlayerStatsHandler;
import com.lanravan.ShiftVariantHandler;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTRegistry;
import com.lanravan.data.SorcererRank;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper per controllare requisiti avanzamento e accesso creativo
 */
public class AdvancementHelper {
    /**
     * Every check in this class passes on an empty or null requirement id. Ids without a namespace
     * default to "jujutsucraft", so "foo" becomes "jujutsucraft:foo".
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");
    /**
     * Verifica se il player è in modalità creativa
     */
    public static boolean isCreative(Entity entity) {
        if (entity instanceof Player player) {
            return player.m_7500_();
        }
        return false;
    }

    /**
     * Verifica se un player soddisfa TUTTI i requisiti per uno shift variant
     * Controlla sia i requisiti base (required_rank/required_advancement) sia quelli shift-specifici
     */
    public static boolean meetsShiftRequirements(Entity entity, AbilityData ability, JujutsucraftModVariables.PlayerVariables pVars) {
        // Primo: verifica i requisiti base della skill
        if (!meetsBaseRequirements(entity, ability, pVars)) {
            return false;
        }

        // Rank is passed as null because shift requirements have no rank. The base check above
        // already covered rank.
        return matches(entity,
            new AbilityRequirements(null, resolveShiftRequiredAdvancement(ability),
                resolveShiftRequiredItem(ability), resolveShiftRequiredEffect(ability)), pVars);
    }

    /**
     * Verifica se un player soddisfa i requisiti BASE di una skill: rank e advancement obbligatorio,
     * indipendentemente dal fatto che la skill abbia una variante shift.
     */
    public static boolean meetsBaseRequirements(Entity entity, AbilityData ability, JujutsucraftModVariables.PlayerVariables pVars) {
        if (ability == null) {
            return true;
        }

        return matches(entity,
            new AbilityRequirements(resolveRequiredRank(ability), resolveRequiredAdvancement(ability),
                resolveRequiredItem(ability), resolveRequiredEffect(ability)), pVars);
    }

    private static boolean matches(
        Entity entity,
        AbilityRequirements requirements,
        JujutsucraftModVariables.PlayerVariables vars) {
        // Rank is only looked up when one is required. A ServerPlayer's rank comes from
        // advancements, and otherwise from PlayerLevel. With neither, null is passed to the
        // matcher.
        SorcererRank rank = null;
        if (requirements.rank() != null) {
            rank = entity instanceof ServerPlayer player
                ? PlayerStatsHandler.getRankFromAdvancements(player)
                : vars != null
                ? SorcererRank.fromPlayerLevel(vars.PlayerLevel)
                : null;
        }
        return requirements.matches(
            rank,
            id -> hasAdvancement(entity, id),
            id -> hasRequiredItem(entity, id),
            id -> hasRequiredEffect(entity, id));
    }

    /**
     * True only when some base requirement is set and the configured base
     * requirements differ from the native template of the ability.
     */
    public static boolean hasCustomBaseRequirementOverride(AbilityData ability)
    {
        if (ability == null)
            return false;
        // With no base field set, nothing is an override, even when the native template has
        // requirements.
        if (ability.getRequiredRank() == null
            && ability.getRequiredAdvancement().isEmpty()
            && ability.getRequiredItem().isEmpty()
            && ability.getRequiredEffect().isEmpty())
        {
            return false;
        }

        final AbilityData defaults = nativeRequirementTemplate(ability);
        // Without a native template, any set requirement counts as an override. Rank is compared
        // by reference.
        return defaults == null
            || ability.getRequiredRank() != defaults.getRequiredRank()
            || !ability.getRequiredAdvancement().equals(defaults.getRequiredAdvancement())
            || !ability.getRequiredItem().equals(defaults.getRequiredItem())
            || !ability.getRequiredEffect().equals(defaults.getRequiredEffect());
    }

    /**
     * Fields are checked only for emptiness; the native template is not consulted.
     */
    public static boolean hasCustomShiftRequirementOverride(AbilityData ability)
    {
        // Any non-empty shift field counts as an override.
        return ability != null
            && (!ability.getShiftRequiredAdvancement().isEmpty()
                || !ability.getShiftRequiredItem().isEmpty()
                || !ability.getShiftRequiredEffect().isEmpty());
    }

    public static boolean hasCustomRequirementOverride(AbilityData ability)
    {
        if (hasCustomBaseRequirementOverride(ability))
            return true;
        // Shift fields only count as an override when the ability has a shift variant, and then
        // only if they differ from the native template.
        if (ability == null || !ability.hasShiftVariant()
            || !hasCustomShiftRequirementOverride(ability))
            return false;
        final AbilityData defaults = nativeRequirementTemplate(ability);
        return defaults == null
            || !ability.getShiftRequiredAdvancement().equals(
                defaults.getShiftRequiredAdvancement())
            || !ability.getShiftRequiredItem().equals(
                defaults.getShiftRequiredItem())
            || !ability.getShiftRequiredEffect().equals(
                defaults.getShiftRequiredEffect());
    }

    /**
     * Skill ids encode technique * 100 + select. For example, 4012 gives technique 40, select 12.
     */
    private static AbilityData nativeRequirementTemplate(final AbilityData ability)
    {
        return CTRegistry.getNativeAbilityByTechnique(
            ability.isForeignAbility()
                ? ability.getSourceTechniqueNumber()
                : ability.getSkillId() / 100,
            ability.isForeignAbility()
                ? ability.getSourceSelectIndex()
                : ability.getSkillId() % 100);
    }

    /**
     * Checks the base requirements and, for a custom shift override while the
     * entity is sneaking, the shift requirements as well.
     */
    public static boolean meetsCastRequirements(
        Entity entity, AbilityData ability,
        JujutsucraftModVariables.PlayerVariables vars)
    {
        if (!meetsBaseRequirements(entity, ability, vars))
            return false;
        // Shift requirements are only enforced for a custom shift override. Otherwise passing the
        // base check is enough.
        if (ability == null || !ability.hasShiftVariant()
            || !hasCustomRequirementOverride(ability)
            || !hasCustomShiftRequirementOverride(ability))
            return true;

        // Lift the shift suppression so the real sneak state is read.
        final boolean previous =
            ShiftVariantHandler.bypassShiftSuppress;
        // The static flag is restored in finally so an exception or a nested call cannot leave
        // suppression lifted.
        try
        {
            ShiftVariantHandler.bypassShiftSuppress = true;
            // A null entity or a non-sneaking one passes on base requirements alone.
            return entity == null || !entity.m_6144_()
                || meetsShiftRequirements(entity, ability, vars);
        }
        finally
        {
            ShiftVariantHandler.bypassShiftSuppress = previous;
        }
    }

    /**
     * Risolve il rank richiesto per una skill.
     * Se la skill non ha un requisito proprio, lo eredita dalla skill sorgente
     * (per skill importate) o dalla skill nativa (per override).
     */
    public static SorcererRank resolveRequiredRank(AbilityData ability) {
        if (ability == null) return null;
        SorcererRank direct = ability.getRequiredRank();
        // An own rank wins. Inheritance stops when resolveRequirementSource returns null, which
        // includes any custom override.
        if (direct != null) return direct;

        AbilityData source = resolveRequirementSource(ability);
        if (source != null && source != ability) {
            return source.getRequiredRank();
        }
        return null;
    }

    /**
     * Risolve l'advancement richiesto per una skill.
     * Se la skill non ha un requisito proprio, lo eredita dalla skill sorgente
     * (per skill importate) o dalla skill nativa (per override).
     */
    public static String resolveRequiredAdvancement(AbilityData ability) {
        if (ability == null) return "";
        String direct = ability.getRequiredAdvancement();
        if (direct != null && !direct.isEmpty()) return direct;

        AbilityData source = resolveRequirementSource(ability);
        if (source != null && source != ability) {
            String sourceValue = source.getRequiredAdvancement();
            if (sourceValue != null && !sourceValue.isEmpty()) return sourceValue;
        }
        return "";
    }

    public static String resolveRequiredItem(AbilityData ability) {
        if (ability == null) return "";
        String direct = ability.getRequiredItem();
        if (direct != null && !direct.isEmpty()) return direct;
        AbilityData source = resolveRequirementSource(ability);
        if (source != null && source != ability) {
            String sourceValue = source.getRequiredItem();
            if (sourceValue != null && !sourceValue.isEmpty()) return sourceValue;
        }
        return "";
    }

    /**
     * Risolve l'advancement richiesto per la versione shift.
     * Se la shift non ha un requisito proprio, lo eredita dal requisito shift della skill sorgente.
     */
    public static String resolveShiftRequiredAdvancement(AbilityData ability) {
        if (ability == null) return "";
        String direct = ability.getShiftRequiredAdvancement();
        if (direct != null && !direct.isEmpty()) return direct;
        // Once any shift field is set, the empty ones stay empty instead of inheriting from the
        // source. An override setting only an item therefore does not pick up the source's
        // advancement.
        if (hasCustomShiftRequirementOverride(ability)) return "";

        AbilityData source = resolveRequirementSource(ability);
        if (source != null && source != ability) {
            String sourceValue = source.getShiftRequiredAdvancement();
            if (sourceValue != null && !sourceValue.isEmpty()) return sourceValue;
        }
        return "";
    }

    public static String resolveShiftRequiredItem(AbilityData ability) {
        if (ability == null) return "";
        String direct = ability.getShiftRequiredItem();
        if (direct != null && !direct.isEmpty()) return direct;
        if (hasCustomShiftRequirementOverride(ability)) return "";
        AbilityData source = resolveRequirementSource(ability);
        if (source != null && source != ability) {
            String sourceValue = source.getShiftRequiredItem();
            if (sourceValue != null && !sourceValue.isEmpty()) return sourceValue;
        }
        return "";
    }

    public static String resolveRequiredEffect(AbilityData ability) {
        if (ability == null) return "";
        // Unlike the other resolvers, this one takes the source's value without the source !=
        // ability check.
        if (!ability.getRequiredEffect().isEmpty()) return ability.getRequiredEffect();
        AbilityData source = resolveRequirementSource(ability);
        return source != null ? source.getRequiredEffect() : "";
    }

    public static String resolveShiftRequiredEffect(AbilityData ability) {
        if (ability == null) return "";
        if (!ability.getShiftRequiredEffect().isEmpty()) return ability.getShiftRequiredEffect();
        if (hasCustomShiftRequirementOverride(ability)) return "";
        AbilityData source = resolveRequirementSource(ability);
        return source != null ? source.getShiftRequiredEffect() : "";
    }

    public static boolean hasRequiredEffect(Entity entity, String requirement) {
        // The lookup yields null when the entity is not living, the effect is unregistered, or the
        // effect is not active. Otherwise it yields the active instance's m_19564_ value.
        return EffectRequirement.matches(requirement, id -> {
            if (!(entity instanceof LivingEntity living)) {
                return null;
            }
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
            MobEffectInstance active = effect == null ? null : living.m_21124_(effect);
            return active == null ? null : active.m_19564_();
        });
    }

    /**
     * Verifica se un player ha un advancement tramite ID
     * Restituisce true se advancementId è vuoto/null
     */
    public static boolean hasAdvancement(Entity entity, String advancementId) {
        // Se l'advancement è vuoto o null, approva (nessun requisito)
        if (advancementId == null || advancementId.isEmpty()) {
            return true;
        }

        if (!(entity instanceof ServerPlayer serverPlayer)) {
            // Non-server players are not blocked, so client-side checks stay lenient.
            return true; // Non fermare l'esecuzione se non è un ServerPlayer
        }

        try {
            // Normalizza l'ID: se non ha namespace, usa jujutsucraft
            String id = advancementId;
            if (!id.contains(":")) {
                id = "jujutsucraft:" + id;
            }

            ResourceLocation advancementLoc = new ResourceLocation(id);

            // Usa getAdvancement per verificare se l'advancement esiste
            Advancement advancement = serverPlayer.m_20194_().m_129889_().m_136041_(advancementLoc);

            if (advancement == null) {
                LOGGER.warn("[LanraVan] Advancement '{}' not found in game, denying ability. Check if the advancement ID is correct.", id);
                // An advancement id missing from the game denies the ability rather than approving
                // it.
                return false; // Nega se l'advancement non esiste
            }

            // Ora controlla se il player completo l'advancement
            return serverPlayer.m_8960_().m_135996_(advancement).m_8193_();
        } catch (Exception e) {
            LOGGER.debug("Error checking advancement '{}': {}", advancementId, e.getMessage());
            // Errors such as a malformed id deny, and are logged only at debug level.
            return false;
        }
    }

    /**
     * Verifica se un player tiene l'item richiesto nella mano principale.
     * Supporta più item separati da virgola, punto e virgola o pipe.
     * Se requiredItem è vuoto/null, approva sempre.
     */
    public static boolean hasRequiredItem(Entity entity, String itemId) {
        if (itemId == null || itemId.isEmpty()) {
            return true;
        }
        if (entity instanceof LivingEntity living) {
            try {
                ItemStack mainHand = living.m_21205_();
                // With any item required, an empty main hand always fails.
                if (mainHand.m_41619_()) return false;

                // "a|b,c;d" gives four ids. Blank pieces are skipped, and an unknown id is warned
                // about and skipped while the rest are still tried.
                String[] items = itemId.split("[|,;]");
                for (String rawItem : items) {
                    String trimmed = rawItem.trim();
                    if (trimmed.isEmpty()) continue;
                    String normalizedItemId = trimmed.contains(":") ? trimmed : ("jujutsucraft:" + trimmed);
                    ResourceLocation itemLoc = new ResourceLocation(normalizedItemId);
                    Item requiredItem = ForgeRegistries.ITEMS.getValue(itemLoc);
                    if (requiredItem == null) {
                        LOGGER.warn("[LanraVan] Item '{}' not found in registry - denying ability.", normalizedItemId);
                        continue;
                    }
                    if (mainHand.m_41720_() == requiredItem) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                LOGGER.debug("Error checking item '{}': {}", itemId, e.getMessage());
                return false;
            }
        }
        // Entities that are not living pass the item check.
        return true;
    }

    private static AbilityData resolveRequirementSource(AbilityData ability) {
        if (ability == null) {
            return null;
        }
        // A custom override disables inheritance entirely, so unset fields resolve to empty or
        // null.
        if (hasCustomRequirementOverride(ability)) {
            return null;
        }

        if (ability.isForeignAbility()) {
            // A configured ability for the source id is preferred over the native one. For
            // example, source technique 40 with select 12 looks up 4012.
            int sourceSkillId = ability.getSourceTechniqueNumber() * 100 + ability.getSourceSelectIndex();
            AbilityData source = CTConfigManager.getAbilityBySkillId(sourceSkillId);
            if (source != null && source != ability) {
                return source;
            }

            // Fallback alla skill nativa
            source = CTRegistry.getNativeAbilityByTechnique(ability.getSourceTechniqueNumber(), ability.getSourceSelectIndex());
            if (source != null && source != ability) {
                return source;
            }
            return null;
        }

        // A non-foreign ability inherits only from the native entry for its own skill id.
        int techniqueNumber = ability.getSkillId() / 100;
        int selectIndex = ability.getSkillId() % 100;
        AbilityData nativeAbility = CTRegistry.getNativeAbilityByTechnique(techniqueNumber, selectIndex);
        if (nativeAbility != null && nativeAbility != ability) {
            return nativeAbility;
        }

        return null;
    }
}
