/*
 * Builds images by splicing one of several palettes into a group's PNG bytes and decoding the
 * result, caching one image per group and palette. load reads frame rectangles and per-group
 * palette and PNG data, then selects group 0, palette 0. After that, setFrame switches group and
 * palette, and draw cuts a frame rectangle out of the selected image. injectPalette and writeCrc
 * patch the group's PNG array in place, so that array holds whichever palette was injected last.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PalettedSprite {
    /**
     * Frame f's width and height sit at frameSizes[2f] and frameSizes[2f+1], and its source x and
     * y sit at the same indices of frameOffsets.
     */
    private short frameCount;
    private short[] frameSizes;
    private short[] frameOffsets;
    private byte groupCount;
    private byte[] framesPerGroup;
    private short[] frameStride;
    private byte[][] paletteBlocks;
    private byte[][] pngBlocks;
    /**
     * One decoded image per group and palette index, null until that palette has been injected and
     * decoded.
     */
    private Image[][] imageCache;
    private Image[][] groupImages;
    private int groupIndex;
    private int frameIndex;
    private byte framesInGroup;
    private short stride;
    private byte[] paletteData;
    private byte[] pngData;
    private Image currentImage;
    private Image[] currentFrames;
    private boolean preloaded;
    private static int[] crcTable;

    /**
     * Here frame is a palette index within the group, not a frame rectangle. A group change sets
     * changed, so the palette is reapplied even when its index stays the same, as in moving from
     * (0,2) to (1,2).
     */
    public final void setFrame(int group, int frame) {
        if (group == this.groupIndex && frame == this.frameIndex) {
            return;
        }
        if (group >= 0 && group < groupCount) {
            int changed = 0;
            if (group != this.groupIndex) {
                changed = 1;
                this.groupIndex = group;
                framesInGroup = framesPerGroup[this.groupIndex];
                if (!preloaded) {
                    stride = frameStride[this.groupIndex];
                    paletteData = paletteBlocks[this.groupIndex];
                    pngData = pngBlocks[this.groupIndex];
                }
            }
            if (frame >= 0 && frame < framesInGroup) {
                if (frame != this.frameIndex || changed != 0) {
                    this.frameIndex = frame;
                    currentImage = null;
                    if (preloaded) {
                        currentFrames = groupImages[this.groupIndex];
                        return;
                    }
                    if (this.imageCache[this.groupIndex][this.frameIndex] != null) {
                        currentImage = this.imageCache[this.groupIndex][this.frameIndex];
                        return;
                    }
                    // pngData is the same array as pngBlocks[groupIndex], so the createImage call
                    // below decodes the bytes just patched with this palette.
                    injectPalette(pngData, paletteData, this.frameIndex, stride);
                    this.imageCache[this.groupIndex][this.frameIndex] = Image.createImage(pngBlocks[this.groupIndex], 0, pngBlocks[this.groupIndex].length);
                    currentImage = this.imageCache[this.groupIndex][this.frameIndex];
                    // Once every palette of the group has an image, the group's raw palette and
                    // PNG bytes are dropped, and later requests for the group are served from the
                    // cache.
                    for (int idx = 0; idx < framesInGroup; idx++) {
                        if (this.imageCache[this.groupIndex][idx] == null) {
                            return;
                        }
                    }
                    paletteBlocks[this.groupIndex] = null;
                    pngBlocks[this.groupIndex] = null;
                }
                return;
            }
            throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");
        }
        throw new IllegalArgumentException("ContractionMLG->setImage():Image index is illegal!");
    }

    /**
     * Walks the chunks from offset 8, past the PNG signature. Each chunk has a 4-byte big-endian
     * length, a 4-byte type, the data and a 4-byte CRC. Only a PLTE chunk ends the loop.
     */
    private void injectPalette(byte[] png, byte[] palette, int frame, int stride) {
        int pos = 8;
        while (true) {
            int chunkLen = ((png[pos] & 0xff) << 24) + ((png[pos + 1] & 0xff) << 16) + ((png[pos + 2] & 0xff) << 8) + (png[pos + 3] & 0xff);
            // Bytes 80, 76, 84, 69 are the chunk type PLTE. The palette at frame * stride
            // overwrites the chunk data, and the CRC over type plus data is rewritten because PNG
            // decoders check it.
            if (png[pos + 4] == 80 && png[pos + 5] == 76 && png[pos + 6] == 84 && png[pos + 7] == 69) {
                System.arraycopy(palette, frame * stride, png, pos + 4 + 4, chunkLen);
                writeCrc(png, pos + 4, 4 + chunkLen);
                return;
            }
            pos += 8 + chunkLen + 4;
        }
    }

    /**
     * Builds the CRC-32 table for the reflected polynomial 0xedb88320 used by PNG; writeCrc fills
     * it on first use.
     */
    private static void initCrcTable() {
        crcTable = new int[256];
        for (int n = 0; n < 256; n++) {
            int crc = n;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 1) == 1) {
                    crc = 0xedb88320 ^ (crc >>> 1);
                } else {
                    crc >>>= 1;
                }
            }
            crcTable[n] = crc;
        }
    }

    /**
     * Computes the CRC-32 of bs[offset, offset + length) with the usual 0xffffffff start and final
     * inversion. It stores the result big-endian in the four bytes right after the range, which is
     * where a PNG chunk keeps its CRC.
     */
    private static void writeCrc(byte[] bs, int offset, int length) {
        int crc = 0xffffffff;
        int end = length + offset;
        if (crcTable == null) {
            initCrcTable();
        }
        for (int p = offset; p < end; p++) {
            crc = crcTable[(crc ^ bs[p]) & 0xff] ^ (crc >>> 8);
        }
        int value = ~crc;
        bs[end] = (byte)((0xff000000 & value) >> 24);
        bs[end + 1] = (byte)((0xff0000 & value) >> 16);
        bs[end + 2] = (byte)((0xff00 & value) >> 8);
        bs[end + 3] = (byte)(0xff & value);
    }

    /**
     * Puts the group in the high byte and the palette in the low byte, so group 2 with palette 5
     * gives 0x0205, that is 517.
     */
    public final short getState() {
        return (short)((groupIndex & 0xff) << 8 | frameIndex & 0xff);
    }

    /**
     * With no single current image, it draws the w by h region at the origin of
     * currentFrames[frame + frameCount * frameIndex]; for example, 4 frames, palette 1 and frame 2
     * give image 6. Otherwise it cuts the frame's rectangle at its offsets out of the current
     * image.
     */
    public final void draw(Graphics graphics, int frame, int dstX, int dstY, int anchor, int transform) {
        short w = frameSizes[frame << 1];
        short h = frameSizes[(frame << 1) + 1];
        if (currentImage == null) {
            GameWorld.drawRegion(graphics, currentFrames[frame + frameCount * frameIndex], 0, 0, w, h, dstX, dstY, anchor, transform);
            return;
        }
        short ox = frameOffsets[frame << 1];
        short oy = frameOffsets[(frame << 1) + 1];
        GameWorld.drawRegion(graphics, currentImage, ox, oy, w, h, dstX, dstY, anchor, transform);
    }

    public final int getFrameWidth(int frame) {
        return frameSizes[frame << 1];
    }

    public final int getFrameHeight(int frame) {
        return frameSizes[(frame << 1) + 1];
    }

    /**
     * Reads the stream in this order: frame count; width and height per frame; x and y offset per
     * frame; group count. Then, per group: palette count, stride, count * stride palette bytes, an
     * int PNG length and the PNG bytes.
     */
    public static final PalettedSprite load(DataInputStream stream) throws Exception {
        PalettedSprite sprite;
        (sprite = new PalettedSprite()).frameCount = stream.readShort();
        sprite.frameSizes = new short[sprite.frameCount << 1];
        for (int i = 0; i < sprite.frameCount; i++) {
            sprite.frameSizes[i << 1] = stream.readShort();
            sprite.frameSizes[(i << 1) + 1] = stream.readShort();
        }
        sprite.frameOffsets = new short[sprite.frameCount << 1];
        for (int i = 0; i < sprite.frameCount; i++) {
            sprite.frameOffsets[i << 1] = stream.readShort();
            sprite.frameOffsets[(i << 1) + 1] = stream.readShort();
        }
        sprite.groupCount = stream.readByte();
        sprite.framesPerGroup = new byte[sprite.groupCount];
        sprite.frameStride = new short[sprite.groupCount];
        sprite.paletteBlocks = new byte[sprite.groupCount][];
        sprite.pngBlocks = new byte[sprite.groupCount][];
        sprite.imageCache = new Image[sprite.groupCount][];
        sprite.groupImages = new Image[sprite.groupCount][];
        for (int i = 0; i < sprite.groupCount; i++) {
            sprite.framesPerGroup[i] = stream.readByte();
            sprite.imageCache[i] = new Image[sprite.framesPerGroup[i]];
            sprite.frameStride[i] = stream.readShort();
            sprite.paletteBlocks[i] = new byte[sprite.framesPerGroup[i] * sprite.frameStride[i]];
            stream.readFully(sprite.paletteBlocks[i]);
            int blockLength = stream.readInt();
            sprite.pngBlocks[i] = new byte[blockLength];
            stream.readFully(sprite.pngBlocks[i]);
            sprite.groupImages[i] = new Image[sprite.frameCount * sprite.framesPerGroup[i]];
        }
        // Starting both indices at -1 stops setFrame's early return for unchanged indices from
        // skipping the first decode.
        sprite.frameIndex = -1;
        sprite.groupIndex = -1;
        sprite.setFrame(0, 0);
        return sprite;
    }

    /**
     * After this call, setFrame and draw dereference null arrays and throw.
     */
    public final void release() {
        frameSizes = null;
        frameOffsets = null;
        framesPerGroup = null;
        frameStride = null;
        paletteBlocks = null;
        pngBlocks = null;
        imageCache = null;
        groupImages = null;
        paletteData = null;
        pngData = null;
        currentImage = null;
        currentFrames = null;
    }
}
