package unnamed;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class StoryDebug {

    static boolean inList(Element root, Element p) {
        Element[] out = new Element[500];
        int n = GameUtils.collectChildren(root, out, 0, true);
        for (int i = 0; i < n; i++) {
            if (out[i] == p) {
                return true;
            }
        }
        return false;
    }

    @Test(timeout = 120000)
    public void run() throws Exception {
        TestDevice.init();
        GameEngine.init(new MIDlet() {
            protected void startApp() {
            }

            protected void pauseApp() {
            }

            protected void destroyApp(boolean unconditional) {
            }
        });
        RecordStorage.openStore(Config.SAVE_SIZE, "jms", null);
        GameResources.init(new GameData());
        GameResources.loadGroup(0, null);
        GameResources.loadGroup(1, null);
        GameResources.loadGroup(2, null);
        Config.loadSettings();
        GameManager.getInstance().createEngine();
        GameManager.getInstance().getEngine().setMode(1000);
        Config.difficulty = 0;
        GameState2.characterId = 500;
        GameState2.selectedStage = Integer.getInteger("stage", 0).intValue();
        final GameState2 play = new GameState2();
        GameEngine.util = play;
        GameEngine.runState = 1;
        Thread t = new Thread() {
            public void run() {
                try {
                    GameEngine next = play.nextState();
                    System.out.println("NEXT " + next);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
        String keys = System.getProperty("keys", "");
        int k = 0;
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(240, 320);
        javax.microedition.lcdui.Graphics g = img.getGraphics();
        for (int f = 0; f < 160 && t.isAlive(); f++) {
            Thread.sleep(100);
            ((GameScreen) GameEngine.canvas).paint(g);
            MapController e = GameManager.getInstance().getEngine();
            Actor p = e.getPlayer();
            if (f == 100 || f == 125) {
                Element[] out = new Element[500];
                int n = GameUtils.collectChildren(e.sceneRoot, out, 0, true);
                for (int i = 0; i < n; i++) {
                    if (out[i].getModel() != null) System.out.println("  N " + out[i].getClass().getName() + " '" + out[i].getName() + "' m=" + out[i].getModel().getClass().getName() + (out[i] == p ? " PLAYER" : "") + " parent=" + ((Node) out[i]).parent + " x=" + FixedMath.roundFixed(out[i].getWorkTransform().x));
                }
                System.out.println("  P parent=" + p.parent + " pparent=" + ((Node) p.parent).parent + " root=" + e.sceneRoot + " children=" + p.getChildCount());
            }
            if (f % 20 == 0) {
                int[] rgb = new int[240 * 320];
                img.getRGB(rgb, 0, 240, 0, 0, 240, 320);
                java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
                bi.setRGB(0, 0, 240, 320, rgb, 0, 240);
                javax.imageio.ImageIO.write(bi, "png", new java.io.File("/tmp/sd-" + f + ".png"));
            }
            if (p != null && e.sceneRoot != null) {
                System.out.println(f + " st=" + e.getState() + " room=" + e.roomId + " pos=" + FixedMath.roundFixed(p.getTransform().x) + "," + FixedMath.roundFixed(p.getTransform().z)
                        + " vis=" + p.isVisible() + " model=" + p.getModel() + " inlist=" + inList(e.sceneRoot, p) + " ps=" + p.getState() + " ac=" + p.getActions().getCurrentIndex() + " en=" + p.isEnabled() + " act=" + p.isActive() + " hp=" + p.hp + " exp=" + p.exp + " lv=" + p.level + " eng=" + MapCameraController.engaged + " lb=" + MapCameraController.lowerBound
                        + " cut=" + MapController.cutsceneActive + " util=" + GameEngine.util.getClass().getName());
            }
            if (GameEngine.util != play) {
                GameEngine.touchY = 8;
                continue;
            }
            if (e.getState() == 200 && MapController.cutsceneActive) {
                play.beginTouch(-4, 5);
            } else if (e.getState() == 200 && p.level > 1 && f % 20 < 10) {
                play.endTouch(-4, 5);
                play.beginTouch(-2, 6);
                Thread.sleep(50);
                play.endTouch(-2, 6);
            } else if (e.getState() == 200) {
                int key = f % 10 < 6 ? -4 : -5;
                int act = key == -4 ? 5 : 8;
                play.beginTouch(key, act);
                Thread.sleep(50);
                play.endTouch(key, act);
            }
        }
        GameEngine.runState = 0;
        t.join(2000);
    }
}
