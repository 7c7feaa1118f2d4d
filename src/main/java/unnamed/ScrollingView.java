/*
 * Draws a frame table at an offset taken from the render position, sizing its bounds from the
 * target panel's view. In centred mode, it shifts the view by one more tile and extends the bounds
 * to the panel's right and bottom edges.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollingView implements Renderable {
    private FrameTable view;
    private boolean centered;
    private Panel target;

    public ScrollingView(FrameTable layers, Panel target, boolean center) {
        this.view = layers;
        this.centered = center;
        this.target = target;
    }

    public void update(Scene3 mesh) {
    }

    public void render(Graphics g, int cx, int cy, int cz, Scene3 mesh) {
        // Layer 0 must be a TileLayer because its tile size is read, and the cast throws for any
        // other layer.
        TileLayer layer = (TileLayer) this.view.getLayer(0);
        if (this.centered) {
            // For example, with tiles 16 wide and cx 10, the view starts at x -26.
            this.view.setBounds(-(layer.getTileWidth() + cx), -(layer.getTileHeight() + cy), this.target.getViewX() + this.target.getViewWidth(), this.target.getViewY() + this.target.getViewHeight());
        } else {
            this.view.setBounds(-cx, -cy, this.target.getViewWidth(), this.target.getViewHeight());
        }
        this.view.draw(g, 0, 0);
    }
}
