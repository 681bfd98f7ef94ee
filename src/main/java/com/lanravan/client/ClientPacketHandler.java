/*
 * Client-side entry points that apply JSON sent from the server to local config stores and open
 * the matching editor screens. Each opener that takes JSON first replaces the relevant manager's
 * config and only then builds its screen, so the screen is created with the new values already in
 * place. The sync handlers do the replacement alone and leave the current screen as it is. All
 * screens except JJRBMenuScreen take the screen held in f_91080_ as their parent.
 * openPlayerCTEditor is the only method that parses JSON here, and it logs failures instead of
 * throwing.
 */
package com.lanravan.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravan.client.data.ClientLevelingData;
import com.lanravan.client.gui.CTListScreen;
import com.lanravan.client.gui.CursedToolEditorScreen;
import com.lanravan.client.gui.EffectCostScreen;
import com.lanravan.client.gui.EntityListScreen;
import com.lanravan.client.gui.JJRBMenuScreen;
import com.lanravan.client.gui.KenjakuConfigScreen;
import com.lanravan.client.gui.MiscScreen;
import com.lanravan.client.gui.OverallSettingsScreen;
import com.lanravan.client.gui.PlayerCTEditScreen;
import com.lanravan.client.gui.PlayerListScreen;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;
import com.lanravan.data.EntityConfigManager;
import com.lanravan.data.KenjakuConfigManager;
import com.lanravan.data.MiscConfigManager;
import com.lanravan.data.OverallConfigManager;
import com.lanravan.data.PlayerProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.slf4j.LoggerFactory;

@OnlyIn(Dist.CLIENT)
public class ClientPacketHandler {
    public static void openJJRBMenu() {
        Minecraft.m_91087_().m_91152_(new JJRBMenuScreen());
    }

    public static void openCTEditor() {
        Minecraft mc = Minecraft.m_91087_();
        // The screen held in f_91080_ at call time becomes the new screen's parent.
        mc.m_91152_(new CTListScreen(mc.f_91080_));
    }

    public static void openPlayerListEditor(String json) {
        // The list JSON is stored on the screen class rather than passed to the constructor, so it
        // must be set before the screen is built.
        PlayerListScreen.setPlayerList(json);
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new PlayerListScreen(mc.f_91080_));
    }

    /**
     * Open the player CT editor: parse the profile, parse the CT snapshot,
     * then open the editor on top of the current screen.
     */
    public static void openPlayerCTEditor(String profileJson, String ctJson, int ct2Override) {
        // Any failure is caught below: malformed JSON, a root that is not an object
        // (getAsJsonObject throws IllegalStateException), or an error in fromJson. In that case
        // nothing is opened and the current screen stays.
        try {
            JsonObject pJson = JsonParser.parseString(profileJson).getAsJsonObject();
            PlayerProfile profile = PlayerProfile.fromJson(pJson);

            JsonObject cJson = JsonParser.parseString(ctJson).getAsJsonObject();
            CTData ctData = CTData.fromJson(cJson);

            // The parent is read before m_91152_ runs, because that call replaces the value held
            // in f_91080_.
            Screen parent = Minecraft.m_91087_().f_91080_;
            Minecraft.m_91087_().m_91152_(new PlayerCTEditScreen(
                    parent, profile, ctData, ct2Override
            ));
        } catch (Exception e) {
            // Logged through a logger looked up by name rather than a shared field, so the client
            // shows no message for this failure.
            LoggerFactory.getLogger("LanraVan")
                    .error("[LanraVan] Failed to open player CT editor", e);
        }
    }

    public static void openCursedToolEditor() {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new CursedToolEditorScreen(mc.f_91080_));
    }

    public static void openMiscEditor(String configJson) {
        // Replacing first matters: building MiscScreen before this line would give it the old
        // config.
        MiscConfigManager.replaceConfigFromJson(configJson);
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new MiscScreen(mc.f_91080_));
    }

    /**
     * Effect costs live in the misc config, so it is replaced the same way before the screen opens.
     */
    public static void openEffectCostEditor(String configJson) {
        // Effect costs come from the same misc config, so this opener calls the same replacement
        // as openMiscEditor.
        MiscConfigManager.replaceConfigFromJson(configJson);
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new EffectCostScreen(mc.f_91080_));
    }

    public static void openEntityEditor() {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new EntityListScreen(mc.f_91080_));
    }

    public static void openKenjakuConfig(String configJson) {
        KenjakuConfigManager.replaceConfigFromJson(configJson);
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new KenjakuConfigScreen(mc.f_91080_));
    }

    public static void handleConfigSync(String configJson) {
        // Unlike the openers, the sync handlers never change the current screen.
        CTConfigManager.replaceConfigFromJson(configJson);
    }

    public static void handleMiscConfigSync(String configJson) {
        MiscConfigManager.replaceConfigFromJson(configJson);
    }

    public static void handleEntityConfigSync(String configJson) {
        EntityConfigManager.replaceConfigFromJson(configJson);
    }

    public static void handleKenjakuConfigSync(String configJson) {
        KenjakuConfigManager.replaceConfigFromJson(configJson);
    }

    public static void handleLevelingDataSync(String dataJson) {
        // If update cannot parse the JSON, it keeps the previous leveling data and reports no
        // error.
        ClientLevelingData.update(dataJson);
    }

    public static void openOverallSettings(String configJson) {
        OverallConfigManager.replaceConfigFromJson(configJson);
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new OverallSettingsScreen(mc.f_91080_));
    }

    public static void handleOverallSettingsSync(String configJson) {
        OverallConfigManager.replaceConfigFromJson(configJson);
    }
}
