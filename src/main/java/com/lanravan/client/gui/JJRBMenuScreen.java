/*
 * Draws a centred menu panel with a scrollable two-column grid of cards, each of which sends a
 * fixed command string, and a footer whose buttons export a bundle or open an import confirmation
 * screen. m_7856_ computes the panel geometry and each entry's row and column. Each m_88315_ pass
 * then positions the cards by the current scroll offset and records their on-screen rectangles and
 * visibility, which m_6375_ later reads to decide which card was clicked. Scroll state is a single
 * pixel offset kept between zero and getMaxScroll, changed by the wheel handler or by dragging the
 * scrollbar. The footer is not scrolled, and its geometry comes from helper methods shared by
 * drawing and hit testing.
 */
package com.lanravan.client.gui;

import com.lanravan.client.ClientConfigTransfer;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Two-column card-grid menu with a pinned Export/Import footer at the bottom,
 * outside the scrolling region.
 */
@OnlyIn(Dist.CLIENT)
public class JJRBMenuScreen extends Screen {

    /**
     * ARGB colours; the 0xFF high byte makes every one fully opaque.
     */
    private static final int BG_PANEL        = 0xFF12121E;
    private static final int BG_CARD         = 0xFF1A1A2E;
    private static final int BG_CARD_HOVER   = 0xFF252540;
    private static final int ACCENT_PURPLE   = 0xFF7B2FBE;
    private static final int ACCENT_GLOW     = 0xFF9333EA;
    private static final int ACCENT_CYAN     = 0xFF06B6D4;
    private static final int TEXT_WHITE      = 0xFFE8E8F0;
    private static final int TEXT_GRAY       = 0xFF8888AA;
    private static final int BORDER_DIM      = 0xFF2A2A40;
    private static final int BORDER_ACCENT   = 0xFF4A3070;

    private static final ResourceLocation TEX_CTEDITOR      = new ResourceLocation("lanravan", "textures/gui/menu/cteditor.png");
    private static final ResourceLocation TEX_CURSEDTOOL    = new ResourceLocation("lanravan", "textures/gui/menu/cursedtooleditor.png");
    private static final ResourceLocation TEX_MISC           = new ResourceLocation("lanravan", "textures/gui/menu/misc.png");
    private static final ResourceLocation TEX_PLAYEREDITOR   = new ResourceLocation("lanravan", "textures/gui/menu/playereditor.png");
    private static final ResourceLocation TEX_ENTITYEDITOR   = new ResourceLocation("lanravan", "textures/gui/menu/entityeditor.png");
    private static final ResourceLocation TEX_KENJAKU        = new ResourceLocation("lanravan", "textures/gui/menu/kenjaku.png");
    private static final ResourceLocation TEX_OVERALL        = new ResourceLocation("lanravan", "textures/gui/menu/overallsettings.png");

    /**
     * Layout sizes in pixels; with two visible rows and two columns, the grid is 2*92+8 = 192
     * pixels wide and tall.
     */
    private static final int CARD_W      = 92;
    private static final int CARD_H      = 92;
    private static final int CARD_GAP    = 8;
    private static final int ICON_SIZE   = 48;
    private static final int PANEL_PAD   = 14;
    private static final int HEADER_H    = 42;
    private static final int FOOTER_H    = 36;
    private static final int FOOTER_BTN_H = 22;
    private static final int VISIBLE_ROWS = 2;
    private static final int COLUMNS =     2;

    /**
     * Geometry fields are filled in by m_7856_. scrollOffset is a pixel offset kept within
     * 0..getMaxScroll() by every method that writes it.
     */
    private int panelX, panelY, panelW, panelH;
    private int gridOriginX, gridOriginY, viewportH;
    private double scrollOffset = 0;
    private int totalRows;
    private boolean draggingScrollbar = false;

    /**
     * row and col are set once per layout. screenX, screenY and visible are rewritten on every
     * render pass and read by the click handler, so clicks use the positions from the most recent
     * frame. Before the first frame visible is false, so no card responds.
     */
    private static class Entry {
        final String label;
        final ResourceLocation icon;
        final String command;
        int row, col;
        int screenX, screenY;
        boolean visible;
        Entry(String label, ResourceLocation icon, String command) {
            this.label = label; this.icon = icon; this.command = command;
        }
    }

    /**
     * Array order decides grid placement: index i goes to row i/2, column i%2, so the seventh
     * entry sits alone in column 0 of row 3.
     */
    private final Entry[] entries = {
            new Entry("CT Editor",    TEX_CTEDITOR,     "jjrb cteditor"),
            new Entry("Cursed Tools", TEX_CURSEDTOOL,   "jjrb cursedtooleditor"),
            new Entry("Misc",         TEX_MISC,         "jjrb misc"),
            new Entry("Player Editor",TEX_PLAYEREDITOR, "jjrb playereditor"),
            new Entry("Entity Editor",TEX_ENTITYEDITOR, "jjrb entityeditor"),
            new Entry("Kenjaku",      TEX_KENJAKU,      "jjrb kenjaku"),
            new Entry("Overall Settings", TEX_OVERALL,  "jjrb overall"),
    };

    public JJRBMenuScreen() {
        super(Component.m_237113_("Jujutsu Rebalanced"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // panelH works out to 42+192+14+36 = 284, giving a 228x284 panel placed at half the
        // leftover space of f_96543_ and f_96544_.
        panelW = 228;
        viewportH = VISIBLE_ROWS * CARD_H + (VISIBLE_ROWS - 1) * CARD_GAP;     // 192
        panelH = HEADER_H + viewportH + PANEL_PAD + FOOTER_H;
        panelX = (this.f_96543_ - panelW) / 2;
        panelY = (this.f_96544_ - panelH) / 2;

        gridOriginX = panelX + PANEL_PAD;
        gridOriginY = panelY + HEADER_H;

        for (int i = 0; i < entries.length; i++) {
            entries[i].row = i / COLUMNS;
            entries[i].col = i % COLUMNS;
        }
        // Ceiling division: (7+1)/2 = 4 rows, the last one holding one card.
        totalRows = (entries.length + COLUMNS - 1) / COLUMNS;
    }

    private double getMaxScroll() {
        // With 4 rows the content is 4*92+3*8 = 392 pixels tall, so the maximum scroll is 392-192
        // = 200. With zero rows contentH is -8 and the max clamps to 0.
        int contentH = totalRows * CARD_H + (totalRows - 1) * CARD_GAP;
        return Math.max(0, contentH - viewportH);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, BG_PANEL);
        drawBorder(graphics, panelX, panelY, panelW, panelH, BORDER_ACCENT);
        // A 2-pixel accent stripe just inside the top border.
        graphics.m_280509_(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + 3, ACCENT_PURPLE);

        String title = "JUJUTSU REBALANCED";
        int titleW = this.f_96547_.m_92895_(title);
        graphics.m_280056_(this.f_96547_, title, panelX + (panelW - titleW) / 2, panelY + 12, ACCENT_GLOW, false);

        String sub = "Have fun editing";
        int subW = this.f_96547_.m_92895_(sub);
        graphics.m_280056_(this.f_96547_, sub, panelX + (panelW - subW) / 2, panelY + 25, TEXT_GRAY, false);

        // One-pixel divider 6 pixels above the grid, under the subtitle.
        graphics.m_280509_(panelX + PANEL_PAD, panelY + HEADER_H - 6,
                panelX + panelW - PANEL_PAD, panelY + HEADER_H - 5, BORDER_DIM);

        // --- Card grid ---
        int viewportTop = gridOriginY;
        int viewportBottom = gridOriginY + viewportH;
        graphics.m_280588_(panelX, viewportTop, panelX + panelW, viewportBottom);
        for (Entry e : entries) {
            int x = gridOriginX + e.col * (CARD_W + CARD_GAP);
            // The double offset is truncated to whole pixels, so at an offset of 100 row 1 starts
            // at gridOriginY+100-100 = gridOriginY.
            int y = gridOriginY + e.row * (CARD_H + CARD_GAP) - (int) scrollOffset;
            e.screenX = x; e.screenY = y;
            // Cards entirely above or below the viewport are skipped and marked invisible so they
            // cannot be clicked; cards partly inside are still drawn.
            e.visible = (y + CARD_H > viewportTop) && (y < viewportBottom);
            if (e.visible) renderCard(graphics, e, mouseX, mouseY);
        }
        graphics.m_280618_();

        // The scrollbar is drawn only when the content overflows, which also keeps renderScrollbar
        // from dividing by a zero max.
        if (getMaxScroll() > 0) renderScrollbar(graphics, viewportTop);

        // --- Pinned Export/Import footer ---
        renderFooter(graphics, mouseX, mouseY);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    // ---------- Footer geometry ----------
    private int footerY() { return panelY + panelH - FOOTER_BTN_H - 10; }
    /**
     * (228-28-8)/2 = 96 pixels per button, so Export spans panelX+14..110 and Import spans
     * panelX+118..214, ending at the right padding.
     */
    private int footerBtnW() { return (panelW - PANEL_PAD * 2 - 8) / 2; } // two buttons with 8px gap
    private int exportX() { return panelX + PANEL_PAD; }
    private int importX() { return panelX + PANEL_PAD + footerBtnW() + 8; }

    private void renderFooter(GuiGraphics g, int mouseX, int mouseY) {
        // footerY is panelY+284-22-10 = panelY+252, below the viewport's bottom at panelY+234, so
        // the footer never overlaps the grid.
        int y = footerY();
        int w = footerBtnW();

        // Divider above footer
        int divY = y - 8;
        g.m_280509_(panelX + PANEL_PAD, divY, panelX + panelW - PANEL_PAD, divY + 1, BORDER_DIM);

        renderFooterButton(g, exportX(), y, w, "Export", ACCENT_CYAN,   true,  mouseX, mouseY);
        renderFooterButton(g, importX(), y, w, "Import", ACCENT_GLOW,   false, mouseX, mouseY);
    }

    /**
     * Footer button with a direction-specific arrow glyph drawn from filled rectangles.
     *   - Export → upward arrow
     *   - Import → downward arrow
     */
    private void renderFooterButton(GuiGraphics g, int x, int y, int w,
                                    String label, int accent, boolean exportDir,
                                    int mx, int my) {
        // Hover uses half-open bounds, the same as the click test in m_6375_.
        boolean hover = mx >= x && mx < x + w && my >= y && my < y + FOOTER_BTN_H;

        g.m_280509_(x, y, x + w, y + FOOTER_BTN_H, hover ? BG_CARD_HOVER : BG_CARD);
        g.m_280509_(x, y, x + 3, y + FOOTER_BTN_H, accent);
        drawBorder(g, x, y, w, FOOTER_BTN_H, hover ? accent : BORDER_DIM);

        // Measure icon group (7px glyph + 6px gap + label width)
        int textW = this.f_96547_.m_92895_(label);
        // The glyph and label are centred together in the area right of the 3-pixel accent stripe;
        // with w=96 and a 30-pixel label, groupW is 43 and gx is x+3+(93-43)/2 = x+28.
        int groupW = 7 + 6 + textW;
        int gx = x + 3 + (w - 3 - groupW) / 2;

        // Arrow glyph, 7px wide and 8px tall
        int iconCx = gx + 3;
        int iconY  = y + 7;
        drawDirArrow(g, iconCx, iconY, hover ? accent : 0xFFBBBBD0, exportDir);

        int textX = gx + 7 + 6;
        int textY = y + 7;
        g.m_280056_(this.f_96547_, label, textX, textY, hover ? TEXT_WHITE : 0xFFBBBBD0, false);

        if (hover) {
            int uW = textW + 4;
            g.m_280509_(textX - 2, textY + 11, textX - 2 + uW, textY + 12, ACCENT_CYAN);
        }
    }

    /** Draw a 7px-wide, 8px-tall arrow made of rectangles. */
    private void drawDirArrow(GuiGraphics g, int cx, int y, int color, boolean up) {
        // Up arrow: head rows 1, 3, 5 and 7 pixels wide at y..y+3, then a 3-pixel stem at
        // y+4..y+7, 8 rows in total.
        if (up) {
            // Triangular head, widening by one pixel on each side per row
            for (int i = 0; i < 4; i++) {
                g.m_280509_(cx - i,   y + i,   cx + i + 1, y + i + 1, color);
            }
            // Stem below the head
            g.m_280509_(cx - 1, y + 4, cx + 2, y + 8, color);
        } else {
            // Stem on top, then a narrowing head below
            g.m_280509_(cx - 1, y, cx + 2, y + 4, color);
            // Down arrow mirrors it: stem at y..y+3, then head rows 7, 5, 3 and 1 pixels wide at
            // y+4..y+7.
            for (int i = 0; i < 4; i++) {
                int half = 3 - i;
                g.m_280509_(cx - half, y + 4 + i, cx + half + 1, y + 4 + i + 1, color);
            }
        }
    }

    private void renderScrollbar(GuiGraphics graphics, int viewportTop) {
        // A 3-pixel track 6 pixels in from the panel's right edge, level with the viewport.
        int sbX = panelX + panelW - 6;
        int sbY = viewportTop;
        int sbH = viewportH;
        graphics.m_280509_(sbX, sbY, sbX + 3, sbY + sbH, BORDER_DIM);

        double max = getMaxScroll();
        int contentH = totalRows * CARD_H + (totalRows - 1) * CARD_GAP;
        float ratio = (float) viewportH / contentH;
        // The thumb scales with the visible fraction but never drops below 10 pixels: 192*192/392
        // gives 94.
        int thumbH = Math.max(10, (int) (sbH * ratio));
        float scrollRatio = (float)(scrollOffset / max);
        // At an offset of 100 out of 200, the thumb top sits at sbY+(192-94)*0.5 = sbY+49.
        int thumbY = sbY + (int) ((sbH - thumbH) * scrollRatio);
        graphics.m_280509_(sbX, thumbY, sbX + 3, thumbY + thumbH, ACCENT_PURPLE);
    }

    private void renderCard(GuiGraphics graphics, Entry e, int mouseX, int mouseY) {
        // The viewport bounds are part of the test, so a card partly scrolled out reacts only
        // where it shows inside the grid area.
        boolean hovered = mouseX >= e.screenX && mouseX < e.screenX + CARD_W
                    && mouseY >= e.screenY && mouseY < e.screenY + CARD_H
                    && mouseY >= gridOriginY && mouseY < gridOriginY + viewportH;

        int bg = hovered ? BG_CARD_HOVER : BG_CARD;
        int border = hovered ? ACCENT_GLOW : BORDER_DIM;

        graphics.m_280509_(e.screenX, e.screenY, e.screenX + CARD_W, e.screenY + CARD_H, bg);
        drawBorder(graphics, e.screenX, e.screenY, CARD_W, CARD_H, border);

        // The icon is centred horizontally ((92-48)/2 = 22) and fills rows 14..61 of the card,
        // above the label 16 pixels from the bottom.
        int iconX = e.screenX + (CARD_W - ICON_SIZE) / 2;
        int iconY = e.screenY + 14;
        // Blending lets the icon's alpha show, and the shader colour is reset to opaque white so
        // the icon is not tinted by earlier draws.
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        graphics.m_280163_(e.icon, iconX, iconY, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
        RenderSystem.disableBlend();

        int labelW = this.f_96547_.m_92895_(e.label);
        int labelX = e.screenX + (CARD_W - labelW) / 2;
        int labelY = e.screenY + CARD_H - 16;
        graphics.m_280056_(this.f_96547_, e.label, labelX, labelY, hovered ? TEXT_WHITE : 0xFFBBBBD0, false);

        if (hovered) {
            int underW = labelW + 6;
            int underX = e.screenX + (CARD_W - underW) / 2;
            graphics.m_280509_(underX, labelY + 10, underX + underW, labelY + 11, ACCENT_CYAN);
        }
    }

    /**
     * All four one-pixel lines lie inside the w by h rectangle, so a border never grows the drawn
     * area.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here. The order is footer, then scrollbar, then cards, and the
        // first match returns true; anything else falls through to the base class.
        if (button == 0) {
            // Footer buttons are pinned (not scrolled)
            int fy = footerY();
            int fw = footerBtnW();
            if (mouseY >= fy && mouseY < fy + FOOTER_BTN_H) {
                if (mouseX >= exportX() && mouseX < exportX() + fw) {
                    // Export runs immediately, without confirmation.
                    ClientConfigTransfer.exportBundle();
                    return true;
                }
                if (mouseX >= importX() && mouseX < importX() + fw) {
                    // Import opens a confirmation screen first.
                    Minecraft.m_91087_().m_91152_(new ImportConfirmScreen(this));
                    return true;
                }
            }

            if (getMaxScroll() > 0) {
                // The grab zone runs 2 pixels left and 2 right of the 3-pixel track,
                // panelX+220..227, and is limited to the viewport's height.
                int sbX = panelX + panelW - 6;
                if (mouseX >= sbX - 2 && mouseX <= sbX + 5 && mouseY >= gridOriginY && mouseY < gridOriginY + viewportH) {
                    draggingScrollbar = true;
                    // Jumps the offset to the pointer at once, so a click on the track moves the
                    // view even without dragging.
                    updateScrollFromMouse(mouseY);
                    return true;
                }
            }
            for (Entry e : entries) {
                // Uses the rectangles stored by the last render pass, so only cards drawn in that
                // frame can be hit.
                if (!e.visible) continue;
                if (mouseX >= e.screenX && mouseX < e.screenX + CARD_W
                 && mouseY >= e.screenY && mouseY < e.screenY + CARD_H
                 && mouseY >= gridOriginY && mouseY < gridOriginY + viewportH) {
                    runCommand(e.command);
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Keeps following the pointer while the flag set in m_6375_ is on, even if the pointer
        // leaves the track.
        if (draggingScrollbar && button == 0) { updateScrollFromMouse(mouseY); return true; }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Clears the drag flag so later m_7979_ calls stop moving the scroll.
        if (draggingScrollbar && button == 0) { draggingScrollbar = false; return true; }
        return super.m_6348_(mouseX, mouseY, button);
    }

    private void updateScrollFromMouse(double mouseY) {
        double max = getMaxScroll();
        if (max <= 0) { scrollOffset = 0; return; }
        // Maps the pointer's height in the viewport straight to an offset: halfway down (96 of
        // 192) gives 100 of a 200 max. Positions outside the viewport clamp to 0 or max.
        float relativeY = (float)(mouseY - gridOriginY) / viewportH;
        relativeY = Math.max(0, Math.min(1, relativeY));
        scrollOffset = relativeY * max;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        double max = getMaxScroll();
        // Still returns true with nothing to scroll, so the base class never sees the event.
        if (max <= 0) return true;
        // Each unit of delta moves 24 pixels, and positive delta lowers the offset; the result is
        // clamped to 0..max.
        scrollOffset = Math.max(0, Math.min(max, scrollOffset - delta * 24.0));
        return true;
    }

    private void runCommand(String command) {
        Minecraft mc = Minecraft.m_91087_();
        // Sends the command through f_108617_ only when both it and f_91074_ exist; otherwise the
        // click does nothing.
        if (mc.f_91074_ != null && mc.f_91074_.f_108617_ != null) {
            mc.f_91074_.f_108617_.m_246623_(command);
        }
    }

    @Override
    public boolean m_7043_() { return false; }
}
