package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A loading screen driven by GameLoopThread: shown when loading starts, refreshed and painted
 * each frame, hidden when it stops.
 */
public interface Drawable2 {

    /**
     * Called once as loading starts, before the first refresh and paint.
     */
    void show();

    void hide();

    void refresh();

    /**
     * done counts the loaded items out of total; total must be nonzero.
     */
    void paint(Graphics g, int total, int done);
}
