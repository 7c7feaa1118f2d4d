package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Node in a canvas tree; children are painted only while their parent is active (state 2), and
 * updated while it is active or exiting (state 1).
 */
public class BaseCanvas extends GameEngine {

    /*
     * ANIMATION STATE CONSTANTS
     * int PRELOAD = 0 - Entry animation playing
     * int UNLOAD = 1 - Exit animation playing
     * int ACTIVE = 2 - Fully active, children processed
     * int INACTIVE = 3 - Finished/removed state
     */
    public boolean started = false;  // Set after the first frame of nextState()
    public Renderable2 animation = null;  // Entry/exit animation handler
    public int state = 3;  // Animation state (INACTIVE=3 initially)
    public int stateTime = 0;  // Frame counter
    public boolean paused = false;  // Is updating paused?
    public boolean renderable = true;  // Is this visible?
    public int x = 0;  // Position X
    public int y = 0;  // Position Y
    public int width = 0;  // Width
    public int height = 0;  // Height
    public int childOffsetX = 0;  // Child offset X
    public int childOffsetY = 0;  // Child offset Y
    public int[][] clipStack = new int[1][4];  // Clipping rectangle stack [x,y,w,h][]
    public int clipDepth = -1;  // Current clip stack depth (-1 = none)
    public boolean clipping = false;  // Is clipping enabled?
    public Vector stateListeners = new Vector();  // State change listeners
    public Vector children = new Vector();

    /*
     * Create BaseCanvas wrapper
     */
    public static BaseCanvas create(Renderable2 entering, int x, int y, int width, int height) {
        BaseCanvas wrapper = new BaseCanvas();
        wrapper.setAnimation(entering);
        wrapper.setPosition(x, y);
        wrapper.setSize(width, height);
        return wrapper;
    }

    public void setAnimation(Renderable2 drawable) {
        this.animation = drawable;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void addStateListener(ItemListener listener) {
        // Null and duplicate listeners are ignored.
        if (!this.stateListeners.contains(listener) && (listener != null)) {
            this.stateListeners.addElement(listener);
        }
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setOffset(int x, int y) {
        this.childOffsetX = x;
        this.childOffsetY = y;
    }

    /*
     * Add child to this canvas
     * Children are rendered on top of parent
     */
    public void addChild(BaseCanvas child) {
        // Null and duplicate children are ignored.
        if (!this.children.contains(child) && (child != null)) {
            this.children.addElement(child);
        }
    }

    public int getChildCount() {
        return this.children.size();
    }

    public BaseCanvas getChild(int index) {
        return (BaseCanvas) this.children.elementAt(index);
    }

    /**
     * Pause applies to the whole subtree.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        for (int i = 0; i < getChildCount(); i++) {
            getChild(i).setPaused(paused);
        }
    }

    /*
     * Check if fully active
     */
    public boolean isShowing() {
        return this.state == 2;
    }

    /*
     * Start entry animation
     */
    public void start() {
        // Only an inactive canvas starts; a call during entry or exit is ignored. Children start
        // recursively after this canvas resets.
        if (this.state == 3) {
            this.state = 0;
            this.stateTime = 0;
            setPaused(false);
            reset();
            for (int i = 0; i < getChildCount(); i++) {
                getChild(i).start();
            }
        }
    }

    /*
     * Start exit animation
     */
    public void finish() {
        // Only an active canvas exits, and its children exit at the same time.
        if (isShowing()) {
            this.state = 1;
            this.stateTime = 0;
            setPaused(false);
            for (int i = 0; i < getChildCount(); i++) {
                getChild(i).finish();
            }
        }
    }

    /*
     * Reset for reuse
     */
    public void reset() {
        for (int i = 0; i < getChildCount(); i++) {
            getChild(i).reset();
        }
    }

    /*
     * Push current clip region onto stack
     */
    public void pushClip(Graphics g) {
        // clipDepth indexes the top entry. When the stack is full it grows by one and the push is
        // retried.
        this.clipDepth += 1;
        int i;
        if (this.clipStack.length > this.clipDepth) {
            this.clipStack[this.clipDepth][0] = g.getClipX();
            this.clipStack[this.clipDepth][1] = g.getClipY();
            this.clipStack[this.clipDepth][2] = g.getClipWidth();
            this.clipStack[this.clipDepth][3] = g.getClipHeight();
        } else {
            int[][] newStack = new int[this.clipStack.length + 1][4];
            for (i = 0; i < this.clipStack.length; i++) {
                newStack[i][0] = this.clipStack[i][0];
                newStack[i][1] = this.clipStack[i][1];
                newStack[i][2] = this.clipStack[i][2];
                newStack[i][3] = this.clipStack[i][3];
            }
            this.clipStack = newStack;
            // Undoes the increment because the retry increments again.
            this.clipDepth -= 1;
            pushClip(g);
        }
    }

    /*
     * Intersect new clip rect with current
     * Only allows shrinking clip bounds
     */
    public void clipTo(Graphics g, int x, int y, int w, int h) {
        pushClip(g);
        // Intersects with the current clip, e.g. (0,0,100,100) and (80,80,50,50) give
        // (80,80,20,20).
        int cx1 = Math.max(this.clipStack[this.clipDepth][0], x);
        int cy1 = Math.max(this.clipStack[this.clipDepth][1], y);
        int cx2 = Math.min(this.clipStack[this.clipDepth][0] + this.clipStack[this.clipDepth][2], x + w);
        int cy2 = Math.min(this.clipStack[this.clipDepth][1] + this.clipStack[this.clipDepth][3], y + h);
        g.setClip(cx1, cy1, cx2 - cx1, cy2 - cy1);
    }

    /*
     * Pop previous clip region from stack
     */
    public void popClip(Graphics g) {
        // Popping an empty stack does nothing; each clipTo needs one matching popClip.
        if (this.clipDepth < 0) {
            return;
        }
        g.setClip(this.clipStack[this.clipDepth][0], this.clipStack[this.clipDepth][1], this.clipStack[this.clipDepth][2], this.clipStack[this.clipDepth][3]);
        this.clipDepth -= 1;
    }

    /*
     * Draw this canvas at the origin, then the Config layer
     */
    public void paintContent(Graphics g) {
        // The Config layer is drawn over the whole tree.
        paintAt(g, 0, 0);
        Config.paint(g);
    }

    /*
     * Recursively draw this and children
     */
    public void paintAt(Graphics g, int offsetX, int offsetY) {
        if (!this.renderable) {
            return;
        }
        // The clip is pushed before drawing and popped after, so children are limited to this
        // canvas's rectangle.
        if (this.clipping) {
            clipTo(g, this.x + offsetX, this.y + offsetY, this.width, this.height);
        }

        switch (state) {
        case 0: // PRELOAD - entry animation
            if (this.animation != null) {
                this.animation.paintLayer(g, this.stateTime, this.x + offsetX, this.y + offsetY, this.width, this.height);
            }
            break;
        case 1: // UNLOAD - exit animation
            if (this.animation != null) {
                this.animation.paintOverlay(g, this.stateTime, this.x + offsetX, this.y + offsetY, this.width, this.height);
            }
            break;
        case 2: // ACTIVE - fully active
            if (this.animation != null) {
                this.animation.paintShadow(g, this.x + offsetX, this.y + offsetY, this.width, this.height);
            }
            // Own content is drawn first, then children in insertion order on top, shifted by
            // childOffset.
            paintContent(g, this.x + offsetX, this.y + offsetY, this.width, this.height);
            for (int i = 0; i < getChildCount(); i++) {
                getChild(i).paintAt(g, this.x + offsetX + this.childOffsetX, this.y + offsetY + this.childOffsetY);
            }
            break;
        }

        if (this.clipping) {
            popClip(g);
        }
    }

    /*
     * Run until finished
     */
    public GameEngine nextState() throws Exception {
        // Blocks until the canvas returns to inactive and always returns null. The first pass
        // skips runFrame so the first update runs without waiting.
        start();

        // run until finished
        while (state != 3) {
            if (started) {
                runFrame(100L);
            }
            update();
            if (state == 2) {
                // Back handling applies only while the canvas is active.
                checkKeyBack();
            }
            started = true;
            resetTouch();
        }
        return null;
    }

    /*
     * Update state machine
     */
    public void update() {
        if (state != 3 && !paused) {
            if (this.state == 0) {
                // Entry lasts animation.getEntryFrames() frames; with no animation the canvas becomes
                // active on the next update.
                if (this.animation == null || this.stateTime >= this.animation.getEntryFrames()) {
                    this.state = 2; //switch to active state

                    for (int i = 0; i < this.stateListeners.size(); i++) {
                        ((ItemListener) this.stateListeners.elementAt(i)).onItemAdded(this);
                    }
                }
            } else if (this.state == 1) {
                // Exit lasts animation.getExitFrames() frames; listeners hear the removal once.
                if (this.animation == null || this.stateTime >= this.animation.getExitFrames()) {
                    this.state = 3;
                    for (int i = 0; i < this.stateListeners.size(); i++) {
                        ((ItemListener) this.stateListeners.elementAt(i)).onItemRemoved(this);
                    }
                }
            }

            // Runs in the same update as the switch to active, so content updates on the frame it
            // becomes active.
            if (this.state == 2) {
                updateContent();
            }
            // Children are also updated through this canvas's exit, up to the update that ends it,
            // so they end their own exit with it and start again with the next start().
            if (this.state != 0) {
                for (int i = 0; i < getChildCount(); i++) {
                    getChild(i).update();
                }
            }
            // stateTime does not advance while paused or inactive.
            this.stateTime += 1;
        }
    }

    public void updateContent() {
    }

    public void paintContent(Graphics g, int x, int y, int width, int height) {
    }

    public void checkKeyBack() {
        if (GameEngine.touchY == 8) {
            finish();
        }
    }
}
