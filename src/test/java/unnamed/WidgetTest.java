package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * UI widgets: the BaseCanvas state machine, typewriter paging, the dialogue screen, the menu
 * carousel and the help pages' bar.
 */
public class WidgetTest {

    @BeforeClass
    public static void setUp() {
        TestDevice.init();
    }

    /**
     * Volatile because the dialog's thread sets these while the test thread polls them.
     */
    static class Recorder implements ItemListener {
        volatile boolean added, removed;

        public void onItemAdded(BaseCanvas bc) {
            added = true;
        }

        public void onItemRemoved(BaseCanvas bc) {
            removed = true;
        }
    }

    /** A BaseCanvas run as a state opens, stays open without input, and closes on FIRE. */
    @Test(timeout = 5000)
    public void dialogOpensTakesKeysAndClosesOnFire() throws Exception {
        final ContinueDialog dialog = new ContinueDialog();
        Recorder rec = new Recorder();
        dialog.addStateListener(rec);
        // RIGHT is pending when the dialog opens, so its first active frame toggles the choice.
        GameEngine.touchX = 0;
        GameEngine.touchY = 5;
        Thread t = new Thread() {
            public void run() {
                try {
                    // nextState blocks until the dialog closes, so it runs on its own thread while
                    // the test feeds keys.
                    dialog.nextState();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        t.start();
        while (!rec.added) {
            Thread.sleep(5);
        }
        // The first active frame takes the pending key: it toggles the choice, then clears the key.
        for (int i = 0; i < 400 && GameEngine.touchY != 0; i++) {
            Thread.sleep(5);
        }
        assertEquals(0, GameEngine.touchY);
        assertTrue(t.isAlive());
        // State 2 is open, and 3 is closed once finished.
        assertEquals(2, dialog.state);
        assertFalse(rec.removed);
        assertEquals(1, dialog.getSelected());
        // The dialog clears the key whenever it reads one, so FIRE (8) is set again until the
        // thread ends; join(5) bounds each wait.
        while (t.isAlive()) {
            GameEngine.touchY = 8;
            t.join(5);
        }
        assertTrue(rec.removed);
        assertEquals(3, dialog.state);
        // The toggled choice survives the close.
        assertEquals(1, dialog.getSelected());
    }

    /** A canvas that closes and opens again brings its child back with it. */
    @Test
    public void childOpensAgainWithItsParent() {
        BaseCanvas parent = new BaseCanvas();
        BaseCanvas child = new BaseCanvas();
        parent.addChild(child);
        parent.start();
        parent.update();
        parent.finish();
        parent.update();
        // finish takes effect on the next update.
        assertEquals(3, parent.state);
        parent.start();
        parent.update();
        // The child was never started again directly; reopening the parent brought it back.
        assertEquals(2, child.state);
    }

    /** scrollDown() pages only once the reveal has ended, and hasMore() tells whether lines remain below. */
    @Test
    public void typewriterPagesAfterReveal() {
        TypewriterView view = new TypewriterView();
        // A box two rows high shows two lines at a time. '*' splits the text, so it becomes five
        // lines.
        view.setBoxSize(200, view.rowStride * 2);
        view.setText("A*B*C*D*E");
        assertEquals(5, view.lines.length);
        view.start();
        view.update();
        assertTrue(view.hasMore());
        view.scrollDown();
        // Still revealing, so scrollDown did nothing.
        assertEquals(0, view.topIndex);
        for (int i = 0; i < 50; i++) {
            view.update();
        }
        // The reveal scrolled down to the last lines.
        assertFalse(view.hasMore());
        view.scrollUp();
        view.scrollUp();
        // Scrolling moves a whole two-row page: two scrollUps from the end at 4 reach 0, then 0 →
        // 2 → 4.
        assertEquals(0, view.topIndex);
        assertTrue(view.hasMore());
        view.scrollDown();
        assertEquals(2, view.topIndex);
        assertTrue(view.hasMore());
        view.scrollDown();
        assertFalse(view.hasMore());
    }

    /**
     * Cancel during the reveal, after it has scrolled a row, shows the last page (lines 4 and 5 of
     * five in two rows start at 4) and tells the listeners once that the text is complete.
     */
    @Test
    public void typewriterCancelShowsTheLastPageAndTellsTheListeners() {
        final int[] told = new int[1];
        TypewriterView view = new TypewriterView();
        view.listeners.addElement(new EventHandler() {
            public void handle(TypewriterView event) {
                told[0]++;
            }
        });
        view.setBoxSize(200, view.rowStride * 2);
        view.setText("A*B*C*D*E");
        view.start();
        // Stops as soon as the reveal has scrolled one row, and gives up after 50 frames.
        for (int i = 0; i < 50 && view.topIndex == 0; i++) {
            view.update();
        }
        assertEquals(1, view.topIndex);
        view.handleCancel();
        assertEquals(4, view.topIndex);
        assertFalse(view.isRevealing());
        assertEquals(1, told[0]);
        // A later frame does not tell the listeners a second time.
        view.update();
        assertEquals(1, told[0]);
    }

    /** A one-line label keeps its text through a font change, and with no text it holds no line. */
    @Test
    public void sidewaysLabelKeepsItsTextAndHoldsNoLineForNoText() {
        ScrollLabel label = ScrollLabel.create("Hello", 0, 0, 0, 100, 20, 0, 0, 100, 20);
        label.setFontMode(0);
        assertEquals("Hello", label.lines[0]);
        label.setText(null);
        label.updateContent();
        // Painting with no text must not fail, and must leave lines null.
        label.paintContent(Image.createImage(100, 20).getGraphics(), 0, 0, 100, 20);
        assertEquals(null, label.lines);
    }

    /** FIRE waits for the text, then steps through the rows; after the last row the panels close. */
    @Test
    public void directionScreenClosesItsPanelsAfterTheLastRow() {
        final int[] removed = new int[1];
        DirectionScreen screen = new DirectionScreen(new String[][] { { "UP", "", "0", "A", "Hello" }, { "UP", "", "0", "B", "Bye" } }) {
            public void onItemRemoved(BaseCanvas bc) {
                removed[0]++;
                super.onItemRemoved(bc);
            }
        };
        screen.start2();
        for (int row = 0; row < 2; row++) {
            // FIRE while the row is still being revealed is ignored.
            screen.updatePanels();
            screen.handleKey(8, 0);
            // Twenty frames finish the row's reveal, so the second FIRE is taken.
            for (int i = 0; i < 20; i++) {
                screen.updatePanels();
            }
            assertEquals(0, removed[0]);
            screen.handleKey(8, 0);
        }
        // One more frame after the last FIRE closes both panels.
        screen.updatePanels();
        assertEquals(2, removed[0]);
    }

    /** Up and down move the selected row and wrap at both ends; left and right step a selector. */
    @Test
    public void carouselMovesAndWraps() throws Exception {
        // All 27 entries are the same, so a blank 8×8 image is the only art the carousel needs.
        short[][] lut = new short[27][];
        for (int i = 0; i < lut.length; i++) {
            lut[i] = new short[] { 8, 8, 0, 0 };
        }
        Field skin = ChoiceWidget.class.getDeclaredField("skin");
        skin.setAccessible(true);
        // skin is static, hence null as the target; setting it here avoids loading an image file.
        skin.set(null, SpriteFrames.create(Image.createImage(8, 8), lut, null));

        Carousel menu = new Carousel(new String[][] { { "A" }, { "Volume", "OFF", "ON" }, { "Back" } },
                new int[][] { { 12 }, { 13, 0, 6 }, { 16 } }, null, 1);
        assertEquals(menu.getPage(0).getWidth(), menu.getPage(1).getWidth());
        assertTrue(menu.getPage(0).selected);
        // 1 moves up and wraps from the first row to the last (0 → 2); 6 moves down and wraps back
        // (2 → 0).
        menu.onKey(0, 1);
        assertEquals(2, menu.currentIndex());
        assertFalse(menu.getPage(0).selected);
        assertTrue(menu.getPage(2).selected);
        menu.onKey(0, 6);
        assertEquals(0, menu.currentIndex());
        menu.onKey(0, 6);
        // The selector row takes its id, 13, from {13, 0, 6}, and its values, 0 and 6, from the
        // rest.
        assertEquals(13, menu.currentPage().getId());
        assertEquals(0, menu.currentPage().getValue());
        menu.onKey(0, 5);
        assertEquals(6, menu.currentPage().getValue());
        // 5 steps the value forward and wraps from 6 back to 0.
        menu.onKey(0, 5);
        assertEquals(0, menu.currentPage().getValue());
    }

    /** The help pages' bar: on its 156-pixel track the thumb of page 5 of 7 starts at row 111. */
    @Test
    public void pageIndicatorThumbMarksThePage() {
        PageIndicator bar = new PageIndicator(156, 7);
        Image image = Image.createImage(10, 160);
        Graphics g = image.getGraphics();
        // A black background makes any pixel the bar leaves unpainted read 0, never the track
        // colour.
        g.setColor(0);
        g.fillRect(0, 0, 10, 160);
        bar.draw(g, 5, 0, 0);
        int[] pixel = new int[1];
        // 111 = 5 × 156 / 7 = 111.4, rounded down. The mask drops alpha from the ARGB value.
        image.getRGB(pixel, 0, 1, 2, 111, 1, 1);
        assertEquals(0xffffff, pixel[0] & 0xffffff);
        image.getRGB(pixel, 0, 1, 2, 110, 1, 1);
        assertEquals(0x454545, pixel[0] & 0xffffff);
        image.getRGB(pixel, 0, 1, 2, 2, 1, 1);
        assertEquals(0x454545, pixel[0] & 0xffffff);
    }
}
