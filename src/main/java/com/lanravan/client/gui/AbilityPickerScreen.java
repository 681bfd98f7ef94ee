/*
 * Lists every ability from the configured and default CTs in a searchable, scrollable panel and
 * copies a clicked one into targetCT. buildAbilityList fills allAbilities, search edits rebuild
 * filteredAbilities, and each pass of m_88315_ records hoveredIndex, which m_6375_ then uses to
 * pick the clicked entry. The copy gets a skill ID built from the target's technique number and a
 * free select index. For non-override targets the CT is then stored through CTConfigManager and
 * sent to the server as JSON; for override targets only its ability IDs are normalized.
 */
package com.lanravan.client.gui;

import com.lanravan.LanraVanMain;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;
import com.lanravan.data.CTRegistry;
import com.lanravan.data.SlotAllocator;
import com.lanravan.network.SaveCTPacket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-only screen; m_7379_ passes the stored parent screen to the Minecraft instance's
 * m_91152_.
 */
@OnlyIn(Dist.CLIENT)
public class AbilityPickerScreen extends Screen {

    // === Colors ===
    private static final int BG_DARK          = 0xFF0A0A12;
    private static final int BG_PANEL         = 0xFF12121E;
    private static final int BG_CARD          = 0xFF1A1A2E;
    private static final int BG_CARD_HOVER    = 0xFF252540;
    private static final int BG_INPUT         = 0xFF0E0E1A;
    private static final int ACCENT_PURPLE    = 0xFF7B2FBE;
    private static final int ACCENT_GLOW      = 0xFF9333EA;
    private static final int ACCENT_GREEN     = 0xFF22C55E;
    private static final int ACCENT_ORANGE    = 0xFFF59E0B;
    private static final int ACCENT_CYAN      = 0xFF06B6D4;
    private static final int TEXT_WHITE        = 0xFFE8E8F0;
    private static final int TEXT_GRAY        = 0xFF8888AA;
    private static final int TEXT_DIM         = 0xFF555570;
    private static final int BORDER_DIM       = 0xFF2A2A40;
    private static final int BORDER_ACCENT    = 0xFF4A3070;

    private final Screen parent;
    /**
     * Receives the copied abilities; clicks mutate this object in place.
     */
    private final CTData targetCT;
    /**
     * When true, a click skips the config save and the SaveCTPacket and only calls
     * normalizeOverrideAbilityIds.
     */
    private final boolean isPlayerOverride;

    private EditBox searchBox;
    /**
     * Rebuilt by each m_7856_ call; holds every configured ability plus defaults whose skill IDs
     * were not already seen.
     */
    private List<AbilityEntry> allAbilities;
    /**
     * Same order as allAbilities; scrollOffset and hoveredIndex are indices into this list, not
     * into allAbilities.
     */
    private List<AbilityEntry> filteredAbilities;
    /**
     * Index of the first visible row, kept within 0..size-maxVisible by the drag and wheel
     * handlers and reset to 0 by applyFilter.
     */
    private int scrollOffset = 0;
    /**
     * -1 when no row is under the cursor; recomputed on every draw pass.
     */
    private int hoveredIndex = -1;
    private boolean draggingScrollbar = false;

    private int panelX, panelY, panelW, panelH;
    private int listY, listH;
    /**
     * With a 360-pixel panel, listH is 360-58-30 = 272, so 272/22 gives 12 visible rows.
     */
    private static final int ITEM_HEIGHT = 22;
    private String statusMessage = "";
    /**
     * Counted down once per draw pass, so messages last 60 or 40 frames.
     */
    private int statusTimer = 0;

    public AbilityPickerScreen(Screen parent, CTData targetCT) {
        this(parent, targetCT, false);
    }

    public AbilityPickerScreen(Screen parent, CTData targetCT, boolean isPlayerOverride) {
        super(Component.m_237113_("Add Ability"));
        this.parent = parent;
        this.targetCT = targetCT;
        this.isPlayerOverride = isPlayerOverride;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centers a panel up to 440x360 with a margin; on an 854-wide screen panelW is 440 and
        // panelX is (854-440)/2 = 207.
        panelW = Math.min(440, this.f_96543_ - 30);
        panelH = Math.min(this.f_96544_ - 20, 360);
        panelX = (this.f_96543_ - panelW) / 2;
        panelY = (this.f_96544_ - panelH) / 2;

        // Placed inside the input frame that m_88315_ draws at panelY+33..panelY+53.
        searchBox = new EditBox(this.f_96547_, panelX + 12, panelY + 36, panelW - 24, 14, Component.m_237113_(""));
        searchBox.m_94199_(50);
        searchBox.m_94182_(false);
        searchBox.m_94202_(TEXT_WHITE);
        // Every text change goes through onSearchChanged, so the list refilters on each keystroke.
        searchBox.m_94151_(this::onSearchChanged);
        searchBox.m_94167_("Search abilities...");
        this.m_142416_(searchBox);

        listY = panelY + 58;
        // 58 pixels above hold title, subtitle and search box; 30 below are kept for the count and
        // status line.
        listH = panelH - 58 - 30;

        // A new EditBox starts empty, so rebuilding here also resets filteredAbilities to the full
        // list.
        buildAbilityList();
    }

    private void buildAbilityList() {
        allAbilities = new ArrayList<>();
        // Collect ALL abilities from ALL CTs across ALL mods
        Set<Integer> seenSkillIds = new HashSet<>();
        for (CTData ct : CTConfigManager.getAll()) {
            for (AbilityData ab : ct.getAbilities()) {
                allAbilities.add(new AbilityEntry(ab, ct));
                seenSkillIds.add(ab.getSkillId());
            }
        }
        // Also include abilities from ALL hardcoded defaults
        for (CTData defCt : CTRegistry.getAllDefaults()) {
            // A default ability is shown under the configured CT with the same ID when one exists,
            // so the source name and tag follow the current config.
            CTData activeCt = CTConfigManager.get(defCt.getCtId());
            for (AbilityData ab : defCt.getAbilities()) {
                // A default is skipped if its skill ID appears anywhere already, even under a
                // different CT.
                if (!seenSkillIds.contains(ab.getSkillId())) {
                    allAbilities.add(new AbilityEntry(ab, activeCt != null ? activeCt : defCt));
                    seenSkillIds.add(ab.getSkillId());
                }
            }
        }
        filteredAbilities = new ArrayList<>(allAbilities);
    }

    private void onSearchChanged(String text) {
        // The placeholder is cleared while text is present and restored when the box becomes
        // empty.
        if (searchBox != null) searchBox.m_94167_(text.isEmpty() ? "Search abilities..." : "");
        applyFilter();
    }

    private void applyFilter() {
        // Locale.ROOT keeps the lower-casing independent of the system locale.
        String search = searchBox != null ? searchBox.m_94155_().toLowerCase(Locale.ROOT) : "";
        filteredAbilities = new ArrayList<>();
        for (AbilityEntry entry : allAbilities) {
            String name = entry.ability.getDisplayName().toLowerCase(Locale.ROOT);
            // An entry stays if the search is empty or matches its display name, source CT name or
            // mod tag; "alm" keeps every JujutsuAlm entry.
            if (!search.isEmpty() && !name.contains(search) &&
                !entry.sourceCT.getName().toLowerCase(Locale.ROOT).contains(search) &&
                !getModSourceTag(entry.sourceCT).toLowerCase(Locale.ROOT).contains(search)) continue;
            filteredAbilities.add(entry);
        }
        // Without this reset a shorter filtered list could be left scrolled past its end.
        scrollOffset = 0;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // === Background ===
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, BG_DARK);
        // Three-line fade on the top and bottom edges: alpha 20, 14 and 8 over the purple RGB.
        for (int i = 0; i < 3; i++) {
            int a = 20 - i * 6;
            int c = (a << 24) | 0x7B2FBE;
            g.m_280509_(0, i, this.f_96543_, i + 1, c);
            g.m_280509_(0, this.f_96544_ - i - 1, this.f_96543_, this.f_96544_ - i, c);
        }

        // === Main panel ===
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, BG_PANEL);
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + 2, ACCENT_GREEN);
        renderBorder(g, panelX, panelY, panelW, panelH, BORDER_DIM);

        // Title
        String title = "Add Ability to " + targetCT.getName();
        // "Add Ability to " is 15 characters, so a title over 40 means a name over 25, and the
        // 20-character cut stays in range.
        if (title.length() > 40) title = "Add Ability to " + targetCT.getName().substring(0, 20) + "...";
        int tw = this.f_96547_.m_92895_(title);
        g.m_280056_(this.f_96547_, title, panelX + (panelW - tw) / 2, panelY + 8, ACCENT_GLOW, false);

        // Subtitle hint
        String sub = "Click an ability to add it. ESC to cancel.";
        int sw = this.f_96547_.m_92895_(sub);
        g.m_280056_(this.f_96547_, sub, panelX + (panelW - sw) / 2, panelY + 20, TEXT_DIM, false);

        // Search box background
        g.m_280509_(panelX + 10, panelY + 33, panelX + panelW - 10, panelY + 53, BG_INPUT);
        renderBorder(g, panelX + 10, panelY + 33, panelW - 20, 20, BORDER_DIM);

        // === Ability list ===
        hoveredIndex = -1;
        int maxVisible = listH / ITEM_HEIGHT;
        String lastSourceName = "";

        // With 15 entries, offset 10 and 12 rows, this draws min(12, 5) = 5 rows.
        for (int i = 0; i < Math.min(maxVisible, filteredAbilities.size() - scrollOffset); i++) {
            int idx = scrollOffset + i;
            if (idx >= filteredAbilities.size()) break;
            AbilityEntry entry = filteredAbilities.get(idx);
            int iy = listY + i * ITEM_HEIGHT;

            // The horizontal test includes both edges; the vertical test is half-open so adjacent
            // rows never both match.
            boolean hov = mouseX >= panelX + 10 && mouseX <= panelX + panelW - 10
                       && mouseY >= iy && mouseY < iy + ITEM_HEIGHT;
            if (hov) hoveredIndex = idx;

            int bgColor = hov ? BG_CARD_HOVER : BG_CARD;
            g.m_280509_(panelX + 10, iy, panelX + panelW - 10, iy + ITEM_HEIGHT - 2, bgColor);

            // Source CT + mod tag
            String srcName = entry.sourceCT.getName();
            String modTag = getModSourceTag(entry.sourceCT);
            int modColor = getModSourceColor(modTag);

            // A stripe marks the first row of each run of the same source name; two CTs with equal
            // names merge into one run.
            if (!srcName.equals(lastSourceName)) {
                int dotX = panelX + 10;
                g.m_280509_(dotX, iy, dotX + 3, iy + ITEM_HEIGHT - 2, modColor);
            }
            lastSourceName = entry.sourceCT.getName();

            String srcLabel = entry.sourceCT.getName();
            // Names over 12 characters become their first 10 plus "..", 12 in total.
            if (srcLabel.length() > 12) srcLabel = srcLabel.substring(0, 10) + "..";
            String modTagDisplay = " (" + getModSourceShort(modTag) + ")";
            g.m_280056_(this.f_96547_, srcLabel, panelX + 16, iy + 2, TEXT_DIM, false);
            g.m_280056_(this.f_96547_, modTagDisplay, panelX + 16 + this.f_96547_.m_92895_(srcLabel), iy + 2, modColor, false);

            // Ability name
            g.m_280056_(this.f_96547_, entry.ability.getDisplayName(), panelX + 16, iy + 10, hov ? TEXT_WHITE : TEXT_GRAY, false);

            // Cost + ability ID
            String info = "AID:" + entry.ability.getAbilityId() + "  Cost:" + String.format("%.0f", entry.ability.getCost());
            int iw = this.f_96547_.m_92895_(info);
            g.m_280056_(this.f_96547_, info, panelX + panelW - 14 - iw, iy + 6, TEXT_DIM, false);
        }

        // Scrollbar
        if (filteredAbilities.size() > maxVisible) {
            int sbx = panelX + panelW - 7;
            g.m_280509_(sbx, listY, sbx + 3, listY + listH, BORDER_DIM);
            // With 48 entries, 12 rows and listH 272: thumbH = 272*0.25 = 68, and offset 18 of 36
            // puts the thumb at listY + 204*0.5 = listY+102.
            float ratio = (float) maxVisible / filteredAbilities.size();
            int thumbH = Math.max(8, (int) (listH * ratio));
            float scrollRatio = (float) scrollOffset / Math.max(1, filteredAbilities.size() - maxVisible);
            int thumbY = listY + (int) ((listH - thumbH) * scrollRatio);
            g.m_280509_(sbx, thumbY, sbx + 3, thumbY + thumbH, ACCENT_PURPLE);
        }

        // Count display
        String countStr = filteredAbilities.size() + " / " + allAbilities.size() + " Abilities";
        int cw = this.f_96547_.m_92895_(countStr);
        g.m_280056_(this.f_96547_, countStr, panelX + panelW - 10 - cw, panelY + panelH - 22, TEXT_DIM, false);

        // Status message
        if (statusTimer > 0) {
            statusTimer--;
            g.m_280056_(this.f_96547_, statusMessage, panelX + 14, panelY + panelH - 22, ACCENT_GREEN, false);
        }

        // Called last so the search box widget is drawn over the panel.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int maxVisible = listH / ITEM_HEIGHT;
            // Check scrollbar
            if (filteredAbilities.size() > maxVisible) {
                int sbx = panelX + panelW - 7;
                // The hit zone widens the 3-pixel track by 2 pixels on each side.
                if (mouseX >= sbx - 2 && mouseX <= sbx + 5 && mouseY >= listY && mouseY < listY + listH) {
                    draggingScrollbar = true;
                    updateScrollFromMouse(mouseY);
                    return true;
                }
            }
        }
        // Click to select
        if (button == 0 && hoveredIndex >= 0 && hoveredIndex < filteredAbilities.size()) {
            AbilityEntry entry = filteredAbilities.get(hoveredIndex);
            // Clone the ability
            AbilityData clone = AbilityData.fromJson(entry.ability.toJson());
            // Foreign-ability info should track where the ORIGINAL moveset came from.
            int sourceCtTech = entry.sourceCT.getTechniqueNumber();
            // An ability that is already foreign keeps its recorded origin; otherwise its current
            // CT and select index become the origin.
            int sourceAbilityTech = entry.ability.isForeignAbility() ? entry.ability.getSourceTechniqueNumber() : sourceCtTech;
            int sourceSelectIndex = entry.ability.isForeignAbility()
                ? entry.ability.getSourceSelectIndex()
                : entry.ability.getSelectIndex(sourceCtTech);
            int targetTechnique = targetCT.getTechniqueNumber();
            int desiredSelect = entry.ability.getSelectIndex(sourceCtTech);
            int finalSelect = desiredSelect;

            boolean targetHasDesiredSelect = false;
            for (AbilityData existingAb : targetCT.getAbilities()) {
                if (existingAb.getSelectIndex(targetTechnique) == desiredSelect) {
                    targetHasDesiredSelect = true;
                    break;
                }
            }

            // A taken select index, or one above 21, sends the search to
            // findNextAvailableSelectIndex.
            if (targetHasDesiredSelect || desiredSelect > 21) {
                finalSelect = findNextAvailableSelectIndex(targetCT);
            }
            if (finalSelect < 0) {
                statusMessage = "No free ability slots left";
                statusTimer = 60;
                return true;
            }

            // Technique 7 with select 5 yields skill ID 705.
            clone.setSkillId(targetTechnique * 100 + finalSelect);
            clone.setAbilityId(0);
            // A copy that lands on its own origin slot in the same technique is marked non-foreign
            // with -1 in both fields.
            if (sourceAbilityTech == targetTechnique && finalSelect == sourceSelectIndex) {
                clone.setSourceTechniqueNumber(-1);
                clone.setSourceSelectIndex(-1);
            } else {
                clone.setSourceTechniqueNumber(sourceAbilityTech);
                clone.setSourceSelectIndex(sourceSelectIndex);
            }
            // Select indices 0..2 require the base attack system to be enabled.
            if (finalSelect >= 0 && finalSelect <= 2) {
                targetCT.setBaseAttacksEnabled(true);
            }
            // Added before saving so the stored config and the packet's JSON both contain the
            // copy.
            targetCT.addAbility(clone);
            if (!isPlayerOverride) {
                CTConfigManager.update(targetCT);
                CTConfigManager.save();
                LanraVanMain.NETWORK.sendToServer(new SaveCTPacket(targetCT.toJson().toString()));
            } else {
                CTConfigManager.normalizeOverrideAbilityIds(targetCT);
            }
            // Read back from the clone so the message shows the select index its new skill ID
            // yields.
            int newSelect = clone.getSelectIndex(targetTechnique);
            statusMessage = "Added: " + clone.getDisplayName() + " (Select:" + newSelect + ")";
            statusTimer = 40;
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Vanilla indices come first; a negative result from SlotAllocator leads m_6375_ to report no
     * free slots.
     */
    private int findNextAvailableSelectIndex(CTData ct) {
        // Vanilla slots first, then fall back to the slot allocator.
        int vanillaSelect = findNextVanillaSelectIndex(ct);
        if (vanillaSelect >= 0) return vanillaSelect;
        return SlotAllocator.allocate(ct.getTechniqueNumber());
    }

    private int findNextVanillaSelectIndex(CTData ct) {
        // Custom and JujutsuAlm CTs get no vanilla index, so the allocator alone decides for them.
        if (ct.isCustomCategory() || ct.isJujutsuAlmCategory()) {
            return -1;
        }
        int techniqueNumber = ct.getTechniqueNumber();
        Set<Integer> used = new HashSet<>();
        for (AbilityData ability : ct.getAbilities()) {
            used.add(ability.getSelectIndex(techniqueNumber));
        }
        // Free vanilla select indices are searched in 3..19.
        for (int select = 3; select <= 19; select++) {
            if (!used.contains(select)) return select;
        }
        return -1;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingScrollbar && button == 0) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (draggingScrollbar && button == 0) { draggingScrollbar = false; return true; }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Maps the cursor's place along the track to an offset; with maxScroll 36, three-quarters down
     * gives round(27) = 27.
     */
    private void updateScrollFromMouse(double mouseY) {
        int maxVisible = listH / ITEM_HEIGHT;
        int maxScroll = Math.max(0, filteredAbilities.size() - maxVisible);
        float ratio = (float)(mouseY - listY) / listH;
        // Clamped so dragging above or below the track pins the list at its first or last page.
        ratio = Math.max(0, Math.min(1, ratio));
        scrollOffset = Math.round(ratio * maxScroll);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int maxVisible = listH / ITEM_HEIGHT;
        int maxScroll = Math.max(0, filteredAbilities.size() - maxVisible);
        // A positive delta lowers the offset, and the result is clamped to 0..maxScroll.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int)delta));
        return true;
    }

    @Override
    public void m_7379_() { Minecraft.m_91087_().m_91152_(parent); }

    @Override
    public boolean m_7043_() { return false; }

    // === Helpers ===

    private static String getModSourceTag(CTData ct) {
        if (ct.isJjskCategory()) return "JJSK";
        if (ct.isJujutsuAlmCategory()) return "JujutsuAlm";
        if (ct.isCustomCategory()) return "Custom";
        return "JujutsuCraft";
    }

    private static int getModSourceColor(String tag) {
        return switch (tag) {
            case "JJSK" -> ACCENT_CYAN;
            case "JujutsuAlm" -> ACCENT_ORANGE;
            case "Custom" -> ACCENT_GREEN;
            // JujutsuCraft and any other tag fall back to the purple value.
            default -> 0xFF7B2FBE;
        };
    }

    private static String getModSourceShort(String tag) {
        return switch (tag) {
            case "JujutsuCraft" -> "JJC";
            case "JJSK" -> "JJSK";
            case "JujutsuAlm" -> "Alm";
            // "Custom" and unknown tags are shown unchanged.
            default -> tag;
        };
    }

    /**
     * Four 1-pixel edges drawn inside the w-by-h box.
     */
    private void renderBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * For defaults, sourceCT may be the configured CT rather than the default that holds the
     * ability.
     */
    private static class AbilityEntry {
        final AbilityData ability;
        final CTData sourceCT;
        AbilityEntry(AbilityData ability, CTData sourceCT) {
            this.ability = ability;
            this.sourceCT = sourceCT;
        }
    }
}
