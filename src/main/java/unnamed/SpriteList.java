package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The render queue: scene roots and the cameras they are seen through. Each frame the enabled
 * nodes of every root are collected, sorted by depth and drawn back to front through every
 * camera, clipped to its viewport; then each camera paints its controllers' overlays.
 */
public class SpriteList {
    private Element[] roots;
    private int rootCount;
    private UiComponent[] cameras;
    private int cameraCount;
    /**
     * The nodes collected for the frame being drawn.
     */
    private Element[] sprites;
    /**
     * Screen position of the node being drawn, in fixed point.
     */
    private Matrix screen = new Matrix();

    /**
     * @param capacity how many roots and how many cameras can be queued
     * @param maxSprites how many nodes one root can contribute; further nodes are not drawn
     */
    public SpriteList(int capacity, int maxSprites) {
        this.roots = new Element[capacity];
        this.cameras = new UiComponent[capacity];
        this.sprites = new Element[maxSprites];
    }

    /**
     * Queues a scene root; beyond the capacity it is dropped.
     */
    public void add(Element root) {
        // A full queue drops further roots silently.
        if (this.rootCount == this.roots.length) {
            return;
        }
        this.roots[this.rootCount++] = root;
    }

    /**
     * Queues a camera; beyond the capacity it is dropped.
     */
    public void add(UiComponent camera) {
        if (this.cameraCount == this.cameras.length) {
            return;
        }
        this.cameras[this.cameraCount++] = camera;
    }

    /**
     * Drops the nodes collected for the last frame, so that nodes released by a room change are
     * no longer referenced. The queued roots and cameras stay, and the next room is drawn through
     * them.
     */
    public void clear() {
        // Only the node slots are cleared. rootCount and cameraCount are kept.
        for (int i = 0; i < this.sprites.length; i++) {
            this.sprites[i] = null;
        }
    }

    public void render(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        for (int r = 0; r < this.rootCount; r++) {
            Element root = this.roots[r];
            // World positions are rebuilt from the root down before anything is drawn.
            root.setPosition(0, 0, 0);
            // Each root refills the array from index 0. Roots are drawn one after another and are
            // never sorted against each other by depth.
            int count = GameUtils.collectChildren(root, this.sprites, 0, true);
            GameUtils.quickSort(this.sprites, 0, count - 1);
            for (int c = 0; c < this.cameraCount; c++) {
                UiComponent camera = this.cameras[c];
                // setClip replaces the clip, so each camera's viewport is not limited by the clip
                // the caller set.
                g.setClip(camera.getViewX(), camera.getViewY(), camera.getViewWidth(), camera.getViewHeight());
                for (int i = 0; i < count; i++) {
                    Element node = this.sprites[i];
                    Renderable model = node.getModel();
                    if (model != null) {
                        Matrix world = node.getWorkTransform();
                        // The camera writes the node's screen position into the one shared vector,
                        // which is overwritten for every node.
                        camera.setBounds(world, this.screen);
                        // The screen vector's z is passed as the vertical screen coordinate. The
                        // node's world depth is passed as well.
                        model.render(g, FixedMath.roundFixed(this.screen.x), FixedMath.roundFixed(this.screen.z), FixedMath.roundFixed(world.z), node);
                    }
                }
                // The caller's clip is restored after each camera, before the next camera sets its
                // own.
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }
        // Overlays are painted after every root has been drawn through every camera, so they lie
        // on top of all nodes.
        for (int c = 0; c < this.cameraCount; c++) {
            this.cameras[c].paint(g);
        }
    }
}
