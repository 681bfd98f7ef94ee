// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = data; }

    /** valueOf(String) */
    public static StringTag m_129297_(String data) { return new StringTag(data); }

    /** getAsString() */
    public String m_7916_() { return data; }

    @Override public byte getId() { return TAG_STRING; }
    @Override public StringTag m_6426_() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeUTF(data); }
    /**
     * Wraps the text in double quotes with no escaping, whereas Minecraft escapes quotes and
     * backslashes and may choose single quotes.
     */
    @Override public String toString() { return '"' + data + '"'; }
    @Override public boolean equals(Object o) { return o == this || o instanceof StringTag t && java.util.Objects.equals(data, t.data); }
    @Override public int hashCode() { return java.util.Objects.hashCode(data); }
}
