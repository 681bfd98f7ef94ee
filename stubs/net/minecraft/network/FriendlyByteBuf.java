// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte buffer with separate read and write positions (big-endian, as Netty's ByteBuf),
 * plus var-ints and UTF-8 strings with a length limit.
 */
public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    /** Stand-in: the real class wraps a Netty ByteBuf. */
    public FriendlyByteBuf() {
    }

    public int readableBytes() { return writerIndex - readerIndex; }

    private void ensure(int extra) {
        if (writerIndex + extra > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + extra));
    }

    private void need(int bytes) {
        if (readableBytes() < bytes) {
            throw new IndexOutOfBoundsException("wanted " + bytes + " more bytes, only " + readableBytes() + " left");
        }
    }

    public FriendlyByteBuf writeByte(int value) {
        ensure(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        need(1);
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBoolean(boolean value) { return writeByte(value ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeInt(int value) {
        writeByte(value >>> 24);
        writeByte(value >>> 16);
        writeByte(value >>> 8);
        return writeByte(value);
    }

    public int readInt() {
        need(4);
        return (readByte() & 0xFF) << 24 | (readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 8 | readByte() & 0xFF;
    }

    public FriendlyByteBuf writeLong(long value) {
        writeInt((int) (value >>> 32));
        return writeInt((int) value);
    }

    public long readLong() {
        need(8);
        return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL;
    }

    public FriendlyByteBuf writeDouble(double value) { return writeLong(Double.doubleToRawLongBits(value)); }

    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        return writeByte(value);
    }

    /** readVarInt */
    public int m_130242_() {
        int result = 0;
        int shift = 0;
        byte b;
        // This loop takes continuation bytes without a cap, whereas Minecraft throws "VarInt too
        // big" after five bytes.
        do {
            b = readByte();
            result |= (b & 127) << shift;
            shift += 7;
        } while ((b & 128) != 0);
        return result;
    }

    /** writeUtf(String, maxLength) */
    public FriendlyByteBuf m_130072_(String value, int maxLength) {
        // Minecraft throws Netty's EncoderException here, and it also rejects text whose UTF-8
        // form exceeds three bytes per allowed char.
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("text of " + value.length() + " chars is over the limit of " + maxLength);
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    /** readUtf(maxLength) */
    public String m_130136_(int maxLength) {
        // Unlike Minecraft, there is no check that this byte length is non-negative and within
        // three bytes per allowed char before decoding. Too-long text throws IllegalStateException
        // here, where Minecraft throws DecoderException.
        int length = m_130242_();
        need(length);
        String value = new String(data, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        if (value.length() > maxLength) {
            throw new IllegalStateException("read text of " + value.length() + " chars is over the limit of " + maxLength);
        }
        return value;
    }
}
