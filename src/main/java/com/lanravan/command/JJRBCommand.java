/*
 * Registers a /jjrb command tree with a single permission check on its root, covering editor
 * screens, cursed-technique assignment and per-player leveling edits. Editor subcommands only send
 * an open-screen packet to the executing player. Technique subcommands write the target's
 * capability variables and call syncPlayerVariables so the client sees the change; CT2 is also
 * stored by UUID in PlayerCTOverrideManager, which is where CT2 get reads it. Leveling subcommands
 * turn a stat token into a numeric code, then read, clamp and write PlayerLevelingData. They store
 * it through PlayerLevelingManager and push the serialized result to the target with
 * SyncLevelingDataPacket.
 */
package com.lanravan.command;

import com.lanravan.LanraVanMain;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;
import com.lanravan.data.LevelingConfig;
import com.lanravan.data.OverallConfigManager;
import com.lanravan.data.PlayerCTOverrideManager;
import com.lanravan.data.PlayerLevelingData;
import com.lanravan.data.PlayerLevelingManager;
import com.lanravan.data.PlayerOverrideManager;
import com.lanravan.data.PlayerProfile;
import com.lanravan.data.SorcererRank;
import com.lanravan.network.OpenCTEditorPacket;
import com.lanravan.network.OpenCursedToolEditorPacket;
import com.lanravan.network.OpenEffectCostEditorPacket;
import com.lanravan.network.OpenEntityEditorPacket;
import com.lanravan.network.OpenJJRBMenuPacket;
import com.lanravan.network.OpenKenjakuConfigPacket;
import com.lanravan.network.OpenMiscEditorPacket;
import com.lanravan.network.OpenOverallSettingsPacket;
import com.lanravan.network.OpenPlayerListEditorPacket;
import com.lanravan.network.SyncLevelingDataPacket;
import com.lanravan.util.LevelingFormat;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

public class JJRBCommand {

    /**
     * Builds suggestions from the current CTConfigManager list each time the client asks, so
     * techniques added to the config appear without re-registering; it only suggests, and any
     * integer is still accepted by the ct argument.
     */
    private static final SuggestionProvider<CommandSourceStack> CT_SUGGESTIONS = (context, builder) ->
            SharedSuggestionProvider.m_82970_(
                    CTConfigManager.getAll().stream().map(ct -> String.valueOf(ct.getTechniqueNumber())).toList(),
                    builder);

    // Stat tokens for the /jjrb leveling commands.
    private static final List<String> LEVELING_STAT_TOKENS = Stream.concat(
            Arrays.stream(LevelingConfig.STAT_KEYS), Stream.of("level", "points")).toList();

    // "level"/"points" pseudo-targets alongside the real stat indices.
    private static final int LEVELING_CODE_LEVEL = 100;
    /**
     * Kept well above the highest real stat index (9) so that every "code < 10" check below
     * separates real stats from these two pseudo-targets.
     */
    private static final int LEVELING_CODE_POINTS = 101;

    /**
     * Suggests the same tokens that error messages list as valid; resolution itself goes through
     * resolveLevelingStat, which also accepts shorthands that are not suggested.
     */
    private static final SuggestionProvider<CommandSourceStack> LEVELING_STAT_SUGGESTIONS = (context, builder) ->
            SharedSuggestionProvider.m_82970_(LEVELING_STAT_TOKENS, builder);

    /**
     * Each branch below ends in an executes handler that returns 1 on success; the leveling
     * handlers return 0 after reporting an error.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires predicate sits on the root literal, so every subcommand below inherits the
        // same permission check.
        dispatcher.register(
                Commands.m_82127_("jjrb")
                        .requires(src -> src.m_6761_(2))
                        // /jjrb — opens the hub menu
                        .executes(ctx -> {
                            // Takes the executing player from the source, so these editor
                            // subcommands need a player rather than a console source.
                            ServerPlayer player = ctx.getSource().m_81375_();
                            LanraVanMain.NETWORK.send(
                                    PacketDistributor.PLAYER.with(() -> player),
                                    new OpenJJRBMenuPacket()
                            );
                            return 1;
                        })
                        // /jjrb cteditor — opens the CT editor directly
                        .then(Commands.m_82127_("cteditor")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    LanraVanMain.NETWORK.send(
                                            PacketDistributor.PLAYER.with(() -> player),
                                            new OpenCTEditorPacket()
                                    );
                                    return 1;
                                })
                                .then(Commands.m_82127_("player")
                                        .executes(JJRBCommand::openPlayerListEditor)))
                        // /jjrb playereditor — same as cteditor → player
                        .then(Commands.m_82127_("playereditor")
                                .executes(JJRBCommand::openPlayerListEditor))
                        // /jjrb cursedtooleditor
                        .then(Commands.m_82127_("cursedtooleditor")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    LanraVanMain.NETWORK.send(
                                            PacketDistributor.PLAYER.with(() -> player),
                                            new OpenCursedToolEditorPacket()
                                    );
                                    return 1;
                                }))
                        // /jjrb misc
                        .then(Commands.m_82127_("misc")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    LanraVanMain.NETWORK.send(
                                            PacketDistributor.PLAYER.with(() -> player),
                                            new OpenMiscEditorPacket()
                                    );
                                    return 1;
                                }))
                        // /jjrb effectcosts
                        .then(Commands.m_82127_("effectcosts")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    LanraVanMain.NETWORK.send(
                                            PacketDistributor.PLAYER.with(() -> player),
                                            new OpenEffectCostEditorPacket()
                                    );
                                    return 1;
                                }))
                        // /jjrb entityeditor
                        .then(Commands.m_82127_("entityeditor")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    LanraVanMain.NETWORK.send(
                                            PacketDistributor.PLAYER.with(() -> player),
                                            new OpenEntityEditorPacket()
                                    );
                                    return 1;
                                }))
                        // /jjrb kenjaku
                        .then(Commands.m_82127_("kenjaku")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    LanraVanMain.NETWORK.send(
                                            PacketDistributor.PLAYER.with(() -> player),
                                            new OpenKenjakuConfigPacket()
                                    );
                                    return 1;
                                }))
                        // /jjrb overall
                        .then(Commands.m_82127_("overall")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    LanraVanMain.NETWORK.send(
                                            PacketDistributor.PLAYER.with(() -> player),
                                            new OpenOverallSettingsPacket()
                                    );
                                    return 1;
                                }))
                        // /jjrb ct set <player> <ct>
                        .then(Commands.m_82127_("ct")
                                .then(Commands.m_82127_("set")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .then(Commands.m_82129_("ct", IntegerArgumentType.integer())
                                                        .suggests(CT_SUGGESTIONS)
                                                        .executes(JJRBCommand::setCT))))
                                .then(Commands.m_82127_("get")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(JJRBCommand::getCT)))
                                // /jjrb ct remove <player>
                                .then(Commands.m_82127_("remove")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(JJRBCommand::removeCT))))
                        // /jjrb ct2 set/get/remove — the secondary technique
                        .then(Commands.m_82127_("ct2")
                                .then(Commands.m_82127_("set")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .then(Commands.m_82129_("ct", IntegerArgumentType.integer())
                                                        .suggests(CT_SUGGESTIONS)
                                                        .executes(JJRBCommand::setCT2))))
                                .then(Commands.m_82127_("get")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(JJRBCommand::getCT2)))
                                .then(Commands.m_82127_("remove")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(JJRBCommand::removeCT2))))
                        // /jjrb leveling <get|set|add|remove|refund> <player> ...
                        .then(Commands.m_82127_("leveling")
                                .then(Commands.m_82127_("get")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(ctx -> levelingGet(ctx, null))
                                                .then(Commands.m_82129_("stat", StringArgumentType.word())
                                                        .suggests(LEVELING_STAT_SUGGESTIONS)
                                                        .executes(ctx -> levelingGet(ctx, StringArgumentType.getString(ctx, "stat"))))))
                                .then(levelingModifyArg("set"))
                                .then(levelingModifyArg("add"))
                                .then(levelingModifyArg("remove"))
                                .then(Commands.m_82127_("refund")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(JJRBCommand::levelingRefund))))
        );
    }

    /**
     * Shared shape for set, add and remove: player, stat word and integer amount. The literal name
     * is captured as op and later picks the arithmetic in levelingModify, so a new operation needs
     * both a call here and a case there.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> levelingModifyArg(String op) {
        return Commands.m_82127_(op)
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("stat", StringArgumentType.word())
                                .suggests(LEVELING_STAT_SUGGESTIONS)
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer())
                                        .executes(ctx -> levelingModify(ctx, op)))));
    }

    /**
     * Assigns a new primary technique and resets all selection state, so the player does not keep
     * a selected skill or cost from the old technique.
     */
    private static int setCT(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        int techId = IntegerArgumentType.getInteger(context, "ct");
        CommandSourceStack source = context.getSource();

        // Look up CT name from config for feedback
        CTData ctData = CTConfigManager.getCtByTechniqueNumber(techId);
        // An ID missing from the config is still applied; only the feedback name falls back to the
        // raw number.
        String ctName = ctData != null ? ctData.getName() : "Unknown (ID: " + techId + ")";

        // Reset technique state and recompute cursed energy for the new technique.
        target.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            JujutsucraftModVariables.PlayerVariables cap = capability;
            cap.PlayerCurseTechnique = techId;
            cap.PlayerFlag_A = false;
            cap.PlayerFlag_B = false;
            cap.SecondTechnique = false;
            cap.PlayerSelectCurseTechnique = 0;
            cap.PlayerSelectCurseTechniqueName = "";
            cap.PlayerSelectCurseTechniqueCost = 0;
            cap.PlayerSelectCurseTechniqueCostOrgin = 0;
            cap.OVERLAY1 = "";
            cap.OVERLAY2 = "";
            cap.PlayerProfession = 0.0;
            cap.noChangeTechnique = true;
            cap.flag_sukuna = false;
            // Picks the base cursed-energy value: 400 for technique 5, 2 for zero or negative IDs
            // (no technique), and 200 for all others.
            if (techId == 5) {
                cap.PlayerCursePowerFormer = 400.0;
            } else if (techId <= 0) {
                cap.PlayerCursePowerFormer = 2.0;
            } else {
                cap.PlayerCursePowerFormer = 200.0;
            }
            // Scales the base by the player's level. Level 0 gives round(2 / 1.1) = round(1.818) =
            // 2, so 200 × 2 = 400; level 9 gives round(11 / 1.1) = 10, so 200 × 10 = 2000.
            cap.PlayerCursePowerMAX = cap.PlayerCursePowerFormer * Math.round((2.0 + cap.PlayerLevel) / 1.1);
            // Fills current energy to the new maximum, then syncs once after all fields are set,
            // so the client never sees a half-updated state.
            cap.PlayerCursePower = cap.PlayerCursePowerMAX;
            cap.syncPlayerVariables(target);
        });

        // Clears persistent-data keys tied to an active selection, domain or state, so nothing
        // from the previous technique stays switched on.
        target.getPersistentData().m_128347_("select", 0.0);
        target.getPersistentData().m_128347_("skill_domain", 0.0);
        target.getPersistentData().m_128379_("infinity", false);
        target.getPersistentData().m_128347_("brokenBrain", 0.0);

        // Run the same procedure the in-game technique-change key uses.
        KeyChangeTechniqueOnKeyPressedProcedure.execute(target.m_9236_(), target.m_20185_(), target.m_20186_(), target.m_20189_(), target);

        // This runs after the capability sync and the key-change procedure, so the feedback
        // describes a change that has already been applied.
        source.m_288197_(
                () -> Component.m_237113_("§5§l[LanraVan] §aSet " + target.m_7755_().getString() + "'s CT to: §f" + ctName + " §7(CT=" + techId + ")"),
                true
        );
        target.m_213846_(Component.m_237113_("§5§l[LanraVan] §7Your Cursed Technique has been set to: §b" + ctName));
        return 1;
    }

    /**
     * Reads the primary technique straight from the capability, unlike getCT2, which reads the
     * stored override.
     */
    private static int getCT(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        CommandSourceStack source = context.getSource();

        // Uses a one-element array because the ifPresent lambda cannot assign a local variable; if
        // the capability is absent the value stays 0.
        double[] techIdHolder = {0};
        target.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            techIdHolder[0] = capability.PlayerCurseTechnique;
        });

        // Truncates the stored double to an int before the config lookup, so a value like 3.0 is
        // shown as CT=3.
        int techId = (int) techIdHolder[0];
        CTData ctData = CTConfigManager.getCtByTechniqueNumber(techId);
        String ctName = ctData != null ? ctData.getName() : "Unknown";

        source.m_288197_(
                () -> Component.m_237113_("§5§l[LanraVan] §7" + target.m_7755_().getString() + "'s CT: §f" + ctName + " §7(CT=" + techId + ")"),
                false
        );
        return 1;
    }

    /**
     * Clears the primary technique and selection state only; unlike setCT, it leaves cursed
     * energy, overlays and persistent data as they are.
     */
    private static int removeCT(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        CommandSourceStack source = context.getSource();

        target.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            JujutsucraftModVariables.PlayerVariables cap = capability;
            cap.PlayerCurseTechnique = 0;
            cap.PlayerFlag_A = false;
            cap.PlayerFlag_B = false;
            cap.SecondTechnique = false;
            cap.PlayerSelectCurseTechnique = 0;
            cap.PlayerSelectCurseTechniqueName = "";
            cap.PlayerSelectCurseTechniqueCost = 0;
            cap.PlayerSelectCurseTechniqueCostOrgin = 0;
            cap.syncPlayerVariables(target);
        });

        source.m_288197_(
                () -> Component.m_237113_("§5§l[LanraVan] §aRemoved CT from " + target.m_7755_().getString()),
                true
        );
        target.m_213846_(Component.m_237113_("§5§l[LanraVan] §cYour Cursed Technique has been removed."));
        return 1;
    }

    /**
     * Writes the secondary technique to two places: the UUID-keyed override store, which outlives
     * the capability, and the live capability value the game reads now.
     */
    private static int setCT2(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        int techId = IntegerArgumentType.getInteger(context, "ct");
        CommandSourceStack source = context.getSource();

        CTData ctData = CTConfigManager.getCtByTechniqueNumber(techId);
        String ctName = ctData != null ? ctData.getName() : "Unknown (ID: " + techId + ")";

        // Persisted by UUID.
        PlayerCTOverrideManager.setCt2Override(target.m_20148_(), techId);

        // Assigned after the override is saved, so a missing capability still leaves the override
        // recorded for later.
        target.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            JujutsucraftModVariables.PlayerVariables cap = capability;
            cap.PlayerCurseTechnique2 = techId;
            cap.syncPlayerVariables(target);
        });

        source.m_288197_(
                () -> Component.m_237113_("§5§l[LanraVan] §aSet " + target.m_7755_().getString() + "'s CT2 to: §f" + ctName + " §7(CT=" + techId + ")"),
                true
        );
        target.m_213846_(Component.m_237113_("§5§l[LanraVan] §7Your secondary Cursed Technique has been set to: §b" + ctName));
        return 1;
    }

    /**
     * Reports the stored override rather than the capability, so the result reflects what setCT2
     * and removeCT2 saved, not what the live variables currently hold.
     */
    private static int getCT2(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        CommandSourceStack source = context.getSource();

        int techId = PlayerCTOverrideManager.getCt2Override(target.m_20148_());
        CTData ctData = techId > 0 ? CTConfigManager.getCtByTechniqueNumber(techId) : null;
        // Three outcomes: a configured name, "Unknown" for a positive ID with no config entry, or
        // an empty marker when the override is zero or negative.
        String ctName = ctData != null ? ctData.getName() : (techId > 0 ? "Unknown" : "§c<empty>");

        source.m_288197_(
                () -> Component.m_237113_("§5§l[LanraVan] §7" + target.m_7755_().getString() + "'s CT2: §f" + ctName + " §7(CT=" + techId + ")"),
                false
        );
        return 1;
    }

    /**
     * Deletes the stored override and points the live secondary technique back at the primary, so
     * the player ends up with one technique in both slots.
     */
    private static int removeCT2(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        CommandSourceStack source = context.getSource();

        PlayerCTOverrideManager.removeCt2Override(target.m_20148_());

        target.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            JujutsucraftModVariables.PlayerVariables cap = capability;
            // Copies the primary ID rather than zeroing it, and clears SecondTechnique, so the
            // player is not left on a secondary slot that now matches the primary.
            cap.PlayerCurseTechnique2 = cap.PlayerCurseTechnique;
            cap.SecondTechnique = false;
            cap.syncPlayerVariables(target);
        });

        source.m_288197_(
                () -> Component.m_237113_("§5§l[LanraVan] §aRemoved CT2 from " + target.m_7755_().getString()),
                true
        );
        target.m_213846_(Component.m_237113_("§5§l[LanraVan] §cYour secondary Cursed Technique has been removed."));
        return 1;
    }

    /**
     * Reached from both "/jjrb cteditor player" and "/jjrb playereditor". It serializes every
     * profile on the server into one JSON string and sends it in a single packet to the executing
     * player.
     */
    private static int openPlayerListEditor(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().m_81375_();
        MinecraftServer server = context.getSource().m_81377_();

        // The profile count is captured here for the feedback line, so it matches exactly what was
        // serialized and sent.
        List<PlayerProfile> profiles = PlayerOverrideManager.getProfiles(server);
        String json = PlayerOverrideManager.serializeProfiles(profiles);

        LanraVanMain.NETWORK.send(
                PacketDistributor.PLAYER.with(() -> player),
                new OpenPlayerListEditorPacket(json)
        );

        context.getSource().m_288197_(
                () -> Component.m_237113_("§5§l[LanraVan] §7Opening player editor (" + profiles.size() + " players found)..."),
                false
        );
        return 1;
    }

    // ── Leveling command helpers ─────────────────────────────────────────────

    /** Resolves a leveling stat argument (english name, shorthand, or level/points pseudo-name) to its code, or -1. */
    private static int resolveLevelingStat(String raw) {
        // Null comes from levelingGet when no stat was given; returning -1 sends it through the
        // same unknown-stat path as bad input.
        if (raw == null) return -1;
        // Accept English names and common shorthands, tolerant of spaces/underscores.
        String n = raw.toLowerCase().replace(" ", "").replace("_", "");
        // Matching runs after lowercasing and removing spaces and underscores, so "Energy_Max",
        // "energy max" and "ENERGYMAX" all resolve to 0. Codes 0 to 9 index the LevelingConfig
        // stat arrays; the code order here does not follow the order of the cases.
        return switch (n) {
            case "energymax", "cursedenergy", "ce", "energy", "cemax" -> 0;
            case "energyregen", "ceregen", "regen" -> 1;
            case "power", "pow", "magic", "mag" -> 2;
            case "strength", "str" -> 8;
            case "armor", "arm", "defense", "def" -> 3;
            case "toughness", "tough", "armortoughness" -> 9;
            case "speed", "spd" -> 4;
            case "health", "hp" -> 6;
            case "fatigue", "fat" -> 7;
            case "clashingpower", "clashing", "clash" -> 5;
            case "level", "lvl" -> LEVELING_CODE_LEVEL;
            case "points", "unspent", "pts" -> LEVELING_CODE_POINTS;
            default -> -1;
        };
    }

    /**
     * Maps a resolved code to a display name; the two pseudo-codes are handled first because
     * STAT_NAMES only covers real stat indices.
     */
    private static String levelingTargetLabel(int code) {
        if (code == LEVELING_CODE_LEVEL) return "Level";
        if (code == LEVELING_CODE_POINTS) return "Unspent Points";
        // Only reached with 0 to 9 from resolveLevelingStat; any other value would fall outside
        // the stat arrays.
        return LevelingConfig.STAT_NAMES[code];
    }

    /**
     * Handles set, add and remove with one flow: resolve, check enabled, compute the requested
     * value, clamp it on write, then read back what was actually stored for the feedback.
     */
    private static int levelingModify(CommandContext<CommandSourceStack> context, String op) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        String statStr = StringArgumentType.getString(context, "stat");
        int amount = IntegerArgumentType.getInteger(context, "amount");
        CommandSourceStack source = context.getSource();

        int code = resolveLevelingStat(statStr);
        // Reports the problem and returns 0 without touching any data.
        if (code < 0) {
            source.m_81352_(Component.m_237113_("§cUnknown stat '" + statStr + "'. Valid: " + String.join(", ", LEVELING_STAT_TOKENS)));
            return 0;
        }

        LevelingConfig cfg = OverallConfigManager.getConfig().getLeveling();
        // Only real stats can be disabled; level and unspent points skip this check.
        if (code < 10 && !cfg.isStatEnabled(code)) {
            source.m_81352_(Component.m_237113_("§c" + LevelingConfig.STAT_NAMES[code] + " is disabled in the leveling settings."));
            return 0;
        }

        PlayerLevelingData data = PlayerLevelingManager.getOrCreate(target.m_20148_());
        int old = readLevelingValue(data, code);
        // Any op other than add or remove is treated as set. For example, add 5 to an old value of
        // 3 requests 8.
        int requested = switch (op) {
            case "add" -> old + amount;
            case "remove" -> old - amount;
            default -> amount; // set
        };
        // Clamping happens here, not in the switch, so a requested value outside the allowed range
        // is stored at the nearest bound.
        writeLevelingValue(data, cfg, code, requested);
        // Read back instead of using requested, so feedback shows the clamped value. With a point
        // cap of 6, the add example above reports 6, not 8.
        int applied = readLevelingValue(data, code);

        // The data is stored back and then synced, so the client packet carries the updated
        // values.
        PlayerLevelingManager.set(target.m_20148_(), data);
        syncLeveling(target);

        String label = levelingTargetLabel(code);
        // Real stats also show their effective value and maximum points; level and points show
        // only the raw number.
        String extra = code < 10
                ? " §8(" + LevelingFormat.value(code, cfg.effectiveValue(code, applied)) + ", max "
                + cfg.getMaxPoints(code) + " pts)" : "";
        source.m_288197_(
                () -> Component.m_237113_("§5§l[LanraVan] §a" + op + " §f" + label
                        + " §7→ §f" + applied + extra
                        + " §7for " + target.m_7755_().getString()),
                true
        );
        // The change is still written while leveling mode is off; this extra line only tells the
        // sender that it has no effect yet.
        if (!cfg.isEnabled()) {
            source.m_288197_(
                    () -> Component.m_237113_("§8(Leveling mode is currently disabled. Values apply once it is enabled.)"),
                    false);
        }
        return 1;
    }

    /**
     * Dispatches on the code so that level and unspent points share the get and set paths with the
     * per-stat point arrays.
     */
    private static int readLevelingValue(PlayerLevelingData data, int code) {
        if (code == LEVELING_CODE_LEVEL) return data.getLevel();
        if (code == LEVELING_CODE_POINTS) return data.getUnspentPoints();
        return data.getPoints(code);
    }

    /**
     * Enforces the ranges: level 1 to getMaxLevel, unspent points at least 0, stat points 0 to
     * getPointCap of that stat. For example, setting level 0 stores 1 and setting points to -4
     * stores 0.
     */
    private static void writeLevelingValue(PlayerLevelingData data, LevelingConfig cfg, int code, int value) {
        if (code == LEVELING_CODE_LEVEL) {
            data.setLevel(Math.min(Math.max(1, value), cfg.getMaxLevel()));
        } else if (code == LEVELING_CODE_POINTS) {
            data.setUnspentPoints(Math.max(0, value));
        } else {
            data.setPoints(code, Math.min(Math.max(0, value), cfg.getPointCap(code)));
        }
    }

    /**
     * With no stat it prints a full summary; with a stat it prints just that value. getOrCreate
     * means a player with no stored data is shown default values instead of an error.
     */
    private static int levelingGet(CommandContext<CommandSourceStack> context, String statStr) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        CommandSourceStack source = context.getSource();
        LevelingConfig cfg = OverallConfigManager.getConfig().getLeveling();
        PlayerLevelingData data = PlayerLevelingManager.getOrCreate(target.m_20148_());

        // Unlike levelingModify, a single get does not check whether the stat is enabled, so
        // disabled stats can still be read by name.
        if (statStr != null) {
            int code = resolveLevelingStat(statStr);
            if (code < 0) {
                source.m_81352_(Component.m_237113_("§cUnknown stat '" + statStr + "'. Valid: " + String.join(", ", LEVELING_STAT_TOKENS)));
                return 0;
            }
            int value = readLevelingValue(data, code);
            // The effective value is computed from the stored points through the config, so
            // changing the config changes what is shown without touching player data.
            String extra = code < 10
                    ? " §8(" + LevelingFormat.value(code, cfg.effectiveValue(code, value)) + ")" : "";
            source.m_288197_(
                    () -> Component.m_237113_("§5§l[LanraVan] §7" + target.m_7755_().getString()
                            + " · §f" + levelingTargetLabel(code) + "§7: §f" + value + extra),
                    false
            );
            return 1;
        }

        // The grade is derived from the current level through the config, not stored per player.
        SorcererRank grade = cfg.gradeForLevel(data.getLevel());
        source.m_288197_(
                () -> Component.m_237113_("§5§l[LanraVan] §7Leveling §f" + target.m_7755_().getString()
                        + " §8| §fLV " + data.getLevel() + "/" + cfg.getMaxLevel()
                        + " §8| §6" + grade.getDisplayName()
                        + " §8| §aUnspent: " + data.getUnspentPoints()),
                false
        );
        // Follows DISPLAY_ORDER rather than index order, and sends one feedback message per stat.
        for (int i : LevelingConfig.DISPLAY_ORDER) {
            int points = data.getPoints(i);
            // Disabled stats show only their name and no point value, even if points are stored
            // for them.
            String line = cfg.isStatEnabled(i)
                    ? "  §7" + LevelingConfig.STAT_NAMES[i] + "§8: §f" + points + "/" + cfg.getMaxPoints(i)
                    + " pts §8→ §b" + LevelingFormat.value(i, cfg.effectiveValue(i, points))
                    : "  §8" + LevelingConfig.STAT_NAMES[i] + ": disabled";
            source.m_288197_(() -> Component.m_237113_(line), false);
        }
        return 1;
    }

    /**
     * refundAll returns the number of points returned, which is only reported; the sync afterwards
     * lets the client see the new totals.
     */
    private static int levelingRefund(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(context, "player");
        int refunded = PlayerLevelingManager.refundAll(target.m_20148_());
        syncLeveling(target);
        CommandSourceStack source = context.getSource();
        source.m_288197_(
                () -> Component.m_237113_("§5§l[LanraVan] §aRefunded §f" + refunded
                        + " §astat points for §f" + target.m_7755_().getString()),
                true
        );
        return 1;
    }

    /**
     * Sends the serialized data only to the affected player; the command sender's client is not
     * updated unless it is the same player.
     */
    private static void syncLeveling(ServerPlayer target) {
        String json = PlayerLevelingManager.serializeForPlayer(target.m_20148_());
        LanraVanMain.NETWORK.send(
                PacketDistributor.PLAYER.with(() -> target),
                new SyncLevelingDataPacket(json)
        );
    }
}
