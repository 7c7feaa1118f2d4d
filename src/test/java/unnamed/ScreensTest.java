package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The saved profile (Config and GameState2) and the menus MenuScreen2 builds from it.
 */
public class ScreensTest {

    @BeforeClass
    public static void setUp() throws Exception {
        TestDevice.init();
        GameResources.init(new GameData());
    }

    private static Actor hero(int kind) {
        Actor actor = new Actor();
        actor.setKind(kind);
        actor.unlocked = new boolean[3];
        return actor;
    }

    @Test
    public void savedProfileSurvivesReopeningTheStore() throws Exception {
        try {
            RecordStore.deleteRecordStore("jms");
        } catch (Exception e) {
        }
        RecordStorage.openStore(Config.SAVE_SIZE, "jms", null);
        Config.volume = 3;
        SoundPlayer.enabled = false;
        GameState2.characterId = 502;
        GameState2.levels[2] = 7;
        GameState2.baseStats[2] = FixedMath.toFixed(9);
        GameState2.unlockedModes[2] = 1;
        GameState2.stageProgress[1] = 3;
        GameState2.stageFlags[0][1] = true;
        GameState2.rankings[2][0][0] = 501;
        GameState2.rankings[2][0][1] = 230;
        GameState2.rewardClaimed[1][2][4] = true;
        Config.save(true);

        Config.volume = 0;
        SoundPlayer.enabled = true;
        GameState2.characterId = 500;
        GameState2.levels[2] = 0;
        GameState2.baseStats[2] = 0;
        GameState2.unlockedModes[2] = 0;
        GameState2.stageProgress[1] = 0;
        GameState2.stageFlags[0][1] = false;
        GameState2.rankings[2][0] = new int[2];
        GameState2.rewardClaimed[1][2][4] = false;
        RecordStorage.dataRecord = null;
        RecordStorage.openStore(Config.SAVE_SIZE, "jms", null);
        Config.loadSettings();

        assertEquals(3, Config.volume);
        assertFalse(SoundPlayer.enabled);
        assertEquals(502, GameState2.characterId);
        assertEquals(7, GameState2.levels[2]);
        assertEquals(FixedMath.toFixed(9), GameState2.baseStats[2]);
        assertEquals(1, GameState2.unlockedModes[2]);
        assertEquals(3, GameState2.stageProgress[1]);
        assertTrue(GameState2.stageFlags[0][1]);
        assertArrayEquals(new int[] { 501, 230 }, GameState2.rankings[2][0]);
        assertTrue(GameState2.rewardClaimed[1][2][4]);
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
        assertEquals(300, GameState2.hp[1]);

        Actor loaded = hero(501);
        GameState2.registerUnit(loaded);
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
    public void heroHpCarriesOverBetweenRooms() {
        Actor saved = hero(500);
        saved.maxHp = 200;
        GameState2.storeCharacter(saved);
        Actor player = hero(500);
        player.hp = 80;
        GameState2.registerUnit(player);
        assertEquals(80, player.hp);
    }

    @Test
    public void difficultyMenuOffersHardOnlyOnceUnlocked() {
        GameState2.unlockedModes[2] = 0;
        MenuScreen2 locked = new MenuScreen2(2);
        assertEquals(3, locked.actionIds.length);
        assertEquals(16, locked.actionIds[2][0]);

        GameState2.unlockedModes[2] = 1;
        MenuScreen2 open = new MenuScreen2(2);
        assertEquals(4, open.actionIds.length);
        assertEquals(3, open.actionIds[2][0]);
        assertEquals(16, open.actionIds[3][0]);
        GameState2.unlockedModes[2] = 0;
    }

    @Test
    public void stageListShowsOneRowPastTheProgressOfTheDifficulty() {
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
        assertEquals(main.labels.length, main.actionIds.length);
    }
}
