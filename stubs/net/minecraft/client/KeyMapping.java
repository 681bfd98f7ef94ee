// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A named key binding; it hears presses through {@link #m_90835_} / {@link #m_90837_}, which InputConstants' host hooks call. */
public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = type.m_84895_(keyCode);
        ALL.put(name, this);
    }

    /** consumeClick */
    public boolean m_90859_() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }

    /** getName */
    public String m_90860_() {
        return this.name;
    }

    /** getKey */
    public InputConstants.Key getKey() {
        return this.key;
    }

    /** click: a press of this key (counts a click for every mapping on it) */
    public static void m_90835_(InputConstants.Key key) {
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key.equals(key)) {
                mapping.clickCount++;
            }
        }
    }

    /** set: the key went down or up */
    public static void m_90837_(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key.equals(key)) {
                mapping.isDown = down;
            }
        }
    }

    /** releaseAll (when a screen opens) */
    public static void m_90847_() {
        for (KeyMapping mapping : ALL.values()) {
            mapping.clickCount = 0;
            mapping.isDown = false;
        }
    }

    /** Stand-in only: every mapping made so far, for the example host's listing. */
    public static Collection<KeyMapping> all() {
        return Collections.unmodifiableCollection(new ArrayList<>(ALL.values()));
    }
}
