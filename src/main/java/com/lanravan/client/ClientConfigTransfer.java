package com.lanravan.client;

import com.lanravan.LanraVanMain;
import com.lanravan.data.ConfigBundle;
import com.lanravan.network.ImportConfigBundlePacket;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Client-only export/import of the full config bundle via native OS file dialogs.
 * <p>
 * Export writes the bundle JSON to a user-chosen {@code .json} file. Import reads a
 * user-chosen file and hands its raw JSON to the server over
 * {@link ImportConfigBundlePacket}.
 * </p>
 */
@OnlyIn(Dist.CLIENT)
public final class ClientConfigTransfer {

    private ClientConfigTransfer() {}

    /** Serialize the current bundle and save it to a file of the user's choosing. */
    public static void exportBundle() {
        // Throwable is caught, not just IOException, so a failure in serialization or in the
        // native dialog also ends in a chat message and a log entry.
        try {
            String json = ConfigBundle.serialize();

            String path = saveDialog("jjrb_config.json");
            if (path == null) return; // user cancelled
            // The extension test is case-insensitive, so "a.JSON" is kept as is, while "a" or
            // "a.txt" gains ".json" (e.g. "a.txt.json").
            if (!path.toLowerCase().endsWith(".json")) path = path + ".json";

            Files.write(Path.of(path), json.getBytes(StandardCharsets.UTF_8));
            message("\u00a7aExported config to \u00a7f" + path);
        } catch (Throwable t) {
            LanraVanMain.LOGGER.error("[LanraVan] Config export failed", t);
            message("\u00a7cExport failed. See the log for details.");
        }
    }

    /** Pick a {@code .json} file and hand its raw JSON to the server to apply. */
    public static void importBundleFromFile() {
        try {
            String path = openDialog();
            if (path == null) return; // user cancelled

            // The bytes are sent unparsed; any validation of the JSON is left to the server, so a
            // readable but malformed file still reports success here.
            String json = new String(Files.readAllBytes(Path.of(path)), StandardCharsets.UTF_8);
            LanraVanMain.NETWORK.sendToServer(new ImportConfigBundlePacket(json));
            message("\u00a77Import sent to the server...");
        } catch (Throwable t) {
            LanraVanMain.LOGGER.error("[LanraVan] Config import failed", t);
            message("\u00a7cImport failed. The file could not be read.");
        }
    }

    // ------------------------------------------------------------------ OS file dialogs

    private static String saveDialog(String defaultName) {
        // The UTF-8 strings live on the stack frame and are freed when it pops, which is after the
        // dialog call returns.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // One filter pattern; flip() sets the limit to the one pointer written so the dialog
            // sees exactly that entry.
            PointerBuffer filters = stack.mallocPointer(1);
            filters.put(stack.UTF8("*.json"));
            filters.flip();
            return TinyFileDialogs.tinyfd_saveFileDialog(
                    "Export LanraVan Config", defaultName, filters, "JSON files (*.json)");
        }
    }

    private static String openDialog() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(1);
            filters.put(stack.UTF8("*.json"));
            filters.flip();
            return TinyFileDialogs.tinyfd_openFileDialog(
                    "Import LanraVan Config", "", filters, "JSON files (*.json)", false);
        }
    }

    private static void message(String text) {
        Minecraft mc = Minecraft.m_91087_();
        // With no local player, as on the title screen, the message is dropped.
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(
                    Component.m_237113_("\u00a75\u00a7l[LanraVan] " + text), false);
        }
    }
}
