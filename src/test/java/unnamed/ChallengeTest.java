package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Challenge modes and the second main menu: the pre-battle menu, a run of each mode to its result
 * screen, the once-only reward tiers, the ranking list and the per-role reset. Files written here
 * start with "pct_" (map layers start with "p").
 */
public class ChallengeTest {

    @BeforeClass
    public static void setUp() throws Exception {
        TestDevice.init();
        // Initialised once per JVM. Another test class may already have done it and set canvas.
        if (GameEngine.canvas == null) {
            GameEngine.init(new MIDlet() {
                protected void startApp() {
                }

                protected void pauseApp() {
                }

                protected void destroyApp(boolean unconditional) {
                }
            });
        }
        RecordStorage.openStore(Config.SAVE_SIZE, "jms", null);
        // A 20 x 6 room without cells whose right column is door 1 of room 2. The layer file
        // "pct_room": type byte 1, tile width and height bytes 16, columns and rows as shorts, the
        // UTF name of its tile sheet (none) and false for no cell bytes. Its "pct_room.atr": the
        // cell count as an int, then per cell, row by row, two shorts: the attribute and the
        // object; attribute 201 (door 1 of room 2) with object 1 marks the door cells, as the
        // exit of the map the challenge modes play.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.writeByte(16);
        out.writeByte(16);
        out.writeShort(20);
        out.writeShort(6);
        out.writeUTF("");
        out.writeBoolean(false);
        write("pct_room", bytes);
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        // 20 columns x 6 rows = 120 cells.
        out.writeInt(120);
        for (int i = 0; i < 120; i++) {
            // Column 19 of rows 2 and 3: cells 59 and 79, since 59 = 2 x 20 + 19.
            boolean door = i % 20 == 19 && (i / 20 == 2 || i / 20 == 3);
            out.writeShort(door ? 201 : 0);
            out.writeShort(door ? 1 : 0);
        }
        write("pct_room.atr", bytes);
        GameResources.init(new GameData());
        FrameTable scene = new FrameTable();
        scene.names = new String[] { "pct_room" };
        scene.ids = new short[] { 0 };
        scene.widths = new short[] { 0 };
        scene.heights = new short[] { 0 };
        GameResources.instance.scenes[0] = scene;
        GameResources.instance.settingTable.put("ROLELV_L", new int[][] { { 200, 20, 5, 100 } });
        GameResources.instance.settingTable.put("ROLELV_K", new int[][] { { 220, 22, 5, 100 } });
        // Each message carries its index before the '*', so text built from them shows which index
        // was used, as M6 to M8 in the ranking test.
        String[][] messages = new String[22][];
        for (int i = 0; i < messages.length; i++) {
            messages[i] = new String[] { "M" + i + "*more" };
        }
        GameResources.instance.configTable.put("SYSTEM_MESSAGE", messages);
        // Names by index: the ranking shows Liu for role 500, Guan for 501, and LV as the value
        // label.
        GameResources.instance.configTable.put("PUBLIC_CONTENT",
                new String[][] { { "Liu" }, { "Guan" }, { "Zhang" }, { "LV" }, { "HP" }, { "EXP" } });
        // The two heroes' slots as a fresh save holds them.
        for (int kind = 500; kind <= 501; kind++) {
            Actor hero = new Actor();
            hero.setKind(kind);
            CombatUtil.applyRoleStats(hero, 0);
            GameState2.storeCharacter(hero);
        }
    }

    private static void write(String name, ByteArrayOutputStream data) throws Exception {
        // The files land in the root the test classes are loaded from.
        File root = new File(ChallengeTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        FileOutputStream file = new FileOutputStream(new File(root, name));
        data.writeTo(file);
        file.close();
    }

    @Before
    public void clearProfile() {
        // Fresh per test, so one test's ranks and claimed tiers never change the next one's
        // rewards or lists.
        GameState2.rankings = new int[3][5][2];
        GameState2.rewardClaimed = new boolean[3][3][5];
        GameEngine.runState = 1;
    }

    @After
    public void tearDown() {
        MapController engine = GameManager.getInstance().getEngine();
        // Disposed only when a run was set up. A test that never built a player leaves nothing to
        // dispose.
        if (engine != null && engine.getPlayer() != null && engine.sceneRoot != null) {
            GameManager.getInstance().disposeEngine();
        }
        // Keys and run state are globals. Zeroing them keeps a leftover key out of the next test.
        GameEngine.runState = 0;
        GameEngine.touchX = 0;
        GameEngine.touchY = 0;
    }

    /**
     * A run as StageSelectScreen and GameState2 start it; after the walk-in the hero has the score
     * (and falls when asked), then the play loop goes on until the result is queued.
     */
    private static MapController play(int mode, int kind, int score, boolean fall) throws Exception {
        return play(begin(mode, kind), score, fall);
    }

    /** The run set up and started, standing in its first state. */
    private static MapController begin(int mode, int kind) throws Exception {
        GameManager.getInstance().createEngine();
        MapController engine = GameManager.getInstance().getEngine();
        GameState2.characterId = kind;
        // Two heroes from the same saved slot: the first plays, the second is kept as the player
        // snapshot.
        for (int i = 0; i < 2; i++) {
            Actor hero = new Actor();
            hero.setKind(kind);
            CombatUtil.applyRoleStats(hero, 0);
            GameState2.restoreCharacter(hero);
            hero.tally = new int[5];
            String[] effects = { "_EFFECT_2D_UNIQUE", "_EFFECT_3D_FM", "_EFFECT_3D_LV" };
            for (int j = 0; j < effects.length; j++) {
                EmptyNode effect = new EmptyNode(effects[j]);
                effect.setVisual(new Sprite(new ShapeDrawer()));
                hero.addChild(effect);
            }
            if (i == 0) {
                engine.setPlayer(hero);
            } else {
                engine.playerSnapshot = hero;
            }
        }
        GameManager.getInstance().reset();
        GameManager.getInstance().start(mode, 0);
        GameManager.getInstance().startGame();
        return engine;
    }

    private static MapController play(MapController engine, int score, boolean fall) throws Exception {
        // At most 2000 frames for the run to reach state 1000. The score is forced once the
        // walk-in has ended (state 200), and only written when it differs.
        for (int f = 0; f < 2000 && engine.getState() != 1000; f++) {
            if (engine.getState() == 200 && engine.getPlayer().score != score) {
                engine.getPlayer().score = score;
                if (fall) {
                    engine.getPlayer().hp = 0;
                }
            }
            PlayTest.step(engine);
        }
        assertEquals(1000, engine.getState());
        return engine;
    }

    /**
     * Game actions pressed one by one from a thread of its own while the caller runs a screen's
     * frame loop: each once the key before has been taken and a box opened with startState is in
     * front past its first frame (waiting up to 5 s); shown notes that box. Interrupting the
     * thread drops the keys not pressed yet.
     */
    private static class Keys extends Thread {
        private final int[] actions;
        final GameEngine[] shown;

        Keys(int[] actions) {
            this.actions = actions;
            this.shown = new GameEngine[actions.length];
            start();
        }

        private static boolean boxReady() {
            GameEngine front = GameEngine.currentState;
            // touchY back at 0 means the key before has been taken. The box must also have started
            // and be showing.
            return GameEngine.touchY == 0 && front instanceof BaseCanvas && ((BaseCanvas) front).started
                    && ((BaseCanvas) front).isShowing();
        }

        public void run() {
            for (int i = 0; i < actions.length; i++) {
                // 500 polls of 10 ms, 5 s in all. After that the key is pressed anyway.
                for (int t = 0; t < 500 && !boxReady(); t++) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread and drops the keys left.
                        return;
                    }
                }
                shown[i] = GameEngine.currentState;
                GameEngine.touchY = actions[i];
            }
        }
    }

    /** The result screen after FIRE, with FIRE again for the reward box it may open. */
    private static GameEngine result(MapController engine) throws Exception {
        LoadingScreen screen = new LoadingScreen();
        GameEngine.currentState = screen;
        // FIRE (8) set before the screen's loop starts is what leaves the result screen. The
        // thread holds a second FIRE for a reward box.
        GameEngine.touchY = 8;
        Keys keys = new Keys(new int[] { 8 });
        GameEngine next = screen.nextState();
        // Without a box that FIRE is not pressed.
        keys.interrupt();
        keys.join();
        return next;
    }

    @Test
    public void eachModeReachesItsResultAndRanksTheRun() throws Exception {
        // 2000: a defeat with a score below 20 ends the run with no result, from 20 it is a success.
        assertEquals(2, play(2000, 501, 19, true).pendingState);
        // Such a run goes back to the challenge list, as GameState2 leaves it.
        GameManager.getInstance().disposeEngine();
        MapController engine = play(2000, 501, 20, true);
        // Score 20 succeeds, so pendingState 1 leads on to the result screen.
        assertEquals(1, engine.pendingState);
        Actor hero = engine.getPlayer();
        assertTrue(result(engine) instanceof StageSelectScreen);
        assertEquals(100, hero.money);
        assertArrayEquals(new int[] { 501, 20 }, GameState2.rankings[0][0]);

        // 3000: the result is queued when the 1200-tick timer runs out.
        engine = play(3000, 501, 30, false);
        assertEquals(1, engine.pendingState);
        assertTrue(engine.getStateTimer() >= 1200);
        hero = engine.getPlayer();
        result(engine);
        // Score 30 reaches the second tier of mode 3000: 125 gold and 10 exp.
        assertEquals(125, hero.money);
        assertArrayEquals(new int[] { 501, 30 }, GameState2.rankings[1][0]);

        // 4000: won at score 100; the time is ranked in tenths, lower first.
        GameState2.rankings[2][0] = new int[] { 500, 300 };
        engine = play(4000, 501, 100, false);
        assertEquals(1, engine.pendingState);
        // Tenths from the timer: 1234 gives 123.
        int time = engine.getStateTimer() / 10;
        hero = engine.getPlayer();
        result(engine);
        assertEquals(150, hero.money);
        // One gem, in the game's fixed-point form.
        assertEquals(FixedMath.toFixed(1), hero.getGems());
        assertArrayEquals(new int[] { 501, time }, GameState2.rankings[2][0]);
        assertArrayEquals(new int[] { 500, 300 }, GameState2.rankings[2][1]);
    }

    @Test
    public void aRunLeavingThroughTheExitPlaysItsOneRoomAgainAndEndsWithItsResult() throws Exception {
        MapController engine = begin(2000, 500);
        for (int f = 0; f < 200 && engine.getState() != 200; f++) {
            PlayTest.step(engine);
        }
        // The exit leads to room 2; a challenge run has one room, so the room is entered again.
        PlayTest.walkIntoTheDoor(engine);
        GameUtils.getInstance().clear();
        // At most 20 frames in state 900 while the room is entered again.
        for (int f = 0; f < 20 && engine.getState() == 900; f++) {
            PlayTest.step(engine);
        }
        assertEquals(100, engine.getState());
        assertEquals(2, engine.roomId);
        // The play state loads the room's art and clears exitDone, then the walk-in starts again.
        engine.exitDone = false;
        for (int f = 0; f < 200 && engine.getState() != 200; f++) {
            PlayTest.step(engine);
        }
        assertEquals(200, engine.getState());
        assertTrue(engine.getPlayer().isActive());
        assertTrue(engine.sceneRoot.getChildByName("_GRIDMAP") != null);
        assertEquals(1, engine.getRooms().getCurrent().getState());
        result(play(engine, 20, true));
        assertArrayEquals(new int[] { 500, 20 }, GameState2.rankings[0][0]);
    }

    @Test
    public void aRewardTierIsGrantedOnceOnly() throws Exception {
        MapController engine = play(2000, 500, 60, true);
        Actor hero = engine.getPlayer();
        result(engine);
        // Score 60 reaches tier 2 of mode 2000: 100 gold and 10 exp.
        assertEquals(100, hero.money);
        assertEquals(10, hero.exp);
        assertTrue(GameState2.rewardClaimed[0][0][2]);

        // The second run reaches tier 2 again, which is already claimed, so no gold is added.
        engine = play(2000, 500, 60, true);
        hero = engine.getPlayer();
        result(engine);
        // The saved exp comes back with the hero, and nothing is added to it.
        assertEquals(0, hero.money);
        assertEquals(10, hero.exp);
    }

    @Test
    public void theRankingListShowsRankRoleAndValueInOrder() throws Exception {
        result(play(2000, 500, 20, true));
        result(play(2000, 501, 45, true));
        String text = new StageSelectScreen().getRankingText();
        // Both runs sit under M6, the higher score first. M7 and M8 follow with no entries.
        assertTrue(text, text.startsWith("M6**1. Guan LV:45*2. Liu LV:20**M7***M8***"));
    }

    @Test
    public void theSecondMenuResetsOneRole() throws Exception {
        GameState2.characterId = 500;
        // Index 0 is role 500 and index 1 is role 501. Only index 1 is reset below.
        GameState2.levels[0] = 4;
        GameState2.levels[1] = 6;
        GameState2.defeats[1] = 7;
        GameState2.unlockedSkills[1][1] = true;
        DifficultyMenuScreen screen = new DifficultyMenuScreen();
        GameEngine.currentState = screen;
        // RIGHT picks the next role (501); FIRE opens the question, LEFT turns it to yes, FIRE
        // confirms and FIRE closes the notice.
        GameEngine.touchY = 5;
        // RIGHT (5) is taken alone first, so the role is picked before the question opens.
        screen.handleInput();
        GameEngine.touchY = 8;
        // Pressed from the thread as each box comes up, while handleInput runs the question's
        // loop.
        Keys keys = new Keys(new int[] { 2, 8, 8 });
        screen.handleInput();
        keys.join();
        assertEquals(1, GameState2.levels[1]);
        // Taken from the first ROLELV_K row, {220, 22, 5, 100}: level 1 gives 220.
        assertEquals(220, GameState2.hp[1]);
        assertEquals(0, GameState2.defeats[1]);
        assertFalse(GameState2.unlockedSkills[1][1]);
        // The other role keeps its level.
        assertEquals(4, GameState2.levels[0]);
    }

    /**
     * The timeout bounds the key thread's waits and the menu loops if a box never shows.
     */
    @Test(timeout = 30000)
    public void thePreBattleMenuOpensTheStatusPageAndStartsPlayInTheChosenMode() throws Exception {
        // The challenge list has set up mode 3000, the character select the hero.
        GameManager.getInstance().createEngine();
        GameManager.getInstance().getEngine().setMode(3000);
        GameState2.characterId = 501;
        StoryScene menu = new StoryScene();
        GameEngine.currentState = menu;
        // UP twice goes from 開始 to 狀態, whose FIRE opens the status page; FIRE closes it.
        GameEngine.touchY = 1;
        menu.update();
        GameEngine.touchY = 1;
        menu.update();
        GameEngine.touchY = 8;
        Keys keys = new Keys(new int[] { 8 });
        menu.update();
        keys.join();
        // shown[0] is the box the FIRE went to.
        assertTrue(keys.shown[0] instanceof UnitStatusScreen);
        // DOWN twice goes back to 開始, whose FIRE ends the menu's loop with the play state.
        GameEngine.touchY = 6;
        menu.update();
        GameEngine.touchY = 6;
        menu.update();
        GameEngine.touchY = 8;
        menu.update();
        assertTrue(menu.nextState() instanceof GameState2);
        assertEquals(3000, GameManager.getInstance().getEngine().getMode());
    }
}
