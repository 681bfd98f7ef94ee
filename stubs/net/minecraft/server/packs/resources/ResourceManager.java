// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** Stand-in: the assets on the class path ("assets/<namespace>/<path>"), as the mods' own resource packs. */
    ResourceManager CLASSPATH = location -> {
        URL url = ResourceManager.class.getClassLoader()
                .getResource("assets/" + location.m_135827_() + "/" + location.m_135815_());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    };

    /** getResource(location) */
    Optional<Resource> m_213713_(ResourceLocation location);
}
