/*
 * Extends the mp4parser SeqParameterSet so an SPS taken from a stream can be parsed, edited
 * through the inherited public fields and encoded again. load strips the emulation prevention
 * bytes and copies the parsed fields into this object; write adds them back and reuses the header
 * byte that load kept.
 */
package com.cytavex.player;

import com.googlecode.mp4parser.h264.model.SeqParameterSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * An H.264 sequence parameter set NAL unit (header byte included) that can be read, changed and
 * written back.
 */
public class SPS extends SeqParameterSet {
    private int nalHeader;

    /**
     * Reads the NAL unit at data[offset .. offset + length), header byte first.
     */
    public void load(byte[] data, int offset, int length) throws IOException, IllegalAccessException {
        // Calling write before load leaves the header byte at 0.
        nalHeader = data[offset] & 0xff;
        ByteArrayOutputStream rbsp = new ByteArrayOutputStream(length);
        int zeros = 0;
        for (int i = offset + 1; i < offset + length; i++) {
            int b = data[i] & 0xff;
            // 00 00 03 is an emulation prevention sequence: the 03 is not part of the payload.
            if (zeros >= 2 && b == 3) {
                zeros = 0;
                continue;
            }
            // Example: 00 00 03 01 becomes 00 00 01 in the payload, and the counter restarts after
            // the dropped 03.
            zeros = b == 0 ? zeros + 1 : 0;
            rbsp.write(b);
        }
        SeqParameterSet parsed = SeqParameterSet.read(new ByteArrayInputStream(rbsp.toByteArray()));
        // Reflection copies only public fields, because read returns a new object rather than
        // filling this one.
        for (Field field : SeqParameterSet.class.getFields()) {
            field.set(this, field.get(parsed));
        }
    }

    /**
     * The NAL unit with its header byte and emulation prevention bytes, ready to follow a start code;
     * null when the set cannot be written.
     */
    public byte[] write() {
        ByteArrayOutputStream rbsp = new ByteArrayOutputStream();
        try {
            write(rbsp);
        } catch (IOException e) {
            return null;
        }
        ByteArrayOutputStream nal = new ByteArrayOutputStream();
        nal.write(nalHeader);
        int zeros = 0;
        for (byte value : rbsp.toByteArray()) {
            int b = value & 0xff;
            // Any byte from 0 to 3 that follows two zeros gets a 03 written before it, so 00 00 01
            // becomes 00 00 03 01 and no start code appears inside the unit.
            if (zeros >= 2 && b <= 3) {
                nal.write(3);
                zeros = 0;
            }
            zeros = b == 0 ? zeros + 1 : 0;
            nal.write(b);
        }
        return nal.toByteArray();
    }
}
