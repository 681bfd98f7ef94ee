// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class Entity {
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();
    private static int nextId = 1;

    public enum RemovalReason { KILLED, DISCARDED }

    private final EntityType<?> type;
    private Level level;
    private final int id = nextId++;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private final CompoundTag persistentData = new CompoundTag();
    private RemovalReason removalReason;
    public int f_19797_;
    public double f_19854_, f_19855_, f_19856_;
    public double f_19790_, f_19791_, f_19792_;
    public float f_19859_, f_19860_;
    public boolean f_19812_;
    public float f_19789_;
    public int f_19802_;
    public boolean f_19864_;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private final RandomSource random = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    private List<ICapabilityProvider> capProviders;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    protected void m_8097_() {
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    /** Stand-in only: lets the host move an entity into a level. */
    public void setLevel(Level level) {
        this.level = level;
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public String m_20149_() {
        return uuid.toString();
    }

    public Component m_7755_() {
        return Component.m_237113_(type != null ? type.toString() : getClass().getSimpleName());
    }

    public Component m_5446_() {
        return m_7755_();
    }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    public Vec3 m_20299_(float partialTick) {
        // Eye height is always 0.85 of the standing height here; Minecraft asks the pose and
        // entity type, so players see from 1.62 blocks.
        return new Vec3(x, y + m_20206_() * 0.85F, z);
    }

    /** Look direction from the pitch and yaw, as Minecraft computes it. */
    public Vec3 m_20252_(float partialTick) {
        // Ignores partialTick, unlike Minecraft, which interpolates from the previous rotation
        // when it is not 1.
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public Vec3 m_20154_() {
        return m_20252_(1.0F);
    }

    public double m_20280_(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    public void m_5616_(float yHeadRot) {
    }

    public void m_5618_(float yBodyRot) {
    }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 v) {
        this.deltaMovement = v;
    }

    public void m_20334_(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public EntityDimensions m_6972_(Pose pose) {
        return type != null ? type.m_20680_() : new EntityDimensions(0.6F, 1.8F);
    }

    public float m_20205_() {
        return m_6972_(Pose.STANDING).f_20377_;
    }

    public float m_20206_() {
        return m_6972_(Pose.STANDING).f_20378_;
    }

    public AABB m_20191_() {
        double half = m_20205_() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + m_20206_(), z + half);
    }

    public Vec2 m_20155_() {
        return new Vec2(xRot, yRot);
    }

    public DamageSources m_269291_() {
        return DAMAGE_SOURCES;
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        // Gives null here, whereas in Minecraft this method is abstract and each entity builds its
        // own spawn packet.
        return null;
    }

    public boolean m_8077_() {
        return false;
    }

    public boolean m_6052_() {
        return false;
    }

    public void m_274367_(float maxUpStep) {
    }

    public RandomSource m_217043_() {
        return random;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void m_20260_(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_6047_() {
        return shiftKeyDown;
    }

    public boolean m_5833_() {
        return false;
    }

    public void m_20242_(boolean noGravity) {
    }

    public void m_20254_(int seconds) {
    }

    public void m_6210_() {
    }

    public boolean m_20310_(int permissionLevel) {
        return false;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public void m_8119_() {
        // Only records the previous position and rotation and counts the tick; Minecraft's tick
        // also runs the base tick for fire, fluids and portals.
        f_19854_ = f_19790_ = x;
        f_19855_ = f_19791_ = y;
        f_19856_ = f_19792_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public boolean m_6084_() {
        return !m_213877_();
    }

    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            if (capProviders != null) {
                capProviders.forEach(ICapabilityProvider::invalidate);
            }
        }
    }

    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    public MinecraftServer m_20194_() {
        return level == null ? null : level.m_7654_();
    }

    public void m_20225_(boolean silent) {
    }

    protected void m_7380_(CompoundTag tag) {
    }

    protected void m_7378_(CompoundTag tag) {
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (capProviders == null) {
            // Providers are gathered on the first query here, while Forge gathers them in the
            // entity's constructor.
            capProviders = new ArrayList<>();
            AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, this);
            MinecraftForge.EVENT_BUS.post(event);
            capProviders.addAll(event.getCapabilities().values());
        }
        for (ICapabilityProvider provider : capProviders) {
            LazyOptional<T> found = provider.getCapability(cap, side);
            if (found != null && found.isPresent()) {
                return found;
            }
        }
        return LazyOptional.empty();
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        return getCapability(cap, null);
    }
}
