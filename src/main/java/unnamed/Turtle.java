/*
 * Turtle-style line drawing with shared static pen state and an angle in degrees. drawSegment
 * moves the pen a given length along the angle, negating the polar y offset, and draws only when
 * asked. It leaves the pen at the segment's end, and x and y shift only the drawn line.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Turtle {
   private static Matrix penPos = new Matrix();
   private static Matrix heading = new Matrix();
   private static Matrix tailPos = new Matrix();
   private static int angle;

   public static void drawSegment(Graphics g, int x, int y, int length, boolean draw) {
      Matrix.setPolar(heading, FixedMath.scaleFixed(angle), length);
      heading.y = -heading.y;
      heading.add(penPos);
      if (draw) {
         g.drawLine(x + FixedMath.roundFixed(penPos.x), y + FixedMath.roundFixed(penPos.y), x + FixedMath.roundFixed(heading.x), y + FixedMath.roundFixed(heading.y));
      }

      penPos.copyFrom(heading);
   }

   public static void turn(int delta) {
      angle += delta;
      // The remainder keeps its sign: 370 becomes 10 and -30 stays -30.
      angle %= 360;
   }

   public static void movePen(int x, int y) {
      penPos.setPosition(x, y);
   }

   public static void setAngle(int newAngle) {
      angle = newAngle;
   }
}
