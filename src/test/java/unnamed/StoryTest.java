package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Story mode with the generated stage data: the stage list starts a stage, the play state runs it
 * on its own thread while the test presses keys and paints the screen, as the phone would.
 */
public class StoryTest {
    private static Graphics screen;

    @BeforeClass
    public static void setUp() throws Exception {
        TestDevice.init();
        GameEngine.init(new MIDlet() {
            protected void startApp() {
            }

            protected void pauseApp() {
            }

            protected void destroyApp(boolean unconditional) {
            }
        });
        screen = Image.createImage(240, 320).getGraphics();
        RecordStorage.dataRecord = null;
        RecordStorage.openStore(Config.SAVE_SIZE, "jms", null);
        GameResources.init(new GameData());
        GameResources.loadGroup(0, null);
        GameResources.loadGroup(1, null);
        GameResources.loadGroup(2, null);
        MenuScreen.loadSprites(null);
        Config.loadSettings();
    }

    @Before
    public void newRun() {
        GameEngine.runState = 1;
        GameEngine.touchX = 0;
        GameEngine.touchY = 0;
        MapController.cutsceneActive = false;
    }

    /** Runs a state's nextState on its own thread, as GameEngine.run does. */
    private static class Run extends Thread {
        GameEngine state;
        GameEngine next;
        Throwable error;

        Run(GameEngine state) {
            this.state = state;
            GameEngine.util = state;
            start();
        }

        public void run() {
            try {
                next = state.nextState();
            } catch (Throwable e) {
                error = e;
            }
        }
    }

    /** Stops the play thread and tears the stage down as quitting does. */
    private static void end(Run run) throws InterruptedException {
        GameEngine.runState = 0;
        run.join(5000);
        GameManager.getInstance().update();
    }

    /** One painted frame; sub-states painting their end (the dialogue panels) need it. */
    private static void frame() throws InterruptedException {
        ((GameScreen) GameEngine.canvas).paint(screen);
        Thread.sleep(100);
    }

    /** Waits for a state's thread to end while FIRE is held, and gives its successor. */
    private static GameEngine fireUntilDone(Run run) throws Exception {
        for (int i = 0; i < 300 && run.isAlive(); i++) {
            GameEngine.touchY = 8;
            frame();
        }
        assertTrue(run.error == null);
        assertTrue(!run.isAlive());
        return run.next;
    }

    private static void press(GameState2 play, int keyCode, int action) throws InterruptedException {
        play.beginTouch(keyCode, action);
        Thread.sleep(50);
        play.endTouch(keyCode, action);
    }

    /** The stage list (progress 0 on this difficulty) with FIRE on its first row starts stage 1. */
    private static GameState2 startStory(int difficulty, int progress, int row) throws Exception {
        GameManager.getInstance().createEngine();
        GameManager.getInstance().getEngine().setMode(1000);
        Config.difficulty = difficulty;
        GameState2.stageProgress[difficulty] = progress;
        GameState2.characterId = 500;
        MenuScreen2 list = new MenuScreen2(9);
        Run run = new Run(list);
        while (run.isAlive() && (list.menu == null || list.menu.currentIndex() != progress)) {
            Thread.sleep(10);
        }
        if (run.error != null) {
            run.error.printStackTrace();
        }
        for (int i = 0; i < progress - row; i++) {
            list.menu.onKey(-1, 1);
        }
        GameEngine next = fireUntilDone(run);
        assertTrue(next instanceof GameState2);
        assertEquals(row, GameState2.selectedStage);
        return (GameState2) next;
    }

    /** Plays until the play state stands in state 200 with the hero active, closing dialogues. */
    private static Run playUntilControl(GameState2 play) throws Exception {
        Run run = new Run(play);
        MapController engine = null;
        for (int i = 0; i < 600 && run.isAlive(); i++) {
            engine = GameManager.getInstance().getEngine();
            if (GameEngine.util == play && engine.getState() == 200 && engine.getPlayer().isActive()) {
                return run;
            }
            if (GameEngine.util instanceof DirectionScreen) {
                GameEngine.touchY = 8;
            }
            frame();
        }
        if (run.error != null) {
            run.error.printStackTrace();
        }
        throw new AssertionError("no control, state " + engine.getState());
    }

    @Test(timeout = 120000)
    public void aStageFromTheStoryListIsFoughtUntilAnEnemyDiesAndExpRises() throws Exception {
        GameState2 play = startStory(0, 0, 0);
        Run run = playUntilControl(play);
        MapController engine = GameManager.getInstance().getEngine();
        Actor player = engine.getPlayer();
        int startX = player.getTransform().x;
        int startExp = player.exp;
        int startLevel = player.level;
        Element npcs = engine.sceneRoot.getChildByName("_NPC");
        int most = 0;
        boolean died = false;
        // Right and FIRE by turns, as a player walks into the soldiers and strikes.
        for (int i = 0; i < 600 && !(died && player.exp > startExp); i++) {
            most = Math.max(most, npcs.getChildCount());
            died = died || npcs.getChildCount() < most;
            if (i % 10 < 6) {
                press(play, -4, 5);
            } else {
                press(play, -5, 8);
            }
            frame();
        }
        // The hero is drawn (only enabled nodes are) and walked on.
        assertTrue(player.isEnabled());
        assertTrue(player.getTransform().x > startX);
        assertTrue(died);
        assertTrue(player.exp > startExp || player.level > startLevel);
        assertEquals(200, engine.getState());
        end(run);
    }

    @Test(timeout = 120000)
    public void aRoomWithItsEnemiesDefeatedShowsTheExitArrowAndScrollsOn() throws Exception {
        GameState2 play = startStory(0, 0, 0);
        Run run = playUntilControl(play);
        MapController engine = GameManager.getInstance().getEngine();
        Element arrows = engine.sceneRoot.getChildByName("_MAP").getChildByName("_MAPARROW");
        Element npcs = engine.sceneRoot.getChildByName("_NPC");
        assertEquals(0, arrows.getChildCount());
        // Every soldier of the first wave loses its HP as it comes.
        for (int i = 0; i < 300 && !MapController.cutsceneActive; i++) {
            for (int k = 0; k < npcs.getChildCount(); k++) {
                ((Actor) npcs.getChild(k)).hp = 0;
            }
            frame();
        }
        assertTrue(MapController.cutsceneActive);
        assertTrue(arrows.getChild(0).isEnabled());
        end(run);
    }

    @Test(timeout = 120000)
    public void defeatAsksToContinueAndYesRevivesTheHero() throws Exception {
        GameState2 play = startStory(0, 0, 0);
        Run run = playUntilControl(play);
        MapController engine = GameManager.getInstance().getEngine();
        Actor player = engine.getPlayer();
        player.hp = 0;
        for (int i = 0; i < 200 && !(GameEngine.util instanceof ContinueDialog); i++) {
            frame();
        }
        assertTrue(GameEngine.util instanceof ContinueDialog);
        assertEquals(2, engine.pendingState);
        // 是 is the first choice.
        ContinueDialog dialog = (ContinueDialog) GameEngine.util;
        assertEquals(0, dialog.getSelected());
        for (int i = 0; i < 100 && GameEngine.util != play; i++) {
            GameEngine.touchY = 8;
            frame();
        }
        for (int i = 0; i < 20 && engine.getState() != 200; i++) {
            frame();
        }
        assertEquals(1, GameState2.continueCount);
        assertEquals(200, engine.getState());
        assertEquals(player.maxHp, player.hp);
        assertTrue(run.isAlive());
        end(run);
    }

    /** Leaves by the stage's last door (99/99) while the pause menu holds the play thread. */
    private static LoadingScreen clearStage(GameState2 play) throws Exception {
        Run run = playUntilControl(play);
        play.beginTouch(-6, 0);
        for (int i = 0; i < 50 && !(GameEngine.util instanceof MenuScreen2); i++) {
            frame();
        }
        play.endTouch(-6, 0);
        assertTrue(GameEngine.util instanceof MenuScreen2);
        GameState.INSTANCE.index = -14;
        GameState.INSTANCE.values[0] = 99;
        GameState.INSTANCE.values[1] = 99;
        GameManager.getInstance().getEngine().getPlayer().addEvent(GameState.INSTANCE);
        // 繼續遊戲 closes the pause menu; the clear effect ends the run with the results.
        GameEngine next = fireUntilDone(run);
        assertTrue(next instanceof LoadingScreen);
        return (LoadingScreen) next;
    }

    @Test(timeout = 120000)
    public void clearingTheLastRoomRaisesTheProgressAndSavesIt() throws Exception {
        GameState2 play = startStory(0, 0, 0);
        LoadingScreen results = clearStage(play);
        GameEngine next = fireUntilDone(new Run(results));
        assertTrue(next instanceof MenuScreen2);
        assertEquals(1, GameState2.stageProgress[0]);
        GameState2.stageProgress[0] = 0;
        RecordStorage.dataRecord = null;
        RecordStorage.openStore(Config.SAVE_SIZE, "jms", null);
        Config.loadSettings();
        assertEquals(1, GameState2.stageProgress[0]);
    }

    @Test(timeout = 120000)
    public void clearingStageFiveOnNormalOpensAndSavesHardMode() throws Exception {
        GameState2.unlockedModes[2] = 0;
        GameState2 play = startStory(1, 4, 4);
        LoadingScreen results = clearStage(play);
        GameEngine next = fireUntilDone(new Run(results));
        assertTrue(next instanceof MenuScene);
        // The ending scrolls to its end, then the notice closes on FIRE.
        next = fireUntilDone(new Run(next));
        assertTrue(next instanceof MenuScreen2);
        assertEquals(1, GameState2.unlockedModes[2]);
        GameState2.unlockedModes[2] = 0;
        RecordStorage.dataRecord = null;
        RecordStorage.openStore(Config.SAVE_SIZE, "jms", null);
        Config.loadSettings();
        assertEquals(1, GameState2.unlockedModes[2]);
    }
}
