/*
 * Client-side editor for one player's cursed technique that changes a per-player copy of the data
 * and sends it to the server as an override. The left column switches between per-rank stat boxes
 * and a settings page (fingers, Black Flash chance, RCT cost and fatigue). The right column
 * switches between the CT1 ability list with its detail editor and a picker that sets the player's
 * second technique. One shared set of EditBoxes is loaded from the CTData and written back into it
 * whenever the selected rank, ability, sub-tab or slot changes, so every switch must save before
 * it loads. The click handlers recompute the coordinates the render methods draw with, so the two
 * must always change together.
 */
package com.lanravan.client.gui;

import com.lanravan.LanraVanMain;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;
import com.lanravan.data.MiscConfigManager;
import com.lanravan.data.PlayerProfile;
import com.lanravan.data.SorcererRank;
import com.lanravan.network.RemovePlayerCTOverridePacket;
import com.lanravan.network.SavePlayerCTOverridePacket;
import com.lanravan.network.SetPlayerCT2Packet;
import com.lanravan.util.AbilityDisplayName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Per-player CT editor — two columns.
 *
 * LEFT: Grade stats + global player settings
 * RIGHT: Ability list with add/remove/reorder + per-ability editing
 *
 * Changes here apply ONLY to this player. Saving sends a packet to the server.
 */
@OnlyIn(Dist.CLIENT)
public class PlayerCTEditScreen extends Screen {

    // ═══════════════════════════════════════════════════════════
    //  Color Palette
    // ═══════════════════════════════════════════════════════════
    private static final int BG_DARK           = 0xFF070707;
    private static final int BG_PANEL          = 0xFF0D0D0D;
    private static final int BG_CARD           = 0xFF161616;
    private static final int BG_CARD_HOVER     = 0xFF1F1F1F;
    private static final int BG_INPUT          = 0xFF0A0A0A;
    private static final int ACCENT_PURPLE     = 0xFF8A8A8A;
    private static final int ACCENT_BLUE       = 0xFFA8A8A8;
    private static final int ACCENT_GLOW       = 0xFFEDEDED;
    private static final int ACCENT_GREEN      = 0xFFD0D0D0;
    private static final int ACCENT_RED        = 0xFF6E6E6E;
    private static final int ACCENT_ORANGE     = 0xFFB6B6B6;
    private static final int ACCENT_CYAN       = 0xFFC4C4C4;
    private static final int TEXT_WHITE         = 0xFFE6E6E6;
    private static final int TEXT_GRAY          = 0xFF9B9B9B;
    private static final int TEXT_DIM           = 0xFF5F5F5F;
    private static final int BORDER_DIM         = 0xFF252525;
    private static final int BORDER_ACCENT      = 0xFF4B4B4B;

    /**
     * Height of the ability detail panel anchored above the bottom button row. Ten field rows of
     * 12 pixels start 28 below its top, so the last row ends exactly at 28 + 10 * 12 = 148.
     */
    private static final int ABILITY_DETAIL_HEIGHT = 148;
    private static final int ABILITY_DETAIL_BOTTOM_PAD = 30;

    /**
     * Indexed by SorcererRank ordinal in renderGradePage, so the order and length of this array
     * and GRADE_COLORS must follow the enum's values().
     */
    private static final String[] GRADE_LABELS = {"G4","G3","S2","G2","S1","G1","SG","CAL"};
    private static final int[] GRADE_COLORS = {
        0xFF737373, 0xFF9B9B9B, 0xFFA8A8A8, 0xFFA8A8A8,
        0xFFB6B6B6, 0xFF6E6E6E, 0xFFEDEDED, 0xFFC0303A
    };

    // ═══════════════════════════════════════════════════════════
    //  State
    // ═══════════════════════════════════════════════════════════
    private final Screen parent;
    /**
     * A copy built by copyProfile, so editing fingers here leaves the caller's PlayerProfile
     * untouched until Save sends this copy's JSON.
     */
    private final PlayerProfile profile;
    private final UUID uuid;
    /**
     * Held by reference, not copied, so grade, ability and toggle edits change the CTData object
     * that was passed in as soon as they are stored.
     */
    private CTData ctData;
    /**
     * Fingers value at open time; saveChanges compares against it so that a changed finger count
     * alone still forces an override to be written.
     */
    private final int originalFingers;
    private int activeSlotTab = 0; // 0 = CT1, 1 = CT2
    /**
     * Technique number of the player's second CT; 0 or less means none. It is updated only by
     * applyCt2Selection.
     */
    private int ct2Override;
    /**
     * Scroll position in the CT2 picker, counted in rows including the leading "None" row, so it
     * can reach ct2Options.size() + 1 - maxVisible.
     */
    private int ct2ScrollOffset = 0;
    /**
     * Built once in the constructor from CTConfigManager, so CTs added to the config later do not
     * appear until the screen is created again.
     */
    private List<CTData> ct2Options;

    /**
     * Layout computed in m_7856_ and read by every render and hit-test method; they stay zero
     * until that method has run.
     */
    private int panelX, panelY, panelW, panelH;
    private int leftPanelW, rightPanelX, rightPanelW;

    // Grade selector
    private int selectedGradeIndex = 0;

    // Input boxes -- LEFT (grade stats + settings)
    private EditBox ceMaxBox, ceRegenBox, damageBox, defenseBox, speedBox;
    private EditBox fingersBox;
    private EditBox blackFlashChanceBox;
    private EditBox rctCostBox, rctFatigueBox;

    // Settings page toggle (left panel): grades vs profile settings
    private boolean showSettingsPage = false;

    // Ability list state
    private int abilityScrollOffset = 0;
    /**
     * Index into ctData.getAbilities(), or -1 when nothing is selected; every reader checks it
     * against the current list size first.
     */
    private int selectedAbilityIndex = -1;
    /**
     * Set by a press on the ability scrollbar and cleared on release, so drag events keep moving
     * the list even when the cursor leaves the bar.
     */
    private boolean draggingScrollbar = false;

    // Ability sub-tabs (Normal / Shift)
    private int abilitySubTab = 0; // 0=Normal, 1=Shift

    // Per-ability edit input boxes (shared by the Normal and Shift sub-tabs)
    private EditBox abilityCostBox, abilityDrainBox;
    private EditBox abilityEffectBox, abilityChantBox;
    private EditBox abilityCooldownBox, abilityDmgMultBox;
    private EditBox abilityNameBox, abilityChargeMultBox, abilityItemBox;
    private EditBox abilityAdvancementBox;
    /**
     * Opens with no second CT selected, since an override of 0 counts as none everywhere in this
     * class.
     */
    public PlayerCTEditScreen(Screen parent, PlayerProfile profile, CTData ctData) {
        this(parent, profile, ctData, 0);
    }

    /**
     * The title is the player's name; the profile is copied, while ctData and the CT2 number are
     * kept as given.
     */
    public PlayerCTEditScreen(Screen parent, PlayerProfile profile, CTData ctData, int ct2Override) {
        super(Component.m_237113_("Player: " + profile.getName()));
        this.parent = parent;
        this.profile = copyProfile(profile);
        UUID u = null;
        // A profile whose id is not a valid UUID leaves uuid null; removeOverride and
        // applyCt2Selection then do nothing, while Save still sends its packet.
        try { u = UUID.fromString(profile.getUuid()); } catch (Exception ignored) { }
        this.uuid = u;
        this.ctData = ctData;
        this.originalFingers = profile.getFingersConsumed();
        this.ct2Override = ct2Override;
        this.ct2Options = buildCt2Options();

        // Start on the grade of the CT's rank, falling back to the rank computed from player level.
        SorcererRank ctRank = ctData.getRank();
        if (ctRank != null) {
            this.selectedGradeIndex = ctRank.ordinal();
        } else {
            this.selectedGradeIndex = SorcererRank.fromPlayerLevel(profile.getLevel()).ordinal();
        }
    }

    // ═══════════════════════════════════════════════════════════
    //  Init
    // ═══════════════════════════════════════════════════════════
    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Panel is at most 580 by 400 and keeps an 8-pixel margin on smaller sizes. With f_96543_
        // 800 and f_96544_ 480: panelW 580, panelH 400, panelX 110, panelY 40.
        panelW = Math.min(580, this.f_96543_ - 16);
        panelH = Math.min(this.f_96544_ - 16, 400);
        panelX = (this.f_96543_ - panelW) / 2;
        panelY = (this.f_96544_ - panelH) / 2;

        // Splits the panel with a 10-pixel gutter for the vertical divider. For panelW 580:
        // leftPanelW 285, rightPanelX = panelX + 295, rightPanelW 280, ending 5 pixels before the
        // panel edge.
        leftPanelW = panelW / 2 - 5;
        rightPanelX = panelX + leftPanelW + 10;
        rightPanelW = panelW - leftPanelW - 15;

        initStatFields();
        initAbilityFields();
        initButtons();
        loadGradeStats(SorcererRank.values()[selectedGradeIndex]);
        // Rebuilt boxes start with defaults, so refill them from the selected ability.
        if (selectedAbilityIndex >= 0 && selectedAbilityIndex < ctData.getAbilities().size()) {
            AbilityData sel = ctData.getAbilities().get(selectedAbilityIndex);
            // The sub-tab is captured first because loadAbilityToFields resets abilitySubTab to 0;
            // the Shift values are restored only if the ability still has a shift variant.
            int tab = abilitySubTab;
            loadAbilityToFields(sel);
            if (tab == 1 && sel.hasShiftVariant()) {
                abilitySubTab = 1;
                loadShiftToFields(sel);
            }
        }
    }

    private void initStatFields() {
        // Positioned in renderStatsPanel
        int inputX = panelX + 80;
        int inputW = leftPanelW - 90;
        // Boxes are made with y 0; their real y, width and visibility are set on every frame by
        // ctField and the page render loops.
        ceMaxBox = makeBox(inputX, inputW, "", 10);
        ceMaxBox.m_257771_(Component.m_237113_("Overall"));
        ceRegenBox = makeBox(inputX, inputW, "0", 10);
        damageBox = makeBox(inputX, inputW, "1.0", 10);
        defenseBox = makeBox(inputX, inputW, "1.0", 10);
        speedBox = makeBox(inputX, inputW, "1.0", 10);
        // Settings-page fields: fingers from the profile; the rest from the CT override if present, else blank (= global default)
        fingersBox = makeBox(inputX, inputW, String.valueOf(profile.getFingersConsumed()), 4);
        // Each settings box starts blank when the CT carries no override, and a blank box is what
        // the save path maps to the -1 "use global" value.
        blackFlashChanceBox = makeBox(inputX, inputW,
                ctData.hasBlackFlashOverride() ? formatBfChance(ctData.getBlackFlashChance()) : "", 10);
        rctCostBox = makeBox(inputX, inputW,
                ctData.hasRctCostOverride() ? formatBfChance(ctData.getRctCost()) : "", 10);
        rctFatigueBox = makeBox(inputX, inputW,
                ctData.hasRctFatigueRateOverride() ? formatBfChance(ctData.getRctFatigueRate()) : "", 10);
    }

    private void initAbilityFields() {
        // Ten detail boxes share one column 50 pixels in from the right panel;
        // renderAbilitiesPanel moves them into rows and makes them visible only while an ability
        // is selected.
        int fieldX = rightPanelX + 50;
        int fieldW = rightPanelW - 60;
        abilityCostBox = makeBox(fieldX, fieldW, "0", 10);
        abilityDrainBox = makeBox(fieldX, fieldW, "0", 10);
        abilityCooldownBox = makeBox(fieldX, fieldW, "20", 10);
        abilityDmgMultBox = makeBox(fieldX, fieldW, "1.0", 10);
        abilityNameBox = makeBox(fieldX, fieldW, "", 80);
        abilityChargeMultBox = makeBox(fieldX, fieldW, "1.0", 10);
        abilityItemBox = makeBox(fieldX, fieldW, "", 80);
        abilityAdvancementBox = makeBox(fieldX, fieldW, "", 80);
        abilityEffectBox = makeBox(fieldX, fieldW, "", 80);
        abilityChantBox = makeBox(fieldX, fieldW, "0", 10);
        // They start hidden so they stay hidden and unclickable until an ability is selected.
        hideAbilityFields();
    }

    private void hideAbilityFields() {
        abilityCostBox.m_94194_(false); abilityDrainBox.m_94194_(false);
        abilityCooldownBox.m_94194_(false); abilityDmgMultBox.m_94194_(false);
        abilityNameBox.m_94194_(false); abilityChargeMultBox.m_94194_(false);
        abilityItemBox.m_94194_(false); abilityAdvancementBox.m_94194_(false);
        abilityEffectBox.m_94194_(false); abilityChantBox.m_94194_(false);
    }

    private void initButtons() {
        // All three buttons share the bottom strip 25 pixels above the panel's bottom edge, the
        // same band the status message uses.
        int btnY = panelY + panelH - 25;
        // Back (bottom left), Save and Reset Override (bottom right)
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> goBack())
                .m_252987_(panelX + 10, btnY, 50, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Save"), b -> saveChanges())
                .m_252987_(panelX + panelW - 60, btnY, 50, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Reset Override"), b -> removeOverride())
            .m_252987_(panelX + panelW - 60 - 110, btnY, 100, 18).m_253136_());
    }

    /**
     * Needs a parsed UUID. The packet carries the raw profile id string; the screen returns to the
     * parent right after queuing the status text.
     */
    private void removeOverride() {
        if (uuid == null) return;
        LanraVanMain.NETWORK.sendToServer(new RemovePlayerCTOverridePacket(profile.getUuid()));
        showStatus("Override removed, player now follows global CT", ACCENT_GREEN);
        goBack();
    }

    private EditBox makeBox(int x, int w, String def, int maxLen) {
        // Every box is 14 high and registered as a child widget of the screen; callers then place
        // it with m_252865_ and m_253211_.
        EditBox box = new EditBox(this.f_96547_, x, 0, w, 14, Component.m_237113_(""));
        box.m_94199_(maxLen);
        box.m_94182_(false);
        box.m_94202_(TEXT_WHITE);
        box.m_94144_(def);
        this.m_142416_(box);
        return box;
    }

    // ═══════════════════════════════════════════════════════════
    //  Render
    // ═══════════════════════════════════════════════════════════
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Drawing order matters: backdrop, edge bands, panel, header, both columns, status text,
        // then the superclass call last.
        this.m_280273_(g);
        renderEdgeFx(g);

        // Panel
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, BG_PANEL);
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + 2, ACCENT_PURPLE);
        renderBorder(g, panelX, panelY, panelW, panelH, BORDER_DIM);

        // Header
        int headSize = 20;
        int headX = panelX + 10;
        int headY = panelY + 8;
        // Head texture comes from PlayerHeadCache by uuid and name; it is drawn as a 20-pixel
        // square at the top-left of the panel.
        ResourceLocation skin = PlayerHeadCache.getSkin(uuid, profile.getName());
        PlayerFaceRenderer.m_280354_(g, skin, headX, headY, headSize);

        int nameX = headX + headSize + 6;
        g.m_280056_(this.f_96547_, profile.getName(), nameX, panelY + 9, TEXT_WHITE, false);

        // Online/offline badge
        String badge = profile.isOnline() ? "ONLINE" : "OFFLINE";
        int badgeColor = profile.isOnline() ? ACCENT_GREEN : TEXT_DIM;
        // The badge x is placed after the measured width of the name plus 6 pixels, so long names
        // push it right instead of overlapping.
        g.m_280056_(this.f_96547_, badge, nameX + this.f_96547_.m_92895_(profile.getName()) + 6, panelY + 9, badgeColor, false);

        // Subtitle: CT name
        g.m_280056_(this.f_96547_, "CT: " + ctData.getName(), nameX, panelY + 20, TEXT_GRAY, false);

        // Divider
        g.m_280509_(panelX + 8, panelY + 32, panelX + panelW - 8, panelY + 33, BORDER_DIM);
        // Vertical divider sits in the 10-pixel gutter between the columns and stops above the
        // bottom button strip.
        g.m_280509_(panelX + leftPanelW + 5, panelY + 34, panelX + leftPanelW + 6, panelY + panelH - 30, BORDER_DIM);

        // ── LEFT: Grade Stats ──
        renderStatsPanel(g, mouseX, mouseY);

        // ── RIGHT: Abilities ──
        renderAbilitiesPanel(g, mouseX, mouseY);

        // Status
        if (statusTimer > 0) {
            // Counts down once per frame drawn, so a message from showStatus stays visible for 80
            // frames.
            statusTimer--;
            g.m_280056_(this.f_96547_, statusMessage, panelX + 130, panelY + panelH - 22, statusColor, false);
        }

        // Runs after the custom panel fills, so whatever it draws, such as the boxes and buttons,
        // lands on top of them.
        super.m_88315_(g, mouseX, mouseY, pt);
    }

    private void renderStatsPanel(GuiGraphics g, int mouseX, int mouseY) {
        int x = panelX + 8;
        int inputX = panelX + 80;
        int inputW = leftPanelW - 90;
        // Page tabs: Grades | Settings
        int ptW = (leftPanelW - 12) / 2;
        int ptY = panelY + 34;
        // Tab width example: with leftPanelW 285, ptW = (285 - 12) / 2 = 136; each tab is drawn
        // 134 wide, and the Settings tab starts at x + 138.
        renderPageTab(g, x, ptY, ptW - 2, "Grades", !showSettingsPage, mouseX, mouseY);
        renderPageTab(g, x + ptW + 2, ptY, ptW - 2, "Settings", showSettingsPage, mouseX, mouseY);
        // The other page's boxes are hidden on every frame, so only the visible page's boxes can
        // take clicks or focus.
        if (showSettingsPage) {
            ceMaxBox.m_94194_(false); ceRegenBox.m_94194_(false);
            damageBox.m_94194_(false); defenseBox.m_94194_(false); speedBox.m_94194_(false);
            renderSettingsPage(g, x, inputX, inputW);
        } else {
            fingersBox.m_94194_(false);
            blackFlashChanceBox.m_94194_(false);
            rctCostBox.m_94194_(false);
            rctFatigueBox.m_94194_(false);
            renderGradePage(g, x, inputX, inputW, mouseX, mouseY);
        }
    }

    private void renderPageTab(GuiGraphics g, int x, int y, int w, String label, boolean active, int mouseX, int mouseY) {
        // Active tab wins over hover; the label is centered using its measured width.
        boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + 14;
        int bg = active ? ACCENT_PURPLE : hovered ? BG_CARD_HOVER : BG_CARD;
        g.m_280509_(x, y, x + w, y + 14, bg);
        renderBorder(g, x, y, w, 14, active ? ACCENT_GLOW : BORDER_DIM);
        int tw = this.f_96547_.m_92895_(label);
        g.m_280056_(this.f_96547_, label, x + (w - tw) / 2, y + 3, active ? TEXT_WHITE : TEXT_GRAY, false);
    }

    /**
     * Draws the colored marker, label and input background for one row, then moves the box to that
     * row and shows it, so layout follows whatever y is passed.
     */
    private void ctField(GuiGraphics g, int x, int inputX, int inputW, int y, String label, int accent, EditBox box) {
        g.m_280509_(x, y + 4, x + 3, y + 10, accent);
        g.m_280056_(this.f_96547_, label, x + 6, y + 3, TEXT_GRAY, false);
        g.m_280509_(inputX - 1, y, inputX + inputW + 1, y + 14, BG_INPUT);
        renderBorder(g, inputX - 1, y, inputW + 2, 14, BORDER_DIM);
        box.m_252865_(inputX);
        box.m_253211_(y);
        box.m_93674_(inputW);
        box.m_94194_(true);
    }

    // Settings page = per-player overrides. An empty BF/RCT field falls back to the global default
    // from MiscConfigManager, which is shown as a hint; values are stored by saveChanges().
    private void renderSettingsPage(GuiGraphics g, int x, int inputX, int inputW) {
        g.m_280056_(this.f_96547_, "Per-player override settings", x, panelY + 52, TEXT_DIM, false);
        int fy = panelY + 66;
        ctField(g, x, inputX, inputW, fy, "Fingers", ACCENT_ORANGE, fingersBox);

        int bfY = fy + 20;
        ctField(g, x, inputX, inputW, bfY, "BF Chance %", ACCENT_ORANGE, blackFlashChanceBox);
        // The global default is drawn as a hint only while the box is empty and m_93696_ is false,
        // so it disappears once the box has text.
        if (!blackFlashChanceBox.m_93696_() && blackFlashChanceBox.m_94155_().isEmpty()) {
            g.m_280056_(this.f_96547_, "default (" + formatBfChance(MiscConfigManager.getConfig().getBlackFlashBaseChance()) + ")",
                    inputX + 2, bfY + 3, TEXT_DIM, false);
        }
        int rcY = bfY + 20;
        ctField(g, x, inputX, inputW, rcY, "RCT Cost", ACCENT_RED, rctCostBox);
        if (!rctCostBox.m_93696_() && rctCostBox.m_94155_().isEmpty()) {
            g.m_280056_(this.f_96547_, "default (" + formatBfChance(MiscConfigManager.getConfig().getReverseCursedTechniqueCost()) + ")",
                    inputX + 2, rcY + 3, TEXT_DIM, false);
        }
        int rfY = rcY + 20;
        ctField(g, x, inputX, inputW, rfY, "RCT Fatig", ACCENT_RED, rctFatigueBox);
        if (!rctFatigueBox.m_93696_() && rctFatigueBox.m_94155_().isEmpty()) {
            g.m_280056_(this.f_96547_, "default (" + formatBfChance(MiscConfigManager.getConfig().getReverseCursedTechniqueFatigueRate()) + ")",
                    inputX + 2, rfY + 3, TEXT_DIM, false);
        }
    }

    private void renderGradePage(GuiGraphics g, int x, int inputX, int inputW, int mouseX, int mouseY) {
        int tabY = panelY + 50;
        SorcererRank[] ranks = SorcererRank.values();
        int tabTotalW = leftPanelW - 8;
        // Integer division leaves a remainder spread one pixel at a time over the first tabs. If
        // there are eight ranks and tabTotalW is 277: tabW 34, tabRem 5, so tabs 0..4 are 35 wide
        // and 5..7 are 34.
        int tabW = tabTotalW / ranks.length;
        int tabRem = tabTotalW - tabW * ranks.length;
        SorcererRank playerRank = SorcererRank.fromPlayerLevel(profile.getLevel());
        for (int i = 0; i < ranks.length; i++) {
            // tx adds min(i, tabRem) to cover the widened tabs before i; e.g. tab 6 starts at x +
            // 204 + 5 = x + 209, so tabs meet with no gap.
            int tw = tabW + (i < tabRem ? 1 : 0);
            int tx = x + i * tabW + Math.min(i, tabRem);
            boolean selected = selectedGradeIndex == i;
            boolean isPlayerRank = ranks[i] == playerRank;
            boolean hovered = mouseX >= tx && mouseX < tx + tw && mouseY >= tabY && mouseY < tabY + 16;
            int bg;
            if (selected) bg = GRADE_COLORS[i];
            else if (hovered) bg = BG_CARD_HOVER;
            else bg = BG_CARD;
            g.m_280509_(tx, tabY, tx + tw, tabY + 16, bg);
            // The bottom 2-pixel strip marks either the selected tab or, when different, the rank
            // derived from the player's level.
            if (isPlayerRank && !selected) g.m_280509_(tx, tabY + 14, tx + tw, tabY + 16, ACCENT_ORANGE);
            if (selected) g.m_280509_(tx, tabY + 14, tx + tw, tabY + 16, TEXT_WHITE);
            int tc = selected ? TEXT_WHITE : (isPlayerRank ? ACCENT_ORANGE : TEXT_GRAY);
            String lbl = GRADE_LABELS[i];
            g.m_280056_(this.f_96547_, lbl, tx + (tw - this.f_96547_.m_92895_(lbl)) / 2, tabY + 4, tc, false);
        }
        int statsY = tabY + 22;
        SorcererRank selectedRank = ranks[selectedGradeIndex];
        g.m_280056_(this.f_96547_, selectedRank.getDisplayName(), x, statsY, GRADE_COLORS[selectedGradeIndex], false);
        statsY += 16;
        String[] labels = {"CE Max", "CE Regen", "Damage", "Defense", "Speed"};
        EditBox[] boxes = {ceMaxBox, ceRegenBox, damageBox, defenseBox, speedBox};
        int[] statColors = {ACCENT_PURPLE, ACCENT_CYAN, ACCENT_RED, ACCENT_BLUE, ACCENT_GREEN};
        // Five stat rows 22 pixels apart, in the same order as the boxes array; each box is
        // repositioned and shown on every frame.
        for (int i = 0; i < labels.length; i++) {
            int iy = statsY + i * 22;
            g.m_280509_(x, iy + 4, x + 3, iy + 10, statColors[i]);
            g.m_280056_(this.f_96547_, labels[i], x + 6, iy + 3, TEXT_GRAY, false);
            g.m_280509_(inputX - 1, iy, inputX + inputW + 1, iy + 14, BG_INPUT);
            renderBorder(g, inputX - 1, iy, inputW + 2, 14, BORDER_DIM);
            boxes[i].m_252865_(inputX);
            boxes[i].m_253211_(iy);
            boxes[i].m_93674_(inputW);
            boxes[i].m_94194_(true);
        }
    }

    private void renderAbilitiesPanel(GuiGraphics g, int mouseX, int mouseY) {
        int x = rightPanelX;
        int w = rightPanelW;

        // Slot tabs are drawn in both modes; in CT2 mode the picker replaces the list and the
        // detail boxes are hidden so they cannot be typed into.
        renderSlotTabs(g, mouseX, mouseY);

        if (activeSlotTab == 1) {
            renderCt2Picker(g, mouseX, mouseY);
            hideAbilityFields();
            return;
        }

        int headerY = panelY + 52;
        g.m_280056_(this.f_96547_, "Abilities (" + ctData.getAbilities().size() + ")", x, headerY, ACCENT_BLUE, false);

        // Action buttons — fit inside the panel right edge
        int btnRowY = headerY;
        int btnSize = 12;
        int btnGap = 2;
        int toolbarRightPad = 12; // leave a buffer from the panel border so buttons never overflow
        // The toolbar's total width is 12 + 2 + 12 + 2 + 14 + 2 + 18 = 62, so "+" starts at x + w
        // - 74 and "Down" ends 12 pixels inside the right edge.
        int addBtnX = x + w - toolbarRightPad - (btnSize + btnGap + btnSize + btnGap + (btnSize + 2) + btnGap + (btnSize + 6));
        renderMiniButton(g, addBtnX, btnRowY, btnSize, "+", ACCENT_GREEN, mouseX, mouseY);
        int remBtnX = addBtnX + btnSize + btnGap;
        renderMiniButton(g, remBtnX, btnRowY, btnSize, "-", ACCENT_RED, mouseX, mouseY);
        int upBtnX = remBtnX + btnSize + btnGap;
        renderMiniButton(g, upBtnX, btnRowY, btnSize + 2, "Up", ACCENT_BLUE, mouseX, mouseY);
        int downBtnX = upBtnX + (btnSize + 2) + btnGap;
        renderMiniButton(g, downBtnX, btnRowY, btnSize + 6, "Down", ACCENT_BLUE, mouseX, mouseY);

        // Ability list
        List<AbilityData> abs = ctData.getAbilities();
        int listY = panelY + 68;
        // Detail panel is anchored to the panel bottom, so the list gets whatever height remains.
        // With panelH 400: detailY = panelY + 222, listH = 222 - 68 - 4 = 150, maxVisible = 150 /
        // 18 = 8.
        int detailY = panelY + panelH - ABILITY_DETAIL_BOTTOM_PAD - ABILITY_DETAIL_HEIGHT;
        int listH = detailY - listY - 4;
        int itemH = 18;
        int maxVisible = Math.max(1, listH / itemH);

        // The loop bound stops at the list end when fewer than maxVisible rows remain below the
        // scroll offset; the inner break repeats that guard.
        for (int i = 0; i < Math.min(maxVisible, abs.size() - abilityScrollOffset); i++) {
            int idx = abilityScrollOffset + i;
            if (idx >= abs.size()) break;
            AbilityData ab = abs.get(idx);
            int iy = listY + i * itemH;

            boolean selected = selectedAbilityIndex == idx;
            boolean hovered = mouseX >= x && mouseX <= x + w && mouseY >= iy && mouseY < iy + itemH - 2;
            int bg = selected ? BORDER_ACCENT : (hovered ? BG_CARD_HOVER : BG_CARD);
            g.m_280509_(x, iy, x + w, iy + itemH - 2, bg);
            if (selected) g.m_280509_(x, iy, x + 2, iy + itemH - 2, ACCENT_PURPLE);

            // Index
            String idxStr = (idx + 1) + ".";
            g.m_280056_(this.f_96547_, idxStr, x + 4, iy + 4, TEXT_DIM, false);
            String abName = ab.getDisplayName();
            // Names start after the width of "99." so they line up for one- and two-digit indices;
            // names over 14 characters keep 12 plus "..".
            int nameOffset = x + 4 + this.f_96547_.m_92895_("99.") + 2;
            if (abName.length() > 14) abName = abName.substring(0, 12) + "..";
            g.m_280056_(this.f_96547_, abName, nameOffset, iy + 4, selected ? TEXT_WHITE : (ab.isEnabled() ? TEXT_GRAY : TEXT_DIM), false);

            // Right side: shift indicator [S], item [I], advancement [A], rank tag, cost
            int rightEdge = x + w - 4;
            // [S] shift variant indicator
            if (ab.hasShiftVariant()) {
                // Right-side tags are laid out right to left, each subtracting its own width and a
                // gap from rightEdge, so missing tags leave no holes.
                rightEdge -= this.f_96547_.m_92895_("S");
                g.m_280056_(this.f_96547_, "S", rightEdge, iy + 4, ACCENT_GREEN, false);
                rightEdge -= 3;
            }
            // [I] item indicator
            boolean hasItem = ab.getRequiredItem() != null && !ab.getRequiredItem().isEmpty();
            if (hasItem) {
                rightEdge -= this.f_96547_.m_92895_("I");
                g.m_280056_(this.f_96547_, "I", rightEdge, iy + 4, ACCENT_CYAN, false);
                rightEdge -= 3;
            }
            // [A] advancement indicator
            boolean hasAdv = ab.getRequiredAdvancement() != null && !ab.getRequiredAdvancement().isEmpty();
            if (hasAdv) {
                rightEdge -= this.f_96547_.m_92895_("A");
                g.m_280056_(this.f_96547_, "A", rightEdge, iy + 4, ACCENT_GREEN, false);
                rightEdge -= 3;
            }
            // Rank tag uses rankAbbr and gets a 4-pixel gap before the cost, one more than the
            // letter tags.
            if (ab.getRequiredRank() != null) {
                String ra = rankAbbr(ab.getRequiredRank());
                rightEdge -= this.f_96547_.m_92895_(ra);
                g.m_280056_(this.f_96547_, ra, rightEdge, iy + 4, ACCENT_ORANGE, false);
                rightEdge -= 4;
            }
            // Cost
            String costStr = String.format("%.0f", ab.getCost());
            // Cost is rounded to a whole number for display only; the detail box shows the full
            // value.
            rightEdge -= this.f_96547_.m_92895_(costStr);
            g.m_280056_(this.f_96547_, costStr, rightEdge, iy + 4, ab.isEnabled() ? ACCENT_PURPLE : ACCENT_RED, false);

            // Disabled indicator
            if (!ab.isEnabled()) {
                // The "X" is drawn at the index position, over the row number, so disabled rows
                // are marked at their left edge.
                g.m_280056_(this.f_96547_, "X", x + 4, iy + 4, ACCENT_RED, false);
            }
        }

        // Scrollbar
        if (abs.size() > maxVisible) {
            // Thumb size and position follow the visible share. Example: 20 abilities, 8 visible,
            // listH 150: thumbH = 60; offset 6 of max 12 gives thumbY = listY + 45.
            int sbX = x + w - 3;
            g.m_280509_(sbX, listY, sbX + 2, listY + listH, BORDER_DIM);
            float ratio = (float) maxVisible / abs.size();
            int thumbH = Math.max(6, (int) (listH * ratio));
            float scrollRatio = (float) abilityScrollOffset / Math.max(1, abs.size() - maxVisible);
            int thumbY = listY + (int) ((listH - thumbH) * scrollRatio);
            g.m_280509_(sbX, thumbY, sbX + 2, thumbY + thumbH, ACCENT_PURPLE);
        }

        // ── Ability detail editor (anchored at the bottom) ──
        if (selectedAbilityIndex >= 0 && selectedAbilityIndex < abs.size()) {
            AbilityData selected = abs.get(selectedAbilityIndex);
            // The Shift layout is used only when the sub-tab says Shift and the ability still has
            // a shift variant, matching the test in saveAbilityEdits.
            boolean isShiftTab = abilitySubTab == 1 && selected.hasShiftVariant();

            // Panel background
            g.m_280509_(x, detailY, x + w, detailY + ABILITY_DETAIL_HEIGHT, BG_CARD);
            renderBorder(g, x, detailY, w, ABILITY_DETAIL_HEIGHT, BORDER_ACCENT);

            // Header: name + enabled + shift-toggle
            String dn = isShiftTab ? AbilityDisplayName.shift(selected) : selected.getDisplayName();
            g.m_280056_(this.f_96547_, "> " + dn, x + 4, detailY + 3, isShiftTab ? ACCENT_GREEN : ACCENT_GLOW, false);

            // Enabled toggle [ON]/[OFF]
            String enabledStr = selected.isEnabled() ? "[ON]" : "[OFF]";
            int enColor = selected.isEnabled() ? ACCENT_GREEN : ACCENT_RED;
            // [ON]/[OFF] is right-aligned 4 pixels from the edge; the click handler recomputes enX
            // the same way from the current text.
            int enX = x + w - this.f_96547_.m_92895_(enabledStr) - 4;
            g.m_280056_(this.f_96547_, enabledStr, enX, detailY + 3, enColor, false);

            // Shift-variant toggle "[+S]"/"[-S]"
            String shiftToggleStr = selected.hasShiftVariant() ? "[-S]" : "[+S]";
            int sColor = selected.hasShiftVariant() ? ACCENT_RED : ACCENT_GREEN;
            // The shift toggle sits 4 pixels left of the enabled toggle, so its x moves with the
            // width of "[ON]" versus "[OFF]".
            int sX = enX - this.f_96547_.m_92895_(shiftToggleStr) - 4;
            g.m_280056_(this.f_96547_, shiftToggleStr, sX, detailY + 3, sColor, false);

            // ── Row 2: sub-tab buttons (Normal/Shift when shift exists) + ID + Grade ──
            int line2Y = detailY + 14;
            int idStartX = x + 4;

            // The Normal/Shift buttons exist only for abilities with a shift variant; when drawn,
            // the ID and Grade text shift right past them.
            if (selected.hasShiftVariant()) {
                // Normal tab button
                String normal = "Normal";
                int nw = this.f_96547_.m_92895_(normal) + 8;
                int nb = abilitySubTab == 0 ? ACCENT_PURPLE : BG_CARD_HOVER;
                g.m_280509_(x + 4, line2Y, x + 4 + nw, line2Y + 11, nb);
                g.m_280056_(this.f_96547_, normal, x + 8, line2Y + 2, abilitySubTab == 0 ? TEXT_WHITE : TEXT_GRAY, false);
                // Shift tab button
                String shift = "Shift";
                int sx = x + 4 + nw + 3;
                int sw = this.f_96547_.m_92895_(shift) + 8;
                int sbg = abilitySubTab == 1 ? ACCENT_GREEN : BG_CARD_HOVER;
                g.m_280509_(sx, line2Y, sx + sw, line2Y + 11, sbg);
                g.m_280056_(this.f_96547_, shift, sx + 4, line2Y + 2, abilitySubTab == 1 ? TEXT_WHITE : TEXT_GRAY, false);
                idStartX = sx + sw + 8;
            }

            // ID (fixed, read-only)
            g.m_280056_(this.f_96547_, "ID: " + selected.getAbilityId(), idStartX, line2Y + 2, TEXT_DIM, false);

            // Grade badge — colored text with rank badge, click to cycle
            String gLabel = "Grade:";
            String gVal = selected.getRequiredRank() != null ? selected.getRequiredRank().getDisplayName() : "None";
            // The Grade label starts 10 pixels after the measured ID text, which is why the click
            // handler rebuilds the same string to find it.
            int gX = idStartX + this.f_96547_.m_92895_("ID: " + selected.getAbilityId()) + 10;
            g.m_280056_(this.f_96547_, gLabel, gX, line2Y + 2, TEXT_DIM, false);
            int gVX = gX + this.f_96547_.m_92895_(gLabel) + 2;
            int gColor = selected.getRequiredRank() != null ? ACCENT_ORANGE : TEXT_DIM;
            g.m_280056_(this.f_96547_, gVal, gVX, line2Y + 2, gColor, false);

            // ── Row 3+: smaller field layout, all labels + inputs in one column ──
            int fieldX = x + 50;
            int fieldW = w - 60;
            int fieldBaseY = detailY + 28;
            String[] dLabels = (!isShiftTab && selected.hasChant())
                    ? new String[]{"Cost:","CD:","DMG:","Name:","Charge:","Item:","ADV:","CE/20t:","Effect:","Chant:"}
                    : new String[]{"Cost:","CD:","DMG:","Name:","Charge:","Item:","ADV:","CE/20t:","Effect:"};
            // Box order matches the label order above; the loop reads only as many boxes as there
            // are labels, so the chant box is reached only when the Chant row is listed.
            EditBox[] dBoxes = {abilityCostBox, abilityCooldownBox, abilityDmgMultBox,
                    abilityNameBox, abilityChargeMultBox,
                    abilityItemBox, abilityAdvancementBox, abilityDrainBox, abilityEffectBox, abilityChantBox};
            // Chant box is re-shown by the loop only when the Chant row is listed
            abilityChantBox.m_94194_(false);
            int lblColor = isShiftTab ? ACCENT_GREEN : TEXT_DIM;

            // Rows are 12 pixels apart with a 12-pixel box height, starting 28 below the detail
            // top; ten rows fill the 148-pixel panel exactly.
            for (int i = 0; i < dLabels.length; i++) {
                int fy = fieldBaseY + i * 12;
                g.m_280056_(this.f_96547_, dLabels[i], x + 4, fy + 1, lblColor, false);
                g.m_280509_(fieldX - 1, fy - 1, fieldX + fieldW + 1, fy + 11, BG_INPUT);
                dBoxes[i].m_252865_(fieldX);
                dBoxes[i].m_253211_(fy);
                dBoxes[i].m_93674_(fieldW);
                dBoxes[i].setHeight(12);
                dBoxes[i].m_94194_(true);
            }
        } else {
            // With no valid selection the detail boxes are hidden on every frame, so a selection
            // lost through removal leaves no editable boxes behind.
            hideAbilityFields();
            // Draw placeholder hint in the anchored detail panel area
            int hintY = detailY + 4;
            g.m_280056_(this.f_96547_, "Select an ability to edit", x + 4, hintY, TEXT_DIM, false);
            g.m_280056_(this.f_96547_, "or click + to add one", x + 4, hintY + 12, TEXT_DIM, false);
            g.m_280056_(this.f_96547_, "Unchanged fields stay at global.", x + 4, hintY + 28, TEXT_DIM, false);
            g.m_280056_(this.f_96547_, "S = shift, A = ADV, I = Item", x + 4, hintY + 40, TEXT_DIM, false);
        }
    }

    private void renderMiniButton(GuiGraphics g, int x, int y, int w, String text, int color, int mouseX, int mouseY) {
        // Hover turns the fill to the accent color and the text white; callers must use the same
        // rectangle in their hit tests.
        boolean hovered = mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY < y + 12;
        int bg = hovered ? color : BG_CARD;
        int tc = hovered ? TEXT_WHITE : color;
        g.m_280509_(x, y, x + w, y + 12, bg);
        renderBorder(g, x, y, w, 12, hovered ? color : BORDER_DIM);
        g.m_280056_(this.f_96547_, text, x + (w - this.f_96547_.m_92895_(text)) / 2, y + 2, tc, false);
    }

    // ═══════════════════════════════════════════════════════════
    //  Interaction
    // ═══════════════════════════════════════════════════════════
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here; hit tests run top to bottom in a fixed order and the
        // first match consumes the click.
        if (button == 0) {
            int x = panelX + 8;
            SorcererRank[] ranks = SorcererRank.values();
            // Page tabs: Grades | Settings
            { int ptW = (leftPanelW - 12) / 2; int ptY = panelY + 34;
                // Page-tab hit ranges match renderStatsPanel: the Grades tab covers x to x + ptW -
                // 2 and the Settings tab x + ptW + 2 to x + 2 * ptW.
                if (mouseY >= ptY && mouseY < ptY + 14) {
                    if (mouseX >= x && mouseX < x + ptW - 2) { showSettingsPage = false; return true; }
                    // Leaving the grade page stores the current rank's boxes into ctData first,
                    // since they are hidden and not read again until the next grade load.
                    if (mouseX >= x + ptW + 2 && mouseX < x + 2 * ptW) { saveCurrentGradeStats(); showSettingsPage = true; return true; }
                }
            }
            // Grade tabs are clickable only on the grade page and use the same width and remainder
            // math as renderGradePage.
            if (!showSettingsPage) { int tabY = panelY + 50;
            int tabTotalW = leftPanelW - 8;
            int tabW = tabTotalW / ranks.length;
            int tabRem = tabTotalW - tabW * ranks.length;
            for (int i = 0; i < ranks.length; i++) {
                int tw = tabW + (i < tabRem ? 1 : 0);
                int tx = x + i * tabW + Math.min(i, tabRem);
                if (mouseX >= tx && mouseX < tx + tw && mouseY >= tabY && mouseY < tabY + 16) {
                    // Save before load: the boxes hold the old rank's values, and changing
                    // selectedGradeIndex first would write them into the new rank.
                    saveCurrentGradeStats();
                    selectedGradeIndex = i;
                    loadGradeStats(ranks[i]);
                    return true;
                }
            }
            }

            // Slot tabs are checked before anything in the right column, and in CT2 mode only the
            // picker rows can take the click.
            if (handleSlotTabClick(mouseX, mouseY)) return true;
            if (activeSlotTab == 1) {
                return handleCt2PickerClick(mouseX, mouseY) || super.m_6375_(mouseX, mouseY, button);
            }

            // Ability buttons — recompute the same positions used in renderAbilitiesPanel
            // (right edge minus a buffer so they don't run off the panel).
            int btnRowY = panelY + 52;
            int btnSize = 12;
            int btnGap = 2;
            int toolbarRightPad = 12;
            // Recomputed with the same constants as renderAbilitiesPanel; a change there must be
            // mirrored here or clicks miss the drawn buttons.
            int addBtnX = rightPanelX + rightPanelW - toolbarRightPad - (btnSize + btnGap + btnSize + btnGap + (btnSize + 2) + btnGap + (btnSize + 6));
            int remBtnX = addBtnX + btnSize + btnGap;
            int upBtnX = remBtnX + btnSize + btnGap;
            int downBtnX = upBtnX + (btnSize + 2) + btnGap;
            if (mouseX >= addBtnX && mouseX <= addBtnX + btnSize && mouseY >= btnRowY && mouseY < btnRowY + 12) { openAbilityPicker(); return true; }
            if (mouseX >= remBtnX && mouseX <= remBtnX + btnSize && mouseY >= btnRowY && mouseY < btnRowY + 12) { removeSelectedAbility(); return true; }
            if (mouseX >= upBtnX && mouseX <= upBtnX + (btnSize + 2) && mouseY >= btnRowY && mouseY < btnRowY + 12) { moveAbilityUp(); return true; }
            if (mouseX >= downBtnX && mouseX <= downBtnX + (btnSize + 6) && mouseY >= btnRowY && mouseY < btnRowY + 12) { moveAbilityDown(); return true; }

            // Ability list — use anchored detail position, NOT selection-dependent
            List<AbilityData> abs = ctData.getAbilities();
            int listY = panelY + 68;
            // Same list geometry as in rendering, independent of whether an ability is selected,
            // because the detail panel is always anchored at the bottom.
            int detailY = panelY + panelH - ABILITY_DETAIL_BOTTOM_PAD - ABILITY_DETAIL_HEIGHT;
            int listH = detailY - listY - 4;
            int itemH = 18;
            int maxVisible = Math.max(1, listH / itemH);

            if (selectedAbilityIndex >= 0 && selectedAbilityIndex < abs.size()) {
                AbilityData selected = abs.get(selectedAbilityIndex);

                // [ON]/[OFF] enabled toggle at the top-right of the detail panel
                String enabledStr = selected.isEnabled() ? "[ON]" : "[OFF]";
                // The hit box spans the toggle text's width and rows detailY + 1 to detailY + 12;
                // toggling changes the ability at once with no save needed.
                int enX = rightPanelX + rightPanelW - this.f_96547_.m_92895_(enabledStr) - 4;
                if (mouseX >= enX && mouseX <= enX + this.f_96547_.m_92895_(enabledStr)
                        && mouseY >= detailY + 1 && mouseY < detailY + 13) {
                    // Toggle enabled
                    selected.setEnabled(!selected.isEnabled());
                    return true;
                }
                // "[+S]"/"[-S]" shift-variant toggle, left of the enabled toggle
                String shiftToggleStr = selected.hasShiftVariant() ? "[-S]" : "[+S]";
                int sX = enX - this.f_96547_.m_92895_(shiftToggleStr) - 4;
                if (mouseX >= sX && mouseX <= sX + this.f_96547_.m_92895_(shiftToggleStr)
                        && mouseY >= detailY + 1 && mouseY < detailY + 13) {
                    // Current box values are stored first, then the variant is added or removed,
                    // and the boxes are reloaded for the sub-tab that is now active.
                    saveAbilityEdits();
                    if (selected.hasShiftVariant()) {
                        selected.setHasShiftVariant(false);
                        abilitySubTab = 0;
                        loadAbilityToFields(selected);
                        showStatus("Shift variant removed", ACCENT_RED);
                    } else {
                        // A new shift variant starts as a copy of the normal name, cost, drain,
                        // passive and physical flags, cooldown and multipliers; item, advancement
                        // and effect are not copied here.
                        selected.setHasShiftVariant(true);
                        selected.setShiftName(selected.getName());
                        selected.setShiftCost(selected.getCost());
                        selected.setShiftPassiveCeDrain(selected.getPassiveCeDrain());
                        selected.setShiftPassive(selected.isPassive());
                        selected.setShiftPhysical(selected.isPhysical());
                        selected.setShiftCooldownTicks(selected.getCooldownTicks());
                        selected.setShiftDamageMultiplier(selected.getDamageMultiplier());
                        selected.setShiftChargeTimeMultiplier(selected.getChargeTimeMultiplier());
                        selected.setShiftRangeMultiplier(selected.getRangeMultiplier());
                        abilitySubTab = 1;
                        loadShiftToFields(selected);
                        showStatus("Shift variant added", ACCENT_GREEN);
                    }
                    return true;
                }

                // Row 2: Normal/Shift sub-tab buttons
                int line2Y = detailY + 14;
                // A sub-tab click saves the current tab's boxes before loading the other; clicking
                // the tab already active does nothing but still consumes the click.
                if (selected.hasShiftVariant()) {
                    // Normal button
                    String normal = "Normal";
                    int nw = this.f_96547_.m_92895_(normal) + 8;
                    if (mouseX >= rightPanelX + 4 && mouseX <= rightPanelX + 4 + nw
                            && mouseY >= line2Y && mouseY < line2Y + 11) {
                        if (abilitySubTab != 0) {
                            saveAbilityEdits();
                            abilitySubTab = 0;
                            loadAbilityToFields(selected);
                        }
                        return true;
                    }
                    // Shift button
                    int sx = rightPanelX + 4 + nw + 3;
                    int sw = this.f_96547_.m_92895_("Shift") + 8;
                    if (mouseX >= sx && mouseX <= sx + sw
                            && mouseY >= line2Y && mouseY < line2Y + 11) {
                        if (abilitySubTab != 1) {
                            saveAbilityEdits();
                            abilitySubTab = 1;
                            loadShiftToFields(selected);
                        }
                        return true;
                    }
                }

                // Grade badge click-to-cycle (must match the detail layout in renderAbilitiesPanel)
                {
                    // Rebuilds the detail row layout to find the Grade text; the hit box runs from
                    // the label start to the end of the value text.
                    int idStartXClick = rightPanelX + 4;
                    if (selected.hasShiftVariant()) {
                        String normal = "Normal";
                        int nw = this.f_96547_.m_92895_(normal) + 8;
                        int sx = rightPanelX + 4 + nw + 3;
                        int sw = this.f_96547_.m_92895_("Shift") + 8;
                        idStartXClick = sx + sw + 8;
                    }
                    int gX = idStartXClick + this.f_96547_.m_92895_("ID: " + selected.getAbilityId()) + 10;
                    String gLabel = "Grade:";
                    int gVX = gX + this.f_96547_.m_92895_(gLabel) + 2;
                    String gVal = selected.getRequiredRank() != null ? selected.getRequiredRank().getDisplayName() : "None";
                    int gVW = this.f_96547_.m_92895_(gVal);
                    if (mouseX >= gX && mouseX <= gVX + gVW && mouseY >= line2Y && mouseY < line2Y + 11) {
                        // Cycles null, GRADE_4, then next() rank by rank up to CALAMITY, then back
                        // to null.
                        if (selected.getRequiredRank() == null) {
                            selected.setRequiredRank(SorcererRank.GRADE_4);
                        } else if (selected.getRequiredRank() == SorcererRank.CALAMITY) {
                            selected.setRequiredRank(null);
                        } else {
                            selected.setRequiredRank(selected.getRequiredRank().next());
                        }
                        return true;
                    }
                }
            }
            // Scrollbar click
            if (abs.size() > maxVisible) {
                // Hit area is 2 pixels wider than the bar on each side; pressing also jumps the
                // list to the clicked position and starts dragging.
                int sbX = rightPanelX + rightPanelW - 3;
                if (mouseX >= sbX - 2 && mouseX <= sbX + 4 && mouseY >= listY && mouseY < listY + listH) {
                    draggingScrollbar = true;
                    updateScroll(mouseY, listY, listH, abs.size(), maxVisible);
                    return true;
                }
            }

            // List item click
            for (int i = 0; i < Math.min(maxVisible, abs.size() - abilityScrollOffset); i++) {
                // Rows take the full itemH of 18 here, including the 2-pixel gap that rendering
                // leaves unfilled.
                int idx = abilityScrollOffset + i;
                int iy = listY + i * itemH;
                if (mouseX >= rightPanelX && mouseX <= rightPanelX + rightPanelW && mouseY >= iy && mouseY < iy + itemH) {
                    // Edits in the boxes belong to the previously selected ability, so they are
                    // saved before the index changes and the new ability is loaded.
                    saveAbilityEdits();
                    selectedAbilityIndex = idx;
                    loadAbilityToFields(abs.get(idx));
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dx, double dy) {
        // Drag recomputes list geometry and maps the cursor y to a scroll offset until the button
        // is released.
        if (draggingScrollbar && button == 0) {
            List<AbilityData> abs = ctData.getAbilities();
            int listY = panelY + 68;
            int detailY = panelY + panelH - ABILITY_DETAIL_BOTTOM_PAD - ABILITY_DETAIL_HEIGHT;
            int listH = detailY - listY - 4;
            int itemH = 18;
            int maxVisible = Math.max(1, listH / itemH);
            updateScroll(mouseY, listY, listH, abs.size(), maxVisible);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Release ends a scrollbar drag and consumes the event; other releases fall through to the
        // superclass.
        if (draggingScrollbar && button == 0) {
            draggingScrollbar = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Wheel scrolling applies anywhere in the right column's x range; delta is subtracted and
        // truncated to int, so a delta of 1.0 scrolls up one row.
        if (mouseX >= rightPanelX && mouseX <= rightPanelX + rightPanelW) {
            int listY = panelY + 68;
            int detailY = panelY + panelH - ABILITY_DETAIL_BOTTOM_PAD - ABILITY_DETAIL_HEIGHT;
            int listH = detailY - listY - 4;
            int itemH = 18;
            int maxVisible = Math.max(1, listH / itemH);
            if (activeSlotTab == 1) {
                // The picker's range counts the extra "None" row, so maxScroll is options + 1 -
                // maxVisible, never below 0.
                int maxScroll = Math.max(0, ct2Options.size() + 1 - maxVisible);
                ct2ScrollOffset = Math.max(0, Math.min(maxScroll, ct2ScrollOffset - (int) delta));
                return true;
            }
            List<AbilityData> abs = ctData.getAbilities();
            int maxScroll = Math.max(0, abs.size() - maxVisible);
            // The offset is clamped between 0 and abilities - maxVisible, so the last page always
            // fills the list.
            abilityScrollOffset = Math.max(0, Math.min(maxScroll, abilityScrollOffset - (int) delta));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private void updateScroll(double mouseY, int listY, int listH, int total, int visible) {
        // Maps cursor position linearly to offset. Example: listH 150, cursor 75 below listY gives
        // rel 0.5; with 20 abilities and 8 visible, maxScroll 12 gives offset 6. Positions outside
        // the bar clamp to 0 or 1.
        int maxScroll = Math.max(0, total - visible);
        float rel = (float) (mouseY - listY) / (float) listH;
        rel = Math.max(0, Math.min(1, rel));
        abilityScrollOffset = Math.round(rel * maxScroll);
    }

    // ═══════════════════════════════════════════════════════════
    //  Actions
    // ═══════════════════════════════════════════════════════════
    public void addAbilityFromPicker(AbilityData ability) {
        // Appends the ability and selects it as the last row; its normal values fill the boxes,
        // which also resets the sub-tab to Normal. The scroll offset is left as is.
        ctData.addAbility(ability);
        selectedAbilityIndex = ctData.getAbilities().size() - 1;
        loadAbilityToFields(ability);
        showStatus("Ability added", ACCENT_GREEN);
    }

    /**
     * Exposes the same CTData instance this screen edits, not a copy.
     */
    public CTData getCtData() { return ctData; }

    private void openAbilityPicker() {
        // Pending box edits are stored before switching screens; the picker gets this screen and
        // the live ctData.
        saveAbilityEdits();
        Minecraft.m_91087_().m_91152_(new AbilityPickerScreen(this, ctData, true));
    }

    private void removeSelectedAbility() {
        // After removal the selection stays at the same index, moves to the new last row when it
        // fell off the end, or becomes -1 with boxes hidden when the list is empty.
        if (selectedAbilityIndex >= 0 && selectedAbilityIndex < ctData.getAbilities().size()) {
            ctData.removeAbility(selectedAbilityIndex);
            if (selectedAbilityIndex >= ctData.getAbilities().size())
                selectedAbilityIndex = ctData.getAbilities().size() - 1;
            if (selectedAbilityIndex >= 0 && selectedAbilityIndex < ctData.getAbilities().size()) {
                loadAbilityToFields(ctData.getAbilities().get(selectedAbilityIndex));
            } else {
                selectedAbilityIndex = -1;
                hideAbilityFields();
            }
            showStatus("Ability removed", ACCENT_RED);
        }
    }

    private void moveAbilityUp() {
        // Box values are saved before the swap because saveAbilityEdits writes to whatever ability
        // sits at selectedAbilityIndex; the index then follows the moved ability.
        if (selectedAbilityIndex > 0) {
            saveAbilityEdits();
            ctData.moveAbilityUp(selectedAbilityIndex);
            selectedAbilityIndex--;
            showStatus("Moved up", ACCENT_BLUE);
        }
    }

    private void moveAbilityDown() {
        // Allowed only when a next row exists; saves edits first for the same reason as moving up,
        // then the index follows the ability down.
        if (selectedAbilityIndex >= 0 && selectedAbilityIndex < ctData.getAbilities().size() - 1) {
            saveAbilityEdits();
            ctData.moveAbilityDown(selectedAbilityIndex);
            selectedAbilityIndex++;
            showStatus("Moved down", ACCENT_BLUE);
        }
    }

    private void loadGradeStats(SorcererRank rank) {
        // CE max shows blank when the rank has no override of its own; the other four stats always
        // show the value the CTData returns for that rank.
        ceMaxBox.m_94144_(ctData.hasCeMaxOverride(rank) ? String.valueOf(ctData.getCeMaxForRank(rank)) : "");
        ceRegenBox.m_94144_(String.valueOf(ctData.getCeRegenForRank(rank)));
        damageBox.m_94144_(String.valueOf(ctData.getDamageForRank(rank)));
        defenseBox.m_94144_(String.valueOf(ctData.getDefenseForRank(rank)));
        speedBox.m_94144_(String.valueOf(ctData.getSpeedForRank(rank)));
    }

    private void saveCurrentGradeStats() {
        SorcererRank rank = SorcererRank.values()[selectedGradeIndex];
        // Blank CE max stores 0; any other unparsable text keeps the rank's current value, as do
        // the four other stats.
        ctData.setCeMaxForRank(rank, ceMaxBox.m_94155_().isBlank() ? 0 : parseDouble(ceMaxBox.m_94155_(), ctData.getCeMaxForRank(rank)));
        ctData.setCeRegenForRank(rank, parseDouble(ceRegenBox.m_94155_(), ctData.getCeRegenForRank(rank)));
        ctData.setDamageForRank(rank, parseDouble(damageBox.m_94155_(), ctData.getDamageForRank(rank)));
        ctData.setDefenseForRank(rank, parseDouble(defenseBox.m_94155_(), ctData.getDefenseForRank(rank)));
        ctData.setSpeedForRank(rank, parseDouble(speedBox.m_94155_(), ctData.getSpeedForRank(rank)));
    }

    private void loadAbilityToFields(AbilityData ab) {
        // Fills every box, chant included, from the ability's normal values; null name, item and
        // advancement become empty strings.
        abilitySubTab = 0; // reset to Normal
        abilityCostBox.m_94144_(String.valueOf(ab.getCost()));
        abilityDrainBox.m_94144_(String.valueOf(ab.getPassiveCeDrain()));
        abilityCooldownBox.m_94144_(String.valueOf(ab.getCooldownTicks()));
        abilityDmgMultBox.m_94144_(String.valueOf(ab.getDamageMultiplier()));
        abilityNameBox.m_94144_(ab.getCustomName() != null ? ab.getCustomName() : "");
        abilityChargeMultBox.m_94144_(String.valueOf(ab.getChargeTimeMultiplier()));
        abilityItemBox.m_94144_(ab.getRequiredItem() != null ? ab.getRequiredItem() : "");
        abilityAdvancementBox.m_94144_(ab.getRequiredAdvancement() != null ? ab.getRequiredAdvancement() : "");
        abilityEffectBox.m_94144_(ab.getRequiredEffect());
        abilityChantBox.m_94144_(String.valueOf(ab.getChantCost()));
    }

    private void loadShiftToFields(AbilityData ab) {
        // Fills the boxes from the shift values; the chant box is left as is and the caller sets
        // abilitySubTab to 1.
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
        // Does nothing without a valid selection. It writes to the normal or shift fields based on
        // the same sub-tab test used for display.
        if (selectedAbilityIndex < 0 || selectedAbilityIndex >= ctData.getAbilities().size()) return;
        AbilityData ab = ctData.getAbilities().get(selectedAbilityIndex);
        if (abilitySubTab == 1 && ab.hasShiftVariant()) {
            ab.setShiftCost(parseDouble(abilityCostBox.m_94155_(), ab.getShiftCost()));
            ab.setShiftPassiveCeDrain(parseDouble(abilityDrainBox.m_94155_(), ab.getShiftPassiveCeDrain()));
            ab.setShiftCooldownTicks(parseInt(abilityCooldownBox.m_94155_(), ab.getShiftCooldownTicks()));
            ab.setShiftDamageMultiplier(parseDouble(abilityDmgMultBox.m_94155_(), ab.getShiftDamageMultiplier()));
            // Name, item and advancement are trimmed, so a blank box stores an empty string, not
            // null; effect text is stored untrimmed.
            ab.setShiftCustomName(abilityNameBox.m_94155_().trim());
            ab.setShiftChargeTimeMultiplier(parseDouble(abilityChargeMultBox.m_94155_(), ab.getShiftChargeTimeMultiplier()));
            ab.setShiftRequiredItem(abilityItemBox.m_94155_().trim());
            ab.setShiftRequiredAdvancement(abilityAdvancementBox.m_94155_().trim());
            ab.setShiftRequiredEffect(abilityEffectBox.m_94155_());
        } else {
            ab.setCost(parseDouble(abilityCostBox.m_94155_(), ab.getCost()));
            ab.setPassiveCeDrain(parseDouble(abilityDrainBox.m_94155_(), ab.getPassiveCeDrain()));
            ab.setCooldownTicks(parseInt(abilityCooldownBox.m_94155_(), ab.getCooldownTicks()));
            ab.setDamageMultiplier(parseDouble(abilityDmgMultBox.m_94155_(), ab.getDamageMultiplier()));
            ab.setCustomName(abilityNameBox.m_94155_().trim());
            ab.setChargeTimeMultiplier(parseDouble(abilityChargeMultBox.m_94155_(), ab.getChargeTimeMultiplier()));
            ab.setRequiredItem(abilityItemBox.m_94155_().trim());
            ab.setRequiredAdvancement(abilityAdvancementBox.m_94155_().trim());
            ab.setRequiredEffect(abilityEffectBox.m_94155_());
            // Chant cost is written only for abilities that have a chant and only when the parsed
            // value differs, so the hidden chant box of a chantless ability never changes it.
            double chant = parseDouble(abilityChantBox.m_94155_(), ab.getChantCost());
            if (ab.hasChant() && chant != ab.getChantCost()) {
                ab.setChantCost(chant);
            }
        }
    }

    private void saveChanges() {
        // Collects all visible and hidden box values into ctData and the profile copy before
        // comparing, so the comparison sees the edited state.
        saveCurrentGradeStats();
        saveAbilityEdits();
        saveBlackFlashChance();
        // CT reverse cursed technique per-player overrides (blank/invalid = use global default)
        ctData.setRctCost(parseOptionalNonNegative(rctCostBox.m_94155_()));
        ctData.setRctFatigueRate(parseOptionalNonNegative(rctFatigueBox.m_94155_()));
        // Save fingers into profile
        profile.setFingersConsumed(parseInt(fingersBox.m_94155_(), profile.getFingersConsumed()));
        // The global CT is looked up by technique number; when none exists, an override is always
        // sent.
        CTData global = CTConfigManager.getCtByTechniqueNumber(ctData.getTechniqueNumber());
        boolean fingersChanged = profile.getFingersConsumed() != originalFingers;
        // If everything matches global definition + stored fingers, remove override instead of writing
        if (global != null && jsonEquals(ctData, global) && !fingersChanged) {
            if (uuid != null) {
                LanraVanMain.NETWORK.sendToServer(new RemovePlayerCTOverridePacket(profile.getUuid()));
            }
            showStatus("No changes vs global, override cleared", ACCENT_BLUE);
            return;
        }
        // Sends the profile copy and the edited CT as JSON text.
        LanraVanMain.NETWORK.sendToServer(new SavePlayerCTOverridePacket(profile.toJson().toString(), ctData.toJson().toString()));
        showStatus("Saved!", ACCENT_GREEN);
    }

    /** Blank / invalid / negative -> -1 sentinel (= use global default). */
    private static double parseOptionalNonNegative(String raw) {
        // Accepts a comma as decimal mark: "1,5" gives 1.5; "-2" and "abc" give -1.0, the same as
        // blank.
        String s = raw.trim();
        if (s.isEmpty()) return -1.0;
        try {
            double v = Double.parseDouble(s.replace(",", ".").trim());
            return v < 0 ? -1.0 : v;
        } catch (NumberFormatException e) {
            return -1.0;
        }
    }

    private void saveBlackFlashChance() {
        // Blank or unparsable input stores -1; commas and a percent sign are accepted, so "12,5%"
        // stores 12.5.
        String raw = blackFlashChanceBox.m_94155_().trim();
        if (raw.isEmpty()) { ctData.setBlackFlashChance(-1); return; }
        try {
            double v = Double.parseDouble(raw.replace(",", ".").replace("%", "").trim());
            // Out-of-range numbers are clamped to 0..100 instead of being turned into -1, so 150
            // stores 100 and -3 stores 0.
            if (v < 0) v = 0; if (v > 100) v = 100;
            ctData.setBlackFlashChance(v);
        } catch (NumberFormatException e) { ctData.setBlackFlashChance(-1); }
    }

    private static String formatBfChance(double v) {
        // Whole numbers print without a decimal point, others with up to four decimals and
        // trailing zeros cut: 25.0 gives "25", 12.5 gives "12.5", 0.33333 gives "0.3333".
        // Locale.ROOT keeps a dot as the separator.
        if (v == Math.floor(v)) return String.valueOf((int) v);
        return String.format(Locale.ROOT, "%.4f", v).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    private static boolean jsonEquals(CTData a, CTData b) {
        // Compares serialized JSON text; both null counts as equal, and a serialization exception
        // counts as different, so saveChanges then sends the override.
        if (a == null || b == null) return a == b;
        try {
            return a.toJson().toString().equals(b.toJson().toString());
        } catch (Exception e) {
            return false;
        }
    }

    private void goBack() {
        // Returns to the screen this one was opened from; unsaved box edits stay only in the
        // shared ctData object.
        Minecraft.m_91087_().m_91152_(parent);
    }

    /**
     * Status line drawn at the bottom strip by the render method while statusTimer is above 0.
     */
    private String statusMessage = "";
    private int statusTimer = 0;
    private int statusColor = ACCENT_GREEN;
    /**
     * A new message replaces any current one and restarts the 80-frame timer.
     */
    private void showStatus(String msg, int color) { statusMessage = msg; statusColor = color; statusTimer = 80; }

    private static PlayerProfile copyProfile(PlayerProfile src) {
        // Copies identity, technique, level, fame, experience, curse power values and fingers;
        // anything else on PlayerProfile is not carried into the copy.
        PlayerProfile copy = new PlayerProfile(src.getUuid(), src.getName(), src.isOnline());
        copy.setTechnique(src.getTechnique());
        copy.setLevel(src.getLevel());
        copy.setFame(src.getFame());
        copy.setExperience(src.getExperience());
        copy.setCursePower(src.getCursePower());
        copy.setCursePowerMax(src.getCursePowerMax());
        copy.setCursePowerFormer(src.getCursePowerFormer());
        copy.setFingersConsumed(src.getFingersConsumed());
        return copy;
    }

    private static double parseDouble(String s, double fallback) {
        // Plain parse after trimming; unlike parseOptionalNonNegative it takes no comma, so "1,5"
        // returns the fallback.
        if (s == null) return fallback;
        try { return Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return fallback; }
    }

    private static int parseInt(String s, int fallback) {
        // Null or non-integer text, such as "2.5", returns the fallback.
        if (s == null) return fallback;
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return fallback; }
    }

    private static String rankAbbr(SorcererRank r) {
        // Same abbreviations as GRADE_LABELS; "??" covers any rank not listed.
        switch (r) {
            case GRADE_4: return "G4";
            case GRADE_3: return "G3";
            case SEMI_GRADE_2: return "S2";
            case GRADE_2: return "G2";
            case SEMI_GRADE_1: return "S1";
            case GRADE_1: return "G1";
            case SPECIAL_GRADE: return "SG";
            case CALAMITY: return "CAL";
            default: return "??";
        }
    }

    // ═══════════════════════════════════════════════════════════
    //  CT Slot tabs (CT1 / CT2)
    // ═══════════════════════════════════════════════════════════

    /** Build list of CT options shown in the slot-2 picker. */
    private List<CTData> buildCt2Options() {
        // A null collection yields an empty list, and null entries or technique numbers of 0 or
        // less are skipped.
        List<CTData> out = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        Collection<CTData> all = CTConfigManager.getAll();
        if (all == null) return out;
        for (CTData ct : all) {
            if (ct == null) continue;
            int n = ct.getTechniqueNumber();
            if (n <= 0) continue;
            // Only the first CT seen for each technique number is kept; the list is then sorted by
            // number ascending.
            if (!seen.add(n)) continue;
            out.add(ct);
        }
        out.sort((a, b) -> Integer.compare(a.getTechniqueNumber(), b.getTechniqueNumber()));
        return out;
    }

    /** Render the CT1/CT2 toggle at the top of the right (abilities) panel. */
    private void renderSlotTabs(GuiGraphics g, int mouseX, int mouseY) {
        int x = rightPanelX;
        int w = rightPanelW;
        int tabY = panelY + 36;
        int tabH = 14;
        // The right column is split in two; for an odd width such as 281 the CT1 tab gets 140
        // pixels and CT2 gets 141.
        int halfW = w / 2;
        String[] labels = {"CT1", "CT2"};
        for (int i = 0; i < 2; i++) {
            int tx = x + (i == 0 ? 0 : halfW);
            int tw = (i == 0 ? halfW : (w - halfW));
            boolean selected = activeSlotTab == i;
            boolean hovered = mouseX >= tx && mouseX < tx + tw && mouseY >= tabY && mouseY < tabY + tabH;
            int bg = selected ? BORDER_ACCENT : (hovered ? BG_CARD_HOVER : BG_CARD);
            g.m_280509_(tx, tabY, tx + tw, tabY + tabH, bg);
            if (selected) g.m_280509_(tx, tabY + tabH - 2, tx + tw, tabY + tabH, ACCENT_PURPLE);
            renderBorder(g, tx, tabY, tw, tabH, selected ? ACCENT_PURPLE : BORDER_DIM);
            String lbl = labels[i];
            int tc = selected ? TEXT_WHITE : (hovered ? TEXT_WHITE : TEXT_GRAY);
            g.m_280056_(this.f_96547_, lbl, tx + (tw - this.f_96547_.m_92895_(lbl)) / 2, tabY + 3, tc, false);
        }
    }

    /** Returns true if a slot tab was clicked (consumes the click). */
    private boolean handleSlotTabClick(double mouseX, double mouseY) {
        int x = rightPanelX;
        int w = rightPanelW;
        int tabY = panelY + 36;
        int tabH = 14;
        int halfW = w / 2;
        // Clicks outside the tab row return false so the caller can go on to other hit tests.
        if (mouseY < tabY || mouseY >= tabY + tabH) return false;
        for (int i = 0; i < 2; i++) {
            int tx = x + (i == 0 ? 0 : halfW);
            int tw = (i == 0 ? halfW : (w - halfW));
            if (mouseX >= tx && mouseX < tx + tw) {
                if (activeSlotTab != i) {
                    // Leaving CT1 stores the ability boxes, since the CT2 view hides them;
                    // returning to CT1 needs no save.
                    if (activeSlotTab == 0) saveAbilityEdits();
                    activeSlotTab = i;
                }
                return true;
            }
        }
        return false;
    }

    /** Render the CT2 picker list (None + every CT). */
    private void renderCt2Picker(GuiGraphics g, int mouseX, int mouseY) {
        int x = rightPanelX;
        int w = rightPanelW;
        int headerY = panelY + 52;
        // Current selection header (same line as the Abilities header in CT1)
        String currentName = "None";
        // A CT2 number not found among the options is shown as "#" plus the number instead of
        // "None".
        if (ct2Override > 0) {
            for (CTData ct : ct2Options) {
                if (ct.getTechniqueNumber() == ct2Override) { currentName = ct.getName(); break; }
            }
            if ("None".equals(currentName)) currentName = "#" + ct2Override;
        }
        g.m_280056_(this.f_96547_, "CT2: " + currentName, x, headerY, ACCENT_BLUE, false);

        int listY = panelY + 68;
        int detailY = panelY + panelH - ABILITY_DETAIL_BOTTOM_PAD - ABILITY_DETAIL_HEIGHT;
        int listH = detailY - listY - 4;
        int itemH = 18;
        int maxVisible = Math.max(1, listH / itemH);
        // Row 0 is always "None", so option i is at row i + 1 and scroll math uses options + 1.
        int total = ct2Options.size() + 1; // None + list

        for (int i = 0; i < Math.min(maxVisible, total - ct2ScrollOffset); i++) {
            int idx = ct2ScrollOffset + i;
            int iy = listY + i * itemH;
            boolean hovered = mouseX >= x && mouseX <= x + w && mouseY >= iy && mouseY < iy + itemH - 2;
            boolean selected;
            String label;
            int accent;
            // The None row is selected for any override of 0 or less.
            if (idx == 0) {
                label = "None / Clear CT2";
                selected = (ct2Override <= 0);
                accent = ACCENT_RED;
            } else {
                CTData ct = ct2Options.get(idx - 1);
                label = "#" + ct.getTechniqueNumber() + "  " + ct.getName();
                selected = (ct.getTechniqueNumber() == ct2Override);
                accent = ACCENT_PURPLE;
            }
            int bg = selected ? BORDER_ACCENT : (hovered ? BG_CARD_HOVER : BG_CARD);
            g.m_280509_(x, iy, x + w, iy + itemH - 2, bg);
            if (selected) g.m_280509_(x, iy, x + 2, iy + itemH - 2, accent);
            String shown = label;
            // Labels are cut by a character count at about 6 pixels per character; with w 280 that
            // allows 44 characters, the last two replaced by "..".
            int maxChars = Math.max(6, (w - 14) / 6);
            if (shown.length() > maxChars) shown = shown.substring(0, maxChars - 2) + "..";
            g.m_280056_(this.f_96547_, shown, x + 6, iy + 5, selected ? TEXT_WHITE : TEXT_GRAY, false);
        }
        if (total > maxVisible) {
            int sbX = x + w - 3;
            g.m_280509_(sbX, listY, sbX + 2, listY + listH, BORDER_DIM);
            float ratio = (float) maxVisible / (float) total;
            int thumbH = Math.max(6, (int) (listH * ratio));
            // Same thumb math as the ability scrollbar, with the None row counted in total.
            float scrollRatio = (float) ct2ScrollOffset / Math.max(1, total - maxVisible);
            int thumbY = listY + (int) ((listH - thumbH) * scrollRatio);
            g.m_280509_(sbX, thumbY, sbX + 2, thumbY + thumbH, ACCENT_PURPLE);
        }
    }

    /** Returns true if the click landed on a CT option in the CT2 picker. */
    private boolean handleCt2PickerClick(double mouseX, double mouseY) {
        int x = rightPanelX;
        int w = rightPanelW;
        int listY = panelY + 68;
        int detailY = panelY + panelH - ABILITY_DETAIL_BOTTOM_PAD - ABILITY_DETAIL_HEIGHT;
        int listH = detailY - listY - 4;
        int itemH = 18;
        int maxVisible = Math.max(1, listH / itemH);
        int total = ct2Options.size() + 1;
        // Only the right column's x range counts; rows use the full 18-pixel height so the gap
        // between drawn rows is still clickable.
        if (mouseX < x || mouseX > x + w) return false;
        for (int i = 0; i < Math.min(maxVisible, total - ct2ScrollOffset); i++) {
            int idx = ct2ScrollOffset + i;
            int iy = listY + i * itemH;
            if (mouseY >= iy && mouseY < iy + itemH) {
                // Row 0 maps to 0, which clears CT2; other rows map to their option's technique
                // number.
                applyCt2Selection(idx == 0 ? 0 : ct2Options.get(idx - 1).getTechniqueNumber());
                return true;
            }
        }
        return false;
    }

    /** Store the CT2 selection locally and send it to the server (0 or less clears CT2). */
    private void applyCt2Selection(int techniqueNumber) {
        // Needs a parsed UUID; choosing the current value does nothing, so no duplicate packet is
        // sent.
        if (uuid == null) return;
        if (techniqueNumber == ct2Override) return; // no-op
        ct2Override = techniqueNumber;
        // Sent immediately, separately from the Save button and the CT override.
        LanraVanMain.NETWORK.sendToServer(new SetPlayerCT2Packet(profile.getUuid(), techniqueNumber));
        if (techniqueNumber <= 0) {
            showStatus("CT2 cleared", ACCENT_RED);
        } else {
            showStatus("CT2 set", ACCENT_GREEN);
        }
    }

    // ═══════════════════════════════════════════════════════════
    //  Drawing helpers
    // ═══════════════════════════════════════════════════════════
    private void renderEdgeFx(GuiGraphics g) {
        for (int i = 0; i < 3; i++) {
            // Three 1-pixel bands at the top and bottom edges whose alpha fades from 20 to 14 to
            // 8, placed into the top byte of the color.
            int alpha = 20 - i * 6;
            int color = (alpha << 24) | 0x7B2FBE;
            g.m_280509_(0, i, this.f_96543_, i + 1, color);
            g.m_280509_(0, this.f_96544_ - i - 1, this.f_96543_, this.f_96544_ - i, color);
        }
    }

    private void renderBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        // Four 1-pixel strips drawn inside the given rectangle, so the border covers the outer
        // ring of any fill of the same size.
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    @Override
    public boolean m_7043_() { return false; }
}
