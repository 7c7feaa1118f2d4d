/*
 * Tests the fixed-point math, vector helpers, node tree, gravity and floor layers, camera
 * projection and render queue. Each test builds its own small graph and checks exact numbers.
 * Probe is attached as a node's visual: it counts updates and logs each draw position, so the
 * tests can see which nodes were ticked and where, and in what order, the queue drew them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Scene graph and geometry: FixedMath, Matrix, Node children, the gravity and floor layers, the
 * camera projection and the render queue.
 */
public class SceneTest {

    /** Records what the scene graph and the render queue do with a node's visual. */
    static class Probe implements Renderable {
        /**
         * Each log entry starts with this name, so the list order shows the draw order.
         */
        final String name;
        final List log;
        /**
         * One increment per update call; the reset test expects one per reset of a visible node.
         */
        int updates;

        Probe(String name, List log) {
            this.name = name;
            this.log = log;
        }

        public void update(Scene3 scene) {
            updates++;
        }

        /**
         * Depth and scene are ignored, so comparing the log checks only the order and the
         * projected x and y.
         */
        public void render(Graphics g, int x, int y, int depth, Scene3 scene) {
            log.add(name + "@" + x + "," + y);
        }
    }

    /**
     * Converts pixels to fixed point at a scale of 4096: fx(3) is 12288.
     */
    private static int fx(int i) {
        return FixedMath.toFixed(i);
    }

    @Test
    public void fixedArithmeticUses4096AndLongIntermediates() {
        assertEquals(12288, fx(3));
        // 3 * 1.5 = 4.5: rounds half up, toInt truncates down
        int product = FixedMath.mulFixed(fx(3), FixedMath.parseFixed("1.5"));
        // 18432 is 4.5 times 4096.
        assertEquals(18432, product);
        assertEquals(5, FixedMath.roundFixed(product));
        // -6144 is -1.5: rounding half up gives -1, while toInt floors it to -2.
        assertEquals(-1, FixedMath.roundFixed(-6144));
        assertEquals(-2, FixedMath.toInt(-6144));
        // 1000 * 1000 and 30000 / 1 overflow an int intermediate
        assertEquals(fx(1000000), FixedMath.mulFixed(fx(1000), fx(1000)));
        assertEquals(fx(30000), FixedMath.divFixed(fx(30000), fx(1)));
        // 10 divided by 4 is 2.5, and 2.5 times 4096 is 10240.
        assertEquals(10240, FixedMath.divFixed(fx(10), fx(4)));
        assertEquals(fx(10), FixedMath.sqrtFixed(fx(100)));
        // The square root of 2 times 4096 is about 5792.6, which is returned as 5793.
        assertEquals(5793, FixedMath.sqrtFixed(fx(2)));
        // A negative input yields 0 rather than an error.
        assertEquals(0, FixedMath.sqrtFixed(-fx(4)));
    }

    @Test
    public void anglesAreFixedRadians() {
        assertEquals(FixedMath.PI, FixedMath.scaleFixed(180));
        // scaleFixed turns degrees into fixed radians: 90 degrees is about 1.5708 times 4096,
        // giving 6434.
        assertEquals(6434, FixedMath.scaleFixed(90));
        assertEquals(4096, FixedMath.sinFixed(6434));
        assertEquals(0, FixedMath.cosFixed(6434));
        assertEquals(-4096, FixedMath.cosFixed(FixedMath.PI));
        // The sine of 30 degrees is 0.5, or 2048, and the value returned is one below that.
        assertEquals(2047, FixedMath.sinFixed(FixedMath.scaleFixed(30)));
    }

    @Test
    public void parseFixedReadsSignAndRoundedFraction() {
        assertEquals(16384, FixedMath.parseFixed("4"));
        // -2.25 times 4096 is -9216, and the sign applies to the fraction as well.
        assertEquals(-9216, FixedMath.parseFixed("-2.25"));
        // 0.1 times 4096 is 409.6, which rounds to 410.
        assertEquals(410, FixedMath.parseFixed("0.1"));
        assertEquals(2048, FixedMath.parseFixed(".5"));
    }

    @Test
    public void matrixDistancePolarAndWeightedApply() {
        Matrix a = new Matrix(fx(1), fx(2), fx(3));
        Matrix b = new Matrix(fx(4), fx(2), fx(7));
        // dx is 3 and dz is 4, so the squared distance is 25, returned in fixed point.
        assertEquals(fx(25), Matrix.distanceSq(a, b));
        // 1000 px apart the square no longer fits an int: it is capped
        assertEquals(Integer.MAX_VALUE, Matrix.distanceSq(Matrix.ZERO, new Matrix(fx(1000), 0, 0)));

        Matrix polar = new Matrix(5, 5, 7);
        // At 90 degrees and radius 10 all of the length lands on y, and the old x and z (5 and 7)
        // are overwritten with 0.
        Matrix.setPolar(polar, 6434, fx(10));
        assertTrue(polar.isSameAs(new Matrix(0, fx(10), 0)));

        Matrix motion = new Matrix(fx(1), 0, 0);
        Matrix impulse = new Matrix(fx(2), 0, -fx(4));
        impulse.setFillMask(FixedMath.HALF);
        // With a HALF fill mask, half the impulse is added: x goes 1 + 1 = 2, z goes 0 - 2 = -2.
        motion.apply(impulse);
        assertTrue(motion.isSameAs(new Matrix(fx(2), 0, -fx(2))));

        // Only x and y are set; z keeps -fx(2).
        motion.setPosition(1, 2);
        assertTrue(motion.isSameAs(new Matrix(1, 2, -fx(2))));
    }

    @Test
    public void childrenAreAddedFoundAndRemoved() {
        // The second argument caps the child count at 2, so the third addChild is dropped and
        // extra gets no parent.
        EmptyNode root = new EmptyNode("_ROOT", 2);
        EmptyNode a = new EmptyNode("a");
        EmptyNode b = new EmptyNode("b");
        EmptyNode extra = new EmptyNode("extra");
        root.addChild(a);
        root.addChild(b);
        root.addChild(extra);
        assertEquals(2, root.getChildCount());
        assertSame(root, b.parent);
        assertNull(extra.parent);
        assertSame(b, root.getChildByName("b"));
        assertNull(root.getChildByName("extra"));

        root.removeChildByName("a");
        assertEquals(1, root.getChildCount());
        assertSame(b, root.getChild(0));
        // Removing a child clears its transform.
        assertNull(a.getTransform());
    }

    @Test
    public void refreshDropsDeadChildrenAndReleaseClearsAll() {
        EmptyNode root = new EmptyNode("_ROOT", 3);
        EmptyNode dead = new EmptyNode("dead", 1);
        EmptyNode grandchild = new EmptyNode("grandchild");
        EmptyNode live = new EmptyNode("live");
        dead.addChild(grandchild);
        root.addChild(dead);
        root.addChild(live);
        dead.setDead(true);
        live.getTransform().x = 7;

        // Refresh drops the dead child with its whole subtree, which is why grandchild's transform
        // is gone, and copies live's transform into its draw transform.
        root.refresh();
        assertEquals(1, root.getChildCount());
        assertSame(live, root.getChild(0));
        assertNull(grandchild.getTransform());
        assertEquals(7, live.getDrawTransform().x);

        root.release();
        assertEquals(0, root.getChildCount());
        assertNull(live.getTransform());
    }

    @Test
    public void resetTicksAndUpdatesVisualsAndEventsReachHandlers() {
        List log = new ArrayList();
        EmptyNode node = new EmptyNode("n", 1);
        EmptyNode hidden = new EmptyNode("hidden");
        Probe visual = new Probe("n", log);
        Probe hiddenVisual = new Probe("hidden", log);
        node.setVisual(visual);
        hidden.setVisual(hiddenVisual);
        hidden.setVisible(false);
        node.addChild(hidden);
        node.setTicking(true);
        node.setSpeed(2, 3);
        // Two resets update the visible visual twice; the hidden child's visual is never updated.
        node.reset();
        node.reset();
        assertEquals(2, visual.updates);
        assertEquals(0, hiddenVisual.updates);
        assertEquals(3, node.getScaledTime());

        final Element[] seen = new Element[1];
        // One event slot is created before the handler is registered.
        node.createEvents(1);
        node.addHandler(new ElementEvent() {
            public void onEvent(GameState state) {
                seen[0] = state.current;
            }
        });
        // fireEvent sets state.current to the firing node, so the handler sees node.
        node.fireEvent(GameState.INSTANCE);
        assertSame(node, seen[0]);
    }

    @Test
    public void gravityLayerPullsAirborneAndFloorLayerClamps() {
        EmptyNode group = new EmptyNode("_NPC", 2);
        Camera airborne = new Camera("air");
        Camera sunk = new Camera("sunk");
        airborne.getTransform().y = -fx(20);
        sunk.getTransform().y = fx(5);
        sunk.getChild().setPosition(fx(1), fx(2), 0);
        group.addChild(airborne);
        group.addChild(sunk);

        ObjectLayer gravity = new ObjectLayer("_NODE_GRAVITY", 5, 50, 0);
        gravity.add(group);
        // Only the node above the ground (negative y) has its child's y set, to fx(4); the sunk
        // node's child keeps fx(2).
        gravity.refresh();
        assertEquals(fx(4), airborne.getChild().y);
        assertEquals(fx(2), sunk.getChild().y);

        BoundedSpriteLayer floor = new BoundedSpriteLayer("_NODE_FLOOR", 5, 50, 0);
        floor.add(group);
        // The floor clamps positive y to 0 and zeroes that node's child; the airborne node keeps y
        // -fx(20).
        floor.refresh();
        assertEquals(0, sunk.getTransform().y);
        assertTrue(sunk.getChild().isSameAs(Matrix.ZERO));
        assertEquals(-fx(20), airborne.getTransform().y);
    }

    @Test
    public void cameraProjectsWorldRelativeToItsLookAtPoint() {
        // 240x320 viewport at (10, 20); the camera looks at (200, 0, 100)
        PositionedSprite camera = new PositionedSprite(fx(10), fx(20), fx(240), fx(320));
        camera.setPosition(fx(200), 0, fx(100));
        Matrix screen = new Matrix();
        camera.setBounds(new Matrix(fx(200), 0, fx(100)), screen);
        // x is 10 + (200 - 200) + 120, where 120 is half the 240 px width: 130.
        assertEquals(10 + 120, FixedMath.roundFixed(screen.x));
        // The screen row comes from z: 20 + 0 + 160 = 180.
        assertEquals(20 + 160, FixedMath.roundFixed(screen.z));
        // 30 px right, 40 px deeper and 15 px up
        camera.setBounds(new Matrix(fx(230), -fx(15), fx(140)), screen);
        // 10 + 30 + 120 = 160.
        assertEquals(160, FixedMath.roundFixed(screen.x));
        // 20 + 40 - 15 + 160 = 205, so height moves a point up the screen.
        assertEquals(205, FixedMath.roundFixed(screen.z));
    }

    @Test
    public void renderQueueDrawsEnabledNodesBackToFrontThroughTheCamera() {
        // The device is set up before Image.createImage is called.
        TestDevice.init();
        Graphics g = Image.createImage(240, 320).getGraphics();
        List log = new ArrayList();
        PositionedSprite camera = new PositionedSprite(0, 0, fx(240), fx(320));
        camera.setPosition(fx(200), 0, fx(100));

        EmptyNode root = new EmptyNode("_SCENE", 1);
        EmptyNode group = new EmptyNode("_G", 3);
        // The group's x of 10 is added to every child's screen x.
        group.getTransform().x = fx(10);
        root.addChild(group);
        EmptyNode near = new EmptyNode("near");
        near.getTransform().setPosition(fx(100), -fx(20), fx(90));
        EmptyNode far = new EmptyNode("far");
        far.getTransform().setPosition(fx(150), 0, fx(30));
        EmptyNode off = new EmptyNode("off");
        off.getTransform().setPosition(fx(150), 0, fx(60));
        near.setVisual(new Probe("near", log));
        far.setVisual(new Probe("far", log));
        off.setVisual(new Probe("off", log));
        group.addChild(near);
        group.addChild(far);
        group.addChild(off);
        // off is never enabled, so it is never drawn.
        near.setEnabled(true);
        far.setEnabled(true);

        SpriteList queue = new SpriteList(2, 10);
        queue.add(camera);
        queue.add(root);
        // far (z 30, screen y 90) is drawn before near (z 90, screen y 130): far is 10 + 150 - 200
        // + 120 = 80 across, near is 10 + 100 - 200 + 120 = 30.
        queue.render(g);
        // screen x = 10 + x - 200 + 120, screen y = z + y - 100 + 160
        assertEquals("[far@80,90, near@30,130]", log.toString());

        // clear drops the collected nodes only; the queue still draws the next room
        queue.clear();
        log.clear();
        // Disabling far removes it from the next render, while near is still drawn.
        far.setEnabled(false);
        queue.render(g);
        assertEquals("[near@30,130]", log.toString());
    }
}
