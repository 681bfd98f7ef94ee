/*
 * Drives a two-phase boss mob: its per-tick method m_8119_ refreshes cursed-energy data and
 * periodic effects, counts down cooldowns, then gives exclusive control, in order, to the
 * awakening countdown, the half-health awakening trigger, an active dash and the special combo,
 * before trying black flash, a combo start and finally AISukunaProcedure. Combo and dash progress
 * live in plain fields shared by tickSpecialCombo, startDash and tickDash, so a dash started by
 * the combo holds the combo's timers until it lands. Animation names pass through setAnimation
 * into the synced ANIMATION entry, which procedurePredicate takes once and plays until its
 * controller stops. The awakened flag and texture are synced and saved, so phase two survives a
 * reload.
 */
package com.lanravan.entity;

import com.lanravan.init.ModEntities;
import com.lanravan.init.ModItems;

import java.util.List;

import net.mcreator.jujutsucraft.entity.ProjectileSlashEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.AISukunaProcedure;
import net.mcreator.jujutsucraft.procedures.LogicAttackTargetProcedure;
import net.mcreator.jujutsucraft.procedures.LogicAttackTargetStartProcedure;
import net.mcreator.jujutsucraft.procedures.PlayAnimationEntity2Procedure;
import net.mcreator.jujutsucraft.procedures.SetRangedAmmoProcedure;
import net.mcreator.jujutsucraft.procedures.SetTagCursedSpritCurseUsersProcedure;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Two-phase boss. At half health it awakens into its Heian form, which raises
 * max health to 1300 and attack damage to 20.
 *
 * Ability set:
 *  - Black flash: flash-step beside the target, 2.5× ATK hit with knockback.
 *  - Special combo: three slashes at the target, a dash behind it, a dash
 *    above it and ten slashes fired from above.
 *  - Reverse cursed technique while damaged.
 */
public class SirMarcusEntity extends Monster implements GeoEntity {

    /**
     * Carries a requested animation name to procedurePredicate; "undefined" means nothing is
     * pending, and procedurePredicate writes that value back after reading a name, so each request
     * is taken once.
     */
    public static final EntityDataAccessor<String> ANIMATION = SynchedEntityData.m_135353_(SirMarcusEntity.class,
            EntityDataSerializers.f_135030_);
    /**
     * Texture key: m_8097_ sets it to PHASE1_TEXTURE, applyPhase2Form switches it, and it is saved
     * under JjrbTexture.
     */
    public static final EntityDataAccessor<String> TEXTURE = SynchedEntityData.m_135353_(SirMarcusEntity.class,
            EntityDataSerializers.f_135030_);
    /**
     * After m_8097_ defines it as false, only awaken and m_7378_ write this flag.
     */
    public static final EntityDataAccessor<Boolean> AWAKENED = SynchedEntityData.m_135353_(SirMarcusEntity.class,
            EntityDataSerializers.f_135035_);

    public static final String PHASE1_TEXTURE = "marcus_sukuna";
    public static final String PHASE2_TEXTURE = "marcus_sukunaheian";

    /**
     * Awakening starts once m_21223_ is at or below this share of m_21233_; for example, 1000
     * gives a threshold of 500.
     */
    private static final float AWAKEN_HP_FRACTION = 0.5f;
    /**
     * awakeningTicks starts at 60 and the Heian form is applied when it falls to 30, so the swap
     * lands halfway and the last 30 calls still reduce incoming damage.
     */
    private static final int AWAKEN_ANIM_TICKS = 60;
    private static final int PHASE2_SWAP_AT = 30;

    private static final double PHASE2_MAX_HEALTH = 1300.0;
    private static final double PHASE2_ATTACK_DMG = 20.0;

    /**
     * Dash offsets in blocks: 20 behind the target's horizontal facing and 20 straight up.
     */
    private static final double FLASH_DISTANCE = 20.0;
    private static final double ABOVE_DISTANCE = 20.0;

    /**
     * A gap of N means N calls that only decrement comboSlashTimer, so steps are N+1 calls apart;
     * for example, the three opening slashes land 11 calls apart.
     */
    private static final int DISMANTLE1_COUNT = 3;
    private static final int COMBO2_COUNT = 10;
    private static final int DISMANTLE1_GAP = 10;
    private static final int PAUSE_AFTER_DISMANTLE = 15;
    private static final int PAUSE_BEHIND = 25;
    private static final int PAUSE_ABOVE = 12;
    private static final int RAIN_SLASH_GAP = 5;

    /**
     * Cooldowns count calls to the tick method. Ranges are squared so they compare with m_20280_
     * directly: 64 blocks gives 4096 and 48 gives 2304.
     */
    private static final int SPECIAL_COMBO_COOLDOWN = 700;
    private static final double ENGAGE_RANGE_SQR = 64.0 * 64.0;

    private static final int BLACK_FLASH_COOLDOWN = 900;
    private static final double BLACK_FLASH_DMG_MULT = 2.5;
    private static final double BLACK_FLASH_RANGE_SQR = 48.0 * 48.0;

    /** Reverse cursed technique amplifiers for the normal and Heian forms. */
    private static final int RCT_NORMAL_AMP = 3;
    private static final int RCT_HEIAN_AMP = 6;

    /**
     * Returned from getAnimatableInstanceCache for GeckoLib's controller state.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * swinging and lastSwing hold the seven-unit swing window used by attackingPredicate.
     */
    private boolean swinging;
    private long lastSwing;
    /**
     * Local copy of the current procedure animation. "empty" means none, and movementPredicate
     * stops while it holds anything else.
     */
    public String animationprocedure = "empty";
    /**
     * Last name procedurePredicate started, compared with animationprocedure to detect a new
     * request.
     */
    private String prevAnim = "empty";

    /**
     * While above zero, m_6469_ scales damage to 1 percent and the tick method does nothing past
     * tickAwakening.
     */
    private int awakeningTicks;
    /**
     * Keeps applyPhase2Form to one run per awakening, including one resumed after a reload.
     */
    private boolean phase2Applied;
    /**
     * Both count down on every call to the tick method before any early return, so they also run
     * during awakening, dashes and the combo.
     */
    private int specialComboCooldown;
    private int blackFlashCooldown;
    /**
     * Set to 40 after each reverse cursed technique application and decremented only while
     * damaged.
     */
    private int rctCooldown;

    // ── Combo state machine ─────────────────────────────────────────────────
    /** true while the flash-step / dismantle combo is taking over the entity. */
    private boolean comboActive;
    /** 0 = opening slashes, 1 = dash behind, 2 = dash above and slash barrage, 3 = done. */
    private int comboPhase;
    private int comboSlashesLeft; // slashes remaining in the current dismantle set
    private int comboSlashTimer;  // ticks until the next combo step
    private boolean comboAbove;   // true during the above-phase

    /** Number of ticks per smooth dash. Lower = faster. */
    private static final int DASH_TICKS = 5;
    /** Destination of the current dash/flash-step. Null outside a dash. */
    private Vec3 dashTo;
    /**
     * While above zero, the tick method runs only tickDash after the awakening checks.
     */
    private int dashTicksLeft;
    /** Toggle for alternating swing animations. */
    private boolean slashAnimFlip;
    /** Cooldown ticks before we can trigger another slash-release animation. */
    private int swingDebounce;

    /**
     * Builds the entity from a Forge spawn message by delegating to the main constructor with the
     * SIR_MARCUS type.
     */
    public SirMarcusEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.SIR_MARCUS.get(), world);
    }

    public SirMarcusEntity(EntityType<SirMarcusEntity> type, Level world) {
        super(type, world);
        this.f_21364_ = 500;
        m_21530_();
        m_274367_(0.6f);
        // This setup runs only when m_5776_ reports false. The tick method repeats ensureRctAccess
        // and setupCursedEnergy on every call, so here they just set starting values.
        if (!world.m_5776_()) {
            SetTagCursedSpritCurseUsersProcedure.execute(world, this);
            ensureRctAccess();
            setupCursedEnergy();
            applyPhaseEffects(false);
        }
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults: no pending animation, the phase one texture, and not awakened.
        this.f_19804_.m_135372_(ANIMATION, "undefined");
        this.f_19804_.m_135372_(TEXTURE, PHASE1_TEXTURE);
        this.f_19804_.m_135372_(AWAKENED, false);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Each goal below is wrapped so its start check, and for targeting goals its continue check,
     * also needs the jujutsucraft procedure to return true.
     */
    @Override
    protected void m_8099_() {
        super.m_8099_();
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.2, true) {
            @Override
            public boolean m_8036_() {
                return super.m_8036_() && LogicAttackTargetProcedure.execute(SirMarcusEntity.this);
            }
        });
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this, new Class[0]));
        // Candidate targets are tried as Monster, then any LivingEntity, then Player, each gated
        // by LogicAttackTargetStartProcedure.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<Monster>(this, Monster.class, false, false) {
            @Override
            public boolean m_8036_() {
                return super.m_8036_() && LogicAttackTargetStartProcedure.execute(SirMarcusEntity.this.m_9236_(), (LivingEntity) SirMarcusEntity.this);
            }

            @Override
            public boolean m_8045_() {
                return super.m_8045_() && LogicAttackTargetStartProcedure.execute(SirMarcusEntity.this.m_9236_(), (LivingEntity) SirMarcusEntity.this);
            }
        });
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<LivingEntity>(this, LivingEntity.class, false, false) {
            @Override
            public boolean m_8036_() {
                return super.m_8036_() && LogicAttackTargetStartProcedure.execute(SirMarcusEntity.this.m_9236_(), (LivingEntity) SirMarcusEntity.this);
            }

            @Override
            public boolean m_8045_() {
                return super.m_8045_() && LogicAttackTargetStartProcedure.execute(SirMarcusEntity.this.m_9236_(), (LivingEntity) SirMarcusEntity.this);
            }
        });
        this.f_21346_.m_25352_(5, new NearestAttackableTargetGoal<Player>(this, Player.class, false, false) {
            @Override
            public boolean m_8036_() {
                return super.m_8036_() && LogicAttackTargetStartProcedure.execute(SirMarcusEntity.this.m_9236_(), (LivingEntity) SirMarcusEntity.this);
            }

            @Override
            public boolean m_8045_() {
                return super.m_8045_() && LogicAttackTargetStartProcedure.execute(SirMarcusEntity.this.m_9236_(), (LivingEntity) SirMarcusEntity.this);
            }
        });
        this.f_21345_.m_25352_(6, new RandomStrollGoal(this, 1.0));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        this.f_21345_.m_25352_(8, new FloatGoal(this));
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    public boolean isAwakened() {
        return this.f_19804_.m_135370_(AWAKENED);
    }

    public String getTexture() {
        return this.f_19804_.m_135370_(TEXTURE);
    }

    public void setTexture(String texture) {
        this.f_19804_.m_135381_(TEXTURE, texture);
    }

    /**
     * Called from the constructor and on every tick, so both flags are forced back even if other
     * code changes them.
     */
    private void ensureRctAccess() {
        this.getPersistentData().m_128379_("entity_can_use_rct", true);
        this.getPersistentData().m_128379_("CursedSpirit", false);
    }

    /**
     * Refills cursed power to its 20000 maximum on every call, which keeps this entity's pool
     * full. It does nothing when the capability is absent.
     */
    private void setupCursedEnergy() {
        this.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(vars -> {
            vars.PlayerCurseTechnique = 1.0;
            vars.PlayerCursePowerMAX = 20000.0;
            vars.PlayerCursePower = 20000.0;
        });
    }

    /**
     * Amplifier of f_19600_, or 0 when absent. spawnDismantleSlash scales slash health with it.
     */
    private int currentStrengthAmp() {
        MobEffectInstance instance = this.m_21124_(MobEffects.f_19600_);
        return instance == null ? 0 : instance.m_19564_();
    }

    private boolean isInDomain() {
        return this.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
    }

    /**
     * Adds f_19600_ at amplifier 20 (25 awakened) and f_19606_ at 2 (3 awakened) with
     * Integer.MAX_VALUE duration, only when the effect is missing or weaker, so periodic calls
     * never replace an equal or stronger instance.
     */
    private void applyPhaseEffects(boolean awakened) {
        int strengthAmp = awakened ? 25 : 20;
        int resistanceAmp = awakened ? 3 : 2;
        if (!this.hasEffectAtLeast(MobEffects.f_19600_, strengthAmp)) {
            this.m_7292_(new MobEffectInstance(MobEffects.f_19600_, Integer.MAX_VALUE, strengthAmp, false, false));
        }
        if (!this.hasEffectAtLeast(MobEffects.f_19606_, resistanceAmp)) {
            this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, Integer.MAX_VALUE, resistanceAmp, false, false));
        }
    }

    /**
     * An absent effect counts as below any amplifier.
     */
    private boolean hasEffectAtLeast(MobEffect effect, int amp) {
        MobEffectInstance instance = this.m_21124_(effect);
        return instance != null && instance.m_19564_() >= amp;
    }

    /**
     * Runs once and only where m_5776_ is false. Zeroing the dash and combo fields cancels any
     * dash or combo in progress; the other combo counters stay as they are because a new combo
     * resets them.
     */
    private void awaken() {
        if (this.isAwakened() || this.m_9236_().m_5776_())
            return;
        this.f_19804_.m_135381_(AWAKENED, true);
        this.setAnimation("awakening");
        this.awakeningTicks = AWAKEN_ANIM_TICKS;
        this.phase2Applied = false;
        this.comboActive = false;
        this.comboPhase = 0;
        this.dashTicksLeft = 0;
        this.dashTo = null;
        // Interrupt any active technique and clear held-state flags.
        this.m_6858_(false);
        // Clearing skill and removing CURSED_TECHNIQUE let the idle check in the tick method pass
        // again once awakening ends.
        this.getPersistentData().m_128347_("skill", 0);
        this.getPersistentData().m_128379_("PRESS_Z", false);
        this.m_21195_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
        this.playSukunaSound(0.7f);
    }

    /**
     * Called once per awakening from tickAwakening.
     */
    private void applyPhase2Form() {
        this.setTexture("marcus_sukunaheian");
        this.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.SUKUNA_HEIAN_MUSCLE.get()));
        this.m_8061_(EquipmentSlot.LEGS, new ItemStack(ModItems.SUKUNA_HEIAN_MUSCLE_LEGGINGS.get()));
        this.m_21409_(EquipmentSlot.CHEST, 0.0f);
        this.m_21409_(EquipmentSlot.LEGS, 0.0f);
        // Both the base value and m_21153_ receive 1300, so the boss goes from at most half of its
        // old value back to the new full amount.
        AttributeInstance maxHp = this.m_21051_(Attributes.f_22276_);
        if (maxHp != null) {
            maxHp.m_22100_(PHASE2_MAX_HEALTH);
            this.m_21153_((float) PHASE2_MAX_HEALTH);
        }
        AttributeInstance atk = this.m_21051_(Attributes.f_22281_);
        if (atk != null)
            atk.m_22100_(PHASE2_ATTACK_DMG);
        this.applyPhaseEffects(true);
        this.playSukunaSound(0.9f);
    }

    /**
     * Example: from 60, the 30th call brings awakeningTicks to 30 and applies the Heian form.
     * After a reload the queued value of 1 drops to 0 and applies it on the first call.
     */
    private void tickAwakening() {
        this.awakeningTicks--;
        if (!this.phase2Applied && this.awakeningTicks <= PHASE2_SWAP_AT) {
            this.applyPhase2Form();
            this.phase2Applied = true;
        }
    }

    /**
     * Looks the sound up by registry key on each call; if it is not registered, nothing plays.
     */
    private void playSukunaSound(float pitch) {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            net.minecraft.sounds.SoundEvent snd = net.minecraftforge.registries.ForgeRegistries.SOUND_EVENTS
                    .getValue(new net.minecraft.resources.ResourceLocation("jujutsucraft:devil_laugh"));
            if (snd != null)
                serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), snd, net.minecraft.sounds.SoundSource.HOSTILE, 1.5f, pitch);
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // During awakening the incoming amount is scaled to 1 percent before normal handling, so
        // 500 becomes 5.
        if (this.awakeningTicks > 0)
            amount *= 0.01f;
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_())
            return;
        this.m_21530_();
        this.ensureRctAccess();
        this.ensureJjcIdentity();
        this.setupCursedEnergy();
        // True once in every 64 values of f_19797_. applyPhaseEffects then restores the phase's
        // effects if they were removed or lowered.
        if ((this.f_19797_ & 0x3F) == 0)
            this.applyPhaseEffects(this.isAwakened());
        if (this.specialComboCooldown > 0)
            this.specialComboCooldown--;
        if (this.blackFlashCooldown > 0)
            this.blackFlashCooldown--;

        if (this.awakeningTicks > 0) {
            this.tickAwakening();
            return;
        }
        // The m_21223_() > 0 check keeps a value of zero from starting awakening.
        if (!this.isAwakened() && this.m_21223_() > 0 && this.m_21223_() <= this.m_21233_() * AWAKEN_HP_FRACTION) {
            this.awaken();
            return;
        }

        // Smooth dash / flash-step animation takes priority over everything else.
        if (this.dashTicksLeft > 0) {
            this.tickDash();
            return;
        }

        this.tickRct();
        this.tickSlashReleaseSwing();

        LivingEntity target = this.m_5448_();
        boolean targetValid = target != null && target.m_6084_() && !target.m_5833_();

        // If the target is lost mid-combo, the combo is dropped without setting
        // specialComboCooldown, so it can start again as soon as a valid target is in range.
        if (this.comboActive) {
            if (targetValid)
                this.tickSpecialCombo(target);
            else {
                this.comboActive = false;
                this.comboPhase = 0;
            }
            return;
        }

        // A skill value of 0 or 1 with no active technique counts as idle.
        double skill = this.getPersistentData().m_128459_("skill");
        boolean idle = (skill == 0 || skill == 1) && !this.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());

        // Engage logic — only when we have a target in range and we're not
        // casting anything.
        if (targetValid && idle) {
            // Black flash is checked first, so it wins when both cooldowns are zero. Since both
            // start at zero, the first idle call with a target within 48 blocks triggers it.
            if (this.blackFlashCooldown <= 0 && this.m_20280_(target) <= BLACK_FLASH_RANGE_SQR) {
                this.blackFlashKnockback(target);
                this.blackFlashCooldown = BLACK_FLASH_COOLDOWN;
                return;
            }
            // Starting the combo only sets state and returns. The first slash fires on the next
            // call because comboSlashTimer is 0.
            if (this.specialComboCooldown <= 0 && !this.isInDomain() && this.m_20280_(target) <= ENGAGE_RANGE_SQR) {
                this.faceEntity(target);
                this.comboActive = true;
                this.comboPhase = 0;
                this.comboSlashesLeft = DISMANTLE1_COUNT;
                this.comboSlashTimer = 0;
                this.comboAbove = false;
                return;
            }
        }

        // Fallback whenever no exclusive state or new attack took this call.
        AISukunaProcedure.execute(this.m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_(), this);
    }

    /**
     * Watch for NEW slash projectiles from our own owner and fire a sword
     * animation on release. Only spawns (age ≤ 1 tick) trigger a swing.
     */
    private void tickSlashReleaseSwing() {
        // After a swing, the next four calls only count down. A new slash matches on two calls
        // (age 0 and 1), so this keeps one spawn from triggering two swings.
        if (this.swingDebounce > 0) {
            this.swingDebounce--;
            return;
        }
        // Only while a cursed technique with skill >= 100 is active.
        double skill = this.getPersistentData().m_128459_("skill");
        if (skill < 100 || !this.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get()))
            return;
        // Slashes count as ours when OWNER_UUID in their persistent data equals this entity's
        // UUID, searched within this entity's box grown by 4.
        String myUuid = this.m_20148_().toString();
        List<ProjectileSlashEntity> fresh = this.m_9236_().m_6443_(ProjectileSlashEntity.class, this.m_20191_().m_82400_(4.0),
                slash -> slash.f_19797_ <= 1 && myUuid.equals(slash.getPersistentData().m_128461_("OWNER_UUID")));
        if (fresh.isEmpty())
            return;
        this.slashAnimFlip = !this.slashAnimFlip;
        this.setAnimation(this.slashAnimFlip ? "sword_to_right" : "sword_to_left");
        this.swingDebounce = 4;
    }

    /** Assign random identity values when they are still unset. */
    private void ensureJjcIdentity() {
        // A stored 0 counts as unset. The added 1e-6 keeps a draw of exactly 0 from being stored
        // as 0 and drawn again on the next call.
        if (this.getPersistentData().m_128459_("friend_num") == 0)
            this.getPersistentData().m_128347_("friend_num", 1e-6 + this.m_217043_().m_188500_());
        if (this.getPersistentData().m_128459_("NameRanged") == 0)
            this.getPersistentData().m_128347_("NameRanged", 1e-6 + this.m_217043_().m_188500_());
    }

    /** Black-flash: flash-step beside the target, punch animation, 2.5× hit + knockback launch. */
    private void blackFlashKnockback(LivingEntity target) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel))
            return;
        Vec3 toMe = new Vec3(this.m_20185_() - target.m_20185_(), 0, this.m_20189_() - target.m_20189_());
        if (toMe.m_82556_() < 1e-4)
            toMe = new Vec3(0, 0, 1);
        // The landing spot is 2.5 blocks from the target, on the horizontal line toward where this
        // entity stood. If both positions nearly coincide horizontally, +z is used so the direction
        // is never a zero vector.
        Vec3 spot = target.m_20182_().m_82549_(new Vec3(toMe.f_82479_, 0, toMe.f_82481_).m_82541_().m_82490_(2.5));
        // Flash-step via the shared doFlashStep (with trail particles).
        this.doFlashStep(spot.f_82479_, target.m_20186_(), spot.f_82481_, target, true);
        // Punch animation for the black-flash strike.
        this.slashAnimFlip = !this.slashAnimFlip;
        this.setAnimation(this.slashAnimFlip ? "punch_right" : "punch_left");

        // Example: an attack value of 12 gives 30 damage, and 20 after the Heian form gives 50.
        // The 12.0 fallback matches createAttributes.
        AttributeInstance atkAttr = this.m_21051_(Attributes.f_22281_);
        double dmg = (atkAttr != null ? atkAttr.m_22115_() : 12.0) * BLACK_FLASH_DMG_MULT;
        target.m_6469_(this.m_269291_().m_269333_(this), (float) dmg);
        // Strength 2.5, with the direction arguments pointing from the target toward this entity.
        // Adding 0.6 to vertical motion then lifts the target, and f_19864_ is set after the
        // motion change.
        target.m_147240_(2.5, this.m_20185_() - target.m_20185_(), this.m_20189_() - target.m_20189_());
        target.m_20256_(target.m_20184_().m_82520_(0, 0.6, 0));
        target.f_19864_ = true;

        // Effects are centred on the target's position at half its height.
        double tx = target.m_20185_();
        double ty = target.m_20186_() + target.m_20206_() * 0.5;
        double tz = target.m_20189_();
        serverLevel.m_8767_(JujutsucraftModParticleTypes.PARTICLE_BLACK_FLASH_1.get(),
                tx, ty, tz, 14, 0.5, 0.6, 0.5, 0.05);
        serverLevel.m_8767_(ParticleTypes.f_123797_, tx, ty, tz, 24, 0.6, 0.6, 0.6, 0.15);

        net.minecraft.sounds.SoundEvent shock = net.minecraftforge.registries.ForgeRegistries.SOUND_EVENTS
                .getValue(new net.minecraft.resources.ResourceLocation("jujutsucraft:electric_shock"));
        if (shock != null)
            serverLevel.m_6263_(null, tx, ty, tz, shock, net.minecraft.sounds.SoundSource.HOSTILE, 1.5f, 1.0f);
    }

    /**
     * Special combo:
     *   1. Three slashes aimed at the target, DISMANTLE1_GAP ticks apart.
     *   2. 15-tick pause, then dash behind the target.
     *   3. 25-tick pause, then dash 20 blocks above the target.
     *   4. 12-tick pause, then 10 slashes from above, RAIN_SLASH_GAP ticks apart.
     *   5. Finish and start the combo cooldown.
     */
    private void tickSpecialCombo(LivingEntity target) {
        // While comboSlashTimer is set, the step waits. The tick method returns during a dash
        // before reaching here, so a pause set when a dash starts only counts down after the dash
        // lands.
        if (this.comboSlashTimer > 0) {
            this.comboSlashTimer--;
            return;
        }

        switch (this.comboPhase) {
            case 0: // intro slashes facing the player
                if (this.comboSlashesLeft > 0) {
                    this.faceEntity(target);
                    this.spawnDismantleSlash(target, false, 0);
                    this.comboSlashesLeft--;
                    this.comboSlashTimer = DISMANTLE1_GAP;
                    return;
                }
                // After the third slash, this switch also waits out the timer: the dash behind
                // comes 11 calls after the last slash plus 16 more for PAUSE_AFTER_DISMANTLE, 27
                // in all.
                this.comboPhase = 1;
                this.comboSlashTimer = PAUSE_AFTER_DISMANTLE;
                return;

            case 1: // pause after intro → flash-step behind
                // The dash takes five calls, then the 25-call pause, then case 2 starts the dash
                // above.
                this.flashStepBehind(target);
                this.comboPhase = 2;
                this.comboSlashesLeft = COMBO2_COUNT;
                this.comboAbove = false;
                this.comboSlashTimer = PAUSE_BEHIND;
                return;

            case 2: // dash above, then the slash barrage from above
                if (!this.comboAbove) {
                    this.teleportAbove(target);
                    this.comboAbove = true;
                    this.comboSlashTimer = PAUSE_ABOVE;
                    return;
                }
                // Ten rain slashes fire 6 calls apart with RAIN_SLASH_GAP at 5.
                if (this.comboSlashesLeft > 0) {
                    this.faceEntity(target);
                    this.spawnDismantleSlash(target, true, 0);
                    this.comboSlashesLeft--;
                    this.comboSlashTimer = RAIN_SLASH_GAP;
                    return;
                }
                // Barrage done; the combo finishes on the next tick.
                this.comboPhase = 3;
                return;

            case 3:
                // fall through
            default:
                this.comboActive = false;
                this.comboPhase = 0;
                this.comboAbove = false;
                this.specialComboCooldown = SPECIAL_COMBO_COOLDOWN;
                return;
        }
    }

    /**
     * Fire one slash projectile from chest height toward the target's centre.
     *
     * @param target      The entity we aim at.
     * @param fromAbove   If true, uses the vertical slash and overhead swing
     *                    animations.
     * @param spread      Extra yaw rotation in radians.
     */
    private void spawnDismantleSlash(LivingEntity target, boolean fromAbove, double spread) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel))
            return;

        double sx = this.m_20185_();
        double sy = this.m_20186_() + this.m_20206_() * 0.6;
        double sz = this.m_20189_();

        Vec3 targetCenter = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
        Vec3 baseDir = targetCenter.m_82492_(sx, sy, sz);
        // If the target centre coincides with the spawn point, it falls back to straight down
        // (from above) or +z, so normalising never divides by zero.
        if (baseDir.m_82556_() < 1e-4)
            baseDir = new Vec3(0, fromAbove ? -1 : 0, 1);
        baseDir = baseDir.m_82541_();

        // Rotate the direction around the vertical axis by the spread angle.
        double cos = Math.cos(spread);
        double sin = Math.sin(spread);
        // With spread 0, as every caller passes, cos is 1 and sin is 0, so dir equals baseDir.
        Vec3 dir = new Vec3(baseDir.f_82479_ * cos - baseDir.f_82481_ * sin,
                baseDir.f_82480_,
                baseDir.f_82479_ * sin + baseDir.f_82481_ * cos).m_82541_();

        ProjectileSlashEntity slash = (ProjectileSlashEntity) ((EntityType) JujutsucraftModEntities.PROJECTILE_SLASH.get())
                .m_20615_(serverLevel);
        if (slash == null)
            return;

        // Yaw comes from atan2(-x, z): direction (0,0,1) gives 0 degrees and (1,0,0) gives -90.
        // Pitch is -asin(y), with y clamped to [-1,1] against rounding, so straight down gives 90.
        float yaw = (float) Math.toDegrees(Math.atan2(-dir.f_82479_, dir.f_82481_));
        float pitch = (float) Math.toDegrees(-Math.asin(Math.max(-1, Math.min(1, dir.f_82480_))));
        slash.m_7678_(sx, sy, sz, yaw, pitch);
        slash.m_5616_(yaw);
        slash.m_5618_(yaw);
        slash.m_21557_(true);
        SetRangedAmmoProcedure.execute(this, slash);

        // Slash health grows by 7 per f_19600_ amplifier: 20 gives 170 and 25 gives 205.
        double hp = 30.0 + this.currentStrengthAmp() * 7.0;
        AttributeInstance slashHp = slash.m_21051_(Attributes.f_22276_);
        if (slashHp != null)
            slashHp.m_22100_(hp);
        slash.m_21153_((float) hp);

        AttributeInstance slashSize = slash.m_21051_(JujutsucraftModAttributes.SIZE.get());
        if (slashSize != null)
            slashSize.m_22100_(1.0);
        slash.getPersistentData().m_128347_("size", 5.0);
        slash.getPersistentData().m_128347_("cnt6", 1);

        // Power on each axis is the unit direction times 9.
        slash.getPersistentData().m_128347_("x_power", dir.f_82479_ * 9.0);
        slash.getPersistentData().m_128347_("y_power", dir.f_82480_ * 9.0);
        slash.getPersistentData().m_128347_("z_power", dir.f_82481_ * 9.0);
        // Pick one of five animation variants per shot; vertical ones when
        // slashing from above.
        int variant = 1 + this.m_217043_().m_188503_(5);
        PlayAnimationEntity2Procedure.execute(slash, (fromAbove ? "vertical" : "idle") + variant);

        // Added to the level only after every attribute, tag and animation is set.
        serverLevel.m_7967_(slash);

        // Alternate the swing animation on every shot.
        this.slashAnimFlip = !this.slashAnimFlip;
        this.setAnimation(fromAbove
                ? (this.slashAnimFlip ? "sword_overhead" : "punch_overhead")
                : (this.slashAnimFlip ? "sword_to_right" : "sword_to_left"));
    }

    /** Dash to a point FLASH_DISTANCE blocks behind the target's current facing. */
    private void flashStepBehind(LivingEntity target) {
        // Only the horizontal part of the target's look vector is used, and looking straight up or
        // down falls back to +z. Example: facing +z, the destination is 20 blocks toward -z at the
        // target's height.
        Vec3 look = target.m_20154_();
        Vec3 horiz = new Vec3(look.f_82479_, 0, look.f_82481_);
        if (horiz.m_82556_() < 1e-4)
            horiz = new Vec3(0, 0, 1);
        horiz = horiz.m_82541_();
        Vec3 dest = target.m_20182_().m_82546_(horiz.m_82490_(FLASH_DISTANCE));
        this.startDash(dest.f_82479_, target.m_20186_(), dest.f_82481_, target);
    }

    /** Dash to a point ABOVE_DISTANCE blocks above the target. */
    private void teleportAbove(LivingEntity target) {
        this.startDash(target.m_20185_(), target.m_20186_() + ABOVE_DISTANCE, target.m_20189_(), target);
    }

    /** Kick off a smooth dash/flash-step to (x,y,z). Actual movement runs in tickDash. */
    private void startDash(double x, double y, double z, LivingEntity target) {
        // Without a ServerLevel it jumps straight to the point instead of dashing.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            this.m_6021_(x, y, z);
            return;
        }
        this.dashTo = new Vec3(x, y, z);
        this.dashTicksLeft = DASH_TICKS;
        // Stop pathing while dashing.
        this.m_21573_().m_26573_();
        // Switched back off by tickDash when the dash lands, and by awaken.
        this.m_6858_(true);
        this.faceEntity(target);
        serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                net.minecraft.sounds.SoundEvents.f_12317_, net.minecraft.sounds.SoundSource.HOSTILE, 1.2f, 1.5f);
    }

    /** Per-tick smooth slide. Emits particle trails so the dash reads clearly. */
    private void tickDash() {
        // Each call moves 1/(ticks left + 1) of the remaining gap. With five ticks and nothing
        // else moving the entity, a 20-block dash covers 4 blocks per call, and the last call
        // snaps exactly to dashTo.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel) || this.dashTo == null) {
            this.dashTicksLeft = 0;
            return;
        }
        Vec3 cur = this.m_20182_();
        // Dash trail particles behind us as we move.
        serverLevel.m_8767_(ParticleTypes.f_123796_, cur.f_82479_, cur.f_82480_ + 1.0, cur.f_82481_, 4, 0.15, 0.35, 0.15, 0.01);
        serverLevel.m_8767_(ParticleTypes.f_123766_, cur.f_82479_, cur.f_82480_ + 1.0, cur.f_82481_, 1, 0, 0, 0, 0);
        this.dashTicksLeft--;
        Vec3 next = this.dashTicksLeft <= 0
                ? this.dashTo
                : cur.m_82549_(this.dashTo.m_82546_(cur).m_82490_(1.0 / (this.dashTicksLeft + 1)));
        this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        this.f_19789_ = 0;
        this.f_19812_ = true;
        if (this.dashTicksLeft <= 0) {
            this.m_6858_(false);
            this.m_20256_(Vec3.f_82478_);
            serverLevel.m_8767_(ParticleTypes.f_123759_, next.f_82479_, next.f_82480_ + this.m_20206_() * 0.5, next.f_82481_, 6, 0.3, 0.5, 0.3, 0.02);
            // Faces the current target again on landing, since it may have moved during the five
            // calls.
            LivingEntity t = this.m_5448_();
            if (t != null)
                this.faceEntity(t);
            this.dashTo = null;
        }
    }

    /** Two smoke puffs — one at where we were, one at where we landed — with an optional particle trail between. */
    private void doFlashStep(double x, double y, double z, LivingEntity target, boolean trail) {
        // An instant move, unlike startDash; blackFlashKnockback is its only caller.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            this.m_6021_(x, y, z);
            return;
        }
        Vec3 start = this.m_20182_();
        serverLevel.m_8767_(ParticleTypes.f_123759_, start.f_82479_, start.f_82480_ + this.m_20206_() * 0.5, start.f_82481_, 8, 0.3, 0.5, 0.3, 0.02);
        if (trail) {
            // Thin streak from start → end so the flash-step is actually visible in motion.
            Vec3 end = new Vec3(x, y, z);
            // Sixteen steps place 15 particles at 1/16 intervals strictly between start and end.
            int steps = 16;
            for (int i = 1; i < steps; i++) {
                Vec3 p = start.m_165921_(end, (double) i / steps);
                serverLevel.m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_ + 1.0, p.f_82481_, 1, 0.05, 0.05, 0.05, 0.01);
            }
        }
        this.m_6021_(x, y, z);
        this.f_19789_ = 0;
        this.m_20256_(Vec3.f_82478_);
        this.faceEntity(target);
        serverLevel.m_8767_(ParticleTypes.f_123759_, x, y + this.m_20206_() * 0.5, z, 8, 0.3, 0.5, 0.3, 0.02);
        serverLevel.m_6263_(null, x, y, z, net.minecraft.sounds.SoundEvents.f_12317_, net.minecraft.sounds.SoundSource.HOSTILE, 1.2f, 0.8f);
    }

    /** Snap body + head to look directly at the target. */
    private void faceEntity(LivingEntity target) {
        // Aims from 0.6 of this entity's height, the same height slashes spawn from, to the
        // target's centre at half its height. f_19859_ and f_19860_ get the same yaw and pitch as
        // the current rotation.
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        double dy = (target.m_20186_() + target.m_20206_() * 0.5) - (this.m_20186_() + this.m_20206_() * 0.6);
        double distXZ = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, distXZ));
        this.m_146922_(yaw);
        this.f_19859_ = yaw;
        this.m_146926_(pitch);
        this.f_19860_ = pitch;
        this.m_5616_(yaw);
        this.m_5618_(yaw);
    }

    /**
     * While damaged, applies reverse cursed technique for 60 ticks every 40
     * damaged ticks, with a higher amplifier once awakened.
     */
    private void tickRct() {
        // At full health nothing runs and rctCooldown is not decremented, so a leftover value
        // still delays the next application. Once damaged, the first call applies a 60-tick effect
        // and sets 40, so it is reapplied every 41 calls, before the previous one runs out.
        if (this.m_21223_() >= this.m_21233_())
            return;
        if (this.rctCooldown > 0) {
            this.rctCooldown--;
            return;
        }
        int amp = this.isAwakened() ? RCT_HEIAN_AMP : RCT_NORMAL_AMP;
        this.m_7292_(new MobEffectInstance(
                JujutsucraftModMobEffects.REVERSE_CURSED_TECHNIQUE.get(),
                60, amp, false, false));
        this.rctCooldown = 40;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // These keys are saved alongside the base data and read back by m_7378_.
        super.m_7380_(tag);
        tag.m_128379_("JjrbAwakened", this.isAwakened());
        tag.m_128359_("JjrbTexture", this.getTexture());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        boolean awakened = tag.m_128471_("JjrbAwakened");
        this.f_19804_.m_135381_(AWAKENED, awakened);
        // A tag without JjrbTexture gets the texture that matches its awakened flag.
        if (tag.m_128441_("JjrbTexture"))
            this.setTexture(tag.m_128461_("JjrbTexture"));
        else
            this.setTexture(awakened ? PHASE2_TEXTURE : PHASE1_TEXTURE);
        // awakeningTicks is not saved. An awakened entity still wearing the phase one texture was
        // saved before the swap, so one awakening tick is queued to apply the Heian form.
        this.phase2Applied = awakened && PHASE2_TEXTURE.equals(this.getTexture());
        if (awakened && !this.phase2Applied)
            this.awakeningTicks = 1;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * Phase one stats. applyPhase2Form later sets the f_22276_ and f_22281_ base values to 1300
     * and 20.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22276_, 1000)
                .m_22268_(Attributes.f_22284_, 35)
                .m_22268_(Attributes.f_22281_, 12)
                .m_22268_(Attributes.f_22277_, 48)
                .m_22268_(Attributes.f_22278_, 0.6)
                .m_22268_(Attributes.f_22282_, 0.5);
    }

    /**
     * Gives way to the procedure controller while animationprocedure is set, otherwise picks
     * death, sprint, walk or idle in that order of priority.
     */
    private PlayState movementPredicate(AnimationState<SirMarcusEntity> event) {
        if (!this.animationprocedure.equals("empty"))
            return PlayState.STOP;
        if (this.m_21224_())
            return event.setAndContinue(RawAnimation.begin().thenPlay("death"));
        if (this.m_20142_())
            return event.setAndContinue(RawAnimation.begin().thenLoop("sprint"));
        if (event.isMoving())
            return event.setAndContinue(RawAnimation.begin().thenLoop("walk"));
        return event.setAndContinue(RawAnimation.begin().thenLoop("idle"));
    }

    /**
     * Plays punch_right when m_21324_ is positive and the controller has stopped. The swinging
     * flag is held for 7 units of m_46467_ so one attack does not restart the clip each frame.
     */
    private PlayState attackingPredicate(AnimationState<SirMarcusEntity> event) {
        if (this.m_21324_(event.getPartialTick()) > 0 && !this.swinging) {
            this.swinging = true;
            this.lastSwing = this.m_9236_().m_46467_();
        }
        if (this.swinging && this.lastSwing + 7 <= this.m_9236_().m_46467_())
            this.swinging = false;
        if (this.swinging && event.getController().getAnimationState() == AnimationController.State.STOPPED) {
            event.getController().forceAnimationReset();
            return event.setAndContinue(RawAnimation.begin().thenPlay("punch_right"));
        }
        return PlayState.CONTINUE;
    }

    /**
     * Takes a pending synced name, restarts the controller when the name differs from prevAnim,
     * and clears animationprocedure once the clip stops, which lets movementPredicate resume. A
     * request equal to the name still playing does not restart it.
     */
    private PlayState procedurePredicate(AnimationState<SirMarcusEntity> event) {
        String syncedAnim = this.f_19804_.m_135370_(ANIMATION);
        if (!syncedAnim.equals("undefined")) {
            this.animationprocedure = syncedAnim;
            this.f_19804_.m_135381_(ANIMATION, "undefined");
        }
        if (this.animationprocedure.equals("empty") || this.animationprocedure.equals("undefined")) {
            this.prevAnim = "empty";
            return PlayState.STOP;
        }
        if (!this.animationprocedure.equals(this.prevAnim)) {
            event.getController().forceAnimationReset();
            event.getController().setAnimation(RawAnimation.begin().thenPlay(this.animationprocedure));
            this.prevAnim = this.animationprocedure;
            return PlayState.CONTINUE;
        }
        if (event.getController().getAnimationState() == AnimationController.State.STOPPED) {
            this.animationprocedure = "empty";
            this.prevAnim = "empty";
            return PlayState.STOP;
        }
        return PlayState.CONTINUE;
    }

    /**
     * Writes both the synced entry and the local field, so the controller on this side sees the
     * name even before it reads the synced value.
     */
    public void setAnimation(String animation) {
        this.f_19804_.m_135381_(ANIMATION, animation);
        this.animationprocedure = animation;
    }

    /**
     * Three controllers with transition length 1. movementPredicate stops while a procedure clip
     * is set, so the two do not play together.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar data) {
        data.add(new AnimationController[] { new AnimationController(this, "movement", 1, this::movementPredicate) });
        data.add(new AnimationController[] { new AnimationController(this, "attacking", 1, this::attackingPredicate) });
        data.add(new AnimationController[] { new AnimationController(this, "procedure", 1, this::procedurePredicate) });
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
