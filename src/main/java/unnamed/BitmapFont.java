/*
 * Draws text from a set of sprite frames, with one frame per character. A lookup table maps each
 * one-character string to the frame at the same position in the chars array, and widths are read
 * from the frames. drawString moves a pen forward by each glyph's width plus spacing. load cuts an
 * image into a grid of equal cells, taken row by row, and wraps them as a fixed-width font.
 * drawAligned measures the text, lets layoutAligned write a top-left corner into the shared
 * drawPos array, and then draws from that corner, so each call overwrites drawPos.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
    private SpriteFrames glyphs;
    /**
     * Keys are one-character strings; a character missing from chars makes get return null, and
     * the Integer unboxing in indexOf then throws.
     */
    private Hashtable charIndex;
    /**
     * Starts at 0 and is added once between each pair of neighbouring glyphs, both when measuring
     * and when drawing.
     */
    private int spacing;
    private boolean fixedWidth;
    /**
     * Scratch output of layoutAligned: [0] is x and [1] is y. Each aligned draw writes it again.
     */
    private int[] drawPos;

    public BitmapFont(SpriteFrames glyphs, String[] chars, boolean fixedWidth) {
        this.glyphs = glyphs;
        // If chars holds the same string twice, the later put replaces the earlier one, so the
        // last index wins.
        this.charIndex = new Hashtable(chars.length);

        for(int i = 0; i < chars.length; ++i) {
            this.charIndex.put(chars[i], new Integer(i));
        }

        this.fixedWidth = fixedWidth;
        this.spacing = 0;
        this.drawPos = new int[2];
    }

    public static BitmapFont load(String path, int cellWidth, int cellHeight, String[] chars, LoadingBar progress) throws IOException {
        Image image = RecordStorage.loadImage(path);
        int width = image.getWidth();
        int height = image.getHeight();
        // Cell count is columns times rows, and integer division drops partial cells. Example: a
        // 100x30 image with 10x15 cells gives 10 columns and 2 rows, so 20 cells. Each cell holds
        // width, height, x and y.
        short[][] cells = new short[width / cellWidth * (height / cellHeight)][4];

        for(int i = 0; i < cells.length; ++i) {
            cells[i][0] = (short)cellWidth;
            cells[i][1] = (short)cellHeight;
            // Cell i sits at column i % columns and row i / columns. With 10 columns, cell 13
            // starts at x 30 and y 15.
            cells[i][2] = (short)(i % (width / cellWidth) * cellWidth);
            cells[i][3] = (short)(i / (width / cellWidth) * cellHeight);
        }

        BitmapFont font = fromFrames(SpriteFrames.create(image, cells, progress), chars, true);
        font.setFixedWidth(true);
        return font;
    }

    public static BitmapFont fromFrames(SpriteFrames frames, String[] chars, boolean fixedWidth) {
        return new BitmapFont(frames, chars, fixedWidth);
    }

    private void setFixedWidth(boolean fixedWidth) {
        this.fixedWidth = fixedWidth;
    }

    /**
     * Turns an anchor code into a top-left corner inside the box (x, y, width, height). Codes 1,
     * 3, 4, 6 and 2 centre the text vertically. Codes 8 to 12 put it at the top and 16 to 20 at
     * the bottom, and the horizontal side varies within each group. Example: box x 0, width 100,
     * text 40 wide, anchor 2 gives x = 0 + 50 - 20 = 30.
     */
    private void layoutAligned(int textWidth, int x, int y, int width, int height, int anchor) {
        // Any anchor not listed in the switch leaves the corner at -1, -1.
        this.drawPos[0] = -1;
        this.drawPos[1] = -1;
        // Vertical placement uses the height of frame 0 for every line.
        int lineHeight = this.lineHeight();
        switch(anchor) {
            case 1:
            case 3:
                this.drawPos[0] = x;
                this.drawPos[1] = y + height / 2 - lineHeight / 2;
                break;
            case 2:
                this.drawPos[0] = x + width / 2 - textWidth / 2;
                this.drawPos[1] = y + height / 2 - lineHeight / 2;
                break;
            case 4:
            case 6:
                this.drawPos[0] = x + width - textWidth;
                this.drawPos[1] = y + height / 2 - lineHeight / 2;
                break;
            case 8:
            case 10:
                this.drawPos[0] = x + width / 2 - textWidth / 2;
                this.drawPos[1] = y;
                break;
            case 9:
                this.drawPos[0] = x;
                this.drawPos[1] = y;
                break;
            case 12:
                this.drawPos[0] = x + width - textWidth;
                this.drawPos[1] = y;
                break;
            case 16:
            case 18:
                this.drawPos[0] = x + width / 2 - textWidth / 2;
                this.drawPos[1] = y + height - lineHeight;
                break;
            case 17:
                this.drawPos[0] = x;
                this.drawPos[1] = y + height - lineHeight;
                break;
            case 20:
                this.drawPos[0] = x + width - textWidth;
                this.drawPos[1] = y + height - lineHeight;
        }

    }

    private int widthOf(String ch) {
        return this.glyphs.getWidth(this.indexOf(ch));
    }

    private int glyphWidth(int index) {
        return this.glyphs.getWidth(index);
    }

    private void drawChar(Graphics g, String ch, int x, int y) {
        int index = this.indexOf(ch);
        this.glyphs.drawFrame(g, index, x, y);
    }

    private int indexOf(String ch) {
        return (Integer)this.charIndex.get(ch);
    }

    /**
     * Greedy wrap by measured width that may break between any two characters, not only at spaces.
     * Example: 6-pixel glyphs, spacing 0, maxWidth 13 and "abcde" give "ab", "cd", "e". Empty text
     * gives an empty array.
     */
    public String[] wrapText(String text, int maxWidth) {
        if (maxWidth <= 0) {
            // A width of 1 puts each glyph wider than one pixel on its own line. A single glyph
            // wider than maxWidth still keeps a line of its own.
            maxWidth = 1;
        }

        Vector lines = new Vector();
        int start = 0;

        for(int end = 1; end <= text.length(); ++end) {
            // When the width overflows, the line ends before the current character, unless that
            // character is the first of its line.
            if (end - 1 > start && this.stringWidth(text.substring(start, end)) > maxWidth) {
                lines.addElement(text.substring(start, end - 1));
                start = end - 1;
            }

            // Appends the last pending line once the loop reaches the end of the text.
            if (end == text.length()) {
                lines.addElement(text.substring(start, end));
            }
        }

        String[] result = new String[lines.size()];

        for(int i = 0; i < result.length; ++i) {
            result[i] = (String)lines.elementAt(i);
        }

        return result;
    }

    /**
     * Sums the glyph widths and adds spacing once per gap. Example: proportional glyphs 5 and 7
     * wide with spacing 1 give 13. Empty text returns -spacing.
     */
    public int stringWidth(String text) {
        int width = 0;
        int i;
        // Fixed width multiplies the first glyph's width by the length; empty text has no glyph and
        // no width.
        if (!this.fixedWidth) {
            for(i = 0; i < text.length(); ++i) {
                width += this.widthOf(text.substring(i, i + 1));
            }
        } else if (text.length() > 0) {
            width = this.widthOf(text.substring(0, 1)) * text.length();
        }

        return width + this.spacing * (text.length() - 1);
    }

    /**
     * Same rule as stringWidth, but over frame indices. In fixed-width mode it reads indices[0],
     * so the array must not be empty.
     */
    public int arrayWidth(int[] indices) {
        int width = 0;
        int i;
        if (!this.fixedWidth) {
            for(i = 0; i < indices.length; ++i) {
                width += this.glyphWidth(indices[i]);
            }
        } else {
            width = this.glyphWidth(indices[0]) * indices.length;
        }

        return width + this.spacing * (indices.length - 1);
    }

    public int lineHeight() {
        return this.glyphs.getHeight(0);
    }

    /**
     * Each glyph is drawn at x plus the running offset, which grows by that glyph's own width plus
     * spacing.
     */
    public void drawString(Graphics g, String text, int x, int y) {
        int offset = 0;

        for(int i = 0; i < text.length(); ++i) {
            String ch = text.substring(i, i + 1);
            this.drawChar(g, ch, x + offset, y);
            offset += this.widthOf(ch) + this.spacing;
        }

    }

    public void drawAligned(Graphics g, String text, int x, int y, int width, int height, int anchor) {
        this.layoutAligned(this.stringWidth(text), x, y, width, height, anchor);
        this.drawString(g, text, this.drawPos[0], this.drawPos[1]);
    }

    public void drawAligned(Graphics g, String text, int x, int y, int anchor) {
        // With width and height both 0, (x, y) acts as the anchor point. For example, anchor 20
        // ends the text at x and places its bottom at y.
        this.drawAligned(g, text, x, y, 0, 0, anchor);
    }
}
