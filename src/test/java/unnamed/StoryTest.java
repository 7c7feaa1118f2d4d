package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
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
        // GameEngine.init needs a MIDlet; this one does nothing on its lifecycle calls.
        GameEngine.init(new MIDlet() {
            protected void startApp() {
            }

            protected void pauseApp() {
            }

            protected void destroyApp(boolean unconditional) {
            }
        });
        // frame() paints into this 240 × 320 off-screen image.
        screen = Image.createImage(240, 320).getGraphics();
        RecordStorage.dataRecord = null;
        // Reopens the save store with no record held in memory, and loadSettings below reads from
        // it.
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
        // Resets the shared statics: runState back to 1 after a previous end() set it to 0, no
        // touches held, and no cutscene left flagged for the test that waits for one.
        GameEngine.runState = 1;
        GameEngine.touchX = 0;
        GameEngine.touchY = 0;
        MapController.cutsceneActive = false;
    }

    /** A test that failed midway leaves its state's thread running; it is ended before the next. */
    @After
    public void endRun() throws InterruptedException {
        if (Run.last != null && Run.last.isAlive()) {
            end(Run.last);
        }
        Run.last = null;
    }

    /** Runs a state's nextState on its own thread, as GameEngine.run does. */
    static class Run extends Thread {
        /** The thread started last. */
        static Run last;
        GameEngine state;
        GameEngine next;
        Throwable error;

        Run(GameEngine state) {
            this.state = state;
            // currentState is set before the thread starts, so checks such as currentState == play
            // hold from the first frame.
            GameEngine.currentState = state;
            // Noted so that endRun can stop a thread that a failed test left running.
            last = this;
            start();
        }

        public void run() {
            try {
                // next and error are read by the test thread once this thread has ended; an
                // exception here becomes a failed assert there.
                next = state.nextState();
            } catch (Throwable e) {
                error = e;
            }
        }
    }

    /** Stops the play thread and tears the stage down as quitting does. */
    private static void end(Run run) throws InterruptedException {
        // runState 0 makes the play loop return; disposeEngine runs after the join, or after 5 s
        // at most.
        GameEngine.runState = 0;
        run.join(5000);
        GameManager.getInstance().disposeEngine();
    }

    /** One painted frame; sub-states painting their end (the dialogue panels) need it. */
    private static void frame() throws InterruptedException {
        ((GameScreen) GameEngine.canvas).paint(screen);
        // 100 ms per frame, so a wait of 100 frames lasts about 10 s.
        Thread.sleep(100);
    }

    /** Waits for a state's thread to end while FIRE is held, and gives its successor. */
    private static GameEngine fireUntilDone(Run run) throws Exception {
        for (int i = 0; i < 300 && run.isAlive(); i++) {
            // Set again before every frame because the play loop clears the soft keys after each
            // step. Up to 300 frames, about 30 s.
            GameEngine.touchY = 8;
            frame();
        }
        assertTrue(run.error == null);
        assertTrue(!run.isAlive());
        return run.next;
    }

    /**
     * Waits (up to 1 s) for the play thread to sleep out its frame in runFrame. The play loop reads
     * the soft keys once after that sleep and clears them at the end of the step, so a key pressed
     * while the step runs is dropped unseen.
     */
    private static void betweenSteps(Run run) throws InterruptedException {
        // Polls up to 100 × 10 ms for the thread's stack to show it sleeping in runFrame.
        for (int i = 0; i < 100 && !"unnamed.GameEngine.runFrame".equals(TestDevice.sleepingIn(run.getStackTrace())); i++) {
            Thread.sleep(10);
        }
    }

    private static void press(GameState2 play, int keyCode, int action) throws InterruptedException {
        // The key is given both as a code and as an action: the tests pass 5 with right (-4), 8
        // with fire (-5) and 0 with the skill keys.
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
        // The list opens with its cursor on the newest row, at index progress. The test waits
        // until the menu exists and stands there.
        while (run.isAlive() && (list.menu == null || list.menu.currentIndex() != progress)) {
            Thread.sleep(10);
        }
        if (run.error != null) {
            // Printed so that a failure on the menu thread shows its cause.
            run.error.printStackTrace();
        }
        for (int i = 0; i < progress - row; i++) {
            // Each call moves the cursor one row up, from row progress to row row.
            list.menu.onKey(-1, 1);
        }
        GameEngine next = fireUntilDone(run);
        assertTrue(next instanceof GameState2);
        // selectedStage is the 0-based row that was chosen.
        assertEquals(row, GameState2.selectedStage);
        return (GameState2) next;
    }

    /** Plays until the play state stands in state 200 with the hero active, closing dialogues. */
    private static Run playUntilControl(GameState2 play) throws Exception {
        Run run = new Run(play);
        MapController engine = null;
        // Up to 600 frames, about 60 s, through the intro and its dialogues.
        for (int i = 0; i < 600 && run.isAlive(); i++) {
            engine = GameManager.getInstance().getEngine();
            if (GameEngine.currentState == play && engine.getState() == 200 && engine.getPlayer().isActive()) {
                return run;
            }
            if (GameEngine.currentState instanceof DirectionScreen) {
                // FIRE closes the dialogue in front.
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
        // Right and FIRE by turns, as a player walks into the soldiers and strikes. A soldier dies
        // at 0 HP: a wave felled by one blow leaves the group in one step, which places the next
        // wave, so the count alone can miss it. A level-up starts the experience over.
        for (int i = 0; i < 600 && !(died && (player.exp > startExp || player.level > startLevel)); i++) {
            // A death shows when the count falls below the highest count seen so far.
            most = Math.max(most, npcs.getChildCount());
            died = died || npcs.getChildCount() < most;
            for (int k = 0; k < npcs.getChildCount(); k++) {
                Actor npc = (Actor) npcs.getChild(k);
                // Flying objects share the _NPC group but are not soldiers, so their 0 HP doesn't
                // count as a death.
                died = died || npc.hp <= 0 && !"__NAME_FLYOBJ".equals(npc.getName());
            }
            // Out of every 10 steps, 6 walk right and 4 strike.
            if (i % 10 < 6) {
                press(play, -4, 5);
            } else {
                press(play, -5, 8);
            }
            frame();
        }
        // The hero walked on.
        assertTrue(player.getTransform().x > startX);
        assertTrue(died);
        assertTrue(player.exp > startExp || player.level > startLevel);
        // Still in play state 200, not in defeat.
        assertEquals(200, engine.getState());
        end(run);
    }

    /** The soldiers' blows do no damage from here on. */
    private static void disarm(Element npcs) {
        for (int k = 0; k < npcs.getChildCount(); k++) {
            ((Actor) npcs.getChild(k)).attack = 0;
        }
    }

    /** Holds a soldier where it stands: its brain locked and its walk stopped. */
    private static void hold(Actor npc) {
        ((NpcBrain) npc.getController()).lock();
        npc.refreshState();
    }

    /**
     * Paints until a soldier stands 30 to 48 px from the hero at its depth (the soldiers' melee
     * window) and gives it; with harmless, the soldiers' blows do no damage meanwhile.
     */
    private static Actor soldierInMeleeWindow(Element npcs, Actor player, boolean harmless) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (harmless) {
                disarm(npcs);
            }
            for (int k = 0; k < npcs.getChildCount(); k++) {
                Actor npc = (Actor) npcs.getChild(k);
                int dx = Math.abs(FixedMath.roundFixed(npc.getTransform().x - player.getTransform().x));
                // roundFixed turns the fixed-point x distance into pixels. The soldier must also
                // stand within its reach in depth.
                if (npc.hp > 0 && dx >= 30 && dx < 48 && Math.abs(npc.getTransform().z - player.getTransform().z) <= npc.getReach()) {
                    return npc;
                }
            }
            frame();
        }
        throw new AssertionError("no soldier in the melee window");
    }

    @Test(timeout = 120000)
    public void soldiersHurtAnIdleHeroTurningToItAndItsBlowsFellOneInTheirMeleeWindow() throws Exception {
        GameState2 play = startStory(0, 0, 0);
        Run run = playUntilControl(play);
        MapController engine = GameManager.getInstance().getEngine();
        Actor player = engine.getPlayer();
        Element npcs = engine.sceneRoot.getChildByName("_NPC");
        int startHp = player.hp;
        // Up to 300 frames with no key pressed, until a soldier's blow lands.
        for (int i = 0; i < 300 && player.hp == startHp; i++) {
            frame();
        }
        assertTrue(player.hp < startHp);
        Actor soldier = soldierInMeleeWindow(npcs, player, false);
        // Alone (the others held, as their harmless blows would stun the hero against its own) and
        // facing away from the hero, as backing off to its window leaves it, it turns to strike.
        int attack = soldier.attack;
        disarm(npcs);
        // Only this soldier keeps its attack.
        soldier.attack = attack;
        for (int k = 0; k < npcs.getChildCount(); k++) {
            Actor npc = (Actor) npcs.getChild(k);
            // Only soldiers driven by an NpcBrain can be locked.
            if (npc != soldier && npc.getController() instanceof NpcBrain) {
                hold(npc);
            }
        }
        // A soldier at the larger x facing +1 looks away from the hero, and the same holds on the
        // other side with -1.
        soldier.setFacing(soldier.getTransform().x > player.getTransform().x ? 1 : -1);
        // Full HP, so any blow shows as a drop.
        player.hp = player.maxHp;
        for (int i = 0; i < 100 && player.hp == player.maxHp; i++) {
            frame();
        }
        assertTrue(player.hp < player.maxHp);
        // Keeps striking that soldier until it falls.
        for (int i = 0; i < 300 && soldier.hp > 0; i++) {
            // Refilled before each strike so the hero never falls while the soldier fights back.
            player.hp = player.maxHp;
            press(play, -5, 8);
            frame();
        }
        // A felled soldier's hp stops at 0 exactly.
        assertEquals(0, soldier.hp);
        end(run);
    }

    @Test(timeout = 120000)
    public void theSkillKeysSpendMpAndStrikeASoldierInReach() throws Exception {
        GameState2 play = startStory(0, 0, 0);
        Run run = playUntilControl(play);
        MapController engine = GameManager.getInstance().getEngine();
        Actor player = engine.getPlayer();
        Element npcs = engine.sceneRoot.getChildByName("_NPC");
        // * is the life-saving skill (a tenth of max MP), # the special attack (half for this hero).
        int[] keys = { 42, 35 };
        // Integer division: a maxMp of 105 gives costs of 10 and 52.
        int[] costs = { player.maxMp / 10, player.maxMp / 2 };
        for (int k = 0; k < keys.length; k++) {
            // Blows that hurt the hero would give it MP.
            Actor soldier = soldierInMeleeWindow(npcs, player, true);
            // Held there, so that its wandering can't take it out of reach, with the hero facing it.
            hold(soldier);
            player.setFacing(soldier.getTransform().x > player.getTransform().x ? 1 : -1);
            // It outlasts the first skill, to stand there for the second.
            soldier.maxHp = 1000;
            soldier.hp = 1000;
            int soldierHp = soldier.hp;
            // Full MP, so the drop equals the cost exactly.
            player.mp = player.maxMp;
            press(play, keys[k], 0);
            for (int i = 0; i < 20 && player.mp == player.maxMp; i++) {
                frame();
            }
            assertEquals(player.maxMp - costs[k], player.mp);
            // State 0 marks the skill as over, with its blow dealt.
            for (int i = 0; i < 30 && player.getState() != 0; i++) {
                frame();
            }
            assertEquals(0, player.getState());
            assertTrue(soldier.hp < soldierHp);
        }
        end(run);
    }

    /** Presses a key on the game's canvas once the screen in front has taken the one before. */
    private static void key(int keyCode) throws InterruptedException {
        // touchX stays non-zero until the screen in front has taken the last key. This waits up to
        // 100 frames.
        for (int i = 0; i < 100 && GameEngine.touchX != 0; i++) {
            frame();
        }
        ((GameScreen) GameEngine.canvas).keyPressed(keyCode);
        ((GameScreen) GameEngine.canvas).keyReleased(keyCode);
    }

    /** Paints until a screen of the type other than not is in front (up to 10 s), and gives it. */
    private static GameEngine front(Class type, GameEngine not) throws InterruptedException {
        // not tells apart two screens of one type, such as the volume menu and the pause menu,
        // which are both MenuScreen2.
        for (int i = 0; i < 100 && !(type.isInstance(GameEngine.currentState) && GameEngine.currentState != not); i++) {
            frame();
        }
        assertTrue(type.isInstance(GameEngine.currentState) && GameEngine.currentState != not);
        return GameEngine.currentState;
    }

    /** Paints until the screen is in front again (up to 10 s). */
    private static void back(GameEngine screen) throws InterruptedException {
        for (int i = 0; i < 100 && GameEngine.currentState != screen; i++) {
            frame();
        }
        assertTrue(GameEngine.currentState == screen);
    }

    @Test(timeout = 120000)
    public void eachPauseMenuRowLeadsWhereItSays() throws Exception {
        GameState2 play = startStory(0, 0, 0);
        Run run = playUntilControl(play);
        // The left soft key pauses; 繼續遊戲 goes back to play.
        betweenSteps(run);
        // -6 is the left soft key and -7 the right one.
        key(-6);
        front(MenuScreen2.class, null);
        key(-5);
        front(GameState2.class, null);
        betweenSteps(run);
        key(-6);
        GameEngine pause = front(MenuScreen2.class, null);
        // 狀態頁面, 遊戲說明 and 音量設定 open their screens over the menu; FIRE or the right soft
        // key closes each back to it.
        key(-2);
        key(-5);
        front(UnitStatusScreen.class, null);
        key(-5);
        back(pause);
        key(-2);
        key(-5);
        front(InfoScreen.class, null);
        key(-7);
        back(pause);
        key(-2);
        key(-5);
        front(MenuScreen2.class, pause);
        key(-7);
        back(pause);
        // 返回選單 ends the run with the main menu and its eight rows.
        key(-2);
        key(-5);
        // Up to 10 s for the play thread to return the main menu.
        run.join(10000);
        assertTrue(run.next instanceof MenuScreen2);
        assertEquals(8, ((MenuScreen2) run.next).labels.length);
    }

    @Test(timeout = 120000)
    public void aRoomWithItsEnemiesDefeatedShowsTheExitArrowAndScrollsOn() throws Exception {
        GameState2 play = startStory(0, 0, 0);
        Run run = playUntilControl(play);
        MapController engine = GameManager.getInstance().getEngine();
        Element arrows = engine.sceneRoot.getChildByName("_MAP").getChildByName("_MAPARROW");
        Element npcs = engine.sceneRoot.getChildByName("_NPC");
        // No exit arrow shows before the room is cleared.
        assertEquals(0, arrows.getChildCount());
        // Every soldier of the first wave loses its HP as it comes.
        for (int i = 0; i < 300 && !MapController.cutsceneActive; i++) {
            // Set on every frame, because soldiers of the wave can enter after the first frame.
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
        for (int i = 0; i < 200 && !(GameEngine.currentState instanceof ContinueDialog); i++) {
            frame();
        }
        assertTrue(GameEngine.currentState instanceof ContinueDialog);
        // 2 is the state the engine goes on to once the dialog closes.
        assertEquals(2, engine.pendingState);
        // 是 is the first choice.
        ContinueDialog dialog = (ContinueDialog) GameEngine.currentState;
        assertEquals(0, dialog.getSelected());
        // The soldiers do no harm from here on, so the refilled HP can be read.
        disarm(engine.sceneRoot.getChildByName("_NPC"));
        for (int i = 0; i < 100 && GameEngine.currentState != play; i++) {
            GameEngine.touchY = 8;
            frame();
        }
        for (int i = 0; i < 20 && engine.getState() != 200; i++) {
            frame();
        }
        // One continue has been counted.
        assertEquals(1, GameState2.continueCount);
        assertEquals(200, engine.getState());
        assertEquals(player.maxHp, player.hp);
        // The same play thread goes on after the revival.
        assertTrue(run.isAlive());
        end(run);
    }

    /** Leaves by the stage's last door (99/99) while the pause menu holds the play thread. */
    private static LoadingScreen clearStage(GameState2 play) throws Exception {
        Run run = playUntilControl(play);
        betweenSteps(run);
        // The left soft key is held across frames until the pause menu shows, since the play
        // thread reads it only between steps.
        play.beginTouch(-6, 0);
        for (int i = 0; i < 50 && !(GameEngine.currentState instanceof MenuScreen2); i++) {
            frame();
        }
        play.endTouch(-6, 0);
        assertTrue(GameEngine.currentState instanceof MenuScreen2);
        GameState.INSTANCE.index = -14;
        GameState.INSTANCE.values[0] = 99;
        GameState.INSTANCE.values[1] = 99;
        GameManager.getInstance().getEngine().getPlayer().fireEvent(GameState.INSTANCE);
        // 繼續遊戲 closes the pause menu; the clear effect ends the run with the results.
        GameEngine next = fireUntilDone(run);
        assertTrue(next instanceof LoadingScreen);
        return (LoadingScreen) next;
    }

    @Test(timeout = 120000)
    public void clearingTheLastRoomRaisesTheProgressAndSavesIt() throws Exception {
        GameState2 play = startStory(0, 0, 0);
        LoadingScreen results = clearStage(play);
        // The results screen runs on its own thread and ends with the stage list.
        GameEngine next = fireUntilDone(new Run(results));
        assertTrue(next instanceof MenuScreen2);
        assertEquals(1, GameState2.stageProgress[0]);
        // Cleared in memory and then reloaded, so the assert below can pass only if the progress
        // was saved.
        GameState2.stageProgress[0] = 0;
        RecordStorage.dataRecord = null;
        RecordStorage.openStore(Config.SAVE_SIZE, "jms", null);
        Config.loadSettings();
        assertEquals(1, GameState2.stageProgress[0]);
    }

    @Test(timeout = 120000)
    public void clearingStageFiveOnNormalOpensAndSavesHardMode() throws Exception {
        // Locked first, so the unlock can only come from this clear.
        GameState2.unlockedModes[2] = 0;
        // Difficulty 1 with progress 4 opens on row 4, the fifth stage, so no cursor moves are
        // needed.
        GameState2 play = startStory(1, 4, 4);
        LoadingScreen results = clearStage(play);
        GameEngine next = fireUntilDone(new Run(results));
        assertTrue(next instanceof MenuScene);
        // The ending scrolls to its end, then the notice closes on FIRE.
        next = fireUntilDone(new Run(next));
        assertTrue(next instanceof MenuScreen2);
        assertEquals(1, GameState2.unlockedModes[2]);
        // Cleared and then reloaded, as with the progress above, to show the unlock was saved.
        GameState2.unlockedModes[2] = 0;
        RecordStorage.dataRecord = null;
        RecordStorage.openStore(Config.SAVE_SIZE, "jms", null);
        Config.loadSettings();
        assertEquals(1, GameState2.unlockedModes[2]);
    }
}
