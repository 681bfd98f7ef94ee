/*
 * Client-side editor for the leveling section of the overall config. It fills text inputs and
 * on/off toggles from the current config and lays them out in three vertically scrolling cards:
 * progression, grade thresholds and per-stat values. It also rebuilds a config copy from the
 * inputs on every draw to show live cost and point previews. Layout runs during drawing and stores
 * box and toggle positions that the click handler later hit-tests, so clicks act on where things
 * were last drawn. Saving checks the max level, merges the edited leveling into a copy of the
 * overall config, applies that JSON locally and sends the same JSON to the server.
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
import com.lanravan.util.LevelingFormat;

import java.math.BigDecimal;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class LevelingConfigScreen extends Screen {

    private static final int BG_PANEL = 0xFF0E0E0E;
    private static final int BG_CARD = 0xFF1A1A1A;
    private static final int BG_INPUT = 0xFF0B0B0B;
    private static final int ACCENT_PURPLE = 0xFF8A8A8A;
    private static final int ACCENT_GLOW = 0xFFEDEDED;
    private static final int ACCENT_BLUE = 0xFFA8A8A8;
    private static final int ACCENT_GREEN = 0xFFD0D0D0;
    private static final int ACCENT_RED = 0xFF6E6E6E;
    private static final int ACCENT_ORANGE = 0xFFB6B6B6;
    private static final int TEXT_WHITE = 0xFFE6E6E6;
    private static final int TEXT_GRAY = 0xFF9B9B9B;
    private static final int TEXT_DIM = 0xFF5F5F5F;
    private static final int BORDER_DIM = 0xFF252525;

    /**
     * Grade order and count for the grade card; gradeBoxes and allInputs are sized from its
     * length.
     */
    private static final SorcererRank[] GRADES = SorcererRank.LEVEL_GRADES;

    private static final int CARD_GAP = 6;
    private static final int CARD_MARGIN = 10;
    /**
     * Card heights are fixed, so the total scrollable height is a constant: 134 + 74 + 2 * 6 +
     * statCardHeight() (260) = 480 pixels.
     */
    private static final int PROGRESSION_CARD_HEIGHT = 134;
    private static final int GRADE_CARD_HEIGHT = 74;
    private static final int STAT_HEADER_HEIGHT = 34;
    private static final int STAT_ROW_HEIGHT = 22;

    /**
     * The scrollable area starts 42 px below the panel top, under the title lines, and stops 32 px
     * above the bottom, leaving room for the buttons and status text.
     */
    private static final int CONTENT_TOP_OFFSET = 42;
    private static final int CONTENT_BOTTOM_OFFSET = 32;

    private static final int BOX_W = 46;
    private static final int SMALL_BOX_W = 34;

    private static final int TOGGLE_W = 34;
    private static final int TOGGLE_H = 14;
    private static final int XP_TOGGLE_W = 70;

    private static final int BTN_W = 60;
    private static final int BTN_H = 18;

    private final Screen parent;

    private EditBox maxLevelBox, pointsPerLevelBox, startingPointsBox;
    private EditBox xpBaseBox, xpPerLevelBox, xpMaxBox;
    /**
     * The 10-slot arrays below are indexed by stat number, not by display row; layoutStats maps
     * rows to stats through LevelingConfig.DISPLAY_ORDER.
     */
    private final EditBox[] gradeBoxes = new EditBox[GRADES.length];
    private final EditBox[] baseBoxes = new EditBox[10];
    private final EditBox[] perPointBoxes = new EditBox[10];
    private final EditBox[] maxPointsBoxes = new EditBox[10];

    /**
     * Toggle states live here rather than in widgets; buildFromInputs copies them into the config
     * it builds.
     */
    private boolean xpLevelUpEnabled;
    private final boolean[] statEnabled = new boolean[10];

    /**
     * Set after the first init so a later re-init does not reset toggles the user flipped but has
     * not saved.
     */
    private boolean loaded;

    /**
     * Toggle hit boxes recorded by the layout methods during drawing and read by the click
     * handler.
     */
    private final int[] statToggleX = new int[10];
    private final int[] statToggleY = new int[10];
    private int xpToggleX, xpToggleY;

    private int panelX, panelY, panelW, panelH;

    private int contentHeight;
    /**
     * Pixels the content is shifted up; kept within 0..maxScroll() by drawing, wheel and drag
     * handling.
     */
    private int scrollOffset;
    private boolean draggingScrollbar;

    private String statusMessage = "";
    private int statusColor = TEXT_DIM;
    /**
     * Wall-clock millisecond time until which the status line is drawn.
     */
    private long statusFadeTime;

    public LevelingConfigScreen(Screen parent) {
        super(Component.m_237113_("Leveling Settings"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // The panel is at most 480x360 and shrinks to fit; for example, a 854x480 screen gives
        // 480x360 at (187, 60), while a 300-wide screen gives 260 wide.
        panelW = Math.min(480, f_96543_ - CARD_MARGIN * 4);
        panelH = Math.min(360, f_96544_ - 30);
        panelX = (f_96543_ - panelW) / 2;
        panelY = (f_96544_ - panelH) / 2;

        LevelingConfig cfg = OverallConfigManager.getConfig().getLeveling();

        // Each box is recreated on init, but keep() carries over text already in the old box, so
        // config values are used only on the first pass.
        maxLevelBox = createInput(keep(maxLevelBox, String.valueOf(cfg.getMaxLevel())));
        pointsPerLevelBox = createInput(keep(pointsPerLevelBox, String.valueOf(cfg.getPointsPerLevel())));
        startingPointsBox = createInput(keep(startingPointsBox, String.valueOf(cfg.getStartingPoints())));
        xpBaseBox = createInput(keep(xpBaseBox, editValue(cfg.getXpLevelCostBase())));
        xpPerLevelBox = createInput(keep(xpPerLevelBox, editValue(cfg.getXpLevelCostPerLevel())));
        xpMaxBox = createInput(keep(xpMaxBox, String.valueOf(cfg.getXpLevelCostMax())));

        for (int i = 0; i < GRADES.length; i++) {
            gradeBoxes[i] = createInput(keep(gradeBoxes[i], String.valueOf(cfg.getGradeLevel(GRADES[i]))));
        }

        for (int i = 0; i < 10; i++) {
            baseBoxes[i] = createInput(keep(baseBoxes[i], editValue(cfg.getBaseValue(i))));
            perPointBoxes[i] = createInput(keep(perPointBoxes[i], editValue(cfg.getPerPoint(i))));
            maxPointsBoxes[i] = createInput(keep(maxPointsBoxes[i], String.valueOf(cfg.getMaxPoints(i))));
        }

        // Toggles have no widget to carry state across re-init, so they are read from the config
        // just once.
        if (!loaded) {
            xpLevelUpEnabled = cfg.isXpLevelUpEnabled();
            for (int i = 0; i < 10; i++) {
                statEnabled[i] = cfg.isStatEnabled(i);
            }
            loaded = true;
        }

        // Recomputed on each init because statCardHeight() is part of it; maxScroll() subtracts
        // the visible height from this.
        contentHeight = PROGRESSION_CARD_HEIGHT + GRADE_CARD_HEIGHT + CARD_GAP * 2 + statCardHeight();
    }

    // Keeps text already typed when the screen is re-initialised (e.g. on resize).
    private static String keep(EditBox previous, String fresh) {
        return previous != null ? previous.m_94155_() : fresh;
    }

    /**
     * Formats a double for editing without scientific notation or trailing zeros: 1.50 becomes
     * "1.5" and 100.0 becomes "100". NaN or infinity is shown as "0".
     */
    private static String editValue(double value) {
        if (!Double.isFinite(value)) return "0";
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private EditBox createInput(String value) {
        EditBox box = new EditBox(f_96547_, 0, 0, BOX_W, 14, Component.m_237113_(""));
        box.m_94199_(12);
        box.m_94182_(false);
        box.m_94202_(TEXT_WHITE);
        box.m_94144_(value);
        m_142416_(box);
        return box;
    }

    /**
     * Overwrites every box and toggle from cfg; used for Defaults and after saving, unlike keep(),
     * which favours typed text.
     */
    private void loadInputs(LevelingConfig cfg) {
        maxLevelBox.m_94144_(String.valueOf(cfg.getMaxLevel()));
        pointsPerLevelBox.m_94144_(String.valueOf(cfg.getPointsPerLevel()));
        startingPointsBox.m_94144_(String.valueOf(cfg.getStartingPoints()));
        xpBaseBox.m_94144_(editValue(cfg.getXpLevelCostBase()));
        xpPerLevelBox.m_94144_(editValue(cfg.getXpLevelCostPerLevel()));
        xpMaxBox.m_94144_(String.valueOf(cfg.getXpLevelCostMax()));
        for (int i = 0; i < GRADES.length; i++) {
            gradeBoxes[i].m_94144_(String.valueOf(cfg.getGradeLevel(GRADES[i])));
        }
        for (int i = 0; i < 10; i++) {
            baseBoxes[i].m_94144_(editValue(cfg.getBaseValue(i)));
            perPointBoxes[i].m_94144_(editValue(cfg.getPerPoint(i)));
            maxPointsBoxes[i].m_94144_(String.valueOf(cfg.getMaxPoints(i)));
            statEnabled[i] = cfg.isStatEnabled(i);
        }
        xpLevelUpEnabled = cfg.isXpLevelUpEnabled();
    }

    /**
     * Starts from a copy of the stored leveling config so any field this screen does not edit
     * keeps its stored value. Each box that fails to parse falls back to the stored value instead
     * of failing, so a half-typed number never breaks the preview. This runs on every draw as well
     * as on save.
     */
    private LevelingConfig buildFromInputs() {
        LevelingConfig c = OverallConfigManager.getConfig().getLeveling().copy();
        c.setMaxLevel(parseInt(maxLevelBox, c.getMaxLevel()));
        c.setPointsPerLevel(parseInt(pointsPerLevelBox, c.getPointsPerLevel()));
        c.setStartingPoints(parseInt(startingPointsBox, c.getStartingPoints()));
        c.setXpLevelUpEnabled(xpLevelUpEnabled);
        c.setXpLevelCostBase(parseDouble(xpBaseBox, c.getXpLevelCostBase()));
        c.setXpLevelCostPerLevel(parseDouble(xpPerLevelBox, c.getXpLevelCostPerLevel()));
        c.setXpLevelCostMax(parseInt(xpMaxBox, c.getXpLevelCostMax()));
        for (int i = 0; i < GRADES.length; i++) {
            c.setGradeLevel(GRADES[i], parseInt(gradeBoxes[i], c.getGradeLevel(GRADES[i])));
        }
        for (int i = 0; i < 10; i++) {
            c.setStatEnabled(i, statEnabled[i]);
            c.setBaseValue(i, parseDouble(baseBoxes[i], c.getBaseValue(i)));
            c.setPerPoint(i, parseDouble(perPointBoxes[i], c.getPerPoint(i)));
            c.setMaxPoints(i, parseInt(maxPointsBoxes[i], c.getMaxPoints(i)));
        }
        return c;
    }

    private int statCardHeight() {
        // 34 px header plus ten 22 px rows plus 6 px padding = 260.
        return STAT_HEADER_HEIGHT + 10 * STAT_ROW_HEIGHT + 6;
    }

    private int contentAreaY() {
        return panelY + CONTENT_TOP_OFFSET;
    }

    private int contentAreaH() {
        return panelH - CONTENT_TOP_OFFSET - CONTENT_BOTTOM_OFFSET;
    }

    private int maxScroll() {
        // With panelH 360 the visible area is 360 - 42 - 32 = 286, so maxScroll is 480 - 286 =
        // 194. A panel tall enough to show all 480 px gives 0 and no scrollbar.
        return Math.max(0, contentHeight - contentAreaH());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);

        g.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, BG_PANEL);
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + 2, ACCENT_PURPLE);
        g.m_280509_(panelX, panelY + 2, panelX + panelW, panelY + 3, 0x40EDEDED);
        border(g, panelX, panelY, panelW, panelH, BORDER_DIM);

        String title = "LEVELING SETTINGS";
        g.m_280056_(f_96547_, title, panelX + (panelW - f_96547_.m_92895_(title)) / 2, panelY + 10, ACCENT_GLOW, false);
        String sub = "Per point gains, caps and XP costs";
        g.m_280056_(f_96547_, sub, panelX + (panelW - f_96547_.m_92895_(sub)) / 2, panelY + 24, TEXT_DIM, false);

        // Clamped here too, because a resize can shrink maxScroll below an offset set earlier.
        scrollOffset = Math.max(0, Math.min(maxScroll(), scrollOffset));

        int areaY = contentAreaY();
        int areaH = contentAreaH();
        int cardX = panelX + CARD_MARGIN;
        int cardW = panelW - CARD_MARGIN * 2 - 8;

        // All three card tops shift up by scrollOffset together and are stacked with CARD_GAP
        // between them.
        int progY = areaY - scrollOffset;
        int gradeY = progY + PROGRESSION_CARD_HEIGHT + CARD_GAP;
        int statsY = gradeY + GRADE_CARD_HEIGHT + CARD_GAP;

        // Parsed once per draw and shared by the progression and stat cards so both previews
        // reflect the same input text.
        LevelingConfig preview = buildFromInputs();

        // Layout must come before updateVisibility and the card drawing, since both read the box
        // positions set here.
        layoutProgression(cardX, cardW, progY);
        layoutGrades(cardX, cardW, gradeY);
        layoutStats(cardX, statsY);

        updateVisibility(areaY, areaH);

        g.m_280588_(panelX, areaY, panelX + panelW, areaY + areaH);

        renderProgressionCard(g, cardX, cardW, progY, preview);
        renderGradeCard(g, cardX, cardW, gradeY);
        renderStatCard(g, cardX, cardW, statsY, preview);
        renderInputs(g, mouseX, mouseY, partialTick);

        g.m_280618_();

        if (maxScroll() > 0) renderScrollbar(g);

        renderBottomBar(g, mouseX, mouseY);

        // The message disappears once the current time passes statusFadeTime; it is not cleared,
        // just skipped.
        if (!statusMessage.isEmpty() && System.currentTimeMillis() < statusFadeTime) {
            int msgW = f_96547_.m_92895_(statusMessage);
            g.m_280056_(f_96547_, statusMessage, panelX + (panelW - msgW) / 2, panelY + panelH - 14, statusColor, false);
        }
    }

    private int columnX(int cardX, int cardW, int column) {
        // Two columns: the left starts 8 px into the card and the right 8 px past its midpoint.
        return column == 0 ? cardX + 8 : cardX + cardW / 2 + 8;
    }

    private int progressionRowY(int cardY, int row) {
        // Rows start 26 px below the card top, under the card title, and are 22 px apart; row 2
        // sits at cardY + 70.
        return cardY + 26 + row * STAT_ROW_HEIGHT;
    }

    private void layoutProgression(int cardX, int cardW, int cardY) {
        int boxOffset = 104;

        place(maxLevelBox, columnX(cardX, cardW, 0) + boxOffset, progressionRowY(cardY, 0), BOX_W);
        place(pointsPerLevelBox, columnX(cardX, cardW, 1) + boxOffset, progressionRowY(cardY, 0), BOX_W);

        place(startingPointsBox, columnX(cardX, cardW, 0) + boxOffset, progressionRowY(cardY, 1), BOX_W);

        place(xpBaseBox, columnX(cardX, cardW, 0) + boxOffset, progressionRowY(cardY, 2), BOX_W);
        place(xpPerLevelBox, columnX(cardX, cardW, 1) + boxOffset, progressionRowY(cardY, 2), BOX_W);

        place(xpMaxBox, columnX(cardX, cardW, 0) + boxOffset, progressionRowY(cardY, 3), BOX_W);

        // The XP toggle sits in the right column of row 1, moved 3 px up and left so it lines up
        // with the 3 px border that inputBackground draws around text boxes.
        xpToggleX = columnX(cardX, cardW, 1) + boxOffset - 3;
        xpToggleY = progressionRowY(cardY, 1) - 3;
    }

    private void layoutGrades(int cardX, int cardW, int cardY) {
        int gridX = cardX + 6;
        // Splits the card width evenly among grades, so the integer division may leave a few
        // pixels unused at the right. The input is at most BOX_W and always 10 px narrower than
        // its slot, centred in the slot.
        int slotW = (cardW - 12) / GRADES.length;
        int inputW = Math.min(BOX_W, slotW - 10);
        for (int i = 0; i < GRADES.length; i++) {
            place(gradeBoxes[i], gridX + i * slotW + (slotW - inputW) / 2, cardY + 48, inputW);
        }
    }

    /**
     * Stat columns are chained from fixed offsets: toggle at +120, base at +166, per point at
     * +226, max at +286, and the read-only at-max value at +334.
     */
    private int toggleColumn(int cardX) { return cardX + 120; }
    private int baseColumn(int cardX) { return cardX + 166; }
    private int perColumn(int cardX) { return baseColumn(cardX) + BOX_W + 14; }
    private int maxColumn(int cardX) { return perColumn(cardX) + BOX_W + 14; }
    private int atMaxColumn(int cardX) { return maxColumn(cardX) + SMALL_BOX_W + 14; }

    private void layoutStats(int cardX, int cardY) {
        // Rows follow DISPLAY_ORDER, but the boxes and toggle coordinates are stored under the
        // stat number taken from that order.
        for (int slot = 0; slot < LevelingConfig.DISPLAY_ORDER.length; slot++) {
            int stat = LevelingConfig.DISPLAY_ORDER[slot];
            int rowY = cardY + STAT_HEADER_HEIGHT + slot * STAT_ROW_HEIGHT;
            place(baseBoxes[stat], baseColumn(cardX), rowY + 6, BOX_W);
            place(perPointBoxes[stat], perColumn(cardX), rowY + 6, BOX_W);
            place(maxPointsBoxes[stat], maxColumn(cardX), rowY + 6, SMALL_BOX_W);
            statToggleX[stat] = toggleColumn(cardX);
            statToggleY[stat] = rowY + 4;
        }
    }

    private static void place(EditBox box, int x, int y, int w) {
        box.m_93674_(w);
        box.m_264152_(x, y);
    }

    // Hides inputs that are scrolled outside the visible content area.
    private void updateVisibility(int areaY, int areaH) {
        for (EditBox box : allInputs()) {
            // A box counts as visible while its 18 px background, from y - 3 to y + 15, overlaps
            // the area. With areaY 100, a box at y 86 is kept (101 > 100) and one at y 85 is
            // hidden. renderInputs then skips hidden boxes.
            box.f_93624_ = box.m_252907_() + 15 > areaY && box.m_252907_() - 3 < areaY + areaH;
        }
    }

    private EditBox[] allInputs() {
        // Six progression boxes, one per grade, and three per stat for 10 stats; the array is
        // filled exactly to its length.
        EditBox[] all = new EditBox[6 + GRADES.length + 30];
        int n = 0;
        all[n++] = maxLevelBox;
        all[n++] = pointsPerLevelBox;
        all[n++] = startingPointsBox;
        all[n++] = xpBaseBox;
        all[n++] = xpPerLevelBox;
        all[n++] = xpMaxBox;
        for (EditBox box : gradeBoxes) all[n++] = box;
        for (int i = 0; i < 10; i++) {
            all[n++] = baseBoxes[i];
            all[n++] = perPointBoxes[i];
            all[n++] = maxPointsBoxes[i];
        }
        return all;
    }

    private void renderProgressionCard(GuiGraphics g, int x, int w, int y, LevelingConfig preview) {
        renderCard(g, x, y, w, PROGRESSION_CARD_HEIGHT, ACCENT_GREEN);
        g.m_280056_(f_96547_, "PROGRESSION", x + 8, y + 6, ACCENT_GREEN, false);
        String note = "XP = vanilla XP levels";
        g.m_280056_(f_96547_, note, x + w - 8 - f_96547_.m_92895_(note), y + 6, TEXT_DIM, false);

        label(g, "Max Level (1-100)", columnX(x, w, 0), progressionRowY(y, 0));
        label(g, "Points per Level", columnX(x, w, 1), progressionRowY(y, 0));
        label(g, "Starting Points", columnX(x, w, 0), progressionRowY(y, 1));
        label(g, "XP Level-Up", columnX(x, w, 1), progressionRowY(y, 1));
        label(g, "XP Cost Base", columnX(x, w, 0), progressionRowY(y, 2));
        label(g, "XP + per Level", columnX(x, w, 1), progressionRowY(y, 2));
        label(g, "XP Cost Max", columnX(x, w, 0), progressionRowY(y, 3));
        g.m_280056_(f_96547_, "0 = no cap", columnX(x, w, 1), progressionRowY(y, 3), TEXT_DIM, false);

        for (EditBox box : new EditBox[]{maxLevelBox, pointsPerLevelBox, startingPointsBox,
                xpBaseBox, xpPerLevelBox, xpMaxBox}) {
            inputBackground(g, box);
        }
        toggle(g, xpToggleX, xpToggleY, XP_TOGGLE_W, 18, xpLevelUpEnabled);

        // The preview uses parsed input values, so the lines update as the user types.
        int max = preview.getMaxLevel();
        String costLine;
        // A max level of 1 or less allows no level-up; this branch also keeps xpCostForNextLevel
        // from being called with max - 1 below 1.
        if (max <= 1) {
            costLine = "No level-ups: the max level is 1.";
        } else {
            costLine = "Lv 1\u21922: " + preview.xpCostForNextLevel(1)
                    + " XP lv  \u00b7  Lv " + (max - 1) + "\u2192" + max + ": "
                    + preview.xpCostForNextLevel(max - 1)
                    + " XP lv  \u00b7  Total: " + preview.totalXpCost(1, max) + " XP lv";
        }
        // Computed in long so a large points-per-level value cannot overflow int. For example, 5
        // starting points, max 50 and 3 per level give 5 + 49 * 3 = 152.
        long totalPoints = preview.getStartingPoints()
                + (long) (max - 1) * preview.getPointsPerLevel();
        long cappedPoints = 0;
        for (int i = 0; i < 10; i++) {
            // Sums getPointCap over all 10 stats to show how many points would max every stat, for
            // comparison with the line above.
            cappedPoints += (long) preview.getPointCap(i);
        }
        String pointLine = "Points at max level: " + totalPoints
                + "  \u00b7  Points to fill every stat: " + cappedPoints;
        g.m_280056_(f_96547_, costLine, x + 8, y + PROGRESSION_CARD_HEIGHT - 24, TEXT_GRAY, false);
        g.m_280056_(f_96547_, pointLine, x + 8, y + PROGRESSION_CARD_HEIGHT - 13, TEXT_GRAY, false);
    }

    private void renderGradeCard(GuiGraphics g, int x, int w, int y) {
        renderCard(g, x, y, w, GRADE_CARD_HEIGHT, ACCENT_ORANGE);
        g.m_280056_(f_96547_, "GRADE SHOWN BY LEVEL", x + 8, y + 6, ACCENT_ORANGE, false);
        g.m_280056_(f_96547_, "Minimum level for each grade in the status screen", x + 8, y + 18, TEXT_DIM, false);

        int gridX = x + 6;
        int slotW = (w - 12) / GRADES.length;
        for (int i = 0; i < GRADES.length; i++) {
            String name = GRADES[i].getDisplayName();
            g.m_280056_(f_96547_, name, gridX + i * slotW + (slotW - f_96547_.m_92895_(name)) / 2, y + 33, TEXT_GRAY, false);
            inputBackground(g, gradeBoxes[i]);
        }
    }

    private void renderStatCard(GuiGraphics g, int x, int w, int y, LevelingConfig preview) {
        renderCard(g, x, y, w, statCardHeight(), ACCENT_BLUE);
        g.m_280056_(f_96547_, "STATS", x + 8, y + 6, ACCENT_BLUE, false);

        g.m_280056_(f_96547_, "On", toggleColumn(x) + (TOGGLE_W - f_96547_.m_92895_("On")) / 2, y + 21, TEXT_DIM, false);
        g.m_280056_(f_96547_, "Base", baseColumn(x), y + 21, TEXT_DIM, false);
        g.m_280056_(f_96547_, "Per Point", perColumn(x), y + 21, TEXT_DIM, false);
        g.m_280056_(f_96547_, "Max", maxColumn(x), y + 21, TEXT_DIM, false);
        g.m_280056_(f_96547_, "At Max", atMaxColumn(x), y + 21, TEXT_DIM, false);

        for (int slot = 0; slot < LevelingConfig.DISPLAY_ORDER.length; slot++) {
            int stat = LevelingConfig.DISPLAY_ORDER[slot];
            int rowY = y + STAT_HEADER_HEIGHT + slot * STAT_ROW_HEIGHT;
            boolean on = statEnabled[stat];
            // Row colour comes from LevelingScreen.STAT_ACCENTS for enabled stats; disabled rows
            // fall back to dim colours for the stripe and name.
            int accent = LevelingScreen.STAT_ACCENTS[stat];

            g.m_280509_(x + 6, rowY + 1, x + 8, rowY + STAT_ROW_HEIGHT - 1, on ? accent : BORDER_DIM);
            g.m_280056_(f_96547_, LevelingConfig.STAT_NAMES[stat], x + 12, rowY + 7, on ? accent : TEXT_DIM, false);

            toggle(g, statToggleX[stat], statToggleY[stat], TOGGLE_W, TOGGLE_H, on);
            inputBackground(g, baseBoxes[stat]);
            inputBackground(g, perPointBoxes[stat]);
            inputBackground(g, maxPointsBoxes[stat]);

            // Shows the preview's effective value at the stat's max points, formatted by
            // LevelingFormat; disabled stats show "off".
            String atMax = on ? LevelingFormat.value(stat, preview.effectiveValue(stat, preview.getMaxPoints(stat))) : "off";
            g.m_280056_(f_96547_, atMax, atMaxColumn(x), rowY + 7, on ? TEXT_WHITE : TEXT_DIM, false);
        }
    }

    private void renderInputs(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (EditBox box : allInputs()) {
            // Boxes are drawn here explicitly, after the card backgrounds, so they appear on top
            // of them; visibility comes from updateVisibility.
            if (box.f_93624_) box.m_88315_(g, mouseX, mouseY, partialTick);
        }
    }

    private void label(GuiGraphics g, String text, int x, int y) {
        g.m_280056_(f_96547_, text, x, y + 3, TEXT_GRAY, false);
    }

    private void inputBackground(GuiGraphics g, EditBox box) {
        // Draws a background 3 px larger than the box on each side and 18 px tall, with the bright
        // border when box.m_93696_() is true.
        int bx = box.m_252754_() - 3;
        int by = box.m_252907_() - 3;
        int bw = box.m_5711_() + 6;
        g.m_280509_(bx, by, bx + bw, by + 18, BG_INPUT);
        border(g, bx, by, bw, 18, box.m_93696_() ? ACCENT_GLOW : BORDER_DIM);
    }

    private void toggle(GuiGraphics g, int x, int y, int w, int h, boolean on) {
        // The same drawing serves the stat toggles (34x14) and the wider XP toggle (70x18); the
        // label is centred in the given size.
        g.m_280509_(x, y, x + w, y + h, on ? 0x55D0D0D0 : BG_INPUT);
        border(g, x, y, w, h, on ? ACCENT_GREEN : BORDER_DIM);
        String text = on ? "ON" : "OFF";
        g.m_280056_(f_96547_, text, x + (w - f_96547_.m_92895_(text)) / 2, y + (h - 8) / 2,
                on ? TEXT_WHITE : TEXT_GRAY, false);
    }

    private void renderCard(GuiGraphics g, int x, int y, int w, int h, int accent) {
        g.m_280509_(x, y, x + w, y + h, BG_CARD);
        g.m_280509_(x, y, x + 3, y + h, accent);
        border(g, x, y, w, h, BORDER_DIM);
    }

    private void renderScrollbar(GuiGraphics g) {
        int sbX = panelX + panelW - 6;
        int sbY = contentAreaY();
        int sbH = contentAreaH();

        g.m_280509_(sbX, sbY, sbX + 3, sbY + sbH, BORDER_DIM);

        // Thumb length follows the visible share of the content and is at least 10 px. With sbH
        // 286 and contentHeight 480 it is 170 px, and at offset 97 of 194 it starts (286 - 170) *
        // 0.5 = 58 px down.
        float ratio = (float) sbH / Math.max(1, contentHeight);
        int thumbH = Math.max(10, (int) (sbH * ratio));
        float scrollRatio = (float) scrollOffset / Math.max(1, maxScroll());
        int thumbY = sbY + (int) ((sbH - thumbH) * scrollRatio);
        g.m_280509_(sbX, thumbY, sbX + 3, thumbY + thumbH, ACCENT_PURPLE);
    }

    /**
     * Three buttons share one row 26 px above the panel bottom: Save at the left, Defaults centred
     * and Back at the right.
     */
    private int buttonY() { return panelY + panelH - 26; }
    private int saveX() { return panelX + 10; }
    private int defaultsX() { return panelX + (panelW - BTN_W) / 2; }
    private int backX() { return panelX + panelW - 10 - BTN_W; }

    private void renderBottomBar(GuiGraphics g, int mouseX, int mouseY) {
        button(g, saveX(), "Save", ACCENT_GREEN, mouseX, mouseY);
        button(g, defaultsX(), "Defaults", ACCENT_ORANGE, mouseX, mouseY);
        button(g, backX(), "Back", ACCENT_RED, mouseX, mouseY);
    }

    private void button(GuiGraphics g, int x, String text, int accent, int mouseX, int mouseY) {
        int y = buttonY();
        boolean hover = isInside(mouseX, mouseY, x, y, BTN_W, BTN_H);
        g.m_280509_(x, y, x + BTN_W, y + BTN_H, hover ? accent : BG_CARD);
        border(g, x, y, BTN_W, BTN_H, hover ? accent : BORDER_DIM);
        g.m_280056_(f_96547_, text, x + (BTN_W - f_96547_.m_92895_(text)) / 2, y + 5, TEXT_WHITE, false);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int mx = (int) mouseX;
            int my = (int) mouseY;

            if (isInside(mx, my, saveX(), buttonY(), BTN_W, BTN_H)) {
                save();
                return true;
            }
            if (isInside(mx, my, defaultsX(), buttonY(), BTN_W, BTN_H)) {
                // Loads a fresh LevelingConfig's values into the inputs only; nothing is stored
                // until Save is pressed.
                LevelingConfig defaults = new LevelingConfig();
                loadInputs(defaults);
                showStatus("Defaults loaded, press Save to apply", ACCENT_ORANGE);
                return true;
            }
            if (isInside(mx, my, backX(), buttonY(), BTN_W, BTN_H)) {
                m_7379_();
                return true;
            }

            if (maxScroll() > 0) {
                int sbX = panelX + panelW - 6;
                // The scrollbar hit strip is 2 px wider on each side than the 3 px bar so it is
                // easier to grab.
                if (mouseX >= sbX - 2 && mouseX <= sbX + 5
                        && mouseY >= contentAreaY() && mouseY < contentAreaY() + contentAreaH()) {
                    draggingScrollbar = true;
                    // Jumps the content to the clicked position right away; later drags keep
                    // updating it until the button is released.
                    updateScrollFromMouse(mouseY);
                    return true;
                }
            }

            // Clicks outside the scrollable area must not reach hidden inputs or toggles.
            if (my < contentAreaY() || my >= contentAreaY() + contentAreaH()) return true;

            // Toggle positions come from the last draw, so they match what is on screen at the
            // current scroll offset.
            if (isInside(mx, my, xpToggleX, xpToggleY, XP_TOGGLE_W, 18)) {
                xpLevelUpEnabled = !xpLevelUpEnabled;
                return true;
            }
            for (int stat = 0; stat < 10; stat++) {
                if (isInside(mx, my, statToggleX[stat], statToggleY[stat], TOGGLE_W, TOGGLE_H)) {
                    statEnabled[stat] = !statEnabled[stat];
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only consumes drags that started on the scrollbar; other drags go to the superclass.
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
        // Maps the pointer's position in the track directly to an offset. Halfway down a 286 px
        // track gives 0.5 * 194 = 97; positions above or below the track clamp to 0 or maxScroll.
        float relativeY = (float) (mouseY - contentAreaY()) / Math.max(1, contentAreaH());
        relativeY = Math.max(0.0F, Math.min(1.0F, relativeY));
        scrollOffset = Math.round(relativeY * maxScroll());
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each wheel unit scrolls 16 px; a positive delta moves the content toward the top. The
        // result is clamped to 0..maxScroll().
        scrollOffset = Math.max(0, Math.min(maxScroll(), scrollOffset - (int) (delta * 16)));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter and keypad Enter save the settings.
        if (keyCode == 257 || keyCode == 335) {
            save();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void save() {
        // Max level is checked from its own box, because buildFromInputs would replace bad text
        // with the stored value. The box is rounded first, so "100.4" passes and "0" or empty text
        // is rejected.
        Integer requestedMax = parseIntOrNull(maxLevelBox);
        if (requestedMax == null || requestedMax < 1 || requestedMax > 100) {
            showStatus("Max level must be between 1 and 100", ACCENT_RED);
            return;
        }

        LevelingConfig edited = buildFromInputs();
        OverallConfig cfg = OverallConfigManager.getConfig().copy();
        // Keeps the stored enabled flag, since this screen has no control for it and the copied
        // leveling config would otherwise carry whatever buildFromInputs produced.
        edited.setEnabled(cfg.getLeveling().isEnabled());
        cfg.setLeveling(edited);

        // The payload wraps the full overall config under an "overall" key. The same string is
        // applied locally and sent to the server so both use identical data.
        JsonObject root = new JsonObject();
        root.add("overall", cfg.toJson());
        String json = new Gson().toJson(root);

        OverallConfigManager.replaceConfigFromJson(json);
        LanraVanMain.NETWORK.sendToServer(new SaveOverallSettingsPacket(json));
        // Reloads the boxes from the config as it stands after the replace, so the fields show
        // what was actually stored rather than the raw typed text.
        loadInputs(OverallConfigManager.getConfig().getLeveling());
        showStatus("Leveling settings saved!", ACCENT_GREEN);
    }

    private void showStatus(String message, int color) {
        statusMessage = message;
        statusColor = color;
        // The status line stays visible for 3000 ms from now.
        statusFadeTime = System.currentTimeMillis() + 3000;
    }

    @Override
    public void m_7379_() {
        // The Back button also calls this; with a parent, the parent is passed to
        // f_96541_.m_91152_, and otherwise the superclass handling runs.
        if (parent != null) {
            f_96541_.m_91152_(parent);
        } else {
            super.m_7379_();
        }
    }

    private static Integer parseIntOrNull(EditBox box) {
        try {
            // Parses as a double so decimal or exponent text still works: "2.6" gives 3 and "1e3"
            // gives 1000. Text that is not a number, or is NaN or infinite, gives null.
            double value = Double.parseDouble(box.m_94155_().trim());
            if (!Double.isFinite(value)) return null;
            // Math.round returns a long, which is clamped into int range before the cast so huge
            // inputs become Integer.MAX_VALUE or MIN_VALUE instead of wrapping.
            return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(value)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int parseInt(EditBox box, int fallback) {
        Integer value = parseIntOrNull(box);
        return value != null ? value : fallback;
    }

    /**
     * Unlike the int path, no rounding or clamping is done; only non-numeric or non-finite text
     * falls back.
     */
    private static double parseDouble(EditBox box, double fallback) {
        try {
            double value = Double.parseDouble(box.m_94155_().trim());
            return Double.isFinite(value) ? value : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void border(GuiGraphics g, int x, int y, int w, int h, int color) {
        // Four 1 px lines drawn just inside the rectangle, so the border stays within x..x+w and
        // y..y+h.
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    private static boolean isInside(int mx, int my, int x, int y, int w, int h) {
        // Right and bottom edges are exclusive, so a BTN_W-wide button at x covers x through x +
        // 59.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
