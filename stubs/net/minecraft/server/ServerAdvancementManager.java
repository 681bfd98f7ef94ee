// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

/** The server's loaded advancements by id. */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new HashMap<>();

    /** Stand-in: there are no data packs here, so the host adds the advancements it wants. */
    public void add(Advancement advancement) {
        advancements.put(advancement.m_138327_(), advancement);
    }

    /** getAdvancement(id): null when unknown. */
    public Advancement m_136041_(ResourceLocation id) {
        return advancements.get(id);
    }
}
