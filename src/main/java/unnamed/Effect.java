/*
 * Combines a scrolling backdrop with four sprite parts into one 20-frame drawable effect. Action 1
 * rebuilds each part's path for the given direction and resets the backdrop, so it starts the
 * sequence. The backdrop is drawn 18 pixels above y only for actions below 8, and the four parts
 * are drawn over it on every call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Effect implements Drawable
{
  private ScrollingBackdrop renderer;
  private SpritePart[] parts;
  
  public Effect(int id)
  {
    // Only ids 500 to 502 create parts; any other id leaves parts null and drawFrame would fail.
    renderer = new ScrollingBackdrop(id);
    
    parts = new SpritePart[4];
    if ((id == 500) || (id == 501) || (id == 502))
    {
      // Parts 0 and 1 get identical arguments, and parts 2 and 3 differ from them only in the last
      // array entry.
      parts[0] = new SpritePart(new int[] { -24, -30, -18, -42 }, 
        12, -FixedMath.toFixed(42), -FixedMath.toFixed(48));
      parts[1] = new SpritePart(new int[] { -24, -30, -18, -42 }, 
        12, -FixedMath.toFixed(42), -FixedMath.toFixed(48));
      parts[2] = new SpritePart(new int[] { -24, -30, -18, -18 }, 
        12, -FixedMath.toFixed(42), -FixedMath.toFixed(48));
      parts[3] = new SpritePart(new int[] { -24, -30, -18, -18 }, 
        12, -FixedMath.toFixed(42), -FixedMath.toFixed(48));
    }
  }
  
  public int frameCount()
  {
    return 20;
  }
  
  public int getOffsetX(int frame)
  {
    return 0;
  }
  
  public int getOffsetY(int frame)
  {
    return 0;
  }
  
  public void drawFrame(Graphics graphics, int action, int x, int y, int direction)
  {
    // Case 1 is the only case, so having no break just falls out of the switch. The drawing below
    // still runs for action 1.
    switch (action)
    {
    case 1: 
      for (int j = 0; j < 4; j++) {
        parts[j].buildPath(direction);
      }
      renderer.reset(direction);
    }
    if (action < 8) {
      renderer.drawFrame(graphics, action, x, y - 18, direction);
    }
    for (int j = 0; j < 4; j++) {
      parts[j].drawFrame(graphics, action, x, y, direction);
    }
  }
}
