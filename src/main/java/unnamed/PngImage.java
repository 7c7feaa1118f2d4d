/*
 * Holds the bytes of a PNG that has a palette chunk so that palette colours can be read and
 * changed. fromBytes finds the palette and CRC offsets with parseChunks and then decodes the bytes
 * into an Image. setColor edits the palette bytes in place and marks the image dirty. The next
 * getImage then rewrites the chunk CRC and decodes the bytes again, so repeated colour changes
 * cost only one decode.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class PngImage {
    private Image image;
    private byte[] data;
    private int paletteOffset;
    private int crcOffset;
    private int colorCount;
    private boolean dirty;
    /**
     * Built on the first crc32 call and shared by all instances.
     */
    private static int[] crcTable;

    public static PngImage fromBytes(byte[] buf) {
        PngImage result = new PngImage();
        result.data = buf;
        result.parseChunks();
        result.image = Image.createImage(buf, 0, buf.length);
        return result;
    }

    public static PngImage fromResource(String res) throws IOException {
        return fromBytes(RecordStorage.wrapPngBytes(res));
    }

    // standard CRC-32 as used for PNG chunks
    private static int crc32(byte[] buf, int off, int len) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int z = 0; z < 8; z++) {
                    if ((c & 1) == 1) {
                        c = -306674912 ^ (c >>> 1);
                    } else {
                        c >>>= 1;
                    }
                }
                crcTable[n] = c;
            }
        }
        // The CRC starts with all bits set and is inverted at the end by the xor with -1.
        int crc = -1;
        // Covers the bytes from off up to, but not including, off + len.
        for (int l = off; l < len + off; l++) {
            crc = crcTable[(crc ^ buf[l]) & 255] ^ (crc >>> 8);
        }
        return crc ^ -1;
    }

    public Image getImage() {
        if (this.dirty) {
            refreshImage();
        }
        return this.image;
    }

    public int getColorCount() {
        return this.colorCount;
    }

    public void setColor(int i, int c) {
        // Palette entries are three bytes in R, G, B order, so entry 2 starts 6 bytes past
        // paletteOffset; the index is not range checked.
        int ofs = this.paletteOffset + (i * 3);
        this.data[ofs + 0] = (byte) ((c >> 16) & 255);
        this.data[ofs + 1] = (byte) ((c >> 8) & 255);
        this.data[ofs + 2] = (byte) (c & 255);
        this.dirty = true;
    }

    /**
     * Packs the three bytes as red, green and blue, so the bytes 0x12, 0x34 and 0x56 give
     * 0x123456.
     */
    public int getColor(int i) {
        int ofs = this.paletteOffset + (i * 3);
        return ((this.data[ofs + 0] & 255) << 16) | ((this.data[ofs + 1] & 255) << 8) | (this.data[ofs + 2] & 255);
    }

    private void refreshImage() {
        writeCrc();
        // The old Image is dropped before the new one is created so that both need not be held at
        // once.
        this.image = null;
        this.image = Image.createImage(this.data, 0, this.data.length);
        this.dirty = false;
        System.gc();
    }

    // walks the chunks after the PNG signature until the PLTE chunk is found
    private void parseChunks() {
        // Starts at 8 to skip the signature. Each chunk is a 4-byte length, a 4-byte type, the
        // data and a 4-byte CRC, so the next chunk starts length + 12 bytes on. With no palette
        // chunk, the loop reads past the array and throws.
        int i = 8;
        while (true) {
            if (this.data[i + 4] == 80 && this.data[i + 5] == 76 && this.data[i + 6] == 84 && this.data[i + 7] == 69) {
                // A length of 48 gives 16 colours, a paletteOffset of i + 8 and a crcOffset of i +
                // 56.
                int paletteLength = readInt(i);
                this.colorCount = paletteLength / 3;
                this.paletteOffset = i + 8;
                this.crcOffset = i + 8 + paletteLength;
                return;
            }
            i += readInt(i) + 12;
        }
    }

    /**
     * Reads four bytes as a big-endian int.
     */
    private int readInt(int i) {
        return ((this.data[i] & 255) << 24) | ((this.data[i + 1] & 255) << 16) | ((this.data[i + 2] & 255) << 8) | (this.data[i + 3] & 255);
    }

    // recomputes the CRC over the chunk type and palette data
    private void writeCrc() {
        // Starts 4 bytes before the palette so the chunk type is included, as the PNG CRC
        // requires; the CRC is stored big-endian after the data.
        int crc = crc32(this.data, this.paletteOffset - 4, (this.colorCount * 3) + 4);
        this.data[this.crcOffset] = (byte) ((crc >> 24) & 255);
        this.data[this.crcOffset + 1] = (byte) ((crc >> 16) & 255);
        this.data[this.crcOffset + 2] = (byte) ((crc >> 8) & 255);
        this.data[this.crcOffset + 3] = (byte) (crc & 255);
    }

    private PngImage() {
    }
}
