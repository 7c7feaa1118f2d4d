/*
 * Declares a readiness check, panel attachment, drawing into a rectangle, and a reset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface ScreenListener {
   boolean isReady();

   void attach(Panel panel);

   void draw(Graphics g, int x, int y, int width, int height);

   void reset();
}
