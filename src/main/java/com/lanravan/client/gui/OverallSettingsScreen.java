/*
 * Draws and edits a scrollable panel of per-rank default values, rank locks and two on/off
 * settings, then turns them into one JSON config that is applied locally and sent to the server.
 * m_7856_ fills one numeric box per rank for each of six stats plus a single Black Flash box, and
 * reads the lock and toggle state only on its first run. Each frame, m_88315_ recomputes the y of
 * all 13 cards from scrollOffset, moves and hides the boxes to match, then draws the cards inside
 * a clip region. The click handlers recompute the same card positions from the same heights, so
 * the layout numbers must stay in step between them.
 */
package com.lanravan.client.gui;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanravan.LanraVanMain;
import com.lanravan.data.LevelingConfig;
import com.lanravan.data.OverallConfig;
import com.lanravan.data.OverallConfigManager;
import com.lanravan.data.SorcererRank;
import com.lanravan.network.SaveOverallSettingsPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Overall Settings menu — set base values for each grade of
 * sorcerer. These are per-grade fallbacks; CraftTweaker scripts can
 * override them.
 *
 * Renders:
 *  - A dark panel with an overallsettings.png icon next to the title
 *  - A scrollbar on the right when the content does not fit
 *  - CE MAX / CE REGEN / STRENGTH / DEFENSE / SPEED / CLASHING POWER
 *    cards with one input per grade, plus a BLACK FLASH card
 *  - Domain Expansion / RCT / Domain Amp / Simple Domain grade-lock
 *    settings with their respective icons
 *  - A Leveling Mode section: toggle + button to configure per-stat
 *    leveling parameters in a separate screen
 *  - A JJRB CE setting toggle
 */
@OnlyIn(Dist.CLIENT)
public class OverallSettingsScreen extends Screen {

    // ========== Colors ==========
    private static final int BG_PANEL = 0xFF0E0E0E;
    private static final int BG_CARD = 0xFF1A1A1A;
    private static final int BG_CARD_HOVER = 0xFF1F1F1F;
    private static final int BG_INPUT = 0xFF0B0B0B;
    private static final int ACCENT_PURPLE = 0xFF8A8A8A;
    private static final int ACCENT_GLOW = 0xFFEDEDED;
    private static final int ACCENT_BLUE = 0xFFA8A8A8;
    private static final int ACCENT_CYAN = 0xFFC4C4C4;
    private static final int ACCENT_GREEN = 0xFFD0D0D0;
    private static final int ACCENT_RED = 0xFF6E6E6E;
    private static final int ACCENT_ORANGE = 0xFFB6B6B6;
    private static final int ACCENT_LIGHT_RED = 0xFFA8A8A8;
    private static final int TEXT_WHITE = 0xFFE6E6E6;
    private static final int TEXT_GRAY = 0xFF9B9B9B;
    private static final int TEXT_DIM = 0xFF5F5F5F;
    private static final int BORDER_DIM = 0xFF252525;

    // ========== Textures ==========
    private static final ResourceLocation TEX_OVERALL = new ResourceLocation("lanravan", "textures/gui/menu/overallsettings.png");

    private static final ResourceLocation TEX_BLACK_FLASH = new ResourceLocation("lanravan", "textures/gui/black_flash.png");
    // Lock setting icons
    private static final ResourceLocation TEX_DOMAIN = new ResourceLocation("lanravan", "textures/gui/domain.png");
    private static final ResourceLocation TEX_DOMAIN_AMP = new ResourceLocation("lanravan", "textures/gui/domainamp.png");
    private static final ResourceLocation TEX_RCT = new ResourceLocation("lanravan", "textures/gui/rct.png");
    private static final ResourceLocation TEX_SIMPLE_DOMAIN = new ResourceLocation("lanravan", "textures/gui/simpledomain.png");

    // ========== Constants ==========
    private static final SorcererRank[] GRADES = SorcererRank.values();
    /**
     * Indexed in parallel with GRADES by column position, so it needs at least as many entries as
     * SorcererRank has values.
     */
    private static final String[] GRADE_LABELS = { "G4", "G3", "Semi-2", "G2", "Semi-1", "G1", "SG", "CAL" };
    private static final int ICON_SIZE = 28;
    private static final int CARD_GAP = 6;
    private static final int CARD_MARGIN = 10;

    // Card heights
    private static final int STAT_CARD_HEIGHT = 74; // title + subtitle + 8 grade columns stacked
    private static final int SIMPLE_CARD_HEIGHT = 50; // single input only
    /**
     * Lock cards are laid out with SIMPLE_CARD_HEIGHT in the heights arrays but drawn with
     * LOCK_CARD_HEIGHT, so the two values must stay equal.
     */
    private static final int LOCK_CARD_HEIGHT = 50; // label + cycling button
    private static final int LEVELING_CARD_HEIGHT = 66; // toggle + configure button
    // Layout offsets
    private static final int CONTENT_TOP_OFFSET = 42; // title zone
    private static final int CONTENT_BOTTOM_OFFSET = 32; // bottom bar

    // ========== State ==========
    private final Screen parent;

    // Per each grade: stat text boxes keyed by grade
    private final Map<SorcererRank, EditBox> ceMaxBoxes = new EnumMap<>(SorcererRank.class);
    private final Map<SorcererRank, EditBox> ceRegenBoxes = new EnumMap<>(SorcererRank.class);
    private final Map<SorcererRank, EditBox> strengthBoxes = new EnumMap<>(SorcererRank.class);
    private final Map<SorcererRank, EditBox> defenseBoxes = new EnumMap<>(SorcererRank.class);
    private final Map<SorcererRank, EditBox> speedBoxes = new EnumMap<>(SorcererRank.class);
    private EditBox blackFlashBox;
    private final Map<SorcererRank, EditBox> clashingPowerBoxes = new EnumMap<>(SorcererRank.class);

    // Grade-lock fields (click to toggle)
    private SorcererRank deLock;
    private SorcererRank rctLock;
    private SorcererRank daLock;
    private SorcererRank sdLock;

    // Leveling master toggle (separate sub-screen for detailed stats)
    private boolean levelingEnabled;
    // CE control setting — enabled means JJRB's cursed energy values are used.
    private boolean ceControlEnabled;

    /**
     * Guards the one-time read of the lock and toggle fields, so a second run of m_7856_ keeps the
     * user's unsaved clicks instead of reloading them from the config.
     */
    private boolean initialized = false;

    // ========== Layout ==========
    private int panelX, panelY, panelW, panelH;
    /**
     * Set in m_7856_ to the full stacked height of all cards (882 with the current constants) and
     * used by maxScroll and the scrollbar thumb size.
     */
    private int contentHeight = 0;
    /**
     * Pixels the card stack is shifted up; it is clamped to 0..maxScroll() on every frame and
     * every wheel step.
     */
    private int scrollOffset = 0;
    /**
     * Set only by a left click on the scrollbar strip and cleared on left release; while set,
     * drags move the scroll position.
     */
    private boolean draggingScrollbar = false;

    private String statusMessage = "";
    private int statusColor = TEXT_DIM;
    /**
     * Absolute time in milliseconds until which the status message is drawn; showStatus sets it
     * three seconds ahead.
     */
    private long statusFadeTime = 0;

    /**
     * Index 0..12 of the card under the mouse in the current frame, or -1; the card renderers
     * compare it with their own index to pick the hover colours.
     */
    private int hoveredCard = -1;
    /**
     * Stored at the start of each frame so renderLevelingCard can test hover on its button without
     * receiving the mouse position.
     */
    private int lastMouseX, lastMouseY;

    // Leveling button geometry (must match render coordinates)
    private static final int LEVELING_CONFIG_BTN_W = 140;

    /**
     * The parent may be null; m_7379_ then falls back to the base close behaviour instead of
     * switching back.
     */
    public OverallSettingsScreen(Screen parent) {
        super(Component.m_237113_("Overall Settings"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        OverallConfig cfg = OverallConfigManager.getConfig();

        // The panel is at most 470 by 340; otherwise it is f_96543_ - 40 by f_96544_ - 30,
        // centred. For example, with f_96543_ = 400 the result is panelW = 360 and panelX = 20.
        panelW = Math.min(470, this.f_96543_ - 40);
        panelH = Math.min(340, this.f_96544_ - 30);
        panelX = (this.f_96543_ - panelW) / 2;
        panelY = (this.f_96544_ - panelH) / 2;

        // Each map entry is replaced by a new box that carries over the old box's text when one
        // exists, and otherwise holds the formatted config default for that rank.
        for (SorcererRank r : GRADES) {
            ceMaxBoxes.put(r, createNumericInput(keep(ceMaxBoxes.get(r), formatValue(cfg.getDefaultCeMax(r)))));
            ceRegenBoxes.put(r, createNumericInput(keep(ceRegenBoxes.get(r), formatValue(cfg.getDefaultCeRegen(r)))));
            strengthBoxes.put(r, createNumericInput(keep(strengthBoxes.get(r), formatValue(cfg.getDefaultStrength(r)))));
            defenseBoxes.put(r, createNumericInput(keep(defenseBoxes.get(r), formatValue(cfg.getDefaultDefense(r)))));
            speedBoxes.put(r, createNumericInput(keep(speedBoxes.get(r), formatValue(cfg.getDefaultSpeed(r)))));
            clashingPowerBoxes.put(r, createNumericInput(keep(clashingPowerBoxes.get(r), formatValue(cfg.getDefaultClashingPower(r)))));
        }

        blackFlashBox = createNumericInput(keep(blackFlashBox, formatValue(cfg.getDefaultBlackFlashChance())));

        // Lock ranks and the two toggles are held in fields rather than widgets, so they are
        // copied from the config only once; later runs leave the edited values in place.
        if (!initialized) {
            deLock = cfg.getDomainExpansionLockGrade();
            rctLock = cfg.getRctLockGrade();
            daLock = cfg.getDomainAmpLockGrade();
            sdLock = cfg.getSimpleDomainLockGrade();
            levelingEnabled = cfg.getLeveling().isEnabled();
            ceControlEnabled = cfg.isCeControlEnabled();
            initialized = true;
        }

        // Sum of all 13 card heights plus the gaps between them
        contentHeight = 6 * STAT_CARD_HEIGHT + 6 * SIMPLE_CARD_HEIGHT
                + LEVELING_CARD_HEIGHT + 12 * CARD_GAP;
    }

    /**
     * Re-initialising the screen recreates every input box; this carries
     * the text of an existing box forward so typed values survive, and
     * falls back to the fresh value when there is no previous box.
     */
    private static String keep(EditBox previous, String fresh) {
        return previous != null ? previous.m_94155_() : fresh;
    }

    private EditBox createNumericInput(String value) {
        // The box starts at 0,0 with width 36. m_88315_ sets its real width and position every
        // frame, so the values given here only matter until the first draw.
        EditBox box = new EditBox(f_96547_, 0, 0, 36, 14, Component.m_237113_(""));
        box.m_94199_(10);
        box.m_94182_(false);
        box.m_94202_(TEXT_WHITE);
        box.m_94144_(value);
        m_142416_(box);
        return box;
    }

    /**
     * Formats a double as a clean string: {@code 0.2} stays {@code "0.2"}
     * and {@code 1.0} becomes {@code "1"}. Other values are rounded to at
     * most 4 decimals (e.g. {@code 0.0833} for 1/12) instead of long
     * floating-point digit strings.
     */
    private static String formatValue(double value) {
        // Whole numbers below one million in magnitude print without decimals, and the bound keeps
        // the (int) cast far from int overflow. Example: 1.0 gives "1"; 2.5 formats to "2.5000"
        // and is trimmed to "2.5"; 0.00001 formats to "0.0000", becomes "0." and ends as "0".
        if (value == Math.floor(value) && Math.abs(value) < 1_000_000) {
            return String.valueOf((int) value);
        }
        String formatted = String.format(Locale.ROOT, "%.4f", value);
        // Trim trailing zeros + a trailing dot if we end up on a whole number.
        formatted = formatted.replaceAll("0+$", "");
        if (formatted.endsWith(".")) {
            formatted = formatted.substring(0, formatted.length() - 1);
        }
        return formatted;
    }

    // ========== Geometry helpers ==========

    private int contentAreaY() {
        return panelY + CONTENT_TOP_OFFSET;
    }

    private int contentAreaH() {
        // The scrollable window is the panel minus the 42 px title zone and the 32 px bottom bar;
        // with panelH = 340 it is 266 px tall.
        return panelH - CONTENT_TOP_OFFSET - CONTENT_BOTTOM_OFFSET;
    }

    private int maxScroll() {
        // Never negative, so content that fits gives 0 and hides the scrollbar. Example:
        // contentHeight 882 (6×74 + 6×50 + 66 + 12×6) minus a 266 px window gives 616.
        return Math.max(0, contentHeight - contentAreaH());
    }

    // ========== Rendering ==========

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.lastMouseX = mouseX;
        this.lastMouseY = mouseY;

        renderPanel(graphics);
        renderTitle(graphics);

        // Re-clamped each frame because maxScroll depends on panelH, which m_7856_ can change
        // after scrollOffset was set.
        scrollOffset = Math.max(0, Math.min(maxScroll(), scrollOffset));

        int areaY = contentAreaY();
        int areaH = contentAreaH();
        int cardX = panelX + CARD_MARGIN;
        // Cards leave 10 px on each side plus 8 px on the right for the scrollbar; panelW 470
        // gives cardW 442.
        int cardW = panelW - CARD_MARGIN * 2 - 8;

        int curY = areaY - scrollOffset;
        int[] yPositions = new int[13];
        // This order is the draw order and the card index order used by hoveredCard; the click
        // handlers rebuild prefixes of this same list to find cards 6 to 12, so reordering cards
        // means changing those arrays too.
        int[] heights = { STAT_CARD_HEIGHT, STAT_CARD_HEIGHT, STAT_CARD_HEIGHT, STAT_CARD_HEIGHT,
                STAT_CARD_HEIGHT, SIMPLE_CARD_HEIGHT, SIMPLE_CARD_HEIGHT, SIMPLE_CARD_HEIGHT,
                SIMPLE_CARD_HEIGHT, SIMPLE_CARD_HEIGHT,
                STAT_CARD_HEIGHT, LEVELING_CARD_HEIGHT, SIMPLE_CARD_HEIGHT };
        // Each card starts one gap below the previous card's bottom edge. At scrollOffset 0, card
        // 5 sits at areaY + 400, card 10 at areaY + 680, card 11 at areaY + 760 and card 12 at
        // areaY + 832, ending exactly at contentHeight.
        for (int i = 0; i < yPositions.length; i++) {
            yPositions[i] = curY;
            curY += heights[i] + CARD_GAP;
        }

        // Position inputs for each card
        positionStatInputs(yPositions[0], cardX, cardW, ceMaxBoxes);
        // Boxes are moved before any card is drawn because renderStatCard and renderBlackFlashCard
        // read each box's x, y and width to place the labels and backgrounds.
        positionStatInputs(yPositions[1], cardX, cardW, ceRegenBoxes);
        positionStatInputs(yPositions[2], cardX, cardW, strengthBoxes);
        positionStatInputs(yPositions[3], cardX, cardW, defenseBoxes);
        positionStatInputs(yPositions[4], cardX, cardW, speedBoxes);

        int blackFlashInputW = 60;
        blackFlashBox.m_93674_(blackFlashInputW);
        // The box's right edge ends at panelX + panelW - 26, which is 8 px inside the card's right
        // edge at panelX + panelW - 18.
        blackFlashBox.m_264152_(panelX + panelW - CARD_MARGIN - 8 - blackFlashInputW - 8, yPositions[5] + 18);

        positionStatInputs(yPositions[10], cardX, cardW, clashingPowerBoxes);

        // Hide boxes entirely outside the scroll window
        updateInputVisibility(yPositions, heights, areaY, areaH);

        // Computed after the boxes are placed and before drawing, so every card in this frame uses
        // the same hover index.
        hoveredCard = computeHoveredCard(mouseX, mouseY, cardX, cardW, yPositions, heights, areaY, areaH);

        // Render cards inside scissor
        graphics.m_280588_(panelX, areaY, panelX + panelW, areaY + areaH);

        // The last argument is the card's index in yPositions; it must match that position so the
        // hover highlight lands on the right card.
        renderStatCard(graphics, cardX, yPositions[0], cardW,
                "DEFAULT CE MAX", "Per grade fallback (CT keeps overrides)",
                ACCENT_BLUE, ceMaxBoxes, 0);
        renderStatCard(graphics, cardX, yPositions[1], cardW,
                "DEFAULT CE REGEN", "Per grade fallback (CT keeps overrides)",
                ACCENT_CYAN, ceRegenBoxes, 1);
        renderStatCard(graphics, cardX, yPositions[2], cardW,
                "DEFAULT STRENGTH", "Damage multiplier per grade",
                ACCENT_ORANGE, strengthBoxes, 2);
        renderStatCard(graphics, cardX, yPositions[3], cardW,
                "DEFAULT DEFENSE", "Defense multiplier per grade",
                ACCENT_GREEN, defenseBoxes, 3);
        renderStatCard(graphics, cardX, yPositions[4], cardW,
                "DEFAULT SPEED", "Speed multiplier per grade",
                ACCENT_PURPLE, speedBoxes, 4);

        renderBlackFlashCard(graphics, cardX, yPositions[5], cardW, 5);

        renderLockCard(graphics, cardX, yPositions[6], cardW, "DOMAIN EXPANSION LOCK",
                deLock, TEX_DOMAIN, ACCENT_BLUE, 6);
        renderLockCard(graphics, cardX, yPositions[7], cardW, "RCT LOCK",
                rctLock, TEX_RCT, ACCENT_BLUE, 7);
        renderLockCard(graphics, cardX, yPositions[8], cardW, "DOMAIN AMP LOCK",
                daLock, TEX_DOMAIN_AMP, ACCENT_PURPLE, 8);
        renderLockCard(graphics, cardX, yPositions[9], cardW, "SIMPLE DOMAIN LOCK",
                sdLock, TEX_SIMPLE_DOMAIN, ACCENT_CYAN, 9);

        // The clashing power card is index 10, after the lock cards, even though it uses the same
        // stat-card layout as cards 0 to 4.
        renderStatCard(graphics, cardX, yPositions[10], cardW,
                "DEFAULT CLASHING POWER",
                "Domain base power per grade (CT / entities can override)",
                ACCENT_ORANGE, clashingPowerBoxes, 10);

        renderLevelingCard(graphics, cardX, yPositions[11], cardW, 11);
        renderCeControlCard(graphics, cardX, yPositions[12], cardW, 12);

        // The boxes are drawn after all cards so they sit on top of the dark input backgrounds the
        // cards paint beneath them.
        renderAllInputs(graphics, mouseX, mouseY, partialTick);

        // Ends the clip region opened before the cards, so the scrollbar, bottom bar and status
        // text are drawn outside it.
        graphics.m_280618_();

        if (maxScroll() > 0) {
            renderScrollbar(graphics);
        }

        renderBottomBar(graphics, mouseX, mouseY);

        // The message stays in place but stops being drawn once the three-second window set by
        // showStatus has passed.
        if (!statusMessage.isEmpty() && System.currentTimeMillis() < statusFadeTime) {
            int msgW = f_96547_.m_92895_(statusMessage);
            graphics.m_280056_(f_96547_, statusMessage, panelX + (panelW - msgW) / 2,
                    panelY + panelH - 14, statusColor, false);
        }
    }

    // ========== Input positioning ==========

    private int slotInputW(int cardW) {
        // The inner grid is the card width minus 6 px on each side, split into equal integer slots
        // with 8 px of spacing. With cardW 442 and eight ranks: gridW 430, slotW 53, input width
        // 45.
        int gridW = cardW - 12;
        int slotW = gridW / GRADES.length;
        return slotW - 8;
    }

    private int slotInputX(int cardX, int cardW, int index, int inputW) {
        int gridX = cardX + 6;
        int gridW = cardW - 12;
        int slotW = gridW / GRADES.length;
        // Centres the input inside its slot. With the numbers above, column 0 starts at cardX + 10
        // and column 1 at cardX + 63.
        return gridX + index * slotW + (slotW - inputW) / 2;
    }

    private void positionStatInputs(int cardY, int cardX, int cardW, Map<SorcererRank, EditBox> boxes) {
        int inputW = slotInputW(cardW);
        for (int i = 0; i < GRADES.length; i++) {
            EditBox box = boxes.get(GRADES[i]);
            box.m_93674_(inputW);
            // y + 46 leaves room for the title (y + 6), subtitle (y + 17) and grade labels (y +
            // 31); the 18 px background drawn 3 px above ends at y + 61, inside the 74 px card.
            box.m_264152_(slotInputX(cardX, cardW, i, inputW), cardY + 46);
        }
    }

    private int levelingModeBtnX(int cardX, int cardW) {
        // The toggle is 100 px wide and ends 12 px from the card's right edge;
        // handleLevelingToggleClick uses this same helper for its hit test.
        return cardX + cardW - 100 - 12;
    }

    private int levelingModeBtnY(int cardY) {
        return cardY + 6;
    }

    private int levelingConfigBtnX(int cardX) {
        return cardX + 8;
    }

    private int levelingConfigBtnY(int cardY) {
        // The configure button sits 38 px down the 66 px leveling card, below the two text lines.
        return cardY + 38;
    }

    private void updateInputVisibility(int[] yPositions, int[] heights, int areaY, int areaH) {
        boolean[] visible = new boolean[yPositions.length];
        for (int i = 0; i < yPositions.length; i++) {
            // A card counts as visible if any part of it overlaps the window [areaY, areaY +
            // areaH). A card whose bottom edge is exactly at areaY is hidden; partly visible cards
            // keep their boxes, and the clip region cuts off the overflow.
            visible[i] = yPositions[i] + heights[i] > areaY && yPositions[i] < areaY + areaH;
        }
        setStatBoxesVisible(ceMaxBoxes, visible[0]);
        setStatBoxesVisible(ceRegenBoxes, visible[1]);
        setStatBoxesVisible(strengthBoxes, visible[2]);
        setStatBoxesVisible(defenseBoxes, visible[3]);
        setStatBoxesVisible(speedBoxes, visible[4]);
        // Lock, leveling and CE cards own no boxes, so only cards 0 to 5 and 10 are updated here.
        blackFlashBox.f_93624_ = visible[5];
        setStatBoxesVisible(clashingPowerBoxes, visible[10]);
    }

    private void setStatBoxesVisible(Map<SorcererRank, EditBox> boxes, boolean visible) {
        for (EditBox b : boxes.values()) b.f_93624_ = visible;
    }

    private int computeHoveredCard(int mouseX, int mouseY, int cardX, int cardW,
                                   int[] yPositions, int[] heights, int areaY, int areaH) {
        // Cards scrolled under the title zone or bottom bar are not treated as hovered.
        if (mouseY < areaY || mouseY >= areaY + areaH) return -1;
        for (int i = 0; i < yPositions.length; i++) {
            // Because of the 6 px gaps the cards never overlap, so the first match is the only
            // one; a mouse in a gap gives -1.
            if (isInside(mouseX, mouseY, cardX, yPositions[i], cardW, heights[i])) return i;
        }
        return -1;
    }

    // ========== Card rendering helpers ==========

    private void renderStatCard(GuiGraphics graphics, int x, int y, int w,
                                String title, String desc, int accent,
                                Map<SorcererRank, EditBox> boxes, int cardIndex) {
        renderCardBackground(graphics, x, y, w, STAT_CARD_HEIGHT,
                hoveredCard == cardIndex, accent);

        graphics.m_280056_(f_96547_, title, x + 8, y + 6, accent, false);
        graphics.m_280056_(f_96547_, desc, x + 8, y + 17, TEXT_DIM, false);

        // The same width formula as positionStatInputs, so labels and backgrounds line up with the
        // boxes placed earlier in the frame.
        int inputW = slotInputW(w);
        for (int i = 0; i < GRADES.length; i++) {
            EditBox box = boxes.get(GRADES[i]);
            String label = GRADE_LABELS[i];
            int labelW = f_96547_.m_92895_(label);
            // Each grade label is centred over its box's x and width, which were already set
            // earlier in the frame.
            int labelX = box.m_252754_() + (box.m_5711_() - labelW) / 2;
            graphics.m_280056_(f_96547_, label, labelX, y + 31, TEXT_GRAY, false);
            // The background extends 3 px past the box on each side and is 18 px tall; the border
            // switches to ACCENT_GLOW while the box's m_93696_ is true.
            int inputBgX = box.m_252754_() - 3;
            int inputBgY = box.m_252907_() - 3;
            int inputBgW = box.m_5711_() + 6;
            graphics.m_280509_(inputBgX, inputBgY, inputBgX + inputBgW, inputBgY + 18, BG_INPUT);
            renderBorder(graphics, inputBgX, inputBgY, inputBgW, 18,
                    box.m_93696_() ? ACCENT_GLOW : BORDER_DIM);
        }
    }

    private void renderBlackFlashCard(GuiGraphics graphics, int x, int y, int w, int cardIndex) {
        renderCardBackground(graphics, x, y, w, SIMPLE_CARD_HEIGHT,
                hoveredCard == cardIndex, ACCENT_RED);

        // (50 - 28) / 2 = 11 centres the 28 px icon vertically in the card.
        renderIcon(graphics, TEX_BLACK_FLASH, x + 6, y + (SIMPLE_CARD_HEIGHT - ICON_SIZE) / 2);

        // Text starts after the 6 px inset, the 28 px icon and an 8 px gap, at x + 42; the lock
        // cards use the same offset.
        int textX = x + 6 + ICON_SIZE + 8;
        graphics.m_280056_(f_96547_, "DEFAULT BLACK FLASH", textX, y + 6, ACCENT_RED, false);
        graphics.m_280056_(f_96547_, "Base roll % (CT can override)", textX, y + 18, TEXT_GRAY, false);

        int inputX = blackFlashBox.m_252754_() - 2;
        int inputY = blackFlashBox.m_252907_() - 2;
        graphics.m_280509_(inputX, inputY, inputX + blackFlashBox.m_5711_() + 4, inputY + 18, BG_INPUT);
        renderBorder(graphics, inputX, inputY, blackFlashBox.m_5711_() + 4, 18,
                blackFlashBox.m_93696_() ? ACCENT_GLOW : BORDER_DIM);

        // Unparseable text falls back to 0.2 only for this preview line; saveConfig applies the
        // same fallback and then range-checks the value.
        double chance = parseDoubleSafe(blackFlashBox.m_94155_(), 0.2);
        graphics.m_280056_(f_96547_, String.format("%.2f%% per roll  |  Default: 0.20", chance),
                textX, y + 34, TEXT_DIM, false);
    }

    private void renderLockCard(GuiGraphics graphics, int x, int y, int w,
                                String title, SorcererRank lock, ResourceLocation icon, int accent, int cardIndex) {
        // The button geometry below (110 by 18, 12 px from the right, vertically centred at y +
        // 16) is repeated in handleLockCardClick and must match it.
        renderCardBackground(graphics, x, y, w, LOCK_CARD_HEIGHT, hoveredCard == cardIndex, accent);

        renderIcon(graphics, icon, x + 6, y + (LOCK_CARD_HEIGHT - ICON_SIZE) / 2);

        int textX = x + 6 + ICON_SIZE + 8;
        graphics.m_280056_(f_96547_, title, textX, y + 6, accent, false);
        graphics.m_280056_(f_96547_, "Min grade required to use", textX, y + 18, TEXT_GRAY, false);

        // Cycling button
        int btnW = 110;
        int btnH = 18;
        int btnX = x + w - btnW - 12;
        int btnY = y + (LOCK_CARD_HEIGHT - btnH) / 2;
        // A null lock shows as "No lock"; otherwise the label is the rank's display name.
        String lockLabel = lockLabel(lock);
        graphics.m_280509_(btnX, btnY, btnX + btnW, btnY + btnH, BG_INPUT);
        renderBorder(graphics, btnX, btnY, btnW, btnH, BORDER_DIM);
        int textW = f_96547_.m_92895_(lockLabel);
        graphics.m_280056_(f_96547_, lockLabel, btnX + (btnW - textW) / 2, btnY + 5, TEXT_WHITE, false);

        graphics.m_280056_(f_96547_, "click to cycle", textX, y + 34, TEXT_DIM, false);
    }

    private void renderLevelingCard(GuiGraphics graphics, int x, int y, int w, int cardIndex) {
        renderCardBackground(graphics, x, y, w, LEVELING_CARD_HEIGHT,
                hoveredCard == cardIndex, ACCENT_GREEN);

        int textX = x + 8;
        graphics.m_280056_(f_96547_, "LEVELING MODE", textX, y + 6, ACCENT_GREEN, false);
        graphics.m_280056_(f_96547_, "Players level stats with XP instead of fixed grade values",
                textX, y + 18, TEXT_DIM, false);

        // The toggle shows the unsaved levelingEnabled field, not the live config.
        renderToggle(graphics, levelingModeBtnX(x, w), levelingModeBtnY(y), 100, 18, levelingEnabled);

        // Configure button — opens the detailed per-stat leveling screen
        int btnX = levelingConfigBtnX(x);
        int btnY = levelingConfigBtnY(y);
        int btnW = LEVELING_CONFIG_BTN_W;
        int btnH = 18;
        // Requiring the card's hover index as well means the button does not light up when the
        // mouse is outside the content area.
        boolean hover = (hoveredCard == cardIndex) && isInside(lastMouseX, lastMouseY, btnX, btnY, btnW, btnH);
        graphics.m_280509_(btnX, btnY, btnX + btnW, btnY + btnH, hover ? ACCENT_GREEN : BG_INPUT);
        renderBorder(graphics, btnX, btnY, btnW, btnH, hover ? ACCENT_GREEN : BORDER_DIM);
        String label = "Configure Stats & XP";
        graphics.m_280056_(f_96547_, label, btnX + (btnW - f_96547_.m_92895_(label)) / 2, btnY + 5, TEXT_WHITE, false);

        // Info snippet
        LevelingConfig leveling = OverallConfigManager.getConfig().getLeveling();
        // The stat count, max level and points per level come from the live config, so changes
        // made in LevelingConfigScreen show here as soon as that config holds them, independent of
        // this screen's unsaved state.
        int enabledStats = 0;
        // Checks stat indices 0 to 9; the summary's "/10" assumes exactly these ten slots.
        for (int i = 0; i < 10; i++) if (leveling.isStatEnabled(i)) enabledStats++;
        String summary = "Max Lv " + leveling.getMaxLevel() + "  \u00b7  "
                + leveling.getPointsPerLevel() + " pts/lv  \u00b7  "
                + enabledStats + "/10 stats";
        // The summary starts 10 px to the right of the 140 px configure button.
        graphics.m_280056_(f_96547_, summary, btnX + btnW + 10, btnY + 5, TEXT_DIM, false);
    }

    private void renderToggle(GuiGraphics graphics, int btnX, int btnY, int btnW, int btnH, boolean enabled) {
        // The enabled fill has alpha 0x55, so the card background shows through.
        graphics.m_280509_(btnX, btnY, btnX + btnW, btnY + btnH, enabled ? 0x55D0D0D0 : BG_INPUT);
        renderBorder(graphics, btnX, btnY, btnW, btnH, enabled ? ACCENT_GREEN : BORDER_DIM);
        String label = enabled ? "ENABLED" : "DISABLED";
        int tw = f_96547_.m_92895_(label);
        graphics.m_280056_(f_96547_, label, btnX + (btnW - tw) / 2, btnY + 5,
                enabled ? TEXT_WHITE : TEXT_GRAY, false);
    }

    private int ceControlBtnX(int cardX, int cardW) {
        return cardX + cardW - 100 - 12;
    }

    private int ceControlBtnY(int cardY) {
        // y + 16 centres the 18 px toggle in the 50 px CE card, the same offset as the lock
        // buttons.
        return cardY + 16;
    }

    /**
     * Draws the same 3 px padded, 18 px tall input background and focus border as the per-grade
     * slots in renderStatCard.
     */
    private void renderInputBg(GuiGraphics graphics, EditBox box) {
        int inputX = box.m_252754_() - 3;
        int inputY = box.m_252907_() - 3;
        int inputW = box.m_5711_() + 6;
        graphics.m_280509_(inputX, inputY, inputX + inputW, inputY + 18, BG_INPUT);
        renderBorder(graphics, inputX, inputY, inputW, 18,
                box.m_93696_() ? ACCENT_GLOW : BORDER_DIM);
    }

    private void renderCeControlCard(GuiGraphics graphics, int x, int y, int w, int cardIndex) {
        renderCardBackground(graphics, x, y, w, LOCK_CARD_HEIGHT,
                hoveredCard == cardIndex, ACCENT_CYAN);

        int textX = x + 8;
        graphics.m_280056_(f_96547_, "JJRB CE SETTING", textX, y + 6, ACCENT_CYAN, false);
        graphics.m_280056_(f_96547_, "ON: use JJRB's cursed energy values",
                textX, y + 20, TEXT_GRAY, false);
        graphics.m_280056_(f_96547_, "OFF: let JujutsuCraft / other mods own CE",
                textX, y + 32, TEXT_DIM, false);

        // The toggle shows the unsaved ceControlEnabled field; handleCeControlToggleClick uses the
        // same helpers for its hit area.
        renderToggle(graphics, ceControlBtnX(x, w), ceControlBtnY(y), 100, 18, ceControlEnabled);
    }

    private void renderAllInputs(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Every box is drawn each frame; boxes hidden by updateInputVisibility have f_93624_ set
        // to false.
        for (EditBox b : ceMaxBoxes.values()) b.m_88315_(graphics, mouseX, mouseY, partialTick);
        for (EditBox b : ceRegenBoxes.values()) b.m_88315_(graphics, mouseX, mouseY, partialTick);
        for (EditBox b : strengthBoxes.values()) b.m_88315_(graphics, mouseX, mouseY, partialTick);
        for (EditBox b : defenseBoxes.values()) b.m_88315_(graphics, mouseX, mouseY, partialTick);
        for (EditBox b : speedBoxes.values()) b.m_88315_(graphics, mouseX, mouseY, partialTick);
        blackFlashBox.m_88315_(graphics, mouseX, mouseY, partialTick);
        for (EditBox b : clashingPowerBoxes.values()) b.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    // ========== Shared chrome (panel, title, icons) ==========

    private void renderPanel(GuiGraphics graphics) {
        graphics.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, BG_PANEL);
        // A 2 px accent band across the top of the panel, then a 1 px translucent line under it.
        graphics.m_280509_(panelX, panelY, panelX + panelW, panelY + 2, ACCENT_PURPLE);
        graphics.m_280509_(panelX, panelY + 2, panelX + panelW, panelY + 3, 0x40EDEDED);
        renderBorder(graphics, panelX, panelY, panelW, panelH, BORDER_DIM);
    }

    private void renderTitle(GuiGraphics graphics) {
        // The icon sits at the top-left of the title zone; the title
        // (y+10) and the subtitle (y+24) are each centered on the panel.
        int iconY = panelY + 6;
        // The 28 px icon occupies y + 6 to y + 34, inside the 42 px title zone.
        renderIcon(graphics, TEX_OVERALL, panelX + 8, iconY);

        String title = "OVERALL SETTINGS";
        int titleW = f_96547_.m_92895_(title);
        graphics.m_280056_(f_96547_, title, panelX + (panelW - titleW) / 2, panelY + 10,
                ACCENT_GLOW, false);

        String sub = "LanraVan";
        int subW = f_96547_.m_92895_(sub);
        graphics.m_280056_(f_96547_, sub, panelX + (panelW - subW) / 2, panelY + 24,
                TEXT_DIM, false);
    }

    private void renderCardBackground(GuiGraphics graphics, int x, int y, int w, int h,
                                      boolean hovered, int accentColor) {
        int bg = hovered ? BG_CARD_HOVER : BG_CARD;
        graphics.m_280509_(x, y, x + w, y + h, bg);
        graphics.m_280509_(x, y, x + 3, y + h, accentColor);
        // Masking with 0x80FFFFFF keeps the colour but caps the alpha at 0x80, so 0xFFA8A8A8
        // becomes 0x80A8A8A8 for a half-transparent hover border.
        renderBorder(graphics, x, y, w, h,
                hovered ? (accentColor & 0x80FFFFFF) : BORDER_DIM);
    }

    private void renderIcon(GuiGraphics graphics, ResourceLocation texture, int x, int y) {
        // Blending is enabled only around the icon draw so the texture's alpha shows, and it is
        // turned off again afterwards.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The whole 28 by 28 texture is drawn at its own size, from texture origin 0,0.
        graphics.m_280163_(texture, x, y, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
        RenderSystem.disableBlend();
    }

    private void renderScrollbar(GuiGraphics graphics) {
        // The 3 px track sits inside the 8 px reserved to the right of the cards.
        int sbX = panelX + panelW - 6;
        int sbY = contentAreaY();
        int sbH = contentAreaH();

        graphics.m_280509_(sbX, sbY, sbX + 3, sbY + sbH, BORDER_DIM);

        float ratio = (float) sbH / Math.max(1, contentHeight);
        // The thumb height is the visible fraction of the content, at least 10 px. Example: 266 /
        // 882 ≈ 0.30, giving an 80 px thumb.
        int thumbH = Math.max(10, (int) (sbH * ratio));

        float scrollRatio = (float) scrollOffset / Math.max(1, maxScroll());
        // Max(1, ...) avoids division by zero. Example: at scrollOffset 308 of 616, the thumb
        // starts (266 - 80) × 0.5 = 93 px down the track.
        int thumbY = sbY + (int) ((sbH - thumbH) * scrollRatio);
        graphics.m_280509_(sbX, thumbY, sbX + 3, thumbY + thumbH, ACCENT_PURPLE);
    }

    private void renderBottomBar(GuiGraphics graphics, int mouseX, int mouseY) {
        // These button sizes and positions are repeated in m_6375_ for the hit tests and must stay
        // in sync.
        int btnW = 60;
        int btnH = 18;
        int btnY = panelY + panelH - 26;

        int saveX = panelX + 10;
        boolean saveHover = isInside(mouseX, mouseY, saveX, btnY, btnW, btnH);
        graphics.m_280509_(saveX, btnY, saveX + btnW, btnY + btnH,
                saveHover ? ACCENT_GREEN : BG_CARD);
        renderBorder(graphics, saveX, btnY, btnW, btnH,
                saveHover ? ACCENT_GREEN : BORDER_DIM);
        String saveTxt = "Save";
        graphics.m_280056_(f_96547_, saveTxt, saveX + (btnW - f_96547_.m_92895_(saveTxt)) / 2,
                btnY + 5, TEXT_WHITE, false);

        int closeX = panelX + panelW - 10 - btnW;
        boolean closeHover = isInside(mouseX, mouseY, closeX, btnY, btnW, btnH);
        graphics.m_280509_(closeX, btnY, closeX + btnW, btnY + btnH,
                closeHover ? ACCENT_RED : BG_CARD);
        renderBorder(graphics, closeX, btnY, btnW, btnH,
                closeHover ? ACCENT_RED : BORDER_DIM);
        String closeTxt = "Close";
        graphics.m_280056_(f_96547_, closeTxt, closeX + (btnW - f_96547_.m_92895_(closeTxt)) / 2,
                btnY + 5, TEXT_WHITE, false);
    }

    private void renderBorder(GuiGraphics graphics, int x, int y, int w, int h, int color) {
        // Four 1 px strips along the edges, all inside the w by h box; the corners are painted
        // twice.
        graphics.m_280509_(x, y, x + w, y + 1, color);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, color);
        graphics.m_280509_(x, y, x + 1, y + h, color);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    // ========== Input handling ==========

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only left clicks are checked against the buttons, scrollbar and card controls; other
        // buttons go straight to the base implementation.
        if (button == 0) {
            int btnW = 60;
            int btnH = 18;
            int btnY = panelY + panelH - 26;

            int saveX = panelX + 10;
            if (isInside((int) mouseX, (int) mouseY, saveX, btnY, btnW, btnH)) {
                saveConfig();
                return true;
            }
            int closeX = panelX + panelW - 10 - btnW;
            if (isInside((int) mouseX, (int) mouseY, closeX, btnY, btnW, btnH)) {
                m_7379_();
                return true;
            }

            // The hit strip runs from 2 px left of the track to 2 px right of it (sbX - 2 to sbX +
            // 5), making the thin bar easier to grab; the click also jumps the scroll to that
            // point.
            if (maxScroll() > 0) {
                int sbX = panelX + panelW - 6;
                if (mouseX >= sbX - 2 && mouseX <= sbX + 5
                        && mouseY >= contentAreaY() && mouseY < contentAreaY() + contentAreaH()) {
                    draggingScrollbar = true;
                    updateScrollFromMouse(mouseY);
                    return true;
                }
            }

            int areaY = contentAreaY();
            int areaH = contentAreaH();
            // Clicks outside the content area are consumed
            if (!(mouseY >= areaY && mouseY < areaY + areaH)) return true;
            // The control handlers run in this order and the first that reports a hit consumes the
            // click; anything else in the content area goes to the base implementation.
            if (handleLevelingToggleClick(mouseX, mouseY)) return true;
            if (handleCeControlToggleClick(mouseX, mouseY)) return true;
            if (handleLockCardClick(mouseX, mouseY, button)) return true;
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    private boolean handleLockCardClick(double mouseX, double mouseY, int button) {
        int areaY = contentAreaY();
        int cardX = panelX + CARD_MARGIN;
        int cardW = panelW - CARD_MARGIN * 2 - 8;

        int curY = areaY - scrollOffset;
        // Only cards 0 to 9 are needed, because the lock cards are indices 6 to 9 and later cards
        // never move them.
        int[] heights = { STAT_CARD_HEIGHT, STAT_CARD_HEIGHT, STAT_CARD_HEIGHT, STAT_CARD_HEIGHT,
                STAT_CARD_HEIGHT, SIMPLE_CARD_HEIGHT, SIMPLE_CARD_HEIGHT, SIMPLE_CARD_HEIGHT,
                SIMPLE_CARD_HEIGHT, SIMPLE_CARD_HEIGHT };
        int[] yPositions = new int[heights.length];
        for (int i = 0; i < yPositions.length; i++) {
            yPositions[i] = curY;
            curY += heights[i] + CARD_GAP;
        }

        int btnW = 110;
        int btnH = 18;
        for (int i = 6; i <= 9; i++) {
            int cy = yPositions[i];
            int btnX = cardX + cardW - btnW - 12;
            // Same button rectangle as renderLockCard: 110 by 18, 12 px from the card's right
            // edge, 16 px below the card's top.
            int btnY = cy + (LOCK_CARD_HEIGHT - btnH) / 2;
            if (isInside((int) mouseX, (int) mouseY, btnX, btnY, btnW, btnH)) {
                // Shift-click cycles backwards
                cycleLock(i, !Screen.m_96638_());
                return true;
            }
        }
        return false;
    }

    private boolean handleLevelingToggleClick(double mouseX, double mouseY) {
        int areaY = contentAreaY();
        int cardX = panelX + CARD_MARGIN;
        int cardW = panelW - CARD_MARGIN * 2 - 8;
        int[] heights = { STAT_CARD_HEIGHT, STAT_CARD_HEIGHT, STAT_CARD_HEIGHT, STAT_CARD_HEIGHT,
                STAT_CARD_HEIGHT, SIMPLE_CARD_HEIGHT, SIMPLE_CARD_HEIGHT, SIMPLE_CARD_HEIGHT,
                SIMPLE_CARD_HEIGHT, SIMPLE_CARD_HEIGHT, STAT_CARD_HEIGHT };
        int cardY = areaY - scrollOffset;
        // Summing the first 11 heights plus gaps gives card 11's top: areaY - scrollOffset + 760.
        for (int i = 0; i < heights.length; i++) cardY += heights[i] + CARD_GAP;

        if (isInside((int) mouseX, (int) mouseY, levelingModeBtnX(cardX, cardW), levelingModeBtnY(cardY), 100, 18)) {
            levelingEnabled = !levelingEnabled;
            return true;
        }
        if (isInside((int) mouseX, (int) mouseY, levelingConfigBtnX(cardX), levelingConfigBtnY(cardY),
                LEVELING_CONFIG_BTN_W, 18)) {
            // This screen is passed as the parent, so the same instance and its unsaved edits are
            // shown again on return; m_7856_ then keeps the typed text through keep.
            f_96541_.m_91152_(new LevelingConfigScreen(this));
            return true;
        }
        return false;
    }

    private boolean handleCeControlToggleClick(double mouseX, double mouseY) {
        int areaY = contentAreaY();
        int cardX = panelX + CARD_MARGIN;
        int cardW = panelW - CARD_MARGIN * 2 - 8;
        int[] heights = { STAT_CARD_HEIGHT, STAT_CARD_HEIGHT, STAT_CARD_HEIGHT, STAT_CARD_HEIGHT,
                STAT_CARD_HEIGHT, SIMPLE_CARD_HEIGHT, SIMPLE_CARD_HEIGHT, SIMPLE_CARD_HEIGHT,
                SIMPLE_CARD_HEIGHT, SIMPLE_CARD_HEIGHT, STAT_CARD_HEIGHT, LEVELING_CARD_HEIGHT };
        int cardY = areaY - scrollOffset;
        // Summing the first 12 heights plus gaps gives card 12's top: areaY - scrollOffset + 832.
        for (int i = 0; i < heights.length; i++) cardY += heights[i] + CARD_GAP;

        if (isInside((int) mouseX, (int) mouseY, ceControlBtnX(cardX, cardW), ceControlBtnY(cardY), 100, 18)) {
            ceControlEnabled = !ceControlEnabled;
            return true;
        }
        return false;
    }

    private void cycleLock(int cardIndex, boolean forward) {
        // The cases match the card indices used for the lock cards in m_88315_; any other index
        // does nothing.
        switch (cardIndex) {
            case 6: deLock = cycleRank(deLock, forward); break;
            case 7: rctLock = cycleRank(rctLock, forward); break;
            case 8: daLock = cycleRank(daLock, forward); break;
            case 9: sdLock = cycleRank(sdLock, forward); break;
        }
    }

    /** Steps through the ranks; null ("No lock") sits before the first and after the last rank. */
    private static SorcererRank cycleRank(SorcererRank current, boolean forward) {
        SorcererRank[] values = SorcererRank.values();
        if (current == null) {
            int idx = forward ? 0 : values.length - 1;
            return values[idx];
        }
        // Uses ordinal order. With eight ranks, forward from ordinal 7 gives index 8 and returns
        // null, and backward from null returns values[7], so the cycle is null, first, ..., last,
        // null.
        int idx = current.ordinal() + (forward ? 1 : -1);
        if (idx < 0) return null;
        if (idx >= values.length) return null;
        return values[idx];
    }

    private static String lockLabel(SorcererRank rank) {
        return rank == null ? "No lock" : rank.getDisplayName();
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drags go to the scrollbar only when the press started on it; other drags go to the base
        // implementation.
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

    private void updateScrollFromMouse(double mouseY) {
        int areaY = contentAreaY();
        int areaH = contentAreaH();
        // Maps the absolute mouse position, not the drag distance, to a scroll fraction clamped to
        // 0..1. Example: mouseY at areaY + 133 with areaH 266 gives 0.5, and 0.5 × 616 rounds to
        // 308.
        float relativeY = (float) (mouseY - areaY) / Math.max(1, areaH);
        relativeY = Math.max(0.0F, Math.min(1.0F, relativeY));
        scrollOffset = Math.round(relativeY * maxScroll());
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int step = 16;
        // Each unit of delta moves 16 px; a positive delta lowers scrollOffset. The wheel event is
        // always consumed, even when nothing can scroll.
        scrollOffset = Math.max(0, Math.min(maxScroll(), scrollOffset - (int) (delta * step)));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Checked before the base handler, so Enter saves even while a text box holds the
        // keyboard.
        if (keyCode == 257) { // Enter
            saveConfig();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // The Close button goes through this method too, so it returns to the parent screen when
        // one was given.
        if (parent != null) {
            f_96541_.m_91152_(parent);
        } else {
            super.m_7379_();
        }
    }

    // ========== Save ==========

    private void saveConfig() {
        // Starts from a new config, so any text that does not parse falls back to that new
        // object's default for the rank, not to the value saved before.
        OverallConfig cfg = new OverallConfig();
        for (SorcererRank r : GRADES) {
            cfg.setDefaultCeMax(r, parseDoubleSafe(ceMaxBoxes.get(r).m_94155_(), cfg.getDefaultCeMax(r)));
            cfg.setDefaultCeRegen(r, parseDoubleSafe(ceRegenBoxes.get(r).m_94155_(), cfg.getDefaultCeRegen(r)));
            cfg.setDefaultStrength(r, parseDoubleSafe(strengthBoxes.get(r).m_94155_(), cfg.getDefaultStrength(r)));
            cfg.setDefaultDefense(r, parseDoubleSafe(defenseBoxes.get(r).m_94155_(), cfg.getDefaultDefense(r)));
            cfg.setDefaultSpeed(r, parseDoubleSafe(speedBoxes.get(r).m_94155_(), cfg.getDefaultSpeed(r)));
            cfg.setDefaultClashingPower(r, parseDoubleSafe(clashingPowerBoxes.get(r).m_94155_(), cfg.getDefaultClashingPower(r)));
        }
        double bf = parseDoubleSafe(blackFlashBox.m_94155_(), 0.2);
        // 0 and 100 both pass. A value like 100.5 or -1 stops the save before anything is applied
        // or sent, and the red message shows for three seconds.
        if (bf < 0 || bf > 100) {
            showStatus("Black Flash chance must be 0-100%", ACCENT_RED);
            return;
        }
        cfg.setDefaultBlackFlashChance(bf);

        cfg.setDomainExpansionLockGrade(deLock);
        cfg.setRctLockGrade(rctLock);
        cfg.setDomainAmpLockGrade(daLock);
        cfg.setSimpleDomainLockGrade(sdLock);
        cfg.setCeControlEnabled(ceControlEnabled);

        // Preserve the leveling config from the current live config (edited
        // separately via the sub-screen) and just apply the master toggle.
        LevelingConfig leveling = OverallConfigManager.getConfig().getLeveling().copy();
        leveling.setEnabled(levelingEnabled);
        cfg.setLeveling(leveling);

        // Wrap the config under "overall", apply it locally and send it to the server.
        JsonObject root = new JsonObject();
        root.add("overall", cfg.toJson());
        String json = new Gson().toJson(root);

        // The same JSON string is applied on the client and sent in the packet, so both sides read
        // identical text.
        OverallConfigManager.replaceConfigFromJson(json);

        LanraVanMain.NETWORK.sendToServer(new SaveOverallSettingsPacket(json));

        showStatus("Overall settings saved!", ACCENT_GREEN);
    }

    private void showStatus(String message, int color) {
        this.statusMessage = message;
        this.statusColor = color;
        // The message is drawn while the current time is before this value, which is 3000 ms from
        // now.
        this.statusFadeTime = System.currentTimeMillis() + 3000;
    }

    private static boolean isInside(int mx, int my, int x, int y, int w, int h) {
        // Half-open bounds: a 60 px button at x = 10 accepts mouse x 10 to 69.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private static double parseDoubleSafe(String value, double defaultValue) {
        try {
            // Surrounding whitespace is removed first, so " 2.5 " gives 2.5. An empty or
            // non-numeric string throws NumberFormatException and returns the default.
            // Double.parseDouble also accepts forms like "1e3", "NaN" and "Infinity".
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
