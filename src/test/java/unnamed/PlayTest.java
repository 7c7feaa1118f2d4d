package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Play control: MapController's state changes in a small room written by the test, GridMap's
 * blocked cells and MapCameraController's scroll window. Files written here start with "pt_".
 */
public class PlayTest {
    private static final int TILE = 16;
    private static final int COLUMNS = 20;
    private static final int ROWS = 6;
    /** The room's door (object 1, attribute 101: room 1, door 1) on the right column. */
    private static final int DOOR_COLUMN = COLUMNS - 1;
    /**
     * The door takes two cells in the right column, one on each of these rows.
     */
    private static final int[] DOOR_ROWS = { 2, 3 };


    @BeforeClass
    public static void setUp() throws Exception {
        TestDevice.initWithFiles();
        TestDevice.write("pt_room", layer(COLUMNS, ROWS));
        // Cells are stored row by row, so a cell's index is row * COLUMNS + column. For example,
        // the door cell on row 2 is 2 * 20 + 19 = 59.
        short[] attributes = new short[COLUMNS * ROWS];
        short[] objects = new short[COLUMNS * ROWS];
        for (int i = 0; i < DOOR_ROWS.length; i++) {
            attributes[DOOR_ROWS[i] * COLUMNS + DOOR_COLUMN] = 101;
            objects[DOOR_ROWS[i] * COLUMNS + DOOR_COLUMN] = 1;
        }
        TestDevice.write("pt_room.atr", attributes(attributes, objects));
        TestDevice.write("pt_wide", layer(40, 30));
        GameResources.instance = new GameResources(new GameData());
        // Stage 0 (the challenge modes) plays scene 0.
        FrameTable scene = new FrameTable();
        scene.names = new String[] { "pt_room" };
        scene.ids = new short[] { 0 };
        scene.widths = new short[] { 0 };
        scene.heights = new short[] { 0 };
        GameResources.instance.scenes[0] = scene;
        // Hero 500's level table: max HP, attack, defense, experience to the next level.
        GameResources.instance.settingTable.put("ROLELV_L", new int[][] { { 200, 20, 5, 100 } });
    }

    @After
    public void tearDown() {
        // Tests that never build a run with a player and a scene skip the dispose.
        MapController engine = GameManager.getInstance().getEngine();
        if (engine != null && engine.getPlayer() != null && engine.sceneRoot != null) {
            GameManager.getInstance().disposeEngine();
        }
        // These statics are reset between tests: the camera test sets cutsceneActive, and
        // walkIntoTheDoor leaves the right key held.
        MapController.cutsceneActive = false;
        GameUtils.getInstance().clear();
    }

    /** A type 1 tile layer: type, tile width and height, columns, rows, an empty label, no cells. */
    private static byte[] layer(int columns, int rows) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.writeByte(TILE);
        out.writeByte(TILE);
        out.writeShort(columns);
        out.writeShort(rows);
        // writeUTF with an empty string writes only its two-byte zero length.
        out.writeUTF("");
        out.writeBoolean(false);
        return bytes.toByteArray();
    }

    /**
     * The format is a cell count, then for each cell its attribute short followed by its object
     * short.
     */
    private static byte[] attributes(short[] attributes, short[] objects) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(attributes.length);
        for (int i = 0; i < attributes.length; i++) {
            out.writeShort(attributes[i]);
            out.writeShort(objects[i]);
        }
        return bytes.toByteArray();
    }

    private static int fx(int i) {
        return FixedMath.toFixed(i);
    }

    /** A hero as the play state builds one: stats saved to its slot, effect children, a snapshot. */
    private static Actor hero() {
        Actor player = new Actor();
        player.setKind(500);
        CombatUtil.applyRoleStats(player, 0);
        // HP is set after the stats are applied, so the hero starts at its new maximum.
        player.hp = player.maxHp;
        // The door exit clears tally[0], which the first test checks.
        player.tally = new int[5];
        String[] effects = { "_EFFECT_2D_UNIQUE", "_EFFECT_3D_FM", "_EFFECT_3D_LV" };
        for (int i = 0; i < effects.length; i++) {
            EmptyNode effect = new EmptyNode(effects[i]);
            effect.setVisual(new Sprite(new ShapeDrawer()));
            player.addChild(effect);
        }
        // The stats are stored to the slot before the run starts, as the play state does.
        GameState2.storeCharacter(player);
        return player;
    }

    /** A challenge-mode run (stage 0) entering room 1 through door 1, as GameState2 starts it. */
    private static MapController startRun(int mode) throws Exception {
        GameManager.getInstance().createEngine();
        MapController engine = GameManager.getInstance().getEngine();
        engine.setPlayer(hero());
        // The snapshot is a separate actor: leaving through a door copies the score into it and
        // clears the live hero's tally.
        engine.playerSnapshot = new Actor();
        engine.playerSnapshot.setKind(500);
        CombatUtil.applyRoleStats(engine.playerSnapshot, 0);
        GameManager.getInstance().reset();
        GameManager.getInstance().start(mode, 0);
        return engine;
    }

    /**
     * Walks the hero down until its feet (4 px above z) are on the door's rows of a room laid out
     * as this one, then right into the door, until the play state leaves 200.
     */
    static void walkIntoTheDoor(MapController engine) throws Exception {
        KeyState keys = GameUtils.getInstance();
        keys.clear();
        // As in MainMenuTest, -2 is down and -4 is right. Each key stays held over the frames that
        // follow.
        keys.press(-2, 6);
        // With the border row, door row 2 spans z 48 to 63 px. Reaching z 56 puts the feet at 52,
        // inside it. The walk is capped at 40 frames.
        for (int f = 0; engine.getPlayer().getTransform().z < fx((DOOR_ROWS[0] + 1) * TILE + 8) && f < 40; f++) {
            step(engine);
        }
        keys.release(-2, 6);
        keys.press(-4, 5);
        // The 60-frame cap ends the walk if the door is missed; the caller's assertions then
        // report it.
        for (int f = 0; engine.getState() == 200 && f < 60; f++) {
            step(engine);
        }
    }

    /** One frame of the play loop, in GameManager.startGame's order. */
    static void step(MapController engine) throws Exception {
        engine.getPlayer().tick();
        engine.tickNpcs();
        engine.sceneRoot.refresh();
        engine.updateState();
        engine.camera.activateChildren();
        engine.sceneRoot.reset();
    }

    @Test
    public void roomLoadsThenThePlayerWalksInThenPlayStartsAndADoorLeavesTheRoom() throws Exception {
        MapController engine = startRun(2000);
        Actor player = engine.getPlayer();
        assertEquals(100, engine.getState());

        // startGame loads the room and leaves the run in state 700 within this one call.
        GameManager.getInstance().startGame();
        // The room is loaded and the player waits, inactive, at the door's retreat point: a ground
        // pair with the row in x and the column in y, which the transform holds as z and x.
        assertEquals(700, engine.getState());
        assertFalse(player.isActive());
        assertTrue(engine.sceneRoot.getChildByName("_GRIDMAP") != null);
        Matrix retreat = engine.getRooms().getCurrent().getRetreatPoint(1);
        assertEquals(retreat.y, player.getTransform().x);
        assertEquals(0, player.getTransform().y);
        assertEquals(retreat.x, player.getTransform().z);
        // The door is on the right column: the hero waits 40 px beyond it, on the door's rows (a
        // start moved along z instead would sit on the door column, in another row).
        assertTrue(player.getTransform().x > fx((DOOR_COLUMN + 2) * TILE));
        assertTrue(player.getTransform().z >= fx((DOOR_ROWS[0] + 1) * TILE));
        assertTrue(player.getTransform().z < fx((DOOR_ROWS[1] + 2) * TILE));
        int frames = 0;
        while (engine.getState() == 700 && frames < 200) {
            step(engine);
            frames++;
        }
        // The walk ends on the target on the ground plane (x and z), and the room has no dialog.
        assertEquals(200, engine.getState());
        // The walk-in must take more than one frame, not jump straight to the target.
        assertTrue(frames > 1);
        assertTrue(player.isActive());
        assertEquals(player.worldX, player.getTransform().x);
        assertEquals(player.worldY, player.getTransform().z);

        // Walk down until the feet (4 px above z) are on the door's rows, then right into it: the
        // door (room 1, door 1) stops the move and asks for state 900, which leaves the room
        // after 8 ticks.
        player.score = 7;
        player.tally[0] = 3;
        walkIntoTheDoor(engine);
        assertEquals(900, engine.getState());
        // The hero stops short of x 320, where the door column's cells begin.
        assertTrue(player.getTransform().x < fx(DOOR_COLUMN * TILE + TILE));
        assertEquals(1, engine.exitRoom);
        assertEquals(1, engine.exitDoor);
        frames = 0;
        while (engine.getState() == 900 && frames < 20) {
            step(engine);
            frames++;
        }
        assertEquals(100, engine.getState());
        // Leaving the room takes at least the 8 ticks of state 900.
        assertTrue(frames >= 8);
        assertTrue(engine.exitDone);
        assertEquals(1, engine.getLastPathNode());
        assertEquals(7, engine.playerSnapshot.score);
        assertEquals(0, player.tally[0]);
        // The room was torn down; state 100 waits until the play state has loaded the next one.
        assertTrue(engine.sceneRoot.getChildByName("_GRIDMAP") == null);
        step(engine);
        assertEquals(100, engine.getState());
        // Clearing exitDone stands for the play state having loaded the next room, so the next
        // step returns to 700.
        engine.exitDone = false;
        step(engine);
        assertEquals(700, engine.getState());
    }

    /** Draws the swoosh at x 50 and tells whether any of it lies left of x. */
    private static boolean drawnLeftOfX(Sprite swoosh, Node child) {
        Image image = Image.createImage(100, 100);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 100, 100);
        swoosh.render(g, 50, 80, 0, child);
        int[] pixels = new int[50 * 100];
        // Only the left 50 columns are read, that is, everything left of the draw point at x 50.
        image.getRGB(pixels, 0, 50, 0, 0, 50, 100);
        for (int i = 0; i < pixels.length; i++) {
            // The alpha byte is masked off; any pixel that is not black was drawn by the swoosh.
            if ((pixels[i] & 0xffffff) != 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theHerosEffectsFaceTheWayTheHeroFaces() throws Exception {
        Actor player = new Actor();
        EmptyNode child = new EmptyNode("_EFFECT_3D_FM");
        Sprite swoosh = new Sprite(new ArcIndicator());
        child.setVisual(swoosh);
        player.addChild(child);
        swoosh.setRepeatCount(1);
        // Facing right, the swoosh draws only right of x 50. Facing left mirrors it.
        player.moveRight();
        assertFalse(drawnLeftOfX(swoosh, child));
        player.moveLeft();
        assertTrue(drawnLeftOfX(swoosh, child));
    }

    @Test
    public void successAndDefeatQueueTheResultState() throws Exception {
        MapController engine = startRun(4000);
        GameManager.getInstance().startGame();
        while (engine.getState() == 700) {
            step(engine);
        }
        assertEquals(200, engine.getState());
        Actor player = engine.getPlayer();

        // Mode 4000 is won at a score of 100.
        player.score = 100;
        step(engine);
        assertEquals(1000, engine.getState());
        assertEquals(1, engine.pendingState);
        // A pending result is replaced only by a defeat.
        engine.queueState(0);
        assertEquals(1, engine.pendingState);

        // Defeat: the hero falls, plays its death and then queues 2.
        engine.pendingState = -1;
        engine.setState(200);
        // A score of 0 keeps the win check from firing again before the defeat.
        player.score = 0;
        player.hp = 0;
        int frames = 0;
        while (engine.getState() == 200 && frames < 200) {
            step(engine);
            frames++;
        }
        assertEquals(1000, engine.getState());
        assertEquals(2, engine.pendingState);
        assertTrue(player.isDefeated());
    }

    @Test
    public void blockedCellsStopAMoveOnTheGroundPlane() throws Exception {
        GridMap grid = new GridMap(TileLayer.load("pt_room", null), 1, 4);
        grid.fillBorders(2);
        // A wall in row 2 (grid row 3), column 6 (grid column 7); rows run along z.
        grid.setCost(3, 7, 1);
        EmptyNode group = new EmptyNode("_PLAYER", 1);
        Actor walker = new Actor();
        group.addChild(walker);
        grid.addActor(group);
        walker.setActive(true);
        walker.setInitialized(true);
        // At 4 px a step, 30 steps could carry the walker 120 px if nothing stopped it.
        walker.speed = fx(4);

        // Walking right along the wall's row stops with the ground box short of the wall.
        walker.getTransform().setPosition(fx(3 * TILE), 0, fx(3 * TILE + 8));
        for (int i = 0; i < 30; i++) {
            walker.moveRight();
            walker.refresh();
            grid.onStep();
        }
        int stop = FixedMath.roundFixed(walker.getTransform().x);
        // The stop must fall between 80 and 108 px; the wall cell begins at x 112.
        assertTrue(stop < 7 * TILE + 8 - 16 + 4);
        assertTrue(stop > 5 * TILE);
        assertEquals(0, walker.getChild().x);

        // One row lower (larger z) the same walk passes the wall's column.
        walker.getTransform().setPosition(fx(3 * TILE), 0, fx(5 * TILE + 8));
        for (int i = 0; i < 30; i++) {
            walker.moveRight();
            walker.refresh();
            grid.onStep();
        }
        // The walker ends past x 144, beyond the wall column at 112 to 127.
        assertTrue(FixedMath.roundFixed(walker.getTransform().x) > 9 * TILE);

        // Walking down into the wall's row from above is stopped as well.
        walker.getTransform().setPosition(fx(7 * TILE + 8), 0, fx(TILE + 8));
        for (int i = 0; i < 30; i++) {
            walker.moveDown();
            walker.refresh();
            grid.onStep();
        }
        // The walker stays above z 48, where the wall's row begins.
        assertTrue(FixedMath.roundFixed(walker.getTransform().z) < 3 * TILE);
        // z 56 lies inside the wall cell; z 72 is one row lower and free.
        assertTrue(grid.isBlockedAt(fx(7 * TILE + 8), 0, fx(3 * TILE + 8)));
        assertFalse(grid.isBlockedAt(fx(7 * TILE + 8), 0, fx(4 * TILE + 8)));
    }

    @Test
    public void cameraFollowsInsideTheScrollWindowAndScrollsItOnward() throws Exception {
        GameManager.getInstance().createEngine();
        MapController engine = GameManager.getInstance().getEngine();
        GameManager.getInstance().reset();
        engine.setMode(2000);
        engine.startStage(0);
        // A 40 x 30 tile map (42 x 32 with the border): 672 px wide, 512 px deep.
        GridMap grid = new GridMap(TileLayer.load("pt_wide", null), 1, 4);
        EmptyNode target = new EmptyNode("target");
        PositionedSprite panel = new PositionedSprite(0, 0, fx(240), fx(320));
        MapCameraController follower = new MapCameraController(target, grid, 0, 0);
        // Both are statics, set here so earlier tests cannot shift the expected positions.
        MapCameraController.lowerBound = 0;
        LevelData.visibleEnd = 20;

        // The window ends two columns past visibleEnd (352 px); the view keeps two tiles inside.
        target.getTransform().setPosition(fx(600), 0, fx(100));
        follower.attach(panel);
        // 352 - 120 - 32 = 200: a target at x 600 is clamped to a view centre of 200.
        assertEquals(352 - 120 - 2 * TILE, FixedMath.roundFixed(panel.getPositionX()));
        // Depth stays one tile plus half the view inside the rows.
        assertEquals(TILE + 160, FixedMath.roundFixed(panel.getPositionZ()));
        target.getTransform().setPosition(fx(0), 0, fx(500));
        follower.attach(panel);
        // 32 + 120 = 152 px for a target at x 0.
        assertEquals(2 * TILE + 120, FixedMath.roundFixed(panel.getPositionX()));
        // 512 - 160 - 16 = 336 px for a target at z 500.
        assertEquals(512 - 160 - TILE, FixedMath.roundFixed(panel.getPositionZ()));

        // Once the room is cleared the window scrolls on while the target stands past its start.
        target.getTransform().setPosition(fx(21 * TILE), 0, fx(300));
        // The first attach with cutsceneActive set engages the scroll; only the second one moves
        // the limit.
        MapController.cutsceneActive = true;
        follower.attach(panel);
        assertTrue(MapCameraController.engaged);
        follower.attach(panel);
        // The limit grows a fifth of a tile (3 px) per step and lowerBound trails one view width
        // behind it; the view keeps one tile inside lowerBound.
        assertEquals((20 + 2) * TILE + 3 - 240, MapCameraController.lowerBound);
        assertEquals(MapCameraController.lowerBound + TILE + 120, FixedMath.roundFixed(panel.getPositionX()));
        assertFalse(target.isVisible());
        follower.attach(panel);
        // After a second step, 352 + 6 - 240 = 118.
        assertEquals((20 + 2) * TILE + 6 - 240, MapCameraController.lowerBound);
        assertEquals(MapCameraController.lowerBound + TILE + 120, FixedMath.roundFixed(panel.getPositionX()));
    }

    @Test
    public void thePlayersOffsetIsMeasuredFromTheCamerasX() throws Exception {
        MapController engine = startRun(2000);
        GameManager.getInstance().startGame();
        // The camera looks at x 200 (its viewport's own x, Config.originX, plays no part).
        engine.camera.setPosition(fx(200), fx(120), fx(100));
        engine.getPlayer().getTransform().setPosition(fx(230), 0, fx(60));
        // 230 - 200 = 30 px; only the camera's look-at x is subtracted.
        assertEquals(fx(30), engine.getPlayerOffsetX());
    }
}
