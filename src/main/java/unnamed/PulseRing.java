/*
 * Draws an expanding or shrinking ring of three concentric ellipses in three grey shades around
 * the render position. Each update sets the radii from originX and originY times the remaining
 * count, or times the elapsed life when reverse is set, using FixedMath, and then counts remaining
 * down. render draws nothing once remaining is at most zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PulseRing implements Renderable {

    private int originX;

    private int originY;

    public int radiusX = 0;

    public int radiusY = 0;

    private int life;

    private int remaining;

    private boolean reverse;

    public PulseRing(int originX, int originY) {
        this.originX = originX;
        this.originY = originY;
    }

    public void render(Graphics g, int x, int y, int type, Scene3 scene) {
        // Nothing is drawn once remaining reaches zero or goes below it.
        if (remaining <= 0) {
            return;
        }

        GameEngine.setColor(g, 6710886);
        // The radii are full widths and heights, halved here to centre the ring. Each outer
        // ellipse grows by 2 pixels and shifts back by 1 to stay centred.
        g.drawArc(x - (radiusX >> 1), y - (radiusY >> 1), radiusX, radiusY, 0, 360);
        GameEngine.setColor(g, 10066329);
        g.drawArc(x - (radiusX >> 1) - 1, y - (radiusY >> 1) - 1, radiusX + 2, radiusY
                + 2, 0, 360);
        GameEngine.setColor(g, 13421772);
        g.drawArc(x - (radiusX >> 1) - 2, y - (radiusY >> 1) - 2, radiusX + 4, radiusY + 4, 0, 360);
    }

    public void update(Scene3 scene) {
        if (reverse) {
            this.radiusX = FixedMath.roundFixed(FixedMath.mulFixed(FixedMath.toFixed(originX),
                    FixedMath.toFixed(life - remaining)));
            this.radiusY = FixedMath.roundFixed(FixedMath.mulFixed(FixedMath.toFixed(originY),
                    FixedMath.toFixed(life - remaining)));
        } else {
            this.radiusX = FixedMath.roundFixed(FixedMath.mulFixed(FixedMath.toFixed(originX),
                    FixedMath.toFixed(remaining)));
            this.radiusY = FixedMath.roundFixed(FixedMath.mulFixed(FixedMath.toFixed(originY),
                    FixedMath.toFixed(remaining)));

        }
        remaining--;
    }
}
