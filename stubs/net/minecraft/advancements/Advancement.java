// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.advancements;

import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    private final List<String> criteria;

    /** Stand-in: an advancement is its id and the names of its criteria (all are required). */
    public Advancement(ResourceLocation id, String... criteria) {
        this.id = id;
        this.criteria = List.of(criteria);
    }

    /** getId() */
    public ResourceLocation m_138327_() { return id; }

    public List<String> getCriteriaNames() { return criteria; }
}
