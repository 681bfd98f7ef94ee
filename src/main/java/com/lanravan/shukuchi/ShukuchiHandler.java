package com.lanravan.shukuchi;

import com.lanravan.LanraVanMain;
import com.lanravan.PlayerStatsHandler;
import com.lanravan.data.SorcererRank;
import com.lanravan.network.SpeedsterFxPacket;

import java.util.Optional;
import java.util.UUID;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 *  Shukuchi skills: the acceleration toggle (5205), the Temporal Domain burst
 *  (5206) and After Images (5207). CE is paid here; visuals are sent to clients
 *  through {@link SpeedsterFxPacket}.
 */
public final class ShukuchiHandler {
	private ShukuchiHandler() {
	}

	/** Fixed id so the acceleration speed modifier is replaced, never stacked. */
	private static final UUID ACCEL_SPEED_UUID = UUID.fromString("7c1c9f3e-2a6b-4f5d-9e2a-5b0c1d2e3f40");

	/** jujutsucraft:damage_curse */
	private static final ResourceKey<DamageType> CURSE_DAMAGE = ResourceKey.m_135785_(Registries.f_268580_,
			new ResourceLocation("jujutsucraft", "damage_curse"));

	private static DamageSource cursedSource(ServerLevel level, ServerPlayer p) {
		try {
			// The curse damage type is looked up through the level's registry access on each call;
			// if that lookup throws, the player's generic attack source is used instead.
			return new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(CURSE_DAMAGE), p);
		} catch (Exception ignored) {
			return p.m_269291_().m_269425_();
		}
	}

	/** Scale a base strike damage by the player's sorcerer-grade tier. */
	private static float scaledDamage(ServerPlayer p, double base) {
		SorcererRank rank;
		try {
			rank = PlayerStatsHandler.getRankFromAdvancements(p);
		} catch (Exception e) {
			// If the rank lookup throws, the player is scored as GRADE_2 so the strike still lands
			// instead of failing.
			rank = SorcererRank.GRADE_2;
		}
		// Each grade step adds 0.24 to a 0.60 floor: ordinal 0 deals 0.60x, ordinal 2 deals 1.08x,
		// ordinal 4 deals 1.56x. Reordering SorcererRank changes every strike's damage.
		double m = 0.60 + rank.ordinal() * 0.24;
		return (float) (base * m);
	}

	public static boolean isShukuchiSkill(int skillId) {
		return skillId == 5205 || skillId == 5206 || skillId == 5207;
	}

	/**
	 * Run a Shukuchi skill: pay its CE, prime COOLDOWN_TICKS and apply the effect
	 * server-side. Returns false for non-server players, unknown skills or when
	 * the player lacks the CE.
	 */
	public static boolean fire(Level world, Entity entity, int skillId) {
		if (!(entity instanceof ServerPlayer p) || !(world instanceof ServerLevel level))
			return false;
		// The toggle pays its own activation cost and sets no cooldown, so it returns before the
		// cost table below.
		if (skillId == 5205)
			return toggleAcceleration(level, p);
		final double cost;
		final int cd;
		switch (skillId) {
			case 5206 -> {
				cost = 80.0;
				cd = 25;
			} // Temporal Domain
			case 5207 -> {
				cost = 120.0;
				cd = 110;
			} // After Images
			default -> {
				return false;
			}
		}
		// CE is taken before the cooldown and the effect, so a player who cannot pay gets neither
		// and the call returns false.
		if (!tryConsumeCe(p, cost))
			return false;
		if (cd > 0) {
			double cur = p.getPersistentData().m_128459_("COOLDOWN_TICKS");
			// COOLDOWN_TICKS only ever rises here, so a longer cooldown already running is never
			// shortened by a shorter skill.
			p.getPersistentData().m_128347_("COOLDOWN_TICKS", Math.max(cur, cd));
		}
		switch (skillId) {
			case 5206 -> executeTemporal(level, p);
			case 5207 -> executeAfterImages(level, p);
		}
		return true;
	}

	private static boolean tryConsumeCe(Player p, double cost) {
		Optional<JujutsucraftModVariables.PlayerVariables> cap = p
				.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
		if (cap.isEmpty())
			return false;
		JujutsucraftModVariables.PlayerVariables v = cap.get();
		// Refuses without charging when CE is below the cost; a player without the capability can
		// never pay.
		if (v.PlayerCursePower < cost)
			return false;
		v.PlayerCursePower -= cost;
		// Syncs after every successful charge, so the client's CE display follows the per-tick
		// upkeep as well.
		v.syncPlayerVariables(p);
		return true;
	}

	private static boolean hasCe(Player p, double cost) {
		Optional<JujutsucraftModVariables.PlayerVariables> cap = p
				.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
		return cap.isPresent() && cap.get().PlayerCursePower >= cost;
	}

	/** Mark the afterimage as active for the given ticks and tell tracking clients. */
	private static void afterimageOn(ServerPlayer p, int durTicks) {
		long now = p.m_9236_().m_46467_();
		p.getPersistentData().m_128379_("jjr_shukuchi_afterimage_active", true);
		p.getPersistentData().m_128356_("jjr_shukuchi_afterimage_until", now + durTicks);
		LanraVanMain.NETWORK.send(
				PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
				new SpeedsterFxPacket(p.m_19879_(), SpeedsterFxPacket.Type.AFTERIMAGE_ON,
						0.0, 0.0, 0.0, 0.0, 0.0, 0.0, durTicks));
	}

	// ------------------------------------------------------------------------
	// 5205 Accelerated Space (toggle)
	// ------------------------------------------------------------------------
	/**
	 * Toggles acceleration. Turning it on costs 50 CE and starts the afterimage;
	 * while active, {@link #tickAcceleration} keeps the speed modifier and buffs up
	 * and drains upkeep. Re-casting turns it off.
	 */
	private static boolean toggleAcceleration(ServerLevel world, ServerPlayer p) {
		boolean active = p.getPersistentData().m_128471_("jjr_shukuchi_accel_active");
		Vec3 pos = p.m_20182_();
		if (active) {
			setAcceleration(p, false);
			world.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11738_,
					SoundSource.PLAYERS, 0.8f, 1.8f);
			return true;
		}
		// Activation costs a flat chunk of CE; upkeep is drained every tick.
		if (!tryConsumeCe(p, 50.0))
			return false;
		setAcceleration(p, true);
		afterimageOn(p, 60);
		world.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11739_,
				SoundSource.PLAYERS, 0.9f, 1.9f);
		world.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_144243_,
				SoundSource.PLAYERS, 1.2f, 1.4f);
		return true;
	}

	/** Flip the latch; on deactivate drop the speed modifier and the afterimages. */
	private static void setAcceleration(ServerPlayer p, boolean on) {
		p.getPersistentData().m_128379_("jjr_shukuchi_accel_active", on);
		// Turning off also zeroes the afterimage timer, so the tick handler's expiry branch leaves
		// it alone (it skips a zero timer).
		if (!on) {
			p.getPersistentData().m_128379_("jjr_shukuchi_afterimage_active", false);
			p.getPersistentData().m_128356_("jjr_shukuchi_afterimage_until", 0L);
			removeSpeedModifier(p);
		}
	}

	private static void removeSpeedModifier(ServerPlayer p) {
		AttributeInstance attr = p.m_21051_(Attributes.f_22279_);
		if (attr == null)
			return;
		if (attr.m_22111_(ACCEL_SPEED_UUID) != null)
			attr.m_22120_(ACCEL_SPEED_UUID);
	}

	/** Per-player tick while Accelerated: drain upkeep, keep speed and buffs, cancel fall damage, afterimage. */
	public static void tickAcceleration(ServerLevel world, ServerPlayer p) {
		// Shut acceleration down if the player no longer has technique 52.
		Optional<JujutsucraftModVariables.PlayerVariables> cap = p
				.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
		if (cap.isPresent()) {
			JujutsucraftModVariables.PlayerVariables v = cap.get();
			int t1 = (int) Math.round(v.PlayerCurseTechnique);
			int t2 = (int) Math.round(v.PlayerCurseTechnique2);
			// Either technique slot holding 52 keeps acceleration alive; without the capability
			// this check is skipped and upkeep still applies.
			if (t1 != 52 && t2 != 52) {
				setAcceleration(p, false);
				return;
			}
		}
		// Upkeep: 0.5 CE per tick. If the player can't afford it, acceleration ends.
		if (!hasCe(p, 0.5)) {
			setAcceleration(p, false);
			Vec3 ppos = p.m_20182_();
			world.m_6263_(null, ppos.f_82479_, ppos.f_82480_, ppos.f_82481_, SoundEvents.f_11738_,
					SoundSource.PLAYERS, 0.8f, 1.3f);
			return;
		}
		// hasCe was checked just above, so this charge succeeds and the sync goes out every tick.
		tryConsumeCe(p, 0.5);

		// Speed: a fixed multiply_base modifier of 2.6, re-added only when missing or
		// changed so it cannot drift or stack.
		AttributeInstance attr = p.m_21051_(Attributes.f_22279_);
		if (attr != null) {
			AttributeModifier mod = attr.m_22111_(ACCEL_SPEED_UUID);
			// The tolerance avoids re-adding over floating-point noise; any other amount, such as
			// an older value, is replaced instead of running beside it.
			if (mod == null || Math.abs(mod.m_22218_() - 2.6) > 0.001) {
				if (mod != null)
					attr.m_22120_(ACCEL_SPEED_UUID);
				// MULTIPLY_BASE at 2.6 adds 2.6x the base speed, giving about 3.6x base when no
				// other modifier applies.
				attr.m_22118_(new AttributeModifier(ACCEL_SPEED_UUID, "Shukuchi Acceleration", 2.6,
						AttributeModifier.Operation.MULTIPLY_BASE));
			}
		}

		// Short buffs refreshed every tick, ambient and without icons.
		p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 12, 2, true, false));
		// A 12-tick duration outlasts the 1-tick refresh gap, so the effects never flicker, and
		// they run out soon after acceleration stops.
		p.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 12, 3, true, false));
		p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 12, 2, true, false));

		// No fall damage while accelerated.
		p.f_19789_ = 0.0F;

		// Refresh the afterimage every 10 ticks.
		if (world.m_46467_() % 10L == 0L) afterimageOn(p, 24);
	}

	// ------------------------------------------------------------------------
	// 5206 Temporal Domain
	// ------------------------------------------------------------------------
	/**
	 * The nearest living entity within 9 blocks and in front of the player takes
	 * curse damage and a Temporal Stack mark, and projectiles within 6 blocks of it
	 * are slowed to 0.2x by {@link #slowProjectilesOf}. A hit also opens a 6-second
	 * window in which {@link #tickTemporalField} slows projectiles of marked owners.
	 */
	private static void executeTemporal(ServerLevel world, ServerPlayer p) {
		long now = world.m_46467_();

		afterimageOn(p, 12);

		Vec3 look = p.m_20154_().m_82541_();
		Vec3 eye = p.m_20299_(1.0F);
		final double range = 9.0;
		AABB box = p.m_20191_().m_82400_(range);

		LivingEntity best = null;
		double bd = Double.MAX_VALUE;
		for (Entity e : world.m_6249_(p, box, en -> en instanceof LivingEntity && en != p)) {
			LivingEntity le = (LivingEntity) e;
			// Distance is measured from the eye to the target's mid-height, so the cone test aims
			// at the body and not the feet.
			Vec3 to = le.m_20182_().m_82520_(0, le.m_20206_() * 0.5, 0).m_82546_(eye);
			double dist = to.m_82556_();
			// Squared distances are compared to skip the square root; 81 matches the 9-block
			// range.
			if (dist > range * range) continue;
			// Cone: target must sit within ~57deg of the look direction.
			if (look.m_82526_(to.m_82541_()) < 0.55) continue;
			if (dist < bd) { bd = dist; best = le; }
		}

		Vec3 ppos = p.m_20182_();
		if (best != null) {
			applyTemporalSlow(best, now);
			// Clearing invulnerability ticks lets this hit land even right after other damage.
			best.f_19802_ = 0;
			best.m_6469_(cursedSource(world, p), scaledDamage(p, 7.0));

			// Throttle in-flight projectiles around the target (0.2x).
			slowProjectilesOf(world, best);

			// 6-second window in which projectiles of marked owners are slowed.
			p.getPersistentData().m_128356_("jjr_shukuchi_temporal_field_until", now + 120);

			sendTemporalFx(p, best.m_20182_().m_82520_(0, best.m_20206_() * 0.5, 0));
			world.m_6263_(null, ppos.f_82479_, ppos.f_82480_, ppos.f_82481_, SoundEvents.f_12313_,
					SoundSource.PLAYERS, 1.0f, 0.7f);
		}

		world.m_6263_(null, ppos.f_82479_, ppos.f_82480_, ppos.f_82481_, SoundEvents.f_144243_,
				SoundSource.PLAYERS, 1.2f, 0.6f);
		world.m_6263_(null, ppos.f_82479_, ppos.f_82480_, ppos.f_82481_, SoundEvents.f_12317_,
				SoundSource.PLAYERS, 1.1f, 1.7f);
	}

	private static void slowProjectilesOf(ServerLevel world, LivingEntity owner) {
		AABB near = owner.m_20191_().m_82400_(6.0);
		for (Entity e : world.m_6249_(owner, near, en -> en instanceof Projectile)) {
			// The jjr_td_slowed flag makes each projectile slow at most once, so the domain and
			// the field never compound to 0.04x.
			if (e.getPersistentData().m_128471_("jjr_td_slowed")) continue;
			e.m_20256_(e.m_20184_().m_82490_(0.2));
			// Marks velocity as changed so clients receive the new motion.
			e.f_19864_ = true;
			e.getPersistentData().m_128379_("jjr_td_slowed", true);
		}
	}

	private static void applyTemporalSlow(LivingEntity le, long now) {
		CompoundTag d = le.getPersistentData();
		int stacks = d.m_128451_("jjr_temporal_stacks");
		long until = d.m_128454_("jjr_temporal_stack_until");
		// A stale mark resets the count, so stacks build only from marks landed within 100 ticks
		// of each other.
		if (now > until) stacks = 0; // stacks fade 5s after the last mark (Temporal Stack mark)
		// Stacks cap at 6, so the amplifier runs 0 to 5 and the third effect stops at amplifier 3.
		stacks = Math.min(stacks + 1, 6);
		d.m_128405_("jjr_temporal_stacks", stacks);
		d.m_128356_("jjr_temporal_stack_until", now + 100);
		int amp = stacks - 1;
		int dur = 100; // refreshed on each mark
		le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, amp, true, false));
		le.m_7292_(new MobEffectInstance(MobEffects.f_19599_, dur, amp, true, false));
		le.m_7292_(new MobEffectInstance(MobEffects.f_19613_, dur, Math.min(amp, 3), true, false));
		// Knock the target's cnt6 counter back by the stack count.
		le.getPersistentData().m_128347_("cnt6", Math.max(0.0, le.getPersistentData().m_128459_("cnt6") - stacks));
	}

	/** Projectiles near the player whose owner carries a live Temporal Stack mark brake to 0.2x. */
	public static void tickTemporalField(ServerLevel world, ServerPlayer p) {
		long now = world.m_46467_();
		AABB box = p.m_20191_().m_82400_(16.0);
		for (Entity e : world.m_6249_(p, box, en -> en instanceof Projectile)) {
			if (e.getPersistentData().m_128471_("jjr_td_slowed")) continue;
			Entity owner = ((Projectile) e).m_19749_();
			if (owner instanceof LivingEntity la
					&& now <= la.getPersistentData().m_128454_("jjr_temporal_stack_until")) {
				e.m_20256_(e.m_20184_().m_82490_(0.2));
				e.f_19864_ = true;
				e.getPersistentData().m_128379_("jjr_td_slowed", true);
			}
		}
	}

	private static void sendTemporalFx(ServerPlayer p, Vec3 at) {
		LanraVanMain.NETWORK.send(
				PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
				new SpeedsterFxPacket(p.m_19879_(), SpeedsterFxPacket.Type.TEMPORAL_FX,
						at.f_82479_, at.f_82480_, at.f_82481_, 0.0, 0.0, 0.0, 0));
	}

	// ------------------------------------------------------------------------
	// 5207 After Images
	// ------------------------------------------------------------------------
	/**
	 * Grants speed for 3.5s, starts the holographic clone FX toward the nearest
	 * target within 18 blocks (or a point ahead of the player), and opens the
	 * window in which {@link #tickAfterImages} pulses damage. The target is hit
	 * once and gets Nausea and Blindness.
	 */
	private static void executeAfterImages(ServerLevel world, ServerPlayer p) {
		long now = world.m_46467_();
		afterimageOn(p, 70);
		p.getPersistentData().m_128356_("jjr_shukuchi_holo_until", now + 70);
		p.getPersistentData().m_128356_("jjr_shukuchi_afterimages_until", now + 70);
		p.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 70, 3, true, false));

		// Target = nearest living entity within range.
		Vec3 eye = p.m_20299_(1.0F);
		LivingEntity best = null;
		double bd = Double.MAX_VALUE;
		AABB box = p.m_20191_().m_82400_(18.0);
		for (Entity e : world.m_6249_(p, box, en -> en instanceof LivingEntity && en != p)) {
			// No facing check here, unlike Temporal Domain: the nearest entity in the box wins
			// even if it stands behind the player.
			double dist = ((LivingEntity) e).m_20182_().m_82557_(p.m_20182_());
			if (dist < bd) { bd = dist; best = (LivingEntity) e; }
		}
		Vec3 tgt = best != null
				? best.m_20182_().m_82520_(0, best.m_20206_() * 0.5, 0)
				: eye.m_82549_(p.m_20154_().m_82490_(8.0));

		// Holographic clones (client FX).
		final LivingEntity ftarget = best;
		LanraVanMain.NETWORK.send(
				PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
				new SpeedsterFxPacket(p.m_19879_(), SpeedsterFxPacket.Type.HOLO_CLONES,
						p.m_20185_(), p.m_20186_(), p.m_20189_(), tgt.f_82479_, tgt.f_82480_, tgt.f_82481_, 70));
		if (ftarget != null) {
			ftarget.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 140, 0, true, false));
			ftarget.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0, true, false));
			ftarget.f_19802_ = 0;
			ftarget.m_6469_(cursedSource(world, p), scaledDamage(p, 4.0));
		}

		Vec3 ppos = p.m_20182_();
		world.m_6263_(null, ppos.f_82479_, ppos.f_82480_, ppos.f_82481_, SoundEvents.f_144243_,
				SoundSource.PLAYERS, 1.4f, 1.2f);
		world.m_6263_(null, ppos.f_82479_, ppos.f_82480_, ppos.f_82481_, SoundEvents.f_215676_,
				SoundSource.PLAYERS, 1.4f, 0.8f);
	}

	/** Damage pulse on every living entity within 18 blocks while After Images runs. */
	public static void tickAfterImages(ServerLevel world, ServerPlayer p) {
		// Pulses fall on game-time multiples of 7, so a 70-tick cast gives about 10 pulses
		// regardless of when it began.
		if (world.m_46467_() % 7 != 0) return; // ~3 pulses per second
		AABB box = p.m_20191_().m_82400_(18.0);
		double range = 18.0;
		for (Entity e : world.m_6249_(p, box, en -> en instanceof LivingEntity && en != p)) {
			LivingEntity le = (LivingEntity) e;
			// The box reaches corners beyond 18 blocks; this check keeps the area a sphere.
			if (le.m_20280_(p) > range * range) continue;
			// Reset so each 7-tick pulse bypasses the normal invulnerability window.
			le.f_19802_ = 0;
			le.m_6469_(cursedSource(world, p), scaledDamage(p, 4.0));
			// Shock stagger each pulse.
			le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 15, 1, true, false));
			// Lightning arc across the target at a random angle.
			Vec3 c = le.m_20182_().m_82520_(0, le.m_20206_() * 0.5, 0);
			double a = Math.random() * Math.PI * 2.0;
			double len = 0.9 + Math.random() * 0.6;
			LanraVanMain.NETWORK.send(
					PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p),
					new SpeedsterFxPacket(p.m_19879_(), SpeedsterFxPacket.Type.LIGHTNING_ARC,
							c.f_82479_ + Math.cos(a) * len, c.f_82480_ + (Math.random() - 0.5) * 1.4,
							c.f_82481_ + Math.sin(a) * len, c.f_82479_ - Math.cos(a) * len,
							c.f_82480_ + (Math.random() - 0.5) * 1.4, c.f_82481_ - Math.sin(a) * len, 7));
		}
	}

}
