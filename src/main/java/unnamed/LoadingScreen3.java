/*
 * A loading screen that shows percentage progress over a background image, or over a plain filled
 * screen with a bar when the image could not be loaded. show loads the image and, when tips are
 * enabled, picks one weighted tip from the TIP_INFO table into a scrolling text view. refresh
 * advances that view and a frame counter, paint draws the screen for a done-out-of-total count,
 * and release drops the image and view.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingScreen3
  implements Drawable2
{
  private Image background;
  public ScrollableTextList tipView;
  private boolean showTips;
  public int frames;
  public String loadingText;
  /**
   * These colours and loadingText are used only by the fallback drawing without a background.
   */
  public int barColor = 16776960;
  public int borderColor = 16711680;
  public int textColor = 16777215;
  public int bgColor = 0;

  public LoadingScreen3() {
    this.showTips = false;
  }

  public LoadingScreen3(boolean showTips) {
    this.showTips = showTips;
  }

  public void show()
  {
    try {
      this.loadingText = "遊戲初始化...";
      // On any failure the background stays null and paint falls back to the plain bar.
      this.background = RecordStorage.loadImage("gtlg2");
    }
    catch (Exception e) {
      this.background = null;
    }
    try {
      if (!this.showTips) {
        return;
      }
      String[][] tipEntries = GameResources.getTextTable("TIP_INFO");
      if (tipEntries == null) {
        return;
      }
      // Pick a tip at random, weighted by the value in column 1
      int total = 0;
      for (int idx = 0; idx < tipEntries.length; ) {
        total += FixedMath.roundFixed(FixedMath.parseFixed(tipEntries[idx][1]));
        idx++;
      }
      // E.g. weights 2, 3, 5 give total 10; target 4 skips the first range (0 to 1) and falls in
      // the second (2 to 4), choosing entry 1.
      int target = GameEngine.randomInt(0, total);
      int chosen = -1;
      int running = 0;
      for (int k = 0; k < tipEntries.length; ) {
        int len = FixedMath.roundFixed(FixedMath.parseFixed(tipEntries[k][1]));
        if ((running <= target) && (target < running + len)) {
          chosen = k;
          break;
        }
        running += len;
        k++;
      }
      // When the target lies in no entry's range, chosen stays -1 and no tip view is created.
      if (chosen != -1) {
        // The tip box is 216 by 150, centred on originX+120 and 6 pixels below originY.
        this.tipView = ScrollableTextList.create(tipEntries[chosen][0], Config.originX + 120 - 108, Config.originY + 6, 216, 150, 0, 0, 216, 150);
        this.tipView.setAlignment(2);
        this.tipView.setFontMode(0);
        this.tipView.setColors(16777215, 16777215);
        this.tipView.start();
      }
    } catch (Exception e) {
      this.tipView = null;
    }
  }

  public void hide()
  {
  }

  public void release() {
    this.background = null;
    this.tipView = null;
  }

  public void refresh() {
    if ((this.showTips) && (this.tipView != null))
      this.tipView.update();
    this.frames += 1;
  }

  /**
   * total must be non-zero, since every percentage divides by it.
   */
  public void paint(Graphics graphics, int total, int done)
  {
    if (this.background != null) {
      GameEngine.setColor(graphics, 0);
      graphics.fillRect(0, 0, GameEngine.getScreenWidth(), GameEngine.getScreenHeight());
      // The image's right edge sits at originX+240 and its bottom 12 pixels above originY+320.
      int imageX = Config.originX + 240 - this.background.getWidth();
      int imageY = Config.originY + 320 - this.background.getHeight() - 12;
      GameEngine.drawImage(graphics, this.background, imageX, imageY);
      drawProgressBar(graphics, done * 100 / total, imageX + 18, imageY + 36, 71, 6);
      GameEngine.setColor(graphics, 16777215);
      String s = new StringBuffer().append(done * 100 / total).append("%").toString();
      GameEngine.drawString(graphics, s, imageX + this.background.getWidth() / 2 - 6 - GameEngine.getStringWidth(GameEngine.getDefaultFont(), s) / 2, imageY - GameEngine.getFontMetric(false) + 12);
    }
    else {
      // Without the background (its load in show() failed) the text and a plain bar are centred
      // on a filled screen.
      GameEngine.setColor(graphics, this.bgColor);
      graphics.fillRect(0, 0, GameEngine.getScreenWidth(), GameEngine.getScreenHeight());
      int centerX = Config.originX + 120;
      int centerY = Config.originY + 180;
      GameEngine.setColor(graphics, this.textColor);
      String s = new StringBuffer().append(this.loadingText).append(done * 100 / total).append("%").toString();
      GameEngine.getFontMetric(true);
      GameEngine.drawString(graphics, s, centerX - GameEngine.getStringWidth(GameEngine.getDefaultFont(), s) / 2, centerY + 12);
      GameEngine.setColor(graphics, this.borderColor);
      graphics.drawRect(centerX - 42 - 1, centerY + 3 - 1, 85, 7);
      GameEngine.setColor(graphics, this.barColor);
      // The fill width is done*84/total, e.g. 50 of 100 gives 42 pixels inside the 85-pixel
      // border.
      graphics.fillRect(centerX - 42, centerY + 3, done * 6 * 14 / total, 6);
    }
    if ((this.showTips) && (this.tipView != null))
      this.tipView.paintContent(graphics);
  }

  private void drawProgressBar(Graphics graphics, int percent, int x, int y, int w, int h)
  {
    GameEngine.setColor(graphics, 0);
    graphics.fillRect(x, y, w, h);
    // Ten segments with one-pixel gaps, e.g. w 71 gives (71-11)/10 = 6 pixels each.
    int segWidth = (w - 11) / 10;
    int segHeight = 2;
    for (int seg = 0; seg < 10; ) {
      // Segment seg is lit once percent passes seg*10+9, e.g. 35 lights segments 0 to 2.
      if (percent > seg * 10 + 9)
        GameEngine.setColor(graphics, 7274495);
      else
        GameEngine.setColor(graphics, 18533);
      graphics.fillRect(x + 1 + (segWidth + 1) * seg, y + (h - segHeight) / 2, segWidth, segHeight);
      seg++;
    }
  }
}
