/*
 * A full-screen continue prompt of 240 by 320 placed at the Config origin, which opens with "yes"
 * selected and serves as its own Renderable2 animation. paintContent fills the area black and
 * draws a four-frame title strip and a picture chosen by the player's kind. It then draws the
 * continue count, the question and the two options, with the selected option in red. checkKeyBack
 * reads GameEngine.touchY: keys 2 and 5 flip the choice and key 8 calls finish(), after which
 * getSelected() gives 0 for yes or 1 for no.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 接關對話框
 * 詢問使用者是否要接關
 * 提供選項：是/否
 */
public class ContinueDialog extends BaseCanvas implements Renderable2 {

    /**
     * 當前選擇的選項
     * 0 = 是；1 = 否
     */
    private int selected;

    /**
     * 對話框是否啟用
     */
    public boolean active = false;


    public ContinueDialog() {
        // Sets selected to 0, so the dialog opens on the "yes" option.
        this.setDefaultChoice(true);
        this.setAnimation(this);
        this.setOffset(Config.originX, Config.originY);
        this.setSize(240, 320);
    }

    public void release() {
    }

    /**
     * 繪製接關對話框
     * 包含背景、提示文字與選項
     */
    public void paintContent(Graphics g, int x, int y, int w, int h) {
        g.setColor(0);
        g.fillRect(x, y, w, h);
        // Centers four frames of equal width getWidth(4) in the 240-pixel screen: with width 40
        // the strip is 160 wide and starts 40 pixels right of originX. Frames 4 to 7 are then
        // drawn side by side at originY + 36.
        int offsetX = Config.originX + (240 - (GameResources.getSprite(74).getWidth(4) << 2)) / 2;
        for (int i = 0; i < 4; i++) {
            GameResources.getSprite(74).drawFrame(g, i + 4, offsetX + GameResources.getSprite(74).getWidth(4) * i, Config.originY + 36);
        }
        // Kind 500 uses tile map 0 and kind 501 uses tile map 1, both at x + 138. Any other kind
        // uses tile map 2, drawn 18 pixels further left.
        if (GameManager.getInstance().getEngine().getPlayer().getKind() == 500) {
            GameResources.getTileMap(0).drawFrame(g, 12, Config.originX + (120 + 18), Config.originY + (24 + 120));
        } else if (GameManager.getInstance().getEngine().getPlayer().getKind() == 501) {
            GameResources.getTileMap(1).drawFrame(g, 12, Config.originX + (120 + 18), Config.originY + (24 + 120));
        } else {
            GameResources.getTileMap(2).drawFrame(g, 12, Config.originX + 120, Config.originY + (24 + 120));
        }

        int lineHeight = GameEngine.getFontMetric(false);
        // All text is centered on centerX.
        int centerX = x + 120;
        // The lines stack from 180 pixels below y: the count at baseY, the question one font line
        // lower and the options two lines lower.
        int baseY = y + 180;
        g.setColor(0xFFFFFF);
        // 組建提示文字：「接關次數：X次」
        String tips = "接關次數：" + GameState2.continueCount + "次";
        int fontWidth = GameEngine.getStringWidth(GameEngine.getDefaultFont(), tips);
        GameEngine.drawString(g, tips, centerX - fontWidth / 2, baseY);
        String dialogText = "是否接關?";
        fontWidth = GameEngine.getStringWidth(GameEngine.getDefaultFont(), dialogText);
        GameEngine.drawString(g, dialogText, centerX - fontWidth / 2, baseY + lineHeight);
        fontWidth = GameEngine.getStringWidth(GameEngine.getDefaultFont(), "是");
        // Only the width of "是" is measured, and it also places "否"; the two options are centered
        // 18 pixels left and right of centerX.
        int yesX = centerX - 18 - fontWidth / 2;
        int noX = centerX + 18 - fontWidth / 2;
        int optionOffsetY = lineHeight << 1;
        // The chosen option is drawn red (0xFF0000) and the other white; selected only ever holds
        // 0 or 1, so exactly one branch runs.
        if (selected == 0) {
            g.setColor(0xFF0000);
            GameEngine.drawString(g, "是", yesX, baseY + optionOffsetY);
            g.setColor(0xFFFFFF);
            GameEngine.drawString(g, "否", noX, baseY + optionOffsetY);
        } else if (selected == 1) {
            g.setColor(0xFFFFFF);
            GameEngine.drawString(g, "是", yesX, baseY + optionOffsetY);
            g.setColor(0xFF0000);
            GameEngine.drawString(g, "否", noX, baseY + optionOffsetY);
        }

        // The borders are drawn last so they lie over everything painted above.
        MenuScreen.drawBorders(g, MenuScreen.offsetX, MenuScreen.offsetY);
    }

    public int getEntryFrames() {
        return 0;
    }

    public int getExitFrames() {
        return 0;
    }

    public void paintOverlay(Graphics g, int x, int y, int w, int h, int val) {
    }

    public void paintShadow(Graphics g, int x, int y, int w, int h) {
    }

    public void paintLayer(Graphics g, int x, int y, int w, int h, int pass) {
    }

    /**
     * 處理接關對話框的按鍵輸入
     * 按鍵 2 或 5 切換選項，按鍵 8 關閉對話框
     */
    public void checkKeyBack() {
        // Keys 2 and 5 both toggle between the two options (0 to 1, 1 to 0). Key 8 ends the dialog
        // and leaves selected as it is, so getSelected() reports the final choice.
        if (GameEngine.touchY == 2 || GameEngine.touchY == 5) {
            selected = (selected == 0 ? 1 : 0);
        } else if (GameEngine.touchY == 8) {
            finish();
            return;
        }
    }

    public int getSelected() {
        return this.selected;
    }

    /**
     * 設置預設選擇項目
     * @param defaultYes 如果為 true 選擇「是」，否則選擇「否」
     */
    public void setDefaultChoice(boolean defaultYes) {
        if (defaultYes) {
            selected = 0;
        } else {
            selected = 1;
        }

    }
}
