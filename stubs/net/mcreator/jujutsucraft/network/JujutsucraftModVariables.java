// Stand-in for the host mod jujutsucraft (net.mcreator.jujutsucraft), not the real class: only the members this mod calls.
package net.mcreator.jujutsucraft.network;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Keeps per-player values in a capability that onAttachCapabilities gives each Player, and
 * world-wide values in one MapVariables. PlayerVariables saves to NBT and fills the sync packet by
 * reflection over its public instance fields in name order, so write and read must walk
 * PACKET_FIELDS in the same order, and a new public field joins both formats with no further code.
 * Values reach the client only when syncPlayerVariables is called for a ServerPlayer; on arrival,
 * copyFrom overwrites the local player's numbers, flags and texts and leaves BodyItem as it was.
 */
public class JujutsucraftModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = CapabilityManager.get(new CapabilityToken<PlayerVariables>() {
    });

    /** Gives every player its own PlayerVariables, stored under ForgeCaps "jujutsucraft:player_variables". */
    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player)
            event.addCapability(new ResourceLocation(JujutsucraftMod.MODID, "player_variables"), new PlayerVariablesProvider());
    }

    /** World-wide values; one world runs here, so one instance serves it. */
    public static class MapVariables {
        private static final MapVariables INSTANCE = new MapVariables();
        public double DomainExpansionRadius = 0;

        /**
         * The world argument is ignored, and the single instance lives only in memory, so
         * DomainExpansionRadius is never saved; the host's map variables, unlike this, are kept in
         * the world's saved data.
         */
        public static MapVariables get(LevelAccessor world) {
            return INSTANCE;
        }
    }

    public static class PlayerVariables {
        public double PlayerCurseTechnique = 0;
        public double PlayerCurseTechnique2 = 0;
        public boolean SecondTechnique = false;
        public double PlayerCursePower = 0;
        public double PlayerCursePowerMAX = 0;
        public double PlayerCursePowerFormer = 0;
        public double PlayerCursePowerChange = 0;
        public double PlayerSelectCurseTechnique = 0;
        public double PlayerSelectCurseTechniqueCost = 0;
        public double PlayerSelectCurseTechniqueCostOrgin = 0;
        public String PlayerSelectCurseTechniqueName = "";
        public boolean PassiveTechnique = false;
        public boolean PhysicalAttack = false;
        public boolean noChangeTechnique = false;
        public boolean flag_shift = false;
        public boolean flag_sukuna = false;
        public boolean PlayerFlag_A = false;
        public boolean PlayerFlag_B = false;
        public double PlayerLevel = 0;
        public double PlayerFame = 0;
        public double PlayerExperience = 0;
        public double PlayerProfession = 0;
        public double PlayerTechniqueUsedNumber = 0;
        public String OVERLAY1 = "";
        public String OVERLAY2 = "";
        public ItemStack BodyItem = ItemStack.f_41583_;

        /** The public instance fields in name order: the NBT and packet layout. */
        private static final Field[] FIELDS = Arrays.stream(PlayerVariables.class.getFields())
                .filter(f -> !Modifier.isStatic(f.getModifiers()))
                .sorted(Comparator.comparing(Field::getName))
                .toArray(Field[]::new);
        /** The fields the sync packet carries: numbers, flags and texts (the client keeps its own item). */
        private static final Field[] PACKET_FIELDS = Arrays.stream(FIELDS)
                .filter(f -> f.getType() != ItemStack.class)
                .toArray(Field[]::new);

        /** Sends these values to the client copy of the same player. */
        public void syncPlayerVariables(Entity entity) {
            if (entity instanceof ServerPlayer serverPlayer)
                JujutsucraftMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> serverPlayer),
                        new PlayerVariablesSyncMessage(serverPlayer.m_20148_(), this));
        }

        /** One NBT key per field, named as the field. */
        public Tag writeNBT() {
            CompoundTag nbt = new CompoundTag();
            try {
                for (Field f : FIELDS) {
                    if (f.getType() == double.class)
                        nbt.m_128347_(f.getName(), f.getDouble(this));
                    else if (f.getType() == boolean.class)
                        nbt.m_128379_(f.getName(), f.getBoolean(this));
                    else if (f.getType() == ItemStack.class)
                        nbt.m_128365_(f.getName(), ((ItemStack) f.get(this)).m_41739_(new CompoundTag()));
                    else
                        nbt.m_128359_(f.getName(), String.valueOf(f.get(this)));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return nbt;
        }

        public void readNBT(Tag tag) {
            if (!(tag instanceof CompoundTag nbt))
                return;
            try {
                for (Field f : FIELDS) {
                    if (!nbt.m_128441_(f.getName()))
                        continue;
                    if (f.getType() == double.class)
                        f.setDouble(this, nbt.m_128459_(f.getName()));
                    else if (f.getType() == boolean.class)
                        f.setBoolean(this, nbt.m_128471_(f.getName()));
                    else if (f.getType() == ItemStack.class)
                        f.set(this, ItemStack.m_41712_(nbt.m_128469_(f.getName())));
                    else
                        f.set(this, nbt.m_128461_(f.getName()));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void write(FriendlyByteBuf buf) {
            try {
                for (Field f : PACKET_FIELDS) {
                    if (f.getType() == double.class)
                        buf.writeDouble(f.getDouble(this));
                    else if (f.getType() == boolean.class)
                        buf.writeBoolean(f.getBoolean(this));
                    else
                        buf.m_130072_(String.valueOf(f.get(this)), 32767);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void read(FriendlyByteBuf buf) {
            try {
                for (Field f : PACKET_FIELDS) {
                    if (f.getType() == double.class)
                        f.setDouble(this, buf.readDouble());
                    else if (f.getType() == boolean.class)
                        f.setBoolean(this, buf.readBoolean());
                    else
                        f.set(this, buf.m_130136_(32767));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        void copyFrom(PlayerVariables other) {
            try {
                for (Field f : PACKET_FIELDS)
                    f.set(this, f.get(other));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static class PlayerVariablesProvider implements ICapabilitySerializable<Tag> {
        private final PlayerVariables playerVariables = new PlayerVariables();
        private final LazyOptional<PlayerVariables> instance = LazyOptional.of(() -> playerVariables);

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            return cap == PLAYER_VARIABLES_CAPABILITY ? instance.cast() : LazyOptional.empty();
        }

        @Override
        public Tag serializeNBT() {
            return playerVariables.writeNBT();
        }

        @Override
        public void deserializeNBT(Tag nbt) {
            playerVariables.readNBT(nbt);
        }
    }

    /** Server to client: the variables of one player, applied to the local player with that UUID. */
    public static class PlayerVariablesSyncMessage {
        private final UUID target;
        private final PlayerVariables data;

        public PlayerVariablesSyncMessage(UUID target, PlayerVariables data) {
            this.target = target;
            this.data = data;
        }

        public PlayerVariablesSyncMessage(FriendlyByteBuf buf) {
            this.target = UUID.fromString(buf.m_130136_(64));
            this.data = new PlayerVariables();
            this.data.read(buf);
        }

        public static void buffer(PlayerVariablesSyncMessage message, FriendlyByteBuf buf) {
            buf.m_130072_(message.target.toString(), 64);
            message.data.write(buf);
        }

        public static void handler(PlayerVariablesSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> applyOnClient(message)));
            context.setPacketHandled(true);
        }

        private static void applyOnClient(PlayerVariablesSyncMessage message) {
            Player local = Minecraft.m_91087_().f_91074_;
            if (local == null || !message.target.equals(local.m_20148_()))
                return;
            local.getCapability(PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> vars.copyFrom(message.data));
        }
    }
}
