// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * valueOf builds a new tag on each call, whereas Minecraft returns one cached tag per byte value.
 */
public class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) { this.data = data; }

    /** valueOf(byte) */
    public static ByteTag m_128266_(byte data) { return new ByteTag(data); }

    @Override public byte getId() { return TAG_BYTE; }
    @Override public long getAsLong() { return data; }
    @Override public double getAsDouble() { return data; }
    @Override public void write(DataOutput out) throws IOException { out.writeByte(data); }
    @Override public String toString() { return data + "b"; }
    @Override public boolean equals(Object o) { return o == this || o instanceof ByteTag t && java.util.Objects.equals(data, t.data); }
    @Override public int hashCode() { return java.util.Objects.hashCode(data); }
}
