package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main menu's other jobs, run through MenuScreen2's own loop with keys pressed on the game's
 * canvas as the player presses them: delete records, volume and vibration, help and about, download
 * more and exit (each run ends on 離開遊戲, whose null ends GameEngine.run); the save read back after
 * a reopen of the store; the pause on an interruption.
 */
public class MainMenuTest {
    /**
     * These are the key codes passed to the canvas: the navigation keys and soft key as negative
     * codes, and 49 for the digit 1.
     */
    private static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, BACK = -7, KEY_1 = 49;

    private static Joymaster midlet;
    private static Thread loop;
    /**
     * This is a one-element array so the loop thread can hand back what nextState returned; finish
     * reads it only after the thread has ended.
     */
    private static GameEngine[] next = new GameEngine[1];

    @BeforeClass
    public static void setUp() throws Exception {
        TestDevice.init();
        TestDevice.setAppProperty("MIDlet-Vendor", "Vendor V");
        TestDevice.setAppProperty("MIDlet-Name", "Name N");
        TestDevice.setAppProperty("MIDlet-Version", "9.8.7");
        midlet = new Joymaster();
        // runState 1 keeps runFrame going. The interruption test sets it to 0 to end its own loop,
        // then sets it back.
        GameEngine.runState = 1;
        GameResources.init(new GameData());
        GameResources.loadGroup(0, null);
        MenuScreen.sprites = new SpriteFrames[3];
        MenuScreen.soundOn = true;
        RecordStorage.openStore(Config.SAVE_SIZE, "jms", null);
        Config.loadSettings();
    }

    /** Runs the state's loop on a thread of its own, as GameEngine.run does. */
    private static void start(final GameEngine state) {
        state.refreshCommands();
        GameEngine.currentState = state;
        loop = new Thread() {
            public void run() {
                try {
                    next[0] = state.nextState();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        loop.start();
    }

    /**
     * Whether the loop has ended or waits for a key: no confirm is under way (a confirmed row blinks,
     * then its action runs), and then it sleeps out a frame, or the download page's wait. The confirm
     * is read before the sample, since only a key not yet pressed can start one again.
     */
    private static boolean waitingForKey() {
        if (!loop.isAlive()) {
            return true;
        }
        if (GameEngine.currentState instanceof MenuScreen2 && ((MenuScreen2) GameEngine.currentState).pendingAction != 0) {
            return false;
        }
        String at = TestDevice.sleepingIn(loop.getStackTrace());
        return at != null && (at.endsWith(".runFrame") || at.endsWith(".openUrl"));
    }

    /** Waits until the loop waits for a key (or has ended). */
    private static void awaitLoop() throws Exception {
        boolean waiting = false;
        // 500 tries of 10 ms give the loop about 5 s before the assertion fails.
        for (int i = 0; i < 500 && !(waiting = waitingForKey()); i++) {
            Thread.sleep(10);
        }
        assertTrue(waiting);
    }

    /**
     * Presses each key once the loop waits for it and has taken the one before; returns once the
     * loop waits again after the last one.
     */
    private static void press(int[] keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            awaitLoop();
            ((GameScreen) GameEngine.canvas).keyPressed(keys[i]);
            // A nonzero touch point means the loop has not yet taken the key. Waiting here keeps
            // the next press from overwriting it. An ended loop also stops the wait, so a key that
            // exits cannot hang the test.
            while ((GameEngine.touchX != 0 || GameEngine.touchY != 0) && loop.isAlive()) {
                Thread.sleep(5);
            }
        }
        // Waiting again lets the caller's assertions see the state after the last key was handled.
        awaitLoop();
    }

    /** Waits for the loop to end and returns the state it hands on. */
    private static GameEngine finish() throws Exception {
        // The 5 s join turns a loop that never ends into a failed assertion instead of a hang
        // until the test timeout.
        loop.join(5000);
        assertFalse(loop.isAlive());
        return next[0];
    }

    /** The store is opened anew and read back, as at the next launch. */
    private static void reopen() throws Exception {
        // The record held in memory is dropped, so loadSettings can only see what was written to
        // the store.
        RecordStorage.dataRecord = null;
        RecordStorage.openStore(Config.SAVE_SIZE, "jms", null);
        Config.loadSettings();
    }

    @Test(timeout = 30000)
    public void deleteRecordsResetsAPlayedProfileOnlyOnConfirm() throws Exception {
        // A fresh kind-501 actor gives the level and experience that the reset must restore to
        // slot 1.
        Actor fresh = new Actor();
        fresh.setKind(501);
        CombatUtil.applyRoleStats(fresh, 0);
        // The level is 8 above the fresh one, so the check after the reset can tell the two apart.
        GameState2.levels[1] = fresh.level + 8;
        GameState2.exp[1] = 77;
        GameState2.unlockedModes[2] = 1;
        GameState2.stageProgress[2] = 4;
        GameState2.defeats[0] = 5;
        GameState2.lastStages[1] = 3;
        GameState2.unlockedSkills[0][2] = true;
        GameState2.eventFlags[1][2][3] = true;
        // The played profile is saved before the menu opens, so only the confirmed delete can
        // overwrite it in the store.
        Config.save(true);

        MenuScreen2 menu = new MenuScreen2(1);
        start(menu);
        // 刪除記錄, then 取消: nothing changes.
        press(new int[] { DOWN, DOWN, FIRE, DOWN, FIRE });
        assertSame(menu, GameEngine.currentState);
        assertEquals(4, GameState2.stageProgress[2]);
        // 刪除記錄 again, then 確認; then 離開遊戲.
        press(new int[] { FIRE, FIRE, UP, UP, UP, FIRE });
        assertNull(finish());

        reopen();
        assertEquals(fresh.level, GameState2.levels[1]);
        assertEquals(fresh.exp, GameState2.exp[1]);
        assertEquals(0, GameState2.unlockedModes[2]);
        // The reset leaves mode 1 unlocked while clearing mode 2.
        assertEquals(1, GameState2.unlockedModes[1]);
        assertEquals(0, GameState2.stageProgress[2]);
        assertEquals(0, GameState2.defeats[0]);
        assertEquals(0, GameState2.lastStages[1]);
        assertFalse(GameState2.unlockedSkills[0][2]);
        assertFalse(GameState2.eventFlags[1][2][3]);
    }

    @Test(timeout = 30000)
    public void volumeSetInTheMenuIsAppliedAtOnceAndReadBackAfterAReopen() throws Exception {
        // Starting from a saved level of 1 makes two steps right land on 3, whatever an earlier
        // test left behind.
        Config.setVolume(1);
        Config.save(true);
        start(new MenuScreen2(1));
        // 音量設定, two steps right.
        press(new int[] { DOWN, DOWN, DOWN, DOWN, FIRE, RIGHT, RIGHT });
        assertEquals(3, Config.volume);
        // Level 3 is applied to the player at once as a default volume of 60.
        assertEquals(60, SoundPlayer.defaultVolume);
        // The right soft key leaves; then 離開遊戲.
        press(new int[] { BACK, DOWN, DOWN, DOWN, FIRE });
        assertNull(finish());

        // Zeroing the level in memory means a 3 after the reopen can only come from the store.
        Config.volume = 0;
        reopen();
        assertEquals(3, Config.volume);
        assertEquals(60, SoundPlayer.defaultVolume);
    }

    /** Without sound support the second row is the vibration toggle; it starts on the saved flag. */
    @Test(timeout = 30000)
    public void vibrationRowStartsOnTheFlagAndTogglesIt() throws Exception {
        // These two statics are set back at the end, because the other tests expect sound on and
        // vibration enabled.
        MenuScreen.soundOn = false;
        SoundPlayer.enabled = true;
        start(new MenuScreen2(6));
        press(new int[] { DOWN, RIGHT });
        assertFalse(SoundPlayer.enabled);
        // From this menu the soft key alone ends the loop with no next state.
        press(new int[] { BACK });
        assertNull(finish());
        MenuScreen.soundOn = true;
        SoundPlayer.enabled = true;
    }

    @Test(timeout = 30000)
    public void helpTurnsAndClosesOnTheSoftKeyAndAboutShowsTheMidletAttributes() throws Exception {
        MenuScreen2 menu = new MenuScreen2(1);
        start(menu);
        press(new int[] { DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, RIGHT });
        InfoScreen help = (InfoScreen) GameEngine.currentState;
        // The page index is private and is read by reflection; one step right must have turned
        // help to page 1.
        Field page = InfoScreen.class.getDeclaredField("pageIndex");
        page.setAccessible(true);
        assertEquals(1, page.getInt(help));
        press(new int[] { BACK });
        assertSame(menu, GameEngine.currentState);

        press(new int[] { DOWN, FIRE });
        InfoScreen about = (InfoScreen) GameEngine.currentState;
        // The check is > 0 rather than >= 0, so each attribute must come after some leading text.
        assertTrue(about.helpText.indexOf("Vendor V") > 0);
        assertTrue(about.helpText.indexOf("Name N") > 0);
        assertTrue(about.helpText.indexOf("9.8.7") > 0);
        // About closes on FIRE, while help closes on the soft key.
        press(new int[] { FIRE });
        assertSame(menu, GameEngine.currentState);
        press(new int[] { DOWN, FIRE });
        assertNull(finish());
    }

    /** With no surl the request goes nowhere; the sound stays paused until any key, then the menu goes on. */
    @Test(timeout = 30000)
    public void downloadMoreWaitsForAnyKeyAndReturnsToTheMenu() throws Exception {
        MenuScreen2 menu = new MenuScreen2(1);
        start(menu);
        press(new int[] { DOWN, DOWN, DOWN, FIRE });
        assertEquals(1, SoundPlayer.pauseDepth);
        // Any key ends the wait; the digit 1 is used here to show it need not be a navigation key.
        press(new int[] { KEY_1 });
        assertEquals(0, SoundPlayer.pauseDepth);
        press(new int[] { DOWN, DOWN, DOWN, DOWN, FIRE });
        assertNull(finish());
    }

    /** pauseApp holds the frame loop and stops the music; startApp lets it go and plays the loop again. */
    @Test(timeout = 30000)
    public void interruptionPausesFramesAndMusicUntilTheAppIsShownAgain() throws Exception {
        final int[] frames = new int[1];
        SoundPlayer music = SoundPlayer.open("Flow");
        music.play(0);
        GameEngine.currentState = GameEngine.main;
        loop = new Thread() {
            public void run() {
                // The cap of 1000 frames ends the thread even if runFrame never returns false.
                while (GameEngine.runFrame(20L) && frames[0] < 1000) {
                    frames[0]++;
                }
            }
        };
        loop.start();
        Thread.sleep(200);
        midlet.pauseApp();
        // The 200 ms lets a frame already under way finish. After that, the count must not move
        // for the next 300 ms.
        Thread.sleep(200);
        int paused = frames[0];
        Thread.sleep(300);
        assertEquals(paused, frames[0]);
        assertNull(SoundPlayer.current);

        midlet.startApp();
        long end = System.currentTimeMillis() + 5000L;
        // This waits up to 5 s for the first frame after resuming.
        while (frames[0] == paused && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(frames[0] > paused);
        assertSame(music, SoundPlayer.current);
        // The music resumes with the loop count it was started with by play(0).
        assertEquals(0, SoundPlayer.current.loopCount);
        // runState 0 makes runFrame return false, so the thread ends and the join returns; 1 is
        // set back for the other tests.
        GameEngine.runState = 0;
        loop.join(2000);
        GameEngine.runState = 1;
    }
}
