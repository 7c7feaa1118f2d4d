package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An effect drawn frame by frame; each implementation decides what render's int arguments mean.
 */
public abstract interface Drawable {
    public abstract int getFrameDelay();

    public abstract int getPointX(int i);

    public abstract int getPointY(int i);

    public abstract void render(Graphics g, int i, int j, int k, int m);
}
