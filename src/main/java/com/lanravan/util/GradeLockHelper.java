package com.lanravan.util;

import com.lanravan.PlayerStatsHandler;
import com.lanravan.data.OverallConfig;
import com.lanravan.data.OverallConfigManager;
import com.lanravan.data.SorcererRank;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Sorcerer rank based lock checking.
 *
 * <p>Each advanced feature can be configured to require a minimum rank.
 * If a player's rank (derived from advancements) is too low, the activation is blocked
 * and a short message is sent in the action bar.
 */
public final class GradeLockHelper {

    // Advancement key constants
    public static final String ADV_DOMAIN_EXPANSION  = "mastery_domain_expansion";
    public static final String ADV_SIMPLE_DOMAIN     = "mastery_simple_domain";
    public static final String ADV_DOMAIN_AMP        = "mastery_domain_amplification";
    public static final String ADV_RCT_1             = "reverse_cursed_technique_1";
    public static final String ADV_RCT_2             = "reverse_cursed_technique_2";

    private GradeLockHelper() {}

    // ─── Mapping from advancement key → SorcererRank requirement ──────────────

    /**
     * Returns the {@link SorcererRank} required for the given advancement key,
     * or {@code null} if the key has no lock.
     */
    public static SorcererRank requiredGradeForAdvancement(String advKey) {
        if (advKey == null) return null;
        OverallConfig cfg = OverallConfigManager.getConfig();
        return switch (advKey) {
            case ADV_DOMAIN_EXPANSION -> cfg.getDomainExpansionLockGrade();
            case ADV_SIMPLE_DOMAIN    -> cfg.getSimpleDomainLockGrade();
            case ADV_DOMAIN_AMP       -> cfg.getDomainAmpLockGrade();
            case ADV_RCT_1, ADV_RCT_2 -> cfg.getRctLockGrade();
            default                   -> null; // no lock
        };
    }

    /**
     * Returns true if the player is locked for the given rank requirement:
     * the player has a lower rank than {@code requiredRank}.
     *
     * @param entity      entity to check
     * @param requiredRank minimum rank required
     * @return true if locked (player has insufficient rank)
     */
    public static boolean isLocked(Entity entity, SorcererRank requiredRank) {
        // A null requirement means the feature has no lock.
        if (requiredRank == null) return false;
        // Only server players are checked, so client-side and non-player entities are never
        // locked.
        if (!(entity instanceof ServerPlayer player)) return false;
        SorcererRank actual = PlayerStatsHandler.getRankFromAdvancements(player);
        // Ranks are compared by enum order, so SorcererRank constants must be declared from lowest
        // to highest.
        return actual.ordinal() < requiredRank.ordinal();
    }

    /**
     * Shows a short action bar message explaining the rank requirement.
     */
    public static void notifyLocked(Entity entity, String featureName, SorcererRank required) {
        // Messages are sent only on the server side and only to players.
        if (!(entity instanceof Player player) || player.m_9236_().m_5776_()) return;
        if (required == null) return;
        // The second argument true sends the message to the action bar instead of chat.
        player.m_5661_(
                Component.m_237113_("§5§l[LanraVan] §c" + featureName +
                        " requires §f" + required.getDisplayName() + "§c or higher."),
                true);
    }

    // ─── Convenience checks for each feature ────────────────────────────────

    public static boolean checkDomainExpansion(Entity entity) {
        SorcererRank req = OverallConfigManager.getConfig().getDomainExpansionLockGrade();
        // Returns true when the feature is blocked and the caller should cancel the activation.
        if (isLocked(entity, req)) { notifyLocked(entity, "Domain Expansion", req); return true; }
        return false;
    }

    public static boolean checkRct(Entity entity) {
        SorcererRank req = OverallConfigManager.getConfig().getRctLockGrade();
        if (isLocked(entity, req)) { notifyLocked(entity, "RCT", req); return true; }
        return false;
    }

    public static boolean checkDomainAmp(Entity entity) {
        SorcererRank req = OverallConfigManager.getConfig().getDomainAmpLockGrade();
        if (isLocked(entity, req)) { notifyLocked(entity, "Domain Amplification", req); return true; }
        return false;
    }

    public static boolean checkSimpleDomain(Entity entity) {
        SorcererRank req = OverallConfigManager.getConfig().getSimpleDomainLockGrade();
        if (isLocked(entity, req)) { notifyLocked(entity, "Simple Domain", req); return true; }
        return false;
    }
}
