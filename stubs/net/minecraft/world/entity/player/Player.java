// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Keeps every system message in a list for the host and ticks item cooldowns each tick, while
 * several checks return fixed values here.
 */
public abstract class Player extends LivingEntity {
    private static final EntityType<Player> TYPE = new EntityType<>(null, MobCategory.MISC, new EntityDimensions(0.6F, 1.8F), "player");

    /** Stand-in only: every system message sent to this player, in order (the host prints them). */
    public final List<Component> messages = new ArrayList<>();
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public int f_36078_;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(TYPE, level);
        this.gameProfile = gameProfile;
        if (gameProfile.getId() != null) {
            this.uuid = gameProfile.getId();
        }
        m_21051_(Attributes.f_22281_).m_22100_(1.0);
        m_21051_(Attributes.f_22279_).m_22100_(0.1);
    }

    public GameProfile m_36316_() {
        return gameProfile;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    public void m_213846_(Component message) {
        messages.add(message);
    }

    public void m_5661_(Component message, boolean actionBar) {
        messages.add(message);
    }

    public void m_6749_(int levels) {
        f_36078_ = Math.max(0, f_36078_ + levels);
    }

    /**
     * Always false in this stub, whereas Minecraft reports creative mode from the player's game
     * mode.
     */
    public boolean m_7500_() {
        return false;
    }

    /**
     * Always false here, whereas Minecraft checks for spectator mode.
     */
    public boolean m_5833_() {
        return false;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return inventory.bySlot(slot);
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        inventory.setBySlot(slot, stack);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        cooldowns.m_41518_();
    }
}
