/*
 * Writes tiny resource files through TestDevice, loads them with the engine's loaders and then
 * checks either the parsed fields or the pixels those loaders draw onto a blue canvas. Drawing
 * tests replace each loaded image with the red/green image from twoTiles, so every pixel check has
 * a known source colour. A pixel left BLUE means nothing was drawn there. Tests that need tables
 * or collision data call GameResources.init first, and that replaces the global resources for the
 * tests that follow.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each loader reads a small file written by the test in the loader's own binary format: the
 * big-endian fields of a DataOutputStream (bytes, shorts, ints, UTF names) in the order the loader
 * reads them. The files go to the test-classes root (names start with "lt_"), where
 * RecordStorage.openResource finds them through the MIDlet's class.
 */
public class LoaderTest {
    /**
     * Compared as 24-bit RGB, because pixel() masks off the alpha byte.
     */
    private static final int RED = 0xFF0000;
    private static final int GREEN = 0x00FF00;
    private static final int BLUE = 0x0000FF;

    @BeforeClass
    public static void setUp() throws Exception {
        // Runs once for the class, before any test writes or loads a file.
        TestDevice.initWithFiles();
    }

    private static byte[] strings(String[] list) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The count is a short, so only the low 16 bits of the list length are stored; the UTF
        // entries follow in list order.
        out.writeShort(list.length);
        for (int i = 0; i < list.length; i++) {
            out.writeUTF(list[i]);
        }
        return bytes.toByteArray();
    }

    /**
     * A tile layer: type, tile width and height (bytes), columns and rows (shorts), the label (UTF:
     * the tile sheet of type 1, the component data of type 2), a flag, then with it a byte a cell.
     */
    private static byte[] layer(int type, int tile, int columns, int rows, String label, int[] cells) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(type);
        out.writeByte(tile);
        out.writeByte(tile);
        out.writeShort(columns);
        out.writeShort(rows);
        out.writeUTF(label);
        // When cells is null, the flag is false and no cell bytes follow; writeByte keeps the low
        // 8 bits, so a cell of 255 is stored as the byte 0xFF.
        out.writeBoolean(cells != null);
        for (int i = 0; cells != null && i < cells.length; i++) {
            out.writeByte(cells[i]);
        }
        return bytes.toByteArray();
    }

    /** An 8x4 image: red on the left half, green on the right half. */
    private static Image twoTiles() {
        // Cut into 4-px tiles in reading order, tile 0 is the red square and tile 1 the green one,
        // which the pixel checks rely on.
        Image image = Image.createImage(8, 4);
        Graphics g = image.getGraphics();
        g.setColor(RED);
        g.fillRect(0, 0, 4, 4);
        g.setColor(GREEN);
        g.fillRect(4, 0, 4, 4);
        return image;
    }

    private static Image canvas(int w, int h) {
        // Filled blue so that any pixel the code under test leaves undrawn reads as BLUE.
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        g.setColor(BLUE);
        g.fillRect(0, 0, w, h);
        return image;
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        // Reads a single pixel (scan length 1), so the result needs only a one-int buffer.
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void sceneDrawsItsTileLayersInFileOrderAtTheirPositions() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeUTF("lt_img");
        out.writeShort(4);
        out.writeShort(4);
        out.writeShort(2);
        out.writeShort(1);
        out.writeBoolean(true);
        TestDevice.write("lt_sheet", bytes.toByteArray());
        // Layer A is 2 x 2 cells (tiles 0, 1 / empty, 1); layer B is one cell showing tile 0.
        TestDevice.write("lt_layerA", layer(1, 4, 2, 2, "lt_sheet", new int[] { 0, 1, 255, 1 }));
        TestDevice.write("lt_layerB", layer(1, 4, 1, 1, "lt_sheet", new int[] { 0 }));
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeShort(2);
        // Each scene entry is a layer name followed by three shorts; the later checks place layer
        // B at x 4.
        out.writeUTF("lt_layerA");
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeUTF("lt_layerB");
        out.writeShort(1);
        out.writeShort(4);
        out.writeShort(0);
        TestDevice.write("lt_scene", bytes.toByteArray());

        // The wiring of GameResources.loadScene, without the image lookup by name.
        FrameTable scene = FrameTable.load("lt_scene", null);
        TileLayer[] layers = new TileLayer[2];
        for (int i = 0; i < 2; i++) {
            // Layers must be loaded and given their tile sheets before drawAll receives them; each
            // sheet is found through the label of its type-1 layer.
            layers[i] = TileLayer.load(scene.getNames()[i], null);
            TileSheet sheet = TileSheet.load(layers[i].getLabelIfType1(), null);
            sheet.setImage(twoTiles());
            layers[i].setTileSource(sheet);
        }
        scene.drawAll(layers, scene.getWidths(), scene.getHeights());

        // A window starting 2 px before the scene leaves a blank strip on the left.
        Image screen = canvas(12, 8);
        // With the window at x -2, screen x equals scene x + 2. Layer A column 0 covers screen 2
        // to 5 and column 1 covers 6 to 9. Screen x 1 and 11 fall outside layer A's 8 px.
        scene.setBounds(-2, 0, 12, 8);
        scene.draw(screen.getGraphics(), 0, 0);
        // Screen x 1 is scene x -1, left of every layer, so it stays blue.
        assertEquals(BLUE, pixel(screen, 1, 1));
        assertEquals(RED, pixel(screen, 3, 1));
        // Layer B (second in the file, at x 4) covers the green tile of layer A.
        assertEquals(RED, pixel(screen, 7, 1));
        // Cell 255 is empty; tile 1 is the sheet's second tile.
        assertEquals(BLUE, pixel(screen, 3, 5));
        // Row 1 spans screen y 4 to 7; its second cell, tile 1, shows green at screen x 6 to 9.
        assertEquals(GREEN, pixel(screen, 7, 5));
        assertEquals(BLUE, pixel(screen, 11, 1));
    }

    @Test
    public void componentLayerDrawsFramesShiftedByTheirOffsets() throws Exception {
        // Word-format frames: x values are scaled by 2, offsets are not.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeUTF("lt_img");
        out.writeShort(2);
        out.writeShort(1);
        out.writeShort(0);
        out.writeShort(2);
        int[][] frames = { { 0, 0, 2, 4, 0, 0 }, { 2, 0, 2, 4, 1, 0 } };
        for (int i = 0; i < 2; i++) {
            for (int k = 0; k < 6; k++) {
                out.writeShort(frames[i][k]);
            }
        }
        TestDevice.write("lt_word", bytes.toByteArray());
        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeUTF("lt_word");
        out.writeShort(2);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(-2);
        out.writeShort(0);
        TestDevice.write("lt_comp", bytes.toByteArray());
        TestDevice.write("lt_layerC", layer(2, 4, 2, 1, "lt_comp", new int[] { 0, 1 }));

        // The lookups chain: the type-2 layer's label names the component file, the component's
        // label names the frame file, and the image then goes down the chain through setImage,
        // setDelegate and setLayout.
        TileLayer layer = TileLayer.load("lt_layerC", null);
        ComponentData component = ComponentData.load(layer.getLabelIfType2(), null);
        SpriteFrames sprite = SpriteFrames.load(component.getLabel(), null);
        assertEquals("lt_img", sprite.getName());
        sprite.setImage(twoTiles());
        component.setDelegate(sprite);
        layer.setLayout(component);

        Image screen = canvas(12, 4);
        layer.setBounds(0, 0, 12, 4);
        layer.draw(screen.getGraphics(), 0, 0);
        // Cell 0 draws frame 0 (source x 0 to 3, red) at x 0 to 3 with no shift.
        assertEquals(RED, pixel(screen, 3, 0));
        // Frame 1 sits at x 4 + 2 (component) - 1 (frame anchor) = 5.
        assertEquals(BLUE, pixel(screen, 4, 0));
        assertEquals(GREEN, pixel(screen, 5, 0));
        // Frame 1's width of 2 is scaled to 4 px, so from x 5 it covers 5 to 8 and leaves 4 and 9
        // blue.
        assertEquals(GREEN, pixel(screen, 8, 0));
        assertEquals(BLUE, pixel(screen, 9, 0));
    }

    @Test
    public void menuSetGivesItsImageToByteFormatFrames() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(4);
        out.writeByte(2);
        out.writeShort(3);
        out.writeShort(1);
        out.writeUTF("");
        out.writeBoolean(true);
        out.write(new byte[] { 5, 6, 7 });
        TestDevice.write("lt_set", bytes.toByteArray());
        // The image is stored as a PNG without signature and IEND chunk.
        java.awt.image.BufferedImage png = new java.awt.image.BufferedImage(6, 3, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream pngBytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(png, "png", pngBytes);
        byte[] full = pngBytes.toByteArray();
        // Skipping 8 bytes drops the PNG signature, and 20 - 8 = 12 drops the trailing IEND chunk
        // (length, type and CRC, 4 bytes each).
        byte[] stripped = new byte[full.length - 20];
        System.arraycopy(full, 8, stripped, 0, stripped.length);
        TestDevice.write("lt_set.png", stripped);
        TestDevice.write("lt_bytes", new byte[] { 2, 1, 0, 1, 2, 3, 1, 2, -1, 1 });

        TileMap set = TileMap.load("lt_set", null, null);
        // The expected 12 is the first byte, 4, times the first short, 3; the tile bytes 5, 6 and
        // 7 come after the empty label and the flag.
        assertEquals(12, set.pixelWidth);
        assertEquals(7, set.tiles[2].value);
        assertEquals(6, set.tilesetImage.getWidth());
        SpriteFrames frames = SpriteFrames.load(set, "lt_bytes", null);
        // The byte-format frames share the set's image object, which is why this load takes the
        // set as an argument.
        assertSame(set.tilesetImage, frames.image);
        assertEquals(4, frames.srcX[0]);
        assertEquals(2, frames.getWidth(0));
        assertEquals(2, frames.getHeight(0));
        assertEquals(-1, frames.getOffsetX(0));
    }

    @Test
    public void tileMapPaintsEachCellWithItsTileAndAMapWithoutCellsPaintsNothing() throws Exception {
        // 4-px tiles, 2 columns, 1 row, no label, cells 1 and 0.
        TestDevice.write("lt_map", new byte[] { 4, 4, 0, 2, 0, 1, 0, 0, 1, 1, 0 });
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // The same 8-byte head and 12-byte tail trim as in the menu set test.
        byte[] stripped = new byte[png.size() - 20];
        System.arraycopy(png.toByteArray(), 8, stripped, 0, stripped.length);
        TestDevice.write("lt_map.png", stripped);

        TileMap map = TileMap.load("lt_map", null, null);
        // Replaced after loading because the stored PNG is an all-black new BufferedImage; the
        // red/green image makes the tile choice visible.
        map.tilesetImage = twoTiles();
        Image screen = canvas(8, 4);
        map.setBounds(0, 0, 8, 4);
        map.draw(screen.getGraphics(), 0, 0);
        // Tiles are the image's cells in reading order: cell 0 shows tile 1, cell 1 tile 0.
        assertEquals(GREEN, pixel(screen, 0, 0));
        assertEquals(RED, pixel(screen, 4, 0));
        // The shipped item set has no cells.
        TileMap empty = TileMap.load("gtit", null, null);
        empty.setBounds(0, 0, 8, 4);
        empty.draw(screen.getGraphics(), 0, 0);
        assertEquals(GREEN, pixel(screen, 0, 0));
    }

    @Test
    public void tablesLoadThroughTheirResourceIds() throws Exception {
        // The first two entries match the result's 2 rows and 3 columns; BREAK ends row 0 early
        // and unfilled slots stay null.
        TestDevice.write("lt_text", strings(new String[] { "2", "3", "a", "b", "BREAK", "c" }));
        // The expected values show decimals cut toward zero: 3.75 becomes 3 and -2.5 becomes -2.
        TestDevice.write("lt_int", strings(new String[] { "2", "2", "1", "3.75", "BREAK", "-2.5", "4" }));
        // The overridden key lists give these file names to the two loadEntry calls, after which
        // both tables are fetched by name.
        GameResources.init(new GameData() {
            public String[] getTextKeys() {
                return new String[] { "lt_text" };
            }

            public String[] getRoleKeys() {
                return new String[] { "lt_int" };
            }
        });
        GameResources.loadEntry(5000, null);
        GameResources.loadEntry(6000, null);
        String[][] text = GameResources.getTextTable("lt_text");
        assertArrayEquals(new String[] { "a", "b", null }, text[0]);
        assertArrayEquals(new String[] { "c", null, null }, text[1]);
        int[][] values = GameResources.getIntTable("lt_int");
        assertArrayEquals(new int[] { 1, 3 }, values[0]);
        assertArrayEquals(new int[] { -2, 4 }, values[1]);

        // Map attributes: a count, then attribute/object pairs.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(2);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(60);
        out.writeShort(4001);
        TestDevice.write("lt_layerA.atr", bytes.toByteArray());
        // The first short of each pair goes to xs (the attribute) and the second to ys (the
        // object), in file order: (0, 1) and (60, 4001).
        OffsetTable attributes = OffsetTable.load("lt_layerA.atr");
        assertArrayEquals(new short[] { 0, 60 }, attributes.xs);
        assertArrayEquals(new short[] { 1, 4001 }, attributes.ys);
    }

    @Test
    public void collisionDataBecomesPerFrameHitBoxes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Layout: an int, the animation name, the frame count, then for each frame a part count
        // and, for each part, an index, a box count and four ints per box.
        out.writeInt(0);
        out.writeUTF("lt_anim");
        out.writeShort(2);
        // Frame 0: part 0 with one box, part 1 with none.
        out.writeShort(2);
        out.writeShort(0);
        out.writeShort(1);
        out.writeInt(1);
        out.writeInt(2);
        out.writeInt(3);
        out.writeInt(4);
        out.writeShort(1);
        out.writeShort(0);
        // Frame 1: part 0 with two boxes; the first counts.
        out.writeShort(1);
        out.writeShort(0);
        out.writeShort(2);
        for (int i = 5; i <= 12; i++) {
            out.writeInt(i);
        }
        TestDevice.write("lt_anim.col", bytes.toByteArray());
        GameResources.init(new GameData() {
            public String[] getAchNames() {
                return new String[] { "lt_anim" };
            }
        });
        // Before collisionMaps[0] is set, loadMapData has nothing to read and returns null.
        assertNull(MapLoader.loadMapData(0));

        GameResources.instance.collisionMaps[0] = AnimationData.load("lt_anim.col", null);
        // Indexed by frame, then part: a part with no box gives zeros, and only the first of
        // several boxes is kept, here 5 to 8 of 5 to 12.
        short[][][] boxes = MapLoader.loadMapData(0);
        assertArrayEquals(new short[] { 1, 2, 3, 4 }, boxes[0][0]);
        assertArrayEquals(new short[] { 0, 0, 0, 0 }, boxes[0][1]);
        assertArrayEquals(new short[] { 5, 6, 7, 8 }, boxes[1][0]);
    }
}
