/*
 * Client-side editor that lets the user pick a stack from their inventory, edit the numeric stats,
 * colour strings, cooldown and ability choices stored in its tag, and send them to the server.
 * Clicking the central slot opens an inventory overlay. Picking a cell stores that stack in
 * loadedItem, fills the edit boxes from its tag through loadFromItem and switches to the stats
 * tab. The draw pass and the click, drag and wheel handlers each recompute the same layout offsets
 * from panelX, panelY and slotY, so a change to one row position must be repeated in all of them.
 * The edit boxes are rebuilt in m_7856_ and moved into place by whichever tab is drawn. SAVE sends
 * a SaveCursedToolPacket with the slot index and the parsed values, then writes the same values
 * into loadedItem's tag.
 */
package com.lanravan.client.gui;

import com.lanravan.LanraVanMain;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;
import com.lanravan.network.SaveCursedToolPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Desktop-style GUI for editing cursed tool properties.
 * Compact, with tabs for stats, visuals and abilities.
 */
@OnlyIn(Dist.CLIENT)
public class CursedToolEditorScreen extends Screen {

    // Colors
    private static final int BG_DARK = 0xFF050510;
    private static final int BG_PANEL = 0xFF0C0C1A;
    private static final int BG_CARD = 0xFF141428;
    private static final int BG_CARD_HOVER = 0xFF1E1E3A;
    private static final int BG_INPUT = 0xFF0A0A16;
    private static final int BG_SLOT = 0xFF0E0E1E;
    private static final int BG_SLOT_ACTIVE = 0xFF161630;
    private static final int ACCENT_PURPLE = 0xFF8B3FD4;
    private static final int ACCENT_BLUE = 0xFF3B82F6;
    private static final int ACCENT_CYAN = 0xFF06D6D6;
    private static final int ACCENT_GLOW = 0xFFA855F7;
    private static final int ACCENT_GREEN = 0xFF22C55E;
    private static final int ACCENT_RED = 0xFFEF4444;
    private static final int ACCENT_ORANGE = 0xFFF59E0B;
    private static final int ACCENT_GOLD = 0xFFFFD700;
    private static final int TEXT_WHITE = 0xFFE8E8F0;
    private static final int TEXT_GRAY = 0xFF8888AA;
    private static final int TEXT_DIM = 0xFF555570;
    private static final int BORDER_DIM = 0xFF2A2A44;
    private static final int BORDER_GLOW = 0xFF5B2F9E;
    /**
     * Alpha 0x08 out of 0xFF makes this white nearly transparent, so the moving scan line only
     * faintly lightens the panel; the other constants are fully opaque ARGB.
     */
    private static final int SCAN_LINE = 0x08FFFFFF;

    /**
     * Panel rectangle and its centre, set in m_7856_ from the screen size; every draw and hit test
     * below derives its coordinates from these, so they are only meaningful after that call.
     */
    private int panelX, panelY, panelW, panelH;
    private int centerX, centerY;
    /**
     * Top-left of the 32-pixel item slot, centred horizontally and 30 pixels below the panel top;
     * its hover and click area reaches 2 pixels beyond the slot on each side.
     */
    private int slotX, slotY;
    private static final int SLOT_SIZE = 32;

    // Selected inventory slot
    private int selectedInventorySlot = -1;
    /**
     * Stack being edited; while m_41619_ reports it empty, the tabs, bottom bar and edit boxes are
     * not shown and the empty-state hint is drawn instead. selectedInventorySlot holds its
     * inventory index, -1 when none, and is the slot the save packet targets.
     */
    private ItemStack loadedItem = ItemStack.f_41583_;

    // Input fields
    private EditBox powerBox, rangeBox, reachBox, knockbackBox, cursePowerBox;
    private EditBox color1Box, color2Box, color3Box, slashColorBox;
    /**
     * Chosen active ability id; 0 means none, which is what CLEAR sets and what the summary line
     * renders as None.
     */
    private int activeAbilityId = 0;
    /**
     * Selected passive, compared by string equality against PASSIVE_OPTIONS; it starts matching
     * the first option (labelled None), and a tag value outside the list leaves no row marked.
     */
    private String passiveAbility = "";
    /**
     * First visible row of the active-ability list and of the passive list; the wheel handler
     * clamps each to its list length minus the visible row count.
     */
    private int abilityScrollOffset = 0;
    private int passiveScrollOffset = 0;

    /**
     * Set by a left press on the ability scrollbar strip and cleared on the matching release;
     * while set, drags reposition the list through updateAbilityScrollFromMouse.
     */
    private boolean draggingScrollbar = false;
    private int activeTab = 0; // 0=Stats, 1=Visuals, 2=Abilities
    private EditBox cooldownBox;

    /**
     * Values written to the PassiveAbility tag; PASSIVE_LABELS is the parallel list of display
     * names, so both arrays must keep the same order and length (nine entries each).
     */
    private static final String[] PASSIVE_OPTIONS = {
        "", "CANCEL_CURSED_TECHNIQUE", "UNSTABLE", "REMOVE_INFINITY",
        "DAMAGE_REDUCTION", "POISON_ON_HIT", "SLOW_ON_HIT", "WITHER_ON_HIT", "FIRE_ON_HIT"
    };
    private static final String[] PASSIVE_LABELS = {
        "None", "Cancel CT", "Unstable", "Remove Infinity",
        "Damage Reduction", "Poison on Hit", "Slow on Hit", "Wither on Hit", "Fire on Hit"
    };

    // Animation
    private long openTime;
    /**
     * animProgress grows from 0 to 1 over the first 400 ms after construction; pulsePhase and
     * scanLineY advance on every draw call by partialTick times a fixed rate.
     */
    private float animProgress = 0;
    private float pulsePhase = 0;
    private float scanLineY = 0;

    // Status
    private String statusMessage = "";
    /**
     * Draw calls left for statusMessage; showStatus sets 80 and the draw pass decrements once per
     * call, so the message lasts a number of draws rather than a fixed time.
     */
    private int statusTimer = 0;
    private int statusColor = ACCENT_GREEN;

    /**
     * Screen handed back on close, or null.
     */
    private final Screen parent;

    /**
     * With no parent, closing falls through to the inherited behaviour.
     */
    public CursedToolEditorScreen() { this(null); }

    public CursedToolEditorScreen(Screen parent) {
        super(Component.m_237113_("Cursed Tool Editor"));
        // openTime is set only here, so running m_7856_ again on a resize does not restart the
        // opening animation.
        this.openTime = System.currentTimeMillis();
        this.parent = parent;
    }

    /**
     * Called by the CLOSE button; with a parent it passes that screen to f_96541_.m_91152_,
     * otherwise it defers to the inherited implementation.
     */
    @Override
    public void m_7379_() {
        if (parent != null) {
            f_96541_.m_91152_(parent);
        } else {
            super.m_7379_();
        }
    }

    /**
     * While true, left clicks and wheel events over the overlay are handled by the overlay logic,
     * and Escape closes it before reaching the base key handling.
     */
    private boolean showInventory = false;
    /**
     * First inventory row shown in the overlay; reset to 0 each time the overlay opens.
     */
    private int invScrollOffset = 0;

    /**
     * Computes the layout and rebuilds every edit box; because the boxes are refilled from the tag
     * at the end, any unsaved typing is replaced by the stored values when this runs again.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The panel is at most 420x340 and keeps a 10-pixel side and 8-pixel vertical margin; e.g.
        // a 300x250 window gives panelW 280, panelX 10, panelH 234, panelY 8.
        panelW = Math.min(420, f_96543_ - 20);
        panelH = Math.min(340, f_96544_ - 16);
        panelX = (f_96543_ - panelW) / 2;
        panelY = (f_96544_ - panelH) / 2;
        centerX = panelX + panelW / 2;
        centerY = panelY + panelH / 2;
        slotX = centerX - SLOT_SIZE / 2;
        slotY = panelY + 30;

        initStatFields();
        initVisualFields();
        initAbilityFields();
        // Must follow the three init calls because it touches every box.
        updateFieldVisibility();

        // Skipped when nothing is loaded, so the boxes keep their defaults.
        if (!loadedItem.m_41619_()) loadFromItem(loadedItem);
    }

    /**
     * The y of 0 given here is replaced on every draw, when renderStatsTab sets each box's x, row
     * y and width.
     */
    private void initStatFields() {
        int baseX = panelX + 100;
        int w = 80;
        powerBox = makeNumBox(baseX, 0, w, "0.0");
        rangeBox = makeNumBox(baseX, 0, w, "0.0");
        reachBox = makeNumBox(baseX, 0, w, "0.0");
        knockbackBox = makeNumBox(baseX, 0, w, "0.0");
        // Curse power defaults to 1.0 while the other stats default to 0.0; saveChanges still uses
        // 0 as the parse fallback for all five.
        cursePowerBox = makeNumBox(baseX, 0, w, "1.0");
    }

    private void initAbilityFields() {
        int baseX = panelX + 100;
        // renderAbilitiesTab moves this box to x + 70 of the content area and width 60 each time
        // it draws.
        cooldownBox = makeNumBox(baseX, 0, 60, "0");
    }

    private void initVisualFields() {
        int baseX = panelX + 100;
        // Width matches the inputW that renderVisualsTab applies: the panel width minus 120.
        int w = panelW - 120;
        color1Box = makeTextBox(baseX, 0, w, "");
        color2Box = makeTextBox(baseX, 0, w, "");
        color3Box = makeTextBox(baseX, 0, w, "");
        slashColorBox = makeTextBox(baseX, 0, w, "");
    }

    /**
     * makeNumBox and makeTextBox differ only in the limit passed to m_94199_, 12 here against 128
     * for text; both use height 14 and white text, and register the box through m_142416_ so the
     * base render call draws it.
     */
    private EditBox makeNumBox(int x, int y, int w, String def) {
        EditBox box = new EditBox(this.f_96547_, x, y, w, 14, Component.m_237113_(""));
        box.m_94199_(12);
        box.m_94182_(false);
        box.m_94202_(TEXT_WHITE);
        box.m_94144_(def);
        m_142416_(box);
        return box;
    }

    private EditBox makeTextBox(int x, int y, int w, String def) {
        EditBox box = new EditBox(this.f_96547_, x, y, w, 14, Component.m_237113_(""));
        box.m_94199_(128);
        box.m_94182_(false);
        box.m_94202_(TEXT_WHITE);
        box.m_94144_(def);
        m_142416_(box);
        return box;
    }

    /**
     * Each group gets a flag that is true only when its tab is active and an item is loaded; the
     * tab click, overlay pick, eject and m_7856_ all call this after changing activeTab or
     * loadedItem.
     */
    private void updateFieldVisibility() {
        boolean statsVisible = activeTab == 0 && !loadedItem.m_41619_();
        powerBox.m_94194_(statsVisible);
        rangeBox.m_94194_(statsVisible);
        reachBox.m_94194_(statsVisible);
        knockbackBox.m_94194_(statsVisible);
        cursePowerBox.m_94194_(statsVisible);

        boolean visualsVisible = activeTab == 1 && !loadedItem.m_41619_();
        color1Box.m_94194_(visualsVisible);
        color2Box.m_94194_(visualsVisible);
        color3Box.m_94194_(visualsVisible);
        slashColorBox.m_94194_(visualsVisible);

        // Abilities tab: cooldown box
        cooldownBox.m_94194_(activeTab == 2 && !loadedItem.m_41619_());
    }

    /**
     * Reads every value from the stack's tag via m_41784_; stats are read as doubles and shown
     * through String.valueOf, so a stored 2 appears as 2.0.
     */
    private void loadFromItem(ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        powerBox.m_94144_(String.valueOf(tag.m_128459_("Power")));
        rangeBox.m_94144_(String.valueOf(tag.m_128459_("Range")));
        reachBox.m_94144_(String.valueOf(tag.m_128459_("Reach")));
        knockbackBox.m_94144_(String.valueOf(tag.m_128459_("Knockback")));
        cursePowerBox.m_94144_(String.valueOf(tag.m_128459_("CursePower")));

        // Fill in defaults for missing visual values
        String c1 = tag.m_128461_("color1");
        String c2 = tag.m_128461_("color2");
        String c3 = tag.m_128461_("color3");
        String sc = tag.m_128461_("slash_color");
        // Without a stored color1, a random colour string is built with r in 0.4 to 1.0, g in 0.2
        // to 0.7, b in 0.6 to 1.0 and alpha 1. Locale.ROOT keeps the decimal point a dot so
        // parseColorString can read it back; e.g. 0.83, 0.41, 0.77 gives "0.8 0.4 0.8 1". Each
        // reload of a stack without color1 picks a new colour.
        if (c1.isEmpty()) {
            float r = 0.4f + (float)(Math.random() * 0.6);
            float g = 0.2f + (float)(Math.random() * 0.5);
            float b = 0.6f + (float)(Math.random() * 0.4);
            c1 = String.format(Locale.ROOT, "%.1f %.1f %.1f 1", r, g, b);
        }
        // Missing color2 reuses color1, so both preview swatches match; color3 and slash_color
        // fall back to fixed names.
        if (c2.isEmpty()) c2 = c1;
        if (c3.isEmpty()) c3 = "jujutsucraft:particle_curse_power_blue";
        if (sc.isEmpty()) sc = "slash_blue";

        color1Box.m_94144_(c1);
        color2Box.m_94144_(c2);
        color3Box.m_94144_(c3);
        slashColorBox.m_94144_(sc);

        // ActiveAbilityId is used when m_128441_ reports that key; otherwise the ActiveAbility int
        // is read, which saveChanges fills with the matched ability's skill id.
        activeAbilityId = tag.m_128441_("ActiveAbilityId")
                ? tag.m_128451_("ActiveAbilityId")
                : tag.m_128451_("ActiveAbility");
        passiveAbility = tag.m_128461_("PassiveAbility");
        int cd = tag.m_128451_("Cooldown");
        // A stored cooldown of zero or less is shown as 60 ticks, the same default the box and the
        // parse fallback use.
        cooldownBox.m_94144_(String.valueOf(cd > 0 ? cd : 60));
    }

    /**
     * Draws in a fixed order: backdrop, animated frame, title, item slot, then either the tabbed
     * editor or the empty-state hint, the status line, the base widgets, and last the inventory
     * overlay so it covers everything.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        long elapsed = System.currentTimeMillis() - openTime;
        // Full width is reached after 400 ms; e.g. 200 ms elapsed gives 0.5, so animW is half the
        // panel width, centred on centerX.
        animProgress = Math.min(1.0f, elapsed / 400f);
        pulsePhase += partialTick * 0.08f;
        scanLineY += partialTick * 0.6f;
        if (scanLineY > panelH) scanLineY = 0;

        // Backdrop
        g.m_280509_(0, 0, f_96543_, f_96544_, BG_DARK);

        // Animated open
        int animW = (int)(panelW * animProgress);
        int animStartX = centerX - animW / 2;

        // Main panel - border only at top/bottom
        g.m_280509_(animStartX, panelY, animStartX + animW, panelY + 1, ACCENT_PURPLE);
        // Only these two edge lines use animW; the corners and inner fill below draw at full size
        // from the first call.
        g.m_280509_(animStartX, panelY + panelH - 1, animStartX + animW, panelY + panelH, ACCENT_PURPLE);

        // Corner accents
        int cornerLen = 12;
        // Each call passes the outer corner; renderCorner treats the right and bottom coordinates
        // as exclusive edges.
        renderCorner(g, panelX, panelY, cornerLen, true, true);
        renderCorner(g, panelX + panelW, panelY, cornerLen, false, true);
        renderCorner(g, panelX, panelY + panelH, cornerLen, true, false);
        renderCorner(g, panelX + panelW, panelY + panelH, cornerLen, false, false);

        // Inner background
        g.m_280509_(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + panelH - 1, BG_PANEL);

        // Scan line effect
        int scanY = panelY + (int)scanLineY;
        // Keeps the line out of the last two rows so it never overlaps the bottom border.
        if (scanY < panelY + panelH - 2) {
            g.m_280509_(panelX + 2, scanY, panelX + panelW - 2, scanY + 1, SCAN_LINE);
        }

        // Title
        String title = "§lCURSED TOOL EDITOR";
        int titleW = this.f_96547_.m_92895_(title);
        g.m_280056_(this.f_96547_, title, centerX - titleW / 2, panelY + 6, ACCENT_GLOW, false);

        // Horizontal decorative line under title
        int lineY = panelY + 17;
        // Two dim rules leave a 120-pixel gap around the centre, where an 8x3 cyan mark sits.
        g.m_280509_(panelX + 20, lineY, centerX - 60, lineY + 1, BORDER_DIM);
        g.m_280509_(centerX + 60, lineY, panelX + panelW - 20, lineY + 1, BORDER_DIM);
        g.m_280509_(centerX - 4, lineY - 1, centerX + 4, lineY + 2, ACCENT_CYAN);

        // Item slot (large, centered)
        renderItemSlot(g, mouseX, mouseY);

        // If item loaded: show tabbed editor
        if (!loadedItem.m_41619_()) {
            // Shown only with a loaded item, matching m_6375_, which hands the click to the base
            // class before testing any of these areas when nothing is loaded.
            renderTabs(g, mouseX, mouseY);
            switch (activeTab) {
                case 0 -> renderStatsTab(g, mouseX, mouseY);
                case 1 -> renderVisualsTab(g, mouseX, mouseY);
                case 2 -> renderAbilitiesTab(g, mouseX, mouseY);
            }
            renderBottomBar(g, mouseX, mouseY);
        } else {
            renderEmptyState(g, mouseX, mouseY);
        }

        // Status message
        if (statusTimer > 0) {
            // Decremented once per draw call, not per game tick.
            statusTimer--;
            int msgW = this.f_96547_.m_92895_(statusMessage);
            g.m_280056_(this.f_96547_, statusMessage, centerX - msgW / 2, panelY + panelH - 12, statusColor, false);
        }

        // The base render is called after the custom background so the edit boxes draw on top of
        // it. The inventory overlay is drawn after that so it covers the boxes.
        super.m_88315_(g, mouseX, mouseY, partialTick);

        // Inventory overlay
        if (showInventory) {
            renderInventoryOverlay(g, mouseX, mouseY);
        }
    }

    /**
     * Draws an L of two 1-pixel strokes, len long, pointing inward from the given corner; for
     * right corners x is the exclusive right edge and for bottom corners y is the exclusive bottom
     * edge, so strokes end on them.
     */
    private void renderCorner(GuiGraphics g, int x, int y, int len, boolean left, boolean top) {
        int col = ACCENT_CYAN;
        if (left && top) { g.m_280509_(x, y, x + len, y + 1, col); g.m_280509_(x, y, x + 1, y + len, col); }
        else if (!left && top) { g.m_280509_(x - len, y, x, y + 1, col); g.m_280509_(x - 1, y, x, y + len, col); }
        else if (left && !top) { g.m_280509_(x, y - 1, x + len, y, col); g.m_280509_(x, y - len, x + 1, y, col); }
        else { g.m_280509_(x - len, y - 1, x, y, col); g.m_280509_(x - 1, y - len, x, y, col); }
    }

    private void renderItemSlot(GuiGraphics g, int mouseX, int mouseY) {
        // Includes the 2-pixel frame around the slot, the same area the click test in m_6375_
        // uses.
        boolean hovered = mouseX >= slotX - 2 && mouseX <= slotX + SLOT_SIZE + 2
                && mouseY >= slotY - 2 && mouseY <= slotY + SLOT_SIZE + 2;

        // Outer glow pulsing
        float pulse = (float)(Math.sin(pulsePhase) * 0.5 + 0.5);
        // pulse swings between 0 and 1, giving an alpha of 20 to 50 placed in the top byte over
        // the purple RGB; e.g. pulse 0.5 gives alpha 35, colour 0x238B3FD4.
        int glowAlpha = (int)(20 + pulse * 30);
        int glowCol = (glowAlpha << 24) | 0x8b3fd4;
        // Three 1-pixel rings at 3, 2 and 1 pixels outside the slot frame, each built from top,
        // bottom, left and right strips of the same translucent colour.
        for (int r = 3; r >= 1; r--) {
            g.m_280509_(slotX - 2 - r, slotY - 2 - r,
                    slotX + SLOT_SIZE + 2 + r, slotY - 2 - r + 1, glowCol);
            g.m_280509_(slotX - 2 - r, slotY + SLOT_SIZE + 2 + r - 1,
                    slotX + SLOT_SIZE + 2 + r, slotY + SLOT_SIZE + 2 + r, glowCol);
            g.m_280509_(slotX - 2 - r, slotY - 2 - r,
                    slotX - 2 - r + 1, slotY + SLOT_SIZE + 2 + r, glowCol);
            g.m_280509_(slotX + SLOT_SIZE + 2 + r - 1, slotY - 2 - r,
                    slotX + SLOT_SIZE + 2 + r, slotY + SLOT_SIZE + 2 + r, glowCol);
        }

        // Slot background
        int slotBg = loadedItem.m_41619_()
                ? (hovered ? BG_CARD_HOVER : BG_SLOT)
                : BG_SLOT_ACTIVE;
        // Hover colours apply only while the slot is empty; a loaded slot always uses the active
        // background and purple border.
        g.m_280509_(slotX - 2, slotY - 2, slotX + SLOT_SIZE + 2, slotY + SLOT_SIZE + 2, slotBg);

        // Border
        int borderCol = loadedItem.m_41619_()
                ? (hovered ? ACCENT_CYAN : BORDER_DIM)
                : ACCENT_PURPLE;
        renderBorder(g, slotX - 2, slotY - 2, SLOT_SIZE + 4, SLOT_SIZE + 4, borderCol);

        // Corner dots on slot
        int dc = ACCENT_CYAN;
        g.m_280509_(slotX - 3, slotY - 3, slotX - 1, slotY - 1, dc);
        g.m_280509_(slotX + SLOT_SIZE + 1, slotY - 3, slotX + SLOT_SIZE + 3, slotY - 1, dc);
        g.m_280509_(slotX - 3, slotY + SLOT_SIZE + 1, slotX - 1, slotY + SLOT_SIZE + 3, dc);
        g.m_280509_(slotX + SLOT_SIZE + 1, slotY + SLOT_SIZE + 1, slotX + SLOT_SIZE + 3, slotY + SLOT_SIZE + 3, dc);

        // Item
        if (!loadedItem.m_41619_()) {
            // Centres the 16-pixel item: (32 - 16) / 2 = 8 pixels in from each side.
            int itemX = slotX + (SLOT_SIZE - 16) / 2;
            int itemY = slotY + (SLOT_SIZE - 16) / 2;
            g.m_280480_(loadedItem, itemX, itemY);

            // Item name below slot
            String itemName = loadedItem.m_41786_().getString();
            int nameW = this.f_96547_.m_92895_(itemName);
            g.m_280056_(this.f_96547_, itemName, centerX - nameW / 2, slotY + SLOT_SIZE + 6,
                    ACCENT_GOLD, false);
            // Shows the inventory index that SAVE will target.
            String slotInfo = "Slot #" + selectedInventorySlot;
            int siW = this.f_96547_.m_92895_(slotInfo);
            g.m_280056_(this.f_96547_, slotInfo, centerX - siW / 2, slotY + SLOT_SIZE + 17,
                    TEXT_DIM, false);
        }
    }

    /**
     * Splits panelW - 40 into three tabs from panelX + 20; integer division drops the remainder,
     * e.g. panelW 420 gives tabW 126 and 2 unused pixels. Each tab is drawn 2 pixels narrower to
     * leave a gap, and m_6375_ repeats this arithmetic for hits.
     */
    private void renderTabs(GuiGraphics g, int mouseX, int mouseY) {
        int tabY = slotY + SLOT_SIZE + 30;
        String[] tabLabels = {"STATS", "VISUALS", "ABILITIES"};
        int[] tabColors = {ACCENT_BLUE, ACCENT_CYAN, ACCENT_PURPLE};
        int totalW = panelW - 40;
        int tabW = totalW / 3;

        for (int i = 0; i < 3; i++) {
            int tx = panelX + 20 + i * tabW;
            boolean sel = activeTab == i;
            boolean hov = mouseX >= tx && mouseX < tx + tabW && mouseY >= tabY && mouseY < tabY + 16;

            int bg = sel ? tabColors[i] : (hov ? BG_CARD_HOVER : BG_CARD);
            g.m_280509_(tx, tabY, tx + tabW - 2, tabY + 16, bg);
            // A 2-pixel white underline marks the selected tab.
            if (sel) {
                g.m_280509_(tx, tabY + 14, tx + tabW - 2, tabY + 16, TEXT_WHITE);
            }

            int textCol = sel ? TEXT_WHITE : (hov ? tabColors[i] : TEXT_GRAY);
            String label = tabLabels[i];
            int lw = this.f_96547_.m_92895_(label);
            g.m_280056_(this.f_96547_, label, tx + (tabW - 2 - lw) / 2, tabY + 4, textCol, false);
        }
    }

    /**
     * One 28-pixel row per stat, starting 52 pixels below the slot, each with a colour marker,
     * label, input frame and hint; the matching box is moved to inputX, the row y and inputW here,
     * since nothing else lays the boxes out.
     */
    private void renderStatsTab(GuiGraphics g, int mouseX, int mouseY) {
        int contentY = slotY + SLOT_SIZE + 52;
        int x = panelX + 14;
        int inputX = panelX + 100;
        int inputW = 80;

        String[] labels = {"Power", "Range", "Reach", "Knockback", "Curse Power"};
        EditBox[] boxes = {powerBox, rangeBox, reachBox, knockbackBox, cursePowerBox};
        int[] colors = {ACCENT_RED, ACCENT_BLUE, ACCENT_CYAN, ACCENT_ORANGE, ACCENT_PURPLE};
        // The empty last hint leaves Curse Power without side text; labels, boxes, colours and
        // hints are parallel arrays of five.
        String[] hints = {"Damage multiplier", "AoE radius modifier", "Melee reach modifier", "Knockback force", ""};

        for (int i = 0; i < labels.length; i++) {
            int iy = contentY + i * 28;
            g.m_280509_(x, iy + 5, x + 3, iy + 11, colors[i]);
            g.m_280056_(this.f_96547_, labels[i], x + 6, iy + 4, TEXT_GRAY, false);
            g.m_280509_(inputX - 1, iy, inputX + inputW + 1, iy + 14, BG_INPUT);
            renderBorder(g, inputX - 1, iy, inputW + 2, 14, BORDER_DIM);
            boxes[i].m_252865_(inputX);
            boxes[i].m_253211_(iy);
            boxes[i].m_93674_(inputW);
            g.m_280056_(this.f_96547_, hints[i], inputX + inputW + 8, iy + 3, TEXT_DIM, false);
        }
    }

    /**
     * Same row layout as the stats tab for the four colour boxes, followed by format hints and a
     * preview bar with swatches for color1 and color2 when they parse.
     */
    private void renderVisualsTab(GuiGraphics g, int mouseX, int mouseY) {
        int contentY = slotY + SLOT_SIZE + 52;
        int x = panelX + 14;
        int inputX = panelX + 100;
        int inputW = panelW - 120;

        String[] labels = {"Color 1", "Color 2", "Color 3", "Slash Color"};
        EditBox[] boxes = {color1Box, color2Box, color3Box, slashColorBox};

        for (int i = 0; i < labels.length; i++) {
            int iy = contentY + i * 28;
            g.m_280509_(x, iy + 5, x + 3, iy + 11, ACCENT_CYAN);
            g.m_280056_(this.f_96547_, labels[i], x + 6, iy + 4, TEXT_GRAY, false);
            g.m_280509_(inputX - 1, iy, inputX + inputW + 1, iy + 14, BG_INPUT);
            renderBorder(g, inputX - 1, iy, inputW + 2, 14, BORDER_DIM);
            boxes[i].m_252865_(inputX);
            boxes[i].m_253211_(iy);
            boxes[i].m_93674_(inputW);
        }

        // Hints start 4 × 28 + 8 = 120 pixels below contentY, under the four rows.
        int hintY = contentY + 4 * 28 + 8;
        g.m_280056_(this.f_96547_, "Example: 0.8 0.3 1.0 1", x + 4, hintY, TEXT_DIM, false);
        g.m_280056_(this.f_96547_, "Slash example: slash_blue", x + 4, hintY + 12, TEXT_DIM, false);
        g.m_280056_(this.f_96547_, "Particle example: jujutsucraft:particle_curse_power_blue", x + 4, hintY + 24, TEXT_DIM, false);

        int prevY = hintY + 42;
        g.m_280509_(x, prevY, x + panelW - 28, prevY + 20, BG_CARD);
        renderBorder(g, x, prevY, panelW - 28, 20, BORDER_DIM);
        g.m_280056_(this.f_96547_, "Preview:", x + 4, prevY + 6, TEXT_DIM, false);

        // Channels come back as 0–255 and are packed as opaque RGB; e.g. "0.8 0.3 1.0 1" gives
        // 204, 76, 255, i.e. 0xFFCC4CFF. A string that does not parse draws no swatch.
        int[] parsed = parseColorString(color1Box.m_94155_());
        if (parsed != null) {
            int previewColor = 0xFF000000 | (parsed[0] << 16) | (parsed[1] << 8) | parsed[2];
            g.m_280509_(x + 60, prevY + 3, x + 90, prevY + 17, previewColor);
            renderBorder(g, x + 60, prevY + 3, 30, 14, BORDER_DIM);
        }
        int[] parsed2 = parseColorString(color2Box.m_94155_());
        if (parsed2 != null) {
            int previewColor2 = 0xFF000000 | (parsed2[0] << 16) | (parsed2[1] << 8) | parsed2[2];
            g.m_280509_(x + 96, prevY + 3, x + 126, prevY + 17, previewColor2);
            renderBorder(g, x + 96, prevY + 3, 30, 14, BORDER_DIM);
        }
    }

    /**
     * Lays out, top to bottom: the header with CLEAR, a 60-pixel box holding a summary line and
     * scrolling rows, the cooldown row, and the passive list. m_6375_, m_7979_ and m_6050_
     * recompute these offsets, so they must change together.
     */
    private void renderAbilitiesTab(GuiGraphics g, int mouseX, int mouseY) {
        int contentY = slotY + SLOT_SIZE + 52;
        int x = panelX + 14;
        int w = panelW - 28;

        // === ACTIVE ABILITY ===
        g.m_280056_(this.f_96547_, "ACTIVE ABILITY", x, contentY, ACCENT_ORANGE, false);
        g.m_280056_(this.f_96547_, "(Right Click)", x + this.f_96547_.m_92895_("ACTIVE ABILITY") + 6, contentY, TEXT_DIM, false);

        int listY = contentY + 14;
        int listH = 60;
        g.m_280509_(x, listY, x + w, listY + listH, BG_CARD);
        renderBorder(g, x, listY, w, listH, BORDER_DIM);

        // Current active display
        String activeDisplay = "None";
        // The summary resolves the id through getAbilityByReference and getCtByAbilityReference,
        // while rows and tooltips use ids from getActiveAbilitiesList and getAbilityByAbilityId;
        // an id with no match shows as Unknown.
        if (activeAbilityId > 0) {
            AbilityData ab = CTConfigManager.getAbilityByReference(activeAbilityId);
            if (ab != null) {
                CTData ct = CTConfigManager.getCtByAbilityReference(activeAbilityId);
                String ctName = ct != null ? ct.getName() : "Unknown";
                activeDisplay = ab.getDisplayName() + " [" + ctName + "] (ID:" + activeAbilityId + ")";
            } else {
                activeDisplay = "Unknown (ID:" + activeAbilityId + ")";
            }
        }
        g.m_280056_(this.f_96547_, "> " + activeDisplay, x + 4, listY + 4,
                activeAbilityId > 0 ? ACCENT_GOLD : TEXT_DIM, false);

        // Scrollable ability list with hover tooltips
        List<AbilityEntry> abilities = getActiveAbilitiesList();
        int itemH = 12;
        // (60 - 16) / 12 = 3 rows fit under the 16-pixel summary line.
        int maxVisible = (listH - 16) / itemH;
        int startIdx = abilityScrollOffset;
        AbilityEntry hoveredAbility = null;

        // The min bound and the break keep idx inside the list if the offset exceeds its current
        // size; with the size below the offset the loop runs zero times.
        for (int i = 0; i < Math.min(maxVisible, abilities.size() - startIdx); i++) {
            int idx = startIdx + i;
            if (idx >= abilities.size()) break;
            AbilityEntry entry = abilities.get(idx);
            int iy = listY + 16 + i * itemH;
            // Marked by id equality, so the selection stays highlighted wherever it scrolls to.
            boolean sel = entry.abilityId == activeAbilityId;
            boolean hov = mouseX >= x + 2 && mouseX <= x + w - 2 && mouseY >= iy && mouseY < iy + itemH;

            if (hov) hoveredAbility = entry;

            if (sel) {
                g.m_280509_(x + 2, iy, x + w - 2, iy + itemH, 0x30A855F7);
                g.m_280509_(x + 2, iy, x + 4, iy + itemH, ACCENT_PURPLE);
            } else if (hov) {
                g.m_280509_(x + 2, iy, x + w - 2, iy + itemH, BG_CARD_HOVER);
            }

            String display = entry.name;
            // Names over 30 characters become 28 plus two dots; CT tags over 12 become 10 plus two
            // dots.
            if (display.length() > 30) display = display.substring(0, 28) + "..";
            g.m_280056_(this.f_96547_, display, x + 8, iy + 2, sel ? TEXT_WHITE : TEXT_GRAY, false);
            // CT tag on right side
            String ctTag = entry.ctName;
            if (ctTag.length() > 12) ctTag = ctTag.substring(0, 10) + "..";
            int tagW = this.f_96547_.m_92895_(ctTag);
            g.m_280056_(this.f_96547_, ctTag, x + w - tagW - 6, iy + 2, TEXT_DIM, false);
        }

        // Scrollbar for ability list
        if (abilities.size() > maxVisible) {
            int sbX = x + w - 3;
            // Thumb height is the visible share of the 44-pixel track, at least 4, and its offset
            // scales by offset / (size - visible). E.g. 10 abilities: thumbH = (int)(44 × 0.3) =
            // 13, and at offset 7 the thumb sits 31 pixels down, touching the track end.
            float ratio = (float) maxVisible / abilities.size();
            int thumbH = Math.max(4, (int)((listH - 16) * ratio));
            float scrollRatio = (float) abilityScrollOffset / Math.max(1, abilities.size() - maxVisible);
            int thumbY = listY + 16 + (int)((listH - 16 - thumbH) * scrollRatio);
            g.m_280509_(sbX, listY + 16, sbX + 2, listY + listH, BORDER_DIM);
            g.m_280509_(sbX, thumbY, sbX + 2, thumbY + thumbH, ACCENT_PURPLE);
        }

        // Tooltip for hovered ability
        if (hoveredAbility != null) {
            // Built only when the hovered id resolves; cooldown ticks are divided by 20 for
            // seconds, and the range and physical lines appear only when range differs from 1.0 or
            // the flag is set.
            AbilityData abData = CTConfigManager.getAbilityByAbilityId(hoveredAbility.abilityId);
            if (abData != null) {
                List<String> tipLines = new ArrayList<>();
                tipLines.add(hoveredAbility.name);
                tipLines.add("CT: " + hoveredAbility.ctName);
                tipLines.add("Cost: " + abData.getCost() + " CE");
                tipLines.add("Cooldown: " + (abData.getCooldownTicks() / 20.0) + "s");
                tipLines.add("Damage: x" + abData.getDamageMultiplier());
                if (abData.getRangeMultiplier() != 1.0)
                    tipLines.add("Range: x" + abData.getRangeMultiplier());
                if (abData.isPhysical())
                    tipLines.add("Physical damage");

                int tipW = 0;
                for (String line : tipLines) tipW = Math.max(tipW, this.f_96547_.m_92895_(line));
                tipW += 8;
                int tipH = tipLines.size() * 10 + 6;
                // Width is the widest line plus 8, height 10 per line plus 6; x is pulled left to
                // stay 4 pixels inside the screen, and y sits above the cursor but at least 2
                // pixels from the top.
                int tipX = Math.min(mouseX + 10, f_96543_ - tipW - 4);
                int tipY = Math.max(mouseY - tipH - 4, 2);

                g.m_280509_(tipX, tipY, tipX + tipW, tipY + tipH, 0xF0050510);
                renderBorder(g, tipX, tipY, tipW, tipH, ACCENT_PURPLE);
                g.m_280509_(tipX, tipY, tipX + tipW, tipY + 1, ACCENT_GOLD);

                for (int t = 0; t < tipLines.size(); t++) {
                    // Name line gold, CT line dim, the rest white.
                    int col = t == 0 ? ACCENT_GOLD : (t == 1 ? TEXT_DIM : TEXT_WHITE);
                    g.m_280056_(this.f_96547_, tipLines.get(t), tipX + 4, tipY + 3 + t * 10, col, false);
                }
            }
        }

        // Clear button
        String clearStr = "CLEAR";
        // CLEAR is right-aligned on the header row; its hit box, text width by 10 pixels, is
        // repeated in m_6375_.
        int clearX = x + w - this.f_96547_.m_92895_(clearStr) - 2;
        boolean clearHov = mouseX >= clearX && mouseX <= clearX + this.f_96547_.m_92895_(clearStr)
                && mouseY >= contentY && mouseY < contentY + 10;
        g.m_280056_(this.f_96547_, clearStr, clearX, contentY, clearHov ? ACCENT_RED : TEXT_DIM, false);

        // === COOLDOWN ===
        int cdY = listY + listH + 6;
        g.m_280509_(x, cdY + 5, x + 3, cdY + 11, ACCENT_ORANGE);
        g.m_280056_(this.f_96547_, "Cooldown", x + 6, cdY + 4, TEXT_GRAY, false);
        int cdInputX = x + 70;
        int cdInputW = 60;
        g.m_280509_(cdInputX - 1, cdY, cdInputX + cdInputW + 1, cdY + 14, BG_INPUT);
        renderBorder(g, cdInputX - 1, cdY, cdInputW + 2, 14, BORDER_DIM);
        cooldownBox.m_252865_(cdInputX);
        cooldownBox.m_253211_(cdY);
        cooldownBox.m_93674_(cdInputW);
        // Follows the box text live, falling back to 60 ticks when unparsable; 60 ticks shows as
        // 3.0s. The cast truncates, so 45.9 reads as 45.
        int cdTicks = (int) parseDouble(cooldownBox.m_94155_(), 60);
        String cdHint = "ticks (" + String.format("%.1f", cdTicks / 20.0) + "s)";
        g.m_280056_(this.f_96547_, cdHint, cdInputX + cdInputW + 6, cdY + 3, TEXT_DIM, false);

        // === PASSIVE ABILITY ===
        int passiveY = cdY + 20;
        g.m_280056_(this.f_96547_, "PASSIVE ABILITY", x, passiveY, ACCENT_BLUE, false);
        g.m_280056_(this.f_96547_, "(On Hit or Held)", x + this.f_96547_.m_92895_("PASSIVE ABILITY") + 6,
                passiveY, TEXT_DIM, false);

        // Passive list with scroll
        int passListY = passiveY + 14;
        int passListH = 70;
        g.m_280509_(x, passListY, x + w, passListY + passListH, BG_CARD);
        renderBorder(g, x, passListY, w, passListH, BORDER_DIM);

        int passItemH = 14;
        // 70 / 14 = 5 of the nine options fit, so the offset can reach 4.
        int passMaxVis = passListH / passItemH;
        for (int i = 0; i < Math.min(passMaxVis, PASSIVE_OPTIONS.length - passiveScrollOffset); i++) {
            int idx = passiveScrollOffset + i;
            if (idx >= PASSIVE_OPTIONS.length) break;
            int iy = passListY + i * passItemH;
            // Matched by string equality with the stored value; the first option carries the None
            // label.
            boolean sel = passiveAbility.equals(PASSIVE_OPTIONS[idx]);
            boolean hov = mouseX >= x + 2 && mouseX <= x + w - 2
                    && mouseY >= iy && mouseY < iy + passItemH;

            if (sel) {
                g.m_280509_(x + 2, iy, x + w - 2, iy + passItemH, 0x303B82F6);
                g.m_280509_(x + 2, iy, x + 4, iy + passItemH, ACCENT_BLUE);
            } else if (hov) {
                g.m_280509_(x + 2, iy, x + w - 2, iy + passItemH, BG_CARD_HOVER);
            }

            String icon = sel ? "◆ " : "  ";
            g.m_280056_(this.f_96547_, icon + PASSIVE_LABELS[idx], x + 6, iy + 3,
                    sel ? TEXT_WHITE : TEXT_GRAY, false);
        }
    }

    /**
     * Shown when no item is loaded: two centred instruction lines and five small squares whose
     * alpha pulses out of phase.
     */
    private void renderEmptyState(GuiGraphics g, int mouseX, int mouseY) {
        int y = slotY + SLOT_SIZE + 20;
        g.m_280056_(this.f_96547_, "Click the slot above to select an item",
                centerX - this.f_96547_.m_92895_("Click the slot above to select an item") / 2, y, TEXT_GRAY, false);
        g.m_280056_(this.f_96547_, "from your inventory to edit.",
                centerX - this.f_96547_.m_92895_("from your inventory to edit.") / 2, y + 14, TEXT_GRAY, false);
        int hexY = y + 40;
        for (int i = 0; i < 5; i++) {
            // dim ranges 0.1 to 0.7, so alpha is 6 to 42, each square shifted by 0.5 radians of
            // phase. The border uses half that alpha over the cyan RGB; the division binds before
            // the shift.
            float dim = (float)(Math.sin(pulsePhase + i * 0.5) * 0.3 + 0.4);
            int alpha = (int)(dim * 60);
            int hexCol = (alpha << 24) | 0x8b3fd4;
            int hx = centerX - 40 + i * 20;
            g.m_280509_(hx, hexY, hx + 12, hexY + 12, hexCol);
            renderBorder(g, hx, hexY, 12, 12, (alpha / 2 << 24) | 0x6d6d6);
        }
    }

    /**
     * Three buttons share barY, 28 pixels above the panel bottom and 18 high: CLOSE at centerX -
     * 80 (46 wide), EJECT at centerX - 30 (46 wide), SAVE at centerX + 20 (60 wide). m_6375_ tests
     * the same rectangles, inclusive right edge included.
     */
    private void renderBottomBar(GuiGraphics g, int mouseX, int mouseY) {
        int barY = panelY + panelH - 28;
        // Save button
        int saveBtnX = centerX + 20;
        int saveBtnW = 60;
        boolean saveHov = mouseX >= saveBtnX && mouseX <= saveBtnX + saveBtnW
                && mouseY >= barY && mouseY < barY + 18;
        g.m_280509_(saveBtnX, barY, saveBtnX + saveBtnW, barY + 18,
                saveHov ? ACCENT_GREEN : BG_CARD);
        renderBorder(g, saveBtnX, barY, saveBtnW, 18, saveHov ? ACCENT_GREEN : BORDER_DIM);
        String saveLabel = "SAVE";
        g.m_280056_(this.f_96547_, saveLabel, saveBtnX + (saveBtnW - this.f_96547_.m_92895_(saveLabel)) / 2,
                barY + 5, saveHov ? TEXT_WHITE : ACCENT_GREEN, false);

        // Eject button
        int ejectBtnX = centerX - 30;
        int ejectBtnW = 46;
        boolean ejectHov = mouseX >= ejectBtnX && mouseX <= ejectBtnX + ejectBtnW
                && mouseY >= barY && mouseY < barY + 18;
        g.m_280509_(ejectBtnX, barY, ejectBtnX + ejectBtnW, barY + 18,
                ejectHov ? ACCENT_ORANGE : BG_CARD);
        renderBorder(g, ejectBtnX, barY, ejectBtnW, 18, ejectHov ? ACCENT_ORANGE : BORDER_DIM);
        String ejectLabel = "EJECT";
        g.m_280056_(this.f_96547_, ejectLabel,
                ejectBtnX + (ejectBtnW - this.f_96547_.m_92895_(ejectLabel)) / 2, barY + 5,
                ejectHov ? TEXT_WHITE : ACCENT_ORANGE, false);

        // Close button
        int closeBtnX = centerX - 80;
        int closeBtnW = 46;
        boolean closeHov = mouseX >= closeBtnX && mouseX <= closeBtnX + closeBtnW
                && mouseY >= barY && mouseY < barY + 18;
        g.m_280509_(closeBtnX, barY, closeBtnX + closeBtnW, barY + 18,
                closeHov ? ACCENT_RED : BG_CARD);
        renderBorder(g, closeBtnX, barY, closeBtnW, 18, closeHov ? ACCENT_RED : BORDER_DIM);
        String closeLabel = "CLOSE";
        g.m_280056_(this.f_96547_, closeLabel,
                closeBtnX + (closeBtnW - this.f_96547_.m_92895_(closeLabel)) / 2, barY + 5,
                closeHov ? TEXT_WHITE : ACCENT_RED, false);
    }

    // ===== Inventory overlay =====
    private void renderInventoryOverlay(GuiGraphics g, int mouseX, int mouseY) {
        // Dark overlay
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xaa000000);

        // The box is at most 320x260 with a 20-pixel margin and centred; m_6375_ and m_6050_
        // recompute the identical box, so these numbers must stay in step.
        int invW = Math.min(320, f_96543_ - 40);
        int invH = Math.min(260, f_96544_ - 40);
        int invX = (f_96543_ - invW) / 2;
        int invY = (f_96544_ - invH) / 2;

        // Panel
        g.m_280509_(invX, invY, invX + invW, invY + invH, BG_PANEL);
        renderBorder(g, invX, invY, invW, invH, ACCENT_CYAN);
        g.m_280509_(invX, invY, invX + invW, invY + 2, ACCENT_CYAN);

        String invTitle = "§lSELECT ITEM";
        int tw = this.f_96547_.m_92895_(invTitle);
        g.m_280056_(this.f_96547_, invTitle, invX + (invW - tw) / 2, invY + 6, ACCENT_CYAN, false);

        // Grid
        int gridX = invX + 10;
        // Cells are 22 pixels with a 2-pixel gap (a 24-pixel step), 9 per row, starting 10 in and
        // 22 down from the overlay corner.
        int gridY = invY + 22;
        int cellSize = 22;
        int cols = 9;

        // Without a player object, nothing past the title is drawn, including the cancel hint.
        if (Minecraft.m_91087_().f_91074_ == null) return;
        Inventory inventory = Minecraft.m_91087_().f_91074_.m_150109_();
        int totalSlots = inventory.m_6643_();
        // Rows round up, e.g. 41 slots gives 5 rows; visible rows are (invH - 30) / 22, so a full
        // 260 height shows 10.
        int rows = (totalSlots + cols - 1) / cols;
        int maxVisibleRows = (invH - 30) / cellSize;

        // Starts at row invScrollOffset; the inner break stops after the last real slot in a
        // partial row.
        for (int row = 0; row < Math.min(maxVisibleRows, rows - invScrollOffset); row++) {
            for (int col = 0; col < cols; col++) {
                int slotIdx = (invScrollOffset + row) * cols + col;
                if (slotIdx >= totalSlots) break;

                ItemStack stack = inventory.m_8020_(slotIdx);
                int cx = gridX + col * (cellSize + 2);
                int cy = gridY + row * (cellSize + 2);
                boolean hov = mouseX >= cx && mouseX < cx + cellSize
                        && mouseY >= cy && mouseY < cy + cellSize;
                boolean isCurrent = slotIdx == selectedInventorySlot;

                // The slot being edited keeps a purple fill and border; empty cells get no cyan
                // hover border.
                int bg = isCurrent ? 0xFF2A1A4A : (hov ? BG_CARD_HOVER : BG_CARD);
                g.m_280509_(cx, cy, cx + cellSize, cy + cellSize, bg);

                if (isCurrent) renderBorder(g, cx, cy, cellSize, cellSize, ACCENT_PURPLE);
                else if (hov && !stack.m_41619_()) renderBorder(g, cx, cy, cellSize, cellSize, ACCENT_CYAN);
                else renderBorder(g, cx, cy, cellSize, cellSize, BORDER_DIM);

                if (!stack.m_41619_()) {
                    g.m_280480_(stack, cx + 3, cy + 3);
                    if (hov) {
                        String name = stack.m_41786_().getString();
                        // Hover names are cut like ability names, kept 8 pixels inside the right
                        // screen edge and drawn 14 pixels above the cursor.
                        if (name.length() > 30) name = name.substring(0, 28) + "..";
                        int nameW = this.f_96547_.m_92895_(name);
                        int tooltipX = Math.min(mouseX + 8, f_96543_ - nameW - 8);
                        int tooltipY = mouseY - 14;
                        g.m_280509_(tooltipX - 2, tooltipY - 2, tooltipX + nameW + 2, tooltipY + 10, 0xEE000000);
                        renderBorder(g, tooltipX - 2, tooltipY - 2, nameW + 4, 12, ACCENT_CYAN);
                        g.m_280056_(this.f_96547_, name, tooltipX, tooltipY, TEXT_WHITE, false);
                    }
                }
            }
        }

        g.m_280056_(this.f_96547_, "ESC or click outside to cancel",
                invX + 6, invY + invH - 12, TEXT_DIM, false);
    }

    // ===== Input handling =====

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only left clicks are handled here; others go straight to the base class. Order matters:
        // an open overlay takes every left click, then the item slot, then with an item loaded the
        // tabs, bottom buttons and abilities-tab controls, before falling back to the base
        // handler.
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);

        if (showInventory) {
            // Click inside inventory overlay
            int invW = Math.min(320, f_96543_ - 40);
            int invH = Math.min(260, f_96544_ - 40);
            int invX = (f_96543_ - invW) / 2;
            int invY = (f_96544_ - invH) / 2;

            // Any click outside the overlay box only closes it.
            if (mouseX < invX || mouseX > invX + invW || mouseY < invY || mouseY > invY + invH) {
                showInventory = false;
                return true;
            }

            // Check inventory slot click
            int gridX = invX + 10;
            int gridY = invY + 22;
            int cellSize = 22;
            int cols = 9;

            // Consumed even with no player object, so nothing behind the overlay reacts.
            if (Minecraft.m_91087_().f_91074_ == null) return true;
            Inventory inventory = Minecraft.m_91087_().f_91074_.m_150109_();
            int totalSlots = inventory.m_6643_();
            int rows = (totalSlots + cols - 1) / cols;
            int maxVisibleRows = (invH - 30) / cellSize;

            for (int row = 0; row < Math.min(maxVisibleRows, rows - invScrollOffset); row++) {
                for (int col = 0; col < cols; col++) {
                    int slotIdx = (invScrollOffset + row) * cols + col;
                    if (slotIdx >= totalSlots) break;
                    int cx = gridX + col * (cellSize + 2);
                    int cy = gridY + row * (cellSize + 2);

                    // Same grid geometry as renderInventoryOverlay; a hit on an empty cell is
                    // consumed without changing anything.
                    if (mouseX >= cx && mouseX < cx + cellSize
                            && mouseY >= cy && mouseY < cy + cellSize) {
                        ItemStack stack = inventory.m_8020_(slotIdx);
                        if (!stack.m_41619_()) {
                            // Stores the m_41777_ result, fills the boxes from its tag, closes the
                            // overlay and jumps to the stats tab; updateFieldVisibility has to
                            // follow the loadedItem change so the stat boxes appear.
                            selectedInventorySlot = slotIdx;
                            loadedItem = stack.m_41777_();
                            loadFromItem(loadedItem);
                            showInventory = false;
                            activeTab = 0;
                            updateFieldVisibility();
                            showStatus("Item loaded!", ACCENT_GREEN);
                        }
                        return true;
                    }
                }
            }
            // Clicks inside the overlay but between cells are consumed too.
            return true;
        }

        // Click item slot to open inventory
        if (mouseX >= slotX - 2 && mouseX <= slotX + SLOT_SIZE + 2
                && mouseY >= slotY - 2 && mouseY <= slotY + SLOT_SIZE + 2) {
            // The picker always opens at its first row.
            showInventory = true;
            invScrollOffset = 0;
            return true;
        }

        // Without an item none of the controls below are drawn, so their hit tests are skipped.
        if (loadedItem.m_41619_()) return super.m_6375_(mouseX, mouseY, button);

        // Tab clicks
        int tabY = slotY + SLOT_SIZE + 30;
        int totalW = panelW - 40;
        int tabW = totalW / 3;
        for (int i = 0; i < 3; i++) {
            int tx = panelX + 20 + i * tabW;
            if (mouseX >= tx && mouseX < tx + tabW && mouseY >= tabY && mouseY < tabY + 16) {
                activeTab = i;
                updateFieldVisibility();
                return true;
            }
        }

        // Bottom bar buttons
        int barY = panelY + panelH - 28;

        // Save
        int saveBtnX = centerX + 20;
        // Rectangles match renderBottomBar: 60 wide for SAVE, 46 for EJECT and CLOSE, 18 high.
        if (mouseX >= saveBtnX && mouseX <= saveBtnX + 60 && mouseY >= barY && mouseY < barY + 18) {
            saveChanges();
            return true;
        }
        // Eject
        int ejectBtnX = centerX - 30;
        if (mouseX >= ejectBtnX && mouseX <= ejectBtnX + 46 && mouseY >= barY && mouseY < barY + 18) {
            ejectItem();
            return true;
        }
        // Close
        int closeBtnX = centerX - 80;
        if (mouseX >= closeBtnX && mouseX <= closeBtnX + 46 && mouseY >= barY && mouseY < barY + 18) {
            m_7379_();
            return true;
        }

        // Abilities tab interactions
        if (activeTab == 2) {
            // These positions repeat renderAbilitiesTab; a change to one layout must be repeated
            // here, in m_7979_ and in m_6050_.
            int contentY = slotY + SLOT_SIZE + 52;
            int x = panelX + 14;
            int w = panelW - 28;

            // Clear button
            String clearStr = "CLEAR";
            int clearX = x + w - this.f_96547_.m_92895_(clearStr) - 2;
            if (mouseX >= clearX && mouseX <= clearX + this.f_96547_.m_92895_(clearStr)
                    && mouseY >= contentY && mouseY < contentY + 10) {
                // The change stays local until SAVE sends it.
                activeAbilityId = 0;
                showStatus("Active ability cleared", ACCENT_ORANGE);
                return true;
            }

            // Active ability list click
            int listY = contentY + 14;
            int listH = 60;
            int itemH = 12;
            List<AbilityEntry> abilities = getActiveAbilitiesList();
            int maxVisible = (listH - 16) / itemH;

            // Scrollbar drag start
            if (abilities.size() > maxVisible) {
                // The bar exists only when the list overflows; the hit strip is 2 pixels wider on
                // each side than the drawn 2-pixel bar, and a press both starts dragging and jumps
                // the list to the pointer.
                int sbX = x + w - 3;
                if (mouseX >= sbX - 2 && mouseX <= sbX + 4
                        && mouseY >= listY + 16 && mouseY < listY + listH) {
                    draggingScrollbar = true;
                    updateAbilityScrollFromMouse(mouseY, listY + 16, listH - 16, abilities.size(), maxVisible);
                    return true;
                }
            }

            // Tested after the scrollbar, so a press on the bar never also selects the row under
            // it.
            for (int i = 0; i < Math.min(maxVisible, abilities.size() - abilityScrollOffset); i++) {
                int idx = abilityScrollOffset + i;
                if (idx >= abilities.size()) break;
                int iy = listY + 16 + i * itemH;
                if (mouseX >= x + 2 && mouseX <= x + w - 2 && mouseY >= iy && mouseY < iy + itemH) {
                    // Stores the id from the list entry, the same kind of id getAbilityByAbilityId
                    // resolves in saveChanges.
                    activeAbilityId = abilities.get(idx).abilityId;
                    showStatus("Active: " + abilities.get(idx).name, ACCENT_GOLD);
                    return true;
                }
            }

            // Passive ability list click
            int cdY = listY + listH + 6;
            int passiveY = cdY + 20;
            int passListY = passiveY + 14;
            int passListH = 70;
            int passItemH = 14;
            int passMaxVis = passListH / passItemH;
            for (int i = 0; i < Math.min(passMaxVis, PASSIVE_OPTIONS.length - passiveScrollOffset); i++) {
                int idx = passiveScrollOffset + i;
                if (idx >= PASSIVE_OPTIONS.length) break;
                int iy = passListY + i * passItemH;
                if (mouseX >= x + 2 && mouseX <= x + w - 2 && mouseY >= iy && mouseY < iy + passItemH) {
                    passiveAbility = PASSIVE_OPTIONS[idx];
                    showStatus("Passive: " + PASSIVE_LABELS[idx], ACCENT_BLUE);
                    return true;
                }
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Continues a drag only while it began on the scrollbar, the button is left and the abilities
     * tab with an item is still shown; other drags go to the base class.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingScrollbar && button == 0 && activeTab == 2 && !loadedItem.m_41619_()) {
            int contentY = slotY + SLOT_SIZE + 52;
            int listY = contentY + 14;
            int listH = 60;
            List<AbilityEntry> abilities = getActiveAbilitiesList();
            int maxVisible = (listH - 16) / 12;
            updateAbilityScrollFromMouse(mouseY, listY + 16, listH - 16, abilities.size(), maxVisible);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Ends a scrollbar drag on left release and consumes that release; other releases reach the
     * base class.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (draggingScrollbar && button == 0) {
            draggingScrollbar = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Maps the pointer's fraction of the track to an offset from 0 to totalItems - maxVisible,
     * clamped above and below the track. E.g. 10 items with 3 visible (maxScroll 7) and the
     * pointer at the track middle: 0.5 × 7 = 3.5, rounded to 4.
     */
    private void updateAbilityScrollFromMouse(double mouseY, int trackY, int trackH,
                                               int totalItems, int maxVisible) {
        int maxScroll = Math.max(0, totalItems - maxVisible);
        float relativeY = (float)(mouseY - trackY) / trackH;
        relativeY = Math.max(0, Math.min(1f, relativeY));
        abilityScrollOffset = Math.round(relativeY * maxScroll);
    }

    /**
     * Over an open overlay the wheel moves inventory rows; otherwise on the abilities tab it
     * scrolls whichever list is under the pointer. Each event subtracts (int) delta, so a positive
     * delta moves toward earlier rows and a delta below 1 in size does nothing.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (showInventory) {
            int invW = Math.min(320, f_96543_ - 40);
            int invH = Math.min(260, f_96544_ - 40);
            int invX = (f_96543_ - invW) / 2;
            int invY = (f_96544_ - invH) / 2;
            if (mouseX >= invX && mouseX <= invX + invW && mouseY >= invY && mouseY <= invY + invH) {
                if (Minecraft.m_91087_().f_91074_ != null) {
                    int totalSlots = Minecraft.m_91087_().f_91074_.m_150109_().m_6643_();
                    int cellSize = 22;
                    int cols = 9;
                    int rows = (totalSlots + cols - 1) / cols;
                    int maxVisibleRows = (invH - 30) / cellSize;
                    // E.g. 41 slots (5 rows) with 10 visible rows gives a limit of 0, so the grid
                    // does not scroll.
                    int maxScroll = Math.max(0, rows - maxVisibleRows);
                    invScrollOffset = Math.max(0, Math.min(maxScroll, invScrollOffset - (int) delta));
                }
                return true;
            }
        }

        // Also reached when the overlay is open but the pointer is outside it.
        if (activeTab == 2 && !loadedItem.m_41619_()) {
            int contentY = slotY + SLOT_SIZE + 52;
            int x = panelX + 14;
            int w = panelW - 28;
            int listY = contentY + 14;
            int listH = 60;
            int cdY = listY + listH + 6;
            int passiveY = cdY + 20;
            int passListY = passiveY + 14;
            int passListH = 70;

            // The whole 60-pixel box, summary line included, counts as the ability list for
            // scrolling.
            if (mouseX >= x && mouseX <= x + w && mouseY >= listY && mouseY < listY + listH) {
                List<AbilityEntry> abilities = getActiveAbilitiesList();
                int maxVisible = (listH - 16) / 12;
                int maxScroll = Math.max(0, abilities.size() - maxVisible);
                abilityScrollOffset = Math.max(0, Math.min(maxScroll, abilityScrollOffset - (int) delta));
                return true;
            }
            // The passive list can scroll up to 9 - 5 = 4 rows.
            if (mouseX >= x && mouseX <= x + w && mouseY >= passListY && mouseY < passListY + passListH) {
                int maxVisible = passListH / 14;
                int maxScroll = Math.max(0, PASSIVE_OPTIONS.length - maxVisible);
                passiveScrollOffset = Math.max(0, Math.min(maxScroll, passiveScrollOffset - (int) delta));
                return true;
            }
        }

        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 256 = Escape closes the inventory overlay first
        if (keyCode == 256 && showInventory) {
            showInventory = false;
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    // ===== Actions =====

    private void saveChanges() {
        // Needs both a slot index and a loaded stack.
        if (selectedInventorySlot < 0 || loadedItem.m_41619_()) {
            showStatus("No item loaded!", ACCENT_RED);
            return;
        }

        // Unparsable stat text saves as 0, even for curse power, whose box defaults to 1.0;
        // cooldown falls back to 60 and is truncated to whole ticks. Colour strings are trimmed
        // but not otherwise checked.
        double power = parseDouble(powerBox.m_94155_(), 0);
        double range = parseDouble(rangeBox.m_94155_(), 0);
        double reach = parseDouble(reachBox.m_94155_(), 0);
        double knockback = parseDouble(knockbackBox.m_94155_(), 0);
        double cursePower = parseDouble(cursePowerBox.m_94155_(), 0);
        String c1 = color1Box.m_94155_().trim();
        String c2 = color2Box.m_94155_().trim();
        String c3 = color3Box.m_94155_().trim();
        String sc = slashColorBox.m_94155_().trim();

        int cooldown = (int) parseDouble(cooldownBox.m_94155_(), 60);

        // The packet carries the inventory slot index plus every edited value.
        LanraVanMain.NETWORK.sendToServer(new SaveCursedToolPacket(
                selectedInventorySlot, power, range, reach, knockback, cursePower,
                c1, c2, c3, sc, activeAbilityId, passiveAbility, cooldown
        ));

        // Apply locally
        CompoundTag tag = loadedItem.m_41784_();
        // The same values go into loadedItem's tag, which loadFromItem reads, so a later m_7856_
        // shows the saved values rather than the old ones.
        tag.m_128347_("Power", power);
        tag.m_128347_("Range", range);
        tag.m_128347_("Reach", reach);
        tag.m_128347_("Knockback", knockback);
        tag.m_128347_("CursePower", cursePower);
        tag.m_128359_("color1", c1);
        tag.m_128359_("color2", c2);
        tag.m_128359_("color3", c3);
        tag.m_128359_("slash_color", sc);
        tag.m_128405_("ActiveAbilityId", activeAbilityId);
        AbilityData activeAbility = CTConfigManager.getAbilityByAbilityId(activeAbilityId);
        // ActiveAbility gets the matched ability's skill id, or the raw id when nothing matches (0
        // included); loadFromItem only reads this key when ActiveAbilityId is absent.
        tag.m_128405_("ActiveAbility", activeAbility != null ? activeAbility.getSkillId() : activeAbilityId);
        tag.m_128359_("PassiveAbility", passiveAbility);
        tag.m_128405_("Cooldown", cooldown);

        showStatus("SAVED! Applied to slot #" + selectedInventorySlot, ACCENT_GREEN);
    }

    /**
     * Clears the stack and both ability choices, which hides every box through
     * updateFieldVisibility; the box texts and activeTab stay as they are until the next load.
     */
    private void ejectItem() {
        loadedItem = ItemStack.f_41583_;
        selectedInventorySlot = -1;
        activeAbilityId = 0;
        passiveAbility = "";
        updateFieldVisibility();
        showStatus("Item ejected", ACCENT_ORANGE);
    }

    // ===== Helpers =====

    private record AbilityEntry(int abilityId, String name, String ctName) {}

    /**
     * Rebuilt on every call, which includes each draw of the abilities tab and each click, drag or
     * wheel event on it: walks every CT from CTConfigManager.getAll in order and keeps its
     * abilities that are not passive and are enabled. The scroll offsets index into this list.
     */
    private List<AbilityEntry> getActiveAbilitiesList() {
        List<AbilityEntry> entries = new ArrayList<>();
        for (CTData ct : CTConfigManager.getAll()) {
            for (AbilityData ab : ct.getAbilities()) {
                if (!ab.isPassive() && ab.isEnabled()) {
                    entries.add(new AbilityEntry(ab.getAbilityId(), ab.getDisplayName(), ct.getName()));
                }
            }
        }
        return entries;
    }

    /**
     * Reads the first three whitespace-separated floats as 0–1 channels, scales by 255, truncates
     * and clamps to 0–255; further parts such as alpha are ignored. E.g. "1.5 -0.2 0.5" gives 255,
     * 0, 127. Fewer than three parts or a parse error returns null.
     */
    private int[] parseColorString(String colorStr) {
        if (colorStr == null || colorStr.isEmpty()) return null;
        try {
            String[] parts = colorStr.trim().split("\\s+");
            if (parts.length < 3) return null;
            int r = Math.min(255, Math.max(0, (int)(Float.parseFloat(parts[0]) * 255)));
            int g = Math.min(255, Math.max(0, (int)(Float.parseFloat(parts[1]) * 255)));
            int b = Math.min(255, Math.max(0, (int)(Float.parseFloat(parts[2]) * 255)));
            return new int[]{r, g, b};
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Trims then parses; empty or non-numeric text throws NumberFormatException and yields the
     * fallback.
     */
    private double parseDouble(String val, double fallback) {
        try { return Double.parseDouble(val.trim()); }
        catch (NumberFormatException e) { return fallback; }
    }

    /**
     * Replaces any message already showing and restarts the 80-draw countdown.
     */
    private void showStatus(String msg, int color) {
        statusMessage = msg;
        statusColor = color;
        statusTimer = 80;
    }

    /**
     * Four 1-pixel edges inside the w×h rectangle, so a border drawn over a fill covers its
     * outermost pixels.
     */
    private void renderBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * Returns a constant false for this screen instead of the inherited value.
     */
    @Override
    public boolean m_7043_() { return false; }
}
