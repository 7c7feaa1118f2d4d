package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A TypewriterView set up with a fixed position, size, text offset and box size, with scroll arrows
 * drawn as nothing.
 */
public class DirectionPanel extends TypewriterView {
    private final DirectionScreen owner;

    public DirectionPanel(DirectionScreen ds, Renderable2 parent, String s, int x, int y, int w, int h, int charW, int charH, int boxW, int boxH) {
        this.owner = ds;
        setAnimation(parent);
        setPosition(x, y);
        setSize(w, h);
        setOffset(charW, charH);
        setBoxSize(boxW, boxH);
        setText(s);
        // Colours and font mode are set after the text so every panel begins from the same look.
        setColors(0, 0);
        setFontMode(0);
    }

    public void paintScrollArrows(Graphics g, int x, int y) {
    }
}
