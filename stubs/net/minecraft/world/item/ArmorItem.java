// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    public enum Type {
        HELMET, CHESTPLATE, LEGGINGS, BOOTS
    }

    protected final ArmorMaterial f_40379_;
    protected final Type f_265916_;

    public ArmorItem(ArmorMaterial material, Type type, Properties properties) {
        super(properties);
        this.f_40379_ = material;
        this.f_265916_ = type;
    }
}
