package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Menu of ChoiceWidget rows stacked top to bottom, one of them selected. A row {label} with ids
 * {id} is a button; a row {label, item...} with ids {id, value...} is a selector whose items
 * change with left and right. Selection wraps at both ends.
 */
public class Carousel {
    public ChoiceWidget[] pages;
    public int index = 0;  // Selected row
    public SpriteFrames cursor;  // Frames 0-1 up arrow, 2-3 down arrow
    public int gap = 4;  // Pixels between rows
    public int slideFrames = 4;  // Frames a row takes to slide in
    public int blink = 0;  // Arrow blink counter

    /**
     * Every row gets the same width, taken from the widest text, so centring on any row's width
     * centres them all. With a selector in the menu each half of a row fits the widest text.
     */
    public Carousel(String[][] labels, int[][] actionIds, SpriteFrames cursor, int style) {
        this.cursor = cursor;
        int textWidth = 0;
        boolean selectors = false;
        for (int i = 0; i < labels.length; i++) {
            for (int j = 0; j < labels[i].length; j++) {
                textWidth = Math.max(textWidth, GameEngine.getStringWidth(GameEngine.getDefaultFont(), labels[i][j]));
            }
            if (labels[i].length > 1) {
                selectors = true;
            }
        }
        if (selectors) {
            // Each half fits the widest text plus 18 pixels, one half for the label and one for
            // the item. A widest text of 40 gives 116.
            textWidth = (textWidth + 18) * 2;
        }
        int textHeight = GameEngine.getFontMetric(false);

        this.pages = new ChoiceWidget[labels.length];
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].length > 1) {
                String[] items = new String[labels[i].length - 1];
                int[] values = new int[items.length];
                for (int j = 0; j < items.length; j++) {
                    items[j] = labels[i][j + 1];
                    values[j] = actionIds[i][j + 1];
                }
                this.pages[i] = new ChoiceWidget(actionIds[i][0], labels[i][0], items, values, textWidth, textHeight, style);
            } else {
                this.pages[i] = new ChoiceWidget(actionIds[i][0], true, labels[i][0], textWidth, textHeight, style);
            }
        }
        // A menu needs at least one row; setSelection indexes pages directly.
        setSelection(0);
    }

    public ChoiceWidget currentPage() {
        return this.pages[this.index];
    }

    public ChoiceWidget getPage(int row) {
        return this.pages[row];
    }

    public int currentIndex() {
        return this.index;
    }

    /*
     * Move the selection to a row
     */
    public void setSelection(int row) {
        // At construction index is 0, so row 0 is deselected and then selected again.
        this.pages[this.index].setSelected(false);
        this.index = row;
        this.pages[this.index].setSelected(true);
    }

    /*
     * Select the next row; past the last row it goes back to the first
     */
    public void moveDown() {
        setSelection((this.index + 1) % this.pages.length);
    }

    /**
     * Up and down (or keys 2 and 8) move between rows; left and right (or keys 4 and 6) step a
     * selector's items.
     */
    public void onKey(int keyCode, int action) {
        if (action == 1 || keyCode == 50) {
            // Adding the length keeps the index non-negative. Row 0 of 3 goes to row 2.
            setSelection((this.index - 1 + this.pages.length) % this.pages.length);
        } else if (action == 6 || keyCode == 56) {
            moveDown();
        } else if (action == 2 || keyCode == 52) {
            currentPage().prevItem();
        } else if (action == 5 || keyCode == 54) {
            currentPage().nextItem();
        }
    }

    public int getItemWidth() {
        return currentPage().getWidth();
    }

    public int getItemHeight() {
        return currentPage().getHeight();
    }

    /*
     * Height of the whole stack; the menus centre it vertically
     */
    public int getHeight() {
        // Gaps lie only between rows. 3 rows of height 20 with gap 4 give 68.
        return this.pages.length * (getItemHeight() + this.gap) - this.gap;
    }

    /*
     * First frame at which every row is at rest
     */
    public int getThreshold() {
        // The last row appears at frame length - 1 and needs slideFrames more frames to come to
        // rest.
        return this.pages.length - 1 + this.slideFrames;
    }

    /**
     * Rows are stacked from y. During the intro row i appears at frame i and slides in from the
     * right, 24 pixels a frame; before its frame it is not drawn. The selected row at rest gets
     * blinking up and down arrows at its right when there is more than one row.
     */
    public void paint(Graphics g, int x, int y, int frame) {
        // Advances on every paint, so the arrow blink runs at the paint rate.
        this.blink++;
        for (int i = 0; i < this.pages.length; i++) {
            // Later rows appear later, so none of them is drawn yet either.
            if (frame < i) {
                break;
            }
            // Row 2 at frame 3 with slideFrames 4 has shift 3 and is drawn 72 pixels right of x.
            int shift = i + this.slideFrames - frame;
            if (shift < 0) {
                shift = 0;
            }
            int rowY = y + i * (getItemHeight() + this.gap);
            this.pages[i].paint(g, x + shift * 24, rowY);
            if (i == this.index && shift == 0 && this.pages.length > 1 && this.cursor != null) {
                this.cursor.drawFrame(g, this.blink % 2 == 0 ? 0 : 1, x + this.pages[i].getWidth() + 2, rowY);
                // The down arrow is aligned to the bottom of the row.
                this.cursor.drawFrame(g, this.blink % 2 == 0 ? 2 : 3, x + this.pages[i].getWidth() + 2, rowY + this.pages[i].getHeight() - this.cursor.getHeight(2));
            }
        }
    }
}
