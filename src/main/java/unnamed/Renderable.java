/*
 * Contract for objects that are updated against a Scene3 and drawn with the MIDP Graphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Renderable {
    void update(final Scene3 p0);
    
    void render(final Graphics p0, final int p1, final int p2, final int p3, final Scene3 p4);
}
