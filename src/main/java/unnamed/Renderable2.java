package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Drawing hooks with their entry and exit lengths in frames. val is passed through to the layer
 * and overlay passes only.
 */
public interface Renderable2 
{
  int getEntryFrames();
  
  int getExitFrames();
  
  void paintLayer(Graphics g, int x, int y, int w, int h, int val);
  
  void paintOverlay(Graphics g, int x, int y, int w, int h, int val);
  
  void paintShadow(Graphics g, int x, int y, int w, int h);
}
