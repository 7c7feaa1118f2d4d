/*
 * A full-screen GameCanvas that forwards painting, key, pointer, visibility and size events to
 * GameEngine.currentState. paint optionally clears the screen, then paints the parent state, the
 * current state and the default state in that order, then the labels. Key events also record their
 * game-action bits in pressedKeys and releasedKeys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas {
    public static String leftLabel = "";

    public static String rightLabel = "";

    /**
     * Bit n is set when game action n is pressed; this class only ORs bits in and never clears
     * them.
     */
    public int pressedKeys;

    public int releasedKeys;

    public void paint(Graphics g) {
        try {
            // Colour -1 skips the clear; otherwise the screen plus a 2-pixel margin is filled with
            // the background colour.
            if (GameEngine.currentState.backgroundColor != -1) {
                g.setClip(-2, -2, GameEngine.canvas.getWidth() + 4,
                        GameEngine.canvas.getHeight() + 4);
                g.setColor(GameEngine.currentState.backgroundColor);
                g.fillRect(-2, -2, GameEngine.canvas.getWidth()
                        + 4, GameEngine.canvas.getHeight() + 4);
            }

            g.setFont(GameEngine.defaultFont);

            if (GameEngine.currentState.parent != null) {
                GameEngine.currentState.parent.paintContent(g);
            }

            GameEngine.currentState.paintContent(g);

            if (GameEngine.defaultState != null) {
                GameEngine.defaultState.paintContent(g);
            }

        } catch (Exception ex) {
            // painting errors are ignored; the labels are still drawn below
        } finally {
            try {
                // Because this sits in finally, the labels are painted even when content painting
                // threw.
                GameEngine.currentState.paintWithLabels(g);
            } catch (Exception ex) {

            }

        }

    }

    public void keyPressed(int keyCode) {
        int gameAction;
        try {
            gameAction = this.getGameAction(keyCode);
        } catch (Exception e) {
            gameAction = 0;
        }

        // When getGameAction throws, the key is recorded as action 0, which is bit 1. Action 8,
        // for example, sets bit 256.
        this.pressedKeys |= 1 << gameAction;
        GameEngine.currentState.beginTouch(keyCode, gameAction);
    }

    public void keyReleased(int keyCode) {
        int gameAction;
        try {
            gameAction = this.getGameAction(keyCode);
        } catch (Exception e) {
            gameAction = 0;
        }

        this.releasedKeys |= 1 << gameAction;
        GameEngine.currentState.endTouch(keyCode, gameAction);
    }

    public void pointerPressed(int x, int y) {
        GameEngine.currentState.setPointer(x, y);
    }

    /**
     * The engine moves to run state 2 only when the current state is displayed on this canvas;
     * showNotify always sets state 1.
     */
    public void hideNotify() {
        if (GameEngine.currentState.getDisplayable() == this) {
            GameEngine.setRunState(2);
        }

    }

    public void showNotify() {
        GameEngine.setRunState(1);
    }

    public void sizeChanged(int width, int height) {
        GameEngine.currentState.requestResize(width, height);
    }

    public GameScreen() {
        // Passing false keeps ordinary key events delivered to keyPressed and keyReleased.
        super(false);
        this.setFullScreenMode(true);
    }
}
