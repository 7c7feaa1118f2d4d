package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen panel with a position, a view rectangle and a paint step.
 */
public interface Panel {
   void setPosition(int x, int y, int z);

   int getPositionX();

   int getPositionZ();

   void setPositionX(int x);

   void setPositionZ(int z);

   int getIndex();

   int getViewX();

   int getViewY();

   int getViewWidth();

   int getViewHeight();

   void setBounds(Matrix parent, Matrix target);

   void paint(Graphics g);
}
