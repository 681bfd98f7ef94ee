/*
 * Lets a player edit one CTData record in place: the left half edits per-rank stats or CT-wide
 * settings, and the right half lists the CT's abilities with add, remove and reorder buttons plus
 * a detail form for the selected ability. Every edit box is created once with y 0, and the render
 * methods move it to its row and enable it each frame, while the click handler hits by recomputing
 * the same geometry. Typed values stay in the boxes until the save helpers copy them into ctData,
 * which happens on grade switches, variant or ability switches, opening the picker, and Save.
 * Header toggles change ctData at once. Save pushes the record to CTConfigManager and sends its
 * JSON to the server, and the tick handler reloads the record when the config version changes.
 */
package com.lanravan.client.gui;

import com.lanravan.LanraVanMain;
import com.lanravan.compat.JjcLibaryCompat;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;
import com.lanravan.data.CTResolver;
import com.lanravan.data.ExternalModRegistry;
import com.lanravan.data.MiscConfigManager;
import com.lanravan.data.SorcererRank;
import com.lanravan.network.SaveCTPacket;
import com.lanravan.util.AbilityDisplayName;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Split-view CT editor.
 * Left panel: Grade-based rank tab selection + stats for selected grade.
 * Right panel: Ability scroll-list with add/remove/reorder + detail editor for selected ability.
 */
@OnlyIn(Dist.CLIENT)
public class CTEditScreen extends Screen {

    // Colors
    private static final int BG_DARK = 0xFF070707;
    private static final int BG_PANEL = 0xFF0D0D0D;
    private static final int BG_CARD = 0xFF161616;
    private static final int BG_CARD_HOVER = 0xFF1F1F1F;
    private static final int BG_INPUT = 0xFF0A0A0A;
    private static final int ACCENT_PURPLE = 0xFF8A8A8A;
    private static final int ACCENT_BLUE = 0xFFA8A8A8;
    private static final int ACCENT_GLOW = 0xFFEDEDED;
    private static final int ACCENT_GREEN = 0xFFD0D0D0;
    private static final int ACCENT_RED = 0xFF6E6E6E;
    private static final int ACCENT_ORANGE = 0xFFB6B6B6;
    private static final int ACCENT_CYAN = 0xFFC4C4C4;
    private static final int TEXT_WHITE = 0xFFE6E6E6;
    private static final int TEXT_GRAY = 0xFF9B9B9B;
    private static final int TEXT_DIM = 0xFF5F5F5F;
    private static final int BORDER_DIM = 0xFF252525;
    private static final int BORDER_ACCENT = 0xFF4B4B4B;

    // Panel sizes
    private static final int ABILITY_DETAIL_HEIGHT = 148;
    // Vertical pixels reserved below the detail box on the right column.
    private static final int ABILITY_DETAIL_BOTTOM_PAD = 29;
    /**
     * Indexed by SorcererRank ordinal, the same index as selectedGradeIndex and the tab loop in
     * renderGradePage. There must be one entry per rank, in the enum's declaration order.
     */
    private static final String[] GRADE_LABELS = {"G4", "G3", "S2", "G2", "S1", "G1", "SG", "CAL"};
    /**
     * Parallel to GRADE_LABELS: entry i fills the selected tab i and colours the full rank name
     * drawn above the stat rows.
     */
    private static final int[] GRADE_COLORS = {
        0xFF737373, 0xFF9B9B9B, 0xFFA8A8A8, 0xFFA8A8A8,
            0xFFB6B6B6, 0xFF6E6E6E, 0xFFEDEDED, 0xFFC0303A
    };

    /**
     * The screen restored by the Back button. Returning this way does not save, so typed text that
     * was never flushed is dropped, but toggles already applied to ctData stay on the object.
     */
    private final Screen parent;
    /**
     * Not final because the tick handler may swap in a fresh instance from CTConfigManager.
     * Ability toggles, reordering and removal mutate this object immediately, not only on Save.
     */
    private CTData ctData;
    /**
     * Compared with CTConfigManager.getConfigVersion() every tick. saveChanges refreshes it right
     * after its own update so that the screen does not reload the record it just wrote.
     */
    private int lastConfigVersion;

    // Layout
    private int panelX, panelY, panelW, panelH;
    /**
     * Split of the panel into two columns with a 10px gap. For example, panelW 560 gives
     * leftPanelW 275, rightPanelX = panelX + 285 and rightPanelW 270, which leaves a 5px right
     * margin.
     */
    private int leftPanelW;
    private int rightPanelX, rightPanelW;

    // Left panel — grade selection + stats
    private int selectedGradeIndex = 0; // index in SorcererRank.values()
    /** When true, left panel shows overall settings (Black Flash, Clashing Power, RCT) instead of grade stats. */
    private boolean showSettingsPage = false;
    /**
     * The five grade boxes only ever hold the values of the grade at selectedGradeIndex.
     * saveCurrentGradeStats must run before that index changes, or the typed values would be
     * written to the wrong rank.
     */
    private EditBox ceMaxBox;
    private EditBox ceRegenBox;
    private EditBox damageBox;
    private EditBox defenseBox;
    private EditBox speedBox;
    /**
     * CT-wide inputs use one convention: blank means no override, stored as -1 by the matching
     * save method. They are filled with formatBfChance, so the text round-trips through the
     * parsers.
     */
    private EditBox blackFlashChanceBox;
    private EditBox clashingPowerBox;
    /** Blank = use global config; 0 = free; positive = fixed CE cost. */
    private EditBox rctCostBox;
    /**
     * Parsed together with rctCostBox by saveRct through parseOptionalNonNegative, so a blank,
     * negative or unreadable entry all become -1.
     */
    private EditBox rctFatigueBox;

    /**
     * Index of the first ability row drawn. The scroll, drag and remove handlers keep it between 0
     * and size minus the number of visible rows.
     */
    private int abilityScrollOffset = 0;
    /**
     * -1 means no ability is selected. Every reader range-checks it against the current list,
     * because removal or a config reload can shrink the list under it.
     */
    private int selectedAbilityIndex = -1;
    /** Tracks whether the scrollbar thumb is being dragged. */
    private boolean draggingScrollbar = false;
    /** 0 = editing the Normal variant (ability fields), 1 = editing the Shift variant (shift_* fields). */
    private int abilitySubTab = 0;
    /**
     * The ability boxes are shared by both variants: abilitySubTab decides whether they hold the
     * normal or the shift_* fields. loadAbilityToFields and loadShiftToFields fill them, and
     * saveAbilityEdits writes them back to the same side.
     */
    private EditBox abilityCostBox;
    private EditBox abilityDrainBox;
    private EditBox abilityEffectBox;
    /**
     * The only ability box without a shift counterpart. It is filled for every ability but drawn
     * and written back only for abilities whose hasChant() is true.
     */
    private EditBox abilityChantBox;
    private EditBox abilityCooldownBox;
    private EditBox abilityDmgMultBox;
    private EditBox abilityNameBox;
    private EditBox abilityChargeMultBox;
    private EditBox abilityItemBox;
    private EditBox abilityAdvancementBox;

    // Status
    private String statusMessage = "";
    /**
     * Counts render frames, not ticks, because it is decremented inside the render method. A
     * status therefore lasts 60 frames.
     */
    private int statusTimer = 0;
    private int statusColor = ACCENT_GREEN;

    /**
     * Captures the config version at construction so that the first tick does not mistake an older
     * change for a new one.
     */
    public CTEditScreen(Screen parent, CTData ctData) {
        super(Component.m_237113_("Edit: " + ctData.getName()));
        this.parent = parent;
        this.ctData = ctData;
        this.lastConfigVersion = CTConfigManager.getConfigVersion();

        // Default selected grade to CT's rank
        SorcererRank ctRank = ctData.getRank();
        // A null rank leaves the first grade tab selected. Otherwise the ordinal doubles as the
        // index into GRADE_LABELS and GRADE_COLORS.
        if (ctRank != null) this.selectedGradeIndex = ctRank.ordinal();
    }

    /**
     * Lays out the panel, creates every widget, then refills the boxes. Selection state lives in
     * fields rather than in the widgets, so each run restores the previously chosen grade, ability
     * and variant tab into the new boxes.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Panel layout
        panelW = Math.min(560, f_96543_ - 20);
        // The panel is capped at 560 by 380 and otherwise keeps a 10px side margin and an 8px top
        // and bottom margin. For example, f_96543_ = 480 gives panelW 460 and panelX 10.
        panelH = Math.min(f_96544_ - 16, 380);
        panelX = (f_96543_ - panelW) / 2;
        panelY = (f_96544_ - panelH) / 2;

        // Half the panel minus 5, so the divider drawn at panelX + leftPanelW + 5 sits in the
        // middle of the 10px gap.
        leftPanelW = panelW / 2 - 5;
        rightPanelX = panelX + leftPanelW + 10;
        rightPanelW = panelW - leftPanelW - 15;

        // LEFT PANEL — stat edit boxes
        initStatFields();

        // RIGHT PANEL — ability edit boxes
        initAbilityFields();

        // Bottom buttons
        initButtons();

        // Load grade stats for initial selected grade
        loadGradeStats(SorcererRank.values()[selectedGradeIndex]);

        // Reload the selected ability, if any
        if (selectedAbilityIndex >= 0 && selectedAbilityIndex < ctData.getAbilities().size()) {
            // A stale abilitySubTab of 1 is honoured only if the ability still has a shift
            // variant. Otherwise the normal fields are loaded, and that call also resets the tab
            // to 0.
            AbilityData selectedAb = ctData.getAbilities().get(selectedAbilityIndex);
            if (abilitySubTab == 1 && selectedAb.hasShiftVariant()) loadShiftToFields(selectedAb);
            else loadAbilityToFields(selectedAb);
        } else {
            // Drops an index that no longer fits the list, so the detail form is not drawn for a
            // missing entry.
            selectedAbilityIndex = -1;
        }
    }

    private void initStatFields() {
        // The inputs start 80px right of the panel edge, leaving room for the labels, and end 10px
        // before the divider column.
        int inputX = panelX + 80;
        int inputW = leftPanelW - 90;

        // Stat fields — Y set dynamically in render
        ceMaxBox = createNumericBox(inputX, 0, inputW, "");
        // CE Max starts empty. loadGradeStats fills it only when the rank has an override, so an
        // empty box means the rank default applies.
        ceMaxBox.m_257771_(Component.m_237113_("Overall"));
        ceRegenBox = createNumericBox(inputX, 0, inputW, "0");
        damageBox = createNumericBox(inputX, 0, inputW, "1.0");
        defenseBox = createNumericBox(inputX, 0, inputW, "1.0");
        speedBox = createNumericBox(inputX, 0, inputW, "1.0");
        // Black Flash: real default from config when unset.
        blackFlashChanceBox = createTextBox(inputX, 0, inputW, "");
        // The settings boxes are filled from ctData once here. After that, only the tick reload
        // refreshes them, and only while they are not focused.
        blackFlashChanceBox.m_94144_(ctData.hasBlackFlashOverride() ? formatBfChance(ctData.getBlackFlashChance()) : "");
        // Clashing Power: same pattern, store the percentage (0-100+) directly.
        clashingPowerBox = createTextBox(inputX, 0, inputW, "");
        clashingPowerBox.m_94144_(ctData.hasClashingPowerOverride() ? formatBfChance(ctData.getClashingPower()) : "");
        // RCT cost + fatigue — Overall settings tab, blank = global config default, 0 = free.
        rctCostBox = createTextBox(inputX, 0, inputW, "");
        rctCostBox.m_94144_(ctData.hasRctCostOverride() ? formatBfChance(ctData.getRctCost()) : "");
        rctFatigueBox = createTextBox(inputX, 0, inputW, "");
        rctFatigueBox.m_94144_(ctData.hasRctFatigueRateOverride() ? formatBfChance(ctData.getRctFatigueRate()) : "");
    }

    private void initAbilityFields() {
        // Same 80px label column as the left panel. The detail form later moves these boxes to x +
        // 50 with a narrower width.
        int fieldX = rightPanelX + 80;
        int fieldW = rightPanelW - 90;

        // These defaults are placeholders only: no ability is selected yet, and selecting one
        // overwrites every box through loadAbilityToFields.
        abilityCostBox = createNumericBox(fieldX, 0, fieldW, "0");
        abilityDrainBox = createNumericBox(fieldX, 0, fieldW, "0");
        abilityCooldownBox = createNumericBox(fieldX, 0, fieldW, "20");
        abilityDmgMultBox = createNumericBox(fieldX, 0, fieldW, "1.0");
        abilityNameBox = createTextBox(fieldX, 0, fieldW, "");
        abilityChargeMultBox = createNumericBox(fieldX, 0, fieldW, "1.0");
        abilityItemBox = createTextBox(fieldX, 0, fieldW, "");
        abilityAdvancementBox = createTextBox(fieldX, 0, fieldW, "");
        abilityEffectBox = createTextBox(fieldX, 0, fieldW, "");
        abilityChantBox = createNumericBox(fieldX, 0, fieldW, "0");

        abilityChantBox.m_94194_(false); // Enabled only for chant abilities during render

        // Set all to non-editable initially, only enable active ones
        abilityCostBox.m_94194_(false);
        abilityDrainBox.m_94194_(false);
        abilityCooldownBox.m_94194_(false);
        abilityDmgMultBox.m_94194_(false);
        abilityNameBox.m_94194_(false);
        abilityChargeMultBox.m_94194_(false);
        abilityItemBox.m_94194_(false);
        abilityAdvancementBox.m_94194_(false);
        abilityEffectBox.m_94194_(false);
    }

    private void initButtons() {
        // The buttons sit 25px above the panel bottom. The status line is drawn at panelY + panelH
        // - 23, between Back and Save.
        int btnY = panelY + panelH - 25;

        // Bottom-left: Back
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), btn -> goBack())
                .m_252987_(panelX + 10, btnY, 50, 18).m_253136_());

        // Bottom-right: Save
        this.m_142416_(Button.m_253074_(Component.m_237113_("Save"), btn -> saveChanges())
                .m_252987_(panelX + panelW - 120, btnY, 50, 18).m_253136_());

        // Toggle CT enabled/disabled
        this.m_142416_(Button.m_253074_(
                Component.m_237113_(ctData.isEnabled() ? "Enabled" : "Disabled"),
                btn -> {
                    // The toggle writes to ctData immediately and relabels itself from the new
                    // state. It reaches the server only when Save is pressed.
                    ctData.setEnabled(!ctData.isEnabled());
                    btn.m_93666_(Component.m_237113_(ctData.isEnabled() ? "Enabled" : "Disabled"));
                }).m_252987_(panelX + panelW - 62, btnY, 52, 18).m_253136_());
    }

    /**
     * Both box factories differ only in the value passed to m_94199_ (10 here, 80 for text).
     * Nothing restricts input to digits, so bad text is handled by the parse fallbacks at save
     * time.
     */
    private EditBox createNumericBox(int x, int y, int w, String defaultVal) {
        EditBox box = new EditBox(this.f_96547_, x, y, w, 14, Component.m_237113_(""));
        box.m_94199_(10);
        box.m_94182_(false);
        box.m_94202_(TEXT_WHITE);
        box.m_94144_(defaultVal);
        // Registering the box with the screen makes it receive input and draw through the super
        // call at the end of rendering. Each box is registered once, however often it is
        // repositioned.
        this.m_142416_(box);
        return box;
    }

    private EditBox createTextBox(int x, int y, int w, String defaultVal) {
        EditBox box = new EditBox(this.f_96547_, x, y, w, 14, Component.m_237113_(""));
        // Used for names, item and advancement ids, effects, and the CT-wide settings whose text
        // may contain "%" or ",".
        box.m_94199_(80);
        box.m_94182_(false);
        box.m_94202_(TEXT_WHITE);
        box.m_94144_(defaultVal);
        this.m_142416_(box);
        return box;
    }

    /**
     * Only CE Max distinguishes "no override" (shown blank). The other four boxes always show the
     * resolved value, so saving writes that value back explicitly even if the user never touched
     * it.
     */
    private void loadGradeStats(SorcererRank rank) {
        // Show custom value if set, otherwise leave empty (placeholder shows the rank default)
        ceMaxBox.m_94144_(ctData.hasCeMaxOverride(rank)
                ? String.valueOf(ctData.getCeMaxForRank(rank))
                : "");
        ceRegenBox.m_94144_(String.valueOf(ctData.getCeRegenForRank(rank)));
        damageBox.m_94144_(String.valueOf(ctData.getDamageForRank(rank)));
        defenseBox.m_94144_(String.valueOf(ctData.getDefenseForRank(rank)));
        speedBox.m_94144_(String.valueOf(ctData.getSpeedForRank(rank)));
    }

    private void saveCurrentGradeStats() {
        // Reads the rank from selectedGradeIndex, so it must be called before that index changes.
        SorcererRank rank = SorcererRank.values()[selectedGradeIndex];
        // A blank CE Max box is stored as 0, the counterpart of the blank that loadGradeStats
        // shows when no override exists. Unreadable text in any box keeps the current value: for
        // example, Damage "abc" leaves the damage unchanged.
        ctData.setCeMaxForRank(rank, ceMaxBox.m_94155_().isBlank() ? 0 : parseDouble(ceMaxBox.m_94155_(), ctData.getCeMaxForRank(rank)));
        ctData.setCeRegenForRank(rank, parseDouble(ceRegenBox.m_94155_(), ctData.getCeRegenForRank(rank)));
        ctData.setDamageForRank(rank, parseDouble(damageBox.m_94155_(), ctData.getDamageForRank(rank)));
        ctData.setDefenseForRank(rank, parseDouble(defenseBox.m_94155_(), ctData.getDefenseForRank(rank)));
        ctData.setSpeedForRank(rank, parseDouble(speedBox.m_94155_(), ctData.getSpeedForRank(rank)));
    }

    /**
     * Polls once per tick for a config change and, when one appears, re-fetches this CT by id.
     * Grade and ability boxes are refilled even if they hold unsaved text, while the four settings
     * boxes are skipped when focused.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        // Auto-refresh when config changes
        int currentVersion = CTConfigManager.getConfigVersion();
        if (currentVersion != lastConfigVersion) {
            lastConfigVersion = currentVersion;
            CTData fresh = CTConfigManager.get(ctData.getCtId());
            // A null result or the same instance leaves everything as it is. Only a different
            // object replaces ctData and triggers the refill.
            if (fresh != null && fresh != ctData) {
                ctData = fresh;
                loadGradeStats(SorcererRank.values()[selectedGradeIndex]);
                // Refresh the dynamic settings inputs too, but never clobber an unsaved edit the
                // player is currently typing (focused box).
                if (!blackFlashChanceBox.m_93696_()) {
                    blackFlashChanceBox.m_94144_(ctData.hasBlackFlashOverride()
                            ? formatBfChance(ctData.getBlackFlashChance()) : "");
                }
                if (!clashingPowerBox.m_93696_()) {
                    clashingPowerBox.m_94144_(ctData.hasClashingPowerOverride()
                            ? formatBfChance(ctData.getClashingPower()) : "");
                }
                if (!rctCostBox.m_93696_()) {
                    rctCostBox.m_94144_(ctData.hasRctCostOverride()
                            ? formatBfChance(ctData.getRctCost()) : "");
                }
                if (!rctFatigueBox.m_93696_()) {
                    rctFatigueBox.m_94144_(ctData.hasRctFatigueRateOverride()
                            ? formatBfChance(ctData.getRctFatigueRate()) : "");
                }
                // The refreshed record may have fewer abilities. Reloading through
                // loadAbilityToFields also puts the detail form back on the Normal tab.
                if (selectedAbilityIndex >= 0 && selectedAbilityIndex < ctData.getAbilities().size()) {
                    loadAbilityToFields(ctData.getAbilities().get(selectedAbilityIndex));
                } else {
                    selectedAbilityIndex = -1;
                }
            }
        }
    }

    /**
     * Draws the custom panels first and the widgets last. The panel render methods also move and
     * enable the edit boxes, so widget positions depend on this method running every frame.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background
        m_280273_(graphics);

        // Gradient background overlay
        for (int i = 0; i < 3; i++) {
            // Three 1px strips at the top and bottom edges, with alpha 20, 14 and 8 for rows 0, 1
            // and 2.
            int alpha = 20 - i * 6;
            // Puts the alpha in the top byte of an ARGB int above the fixed RGB part.
            int color = (alpha << 24) | 0x7B2FBE;
            graphics.m_280509_(0, i, f_96543_, i + 1, color);
            graphics.m_280509_(0, f_96544_ - i - 1, f_96543_, f_96544_ - i, color);
        }

        // Main panel background
        graphics.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, BG_PANEL);
        graphics.m_280509_(panelX, panelY, panelX + panelW, panelY + 2, ACCENT_PURPLE);
        renderBorder(graphics, panelX, panelY, panelW, panelH, BORDER_DIM);

        // Title - CT name
        String titleStr = ctData.getName();
        int titleW = f_96547_.m_92895_(titleStr);
        // The title is centred by measured width: x = panelX + (panelW - titleW) / 2.
        graphics.m_280056_(f_96547_, titleStr, panelX + (panelW - titleW) / 2, panelY + 8, ACCENT_GLOW, false);

        // CT ID + mod source subtitle
        String modTag = getModSourceTag(ctData);
        // getModSourceTag decides the source label. The whole line is centred the same way as the
        // title.
        String subStr = "CT ID: " + ctData.getCtId() + "  |  " + modTag;
        int subW = f_96547_.m_92895_(subStr);
        graphics.m_280056_(f_96547_, subStr, panelX + (panelW - subW) / 2, panelY + 20, TEXT_DIM, false);

        // Divider line
        graphics.m_280509_(panelX + leftPanelW + 5, panelY + 34, panelX + leftPanelW + 6, panelY + panelH - 30, BORDER_DIM);

        // Left panel — grade selector + stats
        renderStatsPanel(graphics, mouseX, mouseY);

        // Right panel — ability scroll list + detail editor
        renderAbilitiesPanel(graphics, mouseX, mouseY);

        // Status message
        if (statusTimer > 0) {
            // Decremented per frame, so the message lifetime depends on frame rate rather than
            // game ticks.
            statusTimer--;
            graphics.m_280056_(f_96547_, statusMessage, panelX + 70, panelY + panelH - 23, statusColor, false);
        }

        // Called last so the registered buttons and edit boxes are drawn on top of the rectangles
        // above.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    // ══════════════════════════════════════════════════════════════════
    // LEFT PANEL — Grade selector + stat inputs for selected grade
    // ══════════════════════════════════════════════════════════════════

    private void renderStatsPanel(GuiGraphics graphics, int mouseX, int mouseY) {
        // Each frame this disables the boxes of the hidden page, because both box sets stay
        // registered. The visible page's draw calls then re-enable their own rows.
        int x = panelX + 8;
        int inputX = panelX + 80;
        int inputW = leftPanelW - 90;


        // Grades | Settings page toggle, flush at the panel header (mirrors the right-side tabs).
        int ptW = (leftPanelW - 12) / 2;
        // Two equal tabs in the header. For example, leftPanelW 275 gives ptW 131, a 129px Grades
        // tab at x and a Settings tab at x + 133. The click handler repeats these bounds.
        int ptY = panelY + 34;
        renderPageTab(graphics, x, ptY, ptW - 2, "Grades", !showSettingsPage, mouseX, mouseY);
        renderPageTab(graphics, x + ptW + 2, ptY, ptW - 2, "Settings", showSettingsPage, mouseX, mouseY);

        if (showSettingsPage) {
            // Disable grade inputs, show the overall (CT-wide) settings: Black Flash, Clashing Power, RCT.
            ceMaxBox.m_94194_(false);
            ceRegenBox.m_94194_(false);
            damageBox.m_94194_(false);
            defenseBox.m_94194_(false);
            speedBox.m_94194_(false);
            renderSettingsPage(graphics, x, inputX, inputW);
        } else {
            // Disable the overall-setting inputs while on the grades page.
            blackFlashChanceBox.m_94194_(false);
            clashingPowerBox.m_94194_(false);
            rctCostBox.m_94194_(false);
            rctFatigueBox.m_94194_(false);
            renderGradePage(graphics, x, inputX, inputW, mouseX, mouseY);
        }
    }

    private void renderPageTab(GuiGraphics graphics, int x, int y, int w, String label, boolean active, int mouseX, int mouseY) {
        // Half-open bounds: a pixel on x + w or y + 14 is not a hover.
        boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + 14;
        int bg = active ? ACCENT_PURPLE : (hovered ? BG_CARD_HOVER : BG_CARD);
        graphics.m_280509_(x, y, x + w, y + 14, bg);
        renderBorder(graphics, x, y, w, 14, active ? ACCENT_GLOW : BORDER_DIM);
        int tw = f_96547_.m_92895_(label);
        graphics.m_280056_(f_96547_, label, x + (w - tw) / 2, y + 3, active ? TEXT_WHITE : TEXT_GRAY, false);
    }

    /** Renders one labelled input row (colour stripe + label + framed edit box) at the given y. */
    private void ctField(GuiGraphics graphics, int x, int inputX, int inputW, int y, String label, int accent, EditBox box) {
        graphics.m_280509_(x, y + 4, x + 3, y + 10, accent);
        graphics.m_280056_(f_96547_, label, x + 6, y + 3, TEXT_GRAY, false);
        graphics.m_280509_(inputX - 1, y, inputX + inputW + 1, y + 14, BG_INPUT);
        renderBorder(graphics, inputX - 1, y, inputW + 2, 14, BORDER_DIM);
        // Moves the widget onto the row it just framed and enables it. This is why the settings
        // boxes appear only while this page is drawn.
        box.m_252865_(inputX);
        box.m_253211_(y);
        box.m_93674_(inputW);
        box.m_94194_(true);
    }

    /** The "Settings" page — CT-wide values that apply to every grade (Black Flash, Clashing Power, RCT). */
    private void renderSettingsPage(GuiGraphics graphics, int x, int inputX, int inputW) {
        // Rows start at panelY + 66 and are 20px apart, 2px closer than the grade rows, which are
        // placed inline in renderGradePage.
        graphics.m_280056_(f_96547_, "CT-wide settings (apply to all grades)", x, panelY + 52, TEXT_DIM, false);

        int bfY = panelY + 66;
        ctField(graphics, x, inputX, inputW, bfY, "BF Chance %", ACCENT_ORANGE, blackFlashChanceBox);
        // The default hint is drawn only when the box is empty and unfocused, so it disappears as
        // soon as the user clicks in to type.
        if (!blackFlashChanceBox.m_93696_() && blackFlashChanceBox.m_94155_().isEmpty()) {
            double def = MiscConfigManager.getConfig().getBlackFlashBaseChance();
            graphics.m_280056_(f_96547_, "default (" + formatBfChance(def) + ")", inputX + 2, bfY + 3, TEXT_DIM, false);
        }

        int cpY = bfY + 20;
        ctField(graphics, x, inputX, inputW, cpY, "Clash Pwr", ACCENT_ORANGE, clashingPowerBox);
        if (!clashingPowerBox.m_93696_() && clashingPowerBox.m_94155_().isEmpty()) {
            // The shown default uses the grade selected on the Grades page, even though this page
            // has no grade tabs. It is the larger of the resolver's per-rank default and the
            // JjcLibaryCompat value for the technique number.
            SorcererRank rank = SorcererRank.values()[selectedGradeIndex];
            double def = Math.max(
                    CTResolver.getDefaultClashingPowerForRank(rank, ctData.getTechniqueNumber()),
                    JjcLibaryCompat.clashPower(ctData.getTechniqueNumber()));
            graphics.m_280056_(f_96547_, "default (" + formatBfChance(def) + ")", inputX + 2, cpY + 3, TEXT_DIM, false);
        }

        // Reverse Cursed Technique — blank means "use global config", 0 means free, positive is a fixed cost.
        int rcY = cpY + 20;
        ctField(graphics, x, inputX, inputW, rcY, "RCT Cost", ACCENT_RED, rctCostBox);
        if (!rctCostBox.m_93696_() && rctCostBox.m_94155_().isEmpty()) {
            // The RCT hints come from the global misc config, matching the -1 meaning of a blank
            // box in saveRct.
            double def = MiscConfigManager.getConfig().getReverseCursedTechniqueCost();
            graphics.m_280056_(f_96547_, "default (" + formatBfChance(def) + ")", inputX + 2, rcY + 3, TEXT_DIM, false);
        }

        int rfY = rcY + 20;
        ctField(graphics, x, inputX, inputW, rfY, "RCT Fatig", ACCENT_RED, rctFatigueBox);
        if (!rctFatigueBox.m_93696_() && rctFatigueBox.m_94155_().isEmpty()) {
            double def = MiscConfigManager.getConfig().getReverseCursedTechniqueFatigueRate();
            graphics.m_280056_(f_96547_, "default (" + formatBfChance(def) + ")", inputX + 2, rfY + 3, TEXT_DIM, false);
        }
    }

    /** The "Grades" page — stat inputs for the chosen grade plus the grade tab strip. */
    private void renderGradePage(GuiGraphics graphics, int x, int inputX, int inputW, int mouseX, int mouseY) {
        // Grade Selector Tabs — single row of 8, evenly spaced to fill panel width
        int tabY = panelY + 50;
        // The tab loop runs over every enum value. GRADE_LABELS and GRADE_COLORS must therefore
        // have at least as many entries as SorcererRank has values.
        SorcererRank[] ranks = SorcererRank.values();
        int tabTotalW = leftPanelW - 8; // full usable width
        // Leftover pixels go to the first tabs. For example, leftPanelW 275 gives tabTotalW 267,
        // tabW 33 and remainder 3, so tabs 0 to 2 are 34px wide and tab 3 starts at x + 102.
        int tabW = tabTotalW / ranks.length; // divide into 8 equal cells
        int tabRemainder = tabTotalW - tabW * ranks.length; // spread leftover px

        for (int i = 0; i < ranks.length; i++) {
            int tw = tabW + (i < tabRemainder ? 1 : 0); // distribute remainder px
            // Each earlier tab adds tabW plus one extra pixel for each of the first min(i,
            // remainder) tabs, so the tabs touch without gaps and fill tabTotalW exactly.
            int tx = x + i * tabW + Math.min(i, tabRemainder);
            boolean selected = (selectedGradeIndex == i);
            boolean isCtRank = (ranks[i] == ctData.getRank());
            boolean hovered = mouseX >= tx && mouseX < tx + tw && mouseY >= tabY && mouseY < tabY + 16;

            int bg = selected ? GRADE_COLORS[i] : (hovered ? BG_CARD_HOVER : BG_CARD);
            graphics.m_280509_(tx, tabY, tx + tw, tabY + 16, bg);

            // A 2px underline marks the CT's own rank in orange. The selected tab always gets a
            // white underline instead, so the orange one appears only on unselected tabs.
            if (isCtRank && !selected) {
                graphics.m_280509_(tx, tabY + 14, tx + tw, tabY + 16, ACCENT_ORANGE);
            }
            if (selected) {
                graphics.m_280509_(tx, tabY + 14, tx + tw, tabY + 16, TEXT_WHITE);
            }

            int textColor = selected ? TEXT_WHITE : (isCtRank ? ACCENT_ORANGE : TEXT_GRAY);
            String label = GRADE_LABELS[i];
            int labelW = f_96547_.m_92895_(label);
            graphics.m_280056_(f_96547_, label, tx + (tw - labelW) / 2, tabY + 4, textColor, false);
        }

        // Stat inputs for selected grade
        int statsY = tabY + 22;
        // selectedGradeIndex is only set from rank ordinals or tab indices, so it always indexes
        // ranks and GRADE_COLORS.
        SorcererRank selectedRank = ranks[selectedGradeIndex];
        String rankFullName = selectedRank.getDisplayName();
        int gradeColor = GRADE_COLORS[selectedGradeIndex];
        graphics.m_280056_(f_96547_, rankFullName, x, statsY, gradeColor, false);
        statsY += 16;

        // Stat rows: colour stripe, label, framed input box
        String[] labels = {"CE Max", "CE Regen", "Damage", "Defense", "Speed"};
        EditBox[] boxes = {ceMaxBox, ceRegenBox, damageBox, defenseBox, speedBox};
        int[] statColors = {ACCENT_PURPLE, ACCENT_CYAN, ACCENT_RED, ACCENT_BLUE, ACCENT_GREEN};

        // Rows are 22px apart. labels, boxes and statColors are parallel arrays and must stay the
        // same length.
        for (int i = 0; i < labels.length; i++) {
            int iy = statsY + i * 22;
            graphics.m_280509_(x, iy + 4, x + 3, iy + 10, statColors[i]);
            graphics.m_280056_(f_96547_, labels[i], x + 6, iy + 3, TEXT_GRAY, false);
            graphics.m_280509_(inputX - 1, iy, inputX + inputW + 1, iy + 14, BG_INPUT);
            renderBorder(graphics, inputX - 1, iy, inputW + 2, 14, BORDER_DIM);
            // Placing the box here each frame is what makes the grade inputs follow this layout.
            // saveCurrentGradeStats reads these same five boxes.
            boxes[i].m_252865_(inputX);
            boxes[i].m_253211_(iy);
            boxes[i].m_93674_(inputW);
            boxes[i].m_94194_(true);
        }
    }

    // ══════════════════════════════════════════════════════════════════
    // RIGHT PANEL — Ability list + detail editor
    // ══════════════════════════════════════════════════════════════════

    private void renderAbilitiesPanel(GuiGraphics graphics, int mouseX, int mouseY) {
        // The right column is drawn at the same x and width that the click and scroll handlers
        // recompute.
        int x = rightPanelX;
        int w = rightPanelW;

        // -- Header row --
        graphics.m_280056_(f_96547_, "Abilities (" + ctData.getAbilities().size() + ")", x, panelY + 36, ACCENT_BLUE, false);

        // Add/Remove/Reorder buttons on header
        int btnRowY = panelY + 36;
        int btnSize = 12;
        int btnGap = 2;
        // Buttons right-aligned
        int addBtnX = x + w - (btnSize * 4 + btnGap * 3);
        // The mini buttons are laid out left to right from x + w - 54. Each one starts at the
        // previous start plus its width plus 2, with widths 12, 12, 14 and 18. m_6375_ repeats
        // these offsets exactly, so change both together.
        renderMiniButton(graphics, addBtnX, btnRowY, btnSize, "+", ACCENT_GREEN, mouseX, mouseY);
        int remBtnX = addBtnX + btnSize + btnGap;
        renderMiniButton(graphics, remBtnX, btnRowY, btnSize, "-", ACCENT_RED, mouseX, mouseY);
        int upBtnX = remBtnX + btnSize + btnGap;
        renderMiniButton(graphics, upBtnX, btnRowY, btnSize + 2, "Up", ACCENT_BLUE, mouseX, mouseY);
        int downBtnX = upBtnX + btnSize + btnGap + 2;
        renderMiniButton(graphics, downBtnX, btnRowY, btnSize + 6, "Down", ACCENT_BLUE, mouseX, mouseY);

        // -- Ability Scroll List --
        List<AbilityData> abilities = ctData.getAbilities();
        int listY = panelY + 52;
        // Reserve space for the detail panel at the bottom
        int detailY = panelY + panelH - ABILITY_DETAIL_HEIGHT - ABILITY_DETAIL_BOTTOM_PAD;
        // The list fills the space above the detail editor. For example, panelH 380 puts detailY
        // at panelY + 203, which gives listH 147 and maxVisible 8 rows of 18px.
        int listH = detailY - listY - 4;
        int itemH = 18;
        int maxVisible = listH / itemH;

        // Render list items
        for (int i = 0; i < Math.min(maxVisible, abilities.size() - abilityScrollOffset); i++) {
            // The loop bound already stops at the list end, so each idx here is a valid index.
            int idx = abilityScrollOffset + i;
            if (idx >= abilities.size()) break;
            AbilityData ab = abilities.get(idx);
            int itemY = listY + i * itemH;

            boolean selected = (selectedAbilityIndex == idx);
            boolean hovered = mouseX >= x && mouseX <= x + w && mouseY >= itemY && mouseY < itemY + itemH;

            int bg = selected ? BORDER_ACCENT : (hovered ? BG_CARD_HOVER : BG_CARD);
            graphics.m_280509_(x, itemY, x + w, itemY + itemH - 2, bg);

            // Selection accent bar on left
            if (selected) {
                graphics.m_280509_(x, itemY, x + 2, itemY + itemH - 2, ACCENT_PURPLE);
            }

            // Index number
            String idxStr = (idx + 1) + ".";
            graphics.m_280056_(f_96547_, idxStr, x + 4, itemY + 4, TEXT_DIM, false);

            // Ability name
            String abName = ab.getDisplayName();

            // The name column starts after the width of "99.", so names line up for one- and
            // two-digit indices.
            int nameOffset = x + 4 + f_96547_.m_92895_("99.") + 2;

            // Truncate at ~14 chars to fit in mini-list
            if (abName.length() > 14) abName = abName.substring(0, 12) + "..";
            // Truncation counts characters, not pixels: a name of 15 or more characters becomes
            // its first 12 characters plus "..".
            graphics.m_280056_(f_96547_, abName, nameOffset, itemY + 4, selected ? TEXT_WHITE : TEXT_GRAY, false);

            // Right-aligned tags — compute from right edge to avoid overlap
            int rightEdge = x + w - 4;

            // S tag (shift variant)
            if (ab.hasShiftVariant()) {
                // The tags are packed from the right edge leftwards. Each one subtracts its own
                // width and then a 3px gap (4px after the rank tag), so the order from the right
                // is S, I, A, rank, then the cost.
                rightEdge -= f_96547_.m_92895_("S");
                graphics.m_280056_(f_96547_, "S", rightEdge, itemY + 4, ACCENT_GREEN, false);
                rightEdge -= 3;
            }

            // I tag (item requirement)
            boolean hasItem = ab.getRequiredItem() != null && !ab.getRequiredItem().isEmpty();
            if (hasItem) {
                rightEdge -= f_96547_.m_92895_("I");
                graphics.m_280056_(f_96547_, "I", rightEdge, itemY + 4, ACCENT_CYAN, false);
                rightEdge -= 3;
            }

            // A tag (advancement requirement)
            boolean hasAdv = ab.getRequiredAdvancement() != null && !ab.getRequiredAdvancement().isEmpty();
            if (hasAdv) {
                String advStr = "A";
                rightEdge -= f_96547_.m_92895_(advStr);
                graphics.m_280056_(f_96547_, advStr, rightEdge, itemY + 4, ACCENT_GREEN, false);
                rightEdge -= 3;
            }

            // Rank tag (optional)
            if (ab.getRequiredRank() != null) {
                String rankAbbr = getRankAbbrev(ab.getRequiredRank());
                rightEdge -= f_96547_.m_92895_(rankAbbr);
                graphics.m_280056_(f_96547_, rankAbbr, rightEdge, itemY + 4, ACCENT_ORANGE, false);
                rightEdge -= 4;
            }

            // Cost on far right
            String costStr = String.format("%.0f", ab.getCost());
            // The cost is rounded to a whole number for display and drawn left of any tags, or at
            // the right edge when there are none. It is coloured by whether the ability is
            // enabled.
            rightEdge -= f_96547_.m_92895_(costStr);
            graphics.m_280056_(f_96547_, costStr, rightEdge, itemY + 4, ab.isEnabled() ? ACCENT_PURPLE : ACCENT_RED, false);

            // Disabled indicator
            if (!ab.isEnabled()) {
                // Drawn at x + 4, the same spot as the index number, so a disabled row shows an X
                // over its number.
                graphics.m_280056_(f_96547_, "X", x + 4, itemY + 4, ACCENT_RED, false);
            }
        }

        // Scrollbar
        if (abilities.size() > maxVisible) {
            // The bar sits in the last 3px of the row area, and the click handler widens its hit
            // zone around the same sbX.
            int sbX = x + w - 3;
            int sbH = listH;
            graphics.m_280509_(sbX, listY, sbX + 2, listY + sbH, BORDER_DIM);
            float ratio = (float) maxVisible / abilities.size();
            // Thumb height is proportional, with a minimum of 6. For example, 16 abilities with 8
            // visible and listH 147 give a 73px thumb, and offset 4 of a maximum 8 places it (147
            // - 73) * 0.5 = 37px down.
            int thumbH = Math.max(6, (int)(sbH * ratio));
            float scrollRatio = (float) abilityScrollOffset / Math.max(1, abilities.size() - maxVisible);
            int thumbY = listY + (int)((sbH - thumbH) * scrollRatio);
            graphics.m_280509_(sbX, thumbY, sbX + 2, thumbY + thumbH, ACCENT_PURPLE);
        }

        // -- Ability Detail Editor (bottom right) --
        if (selectedAbilityIndex >= 0 && selectedAbilityIndex < abilities.size()) {
            AbilityData selected = abilities.get(selectedAbilityIndex);
            // Shift rows are shown only when the sub-tab is 1 and the variant still exists. A
            // stale tab value therefore falls back to the normal fields.
            boolean isShiftTab = (abilitySubTab == 1 && selected.hasShiftVariant());
            // Detail panel background
            graphics.m_280509_(x, detailY, x + w, detailY + ABILITY_DETAIL_HEIGHT, BG_CARD);
            renderBorder(graphics, x, detailY, w, ABILITY_DETAIL_HEIGHT, BORDER_ACCENT);

            // Detail header
            String displayName = isShiftTab ? AbilityDisplayName.shift(selected) : selected.getDisplayName();
            graphics.m_280056_(f_96547_, "> " + displayName, x + 4, detailY + 3,
                    isShiftTab ? ACCENT_GREEN : ACCENT_GLOW, false);

            // Enable / Physical / Passive toggle buttons (top-right of detail panel)
            String enabledStr = selected.isEnabled() ? "[ON]" : "[OFF]";
            int enabledColor = selected.isEnabled() ? ACCENT_GREEN : ACCENT_RED;
            // The header toggles are placed right to left, each 4px left of the previous one:
            // [ON]/[OFF], [M], [P], then [+S]/[-S]. Because [OFF] is wider than [ON], toggling
            // shifts the other three, and the click handler recomputes them from the current
            // state.
            int enabledX = x + w - f_96547_.m_92895_(enabledStr) - 4;
            graphics.m_280056_(f_96547_, enabledStr, enabledX, detailY + 3, enabledColor, false);

            String physStr = "[M]";
            boolean physVal = isShiftTab ? selected.isShiftPhysical() : selected.isPhysical();
            int physColor = physVal ? ACCENT_ORANGE : TEXT_DIM;
            int physX = enabledX - f_96547_.m_92895_(physStr) - 4;
            graphics.m_280056_(f_96547_, physStr, physX, detailY + 3, physColor, false);

            String passStr = "[P]";
            boolean passVal = isShiftTab ? selected.isShiftPassive() : selected.isPassive();
            int passColor = passVal ? ACCENT_BLUE : TEXT_DIM;
            int passX = physX - f_96547_.m_92895_(passStr) - 4;
            graphics.m_280056_(f_96547_, passStr, passX, detailY + 3, passColor, false);

            String shiftToggleStr = selected.hasShiftVariant() ? "[-S]" : "[+S]";
            int shiftToggleColor = selected.hasShiftVariant() ? ACCENT_RED : ACCENT_GREEN;
            int shiftToggleX = passX - f_96547_.m_92895_(shiftToggleStr) - 4;
            graphics.m_280056_(f_96547_, shiftToggleStr, shiftToggleX, detailY + 3, shiftToggleColor, false);

            // Row 2 (y+14): Variant tabs (left) + ID + Grade (right) — all on same row
            int line2Y = detailY + 14;
            int idStartX = x + 4;
            // With a shift variant present, the Normal and Shift tabs take the start of row 2, and
            // the ID moves 8px past the Shift tab.
            if (selected.hasShiftVariant()) {
                // Normal tab
                String normalLabel = "Normal";
                int normalW = f_96547_.m_92895_(normalLabel) + 8;
                int normalBg = abilitySubTab == 0 ? ACCENT_PURPLE : BG_CARD_HOVER;
                graphics.m_280509_(x + 4, line2Y, x + 4 + normalW, line2Y + 11, normalBg);
                graphics.m_280056_(f_96547_, normalLabel, x + 8, line2Y + 2, abilitySubTab == 0 ? TEXT_WHITE : TEXT_GRAY, false);
                // Shift tab
                String shiftLabel = "Shift";
                int shiftTabX = x + 4 + normalW + 3;
                int shiftW = f_96547_.m_92895_(shiftLabel) + 8;
                int shiftBg = abilitySubTab == 1 ? ACCENT_GREEN : BG_CARD_HOVER;
                graphics.m_280509_(shiftTabX, line2Y, shiftTabX + shiftW, line2Y + 11, shiftBg);
                graphics.m_280056_(f_96547_, shiftLabel, shiftTabX + 4, line2Y + 2, abilitySubTab == 1 ? TEXT_WHITE : TEXT_GRAY, false);
                idStartX = shiftTabX + shiftW + 8;
            }
            // ID
            graphics.m_280056_(f_96547_, "ID: " + selected.getAbilityId(), idStartX, line2Y + 2, TEXT_DIM, false);
            // Grade on the right side of the same row
            String gradeLabel = "Grade:";
            String gradeVal = selected.getRequiredRank() != null ? selected.getRequiredRank().getDisplayName() : "None";
            // The grade position depends on the measured ID text. The click handler rebuilds this
            // same x to hit-test the grade badge.
            int gradeX = idStartX + f_96547_.m_92895_("ID: " + selected.getAbilityId()) + 10;
            graphics.m_280056_(f_96547_, gradeLabel, gradeX, line2Y + 2, TEXT_DIM, false);
            int gradeValX = gradeX + f_96547_.m_92895_(gradeLabel) + 2;
            int gradeValColor = selected.getRequiredRank() != null ? ACCENT_ORANGE : TEXT_DIM;
            graphics.m_280056_(f_96547_, gradeVal, gradeValX, line2Y + 2, gradeValColor, false);

            // Rows are 12px apart from detailY + 28. With the chant row, the tenth box starts at
            // detailY + 136 and ends exactly at ABILITY_DETAIL_HEIGHT 148.
            int fieldX = x + 50;
            int fieldW = w - 60;
            int fieldBaseY = detailY + 28;

            if (isShiftTab) {
                // Shift variant fields (no chant row)
                abilityChantBox.m_94194_(false);
                String[] detailLabels = {"Cost:", "CD:", "DMG:", "Name:", "Charge:", "Item:", "ADV:", "CE/20t:", "Effect:"};
                EditBox[] detailBoxes = {abilityCostBox, abilityCooldownBox, abilityDmgMultBox, abilityNameBox,
                        abilityChargeMultBox, abilityItemBox, abilityAdvancementBox, abilityDrainBox, abilityEffectBox};
                for (int i = 0; i < detailLabels.length; i++) {
                    int fy = fieldBaseY + i * 12;
                    graphics.m_280056_(f_96547_, detailLabels[i], x + 4, fy + 1, ACCENT_GREEN, false);
                    graphics.m_280509_(fieldX - 1, fy - 1, fieldX + fieldW + 1, fy + 11, BG_INPUT);
                    detailBoxes[i].m_252865_(fieldX);
                    detailBoxes[i].m_253211_(fy);
                    detailBoxes[i].m_93674_(fieldW);
                    // The boxes are created 14px tall and shrunk to 12 here so that consecutive
                    // rows do not overlap.
                    detailBoxes[i].setHeight(12);
                    detailBoxes[i].m_94194_(true);
                }
            } else {
                // One row per field, 12px apart; the Chant row only for abilities with a chant
                String[] detailLabels = selected.hasChant() ?
                    new String[]{"Cost:", "CD:", "DMG:", "Name:", "Charge:", "Item:", "ADV:", "CE/20t:", "Effect:", "Chant:"} :
                    new String[]{"Cost:", "CD:", "DMG:", "Name:", "Charge:", "Item:", "ADV:", "CE/20t:", "Effect:"};

                EditBox[] detailBoxes = selected.hasChant() ?
                    new EditBox[]{abilityCostBox, abilityCooldownBox, abilityDmgMultBox, abilityNameBox,
                                 abilityChargeMultBox, abilityItemBox, abilityAdvancementBox, abilityDrainBox, abilityEffectBox, abilityChantBox} :
                    new EditBox[]{abilityCostBox, abilityCooldownBox, abilityDmgMultBox, abilityNameBox,
                                 abilityChargeMultBox, abilityItemBox, abilityAdvancementBox, abilityDrainBox, abilityEffectBox};

                // Disabled first so that the loop below turns it back on only when the chant row
                // is included in detailBoxes.
                abilityChantBox.m_94194_(false);

                for (int i = 0; i < detailLabels.length; i++) {
                    int fy = fieldBaseY + i * 12;
                    graphics.m_280056_(f_96547_, detailLabels[i], x + 4, fy + 1, TEXT_DIM, false);
                    graphics.m_280509_(fieldX - 1, fy - 1, fieldX + fieldW + 1, fy + 11, BG_INPUT);
                    detailBoxes[i].m_252865_(fieldX);
                    detailBoxes[i].m_253211_(fy);
                    detailBoxes[i].m_93674_(fieldW);
                    detailBoxes[i].setHeight(12);
                    detailBoxes[i].m_94194_(true);
                }
            }

        } else {
            // No ability selected — show hint
            abilityCostBox.m_94194_(false);
            // With nothing selected, every detail box is disabled. Otherwise boxes from a
            // previously selected ability would still be drawn over the hint text.
            abilityDrainBox.m_94194_(false);
            abilityCooldownBox.m_94194_(false);
            abilityDmgMultBox.m_94194_(false);
            abilityNameBox.m_94194_(false);
            abilityChargeMultBox.m_94194_(false);
            abilityItemBox.m_94194_(false);
            abilityAdvancementBox.m_94194_(false);
            abilityEffectBox.m_94194_(false);
            abilityChantBox.m_94194_(false);

            // The legend explains the one-letter tags drawn on the list rows.
            int hintY = detailY + 12;
            graphics.m_280056_(f_96547_, "Select an ability to edit", rightPanelX + 10, hintY, TEXT_DIM, false);
            graphics.m_280056_(f_96547_, "or click + to add one", rightPanelX + 10, hintY + 12, TEXT_DIM, false);
            graphics.m_280056_(f_96547_, "S = has shift variant", rightPanelX + 10, hintY + 28, TEXT_DIM, false);
            graphics.m_280056_(f_96547_, "A = ADV (advancement requirement)", rightPanelX + 10, hintY + 40, TEXT_DIM, false);
            graphics.m_280056_(f_96547_, "I = Item requirement", rightPanelX + 10, hintY + 52, TEXT_DIM, false);
        }
    }

    private void renderMiniButton(GuiGraphics graphics, int x, int y, int w, String text, int color, int mouseX, int mouseY) {
        // The right edge is inclusive (<= x + w), unlike the page tabs. The mini-button click
        // tests use the same inclusive bound.
        boolean hovered = mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY < y + 12;
        int bg = hovered ? color : BG_CARD;
        int textColor = hovered ? TEXT_WHITE : color;
        graphics.m_280509_(x, y, x + w, y + 12, bg);
        renderBorder(graphics, x, y, w, 12, hovered ? color : BORDER_DIM);
        int textX = x + (w - f_96547_.m_92895_(text)) / 2;
        graphics.m_280056_(f_96547_, text, textX, y + 2, textColor, false);
    }

    // ══════════════════════════════════════════════════════════════════
    // MOUSE INTERACTION
    // ══════════════════════════════════════════════════════════════════

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button is handled, in a fixed order: page tabs, grade tabs, list buttons,
        // detail header and row 2, scrollbar, then list rows. The first region hit consumes the
        // click, and each test recomputes the render geometry.
        if (button == 0) {
            // Check page tabs (Grades | Settings) in left panel
            int x = panelX + 8;
            SorcererRank[] ranks = SorcererRank.values();
            int ptW = (leftPanelW - 12) / 2;
            int ptY = panelY + 34;
            // These bounds equal the two tabs drawn by renderStatsPanel: x to x + ptW - 2, and x +
            // ptW + 2 to x + 2 * ptW.
            if (mouseY >= ptY && mouseY < ptY + 14) {
                if (mouseX >= x && mouseX < x + ptW - 2) {
                    // Grades tab — leaving Settings: persist the grade inputs.
                    if (showSettingsPage) saveCurrentGradeStats();
                    showSettingsPage = false;
                    return true;
                }
                if (mouseX >= x + ptW + 2 && mouseX < x + 2 * ptW) {
                    showSettingsPage = true; // Settings tab
                    return true;
                }
            }

            // Check grade tabs (only reachable while on the Grades page) — single row of 8 equal cells
            if (!showSettingsPage) {
            // This repeats the width and remainder arithmetic of renderGradePage, so a click lands
            // on the same tab that is drawn.
            int tabY = panelY + 50;
            int tabTotalW = leftPanelW - 8;
            int tabW = tabTotalW / ranks.length;
            int tabRemainder = tabTotalW - tabW * ranks.length;
            for (int i = 0; i < ranks.length; i++) {
                int tw = tabW + (i < tabRemainder ? 1 : 0);
                int tx = x + i * tabW + Math.min(i, tabRemainder);
                if (mouseX >= tx && mouseX < tx + tw && mouseY >= tabY && mouseY < tabY + 16) {
                    // Saving first writes the typed values to the old rank, because
                    // saveCurrentGradeStats reads selectedGradeIndex. Loading then fills the boxes
                    // for the new rank.
                    saveCurrentGradeStats();
                    selectedGradeIndex = i;
                    loadGradeStats(ranks[i]);
                    return true;
                }
            }
            }

            // Check add/remove/reorder buttons
            int w = rightPanelW;
            // This mirrors the mini-button layout in renderAbilitiesPanel, including the extra 2
            // and 6 pixels of width for Up and Down.
            int btnRowY = panelY + 36;
            int btnSize = 12;
            int btnGap = 2;
            int addBtnX = rightPanelX + w - (btnSize * 4 + btnGap * 3);
            int remBtnX = addBtnX + btnSize + btnGap;
            int upBtnX = remBtnX + btnSize + btnGap;
            int downBtnX = upBtnX + btnSize + btnGap + 2;
            if (mouseX >= addBtnX && mouseX <= addBtnX + btnSize && mouseY >= btnRowY && mouseY < btnRowY + 12) {
                // openAbilityPicker flushes every box into ctData before leaving this screen.
                openAbilityPicker();
                return true;
            }
            if (mouseX >= remBtnX && mouseX <= remBtnX + btnSize && mouseY >= btnRowY && mouseY < btnRowY + 12) {
                // Does nothing when no ability is selected.
                removeSelectedAbility();
                return true;
            }
            if (mouseX >= upBtnX && mouseX <= upBtnX + btnSize + 2 && mouseY >= btnRowY && mouseY < btnRowY + 12) {
                moveAbilityUp();
                return true;
            }
            if (mouseX >= downBtnX && mouseX <= downBtnX + btnSize + 6 && mouseY >= btnRowY && mouseY < btnRowY + 12) {
                moveAbilityDown();
                return true;
            }

            // Check enable/physical/passive toggle buttons (detail panel)
            if (selectedAbilityIndex >= 0 && selectedAbilityIndex < ctData.getAbilities().size()) {
                AbilityData selected = ctData.getAbilities().get(selectedAbilityIndex);
                // The same detailY formula as in rendering, so the header row is hit at detailY +
                // 1 to detailY + 13.
                int detailY = panelY + panelH - ABILITY_DETAIL_HEIGHT - ABILITY_DETAIL_BOTTOM_PAD;
                int rx = rightPanelX;
                int rw = rightPanelW;

                // The same test as in render, so [M] and [P] act on the variant whose values are
                // being shown.
                boolean isShiftTab = abilitySubTab == 1 && selected.hasShiftVariant();
                // Enable toggle
                String enabledStr = selected.isEnabled() ? "[ON]" : "[OFF]";
                int enabledX = rx + rw - f_96547_.m_92895_(enabledStr) - 4;
                // The hit box spans only the measured label width, matching where render drew it
                // for the current enabled state.
                if (mouseX >= enabledX && mouseX <= enabledX + f_96547_.m_92895_(enabledStr)
                        && mouseY >= detailY + 1 && mouseY < detailY + 13) {
                    // The toggles mutate the AbilityData directly and need no box flush. They
                    // persist on Save, or stay on the object if the user goes Back.
                    selected.setEnabled(!selected.isEnabled());
                    return true;
                }

                // Physical toggle
                String physStr = "[M]";
                int physX = enabledX - f_96547_.m_92895_(physStr) - 4;
                if (mouseX >= physX && mouseX <= physX + f_96547_.m_92895_(physStr)
                        && mouseY >= detailY + 1 && mouseY < detailY + 13) {
                    if (isShiftTab) selected.setShiftPhysical(!selected.isShiftPhysical());
                    else selected.setPhysical(!selected.isPhysical());
                    return true;
                }

                // Passive toggle
                String passStr = "[P]";
                int passX = physX - f_96547_.m_92895_(passStr) - 4;
                if (mouseX >= passX && mouseX <= passX + f_96547_.m_92895_(passStr)
                        && mouseY >= detailY + 1 && mouseY < detailY + 13) {
                    if (isShiftTab) selected.setShiftPassive(!selected.isShiftPassive());
                    else selected.setPassive(!selected.isPassive());
                    return true;
                }

                // +S / -S toggle button
                String shiftToggleStr = selected.hasShiftVariant() ? "[-S]" : "[+S]";
                int shiftToggleX = passX - f_96547_.m_92895_(shiftToggleStr) - 4;
                if (mouseX >= shiftToggleX && mouseX <= shiftToggleX + f_96547_.m_92895_(shiftToggleStr)
                        && mouseY >= detailY + 1 && mouseY < detailY + 13) {
                    // Flushes the boxes into the variant currently shown before the tab and fields
                    // change, so typed values are kept on both sides.
                    saveAbilityEdits(); // save current edits before toggling
                    if (selected.hasShiftVariant()) {
                        // Remove shift variant
                        selected.setHasShiftVariant(false);
                        abilitySubTab = 0; // back to Normal tab
                        loadAbilityToFields(selected); // sync fields
                        showStatus("Shift variant removed", ACCENT_RED);
                    } else {
                        // Add shift variant with defaults
                        selected.setHasShiftVariant(true);
                        // The new variant copies nine normal values. The shift custom name, item,
                        // advancement and effect keep whatever they held before.
                        selected.setShiftName(selected.getName());
                        selected.setShiftCost(selected.getCost());
                        selected.setShiftPassiveCeDrain(selected.getPassiveCeDrain());
                        selected.setShiftPassive(selected.isPassive());
                        selected.setShiftPhysical(selected.isPhysical());
                        selected.setShiftCooldownTicks(selected.getCooldownTicks());
                        selected.setShiftDamageMultiplier(selected.getDamageMultiplier());
                        selected.setShiftChargeTimeMultiplier(selected.getChargeTimeMultiplier());
                        selected.setShiftRangeMultiplier(selected.getRangeMultiplier());
                        abilitySubTab = 1; // switch to Shift tab
                        loadShiftToFields(selected);
                        showStatus("Shift variant added", ACCENT_GREEN);
                    }
                    return true;
                }

                // Grade (Rank) badge click
                int line2Y = detailY + 14;
                String gradeLabelClick = "Grade:";
                String gradeValClick = selected.getRequiredRank() != null
                        ? selected.getRequiredRank().getDisplayName()
                        : "None";
                // Compute where ID ends on this row (replicates render layout)
                int idStartXClick = rx + 4;
                if (selected.hasShiftVariant()) {
                    String normalLabelCld = "Normal";
                    int normalWCld = f_96547_.m_92895_(normalLabelCld) + 8;
                    String shiftLabelCld = "Shift";
                    int shiftTabXCld = rx + 4 + normalWCld + 3;
                    int shiftWCld = f_96547_.m_92895_(shiftLabelCld) + 8;
                    idStartXClick = shiftTabXCld + shiftWCld + 8;
                }
                // The same formula as render's gradeX, including the shift-tab offset computed
                // just above.
                int gradeXClick = idStartXClick + f_96547_.m_92895_("ID: " + selected.getAbilityId()) + 10;
                int gradeValXClick = gradeXClick + f_96547_.m_92895_(gradeLabelClick) + 2;
                int gradeValWClick = f_96547_.m_92895_(gradeValClick);

                // The hit area runs from the start of "Grade:" to the end of the value text.
                if (mouseX >= gradeXClick && mouseX <= gradeValXClick + gradeValWClick
                        && mouseY >= line2Y && mouseY < line2Y + 11) {
                    // Cycle: None → GRADE_4 → GRADE_3 → S2 → G2 → S1 → G1 → SG → CAL → None
                    if (button == 0) {
                        // The cycle is null to GRADE_4, CALAMITY back to null, and any other rank
                        // to next().
                        if (selected.getRequiredRank() == null) {
                            selected.setRequiredRank(SorcererRank.GRADE_4);
                        } else if (selected.getRequiredRank() == SorcererRank.CALAMITY) {
                            selected.setRequiredRank(null);
                        } else {
                            selected.setRequiredRank(selected.getRequiredRank().next());
                        }
                    }
                    return true;
                }

                // Variant tab switching (Normal / Shift) on the line2Y row
                if (selected.hasShiftVariant()) {
                    String normalLabel = "Normal";
                    int normalW = f_96547_.m_92895_(normalLabel) + 8;
                    if (mouseX >= rx + 4 && mouseX <= rx + 4 + normalW && mouseY >= line2Y && mouseY < line2Y + 11) {
                        // Clicking the tab that is already active does nothing but still consumes
                        // the click. Switching flushes the old side before loading the other.
                        if (abilitySubTab != 0) {
                            saveAbilityEdits();
                            abilitySubTab = 0;
                            loadAbilityToFields(selected);
                        }
                        return true;
                    }
                    int shiftTabX = rx + 4 + normalW + 3;
                    int shiftW = f_96547_.m_92895_("Shift") + 8;
                    if (mouseX >= shiftTabX && mouseX <= shiftTabX + shiftW && mouseY >= line2Y && mouseY < line2Y + 11) {
                        if (abilitySubTab != 1) {
                            saveAbilityEdits();
                            abilitySubTab = 1;
                            loadShiftToFields(selected);
                        }
                        return true;
                    }
                }
            }

            // Check ability list click (select)
            int listY = panelY + 52;
            int detailY2 = panelY + panelH - ABILITY_DETAIL_HEIGHT - ABILITY_DETAIL_BOTTOM_PAD;
            int listH = detailY2 - listY - 4;
            int itemH = 18;
            int maxVisible = listH / itemH;

            // Check scrollbar drag start
            if (ctData.getAbilities().size() > maxVisible) {
                // The hit zone is 6px wide around a 2px bar, and it is checked before the rows so
                // that it wins over the row beneath it.
                int sbX = rightPanelX + rightPanelW - 3;
                if (mouseX >= sbX - 2 && mouseX <= sbX + 4 && mouseY >= listY && mouseY < listY + listH) {
                    draggingScrollbar = true;
                    updateAbilityScrollFromMouse(mouseY, listY, listH);
                    return true;
                }
            }

            for (int i = 0; i < Math.min(maxVisible, ctData.getAbilities().size() - abilityScrollOffset); i++) {
                // Only drawn rows are hit-tested, so idx is always a valid index.
                int idx = abilityScrollOffset + i;
                int itemY = listY + i * itemH;
                if (mouseX >= rightPanelX && mouseX <= rightPanelX + rightPanelW
                        && mouseY >= itemY && mouseY < itemY + itemH) {
                    // Save current ability edits before switching
                    saveAbilityEdits();
                    // The flush writes the boxes into the previously selected ability before the
                    // index moves. Loading then resets the form to the Normal tab, even when the
                    // same row is clicked again.
                    selectedAbilityIndex = idx;
                    loadAbilityToFields(ctData.getAbilities().get(idx));
                    return true;
                }
            }
        }

        // Clicks that match nothing, and every other button, go to the superclass so that the edit
        // boxes can take focus.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Once a drag has started on the bar, it keeps scrolling wherever the mouse moves until
        // release, and the position is clamped by updateAbilityScrollFromMouse.
        if (draggingScrollbar && button == 0) {
            int listY = panelY + 52;
            int detailY2 = panelY + panelH - ABILITY_DETAIL_HEIGHT - ABILITY_DETAIL_BOTTOM_PAD;
            int listH = detailY2 - listY - 4;
            updateAbilityScrollFromMouse(mouseY, listY, listH);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (draggingScrollbar && button == 0) {
            // Only a left-button release ends the drag, matching the button that started it.
            draggingScrollbar = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Maps the pointer's relative height in the list to an offset. For example, listH 147, 16
     * abilities and 8 visible give maxScroll 8, and a pointer 73px down gives round(0.497 * 8) =
     * 4.
     */
    private void updateAbilityScrollFromMouse(double mouseY, int listY, int listH) {
        int maxVisible = listH / 18;
        int maxScroll = Math.max(0, ctData.getAbilities().size() - maxVisible);
        float relativeY = (float) (mouseY - listY) / listH;
        // Clamped so that dragging above or below the list pins the offset at 0 or maxScroll.
        relativeY = Math.max(0f, Math.min(1f, relativeY));
        abilityScrollOffset = Math.round(relativeY * maxScroll);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Right panel scroll
        if (mouseX >= rightPanelX && mouseX <= rightPanelX + rightPanelW) {
            int listY = panelY + 52;
        int detailY = panelY + panelH - ABILITY_DETAIL_HEIGHT - ABILITY_DETAIL_BOTTOM_PAD;
            int listH = detailY - listY - 4;
            int maxVisible = listH / 18;
            int maxScroll = Math.max(0, ctData.getAbilities().size() - maxVisible);
            abilityScrollOffset = Math.max(0, Math.min(maxScroll, abilityScrollOffset - (int) delta));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    // ══════════════════════════════════════════════════════════════════
    // ABILITY OPERATIONS
    // ══════════════════════════════════════════════════════════════════

    private void openAbilityPicker() {
        // Save current state first
        saveCurrentGradeStats();
        // The picker receives this same ctData. Every pending box value is written into it first,
        // so nothing typed here is lost while the picker is open.
        saveBlackFlashChance();
        saveClashingPower();
        saveRct();
        saveAbilityEdits();
        Minecraft.m_91087_().m_91152_(new AbilityPickerScreen(this, ctData));
    }

    private void removeSelectedAbility() {
        if (selectedAbilityIndex >= 0 && selectedAbilityIndex < ctData.getAbilities().size()) {
            // No flush happens first, because the typed values belonged to the ability being
            // removed.
            ctData.removeAbility(selectedAbilityIndex);
            int listH = panelY + panelH - ABILITY_DETAIL_HEIGHT - ABILITY_DETAIL_BOTTOM_PAD - (panelY + 52) - 4;
            // The offset is re-clamped to the shorter list. For example, going from 9 abilities to
            // 8 with 8 visible forces the offset to 0.
            abilityScrollOffset = Math.max(0, Math.min(abilityScrollOffset, ctData.getAbilities().size() - listH / 18));
            // The selection moves to the item that slid into the removed slot, or to the new last
            // item. An emptied list ends at -1.
            if (selectedAbilityIndex >= ctData.getAbilities().size()) {
                selectedAbilityIndex = ctData.getAbilities().size() - 1;
            }
            if (selectedAbilityIndex >= 0 && selectedAbilityIndex < ctData.getAbilities().size()) {
                loadAbilityToFields(ctData.getAbilities().get(selectedAbilityIndex));
            } else {
                selectedAbilityIndex = -1;
            }
            showStatus("Ability removed", ACCENT_RED);
        }
    }

    private void moveAbilityUp() {
        // Index 0 cannot move up. The index follows the moved item, and the boxes still match it,
        // so no reload is needed.
        if (selectedAbilityIndex > 0) {
            saveAbilityEdits();
            ctData.moveAbilityUp(selectedAbilityIndex);
            selectedAbilityIndex--;
            showStatus("Moved up", ACCENT_BLUE);
        }
    }

    private void moveAbilityDown() {
        // The last item cannot move down, and an unselected list (index -1) is rejected by the
        // first check.
        if (selectedAbilityIndex >= 0 && selectedAbilityIndex < ctData.getAbilities().size() - 1) {
            saveAbilityEdits();
            ctData.moveAbilityDown(selectedAbilityIndex);
            selectedAbilityIndex++;
            showStatus("Moved down", ACCENT_BLUE);
        }
    }

    private void loadAbilityToFields(AbilityData ab) {
        abilitySubTab = 0; // always start on Normal tab
        // Numbers are shown through String.valueOf, so decimals appear as "1.0". Null custom
        // names, items and advancements become empty strings.
        abilityCostBox.m_94144_(String.valueOf(ab.getCost()));
        abilityDrainBox.m_94144_(String.valueOf(ab.getPassiveCeDrain()));
        abilityCooldownBox.m_94144_(String.valueOf(ab.getCooldownTicks()));
        abilityDmgMultBox.m_94144_(String.valueOf(ab.getDamageMultiplier()));
        abilityNameBox.m_94144_(ab.getCustomName() != null ? ab.getCustomName() : "");
        abilityChargeMultBox.m_94144_(String.valueOf(ab.getChargeTimeMultiplier()));
        abilityItemBox.m_94144_(ab.getRequiredItem() != null ? ab.getRequiredItem() : "");
        abilityAdvancementBox.m_94144_(ab.getRequiredAdvancement() != null ? ab.getRequiredAdvancement() : "");
        abilityEffectBox.m_94144_(ab.getRequiredEffect());
        // Filled even for abilities without a chant. The box is shown and written back only when
        // hasChant() is true.
        abilityChantBox.m_94144_(String.valueOf(ab.getChantCost()));
    }

    private void loadShiftToFields(AbilityData ab) {
        // This does not touch abilitySubTab or the chant box. Callers set the sub-tab to 1
        // themselves, and the shift form never shows the chant row.
        abilityCostBox.m_94144_(String.valueOf(ab.getShiftCost()));
        abilityDrainBox.m_94144_(String.valueOf(ab.getShiftPassiveCeDrain()));
        abilityCooldownBox.m_94144_(String.valueOf(ab.getShiftCooldownTicks()));
        abilityDmgMultBox.m_94144_(String.valueOf(ab.getShiftDamageMultiplier()));
        abilityNameBox.m_94144_(ab.getShiftCustomName() != null ? ab.getShiftCustomName() : "");
        abilityChargeMultBox.m_94144_(String.valueOf(ab.getShiftChargeTimeMultiplier()));
        abilityItemBox.m_94144_(ab.getShiftRequiredItem() != null ? ab.getShiftRequiredItem() : "");
        abilityAdvancementBox.m_94144_(ab.getShiftRequiredAdvancement() != null ? ab.getShiftRequiredAdvancement() : "");
        abilityEffectBox.m_94144_(ab.getShiftRequiredEffect());
    }

    private void saveAbilityEdits() {
        if (selectedAbilityIndex >= 0 && selectedAbilityIndex < ctData.getAbilities().size()) {
            AbilityData ab = ctData.getAbilities().get(selectedAbilityIndex);
            // Chooses the target side with the same rule as rendering. A sub-tab of 1 on an
            // ability without a shift variant therefore writes the normal fields.
            if (abilitySubTab == 1 && ab.hasShiftVariant()) {
                // Writing to shift fields
                ab.setShiftCost(parseDouble(abilityCostBox.m_94155_(), ab.getShiftCost()));
                ab.setShiftPassiveCeDrain(parseDouble(abilityDrainBox.m_94155_(), ab.getShiftPassiveCeDrain()));
                ab.setShiftCooldownTicks(parseInt(abilityCooldownBox.m_94155_(), ab.getShiftCooldownTicks()));
                ab.setShiftDamageMultiplier(parseDouble(abilityDmgMultBox.m_94155_(), ab.getShiftDamageMultiplier()));
                ab.setShiftCustomName(abilityNameBox.m_94155_().trim());
                ab.setShiftChargeTimeMultiplier(parseDouble(abilityChargeMultBox.m_94155_(), ab.getShiftChargeTimeMultiplier()));
                ab.setShiftRequiredItem(abilityItemBox.m_94155_().trim());
                ab.setShiftRequiredAdvancement(abilityAdvancementBox.m_94155_().trim());
                // The effect text is stored untrimmed, unlike the item and advancement fields.
                ab.setShiftRequiredEffect(abilityEffectBox.m_94155_());
            } else {
                // Writing to normal fields
                ab.setCost(parseDouble(abilityCostBox.m_94155_(), ab.getCost()));
                ab.setPassiveCeDrain(parseDouble(abilityDrainBox.m_94155_(), ab.getPassiveCeDrain()));
                ab.setCooldownTicks(parseInt(abilityCooldownBox.m_94155_(), ab.getCooldownTicks()));
                ab.setDamageMultiplier(parseDouble(abilityDmgMultBox.m_94155_(), ab.getDamageMultiplier()));
                ab.setCustomName(abilityNameBox.m_94155_().trim());
                ab.setChargeTimeMultiplier(parseDouble(abilityChargeMultBox.m_94155_(), ab.getChargeTimeMultiplier()));
                ab.setRequiredItem(abilityItemBox.m_94155_().trim());
                ab.setRequiredAdvancement(abilityAdvancementBox.m_94155_().trim());
                ab.setRequiredEffect(abilityEffectBox.m_94155_());
                double chant = parseDouble(abilityChantBox.m_94155_(), ab.getChantCost());
                // The chant cost is written only for chant abilities, and only when the parsed
                // value differs from the current one.
                if (ab.hasChant() && chant != ab.getChantCost()) {
                    ab.setChantCost(chant);
                }
            }
        }
    }

    // ══════════════════════════════════════════════════════════════════
    // SAVE / NAVIGATE
    // ══════════════════════════════════════════════════════════════════

    private void saveChanges() {
        // The same flush order as openAbilityPicker: grade stats, the three CT-wide setting
        // groups, then the open ability.
        saveCurrentGradeStats();
        saveBlackFlashChance();
        saveClashingPower();
        saveRct();
        saveAbilityEdits();

        // Updates the local manager before sending, and resyncs lastConfigVersion right after so
        // that the tick handler does not reload this record.
        CTConfigManager.update(ctData);
        // Keep in sync so tick doesn't re-apply our own save
        this.lastConfigVersion = CTConfigManager.getConfigVersion();

        // Send to server
        String ctJson = ctData.toJson().toString();
        // The server receives the whole record serialised to JSON, not only the changed fields.
        LanraVanMain.NETWORK.sendToServer(new SaveCTPacket(ctJson));
        showStatus("Saved!", ACCENT_GREEN);
    }

    /** Parses the Black Flash input into the CtData override: blank = default, else the percentage clamped to 0-100. */
    private void saveBlackFlashChance() {
        // Examples: "12,5%" becomes 12.5, "150" is clamped to 100, "-3" to 0, and blank or "abc"
        // store -1, meaning no override.
        String raw = blackFlashChanceBox.m_94155_().trim();
        if (raw.isEmpty()) {
            ctData.setBlackFlashChance(-1.0);
            return;
        }
        try {
            double v = Double.parseDouble(raw.replace(",", ".").replace("%", "").trim());
            if (v < 0.0) v = 0.0;
            if (v > 100.0) v = 100.0;
            ctData.setBlackFlashChance(v);
        } catch (NumberFormatException e) {
            ctData.setBlackFlashChance(-1.0);
        }
    }

    /**
     * Parses an overall CT RCT setting: blank = use the global config default (stored as {@code -1}),
     * otherwise a non-negative number (0 = free this CT).
     */
    private void saveRct() {
        // Both RCT values use the -1 convention, so the hints on the Settings page show whenever
        // the box is blank.
        ctData.setRctCost(parseOptionalNonNegative(rctCostBox.m_94155_()));
        ctData.setRctFatigueRate(parseOptionalNonNegative(rctFatigueBox.m_94155_()));
    }

    /** Blank (or unparseable / negative) ⇒ {@code -1} (use global config default); otherwise the value. */
    private static double parseOptionalNonNegative(String raw) {
        // Examples: "0" stays 0 (free), "1,5" becomes 1.5, "-2" becomes -1. Unlike the Black Flash
        // parser, "%" is not stripped, so "5%" also becomes -1.
        String s = raw.trim();
        if (s.isEmpty()) return -1.0;
        try {
            double v = Double.parseDouble(s.replace(",", ".").trim());
            return v < 0.0 ? -1.0 : v;
        } catch (NumberFormatException e) {
            return -1.0;
        }
    }

    /** Parses the Clashing Power input into the CtData override: blank = the default, else the percentage (0+). */
    private void saveClashingPower() {
        // The same parsing as Black Flash, except there is no upper limit: "250%" stores 250,
        // while "-5" stores 0.
        String raw = clashingPowerBox.m_94155_().trim();
        if (raw.isEmpty()) {
            ctData.setClashingPower(-1.0);
            return;
        }
        try {
            double v = Double.parseDouble(raw.replace(",", ".").replace("%", "").trim());
            if (v < 0.0) v = 0.0;
            ctData.setClashingPower(v); // no upper clamp
        } catch (NumberFormatException e) {
            ctData.setClashingPower(-1.0);
        }
    }

    /** Formats a percentage value cleanly: {@code 40} instead of {@code 40.0}, {@code 12.5} as-is. */
    private static String formatBfChance(double v) {
        // Whole values print without a decimal: 40.0 becomes "40". Others get four decimals with
        // trailing zeros removed, so 12.5 becomes "12.5". Locale.ROOT keeps "." as the separator,
        // so the text parses back in the save methods.
        if (v == Math.floor(v)) return String.valueOf((int) v);
        return String.format(Locale.ROOT, "%.4f", v).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    private void showStatus(String msg, int color) {
        // Any new status replaces the current one and restarts the 60-frame countdown.
        statusMessage = msg;
        statusColor = color;
        statusTimer = 60;
    }

    private void goBack() {
        // Switches screens without flushing any box, so only what already reached ctData survives.
        Minecraft.m_91087_().m_91152_(parent);
    }

    private double parseDouble(String val, double fallback) {
        // Used for the grade and ability boxes. It only trims, so "1,5" fails and keeps the
        // fallback, unlike the CT-wide settings parsers.
        try { return Double.parseDouble(val.trim()); } catch (NumberFormatException e) { return fallback; }
    }

    private int parseInt(String val, int fallback) {
        // Used only for cooldown ticks: a decimal such as "20.5" fails and keeps the current
        // value.
        try { return Integer.parseInt(val.trim()); } catch (NumberFormatException e) { return fallback; }
    }

    private String getRankAbbrev(SorcererRank rank) {
        // These abbreviations match GRADE_LABELS for the eight named ranks, so the list tags and
        // the grade tabs read the same way.
        return switch (rank) {
            case GRADE_4 -> "G4";
            case GRADE_3 -> "G3";
            case SEMI_GRADE_2 -> "S2";
            case GRADE_2 -> "G2";
            case SEMI_GRADE_1 -> "S1";
            case GRADE_1 -> "G1";
            case SPECIAL_GRADE -> "SG";
            case CALAMITY -> "CAL";
            default -> "??";
        };
    }

    /** Returns a compact mod source tag shown below the CT ID. */
    private static String getModSourceTag(CTData ct) {
        // The order of checks matters: the JJSK and Custom flags win over a registered addon
        // label, and anything unmatched gets the fallback label.
        if (ct.isJjskCategory()) return "JJSK";
        if (ct.isCustomCategory()) return "Custom";
        // Registered addon category → its human label
        String addon = ExternalModRegistry.categoryLabel(ct.getCategory());
        if (addon != null) return addon;
        return "JujutsuCraft";
    }

    private void renderBorder(GuiGraphics graphics, int x, int y, int w, int h, int color) {
        // The border is four 1px strips drawn inside the given rectangle, so it covers the outer
        // pixels of any fill drawn before it.
        graphics.m_280509_(x, y, x + w, y + 1, color);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, color);
        graphics.m_280509_(x, y, x + 1, y + h, color);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    @Override
    public boolean m_7043_() { return false; }
}
