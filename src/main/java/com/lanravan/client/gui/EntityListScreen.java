/*
 * Shows a centered panel listing every EntityDefaults entry as a card with its effective HP and
 * damage multiplier, narrowed by a text search and a damage-category choice. m_7856_ builds a
 * sorted copy of all entries, sizes the panel and card area, and registers the search box and
 * buttons; applyFilter rebuilds filteredEntities and resets scrollOffset whenever the search text
 * or category changes. Rendering, clicking, dragging and wheel scrolling all share scrollOffset,
 * maxVisibleCards and the same card geometry, so the card drawn in row i is the one a click in row
 * i opens. Clicking a card opens an EntityEditScreen with this screen as its parent; Reset All
 * sends one SaveEntityPacket with default values for each entity that has an override.
 */
package com.lanravan.client.gui;

import com.lanravan.LanraVanMain;
import com.lanravan.data.EntityConfigManager;
import com.lanravan.data.EntityDefaults;
import com.lanravan.network.SaveEntityPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * A scrollable list of all JJC entities.
 * Each entry shows the entity name, current effective HP/Atk, and an
 * "Edit" button that opens {@link EntityEditScreen}.
 * <p>
 * Features scroll via mouse wheel and a scrollbar,
 * plus a search bar to filter by name or id and category filter buttons.
 */
@OnlyIn(Dist.CLIENT)
public class EntityListScreen extends Screen {

    // ── Color palette ──────────────────────────────────────────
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


    /**
     * Screen that m_7379_ hands back to; null when built with the no-argument constructor.
     */
    private final Screen parent;

    private EditBox searchBox;
    /**
     * Sorted copy made in m_7856_; filteredEntities is a subset in the same order, and every row
     * index used for drawing or clicking refers to filteredEntities.
     */
    private java.util.List<EntityDefaults> allEntities;
    private java.util.List<EntityDefaults> filteredEntities;

    // Scrolling
    private int scrollOffset = 0;
    /**
     * Geometry computed once in m_7856_ and read by rendering, hit testing and scrolling; a resize
     * re-runs m_7856_ and recomputes it.
     */
    private int panelX, panelY, panelW, panelH;
    private int cardAreaY, cardAreaH;
    private int maxVisibleCards;
    /**
     * Each row takes CARD_HEIGHT + CARD_GAP = 48 pixels of vertical space.
     */
    private static final int CARD_HEIGHT = 44;
    private static final int CARD_GAP = 4;

    // Scrollbar dragging
    private boolean draggingScrollbar = false;

    // Config version tracking
    private int lastConfigVersion = -1;

    // Category filter
    private int categoryFilter = 0; // 0 = All, 1 = Direct, 2 = Technique

    /**
     * Leaves parent null, so m_7379_ falls back to the super behaviour.
     */
    public EntityListScreen() {
        this(null);
    }

    public EntityListScreen(Screen parent) {
        super(Component.m_237113_("Entity Editor"));
        this.parent = parent;
    }

    /**
     * Called by the Close button; with a parent set, control returns to that screen instead of the
     * default close.
     */
    @Override
    public void m_7379_() {
        if (parent != null) {
            f_96541_.m_91152_(parent);
        } else {
            super.m_7379_();
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Sorting a new ArrayList leaves the order of the list returned by getAll untouched.
        allEntities = new ArrayList<>(EntityDefaults.getAll());
        // Case-insensitive by display name; List.sort is stable, so names that compare equal keep
        // their getAll order.
        allEntities.sort(Comparator.comparing(EntityDefaults::getDisplayName, String.CASE_INSENSITIVE_ORDER));
        filteredEntities = new ArrayList<>(allEntities);

        // Records the config version at the time the list is built.
        lastConfigVersion = EntityConfigManager.getConfigVersion();

        // Panel dimensions
        panelW = Math.min(440, f_96543_ - 40);
        panelH = Math.min(f_96544_ - 30, 380);
        panelX = (f_96543_ - panelW) / 2;
        panelY = (f_96544_ - panelH) / 2;

        // Search box
        searchBox = new EditBox(f_96547_, panelX + 12, panelY + 38, panelW - 24, 16, Component.m_237113_("Search..."));
        searchBox.m_94199_(50);
        searchBox.m_94182_(false);
        searchBox.m_94202_(TEXT_WHITE);
        searchBox.m_94151_(this::onSearchChanged);
        searchBox.m_94167_("Search entities...");
        m_142416_(searchBox);
        // Runs after searchBox is assigned so the filter reads the new box; categoryFilter is not
        // reset here, so a chosen category survives a re-run of this method.
        applyFilter();

        // Category filter buttons
        int filterY = panelY + 62;
        // The three buttons sit at x offsets 12, 76 and 152, each starting 6 px after the previous
        // one ends.
        m_142416_(Button.m_253074_(Component.m_237113_("All"), b -> setCategoryFilter(0))
                .m_252987_(panelX + 12, filterY, 58, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Direct"), b -> setCategoryFilter(1))
                .m_252987_(panelX + 76, filterY, 70, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Technique"), b -> setCategoryFilter(2))
                .m_252987_(panelX + 152, filterY, 84, 18).m_253136_());

        // List area
        cardAreaY = panelY + 88;
        // The card area starts below the filter row and leaves 40 px at the bottom for the button
        // row; with panelH 380 this gives 252 px and 252 / 48 = 5 visible cards, with panelH 210
        // only 82 px and 1 card.
        cardAreaH = panelH - 88 - 40;
        maxVisibleCards = cardAreaH / (CARD_HEIGHT + CARD_GAP);

        // Bottom buttons
        int btnY = panelY + panelH - 28;
        // Walks the full entity list, not the filtered one, and sends a packet only for entities
        // with an override, so filters do not limit what gets reset; cards update as soon as
        // EntityConfigManager reports the change, because they query it every frame.
        m_142416_(Button.m_253074_(Component.m_237113_("Reset All"), b -> {
            for (EntityDefaults ed : EntityDefaults.getAll()) {
                if (EntityConfigManager.hasOverride(ed.getEntityId())) {
                    LanraVanMain.NETWORK.sendToServer(
                            new SaveEntityPacket(ed.getEntityId(), ed.getDefaultMaxHealth(), ed.getDefaultDamageMultiplier(), true));
                }
            }
        }).m_252987_(panelX + 12, btnY, 80, 18).m_253136_());

        // Right-aligned with a 12 px margin, mirroring the left margin of Reset All.
        m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
                .m_252987_(panelX + panelW - 62, btnY, 50, 18).m_253136_());
    }

    /**
     * While text is present the string passed to m_94167_ is emptied, and "Search entities..."
     * comes back once the box is cleared.
     */
    private void onSearchChanged(String text) {
        if (searchBox != null) {
            searchBox.m_94167_(text.isEmpty() ? "Search entities..." : "");
        }
        applyFilter();
    }

    private void setCategoryFilter(int cat) {
        categoryFilter = cat;
        applyFilter();
    }

    private void applyFilter() {
        // Before the box exists the search is empty, which keeps every entry that passes the
        // category check.
        String search = searchBox != null ? searchBox.m_94155_().toLowerCase(Locale.ROOT) : "";

        // Category 1 keeps only DIRECT entries and 2 only TECHNIQUE; then a case-insensitive
        // substring match on either display name or entity id decides, e.g. "zom" matches an id
        // containing "Zom".
        filteredEntities = allEntities.stream().filter(e -> {
            // Category filter
            boolean catMatch = categoryFilter == 0
                    || (categoryFilter == 1 && e.getDamageCategory() == EntityDefaults.EntityDamageCategory.DIRECT)
                    || (categoryFilter == 2 && e.getDamageCategory() == EntityDefaults.EntityDamageCategory.TECHNIQUE);
            if (!catMatch) return false;

            // Search filter
            if (search.isEmpty()) return true;
            return e.getDisplayName().toLowerCase(Locale.ROOT).contains(search)
                    || e.getEntityId().toLowerCase(Locale.ROOT).contains(search);
        }).collect(Collectors.toList());

        // Back to the top so the offset cannot point past the end of a shorter filtered list.
        scrollOffset = 0;
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Remember the latest config version
        int currentVersion = EntityConfigManager.getConfigVersion();
        if (currentVersion != lastConfigVersion) {
            lastConfigVersion = currentVersion;
        }
    }

    /**
     * Draw order matters: full-screen fill, edge glow, panel, title, search frame, cards,
     * scrollbar and count label, then super last so the registered widgets appear above the
     * hand-drawn fills.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background
        graphics.m_280509_(0, 0, f_96543_, f_96544_, BG_DARK);
        renderCursedEnergyBg(graphics);
        renderPanel(graphics, panelX, panelY, panelW, panelH);
        renderTitle(graphics);

        // Search box background
        graphics.m_280509_(panelX + 10, panelY + 34, panelX + panelW - 10, panelY + 58, BG_CARD);
        renderBorder(graphics, panelX + 10, panelY + 34, panelW - 20, 24, BORDER_DIM);

        // Entity cards
        int visibleCount = Math.min(maxVisibleCards, filteredEntities.size() - scrollOffset);
        for (int i = 0; i < visibleCount; i++) {
            int idx = scrollOffset + i;
            if (idx >= filteredEntities.size()) break;
            int cardY = cardAreaY + i * (CARD_HEIGHT + CARD_GAP);
            // Horizontal bounds are inclusive on both sides, vertical bounds exclude the bottom
            // edge so the gap below a card is not hovered.
            boolean hovered = mouseX >= panelX + 10 && mouseX <= panelX + panelW - 10
                    && mouseY >= cardY && mouseY < cardY + CARD_HEIGHT;
            renderEntityCard(graphics, filteredEntities.get(idx), panelX + 10, cardY, panelW - 20, hovered, mouseX, mouseY);
        }

        // Scrollbar
        if (filteredEntities.size() > maxVisibleCards) {
            renderScrollbar(graphics);
        }

        // Count label
        String countStr = filteredEntities.size() + " / " + allEntities.size() + " Entities";
        int countW = f_96547_.m_92895_(countStr);
        graphics.m_280056_(f_96547_, countStr, panelX + panelW - 10 - countW, panelY + panelH - 26, TEXT_DIM, false);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Override state and stats are read from EntityConfigManager on every frame, so changes appear
     * without rebuilding the list.
     */
    private void renderEntityCard(GuiGraphics g, EntityDefaults def, int x, int y, int w, boolean hovered, int mouseX, int mouseY) {
        boolean hasOverride = EntityConfigManager.hasOverride(def.getEntityId());

        int bgColor = hovered ? BG_CARD_HOVER : BG_CARD;
        int borderColor = hovered ? ACCENT_PURPLE : BORDER_DIM;

        g.m_280509_(x, y, x + w, y + CARD_HEIGHT, bgColor);
        renderBorder(g, x, y, w, CARD_HEIGHT, borderColor);

        // Left accent bar
        int accentColor = hasOverride ? ACCENT_GREEN : ACCENT_PURPLE;
        g.m_280509_(x, y, x + 3, y + CARD_HEIGHT, accentColor);

        // Entity name
        g.m_280056_(f_96547_, def.getDisplayName(), x + 10, y + 6, TEXT_WHITE, false);

        // Entity ID (small, dim)
        g.m_280056_(f_96547_, def.getEntityId(), x + 10, y + 18, TEXT_DIM, false);

        // Stats
        double effHp = EntityConfigManager.getEffectiveMaxHealth(def.getEntityId());
        double effAtk = EntityConfigManager.getEffectiveDamageMultiplier(def.getEntityId());

        String hpStr = "HP: " + fmt(effHp);
        String atkStr = "DMG x" + fmt(effAtk);

        // A value turns green only when an override exists and the value differs from its default,
        // so an override equal to the default stays gray while still showing the override tag.
        int hpColor = hasOverride && Double.compare(effHp, def.getDefaultMaxHealth()) != 0 ? ACCENT_GREEN : TEXT_GRAY;
        int atkColor = hasOverride && Double.compare(effAtk, def.getDefaultDamageMultiplier()) != 0 ? ACCENT_GREEN : TEXT_GRAY;

        g.m_280056_(f_96547_, hpStr, x + 10, y + 30, hpColor, false);
        g.m_280056_(f_96547_, atkStr, x + 10 + 80, y + 30, atkColor, false);

        // Override indicator
        if (hasOverride) {
            String txt = "[OVERRIDDEN]";
            int tw = f_96547_.m_92895_(txt);
            // Placed 50 px left of the card edge to clear the 48 px region used by the Edit box.
            g.m_280056_(f_96547_, txt, x + w - tw - 50, y + 30, ACCENT_GREEN, false);
        }

        // Category badge
        String catStr = def.getDamageCategory() == EntityDefaults.EntityDamageCategory.DIRECT ? "Direct" : "Technique";
        int catW = f_96547_.m_92895_(catStr);
        g.m_280056_(f_96547_, catStr, x + w - catW - 54, y + 6, TEXT_DIM, false);

        // Edit button
        int btnX = x + w - 48;
        int btnY = y + 14;
        boolean btnHover = mouseX >= btnX && mouseX <= btnX + 40 && mouseY >= btnY && mouseY < btnY + 16;
        int btnColor = btnHover ? ACCENT_PURPLE : BORDER_ACCENT;
        g.m_280509_(btnX, btnY, btnX + 40, btnY + 16, btnColor);
        String editTxt = "Edit >";
        int editW = f_96547_.m_92895_(editTxt);
        g.m_280056_(f_96547_, editTxt, btnX + (40 - editW) / 2, btnY + 4, TEXT_WHITE, false);
    }

    /**
     * Whole finite values print without decimals (20.0 becomes "20"); others use three decimals
     * with trailing zeros and a bare point stripped, e.g. 1.25 gives "1.250" then "1.25", and
     * 0.0004 gives "0.000" then "0".
     */
    private static String fmt(double v) {
        if (v == Math.floor(v) && !Double.isInfinite(v)) {
            return String.valueOf((long) v);
        }
        String s = String.format(Locale.ROOT, "%.3f", v);
        while (s.contains(".") && s.endsWith("0")) s = s.substring(0, s.length() - 1);
        if (s.endsWith(".")) s = s.substring(0, s.length() - 1);
        return s;
    }

    /**
     * Three one-pixel rows at the top and bottom edges, with alpha 20, 14 and 8 over the purple
     * RGB, fading toward the inside.
     */
    private void renderCursedEnergyBg(GuiGraphics g) {
        for (int i = 0; i < 3; i++) {
            int alpha = 20 - i * 6;
            int glowColor = (alpha << 24) | (ACCENT_PURPLE & 0x00FFFFFF);
            g.m_280509_(0, i, f_96543_, i + 1, glowColor);
            g.m_280509_(0, f_96544_ - i - 1, f_96543_, f_96544_ - i, glowColor);
        }
    }

    private void renderPanel(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, BG_PANEL);
        g.m_280509_(x, y, x + w, y + 2, ACCENT_CYAN);
        renderBorder(g, x, y, w, h, BORDER_DIM);
    }

    private void renderTitle(GuiGraphics g) {
        String title = "ENTITY EDITOR";
        int titleW = f_96547_.m_92895_(title);
        g.m_280056_(f_96547_, title, panelX + (panelW - titleW) / 2, panelY + 10, ACCENT_GLOW, false);

        String sub = "Tune JJC entity HP & damage multipliers";
        int subW = f_96547_.m_92895_(sub);
        g.m_280056_(f_96547_, sub, panelX + (panelW - subW) / 2, panelY + 22, TEXT_DIM, false);
    }

    /**
     * Thumb height is proportional to visible/total with a 10 px minimum; example: 12 entries, 5
     * rows, 252 px track gives a 105 px thumb, and scrollOffset 7 of 7 puts its top 147 px down so
     * it ends at the track bottom.
     */
    private void renderScrollbar(GuiGraphics g) {
        int sbX = panelX + panelW - 6;
        int sbY = cardAreaY;
        int sbH = cardAreaH;

        // Track
        g.m_280509_(sbX, sbY, sbX + 3, sbY + sbH, BORDER_DIM);

        // Thumb
        int total = filteredEntities.size();
        int visible = maxVisibleCards;
        if (total > 0) {
            float ratio = (float) visible / total;
            int thumbH = Math.max(10, (int)(sbH * ratio));
            // Math.max(1, ...) keeps the divisor positive when the list fits exactly.
            float scrollRatio = (float) scrollOffset / Math.max(1, total - visible);
            int thumbY = sbY + (int)((sbH - thumbH) * scrollRatio);
            g.m_280509_(sbX, thumbY, sbX + 3, thumbY + thumbH, ACCENT_CYAN);
        }
    }

    /**
     * Draws four one-pixel lines inside the rectangle, so w and h include the border.
     */
    private void renderBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }



    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Check scrollbar drag
            if (filteredEntities.size() > maxVisibleCards) {
                int sbX = panelX + panelW - 6;
                // The hit zone runs 2 px left and 2 px right of the 3 px track and covers only the
                // card area's height.
                if (mouseX >= sbX - 2 && mouseX <= sbX + 5 && mouseY >= cardAreaY && mouseY < cardAreaY + cardAreaH) {
                    draggingScrollbar = true;
                    // Jumps straight to the clicked position and starts a drag that m_7979_
                    // follows until m_6348_ ends it.
                    updateScrollFromMouse(mouseY);
                    return true;
                }
            }

            // Check card clicks
            int visibleCount = Math.min(maxVisibleCards, filteredEntities.size() - scrollOffset);
            for (int i = 0; i < visibleCount; i++) {
                int idx = scrollOffset + i;
                if (idx >= filteredEntities.size()) break;
                // Uses the same row pitch and bounds as rendering so the opened entity matches the
                // card drawn under the pointer.
                int cardY = cardAreaY + i * (CARD_HEIGHT + CARD_GAP);
                int cardW = panelW - 20;
                int cardX = panelX + 10;

                if (mouseX >= cardX && mouseX <= cardX + cardW
                        && mouseY >= cardY && mouseY < cardY + CARD_HEIGHT) {
                    openEntityEditor(filteredEntities.get(idx));
                    return true;
                }
            }
        }
        // Clicks not handled above go to super, which passes them to the search box and buttons.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Follows the mouse only for a drag that began on the scrollbar.
        if (draggingScrollbar && button == 0) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (draggingScrollbar && button == 0) {
            draggingScrollbar = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Maps the mouse position within the card area to an offset: with cardAreaH 252 and maxScroll
     * 7, a point 126 px down gives 0.5, then 3.5, rounded to 4; points above or below the area
     * clamp to 0 or maxScroll.
     */
    private void updateScrollFromMouse(double mouseY) {
        int maxScroll = Math.max(0, filteredEntities.size() - maxVisibleCards);
        float relativeY = (float)(mouseY - cardAreaY) / cardAreaH;
        relativeY = Math.max(0, Math.min(1, relativeY));
        scrollOffset = Math.round(relativeY * maxScroll);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int maxScroll = Math.max(0, filteredEntities.size() - maxVisibleCards);
        // A positive delta scrolls toward the top; (int) truncates, so a delta smaller than 1 in
        // magnitude does not move the list, and the event is consumed wherever the mouse is.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) delta));
        return true;
    }

    private void openEntityEditor(EntityDefaults def) {
        Minecraft mc = Minecraft.m_91087_();
        // Passing this screen as parent lets the editor return here afterwards.
        mc.m_91152_(new EntityEditScreen(this, def));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
