/*
 * Shows wrapped text in a box and scrolls it by whole rows. setText wraps the text to boxWidth
 * with the font chosen by fontMode (the default font for 0 and 1, customFont for 2) and returns to
 * the first line, so setBoxSize must come first, as both factories do. paintContent draws up to
 * visibleRows lines from topIndex, placing each by alignment, then draws the blinking arrows.
 * checkKeyBack maps keys to scrollUp, scrollDown and finish.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollableTextList extends BaseCanvas {
   /**
    * Sample widths: a CJK glyph and 'W' in the default font, or in mode 2 the custom font's width
    * for glyph index 0.
    */
   public int cjkCharWidth;
   public int latinCharWidth;
   public int fontHeight;
   public String text;
   public String[] lines;
   public int alignment;
   public int fontMode;
   public int borderColor;
   public int textColor;
   public int offsetX;
   public int offsetY;
   public int boxWidth;
   public int boxHeight;
   public int scrollStep;
   public BitmapFont customFont;
   /**
    * Index of the first line drawn; scrolling keeps it between 0 and the last line index.
    */
   public int topIndex;
   public int visibleRows;
   public int rowGap;
   /**
    * Set only in the constructor, from fontHeight plus rowGap; setBoxSize divides by it and
    * painting spaces rows by it.
    */
   public int rowStride;

   public ScrollableTextList() {
      this.cjkCharWidth = GameEngine.getStringWidth(GameEngine.getDefaultFont(), "\u5b57");
      this.latinCharWidth = GameEngine.getDefaultFont().charWidth('W');
      this.fontHeight = GameEngine.getFontMetric(true);
      this.text = null;
      this.lines = null;
      this.alignment = 9;
      this.fontMode = 1;
      // Outline colour 0x454545 (used in mode 1 only) and white text.
      this.borderColor = 4539717;
      this.textColor = 16777215;
      this.offsetX = 0;
      this.offsetY = 0;
      this.boxWidth = 0;
      this.boxHeight = 0;
      this.scrollStep = 0;
      this.customFont = null;
      this.topIndex = 0;
      this.visibleRows = 0;
      this.rowGap = 0;
      this.rowStride = this.fontHeight + this.rowGap;
   }

   /**
    * Same as create, except that the owner is passed to setAnimation.
    */
   public static ScrollableTextList createWithOwner(Renderable2 owner, String text, int x, int y, int width, int height, int offsetX, int offsetY, int boxWidth, int boxHeight) {
      ScrollableTextList list = new ScrollableTextList();
      list.setAnimation(owner);
      list.setPosition(x, y);
      list.setSize(width, height);
      list.setOffset(offsetX, offsetY);
      list.setBoxSize(boxWidth, boxHeight);
      list.setText(text);
      return list;
   }

   public static ScrollableTextList create(String text, int x, int y, int width, int height, int offsetX, int offsetY, int boxWidth, int boxHeight) {
      ScrollableTextList list = new ScrollableTextList();
      list.setAnimation(null);
      list.setPosition(x, y);
      list.setSize(width, height);
      list.setOffset(offsetX, offsetY);
      list.setBoxSize(boxWidth, boxHeight);
      list.setText(text);
      return list;
   }

   public void setOffset(int x, int y) {
      this.offsetX = x;
      this.offsetY = y;
   }

   public void setBoxSize(int width, int height) {
      this.boxWidth = width;
      this.boxHeight = height;
      // For example, boxHeight 54 with rowStride 18 gives 3 rows; a box shorter than one row still
      // gets 1.
      this.visibleRows = this.boxHeight / this.rowStride;
      if(this.visibleRows <= 0) {
         this.visibleRows = 1;
      }

   }

   public void setText(String text) {
      this.text = text;
      if(this.text == null) {
         this.lines = null;
      } else {
         // Mode 2 needs customFont already set; a mode outside 0 to 2 leaves the previous lines in
         // place.
         switch(this.fontMode) {
         case 0:
         case 1:
            this.lines = GameEngine.wrapText(this.text, this.boxWidth);
            break;
         case 2:
            this.lines = this.customFont.wrapText(this.text, this.boxWidth);
         }
      }

      this.resetScroll();
   }

   public void setAlignment(int alignment) {
      this.alignment = alignment;
   }

   public void setFontMode(int mode) {
      this.fontMode = mode;
      switch(this.fontMode) {
      case 0:
      case 1:
         this.cjkCharWidth = GameEngine.getStringWidth(GameEngine.getDefaultFont(), "\u5b57");
         this.latinCharWidth = GameEngine.getDefaultFont().charWidth('W');
         this.fontHeight = GameEngine.getFontMetric(true);
         break;
      case 2:
         this.cjkCharWidth = this.customFont.arrayWidth(new int[]{0});
         this.latinCharWidth = this.cjkCharWidth;
         this.fontHeight = this.customFont.lineHeight();
      }

      // Rewraps the current text so the line breaks match the new font.
      this.refreshText();
   }

   public void setColors(int textColor, int borderColor) {
      this.textColor = textColor;
      this.borderColor = borderColor;
   }

   public void updateContent() {
   }

   public void resetScroll() {
      this.topIndex = 0;
   }

   public int measureText(String s) {
      int width = 0;
      switch(this.fontMode) {
      case 0:
      case 1:
         width = GameEngine.getStringWidth(GameEngine.getDefaultFont(), s);
         break;
      case 2:
         width = this.customFont.stringWidth(s);
      }

      return width;
   }

   public int getVisibleHeight() {
      // Height of the rows actually drawn; for example, 5 lines from top 3 with 3 visible rows
      // gives 2 strides. lines must not be null.
      if(this.lines.length - this.topIndex < this.visibleRows) {
         return (this.lines.length - this.topIndex) * this.rowStride;
      } else {
         return this.visibleRows * this.rowStride;
      }
   }

   public void refreshText() {
      if(this.text != null) {
         this.setText(this.text);
      } else {
         this.lines = null;
      }

   }

   public void checkKeyBack() {
      // Key 1 scrolls up, key 6 scrolls down and key 8 finishes the list.
      switch(GameEngine.touchY) {
      case 1:
         this.scrollUp();
         break;
      case 6:
         this.scrollDown();
         break;
      case 8:
         this.handleCancel();
      }

   }

   public void scrollUp() {
      if(this.lines == null) {
         return;
      }

      // Scrolls only when the text is taller than the box. A scrollStep from 1 to visibleRows
      // minus 1 moves by that many lines; otherwise it moves by a whole page.
      if(this.lines.length * this.rowStride > this.boxHeight && this.topIndex > 0) {
         if(this.scrollStep > 0 && this.scrollStep < this.visibleRows) {
            this.topIndex -= this.scrollStep;
         } else {
            this.topIndex -= this.visibleRows;
         }

         // For example, top 2 with a page of 3 would reach -1 and stops at 0.
         if(this.topIndex <= 0) {
            this.topIndex = 0;
         }
      }

   }

   public void scrollDown() {
      if(this.lines == null) {
         return;
      }

      if(this.lines.length * this.rowStride > this.boxHeight && this.topIndex + this.visibleRows < this.lines.length) {
         if(this.scrollStep > 0 && this.scrollStep < this.visibleRows) {
            this.topIndex += this.scrollStep;
         } else {
            this.topIndex += this.visibleRows;
         }

         if(this.topIndex >= this.lines.length - 1) {
            this.topIndex = this.lines.length - 1;
         }
      }

   }

   public void handleCancel() {
      this.finish();
   }

   public void paintContent(Graphics g, int x, int y, int width, int height) {
      if(this.lines == null) {
         return;
      }

      // Rows past the last line are skipped, so a short last page leaves the lower rows blank.
      for(int row = 0; row < this.visibleRows; ++row) {
         if(this.topIndex + row < this.lines.length) {
            this.paintLine(g, this.lines[this.topIndex + row], x + this.offsetX, y + this.offsetY + row * this.rowStride);
         }
      }

      this.paintScrollArrows(g, x, y);
   }

   public void paintScrollArrows(Graphics g, int x, int y) {
      GameEngine.setColor(g, this.textColor);
      // the arrows blink with the canvas tick counter
      if(this.topIndex > 0 && super.stateTime / 2 % 2 == 0) {
         g.fillTriangle(x + this.offsetX + this.boxWidth + 6, y + this.offsetY, x + this.offsetX + this.boxWidth, y + this.offsetY + 6, x + this.offsetX + this.boxWidth + 12, y + this.offsetY + 6);
      }

      // The down arrow needs lines below the visible page. Both triangles are 12 wide and 6 tall,
      // starting at the box's right edge.
      if(this.topIndex + this.visibleRows < this.lines.length && super.stateTime / 2 % 2 == 0) {
         g.fillTriangle(x + this.offsetX + this.boxWidth + 6, y + this.offsetY + this.boxHeight, x + this.offsetX + this.boxWidth, y + this.offsetY + this.boxHeight - 6, x + this.offsetX + this.boxWidth + 12, y + this.offsetY + this.boxHeight - 6);
      }

   }

   public void paintLine(Graphics g, String line, int x, int y) {
      // Codes 2, 8, 10, 16 and 18 centre x, and 4, 6, 12 and 20 right-align it. Codes 1, 2, 3, 4
      // and 6 centre the visible rows vertically, and 16, 17, 18 and 20 push them to the bottom;
      // for example, boxHeight 60 with 40 pixels of rows moves y down 10 when centred.
      switch(this.alignment) {
      case 1:
      case 3:
         y = y + this.boxHeight / 2 - this.getVisibleHeight() / 2;
         break;
      case 2:
         x = x + this.boxWidth / 2 - this.measureText(line) / 2;
         y = y + this.boxHeight / 2 - this.getVisibleHeight() / 2;
         break;
      case 4:
      case 6:
         x = x + this.boxWidth - this.measureText(line);
         y = y + this.boxHeight / 2 - this.getVisibleHeight() / 2;
         break;
      case 8:
      case 10:
         x = x + this.boxWidth / 2 - this.measureText(line) / 2;
         break;
      case 9:
         break;
      case 12:
         x = x + this.boxWidth - this.measureText(line);
         break;
      case 16:
      case 18:
         x = x + this.boxWidth / 2 - this.measureText(line) / 2;
         y = y + this.boxHeight - this.getVisibleHeight();
         break;
      case 17:
         y = y + this.boxHeight - this.getVisibleHeight();
         break;
      case 20:
         x = x + this.boxWidth - this.measureText(line);
         y = y + this.boxHeight - this.getVisibleHeight();
         break;
      default:
         break;
      }

      // Mode 0 draws plain text in textColor, mode 1 outlines it with borderColor, and mode 2 uses
      // the custom font without these colours.
      switch(this.fontMode) {
      case 0:
         GameEngine.setColor(g, this.textColor);
         GameEngine.drawString(g, line, x, y);
         break;
      case 1:
         GameEngine.drawOutlinedString(g, line, x, y, this.borderColor, this.textColor);
         break;
      case 2:
         this.customFont.drawString(g, line, x, y);
      }

   }
}
