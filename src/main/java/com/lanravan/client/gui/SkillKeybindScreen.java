/*
 * Shows a centred panel that lists the local player's active, enabled abilities and lets the
 * player bind each one to a key or mouse button. Layout fields are computed once in m_7856_, which
 * also rebuilds the row list from the player's one or two technique slots and rank. Rendering and
 * click handling each recompute the same row and pill geometry from listX, listY and scroll, so
 * the two must change together. While capturingFor is non-null, the next key or mouse button is
 * stored in SkillKeybindConfig for that row's ability, and ESC cancels the capture.
 */
package com.lanravan.client.gui;

import com.lanravan.client.data.ClientPlayerCTOverrideCache;
import com.lanravan.client.keybind.SkillKeybindConfig;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;
import com.lanravan.data.SorcererRank;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Modal keybind manager — sharp rectangular panel with scrollable ledger of
 * the player's active curse-technique abilities. Bindings are stored in
 * {@link SkillKeybindConfig}.
 */
@OnlyIn(Dist.CLIENT)
public class SkillKeybindScreen extends Screen {

    // ----- palette -----
    private static final int PANEL_FILL    = 0xE6_050508;
    /**
     * Colours are packed as alpha in the top byte followed by RGB, so the underscore separates the
     * alpha from the colour.
     */
    private static final int PANEL_FILL_2  = 0xCC_050508;
    private static final int HEAD_FILL     = 0xF0_02020A;
    private static final int FOOT_FILL     = 0xCC_050508;
    private static final int BORDER        = 0xFF_161620;
    private static final int BORDER_BRIGHT = 0xFF_24243A;
    private static final int DIVIDER       = 0x14_FFFFFF;
    private static final int ROW_HOVER     = 0x10_FFFFFF;
    private static final int ROW_LOCK      = 0x06_FFFFFF;
    private static final int ACCENT        = 0xFF_22D3EE;
    private static final int ACCENT_DIM    = 0x60_22D3EE;
    private static final int ACCENT_FILL   = 0x18_22D3EE;
    private static final int ACCENT_HOVER  = 0x30_22D3EE;
    private static final int TEXT_HI       = 0xFF_FFFFFF;
    private static final int TEXT_MID      = 0xFF_A8A8B8;
    private static final int TEXT_LO       = 0xFF_606070;
    private static final int TEXT_DIMMEST  = 0xFF_35353F;
    private static final int LOCK_RED      = 0xFF_E5484D;
    private static final int LOCK_RED_DIM  = 0xFF_7A2730;

    // ----- geometry -----
    private static final int PANEL_W  = 520;
    private static final int PANEL_H  = 360;
    private static final int HEADER_H = 56;
    private static final int FOOTER_H = 28;
    private static final int ROW_H    = 36;
    private static final int LIST_PAD_X = 14;
    private static final int LIST_PAD_Y = 6;

    // ----- state -----
    private final List<Row> rows = new ArrayList<>();
    /**
     * Recomputed in m_7856_; renderRow, handleRowClick and the scrollbar all read these values
     * instead of deriving positions themselves.
     */
    private int panelX, panelY;
    private int listX, listY, listW, listH;
    /**
     * Pixel offset into the list content; wheel and drag input may push it out of range, and
     * renderRows clamps it to 0..maxScroll on the next frame.
     */
    private double scroll = 0;
    private boolean draggingScroll = false;
    /**
     * The row waiting for a key press; non-null switches the header, footer and pill into capture
     * mode.
     */
    private Row capturingFor = null;
    /**
     * Holds the rank read during rebuildRows; lock checks in addAbilitiesFromTechnique and the
     * header chip both depend on it.
     */
    private SorcererRank cachedRank = SorcererRank.GRADE_4;

    public SkillKeybindScreen() { super(Component.m_237113_("Skill Keybinds")); }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centres the panel using f_96543_ and f_96544_ as the available width and height; a
        // window narrower than 520 gives a negative panelX.
        panelX = (f_96543_ - PANEL_W) / 2;
        panelY = (f_96544_ - PANEL_H) / 2;
        listX  = panelX + LIST_PAD_X;
        listY  = panelY + HEADER_H + LIST_PAD_Y;
        listW  = PANEL_W - LIST_PAD_X * 2;
        listH  = PANEL_H - HEADER_H - FOOTER_H - LIST_PAD_Y * 2;
        // Rows are rebuilt each time this runs, so lock states reflect the rank at that moment,
        // not while the screen stays open.
        rebuildRows();
    }

    private void rebuildRows() {
        rows.clear();
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // With no local player the list stays empty, and the header then shows "0 ABILITIES".
        if (player == null) return;

        // The rank must be cached before abilities are added, because addAbilitiesFromTechnique
        // judges locks against cachedRank.
        cachedRank = readClientRank(player);
        int t1 = readTechniqueSlot(player, false);
        int t2 = readTechniqueSlot(player, true);

        addAbilitiesFromTechnique(t1);
        // The second slot is skipped when it is empty or repeats the first, so the same technique
        // never contributes duplicate rows.
        if (t2 != 0 && t2 != t1) addAbilitiesFromTechnique(t2);
    }

    private void addAbilitiesFromTechnique(int techNum) {
        if (techNum <= 0) return;
        // A per-player override from the client cache takes precedence, and the shared config is
        // only the fallback.
        CTData ct = ClientPlayerCTOverrideCache.getOverrideForTechnique(techNum);
        if (ct == null) ct = CTConfigManager.getCtByTechniqueNumber(techNum);
        if (ct == null) return;
        for (AbilityData ab : ct.getAbilities()) {
            // Disabled and passive abilities get no row, because nothing can be bound to them.
            if (!ab.isEnabled() || ab.isPassive()) continue;
            boolean locked = false; String reason = "";
            // An ability with no required rank is never locked; otherwise a rank below the
            // requirement locks it, and the reason names the required rank.
            if (ab.getRequiredRank() != null && !ab.meetsRankRequirement(cachedRank)) {
                locked = true;
                reason = "Requires " + ab.getRequiredRank().getDisplayName();
            }
            rows.add(new Row(ab, ct.getName(), locked, reason));
        }
    }

    private static int readTechniqueSlot(LocalPlayer player, boolean second) {
        try {
            // Any failure or a missing capability yields 0, which addAbilitiesFromTechnique treats
            // as no technique.
            return player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(vars -> (int) (second ? vars.PlayerCurseTechnique2 : vars.PlayerCurseTechnique))
                .orElse(0);
        } catch (Throwable t) { return 0; }
    }

    private static SorcererRank readClientRank(LocalPlayer player) {
        try {
            // A missing capability reads as level 1.0 and an exception falls back to GRADE_4, so
            // the header always has a rank to show.
            double level = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(vars -> vars.PlayerLevel).orElse(1.0);
            return SorcererRank.fromPlayerLevel(level);
        } catch (Throwable t) { return SorcererRank.GRADE_4; }
    }

    // ----- rendering -----

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Cast a soft drop shadow behind the panel
        int x1 = panelX, y1 = panelY, x2 = panelX + PANEL_W, y2 = panelY + PANEL_H;
        // Two translucent strips offset down and to the right fake a shadow under the bottom edge.
        g.m_280509_(x1 + 4, y2, x2 + 4, y2 + 6, 0x40_000000);
        g.m_280509_(x1 + 2, y2 - 1, x2 + 2, y2 + 4, 0x60_000000);

        // Panel body
        g.m_280509_(x1, y1, x2, y2, PANEL_FILL);
        outline(g, x1, y1, x2, y2, BORDER);

        // Header band
        g.m_280509_(x1 + 1, y1 + 1, x2 - 1, y1 + HEADER_H, HEAD_FILL);
        g.m_280509_(x1, y1 + HEADER_H, x2, y1 + HEADER_H + 1, BORDER_BRIGHT);

        // Tiny accent square before title
        g.m_280509_(x1 + 14, y1 + 18, x1 + 18, y1 + 22, ACCENT);

        // Title with mode-aware state
        boolean capturing = capturingFor != null;
        String title  = capturing ? "BINDING…" : "SKILL KEYBINDS";
        g.m_280056_(f_96547_, title, x1 + 26, y1 + 16, capturing ? ACCENT : TEXT_HI, false);

        String sub = capturing
            ? "Press any key  ·  ESC to cancel"
            : "Click a row to assign  ·  Hold to channel";
        g.m_280056_(f_96547_, sub, x1 + 26, y1 + 30, TEXT_LO, false);

        // Rank chip + ability count on the right
        String rightTop = cachedRank.getDisplayName().toUpperCase();
        // Counts only rows actually listed, which includes locked abilities.
        String rightBot = rows.size() + " ABILITIES";
        int rwTop = f_96547_.m_92895_(rightTop);
        int rwBot = f_96547_.m_92895_(rightBot);
        g.m_280056_(f_96547_, rightTop, x2 - 16 - rwTop, y1 + 16, TEXT_MID, false);
        g.m_280056_(f_96547_, rightBot, x2 - 16 - rwBot, y1 + 30, TEXT_DIMMEST, false);

        // List of abilities (clipped)
        renderRows(g, mouseX, mouseY);
        renderScrollbar(g);

        // Footer band
        int fy = y2 - FOOTER_H;
        g.m_280509_(x1 + 1, fy, x2 - 1, y2 - 1, FOOT_FILL);
        g.m_280509_(x1, fy, x2, fy + 1, BORDER_BRIGHT);
        String hint = capturing
            ? "ESC  cancel"
            : "[J]  toggle window     [ESC]  close";
        g.m_280056_(f_96547_, hint, x1 + 16, fy + 10, TEXT_DIMMEST, false);

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private void renderRows(GuiGraphics g, int mouseX, int mouseY) {
        int contentH = rows.size() * ROW_H;
        int maxScroll = Math.max(0, contentH - listH);
        if (scroll > maxScroll) scroll = maxScroll;
        if (scroll < 0)         scroll = 0;

        // m_280588_ opens a clip region over the list, so partly scrolled rows are trimmed;
        // m_280618_ below must close it before the footer draws.
        g.m_280588_(listX, listY, listX + listW, listY + listH);
        for (int i = 0; i < rows.size(); i++) {
            int ry = listY - (int) scroll + i * ROW_H;
            // Rows entirely above or below the list are skipped, while rows that are only partly
            // visible are still drawn and left to the clip.
            if (ry + ROW_H < listY || ry > listY + listH) continue;
            renderRow(g, rows.get(i), ry, mouseX, mouseY, i == 0);
        }
        g.m_280618_();
    }

    private void renderRow(GuiGraphics g, Row row, int ry, int mouseX, int mouseY, boolean isFirst) {
        int rx1 = listX, rx2 = listX + listW;
        boolean rowHover = mouseX >= rx1 && mouseX < rx2
            && mouseY >= ry && mouseY < ry + ROW_H;

        // Row tint
        if (row.locked) {
            g.m_280509_(rx1, ry, rx2, ry + ROW_H, ROW_LOCK);
        } else if (rowHover) {
            g.m_280509_(rx1, ry, rx2, ry + ROW_H, ROW_HOVER);
        }

        // Top hairline divider (skip first row)
        if (!isFirst) {
            g.m_280509_(rx1 + 4, ry, rx2 - 4, ry + 1, DIVIDER);
        }

        // ----- Status square (left edge). Accent when bound, dim grey otherwise. -----
        InputConstants.Key bound = SkillKeybindConfig.get().getBinding(row.ability.getAbilityId());
        // f_84822_ is the sentinel that getBinding returns when an ability has nothing assigned.
        boolean isBound = bound != InputConstants.f_84822_;
        int dotX = rx1 + 10, dotY = ry + ROW_H / 2 - 2;
        // Precedence is locked, then bound, then hovered, then idle, so a locked row shows red
        // even if it still has a stored binding.
        int dotColor = row.locked ? LOCK_RED_DIM
            : isBound ? ACCENT
            : rowHover ? TEXT_MID : TEXT_DIMMEST;
        g.m_280509_(dotX, dotY, dotX + 4, dotY + 4, dotColor);
        if (isBound && !row.locked) {
            // Glow halo around the bound square
            g.m_280509_(dotX - 1, dotY + 1, dotX,     dotY + 3, ACCENT_DIM);
            g.m_280509_(dotX + 4, dotY + 1, dotX + 5, dotY + 3, ACCENT_DIM);
            g.m_280509_(dotX + 1, dotY - 1, dotX + 3, dotY,     ACCENT_DIM);
            g.m_280509_(dotX + 1, dotY + 4, dotX + 3, dotY + 5, ACCENT_DIM);
        }

        // ----- Ability name + meta row -----
        int textX = rx1 + 22;
        int nameColor = row.locked ? TEXT_LO : TEXT_HI;
        int metaColor = row.locked ? TEXT_DIMMEST : TEXT_MID;

        String name = trim(row.ability.getDisplayName(), 32);
        g.m_280056_(f_96547_, name, textX, ry + 8, nameColor, false);

        StringBuilder meta = new StringBuilder();
        meta.append(row.ctName).append("   ");
        meta.append(format(row.ability.getCost())).append(" CE");
        if (row.ability.getCooldownTicks() > 0) {
            // Cooldown ticks are shown in seconds at 20 ticks each, for example 30 ticks gives
            // "1.5s CD" and 40 gives "2s CD".
            meta.append("   ").append(format(row.ability.getCooldownTicks() / 20.0)).append("s CD");
        }
        g.m_280056_(f_96547_, trim(meta.toString(), 48), textX, ry + 20, metaColor, false);

        // ----- Right side: bind pill (or LOCKED chip) -----
        if (row.locked) {
            String label = row.lockReason.isEmpty() ? "LOCKED" : row.lockReason.toUpperCase();
            int lw = f_96547_.m_92895_(label);
            g.m_280056_(f_96547_, label, rx2 - 14 - lw, ry + 14, LOCK_RED_DIM, false);
            // Tiny lock swatch
            g.m_280509_(rx2 - 8, ry + 15, rx2 - 4, ry + 15 + 6, LOCK_RED_DIM);
            // Locked rows stop here, so they get no pill or clear button, and handleRowClick
            // ignores them too.
            return;
        }

        int pillW = 82, pillH = 20;
        int clearW = 14;
        int gap = 4;
        // This places the pill 112 pixels in from the row's right edge and the clear button 26
        // pixels in, with pillY = ry + 8. handleRowClick repeats these numbers.
        int pillX = rx2 - 12 - clearW - gap - pillW;
        int pillY = ry + (ROW_H - pillH) / 2;
        int clearX = rx2 - 12 - clearW;

        boolean hoverPill  = inside(mouseX, mouseY, pillX, pillY, pillW, pillH);
        // The clear button only reacts when a binding exists, matching the check in
        // handleRowClick.
        boolean hoverClear = isBound && inside(mouseX, mouseY, clearX, pillY, clearW, pillH);

        // Pill body — outlined rect with a fill that brightens on hover/bound
        renderPill(g, pillX, pillY, pillW, pillH, isBound, hoverPill, capturingFor == row);

        // Bound key label or capture prompt or "BIND"
        String label;
        int labelColor;
        if (capturingFor == row) {
            label = "···"; labelColor = ACCENT;
        } else if (isBound) {
            label = bound.m_84875_().getString().toUpperCase();
            label = trim(label, 11);
            labelColor = ACCENT;
        } else {
            label = "BIND"; labelColor = hoverPill ? TEXT_HI : TEXT_LO;
        }
        int lw = f_96547_.m_92895_(label);
        // The 8 in this expression is the text height assumed when centring the label vertically
        // inside the 20-pixel pill.
        g.m_280056_(f_96547_, label, pillX + (pillW - lw) / 2, pillY + (pillH - 8) / 2,
            labelColor, false);

        // Clear (×) button — only when bound
        if (isBound) {
            int xColor = hoverClear ? LOCK_RED : TEXT_DIMMEST;
            String x = "×";
            int xw = f_96547_.m_92895_(x);
            g.m_280056_(f_96547_, x, clearX + (clearW - xw) / 2 + 1,
                pillY + (pillH - 8) / 2, xColor, false);

            // Underline under × when hovered, for click affordance
            if (hoverClear) {
                g.m_280509_(clearX + 1, pillY + pillH - 2, clearX + clearW - 1, pillY + pillH - 1, LOCK_RED);
            }
        }
    }

    /**
     * Capture state overrides both bound and hover styling; otherwise a bound pill uses accent
     * colours and an unbound one uses grey.
     */
    private void renderPill(GuiGraphics g, int x, int y, int w, int h, boolean isBound, boolean hover, boolean capturing) {
        int border, fill;
        if (capturing) {
            border = ACCENT; fill = ACCENT_HOVER;
        } else if (isBound) {
            border = hover ? ACCENT : ACCENT_DIM;
            fill   = hover ? ACCENT_HOVER : ACCENT_FILL;
        } else {
            border = hover ? TEXT_MID : BORDER_BRIGHT;
            fill   = hover ? 0x18_FFFFFF : 0x08_FFFFFF;
        }
        g.m_280509_(x, y, x + w, y + h, fill);
        outline(g, x, y, x + w, y + h, border);
    }

    /**
     * Draws a one-pixel border inside the rectangle with four fill calls, so x2 and y2 are
     * exclusive edges.
     */
    private static void outline(GuiGraphics g, int x1, int y1, int x2, int y2, int color) {
        g.m_280509_(x1,     y1,     x2,     y1 + 1, color);
        g.m_280509_(x1,     y2 - 1, x2,     y2,     color);
        g.m_280509_(x1,     y1,     x1 + 1, y2,     color);
        g.m_280509_(x2 - 1, y1,     x2,     y2,     color);
    }

    private void renderScrollbar(GuiGraphics g) {
        int contentH = rows.size() * ROW_H;
        if (contentH <= listH) return;
        int trackX = listX + listW - 3;
        int trackY = listY;
        int trackH = listH;
        g.m_280509_(trackX, trackY, trackX + 2, trackY + trackH, DIVIDER);

        // Knob height is proportional to the visible fraction, with a minimum of 24 pixels. For
        // example, 10 rows give contentH 360, knobH = 264*264/360 = 193, and at scroll 48 of
        // maxScroll 96 the knob sits 35 pixels down.
        int knobH = Math.max(24, trackH * trackH / contentH);
        int maxScroll = contentH - listH;
        int knobY = trackY + (int) ((trackH - knobH) * (scroll / Math.max(1, maxScroll)));
        g.m_280509_(trackX, knobY, trackX + 2, knobY + knobH, ACCENT_DIM);
    }

    // ----- input -----

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // During capture any mouse button from 0 to 7 becomes the binding, including a left click
        // anywhere on screen.
        if (capturingFor != null && button >= 0 && button <= 7) {
            applyCapture(InputConstants.Type.MOUSE.m_84895_(button));
            return true;
        }

        if (button == 0) {
            for (int i = 0; i < rows.size(); i++) {
                int ry = listY - (int) scroll + i * ROW_H;
                if (ry + ROW_H < listY || ry > listY + listH) continue;
                // Rejects clicks outside the visible list, so the clipped part of a partly visible
                // row cannot be pressed.
                if (my < listY || my >= listY + listH) continue;
                if (handleRowClick(rows.get(i), ry, mx, my)) return true;
            }
            // Scrollbar drag start (region just inside right edge of list)
            int trackX = listX + listW - 3;
            // The drag grip is the same two-pixel strip the track is drawn in; it is checked only
            // after no row consumed the click.
            if (mx >= trackX && mx < trackX + 2 && my >= listY && my < listY + listH) {
                draggingScroll = true;
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    /**
     * Returns true only when the pill or the clear button was hit, so clicks elsewhere on a row
     * fall through to the scrollbar check.
     */
    private boolean handleRowClick(Row row, int ry, double mx, double my) {
        if (row.locked) return false;
        int rx2 = listX + listW;
        int pillW = 82, pillH = 20, clearW = 14, gap = 4;
        int pillX = rx2 - 12 - clearW - gap - pillW;
        int pillY = ry + (ROW_H - pillH) / 2;
        int clearX = rx2 - 12 - clearW;

        if (inside((int) mx, (int) my, pillX, pillY, pillW, pillH)) {
            capturingFor = row;
            return true;
        }
        InputConstants.Key bound = SkillKeybindConfig.get().getBinding(row.ability.getAbilityId());
        if (bound != InputConstants.f_84822_
            && inside((int) mx, (int) my, clearX, pillY, clearW, pillH)) {
            // Clearing takes effect immediately; the next frame reads the empty binding back and
            // hides the clear button.
            SkillKeybindConfig.get().clearBinding(row.ability.getAbilityId());
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (draggingScroll && rows.size() * ROW_H > listH) {
            int trackH = listH;
            int contentH = rows.size() * ROW_H;
            // Mouse movement is scaled by content height over track height, at least 1. For
            // example, 360/264 means each pixel of drag scrolls about 1.36 pixels.
            scroll += dy * Math.max(1.0, (double) contentH / trackH);
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Any button release ends a scrollbar drag.
        draggingScroll = false;
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Each wheel notch moves one row height, and the result is left unclamped until renderRows
        // runs.
        scroll -= delta * ROW_H;
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 256 is GLFW's escape key code
        if (capturingFor != null) {
            if (keyCode == 256) {
                capturingFor = null;
                return true;
            }
            // Any other key, including modifiers, becomes the binding, built from the key code and
            // scan code.
            applyCapture(InputConstants.m_84827_(keyCode, scanCode));
            return true;
        }
        if (keyCode == 256) {
            // Outside capture, ESC is passed to m_7379_; during capture the branch above consumes
            // it, so the screen stays open.
            m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void applyCapture(InputConstants.Key key) {
        // Guards against a stray call after the capture was already cancelled.
        if (capturingFor == null) return;
        SkillKeybindConfig.get().setBinding(capturingFor.ability.getAbilityId(), key);
        capturingFor = null;
    }

    @Override
    public boolean m_7043_() { return false; }

    // ----- helpers -----
    private static String format(double v) {
        // Values within 0.001 of a whole number print without decimals (2.0 gives "2"); others get
        // one decimal in Locale.ROOT, so the separator is always a dot.
        if (Math.abs(v - Math.round(v)) < 0.001) return String.valueOf(Math.round(v));
        return String.format(Locale.ROOT, "%.1f", v);
    }

    /**
     * Cuts to max - 1 characters plus an ellipsis, so the result is exactly max long. For example,
     * a 15-character key name with max 11 keeps 10 characters and adds "…".
     */
    private String trim(String s, int max) {
        if (s.length() <= max) return s;
        return s.substring(0, Math.max(0, max - 1)) + "…";
    }

    /**
     * Width and height are exclusive, so a point on x + w or y + h falls outside.
     */
    private static boolean inside(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // ----- model -----
    private static final class Row {
        /**
         * Each row's lock state and reason are fixed when built, and only rebuildRows refreshes
         * them.
         */
        final AbilityData ability;
        final String ctName;
        final boolean locked;
        final String lockReason;
        Row(AbilityData ability, String ctName, boolean locked, String lockReason) {
            this.ability = ability;
            this.ctName = ctName;
            this.locked = locked;
            this.lockReason = lockReason;
        }
    }
}
