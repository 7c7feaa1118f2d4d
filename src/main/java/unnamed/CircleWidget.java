/*
 * Draws a filled ellipse centred on the point passed to render, using a fixed-point base size that
 * is divided by the scale when the scale is not zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class CircleWidget implements Renderable {
    /**
     * Width and height are stored in fixed point and rounded to pixels only when drawn.
     */
    private int baseWidth;
    private int baseHeight;
    private int scale;

    public CircleWidget(int w, int h) {
        this.baseWidth = FixedMath.toFixed(w);
        this.baseHeight = FixedMath.toFixed(h);
    }

    public void update(Scene3 mesh) {
    }

    public void render(Graphics g, int cx, int cy, int cz, Scene3 mesh) {
        g.setColor(2105376);
        int w = FixedMath.roundFixed(baseWidth);
        int h = FixedMath.roundFixed(baseHeight);
        // A scale of 0 keeps the base size and avoids dividing by zero; for example, a base width
        // of 40 with scale 2 draws 20 pixels wide.
        if (scale != 0) {
            w = FixedMath.roundFixed(FixedMath.divFixed(baseWidth, FixedMath.toFixed(scale)));
            h = FixedMath.roundFixed(FixedMath.divFixed(baseHeight, FixedMath.toFixed(scale)));
        }
        // The box is shifted by half its size so (cx, cy) is the centre: w = 20 at cx = 100 starts
        // at x = 90.
        g.fillArc(cx - (w >> 1), cy - (h >> 1), w, h, 0, 360);
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
