/*
 * Draws a scrollable panel of nine settings cards, each holding one or two numeric text boxes
 * filled from the stored MiscConfig, and saves the edited values back. Setup creates all thirteen
 * boxes at the origin. Every frame, the render pass recomputes each card's position from
 * scrollOffset, moves the boxes onto their cards, hides boxes whose card lies outside the content
 * band, and then draws cards, boxes, scrollbar, buttons and the status line. The mouse, wheel,
 * drag and key handlers only change scrollOffset or call save or close, and the next frame shows
 * the result. Saving parses and range-checks every box, builds a MiscConfig that keeps the stored
 * effect costs, applies the JSON locally and sends the same JSON to the server.
 */
package com.lanravan.client.gui;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanravan.LanraVanMain;
import com.lanravan.data.MiscConfig;
import com.lanravan.data.MiscConfigManager;
import com.lanravan.network.SaveMiscConfigPacket;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import java.util.Locale;

/**
 * Client-only screen. All layout state is per instance and is rebuilt by the setup override, which
 * can run again on the same instance and then replaces every box.
 */
@OnlyIn(Dist.CLIENT)
public class MiscScreen extends Screen {

    /**
     * Colours are ARGB with an opaque FF alpha. The panel and card helpers lower the alpha with
     * masks such as 0x40FFFFFF to get translucent strokes.
     */
    private static final int BG_DARK = 0xFF08081A;
    private static final int BG_PANEL = 0xFF10102A;
    private static final int BG_CARD = 0xFF161640;
    private static final int BG_CARD_HOVER = 0xFF1E1E52;
    private static final int BG_INPUT = 0xFF0C0C20;
    private static final int ACCENT_PURPLE = 0xFF7B2FBE;
    private static final int ACCENT_GLOW = 0xFF9333EA;
    private static final int ACCENT_BLUE = 0xFF3B82F6;
    private static final int ACCENT_CYAN = 0xFF06B6D4;
    private static final int ACCENT_GREEN = 0xFF22C55E;
    private static final int ACCENT_RED = 0xFFEF4444;
    private static final int ACCENT_LIGHT_RED = 0xFFFF6B7A;
    private static final int ACCENT_ORANGE = 0xFFF59E0B;
    private static final int TEXT_WHITE = 0xFFE8E8F0;
    private static final int TEXT_GRAY = 0xFF8888AA;
    private static final int TEXT_DIM = 0xFF555570;
    private static final int BORDER_DIM = 0xFF2A2A50;
    private static final int BORDER_ACCENT = 0xFF4A3080;

    // Textures
    private static final ResourceLocation TEX_BLACK_FLASH     = new ResourceLocation("lanravan", "textures/gui/black_flash.png");
    /**
     * renderIcon passes ICON_SIZE as both the drawn size and the texture size for each of these.
     */
    private static final ResourceLocation TEX_SIX_EYES        = new ResourceLocation("lanravan", "textures/gui/six_eyes.png");
    private static final ResourceLocation TEX_SUKUNA_FINGER   = new ResourceLocation("lanravan", "textures/gui/sukuna_finger.png");
    private static final ResourceLocation TEX_MAHORAGA_WHEEL  = new ResourceLocation("lanravan", "textures/gui/mahoraga_wheel.png");
    private static final ResourceLocation TEX_SIMPLE_DOMAIN   = new ResourceLocation("lanravan", "textures/gui/simpledomain.png");
    private static final ResourceLocation TEX_DOMAIN_AMP      = new ResourceLocation("lanravan", "textures/gui/domainamp.png");
    private static final ResourceLocation TEX_DOMAIN          = new ResourceLocation("lanravan", "textures/gui/domain.png");
    private static final ResourceLocation TEX_RCT             = new ResourceLocation("lanravan", "textures/gui/rct.png");
    private static final ResourceLocation TEX_FIST            = new ResourceLocation("lanravan", "textures/gui/fist.png");

    /**
     * Icons are centred vertically on their card: (58 - 32) / 2 = 13 px down on a short card and
     * (74 - 32) / 2 = 21 px on a tall one. Card text starts at x + 6 + 32 + 8 = x + 46.
     */
    private static final int ICON_SIZE = 32;

    // Layout constants
    private int panelX, panelY, panelW, panelH;
    /**
     * Short cards hold one input and tall cards hold two. The order of short and tall heights in
     * the render pass must add up to contentHeight, or the last card is cut off or followed by
     * empty scroll space.
     */
    private static final int CARD_HEIGHT = 58;
    private static final int CARD_HEIGHT_TALL = 74;
    private static final int CARD_GAP = 6;
    private static final int CARD_MARGIN = 10;
    /**
     * The 42 px above the content band hold the title (panelY + 10) and subtitle (panelY + 24).
     * The 32 px below it hold the buttons, which start 26 px above the panel bottom, and the
     * status line.
     */
    private static final int CONTENT_TOP_OFFSET = 42;
    private static final int CONTENT_BOTTOM_OFFSET = 32;

    // EditBoxes
    private EditBox blackFlashChanceBox;
    private EditBox sixEyesReductionBox;
    private EditBox sukunaCePerFingerBox;
    private EditBox sukunaCostMultiplierBox;
    private EditBox mahoragaAdaptReductionBox;

    private EditBox simpleDomainActivationCostBox;
    private EditBox simpleDomainDurationBox;
    private EditBox domainAmpActivationCostBox;
    private EditBox domainAmpActiveCostBox;

    private EditBox domainExpansionActiveCostBox;

    private EditBox rctCostBox;
    private EditBox rctFatigueRateBox;

    private EditBox standardAbilityCeBox;

    /**
     * An empty message is never drawn. The message is also hidden once the current time passes
     * statusFadeTime.
     */
    private String statusMessage = "";
    private int statusColor = TEXT_DIM;
    /**
     * Epoch milliseconds until which statusMessage is shown. It starts at 0, so nothing shows
     * until showStatus runs.
     */
    private long statusFadeTime = 0;
    /**
     * -1 means no card is hovered. Values 0 to 8 are card indexes in drawing order. The render
     * pass resets and recomputes this every frame before any card reads it.
     */
    private int hoveredCard = -1;

    /**
     * Pixels the card column is shifted up. It is kept between 0 and maxScroll() by the render
     * pass, the wheel handler and updateScrollFromMouse.
     */
    private int scrollOffset = 0;
    /**
     * Total height of the card column. Setup fixes it at 634, the sum of the nine card heights and
     * eight gaps.
     */
    private int contentHeight = 0;
    /**
     * Set when a left press lands on the scrollbar track. Cleared only by a left release, so drag
     * events keep scrolling even after the pointer leaves the track.
     */
    private boolean draggingScrollbar = false;

    /**
     * May be null, and then closing falls back to the base Screen behaviour.
     */
    private final Screen parent;

    public MiscScreen() {
        this(null);
    }

    /**
     * The title component is built from a fixed literal. The visible heading is drawn separately
     * by renderTitle.
     */
    public MiscScreen(Screen parent) {
        super(Component.m_237113_("Misc Settings"));
        this.parent = parent;
    }

    /**
     * If a parent screen was given, closing hands the client back to it so the user returns there.
     * Without a parent, the base close behaviour runs.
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
        // Each run reads the currently stored config, so values typed but not saved are replaced
        // by stored ones whenever setup runs again.
        super.m_7856_();
        MiscConfig cfg = MiscConfigManager.getConfig();

        // Example: a 1000x600 window gives panelW 380, panelH 310, panelX 310 and panelY 145. A
        // 300 px wide window shrinks panelW to 260, keeping a 20 px margin each side.
        panelW = Math.min(380, this.f_96543_ - 40);
        panelH = Math.min(310, this.f_96544_ - 30);
        panelX = (this.f_96543_ - panelW) / 2;
        panelY = (this.f_96544_ - panelH) / 2;

        // This width must match the inputW literal in the render pass, which uses it to place
        // every box.
        int inputW = 60;

        // Boxes start at (0, 0). Their real position is set every frame in the render pass from
        // the card offsets and scrollOffset.
        blackFlashChanceBox = createInput(0, 0, inputW, formatValue(cfg.getBlackFlashBaseChance()));
        sixEyesReductionBox = createInput(0, 0, inputW, formatValue(cfg.getSixEyesCeReductionBase()));
        sukunaCePerFingerBox = createInput(0, 0, inputW, formatValue(cfg.getSukunaFingerCePerFinger()));
        sukunaCostMultiplierBox = createInput(0, 0, inputW, formatValue(cfg.getSukunaFingerCostMultiplier()));
        mahoragaAdaptReductionBox = createInput(0, 0, inputW, formatValue(cfg.getMahoragaAdaptationDamageReduction()));
        simpleDomainActivationCostBox = createInput(0, 0, inputW, formatValue(cfg.getSimpleDomainActivationCost()));
        simpleDomainDurationBox = createInput(0, 0, inputW, formatValue(cfg.getSimpleDomainDuration()));
        domainAmpActivationCostBox = createInput(0, 0, inputW, formatValue(cfg.getDomainAmplificationActivationCost()));
        domainAmpActiveCostBox = createInput(0, 0, inputW, formatValue(cfg.getDomainAmplificationActiveCost()));
        domainExpansionActiveCostBox = createInput(0, 0, inputW, formatValue(cfg.getDomainExpansionActiveCost()));
        rctCostBox = createInput(0, 0, inputW, formatValue(cfg.getReverseCursedTechniqueCost()));
        rctFatigueRateBox = createInput(0, 0, inputW, formatValue(cfg.getReverseCursedTechniqueFatigueRate()));
        standardAbilityCeBox = createInput(0, 0, inputW, formatValue(cfg.getStandardAbilityCePerTick()));
        // 634 = 5 short cards x 58 + 4 tall cards x 74 + 8 gaps x 6. It must change whenever a
        // card is added or resized.
        contentHeight = 634;
    }

    /**
     * Each box is 14 px tall and limited to 10 characters. Its framing comes from
     * renderInputFrame, which draws a background and border 2 px around it. The box is handed to
     * the base Screen for input, but this class draws it itself through renderInputs because the
     * render override never calls the base render.
     */
    private EditBox createInput(int x, int y, int w, String value) {
        EditBox box = new EditBox(this.f_96547_, x, y, w, 14, Component.m_237113_(""));
        box.m_94199_(10);
        box.m_94182_(false);
        box.m_94202_(TEXT_WHITE);
        box.m_94144_(value);
        this.m_142416_(box);
        return box;
    }

    /**
     * Whole numbers below one million print without decimals, for example 1000.0 becomes "1000".
     * Other values print with four decimals and lose trailing zeros and a bare point, so 0.2
     * becomes "0.2000" and then "0.2", and 2500000.0 becomes "2500000.0000", then "2500000.", then
     * "2500000". Locale.ROOT keeps the point as the decimal separator.
     */
    private static String formatValue(double value) {
        if (value == Math.floor(value) && value < 1_000_000) {
            return String.valueOf((int) value);
        }
        String formatted = String.format(Locale.ROOT, "%.4f", value);
        formatted = formatted.replaceAll("0+$", "");
        if (formatted.endsWith(".")) formatted = formatted.substring(0, formatted.length() - 1);
        return formatted;
    }

    /**
     * Example with panelY 145 and panelH 310: the band starts at y 187 and is 310 - 42 - 32 = 236
     * tall, so maxScroll is 634 - 236 = 398. When the band is taller than the content, maxScroll
     * is 0 and no scrollbar appears.
     */
    private int contentAreaY() { return panelY + CONTENT_TOP_OFFSET; }
    private int contentAreaH() { return panelH - CONTENT_TOP_OFFSET - CONTENT_BOTTOM_OFFSET; }
    private int maxScroll() { return Math.max(0, contentHeight - contentAreaH()); }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderPanel(graphics, panelX, panelY, panelW, panelH);
        renderTitle(graphics);

        // The offset is clamped again here because setup can run with a taller panel, which lowers
        // maxScroll below an offset kept from before.
        scrollOffset = Math.max(0, Math.min(maxScroll(), scrollOffset));

        int areaY = contentAreaY();
        int areaH = contentAreaH();
        int cardX = panelX + CARD_MARGIN;
        // cardW leaves 8 px on the right beside the margin, so the scrollbar at panelX + panelW -
        // 6 does not overlap the cards.
        int cardW = panelW - CARD_MARGIN * 2 - 8;

        int inputW = 60;
        // inputX = panelX + panelW - 86. With a 380 px panel, the box spans 294 to 354 relative to
        // the panel and its frame reaches 356, inside the card's right edge at 362.
        int inputX = panelX + panelW - CARD_MARGIN - 8 - inputW - 8;

        // Offsets inside the scrolled column are 0, 64, 128, 208, 272, 352, 432, 496 and 576. Each
        // adds the previous card's height plus the 6 px gap, and the last card ends at 634.
        int card1Y_scroll = 0;
        int card2Y_scroll = card1Y_scroll + CARD_HEIGHT + CARD_GAP;
        int card3Y_scroll = card2Y_scroll + CARD_HEIGHT + CARD_GAP;
        int card4Y_scroll = card3Y_scroll + CARD_HEIGHT_TALL + CARD_GAP;
        int card5Y_scroll = card4Y_scroll + CARD_HEIGHT + CARD_GAP;
        int card6Y_scroll = card5Y_scroll + CARD_HEIGHT_TALL + CARD_GAP;
        int card7Y_scroll = card6Y_scroll + CARD_HEIGHT_TALL + CARD_GAP;
        int card8Y_scroll = card7Y_scroll + CARD_HEIGHT + CARD_GAP;
        int card9Y_scroll = card8Y_scroll + CARD_HEIGHT_TALL + CARD_GAP;

        // Screen y = band top + column offset - scrollOffset. Example: at scroll 100, card 3 sits
        // 28 px below the band top.
        int card1Y = areaY + card1Y_scroll - scrollOffset;
        int card2Y = areaY + card2Y_scroll - scrollOffset;
        int card3Y = areaY + card3Y_scroll - scrollOffset;
        int card4Y = areaY + card4Y_scroll - scrollOffset;
        int card5Y = areaY + card5Y_scroll - scrollOffset;
        int card6Y = areaY + card6Y_scroll - scrollOffset;
        int card7Y = areaY + card7Y_scroll - scrollOffset;
        int card8Y = areaY + card8Y_scroll - scrollOffset;
        int card9Y = areaY + card9Y_scroll - scrollOffset;

        // Single-input cards put the box 20 px down, matching a label at +22. Two-input cards use
        // +14 and +36 to match labels at +16 and +38, so each label sits 2 px below its box top.
        blackFlashChanceBox.m_264152_(inputX, card1Y + 20);
        sixEyesReductionBox.m_264152_(inputX, card2Y + 20);
        sukunaCePerFingerBox.m_264152_(inputX, card3Y + 14);
        sukunaCostMultiplierBox.m_264152_(inputX, card3Y + 36);
        mahoragaAdaptReductionBox.m_264152_(inputX, card4Y + 20);
        simpleDomainActivationCostBox.m_264152_(inputX, card5Y + 14);
        simpleDomainDurationBox.m_264152_(inputX, card5Y + 36);
        domainAmpActivationCostBox.m_264152_(inputX, card6Y + 14);
        domainAmpActiveCostBox.m_264152_(inputX, card6Y + 36);
        domainExpansionActiveCostBox.m_264152_(inputX, card7Y + 20);
        rctCostBox.m_264152_(inputX, card8Y + 14);
        rctFatigueRateBox.m_264152_(inputX, card8Y + 36);
        standardAbilityCeBox.m_264152_(inputX, card9Y + 20);

        // Hiding boxes whose card is fully outside the band stops them from being drawn or clicked
        // outside the panel. Both boxes on a tall card follow that card's visibility.
        blackFlashChanceBox.f_93624_ = isCardVisible(card1Y, CARD_HEIGHT, areaY, areaH);
        sixEyesReductionBox.f_93624_ = isCardVisible(card2Y, CARD_HEIGHT, areaY, areaH);
        sukunaCePerFingerBox.f_93624_ = isCardVisible(card3Y, CARD_HEIGHT_TALL, areaY, areaH);
        sukunaCostMultiplierBox.f_93624_ = isCardVisible(card3Y, CARD_HEIGHT_TALL, areaY, areaH);
        mahoragaAdaptReductionBox.f_93624_ = isCardVisible(card4Y, CARD_HEIGHT, areaY, areaH);
        simpleDomainActivationCostBox.f_93624_ = isCardVisible(card5Y, CARD_HEIGHT_TALL, areaY, areaH);
        simpleDomainDurationBox.f_93624_ = isCardVisible(card5Y, CARD_HEIGHT_TALL, areaY, areaH);
        domainAmpActivationCostBox.f_93624_ = isCardVisible(card6Y, CARD_HEIGHT_TALL, areaY, areaH);
        domainAmpActiveCostBox.f_93624_ = isCardVisible(card6Y, CARD_HEIGHT_TALL, areaY, areaH);
        domainExpansionActiveCostBox.f_93624_ = isCardVisible(card7Y, CARD_HEIGHT, areaY, areaH);
        rctCostBox.f_93624_ = isCardVisible(card8Y, CARD_HEIGHT_TALL, areaY, areaH);
        rctFatigueRateBox.f_93624_ = isCardVisible(card8Y, CARD_HEIGHT_TALL, areaY, areaH);
        standardAbilityCeBox.f_93624_ = isCardVisible(card9Y, CARD_HEIGHT, areaY, areaH);

        // Hover is only tested while the pointer is inside the band, so a card scrolled under the
        // title or buttons never highlights. Cards do not overlap, so at most one test matches.
        hoveredCard = -1;
        if (mouseY >= areaY && mouseY < areaY + areaH) {
            if (isInside(mouseX, mouseY, cardX, card1Y, cardW, CARD_HEIGHT)) hoveredCard = 0;
            else if (isInside(mouseX, mouseY, cardX, card2Y, cardW, CARD_HEIGHT)) hoveredCard = 1;
            else if (isInside(mouseX, mouseY, cardX, card3Y, cardW, CARD_HEIGHT_TALL)) hoveredCard = 2;
            else if (isInside(mouseX, mouseY, cardX, card4Y, cardW, CARD_HEIGHT)) hoveredCard = 3;
            else if (isInside(mouseX, mouseY, cardX, card5Y, cardW, CARD_HEIGHT_TALL)) hoveredCard = 4;
            else if (isInside(mouseX, mouseY, cardX, card6Y, cardW, CARD_HEIGHT_TALL)) hoveredCard = 5;
            else if (isInside(mouseX, mouseY, cardX, card7Y, cardW, CARD_HEIGHT)) hoveredCard = 6;
            else if (isInside(mouseX, mouseY, cardX, card8Y, cardW, CARD_HEIGHT_TALL)) hoveredCard = 7;
            else if (isInside(mouseX, mouseY, cardX, card9Y, cardW, CARD_HEIGHT)) hoveredCard = 8;
        }

        // The card drawing is bracketed between a call that takes the content band's rectangle and
        // the matching closing call after renderInputs, so partly scrolled cards are confined to
        // the band.
        graphics.m_280588_(panelX, areaY, panelX + panelW, areaY + areaH);

        renderBlackFlashCard(graphics, cardX, card1Y, cardW, mouseX, mouseY);
        renderSixEyesCard(graphics, cardX, card2Y, cardW, mouseX, mouseY);
        renderSukunaFingerCard(graphics, cardX, card3Y, cardW, mouseX, mouseY);
        renderMahoragaWheelCard(graphics, cardX, card4Y, cardW, mouseX, mouseY);
        renderSimpleDomainCard(graphics, cardX, card5Y, cardW, mouseX, mouseY);
        renderDomainAmpCard(graphics, cardX, card6Y, cardW, mouseX, mouseY);
        renderDomainExpansionCard(graphics, cardX, card7Y, cardW, mouseX, mouseY);
        renderRctCard(graphics, cardX, card8Y, cardW, mouseX, mouseY);
        renderStandardAbilityCard(graphics, cardX, card9Y, cardW, mouseX, mouseY);

        // Boxes are drawn after all card backgrounds so they appear on top of the frames drawn by
        // the card methods.
        renderInputs(graphics, mouseX, mouseY, partialTick);

        graphics.m_280618_();

        // The scrollbar is drawn outside the bracketed card drawing.
        if (maxScroll() > 0) {
            renderScrollbar(graphics);
        }

        renderBottomBar(graphics, mouseX, mouseY);

        // The status text is centred 14 px above the panel bottom, below the buttons, which end 8
        // px above it.
        if (!statusMessage.isEmpty() && System.currentTimeMillis() < statusFadeTime) {
            int msgW = this.f_96547_.m_92895_(statusMessage);
            graphics.m_280056_(this.f_96547_, statusMessage, panelX + (panelW - msgW) / 2, panelY + panelH - 14, statusColor, false);
        }
    }

    /** Check if a card is at least partially visible in the content area */
    private static boolean isCardVisible(int cardY, int cardH, int areaY, int areaH) {
        // Partial overlap counts as visible. Example: a 58 px card at y 150 with the band starting
        // at 187 overlaps, because 150 + 58 = 208 > 187.
        return cardY + cardH > areaY && cardY < areaY + areaH;
    }

    /**
     * The mx and my parameters are not read here. Hover comes from hoveredCard, which the render
     * pass has already set.
     */
    private void renderBlackFlashCard(GuiGraphics graphics, int x, int y, int w, int mx, int my) {
        boolean hovered = hoveredCard == 0;
        renderCardBackground(graphics, x, y, w, CARD_HEIGHT, hovered, ACCENT_RED);

        renderIcon(graphics, TEX_BLACK_FLASH, x + 6, y + (CARD_HEIGHT - ICON_SIZE) / 2);

        int textX = x + 6 + ICON_SIZE + 8;
        graphics.m_280056_(this.f_96547_, "BLACK FLASH", textX, y + 6, ACCENT_RED, false);

        graphics.m_280056_(this.f_96547_, "Base Roll Chance:", textX, y + 22, TEXT_GRAY, false);

        // This inline frame draws the same shape as renderInputFrame: 2 px padding around the 14
        // px box, giving an 18 px tall frame, with a glow border while the box is focused.
        int inputX = blackFlashChanceBox.m_252754_() - 2;
        int inputY = blackFlashChanceBox.m_252907_() - 2;
        graphics.m_280509_(inputX, inputY, inputX + blackFlashChanceBox.m_5711_() + 4, inputY + 18, BG_INPUT);
        renderBorder(graphics, inputX, inputY, blackFlashChanceBox.m_5711_() + 4, 18,
                blackFlashChanceBox.m_93696_() ? ACCENT_GLOW : BORDER_DIM);

        // Unparseable text falls back to 0.2, the same fallback saveConfig uses, so the preview
        // line never fails on bad input.
        double reduction = parseDoubleSafe(blackFlashChanceBox.m_94155_(), 0.2);
        String desc = String.format("%.2f%% per roll  |  Default: 0.20%%", reduction);
        graphics.m_280056_(this.f_96547_, desc, textX, y + 40, TEXT_DIM, false);
    }

    private void renderSixEyesCard(GuiGraphics graphics, int x, int y, int w, int mx, int my) {
        boolean hovered = hoveredCard == 1;
        renderCardBackground(graphics, x, y, w, CARD_HEIGHT, hovered, ACCENT_CYAN);

        renderIcon(graphics, TEX_SIX_EYES, x + 6, y + (CARD_HEIGHT - ICON_SIZE) / 2);

        int textX = x + 6 + ICON_SIZE + 8;
        graphics.m_280056_(this.f_96547_, "SIX EYES", textX, y + 6, ACCENT_CYAN, false);

        graphics.m_280056_(this.f_96547_, "CE Cost Multiplier:", textX, y + 22, TEXT_GRAY, false);

        int inputX = sixEyesReductionBox.m_252754_() - 2;
        int inputY = sixEyesReductionBox.m_252907_() - 2;
        graphics.m_280509_(inputX, inputY, inputX + sixEyesReductionBox.m_5711_() + 4, inputY + 18, BG_INPUT);
        renderBorder(graphics, inputX, inputY, sixEyesReductionBox.m_5711_() + 4, 18,
                sixEyesReductionBox.m_93696_() ? ACCENT_GLOW : BORDER_DIM);

        double val = parseDoubleSafe(sixEyesReductionBox.m_94155_(), 0.1);
        // The box holds a multiplier, and the preview shows the saving. Example: 0.1 gives
        // round((1 - 0.1) x 100) = 90, shown as "= 90% reduction". A value of 1.5 would show -50.
        int reductionPct = (int) Math.round((1.0 - val) * 100);
        String desc = String.format("= %d%% reduction  |  Default: 0.10", reductionPct);
        graphics.m_280056_(this.f_96547_, desc, textX, y + 40, TEXT_DIM, false);
    }

    private void renderSukunaFingerCard(GuiGraphics graphics, int x, int y, int w, int mx, int my) {
        boolean hovered = hoveredCard == 2;
        int cardH = CARD_HEIGHT_TALL;
        renderCardBackground(graphics, x, y, w, cardH, hovered, ACCENT_PURPLE);

        renderIcon(graphics, TEX_SUKUNA_FINGER, x + 6, y + (cardH - ICON_SIZE) / 2);

        int textX = x + 6 + ICON_SIZE + 8;
        graphics.m_280056_(this.f_96547_, "SUKUNA FINGER", textX, y + 4, ACCENT_PURPLE, false);

        graphics.m_280056_(this.f_96547_, "CE Per Finger:", textX, y + 16, TEXT_GRAY, false);
        int input1X = sukunaCePerFingerBox.m_252754_() - 2;
        int input1Y = sukunaCePerFingerBox.m_252907_() - 2;
        graphics.m_280509_(input1X, input1Y, input1X + sukunaCePerFingerBox.m_5711_() + 4, input1Y + 18, BG_INPUT);
        renderBorder(graphics, input1X, input1Y, sukunaCePerFingerBox.m_5711_() + 4, 18,
                sukunaCePerFingerBox.m_93696_() ? ACCENT_GLOW : BORDER_DIM);

        graphics.m_280056_(this.f_96547_, "CE Cost Multiplier:", textX, y + 38, TEXT_GRAY, false);
        int input2X = sukunaCostMultiplierBox.m_252754_() - 2;
        int input2Y = sukunaCostMultiplierBox.m_252907_() - 2;
        graphics.m_280509_(input2X, input2Y, input2X + sukunaCostMultiplierBox.m_5711_() + 4, input2Y + 18, BG_INPUT);
        renderBorder(graphics, input2X, input2Y, sukunaCostMultiplierBox.m_5711_() + 4, 18,
                sukunaCostMultiplierBox.m_93696_() ? ACCENT_GLOW : BORDER_DIM);

        // This hint is fixed text and does not reflect what is typed in either box.
        String desc = "Default: 1000 CE, 0.50x cost";
        graphics.m_280056_(this.f_96547_, desc, textX, y + 56, TEXT_DIM, false);
    }

    private void renderMahoragaWheelCard(GuiGraphics graphics, int x, int y, int w, int mx, int my) {
        boolean hovered = hoveredCard == 3;
        renderCardBackground(graphics, x, y, w, CARD_HEIGHT, hovered, ACCENT_ORANGE);

        renderIcon(graphics, TEX_MAHORAGA_WHEEL, x + 6, y + (CARD_HEIGHT - ICON_SIZE) / 2);

        int textX = x + 6 + ICON_SIZE + 8;
        graphics.m_280056_(this.f_96547_, "MAHORAGA WHEEL", textX, y + 6, ACCENT_ORANGE, false);

        graphics.m_280056_(this.f_96547_, "Adaptation Block %:", textX, y + 22, TEXT_GRAY, false);

        int inputX = mahoragaAdaptReductionBox.m_252754_() - 2;
        int inputY = mahoragaAdaptReductionBox.m_252907_() - 2;
        graphics.m_280509_(inputX, inputY, inputX + mahoragaAdaptReductionBox.m_5711_() + 4, inputY + 18, BG_INPUT);
        renderBorder(graphics, inputX, inputY, mahoragaAdaptReductionBox.m_5711_() + 4, 18,
                mahoragaAdaptReductionBox.m_93696_() ? ACCENT_GLOW : BORDER_DIM);

        // The typed value is shown rounded to a whole percent, so 87.6 appears as "Blocks 88%".
        double val = parseDoubleSafe(mahoragaAdaptReductionBox.m_94155_(), 100.0);
        String desc = String.format("Blocks %.0f%% of dmg when adapted  |  Default: 100", val);
        graphics.m_280056_(this.f_96547_, desc, textX, y + 40, TEXT_DIM, false);
    }

    private void renderSimpleDomainCard(GuiGraphics graphics, int x, int y, int w, int mx, int my) {
        boolean hovered = hoveredCard == 4;
        int cardH = CARD_HEIGHT_TALL;
        renderCardBackground(graphics, x, y, w, cardH, hovered, ACCENT_CYAN);

        renderIcon(graphics, TEX_SIMPLE_DOMAIN, x + 6, y + (cardH - ICON_SIZE) / 2);

        int textX = x + 6 + ICON_SIZE + 8;
        graphics.m_280056_(this.f_96547_, "SIMPLE DOMAIN", textX, y + 4, ACCENT_CYAN, false);

        graphics.m_280056_(this.f_96547_, "Activation Cost:", textX, y + 16, TEXT_GRAY, false);
        // The label is drawn at card y + 16 and the box at + 14, so the label text lines up inside
        // the 18 px frame.
        renderInputFrame(graphics, simpleDomainActivationCostBox);

        graphics.m_280056_(this.f_96547_, "Duration Ticks:", textX, y + 38, TEXT_GRAY, false);
        renderInputFrame(graphics, simpleDomainDurationBox);

        String desc = "Default: 50 CE, 120 ticks";
        graphics.m_280056_(this.f_96547_, desc, textX, y + 56, TEXT_DIM, false);
    }

    private void renderDomainAmpCard(GuiGraphics graphics, int x, int y, int w, int mx, int my) {
        boolean hovered = hoveredCard == 5;
        int cardH = CARD_HEIGHT_TALL;
        renderCardBackground(graphics, x, y, w, cardH, hovered, ACCENT_PURPLE);

        renderIcon(graphics, TEX_DOMAIN_AMP, x + 6, y + (cardH - ICON_SIZE) / 2);

        int textX = x + 6 + ICON_SIZE + 8;
        graphics.m_280056_(this.f_96547_, "DOMAIN AMP", textX, y + 4, ACCENT_PURPLE, false);

        graphics.m_280056_(this.f_96547_, "Activation Cost:", textX, y + 16, TEXT_GRAY, false);
        renderInputFrame(graphics, domainAmpActivationCostBox);

        graphics.m_280056_(this.f_96547_, "Active Cost:", textX, y + 38, TEXT_GRAY, false);
        renderInputFrame(graphics, domainAmpActiveCostBox);

        String desc = "Default: 0 CE, 10 CE / 5 ticks";
        graphics.m_280056_(this.f_96547_, desc, textX, y + 56, TEXT_DIM, false);
    }

    private void renderDomainExpansionCard(GuiGraphics graphics, int x, int y, int w, int mx, int my) {
        boolean hovered = hoveredCard == 6;
        renderCardBackground(graphics, x, y, w, CARD_HEIGHT, hovered, ACCENT_BLUE);

        renderIcon(graphics, TEX_DOMAIN, x + 6, y + (CARD_HEIGHT - ICON_SIZE) / 2);

        int textX = x + 6 + ICON_SIZE + 8;
        graphics.m_280056_(this.f_96547_, "DOMAIN EXPANSION", textX, y + 6, ACCENT_BLUE, false);

        graphics.m_280056_(this.f_96547_, "Active Cost:", textX, y + 22, TEXT_GRAY, false);
        renderInputFrame(graphics, domainExpansionActiveCostBox);

        String desc = "Default: 20 CE / second";
        graphics.m_280056_(this.f_96547_, desc, textX, y + 40, TEXT_DIM, false);
    }

    private void renderRctCard(GuiGraphics graphics, int x, int y, int w, int mx, int my) {
        boolean hovered = hoveredCard == 7;
        int cardH = CARD_HEIGHT_TALL;
        renderCardBackground(graphics, x, y, w, cardH, hovered, ACCENT_LIGHT_RED);

        renderIcon(graphics, TEX_RCT, x + 6, y + (cardH - ICON_SIZE) / 2);

        int textX = x + 6 + ICON_SIZE + 8;
        graphics.m_280056_(this.f_96547_, "RCT", textX, y + 4, ACCENT_LIGHT_RED, false);

        graphics.m_280056_(this.f_96547_, "Cost:", textX, y + 16, TEXT_GRAY, false);
        renderInputFrame(graphics, rctCostBox);

        graphics.m_280056_(this.f_96547_, "Fatigue Rate:", textX, y + 38, TEXT_GRAY, false);
        renderInputFrame(graphics, rctFatigueRateBox);

        String desc = "Default: 10 CE, +20 fatigue";
        graphics.m_280056_(this.f_96547_, desc, textX, y + 56, TEXT_DIM, false);
    }

    private void renderStandardAbilityCard(GuiGraphics graphics, int x, int y, int w, int mx, int my) {
        boolean hovered = hoveredCard == 8;
        renderCardBackground(graphics, x, y, w, CARD_HEIGHT, hovered, ACCENT_GREEN);

        renderIcon(graphics, TEX_FIST, x + 6, y + (CARD_HEIGHT - ICON_SIZE) / 2);

        int textX = x + 6 + ICON_SIZE + 8;
        graphics.m_280056_(this.f_96547_, "BASE ATTACKS", textX, y + 6, ACCENT_GREEN, false);

        graphics.m_280056_(this.f_96547_, "CE / Tick (charge & use):", textX, y + 22, TEXT_GRAY, false);
        renderInputFrame(graphics, standardAbilityCeBox);

        String desc = "Attack / Knockback / Barrage  |  Default: 2";
        graphics.m_280056_(this.f_96547_, desc, textX, y + 40, TEXT_DIM, false);
    }

    /**
     * Draws the dark background and 1 px border 2 px outside the box's current position. It must
     * run after the render pass has moved the box, or the frame appears at a stale spot.
     */
    private void renderInputFrame(GuiGraphics graphics, EditBox box) {
        int inputX = box.m_252754_() - 2;
        int inputY = box.m_252907_() - 2;
        graphics.m_280509_(inputX, inputY, inputX + box.m_5711_() + 4, inputY + 18, BG_INPUT);
        renderBorder(graphics, inputX, inputY, box.m_5711_() + 4, 18,
                box.m_93696_() ? ACCENT_GLOW : BORDER_DIM);
    }

    /**
     * Every box must be listed here. The render override does not call the base render, so a box
     * left out would accept input but never be drawn.
     */
    private void renderInputs(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        blackFlashChanceBox.m_88315_(graphics, mouseX, mouseY, partialTick);
        sixEyesReductionBox.m_88315_(graphics, mouseX, mouseY, partialTick);
        sukunaCePerFingerBox.m_88315_(graphics, mouseX, mouseY, partialTick);
        sukunaCostMultiplierBox.m_88315_(graphics, mouseX, mouseY, partialTick);
        mahoragaAdaptReductionBox.m_88315_(graphics, mouseX, mouseY, partialTick);
        simpleDomainActivationCostBox.m_88315_(graphics, mouseX, mouseY, partialTick);
        simpleDomainDurationBox.m_88315_(graphics, mouseX, mouseY, partialTick);
        domainAmpActivationCostBox.m_88315_(graphics, mouseX, mouseY, partialTick);
        domainAmpActiveCostBox.m_88315_(graphics, mouseX, mouseY, partialTick);
        domainExpansionActiveCostBox.m_88315_(graphics, mouseX, mouseY, partialTick);
        rctCostBox.m_88315_(graphics, mouseX, mouseY, partialTick);
        rctFatigueRateBox.m_88315_(graphics, mouseX, mouseY, partialTick);
        standardAbilityCeBox.m_88315_(graphics, mouseX, mouseY, partialTick);
    }


    /**
     * The panel gets a 2 px purple top strip and a 1 px strip below it in ACCENT_GLOW with its
     * alpha cut to 0x40, drawn over the background before the border.
     */
    private void renderPanel(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.m_280509_(x, y, x + w, y + h, BG_PANEL);
        graphics.m_280509_(x, y, x + w, y + 2, ACCENT_PURPLE);
        graphics.m_280509_(x, y + 2, x + w, y + 3, ACCENT_GLOW & 0x40FFFFFF);
        renderBorder(graphics, x, y, w, h, BORDER_DIM);
    }

    private void renderTitle(GuiGraphics graphics) {
        String title = "MISC SETTINGS";
        int titleW = this.f_96547_.m_92895_(title);
        int titleX = panelX + (panelW - titleW) / 2;
        int titleY = panelY + 10;

        // The 0x20 alpha makes a faint white plate that extends 4 px beyond each side of the
        // title.
        graphics.m_280509_(titleX - 4, titleY - 2, titleX + titleW + 4, titleY + 11, 0x20FFFFFF);
        graphics.m_280056_(this.f_96547_, title, titleX, titleY, ACCENT_GLOW, false);

        String sub = "LanraVan";
        int subW = this.f_96547_.m_92895_(sub);
        graphics.m_280056_(this.f_96547_, sub, panelX + (panelW - subW) / 2, titleY + 14, TEXT_DIM, false);
    }

    /**
     * The 3 px strip on the left edge carries the card's accent colour whether or not it is
     * hovered.
     */
    private void renderCardBackground(GuiGraphics graphics, int x, int y, int w, int h, boolean hovered, int accentColor) {
        int bg = hovered ? BG_CARD_HOVER : BG_CARD;
        graphics.m_280509_(x, y, x + w, y + h, bg);

        graphics.m_280509_(x, y, x + 3, y + h, accentColor);

        // When hovered, the border uses the accent colour with its alpha masked to 0x80, roughly
        // half opacity. Otherwise it uses the dim border colour.
        renderBorder(graphics, x, y, w, h, hovered ? (accentColor & 0x80FFFFFF) : BORDER_DIM);
    }

    private void renderIcon(GuiGraphics graphics, ResourceLocation texture, int x, int y) {
        // Blending is turned on so transparent pixels in the PNG icons show the card behind them.
        // It is turned off again so later fills are drawn without it.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.m_280163_(texture, x, y, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);
        RenderSystem.disableBlend();
    }

    /**
     * The thumb height scales with band/content, with a 10 px minimum. Example: band 236 and
     * content 634 give a ratio of about 0.372, so the thumb is 87 px. At scroll 199 of 398 it sits
     * (236 - 87) x 0.5 = 74 px below the track top.
     */
    private void renderScrollbar(GuiGraphics graphics) {
        int sbX = panelX + panelW - 6;
        int sbY = contentAreaY();
        int sbH = contentAreaH();
        graphics.m_280509_(sbX, sbY, sbX + 3, sbY + sbH, BORDER_DIM);

        float ratio = (float) sbH / Math.max(1, contentHeight);
        int thumbH = Math.max(10, (int) (sbH * ratio));
        float scrollRatio = (float) scrollOffset / Math.max(1, maxScroll());
        int thumbY = sbY + (int) ((sbH - thumbH) * scrollRatio);
        graphics.m_280509_(sbX, thumbY, sbX + 3, thumbY + thumbH, ACCENT_PURPLE);
    }

    /**
     * The button geometry (60x18, 26 px above the panel bottom, inset by CARD_MARGIN) is repeated
     * in the click handler. Both must change together or clicks miss the drawn buttons.
     */
    private void renderBottomBar(GuiGraphics graphics, int mouseX, int mouseY) {
        int btnW = 60;
        int btnH = 18;
        int btnY = panelY + panelH - 26;

        int saveX = panelX + CARD_MARGIN;
        boolean saveHover = isInside(mouseX, mouseY, saveX, btnY, btnW, btnH);
        graphics.m_280509_(saveX, btnY, saveX + btnW, btnY + btnH, saveHover ? ACCENT_GREEN : BG_CARD);
        renderBorder(graphics, saveX, btnY, btnW, btnH, saveHover ? ACCENT_GREEN : BORDER_DIM);
        String saveTxt = "Save";
        graphics.m_280056_(this.f_96547_, saveTxt, saveX + (btnW - this.f_96547_.m_92895_(saveTxt)) / 2, btnY + 5, TEXT_WHITE, false);

        int closeX = panelX + panelW - CARD_MARGIN - btnW;
        boolean closeHover = isInside(mouseX, mouseY, closeX, btnY, btnW, btnH);
        graphics.m_280509_(closeX, btnY, closeX + btnW, btnY + btnH, closeHover ? ACCENT_RED : BG_CARD);
        renderBorder(graphics, closeX, btnY, btnW, btnH, closeHover ? ACCENT_RED : BORDER_DIM);
        String closeTxt = "Close";
        graphics.m_280056_(this.f_96547_, closeTxt, closeX + (btnW - this.f_96547_.m_92895_(closeTxt)) / 2, btnY + 5, TEXT_WHITE, false);
    }

    /**
     * Draws four 1 px strips inside the given rectangle, so the border covers the outermost pixels
     * rather than surrounding them.
     */
    private void renderBorder(GuiGraphics graphics, int x, int y, int w, int h, int color) {
        graphics.m_280509_(x, y, x + w, y + 1, color);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, color);
        graphics.m_280509_(x, y, x + 1, y + h, color);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * Left clicks are tested in order: Save, Close, then the scrollbar. Any other click outside
     * the content band is consumed here, for any button, so a box on a card that overlaps the band
     * edge cannot be focused through its part that is not drawn.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int btnW = 60;
            int btnH = 18;
            int btnY = panelY + panelH - 26;

            int saveX = panelX + CARD_MARGIN;
            if (isInside((int)mouseX, (int)mouseY, saveX, btnY, btnW, btnH)) {
                saveConfig();
                return true;
            }

            int closeX = panelX + panelW - CARD_MARGIN - btnW;
            if (isInside((int)mouseX, (int)mouseY, closeX, btnY, btnW, btnH)) {
                this.m_7379_();
                return true;
            }

            // The hit zone runs from sbX - 2 to sbX + 5, wider than the 3 px track, and a press
            // jumps the view straight to the pointer's position.
            if (maxScroll() > 0) {
                int sbX = panelX + panelW - 6;
                if (mouseX >= sbX - 2 && mouseX <= sbX + 5
                        && mouseY >= contentAreaY() && mouseY < contentAreaY() + contentAreaH()) {
                    draggingScrollbar = true;
                    updateScrollFromMouse(mouseY);
                    return true;
                }
            }
        }

        int areaY = contentAreaY();
        int areaH = contentAreaH();
        if (mouseY < areaY || mouseY >= areaY + areaH) return true;

        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Drag events only scroll while a drag started on the track. Otherwise they go to the base
     * handler, which can pass them to the focused box.
     */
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
        if (draggingScrollbar && button == 0) {
            draggingScrollbar = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Maps the pointer linearly over the band height onto 0 to maxScroll, clamping outside
     * positions. Example: a pointer 118 px into a 236 px band gives 0.5 x 398 = 199.
     */
    private void updateScrollFromMouse(double mouseY) {
        int areaY = contentAreaY();
        int areaH = contentAreaH();
        float relativeY = (float) (mouseY - areaY) / Math.max(1, areaH);
        relativeY = Math.max(0, Math.min(1, relativeY));
        scrollOffset = Math.round(relativeY * maxScroll());
    }

    /**
     * Each wheel notch moves the view 16 px, and a positive delta scrolls up. The event is always
     * reported as handled, even when nothing can scroll.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int step = 16;
        scrollOffset = Math.max(0, Math.min(maxScroll(), scrollOffset - (int)(delta * step)));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 257 is GLFW's Enter key code, so Enter saves from any box. Other keys go to the base
        // handler and then the focused box.
        if (keyCode == 257) {
            saveConfig();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * All thirteen boxes are parsed first, with unparseable text replaced by each field's default.
     * The checks then run in order, and the first failure shows a red message and returns, so
     * nothing is stored or sent.
     */
    private void saveConfig() {
        double blackFlash = parseDoubleSafe(blackFlashChanceBox.m_94155_(), 0.2);
        double sixEyes = parseDoubleSafe(sixEyesReductionBox.m_94155_(), 0.1);
        double cePerFinger = parseDoubleSafe(sukunaCePerFingerBox.m_94155_(), 1000.0);
        double sukunaCost = parseDoubleSafe(sukunaCostMultiplierBox.m_94155_(), 0.5);
        double mahoragaReduction = parseDoubleSafe(mahoragaAdaptReductionBox.m_94155_(), 100.0);
        double simpleDomainActivationCost = parseDoubleSafe(simpleDomainActivationCostBox.m_94155_(), 50.0);
        double simpleDomainDuration = parseDoubleSafe(simpleDomainDurationBox.m_94155_(), 120.0);
        double domainAmpActivationCost = parseDoubleSafe(domainAmpActivationCostBox.m_94155_(), 0.0);
        double domainAmpActiveCost = parseDoubleSafe(domainAmpActiveCostBox.m_94155_(), 10.0);
        double domainExpansionActiveCost = parseDoubleSafe(domainExpansionActiveCostBox.m_94155_(), 20.0);
        double rctCost = parseDoubleSafe(rctCostBox.m_94155_(), 10.0);
        double rctFatigueRate = parseDoubleSafe(rctFatigueRateBox.m_94155_(), 20.0);
        double standardAbilityCe = parseDoubleSafe(standardAbilityCeBox.m_94155_(), 2.0);

        // Black Flash and the Mahoraga block are percentages from 0 to 100, the Six Eyes and
        // Sukuna values are multipliers from 0 to 1, and the rest only need to be non-negative.
        if (blackFlash < 0 || blackFlash > 100) {
            showStatus("Black Flash chance must be 0-100%", ACCENT_RED);
            return;
        }
        if (sixEyes < 0 || sixEyes > 1) {
            showStatus("Six Eyes multiplier must be 0.0-1.0", ACCENT_RED);
            return;
        }
        if (cePerFinger < 0) {
            showStatus("CE per finger must be >= 0", ACCENT_RED);
            return;
        }
        if (sukunaCost < 0 || sukunaCost > 1) {
            showStatus("Sukuna cost multiplier must be 0.0-1.0", ACCENT_RED);
            return;
        }
        if (mahoragaReduction < 0 || mahoragaReduction > 100) {
            showStatus("Mahoraga adaptation block must be 0-100%", ACCENT_RED);
            return;
        }
        if (simpleDomainActivationCost < 0) {
            showStatus("Simple Domain cost must be >= 0", ACCENT_RED);
            return;
        }
        if (simpleDomainDuration < 0) {
            showStatus("Simple Domain duration must be >= 0", ACCENT_RED);
            return;
        }
        if (domainAmpActivationCost < 0) {
            showStatus("Domain Amp activation cost must be >= 0", ACCENT_RED);
            return;
        }
        if (domainAmpActiveCost < 0) {
            showStatus("Domain Amp active cost must be >= 0", ACCENT_RED);
            return;
        }
        if (domainExpansionActiveCost < 0) {
            showStatus("Domain Expansion cost must be >= 0", ACCENT_RED);
            return;
        }
        if (rctCost < 0) {
            showStatus("RCT cost must be >= 0", ACCENT_RED);
            return;
        }
        if (rctFatigueRate < 0) {
            showStatus("RCT fatigue rate must be >= 0", ACCENT_RED);
            return;
        }
        if (standardAbilityCe < 0) {
            showStatus("Physical attack CE must be >= 0", ACCENT_RED);
            return;
        }

        // The constructor arguments are positional, so their order must match MiscConfig's
        // constructor exactly.
        MiscConfig config = new MiscConfig(blackFlash, sixEyes, cePerFinger, sukunaCost,
                mahoragaReduction,
                simpleDomainActivationCost,
                simpleDomainDuration,
                domainAmpActivationCost,
                domainAmpActiveCost,
                domainExpansionActiveCost,
                rctCost,
                rctFatigueRate,
                standardAbilityCe);
        // This screen does not edit effect costs; keep the ones the effect-cost editor saved.
        config.setEffectCosts(MiscConfigManager.getConfig().getEffectCosts());

        // The same JSON string is applied to the local store and sent to the server, so both sides
        // get identical values. The success message shows after sending, without waiting for any
        // reply.
        String json = buildJsonForSave(config);
        MiscConfigManager.replaceConfigFromJson(json);
        LanraVanMain.NETWORK.sendToServer(new SaveMiscConfigPacket(json));

        showStatus("Config saved!", ACCENT_GREEN);
    }

    /**
     * Wraps the config under a "misc" key in a root object, so the string has the shape
     * replaceConfigFromJson and the packet receive.
     */
    private String buildJsonForSave(MiscConfig config) {
        JsonObject root = new JsonObject();
        root.add("misc", config.toJson());
        return new Gson().toJson(root);
    }

    /**
     * Each call replaces any earlier message and restarts a 3 second display window.
     */
    private void showStatus(String message, int color) {
        statusMessage = message;
        statusColor = color;
        statusFadeTime = System.currentTimeMillis() + 3000;
    }

    /**
     * The test is half-open: the right and bottom edges are excluded, matching the exclusive end
     * of the filled rectangles.
     */
    private static boolean isInside(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Surrounding spaces are trimmed first. Empty or non-numeric text returns defaultValue instead
     * of throwing.
     */
    private static double parseDoubleSafe(String value, double defaultValue) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Answers false to this boolean query of the base Screen. Nothing else in this class reads it.
     */
    @Override
    public boolean m_7043_() {
        return false;
    }
}
