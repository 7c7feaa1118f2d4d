package unnamed;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class StoryDebug {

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
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        for (int f = 0; f < 600 && t.isAlive(); f++) {
            Thread.sleep(100);
            ((GameScreen) GameEngine.canvas).paint(g);
            MapController e = GameManager.getInstance().getEngine();
            Actor p = e.getPlayer();
            if (p != null && e.sceneRoot != null) {
                System.out.println(f + " st=" + e.getState() + " room=" + e.roomId + " pos=" + FixedMath.roundFixed(p.getTransform().x) + "," + FixedMath.roundFixed(p.getTransform().z)
                        + " vis=" + p.isVisible() + " ps=" + p.getState() + " ac=" + p.getActions().getCurrentIndex() + " en=" + p.isEnabled() + " act=" + p.isActive() + " hp=" + p.hp + " exp=" + p.exp + " lv=" + p.level + " eng=" + MapCameraController.engaged + " lb=" + MapCameraController.lowerBound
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
