/*
 * Tests the game's drawing classes by rendering them into a 400 x 400 Image cleared to black and
 * reading the pixels back. The helpers blank, rgb, drawnBox, anyDrawn and countColour turn that
 * image into assertions: any pixel whose low 24 bits are nonzero counts as drawn, so black output
 * cannot be told apart from the background. fourColours builds a four-frame sheet, one colour per
 * frame, that the sequence and font tests share. Most checks start from a fresh image, so earlier
 * renders cannot leak into later ones.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drawables, Renderables and sprites, drawn into an Image.
 */
public class DrawableTest {

    /**
     * W and H size every test image, and drawnBox and countColour scan all W * H pixels, so every
     * tested coordinate must lie within 0..399.
     */
    private static final int W = 400;
    private static final int H = 400;

    @BeforeClass
    public static void setUp() {
        // Called once for the class, before any Image is created.
        TestDevice.init();
    }

    /**
     * Black is the baseline: every helper below treats colour 0 as "not drawn".
     */
    private static Image blank() {
        Image img = Image.createImage(W, H);
        Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, W, H);
        return img;
    }

    /**
     * Masks off alpha so comparisons use plain 0xRRGGBB values; for example, opaque red 0xFFFF0000
     * reads back as 0xFF0000.
     */
    private static int rgb(Image img, int x, int y) {
        int[] px = new int[1];
        img.getRGB(px, 0, 1, x, y, 1, 1);
        return px[0] & 0xFFFFFF;
    }

    /** Bounding box {minX, minY, maxX, maxY} of the non-black pixels, or null when none. */
    private static int[] drawnBox(Image img) {
        int[] px = new int[W * H];
        // Scan length W makes index y * W + x address pixel (x, y).
        img.getRGB(px, 0, W, 0, 0, W, H);
        int[] box = null;
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                if ((px[y * W + x] & 0xFFFFFF) != 0) {
                    // The first drawn pixel seeds all four bounds, and later ones only widen them.
                    if (box == null) {
                        box = new int[] { x, y, x, y };
                    }
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
            }
        }
        // Returns null rather than an empty box when every pixel is black; the tests use
        // assertNull to mean nothing was drawn.
        return box;
    }

    /**
     * Both corners are inclusive, so (x-2, y+32)..(x+2, y+39) checks 5 x 8 pixels; it returns on
     * the first drawn pixel it finds.
     */
    private static boolean anyDrawn(Image img, int x0, int y0, int x1, int y1) {
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                if (rgb(img, x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts exact RGB matches with alpha ignored, so shades such as 0x666699 and 0x9999CC are
     * told apart.
     */
    private static int countColour(Image img, int colour) {
        int[] px = new int[W * H];
        img.getRGB(px, 0, W, 0, 0, W, H);
        int n = 0;
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xFFFFFF) == colour) {
                n++;
            }
        }
        return n;
    }

    /** Four 2x2 frames side by side in red, green, blue and white; anchor at the top left. */
    private static SpriteFrames fourColours() throws Exception {
        // Each frame is 2 px wide, so strip column x takes colour x / 2: columns 0-1 are red, 2-3
        // green, 4-5 blue and 6-7 white.
        int[] colours = { 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFFFF };
        int[] argb = new int[8 * 2];
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 8; x++) {
                argb[y * 8 + x] = 0xFF000000 | colours[x / 2];
            }
        }
        Image strip = Image.createRGBImage(argb, 8, 2, false);
        short[][] lut = new short[4][];
        for (int i = 0; i < 4; i++) {
            // Frame i is 2 x 2 and starts at source x i * 2, so frame index and colour index
            // match; the tests rely on frame 0 being red and frame 3 white.
            lut[i] = new short[] { 2, 2, (short) (i * 2), 0, 0, 0 };
        }
        return SpriteFrames.create(strip, lut, null);
    }

    /**
     * With a top-left anchor, the frame's top-left pixel lands on (10, 10), so sampling that one
     * pixel shows which frame the sequence chose.
     */
    private static int drawnSequenceColour(FrameSequence seq, Node node) {
        Image img = blank();
        seq.render(img.getGraphics(), 10, 10, 0, node);
        return rgb(img, 10, 10);
    }

    @Test
    public void frameSequenceFollowsTheNodeClockWrappingHoldingOrCountingBack() throws Exception {
        SpriteFrames frames = fourColours();
        FrameSequence looping = new FrameSequence(frames, 0, 3, true);
        FrameSequence holding = new FrameSequence(frames, 0, 3, false);
        FrameSequence reverse = new FrameSequence(frames, 1, 3, false, true);
        FrameSequence list = new FrameSequence(frames, new int[] { 3, 0 });
        Node node = new EmptyNode("seq");
        // The node's clock drives every sequence rendered with it, so one node serves all four.
        node.setTicking(true);
        node.setVisual(looping);

        // At tick 0 each sequence shows its first entry: the looping one shows frame 0, the list
        // one shows its entry 0, which is frame 3.
        assertEquals(0xFF0000, drawnSequenceColour(looping, node));
        assertEquals(0xFFFFFF, drawnSequenceColour(reverse, node)); // index 0 = last frame (1+3-1)
        assertEquals(0xFFFFFF, drawnSequenceColour(list, node));

        // Three ticks put the list sequence on entry 3 % 2 = 1; only the list sequence is checked
        // at this tick.
        for (int i = 0; i < 3; i++) {
            node.reset(); // one tick per reset
        }
        assertEquals(0xFF0000, drawnSequenceColour(list, node)); // 3 % 2 = 1: list entry 1 = frame 0
        node.reset(); // tick 4
        assertEquals(0x00FF00, drawnSequenceColour(looping, node)); // 4 % 3 = 1
        assertEquals(0x0000FF, drawnSequenceColour(holding, node)); // held on frame 2
        assertEquals(0x00FF00, drawnSequenceColour(reverse, node)); // held on 3 - 2 = frame 1
    }

    @Test
    public void spritePlaysItsDrawableOnceThenHidesTheNodeAndTellsItsHandlers() {
        final Object[] told = new Object[1];
        final int[] calls = new int[1];
        ArcEffectRenderer arcs = new ArcEffectRenderer();
        // The sprite wraps the arc renderer; the listener records what it is told and how often,
        // so the test can require exactly one call carrying that renderer.
        Sprite sprite = new Sprite(arcs);
        sprite.addListener(new Handler() {
            public void handle(Object o) {
                told[0] = o;
                calls[0]++;
            }
        });
        Node node = new EmptyNode("_EFFECT_3D_LV");
        node.setVisual(sprite);
        int x = 200;
        int y = 200;

        Image img = blank();
        sprite.render(img.getGraphics(), x, y, 0, node);
        assertNull("nothing is drawn before the sprite is started", drawnBox(img));

        // Requesting one loop is what starts playback; the render before this drew nothing.
        sprite.setRepeatCount(1);
        img = blank();
        sprite.render(img.getGraphics(), x, y, 0, node);
        // frame 0: the arcs' lowest points lie 33..38 px below y
        assertTrue(anyDrawn(img, x - 2, y + 32, x + 2, y + 39));
        // The empty band near y shows frame 0 is drawn low, not merely drawn somewhere.
        assertFalse(anyDrawn(img, x - 2, y + 2, x + 2, y + 9));

        // Each update advances one frame, and the node stays enabled while the loop is still
        // running.
        sprite.update(node);
        assertTrue(node.isEnabled());
        img = blank();
        sprite.render(img.getGraphics(), x, y, 0, node);
        // frame 1 rises 30 px
        assertTrue(anyDrawn(img, x - 2, y + 2, x + 2, y + 9));
        assertFalse(anyDrawn(img, x - 2, y + 32, x + 2, y + 39));

        sprite.update(node);
        // Two updates in, the handler has not fired yet; it fires only once an update passes the
        // last frame.
        assertEquals(0, calls[0]);
        sprite.update(node); // past the third frame: the one requested loop is done
        assertEquals(1, calls[0]);
        assertSame(arcs, told[0]);
        assertFalse("a finished effect hides its node", node.isEnabled());
        img = blank();
        sprite.render(img.getGraphics(), x, y, 0, node);
        assertNull(drawnBox(img));
    }

    @Test
    public void heroStarIsDrawnAroundTheHeroOnTheSideGivenByTheLayout() {
        int x = 200;
        int y = 250;
        ScrollingBackdrop star = new ScrollingBackdrop(500);

        Image img = blank();
        // Frames 0 and 5 are drawn into the same image, so the box measured below covers the
        // strokes of both.
        star.drawFrame(img.getGraphics(), 0, x, y, 0);
        star.drawFrame(img.getGraphics(), 5, x, y, 0);
        int[] left = drawnBox(img);
        assertNotNull(left);
        // a star of 145-degree turns with 200 px sides: about 200 x 190 px, from the pen start
        // (x-150, y-14) rightwards
        assertEquals(x - 150, left[0], 2);
        assertEquals(x + 50, left[2], 2);
        assertTrue(left[1] >= y - 135 && left[3] <= y + 60);
        // All three shades must appear, not just the outline colour.
        assertTrue(countColour(img, 0x666699) > 0 && countColour(img, 0x9999CC) > 0
                && countColour(img, 0xCCCCFF) > 0);

        img = blank();
        star.drawFrame(img.getGraphics(), 0, x, y, 2);
        star.drawFrame(img.getGraphics(), 5, x, y, 2);
        int[] right = drawnBox(img);
        // layout 2 (mirrored) puts the same star on the other side: its centre moves from about
        // x-50 to about x+53
        assertEquals(left[0] + 103, right[0], 1);
        assertEquals(left[2] + 103, right[2], 1);
        assertEquals(left[1], right[1], 1);
        assertEquals(left[3], right[3], 1);
    }

    /** A pulse ring whose life has run out stays hidden on the frames that follow. */
    @Test
    public void pulseRingStaysHiddenOnceItsLifeHasRunOut() {
        PulseRing ring = new PulseRing(10, 10);
        // Each render comes before its update, so the ring must already draw nothing on its very
        // first frame; a null node is passed to both calls throughout.
        for (int frame = 0; frame < 3; frame++) {
            Image img = blank();
            ring.render(img.getGraphics(), 200, 200, 0, null);
            assertNull("frame " + frame, drawnBox(img));
            ring.update(null);
        }
    }

    /** A fixed-width font gives empty text no width and draws nothing for it. */
    @Test
    public void fixedWidthFontTakesEmptyText() throws Exception {
        // Glyphs "a" to "d" map onto the four coloured frames; the font draws nothing here because
        // the text is empty.
        BitmapFont font = BitmapFont.fromFrames(fourColours(), new String[] { "a", "b", "c", "d" }, true);
        assertEquals(0, font.stringWidth(""));
        Image img = blank();
        font.drawAligned(img.getGraphics(), "", 10, 10, 9);
        assertNull(drawnBox(img));
    }

    @Test
    public void effectParticlesBurstOnFrameOneAndAllExpireOnFrameEleven() {
        int x = 200;
        int y = 250;
        Effect effect = new Effect(500);

        Image img = blank();
        // Frame 1 must already draw white particles, which are checked by exact colour match.
        effect.drawFrame(img.getGraphics(), 1, x, y, 0);
        assertTrue("white particles", countColour(img, 0xFFFFFF) > 0);

        img = blank();
        effect.drawFrame(img.getGraphics(), 11, x, y, 0);
        assertNull("no stripes from frame 8 on and every particle expired", drawnBox(img));
    }

    @Test
    public void backdropStripesEveryStepAndParticleIsAWhiteCentredSquare() {
        Image img = blank();
        Graphics g = img.getGraphics();
        // The white fill makes both the stripes and the black rows between them stand out from the
        // area left untouched.
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, W, H);
        int savedWidth = GameEngine.screenWidth;
        // Width 240 bounds the stripes: column 239 is striped while column 240 keeps the white
        // fill; the old width is put back right after the call.
        GameEngine.screenWidth = 240;
        GameEngine.setColor(g, 0);
        Effects.drawEffect(g, 0, 0, 100, 2, 0x47);
        GameEngine.screenWidth = savedWidth;
        int right = 239;
        // The rows alternate: row 0 gets grey 0x47 in each channel and row 1 is black, down to
        // rows 98 and 99; row 100 lies past the height of 100 and stays white.
        assertEquals(0x474747, rgb(img, 0, 0));
        assertEquals(0, rgb(img, 0, 1));
        assertEquals(0x474747, rgb(img, right, 98));
        assertEquals(0, rgb(img, right, 99));
        assertEquals(0xFFFFFF, rgb(img, 0, 100));
        assertEquals(0xFFFFFF, rgb(img, 240, 0));

        img = blank();
        // A particle of size 3 at (50, 60) fills 49..51 on both axes, so (52, 60) and (50, 58)
        // just outside it stay black.
        Effects.drawParticle(img.getGraphics(), 50, 60, 3);
        assertEquals(0xFFFFFF, rgb(img, 49, 59));
        assertEquals(0xFFFFFF, rgb(img, 51, 61));
        assertEquals(0, rgb(img, 52, 60));
        assertEquals(0, rgb(img, 50, 58));
    }

    @Test
    public void aFrameWithBothOffsetsLandsAlikeForTransformPairsThatComposeAlike() throws Exception {
        // a 2x3 frame of six colours with its anchor at (1, 1)
        int[] argb = { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF };
        SpriteFrames frames = SpriteFrames.create(Image.createRGBImage(argb, 2, 3, false),
                new short[][] { { 2, 3, 0, 0, 1, 1 } }, null);
        // {base, extra} transform pairs: in the first three the extra one undoes the base one, the
        // last three make a half turn about the frame's source corner; each group of three lands
        // on one box {minX, minY, maxX, maxY} with one top-left colour
        int[][] pairs = { { 3, 3 }, { 1, 1 }, { 2, 2 }, { 0, 3 }, { 2, 1 }, { 1, 2 } };
        // The first group lands on a 2 x 3 box at (100, 100) with red top-left, which is argb[0];
        // the half-turn group lands on (98, 97)..(99, 99) with magenta top-left, which is argb[5],
        // the frame's last pixel.
        int[][] boxes = { { 100, 100, 101, 102 }, { 98, 97, 99, 99 } };
        int[] corners = { 0xFF0000, 0xFF00FF };
        for (int p = 0; p < pairs.length; p++) {
            Image img = blank();
            frames.drawFrameTransformed(img.getGraphics(), 0, 100, 100, pairs[p][0], (byte) pairs[p][1]);
            int[] box = drawnBox(img);
            String pair = pairs[p][0] + "," + pairs[p][1];
            for (int i = 0; i < 4; i++) {
                // p / 3 selects the expected group: pairs 0-2 use index 0 and pairs 3-5 use index
                // 1.
                assertEquals(pair, boxes[p / 3][i], box[i]);
            }
            assertEquals(pair, corners[p / 3], rgb(img, box[0], box[1]));
        }
    }

    @Test
    public void aParticleTrailBuiltInDirectionTwoRunsMirroredFromItsHead() {
        // a level 40 px path in 10 steps; with a target set, mode 12 draws the particles unmoved
        SpritePart trail = new SpritePart(new int[] { 0, 0, 40, 0 }, 10, 1, 1);
        trail.buildPath(0);
        Image img = blank();
        trail.drawFrame(img.getGraphics(), 12, 200, 200, 0);
        int[] ahead = drawnBox(img);
        // Built and drawn in direction 0, the particles lie right of x = 200 and reach past 230
        // along the 40 px path.
        assertTrue(ahead[0] > 200 && ahead[2] > 230);

        trail.buildPath(2);
        img = blank();
        trail.drawFrame(img.getGraphics(), 12, 200, 200, 2);
        int[] mirrored = drawnBox(img);
        // Built and drawn in direction 2, the same trail ends left of x = 200 and reaches past
        // 170, mirrored about the head.
        assertTrue(mirrored[2] < 200 && mirrored[0] < 170);
    }
}
