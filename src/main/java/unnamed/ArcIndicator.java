/*
 * A three-frame Drawable that draws a fan of six elliptical arcs, shading from a darker colour to
 * white, each arc shifted one pixel further than the last. Successive frames slide the whole fan
 * sideways. The flip value chooses which way the fan faces and slides, and both offsets are always
 * zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ArcIndicator implements Drawable {

    public int frameCount() {
        return 3;
    }

    public int getOffsetY(int frame) {
        return 0;
    }

    public int getOffsetX(int frame) {
        return 0;
    }

    /**
     * With flip 0, step becomes 6, offsetX 6 and direction +1; any other flip keeps step -6,
     * offsetX -18 and direction -1. With frameShift = step * 3, frames 0 to 2 start at x+6, x+24
     * and x+42 for flip 0, or at x-18, x-36 and x-54 otherwise.
     */
    public void drawFrame(Graphics g, int frame, int x, int y, int flip) {
        int offsetX = -18;
        int offsetY = -57;
        int step = 6;
        int direction = -1;
        int arcWidth = 30;
        int arcHeight = 60;
        if (flip == 0)
        {
            step = -step;
            offsetX = 6;
            direction = -direction;
        }
        int frameShift = step * 3;
        // Each successive arc lowers its start angle by 10 and widens its sweep by 20, from 80/200
        // to 30/300, so every arc stays centred on 180 degrees. Frame numbers outside 0 to 2 draw
        // nothing.
        switch( frame) {
            case 0:
                g.setColor(4365518);
                g.drawArc(x + offsetX, y + offsetY, arcWidth, arcHeight, 80, 200);
                g.setColor(10283007);
                g.drawArc(x + offsetX + direction * 1, y + offsetY, arcWidth, arcHeight, 70, 220);
                g.drawArc(x + offsetX + direction * 2, y + offsetY, arcWidth, arcHeight, 60, 240);
                g.setColor(16777215);
                g.drawArc(x + offsetX + direction * 3, y + offsetY, arcWidth, arcHeight, 50, 260);
                g.drawArc(x + offsetX + direction * 4, y + offsetY, arcWidth, arcHeight, 40, 280);
                g.drawArc(x + offsetX + direction * 5, y + offsetY, arcWidth, arcHeight, 30, 300);
                break;
            case 1:
                g.setColor(4365518);
                g.drawArc(x + offsetX + frameShift, y + offsetY, arcWidth, arcHeight, 80, 200);
                g.setColor(10283007);
                g.drawArc(x + offsetX + frameShift + direction * 1, y + offsetY, arcWidth, arcHeight, 70, 220);
                g.drawArc(x + offsetX + frameShift + direction * 2, y + offsetY, arcWidth, arcHeight, 60, 240);
                g.setColor(16777215);
                g.drawArc(x + offsetX + frameShift + direction * 3, y + offsetY, arcWidth, arcHeight, 50, 260);
                g.drawArc(x + offsetX + frameShift + direction * 4, y + offsetY, arcWidth, arcHeight, 40, 280);
                g.drawArc(x + offsetX + frameShift + direction * 5, y + offsetY, arcWidth, arcHeight, 30, 300);
                break;
            case 2:
                g.setColor(4365518);
                g.drawArc(x + offsetX + frameShift * 2, y + offsetY, arcWidth, arcHeight, 80, 200);
                g.setColor(10283007);
                g.drawArc(x + offsetX + frameShift * 2 + direction * 1, y + offsetY, arcWidth, arcHeight, 70, 220);
                g.drawArc(x + offsetX + frameShift * 2 + direction * 2, y + offsetY, arcWidth, arcHeight, 60, 240);
                g.setColor(16777215);
                g.drawArc(x + offsetX + frameShift * 2 + direction * 3, y + offsetY, arcWidth, arcHeight, 50, 260);
                g.drawArc(x + offsetX + frameShift * 2 + direction * 4, y + offsetY, arcWidth, arcHeight, 40, 280);
                g.drawArc(x + offsetX + frameShift * 2 + direction * 5, y + offsetY, arcWidth, arcHeight, 30, 300);
                break;
        }

    }
}
