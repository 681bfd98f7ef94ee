// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long data;

    /**
     * valueOf builds a new tag on each call, whereas Minecraft reuses cached tags from -128 to
     * 1024.
     */
    private LongTag(long data) { this.data = data; }

    /** valueOf(long) */
    public static LongTag m_128882_(long data) { return new LongTag(data); }

    @Override public byte getId() { return TAG_LONG; }
    @Override public long getAsLong() { return data; }
    @Override public double getAsDouble() { return data; }
    @Override public void write(DataOutput out) throws IOException { out.writeLong(data); }
    @Override public String toString() { return data + "L"; }
    @Override public boolean equals(Object o) { return o == this || o instanceof LongTag t && java.util.Objects.equals(data, t.data); }
    @Override public int hashCode() { return java.util.Objects.hashCode(data); }
}
