/*
 * Callback that paints one MenuItem at a given position on a Graphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Drawer {
    void draw(Graphics g, MenuItem item, int x, int y);
}
