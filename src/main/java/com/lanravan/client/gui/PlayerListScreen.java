/*
 * Admin screen that lists player profiles from a static cache filled by setPlayerList, lets the
 * user filter them by name and scroll through them, and on a click sends a
 * RequestPlayerCTEditPacket carrying that profile's UUID string to the server. Each m_7856_ call
 * copies the static cache into allProfiles, so a list set while the screen is open only shows
 * after the next m_7856_. Drawing, click hit testing and scrolling share the panel and card-area
 * geometry computed in m_7856_ and scrollOffset, which indexes filteredProfiles. Card positions
 * are recomputed in each place as cardAreaY plus row times CARD_HEIGHT plus CARD_GAP.
 */
package com.lanravan.client.gui;

import com.lanravan.LanraVanMain;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;
import com.lanravan.data.PlayerOverrideManager;
import com.lanravan.data.PlayerProfile;
import com.lanravan.data.SorcererRank;
import com.lanravan.network.RequestPlayerCTEditPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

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
 * Player CT Editor for Admins.
 * Lists all players (online and offline).
 * Clicking a player requests the CT edit data for that player from the server.
 */
@OnlyIn(Dist.CLIENT)
public class PlayerListScreen extends Screen {

    private static final int BG_DARK = 0xFF0A0A12;
    private static final int BG_PANEL = 0xFF12121E;
    private static final int BG_CARD = 0xFF1A1A2E;
    private static final int BG_CARD_HOVER = 0xFF252540;
    private static final int ACCENT_PURPLE = 0xFF7B2FBE;
    private static final int ACCENT_GLOW = 0xFF9333EA;
    private static final int ACCENT_GREEN = 0xFF22C55E;
    private static final int ACCENT_ORANGE = 0xFFF59E0B;
    private static final int TEXT_WHITE = 0xFFE8E8F0;
    private static final int TEXT_GRAY = 0xFF8888AA;
    private static final int TEXT_DIM = 0xFF555570;
    private static final int BORDER_DIM = 0xFF2A2A40;
    private static final int BORDER_ACCENT = 0xFF4A3070;

    /**
     * Shared by all instances and replaced as a whole by setPlayerList; an instance reads it only
     * by copying it when m_7856_ runs.
     */
    private static List<PlayerProfile> serverPlayerList = new ArrayList<>();

    /**
     * Snapshot taken at m_7856_; filteredProfiles below holds the subset matching the search text,
     * and it is what scrollOffset and the card rows index.
     */
    private List<PlayerProfile> allProfiles;
    private List<PlayerProfile> filteredProfiles;

    private EditBox searchBox;
    /**
     * Index of the first filtered profile drawn. The wheel and drag handlers keep it between 0 and
     * size minus maxVisibleCards, and every filter change resets it to 0.
     */
    private int scrollOffset = 0;
    private int hoveredIndex = -1;
    /**
     * Set when a button-0 press lands on the scrollbar strip and cleared on the button-0 release;
     * while it is true, drag events move scrollOffset.
     */
    private boolean draggingScrollbar = false;

    private int panelX, panelY, panelW, panelH;
    private int cardAreaY, cardAreaH;
    private int maxVisibleCards;
    /**
     * Each card row takes CARD_HEIGHT plus CARD_GAP, a 47-pixel stride.
     */
    private static final int CARD_HEIGHT = 44;
    private static final int CARD_GAP = 3;

    private final Screen parent;

    /**
     * Leaves parent null, so closing falls back to the superclass behaviour.
     */
    public PlayerListScreen() {
        this(null);
    }

    public PlayerListScreen(Screen parent) {
        super(Component.m_237113_("Player CT Editor"));
        this.parent = parent;
    }

    /**
     * Goes back to the screen given at construction when there is one, otherwise defers to the
     * superclass; the Close button also calls this.
     */
    @Override
    public void m_7379_() {
        if (parent != null) {
            this.f_96541_.m_91152_(parent);
        } else {
            super.m_7379_();
        }
    }

    /**
     * Replaces the cached player list.
     * @param json  Serialized profile data
     */
    public static void setPlayerList(String json) {
        // Swaps in a new list reference instead of changing the old one, so an open screen keeps
        // its own copies until it is initialised again.
        serverPlayerList = PlayerOverrideManager.deserializeProfiles(json);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Copying means later setPlayerList calls cannot change this screen's list mid-session;
        // filtering starts out showing everyone.
        allProfiles = new ArrayList<>(serverPlayerList);
        filteredProfiles = new ArrayList<>(allProfiles);

        // The panel is at most 400 wide and 340 tall, shrinks to keep 20-pixel side margins and
        // 15-pixel vertical margins on small windows, and is centred. Example: a 320 by 240 window
        // gives panelW 280, panelH 210, panelX 20, panelY 15.
        panelW = Math.min(400, this.f_96543_ - 40);
        panelH = Math.min(this.f_96544_ - 30, 340);
        panelX = (this.f_96543_ - panelW) / 2;
        panelY = (this.f_96544_ - panelH) / 2;

        searchBox = new EditBox(this.f_96547_,
                panelX + 12, panelY + 38,
                panelW - 24, 16,
                Component.m_237113_("Search..."));
        searchBox.m_94199_(40);
        searchBox.m_94182_(false);
        searchBox.m_94202_(TEXT_WHITE);
        searchBox.m_94151_(this::onSearchChanged);
        searchBox.m_94167_("Search players...");
        this.m_142416_(searchBox);

        // Cards start 64 pixels below the panel top, under the title and search box, and 32 pixels
        // are left at the bottom for the Close button and counter. maxVisibleCards is the number
        // of whole 47-pixel rows that fit; for example, panelH 210 gives cardAreaH 114 and 2 rows.
        cardAreaY = panelY + 64;
        cardAreaH = panelH - 64 - 32;
        maxVisibleCards = cardAreaH / (CARD_HEIGHT + CARD_GAP);

        // The Close button is 46 wide and sits 10 pixels in from the panel's right edge; the
        // counter text in the render method is right-aligned just left of it.
        int btnY = panelY + panelH - 24;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Close"), btn -> m_7379_())
                .m_252987_(panelX + panelW - 56, btnY, 46, 18).m_253136_());
    }

    private void onSearchChanged(String text) {
        // Passes the hint string only while the text is empty and an empty string otherwise, then
        // refilters.
        searchBox.m_94167_(text.isEmpty() ? "Search players..." : "");
        applyFilter();
    }

    private void applyFilter() {
        // Matches a case-insensitive substring of the name using Locale.ROOT; an empty query, or a
        // search box not yet built, keeps every profile. The scroll resets so the offset cannot
        // point past a shorter list.
        String q = searchBox != null ? searchBox.m_94155_().toLowerCase(Locale.ROOT) : "";
        filteredProfiles = allProfiles.stream()
                .filter(p -> q.isEmpty() || p.getName().toLowerCase(Locale.ROOT).contains(q))
                .collect(Collectors.toList());
        scrollOffset = 0;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws back to front: screen background, edge glow, panel, texts, search background,
        // cards, scrollbar and counter, then the superclass last so the registered widgets draw on
        // top.
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, BG_DARK);
        renderCursedEnergyBg(graphics);

        graphics.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, BG_PANEL);
        graphics.m_280509_(panelX, panelY, panelX + panelW, panelY + 2, ACCENT_PURPLE);
        renderBorder(graphics, panelX, panelY, panelW, panelH, BORDER_DIM);

        // Title
        String title = "PLAYER CT EDITOR";
        graphics.m_280056_(this.f_96547_, title,
                panelX + (panelW - this.f_96547_.m_92895_(title)) / 2,
                panelY + 8, ACCENT_GLOW, false);

        // Subtitle
        String sub = "Credit: Kestrel Vane";
        graphics.m_280056_(this.f_96547_, sub,
                panelX + (panelW - this.f_96547_.m_92895_(sub)) / 2,
                panelY + 18, TEXT_DIM, false);

        // Search box background
        graphics.m_280509_(panelX + 10, panelY + 34, panelX + panelW - 10, panelY + 58, BG_CARD);
        renderBorder(graphics, panelX + 10, panelY + 34, panelW - 20, 24, BORDER_DIM);

        hoveredIndex = -1;
        // The smaller of row capacity and the profiles left after scrollOffset; for example, 10
        // profiles, offset 8 and capacity 2 give 2. A zero or negative value draws no cards.
        int visible = Math.min(maxVisibleCards, filteredProfiles.size() - scrollOffset);
        for (int i = 0; i < visible; i++) {
            int idx = scrollOffset + i;
            if (idx >= filteredProfiles.size()) break;
            int cardY = cardAreaY + i * (CARD_HEIGHT + CARD_GAP);
            // The horizontal test includes both inset edges. The vertical test stops at the card
            // bottom, so a pointer in the gap between cards hovers nothing.
            boolean hovered = mouseX >= panelX + 10 && mouseX <= panelX + panelW - 10
                           && mouseY >= cardY && mouseY < cardY + CARD_HEIGHT;
            if (hovered) hoveredIndex = idx;
            renderPlayerCard(graphics, filteredProfiles.get(idx), panelX + 10, cardY, panelW - 20, hovered, mouseX, mouseY);
        }

        // Drawn only when the list overflows the rows, which also keeps the scrollbar's total
        // above zero and its ratio below 1.
        if (filteredProfiles.size() > maxVisibleCards) {
            renderScrollbar(graphics);
        }

        // Player count
        String counter = filteredProfiles.size() + " / " + allProfiles.size() + " Players";
        graphics.m_280056_(this.f_96547_, counter,
                panelX + panelW - 62 - this.f_96547_.m_92895_(counter),
                panelY + panelH - 22, TEXT_DIM, false);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderPlayerCard(GuiGraphics graphics, PlayerProfile profile,
                                   int x, int y, int w, boolean hovered, int mouseX, int mouseY) {
        int bg = hovered ? BG_CARD_HOVER : BG_CARD;
        graphics.m_280509_(x, y, x + w, y + CARD_HEIGHT, bg);
        renderBorder(graphics, x, y, w, CARD_HEIGHT, hovered ? ACCENT_PURPLE : BORDER_DIM);

        // Online status stripe
        int stripe = profile.isOnline() ? ACCENT_GREEN : TEXT_DIM;
        graphics.m_280509_(x, y, x + 3, y + CARD_HEIGHT, stripe);

        // Player face via ResourceLocation (skin cache)
        UUID uuid = tryUuid(profile.getUuid());
        ResourceLocation skin = PlayerHeadCache.getSkin(uuid, profile.getName());
        int headSize = 24;
        int headX = x + 8;
        // Centres the 24-pixel head vertically: (44 - 24) / 2 puts it 10 pixels below the card
        // top.
        int headY = y + (CARD_HEIGHT - headSize) / 2;
        PlayerFaceRenderer.m_280354_(graphics, skin, headX, headY, headSize);

        // Player name
        int textX = x + headSize + 16;
        graphics.m_280056_(this.f_96547_, profile.getName(), textX, y + 6, TEXT_WHITE, false);

        // Online / offline badge
        String badge = profile.isOnline() ? "ONLINE" : "OFFLINE";
        int badgeColor = profile.isOnline() ? ACCENT_GREEN : TEXT_DIM;
        graphics.m_280056_(this.f_96547_, badge, textX, y + 18, badgeColor, false);

        // Current CT (right-aligned)
        if (profile.getTechnique() != 0) {
            CTData ct = CTConfigManager.getCtByTechniqueNumber(profile.getTechnique());
            String ctName = ct != null ? ct.getName() : "CT=" + profile.getTechnique();
            int ctW = this.f_96547_.m_92895_(ctName);
            graphics.m_280056_(this.f_96547_, ctName, x + w - ctW - 8, y + 6, TEXT_GRAY, false);
        }

        // Grade from player level
        SorcererRank rank = SorcererRank.fromPlayerLevel(profile.getLevel());
        String gradeStr = rank.getDisplayName();
        int gradeW = this.f_96547_.m_92895_(gradeStr);
        graphics.m_280056_(this.f_96547_, gradeStr, x + w - gradeW - 8, y + 18, ACCENT_ORANGE, false);
    }

    /**
     * Any exception from parsing, such as a null or malformed string, yields null instead of
     * propagating.
     */
    private static UUID tryUuid(String s) {
        try { return UUID.fromString(s); } catch (Exception e) { return null; }
    }

    /**
     * The thumb height is the visible fraction of the track, with a minimum of 10 pixels, and the
     * thumb top moves along the remaining track in proportion to scrollOffset over the largest
     * offset. Example: 10 profiles, 2 visible and a 114 track give thumbH 22, and offset 4 of 8
     * puts the thumb 46 pixels down.
     */
    private void renderScrollbar(GuiGraphics graphics) {
        int sbX = panelX + panelW - 5;
        int sbY = cardAreaY;
        int sbH = cardAreaH;
        graphics.m_280509_(sbX, sbY, sbX + 3, sbY + sbH, BORDER_DIM);
        int total = filteredProfiles.size();
        int visible = maxVisibleCards;
        float ratio = (float) visible / total;
        int thumbH = Math.max(10, (int)(sbH * ratio));
        float scrollRatio = (float) scrollOffset / Math.max(1, total - visible);
        int thumbY = sbY + (int)((sbH - thumbH) * scrollRatio);
        graphics.m_280509_(sbX, thumbY, sbX + 3, thumbY + thumbH, ACCENT_PURPLE);
    }

    /**
     * Draws three 1-pixel purple lines along the top and bottom edges, with alpha 20, 14 and 8
     * going inward from the edge.
     */
    private void renderCursedEnergyBg(GuiGraphics graphics) {
        for (int i = 0; i < 3; i++) {
            int alpha = 20 - i * 6;
            int color = (alpha << 24) | 0x7B2FBE;
            graphics.m_280509_(0, i, this.f_96543_, i + 1, color);
            graphics.m_280509_(0, this.f_96544_ - i - 1, this.f_96543_, this.f_96544_ - i, color);
        }
    }

    /**
     * Four 1-pixel lines lie inside the given rectangle, so the border covers the outer pixels of
     * any fill drawn at the same bounds.
     */
    private void renderBorder(GuiGraphics graphics, int x, int y, int w, int h, int color) {
        graphics.m_280509_(x, y, x + w, y + 1, color);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, color);
        graphics.m_280509_(x, y, x + 1, y + h, color);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * For button 0, the scrollbar strip, widened 2 pixels on each side, is checked first, and only
     * when the list overflows; a hit starts a drag and jumps the scroll to the pointer. Otherwise
     * the visible cards are hit-tested with the same bounds the render method uses, and a hit
     * sends the edit request. Everything else, including other buttons, goes to the superclass.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (filteredProfiles.size() > maxVisibleCards) {
                int sbX = panelX + panelW - 5;
                if (mouseX >= sbX - 2 && mouseX <= sbX + 5 && mouseY >= cardAreaY && mouseY < cardAreaY + cardAreaH) {
                    draggingScrollbar = true;
                    updateScrollFromMouse(mouseY);
                    return true;
                }
            }
            int visible = Math.min(maxVisibleCards, filteredProfiles.size() - scrollOffset);
            for (int i = 0; i < visible; i++) {
                int idx = scrollOffset + i;
                if (idx >= filteredProfiles.size()) break;
                int cardY = cardAreaY + i * (CARD_HEIGHT + CARD_GAP);
                if (mouseX >= panelX + 10 && mouseX <= panelX + panelW - 10
                    && mouseY >= cardY && mouseY < cardY + CARD_HEIGHT) {
                    openPlayerEditor(filteredProfiles.get(idx));
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag events move the scroll only after a scrollbar press began a drag.
        if (draggingScrollbar && button == 0) { updateScrollFromMouse(mouseY); return true; }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (draggingScrollbar && button == 0) { draggingScrollbar = false; return true; }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Maps the pointer's position over the card area, clamped to 0..1, onto 0..maxScroll and
     * rounds. Example: maxScroll 8 and a pointer 57 pixels into a 114 area give relY 0.5 and
     * offset 4.
     */
    private void updateScrollFromMouse(double mouseY) {
        int maxScroll = Math.max(0, filteredProfiles.size() - maxVisibleCards);
        float relY = (float)(mouseY - cardAreaY) / cardAreaH;
        relY = Math.max(0, Math.min(1, relY));
        scrollOffset = Math.round(relY * maxScroll);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The delta is truncated to int, so a delta of 1 scrolls up one card and deltas with
        // magnitude below 1 do nothing. The result is clamped to 0..maxScroll, and the event is
        // always reported as handled.
        int maxScroll = Math.max(0, filteredProfiles.size() - maxVisibleCards);
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) delta));
        return true;
    }

    @Override
    public boolean m_7043_() { return false; }

    /**
     * Only sends the request with the profile's UUID string; this method changes no local state.
     */
    private void openPlayerEditor(PlayerProfile profile) {
        LanraVanMain.NETWORK.sendToServer(new RequestPlayerCTEditPacket(profile.getUuid()));
    }
}
