/*
 * Lets the user edit one entity's max health, damage multiplier and clash power, starting from its
 * stored override or else its defaults. The setup method builds three text boxes and three buttons
 * inside a panel centred on the screen, and stores the panel bounds in fields that rendering
 * reuses. Save checks the input, sends the values to the server and updates EntityConfigManager
 * locally before returning to the parent screen. Reset Default does the same with the default
 * values and clears the local override. Validation writes its message to the shared error field,
 * and rendering draws that message.
 */
package com.lanravan.client.gui;

import com.lanravan.LanraVanMain;
import com.lanravan.data.EntityConfig;
import com.lanravan.data.EntityConfigManager;
import com.lanravan.data.EntityDefaults;
import com.lanravan.network.SaveEntityPacket;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class EntityEditScreen extends Screen {

    /**
     * Colours are packed as ARGB with a full 0xFF alpha, so every fill is opaque.
     */
    private static final int BG_DARK       = 0xFF0A0A12;
    private static final int BG_PANEL      = 0xFF12121E;
    private static final int BG_CARD       = 0xFF1A1A2E;
    private static final int ACCENT_PURPLE = 0xFF7B2FBE;
    private static final int ACCENT_GLOW   = 0xFF9333EA;
    private static final int ACCENT_GREEN  = 0xFF22C55E;
    private static final int ACCENT_RED    = 0xFFEF4444;
    private static final int ACCENT_CYAN   = 0xFF06B6D4;
    private static final int TEXT_WHITE     = 0xFFE8E8F0;
    private static final int TEXT_GRAY     = 0xFF8888AA;
    private static final int TEXT_DIM      = 0xFF555570;
    private static final int BORDER_DIM    = 0xFF2A2A40;

    private final Screen parent;
    private final EntityDefaults entity;

    private EditBox hpBox;
    private EditBox multiplierBox;
    private EditBox clashingBox;

    private String error = "";

    /**
     * Set during setup and read by rendering, so the boxes and their drawn backgrounds stay lined
     * up after every re-layout.
     */
    private int panelX, panelY, panelW, panelH;

    public EntityEditScreen(Screen parent, EntityDefaults entity) {
        super(Component.m_237113_("Edit Entity"));
        this.parent = parent;
        this.entity = entity;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Width is capped at 360 and otherwise keeps a 20 px margin on each side. For example,
        // when f_96543_ is 300 the width is 260 and panelX is 20.
        panelW = Math.min(360, f_96543_ - 40);
        panelH = 248;
        panelX = (f_96543_ - panelW) / 2;
        panelY = (f_96544_ - panelH) / 2;

        EntityConfig override = EntityConfigManager.getOverride(entity.getEntityId());
        // An existing override wins over the entity defaults, so the boxes show what is currently
        // in effect.
        double curHp = override != null ? override.getMaxHealth() : entity.getDefaultMaxHealth();
        double curMultiplier = override != null ? override.getDamageMultiplier() : entity.getDefaultDamageMultiplier();

        // Max Health field
        hpBox = new EditBox(f_96547_, panelX + 110, panelY + 70, panelW - 130, 16, Component.m_237113_(""));
        hpBox.m_94199_(12);
        hpBox.m_94182_(false);
        hpBox.m_94202_(TEXT_WHITE);
        hpBox.m_94144_(formatNum(curHp));
        m_142416_(hpBox);

        // Damage multiplier field
        multiplierBox = new EditBox(f_96547_, panelX + 110, panelY + 100, panelW - 130, 16, Component.m_237113_(""));
        multiplierBox.m_94199_(12);
        multiplierBox.m_94182_(false);
        multiplierBox.m_94202_(TEXT_WHITE);
        multiplierBox.m_94144_(formatNum(curMultiplier));
        m_142416_(multiplierBox);

        // Clashing power field (blank == keep amplifier)
        double curClash = override != null && override.hasClashingPowerOverride()
                ? override.getClashingPower()
                : entity.getDefaultClashingPower();
        clashingBox = new EditBox(f_96547_, panelX + 110, panelY + 130, panelW - 130, 16, Component.m_237113_(""));
        clashingBox.m_94199_(12);
        clashingBox.m_94182_(false);
        clashingBox.m_94202_(TEXT_WHITE);
        clashingBox.m_94144_(curClash >= 0 ? formatNum(curClash) : "");
        m_142416_(clashingBox);

        // Buttons
        int btnY = panelY + panelH - 28;

        // btnY puts the button row 28 px above the panel bottom, which is panelY + 220 with the
        // fixed height of 248.
        m_142416_(Button.m_253074_(Component.m_237113_("Save"), btn -> save())
                .m_252987_(panelX + 12, btnY, 70, 18).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Reset Default"), btn -> resetDefault())
                .m_252987_(panelX + 88, btnY, 100, 18).m_253136_());

        // The 50 px wide Cancel button starts 62 px from the right edge, which leaves a 12 px
        // margin.
        m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), btn -> back())
                .m_252987_(panelX + panelW - 62, btnY, 50, 18).m_253136_());
    }

    /**
     * On any invalid input this only sets error and returns, so the screen stays open. The message
     * stays shown until a later save fails differently or the screen closes.
     */
    private void save() {
        double hp;
        double multiplier;
        try {
            hp = Double.parseDouble(hpBox.m_94155_().trim());
            multiplier = Double.parseDouble(multiplierBox.m_94155_().trim());
        } catch (NumberFormatException e) {
            error = "Invalid number!";
            return;
        }

        // parseDouble accepts "NaN" and "Infinity", so isFinite is needed to reject them. For
        // example, "0.5" parses but fails the >= 1 check.
        if (!Double.isFinite(hp) || hp < 1) {
            error = "HP must be >= 1";
            return;
        }
        if (!Double.isFinite(multiplier) || multiplier < 0) {
            error = "Damage multiplier must be >= 0";
            return;
        }

        String clashText = clashingBox.m_94155_().trim();
        double clash;
        // Blank text is sent as -1, the same negative marker that setup reads as having no clash
        // value.
        if (clashText.isEmpty()) {
            clash = -1.0D;
        } else {
            try {
                clash = Double.parseDouble(clashText);
            } catch (NumberFormatException e) {
                error = "Invalid number!";
                return;
            }
            if (!Double.isFinite(clash) || clash < 0) {
                error = "Clash power must be >= 0";
                return;
            }
        }

        // The final false marks this as a save rather than a reset.
        LanraVanMain.NETWORK.sendToServer(
                new SaveEntityPacket(entity.getEntityId(), hp, multiplier, clash, false));
        // Updating the local config too lets the overridden tag and any reopened screen show the
        // new values straight away.
        EntityConfigManager.update(entity.getEntityId(), hp, multiplier, clash);
        back();
    }

    private void resetDefault() {
        // The reset packet carries the default health and multiplier with the flag set to true,
        // and no clash value.
        LanraVanMain.NETWORK.sendToServer(
                new SaveEntityPacket(entity.getEntityId(), entity.getDefaultMaxHealth(), entity.getDefaultDamageMultiplier(), true));
        EntityConfigManager.clearOverride(entity.getEntityId());
        back();
    }

    private void back() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    // ---- Rendering ----

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        g.m_280509_(0, 0, f_96543_, f_96544_, BG_DARK);

        // Panel
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, BG_PANEL);
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + 2, ACCENT_CYAN);
        renderBorder(g, panelX, panelY, panelW, panelH, BORDER_DIM);

        // Title
        String title = "EDIT ENTITY";
        g.m_280056_(f_96547_, title, panelX + (panelW - f_96547_.m_92895_(title)) / 2, panelY + 10, ACCENT_GLOW, false);

        // Entity name
        String name = entity.getDisplayName();
        g.m_280056_(f_96547_, name, panelX + (panelW - f_96547_.m_92895_(name)) / 2, panelY + 24, TEXT_WHITE, false);

        // Entity ID
        String sub = entity.getEntityId();
        g.m_280056_(f_96547_, sub, panelX + (panelW - f_96547_.m_92895_(sub)) / 2, panelY + 36, TEXT_DIM, false);

        // Default values
        String defLine = "Default - HP: " + formatNum(entity.getDefaultMaxHealth())
                + "    DMG x" + formatNum(entity.getDefaultDamageMultiplier());
        g.m_280056_(f_96547_, defLine, panelX + (panelW - f_96547_.m_92895_(defLine)) / 2, panelY + 50, TEXT_GRAY, false);

        // "Max Health" label + field background
        g.m_280056_(f_96547_, "Max Health:", panelX + 12, panelY + 74, TEXT_GRAY, false);
        // Each field background starts 2 px left of and 4 px above its box and is 18 px tall,
        // which frames the 16 px box.
        g.m_280509_(panelX + 108, panelY + 66, panelX + panelW - 12, panelY + 84, BG_CARD);
        renderBorder(g, panelX + 108, panelY + 66, panelW - 120, 18, BORDER_DIM);

        // "Damage x" label + field
        g.m_280056_(f_96547_, "Damage x:", panelX + 12, panelY + 104, TEXT_GRAY, false);
        g.m_280509_(panelX + 108, panelY + 96, panelX + panelW - 12, panelY + 114, BG_CARD);
        renderBorder(g, panelX + 108, panelY + 96, panelW - 120, 18, BORDER_DIM);

        // "Clash Power" label + field (blank = keep amplifier)
        g.m_280056_(f_96547_, "Clash Power:", panelX + 12, panelY + 134, TEXT_GRAY, false);
        g.m_280509_(panelX + 108, panelY + 126, panelX + panelW - 12, panelY + 144, BG_CARD);
        renderBorder(g, panelX + 108, panelY + 126, panelW - 120, 18, BORDER_DIM);
        // The hint shows only while m_93696_ is false and the box is empty, so it never overlaps
        // typed text.
        if (!clashingBox.m_93696_() && clashingBox.m_94155_().isEmpty()) {
            g.m_280056_(f_96547_, "empty = keep amplifier", panelX + 112, panelY + 130, TEXT_DIM, false);
        }
        String typeLine = entity.getDamageCategory() == EntityDefaults.EntityDamageCategory.DIRECT
                ? "Direct / AI"
                : "Technique / Hitbox";
        g.m_280056_(f_96547_, typeLine, panelX + 12, panelY + 154, TEXT_DIM, false);

        // Error message
        if (!error.isEmpty()) {
            g.m_280056_(f_96547_, error, panelX + 12, panelY + 168, ACCENT_RED, false);
        }

        // Config status
        boolean overridden = EntityConfigManager.hasOverride(entity.getEntityId());
        if (overridden) {
            String tag = "[OVERRIDDEN]";
            // Right-aligned with a 12 px margin, using the measured text width.
            g.m_280056_(f_96547_, tag, panelX + panelW - f_96547_.m_92895_(tag) - 12, panelY + 12, ACCENT_GREEN, false);
        }

        super.m_88315_(g, mx, my, pt);
    }

    // ---- Helpers ----

    private void renderBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        // Draws four 1 px strips inside the given rectangle: top, bottom, left and right. The
        // corners are painted twice.
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    private static String formatNum(double v) {
        // Whole values print with no decimals, for example 20.0 gives "20". Infinity is excluded
        // because floor(Infinity) equals Infinity and the cast to long would lose it.
        if (v == Math.floor(v) && !Double.isInfinite(v)) {
            return String.valueOf((long) v);
        }
        // Locale.ROOT forces a dot as the decimal point, so the text shown in a box parses back in
        // save. Trailing zeros are then stripped, for example 1.5 goes from "1.500" to "1.5", and
        // 0.0004 goes from "0.000" to "0".
        String s = String.format(Locale.ROOT, "%.3f", v);
        while (s.contains(".") && s.endsWith("0")) {
            s = s.substring(0, s.length() - 1);
        }
        if (s.endsWith(".")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    // ---- Input ----

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key == 256) { // ESC
            back();
            return true;
        }
        // Enter runs the same validation as the Save button, so the screen closes only if the
        // input is valid.
        if (key == 257) { // Enter
            save();
            return true;
        }
        return super.m_7933_(key, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
