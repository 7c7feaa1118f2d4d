package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An effect drawn frame by frame; each implementation decides what drawFrame's int arguments mean.
 */
public abstract interface Drawable {
    public abstract int frameCount();

    public abstract int getOffsetX(int frame);

    public abstract int getOffsetY(int frame);

    public abstract void drawFrame(Graphics g, int frame, int x, int y, int flip);
}
