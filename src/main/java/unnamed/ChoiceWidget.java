/*
 * A menu entry widget that either acts as a button (kind 0, one centred label) or as a selector
 * (kind 1, label on the left half and the current item on the right half between two arrow
 * triangles). Both constructors load the shared skin frames once and then prerender a normal and a
 * selected background image at the widget's final size. paint blits one of those images and draws
 * text on it; while the widget is selected, scroll counters advance so overflowing text slides
 * left. setSelected measures overflow, prevItem and nextItem move the index shared by items and
 * values, and tickBlink toggles selection for a short blink.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChoiceWidget
{
  private int style = 2;
  private int kind = 0;
  private String label = null;
  private String[] items = null;
  private int[] values = null;
  private int width; private int height;
  public boolean selected = false;
  private int id = -1;
  private int index = 0;
  private int group;
  /**
   * skin and resourceSet are static, so every widget shares the frames loaded by whichever
   * constructor runs first.
   */
  private static SpriteFrames skin;
  private static TileMap resourceSet;
  private Image selectedImage;
  private Image normalImage;
  /**
   * Static, so every widget advancing tickBlink shares one counter.
   */
  private static int blinkTick;
  /**
   * Scroll counters count steps of 3 pixels each, subtracted from the text's x position in paint.
   */
  private int labelScroll;
  private int itemScroll;
  private boolean labelOverflow = false;
  private boolean itemOverflow = false;

  public ChoiceWidget(int id, boolean expand, String label, int baseWidth, int baseHeight, int style) {
    loadSkin();
    this.kind = 0;
    this.style = style;
    // Height gets 6 extra pixels; style 2 adds 24 to the width and, with expand, raises the size
    // to at least 96 by 24, e.g. base 60 by 14 gives 84 by 20, then 96 by 24.
    this.height = (baseHeight + 6);
    if (this.style == 2) {
      this.width = (baseWidth + 24);
      if (expand) {
        if (this.width < 96)
          this.width = 96;
        if (this.height < 24)
          this.height = 24;
      }
    }
    else {
      this.width = baseWidth;
    }
    this.label = label;
    this.id = id;
    // Both states are rendered once here, so paint only chooses which image to draw.
    this.selectedImage = buildImage(1, this.width, this.height);
    this.normalImage = buildImage(0, this.width, this.height);
  }

  public ChoiceWidget(int id, String label, String[] items, int[] values, int baseWidth, int baseHeight, int group) {
    loadSkin();
    // Kind 1 is the selector; items and values are read through the same index.
    this.kind = 1;
    this.group = group;
    this.width = baseWidth;
    this.height = (baseHeight + 6);
    this.label = label;
    this.id = id;
    this.items = items;
    this.values = values;
    this.selectedImage = buildImage(1, this.width, this.height);
    this.normalImage = buildImage(0, this.width, this.height);
  }

  private void loadSkin() {
    // Each load runs only while its static field is still null; any exception is caught and
    // ignored.
    try {
      if (resourceSet == null)
        resourceSet = TileMap.load("gtit", null, null);
      if (skin == null)
        skin = SpriteFrames.load(resourceSet, "gait", null);
    } catch (Exception e) {
    }
  }

  /**
   * Nine frames form a three-by-three border: state 0 uses frames 0 to 8, any other state frames 9
   * to 17, always the same frame plus 9.
   */
  private Image buildImage(int state, int w, int h) {
    Image image = Image.createImage(w, h);
    Graphics graphics = image.getGraphics();
    int repeats = 0;
    int columns = 0;
    int bodyHeight = skin.getHeight(3);
    int tileHeight = skin.getHeight(0);
    int tileWidth = skin.getWidth(1);
    if (h > bodyHeight) {
      // Rows of edge tiles needed above (and below) the centred body, e.g. h 30, body 12, tile 4
      // gives 18/2/4+1 = 3.
      repeats = (h - bodyHeight) / 2 / tileHeight + 1;
    }
    if (w > tileWidth) {
      columns = w / tileWidth + 1;
    }
    // The middle column comes first, from buildLabelImage with no text; the left and right edge
    // frames are then drawn over it.
    GameEngine.drawImage(graphics, buildLabelImage(state, w, h, null), 0, 0);
    for (int row = 0; row < repeats; ) {
      skin.drawFrame(graphics, state == 0 ? 0 : 9, 0, row * skin.getHeight(0));
      skin.drawFrame(graphics, state == 0 ? 2 : 11, w - skin.getWidth(2), row * skin.getHeight(2));
      row++;
    }
    skin.drawFrame(graphics, state == 0 ? 3 : 12, 0, (h - bodyHeight) / 2);
    skin.drawFrame(graphics, state == 0 ? 5 : 14, w - skin.getWidth(5), (h - bodyHeight) / 2);
    for (int row = 0; row < repeats; ) {
      skin.drawFrame(graphics, state == 0 ? 6 : 15, 0, (h - bodyHeight) / 2 + bodyHeight + row * tileHeight);
      skin.drawFrame(graphics, state == 0 ? 8 : 17, w - skin.getWidth(8), (h - bodyHeight) / 2 + bodyHeight + row * tileHeight);
      row++;
    }
    // Frame 18 is tiled over the whole image last, in both states.
    GameEngine.drawFrameTilesIndexed(graphics, skin, 18, 0, 0, w, h);
    return image;
  }

  private Image buildLabelImage(int state, int w, int h, String text) {
    Image image = Image.createImage(w, h);
    Graphics graphics = image.getGraphics();
    graphics.setFont(GameEngine.getDefaultFont());
    int tileWidth = skin.getWidth(1);
    int bodyHeight = skin.getHeight(3);
    int tileHeight = skin.getHeight(0);
    int columns = 1;
    int repeats = 0;
    if (h > bodyHeight) {
      repeats = (h - bodyHeight) / 2 / tileHeight + 1;
    }
    if (w > tileWidth) {
      columns = w / tileWidth + 1;
    }
    // Columns are rounded up by one so the tiles cover the width, e.g. w 100 with 16-pixel tiles
    // gives 7 columns reaching 112 pixels, the overshoot falling outside the image.
    for (int col = 0; col < columns; ) {
      skin.drawFrame(graphics, state == 0 ? 4 : 13, col * tileWidth, (h - bodyHeight) / 2);
      for (int rep = 0; rep < repeats; ) {
        skin.drawFrame(graphics, state == 0 ? 1 : 10, 0 + col * tileWidth, (h - bodyHeight) / 2 - tileHeight - rep * tileHeight);
        skin.drawFrame(graphics, state == 0 ? 7 : 16, 0 + col * tileWidth, (h - bodyHeight) / 2 + bodyHeight + rep * tileHeight);
        rep++;
      }
      col++;
    }
    if (text != null)
    {
      int scroll = this.labelScroll;
      if (GameEngine.getStringWidth(GameEngine.getDefaultFont(), text) + 2 <= w) {
        scroll = 0;
      }
      else if (scroll * 3 > GameEngine.getStringWidth(GameEngine.getDefaultFont(), text) + 5) {
        scroll = 0;
      }
      if (GameEngine.getStringWidth(GameEngine.getDefaultFont(), text) + 2 <= w)
        GameEngine.drawOutlinedString(graphics, text, (w - GameEngine.getStringWidth(GameEngine.getDefaultFont(), text)) / 2, 0, 4539717, 16777215);
      else
        GameEngine.drawOutlinedString(graphics, text, 1 - scroll * 3, 0, 4539717, 16777215);
    }
    return image;
  }

  public void paint(Graphics graphics, int x, int y) {
    GameEngine.drawImage(graphics, this.selected ? this.selectedImage : this.normalImage, x, y);
    if (this.kind == 0)
    {
      // Shift binds looser than subtraction, so this is (width minus text width) halved, centring
      // the label.
      GameEngine.drawOutlinedString(graphics, this.label, x + (this.width - GameEngine.getStringWidth(GameEngine.getDefaultFont(), this.label) >> 1), y + (this.height - GameEngine.getFontMetric(false) >> 1), 4539717, 16777215);
      if (this.selected)
        this.labelScroll += 1;
      if (this.selected)
        GameEngine.setColor(graphics, 16777215);
      else
        GameEngine.setColor(graphics, 0);
    } else if (this.kind == 1)
    {
      // Each text gets a clip inside its half, e.g. width 160 gives the label 68 pixels from x+6
      // and the item 62 pixels from x+89.
      graphics.setClip(x + 6, y, (this.width >> 1) - 12, this.height);
      GameEngine.drawOutlinedString(graphics, this.label, x + 6 - this.labelScroll * 3, y + (this.height - GameEngine.getFontMetric(false) >> 1), 4539717, 16777215);
      graphics.setClip(x + (this.width >> 1) + 6 + 3, y, (this.width >> 1) - 18, this.height);
      GameEngine.drawOutlinedString(graphics, currentItem(), x + (this.width >> 1) + ((this.width >> 1) - GameEngine.getStringWidth(GameEngine.getDefaultFont(), currentItem()) >> 1) - this.itemScroll * 3, y + (this.height - GameEngine.getFontMetric(false) >> 1), 4539717, 16777215);
      GameEngine.setClipToScreen(graphics);
      // A scroll runs once: after the text has moved its full width, the counter resets and the
      // flag clears, and only setSelected sets the flag again.
      if (this.selected) {
        if (this.labelOverflow) {
          if (this.labelScroll * 3 < GameEngine.getStringWidth(GameEngine.getDefaultFont(), this.label))
            this.labelScroll += 1;
          else {
            this.labelOverflow = false; this.labelScroll = 0;
          }
        }
        if (this.itemOverflow) {
          if (this.itemScroll * 3 < GameEngine.getStringWidth(GameEngine.getDefaultFont(), currentItem()))
            this.itemScroll += 1;
          else {
            this.itemOverflow = false; this.itemScroll = 0;
          }
        }
      }
      if (this.selected)
        GameEngine.setColor(graphics, 16777215);
      else {
        GameEngine.setColor(graphics, 0);
      }
      // The first triangle points left with its tip at the centre, the second points right with
      // its tip 6 pixels from the right edge; each is two thirds of the font height tall.
      graphics.fillTriangle(x + this.width / 2, y + this.height / 2, x + this.width / 2 + 6, y + this.height / 2 - GameEngine.getFontMetric(false) / 3, x + this.width / 2 + 6, y + this.height / 2 + GameEngine.getFontMetric(false) / 3);

      graphics.fillTriangle(x + (this.width - 6), y + this.height / 2, x + (this.width - 6) - 6, y + this.height / 2 - GameEngine.getFontMetric(false) / 3, x + (this.width - 6) - 6, y + this.height / 2 + GameEngine.getFontMetric(false) / 3);
    }
  }

  public boolean tickBlink()
  {
    // From 0, ticks 2 and 4 toggle selection and tick 5 resets and returns true, so after five
    // calls the selection is back where it started.
    if (++blinkTick % 2 == 0)
      setSelected(!this.selected);
    if (blinkTick >= 5) {
      blinkTick = 0;
      return true;
    }
    return false;
  }

  public void setSelected(boolean selected)
  {
    if (!selected) {
      this.labelScroll = 0; this.itemScroll = 0;
    }
    // Overflow is measured only when the widget was not already selected; the label limit matches
    // the width of the left clip in paint.
    if ((!this.selected) && (this.items != null)) {
      if (GameEngine.getStringWidth(GameEngine.getDefaultFont(), this.label) > (this.width >> 1) - 12)
        this.labelOverflow = true;
      else {
        this.labelOverflow = false;
      }
      measureItem();
    }
    this.selected = selected;
  }

  public int getId()
  {
    return this.id;
  }

  public int getValue() {
    // Returns -1 when the widget was built without values.
    if (this.values != null)
      return this.values[this.index];
    return -1;
  }

  /** Sets itemOverflow: whether the current item is wider than its half, less its clip's margin. */
  private void measureItem() {
    this.itemOverflow = GameEngine.getStringWidth(GameEngine.getDefaultFont(), currentItem()) > (this.width >> 1) - 18;
  }

  private String currentItem() {
    // Returns an empty string for a widget without items, so measuring and drawing still work.
    if (this.items != null)
      return this.items[this.index];
    return "";
  }

  public void setIndex(int index)
  {
    this.index = index;
  }

  /**
   * From index 0 with three values the index wraps to (-1+3)%3 = 2; the index runs over
   * values.length, so items needs at least as many entries.
   */
  public void prevItem() {
    if (this.values != null)
      this.index = ((--this.index + this.values.length) % this.values.length);
    // The new item starts unscrolled and scrolls only if it overflows its half, as in setSelected.
    this.itemScroll = 0;
    measureItem();
  }

  public void nextItem() {
    // From the last index the remainder wraps to 0, e.g. 3 % 3.
    if (this.values != null)
      this.index = (++this.index % this.values.length);
    this.itemScroll = 0;
    measureItem();
  }

  public int getKind()
  {
    return this.kind;
  }

  public int getWidth()
  {
    // Width and height come from the prerendered image, which was built at the width and height
    // fields.
    return this.selectedImage.getWidth();
  }

  public int getHeight()
  {
    return this.selectedImage.getHeight();
  }
}
