/*
 * Draws a three-frame arc effect. Each frame stacks six arcs in the same 60x36 bounding box, one
 * pixel lower each time, coloured from mid blue through light blue to white. The frames differ
 * only in height: frame 1 sits 30 pixels above frame 0, and frame 2 sits 60 pixels above it. Both
 * offset getters return 0, and drawFrame ignores flip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ArcEffectRenderer implements Drawable {

	public int frameCount() {
		return 3;
	}

	public int getOffsetX(int frame) {
		return 0;
	}

	public int getOffsetY(int frame) {
		return 0;
	}

	public void drawFrame(Graphics g, int frame, int x, int y, int flip) {
        // offsetX of -30 is half of arcWidth, so the arc box is centred horizontally on x, and its
        // top starts 3 pixels above y.
        int arcWidth = 60;  int arcHeight = 36;
        int offsetX = -30;  int offsetY = -3;
		// A negative step moves later frames up. For example, frame 2's first arc has its top at y
		// - 3 - 60 = y - 63.
		int rowStep = -30;
		// Any frame other than 0, 1 or 2 matches no case and draws nothing.
		switch (frame) {
        case 0:
            g.setColor(0x429CCE);
            // With MIDP angles (0 at three o'clock, counterclockwise), 170 plus 200 spans to 370,
            // which is the lower half plus 10 degrees on each side. Each later arc starts 10
            // degrees earlier and spans 20 more, so every arc stays centred on 270 and the band
            // widens toward the bottom.
            g.drawArc(x + offsetX, y + offsetY, arcWidth, arcHeight, 170, 200);
            g.setColor(0x9CE7FF);
            g.drawArc(x + offsetX, y + offsetY + 1, arcWidth, arcHeight, 160, 220);
            g.drawArc(x + offsetX, y + offsetY + 2, arcWidth, arcHeight, 150, 240);
            g.setColor(0xFFFFFF);
            g.drawArc(x + offsetX, y + offsetY + 3, arcWidth, arcHeight, 140, 260);
            g.drawArc(x + offsetX, y + offsetY + 4, arcWidth, arcHeight, 130, 280);
            g.drawArc(x + offsetX, y + offsetY + 5, arcWidth, arcHeight, 120, 300);
            break;

            case 1:
                g.setColor(0x429CCE);
                g.drawArc(x + offsetX, y + offsetY + rowStep, arcWidth, arcHeight, 170, 200);
                g.setColor(0x9CE7FF);
                g.drawArc(x + offsetX, y + offsetY + rowStep + 1, arcWidth, arcHeight, 160, 220);
                g.drawArc(x + offsetX, y + offsetY + rowStep + 2, arcWidth, arcHeight, 150, 240);
                g.setColor(0xFFFFFF);
                g.drawArc(x + offsetX, y + offsetY + rowStep + 3, arcWidth, arcHeight, 140, 260);
                g.drawArc(x + offsetX, y + offsetY + rowStep + 4, arcWidth, arcHeight, 130, 280);
                g.drawArc(x + offsetX, y + offsetY + rowStep + 5, arcWidth, arcHeight, 120, 300);
                break;

                case 2:
                    g.setColor(0x429CCE);
                    g.drawArc(x + offsetX, y + offsetY + rowStep*2, arcWidth, arcHeight, 170, 200);
                    g.setColor(0x9CE7FF);
                    g.drawArc(x + offsetX, y + offsetY + rowStep*2+ 1, arcWidth, arcHeight, 160, 220);
                    g.drawArc(x + offsetX, y + offsetY + rowStep*2+ 2, arcWidth, arcHeight, 150, 240);
                    g.setColor(0xFFFFFF);
                    g.drawArc(x + offsetX, y + offsetY + rowStep*2+ 3, arcWidth, arcHeight, 140, 260);
                    g.drawArc(x + offsetX, y + offsetY + rowStep*2+ 4, arcWidth, arcHeight, 130, 280);
                    g.drawArc(x + offsetX, y + offsetY + rowStep*2+ 5, arcWidth, arcHeight, 120, 300);
                    break;
        }
    }
}
