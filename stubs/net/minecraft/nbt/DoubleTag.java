// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) { this.data = data; }

    /** valueOf(double) */
    public static DoubleTag m_128500_(double data) { return new DoubleTag(data); }

    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public long getAsLong() { return (long) Math.floor(data); }
    @Override public int getAsInt() { return (int) Math.floor(data); }
    @Override public double getAsDouble() { return data; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(data); }
    @Override public String toString() { return data + "d"; }
    /**
     * Compares boxed Doubles, so NaN equals NaN and 0.0 differs from -0.0; Minecraft compares with
     * ==.
     */
    @Override public boolean equals(Object o) { return o == this || o instanceof DoubleTag t && java.util.Objects.equals(data, t.data); }
    @Override public int hashCode() { return java.util.Objects.hashCode(data); }
}
