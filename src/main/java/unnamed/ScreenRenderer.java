package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScreenRenderer implements Renderable {
   public void update(Scene3 scene) {
   }

   public void render(Graphics g, int x, int y, int anchor, Scene3 scene) {
      GameEngine.setClipToScreen(g);
      GameEngine.setColor(g, 0);
      // Fills the screen in black, using the camera's viewport size.
      g.fillRect(Config.originX, Config.originY, GameManager.getInstance().getEngine().camera.getViewWidth(), GameManager.getInstance().getEngine().camera.getViewHeight());
   }
}
