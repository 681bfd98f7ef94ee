// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * Keeps entities in one list, has only the overworld, and posts Forge's join event before adding
 * an entity; the clock moves only when the host calls advanceGameTime.
 */
public abstract class Level implements LevelAccessor {
    public final boolean f_46443_;
    private long gameTime;
    private final List<Entity> entities = new ArrayList<>();
    private final GameRules gameRules = new GameRules();
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final RandomSource random = RandomSource.m_216327_();

    /** Only the overworld exists here. */
    private static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(
            ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld"));

    protected Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    public ResourceKey<Level> m_46472_() {
        return OVERWORLD;
    }

    public GameRules m_46469_() {
        return gameRules;
    }

    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    public RandomSource m_213780_() {
        return random;
    }

    /**
     * Plays nothing in this stub, whereas Minecraft plays or broadcasts the sound.
     */
    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    public long m_46467_() {
        return gameTime;
    }

    /** Stand-in only: the host advances the clock once per server tick. */
    public void advanceGameTime() {
        gameTime++;
    }

    /** Adds the entity unless a listener cancels Forge's EntityJoinLevelEvent. */
    public boolean m_7967_(Entity entity) {
        if (entities.contains(entity)) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false))) {
            return false;
        }
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Stand-in only: every entity in this level that has not been removed. */
    public List<Entity> allEntities() {
        entities.removeIf(Entity::m_213877_);
        return new ArrayList<>(entities);
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        // Every entity matches here, whereas Minecraft's two-argument form leaves out spectators.
        return m_6443_(type, box, e -> true);
    }

    public List<? extends Player> m_6907_() {
        return m_45976_(Player.class, new AABB(-3.0E7, -3.0E7, -3.0E7, 3.0E7, 3.0E7, 3.0E7));
    }

    public Entity m_6815_(int id) {
        for (Entity e : allEntities()) {
            if (e.m_19879_() == id) {
                return e;
            }
        }
        return null;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (type.isInstance(e) && box.m_82381_(e.m_20191_()) && filter.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    @Override
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e != except && box.m_82381_(e.m_20191_()) && (filter == null || filter.test(e))) {
                out.add(e);
            }
        }
        return out;
    }
}
