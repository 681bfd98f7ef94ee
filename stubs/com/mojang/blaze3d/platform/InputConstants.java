// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d), not the real class: only the members this mod calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Keys by type and code. Which keys are down comes from a static set that the host fills through
 * {@link #pressKey} and {@link #releaseKey} (stand-in only), in place of GLFW.
 */
public class InputConstants {
    private static final Map<String, Key> NAME_MAP = new HashMap<>();
    private static final Set<Integer> PRESSED = new HashSet<>();

    /** UNKNOWN */
    public static final Key f_84822_ = Type.KEYSYM.m_84895_(-1);

    static {
        for (char c = 'a'; c <= 'z'; c++) {
            add("key.keyboard." + c, 'A' + (c - 'a'));
        }
        for (int i = 0; i <= 9; i++) {
            add("key.keyboard." + i, 48 + i);
            add("key.keyboard.keypad." + i, 320 + i);
        }
        for (int i = 1; i <= 25; i++) {
            add("key.keyboard.f" + i, 289 + i);
        }
        String[] names = {"space", "apostrophe", "comma", "minus", "period", "slash", "semicolon", "equal",
                "left.bracket", "backslash", "right.bracket", "grave.accent", "escape", "enter", "tab",
                "backspace", "insert", "delete", "right", "left", "down", "up", "page.up", "page.down",
                "home", "end", "caps.lock", "left.shift", "left.control", "left.alt", "left.win",
                "right.shift", "right.control", "right.alt", "right.win", "menu"};
        int[] codes = {32, 39, 44, 45, 46, 47, 59, 61, 91, 92, 93, 96, 256, 257, 258, 259, 260, 261, 262, 263,
                264, 265, 266, 267, 268, 269, 280, 340, 341, 342, 343, 344, 345, 346, 347, 348};
        for (int i = 0; i < names.length; i++) {
            add("key.keyboard." + names[i], codes[i]);
        }
    }

    private static void add(String name, int code) {
        Key key = new Key(name, Type.KEYSYM, code);
        Type.KEYSYM.map.put(code, key);
        NAME_MAP.put(name, key);
    }

    /** getKey(keyCode, scanCode) */
    public static Key m_84827_(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.m_84895_(scanCode) : Type.KEYSYM.m_84895_(keyCode);
    }

    /** getKey(name) */
    public static Key m_84851_(String name) {
        Key known = NAME_MAP.get(name);
        if (known != null) {
            return known;
        }
        for (Type type : Type.values()) {
            if (name.startsWith(type.prefix + ".")) {
                int n = Integer.parseInt(name.substring(type.prefix.length() + 1));
                return type.m_84895_(type == Type.MOUSE ? n - 1 : n);
            }
        }
        throw new IllegalArgumentException("no key is called " + name);
    }

    /** isKeyDown(window, keyCode) */
    public static boolean m_84830_(long window, int keyCode) {
        return PRESSED.contains(keyCode);
    }

    /**
     * Stand-in only: the user pressed a keyboard key. As Minecraft's keyboard handler does, an open
     * screen gets the key; otherwise the key bindings on it go down and count a click.
     */
    public static void pressKey(int keyCode) {
        PRESSED.add(keyCode);
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) {
            mc.f_91080_.m_7933_(keyCode, 0, 0);
        } else {
            Key key = Type.KEYSYM.m_84895_(keyCode);
            KeyMapping.m_90837_(key, true);
            KeyMapping.m_90835_(key);
        }
    }

    /** Stand-in only: the user let go of a keyboard key. */
    public static void releaseKey(int keyCode) {
        PRESSED.remove(keyCode);
        KeyMapping.m_90837_(Type.KEYSYM.m_84895_(keyCode), false);
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> map = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        /** getOrCreate */
        public Key m_84895_(int code) {
            // Reading NAME_MAP first makes sure the named keys above exist before any key is made.
            Map<String, Key> names = NAME_MAP;
            Key key = this.map.get(code);
            if (key == null) {
                String name;
                if (this == KEYSYM && code == -1) {
                    name = "key.keyboard.unknown";
                } else if (this == MOUSE && code <= 2) {
                    name = "key.mouse." + (code == 0 ? "left" : code == 1 ? "right" : "middle");
                } else {
                    name = this.prefix + "." + (this == MOUSE ? code + 1 : code);
                }
                key = new Key(name, this, code);
                this.map.put(code, key);
                names.put(name, key);
            }
            return key;
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        /** getType */
        public Type m_84868_() {
            return this.type;
        }

        /** getValue */
        public int m_84873_() {
            return this.value;
        }

        /** getName */
        public String m_84874_() {
            return this.name;
        }

        /** getDisplayName: the key's own name, e.g. "j" or "left shift"; mouse keys as "Left Button" / "Button 4". */
        public Component m_84875_() {
            if (this.type == Type.MOUSE) {
                String rest = this.name.substring("key.mouse.".length());
                return Component.m_237113_(Character.isDigit(rest.charAt(0)) ? "Button " + rest
                        : Character.toUpperCase(rest.charAt(0)) + rest.substring(1) + " Button");
            }
            return Component.m_237113_(this.name.substring(this.name.lastIndexOf("keyboard.") + 9).replace('.', ' '));
        }
    }
}
