// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public ListTag() {
    }

    /** getElementType() */
    public int m_7264_() { return type; }

    /** getCompound(index): the compound at index, or an empty one. */
    public CompoundTag m_128728_(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag tag) return tag;
        return new CompoundTag();
    }

    /** getString(index): the string at index, or "". */
    public String m_128778_(int index) {
        if (index >= 0 && index < list.size()) {
            Tag tag = list.get(index);
            return tag instanceof StringTag s ? s.m_7916_() : tag.toString();
        }
        return "";
    }

    @Override public Tag get(int index) { return list.get(index); }
    @Override public int size() { return list.size(); }

    @Override
    public Tag set(int index, Tag tag) {
        checkType(tag);
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        checkType(tag);
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag old = list.remove(index);
        if (list.isEmpty()) type = TAG_END;
        return old;
    }

    /** A list holds one type of tag: the first one added sets it. */
    private void checkType(Tag tag) {
        if (type == TAG_END) {
            type = tag.getId();
        } else if (type != tag.getId()) {
            throw new UnsupportedOperationException("list of tag type " + type + " given a tag of type " + tag.getId());
        }
    }

    @Override public byte getId() { return TAG_LIST; }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.add(tag.m_6426_());
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag tag : list) tag.write(out);
    }

    /**
     * This read has no nesting-depth limit, while Minecraft rejects lists nested deeper than 512
     * levels. An element type of 0 with a non-zero size fails in Tag.read with an IOException,
     * where Minecraft throws a RuntimeException for the missing list type.
     */
    static ListTag read(DataInput in) throws IOException {
        byte elementType = in.readByte();
        int size = in.readInt();
        ListTag result = new ListTag();
        for (int i = 0; i < size; i++) result.add(Tag.read(elementType, in));
        return result;
    }

    @Override public boolean equals(Object o) { return o == this || o instanceof ListTag l && list.equals(l.list); }
    @Override public int hashCode() { return list.hashCode(); }
}
