/*
 * Adapts a SpriteFrames set to the Drawable interface that AnimationPlayer plays. Each call
 * forwards to the frames, and a null set gives zero frames, no drawing and zero offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FrameSource implements Drawable {
    private SpriteFrames frames;
    private final AnimationPlayer owner;

    FrameSource(AnimationPlayer owner) {
        this.owner = owner;
    }

    public void setFrames(SpriteFrames frames) {
        this.frames = frames;
    }

    public SpriteFrames getFrames() {
        return this.frames;
    }

    public int frameCount() {
        return this.frames != null ? this.frames.getFrameCount() : 0;
    }

    public void drawFrame(Graphics g, int frame, int x, int y, int flip) {
        if (this.frames != null) {
            this.frames.drawFrameOffset(g, frame, x, y, flip);
        }

    }

    /**
     * This forwards the frame's width as the Y offset, and getOffsetX forwards its height.
     */
    public int getOffsetY(int frame) {
        return this.frames != null ? this.frames.getWidth(frame) : 0;
    }

    public int getOffsetX(int frame) {
        return this.frames != null ? this.frames.getHeight(frame) : 0;
    }
}
