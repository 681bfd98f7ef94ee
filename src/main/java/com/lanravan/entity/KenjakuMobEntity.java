/*
 * A hostile GeckoLib mob that takes over a nearby player: it copies their cursed-technique
 * variables and visible gear, switches them to spectator, and then casts techniques through the
 * jujutsucraft procedures. Each call of m_8119_ where m_5776_() is false counts down its
 * cooldowns, keeps its identity numbers set, and drops any ally targets. It then starts casts
 * through beginMobCast, which snapshots the capability variables and has tickPendingRelease
 * restore them once the hold time ends. The targeting overrides and the target-clearing pass
 * decide friend or foe through areKenjakuAllies, using owner chains and friend_num values.
 * Possession state lives in synced data, is mirrored in persistent data and saved to NBT, and is
 * ended by releasePossession on death or removal.
 */
package com.lanravan.entity;

import com.lanravan.LanraVanMain;
import com.lanravan.PlayerVitalsSanitizer;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTResolver;
import com.lanravan.data.KenjakuConfigManager;
import com.lanravan.init.ModEntities;
import com.lanravan.init.ModItems;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.AIGetoSchoolDaysProcedure;
import net.mcreator.jujutsucraft.procedures.GetEntityFromUUIDProcedure;
import net.mcreator.jujutsucraft.procedures.LogicStartProcedure;
import net.mcreator.jujutsucraft.procedures.ResetCounterProcedure;
import net.mcreator.jujutsucraft.procedures.SetTagCursedSpritCurseUsersProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveBackToVillageGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Three animation controllers read the synced ANIMATION value and entity state; all cast and
 * possession logic runs only where m_5776_() is false.
 */
public class KenjakuMobEntity extends Monster implements GeoEntity {

	/**
	 * Holds "undefined" when no request is pending; procedurePredicate copies any other value into
	 * animationprocedure and writes "undefined" back, so each request is taken once.
	 */
	public static final EntityDataAccessor<String> ANIMATION =
			SynchedEntityData.m_135353_(KenjakuMobEntity.class, EntityDataSerializers.f_135030_);

	/**
	 * Set by possess and cleared by resetPossessionState; the UUID and name below are also copied
	 * into persistent data and into the saved tag so a reload keeps them.
	 */
	public static final EntityDataAccessor<Boolean> POSSESSING =
			SynchedEntityData.m_135353_(KenjakuMobEntity.class, EntityDataSerializers.f_135035_);
	public static final EntityDataAccessor<String> POSSESSED_UUID =
			SynchedEntityData.m_135353_(KenjakuMobEntity.class, EntityDataSerializers.f_135030_);
	public static final EntityDataAccessor<String> POSSESSED_NAME =
			SynchedEntityData.m_135353_(KenjakuMobEntity.class, EntityDataSerializers.f_135030_);
	/**
	 * isChanneling reports a value above 0; possess and resetPossessionState both write 0.
	 */
	public static final EntityDataAccessor<Integer> CHANNEL_PROGRESS =
			SynchedEntityData.m_135353_(KenjakuMobEntity.class, EntityDataSerializers.f_135028_);

	public static final int CHANNEL_TICKS = 60;
	/**
	 * Used by BrainTransferGoal as the box inflation around this mob when it searches for players
	 * to take over.
	 */
	public static final double CHANNEL_RANGE = 5.0;
	public static final int POSSESSION_COOLDOWN_TICKS = 600;
	/**
	 * Set by possess; BrainTransferGoal will not start while it is above 0, and m_8119_ lowers it
	 * by one per call, so 1400 calls pass between swaps.
	 */
	public static final int SWAP_COOLDOWN_TICKS = 1400;

	/**
	 * Stores the victim's game type name before they are made spectator; release paths parse it
	 * back, falling back to SURVIVAL.
	 */
	private static final String NBT_PREV_GAMEMODE = "JjrbPrevGameMode";
	/**
	 * Int array of technique numbers taken from victims, kept free of duplicates and of values at
	 * or below 0 by addStolenCT.
	 */
	private static final String NBT_STOLEN_CT_LIST = "JjrbStolenCTList";

	/**
	 * Wait after a successful own-skill cast; a failed attempt leaves the cooldown at 0 and
	 * retries on the next update.
	 */
	public static final int KENJAKU_CAST_INTERVAL_TICKS = 100;
	public static final int PLAYER_CT_CAST_INTERVAL_TICKS = 140;
	/**
	 * Hold time passed to beginMobCast for casts drawn from the stolen techniques.
	 */
	public static final int PLAYER_CT_HOLD_TICKS = 15;

	/**
	 * Effect amplifiers count from zero, so 20 gives level 21 and 3 gives level 4.
	 */
	public static final int GRADE_STRENGTH_AMP = 20;
	public static final int GRADE_RESISTANCE_AMP = 3;

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * swinging and lastSwing keep the punch animation active for 7 game-time units after a swing
	 * begins.
	 */
	private boolean swinging;
	private long lastSwing;
	public String animationprocedure = "empty";
	/**
	 * Last animation that procedurePredicate started; a change in animationprocedure forces a
	 * controller reset.
	 */
	private String prevAnim = "empty";

	/**
	 * Each cooldown counts down by one per m_8119_ call and gates its own action only while above
	 * 0.
	 */
	private int channelCooldown;
	private int swapCooldown;
	private int kenjakuAbilityCooldown;
	private int playerCTCastCooldown;

	/**
	 * -1 means no cast is in flight; while it is 0 or more, both cast methods refuse to start
	 * another cast.
	 */
	private int pendingReleaseAtTick = -1;
	private int pendingReleaseAbilityId = -1;
	private int pendingReleaseSkillId = -1;
	/**
	 * Snapshot of the capability variables taken by beginMobCast and written back by
	 * restoreVarsAfterCast once the hold ends.
	 */
	private boolean savedSecondTechnique;
	private double savedPlayerCurseTechnique;
	private double savedPlayerCurseTechnique2;
	private double savedPlayerSelectCurseTechnique;
	private double savedPlayerSelectCurseTechniqueCost;
	private double savedPlayerSelectCurseTechniqueCostOrgin;
	private String savedPlayerSelectCurseTechniqueName = "";
	private boolean savedPassiveTechnique;
	private boolean savedPhysicalAttack;
	private boolean savedNoChangeTechnique;

	/**
	 * Constructor used for spawn packets; it ignores the packet and builds the registered
	 * KENJAKU_MOB type.
	 */
	public KenjakuMobEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(ModEntities.KENJAKU_MOB.get(), world);
	}

	/**
	 * Gear is set on both sides, but the tag procedure, buffs and identity numbers run only where
	 * m_5776_() is false.
	 */
	public KenjakuMobEntity(EntityType<KenjakuMobEntity> type, Level world) {
		super(type, world);
		f_21364_ = 50;
		m_21530_();
		m_274367_(0.6F);
		applyDefaultEquipment();
		if (!world.m_5776_()) {
			SetTagCursedSpritCurseUsersProcedure.execute(world, this);
			applySorcererGradeBuffs();
			ensureFriendNum();
			ensureRangedIdentity();
			ensureRctAccess();
		}
	}

	/**
	 * Adds each effect only when it is missing, so an existing instance is never replaced; m_8119_
	 * calls this every 64 updates to restore anything removed.
	 */
	private void applySorcererGradeBuffs() {
		if (!m_21023_(MobEffects.f_19600_)) {
			m_7292_(new MobEffectInstance(MobEffects.f_19600_,
					Integer.MAX_VALUE, GRADE_STRENGTH_AMP, false, false));
		}
		if (!m_21023_(MobEffects.f_19606_)) {
			m_7292_(new MobEffectInstance(MobEffects.f_19606_,
					Integer.MAX_VALUE, GRADE_RESISTANCE_AMP, false, false));
		}
	}

	/**
	 * Default outfit, worn until possess replaces it with the victim's gear.
	 */
	private void applyDefaultEquipment() {
		m_8061_(EquipmentSlot.HEAD,  new ItemStack(JujutsucraftModItems.CLOTHES_GETO_HELMET.get()));
		m_8061_(EquipmentSlot.CHEST, new ItemStack(JujutsucraftModItems.CLOTHES_GETO_CHESTPLATE.get()));
		m_8061_(EquipmentSlot.LEGS,  new ItemStack(JujutsucraftModItems.CLOTHES_GETO_LEGGINGS.get()));
		m_8061_(EquipmentSlot.FEET,  new ItemStack(JujutsucraftModItems.CLOTHES_GETO_BOOTS.get()));
	}

	/**
	 * Empties all six slots so possess can start from a blank set before copying the victim's
	 * gear.
	 */
	private void clearEquipment() {
		m_8061_(EquipmentSlot.HEAD,     ItemStack.f_41583_);
		m_8061_(EquipmentSlot.CHEST,    ItemStack.f_41583_);
		m_8061_(EquipmentSlot.LEGS,     ItemStack.f_41583_);
		m_8061_(EquipmentSlot.FEET,     ItemStack.f_41583_);
		m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
		m_8061_(EquipmentSlot.OFFHAND,  ItemStack.f_41583_);
	}

	/**
	 * Takes the four armour slots and both hands from the player through m_41777_ on each stack.
	 */
	private void copyVisibleGearFrom(Player p) {
		m_8061_(EquipmentSlot.HEAD,     p.m_6844_(EquipmentSlot.HEAD).m_41777_());
		m_8061_(EquipmentSlot.CHEST,    p.m_6844_(EquipmentSlot.CHEST).m_41777_());
		m_8061_(EquipmentSlot.LEGS,     p.m_6844_(EquipmentSlot.LEGS).m_41777_());
		m_8061_(EquipmentSlot.FEET,     p.m_6844_(EquipmentSlot.FEET).m_41777_());
		m_8061_(EquipmentSlot.MAINHAND, p.m_21205_().m_41777_());
		m_8061_(EquipmentSlot.OFFHAND,  p.m_21206_().m_41777_());
	}

	/**
	 * Registers the synced values with their defaults; "undefined" is the idle marker that
	 * procedurePredicate checks for.
	 */
	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(ANIMATION,         "undefined");
		this.f_19804_.m_135372_(POSSESSING,        false);
		this.f_19804_.m_135372_(POSSESSED_UUID,    "");
		this.f_19804_.m_135372_(POSSESSED_NAME,    "");
		this.f_19804_.m_135372_(CHANNEL_PROGRESS,  0);
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	/**
	 * BrainTransferGoal has priority 0, ahead of melee, so a ready swap is tried before anything
	 * else.
	 */
	@Override
	protected void m_8099_() {
		super.m_8099_();
		this.f_21345_.m_25352_(0, new BrainTransferGoal(this));
		// m_6639_ returns a fixed 4.0, whatever the target's size.
		this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.2, true) {
			@Override
			protected double m_6639_(LivingEntity target) {
				return 4.0;
			}
		});
		// Refuses to retaliate when the last attacker counts as an ally under isKenjakuAlly.
		this.f_21346_.m_25352_(2, new HurtByTargetGoal(this) {
			@Override
			public boolean m_8036_() {
				LivingEntity attacker = KenjakuMobEntity.this.m_21188_();
				return attacker != null
						&& !KenjakuMobEntity.this.isKenjakuAlly(attacker)
						&& super.m_8036_();
			}
		});
		// Monster targets go through the ally predicate, so owned summons and friend-number
		// matches are never picked.
		this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(
				this,
				Monster.class,
				10,
				false,
				false,
				target -> target != null && !isKenjakuAlly(target)));
		// Players are not filtered here; the m_6710_ override still turns any ally target into
		// null.
		this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, Player.class, false, false));

		this.f_21345_.m_25352_(5, new RandomStrollGoal(this, 1.0));
		this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
		this.f_21345_.m_25352_(7, new FloatGoal(this));
		this.f_21345_.m_25352_(8, new MoveBackToVillageGoal(this, 0.6, false));
		this.f_21345_.m_25352_(9, new OpenDoorGoal(this, true));
		this.f_21345_.m_25352_(10, new OpenDoorGoal(this, false));
	}

	@Override
	public MobType m_6336_() {
		return MobType.f_21640_;
	}

	@Override
	public SoundEvent m_7975_(DamageSource ds) {
		return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.hurt"));
	}

	@Override
	public SoundEvent m_5592_() {
		return ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("entity.generic.death"));
	}

	@Override
	public EntityDimensions m_6972_(Pose pose) {
		return super.m_6972_(pose).m_20388_(1.0F);
	}

	/**
	 * Any target that isKenjakuAlly accepts is replaced by null before reaching super, whatever
	 * path set it.
	 */
	@Override
	public void m_6710_(LivingEntity target) {
		super.m_6710_(target != null && isKenjakuAlly(target) ? null : target);
	}

	/**
	 * Allies are rejected before super is asked; null also yields false.
	 */
	@Override
	public boolean m_6779_(LivingEntity target) {
		return target != null && !isKenjakuAlly(target) && super.m_6779_(target);
	}

	/**
	 * Adds the Kenjaku alliance on top of whatever super already treats as allied.
	 */
	@Override
	public boolean m_7307_(Entity entity) {
		return super.m_7307_(entity) || areKenjakuAllies(this, entity);
	}

	@Override
	public boolean m_6052_() {
		return false;
	}

	/**
	 * Always false while a player is possessed; otherwise defers to super.
	 */
	@Override
	public boolean m_8077_() {
		return isPossessing() ? false : super.m_8077_();
	}

	/**
	 * The pending release is stored as the remaining count rather than the absolute f_19797_
	 * value; for example, pendingReleaseAtTick 115 at counter 100 is saved as 15.
	 */
	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128379_("JjrbPossessing",  f_19804_.m_135370_(POSSESSING));
		tag.m_128359_("JjrbPossessedUUID", f_19804_.m_135370_(POSSESSED_UUID));
		tag.m_128359_("JjrbPossessedName", f_19804_.m_135370_(POSSESSED_NAME));
		if (pendingReleaseAtTick >= 0) {
			tag.m_128405_("JjrbPendingReleaseIn", Math.max(0, pendingReleaseAtTick - f_19797_));
			tag.m_128405_("JjrbPendingAbilityId", pendingReleaseAbilityId);
			tag.m_128405_("JjrbPendingSkillId", pendingReleaseSkillId);
			tag.m_128379_("JjrbSavedSecondTechnique", savedSecondTechnique);
			tag.m_128347_("JjrbSavedCT", savedPlayerCurseTechnique);
			tag.m_128347_("JjrbSavedCT2", savedPlayerCurseTechnique2);
			tag.m_128347_("JjrbSavedSelect", savedPlayerSelectCurseTechnique);
			tag.m_128347_("JjrbSavedSelectCost", savedPlayerSelectCurseTechniqueCost);
			tag.m_128347_("JjrbSavedSelectCostOrgin", savedPlayerSelectCurseTechniqueCostOrgin);
			tag.m_128359_("JjrbSavedSelectName", savedPlayerSelectCurseTechniqueName);
			tag.m_128379_("JjrbSavedPassive", savedPassiveTechnique);
			tag.m_128379_("JjrbSavedPhysical", savedPhysicalAttack);
			tag.m_128379_("JjrbSavedNoChange", savedNoChangeTechnique);
		}
	}

	/**
	 * POSSESSING, UUID and name are copied back into synced data; when possessing, the persistent
	 * mirrors are refreshed and all equipment slots are emptied.
	 */
	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		boolean wasPossessing = tag.m_128471_("JjrbPossessing");
		f_19804_.m_135381_(POSSESSING, wasPossessing);
		f_19804_.m_135381_(POSSESSED_UUID, tag.m_128461_("JjrbPossessedUUID"));
		f_19804_.m_135381_(POSSESSED_NAME, tag.m_128461_("JjrbPossessedName"));
		if (wasPossessing) {
			getPersistentData().m_128359_("JjrbPossessedUUID",
					tag.m_128461_("JjrbPossessedUUID"));
			getPersistentData().m_128359_("JjrbPossessedName",
					tag.m_128461_("JjrbPossessedName"));
		}
		if (wasPossessing) {
			clearEquipment();
		}
		// The snapshot is read only when a pending release was saved; with a remaining count of 15
		// and a counter of 0 after loading, the release fires at 15.
		if (tag.m_128441_("JjrbPendingReleaseIn")) {
			pendingReleaseAtTick = f_19797_ + Math.max(0, tag.m_128451_("JjrbPendingReleaseIn"));
			pendingReleaseAbilityId = tag.m_128451_("JjrbPendingAbilityId");
			pendingReleaseSkillId = tag.m_128451_("JjrbPendingSkillId");
			savedSecondTechnique = tag.m_128471_("JjrbSavedSecondTechnique");
			savedPlayerCurseTechnique = tag.m_128459_("JjrbSavedCT");
			savedPlayerCurseTechnique2 = tag.m_128459_("JjrbSavedCT2");
			savedPlayerSelectCurseTechnique = tag.m_128459_("JjrbSavedSelect");
			savedPlayerSelectCurseTechniqueCost = tag.m_128459_("JjrbSavedSelectCost");
			savedPlayerSelectCurseTechniqueCostOrgin = tag.m_128459_("JjrbSavedSelectCostOrgin");
			savedPlayerSelectCurseTechniqueName = tag.m_128461_("JjrbSavedSelectName");
			savedPassiveTechnique = tag.m_128471_("JjrbSavedPassive");
			savedPhysicalAttack = tag.m_128471_("JjrbSavedPhysical");
			savedNoChangeTechnique = tag.m_128471_("JjrbSavedNoChange");
		}
	}

	public boolean isPossessing() {
		return f_19804_.m_135370_(POSSESSING);
	}

	public String getPossessedUuid() {
		return f_19804_.m_135370_(POSSESSED_UUID);
	}

	public String getPossessedName() {
		return f_19804_.m_135370_(POSSESSED_NAME);
	}

	public int getChannelProgress() {
		return f_19804_.m_135370_(CHANNEL_PROGRESS);
	}

	/**
	 * True whenever the synced progress is above 0.
	 */
	public boolean isChanneling() {
		return getChannelProgress() > 0;
	}

	/**
	 * Where m_5776_() is false, it runs cooldowns, upkeep, an ally-target purge, the procedure AI,
	 * casting, and a second purge, in that order.
	 */
	@Override
	public void m_8119_() {
		super.m_8119_();
		if (!m_9236_().m_5776_()) {
			m_21530_();
			if (channelCooldown     > 0) channelCooldown--;
			if (swapCooldown        > 0) swapCooldown--;
			if (kenjakuAbilityCooldown > 0) kenjakuAbilityCooldown--;
			if (playerCTCastCooldown   > 0) playerCTCastCooldown--;
			// The identity numbers are re-checked on every update, so a cleared friend_num or
			// NameRanged is replaced before the ally checks run.
			ensureFriendNum();
			ensureRangedIdentity();
			ensureRctAccess();
			clearFriendlyTargets();
			// True once in every 64 values of f_19797_, when its low six bits are all zero.
			if ((f_19797_ & 0x3F) == 0) {
				applySorcererGradeBuffs();
			}
			AIGetoSchoolDaysProcedure.execute(
					m_9236_(), m_20185_(), m_20186_(), m_20189_(), this);
			// The possessed cast runs before tickPendingRelease and the own cast after it, so a
			// release that falls due here lets tryCastKenjakuAbility start a new cast in the same
			// update.
			tryCastPossessedPlayerCT();
			tickPendingRelease();
			tryCastKenjakuAbility();
			syncOwnedRangedEffects();
			protectAgainstOwnRangedEffects();
			// A second purge drops any ally target picked up by the procedure or the casts earlier
			// in this same update.
			clearFriendlyTargets();
			m_6210_();
		}
	}

	/**
	 * A stored 0.0 counts as unset; the 1.0e-6 offset keeps a zero draw from being stored as 0.0,
	 * which sameFriend would then never match.
	 */
	private void ensureFriendNum() {
		if (getPersistentData().m_128459_("friend_num") == 0.0) {
			double v = 1.0e-6 + m_217043_().m_188500_();
			getPersistentData().m_128347_("friend_num", v);
		}
	}

	/**
	 * Same unset-means-zero rule as friend_num; syncOwnedRangedEffects copies this value onto
	 * ranged effects that have none.
	 */
	private void ensureRangedIdentity() {
		if (getPersistentData().m_128459_("NameRanged") == 0.0) {
			getPersistentData().m_128347_("NameRanged", 1.0e-6 + m_217043_().m_188500_());
		}
	}

	/**
	 * Rewritten on every update, so outside changes to these flags last only until the next
	 * m_8119_.
	 */
	private void ensureRctAccess() {
		getPersistentData().m_128379_("entity_can_use_rct", true);
		getPersistentData().m_128379_("CursedSpirit", false);
	}

	/**
	 * This mob's own ally target is cleared on every update; the wider scan of nearby mobs runs
	 * only when the low four bits of f_19797_ are zero, once per 16 values.
	 */
	private void clearFriendlyTargets() {
		LivingEntity ownTarget = m_5448_();
		if (ownTarget != null && isKenjakuAlly(ownTarget)) {
			super.m_6710_(null);
			clearTargetData(this);
		}

		if ((f_19797_ & 0x0F) != 0) return;

		for (Mob mob : m_9236_().m_45976_(
				Mob.class,
				m_20191_().m_82400_(96.0))) {
			if (mob == this || !isKenjakuAlly(mob)) {
				continue;
			}

			// A mob aimed at this mob or at one of its own allies loses both its direct target and
			// its TARGET_UUID data.
			LivingEntity target = mob.m_5448_();
			if (target != null
					&& (target == this || areKenjakuAllies(mob, target))) {
				mob.m_6710_(null);
				clearTargetData(mob);
			}

			// Some mobs also keep a target as a UUID string; an empty string means none is set.
			String targetUuid = mob.getPersistentData().m_128461_("TARGET_UUID");
			if (targetUuid.isEmpty()) {
				continue;
			}

			Entity nbtTarget = GetEntityFromUUIDProcedure.execute(m_9236_(), targetUuid);
			// Skips when the UUID no longer resolves, or when it names an entity that is neither
			// this mob nor allied with the scanning mob.
			if (nbtTarget == null || nbtTarget != this && !areKenjakuAllies(mob, nbtTarget)) {
				continue;
			}

			clearTargetData(mob);
		}
	}

	/**
	 * Writes this mob's friend_num into both friend fields of nearby allied ranged effects, so
	 * sharesFriendNumber matches them to this mob; an existing NameRanged_ranged is kept.
	 */
	private void syncOwnedRangedEffects() {
		double friendNum = getPersistentData().m_128459_("friend_num");
		double nameRanged = getPersistentData().m_128459_("NameRanged");

		for (Entity entity : m_9236_().m_6249_(
				this,
				m_20191_().m_82400_(96.0),
				this::isKenjakuAlly)) {
			if (!isOwnRangedEffect(entity)) {
				continue;
			}

			entity.getPersistentData().m_128347_("friend_num", friendNum);
			entity.getPersistentData().m_128347_("friend_num_worker", friendNum);
			if (entity.getPersistentData().m_128459_("NameRanged_ranged") == 0.0) {
				entity.getPersistentData().m_128347_("NameRanged_ranged", nameRanged);
			}
		}
	}

	// Removes the part of the motion that points toward allied ranged effects nearby.
	public void protectAgainstOwnRangedEffects() {
		// Squared speed below 0.0004 (speed below 0.02) is left untouched.
		Vec3 motion = m_20184_();
		if (motion.m_82556_() < 0.0004) return;

		Vec3 adjustment = Vec3.f_82478_;
		// Only allies inside a 72-block inflation of the bounding box that isOwnRangedEffect
		// accepts are considered.
		for (Entity entity : m_9236_().m_6249_(
				this,
				m_20191_().m_82400_(72.0),
				this::isKenjakuAlly)) {
			if (!isOwnRangedEffect(entity)) continue;
			Vec3 toEffect = entity.m_20182_().m_82546_(m_20182_());
			double lenSqr = toEffect.m_82556_();
			// Effects closer than 0.01 (squared 0.0001) are skipped, since their direction cannot
			// be normalised reliably.
			if (lenSqr < 0.0001) continue;
			Vec3 direction = toEffect.m_82541_();
			// Only the forward component is removed; with motion (1,0,0) and one effect straight
			// ahead on +x, toward is 1, the adjustment is (1,0,0), and the motion becomes zero.
			double toward = motion.m_82526_(direction);
			if (toward > 0.0) {
				adjustment = adjustment.m_82549_(direction.m_82490_(toward));
			}
		}

		if (adjustment.m_82556_() > 0.0) {
			m_20256_(motion.m_82546_(adjustment));
			this.f_19812_ = true;
		}
	}

	/**
	 * An entity with a non-zero NameRanged_ranged counts at once; otherwise it must be registered
	 * under the jujutsucraft namespace with a matching path.
	 */
	private boolean isOwnRangedEffect(Entity entity) {
		if (entity == null) return false;
		if (entity.getPersistentData().m_128459_("NameRanged_ranged") != 0.0) return true;

		ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
		if (key == null || !"jujutsucraft".equals(key.m_135827_())) {
			return false;
		}

		String path = key.m_135815_();
		return path.contains("blue")
				|| path.contains("red")
				|| path.contains("purple")
				|| path.contains("tornado")
				|| path.contains("wind")
				|| path.contains("slash")
				|| path.startsWith("entity_");
	}

	/**
	 * Empties the stored target UUID and resets cnt_target to 0.0.
	 */
	private static void clearTargetData(Entity entity) {
		entity.getPersistentData().m_128359_("TARGET_UUID", "");
		entity.getPersistentData().m_128347_("cnt_target", 0.0);
	}

	public boolean isKenjakuAlly(Entity entity) {
		return areKenjakuAllies(this, entity);
	}

	/**
	 * Null or identical arguments give false, and nothing is allied unless one party or one
	 * resolved owner is a KenjakuMobEntity; for example, a summon whose OWNER_UUID is this mob's
	 * UUID resolves to this mob on both sides and matches.
	 */
	public static boolean areKenjakuAllies(Entity a, Entity b) {
		if (a == null || b == null || a == b) return false;

		Entity ownerA = resolveOwner(a);
		Entity ownerB = resolveOwner(b);
		boolean kenjakuChain = a instanceof KenjakuMobEntity
				|| b instanceof KenjakuMobEntity
				|| ownerA instanceof KenjakuMobEntity
				|| ownerB instanceof KenjakuMobEntity;
		if (!kenjakuChain) return false;

		if (ownerA != null && ownerA == ownerB) return true;
		if (isDirectOwner(a, b) || isDirectOwner(b, a)) return true;
		return sharesFriendNumber(a, b, ownerA, ownerB);
	}

	/**
	 * An empty OWNER_UUID on the owned entity never matches.
	 */
	private static boolean isDirectOwner(Entity owner, Entity owned) {
		String ownerUuid = owned.getPersistentData().m_128461_("OWNER_UUID");
		return !ownerUuid.isEmpty()
				&& ownerUuid.equals(owner.m_20148_().toString());
	}

	// Follows the OWNER_UUID chain up to five levels to the topmost living owner.
	private static Entity resolveOwner(Entity entity) {
		// Returns the entity itself when it has no OWNER_UUID, and stops early at any UUID that
		// resolves to nothing living, so a non-null input never yields null.
		Entity owner = entity;
		for (int i = 0; i < 5 && owner != null; i++) {
			String ownerUuid = owner.getPersistentData().m_128461_("OWNER_UUID");
			if (ownerUuid.isEmpty()) return owner;

			Entity found = GetEntityFromUUIDProcedure.execute(owner.m_9236_(), ownerUuid);
			if (!(found instanceof LivingEntity)) return owner;
			owner = found;
		}
		return owner;
	}

	/**
	 * Compares the two entities' friend_num and friend_num_worker values, and the owners'
	 * friend_num values, in nine pairs; a match in any pair makes them allies.
	 */
	private static boolean sharesFriendNumber(Entity a, Entity b, Entity ownerA, Entity ownerB) {
		double aFriend = friendNum(a);
		double bFriend = friendNum(b);
		double aWorker = friendWorker(a);
		double bWorker = friendWorker(b);
		double ownerAFriend = friendNum(ownerA);
		double ownerBFriend = friendNum(ownerB);

		return sameFriend(ownerAFriend, ownerBFriend)
				|| sameFriend(ownerAFriend, bFriend)
				|| sameFriend(ownerAFriend, bWorker)
				|| sameFriend(ownerBFriend, aFriend)
				|| sameFriend(ownerBFriend, aWorker)
				|| sameFriend(aFriend, bFriend)
				|| sameFriend(aFriend, bWorker)
				|| sameFriend(bFriend, aWorker)
				|| sameFriend(aWorker, bWorker);
	}

	private static double friendNum(Entity entity) {
		return entity == null ? 0.0 : entity.getPersistentData().m_128459_("friend_num");
	}

	private static double friendWorker(Entity entity) {
		return entity == null ? 0.0 : entity.getPersistentData().m_128459_("friend_num_worker");
	}

	/**
	 * Zero is the unset value, so two entities that both lack a number are not matched.
	 */
	private static boolean sameFriend(double a, double b) {
		return a != 0.0 && a == b;
	}

	/**
	 * Returns the stored int array for NBT_STOLEN_CT_LIST.
	 */
	public int[] getStolenCTs() {
		return getPersistentData().m_128465_(NBT_STOLEN_CT_LIST);
	}

	/**
	 * Ignores values at or below 0 and values already present; otherwise it rebuilds the array one
	 * longer, so [5] plus 7 becomes [5, 7].
	 */
	public void addStolenCT(int ctId) {
		if (ctId <= 0) return;
		int[] cur = getStolenCTs();
		for (int v : cur) if (v == ctId) return;
		int[] next = new int[cur.length + 1];
		System.arraycopy(cur, 0, next, 0, cur.length);
		next[cur.length] = ctId;
		getPersistentData().m_128365_(NBT_STOLEN_CT_LIST, new IntArrayTag(next));
	}

	/**
	 * Needs no cooldown, no cast in flight, a level that is a ServerLevel, and a live, visible
	 * target that is not m_5833_ within squared distance 32*32. The candidate list then grows as
	 * the target gets closer.
	 */
	private void tryCastKenjakuAbility() {
		if (kenjakuAbilityCooldown > 0) return;
		if (pendingReleaseAtTick >= 0) return;
		if (!(m_9236_() instanceof ServerLevel)) return;

		LivingEntity tgt = m_5448_();
		if (tgt == null || !tgt.m_6084_() || tgt.m_5833_()) return;
		if (m_20280_(tgt) > 32.0 * 32.0) return;
		if (!m_142582_(tgt)) return;

		List<Integer> candidates = new ArrayList<>();
		double distanceSq = m_20280_(tgt);

		// 1811 is always a candidate, so the list is never empty and the random index below is
		// always valid.
		candidates.add(1811);

		if (distanceSq <= 24.0 * 24.0) candidates.add(1815);

		if (distanceSq <= 16.0 * 16.0) candidates.add(4105);

		if (distanceSq <= 12.0 * 12.0) candidates.add(4110);

		// At distance 14 (squared 196), the candidates are 1811, 1815, 4105 and, without UNSTABLE,
		// 1820; 4110 needs 144 or less.
		if (distanceSq <= 20.0 * 20.0) {
			if (!m_21023_(JujutsucraftModMobEffects.UNSTABLE.get())) {
				candidates.add(1820);
			}
		}

		int skillId = candidates.get(m_217043_().m_188503_(candidates.size()));
		AbilityData ability = CTResolver.getAbilityBySkillIdForPlayer(this, skillId);

		// The interval is set only when beginMobCast succeeds, so a failed cast is retried on the
		// next update.
		if (beginMobCast(skillId, ability, holdTicksFor(skillId), cooldownTicksFor(skillId, ability))) {
			kenjakuAbilityCooldown = KENJAKU_CAST_INTERVAL_TICKS;
		}
	}

	/**
	 * Draws from the techniques that possess copied onto this mob's own capability; it only runs
	 * while possessing and while the target is within squared distance 32*32.
	 */
	private void tryCastPossessedPlayerCT() {
		if (!isPossessing()) return;
		if (playerCTCastCooldown > 0) return;
		if (pendingReleaseAtTick >= 0) return;
		if (!(m_9236_() instanceof ServerLevel)) return;

		LivingEntity tgt = m_5448_();
		if (tgt == null || !tgt.m_6084_() || tgt.m_5833_()) return;
		if (m_20280_(tgt) > 32.0 * 32.0) return;

		LazyOptional<JujutsucraftModVariables.PlayerVariables> capOpt =
				getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY);
		// isPresent has already been checked, so the orElse fallback below is never the instance
		// used.
		if (!capOpt.isPresent()) return;
		JujutsucraftModVariables.PlayerVariables vars = capOpt.orElse(new JujutsucraftModVariables.PlayerVariables());

		List<AbilityData> candidates = new ArrayList<>();
		// Both technique slots feed one pool; a slot of 0 or below adds nothing, and an empty pool
		// skips the cast.
		gatherCastableAbilities(candidates, (int) vars.PlayerCurseTechnique);
		gatherCastableAbilities(candidates, (int) vars.PlayerCurseTechnique2);
		if (candidates.isEmpty()) return;

		AbilityData chosen = candidates.get(m_217043_().m_188503_(candidates.size()));
		if (beginMobCast(chosen.getSkillId(), chosen, PLAYER_CT_HOLD_TICKS, chosen.getCooldownTicks())) {
			playerCTCastCooldown = PLAYER_CT_CAST_INTERVAL_TICKS;
		}
	}

	/**
	 * Keeps only abilities that are enabled and not passive, since passives are not cast.
	 */
	private void gatherCastableAbilities(List<AbilityData> out, int techniqueNumber) {
		if (techniqueNumber <= 0) return;
		for (AbilityData ab : CTResolver.getAbilitiesForPlayer(this, techniqueNumber)) {
			if (!ab.isEnabled() || ab.isPassive()) continue;
			out.add(ab);
		}
	}

	/**
	 * Once f_19797_ reaches the scheduled value, clears the press and casting flags, writes the
	 * snapshot back when the capability exists, and marks no cast as pending.
	 */
	private void tickPendingRelease() {
		if (pendingReleaseAtTick < 0) return;
		if (f_19797_ < pendingReleaseAtTick) return;
		getPersistentData().m_128379_("PRESS_Z", false);
		getPersistentData().m_128379_("jjr_is_casting", false);
		getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(vars -> {
			restoreVarsAfterCast(vars);
		});
		pendingReleaseAtTick = -1;
		pendingReleaseAbilityId = -1;
		pendingReleaseSkillId = -1;
	}

	private void restoreVarsAfterCast(JujutsucraftModVariables.PlayerVariables vars) {
		vars.SecondTechnique = savedSecondTechnique;
		vars.PlayerCurseTechnique = savedPlayerCurseTechnique;
		vars.PlayerCurseTechnique2 = savedPlayerCurseTechnique2;
		vars.PlayerSelectCurseTechnique = savedPlayerSelectCurseTechnique;
		vars.PlayerSelectCurseTechniqueCost = savedPlayerSelectCurseTechniqueCost;
		vars.PlayerSelectCurseTechniqueCostOrgin = savedPlayerSelectCurseTechniqueCostOrgin;
		vars.PlayerSelectCurseTechniqueName = savedPlayerSelectCurseTechniqueName;
		vars.PassiveTechnique = savedPassiveTechnique;
		vars.PhysicalAttack = savedPhysicalAttack;
		vars.noChangeTechnique = savedNoChangeTechnique;
	}

	/**
	 * Runs LogicStartProcedure, pays the cost, snapshots the variables, and then points them at
	 * the chosen technique and selection. It sets the press flags and schedules
	 * tickPendingRelease; true means a cast is now pending.
	 */
	private boolean beginMobCast(int requestedSkillId, AbilityData ability, int holdTicks, int cooldownTicks) {
		if (!LogicStartProcedure.execute(this)) return false;
		LazyOptional<JujutsucraftModVariables.PlayerVariables> capOpt =
				getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY);
		if (!capOpt.isPresent()) return false;
		JujutsucraftModVariables.PlayerVariables vars = capOpt.orElse(new JujutsucraftModVariables.PlayerVariables());

		int executionSkillId = executionSkillId(requestedSkillId, ability);
		// The id splits into technique number and selection index: 1815 gives technique 18, select
		// 15, and 4110 gives 41 and 10.
		int techniqueNumber = executionSkillId / 100;
		int selectIndex = Math.floorMod(executionSkillId, 100);
		double cost = ability != null ? ability.getCost() : fallbackCost(requestedSkillId);

		// Cost applies only when PlayerCursePowerMAX is above 0; with power 100 and cost 120 the
		// cast fails, and with power 500 it leaves 380.
		if (vars.PlayerCursePowerMAX > 0.0 && vars.PlayerCursePower < cost) return false;
		if (vars.PlayerCursePowerMAX > 0.0) {
			vars.PlayerCursePower = Math.max(0.0, vars.PlayerCursePower - cost);
		}

		// The snapshot must be taken before any field below is overwritten, or the restore would
		// write back the cast values.
		savedSecondTechnique = vars.SecondTechnique;
		savedPlayerCurseTechnique = vars.PlayerCurseTechnique;
		savedPlayerCurseTechnique2 = vars.PlayerCurseTechnique2;
		savedPlayerSelectCurseTechnique = vars.PlayerSelectCurseTechnique;
		savedPlayerSelectCurseTechniqueCost = vars.PlayerSelectCurseTechniqueCost;
		savedPlayerSelectCurseTechniqueCostOrgin = vars.PlayerSelectCurseTechniqueCostOrgin;
		savedPlayerSelectCurseTechniqueName = vars.PlayerSelectCurseTechniqueName;
		savedPassiveTechnique = vars.PassiveTechnique;
		savedPhysicalAttack = vars.PhysicalAttack;
		savedNoChangeTechnique = vars.noChangeTechnique;

		// The second slot is used only when it alone holds the technique; with slots 18 and 41 and
		// technique 41, useSecond is true.
		boolean useSecond = (int) Math.round(vars.PlayerCurseTechnique2) == techniqueNumber
				&& (int) Math.round(vars.PlayerCurseTechnique) != techniqueNumber;
		if (useSecond) {
			vars.PlayerCurseTechnique2 = techniqueNumber;
		} else {
			vars.PlayerCurseTechnique = techniqueNumber;
		}
		vars.SecondTechnique = useSecond;
		vars.PlayerSelectCurseTechnique = selectIndex;
		vars.PlayerSelectCurseTechniqueCost = cost;
		vars.PlayerSelectCurseTechniqueCostOrgin = cost;
		vars.PlayerSelectCurseTechniqueName = ability != null ? ability.getDisplayName() : "";
		vars.PassiveTechnique = ability != null && ability.isPassive();
		vars.PhysicalAttack = ability != null && ability.isPhysical();
		vars.noChangeTechnique = true;

		// For a foreign ability, the active id is the ability's own id while "skill" holds the
		// rebuilt execution id.
		int activeSkillId = ability != null ? ability.getSkillId() : requestedSkillId;
		getPersistentData().m_128405_("jjr_active_skill", activeSkillId);
		getPersistentData().m_128347_("skill", executionSkillId);
		getPersistentData().m_128379_("PRESS_Z", true);
		getPersistentData().m_128379_("jjr_is_casting", true);
		ResetCounterProcedure.execute(this);
		getPersistentData().m_128347_("COOLDOWN_TICKS", cooldownTicks);
		if (!m_9236_().m_5776_()) {
			// The technique effect has no practical end, and the cooldown effect is added only for
			// a positive duration.
			m_7292_(new MobEffectInstance(
					JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(),
					Integer.MAX_VALUE, 0, false, false));
			if (cooldownTicks > 0) {
				m_7292_(new MobEffectInstance(
						JujutsucraftModMobEffects.COOLDOWN_TIME.get(),
						cooldownTicks, 0, false, false));
			}
		}

		// At least one tick of hold, so the release always falls on a later f_19797_ value than
		// the current one.
		pendingReleaseAtTick = f_19797_ + Math.max(1, holdTicks);
		pendingReleaseAbilityId = activeSkillId;
		pendingReleaseSkillId = executionSkillId;
		return true;
	}

	/**
	 * A foreign ability with a positive source technique and a select of 0 or more is rebuilt as
	 * technique*100+select, so technique 4, select 3 gives 403; otherwise the requested id stands.
	 */
	private static int executionSkillId(int requestedSkillId, AbilityData ability) {
		if (ability != null && ability.isForeignAbility()) {
			int sourceTechnique = ability.getSourceTechniqueNumber();
			int sourceSelect = ability.getSourceSelectIndex();
			if (sourceTechnique > 0 && sourceSelect >= 0) {
				return sourceTechnique * 100 + sourceSelect;
			}
		}
		return requestedSkillId;
	}

	/**
	 * Checks select 20 first, so 1820 holds for 25; then 4105 and 4110 hold for 25, 1815 for 35,
	 * and any other id for 15.
	 */
	private static int holdTicksFor(int skillId) {
		int select = Math.floorMod(skillId, 100);
		if (select == 20) return 25;
		if (skillId == 4105 || skillId == 4110) return 25;
		if (skillId == 1815) return 35;
		return 15;
	}

	/**
	 * Ability data wins whenever it is present; the table below is used only when resolution
	 * returned null.
	 */
	private static int cooldownTicksFor(int skillId, AbilityData ability) {
		if (ability != null) return ability.getCooldownTicks();
		int select = Math.floorMod(skillId, 100);
		if (select == 20) return 250;
		if (skillId == 1811) return 80;
		if (skillId == 1815) return 150;
		if (skillId == 4105 || skillId == 4110) return 120;
		return 100;
	}

	/**
	 * Used only when no AbilityData was resolved; select 20 is checked before the specific ids.
	 */
	private static double fallbackCost(int skillId) {
		int select = Math.floorMod(skillId, 100);
		if (select == 20) return 1250.0;
		if (skillId == 1811) return 120.0;
		if (skillId == 1815) return 300.0;
		if (skillId == 4105) return 75.0;
		if (skillId == 4110) return 150.0;
		return 100.0;
	}

	public int getSwapCooldown() { return swapCooldown; }

	/**
	 * Returns false for any distance.
	 */
	@Override
	public boolean m_6785_(double distanceToClosestPlayer) { return false; }

	@Override
	public void m_6043_() {
		m_21530_();
	}

	/**
	 * Only a ServerPlayer in a ServerLevel is taken. The anchor is recorded first because this mob
	 * later moves to the new victim, and the previous victim must land where the mob stood.
	 */
	public void possess(Player victim) {
		if (!(victim instanceof ServerPlayer newSp)) return;
		if (!(m_9236_() instanceof ServerLevel sl)) return;
		PlayerVitalsSanitizer.sanitize(newSp);

		double anchorX   = this.m_20185_();
		double anchorY   = this.m_20186_();
		double anchorZ   = this.m_20189_();
		float  anchorYaw = this.m_146908_();
		float  anchorPitch = this.m_146909_();

		// Re-possessing the same player skips the release; a malformed stored UUID is ignored and
		// the old victim is not moved.
		if (isPossessing() && !getPossessedUuid().isEmpty()) {
			try {
				UUID prevUuid = UUID.fromString(getPossessedUuid());
				if (!prevUuid.equals(newSp.m_20148_())) {
					ServerPlayer prev = sl.m_7654_().m_6846_().m_11259_(prevUuid);
					if (prev != null) {
						releaseToAnchor(prev, sl, anchorX, anchorY, anchorZ, anchorYaw, anchorPitch);
					}
				}
			} catch (IllegalArgumentException ignored) {}
		}

		// Synced and persistent copies are written together so that both a reload and the client
		// see the new victim.
		this.f_19804_.m_135381_(POSSESSING,        true);
		this.f_19804_.m_135381_(POSSESSED_UUID,    newSp.m_20148_().toString());
		this.f_19804_.m_135381_(POSSESSED_NAME,    newSp.m_36316_().getName());
		this.getPersistentData().m_128359_("JjrbPossessedUUID",
				newSp.m_20148_().toString());
		this.getPersistentData().m_128359_("JjrbPossessedName",
				newSp.m_36316_().getName());
		this.f_19804_.m_135381_(CHANNEL_PROGRESS,  0);

		clearEquipment();
		copyVisibleGearFrom(newSp);
		// The stitches helmet overwrites the copied head item; clearKenjakuStitchesHelmet removes
		// it again on death.
		m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.KENJAKU_STITCHES_HELMET.get()));
		m_21409_(EquipmentSlot.HEAD, 0.0F);

		// Recorded before the switch to SPECTATOR below, so release can restore the victim's
		// earlier mode.
		GameType prevMode = newSp.f_8941_.m_9290_();
		getPersistentData().m_128359_(NBT_PREV_GAMEMODE, prevMode.m_46405_());

		// Raw values are kept in persistent data, and the technique and power values are also
		// copied onto this mob's capability; SecondTechnique and noChangeTechnique are reset to
		// false.
		newSp.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(vars -> {
			getPersistentData().m_128347_("JjrbStolenCT",    vars.PlayerCurseTechnique);
			getPersistentData().m_128347_("JjrbStolenCT2",   vars.PlayerCurseTechnique2);
			getPersistentData().m_128347_("JjrbStolenCEMax", vars.PlayerCursePowerMAX);
			getPersistentData().m_128347_("JjrbStolenCEFormer", vars.PlayerCursePowerFormer);
			addStolenCT((int) vars.PlayerCurseTechnique);
			addStolenCT((int) vars.PlayerCurseTechnique2);

			getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).ifPresent(self -> {
				self.PlayerCurseTechnique     = vars.PlayerCurseTechnique;
				self.PlayerCurseTechnique2    = vars.PlayerCurseTechnique2;
				self.PlayerCursePower         = vars.PlayerCursePower;
				self.PlayerCursePowerMAX      = vars.PlayerCursePowerMAX;
				self.PlayerCursePowerChange   = vars.PlayerCursePowerChange;
				self.PlayerCursePowerFormer   = vars.PlayerCursePowerFormer;
				self.SecondTechnique          = false;
				self.noChangeTechnique        = false;
			});
		});

		double tx = newSp.m_20185_();
		double ty = newSp.m_20186_();
		double tz = newSp.m_20189_();
		// Moves to the victim's position but keeps this mob's own yaw and pitch.
		this.m_7678_(tx, ty, tz, this.m_146908_(), this.m_146909_());

		newSp.m_143403_(GameType.SPECTATOR);

		// Bonus health is 5% of the stolen maximum, clamped to 80..500: 4000 gives 200, 1000 gives
		// 50 and so 80, and 20000 gives 1000 and so 500.
		double stolenCE = getPersistentData().m_128459_("JjrbStolenCEMax");
		if (!Double.isFinite(stolenCE) || stolenCE < 0.0) stolenCE = 0.0;
		double bonusHp = Math.min(500.0, Math.max(80.0, stolenCE * 0.05));
		AttributeInstance maxHpAttr = m_21051_(Attributes.f_22276_);
		if (maxHpAttr != null) {
			double baseMax = maxHpAttr.m_22115_();
			// A non-finite or non-positive base falls back to 440, the value createAttributes
			// sets.
			if (!Double.isFinite(baseMax) || baseMax <= 0.0) {
				baseMax = 440.0;
			}
			maxHpAttr.m_22100_(baseMax + bonusHp);
			// Health is filled to the new value, so a possession also heals the mob.
			m_21153_((float) maxHpAttr.m_22115_());
		}

		newSp.m_5661_(Component.m_237115_("lanravan.kenjaku.possessed"), true);
		SoundEvent laugh = ForgeRegistries.SOUND_EVENTS.getValue(
				new ResourceLocation("jujutsucraft:devil_laugh"));
		if (laugh != null) {
			sl.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
					laugh, SoundSource.HOSTILE, 1.0F, 0.7F);
		}
		this.swapCooldown = SWAP_COOLDOWN_TICKS;
	}

	/**
	 * Teleports the player to the given point, then restores the saved game type, or SURVIVAL if
	 * the stored name does not parse.
	 */
	private void releaseToAnchor(ServerPlayer victim, ServerLevel sl,
			double x, double y, double z, float yaw, float pitch) {
		PlayerVitalsSanitizer.sanitize(victim);
		victim.m_8999_(sl, x, y, z, yaw, pitch);
		GameType restore = GameType.m_46402_(
				getPersistentData().m_128461_(NBT_PREV_GAMEMODE),
				GameType.SURVIVAL);
		victim.m_143403_(restore);
	}

	/**
	 * With killVictim, it restores the victim's mode and deals Float.MAX_VALUE damage without
	 * moving them; otherwise it drops them at this mob's position. In every case state is reset,
	 * even when the victim is offline or the UUID is malformed.
	 */
	public void releasePossession(boolean killVictim) {
		if (!isPossessing()) return;
		if (!(m_9236_() instanceof ServerLevel sl)) return;
		String uuidStr = getPossessedUuid();
		if (uuidStr == null || uuidStr.isEmpty()) {
			resetPossessionState();
			return;
		}
		try {
			UUID uuid = UUID.fromString(uuidStr);
			ServerPlayer victim = sl.m_7654_().m_6846_().m_11259_(uuid);
			if (victim != null) {
				PlayerVitalsSanitizer.sanitize(victim);
				if (killVictim) {
					GameType restore = GameType.m_46402_(
							getPersistentData().m_128461_(NBT_PREV_GAMEMODE),
							GameType.SURVIVAL);
					victim.m_143403_(restore);
					victim.m_6469_(m_269291_().m_269425_(), Float.MAX_VALUE);
				} else {
					releaseToAnchor(victim, sl, m_20185_(), m_20186_(), m_20189_(),
							m_146908_(), m_146909_());
				}
			}
		} catch (IllegalArgumentException ignored) {}
		resetPossessionState();
	}

	/**
	 * Clears possession and pending-cast state, but leaves the stolen technique data and the swap
	 * cooldown as they are.
	 */
	private void resetPossessionState() {
		this.f_19804_.m_135381_(POSSESSING,       false);
		this.f_19804_.m_135381_(POSSESSED_UUID,   "");
		this.f_19804_.m_135381_(POSSESSED_NAME,   "");
		this.f_19804_.m_135381_(CHANNEL_PROGRESS, 0);
		this.getPersistentData().m_128473_("JjrbPossessedUUID");
		this.getPersistentData().m_128473_("JjrbPossessedName");
		this.getPersistentData().m_128473_(NBT_PREV_GAMEMODE);
		getPersistentData().m_128379_("PRESS_Z", false);
		getPersistentData().m_128379_("jjr_is_casting", false);
		pendingReleaseAtTick = -1;
		pendingReleaseAbilityId = -1;
		pendingReleaseSkillId = -1;
	}

	/**
	 * Clears the head slot only when it holds the stitches helmet, so a copied victim helmet is
	 * left alone.
	 */
	private void clearKenjakuStitchesHelmet() {
		if (m_6844_(EquipmentSlot.HEAD).m_41720_() == ModItems.KENJAKU_STITCHES_HELMET.get()) {
			m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
			m_21409_(EquipmentSlot.HEAD, 0.0F);
		}
	}

	/**
	 * Removes the helmet before super runs its drop logic.
	 */
	@Override
	protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
		clearKenjakuStitchesHelmet();
		super.m_7472_(source, looting, recentlyHit);
	}

	/**
	 * The victim is killed when this mob dies; the m_142687_ path below then finds POSSESSING
	 * false and returns at once.
	 */
	@Override
	public void m_6667_(DamageSource source) {
		clearKenjakuStitchesHelmet();
		releasePossession(true);
		super.m_6667_(source);
	}

	/**
	 * Only a KILLED removal in a ServerLevel releases; other removal reasons leave possession
	 * state untouched.
	 */
	@Override
	public void m_142687_(Entity.RemovalReason reason) {
		if (reason == Entity.RemovalReason.KILLED && m_9236_() instanceof ServerLevel) {
			releasePossession(true);
		}
		super.m_142687_(reason);
	}

	/**
	 * Returns null when no name is stored; a malformed UUID yields a profile with a null id and
	 * the stored name.
	 */
	public GameProfile buildPossessedProfile() {
		String name = getPossessedName();
		String uuidStr = getPossessedUuid();
		if (name == null || name.isEmpty()) return null;
		UUID uuid = null;
		try { uuid = UUID.fromString(uuidStr); } catch (IllegalArgumentException ignored) {}
		return new GameProfile(uuid, name);
	}

	/**
	 * The 440.0 here is the value possess falls back to when the health attribute base is
	 * unusable.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Mob.m_21552_()
				.m_22268_(Attributes.f_22279_,           0.30)
				.m_22268_(Attributes.f_22276_,           440.0)
				.m_22268_(Attributes.f_22281_,           8.0)
				.m_22268_(Attributes.f_22284_,           1.0)
				.m_22268_(Attributes.f_22277_,          16.0)
				.m_22268_(Attributes.f_22278_,          0.5)
				.m_22268_(Attributes.f_22282_,           0.5);
	}

	/**
	 * Stops while a procedure animation is active; otherwise death, guard, sprint, walk and idle
	 * are checked in that order of priority.
	 */
	private PlayState movementPredicate(AnimationState<KenjakuMobEntity> event) {
		if (!this.animationprocedure.equals("empty")) {
			return PlayState.STOP;
		}
		if (m_21224_()) {
			return event.setAndContinue(RawAnimation.begin().thenPlay("death"));
		}
		if (m_6144_()) {
			return event.setAndContinue(RawAnimation.begin().thenLoop("guard"));
		}
		if (m_20142_()) {
			return event.setAndContinue(RawAnimation.begin().thenLoop("sprint"));
		}
		if (event.isMoving()) {
			return event.setAndContinue(RawAnimation.begin().thenLoop("walk"));
		}
		return event.setAndContinue(RawAnimation.begin().thenLoop("idle"));
	}

	/**
	 * A swing starts the punch only when the controller has STOPPED, and swinging clears 7
	 * game-time units after it started.
	 */
	private PlayState attackingPredicate(AnimationState<KenjakuMobEntity> event) {
		if (this.m_21324_(event.getPartialTick()) > 0.0f && !this.swinging) {
			this.swinging = true;
			this.lastSwing = m_9236_().m_46467_();
		}
		if (this.swinging && this.lastSwing + 7L <= m_9236_().m_46467_()) {
			this.swinging = false;
		}
		if (this.swinging && event.getController().getAnimationState() == AnimationController.State.STOPPED) {
			event.getController().forceAnimationReset();
			return event.setAndContinue(RawAnimation.begin().thenPlay("punch_right"));
		}
		return PlayState.CONTINUE;
	}

	/**
	 * Plays the requested animation once; when the controller reports STOPPED on the same
	 * animation, it clears back to "empty" so movementPredicate takes over again.
	 */
	private PlayState procedurePredicate(AnimationState<KenjakuMobEntity> event) {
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

	public String getSyncedAnimation() {
		return this.f_19804_.m_135370_(ANIMATION);
	}

	/**
	 * Sets both the synced value, for the client, and the local field, so the caller's side
	 * switches at once.
	 */
	public void setAnimation(String animation) {
		this.f_19804_.m_135381_(ANIMATION, animation);
		this.animationprocedure = animation;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar data) {
		data.add(new AnimationController<>(this, "movement",  1, this::movementPredicate));
		data.add(new AnimationController<>(this, "attacking", 1, this::attackingPredicate));
		data.add(new AnimationController<>(this, "procedure", 1, this::procedurePredicate));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	/**
	 * A one-shot goal that picks the best-scoring visible player within CHANNEL_RANGE and
	 * possesses them on start.
	 */
	private static class BrainTransferGoal extends Goal {

		private final KenjakuMobEntity self;
		private Player target;

		BrainTransferGoal(KenjakuMobEntity self) {
			this.self = self;
		}

		@Override
		public boolean m_183429_() {
			return true;
		}

		/**
		 * Skips players that are m_5833_ or m_7500_ and the current victim. The highest
		 * KenjakuConfigManager.scorePlayer score wins; on a tie, the first player found is kept.
		 */
		@Override
		public boolean m_8036_() {
			if (self.swapCooldown > 0) return false;
			Player nearest = null;
			double bestScore = -Double.MAX_VALUE;
			String possessedUuid = self.getPossessedUuid();
			for (Player p : self.m_9236_().m_45976_(
					Player.class,
					self.m_20191_().m_82400_(KenjakuMobEntity.CHANNEL_RANGE))) {
				if (p.m_5833_() || p.m_7500_()) continue;
				if (self.isPossessing()
						&& p.m_20148_().toString().equals(possessedUuid)) continue;
				if (!self.m_142582_(p)) continue;
				double score = KenjakuConfigManager.scorePlayer(p, self);
				if (score > bestScore) { bestScore = score; nearest = p; }
			}
			if (nearest == null) return false;
			target = nearest;
			return true;
		}

		/**
		 * Always false, so the goal never continues past m_8056_ and re-checks m_8036_ each time
		 * it could start.
		 */
		@Override
		public boolean m_8045_() {
			return false;
		}

		/**
		 * After possess, isPossessing is checked to log when the takeover did not happen; target
		 * is always cleared so a stale player is not reused.
		 */
		@Override
		public void m_8056_() {
			if (target != null) {
				self.possess(target);
				if (!self.isPossessing()) {
					LanraVanMain.LOGGER.warn(
							"[JJRB] Kenjaku BrainTransfer fired on {} but possess() did not engage. "
									+ "level={} target.class={}",
							target.m_7755_().getString(),
							self.m_9236_().getClass().getSimpleName(),
							target.getClass().getSimpleName());
				}
			}
			target = null;
		}
	}
}
