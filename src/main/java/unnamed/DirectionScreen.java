/*
 * Plays a scripted sequence of text rows in two typewriter panels, one low on the screen and one
 * high, and blocks in nextState until the sequence ends. start2 loads the first row and starts
 * both panels. Each pass of the loop in nextState then feeds input to handleKey, updates the
 * panels and clears the touch state. advanceRow puts each row's text into the panel chosen by the
 * row's first column and blanks the other panel, and paintContent draws a frame of sprite 56
 * pieces around the active panel. The loop ends once onItemRemoved runs while paintIndex is 1.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class DirectionScreen extends GameEngine implements EventHandler, Renderable2, ItemListener {
    /**
     * Index 0 is the low panel at originY + 180 and index 1 the high one at originY + 60.
     */
    private DirectionPanel[] panels;
    private boolean running;
    /**
     * Holds 0 or 1 and is chosen for each row by advanceRow; paintContent also uses it to pick
     * which frame to draw.
     */
    private int activePanel;
    /**
     * Each row is read as follows: column 0 holds the side, where "UP" picks panel 0; column 2
     * holds a number; column 3 holds a label; and column 4 holds the text to reveal.
     */
    private String[][] rows;
    /**
     * -1 means no row is loaded, and handleKey then ignores input; start2 and reset both put it
     * back to -1.
     */
    private int rowIndex;
    /**
     * leftX is the left x of the frame around panel 0 and topY is used as the left x of the frame
     * around panel 1; both equal the panels' x of originX + 30.
     */
    private static int leftX = Config.originX + 30;
    private static int topY = (Config.originX + 30);
    /**
     * Panel 0 sits at originY + 180, so bottomY frames it 12 pixels higher; midY matches panel 1
     * at originY + 60.
     */
    private static int bottomY = (Config.originY + 192);
    private static int midY = (Config.originY + 60);
    /**
     * Each slot holds the parsed code or label of the last row shown in that panel and stays -1 or
     * null until a row targets it; paintContent reads only rowCodes[1].
     */
    private int[] rowCodes;
    private String[] rowLabels;
    /**
     * Set to each panel's index while that panel paints, so it is left at 1 after a full
     * paintContent pass.
     */
    private int paintIndex;

    public void onItemAdded(BaseCanvas sl) {
    }

    public DirectionScreen(String[][] rows2) {
        this.rows = rows2;
        this.running = false;
        this.rowIndex = -1;
        this.rowCodes = new int[2];
        for (int i = 0; i < this.rowCodes.length; i++) {
            this.rowCodes[i] = -1;
        }
        this.rowLabels = new String[2];
        for (int i2 = 0; i2 < this.rowLabels.length; i2++) {
            this.rowLabels[i2] = null;
        }
        this.panels = new DirectionPanel[2];
        // Both panels are 156 by 48 at the same x, and the box size is the panel size less the
        // offset on each side: 156 - 2 * 12 = 132 and 48 - 2 * 6 = 36. They start with no text.
        this.panels[0] = new DirectionPanel(this, this, null, Config.originX + 30, Config.originY + 180, 156, 48, 12, 6, 132, 36);
        this.panels[1] = new DirectionPanel(this, this, null, Config.originX + 30, Config.originY + 60, 156, 48, 12, 6, 132, 36);
        this.panels[0].addStateListener(this);
        this.panels[1].addStateListener(this);
        this.panels[0].setAlignment(3);
        this.panels[1].setAlignment(3);
    }

    public void start2() {
        // rowIndex must be -1 so that the increment in advanceRow loads row 0; with an empty rows
        // array advanceRow resets at once and the panels start with no text.
        this.rowIndex = -1;
        advanceRow();
        this.running = true;
        for (int i = 0; i < this.panels.length; i++) {
            this.panels[i].start();
        }
    }

    public void reset() {
        for (int i = 0; i < this.panels.length; i++) {
            // Clearing each panel's text, finishing it and then setting rowIndex to -1 leaves
            // nothing shown and keys ignored until start2 runs again.
            this.panels[i].setText((String) null);
            this.panels[i].finish();
        }
        this.rowIndex = -1;
    }

    private void advanceRow() {
        this.rowIndex++;
        // Past the last row, the whole screen resets instead of loading a row.
        if (this.rowIndex >= this.rows.length) {
            reset();
            return;
        }
        if (this.rows[this.rowIndex][0].equals("UP")) {
            this.activePanel = 0;
        } else {
            this.activePanel = 1;
        }
        // Only one panel shows text at a time, because the other panel is blanked two lines below.
        this.panels[this.activePanel].setText(this.rows[this.rowIndex][4]);
        // The reveal starts again for each row.
        this.panels[this.activePanel].reset();
        this.panels[this.activePanel == 0 ? 1 : 0].setText("");
        // The parsed column 2 is what later picks the picture when panel 1 is active.
        this.rowCodes[this.activePanel] = ParseUtils.parseIntPart(this.rows[this.rowIndex][2]);
        this.rowLabels[this.activePanel] = this.rows[this.rowIndex][3];
    }

    public GameEngine nextState() {
        start2();
        // running becomes false only in onItemRemoved, so the loop relies on that call to end.
        while (this.running) {
            GameEngine.runFrame(100L);
            // Touch Y, the game action, is passed first and touch X, the key code, second, as handleKey
            // expects.
            handleKey(GameEngine.touchY, GameEngine.touchX);
            updatePanels();
            // Clearing touch after it is handled keeps one press from being handled again on later
            // frames.
            resetTouch();
        }
        return null;
    }

    public void updatePanels() {
        for (int i = 0; i < this.panels.length; i++) {
            this.panels[i].update();
        }
    }

    /**
     * Action 8 steps through the text: it does nothing while the active panel is still revealing,
     * scrolls if the panel has more text, and otherwise loads the next row. For example, with 3
     * rows and row 2 fully shown, action 8 makes rowIndex 3 and the screen resets. Key 0 or the
     * select key skips to the end, but only when no panel is revealing.
     */
    public void handleKey(int gameAction, int keyCode) {
        boolean allFinished = true;
        if (gameAction == 8) {
            // After the last row the panels hold no text until they close.
            if (this.rowIndex >= 0 && !this.panels[this.activePanel].isRevealing()) {
                if (this.panels[this.activePanel].hasMore()) {
                    this.panels[this.activePanel].scrollDown();
                } else {
                    advanceRow();
                }
            }
        } else if ((keyCode == Canvas.KEY_NUM0 || keyCode == Config.KEY_SELECT) && this.rowIndex >= 0) {
            for (int i = 0; i < this.panels.length; i++) {
                // allFinished stays true only if every panel has stopped revealing.
                allFinished = allFinished && !this.panels[i].isRevealing();
            }
            if (allFinished) {
                reset();
            }
        }
    }

    public void handle(TypewriterView result) {
    }

    public void paintContent(Graphics g) {
        // type stays 0 when the row code is outside 3 to 16.
        int type = 0;
        // The frame around panel 0 has its top edge at bottomY - 12, which is originY + 180 and
        // the panel's own y, and its bottom edge at bottomY + 30. Pieces 0, 2, 4 and 6 sit at
        // leftX and leftX + 150, and the edges are tiled in 24-pixel steps from leftX + 6 to leftX
        // + 126.
        if (this.activePanel == 0) {
            GameResources.getSprite(56).drawFrame(g, 0, leftX + 0, bottomY - 12);
            GameResources.getSprite(56).drawFrame(g, 1, leftX + 6, bottomY - 12);
            GameResources.getSprite(56).drawFrame(g, 1, leftX + 30, bottomY - 12);
            GameResources.getSprite(56).drawFrame(g, 1, leftX + 54, bottomY - 12);
            GameResources.getSprite(56).drawFrame(g, 1, leftX + 78, bottomY - 12);
            GameResources.getSprite(56).drawFrame(g, 1, leftX + 102, bottomY - 12);
            GameResources.getSprite(56).drawFrame(g, 1, leftX + 126, bottomY - 12);
            GameResources.getSprite(56).drawFrame(g, 2, leftX + 150, bottomY - 12);
            GameResources.getSprite(56).drawFrame(g, 3, leftX + 150, bottomY - 6);
            GameResources.getSprite(56).drawFrame(g, 3, leftX + 150, bottomY + 6);
            GameResources.getSprite(56).drawFrame(g, 4, leftX + 150, bottomY + 30);
            GameResources.getSprite(56).drawFrame(g, 5, leftX + 6, bottomY + 30);
            GameResources.getSprite(56).drawFrame(g, 5, leftX + 30, bottomY + 30);
            GameResources.getSprite(56).drawFrame(g, 5, leftX + 54, bottomY + 30);
            GameResources.getSprite(56).drawFrame(g, 5, leftX + 78, bottomY + 30);
            GameResources.getSprite(56).drawFrame(g, 5, leftX + 102, bottomY + 30);
            GameResources.getSprite(56).drawFrame(g, 5, leftX + 126, bottomY + 30);
            GameResources.getSprite(56).drawFrame(g, 6, leftX + 0, bottomY + 30);
            // Pieces 7 fill the left column and pieces 8 fill the inside, on the two inner rows at
            // bottomY - 6 and bottomY + 6.
            GameResources.getSprite(56).drawFrame(g, 7, leftX + 0, bottomY - 6);
            GameResources.getSprite(56).drawFrame(g, 7, leftX + 0, bottomY + 6);
            GameResources.getSprite(56).drawFrame(g, 8, leftX + 6, bottomY - 6);
            GameResources.getSprite(56).drawFrame(g, 8, leftX + 30, bottomY - 6);
            GameResources.getSprite(56).drawFrame(g, 8, leftX + 54, bottomY - 6);
            GameResources.getSprite(56).drawFrame(g, 8, leftX + 78, bottomY - 6);
            GameResources.getSprite(56).drawFrame(g, 8, leftX + 102, bottomY - 6);
            GameResources.getSprite(56).drawFrame(g, 8, leftX + 126, bottomY - 6);
            GameResources.getSprite(56).drawFrame(g, 8, leftX + 6, bottomY + 6);
            GameResources.getSprite(56).drawFrame(g, 8, leftX + 30, bottomY + 6);
            GameResources.getSprite(56).drawFrame(g, 8, leftX + 54, bottomY + 6);
            GameResources.getSprite(56).drawFrame(g, 8, leftX + 78, bottomY + 6);
            GameResources.getSprite(56).drawFrame(g, 8, leftX + 102, bottomY + 6);
            GameResources.getSprite(56).drawFrame(g, 8, leftX + 126, bottomY + 6);
            // Piece 9 is drawn at the same spot as piece 6, after it.
            GameResources.getSprite(56).drawFrame(g, 9, leftX + 0, bottomY + 30);
        } else if (this.activePanel == 1) {
            // This branch runs only for panel 1, so only rowCodes[1] is checked; codes 15 and 16
            // both give image 70.
            switch (this.rowCodes[1]) {
                case 3:
                    type = 82;
                    break;
                case 4:
                    type = 77;
                    break;
                case 5:
                    type = 78;
                    break;
                case 6:
                    type = 74;
                    break;
                case 7:
                    type = 79;
                    break;
                case 8:
                    type = 81;
                    break;
                case 9:
                    type = 80;
                    break;
                case 10:
                    type = 75;
                    break;
                case 11:
                    type = 83;
                    break;
                case 12:
                    type = 76;
                    break;
                case 13:
                    type = 72;
                    break;
                case 14:
                    type = 73;
                    break;
                case 15:
                    type = 70;
                    break;
                case 16:
                    type = 70;
                    break;
            }
            // The picture for the row code goes 6 pixels in from the screen origin and is drawn
            // before the frame.
            GameEngine.drawImage(g, GameResources.getImage(type), Config.originX + 6, Config.originY + 6);
            // The frame around panel 1 uses the same pieces as the frame around panel 0, from
            // midY, the panel's y, down to midY + 42, with inner rows at midY + 6 and midY + 18.
            // Piece 10 adds one more piece 12 pixels above the frame.
            GameResources.getSprite(56).drawFrame(g, 0, topY + 0, midY);
            GameResources.getSprite(56).drawFrame(g, 1, topY + 6, midY);
            GameResources.getSprite(56).drawFrame(g, 1, topY + 30, midY);
            GameResources.getSprite(56).drawFrame(g, 1, topY + 54, midY);
            GameResources.getSprite(56).drawFrame(g, 1, topY + 78, midY);
            GameResources.getSprite(56).drawFrame(g, 1, topY + 102, midY);
            GameResources.getSprite(56).drawFrame(g, 1, topY + 126, midY);
            GameResources.getSprite(56).drawFrame(g, 2, topY + 150, midY);
            GameResources.getSprite(56).drawFrame(g, 3, topY + 150, midY + 6);
            GameResources.getSprite(56).drawFrame(g, 3, topY + 150, midY + 18);
            GameResources.getSprite(56).drawFrame(g, 4, topY + 150, midY + 42);
            GameResources.getSprite(56).drawFrame(g, 5, topY + 6, midY + 42);
            GameResources.getSprite(56).drawFrame(g, 5, topY + 30, midY + 42);
            GameResources.getSprite(56).drawFrame(g, 5, topY + 54, midY + 42);
            GameResources.getSprite(56).drawFrame(g, 5, topY + 78, midY + 42);
            GameResources.getSprite(56).drawFrame(g, 5, topY + 102, midY + 42);
            GameResources.getSprite(56).drawFrame(g, 5, topY + 126, midY + 42);
            GameResources.getSprite(56).drawFrame(g, 6, topY + 0, midY + 42);
            GameResources.getSprite(56).drawFrame(g, 7, topY + 0, midY + 6);
            GameResources.getSprite(56).drawFrame(g, 7, topY + 0, midY + 18);
            GameResources.getSprite(56).drawFrame(g, 8, topY + 6, midY + 6);
            GameResources.getSprite(56).drawFrame(g, 8, topY + 30, midY + 6);
            GameResources.getSprite(56).drawFrame(g, 8, topY + 54, midY + 6);
            GameResources.getSprite(56).drawFrame(g, 8, topY + 78, midY + 6);
            GameResources.getSprite(56).drawFrame(g, 8, topY + 102, midY + 6);
            GameResources.getSprite(56).drawFrame(g, 8, topY + 126, midY + 6);
            GameResources.getSprite(56).drawFrame(g, 8, topY + 6, midY + 18);
            GameResources.getSprite(56).drawFrame(g, 8, topY + 30, midY + 18);
            GameResources.getSprite(56).drawFrame(g, 8, topY + 54, midY + 18);
            GameResources.getSprite(56).drawFrame(g, 8, topY + 78, midY + 18);
            GameResources.getSprite(56).drawFrame(g, 8, topY + 102, midY + 18);
            GameResources.getSprite(56).drawFrame(g, 8, topY + 126, midY + 18);
            GameResources.getSprite(56).drawFrame(g, 10, topY + 0, midY - 12);
        }
        // The panels paint after the frame so their text lies on top of it.
        for (int i = 0; i < this.panels.length; i++) {
            this.paintIndex = i;
            this.panels[i].paintContent(g);
        }
        Config.paint(g);
    }

    public void paintLayer(Graphics g, int x, int y, int w, int h, int layer) {
    }

    public void paintOverlay(Graphics g, int x, int y, int w, int h, int transitionType) {
    }

    public void paintShadow(Graphics g, int x, int y, int w, int h) {
    }

    public void onItemRemoved(BaseCanvas sl) {
        // A removal ends the loop in nextState only while paintIndex is 1, as it is after a full
        // paint pass.
        if (this.paintIndex == 1) {
            this.running = false;
        }
    }

    public int getEntryFrames() {
        return 0;
    }

    public int getExitFrames() {
        return 0;
    }
}
