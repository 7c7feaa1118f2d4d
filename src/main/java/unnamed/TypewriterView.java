/*
 * A text box that reveals its lines one character at a time while active. updateContent advances
 * the reveal every speed update of BaseCanvas and moves on at each line's end. It scrolls so the
 * line being revealed stays on the page and notifies listeners when the last line completes.
 * paintContent draws revealed lines, the current one cut at charIndex. Scrolling and the blinking
 * arrows wait for the reveal to end. A cancel first skips the reveal, then finishes the canvas.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TypewriterView extends ScrollableTextList {
    public int charIndex = 0;
    public int lineIndex = 0;
    public int speed = 1;
    public Vector listeners = new Vector();

    public void updateContent() {
        if (this.lines == null) {
            return;
        }
        if (this.lineIndex < this.lines.length) {
            // Advances one character every speed frames. With speed 2 it advances only on even
            // stateTime.
            if (this.stateTime % this.speed == 0) {
                this.charIndex += 1;
                // charIndex passes the line length once before moving on, so a 5-character line
                // takes 6 advances, the last showing it whole.
                if (this.charIndex > this.lines[this.lineIndex].length()) {
                    this.lineIndex += 1;
                    this.charIndex = 0;
                    // Listeners hear once, when the last line has been fully shown.
                    if (this.lineIndex >= this.lines.length) {
                        this.lineIndex = this.lines.length;
                        int i = 0;
                        for (i = 0; i < this.listeners.size(); i++) {
                            ((EventHandler) this.listeners.elementAt(i)).handle(this);
                        }
                    }
                    // Scrolls one row when the new line falls below the page, but never past the
                    // last page. With 3 rows, topIndex 0 and lineIndex 3, topIndex becomes 1.
                    if ((this.lineIndex - this.topIndex >= this.visibleRows) && (this.topIndex + this.visibleRows < this.lines.length)) {
                        this.topIndex += 1;
                    }
                }
            }
        }
    }

    public void paintContent(Graphics g, int x, int y, int width, int height) {
        if (this.lines == null) {
            return;
        }
        for (int i = 0; i < this.visibleRows; i++) {
            // Lines after the one being revealed are not drawn yet.
            if ((this.topIndex + i <= this.lineIndex) && (this.topIndex + i < this.lines.length)) {
                String text = this.lines[(this.topIndex + i)];
                if (this.lineIndex == this.topIndex + i) {
                    // charIndex never exceeds the length here, because updateContent moves to the
                    // next line once it does.
                    paintLine(g, text.substring(0, this.charIndex), x + this.offsetX, y + this.offsetY + i * this.rowStride);
                } else {
                    paintLine(g, text, x + this.offsetX, y + this.offsetY + i * this.rowStride);
                }
            }
        }
        paintScrollArrows(g, x, y);
    }

    public void paintScrollArrows(Graphics g, int x, int y) {
        GameEngine.setColor(g, this.textColor);
        // The arrows blink two frames on, two off, and only after the reveal. The up arrow shows
        // when lines are above the page, the down arrow when lines are below it.
        if ((this.topIndex > 0) && (this.stateTime / 2 % 2 == 0) && (this.lineIndex >= this.lines.length)) {
            g.fillTriangle(x + this.offsetX + this.boxWidth + this.fontHeight / 2, y + this.offsetY, x + this.offsetX + this.boxWidth, y + this.offsetY + this.fontHeight / 2, x + this.offsetX + this.boxWidth + this.fontHeight, y + this.offsetY + this.fontHeight / 2);
        }
        if ((this.topIndex + this.visibleRows < this.lines.length) && (this.lineIndex >= this.lines.length) && (this.stateTime / 2 % 2 == 0)) {
            g.fillTriangle(x + this.offsetX + this.boxWidth + this.fontHeight / 2, y + this.offsetY + this.boxHeight, x + this.offsetX + this.boxWidth, y + this.offsetY + this.boxHeight - this.fontHeight / 2, x + this.offsetX + this.boxWidth + this.fontHeight, y + this.offsetY + this.boxHeight - this.fontHeight / 2);
        }
    }

    public void reset() {
        // Clears reveal progress so a restart types the text again.
        super.reset();
        this.charIndex = 0;
        this.lineIndex = 0;
    }

    public void scrollUp() {
        if (this.lines == null) {
            return;
        }
        // Scrolling is ignored while text is still being revealed.
        if (this.lineIndex >= this.lines.length) {
            super.scrollUp();
        }
    }

    public void scrollDown() {
        if (this.lines == null) {
            return;
        }
        if (this.lineIndex >= this.lines.length) {
            super.scrollDown();
        }
    }

    /**
     * True while lines remain below the visible page.
     */
    public boolean hasMore() {
        return this.topIndex + this.visibleRows < this.lines.length;
    }

    public void handleCancel() {
        if (this.lines == null) {
            finish();
            return;
        }
        // The first cancel during a reveal shows everything; a cancel after that finishes the
        // canvas.
        if (isRevealing()) {
            skipToEnd();
        } else {
            finish();
        }
    }

    public boolean isRevealing() {
        return this.lineIndex < this.lines.length;
    }

    public void skipToEnd() {
        if (isRevealing()) {
            this.lineIndex = this.lines.length;
            // Counts whole pages from the top, whatever the reveal had scrolled, e.g. 7 lines in 3
            // rows gives 6; 6 lines gives 6 and then takes 3 back so the last page stays full.
            this.topIndex = 0;
            for (int i = 0; i < this.lines.length / this.visibleRows; i++) {
                this.topIndex += this.visibleRows;
            }
            if (this.lines.length % this.visibleRows == 0) {
                this.topIndex -= this.visibleRows;
            }
            // The skipped reveal has ended, so the listeners hear of it as at its last line.
            for (int i = 0; i < this.listeners.size(); i++) {
                ((EventHandler) this.listeners.elementAt(i)).handle(this);
            }
        }
    }
}
