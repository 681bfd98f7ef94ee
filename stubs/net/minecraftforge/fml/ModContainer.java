// Stand-in for Minecraft Forge 1.20.1 (net.minecraftforge), not the real class: only the members this mod calls.
package net.minecraftforge.fml;

import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;

public class ModContainer {
    private final IModInfo modInfo;

    ModContainer(String modId) {
        // The mods here come from the class path, so a mod file's resources are looked up there.
        IModFile file = parts -> {
            URL url = ModContainer.class.getClassLoader().getResource(String.join("/", parts));
            try {
                if (url != null && url.getProtocol().equals("file")) return Paths.get(url.toURI());
            } catch (URISyntaxException ignored) {
            }
            return Path.of(modId + "-missing-resource", parts);
        };
        IModFileInfo fileInfo = () -> file;
        this.modInfo = new IModInfo() {
            @Override
            public String getVersion() {
                // No mods.toml is read here; Forge shows this for a mod without a version.
                return "0.0NONE";
            }

            @Override
            public IModFileInfo getOwningFile() {
                return fileInfo;
            }
        };
    }

    public IModInfo getModInfo() {
        return modInfo;
    }
}
