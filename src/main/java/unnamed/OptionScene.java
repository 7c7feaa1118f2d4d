package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 角色選擇: picks the hero (500 to 502) after the mode is chosen. Story mode goes on to the stage
 * list, the challenge modes to the pre-battle menu.
 */
public class OptionScene extends GameEngine {

    private int kind;

    /**
     * Only mode 0 is used.
     */
    public OptionScene(int mode) {
        // The mode is ignored. The choice starts from the hero stored last time.
        this.kind = GameState2.characterId;
    }

    public GameEngine nextState() throws Exception {
        Config.setSoftKeys(this, 0, 1);
        Config.setMusic(1, 0);
        // The engine mode is read once. It decides where both confirm and back lead.
        int engineMode = GameManager.getInstance().getEngine().getMode();
        while (true) {
            // Up and left step back, down and right step forward; the three heroes wrap around.
            if (touchY == 1 || touchY == 2) {
                this.kind = this.kind == 500 ? 502 : this.kind - 1;
            } else if (touchY == 6 || touchY == 5) {
                this.kind = this.kind == 502 ? 500 : this.kind + 1;
            } else if (touchY == 8 || touchX == Config.KEY_SELECT) {
                GameState2.characterId = this.kind;
                // Mode 1000 leads to MenuScreen2 on both confirm and back. Any other mode leads to
                // the story scene or the stage list.
                if (engineMode == 1000) {
                    return new MenuScreen2(9);
                }
                return new StoryScene();
            } else if (touchX == Config.KEY_BACK) {
                if (engineMode == 1000) {
                    return new MenuScreen2(2);
                }
                return new StageSelectScreen();
            }
            // This is reached only when no choice returned. It clears the input, so one press
            // moves the choice at most once per frame.
            resetTouch();
            // When runFrame returns false, the scene ends with no next state.
            if (!runFrame(100L)) {
                return null;
            }
        }
    }

    public void paintContent(Graphics g) {
        MenuScreen.drawBackground(g, MenuScreen.offsetX, MenuScreen.offsetY);
        // The hero figures are tile maps 0 to 2; frame 12 is the standing pose, drawn as the
        // continue dialog places it (heroes 500 and 501 sit 18 pixels further right).
        int x = Config.originX + (this.kind == 502 ? 120 : 138);
        int y = Config.originY + 192;
        GameResources.getTileMap(this.kind - 500).drawFrame(g, 12, x, y);
        // The arrows sit three font lines above the figure's anchor.
        int arrowY = y - GameEngine.getFontMetric(false) * 3;
        drawOutlinedString(g, "<", Config.originX + 48, arrowY, 0x454545, 0xffffff);
        // The right arrow is right-aligned to originX + 192.
        drawOutlinedString(g, ">", Config.originX + 192 - getStringWidth(getDefaultFont(), ">"), arrowY, 0x454545, 0xffffff);
        MenuScreen.drawBorders(g, MenuScreen.offsetX, MenuScreen.offsetY);
        Config.paint(g);
    }

    public void paintLabels(Graphics g) {
        Config.paintSoftKeys(g);
    }
}
