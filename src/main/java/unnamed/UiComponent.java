package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class UiComponent implements Panel {
    public int offsetX;
    public int offsetY;
    public int offsetZ;
    public int depth;
    public int extentY;
    public int extentZ;
    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * Holds state, anchor and speed values read and written through the accessors below.
     */
    private Matrix position = new Matrix();
    public ScreenListener[] children;
    public int index;

    public abstract void setBounds(Matrix matrix, Matrix matrix2);

    public UiComponent() {
        this(0, 0, FixedMath.toFixed(GameEngine.getScreenWidth()), FixedMath.toFixed(GameEngine.getScreenHeight()));
    }

    public UiComponent(int x2, int y2, int w, int h) {
        this.x = x2;
        this.y = y2;
        this.width = w;
        this.height = h;
    }

    public int getState() {
        return this.position.x;
    }

    public int getAnchorY() {
        return this.position.y;
    }

    public int getWidth() {
        return this.position.z;
    }

    public void setMode(int mode) {
        this.position.x = mode;
    }

    public void setSpeed(int speed) {
        this.position.z = speed;
    }

    /**
     * The getters are not named after the fields they round: getAlpha rounds height, getDepth
     * width, getY x and getHeight y.
     */
    public int getAlpha() {
        return FixedMath.roundFixed(this.height);
    }

    public int getDepth() {
        return FixedMath.roundFixed(this.width);
    }

    public int getY() {
        return FixedMath.roundFixed(this.x);
    }

    public int getHeight() {
        return FixedMath.roundFixed(this.y);
    }

    public void setPosition(int x2, int y2, int z) {
        // With all bound fields zero, any position is accepted; otherwise it must lie strictly
        // inside the box on every axis.
        if (this.offsetX == 0 && this.offsetY == 0 && this.offsetZ == 0 && this.depth == 0 && this.extentY == 0 && this.extentZ == 0) {
            this.position.setPosition(x2, y2, z);
        } else if (x2 < this.offsetX + this.depth && x2 > this.offsetX && y2 < this.offsetY + this.extentY && y2 > this.offsetY && z < this.offsetZ + this.extentZ && z > this.offsetZ) {
            this.position.setPosition(x2, y2, z);
        }
    }

    public void setBounds(int x2, int y2, int w, int h) {
        this.x = x2;
        this.y = y2;
        this.width = w;
        this.height = h;
    }

    public int getX() {
        return this.index;
    }

    public void setChildCount(int child) {
        // Replaces any earlier children without resetting them, unlike removeChildren.
        this.children = new ScreenListener[child];
    }

    /**
     * Fills the first empty slot; with the array full the child is silently dropped, and without
     * setChildCount it throws.
     */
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
        // After this, addChild throws until setChildCount runs again, while paint and
        // activateChildren just return.
        this.children = null;
    }

    public void activateChildren() {
        if (this.children == null) {
            return;
        }
        // Stops at the first null slot, so children after a gap are neither attached nor painted.
        for (int i = 0; i < this.children.length && this.children[i] != null; i++) {
            this.children[i].attach(this);
        }
    }

    public void paint(Graphics g) {
        if (this.children == null) {
            return;
        }
        for (int i = 0; i < this.children.length && this.children[i] != null; i++) {
            // Only children that are not yet ready are drawn, using the rounded bounds.
            if (!this.children[i].isReady()) {
                this.children[i].draw(g, getY(), getHeight(), getDepth(), getAlpha());
            }
        }
    }
}
