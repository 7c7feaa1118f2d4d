/*
 * A modal text page. nextState starts a ScrollableTextList, then loops every 100 ms, updating the
 * list and handling input until the select key or touch code 8 clears running, and returns null.
 * Variants 1 and 2 use a 168 by 222 box with soft keys, and other variants use a narrower box
 * drawn over an effect.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LoadingScreen2 extends GameEngine {
    private boolean running = true;

    private ScrollableTextList list;

    private int variant;

    public LoadingScreen2(String text, int variant) {
        this.variant = variant;
        if (this.variant == 1 || this.variant == 2) {
            int w = 168;
            int h = 222;
            this.list = ScrollableTextList.create(text, Config.originX + 30, Config.originY
                    + 60, w, h, 0, 1, w, h - 2);
        } else {
            this.list = ScrollableTextList.create(text, Config.originX + 18,
                    Config.originY + 60, 204,
                    192, 24, 25,
                    144, 142);
        }
    }

    public LoadingScreen2(String text, int variant, int align) {
        this(text, variant);
        list.setAlignment(align);
    }

    public GameEngine nextState() throws Exception {
        if (this.variant == 1 || this.variant == 2) {
            Config.setSoftKeys(this, 0, -1);
        }

        list.start();
        // Only handleInput clears running, so this loop ends only through that input.
        while (running) {
            GameEngine.runFrame(100);
            list.update();
            handleInput();
            resetTouch();
        }

        return null;
    }

    public void handleInput() throws Exception {
        // Touch Y of 8 or the labelled select key closes the page; 1 and 6 scroll.
        if (touchY == 8 || touchX == Config.KEY_SELECT) {
            running = false;
        } else if (touchY == 1) {
            list.scrollUp();
        } else if (touchY == 6) {
            list.scrollDown();
        }

    }

    public void paintContent(Graphics g) {
        // Variants 1 and 2 draw nothing behind the list; the others set colour 0 and draw an
        // effect first.
        if (variant == 1 || variant == 2) {

        } else {
            setColor(g, 0);
            Effects.drawEffect(g, 0, 0, getScreenHeight(),2, 71);
        }

        list.paintContent(g);
        Config.paint(g);
    }

    public void paintLabels(Graphics g) {
        Config.paintSoftKeys(g);
    }
}
