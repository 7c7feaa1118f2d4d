/*
 * Text is laid out by mode: mode 0 keeps the whole text as one line, and mode 1 lets the
 * superclass split it into rows. create sets position, size, box offset and box size, then the
 * mode before the text, so setText lays out in the chosen mode. paintContent clips to the box,
 * draws the lines shifted by scrollPos, then pops the clip.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text box that scrolls its content by step pixels per updateContent and wraps, notifying listeners
 * on each wrap.
 */
public class ScrollLabel extends ScrollableTextList {
    /**
     * Pixels scrolled so far, kept between 0 and the limit computed in updateContent.
     */
    public int scrollPos = 0;

    public int step = 3;

    // 0 scrolls a single line sideways, 1 scrolls all lines upward
    public int mode = 0;

    public Vector listeners = new Vector(); // ItemSelectListener

    public static ScrollLabel create(Renderable2 owner, String text, int mode, int x, int y,
            int width, int height, int boxX,
            int boxY, int boxWidth, int boxHeight) {

        ScrollLabel result = new ScrollLabel();
        result.setAnimation(owner);
        result.setPosition(x, y);
        result.setSize(width, height);
        result.setOffset(boxX, boxY);
        result.setBoxSize(boxWidth, boxHeight);
        // On a new label lines is still null, so setMode only stores the mode here.
        result.setMode(mode);
        result.setText(text);
        return result;
    }

    public static ScrollLabel create(String text, int mode, int x, int y,
            int width, int height, int boxX,
            int boxY, int boxWidth, int boxHeight) {
        return create(null, text, mode, x, y, width, height, boxX, boxY, boxWidth, boxHeight);
    }

    public void addListener(ItemSelectListener listener) {
        // Null and duplicate listeners are ignored.
        if ((!listeners.contains(listener)) && (listener != null)) {
            listeners.addElement(listener);
        } else {
            return;
        }
    }

    public void setText(String text) {
        if (mode == 0) {
            this.text = text;
            // Modes other than 0 and 1 leave lines unchanged but still reset the scroll.
            lines = text == null ? null : new String[] { text };
        } else if (mode == 1) {
            super.setText(text);
        }

        resetScroll();
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Joins the current lines without separators and lays them out again in the new mode.
        if (lines != null) {
            String s = "";
            for (int i = 0; i < lines.length; i++) {
                s += lines[i];
            }
            setText(s);
        }
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int startLine = 0;

    /**
     * Applies only in mode 1, and negative values are ignored; it takes effect at the next
     * resetScroll.
     */
    public void setStartLine(int startLine) {
        if (mode != 1) {
            return;
        }
        if (startLine < 0) {
            return;
        }
        this.startLine = startLine;
    }

    public void updateContent() {
        if (lines == null) {
            return;
        }

        int max = 0;
        if (mode == 0) {
            // In mode 0, text 100 pixels wide in a 60-pixel box gives a max of 160. With step 3,
            // scrollPos goes 0, 3, ... 159, 162, which passes 160, so it wraps to 0 and notifies.
            // A negative step wraps from below 0 to max.
            max = measureText(lines[0]) + boxWidth;
        } else if (mode == 1) {
            max = (lines.length) * rowStride + boxHeight;
        }

        scrollPos += step;
        if (scrollPos > max) {
            scrollPos = 0;
            notifyListeners();
        } else if (scrollPos < 0) {
            scrollPos = max;
            notifyListeners();
        }
    }

    public int changeCount;

    private void notifyListeners() {
        changeCount++;

        for (int i = 0; i < listeners.size(); i++) {
            ItemSelectListener listener = (ItemSelectListener) listeners.elementAt(i);
            listener.onItemSelected(this, changeCount);
        }
    }

    public void resetScroll() {
        super.resetScroll();
        scrollPos = 0;
        if (mode == 1) {
            // Mode 1 starts scrolled by startLine rows; for example, startLine 2 with rowStride 12
            // gives 24.
            scrollPos = startLine * rowStride;
        }

        // The wrap count passed to listeners starts again from 1.
        changeCount = 0;
    }

    public void paintContent(Graphics g, int x, int y, int w, int h) {
        clipTo(g, x + offsetX, y + offsetY, boxWidth, boxHeight);

        if (lines != null) {
            if (mode == 0) {
                // At scrollPos 0 the text starts boxWidth to the right of x and moves left as
                // scrollPos grows; it is centred vertically in the box.
                paintLine(g, lines[0], x + boxWidth - scrollPos, y + (boxHeight - fontHeight) / 2);
            } else if (mode == 1) {
                for (int i = 0; i < lines.length; i++) {
                    // Rows sit rowStride apart, starting at the bottom of the box and rising as
                    // scrollPos grows.
                    paintLine(g, lines[i], x + offsetX, y + offsetY + boxHeight - scrollPos + i * rowStride);
                }
            }
        }

        popClip(g);
    }
}
