/*
 * Describes the frames of a sprite sheet as parallel arrays of source rectangles and anchor
 * offsets into one Image, and draws a frame with Graphics.drawRegion so that its anchor, not its
 * top-left corner, lands on the destination point. Frames come from a 16-bit resource format, from
 * an 8-bit format that shares a TileMap's tileset image, or from a short[][] table. getOffsetX and
 * getOffsetY give where the anchor ends up under each Sprite transform code 0..7, and both
 * transforming draw paths subtract them. load(String, LoadingBar) does not set image, so setImage
 * is needed before drawing its frames.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteFrames {

    public String name;
    /**
     * Top-left corner of each frame inside image, already multiplied by the scale factors when
     * read from a resource.
     */
    public int[] srcX, srcY;
    public int[] width;
    public int[] height;
    /**
     * Anchor of each frame relative to its top-left corner; it is subtracted from the draw
     * position, and the loaders never scale it.
     */
    public short[] offsetX, offsetY;
    public Image image;
    /**
     * Sprite transform code applied by drawFrame; any nonzero value sends drawFrame through
     * drawFrameOffset.
     */
    public int transform = 0;
    public int headerFlags;

    public int getWidth(int frameIndex) {
        return getWidth(frameIndex, 0);
    }

    // transforms 4..7 swap width and height
    public int getWidth(int frameIndex, int trm) {
        int ret = 0;
        // E.g. a 20x10 frame under code 5 reports width 10; any code outside 4..7 gives the stored
        // width.
        switch (trm) {
            default:
                ret = width[frameIndex];
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                ret = height[frameIndex];
                break;
        }
        return ret;
    }

    public int getHeight(int frameIndex) {
        return getHeight(frameIndex, 0);
    }

    public int getHeight(int frameIndex, int trm) {
        int ret = 0;
        // Codes 4..7 return the stored width instead, so a 20x10 frame under code 6 is 20 high.
        switch (trm) {
            default:
                ret = height[frameIndex];
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                ret = width[frameIndex];
                break;
        }
        return ret;
    }

    public int getOffsetX(int frameIndex) {
        return getOffsetX(frameIndex, 0);
    }

    /**
     * Returns how far right of the drawn frame's left edge the anchor sits after transform trm.
     * Codes 2 and 3 use width - offsetX, codes 4..7 use offsetY or height - offsetY, and codes
     * outside 0..7 give 0. E.g. width 20 and offsetX 5 under code 2 give 15.
     */
    public int getOffsetX(int frameIndex, int trm) {
        int ret = 0;
        switch (trm) {
            default:
                break;
            case 0:
                ret = offsetX[frameIndex];
                break;
            case 1:
                ret = offsetX[frameIndex];
                break;
            case 2:
                ret = (width[frameIndex] - offsetX[frameIndex]);
                break;
            case 3:
                ret = (width[frameIndex] - offsetX[frameIndex]);
                break;
            case 4:
                ret = offsetY[frameIndex];
                break;
            case 5:
                ret = (height[frameIndex] - offsetY[frameIndex]);
                break;
            case 6:
                ret = offsetY[frameIndex];
                break;
            case 7:
                ret = (height[frameIndex] - offsetY[frameIndex]);
                break;
        }
        return ret;
    }

    /**
     * Vertical counterpart of getOffsetX. Codes 0 and 2 give offsetY, 1 and 3 give height -
     * offsetY, 4 and 5 give offsetX, 6 and 7 give width - offsetX, and others give 0. E.g. height
     * 30 and offsetY 8 under code 1 give 22.
     */
    public int getOffsetY(int frameIndex, int trm) {
        int ret = 0;
        switch (trm) {
            default:
                break;
            case 0:
                ret = offsetY[frameIndex];
                break;
            case 1:
                ret = (height[frameIndex] - offsetY[frameIndex]);
                break;
            case 2:
                ret = offsetY[frameIndex];
                break;
            case 3:
                ret = (height[frameIndex] - offsetY[frameIndex]);
                break;
            case 4:
                ret = offsetX[frameIndex];
                break;
            case 5:
                ret = offsetX[frameIndex];
                break;
            case 6:
                ret = (width[frameIndex] - offsetX[frameIndex]);
                break;
            case 7:
                ret = (width[frameIndex] - offsetX[frameIndex]);
                break;
        }
        return ret;
    }

    /**
     * Counts frames by the width array, which every loader sizes together with the other five
     * arrays.
     */
    public int getFrameCount() {
        return width.length;
    }

    public void drawFrame(Graphics g, int frameIndex, int destX, int destY) {
        if (transform != 0) {
            drawFrameOffset(g, frameIndex, destX, destY, transform);
            return;
        }
        // E.g. anchor (5, 8) drawn at (100, 50) puts the top-left at (95, 42).
        destX -= offsetX[frameIndex];
        destY -= offsetY[frameIndex];
        g.drawRegion(image, srcX[frameIndex], srcY[frameIndex],
                width[frameIndex], height[frameIndex],
                Sprite.TRANS_NONE,
                destX, destY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws a frame under trm combined with a second transform ft that uses the same codes. First
     * the anchor is removed as in drawFrameOffset, then frames with two nonzero offsets are
     * adjusted, and then ft is folded into a single code, with the position shifted to match.
     */
    public void drawFrameTransformed(Graphics g, int frameIndex, int destX, int destY, int trm, byte ft) {
        int dx = destX - getOffsetX(frameIndex, trm);
        int dy = destY - getOffsetY(frameIndex, trm);
        // correct the anchor for frames that have both offsets set
        if (offsetX[frameIndex] != 0 && offsetY[frameIndex] != 0) {
            // Only trm 0, 1, 2, 3, 5 and 6 with ft 1, 2, 3, 5 or 6 change here. E.g. trm 0 with
            // offset (5, 8) brings dx and dy back to destX and destY.
            switch( trm ){
                default:
                    break;
                case 0:
                    if (ft == 2 || ft == 5 || ft == 3 || ft == 6 || ft == 1) {
                        dx += getOffsetX(frameIndex, trm);
                        dy += getOffsetY(frameIndex, trm);
                    }
                    break;
                case 1:
                    if (ft == 2) {
                        dx += getOffsetX(frameIndex, 0);
                        dy -= getOffsetY(frameIndex, 0);
                    } else if (ft == 5 || ft == 3 || ft == 6 || ft == 1) {
                        dx += getOffsetX(frameIndex, 0);
                        dy -= getOffsetY(frameIndex, 0);
                    }
                    break;
                case 2:
                    if (ft == 2) {
                        dx -= getOffsetX(frameIndex, 0);
                        dy += getOffsetY(frameIndex, trm);
                    } else if (ft == 5 || ft == 3 || ft == 6 || ft == 1) {
                        dx -= getOffsetX(frameIndex, 0);
                        dy += getOffsetY(frameIndex, trm);
                    }
                    break;
                case 3:
                    if (ft == 2 || ft == 5 || ft == 3 || ft == 6 || ft == 1) {
                        dx -= getOffsetX(frameIndex, 0);
                        dy -= getOffsetY(frameIndex, 0);
                    }
                    break;
                case 5:
                    if (ft == 2 || ft == 5 || ft == 3 || ft == 6 || ft == 1) {
                        dx -= getOffsetY(frameIndex, 0);
                        dy += getOffsetY(frameIndex, trm);
                    }
                    break;
                case 6:
                    if (ft == 2 || ft == 5 || ft == 3 || ft == 6 || ft == 1) {
                        dx += getOffsetY(frameIndex, 0);
                        dy -= getOffsetX(frameIndex, 0);
                    }
                    break;
            }
        }

        // fold the extra transform ft into trm and move the anchor to match
        switch( ft ){
            default:
                break;
            // ft 1 swaps trm 0 with 1 and 2 with 3, and turns 5 into 4 and 6 into 7. E.g. trm 0 on
            // a frame 12 high moves dy up 12 and draws with code 1.
            case 1:
                switch( trm ){
                    default:
                        break;
                    case 0:
                        dy -= height[frameIndex];
                        trm = 1;
                        break;
                    case 1:
                        dy += height[frameIndex];
                        trm = 0;
                        break;
                    case 2:
                        dy -= height[frameIndex];
                        trm = 3;
                        break;
                    case 3:
                        dx = dx - width[frameIndex] + width[frameIndex];
                        dy += height[frameIndex];
                        trm = 2;
                        break;
                    case 5:
                        dx += height[frameIndex];
                        trm = 4;
                        break;
                    case 6:
                        dx -= height[frameIndex];
                        dy = dy - width[frameIndex] + width[frameIndex];
                        trm = 7;
                        break;
                }
                break;
            case 2:
                // ft 2 pairs trm 0 with 2 and 1 with 3 by a shift of one width, and turns 5 into 7
                // and 6 into 4. E.g. trm 0, ft 2, offset (5, 8), width 20: the adjustment above
                // returns dx to destX, then dx becomes destX - 20 and code 2 is drawn, so the
                // mirrored frame's right edge is at destX.
                switch( trm ){
                    default:
                        break;
                    case 0:
                        dx -= width[frameIndex];
                        trm = 2;
                        break;
                    case 1:
                        dx -= width[frameIndex];
                        dy = dy - height[frameIndex] + height[frameIndex];
                        trm = 3;
                        break;
                    case 2:
                        dx += width[frameIndex];
                        trm = 0;
                        break;
                    case 3:
                        dx += width[frameIndex];
                        trm = 1;
                        break;
                    case 5:
                        dy -= width[frameIndex];
                        trm = 7;
                        break;
                    case 6:
                        dy += width[frameIndex];
                        trm = 4;
                        break;
                }
                break;
            case 3:
                // ft 3 swaps trm 0 with 3 and 1 with 2, shifting by width and height together, and
                // swaps 5 with 6.
                switch( trm ){
                    default:
                        break;
                    case 0:
                        dx -= width[frameIndex];
                        dy -= height[frameIndex];
                        trm = 3;
                        break;
                    case 1:
                        dx -= width[frameIndex];
                        dy += height[frameIndex];
                        trm = 2;
                        break;
                    case 2:
                        dx += width[frameIndex];
                        dy -= height[frameIndex];
                        trm = 1;
                        break;
                    case 3:
                        dx += width[frameIndex];
                        dy += height[frameIndex];
                        trm = 0;
                        break;
                    case 5:
                        dx += height[frameIndex];
                        dy -= width[frameIndex];
                        trm = 6;
                        break;
                    case 6:
                        dx -= height[frameIndex];
                        dy += width[frameIndex];
                        trm = 5;
                        break;
                }
                break;
            case 5:
                // ft 5 maps trm 0, 1, 2, 3, 5 and 6 to 5, 7, 4, 6, 3 and 0. Codes 4..7 draw the
                // frame height wide, so several shifts mix width and height.
                switch( trm ){
                    default:
                        break;
                    case 0:
                        dx -= height[frameIndex];
                        trm = 5;
                        break;
                    case 1:
                        dx -= height[frameIndex];
                        dy = dy - width[frameIndex] + height[frameIndex];
                        trm = 7;
                        break;
                    case 2:
                        dx += width[frameIndex];
                        trm = 4;
                        break;
                    case 3:
                        dx += width[frameIndex];
                        dy = dy - width[frameIndex] + height[frameIndex];
                        trm = 6;
                        break;
                    case 5:
                        dx = dx - width[frameIndex] + height[frameIndex];
                        dy -= height[frameIndex];
                        trm = 3;
                        break;
                    case 6:
                        dy += width[frameIndex];
                        trm = 0;
                        break;
                }
                break;
            case 6:
                // ft 6 maps trm 0, 1, 2, 3, 5 and 6 to 6, 4, 7, 5, 0 and 3. With trm 4 or 7, or
                // with an ft outside these five, trm and the position stay as they are.
                switch( trm ){
                    default:
                        break;
                    case 0:
                        dy -= width[frameIndex];
                        trm = 6;
                        break;
                    case 1:
                        dy += height[frameIndex];
                        trm = 4;
                        break;
                    case 2:
                        dx = dx - height[frameIndex] + width[frameIndex];
                        dy -= width[frameIndex];
                        trm = 7;
                        break;
                    case 3:
                        dx = dx - height[frameIndex] + width[frameIndex];
                        dy += height[frameIndex];
                        trm = 5;
                        break;
                    case 5:
                        dx += height[frameIndex];
                        trm = 0;
                        break;
                    case 6:
                        dx -= width[frameIndex];
                        dy = dy - height[frameIndex] + width[frameIndex];
                        trm = 3;
                        break;
                }
                break;
        }
        // With TOP | LEFT, drawRegion puts the top-left corner of the already transformed region
        // at dx, dy, so all anchor handling has to be done in dx and dy beforehand.
        g.drawRegion(image, srcX[frameIndex], srcY[frameIndex],
                width[frameIndex], height[frameIndex],
                trm,
                dx, dy, Graphics.TOP | Graphics.LEFT);
    }
    
    
    public void drawFrameOffset(Graphics g, int frameIndex, int destX, int destY, int trm) {
        // E.g. width 20, offsetX 5, code 2 and destX 100 give dx 85, so the mirrored anchor, 15
        // pixels in, lands on 100.
        int dx = destX - getOffsetX(frameIndex, trm);
        int dy = destY - getOffsetY(frameIndex, trm);
        g.drawRegion(image, srcX[frameIndex], srcY[frameIndex],
                width[frameIndex], height[frameIndex],
                trm,
                dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    
    
    public String getName() {
        return name;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    /**
     * Reads the 16-bit format. It holds a skipped int, the UTF name, unsigned X and Y scale
     * factors, header flags and a frame count. Each frame then has four unsigned shorts for srcX,
     * srcY, width and height, each multiplied by its axis scale, and two signed short offsets kept
     * as read. E.g. scaleX 2 and a stored srcX of 30 give 60.
     */
    public static SpriteFrames load(String resourcePath, LoadingBar loadingBar) throws IOException {

        SpriteFrames ret = new SpriteFrames();

        DataInputStream dis = RecordStorage.openResource(resourcePath);
        try {
            dis.readInt();
            ret.name = dis.readUTF();
            int scaleX = dis.readUnsignedShort();
            int scaleY = dis.readUnsignedShort();
            ret.headerFlags = dis.readUnsignedShort();
            int num = dis.readUnsignedShort();            
            ret.srcX = new int[num];
            ret.srcY = new int[num];
            ret.width = new int[num];
            ret.height = new int[num];
            ret.offsetX = new short[num];
            ret.offsetY = new short[num];
            for (int i = 0; i < num; i++) {
                ret.srcX[i] = scaleX * dis.readUnsignedShort();
                ret.srcY[i] = scaleY * dis.readUnsignedShort();
                ret.width[i] = scaleX * dis.readUnsignedShort();
                ret.height[i] = scaleY * dis.readUnsignedShort();
                ret.offsetX[i] = dis.readShort();
                ret.offsetY[i] = dis.readShort();
            }
        } finally {
            dis.close();
        }
        // The loading bar is ticked only after the whole read succeeded and the stream is closed;
        // a null bar is allowed.
        if( loadingBar != null ){
            loadingBar.onTick(ret);
        }
        return ret;
    }

    /**
     * Reads the byte-sized variant of the format. It has no leading int or name, so name stays
     * null, and uses unsigned bytes for the scales, flags, count and rectangle fields and signed
     * bytes for the offsets. A file therefore holds at most 255 frames, with offsets in -128..127.
     */
    public static SpriteFrames load(TileMap tileMap, String resourcePath, LoadingBar loadingBar) throws IOException {

        SpriteFrames ret = new SpriteFrames();

        DataInputStream dis = RecordStorage.openResource(resourcePath);
        // The image comes from tileMap, so the TileMap has to be loaded first.
        ret.image = tileMap.tilesetImage;
        try {
            int spriteScaleX = dis.readUnsignedByte();
            int spriteScaleY = dis.readUnsignedByte();
            ret.headerFlags = dis.readUnsignedByte();
            int framesNum = dis.readUnsignedByte();
            ret.srcX = new int[framesNum];
            ret.srcY = new int[framesNum];
            ret.width = new int[framesNum];
            ret.height = new int[framesNum];
            ret.offsetX = new short[framesNum];
            ret.offsetY = new short[framesNum];

            for (int i = 0; i < framesNum; i++) {
                ret.srcX[i] = spriteScaleX * dis.readUnsignedByte();
                ret.srcY[i] = spriteScaleY * dis.readUnsignedByte();
                ret.width[i] = spriteScaleX * dis.readUnsignedByte();
                ret.height[i] = spriteScaleY * dis.readUnsignedByte();
                ret.offsetX[i] = dis.readByte();
                ret.offsetY[i] = dis.readByte();
            }
        } finally {
            dis.close();
        }
        if( loadingBar != null ){
            loadingBar.onTick(ret);
        }
        return ret;
    }

    /**
     * Builds frames for an image already in memory from a table; name and headerFlags are left
     * unset.
     */
    public static SpriteFrames create(Image image, short[][] lut, LoadingBar loadingBar) throws IOException{
        SpriteFrames ret = new SpriteFrames();
        ret.image = image;
        return fill(ret, lut, "", loadingBar);
    }

    // each lut row: width, height, srcX, srcY and optionally offsetX, offsetY
    public static SpriteFrames fill(SpriteFrames frames, short[][] lut, String resourcePath, LoadingBar loadingBar) throws IOException {
            // Replaces all six frame arrays of frames while keeping its image. Rows with fewer
            // than six entries keep offsets of 0, and rows with fewer than four throw. E.g. row
            // {16, 24, 32, 0} is a 16x24 frame at (32, 0) anchored at its top-left.
            int framesNum = lut.length;
            frames.srcX = new int[framesNum];
            frames.srcY = new int[framesNum];
            frames.width = new int[framesNum];
            frames.height = new int[framesNum];
            frames.offsetX = new short[framesNum];
            frames.offsetY = new short[framesNum];

            for (int i = 0; i < lut.length; i++) {
                frames.srcX[i] = lut[i][2];
                frames.srcY[i] = lut[i][3];
                frames.width[i] = lut[i][0];
                frames.height[i] = lut[i][1];
                if( lut[i].length >= 6 ){
                    frames.offsetX[i] = lut[i][4];
                    frames.offsetY[i] = lut[i][5];
                }
            }
        if( loadingBar != null ){
            loadingBar.onTick(frames);
        }
        return frames;
    }
}
