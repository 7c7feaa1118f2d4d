package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen panel with a position, size, depth, alpha and a paint step.
 */
public interface Panel {
   void setPosition(int x, int y, int z);

   int getState();

   int getWidth();

   void setMode(int mode);

   void setSpeed(int speed);

   int getX();

   int getY();

   int getHeight();

   int getDepth();

   int getAlpha();

   void setBounds(Matrix first, Matrix second);

   void paint(Graphics g);
}
