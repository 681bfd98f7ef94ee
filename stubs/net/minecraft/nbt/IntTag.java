// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int data;

    /**
     * valueOf builds a new tag on each call, whereas Minecraft reuses cached tags from -128 to
     * 1024.
     */
    private IntTag(int data) { this.data = data; }

    /** valueOf(int) */
    public static IntTag m_128679_(int data) { return new IntTag(data); }

    @Override public byte getId() { return TAG_INT; }
    @Override public long getAsLong() { return data; }
    @Override public double getAsDouble() { return data; }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(data); }
    @Override public String toString() { return String.valueOf(data); }
    @Override public boolean equals(Object o) { return o == this || o instanceof IntTag t && java.util.Objects.equals(data, t.data); }
    @Override public int hashCode() { return java.util.Objects.hashCode(data); }
}
