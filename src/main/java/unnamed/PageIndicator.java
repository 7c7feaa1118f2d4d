package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical page bar: a track length pixels high with a thumb of length / pageCount marking the
 * current page.
 */
public class PageIndicator {
    public int length;  // Track height in pixels
    public int pageCount;  // Number of pages, at least 1
    public int barWidth = 6;  // Track and thumb width

    public PageIndicator(int length, int pageCount) {
        this.length = length;
        this.pageCount = pageCount;
    }

    /*
     * Draw the track from (x, y) down and the thumb of the given page over it
     */
    public void draw(Graphics g, int page, int x, int y) {
        // Page 1 of 3 on a 156-pixel track puts a 52-pixel thumb at y + 52.
        int thumb = this.length / this.pageCount;
        GameEngine.setColor(g, 0x454545);
        g.fillRect(x, y, this.barWidth, this.length);
        GameEngine.setColor(g, 0xffffff);
        // The product is taken before dividing, so the thumbs stay evenly spread. A 100-pixel
        // track with 3 pages gives a 33-pixel thumb at 0, 33 and 66. A pageCount of 0 throws
        // ArithmeticException.
        g.fillRect(x, y + page * this.length / this.pageCount, this.barWidth, thumb);
    }
}
