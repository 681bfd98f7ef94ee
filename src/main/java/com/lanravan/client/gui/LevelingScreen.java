/*
 * Draws a centered panel listing each enabled leveling stat with its points, cap, per-point gain
 * and resulting value, plus a header with level, grade and unspent points, and a footer with an
 * optional XP level-up button and a close button. Every frame re-reads the config and
 * ClientLevelingData, so nothing about stats or points is cached here; only the panel rectangle
 * set in m_7856_ and scrollOffset persist between calls. Clicks recompute the same geometry as
 * rendering and turn hits into LevelingActionPacket requests sent to the server: action 1 with a
 * stat id to spend a point, action 0 to level up. Mouse-wheel input moves scrollOffset, which both
 * rendering and click handling subtract from the list's top.
 */
package com.lanravan.client.gui;

import com.lanravan.LanraVanMain;
import com.lanravan.client.data.ClientLevelingData;
import com.lanravan.data.LevelingConfig;
import com.lanravan.data.OverallConfigManager;
import com.lanravan.data.PlayerLevelingData;
import com.lanravan.data.SorcererRank;
import com.lanravan.network.LevelingActionPacket;
import com.lanravan.util.LevelingFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client leveling screen. Rendering, layout and hit-testing are all derived
 * from the {@link LevelingConfig} (cost, max, visibility, descriptions,
 * level-up rule).
 */
@OnlyIn(Dist.CLIENT)
public class LevelingScreen extends Screen {

    private static final int BG_PANEL        = 0xFF0E0E0E;
    private static final int BG_CARD         = 0xFF1A1A1A;
    private static final int BG_CARD_HOVER   = 0xFF1F1F1F;
    private static final int BG_INPUT        = 0xFF0B0B0B;
    private static final int ACCENT_PURPLE   = 0xFF8A8A8A;
    private static final int ACCENT_GLOW     = 0xFFEDEDED;
    private static final int ACCENT_GREEN    = 0xFFD0D0D0;
    private static final int ACCENT_RED      = 0xFF6E6E6E;
    private static final int ACCENT_ORANGE   = 0xFFB6B6B6;
    private static final int TEXT_WHITE      = 0xFFE6E6E6;
    private static final int TEXT_GRAY       = 0xFF9B9B9B;
    private static final int TEXT_DIM        = 0xFF5F5F5F;
    private static final int BORDER_DIM      = 0xFF252525;

    /**
     * Indexed directly by stat id in renderStatRow, so every enabled stat id must be between 0 and
     * 9; each entry's top byte is 0xFF, so the masks in renderStatRow leave 0x80 or 0xCC there.
     */
    public static final int[] STAT_ACCENTS = {
        0xFFA8A8A8, 0xFFC4C4C4, 0xFFEDEDED, 0xFFD0D0D0, 0xFFD0D0D0,
        0xFF6E6E6E, 0xFF8A8A8A, 0xFFB6B6B6, 0xFFB6B6B6, 0xFFC4C4C4
    };

    /**
     * Each row takes ROW_H plus ROW_GAP, a 30-pixel pitch shared by contentH, the render loop and
     * the click loop.
     */
    private static final int ROW_H = 26;
    private static final int ROW_GAP = 4;
    private static final int HEADER_H = 60;
    private static final int FOOTER_H = 44;
    private static final int PAD = 12;
    private static final int PLUS_W = 22;
    private static final int SCROLLBAR_W = 4;

    /**
     * Panel rectangle, computed in m_7856_ and read by every layout and hit-test helper.
     */
    private int panelX, panelY, panelW, panelH;
    /**
     * Pixels the list is shifted upward; kept within 0..maxScroll by the wheel handler and
     * re-clamped on each render.
     */
    private int scrollOffset = 0;

    public LevelingScreen() {
        super(Component.m_237113_("Status"));
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Panel is at most 380 by 416 pixels, shrinking to keep 20 pixels of total horizontal
        // margin and 10 pixels above and below, then centered; e.g. f_96543_ 300 gives panelW 260
        // and panelX 20.
        panelW = Math.min(380, this.f_96543_ - 40);
        int desiredH = 416;
        panelH = Math.min(desiredH, this.f_96544_ - 20);
        panelX = (this.f_96543_ - panelW) / 2;
        panelY = (this.f_96544_ - panelH) / 2;
        // Whenever this setup runs, the list returns to the top.
        scrollOffset = 0;
    }

    /** Current leveling config. */
    private LevelingConfig cfg() {
        return OverallConfigManager.getConfig().getLeveling();
    }

    /** Enabled stats to display, in display order. */
    private int[] visibleStats(LevelingConfig cfg) {
        List<Integer> out = new ArrayList<>();
        for (int s : LevelingConfig.DISPLAY_ORDER) {
            if (cfg.isStatEnabled(s)) out.add(s);
        }
        // Empty when no stat is enabled, which makes rendering show the placeholder message and
        // leaves maxScroll at 0.
        return out.stream().mapToInt(Integer::intValue).toArray();
    }

    private int playerXpLevels() {
        var mc = Minecraft.m_91087_();
        // Falls back to 0 when f_91074_ is null, so the level-up button then counts as
        // unaffordable unless the cost is 0 or less.
        return mc.f_91074_ != null ? mc.f_91074_.f_36078_ : 0;
    }

    // ─── Layout (content area between header and footer) ─────────────────────

    private int listAreaY() { return panelY + HEADER_H; }
    private int listAreaH() { return panelH - HEADER_H - FOOTER_H; }
    private int contentH(int rows) { return rows * (ROW_H + ROW_GAP); }
    /**
     * Worked example: panelH 280 gives listAreaH 176; ten rows need 300 pixels, so maxScroll is
     * 124. At the full 416 height listAreaH is 312, ten rows fit and maxScroll is 0.
     */
    private int maxScroll(int rows) { return Math.max(0, contentH(rows) - listAreaH()); }
    private int rowWidth(int rows) {
        // Reserve scrollbar space only when scrolling is actually needed.
        return panelW - PAD * 2 - (maxScroll(rows) > 0 ? SCROLLBAR_W + 2 : 0);
    }

    private static boolean canAllocate(LevelingConfig cfg, PlayerLevelingData data, int stat) {
        // Needs both at least one unspent point and the stat still below its configured cap;
        // rendering uses it to style the button, clicking uses it to decide whether to send a
        // request.
        return data.getUnspentPoints() > 0 && data.getPoints(stat) < cfg.getPointCap(stat);
    }

    // ─── Render ──────────────────────────────────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawn first so the panel and everything after it sit on top.
        this.m_280273_(g);

        LevelingConfig cfg = cfg();
        PlayerLevelingData data = ClientLevelingData.get();
        int[] stats = visibleStats(cfg);

        g.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, BG_PANEL);
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + 2, ACCENT_PURPLE);
        // Keeps the low 24 bits of ACCENT_GLOW and forces the top byte to 0x40 for a one-pixel
        // strip under the accent bar.
        g.m_280509_(panelX, panelY + 2, panelX + panelW, panelY + 3, (ACCENT_GLOW & 0x00FFFFFF) | 0x40000000);

        int bc = BORDER_DIM;
        // Four one-pixel fills trace the panel outline; the top one overwrites the first row of
        // the accent bar just drawn.
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + 1, bc);
        g.m_280509_(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, bc);
        g.m_280509_(panelX, panelY, panelX + 1, panelY + panelH, bc);
        g.m_280509_(panelX + panelW - 1, panelY, panelX + panelW, panelY + panelH, bc);

        renderHeader(g, cfg, data);

        // Clamp scroll to the current content size.
        scrollOffset = Math.max(0, Math.min(maxScroll(stats.length), scrollOffset));

        int rowX = panelX + PAD;
        int rowW = rowWidth(stats.length);
        int listY = listAreaY();
        int listH = listAreaH();

        // Stays -1 unless the cursor is over a visible row's text area; the tooltip is drawn only
        // after the footer so it lands above it.
        int hoveredStat = -1;

        // ── Scrollable stat list (scissored to the list area) ──
        g.m_280588_(panelX, listY, panelX + panelW, listY + listH);
        int rowY = listY - scrollOffset;
        for (int stat : stats) {
            // Rows entirely above or below the list area are skipped; partly visible ones are
            // drawn and clipped by the scissor.
            if (rowY + ROW_H > listY && rowY < listY + listH) {
                renderStatRow(g, stat, rowX, rowY, rowW, cfg, data, mouseX, mouseY);
                // The cursor must also lie within the list band, because isInside still counts
                // clipped parts of a row, and the hover width stops PLUS_W + 10 pixels short of
                // the row's right edge so the button area shows no tooltip.
                if (mouseY >= listY && mouseY < listY + listH
                        && isInside(mouseX, mouseY, rowX, rowY, rowW - PLUS_W - 10, ROW_H)) {
                    hoveredStat = stat;
                }
            }
            rowY += ROW_H + ROW_GAP;
        }
        if (stats.length == 0) {
            String none = "No stats are enabled.";
            g.m_280056_(f_96547_, none, panelX + (panelW - f_96547_.m_92895_(none)) / 2, listY + 10, TEXT_GRAY, false);
        }
        // Ends the clipping begun before the loop; the scrollbar and footer must draw after this
        // or they would be cut off.
        g.m_280618_();

        if (maxScroll(stats.length) > 0) {
            renderScrollbar(g, stats.length);
        }

        renderFooter(g, cfg, data, mouseX, mouseY);

        if (hoveredStat >= 0) {
            g.m_280557_(f_96547_, Component.m_237113_(LevelingConfig.STAT_DESCRIPTIONS[hoveredStat]), mouseX, mouseY);
        }
    }

    private void renderHeader(GuiGraphics g, LevelingConfig cfg, PlayerLevelingData data) {
        g.m_280056_(f_96547_, "STATUS", panelX + PAD, panelY + 9, ACCENT_GLOW, false);
        g.m_280056_(f_96547_, "LanraVan • Leveling", panelX + PAD, panelY + 21, TEXT_DIM, false);

        // Grade comes from the current level; the level and grade lines are right-aligned by
        // subtracting their measured widths from the panel's right padding edge.
        SorcererRank rank = cfg.gradeForLevel(data.getLevel());
        boolean maxed = data.getLevel() >= cfg.getMaxLevel();
        String levelStr = "LV " + data.getLevel() + " / " + cfg.getMaxLevel() + (maxed ? " (MAX)" : "");
        int levelW = f_96547_.m_92895_(levelStr);
        g.m_280056_(f_96547_, levelStr, panelX + panelW - PAD - levelW, panelY + 9, TEXT_WHITE, false);

        String rankStr = "Grade: " + rank.getDisplayName();
        int rankW = f_96547_.m_92895_(rankStr);
        g.m_280056_(f_96547_, rankStr, panelX + panelW - PAD - rankW, panelY + 21, ACCENT_ORANGE, false);

        String ptsStr = "Unspent Points: " + data.getUnspentPoints();
        int ptsW = f_96547_.m_92895_(ptsStr);
        int ptsColor = data.getUnspentPoints() > 0 ? ACCENT_GREEN : TEXT_GRAY;
        g.m_280056_(f_96547_, ptsStr, panelX + (panelW - ptsW) / 2, panelY + 40, ptsColor, false);

        g.m_280509_(panelX + PAD, panelY + HEADER_H - 6, panelX + panelW - PAD, panelY + HEADER_H - 5, BORDER_DIM);
    }

    private void renderStatRow(GuiGraphics g, int stat, int rx, int rowY, int rowW,
                               LevelingConfig cfg, PlayerLevelingData data, int mouseX, int mouseY) {
        int acc = STAT_ACCENTS[stat];
        // Hover here uses the full row width, unlike the tooltip test in the render loop, so the
        // card highlights even over the button.
        boolean hovered = isInside(mouseX, mouseY, rx, rowY, rowW, ROW_H);

        g.m_280509_(rx, rowY, rx + rowW, rowY + ROW_H, hovered ? BG_CARD_HOVER : BG_CARD);
        g.m_280509_(rx, rowY, rx + 3, rowY + ROW_H, acc);
        // Masking with 0x80FFFFFF keeps the low 24 bits of the accent and turns its 0xFF top byte
        // into 0x80.
        int border = hovered ? (acc & 0x80FFFFFF) : BORDER_DIM;
        g.m_280509_(rx, rowY, rx + rowW, rowY + 1, border);
        g.m_280509_(rx, rowY + ROW_H - 1, rx + rowW, rowY + ROW_H, border);
        g.m_280509_(rx, rowY, rx + 1, rowY + ROW_H, border);
        g.m_280509_(rx + rowW - 1, rowY, rx + rowW, rowY + ROW_H, border);

        g.m_280056_(f_96547_, LevelingConfig.STAT_NAMES[stat], rx + 8, rowY + 4, acc, false);

        int pts = data.getPoints(stat);
        int cap = cfg.getPointCap(stat);
        // atCap switches the detail text to ACCENT_ORANGE and the button label to MAX; e.g. pts 5
        // with cap 5 reads "5 / 5 pts".
        boolean atCap = pts >= cap;
        String detail = pts + " / " + cap + " pts  ·  " + LevelingFormat.gain(stat, cfg.getPerPoint(stat)) + " per pt";
        g.m_280056_(f_96547_, detail, rx + 8, rowY + 15, atCap ? ACCENT_ORANGE : TEXT_DIM, false);

        // Value comes from cfg.effectiveValue for the current points and is right-aligned 8 pixels
        // left of the button.
        String valStr = LevelingFormat.value(stat, cfg.effectiveValue(stat, pts));
        int valW = f_96547_.m_92895_(valStr);
        // Same plusX and btnY formulas as the click handler; both must change together or clicks
        // will miss the drawn button.
        int plusX = rx + rowW - PLUS_W - 6;
        g.m_280056_(f_96547_, valStr, plusX - 8 - valW, rowY + 9, TEXT_WHITE, false);

        // [+] button (inert at cap or with no points)
        boolean canAdd = canAllocate(cfg, data, stat);
        int btnY = rowY + 4;
        // Fill switches to the accent only when the button is usable and hovered; an inert button
        // keeps BG_INPUT regardless of hover.
        int btnBg = canAdd ? (isInside(mouseX, mouseY, plusX, btnY, PLUS_W, 18) ? acc : BG_INPUT) : BG_INPUT;
        g.m_280509_(plusX, btnY, plusX + PLUS_W, btnY + 18, btnBg);
        g.m_280509_(plusX, btnY, plusX + PLUS_W, btnY + 1, canAdd ? (acc & 0xCCFFFFFF) : BORDER_DIM);
        g.m_280509_(plusX, btnY + 17, plusX + PLUS_W, btnY + 18, canAdd ? (acc & 0xCCFFFFFF) : BORDER_DIM);
        g.m_280509_(plusX, btnY, plusX + 1, btnY + 18, canAdd ? (acc & 0xCCFFFFFF) : BORDER_DIM);
        g.m_280509_(plusX + PLUS_W - 1, btnY, plusX + PLUS_W, btnY + 18, canAdd ? (acc & 0xCCFFFFFF) : BORDER_DIM);
        // MAX shows at cap even with unspent points left, while a stat below cap with no points
        // still shows + but in TEXT_DIM.
        String op = atCap ? "MAX" : "+";
        int opW = f_96547_.m_92895_(op);
        g.m_280056_(f_96547_, op, plusX + (PLUS_W - opW) / 2, btnY + 5, canAdd ? TEXT_WHITE : TEXT_DIM, false);
    }

    private void renderScrollbar(GuiGraphics g, int rows) {
        int sbX = panelX + panelW - PAD + 2;
        int listY = listAreaY();
        int listH = listAreaH();
        g.m_280509_(sbX, listY, sbX + SCROLLBAR_W, listY + listH, BORDER_DIM);
        // Thumb length is the visible fraction of the content, at least 12 pixels, and its
        // position scales scrollOffset over maxScroll; e.g. listH 176 and content 300 give a
        // 103-pixel thumb, and offset 62 of 124 puts it 36 pixels down.
        float ratio = (float) listH / Math.max(1, contentH(rows));
        int thumbH = Math.max(12, (int) (listH * ratio));
        float scrollRatio = (float) scrollOffset / Math.max(1, maxScroll(rows));
        int thumbY = listY + (int) ((listH - thumbH) * scrollRatio);
        g.m_280509_(sbX, thumbY, sbX + SCROLLBAR_W, thumbY + thumbH, ACCENT_PURPLE);
    }

    private void renderFooter(GuiGraphics g, LevelingConfig cfg, PlayerLevelingData data, int mouseX, int mouseY) {
        // Buttons start 8 pixels into the FOOTER_H band; the click handler repeats this offset and
        // the button sizes.
        int footY = panelY + panelH - FOOTER_H + 8;
        boolean maxed = data.getLevel() >= cfg.getMaxLevel();
        int cost = cfg.xpCostForNextLevel(data.getLevel());
        int xp = playerXpLevels();
        // At max level the cost is still computed but ignored, since canAfford is forced false.
        boolean canAfford = !maxed && xp >= cost;

        // With XP level-up disabled only the close button is drawn, and the click handler likewise
        // ignores that area.
        if (cfg.isXpLevelUpEnabled()) {
            int luW = 170, luH = 20;
            int luX = panelX + PAD, luY = footY;
            boolean hov = canAfford && isInside(mouseX, mouseY, luX, luY, luW, luH);
            // Maxed and unaffordable both use BG_INPUT; only an affordable button shows BG_CARD,
            // turning ACCENT_GREEN under the cursor.
            int bg = maxed ? BG_INPUT : (canAfford ? (hov ? ACCENT_GREEN : BG_CARD) : BG_INPUT);
            g.m_280509_(luX, luY, luX + luW, luY + luH, bg);
            int bc = canAfford ? ACCENT_GREEN : BORDER_DIM;
            g.m_280509_(luX, luY, luX + luW, luY + 1, bc);
            g.m_280509_(luX, luY + luH - 1, luX + luW, luY + luH, bc);
            g.m_280509_(luX, luY, luX + 1, luY + luH, bc);
            g.m_280509_(luX + luW - 1, luY, luX + luW, luY + luH, bc);

            String luText = maxed ? "MAX LEVEL" : ("LEVEL UP  →  " + cost + " XP lvl  (+" + cfg.getPointsPerLevel() + " pts)");
            int textColor = maxed ? TEXT_DIM : (canAfford ? TEXT_WHITE : TEXT_GRAY);
            g.m_280056_(f_96547_, luText, luX + 8, luY + 6, textColor, false);
            if (!maxed) {
                // The XP count under the button switches to ACCENT_RED when the player falls short
                // of the cost.
                g.m_280056_(f_96547_, "You have " + xp + " XP levels", luX, luY + luH + 3, canAfford ? TEXT_GRAY : ACCENT_RED, false);
            }
        }

        int cW = 60, cH = 20;
        int cX = panelX + panelW - PAD - cW, cY = footY;
        boolean cHov = isInside(mouseX, mouseY, cX, cY, cW, cH);
        g.m_280509_(cX, cY, cX + cW, cY + cH, cHov ? ACCENT_RED : BG_CARD);
        int cBc = cHov ? ACCENT_RED : BORDER_DIM;
        g.m_280509_(cX, cY, cX + cW, cY + 1, cBc);
        g.m_280509_(cX, cY + cH - 1, cX + cW, cY + cH, cBc);
        g.m_280509_(cX, cY, cX + 1, cY + cH, cBc);
        g.m_280509_(cX + cW - 1, cY, cX + cW, cY + cH, cBc);
        g.m_280056_(f_96547_, "Close", cX + (cW - f_96547_.m_92895_("Close")) / 2, cY + 6, TEXT_WHITE, false);
    }

    // ─── Input ───────────────────────────────────────────────────────────────

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only button 0 is handled here; other buttons go straight to the superclass.
        if (button != 0) return super.m_6375_(mx, my, button);
        LevelingConfig cfg = cfg();
        PlayerLevelingData data = ClientLevelingData.get();
        int[] stats = visibleStats(cfg);

        // [+] buttons (only on the visible, unscissored portion of the list)
        int rx = panelX + PAD;
        int rowW = rowWidth(stats.length);
        int listY = listAreaY();
        int listH = listAreaH();
        // Clicks outside the list's vertical band skip the stat buttons, so a scrolled-away button
        // cannot be hit through the header or footer.
        if (my >= listY && my < listY + listH) {
            int rowY = listY - scrollOffset;
            for (int stat : stats) {
                int plusX = rx + rowW - PLUS_W - 6;
                int btnY = rowY + 4;
                // Only register clicks fully inside the visible list area.
                if (btnY >= listY && btnY + 18 <= listY + listH
                        && isInside((int) mx, (int) my, plusX, btnY, PLUS_W, 18)) {
                    if (canAllocate(cfg, data, stat)) {
                        // Action 1: spend a point on this stat.
                        LanraVanMain.NETWORK.sendToServer(new LevelingActionPacket(1, stat));
                    }
                    // A hit on an inert button is still consumed, so it never falls through to the
                    // footer checks or the superclass.
                    return true;
                }
                rowY += ROW_H + ROW_GAP;
            }
        }

        int footY = panelY + panelH - FOOTER_H + 8;
        boolean maxed = data.getLevel() >= cfg.getMaxLevel();
        int cost = cfg.xpCostForNextLevel(data.getLevel());
        // Recomputes affordability as renderFooter does, so a request is sent only when the drawn
        // button looks enabled.
        boolean canAfford = !maxed && playerXpLevels() >= cost;

        int luW = 170, luH = 20;
        int luX = panelX + PAD, luY = footY;
        if (cfg.isXpLevelUpEnabled() && canAfford && isInside((int) mx, (int) my, luX, luY, luW, luH)) {
            // Action 0: level up using XP levels.
            LanraVanMain.NETWORK.sendToServer(new LevelingActionPacket(0, 0));
            return true;
        }

        // Matches renderFooter's 60 by 20 close rectangle and is checked whether or not level-up
        // is enabled.
        int cW = 60, cX = panelX + panelW - PAD - cW, cY = footY;
        if (isInside((int) mx, (int) my, cX, cY, cW, 20)) {
            m_7379_();
            return true;
        }

        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        int rows = visibleStats(cfg()).length;
        // When nothing can scroll, the event goes to the superclass instead of being consumed.
        if (maxScroll(rows) <= 0) return super.m_6050_(mx, my, delta);
        // Each wheel unit moves 16 pixels, positive delta scrolling toward the top; e.g. offset 40
        // with delta 1 gives 24, and large deltas clamp to 0 or maxScroll.
        scrollOffset = Math.max(0, Math.min(maxScroll(rows), scrollOffset - (int) (delta * 16)));
        return true;
    }

    private static boolean isInside(int mx, int my, int x, int y, int w, int h) {
        // Half-open bounds: left and top edges count as inside, x + w and y + h do not, matching
        // the exclusive right and bottom ends of the fills.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
