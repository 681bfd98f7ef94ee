// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    private LivingEntity lastHurtByMob;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier defaults = DefaultAttributes.SUPPLIERS.get(type);
        if (defaults != null) {
            defaults.baseValues().forEach((attribute, value) -> m_21051_(attribute).m_22100_(value));
        }
        this.health = m_21233_();
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0, Math.min(health, m_21233_()));
    }

    public float m_21233_() {
        return (float) m_21051_(Attributes.f_22276_).m_22135_();
    }

    public boolean m_21224_() {
        return health <= 0;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0;
    }

    /** Posts Forge's attack, hurt and (through die) death events as the game does; armour and i-frames are not simulated. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_213877_() || health <= 0) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        if (source.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0) {
            return true;
        }
        float damage = hurt.getAmount();
        float absorbed = Math.min(absorption, damage);
        absorption -= absorbed;
        m_21153_(health - (damage - absorbed));
        if (health <= 0) {
            m_6667_(source);
        }
        return true;
    }

    /** A dead mob is removed at once (no death animation); a dead player stays until the host respawns it. */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        if (!(this instanceof Player)) {
            m_142687_(RemovalReason.KILLED);
        }
    }

    public float m_6103_() {
        return absorption;
    }

    public void m_7911_(float absorption) {
        this.absorption = Math.max(0, absorption);
    }

    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    public boolean m_142582_(Entity other) {
        // This only compares levels, while the game also casts a ray between eye positions, so
        // walls never block sight here.
        return other.m_9236_() == m_9236_();
    }

    public boolean m_6779_(LivingEntity target) {
        // The game's check also refuses players on peaceful difficulty, but this stub checks only
        // that the target is alive.
        return target.m_6084_();
    }

    public boolean m_7307_(Entity other) {
        // This is always false here, while the game compares scoreboard teams.
        return false;
    }

    /** knockback(strength, dx, dz): adds a push of that strength away from the direction (dx, dz). */
    public void m_147240_(double strength, double dx, double dz) {
        // The game halves the current velocity and scales the push by knockback resistance, but
        // this stub adds it unscaled.
        m_20256_(m_20184_().m_82549_(new Vec3(-dx, 0, -dz).m_82541_().m_82490_(strength)));
    }

    @Override
    public void m_5616_(float yHeadRot) {
        this.f_20885_ = yHeadRot;
    }

    @Override
    public void m_5618_(float yBodyRot) {
        this.f_20883_ = yBodyRot;
    }

    public float m_21324_(float partialTick) {
        return 0.0F;
    }

    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    public boolean m_6162_() {
        return false;
    }

    public InteractionHand m_7655_() {
        return InteractionHand.MAIN_HAND;
    }

    public int m_21212_() {
        return 0;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        // Both sounds are null here, while the game defaults to the generic hurt and death sounds.
        return null;
    }

    protected SoundEvent m_5592_() {
        return null;
    }

    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    }

    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    public boolean m_7292_(MobEffectInstance instance) {
        return m_147207_(instance, null);
    }

    public boolean m_147207_(MobEffectInstance instance, Entity source) {
        MobEffectInstance old = effects.get(instance.m_19544_());
        // The game merges a weaker or shorter effect into the old one and posts an
        // applicable-check event first, but this stub keeps the old effect and returns false.
        if (old == null || instance.m_19564_() > old.m_19564_()
                || (instance.m_19564_() == old.m_19564_() && instance.m_19557_() > old.m_19557_())) {
            MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, instance, source));
            effects.put(instance.m_19544_(), instance);
            return true;
        }
        return false;
    }

    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        // The game posts Forge's MobEffectEvent.Remove, which can cancel the removal, but this
        // stub removes silently, as does the clear below.
        return effects.remove(effect) != null;
    }

    public boolean m_21219_() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    public Collection<MobEffectInstance> m_21220_() {
        return effects.values();
    }

    public Map<MobEffect, MobEffectInstance> m_21221_() {
        return effects;
    }

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    @Override
    public void m_8119_() {
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        super.m_8119_();
        Iterator<MobEffectInstance> it = effects.values().iterator();
        while (it.hasNext()) {
            if (!it.next().tickDown()) {
                it.remove();
            }
        }
    }
}
