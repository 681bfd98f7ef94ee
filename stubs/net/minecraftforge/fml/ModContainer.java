// Stand-in for Minecraft Forge 1.20.1 (net.minecraftforge), not the real class: only the members this mod calls.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
        String version = versionFromModsToml(modId);
        this.modInfo = new IModInfo() {
            @Override
            public String getVersion() {
                return version;
            }

            @Override
            public IModFileInfo getOwningFile() {
                return fileInfo;
            }
        };
    }

    /** The version that a mods.toml on the class path gives this mod; the stand-ins of the other mods have none. */
    private static String versionFromModsToml(String modId) {
        try {
            for (URL url : Collections.list(ModContainer.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                try (InputStream in = url.openStream()) {
                    // Each [[mods]] table names one mod and its version.
                    for (String table : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\[\\[")) {
                        Matcher version = Pattern.compile("(?m)^\\s*version\\s*=\\s*\"([^\"]*)\"").matcher(table);
                        if (table.startsWith("mods]]") && table.contains("modId=\"" + modId + "\"") && version.find()) return version.group(1);
                    }
                }
            }
        } catch (IOException ignored) {
        }
        return "unknown";
    }

    public IModInfo getModInfo() {
        return modInfo;
    }
}
