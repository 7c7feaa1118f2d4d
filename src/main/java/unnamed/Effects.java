package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Static drawing helpers: the white particle dot of SpritePart and the striped backdrop behind
 * text pages.
 */
public class Effects {

    /**
     * Draws a white size x size dot centred on x, y; every SpritePart particle is white.
     */
    public static void drawParticle(Graphics g, int x, int y, int size) {
        g.setColor(0xFFFFFF);
        // Half the size on each side: size 5 covers x - 2 to x + 2, an even size 4 covers x - 2 to
        // x + 1.
        g.fillRect(x - (size >> 1), y - (size >> 1), size, size);
    }

    /**
     * Fills a screen-wide band of the given height in the current colour (callers set black), then
     * draws a horizontal line every step pixels in the grey (level, level, level), e.g. level 0x47
     * gives 0x474747.
     */
    public static void drawEffect(Graphics g, int x, int y, int height, int step, int level) {
        int width = GameEngine.getScreenWidth() - x;
        g.fillRect(x, y, width, height);
        GameEngine.setColor(g, (level << 16) | (level << 8) | level);
        // Lines fall at y, y + step and so on below y + height; step must be positive or the loop
        // never ends.
        for (int line = y; line < y + height; line += step) {
            g.drawLine(x, line, x + width - 1, line);
        }
    }
}
