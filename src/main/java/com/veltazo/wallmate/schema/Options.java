/*
 * Reads and writes a six-field FlatBuffers table holding two booleans, an int, a float, a boolean
 * vector and a float vector. Builders create both vectors first, then call startOptions, the add
 * methods and endOptions, because the builder cannot start a vector while a table is open. Readers
 * call init, after which each accessor returns false or 0 when its field was not stored.
 */
package com.veltazo.wallmate.schema;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;

/**
 * Table with six fields, ids 0 to 5. Each slot is 4 + 2 × id, so flags (id 4) is read at slot 12
 * and durations (id 5) at slot 14.
 */
public final class Options extends Table {

    public static void startOptions(FlatBufferBuilder builder) {
        builder.startObject(6);
    }

    public static void addBackAndForth(FlatBufferBuilder builder, boolean backAndForth) {
        builder.addBoolean(0, backAndForth, false);
    }

    public static void addSegmentCount(FlatBufferBuilder builder, int segmentCount) {
        builder.addInt(1, segmentCount, 0);
    }

    public static void addDefaultDuration(FlatBufferBuilder builder, float defaultDuration) {
        builder.addFloat(2, defaultDuration, 0.0f);
    }

    public static void addClosed(FlatBufferBuilder builder, boolean closed) {
        builder.addBoolean(3, closed, false);
    }

    public static void addFlagsOffset(FlatBufferBuilder builder, int flagsOffset) {
        builder.addOffset(4, flagsOffset, 0);
    }

    public static int createFlagsVector(FlatBufferBuilder builder, boolean[] data) {
        // startVector reserves room for data.length one-byte elements at one-byte alignment.
        // endVector then writes the count that getFlagCount reads back.
        builder.startVector(1, data.length, 1);
        // The builder fills toward lower addresses, so looping from the last element down leaves
        // data[0] first. With {true, false}, false is written before true, and getFlag(0) reads
        // true.
        for (int i = data.length - 1; i >= 0; i--) builder.addBoolean(data[i]);
        return builder.endVector();
    }

    public static void addDurationsOffset(FlatBufferBuilder builder, int durationsOffset) {
        builder.addOffset(5, durationsOffset, 0);
    }

    /**
     * Each float takes 4 bytes at 4-byte alignment. getDuration(j) reads at vector start + 4 × j, so
     * j = 3 reads at +12.
     */
    public static int createDurationsVector(FlatBufferBuilder builder, float[] data) {
        builder.startVector(4, data.length, 4);
        for (int i = data.length - 1; i >= 0; i--) builder.addFloat(data[i]);
        return builder.endVector();
    }

    public static int endOptions(FlatBufferBuilder builder) {
        // Returns the table offset that a parent table or builder.finish uses. It must follow
        // startOptions and the add calls.
        int o = builder.endObject();
        return o;
    }

    public Options init(int _pos, ByteBuffer _bb) {
        this.bb_pos = _pos;
        this.bb = _bb;
        return this;
    }

    public boolean isBackAndForth() {
        int o = this.__offset(4);
        // The boolean occupies one byte: any nonzero byte reads as true, and an absent field reads
        // as false.
        return o != 0 && this.bb.get(o + this.bb_pos) != 0;
    }

    public int getSegmentCount() {
        int o = this.__offset(6);
        return o != 0 ? this.bb.getInt(o + this.bb_pos) : 0;
    }

    public float getDefaultDuration() {
        int o = this.__offset(8);
        return o != 0 ? this.bb.getFloat(o + this.bb_pos) : 0.0f;
    }

    public boolean isClosed() {
        int o = this.__offset(10);
        return o != 0 && this.bb.get(o + this.bb_pos) != 0;
    }

    public boolean getFlag(int j) {
        int o = this.__offset(12);
        // j must lie between 0 and getFlagCount() − 1. __vector(o) gives the first element past
        // the length prefix and each flag adds one byte, so j = 2 reads at start + 2.
        return o != 0 && this.bb.get(this.__vector(o) + j * 1) != 0;
    }

    public int getFlagCount() {
        int o = this.__offset(12);
        return o != 0 ? this.__vector_len(o) : 0;
    }
    public float getDuration(int j) {
        int o = this.__offset(14);
        return o != 0 ? this.bb.getFloat(this.__vector(o) + j * 4) : 0.0f;
    }

    public int getDurationCount() {
        int o = this.__offset(14);
        return o != 0 ? this.__vector_len(o) : 0;
    }
}
