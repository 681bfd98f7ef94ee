/*
 * Client-side screen that lists cursed technique entries from CTConfigManager as cards, filters
 * them with a search box, scrolls them, and opens an editor screen for a clicked card. Init copies
 * the config list into allCTs and filteredCTs and computes a centred panel whose height fixes how
 * many 60-pixel card slots fit. The render, click, drag and wheel handlers all derive card
 * positions from scrollOffset and those shared layout fields, so they must stay in step. A tick
 * check compares CTConfigManager's config version and rebuilds the list when it changes; every
 * rebuild or search edit reruns the filter and returns scrolling to the top. A modal create
 * dialog, drawn over everything while showCreateDialog is set, validates a name and technique
 * number, stores the new entry locally, sends it to the server as JSON, then opens the editor on
 * it.
 */
package com.lanravan.client.gui;

import com.lanravan.LanraVanMain;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;
import com.lanravan.data.SorcererRank;
import com.lanravan.data.TechniqueNumberAllocator;
import com.lanravan.network.ResetConfigPacket;
import com.lanravan.network.SaveCTPacket;

import java.util.ArrayList;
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
 * Main cursed technique browser.
 */
@OnlyIn(Dist.CLIENT)
public class CTListScreen extends Screen {

    // === COLOR PALETTE ===
    private static final int BG_DARK = 0xFF0A0A12;
    private static final int BG_PANEL = 0xFF12121E;
    private static final int BG_CARD = 0xFF1A1A2E;
    private static final int BG_CARD_HOVER = 0xFF252540;
    private static final int ACCENT_PURPLE = 0xFF7B2FBE;
    private static final int ACCENT_GLOW = 0xFF9333EA;
    private static final int ACCENT_GREEN = 0xFF22C55E;
    private static final int ACCENT_RED = 0xFFEF4444;
    private static final int ACCENT_ORANGE = 0xFFF59E0B;
    private static final int ACCENT_CYAN = 0xFF06B6D4;
    private static final int TEXT_WHITE = 0xFFE8E8F0;
    private static final int TEXT_GRAY = 0xFF8888AA;
    private static final int TEXT_DIM = 0xFF555570;
    private static final int BORDER_DIM = 0xFF2A2A40;
    /**
     * The dialog border and the resting fill of each card's Edit button use this colour.
     */
    private static final int BORDER_ACCENT = 0xFF4A3070;

    // search and layout state
    private EditBox searchBox;
    /**
     * allCTs is a fresh copy of the manager's list on each refresh; filteredCTs is the subset that
     * rendering and click handling index into, offset by scrollOffset.
     */
    private List<CTData> allCTs;
    private List<CTData> filteredCTs;
    /**
     * Index in filteredCTs of the first card shown; the wheel and the scrollbar drag keep it
     * within 0 to size minus maxVisibleCards, and each filter pass sets it back to 0.
     */
    private int scrollOffset = 0;

    // layout
    private int panelX, panelY, panelW, panelH;
    private int cardAreaY;
    private int cardAreaH;
    private int maxVisibleCards;
    /**
     * Cards are laid out on a stride of CARD_HEIGHT + CARD_GAP = 60 pixels.
     */
    private static final int CARD_HEIGHT = 56;
    private static final int CARD_GAP = 4;
    private int hoveredCardIndex = -1;
    /**
     * Set when a left press lands on the scrollbar strip and cleared on release; while set, drag
     * events move the list instead of reaching widgets.
     */
    private boolean draggingScrollbar = false;

    private boolean showCreateDialog = false;
    private EditBox createNameBox;
    private EditBox createTechNumBox;
    /**
     * An empty string means no error line is drawn in the dialog.
     */
    private String createError = "";
    private int dialogX, dialogY, dialogW, dialogH;

    /**
     * Starts at -1 and is overwritten in init with the manager's current version, which m_86600_
     * then compares against.
     */
    private int lastConfigVersion = -1;

    /**
     * Null when built through the no-argument constructor, in which case closing falls back to the
     * superclass behaviour.
     */
    private final Screen parent;

    public CTListScreen() {
        this(null);
    }

    public CTListScreen(Screen parent) {
        super(Component.m_237113_("Cursed Technique Editor"));
        this.parent = parent;
    }

    /**
     * Return to the parent screen if one was provided.
     */
    @Override
    public void m_7379_() {
        if (parent != null) {
            this.f_96541_.m_91152_(parent);
        } else {
            super.m_7379_();
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Both lists start as independent copies, so filtering never changes the list held by
        // CTConfigManager.
        allCTs = new ArrayList<>(CTConfigManager.getAll());
        filteredCTs = new ArrayList<>(allCTs);
        lastConfigVersion = CTConfigManager.getConfigVersion();

        // Example: on a 480x270 screen, panelW = min(420, 440) = 420, panelH = min(240, 360) =
        // 240, panelX = 30 and panelY = 15.
        panelW = Math.min(420, this.f_96543_ - 40);
        panelH = Math.min(this.f_96544_ - 30, 360);
        panelX = (this.f_96543_ - panelW) / 2;
        panelY = (this.f_96544_ - panelH) / 2;

        // Search box
        searchBox = new EditBox(this.f_96547_, panelX + 12, panelY + 38, panelW - 24, 16, Component.m_237113_("Search..."));
        searchBox.m_94199_(50);
        searchBox.m_94182_(false);
        searchBox.m_94202_(TEXT_WHITE);
        // Each text change runs onSearchChanged, which refilters the cards immediately.
        searchBox.m_94151_(this::onSearchChanged);
        searchBox.m_94167_("Search cursed techniques...");
        m_142416_(searchBox);

        // 66 pixels at the top hold the title and search box, and 40 at the bottom hold the count
        // and buttons; with panelH 240, cardAreaH = 134 and maxVisibleCards = 134 / 60 = 2.
        cardAreaY = panelY + 66;
        cardAreaH = panelH - 66 - 40;
        maxVisibleCards = cardAreaH / (CARD_HEIGHT + CARD_GAP);

        // bottom bar buttons
        int btnY = panelY + panelH - 28;

        // Reset button
        m_142416_(Button.m_253074_(
                Component.m_237113_("Reset Defaults"),
                btn -> {
                    // The server is told to reset, the local copy is reset to match, and the list
                    // is rebuilt at once rather than waiting for a version change to show up in
                    // m_86600_.
                    LanraVanMain.NETWORK.sendToServer(new ResetConfigPacket());
                    CTConfigManager.resetToDefaults();
                    refreshList();
                })
                .m_252987_(panelX + 12, btnY, 90, 18)
                .m_253136_());

        // Create CT button
        m_142416_(Button.m_253074_(
                Component.m_237113_("Create CT"),
                btn -> openCreateDialog())
                .m_252987_(panelX + 108, btnY, 70, 18)
                .m_253136_());

        // Close button
        m_142416_(Button.m_253074_(
                Component.m_237113_("Close"),
                btn -> m_7379_())
                .m_252987_(panelX + panelW - 62, btnY, 50, 18)
                .m_253136_());

        // Create dialog widgets
        dialogW = 220;
        // The dialog is centred on the whole screen, not on the panel.
        dialogH = 130;
        dialogX = (this.f_96543_ - dialogW) / 2;
        dialogY = (this.f_96544_ - dialogH) / 2;

        // Both boxes sit at dialogX + 80, two pixels inside the dark field backgrounds that
        // renderCreateDialog draws at dialogX + 78.
        createNameBox = new EditBox(this.f_96547_, dialogX + 80, dialogY + 30, dialogW - 90, 14, Component.m_237113_(""));
        createNameBox.m_94199_(40);
        createNameBox.m_94182_(false);
        createNameBox.m_94202_(TEXT_WHITE);
        // Turned off here and back on only in openCreateDialog, so the boxes are inactive until
        // the dialog is open.
        createNameBox.m_94194_(false);
        m_142416_(createNameBox);

        createTechNumBox = new EditBox(this.f_96547_, dialogX + 80, dialogY + 54, dialogW - 90, 14, Component.m_237113_(""));
        // A two-character limit admits numbers up to 99, which matches the 1-99 bound checked on
        // confirm.
        createTechNumBox.m_94199_(2);
        createTechNumBox.m_94182_(false);
        createTechNumBox.m_94202_(TEXT_WHITE);
        createTechNumBox.m_94194_(false);
        m_142416_(createTechNumBox);
    }

    /**
     * Refresh the list
     */
    private void refreshList() {
        // Rereads the manager and reapplies the current search text, so a rebuild keeps the user's
        // filter.
        allCTs = new ArrayList<>(CTConfigManager.getAll());
        applyFilter();
    }

    /**
     * When search changes
     */
    private void onSearchChanged(String text) {
        // The placeholder hint is kept only while the box is empty and cleared as soon as text is
        // typed.
        if (searchBox != null) {
            if (text.isEmpty()) {
                searchBox.m_94167_("Search cursed techniques...");
            } else {
                searchBox.m_94167_("");
            }
        }
        applyFilter();
    }

    /**
     * Apply search filter
     */
    private void applyFilter() {
        // Both the query and the candidate strings are lowercased with Locale.ROOT, so matching
        // ignores case; for example "cust" matches any entry tagged "Custom".
        String search = searchBox != null ? searchBox.m_94155_().toLowerCase(Locale.ROOT) : "";
        filteredCTs = allCTs.stream()
                .filter(ct -> {
                    // An empty query keeps every entry.
                    if (!search.isEmpty()) {
                        return ct.getName().toLowerCase(Locale.ROOT).contains(search)
                                || getModSourceTag(ct).toLowerCase(Locale.ROOT).contains(search);
                    }
                    return true;
                })
                .collect(Collectors.toList());
        // The filtered list may have shrunk, so the offset returns to the first card to keep it in
        // range.
        scrollOffset = 0;
    }

    /**
     * Reload the list when the config version changes.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();

        // Reloads only when the version number moves, so an unchanged config costs one comparison
        // per tick.
        int currentVersion = CTConfigManager.getConfigVersion();
        if (currentVersion != lastConfigVersion) {
            lastConfigVersion = currentVersion;
            refreshList();
        }
    }

    /**
     * render the screen
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dark background
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, BG_DARK);

        // Faint purple lines along the top and bottom edges
        renderCursedEnergyBg(g);

        // Main panel
        renderPanel(g, panelX, panelY, panelW, panelH);

        // Title
        renderTitle(g);

        // Search section background
        g.m_280509_(panelX + 10, panelY + 34, panelX + panelW - 10, panelY + 58, BG_CARD);
        renderBorder(g, panelX + 10, panelY + 34, panelW - 20, 24, BORDER_DIM);

        // Card list
        hoveredCardIndex = -1;
        // Example: with 5 filtered entries, scrollOffset 4 and 2 slots, min(2, 1) draws one card;
        // a negative count simply skips the loop.
        int visibleCount = Math.min(maxVisibleCards, filteredCTs.size() - scrollOffset);
        for (int i = 0; i < visibleCount; i++) {
            int idx = scrollOffset + i;
            if (idx >= filteredCTs.size()) break;

            int cardY = cardAreaY + i * (CARD_HEIGHT + CARD_GAP);
            // Hover spans the card's full width with an inclusive right edge and an exclusive
            // bottom edge, the same bounds used by the click test in m_6375_.
            boolean hovered = mouseX >= panelX + 10 && mouseX <= panelX + panelW - 10
                    && mouseY >= cardY && mouseY < cardY + CARD_HEIGHT;
            if (hovered) hoveredCardIndex = idx;

            renderCTCard(g, filteredCTs.get(idx), panelX + 10, cardY, panelW - 20, hovered, mouseX, mouseY);
        }

        // Scroll indicator
        if (filteredCTs.size() > maxVisibleCards) {
            renderScrollbar(g);
        }

        // Count in bottom right
        String countStr = filteredCTs.size() + " / " + allCTs.size() + " Techniques";
        g.m_280056_(this.f_96547_, countStr,
                panelX + panelW - 10 - this.f_96547_.m_92895_(countStr), panelY + panelH - 38,
                TEXT_DIM, false);

        // Widgets (search, buttons)
        super.m_88315_(g, mouseX, mouseY, partialTick);

        // Create dialog overlay
        if (showCreateDialog) {
            // Drawn after the superclass render so the dim overlay covers the list and buttons;
            // the two dialog boxes are drawn again afterwards so they sit above the overlay.
            renderCreateDialog(g, mouseX, mouseY);
            createNameBox.m_88315_(g, mouseX, mouseY, partialTick);
            createTechNumBox.m_88315_(g, mouseX, mouseY, partialTick);
        }
    }

    // === open the create dialog ===
    private void openCreateDialog() {
        showCreateDialog = true;
        createError = "";
        createNameBox.m_94144_("");
        // The box is prefilled only with a positive number; otherwise it starts empty and
        // confirming fails with the invalid-number message.
        int nextTechnique = CTConfigManager.getNextCustomTechniqueNumber();
        createTechNumBox.m_94144_(nextTechnique > 0 ? String.valueOf(nextTechnique) : "");
        createNameBox.m_94194_(true);
        createTechNumBox.m_94194_(true);
        createNameBox.m_93692_(true);
    }

    // close the create dialog
    private void closeCreateDialog() {
        showCreateDialog = false;
        createNameBox.m_94194_(false);
        createTechNumBox.m_94194_(false);
        // Focus is dropped from both boxes so typing no longer goes into a closed dialog.
        createNameBox.m_93692_(false);
        createTechNumBox.m_93692_(false);
    }

    /**
     * run creation logic  and lock custom techniques to allocator-reserved IDs.
     */
    private void confirmCreateCT() {
        // Both inputs are trimmed, so a name made only of spaces counts as empty.
        String name = createNameBox.m_94155_().trim();
        String techNumStr = createTechNumBox.m_94155_().trim();

        // Each check that fails sets createError and returns, leaving the dialog open so the
        // message shows at dialogY + 86.
        if (name.isEmpty()) {
            createError = "Name cannot be empty!";
            return;
        }

        int techNum;
        try {
            techNum = Integer.parseInt(techNumStr);
        } catch (NumberFormatException e) {
            createError = "Invalid technique number!";
            return;
        }

        // Checks run in order: general validity, then the custom allocator range, then uniqueness;
        // for example 70 passes the first only if the manager accepts it, then fails the custom
        // check.
        if (!CTConfigManager.isTechniqueNumberValid(techNum)) {
            createError = "CT must stay within 1-99!";
            return;
        }
        if (!TechniqueNumberAllocator.isCustomTechniqueNumber(techNum)) {
            createError = "Custom CTs must use 52-69, 75-79!";
            return;
        }
        if (CTConfigManager.isTechniqueNumberInUse(techNum)) {
            createError = "CT " + techNum + " already in use!";
            return;
        }

        // A new entry gets the next id, the "Custom" category, grade-1 rank, a default CE max
        // derived from 200.0, and the enabled flag.
        int newId = CTConfigManager.getNextCtId();
        CTData newCT = new CTData(newId, name, "Custom");
        newCT.setTechniqueNumber(techNum);
        newCT.setRank(SorcererRank.GRADE_1);
        newCT.setDefaultCeMaxFromFormer(200.0);
        newCT.setEnabled(true);

        // Save locally and to server
        CTConfigManager.update(newCT);
        // The entry is stored locally before its JSON is sent, so the refreshed list already
        // contains it.
        String ctJson = newCT.toJson().toString();
        LanraVanMain.NETWORK.sendToServer(new SaveCTPacket(ctJson));

        // The dialog is closed and the list rebuilt before switching screens, so returning from
        // the editor shows the new card and no open dialog.
        closeCreateDialog();
        refreshList();

        openCTEditor(newCT);
    }

    /**
     * render the create dialog overlay
     */
    private void renderCreateDialog(GuiGraphics g, int mouseX, int mouseY) {
        // Dim overlay
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xAA000000);

        // Dialog panel
        g.m_280509_(dialogX, dialogY, dialogX + dialogW, dialogY + dialogH, BG_PANEL);
        // A two-pixel green strip marks the top edge of the dialog.
        g.m_280509_(dialogX, dialogY, dialogX + dialogW, dialogY + 2, ACCENT_GREEN);
        renderBorder(g, dialogX, dialogY, dialogW, dialogH, BORDER_ACCENT);

        // Title
        String title = "CREATE NEW CT";
        int tw = this.f_96547_.m_92895_(title);
        g.m_280056_(this.f_96547_, title, dialogX + (dialogW - tw) / 2, dialogY + 8, ACCENT_GREEN, false);

        // Name label
        g.m_280056_(this.f_96547_, "Name:", dialogX + 10, dialogY + 32, TEXT_GRAY, false);
        // Dark field backgrounds frame the edit boxes that are positioned two pixels further
        // right.
        g.m_280509_(dialogX + 78, dialogY + 28, dialogX + dialogW - 8, dialogY + 44, 0xFF0E0E1A);
        renderBorder(g, dialogX + 78, dialogY + 28, dialogW - 86, 16, BORDER_DIM);

        // technique label
        g.m_280056_(this.f_96547_, "CT (ID):", dialogX + 10, dialogY + 56, TEXT_GRAY, false);
        g.m_280509_(dialogX + 78, dialogY + 52, dialogX + dialogW - 8, dialogY + 68, 0xFF0E0E1A);
        renderBorder(g, dialogX + 78, dialogY + 52, dialogW - 86, 16, BORDER_DIM);

        // Allowed ranges for technique numbers
        g.m_280056_(this.f_96547_, "Custom CT range: 52-69, 75-79", dialogX + 10, dialogY + 74, TEXT_DIM, false);

        // Error message
        if (!createError.isEmpty()) {
            g.m_280056_(this.f_96547_, createError, dialogX + 10, dialogY + 86, ACCENT_RED, false);
        }

        // Create / Cancel buttons
        int btnY = dialogY + dialogH - 26;
        // With dialogW 220, Create spans dialogX + 50 to +110 and Cancel dialogX + 120 to +170,
        // both at dialogY + 104; m_6375_ repeats these numbers for its hit test.
        int createBtnX = dialogX + dialogW / 2 - 60;
        int cancelBtnX = dialogX + dialogW / 2 + 10;

        boolean createHover = mouseX >= createBtnX && mouseX <= createBtnX + 60
                && mouseY >= btnY && mouseY < btnY + 18;
        g.m_280509_(createBtnX, btnY, createBtnX + 60, btnY + 18, createHover ? ACCENT_GREEN : BG_CARD);
        renderBorder(g, createBtnX, btnY, 60, 18, createHover ? ACCENT_GREEN : BORDER_DIM);
        String createTxt = "Create";
        g.m_280056_(this.f_96547_, createTxt, createBtnX + (60 - this.f_96547_.m_92895_(createTxt)) / 2,
                btnY + 5, TEXT_WHITE, false);

        boolean cancelHover = mouseX >= cancelBtnX && mouseX <= cancelBtnX + 50
                && mouseY >= btnY && mouseY < btnY + 18;
        g.m_280509_(cancelBtnX, btnY, cancelBtnX + 50, btnY + 18, cancelHover ? ACCENT_RED : BG_CARD);
        renderBorder(g, cancelBtnX, btnY, 50, 18, cancelHover ? ACCENT_RED : BORDER_DIM);
        String cancelTxt = "Cancel";
        g.m_280056_(this.f_96547_, cancelTxt, cancelBtnX + (50 - this.f_96547_.m_92895_(cancelTxt)) / 2,
                btnY + 5, TEXT_WHITE, false);
    }

    // === Render helpers ===

    private void renderCursedEnergyBg(GuiGraphics g) {
        // Faint purple lines at top and bottom
        for (int i = 0; i < 3; i++) {
            // Alpha falls 0x14, 0x0E, 0x08 across the three rows; for row 1 the colour is
            // 0x0E7B2FBE, the accent purple at low opacity.
            int alpha = 0x14 - i * 0x06;
            int color = (alpha << 24) | 0x7B2FBE;
            g.m_280509_(0, i, this.f_96543_, i + 1, color);
            // Each row is mirrored at the bottom, with row 0 touching the bottom screen edge.
            g.m_280509_(0, this.f_96544_ - i - 1, this.f_96543_, this.f_96544_ - i, color);
        }
    }

    /**
     * Fills the panel, draws a two-pixel purple top strip, then a one-pixel border.
     */
    private void renderPanel(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, BG_PANEL);
        g.m_280509_(x, y, x + w, y + 2, ACCENT_PURPLE);
        renderBorder(g, x, y, w, h, BORDER_DIM);
    }

    private void renderTitle(GuiGraphics g) {
        String title = "CURSED TECHNIQUE EDITOR";
        int titleWidth = this.f_96547_.m_92895_(title);
        // Text is centred by subtracting its measured width from the panel width and halving the
        // difference.
        int titleX = panelX + (panelW - titleWidth) / 2;
        int titleY = panelY + 10;

        g.m_280056_(this.f_96547_, title, titleX, titleY, ACCENT_GLOW, false);

        String sub = "Credit: Kestrelwyn";
        int subWidth = this.f_96547_.m_92895_(sub);
        g.m_280056_(this.f_96547_, sub, panelX + (panelW - subWidth) / 2, titleY + 12, TEXT_DIM, false);
    }

    // Decide which mod source tag to render on the CT card.
    private static String getModSourceTag(CTData ct) {
        // Category checks run in this order and the first match wins; an entry in none of them
        // gets the last tag.
        if (ct.isJjskCategory()) return "JJSK";
        if (ct.isJujutsuAlmCategory()) return "JujutsuAlm";
        if (ct.isCustomCategory()) return "Custom";
        return "JujutsuCraft";
    }

    private static int getModSourceColor(String tag) {
        // These case strings must match the tags returned by getModSourceTag, or the default
        // colour is used.
        return switch (tag) {
            case "JJSK" -> ACCENT_CYAN;
            case "JujutsuAlm" -> ACCENT_ORANGE;
            case "Custom" -> ACCENT_GREEN;
            default -> ACCENT_PURPLE; // JujutsuCraft
        };
    }

    private void renderCTCard(GuiGraphics g, CTData ct, int x, int y, int w, boolean hovered, int mouseX, int mouseY) {
        int bg = hovered ? BG_CARD_HOVER : BG_CARD;
        int borderColor = hovered ? ACCENT_PURPLE : BORDER_DIM;

        g.m_280509_(x, y, x + w, y + CARD_HEIGHT, bg);
        renderBorder(g, x, y, w, CARD_HEIGHT, borderColor);

        String modTag = getModSourceTag(ct);
        int accentColor = getModSourceColor(modTag);
        // A three-pixel stripe on the card's left edge shows the source colour.
        g.m_280509_(x, y, x + 3, y + CARD_HEIGHT, accentColor);

        g.m_280056_(this.f_96547_, ct.getName(), x + 10, y + 6, TEXT_WHITE, false);

        String badgeStr = "[" + modTag + "]";
        // The badge starts four pixels after the measured width of the name, so long names push it
        // right.
        int tagX = x + 10 + this.f_96547_.m_92895_(ct.getName()) + 4;
        g.m_280056_(this.f_96547_, badgeStr, tagX, y + 6, accentColor, false);

        String abilCount = ct.getAbilities().size() + " Abilities";
        int abilW = this.f_96547_.m_92895_(abilCount);
        g.m_280056_(this.f_96547_, abilCount, x + w - abilW - 8, y + 6, TEXT_DIM, false);

        String t1Str = "CT=" + ct.getTechniqueNumber();
        g.m_280056_(this.f_96547_, t1Str, x + 10, y + 18, TEXT_DIM, false);

        // A missing rank falls back to grade 1, so the stats line still has values.
        SorcererRank ctRank = ct.getRank() != null ? ct.getRank() : SorcererRank.GRADE_1;
        // CE is truncated to an int while the multipliers show one decimal, for example "CE: 200
        // DMG: 1.5x".
        String statsLine = "CE: " + (int) ct.getCeMaxForRank(ctRank) +
                "  DMG: " + String.format("%.1f", ct.getDamageForRank(ctRank)) + "x" +
                "  DEF: " + String.format("%.1f", ct.getDefenseForRank(ctRank)) + "x" +
                "  SPD: " + String.format("%.1f", ct.getSpeedForRank(ctRank)) + "x";
        g.m_280056_(this.f_96547_, statsLine, x + 10, y + 30, TEXT_GRAY, false);

        if (!ct.isEnabled()) {
            String disStr = "DISABLED";
            // Its right edge ends at w - 54, six pixels left of the Edit button.
            g.m_280056_(this.f_96547_, disStr, x + w - this.f_96547_.m_92895_(disStr) - 54, y + 36, 0xFFFF4444, false);
        }

        // The Edit button is drawn only; m_6375_ opens the editor on a click anywhere inside the
        // card.
        int btnX = x + w - 48;
        int btnY2 = y + 34;
        boolean btnHover = mouseX >= btnX && mouseX <= btnX + 40 && mouseY >= btnY2 && mouseY < btnY2 + 16;
        g.m_280509_(btnX, btnY2, btnX + 40, btnY2 + 16, btnHover ? ACCENT_PURPLE : BORDER_ACCENT);
        String editTxt = "Edit >";
        g.m_280056_(this.f_96547_, editTxt, btnX + (40 - this.f_96547_.m_92895_(editTxt)) / 2, btnY2 + 4, TEXT_WHITE, false);
    }

    private void renderScrollbar(GuiGraphics g) {
        int sbX = panelX + panelW - 6;
        int sbY = cardAreaY;
        int sbH = cardAreaH;

        g.m_280509_(sbX, sbY, sbX + 3, sbY + sbH, BORDER_DIM);

        // Example: 10 entries, 2 slots, track 134 gives thumbH = max(10, 26) = 26; at scrollOffset
        // 4, ratio 4/8 puts the thumb 54 pixels down.
        int total = filteredCTs.size();
        int visible = maxVisibleCards;
        if (total > 0) {
            float ratio = (float) visible / total;
            int thumbH = Math.max(10, (int) (sbH * ratio));
            float scrollRatio = (float) scrollOffset / Math.max(1, total - visible);
            int thumbY = sbY + (int) ((sbH - thumbH) * scrollRatio);
            g.m_280509_(sbX, thumbY, sbX + 3, thumbY + thumbH, ACCENT_PURPLE);
        }
    }

    /**
     * Draws four one-pixel strips inside the rectangle, so the border does not enlarge it.
     */
    private void renderBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // While the dialog is open, left clicks are handled here first and nothing reaches the
        // card list.
        if (button == 0 && showCreateDialog) {
            int btnY = dialogY + dialogH - 26;
            int createBtnX = dialogX + dialogW / 2 - 60;
            int cancelBtnX = dialogX + dialogW / 2 + 10;

            if (mouseX >= createBtnX && mouseX <= createBtnX + 60 && mouseY >= btnY && mouseY < btnY + 18) {
                confirmCreateCT();
                return true;
            }
            if (mouseX >= cancelBtnX && mouseX <= cancelBtnX + 50 && mouseY >= btnY && mouseY < btnY + 18) {
                closeCreateDialog();
                return true;
            }

            // Clicks inside the dialog reach the superclass so the edit boxes can take focus; a
            // click outside closes the dialog.
            if (mouseX >= dialogX && mouseX <= dialogX + dialogW && mouseY >= dialogY && mouseY <= dialogY + dialogH) {
                return super.m_6375_(mouseX, mouseY, button);
            }
            closeCreateDialog();
            return true;
        }

        if (button == 0 && !showCreateDialog) {
            // The hit zone runs from sbX - 2 to sbX + 5, wider than the three-pixel track so it is
            // easier to grab.
            if (filteredCTs.size() > maxVisibleCards) {
                int sbX = panelX + panelW - 6;
                if (mouseX >= sbX - 2 && mouseX <= sbX + 5 && mouseY >= cardAreaY && mouseY < cardAreaY + cardAreaH) {
                    draggingScrollbar = true;
                    updateScrollFromMouse(mouseY);
                    return true;
                }
            }

            // Uses the same slot layout and bounds as rendering, so the card under the cursor is
            // the one opened.
            int visibleCount = Math.min(maxVisibleCards, filteredCTs.size() - scrollOffset);
            for (int i = 0; i < visibleCount; i++) {
                int idx = scrollOffset + i;
                if (idx >= filteredCTs.size()) break;
                int cardY = cardAreaY + i * (CARD_HEIGHT + CARD_GAP);
                int cardW = panelW - 20;
                int cardX = panelX + 10;
                if (mouseX >= cardX && mouseX <= cardX + cardW && mouseY >= cardY && mouseY < cardY + CARD_HEIGHT) {
                    openCTEditor(filteredCTs.get(idx));
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag updates only while the press began on the scrollbar.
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
        // Example: 10 entries and 2 slots give maxScroll 8; the cursor halfway down the card area
        // gives 0.5 * 8 = offset 4, and positions outside the area clamp to 0 or 8.
        int maxScroll = Math.max(0, filteredCTs.size() - maxVisibleCards);
        float relativeY = (float) (mouseY - cardAreaY) / cardAreaH;
        relativeY = Math.max(0, Math.min(1, relativeY));
        scrollOffset = Math.round(relativeY * maxScroll);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (showCreateDialog) {
            // Key 257 confirms and key 256 closes the dialog; other keys fall through to the
            // superclass and the focused box.
            if (keyCode == 257) {
                confirmCreateCT();
                return true;
            }
            if (keyCode == 256) {
                closeCreateDialog();
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Wheel input is consumed but ignored while the dialog is open.
        if (showCreateDialog) return true;
        int maxScroll = Math.max(0, filteredCTs.size() - maxVisibleCards);
        // delta is truncated to an int and subtracted, so a delta of 1.0 moves one card up,
        // clamped to 0 through maxScroll.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) delta));
        return true;
    }

    /**
     * switch to the selected CT editor so the user can edit details
     */
    private void openCTEditor(CTData ct) {
        // This screen is passed as the editor's parent.
        Minecraft.m_91087_().m_91152_(new CTEditScreen(this, ct));
    }
}
