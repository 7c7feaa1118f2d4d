package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A drawable layer that can also hold child layers. A layer is placed inside its container by
 * setPosition and shows the window set by setBounds; layer 0 is drawn last, so it lies on top.
 */
public class Resource {
    public int posX;
    public int posY;
    public int pixelWidth;
    public int pixelHeight;
    public int scrollX;
    public int scrollY;
    public int viewWidth;
    public int viewHeight;
    public int drawX;
    public int drawY;
    public Resource[] layers;
    public int layerCount;

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /**
     * Appends a child layer; the array grows by four when full.
     */
    public void bind(Resource layer) {
        if (this.layers == null) {
            this.layers = new Resource[4];
        } else if (this.layerCount == this.layers.length) {
            // The array grows by four slots at a time, e.g. a fifth layer makes room for eight.
            Resource[] grown = new Resource[this.layerCount + 4];
            System.arraycopy(this.layers, 0, grown, 0, this.layerCount);
            this.layers = grown;
        }
        this.layers[this.layerCount++] = layer;
    }

    public Resource getLayer(int index) {
        // The index must be below layerCount. Slots past it hold null.
        return this.layers[index];
    }

    /**
     * Sets the window shown: its top-left corner in the layer (negative leaves blank space before
     * the content) and its size.
     */
    public void setBounds(int x, int y, int w, int h) {
        this.scrollX = x;
        this.scrollY = y;
        this.viewWidth = w;
        this.viewHeight = h;
    }

    /**
     * Draws the window with its top-left corner at (x, y), clipped to the window; the clip is
     * restored afterwards.
     */
    public void draw(Graphics g, int x, int y) {
        // The draw origin is kept here because paintMap receives only the Graphics.
        this.drawX = x;
        this.drawY = y;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // clipRect intersects with the clip already set, so a child never draws outside its
        // parent's window.
        g.clipRect(x, y, this.viewWidth, this.viewHeight);
        paintMap(g);
        // The clip is restored so that siblings drawn after this layer see the caller's clip.
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * Draws the child layers from the last to the first, each shifted by its position, e.g. a
     * layer at (16, 0) seen through a window at scrollX 20 shows its own x 4 at the left edge.
     */
    public void paintMap(Graphics g) {
        for (int i = this.layerCount - 1; i >= 0; i--) {
            Resource layer = this.layers[i];
            // A child's window is the parent's window moved by the child's position, with the same
            // size. This is recomputed on every draw.
            layer.setBounds(this.scrollX - layer.posX, this.scrollY - layer.posY, this.viewWidth, this.viewHeight);
            layer.draw(g, this.drawX, this.drawY);
        }
    }
}
