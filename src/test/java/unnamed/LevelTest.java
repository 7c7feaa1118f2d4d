package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;


import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The level: map objects and the walk-in point placed on the ground plane, the item drop and
 * pick-up, the enemy spawner's tick interval, a rock hurting the actor under it, a thorn hurting
 * the actor on it, and the room ring.
 *
 * The map files go to the test-classes root (names start with "plv"), where
 * RecordStorage.openResource finds them through the MIDlet's class.
 */
public class LevelTest {

    /**
     * Runs once for the class; every test writes the map files it needs, so only the device set-up
     * is shared.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        TestDevice.initWithFiles();
    }

    /**
     * Positions are compared in the engine's fixed-point units, so pixel values go through the
     * same conversion the engine uses.
     */
    private static int fx(int i) {
        return FixedMath.toFixed(i);
    }

    /**
     * NPC kind 0 drops from group 1, which always gives item 3 (+7 attack). The player is the
     * engine's player.
     */
    private static Actor setUpWorld() {
        // Re-initialising drops every table an earlier test put in, so each test starts from
        // exactly the rows below.
        GameResources.init(new GameData());
        Config.difficulty = 0;
        GameResources.instance.configTable.put("NPC", new String[][] { { "SOLDIER", "0" } });
        GameResources.instance.settingTable.put("NPC_ATTR_E", new int[][] { { 0, 0, 0, 10, 1, 1, 1, 1, 1, 0 } });
        GameResources.instance.settingTable.put("ITEM_DROPGROUP", new int[][] { { 1, 100, -1, 0 } });
        GameResources.instance.settingTable.put("ITEM_GROUP", new int[][] { { 3, 100, -1, -1, 0, 0 } });
        GameResources.instance.settingTable.put("ITEM_ATTR", new int[][] { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 7, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } });
        // One text row for each of the six ITEM_ATTR rows, so every stat an item can raise has an
        // entry.
        String[][] texts = new String[6][];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = new String[] { "+", "null" };
        }
        GameResources.instance.configTable.put("OBTAIN_EFFECT_INFO", texts);
        Actor player = new Actor();
        player.setKind(500);
        // Six counters, one per ITEM_ATTR row; picking up item 3 raises index 2.
        player.itemCounts = new int[6];
        player.maxHp = 100;
        player.hp = 100;
        // The base attack of 10 is what the pick-up test expects to become 17.
        player.attack = 10;
        // The engine has to exist before the player can be handed to it.
        GameManager.getInstance().createEngine();
        GameManager.getInstance().getEngine().setPlayer(player);
        return player;
    }

    @Test
    public void mapObjectsStandWithTheGridColumnAlongXAndTheRowAlongZ() throws Exception {
        Actor player = setUpWorld();
        // An 8 x 4 layer of 24-px tiles; its attributes: the entry door at row 2 column 0, a door
        // linked to room 2 at rows 1-2 of the right edge, an NPC at row 1 column 5, an item box at
        // row 2 column 3 and a spawn tile at row 3 column 6.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layer header: type, tile width and height, columns and rows, the sheet label and a false
        // flag, so no cells follow.
        out.writeByte(1);
        out.writeByte(24);
        out.writeByte(24);
        out.writeShort(8);
        out.writeShort(4);
        out.writeUTF("lv_sheet");
        out.writeBoolean(false);
        TestDevice.write("plv101", bytes.toByteArray());
        // One slot per cell, 8 x 4 = 32, indexed row * 8 + column.
        short[] attributes = new short[32];
        short[] objects = new short[32];
        objects[2 * 8 + 0] = 1;
        objects[1 * 8 + 7] = 2;
        attributes[1 * 8 + 7] = 102;
        objects[2 * 8 + 7] = 2;
        attributes[2 * 8 + 7] = 102;
        objects[1 * 8 + 5] = 4001;
        objects[2 * 8 + 3] = 3001;
        attributes[2 * 8 + 3] = 1;
        objects[3 * 8 + 6] = 3;
        attributes[3 * 8 + 6] = 50;
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        // The .atr file is a cell count followed by an attribute and an object for each cell, in
        // row order.
        out.writeInt(32);
        for (int i = 0; i < 32; i++) {
            out.writeShort(attributes[i]);
            out.writeShort(objects[i]);
        }
        TestDevice.write("plv101.atr", bytes.toByteArray());

        LevelData room = new LevelData(null, 1);
        LevelRing ring = new LevelRing(1, 100);
        ring.addFrame(room);
        // The room is both in a ring and set as the engine's rooms before its map is loaded.
        GameManager.getInstance().getEngine().rooms = ring;
        FrameTable scene = new FrameTable();
        scene.names = new String[] { "plv101" };
        EmptyNode sceneRoot = new EmptyNode("_ROOT", 2);
        EmptyNode map = new EmptyNode("_MAP", 2);
        EmptyNode items = new EmptyNode("_MAPITEM", 4);
        EmptyNode npcs = new EmptyNode("_NPC", 4);
        sceneRoot.addChild(map);
        map.addChild(new EmptyNode("_MAPSTATIC", 4));
        map.addChild(items);
        sceneRoot.addChild(npcs);
        ItemDropper.getInstance().setOwner(items);
        LevelData.firstVisit = true;

        // Load the map, set the room up, then build its entities; the tests keep this order
        // throughout.
        room.loadMap(scene, true);
        room.setupRoom();
        room.buildEntities(sceneRoot, player);

        // Grid cell (column c+1, row r+1) starts at toFixed(24 * (c+1)) + 24 on x and on z.
        Actor npc = (Actor) npcs.getChild(0);
        // NPC at column 5, row 1: x = 24 * 6 + 18 = 162 px and z = 24 * 2 + 18 = 66 px, each plus
        // 24 fixed units.
        assertEquals(fx(144 + 18) + 24, npc.getTransform().x);
        assertEquals(0, npc.getTransform().y);
        assertEquals(fx(48 + 18) + 24, npc.getTransform().z);
        assertSame(player, npc.getTarget());
        Actor box = (Actor) items.getChild(0);
        // Item box at column 3, row 2: x = 24 * 4 = 96 px; z = 24 * 3 = 72 px plus another 24 px.
        assertEquals(fx(96) + 24, box.getTransform().x);
        assertEquals(fx(72 + 24) + 24, box.getTransform().z);
        // Spawn tiles are kept in plain pixels: column 6 gives 24 * 7 = 168 and row 3 gives 24 * 4
        // = 96.
        assertEquals(168, room.spawnXs.get(0));
        assertEquals(96, room.spawnYs.get(0));

        // Entering by the right-edge door, the player starts 40 px beyond the column outside the
        // door and walks 80 px into the map (the points hold the row in x and the column in y).
        player.getTransform().copyFrom(room.getRetreatPoint(2));
        int startColumn = player.getTransform().y;
        // Column 7 is the right edge, so the column outside it is 8, which starts at 24 * 9 = 216
        // px; 216 + 40 = 256 px.
        assertEquals(fx(9 * 24 + 40) + 24, startColumn);
        assertEquals(startColumn - fx(80), room.getSpawnPosition(2).y);
        // The dropper is a shared instance; releasing it keeps this room's item node out of later
        // tests.
        ItemDropper.getInstance().dispose();
    }

    @Test
    public void aStageFourRoomMarksADoorPastIdFourAndHasNoBoundaryRightOfItsFirstWindow() throws Exception {
        Actor player = setUpWorld();
        // A 5 x 3 layer of 24-px tiles without cells; door 7, linked to room 2, on rows 1 and 2 of
        // the right edge. Each .atr cell is written as its attribute and object in one int.
        TestDevice.write("plv401", new byte[] { 1, 24, 24, 0, 5, 0, 3, 0, 0, 0 });
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(15);
        for (int i = 0; i < 15; i++) {
            // Cells 9 and 14 are column 4 of rows 1 and 2; 102 << 16 | 7 is the same four bytes as
            // the short 102 followed by the short 7.
            out.writeInt(i == 9 || i == 14 ? 102 << 16 | 7 : 0);
        }
        TestDevice.write("plv401.atr", bytes.toByteArray());
        LevelData room = new LevelData(null, 4);
        new LevelRing(1, 100).addFrame(room);
        FrameTable scene = new FrameTable();
        scene.names = new String[] { "plv401" };
        EmptyNode sceneRoot = new EmptyNode("_ROOT", 1);
        sceneRoot.addChild(new EmptyNode("_MAP", 0));
        LevelData.firstVisit = true;
        room.loadMap(scene, true);
        room.setupRoom();
        room.buildEntities(sceneRoot, player);

        // A door on the right edge: its spawn point lies 80 px from the player into the map.
        assertEquals(-fx(80), room.getSpawnPosition(7).y);
        // Stage 4's first window runs to the last column, so there is no boundary to reopen and
        // the door keeps its packed cost.
        room.updateFloorTiles();
        // The packed cost is 7 * 10000 + 102 = 70102, stored negated.
        assertEquals(-(7 * 10000 + 102), room.getTileGrid().getCost(2, 5));
        // The window fields are static: the next room starts from its first window.
        room.resetState();
    }

    @Test
    public void aFallenEnemysItemIsPickedUpAfterFiveTicks() {
        Actor player = setUpWorld();
        EmptyNode items = new EmptyNode("_MAPITEM", 4);
        ItemDropper dropper = ItemDropper.getInstance();
        dropper.setOwner(items);
        Actor enemy = new Actor();
        enemy.setKind(0);
        // The drop takes its place from the work transform, not the enemy's own transform.
        enemy.getWorkTransform().setPosition(fx(100), 0, fx(50));

        dropper.dropLoot(enemy);
        assertEquals(1, items.getChildCount());
        Actor item = (Actor) items.getChild(0);
        // The dropped actor's level is the item id, 3.
        assertEquals(3, item.getLevel());
        assertEquals(fx(100), item.getTransform().x);
        assertEquals(fx(50), item.getTransform().z);

        player.getTransform().setPosition(fx(100), 0, fx(50));
        player.refresh();
        item.refresh();
        // Standing on the item does not pick it up at once.
        assertEquals(10, player.attack);
        assertFalse(item.isDead());
        // Five ticks pass before the next refresh collects the item.
        for (int i = 0; i < 5; i++) {
            item.reset();
        }
        item.refresh();
        // Item 3 is stat index 2 of ITEM_ATTR: attack +7.
        assertEquals(17, player.attack);
        assertEquals(1, player.itemCounts[2]);
        assertTrue(item.isDead());
        dropper.dispose();
    }

    @Test
    public void theSpawnerAddsOneEnemyPerIntervalWhileBelowTheCap() {
        Actor player = setUpWorld();
        player.getTransform().setPosition(fx(90), 0, fx(40));
        LevelData room = new LevelData(null, 1);
        room.spawnTypes = new IntList();
        room.spawnTypes.add(3);
        room.spawnXs = new IntList();
        room.spawnXs.add(100);
        room.spawnYs = new IntList();
        room.spawnYs.add(50);
        EmptyNode npcs = new EmptyNode("_NPC", 4);
        // A placeholder NPC is present while the plan is set, so the cap is 1.
        npcs.addChild(new Actor());
        SpawnController spawner = new SpawnController("ENEMY_MANAGER", npcs, player, room);
        // Two enemies of kind 0, one every 3 ticks; the cap is the one NPC placed on the map.
        spawner.setSpawnPlan(2, new int[] { 0 }, 3);
        // It is removed only after the plan is set, so the layer starts empty while the cap stays
        // 1.
        npcs.removeChildAt(0);

        // Ticks 1 and 2 spawn nothing; the first enemy comes on tick 3.
        for (int t = 1; t <= 2; t++) {
            spawner.reset();
            spawner.refresh();
        }
        assertEquals(0, npcs.getChildCount());
        spawner.reset();
        spawner.refresh();
        assertEquals(1, npcs.getChildCount());
        Actor enemy = (Actor) npcs.getChild(0);
        // The spawn tile (100, 50) plus 18 px on x and z gives 118 and 68; y starts 400 px off the
        // ground plane.
        assertEquals(fx(118), enemy.getTransform().x);
        assertEquals(-fx(400), enemy.getTransform().y);
        assertEquals(fx(68), enemy.getTransform().z);
        assertSame(player, enemy.getTarget());
        assertTrue(enemy.isActive());

        // At the cap nothing more comes; once the enemy is gone the next one follows.
        for (int t = 4; t <= 6; t++) {
            spawner.reset();
            spawner.refresh();
        }
        assertEquals(1, npcs.getChildCount());
        assertFalse(spawner.isFinished());
        // The interval has already run out while capped, so the second enemy comes on the first
        // tick after removal, and with both spawned the plan is finished.
        npcs.removeChildAt(0);
        spawner.reset();
        spawner.refresh();
        assertEquals(1, npcs.getChildCount());
        assertTrue(spawner.isFinished());
    }

    /** Fresh resources with the rock's blank art (animations 74 and 75). */
    private static void rockArt() {
        GameResources.init(new GameData());
        SpriteData art = new SpriteData();
        art.anchors = new short[][] { { 24, 16, 0, 0 } };
        art.frames = new short[1][0];
        GameResources.instance.tileMaps[74] = art;
        GameResources.instance.tileMaps[75] = art;
    }

    @Test
    public void aFallingRockHurtsTheActorUnderItOnly() {
        rockArt();
        Actor hero = new Actor();
        hero.setKind(500);
        hero.setController(new Handler2() {
            public void onEvent(Actor sender) {
            }
        });
        hero.maxHp = 100;
        hero.hp = 100;
        hero.maxMp = 100;
        hero.getTransform().setPosition(fx(300), 0, fx(50));
        hero.refresh();
        EmptyNode items = new EmptyNode("_MAPITEM", 4);
        RockManager rocks = new RockManager(4, hero, items);
        // The range runs from -36 to 1000 px, which includes the rock's x of 100.
        rocks.setXRange(-fx(36), fx(1000));
        // Rock 7 drops at x 100 from height 40; row 0 fires at tick 2 with speed 1.
        rocks.addRock(7, 100, fx(100), -fx(40), fx(50));
        rocks.setSpawnScript(new int[][] { { 2, 7, 0 } });
        rocks.setRowParams(new int[] { 5, 1 });
        // Pausing is static and another test pauses it, so spawning is resumed explicitly here.
        RockManager.resumeSpawning();

        // Tick 1 drops nothing; the row's tick 2 adds the rock.
        rocks.reset();
        rocks.refresh();
        assertEquals(0, items.getChildCount());
        rocks.reset();
        rocks.refresh();
        assertEquals(1, items.getChildCount());
        Actor rock = (Actor) items.getChild(0);
        assertEquals(fx(100), rock.getTransform().x);
        assertEquals(fx(50), rock.getTransform().z);

        rock.refresh();
        // It falls once per step by the row's speed.
        assertEquals(-fx(39), rock.getTransform().y);
        // The hero is at x 300, away from the rock, so it is left standing.
        assertEquals(Actor.ACT_STAND, hero.getActions().getCurrentIndex());
        assertEquals(0, rock.getActions().getCurrentIndex());

        hero.getTransform().setPosition(fx(100), 0, fx(50));
        hero.refresh();
        rock.refresh();
        assertEquals(Actor.ACT_HURT, hero.getActions().getCurrentIndex());
        // The row's damage, 5.
        assertEquals(95, hero.hp);
        // The rock stops and breaks.
        assertEquals(1, rock.getActions().getCurrentIndex());
        assertEquals(0, rock.getChild().y);
    }

    @Test
    public void aRockRowDueWhileSpawningIsPausedDropsOnceSpawningResumes() {
        rockArt();
        EmptyNode items = new EmptyNode("_MAPITEM", 4);
        // The hero is a bare actor; this test checks only when the rock appears.
        RockManager rocks = new RockManager(4, new Actor(), items);
        rocks.addRock(7, 100, fx(100), -fx(40), fx(50));
        rocks.setSpawnScript(new int[][] { { 2, 7, 0 } });
        rocks.setRowParams(new int[] { 5, 1 });

        // A trap room builds its rocks paused and resumes them once the hero has walked in, here
        // after the row's tick 2 has passed.
        RockManager.pauseSpawning();
        for (int t = 1; t <= 4; t++) {
            rocks.reset();
            rocks.refresh();
        }
        assertEquals(0, items.getChildCount());
        RockManager.resumeSpawning();
        rocks.reset();
        rocks.refresh();
        assertEquals(1, items.getChildCount());
    }

    @Test
    public void aThornOfATrapRoomHurtsTheActorOnItWithItsTableDamage() throws Exception {
        GameResources.init(new GameData());
        SpriteData art = new SpriteData();
        art.anchors = new short[][] { { 24, 16, 0, 0 } };
        art.frames = new short[1][0];
        GameResources.instance.tileMaps[74] = art;
        // Trap type 2000; row id 1 fires at tick 2 with damage 7 and raises thorn 101.
        GameResources.instance.settingTable.put("TRAP_STAGE_1_ROOM_1", new int[][] { { 2000, 0, 0, 0, 0, 0 }, { 1, 2, 7, 0, 1, -1 } });
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.writeByte(24);
        out.writeByte(24);
        // 4 columns by 3 rows, 12 cells.
        out.writeShort(4);
        out.writeShort(3);
        out.writeUTF("lv_sheet");
        out.writeBoolean(false);
        TestDevice.write("plv201", bytes.toByteArray());
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        out.writeInt(12);
        for (int i = 0; i < 12; i++) {
            // Cell 5 is row 1, column 1; attribute 101 names the thorn "_THORN_101" and object
            // 3002 places it.
            out.writeShort(i == 5 ? 101 : 0);
            out.writeShort(i == 5 ? 3002 : 0);
        }
        TestDevice.write("plv201.atr", bytes.toByteArray());
        Actor hero = new Actor();
        hero.setKind(500);
        hero.setController(new Handler2() {
            public void onEvent(Actor sender) {
            }
        });
        hero.maxHp = 100;
        hero.hp = 100;
        LevelData room = new LevelData(null, 1);
        new LevelRing(1, 100).addFrame(room);
        FrameTable scene = new FrameTable();
        scene.names = new String[] { "plv201" };
        EmptyNode sceneRoot = new EmptyNode("_ROOT", 2);
        EmptyNode map = new EmptyNode("_MAP", 2);
        EmptyNode items = new EmptyNode("_MAPITEM", 4);
        sceneRoot.addChild(map);
        map.addChild(new EmptyNode("_MAPSTATIC", 4));
        map.addChild(items);
        sceneRoot.addChild(new EmptyNode("_NPC", 4));
        room.loadMap(scene, true);
        room.setupRoom();
        room.buildEntities(sceneRoot, hero);

        // The stage node runs the row timing; the thorn itself applies the damage to whoever
        // stands on it.
        Node thorns = (Node) items.getChildByName("THORN_STAGE");
        Actor thorn = (Actor) items.getChildByName("_THORN_101");
        hero.getTransform().copyFrom(thorn.getTransform());
        hero.refresh();
        thorn.refresh();
        // Before the row fires, standing on the thorn does no harm.
        assertEquals(100, hero.hp);
        // Two stage ticks reach the row's tick 2; the next thorn refresh deals the 7 damage: 100 -
        // 7 = 93.
        for (int t = 1; t <= 2; t++) {
            thorns.reset();
            thorns.refresh();
        }
        thorn.refresh();
        assertEquals(Actor.ACT_HURT, hero.getActions().getCurrentIndex());
        assertEquals(93, hero.hp);
    }

    @Test
    public void disposingTheRingResetsEveryRoom() {
        LevelRing ring = new LevelRing(2, 100);
        LevelData first = new LevelData(null, 2);
        LevelData second = new LevelData(null, 2);
        ring.addFrame(first);
        ring.addFrame(second);
        // Rooms are numbered from 1 in the order added.
        assertSame(second, ring.getSlot(2));
        // The constructor's second argument is what getState reads back.
        assertEquals(2, second.getState());
        first.spawnTypes = new IntList();
        second.spawnTypes = new IntList();
        // reachedEnd is static, so disposing the ring clears it for every room along with each
        // room's spawn list.
        LevelData.reachedEnd = true;

        ring.dispose();
        assertNull(first.spawnTypes);
        assertNull(second.spawnTypes);
        assertFalse(LevelData.reachedEnd);
    }
}
