// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

/** A part of a model: named children and a visible flag; it carries no geometry here. */
public class ModelPart {
    /** visible */
    public boolean f_104207_ = true;
    private final Map<String, ModelPart> children = new HashMap<>();

    /** getChild (made on first use, as there is no baked geometry) */
    public ModelPart m_171324_(String name) {
        return this.children.computeIfAbsent(name, n -> new ModelPart());
    }
}
