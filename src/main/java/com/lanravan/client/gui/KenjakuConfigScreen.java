/*
 * Lets the player edit a per-technique weight map, keyed by technique number, and either save it
 * or leave without saving. On setup the screen copies weights from KenjakuConfigManager and builds
 * a sorted list of the non-zero, preferred techniques, which the search box narrows into
 * filteredCts. Edits happen in the local weights map, and the weight box always shows the selected
 * row's entry. Every path that changes the selection first commits the typed weight through
 * commitSelectedWeight and stops on invalid input. Only save writes the map back, both to the
 * local config and to the server, and then returns to the parent screen.
 */
package com.lanravan.client.gui;

import com.lanravan.LanraVanMain;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;
import com.lanravan.data.KenjakuConfig;
import com.lanravan.data.KenjakuConfigManager;
import com.lanravan.network.SaveKenjakuConfigPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class KenjakuConfigScreen extends Screen {
    private static final int BG_DARK = 0xFF0A0A12;
    private static final int BG_PANEL = 0xFF12121E;
    private static final int BG_CARD = 0xFF1A1A2E;
    private static final int BG_CARD_HOVER = 0xFF252540;

    private static final int ACCENT_PURPLE = 0xFF7B2FBE;
    private static final int ACCENT_GLOW = 0xFF9333EA;
    private static final int ACCENT_GREEN = 0xFF22C55E;
    private static final int ACCENT_RED = 0xFFEF4444;
    private static final int ACCENT_CYAN = 0xFF06B6D4;

    private static final int TEXT_WHITE = 0xFFE8E8F0;
    private static final int TEXT_GRAY = 0xFF8888AA;
    private static final int TEXT_DIM = 0xFF555570;

    private static final int BORDER_DIM = 0xFF2A2A40;
    private static final int BORDER_ACCENT = 0xFF4A3070;

    private static final ResourceLocation TEX_KENJAKU = new ResourceLocation(
            "lanravan", "textures/gui/menu/kenjaku.png");

    /**
     * Rows repeat every ROW_H + ROW_GAP = 31 pixels; drawing, hit testing and the visible-row
     * count all use this pitch.
     */
    private static final int ROW_H = 28;
    private static final int ROW_GAP = 3;

    /**
     * The screen shown again by back(), whether the user saves or leaves.
     */
    private final Screen parent;
    /**
     * A working copy that is written to the config only in save(). A technique without an entry is
     * shown as weight 0.
     */
    private final Map<Integer, Double> weights = new LinkedHashMap<>();

    private EditBox searchBox;
    private EditBox weightBox;
    private List<CTData> allCts = new ArrayList<>();
    /**
     * scrollOffset indexes into this list, so every change to it must reset or clamp the offset.
     */
    private List<CTData> filteredCts = new ArrayList<>();
    private CTData selected;

    private int panelX, panelY, panelW, panelH;
    private int listY, listH, visibleRows;
    private int scrollOffset = 0;
    private boolean draggingScrollbar;
    /**
     * An empty string means no message is drawn. It is set and cleared only by
     * commitSelectedWeight.
     */
    private String error = "";

    public KenjakuConfigScreen(Screen parent) {
        super(Component.m_237113_("Kenjaku"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Reloading from the config discards any unsaved edits each time this setup runs.
        weights.clear();
        KenjakuConfig config = KenjakuConfigManager.getConfig();
        KenjakuConfigManager.ensureKnownTechniqueWeights(config);
        weights.putAll(config.getCtWeights());

        allCts = CTConfigManager.getAll().stream()
                .filter(ct -> ct.getTechniqueNumber() != 0)
                .filter(KenjakuConfigManager::isPreferredTechnique)
                .sorted(Comparator.comparingInt(CTData::getTechniqueNumber))
                .collect(Collectors.toCollection(ArrayList::new));
        filteredCts = new ArrayList<>(allCts);
        // An existing selection is kept, so a second run of this method does not jump back to the
        // first row.
        if (selected == null && !filteredCts.isEmpty()) {
            selected = filteredCts.get(0);
        }

        // The panel is capped at 600x430 and otherwise leaves a margin of 14 pixels at each side
        // and 12 at top and bottom; for example, a screen 400 wide gives panelW 372 and panelX 14.
        panelW = Math.min(600, f_96543_ - 28);
        panelH = Math.min(430, f_96544_ - 24);
        panelX = (f_96543_ - panelW) / 2;
        panelY = (f_96544_ - panelH) / 2;

        // Placed 4 and 3 pixels inside the 82x22 frame that renderSelectedControls draws at panelX
        // + 180, panelY + 88.
        weightBox = new EditBox(this.f_96547_, panelX + 184, panelY + 91, 74, 16, Component.m_237113_(""));
        weightBox.m_94199_(12);
        weightBox.m_94182_(false);
        weightBox.m_94202_(TEXT_WHITE);
        m_142416_(weightBox);
        syncSelectedWeightBox();

        searchBox = new EditBox(this.f_96547_, panelX + 12, panelY + 120, panelW - 24, 16, Component.m_237113_("Search..."));
        searchBox.m_94199_(50);
        searchBox.m_94182_(false);
        searchBox.m_94202_(TEXT_WHITE);
        searchBox.m_94167_("Search CT ID/name...");
        searchBox.m_94151_(this::onSearchChanged);
        m_142416_(searchBox);

        listY = panelY + 154;
        // With panelH 430 this gives listH 236 and 236 / 31 = 7 visible rows. The max keeps at
        // least one row when the panel is very short.
        listH = panelH - 194;
        visibleRows = Math.max(1, listH / (ROW_H + ROW_GAP));

        int btnY = panelY + panelH - 28;
        m_142416_(Button.m_253074_(Component.m_237113_("Save"), b -> save())
                .m_252987_(panelX + 12, btnY, 64, 18)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Reset CT"), b -> resetSelected())
                .m_252987_(panelX + 82, btnY, 78, 18)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Reset All"), b -> resetAll())
                .m_252987_(panelX + 166, btnY, 78, 18)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> back())
                .m_252987_(panelX + panelW - 58, btnY, 46, 18)
                .m_253136_());
    }

    private void onSearchChanged(String value) {
        if (searchBox != null) {
            // The hint text is cleared while the box has text and restored when it is emptied.
            searchBox.m_94167_(value.isEmpty() ? "Search CT ID/name..." : "");
        }
        String search = value.toLowerCase(Locale.ROOT);
        // Matching ignores case and is a substring test on either the name or the number, so "1"
        // matches techniques 1, 10 and 12. An empty search keeps every technique.
        filteredCts = allCts.stream()
                .filter(ct -> search.isEmpty()
                        || ct.getName().toLowerCase(Locale.ROOT).contains(search)
                        || String.valueOf(ct.getTechniqueNumber()).contains(search))
                .collect(Collectors.toCollection(ArrayList::new));
        scrollOffset = 0;
        // The selection is kept when it still matches. Otherwise the typed weight is committed and
        // it moves to the first match, or to null when nothing matches, and the weight box
        // follows. An invalid weight keeps the selection and shows the error.
        if (!filteredCts.contains(selected) && commitSelectedWeight()) {
            selected = filteredCts.isEmpty() ? null : filteredCts.get(0);
            syncSelectedWeightBox();
        }
    }

    private void save() {
        if (!commitSelectedWeight()) return;
        // The map is written into a copy first. Then one JSON string is used both to replace the
        // local config and to build the packet, so client and server get identical data.
        KenjakuConfig config = KenjakuConfigManager.copyConfig();
        config.getCtWeights().clear();
        config.getCtWeights().putAll(weights);
        KenjakuConfigManager.ensureKnownTechniqueWeights(config);
        String json = KenjakuConfigManager.serializeToJson(config);
        KenjakuConfigManager.replaceConfigFromJson(json);
        LanraVanMain.NETWORK.sendToServer(new SaveKenjakuConfigPacket(json));
        back();
    }

    /**
     * Returns true when there is nothing to commit (no selection or no box yet). Otherwise it
     * stores the trimmed, parsed value. For example, " 2.5 " stores 2.5, "-1" and "NaN" fail the
     * range check, and "abc" fails the parse.
     */
    private boolean commitSelectedWeight() {
        if (selected == null || weightBox == null) return true;
        try {
            double weight = Double.parseDouble(weightBox.m_94155_().trim());
            if (!Double.isFinite(weight) || weight < 0) {
                error = "Weight must be >= 0";
                return false;
            }
            weights.put(selected.getTechniqueNumber(), weight);
            error = "";
            return true;
        } catch (NumberFormatException e) {
            error = "Invalid weight";
            return false;
        }
    }

    private void resetSelected() {
        if (selected == null) return;
        // This overwrites the typed text in the box and leaves any old error message in place.
        weights.put(selected.getTechniqueNumber(), KenjakuConfigManager.defaultWeightFor(selected));
        syncSelectedWeightBox();
    }

    private void resetAll() {
        KenjakuConfig defaults = KenjakuConfigManager.defaultConfig();
        weights.clear();
        // Any entry that is not in the defaults is dropped, and its row then shows 0.
        weights.putAll(defaults.getCtWeights());
        syncSelectedWeightBox();
    }

    private void back() {
        Minecraft.m_91087_().m_91152_(this.parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTicks) {
        // Drawing order matters. Backgrounds and frames come first and super is called last, so
        // the edit boxes and buttons appear on top of the frames under them.
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, BG_DARK);
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, BG_PANEL);
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + 2, ACCENT_CYAN);
        renderBorder(g, panelX, panelY, panelW, panelH, BORDER_ACCENT);

        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        g.m_280163_(TEX_KENJAKU, panelX + 16, panelY + 14, 0, 0, 48, 48, 48, 48);
        RenderSystem.disableBlend();

        g.m_280056_(this.f_96547_, "KENJAKU", panelX + 74, panelY + 16, ACCENT_GLOW, false);
        g.m_280056_(this.f_96547_, "Body Swap Target Priority", panelX + 74, panelY + 30, TEXT_WHITE, false);
        g.m_280056_(this.f_96547_, "Preferred CT weights", panelX + 74, panelY + 44, TEXT_DIM, false);

        renderGradePriority(g);
        renderSelectedControls(g);

        g.m_280509_(panelX + 10, panelY + 116, panelX + panelW - 10, panelY + 140, BG_CARD);
        renderBorder(g, panelX + 10, panelY + 116, panelW - 20, 24, BORDER_DIM);
        // The column labels sit 12 pixels above the first row.
        int headerY = listY - 12;
        g.m_280056_(this.f_96547_, "CT ID", panelX + 20, headerY, TEXT_DIM, false);
        g.m_280056_(this.f_96547_, "Name", panelX + 76, headerY, TEXT_DIM, false);
        g.m_280056_(this.f_96547_, "Weight", panelX + panelW - 72, headerY, TEXT_DIM, false);

        renderRows(g, mx, my);
        if (filteredCts.size() > visibleRows) {
            renderScrollbar(g);
        }

        if (!error.isEmpty()) {
            // Drawn just right of the Reset All button, which ends at panelX + 244.
            g.m_280056_(this.f_96547_, error, panelX + 250, panelY + panelH - 24, ACCENT_RED, false);
        }

        super.m_88315_(g, mx, my, partialTicks);
    }

    /**
     * Draws fixed text only and reads no state.
     */
    private void renderGradePriority(GuiGraphics g) {
        int y = panelY + 64;
        g.m_280056_(this.f_96547_, "Player Grade", panelX + 12, y + 5, TEXT_GRAY, false);
        g.m_280056_(this.f_96547_, "Special", panelX + 94, y + 5, ACCENT_GREEN, false);
        g.m_280056_(this.f_96547_, ">", panelX + 142, y + 5, TEXT_DIM, false);
        g.m_280056_(this.f_96547_, "Grade 1", panelX + 158, y + 5, ACCENT_CYAN, false);
        g.m_280056_(this.f_96547_, ">", panelX + 210, y + 5, TEXT_DIM, false);
        g.m_280056_(this.f_96547_, "Semi 1", panelX + 226, y + 5, ACCENT_CYAN, false);
        g.m_280056_(this.f_96547_, ">", panelX + 274, y + 5, TEXT_DIM, false);
        g.m_280056_(this.f_96547_, "Grade 2", panelX + 290, y + 5, TEXT_GRAY, false);
        g.m_280056_(this.f_96547_, ">", panelX + 342, y + 5, TEXT_DIM, false);
        g.m_280056_(this.f_96547_, "Semi 2", panelX + 358, y + 5, TEXT_GRAY, false);
        g.m_280056_(this.f_96547_, ">", panelX + 406, y + 5, TEXT_DIM, false);
        g.m_280056_(this.f_96547_, "Grade 3", panelX + 422, y + 5, TEXT_GRAY, false);
        g.m_280056_(this.f_96547_, ">", panelX + 474, y + 5, TEXT_DIM, false);
        g.m_280056_(this.f_96547_, "Grade 4", panelX + 490, y + 5, TEXT_GRAY, false);
    }

    private void renderSelectedControls(GuiGraphics g) {
        int y = panelY + 88;
        g.m_280056_(this.f_96547_, "CT ID", panelX + 12, y + 7, TEXT_GRAY, false);
        drawInputFrame(g, panelX + 56, y, 58, 22);
        // Shows "-" when the search leaves nothing selected.
        String id = selected == null ? "-" : "#" + selected.getTechniqueNumber();
        g.m_280056_(this.f_96547_, id, panelX + 64, y + 7, ACCENT_CYAN, false);

        g.m_280056_(this.f_96547_, "Weight", panelX + 132, y + 7, TEXT_GRAY, false);
        drawInputFrame(g, panelX + 180, y, 82, 22);

        g.m_280056_(this.f_96547_, "Higher = better", panelX + 278, y + 7, TEXT_DIM, false);
    }

    private void renderRows(GuiGraphics g, int mx, int my) {
        // When scrollOffset is past the list end, the count is zero or negative and the loop draws
        // nothing.
        int visible = Math.min(visibleRows, filteredCts.size() - scrollOffset);
        for (int i = 0; i < visible; i++) {
            int idx = scrollOffset + i;
            if (idx < 0 || idx >= filteredCts.size()) continue;
            CTData ct = filteredCts.get(idx);
            int y = listY + i * (ROW_H + ROW_GAP);
            int x = panelX + 10;
            int w = panelW - 20;
            // Compared by identity, so only the exact object held in selected is highlighted.
            boolean selectedRow = ct == selected;
            boolean hovered = mx >= x && mx < x + w && my >= y && my < y + ROW_H;
            int bg = selectedRow ? 0xFF202848 : (hovered ? BG_CARD_HOVER : BG_CARD);
            int border = selectedRow ? ACCENT_CYAN : (hovered ? ACCENT_PURPLE : BORDER_DIM);

            g.m_280509_(x, y, x + w, y + ROW_H, bg);
            renderBorder(g, x, y, w, ROW_H, border);
            g.m_280509_(x, y, x + 3, y + ROW_H, selectedRow ? ACCENT_CYAN : ACCENT_PURPLE);

            String id = String.valueOf(ct.getTechniqueNumber());
            g.m_280056_(this.f_96547_, id, x + 10, y + 10, ACCENT_CYAN, false);
            g.m_280056_(this.f_96547_, trimToWidth(ct.getName(), 250), x + 66, y + 10, TEXT_WHITE, false);
            String weight = formatNum(weights.getOrDefault(ct.getTechniqueNumber(), 0D));
            // Right-aligned by subtracting the text width, so weights of different lengths all end
            // 18 pixels from the row edge.
            g.m_280056_(this.f_96547_, weight, x + w - this.f_96547_.m_92895_(weight) - 18, y + 10,
                    selectedRow ? ACCENT_GREEN : TEXT_GRAY, false);
        }
    }

    /**
     * Removes one character at a time until the text plus "..." fits. If no prefix fits, the
     * result is just "...".
     */
    private String trimToWidth(String value, int maxWidth) {
        if (this.f_96547_.m_92895_(value) <= maxWidth) return value;
        String text = value;
        while (!text.isEmpty() && this.f_96547_.m_92895_(text + "...") > maxWidth) {
            text = text.substring(0, text.length() - 1);
        }
        return text + "...";
    }

    private void renderScrollbar(GuiGraphics g) {
        int sbX = panelX + panelW - 7;
        g.m_280509_(sbX, listY, sbX + 3, listY + listH, BORDER_DIM);
        int total = filteredCts.size();
        // The thumb height is proportional to the visible fraction, with a minimum of 10. For
        // example, listH 236, 7 rows and 20 items give 82. Callers only draw this when total >
        // visibleRows, so total is never zero here.
        int thumbH = Math.max(10, (int) (listH * ((float) visibleRows / total)));
        // The offset runs from 0 to total - visibleRows. With 20 items and 7 rows, offset 13 puts
        // the thumb at the bottom, at listY + 154.
        float scrollRatio = (float) scrollOffset / Math.max(1, total - visibleRows);
        int thumbY = listY + (int) ((listH - thumbH) * scrollRatio);
        g.m_280509_(sbX, thumbY, sbX + 3, thumbY + thumbH, ACCENT_CYAN);
    }

    private void drawInputFrame(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, BG_CARD);
        renderBorder(g, x, y, w, h, BORDER_DIM);
    }

    private void renderBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        if (button == 0) {
            if (filteredCts.size() > visibleRows) {
                int sbX = panelX + panelW - 7;
                // The hit area extends 2 pixels past each side of the 3-pixel track, which makes
                // it easier to grab.
                if (mx >= sbX - 2 && mx <= sbX + 5 && my >= listY && my < listY + listH) {
                    draggingScrollbar = true;
                    updateScrollFromMouse(my);
                    return true;
                }
            }
            int visible = Math.min(visibleRows, filteredCts.size() - scrollOffset);
            for (int i = 0; i < visible; i++) {
                int idx = scrollOffset + i;
                int y = listY + i * (ROW_H + ROW_GAP);
                if (mx >= panelX + 10 && mx < panelX + panelW - 10 && my >= y && my < y + ROW_H) {
                    // An invalid typed weight keeps the current row, and the click is still
                    // consumed so nothing else reacts to it.
                    if (!commitSelectedWeight()) return true;
                    selected = filteredCts.get(idx);
                    syncSelectedWeightBox();
                    return true;
                }
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // Continues a drag that started on the scrollbar in m_6375_, until m_6348_ clears the
        // flag.
        if (draggingScrollbar && button == 0) {
            updateScrollFromMouse(my);
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        if (draggingScrollbar && button == 0) {
            draggingScrollbar = false;
            return true;
        }
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        int maxScroll = Math.max(0, filteredCts.size() - visibleRows);
        // The cast truncates, so a delta of 1 moves one row and a fractional delta below 1 moves
        // nothing. The result is clamped to the valid range.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) delta));
        return true;
    }

    private void updateScrollFromMouse(double mouseY) {
        int maxScroll = Math.max(0, filteredCts.size() - visibleRows);
        float relativeY = (float) (mouseY - listY) / listH;
        relativeY = Math.max(0.0f, Math.min(1.0f, relativeY));
        // Maps the mouse position linearly onto the scroll range. For example, with maxScroll 13,
        // the middle of the list gives round(6.5) = 7.
        scrollOffset = Math.round(relativeY * maxScroll);
    }

    private void syncSelectedWeightBox() {
        // Returns quietly if called before the box exists.
        if (weightBox == null) return;
        if (selected == null) {
            weightBox.m_94144_("");
        } else {
            weightBox.m_94144_(formatNum(weights.getOrDefault(selected.getTechniqueNumber(), 0D)));
        }
    }

    private static String formatNum(double v) {
        // Whole numbers print without a decimal point, so 3.0 becomes "3". Infinity skips this
        // branch and is printed by the format below.
        if (v == Math.floor(v) && !Double.isInfinite(v)) {
            return String.valueOf((long) v);
        }
        // Other values are rounded to three places, then trailing zeros and a bare point are
        // removed. For example, 2.5 becomes "2.500", then "2.5", and 0.0004 becomes "0.000", then
        // "0".
        String text = String.format(Locale.ROOT, "%.3f", v);
        while (text.contains(".") && text.endsWith("0")) {
            text = text.substring(0, text.length() - 1);
        }
        if (text.endsWith(".")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // One key leaves without saving. The other runs save(), which stays on this screen when
        // the typed weight is invalid.
        if (keyCode == 256) {
            back();
            return true;
        }
        if (keyCode == 257) {
            save();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
