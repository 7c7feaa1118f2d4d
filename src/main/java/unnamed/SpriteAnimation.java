/*
 * Draws a single sprite frame repeated side by side as a horizontal strip around a given x.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteAnimation implements Renderable {
    private SpriteFrames tileSprite;
    private int frameIndex;
    private int tileWidth;
    private int originY;
    private int scrollX;
    private int tileCount;

    public SpriteAnimation(SpriteFrames frames, int frameIndex, int totalWidth, int originY) {
        // The tile width is taken from frame 0's width.
        this(frames, frameIndex, frames.getWidth(0), totalWidth, originY);
    }

    private SpriteAnimation(SpriteFrames frames, int frameIndex, int tileWidth, int totalWidth, int originY) {
        this.tileSprite = frames;
        this.tileWidth = tileWidth;
        this.originY = originY;
        this.frameIndex = frameIndex;
        this.scrollX = 0;
        // Two extra tiles cover partial tiles at the edges. For example, total width 240 with
        // 16-pixel tiles gives 17.
        this.tileCount = (totalWidth / tileWidth + 2);
    }

    public void update(Scene3 item) {
    }

    public void render(Graphics g, int x, int y, int item, Scene3 animData) {
        // Draws tileCount tiles left of x and as many from x rightwards. A count of 17 means 34
        // draws.
        for (int i = -this.tileCount; i < this.tileCount; i++) {
            this.tileSprite.drawFrame(g, this.frameIndex, x + this.scrollX + this.tileWidth * i, y);
        }
    }
}
