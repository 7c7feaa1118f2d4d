/*
 * Base for panels that keep a view rectangle in fixed point, a position in a Matrix that can be
 * limited to a box, and a fixed-size array of child listeners. setChildCount sizes the array,
 * addChild fills it, activateChildren attaches each child to this panel, and paint draws the
 * children that are not ready. removeChildren resets the children and drops the array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class UiComponent implements Panel {
    /**
     * The offset and extent fields describe a box for setPosition; when all six are 0, there is no
     * limit.
     */
    public int offsetX;
    public int offsetY;
    public int offsetZ;
    public int extentX;
    public int extentY;
    public int extentZ;
    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * Holds the position read and written through the accessors below.
     */
    private Matrix position = new Matrix();
    public ScreenListener[] children;
    public int index;

    public abstract void setBounds(Matrix parent, Matrix target);

    /**
     * Defaults to the whole screen, converted to fixed point like the other rectangle fields.
     */
    public UiComponent() {
        this(0, 0, FixedMath.toFixed(GameEngine.getScreenWidth()), FixedMath.toFixed(GameEngine.getScreenHeight()));
    }

    public UiComponent(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    public int getPositionX() {
        return this.position.x;
    }

    public int getPositionY() {
        return this.position.y;
    }

    public int getPositionZ() {
        return this.position.z;
    }

    public void setPositionX(int x) {
        this.position.x = x;
    }

    public void setPositionZ(int z) {
        this.position.z = z;
    }

    /**
     * The view getters round the fixed-point view rectangle x, y, width and height to pixels.
     */
    public int getViewHeight() {
        return FixedMath.roundFixed(this.height);
    }

    public int getViewWidth() {
        return FixedMath.roundFixed(this.width);
    }

    public int getViewX() {
        return FixedMath.roundFixed(this.x);
    }

    public int getViewY() {
        return FixedMath.roundFixed(this.y);
    }

    public void setPosition(int x, int y, int z) {
        if (this.offsetX == 0 && this.offsetY == 0 && this.offsetZ == 0 && this.extentX == 0 && this.extentY == 0 && this.extentZ == 0) {
            this.position.setPosition(x, y, z);
        } else if (x < this.offsetX + this.extentX && x > this.offsetX && y < this.offsetY + this.extentY && y > this.offsetY && z < this.offsetZ + this.extentZ && z > this.offsetZ) {
            this.position.setPosition(x, y, z);
        }
    }

    public void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Must be called before addChild, which fills the first empty slot and drops the child when
     * every slot is taken.
     */
    public void setChildCount(int count) {
        this.children = new ScreenListener[count];
    }

    public void addChild(ScreenListener child) {
        int i = 0;
        while (i < this.children.length) {
            if (this.children[i] == null) {
                this.children[i] = child;
                return;
            }
            i++;
        }
    }

    public void removeChildren() {
        for (int i = 0; i < this.children.length; i++) {
            if (this.children[i] != null) {
                this.children[i].reset();
                this.children[i] = null;
            }
        }
        // After this, activateChildren and paint return at once, but addChild needs setChildCount
        // again.
        this.children = null;
    }

    public void activateChildren() {
        if (this.children == null) {
            return;
        }
        // Stops at the first empty slot, which works because addChild always fills slots from the
        // start.
        for (int i = 0; i < this.children.length && this.children[i] != null; i++) {
            this.children[i].attach(this);
        }
    }

    public void paint(Graphics g) {
        if (this.children == null) {
            return;
        }
        for (int i = 0; i < this.children.length && this.children[i] != null; i++) {
            // Only children that are not ready are drawn, and each is given the view rectangle
            // rounded to pixels.
            if (!this.children[i].isReady()) {
                this.children[i].draw(g, getViewX(), getViewY(), getViewWidth(), getViewHeight());
            }
        }
    }
}
