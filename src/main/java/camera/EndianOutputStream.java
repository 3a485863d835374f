/*
 * Writes ints and shorts to a wrapped stream in a chosen byte order, big-endian by default. Mode 0
 * writes straight to the given stream, while mode 1 first wraps it in a DataOutputStream; both
 * modes emit the same bytes. The byteOrder field is public and mutable, so the order can change
 * between writes.
 */
package camera;

import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;

public final class EndianOutputStream extends FilterOutputStream {

    /**
     * Only the LITTLE_ENDIAN and BIG_ENDIAN constants are matched by identity; a null order makes
     * writeInt and writeShort write nothing.
     */
    public ByteOrder byteOrder;
    /**
     * Hides FilterOutputStream's own out field; in mode 1 it holds the DataOutputStream wrapper,
     * not the stream passed in.
     */
    public final OutputStream out;
    public final int mode;

    public EndianOutputStream(OutputStream out) {
        super(out);
        this.mode = 0;
        this.out = out;
        this.byteOrder = ByteOrder.BIG_ENDIAN;
    }

    public EndianOutputStream(OutputStream out, ByteOrder order) {
        super(out);
        this.mode = 1;
        this.out = new DataOutputStream(out);
        this.byteOrder = order;
    }

    /**
     * Needs out to be a DataOutputStream, as the two-argument constructor makes it; in mode 0 the
     * cast fails unless the caller's stream already is one.
     */
    public void writeRaw(int b) throws IOException {
        ((DataOutputStream) out).write(b);
    }

    /**
     * Example: 0x12345678 little-endian writes 78 56 34 12 and big-endian writes 12 34 56 78; each
     * unsigned shift and 0xFF mask isolates one byte.
     */
    public final void writeInt(int v) throws IOException {
        if (mode == 0) {
            ByteOrder order = this.byteOrder;
            if (order == ByteOrder.LITTLE_ENDIAN) {
                out.write(v & 0xFF);
                out.write((v >>> 8) & 0xFF);
                out.write((v >>> 16) & 0xFF);
                out.write((v >>> 24) & 0xFF);
            } else if (order == ByteOrder.BIG_ENDIAN) {
                out.write((v >>> 24) & 0xFF);
                out.write((v >>> 16) & 0xFF);
                out.write((v >>> 8) & 0xFF);
                out.write(v & 0xFF);
            }
        } else {
            ByteOrder order = this.byteOrder;
            if (order == ByteOrder.LITTLE_ENDIAN) {
                ((DataOutputStream) out).write(v & 0xFF);
                ((DataOutputStream) out).write((v >>> 8) & 0xFF);
                ((DataOutputStream) out).write((v >>> 16) & 0xFF);
                ((DataOutputStream) out).write((v >>> 24) & 0xFF);
            } else if (order == ByteOrder.BIG_ENDIAN) {
                ((DataOutputStream) out).write((v >>> 24) & 0xFF);
                ((DataOutputStream) out).write((v >>> 16) & 0xFF);
                ((DataOutputStream) out).write((v >>> 8) & 0xFF);
                ((DataOutputStream) out).write(v & 0xFF);
            }
        }
    }

    /**
     * The short is sign-extended to int before shifting, but the 0xFF mask keeps only the wanted
     * byte, so (short) 0xFFFE big-endian writes FF FE.
     */
    public final void writeShort(short v) throws IOException {
        if (mode == 0) {
            ByteOrder order = this.byteOrder;
            if (order == ByteOrder.LITTLE_ENDIAN) {
                out.write(v & 0xFF);
                out.write((v >>> 8) & 0xFF);
            } else if (order == ByteOrder.BIG_ENDIAN) {
                out.write((v >>> 8) & 0xFF);
                out.write(v & 0xFF);
            }
        } else {
            ByteOrder order = this.byteOrder;
            if (order == ByteOrder.LITTLE_ENDIAN) {
                ((DataOutputStream) out).write(v & 0xFF);
                ((DataOutputStream) out).write((v >>> 8) & 0xFF);
            } else if (order == ByteOrder.BIG_ENDIAN) {
                ((DataOutputStream) out).write((v >>> 8) & 0xFF);
                ((DataOutputStream) out).write(v & 0xFF);
            }
        }
    }

    /**
     * Values up to 2^32-1 pass and are written as their low 32 bits through the int cast, so
     * 4294967295 becomes -1 and emits FF FF FF FF.
     */
    public void writeUInt32(long v) throws IOException {
        if (v > 4294967295L) {
            throw new IllegalArgumentException("val is larger than the maximum value of a 32-bit unsigned integer");
        } else {
            writeInt((int) v);
        }
    }

    /**
     * Same for 16 bits: 65535 casts to short -1 and writes FF FF.
     */
    public void writeUInt16(int v) throws IOException {
        if (v > 65535) {
            throw new IllegalArgumentException("val is larger than the maximum value of a 16-bit unsigned integer");
        } else {
            writeShort((short) v);
        }
    }

    /**
     * Both array overloads forward the whole range to out in one call instead of
     * FilterOutputStream's byte-at-a-time default.
     */
    @Override
    public final void write(byte[] b) throws IOException {
        if (mode == 0) {
            out.write(b);
        } else {
            ((DataOutputStream) out).write(b);
        }
    }

    @Override
    public final void write(byte[] arr, int off, int len) throws IOException {
        if (mode == 0) {
            out.write(arr, off, len);
        } else {
            ((DataOutputStream) out).write(arr, off, len);
        }
    }
}
