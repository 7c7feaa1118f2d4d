/*
 * Exercises Actor behavior against tables placed in a fresh GameResources before each test:
 * CombatUtil's damage, MP and experience rules, the player walking and comboing from the shared
 * KeyState, a blow landing only inside reach and the hit window, and an NpcBrain closing in,
 * striking or idling. Tests advance actors by calling tick and step by hand, so each assertion
 * sees an exact number of ticks. Static state (GameResources.instance, GameState2 arrays,
 * Config.difficulty, NpcBrain flags, the KeyState singleton) is shared, so it is reset before use.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The actor and its rules: CombatUtil's damage, experience and level-up; moving the player by its
 * keys; landing a blow; an NPC brain closing in and striking.
 */
public class ActorTest {

    /**
     * Ten levels, each row {hp + i, attack, 1, 100}; for the L table row 0 is {100, 10, 1, 100}
     * and row 2 is {102, 10, 1, 100}, which the level-up assertions add up.
     */
    private static int[][] levelTable(int hp, int attack) {
        int[][] t = new int[10][];
        for (int i = 0; i < t.length; i++) {
            t[i] = new int[] { hp + i, attack, 1, 100 };
        }
        return t;
    }

    /**
     * GameResources.instance is replaced before the puts, so every table below lands in the new
     * instance; clearing the KeyState singleton keeps held keys and latches from leaking between
     * tests.
     */
    @Before
    public void setUp() {
        GameResources.instance = new GameResources(new GameData());
        GameResources.instance.settingTable.put("ROLELV_L", levelTable(100, 10));
        GameResources.instance.settingTable.put("ROLELV_K", levelTable(200, 20));
        GameResources.instance.settingTable.put("ROLELV_F", levelTable(300, 30));
        // NPC_ATTR row 0: class 0, maxHp 100, attack 10, AI row 1.
        GameResources.instance.settingTable.put("NPC_ATTR_E", new int[][] { { 0, 0, 0, 100, 1, 1, 0, 10, 1, 1 } });
        GameResources.instance.configTable.put("NPC", new String[][] { { "SOLDIER", "0" } });
        // Always takes the approach-and-attack branch; action 1 only.
        GameResources.instance.configTable.put("NPC_AI_E", new String[][] { { "AI", "100", "-1", "0", "0", "0", "100", "0", "0", "10", "01" } });
        GameResources.instance.configTable.put("NPC_ACTION", new String[][] { { "CUT", "0" } });
        // Six rows of two non-null strings, filled so that any row lookup finds a value.
        String[][] info = new String[6][2];
        for (int i = 0; i < info.length; i++) {
            info[i][0] = "A";
            info[i][1] = "B";
        }
        GameResources.instance.configTable.put("OBTAIN_EFFECT_INFO", info);
        Config.difficulty = 0;
        // The per-role arrays start at zero, so the level-up test sees only what gainExp adds to
        // them.
        GameState2.levels = new int[3];
        GameState2.hp = new int[3];
        GameState2.exp = new int[3];
        GameUtils.getInstance().clear();
    }

    private static Actor hero(int kind) {
        Actor a = new Actor();
        a.setKind(kind);
        // Level index 0 reads row 0 of the role's table, so hero 500 starts with maxHp 100 and
        // attack 10, hero 501 with 200.
        CombatUtil.applyRoleStats(a, 0);
        a.hp = a.maxHp;
        a.addChild(new EmptyNode("_EFFECT_3D_LV"));
        return a;
    }

    private static Actor dummy(int x, int z) {
        Actor a = new Actor();
        a.hp = 100;
        a.maxHp = 100;
        // Positions are fixed point; refresh runs once so the dummy's placement is in effect
        // before any attack checks it.
        a.getTransform().setPosition(FixedMath.toFixed(x), 0, FixedMath.toFixed(z));
        a.refresh();
        return a;
    }

    /** One game tick: the ticks advance, then the step runs. */
    private static void step(Actor a) {
        a.reset();
        a.refresh();
    }

    @Test
    public void damageExperienceAndLevelUpFollowTheTables() {
        Actor attacker = hero(500);
        attacker.attack = 50;
        attacker.power = 100;
        Actor target = dummy(0, 0);
        target.hp = 200;
        // 50 x (10 / 10) x (1 + sqrt(100) / 20) = 75; a hero gains 10 MP per blow.
        CombatUtil.attack(attacker, target, 0, 0);
        assertEquals(125, target.hp);
        assertEquals(75, target.lastDamage);
        assertEquals(10, attacker.mp);

        // A hero hit gains 6 MP per percent of max HP lost: 20 of 200 is 10%.
        Actor struck = hero(501);
        // With power 0 the growth factor is 1 and modifier 10/10 is 1, so the blow deals exactly
        // 20, taking hero 501 from 200 to 180.
        attacker.power = 0;
        attacker.attack = 20;
        CombatUtil.attack(attacker, struck, 0, 0);
        assertEquals(180, struck.hp);
        assertEquals(60, struck.mp);

        // 250 experience at 100 per level: two levels up, 50 left over.
        Actor a = hero(500);
        CombatUtil.gainExp(a, 250);
        assertEquals(3, a.level);
        assertEquals(50, a.exp);
        // Each level gained adds the next row's HP, 101 then 102, onto the starting 100, while
        // attack gains 10 per level.
        assertEquals(100 + 101 + 102, a.maxHp);
        assertEquals(10 + 10 + 10, a.attack);
        // All three roles gain from their own tables at the shared level.
        assertEquals(3, GameState2.levels[0]);
        assertEquals(3, GameState2.levels[2]);
        // Role 1 holds only the gains 201 and 202, since its entry began at zero; exp carries the
        // same 50 left over.
        assertEquals(201 + 202, GameState2.hp[1]);
        assertEquals(301 + 302, GameState2.hp[2]);
        assertEquals(50, GameState2.exp[1]);
    }

    @Test
    public void thePlayerMovesByItsKeysAndReadsItsCombos() {
        KeyState keys = GameUtils.getInstance();
        MapController engine = new MapController();
        Actor player = hero(500);
        player.setController(engine);
        player.setActive(true);
        int x = player.getTransform().x;

        // Held LEFT: the player walks left and faces left.
        keys.press(-3, 2);
        assertTrue(keys.isFired(2));
        assertTrue(keys.isHeld(-3));
        player.tick();
        step(player);
        assertEquals(Actor.ACT_WALK, player.getActions().getCurrentIndex());
        assertEquals(-1, player.getFacing());
        // One tick of walking moves x by exactly speed, and a second tick by speed again.
        assertEquals(x - player.speed, player.getTransform().x);
        player.tick();
        step(player);
        assertEquals(x - 2 * player.speed, player.getTransform().x);

        // Released: it stops and stands.
        keys.release(-3, 2);
        assertFalse(keys.isFired(2));
        player.tick();
        step(player);
        assertEquals(x - 2 * player.speed, player.getTransform().x);
        assertEquals(Actor.ACT_STAND, player.getActions().getCurrentIndex());

        // A tap between two ticks still counts, once.
        keys.press(48, 0);
        keys.release(48, 0);
        assertTrue(keys.consumePressed(48));
        // The latch survives the release and is cleared by the first consume, so the second read
        // is false.
        assertFalse(keys.consumePressed(48));

        // FIRE attacks; FIRE, FIRE then '0' is the heavy blow, which knocks a target down. The
        // '0' waits, latched, until the attack is over.
        GameUtils.getInstance().resetHistory();
        keys.press(53, 8);
        keys.release(53, 8);
        player.tick();
        assertEquals(Actor.ACT_ATTACK, player.getActions().getCurrentIndex());
        keys.press(53, 8);
        keys.release(53, 8);
        // The second FIRE's latch is consumed by hand, yet the repeat count below still counts
        // both presses.
        keys.consumeTriggered(8);
        keys.press(48, 0);
        keys.release(48, 0);
        assertEquals(2, GameUtils.getInstance().getRepeatCount(8));
        // The attack lasts 6 ticks.
        for (int i = 0; i < 6; i++) {
            step(player);
            player.tick();
        }
        assertEquals(Actor.ACT_BLOW, player.getActions().getCurrentIndex());
        Actor target = hero(502);
        target.setController(new MapController());
        // x -20 puts the target on the side the player faces after walking left.
        target.getTransform().setPosition(FixedMath.toFixed(-20), 0, 0);
        step(target);
        step(player);
        step(player);
        assertTrue(player.attack(target, null, true));
        assertEquals(Actor.ACT_DOWN, target.getActions().getCurrentIndex());
    }

    @Test
    public void aBlowHitsTheEnemyInReachAndMissesTheOthers() {
        Actor player = hero(500);
        player.setController(new MapController());
        Actor near = dummy(20, 0);
        Actor far = dummy(120, 0);
        Actor deep = dummy(20, 40);
        // Starting the attack directly skips key input; one step brings the action into its hit
        // window, where canAct is true.
        player.getActions().start(Actor.ACT_ATTACK);
        step(player);
        assertTrue(player.canAct());
        // near is 20 pixels away on the same depth, deep is 20 across but 40 deeper, and far is
        // 120 across; only near is in reach.
        assertTrue(player.canReach(near));
        assertFalse(player.canReach(deep));

        assertTrue(player.attack(near, null, true));
        // Hero 500's attack of 10 with the default modifier takes 10 HP.
        assertEquals(100 - 10, near.hp);
        assertFalse(player.attack(far, null, true));
        assertEquals(100, far.hp);
        assertFalse(player.attack(deep, null, true));
        assertEquals(100, deep.hp);

        // Outside the hit window nothing lands.
        step(player);
        step(player);
        assertFalse(player.canAct());
        assertFalse(player.attack(far, null, true));
    }

    @Test
    public void anNpcClosesInThenStrikes() {
        // 40 columns of 16 pixels give a 640-pixel-wide room, wide enough for the NPC to start at
        // x 240.
        TileLayer layer = new TileLayer();
        layer.tileWidth = 16;
        layer.rows = 10;
        layer.columns = 40;
        LevelData room = new LevelData(null, 1);
        room.tileGrid = new GridMap(layer, 2, 10);
        LevelRing rooms = new LevelRing(1, 1);
        rooms.addFrame(room);
        rooms.setIndex(0);
        GameManager.getInstance().createEngine();
        GameManager.getInstance().getEngine().rooms = rooms;
        // These flags are static, so they are set here rather than relying on an earlier test.
        NpcBrain.playerNoticed = true;
        NpcBrain.forceAttack = false;

        Actor player = dummy(40, 64);
        Actor npc = Actor.create(0, new NpcBrain(0));
        npc.getTransform().setPosition(FixedMath.toFixed(240), 0, FixedMath.toFixed(64));
        npc.setTarget(player);
        npc.setActive(true);
        // setPosition(0, 0, 0) rebuilds world positions from the local transforms, as
        // SpriteList.render does for its roots, before the brain reads them.
        player.setPosition(0, 0, 0);
        npc.setPosition(0, 0, 0);

        // It plans to attack, and walks toward the player while out of range.
        npc.tick();
        npc.tick();
        step(npc);
        assertEquals(Actor.ACT_WALK, npc.getActions().getCurrentIndex());
        assertEquals(FixedMath.toFixed(240) - npc.speed, npc.getTransform().x);
        assertEquals(-1, npc.getFacing());

        // In its melee window (30..48), where the player cannot reach back, it strikes.
        npc.getTransform().x = FixedMath.toFixed(40 + 44);
        npc.setPosition(0, 0, 0);
        npc.tick();
        assertEquals(Actor.ACT_ATTACK, npc.getActions().getCurrentIndex());
        // Action 0 is the only NPC_ACTION row, so it is the one chosen.
        assertEquals(0, npc.getNpcAction());
    }

    @Test
    public void anNpcThatRollsAnIdleStaysIdleForItsHoldTime() {
        LevelRing rooms = new LevelRing(1, 1);
        rooms.addFrame(new LevelData(null, 1));
        rooms.setIndex(0);
        GameManager.getInstance().createEngine();
        GameManager.getInstance().getEngine().rooms = rooms;
        NpcBrain.playerNoticed = true;
        NpcBrain.forceAttack = false;
        // Every roll picks the idle, which lasts 10 to 50 ticks.
        GameResources.instance.configTable.put("NPC_AI_E", new String[][] { { "AI", "100", "-1", "0", "0", "0", "0", "100", "0", "10", "01" } });

        Actor player = dummy(40, 64);
        NpcBrain brain = new NpcBrain(0);
        Actor npc = Actor.create(0, brain);
        npc.getTransform().setPosition(FixedMath.toFixed(240), 0, FixedMath.toFixed(64));
        npc.setTarget(player);
        npc.setActive(true);
        // Nine ticks stay below the shortest idle of 10, so the brain stays in sub-state 1 while
        // its step count rises by one each tick.
        for (int t = 1; t <= 9; t++) {
            npc.tick();
            assertEquals(1, brain.subState);
            assertEquals(t, brain.stepCount);
        }
    }
}
