/*
 * Edits the list of effect cost rules as rows of text boxes and writes the whole list back in one
 * save. Each layout pass computes panel and column geometry, builds the registry-backed
 * autocomplete options once, and recreates every row from the stored config on the first pass or
 * from the text already typed after that. Typing in an effect box feeds updateSuggestions, which
 * ranks matches with match and shows the rest of the best id as hint text through refreshGhost;
 * the click, wheel and key handlers give an open dropdown first claim on input. save checks rows
 * top to bottom, stops at the first bad one through fail, and otherwise applies a copied config
 * locally before sending the same JSON to the server.
 */
package com.lanravan.client.gui;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanravan.LanraVanMain;
import com.lanravan.data.EffectCost;
import com.lanravan.data.MiscConfig;
import com.lanravan.data.MiscConfigManager;
import com.lanravan.network.SaveMiscConfigPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;

/**
 * Editor for effect costs. Each row is one rule: an effect id, a level, and the CE drained per
 * second while the effect is active. Saving replaces the whole list in one step.
 */
public class EffectCostScreen extends Screen {

    /** Header icon, drawn at 48x48. */
    private static final ResourceLocation TEX_ICON = new ResourceLocation("lanravan",
            "textures/gui/six_eyes.png");

    /**
     * Opaque grey-scale ARGB colours (alpha FF) shared by every drawing helper below.
     */
    private static final int BG_DARK = 0xFF070707;
    private static final int BG_PANEL = 0xFF0D0D0D;
    private static final int BG_CARD = 0xFF161616;
    private static final int BG_CARD_HOVER = 0xFF1F1F1F;
    private static final int ACCENT_GLOW = 0xFFEDEDED;
    private static final int ACCENT_GREEN = 0xFFD0D0D0;
    private static final int ACCENT_RED = 0xFF6E6E6E;
    private static final int ACCENT_CYAN = 0xFFC4C4C4;
    private static final int TEXT_WHITE = 0xFFE6E6E6;
    private static final int TEXT_GRAY = 0xFF9B9B9B;
    private static final int TEXT_DIM = 0xFF5F5F5F;
    private static final int BORDER_DIM = 0xFF252525;
    private static final int BORDER_ACCENT = 0xFF4B4B4B;

    /**
     * Enforced only by the add-row button; rows loaded from the stored config are not counted
     * against it.
     */
    private static final int MAX_ROWS = 64;

    /**
     * Each card is drawn ROW_H - 3 pixels tall, so consecutive rows are separated by a 3 pixel
     * strip.
     */
    private static final int ROW_H = 30;
    private static final int LEVEL_W = 40;
    private static final int COST_W = 72;
    private static final int TOGGLE_W = 74;
    private static final int DELETE_W = 16;
    /**
     * Six gaps are reserved when sizing the effect column: the 6 pixel left inset, the four gaps
     * between columns and a 6 pixel right margin, so the delete box ends exactly 6 pixels inside
     * the list.
     */
    private static final int GAP = 6;
    private static final int MAX_SUGGESTIONS = 6;
    private static final int SUGGESTION_H = 12;

    /** One registered effect offered as an autocomplete candidate. */
    private record EffectOption(String id, String idLower, String path, String name, String nameLower) {}

    /** One editable row, kept as live widgets. */
    private static final class Row {
        /**
         * Positions, sizes and visibility of these boxes are set by layoutRows, never at
         * construction.
         */
        final EditBox effect;
        final EditBox level;
        final EditBox cost;
        /**
         * Shown as "remove it" when true and "drain to 0" when false; flipped by clicking the
         * toggle.
         */
        boolean removeWhenUnpaid;
        /** Cleared as soon as the player edits anything, so the warning disappears with their fix. */
        boolean invalid;

        Row(EditBox effect, EditBox level, EditBox cost, boolean removeWhenUnpaid) {
            this.effect = effect;
            this.level = level;
            this.cost = cost;
            this.removeWhenUnpaid = removeWhenUnpaid;
        }
    }

    private final Screen parent;
    private final List<Row> rows = new ArrayList<>();
    /** Built lazily, once, from the live registry. */
    private final List<EffectOption> options = new ArrayList<>();
    /**
     * Set on the first layout pass only; later passes rebuild rows from the boxes' current text
     * instead of rereading the config.
     */
    private boolean loaded;

    /**
     * Panel and list geometry, recomputed on every layout pass from the screen size.
     */
    private int panelX, panelY, panelW, panelH;
    private int listX, listY, listW, listH;
    /**
     * At least 1, even when the list area is shorter than a row.
     */
    private int visibleRows;
    private int effectW;
    /**
     * Index of the first row shown; layoutRows clamps it to 0..rows.size() - visibleRows.
     */
    private int scrollOffset;
    /**
     * An empty status draws nothing.
     */
    private String status = "";
    private int statusColor = TEXT_GRAY;

    /** The row whose effect box is showing suggestions, or null. Only ever one is open at a time. */
    private Row suggestFor;
    /**
     * Ranked best matches, at most MAX_SUGGESTIONS, best first; empty means no dropdown.
     */
    private List<EffectOption> suggestions = List.of();
    /**
     * Index into suggestions of the highlighted entry.
     */
    private int suggestIndex;

    public EffectCostScreen(Screen parent) {
        super(Component.m_237113_("Effect Costs"));
        this.parent = parent;
    }

    /**
     * Lays out the panel and columns, then recreates rows and buttons; called again on every
     * resize.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Panel is capped at 600x400 with a margin of 14 and 12 pixels per side on smaller
        // screens. For a 640x360 screen: panelW 600, panelH 336.
        panelW = Math.min(600, this.f_96543_ - 28);
        panelH = Math.min(400, this.f_96544_ - 24);
        panelX = (this.f_96543_ - panelW) / 2;
        panelY = (this.f_96544_ - panelH) / 2;

        listX = panelX + 12;
        listW = panelW - 24;
        listY = panelY + 84;
        // 84 pixels of header above the list and 40 for the button bar below; with panelH 336 the
        // list is 212 tall, giving 212 / 30 = 7 visible rows.
        listH = panelH - 84 - 40;
        visibleRows = Math.max(1, listH / ROW_H);

        // The effect column takes whatever the fixed columns leave: with listW 576 that is 576 -
        // (36 + 40 + 72 + 74 + 16) = 338.
        effectW = listW - (GAP * 6 + LEVEL_W + COST_W + TOGGLE_W + DELETE_W);

        // The option list is built once and kept.
        if (options.isEmpty()) {
            for (ResourceLocation key : ForgeRegistries.MOB_EFFECTS.getKeys()) {
                MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(key);
                // Falls back to the key's path when the registry returns no value for a listed
                // key.
                String name = effect == null ? key.m_135815_() : effect.m_19482_().getString();
                options.add(new EffectOption(key.toString(), key.toString().toLowerCase(Locale.ROOT),
                        key.m_135815_(), name, name.toLowerCase(Locale.ROOT)));
            }
            // Sorting by id is what makes equal-ranked matches appear in id order, since match
            // keeps the order of insertion among ties.
            options.sort(Comparator.comparing(EffectOption::id));
        }

        // Rebuild keeps whatever the admin already typed, so a resize mid-edit loses nothing.
        List<String[]> typed = new ArrayList<>();
        List<Boolean> typedRemove = new ArrayList<>();
        if (!loaded) {
            loaded = true;
            // Copied before sorting so the stored config's list is left in its own order.
            List<EffectCost> saved = new ArrayList<>(MiscConfigManager.getConfig().getEffectCosts());
            // Sorted by id, then level, so an any-level rule (level 0) lands ahead of specific
            // levels of the same effect.
            saved.sort(Comparator.comparing(EffectCost::getEffectId).thenComparingInt(EffectCost::getLevel));
            for (EffectCost row : saved) {
                // An any-level rule is shown as an empty level box, which save turns back into
                // level 0.
                String level = row.isAnyLevel() ? "" : String.valueOf(row.getLevel());
                typed.add(new String[]{row.getEffectId(), level, format(row.getCePerSecond())});
                typedRemove.add(row.isRemoveWhenUnpaid());
            }
        } else {
            for (Row row : rows) {
                typed.add(new String[]{row.effect.m_94155_(), row.level.m_94155_(), row.cost.m_94155_()});
                typedRemove.add(row.removeWhenUnpaid);
            }
        }

        // Old rows are dropped, and the dropdown is closed because it may still point at one of
        // them.
        rows.clear();
        hideSuggestions();
        for (int i = 0; i < typed.size(); i++) {
            String[] t = typed.get(i);
            // Every row is recreated through addRow so its responders refer to the new boxes.
            addRow(t[0], t[1], t[2], typedRemove.get(i));
        }

        // Button bar sits 28 pixels above the panel's bottom edge; the status text shares this
        // line to the right of Save.
        int btnY = panelY + panelH - 28;
        this.m_142416_(Button.m_253074_(Component.m_237113_("+ Add Row"), b -> addEmptyRow())
                .m_252987_(panelX + 12, btnY, 80, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Save"), b -> save())
                .m_252987_(panelX + 98, btnY, 64, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> back())
                .m_252987_(panelX + panelW - 58, btnY, 46, 18).m_253136_());

        // Has to run after the rows exist, since it positions their boxes and clamps the scroll
        // offset.
        layoutRows();
    }

    /**
     * Appends a blank row, scrolls so it is the last visible one, and focuses its effect box.
     */
    private void addEmptyRow() {
        if (rows.size() >= MAX_ROWS) {
            setStatus("At most " + MAX_ROWS + " rows.", ACCENT_RED);
            return;
        }
        Row row = addRow("", "", "", true);
        // Shows the end of the list: with 10 rows and 7 visible the offset becomes 3.
        scrollOffset = Math.max(0, rows.size() - visibleRows);
        layoutRows();
        // Drop the cursor straight into the new row's effect box.
        this.m_7522_(row.effect);
    }

    /**
     * Builds one row's three boxes and wires their change listeners to clear the row's error mark.
     */
    private Row addRow(String effectId, String level, String cost, boolean removeWhenUnpaid) {
        // Effect ids may be up to 120 characters; levels 3 digits, enough for 256; costs 10
        // characters.
        EditBox effect = box(this.effectW - 8, 120, effectId);
        EditBox levelBox = box(LEVEL_W - 8, 3, level);
        EditBox costBox = box(COST_W - 8, 10, cost);
        Row row = new Row(effect, levelBox, costBox, removeWhenUnpaid);
        // Any edit clears the error mark; the dropdown is refreshed only when the change comes
        // from the focused box.
        effect.m_94151_(v -> {
            row.invalid = false;
            // Only suggest while the box has focus.
            if (effect.m_93696_()) updateSuggestions(row);
        });
        respond(levelBox, "all", row);
        respond(costBox, "CE/s", row);
        rows.add(row);
        return row;
    }

    /** Creates a borderless edit box and registers it as a widget. */
    private EditBox box(int w, int maxLength, String value) {
        // Created at 0,0 and 12 pixels tall; layoutRows moves it into its column.
        EditBox box = new EditBox(this.f_96547_, 0, 0, w, 12, Component.m_237113_(""));
        box.m_94199_(maxLength);
        box.m_94182_(false);
        box.m_94202_(TEXT_WHITE);
        box.m_94144_(value);
        this.m_142416_(box);
        return box;
    }

    /**
     * Shows the hint as suggestion text whenever the box is empty and hides it as soon as anything
     * is typed.
     */
    private static void respond(EditBox box, String hint, Row row) {
        // Covers pre-filled values, since the listener below only fires on later changes.
        box.m_94167_(box.m_94155_().isEmpty() ? hint : "");
        box.m_94151_(v -> {
            box.m_94167_(v.isEmpty() ? hint : "");
            row.invalid = false;
        });
    }

    /**
     * Places every row's boxes by its slot in the scroll window and turns off those outside it.
     */
    @SuppressWarnings("DataFlowIssue")
    private void layoutRows() {
        int maxOffset = Math.max(0, rows.size() - visibleRows);
        // Clamps the offset, so callers may push it past either end. With 10 rows and 7 visible an
        // offset of 5 becomes 3 and one of -1 becomes 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            int slot = i - scrollOffset;
            // Off-screen boxes get a negative or too-large slot; their flag is cleared so they are
            // neither drawn nor counted as open by suggestionsOpen.
            boolean shown = slot >= 0 && slot < visibleRows;
            int y = listY + slot * ROW_H;
            row.effect.f_93624_ = shown;
            row.level.f_93624_ = shown;
            row.cost.f_93624_ = shown;
            // The effect box sits high in the card to leave room for the resolved name drawn under
            // it at y + 17.
            row.effect.m_252865_(listX + 10);
            row.effect.m_253211_(y + 5);
            row.level.m_252865_(levelX() + 4);
            row.level.m_253211_(y + 9);
            row.cost.m_252865_(costX() + 4);
            row.cost.m_253211_(y + 9);
        }
        // The dropdown's position depends on its row's slot, so any relayout closes it.
        hideSuggestions();
    }

    // --- Autocomplete ----------------------------------------------------------------------------

    /** Rebuilds the dropdown for whatever the player has typed into {@code row}'s effect box. */
    private void updateSuggestions(Row row) {
        // Matching is case-insensitive and ignores surrounding spaces.
        String query = row.effect.m_94155_().trim().toLowerCase(Locale.ROOT);
        suggestFor = row;
        suggestIndex = 0;
        // An empty query shows no dropdown; refreshGhost then shows the typing hint instead.
        suggestions = query.isEmpty() ? List.of() : match(query);
        refreshGhost();
    }

    /** Keeps the ranked best six, in place, without holding a sort over the whole registry. */
    private List<EffectOption> match(String query) {
        // hits and ranks stay parallel and sorted by rank, best first; lower rank means a better
        // match.
        List<EffectOption> hits = new ArrayList<>();
        List<Integer> ranks = new ArrayList<>();
        for (EffectOption option : options) {
            // Typing an exact id empties the list, which closes the dropdown.
            if (option.idLower().equals(query)) return List.of(); // nothing left worth finishing
            // Rank 0 for a full-id prefix, 1 for a path prefix, 2 for a name prefix, 3 for a
            // substring of the id, 4 for a substring of the name, and -1 for no match.
            int rank = option.idLower().startsWith(query) ? 0
                    : option.path().startsWith(query) ? 1
                    : option.nameLower().startsWith(query) ? 2
                    : option.idLower().contains(query) ? 3
                    : option.nameLower().contains(query) ? 4 : -1;
            if (rank < 0) continue;

            int at = 0;
            while (at < ranks.size() && ranks.get(at) <= rank) at++;
            // When six entries already rank at least as well, this one can never make the list and
            // is skipped.
            if (at >= MAX_SUGGESTIONS) continue;

            hits.add(at, option);
            ranks.add(at, rank);
            // A seventh entry pushes out the worst, which is always the last.
            if (hits.size() > MAX_SUGGESTIONS) {
                hits.remove(hits.size() - 1);
                ranks.remove(ranks.size() - 1);
            }
        }
        return hits;
    }

    /**
     * Shows the rest of the selected suggestion's id as the box's grey suggestion text, or a hint
     * when the box is empty.
     */
    private void refreshGhost() {
        if (suggestFor == null) return;
        // Compared against the lowercase id, so the ghost appears only when the typed text is a
        // prefix of the full id: "minecraft:sp" gives "eed", but a bare "sp" gives nothing.
        String typed = suggestFor.effect.m_94155_();
        String ghost = "";
        if (typed.isEmpty()) {
            ghost = "type an effect, TAB completes";
        } else if (!suggestions.isEmpty()) {
            String id = suggestions.get(suggestIndex).id();
            if (id.startsWith(typed.toLowerCase(Locale.ROOT))) ghost = id.substring(typed.length());
        }
        suggestFor.effect.m_94167_(ghost);
    }

    /**
     * True only while there are matches and the owning box is both focused and on screen.
     */
    private boolean suggestionsOpen() {
        return suggestFor != null && !suggestions.isEmpty()
                && suggestFor.effect.m_93696_() && suggestFor.effect.f_93624_;
    }

    /** Commits the highlighted suggestion, then steers the cursor to the level column for the next field. */
    @SuppressWarnings("DataFlowIssue")
    private void acceptSuggestion() {
        // The row is captured first because hideSuggestions clears suggestFor.
        Row row = suggestFor;
        EffectOption option = suggestions.get(suggestIndex);
        hideSuggestions();
        // Setting the value fires the effect box's listener, which reopens the dropdown for this
        // row while it has focus; the second hide below closes it again.
        row.effect.m_94144_(option.id());
        row.effect.m_94167_("");
        hideSuggestions();
        // Moving focus to the level box lets the user go straight on to the next field.
        this.m_7522_(row.level);
    }

    private void hideSuggestions() {
        // Clears the ghost from the box that showed it, so no stale completion is left behind.
        if (suggestFor != null) suggestFor.effect.m_94167_("");
        suggestFor = null;
        suggestions = List.of();
        suggestIndex = 0;
    }

    /** Opens below its row, or above when the panel cannot hold the dropdown with the button row clear. */
    private int suggestionY() {
        // Rows are matched by identity; the row is on screen whenever the dropdown is open, so the
        // slot is valid.
        int index = rows.indexOf(suggestFor);
        int rowY = listY + (index - scrollOffset) * ROW_H;
        int below = rowY + ROW_H - 3;
        int height = suggestions.size() * SUGGESTION_H + 2;
        // Opens upward when the list would reach within 34 pixels of the panel bottom, where the
        // buttons are. Four matches need 4 * 12 + 2 = 50 pixels.
        return below + height > panelY + panelH - 34 ? rowY - height : below;
    }

    private void renderSuggestions(GuiGraphics g, int mouseX, int mouseY) {
        int x = listX + 6;
        int y = suggestionY();
        int w = effectW;
        int h = suggestions.size() * SUGGESTION_H + 2;

        // Pushed forward so the menu paints over the rows it hangs down across.
        g.m_280168_().m_85836_();
        // Drawn 400 units forward in depth between a push and a pop of the pose, so nothing else
        // rendered later is affected.
        g.m_280168_().m_252880_(0, 0, 400);
        g.m_280509_(x, y, x + w, y + h, BG_PANEL);
        border(g, x, y, w, h, BORDER_ACCENT);

        for (int i = 0; i < suggestions.size(); i++) {
            EffectOption option = suggestions.get(i);
            int ey = y + 1 + i * SUGGESTION_H;
            boolean hover = inside(mouseX, mouseY, x, ey, w, SUGGESTION_H);
            boolean selected = i == suggestIndex;
            if (selected || hover) g.m_280509_(x + 1, ey, x + w - 1, ey + SUGGESTION_H, BG_CARD_HOVER);
            // The selected entry also gets a 2 pixel bright bar on its left edge.
            if (selected) g.m_280509_(x + 1, ey, x + 3, ey + SUGGESTION_H, ACCENT_GLOW);

            // The id is the answer, the name only locates it, so the id anchors the right edge and the
            // name claims the space it left rather than clipping the id away.
            int idW = this.f_96547_.m_92895_(option.id());
            // The id is allowed at most half the width, and the name gets the rest less padding:
            // with w 338 and an id 90 wide the name has 234 pixels.
            int nameRoom = w - 14 - Math.min(idW, w / 2);
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(option.name(), nameRoom), x + 6, ey + 2,
                    selected ? ACCENT_GLOW : TEXT_WHITE, false);
            String id = this.f_96547_.m_92834_(option.id(), w / 2);
            // Right-aligned 5 pixels inside the edge using the width of the clipped id.
            g.m_280056_(this.f_96547_, id, x + w - 5 - this.f_96547_.m_92895_(id), ey + 2, TEXT_DIM, false);
        }
        g.m_280168_().m_85849_();
    }

    // --- Rendering -------------------------------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Suggestions close once their box loses focus.
        if (suggestFor != null && !suggestFor.effect.m_93696_()) hideSuggestions();

        this.m_280273_(g);

        g.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, BG_PANEL);
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + 2, ACCENT_CYAN);
        border(g, panelX, panelY, panelW, panelH, BORDER_ACCENT);

        // Blending is on only for the icon draw and switched off straight after.
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        g.m_280163_(TEX_ICON, panelX + 16, panelY + 14, 0, 0, 48, 48, 48, 48);
        RenderSystem.disableBlend();

        g.m_280056_(this.f_96547_, "EFFECT COSTS", panelX + 74, panelY + 16, ACCENT_GLOW, false);
        g.m_280056_(this.f_96547_, "CE per second while a player has the effect", panelX + 74, panelY + 30, TEXT_WHITE, false);

        // Column headings sit 12 pixels above the first row and reuse the same column x positions
        // as the boxes.
        int headerY = listY - 12;
        g.m_280056_(this.f_96547_, "EFFECT", listX + 10, headerY, TEXT_DIM, false);
        g.m_280056_(this.f_96547_, "LEVEL", levelX() + 4, headerY, TEXT_DIM, false);
        g.m_280056_(this.f_96547_, "CE / SEC", costX() + 4, headerY, TEXT_DIM, false);
        g.m_280056_(this.f_96547_, "IF UNPAID", toggleX(), headerY, TEXT_DIM, false);

        for (int i = 0; i < rows.size(); i++) {
            int slot = i - scrollOffset;
            // Only rows inside the scroll window are drawn, matching the boxes layoutRows left on.
            if (slot < 0 || slot >= visibleRows) continue;
            renderRow(g, rows.get(i), listY + slot * ROW_H, mouseX, mouseY);
        }

        if (rows.isEmpty()) {
            g.m_280056_(this.f_96547_, "No effect costs yet. Add a row below.", listX + 10, listY + 10, TEXT_DIM, false);
        }
        if (rows.size() > visibleRows) {
            renderScrollbar(g);
        }

        if (!status.isEmpty()) {
            // Status text fits between the Save button and the Back button and is clipped to that
            // width.
            int room = panelW - 168 - 64;
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(status, room), panelX + 168, panelY + panelH - 23, statusColor, false);
        }

        // Draws the registered widgets, which include the text boxes, over the card backgrounds
        // drawn above.
        super.m_88315_(g, mouseX, mouseY, partialTick);

        // Last, so it paints over the row below it as well as over the bar's buttons underneath.
        if (suggestionsOpen()) renderSuggestions(g, mouseX, mouseY);
    }

    /**
     * Draws one card with its box frames, resolved effect name, unpaid toggle and delete box; the
     * text boxes themselves are drawn as widgets.
     */
    private void renderRow(GuiGraphics g, Row row, int y, int mouseX, int mouseY) {
        boolean hover = inside(mouseX, mouseY, listX, y, listW, ROW_H - 3);
        g.m_280509_(listX, y, listX + listW, y + ROW_H - 3, hover ? BG_CARD_HOVER : BG_CARD);
        // A bright 2 pixel bar on the left marks the row save last rejected.
        if (row.invalid) g.m_280509_(listX, y, listX + 2, y + ROW_H - 3, ACCENT_GLOW);

        // The effect frame is 23 pixels tall to hold both the box and the name line under it.
        frame(g, listX + 6, y + 2, effectW, 23, row.effect.m_93696_());
        frame(g, levelX(), y + 6, LEVEL_W, 16, row.level.m_93696_());
        frame(g, costX(), y + 6, COST_W, 16, row.cost.m_93696_());

        String id = row.effect.m_94155_().trim();
        if (!id.isEmpty()) {
            MobEffect effect = resolve(id);
            // Resolved on every frame, so the label follows the text as it is typed.
            String label = effect != null ? effect.m_19482_().getString() : "unknown effect";
            g.m_280056_(this.f_96547_, this.f_96547_.m_92834_(label, effectW - 12), listX + 10,
                    y + 17, effect != null ? TEXT_GRAY : TEXT_DIM, false);
        }

        int tx = toggleX();
        boolean toggleHover = inside(mouseX, mouseY, tx, y + 6, TOGGLE_W, 16);
        g.m_280509_(tx, y + 6, tx + TOGGLE_W, y + 22, toggleHover ? BG_CARD_HOVER : BG_PANEL);
        border(g, tx, y + 6, TOGGLE_W, 16, row.removeWhenUnpaid ? ACCENT_GREEN : BORDER_DIM);
        String toggle = row.removeWhenUnpaid ? "remove it" : "drain to 0";
        g.m_280056_(this.f_96547_, toggle, tx + (TOGGLE_W - this.f_96547_.m_92895_(toggle)) / 2, y + 10,
                row.removeWhenUnpaid ? ACCENT_GREEN : TEXT_GRAY, false);

        int dx = deleteX();
        boolean deleteHover = inside(mouseX, mouseY, dx, y + 6, DELETE_W, 16);
        border(g, dx, y + 6, DELETE_W, 16, deleteHover ? ACCENT_GLOW : BORDER_DIM);
        g.m_280056_(this.f_96547_, "x", dx + (DELETE_W - this.f_96547_.m_92895_("x")) / 2, y + 10,
                deleteHover ? ACCENT_GLOW : TEXT_DIM, false);
    }

    private void renderScrollbar(GuiGraphics g) {
        int sbX = panelX + panelW - 7;
        g.m_280509_(sbX, listY, sbX + 3, listY + listH, BORDER_DIM);
        // The thumb is proportional to the visible share but at least 10 pixels: with 10 rows, 7
        // visible and a list 212 tall it is 148.
        int thumbH = Math.max(10, (int) (listH * ((float) visibleRows / rows.size())));
        // Maps the offset to 0..1 over the scrollable range; the max(1) guards the division when
        // every row fits.
        float ratio = (float) scrollOffset / Math.max(1, rows.size() - visibleRows);
        int thumbY = listY + (int) ((listH - thumbH) * ratio);
        g.m_280509_(sbX, thumbY, sbX + 3, thumbY + thumbH, ACCENT_CYAN);
    }

    // --- Input -----------------------------------------------------------------------------------

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A click on a dropdown entry picks it and accepts it at once.
        if (suggestionsOpen()) {
            int x = listX + 6;
            int y = suggestionY();
            for (int i = 0; i < suggestions.size(); i++) {
                if (inside((int) mouseX, (int) mouseY, x, y + 1 + i * SUGGESTION_H, effectW, SUGGESTION_H)) {
                    suggestIndex = i;
                    acceptSuggestion();
                    return true;
                }
            }
            // Anywhere else the click should still do what it aimed at. Falling through closes the
            // menu and focuses whatever was hit, where a swallowed click would have to be repeated.
        }

        // Toggle and delete hits are tested here because they are drawn, not widgets; only visible
        // rows can be hit.
        for (int i = 0; i < rows.size(); i++) {
            int slot = i - scrollOffset;
            if (slot < 0 || slot >= visibleRows) continue;
            int y = listY + slot * ROW_H;
            Row row = rows.get(i);

            if (inside((int) mouseX, (int) mouseY, toggleX(), y + 6, TOGGLE_W, 16)) {
                row.removeWhenUnpaid = !row.removeWhenUnpaid;
                return true;
            }
            if (inside((int) mouseX, (int) mouseY, deleteX(), y + 6, DELETE_W, 16)) {
                // Drop the widgets too, so they are no longer drawn or focusable.
                this.m_169411_(row.effect);
                this.m_169411_(row.level);
                this.m_169411_(row.cost);
                // Returning right after the removal keeps the loop from continuing over shifted
                // indexes; layoutRows clamps the offset to the shorter list.
                rows.remove(i);
                layoutRows();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (suggestionsOpen()) {
            // The wheel walks the dropdown while it is open, so the row list never scrolls out from
            // under the menu.
            moveSuggestion(delta > 0 ? -1 : 1);
            return true;
        }
        // One row per wheel notch whatever the delta size; layoutRows clamps the result.
        scrollOffset -= (int) Math.signum(delta);
        layoutRows();
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // While the menu is open it takes Escape, Enter, Tab and the up and down arrows.
        if (suggestionsOpen()) {
            // Any other key falls through, so typing continues into the focused box.
            switch (keyCode) {
                case GLFW.GLFW_KEY_ESCAPE -> {
                    hideSuggestions();
                    return true;
                }
                case GLFW.GLFW_KEY_DOWN -> {
                    moveSuggestion(1);
                    return true;
                }
                case GLFW.GLFW_KEY_UP -> {
                    moveSuggestion(-1);
                    return true;
                }
                case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_TAB, GLFW.GLFW_KEY_KP_ENTER -> {
                    acceptSuggestion();
                    return true;
                }
                default -> { }
            }
        }
        // With the dropdown closed, Escape leaves for the parent screen and Enter saves, even
        // while a text box has focus, because both are handled before the focused box sees them.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            back();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            save();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void moveSuggestion(int step) {
        // Wraps around at both ends: from index 0 a step of -1 with four entries goes to 3. Only
        // called while the dropdown is open, so the size is never 0.
        suggestIndex = Math.floorMod(suggestIndex + step, suggestions.size());
        refreshGhost();
    }

    // --- Save ------------------------------------------------------------------------------------

    private void save() {
        List<EffectCost> costs = new ArrayList<>();
        Set<String> seen = new HashSet<>();

        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            String id = row.effect.m_94155_().trim();
            String levelText = row.level.m_94155_().trim();
            String costText = row.cost.m_94155_().trim();

            // Rows with neither an effect nor a cost are skipped.
            if (id.isEmpty() && costText.isEmpty()) continue;

            // The row has an effect or a cost here; with an id that does not resolve it stops on
            // this row.
            MobEffect effect = resolve(id);
            if (effect == null) {
                fail(row, i, "Unknown effect '" + id + "'.");
                return;
            }
            // Stores the registry's own id, so "speed" and "minecraft:speed" become the same rule
            // and the duplicate check below sees them as one.
            String canonical = ForgeRegistries.MOB_EFFECTS.getKey(effect).toString();

            int level;
            if (levelText.isEmpty()) {
                // Level 0 means the rule applies at every level.
                level = 0;
            } else {
                try {
                    level = Integer.parseInt(levelText);
                } catch (NumberFormatException e) {
                    // Non-numeric text becomes -1 so it fails the same range check as 0 or 300.
                    level = -1;
                }
                if (level < 1 || level > 256) {
                    fail(row, i, "Level for " + canonical + " must be 1 to 256, or empty for every level.");
                    return;
                }
            }

            String which = level == 0 ? "every level" : "level " + level;
            // The key pairs id and level, so "minecraft:speed@0" and "minecraft:speed@2" are
            // different rules, while a second any-level row for the same effect is rejected.
            if (!seen.add(canonical + "@" + level)) {
                fail(row, i, canonical + " " + which + " is listed twice.");
                return;
            }

            double cost;
            try {
                cost = Double.parseDouble(costText);
            } catch (NumberFormatException e) {
                cost = -1;
            }
            // The negated comparison also rejects NaN, since NaN >= 0 is false; infinity is
            // rejected separately.
            if (!(cost >= 0) || Double.isInfinite(cost)) {
                fail(row, i, "CE / sec for " + canonical + " must be a number of 0 or more.");
                return;
            }

            costs.add(new EffectCost(canonical, level, cost, row.removeWhenUnpaid));
        }

        // The whole config is copied and only its effect costs replaced, so every other setting
        // travels unchanged in the same packet.
        MiscConfig config = MiscConfigManager.getConfig().copy();
        config.setEffectCosts(costs);

        // One packet carries the whole config.
        JsonObject root = new JsonObject();
        root.add("misc", config.toJson());
        String json = new Gson().toJson(root);

        // Applied on this client first, then sent to the server as the same JSON string.
        MiscConfigManager.replaceConfigFromJson(json);
        LanraVanMain.NETWORK.sendToServer(new SaveMiscConfigPacket(json));
        setStatus("Saved " + costs.size() + (costs.size() == 1 ? " row." : " rows."), ACCENT_GREEN);
    }

    /**
     * Marks the row, scrolls it to the top of the window if it is off screen, and shows the
     * message as the status.
     */
    private void fail(Row row, int index, String message) {
        row.invalid = true;
        if (index < scrollOffset || index >= scrollOffset + visibleRows) {
            scrollOffset = index;
            layoutRows();
        }
        setStatus(message, ACCENT_GLOW);
    }

    /** Accepts both {@code minecraft:speed} and a bare {@code speed}. */
    private static MobEffect resolve(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id.trim().toLowerCase(Locale.ROOT));
        return key == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(key);
    }

    private static String format(double v) {
        // Whole numbers print without a decimal part: 2.0 shows as "2", while 0.5 stays "0.5".
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /**
     * Column x positions chain from the effect column's right edge, each one GAP after the
     * previous column's width.
     */
    private int levelX() {
        return listX + 6 + effectW + GAP;
    }

    private int costX() {
        return levelX() + LEVEL_W + GAP;
    }

    private int toggleX() {
        return costX() + COST_W + GAP;
    }

    private int deleteX() {
        return toggleX() + TOGGLE_W + GAP;
    }

    private void setStatus(String message, int color) {
        status = message;
        statusColor = color;
    }

    private void back() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    private void frame(GuiGraphics g, int x, int y, int w, int h, boolean focused) {
        g.m_280509_(x, y, x + w, y + h, BG_PANEL);
        border(g, x, y, w, h, focused ? BORDER_ACCENT : BORDER_DIM);
    }

    /**
     * Four one-pixel strips drawn inside the given rectangle, so a border never enlarges it.
     */
    private static void border(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    private static boolean inside(int mx, int my, int x, int y, int w, int h) {
        // Half-open bounds: the right and bottom edges themselves are outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
