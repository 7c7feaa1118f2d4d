package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The saved profile (Config and GameState2) and the menus MenuScreen2 builds from it; the
 * difficulty menu and the character select run with keys pressed on the game's canvas; the status
 * page.
 */
public class ScreensTest {
    /**
     * Key codes as the game's canvas takes them in keyPressed: -2 down, -3 left, -4 right, -5
     * fire.
     */
    private static final int DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    @BeforeClass
    public static void setUp() throws Exception {
        TestDevice.initWithFiles();
        GameEngine.init(GameEngine.midlet);
        // runState 1 lets a screen's frame loop keep running; StoryTest's end stops a play thread
        // by setting it to 0.
        GameEngine.runState = 1;
        GameResources.init(new GameData());
        // The tables and menu art loaded at start (groups 0 to 2) and the play group (3).
        for (int group = 0; group <= 3; group++) {
            GameResources.loadGroup(group, null);
        }
        MenuScreen.loadSprites(null);
    }

    private static Actor hero(int kind) {
        Actor actor = new Actor();
        actor.setKind(kind);
        // Both unlocked entries start false, so after a restore only the flags that were saved
        // true read true.
        actor.unlocked = new boolean[3];
        return actor;
    }

    /**
     * Runs a screen's frame loop on a thread of its own, as GameEngine.run does, and presses the
     * keys on the game's canvas, each once the loop has taken the one before (up to 2 s); returns
     * the screen it goes on to. A screen drops the key held when it opens: touchX 1, which no
     * screen reads, shows when it has.
     */
    private static GameEngine run(GameEngine screen, int[] keys) throws Exception {
        screen.refreshCommands();
        GameEngine.touchX = 1;
        StoryTest.Run loop = new StoryTest.Run(screen);
        for (int i = 0; i < keys.length; i++) {
            // Waits up to 200 × 10 ms = 2 s for the loop to clear touchX, the sign that it took
            // the previous key. It stops early if the loop has already ended.
            for (int t = 0; t < 200 && GameEngine.touchX != 0 && loop.isAlive(); t++) {
                Thread.sleep(10);
            }
            ((GameScreen) GameEngine.canvas).keyPressed(keys[i]);
        }
        // A loop still running after 5 s fails the test instead of leaving the thread behind.
        loop.join(5000);
        assertFalse(loop.isAlive());
        // error holds whatever nextState threw on the loop's thread.
        assertTrue(loop.error == null);
        return loop.next;
    }

    @Test
    public void savedProfileSurvivesReopeningTheStore() throws Exception {
        try {
            // Starts from no store. Deleting a store that doesn't exist throws, and that is
            // ignored.
            RecordStore.deleteRecordStore("jms");
        } catch (Exception e) {
        }
        RecordStorage.openStore(Config.SAVE_SIZE, "jms", null);
        Config.volume = 3;
        SoundPlayer.enabled = false;
        GameState2.characterId = 502;
        GameState2.levels[2] = 7;
        GameState2.defense[2] = FixedMath.toFixed(9);
        GameState2.unlockedModes[2] = 1;
        GameState2.stageProgress[1] = 3;
        GameState2.unlockedSkills[0][1] = true;
        GameState2.rankings[2][0][0] = 501;
        GameState2.rankings[2][0][1] = 230;
        GameState2.rewardClaimed[1][2][4] = true;
        Config.save(true);

        // Every saved value is set to something else, so the asserts below can pass only if the
        // values are read back from the store.
        Config.volume = 0;
        SoundPlayer.enabled = true;
        GameState2.characterId = 500;
        GameState2.levels[2] = 0;
        GameState2.defense[2] = 0;
        GameState2.unlockedModes[2] = 0;
        GameState2.stageProgress[1] = 0;
        GameState2.unlockedSkills[0][1] = false;
        // The ranking pair is replaced by a fresh {0, 0}, so the load has to fill it again.
        GameState2.rankings[2][0] = new int[2];
        GameState2.rewardClaimed[1][2][4] = false;
        // With dataRecord cleared, the reopen and load work from the store rather than from the
        // record held since the save.
        RecordStorage.dataRecord = null;
        RecordStorage.openStore(Config.SAVE_SIZE, "jms", null);
        Config.loadSettings();

        assertEquals(3, Config.volume);
        assertFalse(SoundPlayer.enabled);
        assertEquals(502, GameState2.characterId);
        assertEquals(7, GameState2.levels[2]);
        assertEquals(FixedMath.toFixed(9), GameState2.defense[2]);
        assertEquals(1, GameState2.unlockedModes[2]);
        assertEquals(3, GameState2.stageProgress[1]);
        assertTrue(GameState2.unlockedSkills[0][1]);
        assertArrayEquals(new int[] { 501, 230 }, GameState2.rankings[2][0]);
        assertTrue(GameState2.rewardClaimed[1][2][4]);
        // SoundPlayer.enabled is shared by the other tests, so it is put back.
        SoundPlayer.enabled = true;
    }

    @Test
    public void storedHeroComesBackIntoItsOwnSlotWithHpRefilled() {
        Actor saved = hero(501);
        saved.level = 4;
        saved.maxHp = 300;
        saved.hp = 20;
        saved.attack = 25;
        saved.setDefense(FixedMath.toFixed(3));
        saved.exp = 12;
        saved.unlocked[1] = true;
        GameState2.storeCharacter(saved);
        // Kind 501 is kept in slot 1. The slot takes maxHp, 300, not the current hp of 20.
        assertEquals(300, GameState2.hp[1]);

        // A fresh actor of the same kind. Restoring gives hp = maxHp, 300, not the 20 it was saved
        // with.
        Actor loaded = hero(501);
        GameState2.restoreCharacter(loaded);
        assertEquals(4, loaded.level);
        assertEquals(300, loaded.maxHp);
        assertEquals(300, loaded.hp);
        assertEquals(25, loaded.attack);
        assertEquals(FixedMath.toFixed(3), loaded.getDefense());
        assertEquals(12, loaded.exp);
        assertTrue(loaded.unlocked[1]);
        assertFalse(loaded.unlocked[0]);
    }

    @Test
    public void difficultyMenuOffersHardOnlyOnceUnlocked() {
        GameState2.unlockedModes[2] = 0;
        MenuScreen2 locked = new MenuScreen2(2);
        // Locked, the menu has three rows and the third leads to action 16.
        assertEquals(3, locked.actionIds.length);
        assertEquals(16, locked.actionIds[2][0]);

        GameState2.unlockedModes[2] = 1;
        MenuScreen2 open = new MenuScreen2(2);
        assertEquals(4, open.actionIds.length);
        // Unlocking puts action 3 in as the third row, which moves action 16 down to the fourth.
        assertEquals(3, open.actionIds[2][0]);
        assertEquals(16, open.actionIds[3][0]);
        // unlockedModes is shared static state and is reset for the other tests.
        GameState2.unlockedModes[2] = 0;
    }

    @Test
    public void stageListShowsOneRowPastTheProgressOfTheDifficulty() {
        // The list follows the progress of Config.difficulty only. With 2 on difficulty 1 there
        // are 2 + 1 = 3 rows, actions 22 to 24, and the 4 on difficulty 0 has no effect.
        Config.difficulty = 1;
        GameState2.stageProgress[0] = 4;
        GameState2.stageProgress[1] = 2;
        MenuScreen2 stages = new MenuScreen2(9);
        assertEquals(3, stages.labels.length);
        assertEquals(22, stages.actionIds[0][0]);
        assertEquals(24, stages.actionIds[2][0]);
        GameState2.stageProgress[0] = 0;
        GameState2.stageProgress[1] = 0;
        Config.difficulty = 0;
    }

    @Test
    public void mainMenuLeadsIntoTheChallengeModes() {
        MenuScreen2 main = new MenuScreen2(1);
        assertEquals(0, main.actionIds[0][0]);
        assertEquals(9, main.actionIds[1][0]);
        // Every label has a row of actions.
        assertEquals(main.labels.length, main.actionIds.length);
    }

    @Test(timeout = 30000)
    public void aDifficultyRowSetsTheDifficultyAndOpensTheCharacterSelect() throws Exception {
        Config.difficulty = 0;
        // With hard locked, DOWN from the first row lands on difficulty 1.
        GameState2.unlockedModes[2] = 0;
        // 開始遊戲 opens this menu; DOWN goes from 簡單模式 to 普通模式.
        GameEngine next = run(new MenuScreen2(2), new int[] { DOWN, FIRE });
        assertTrue(next instanceof OptionScene);
        assertEquals(1, Config.difficulty);
        // 1000 is the story mode the character select is opened in.
        assertEquals(1000, GameManager.getInstance().getEngine().getMode());
        Config.difficulty = 0;
    }

    @Test(timeout = 30000)
    public void characterSelectStepsThroughTheHeroesAndGoesOnWithTheOneShown() throws Exception {
        // Story mode, as the difficulty menu leaves it.
        GameManager.getInstance().createEngine();
        GameManager.getInstance().getEngine().setMode(1000);
        GameState2.characterId = 500;
        // LEFT wraps from 500 round to 502, LEFT again shows 501 and RIGHT 502 once more.
        GameEngine next = run(new OptionScene(0), new int[] { LEFT, LEFT, RIGHT, FIRE });
        assertTrue(next instanceof MenuScreen2);
        // FIRE goes on with the hero that was shown last.
        assertEquals(502, GameState2.characterId);
    }

    @Test
    public void statusPageShowsTheHerosOwnValuesAfterALevelUp() {
        Actor player = hero(500);
        CombatUtil.applyRoleStats(player, 0);
        EmptyNode effect = new EmptyNode("_EFFECT_3D_LV");
        effect.setVisual(new Sprite(new ArcEffectRenderer()));
        player.addChild(effect);
        // hp is below the maximum, so the page must show hp itself: 100 + 20 = 120.
        player.hp = 100;
        // ROLELV_L: level 1 ends at 60 exp; level 2 adds 20 HP, 2 ATK and 1 DEF and ends at 100.
        CombatUtil.gainExp(player, 100);
        GameManager.getInstance().createEngine();
        GameManager.getInstance().getEngine().setPlayer(player);
        // The values are written with font 1; this one notes them instead.
        final Vector values = new Vector();
        BitmapFont font = GameResources.instance.fonts[1];
        // This font draws nothing and records each string it is asked to draw, in draw order.
        GameResources.instance.fonts[1] = new BitmapFont(null, new String[0], false) {
            public void drawAligned(Graphics g, String text, int x, int y, int anchor) {
                values.addElement(text);
            }
        };
        // As the pause menu's 狀態頁面 opens it, painted after its first frame.
        UnitStatusScreen page = new UnitStatusScreen(0);
        page.start();
        page.update();
        page.paintContent(Image.createImage(240, 320).getGraphics());
        // Puts the real font back for the other tests.
        GameResources.instance.fonts[1] = font;
        // LV, HP, EXP, ATK, DEF.
        assertEquals("[:2, :120/240, :40/100, :12, :3]", values.toString());
    }

    /**
     * The loading view draws a centred bar while it has no background, and keeps the percentage it
     * draws above a loaded background (gtlg2, bottom right).
     */
    @Test
    public void loadingViewDrawsItsBarWithOrWithoutTheBackground() {
        LoadingScreen3 view = new LoadingScreen3();
        Image image = Image.createImage(240, 320);
        view.paint(image.getGraphics(), 10, 5);
        int[] pixels = new int[240 * 60];
        // Reads one pixel inside the bar, measured from the screen origin. The alpha byte is
        // masked off before comparing with barColor.
        image.getRGB(pixels, 0, 1, Config.originX + 78, Config.originY + 183, 1, 1);
        assertEquals(view.barColor, pixels[0] & 0xffffff);
        view.show();
        view.paint(image.getGraphics(), 10, 5);
        // The bottom 60 rows (260 to 319) of the 240 × 320 image, where the percentage is drawn.
        // Any pure white pixel counts as its text.
        image.getRGB(pixels, 0, 240, 0, 260, 240, 60);
        int white = 0;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xffffff) == 0xffffff) {
                white++;
            }
        }
        assertTrue(white > 0);
    }
}
