/*
 * Throwable gavel projectile built on AbstractArrow, which reports the jujutsucraft gavel stack
 * through ItemSupplier. The shoot helpers create it from a shooter's view, set its damage and
 * knockback, and add it to the level. On each tick it calls m_146870_ once f_36703_ is set.
 */
package com.lanravan.entity;

import com.lanravan.init.ModEntities;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

public class ThrownGavelEntity extends AbstractArrow implements ItemSupplier {
	public static final ItemStack PROJECTILE_ITEM = new ItemStack(JujutsucraftModItems.GAVEL.get());

	/**
	 * Client-side packet constructor: the packet's contents are not read, and the type always
	 * comes from ModEntities.THROWN_GAVEL.
	 */
	public ThrownGavelEntity(PlayMessages.SpawnEntity packet, Level level) {
		this(ModEntities.THROWN_GAVEL.get(), level);
	}

	public ThrownGavelEntity(EntityType<? extends ThrownGavelEntity> type, Level level) {
		super(type, level);
	}

	public ThrownGavelEntity(EntityType<? extends ThrownGavelEntity> type, double x, double y, double z, Level level) {
		super(type, x, y, z, level);
	}

	public ThrownGavelEntity(EntityType<? extends ThrownGavelEntity> type, LivingEntity shooter, Level level) {
		super(type, shooter, level);
	}

	/**
	 * The shooter's m_20252_(1) x, y and z components give the direction. Power is doubled, so the
	 * default 1.5F becomes 3.0 as the fourth m_6686_ argument, with 0 as the fifth.
	 */
	public static ThrownGavelEntity shoot(Level world, LivingEntity shooter, RandomSource random, float power, double damage, int knockback) {
		ThrownGavelEntity entityarrow = new ThrownGavelEntity(ModEntities.THROWN_GAVEL.get(), shooter, world);
		entityarrow.m_6686_(shooter.m_20252_(1).f_82479_, shooter.m_20252_(1).f_82480_, shooter.m_20252_(1).f_82481_, power * 2, 0);
		entityarrow.m_20225_(true);
		entityarrow.m_36781_(damage);
		entityarrow.m_36735_(knockback);
		entityarrow.m_36762_(true);
		world.m_7967_(entityarrow);
		return entityarrow;
	}

	public static ThrownGavelEntity shoot(Level world, LivingEntity shooter) {
		// Default values: power 1.5F, damage 8 and knockback 1, with the level's m_213780_ source
		// passed as random.
		return shoot(world, shooter, world.m_213780_(), 1.5F, 8, 1);
	}

	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		// Returns Forge's entity spawning packet for this entity instead of the inherited packet.
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@OnlyIn(Dist.CLIENT)
	@Override
	public ItemStack m_7846_() {
		return PROJECTILE_ITEM;
	}

	@Override
	protected ItemStack m_7941_() {
		// Returns m_41777_ of the shared stack, whereas m_7846_ hands back PROJECTILE_ITEM itself.
		return PROJECTILE_ITEM.m_41777_();
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Checked only after the inherited m_8119_ has run for this tick, so m_146870_ is called
		// on the same tick that f_36703_ is seen true.
		if (this.f_36703_)
			this.m_146870_();
	}
}
