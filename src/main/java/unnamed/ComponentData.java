/*
 * Wraps another SpriteFrames: sizes, frame counts and drawing are forwarded to the delegate, while
 * each frame is shifted by its own offset. The offsets are read from a resource by load. The
 * delegate is attached separately through setDelegate, which must happen before any size, count or
 * draw call.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class ComponentData extends SpriteFrames {
    public SpriteFrames delegate;
    public String label;

    public int getWidth(int frame) {
        return this.delegate.getWidth(frame);
    }

    public int getWidth(int frame, int variant) {
        return this.delegate.getWidth(frame, variant);
    }

    public int getHeight(int frame) {
        return this.delegate.getHeight(frame);
    }

    public int getHeight(int frame, int variant) {
        return this.delegate.getHeight(frame, variant);
    }

    public int getOffsetX(int frame) {
        // Offsets come from this object's own tables, not from the delegate.
        return this.srcX[frame];
    }

    public int getOffsetY(int frame) {
        return this.srcY[frame];
    }

    public int getFrameCount() {
        return this.delegate.getFrameCount();
    }

    public void drawFrame(Graphics g, int frame, int x, int y) {
        // Subtracting the offset makes (x, y) mark the frame's offset point. For example, offset
        // (4, 6) drawn at (10, 10) draws the delegate frame at (6, 4).
        this.delegate.drawFrame(g, frame, x - this.srcX[frame], y - this.srcY[frame]);
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * The delegate must be non-null; width and height are copied once here.
     */
    public void setDelegate(SpriteFrames delegate) {
        this.delegate = delegate;
        this.width = this.delegate.width;
        this.height = this.delegate.height;
    }

    /**
     * Reads and discards a leading int, then reads the label, an unsigned-short frame count and
     * that many pairs of signed-short x/y offsets. The returned object has no delegate yet.
     */
    public static ComponentData load(String name, LoadingBar bar) throws IOException {
        ComponentData result = new ComponentData();
        DataInputStream in = RecordStorage.openResource(name);
        try {
            in.readInt();
            result.label = in.readUTF();
            int count = in.readUnsignedShort();
            result.srcX = new int[count];
            result.srcY = new int[count];
            for (int i = 0; i < count; i++) {
                result.srcX[i] = in.readShort();
                result.srcY[i] = in.readShort();
            }
        } finally {
            // The stream is closed even when a read throws. In that case the bar is never
            // notified.
            in.close();
        }
        if (bar != null) {
            bar.onTick(result);
        }
        return result;
    }
}
