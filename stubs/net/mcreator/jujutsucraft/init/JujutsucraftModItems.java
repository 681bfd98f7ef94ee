// Stand-in for the host mod jujutsucraft (net.mcreator.jujutsucraft), not the real class: only the members this mod calls.
package net.mcreator.jujutsucraft.init;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.item.GavelItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the host's item ids on one DeferredRegister; apart from GAVEL, each entry is a plain
 * Item with default properties.
 */
public class JujutsucraftModItems {
    public static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(ForgeRegistries.ITEMS, JujutsucraftMod.MODID);
    public static final RegistryObject<Item> GAVEL = REGISTRY.register("gavel", GavelItem::new);
    public static final RegistryObject<Item> CLOTHES_GETO_HELMET = item("clothes_geto_helmet");
    public static final RegistryObject<Item> CLOTHES_GETO_CHESTPLATE = item("clothes_geto_chestplate");
    public static final RegistryObject<Item> CLOTHES_GETO_LEGGINGS = item("clothes_geto_leggings");
    public static final RegistryObject<Item> CLOTHES_GETO_BOOTS = item("clothes_geto_boots");
    public static final RegistryObject<Item> DEATH_PAINTING = item("death_painting");
    public static final RegistryObject<Item> ITEM_MASTER_DOMAIN_AMPLIFICATION = item("item_master_domain_amplification");
    public static final RegistryObject<Item> ITEM_MASTER_DOMAIN_EXPANSION = item("item_master_domain_expansion");
    public static final RegistryObject<Item> ITEM_MASTER_REVERSE_CURSED_TECHNIQUE = item("item_master_reverse_cursed_technique");
    public static final RegistryObject<Item> ITEM_MASTER_SIMPLE_DOMAIN = item("item_master_simple_domain");
    public static final RegistryObject<Item> LOUDSPEAKER = item("loudspeaker");
    public static final RegistryObject<Item> MAHORAGA_BODY_HELMET = item("mahoraga_body_helmet");
    public static final RegistryObject<Item> MAHORAGA_WHEEL_HELMET = item("mahoraga_wheel_helmet");
    public static final RegistryObject<Item> SUKUNA_BODY_CHESTPLATE = item("sukuna_body_chestplate");
    public static final RegistryObject<Item> SUKUNA_FINGER = item("sukuna_finger");

    /** A plain item with no behaviour of its own. */
    private static RegistryObject<Item> item(String name) {
        return REGISTRY.register(name, () -> new Item(new Item.Properties()));
    }
}
