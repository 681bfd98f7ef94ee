// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Registered textures by location. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    /** register */
    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        this.textures.put(location, texture);
    }

    /** getTexture(location, absent): the registered texture, or absent */
    public AbstractTexture m_174786_(ResourceLocation location, AbstractTexture absent) {
        return this.textures.getOrDefault(location, absent);
    }
}
