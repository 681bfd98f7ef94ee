// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** A one-line text box: value up to a maximum length, typed at the end, responder told of each change. */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private String suggestion;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** getValue */
    public String m_94155_() {
        return this.value;
    }

    /** setValue */
    public void m_94144_(String text) {
        this.value = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        this.onValueChange();
    }

    /** setMaxLength */
    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (this.value.length() > maxLength) {
            this.value = this.value.substring(0, maxLength);
            this.onValueChange();
        }
    }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setBordered */
    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    /** setTextColor */
    public void m_94202_(int color) {
        this.textColor = color;
    }

    /** setSuggestion: grey text drawn after the value */
    public void m_94167_(String suggestion) {
        this.suggestion = suggestion;
    }

    /** setHint: shown while the box is empty */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** setVisible */
    public void m_94194_(boolean visible) {
        this.f_93624_ = visible;
    }

    /** insertText: typed text goes at the end, cut to the maximum length */
    public void m_94164_(String text) {
        String joined = this.value + text;
        this.value = joined.length() > this.maxLength ? joined.substring(0, this.maxLength) : joined;
        this.onValueChange();
    }

    private void onValueChange() {
        if (this.responder != null) {
            this.responder.accept(this.value);
        }
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!this.f_93624_ || !this.m_93696_() || c < 32 || c == 127 || c == '\u00a7') {
            return false;
        }
        this.m_94164_(Character.toString(c));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 259 is backspace: the last character goes.
        if (this.f_93624_ && this.m_93696_() && keyCode == 259 && !this.value.isEmpty()) {
            this.value = this.value.substring(0, this.value.length() - 1);
            this.onValueChange();
            return true;
        }
        return false;
    }
}
