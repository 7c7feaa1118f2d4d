/*
 * Each drawFrame call draws turtle segments whose length starts at 200 and steps down by 2 toward
 * a floor that drops 10 units per frame, turning by 145 between segments. It then resets offset
 * and pen for the next call. Frame 0 resets first, and frame 12 draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollingBackdrop implements Drawable {
   private int offset;
   private int variant;

   public ScrollingBackdrop(int variant) {
      this.variant = variant;
   }

   public void drawFrame(Graphics g, int frame, int x, int y, int layout) {
      if(frame == 0) {
         this.reset(layout);
      }

      if(frame == 12) {
         return;
      }

      int period = FixedMath.toFixed(3);

      // Frame 0 draws lengths 200 down to 182, which is 10 segments; frame 5 runs down to 132,
      // which is 35 segments.
      while(this.offset > FixedMath.toFixed(180 - frame * 10)) {
         // The offset's remainder modulo 3 units, rounded, picks the stripe colour band.
         this.setStripeColor(g, this.variant, FixedMath.roundFixed(this.offset % period));
         Turtle.drawSegment(g, x, y, this.offset, true);
         Turtle.turn(145);
         this.offset -= FixedMath.toFixed(2);
      }

      this.offset = FixedMath.toFixed(200);
      Turtle.setAngle(0);
      if(layout == 2) {
         Turtle.movePen(-FixedMath.toFixed(47), -FixedMath.toFixed(14));
      } else {
         Turtle.movePen(-FixedMath.toFixed(150), -FixedMath.toFixed(14));
      }

   }

   public void reset(int layout) {
      this.offset = FixedMath.toFixed(200);
      Turtle.setAngle(0);
      if(layout == 2) {
         Turtle.movePen(-FixedMath.toFixed(47), -FixedMath.toFixed(14));
      } else {
         Turtle.movePen(-FixedMath.toFixed(150), -FixedMath.toFixed(14));
      }

   }

   public int frameCount() {
      return 20;
   }

   public int getOffsetX(int index) {
      return 0;
   }

   public int getOffsetY(int index) {
      return 0;
   }

   private void setStripeColor(Graphics g, int variant, int band) {
      // Other variants leave the current colour as it was.
      if(variant == 500 || variant == 501 || variant == 502) {
         switch(band) {
         case 0:
            g.setColor(6710937);
            break;
         case 1:
            g.setColor(10066380);
            break;
         case 2:
            g.setColor(13421823);
         }
      }

   }
}
