/*
 * Confirmation dialog that needs two toggles set before its Choose File action calls
 * ClientConfigTransfer.importBundleFromFile and closes. No widgets are registered: m_88315_ draws
 * the panel, checkboxes and buttons by hand, and m_6375_ does all hit testing. Both use the same
 * position helpers, derived from panelX and panelY set in m_7856_, and the same label widths, so
 * drawn shapes and click areas stay aligned.
 */
package com.lanravan.client.gui;

import com.lanravan.client.ClientConfigTransfer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Two-step confirmation before opening the import file chooser.
 */
@OnlyIn(Dist.CLIENT)
public class ImportConfirmScreen extends Screen {

    private static final int BG_PANEL = 0xFF10102A;
    private static final int BG_CARD = 0xFF161640;
    private static final int BG_INPUT = 0xFF0C0C20;
    private static final int ACCENT_PURPLE = 0xFF7B2FBE;
    private static final int ACCENT_GLOW = 0xFF9333EA;
    private static final int ACCENT_GREEN = 0xFF22C55E;
    private static final int ACCENT_RED = 0xFFEF4444;
    private static final int TEXT_WHITE = 0xFFE8E8F0;
    private static final int TEXT_GRAY = 0xFF8888AA;
    private static final int TEXT_DIM = 0xFF555570;
    private static final int BORDER_DIM = 0xFF2A2A50;

    /**
     * These strings are both drawn and measured for click width, so changing the text moves the
     * hit area with it.
     */
    private static final String LABEL_1 = "I understand this overwrites the current config";
    private static final String LABEL_2 = "Yes, choose a file and import now";

    private final Screen parent;
    /**
     * Both flags start false for each new instance; m_7856_ does not reset them, so a resize keeps
     * their state.
     */
    private boolean check1 = false;
    private boolean check2 = false;

    private int panelX, panelY, panelW, panelH;

    public ImportConfirmScreen(Screen parent) {
        super(Component.m_237113_("Import Config"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Fixed 340 x 184 panel centered on screen; on a window narrower than 340 px panelX
        // becomes negative.
        panelW = 340;
        panelH = 184;
        panelX = (f_96543_ - panelW) / 2;
        panelY = (f_96544_ - panelH) / 2;
    }

    private int cb1Y() {
        return panelY + 70;
    }

    private int cb2Y() {
        return panelY + 92;
    }

    private int btnY() {
        return panelY + panelH - 30;
    }

    private int chooseX() {
        return panelX + 14;
    }

    private int cancelX() {
        // Right-aligned: a 70 px button with a 14 px margin from the panel's right edge.
        return panelX + panelW - 14 - 70;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + panelH, BG_PANEL);
        g.m_280509_(panelX, panelY, panelX + panelW, panelY + 2, ACCENT_PURPLE);
        border(g, panelX, panelY, panelW, panelH, BORDER_DIM);

        String title = "IMPORT CONFIG";
        g.m_280056_(f_96547_, title, panelX + (panelW - f_96547_.m_92895_(title)) / 2, panelY + 12, ACCENT_GLOW, false);

        int tx = panelX + 14;
        g.m_280056_(f_96547_, "Importing replaces ALL current JJRB settings", tx, panelY + 32, TEXT_GRAY, false);
        g.m_280056_(f_96547_, "on the server, for everyone.", tx, panelY + 44, TEXT_GRAY, false);

        renderCheckbox(g, tx, cb1Y(), check1, LABEL_1, mouseX, mouseY);
        renderCheckbox(g, tx, cb2Y(), check2, LABEL_2, mouseX, mouseY);

        // Choose File is drawn enabled only once both boxes are checked.
        boolean ready = check1 && check2;
        renderButton(g, chooseX(), btnY(), 110, "Choose File", ready, ACCENT_GREEN, mouseX, mouseY);
        renderButton(g, cancelX(), btnY(), 70, "Cancel", true, ACCENT_RED, mouseX, mouseY);
    }

    private void renderCheckbox(GuiGraphics g, int x, int y, boolean checked, String label, int mouseX, int mouseY) {
        // The hover area spans the 14 px box, the 6 px gap and the label text, matching the click
        // area in m_6375_.
        boolean hover = isInside(mouseX, mouseY, x, y, 20 + f_96547_.m_92895_(label), 14);
        g.m_280509_(x, y, x + 14, y + 14, BG_INPUT);
        // Border color priority: checked green, else hover glow, else dim.
        border(g, x, y, 14, 14, checked ? ACCENT_GREEN : (hover ? ACCENT_GLOW : BORDER_DIM));
        if (checked) {
            g.m_280509_(x + 3, y + 3, x + 11, y + 11, ACCENT_GREEN);
        }
        g.m_280056_(f_96547_, label, x + 20, y + 3, checked ? TEXT_WHITE : TEXT_GRAY, false);
    }

    private void renderButton(GuiGraphics g, int x, int y, int w, String label, boolean enabled, int accent,
                              int mouseX, int mouseY) {
        // Disabled buttons never show hover.
        boolean hover = enabled && isInside(mouseX, mouseY, x, y, w, 20);
        g.m_280509_(x, y, x + w, y + 20, enabled ? (hover ? accent : BG_CARD) : BG_INPUT);
        border(g, x, y, w, 20, enabled ? accent : BORDER_DIM);
        int color = enabled ? TEXT_WHITE : TEXT_DIM;
        g.m_280056_(f_96547_, label, x + (w - f_96547_.m_92895_(label)) / 2, y + 6, color, false);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int tx = panelX + 14;
            // Checkboxes are tested before buttons; each click toggles its flag, so a second click
            // unchecks it.
            if (isInside((int) mouseX, (int) mouseY, tx, cb1Y(), 20 + f_96547_.m_92895_(LABEL_1), 14)) {
                check1 = !check1;
                return true;
            }
            if (isInside((int) mouseX, (int) mouseY, tx, cb2Y(), 20 + f_96547_.m_92895_(LABEL_2), 14)) {
                check2 = !check2;
                return true;
            }
            // While either box is unchecked a click on Choose File falls through to super and does
            // nothing here.
            if (check1 && check2 && isInside((int) mouseX, (int) mouseY, chooseX(), btnY(), 110, 20)) {
                // The dialog closes right after the call returns, whatever the import result.
                ClientConfigTransfer.importBundleFromFile();
                m_7379_();
                return true;
            }
            if (isInside((int) mouseX, (int) mouseY, cancelX(), btnY(), 70, 20)) {
                m_7379_();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Used by both Cancel and Choose File; returns to the parent when one was given.
     */
    @Override
    public void m_7379_() {
        if (parent != null) {
            f_96541_.m_91152_(parent);
        } else {
            super.m_7379_();
        }
    }

    private void border(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * Half-open test: x = 10, w = 14 covers 10 through 23.
     */
    private static boolean isInside(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
