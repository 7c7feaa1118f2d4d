/*
 * Loads a grid map from a resource and draws the part that falls inside its view, honouring scroll
 * and draw positions. The resource holds tile and grid sizes, a skipped string, and an optional
 * section of per-cell tile numbers, each followed by per-cell objects read by an ObjectCodec.
 * paintMap first blits tiles from the tileset image, then lets the codec draw each cell's object
 * over them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap extends Resource {
    public Counter[] tiles;
    public byte[] tileIndices;
    public int[] tileXs;
    public int[] tileYs;
    public ObjectCodec tileRenderer;
    public Object[] tileData;
    public int tileWidth;
    public int tileHeight;
    public int columns;
    public int rows;
    public Image tilesetImage;

    public void paintMap(Graphics g) {
        // A map without cells has nothing to draw.
        if (this.tileIndices == null) {
            return;
        }
        // For example, 16-pixel tiles with scrollX 40 give column 2 starting at x -8. scrollX -20
        // gives -1 and +4, which the next check turns into column 0 at x 20.
        int firstCol = this.scrollX / this.tileWidth;
        int firstRow = this.scrollY / this.tileHeight;
        int startX = -(this.scrollX % this.tileWidth);
        int startY = -(this.scrollY % this.tileHeight);
        int endX = this.viewWidth;
        int endY = this.viewHeight;
        if (firstCol < 0) {
            startX -= firstCol * this.tileWidth;
            firstCol = 0;
        }
        if (firstRow < 0) {
            startY -= firstRow * this.tileHeight;
            firstRow = 0;
        }
        // Keeps the loop inside the map's last column. With 10 columns, firstCol 8 and startX -8,
        // endX is capped at 24.
        if (endX - startX > (this.columns - firstCol) * this.tileWidth) {
            endX = startX + (this.columns - firstCol) * this.tileWidth;
        }
        if (endY - startY > (this.rows - firstRow) * this.tileHeight) {
            endY = startY + (this.rows - firstRow) * this.tileHeight;
        }
        int cellIdx = 0;
        int row = firstRow;
        for (int y = startY; y < endY; y += this.tileHeight) {
            // Each row restarts at firstCol within that row of the grid.
            cellIdx = firstCol + row * this.columns;
            for (int x = startX; x < endX; x += this.tileWidth) {
                // The mask reads the byte as unsigned; tile number 255 leaves the cell empty.
                int tileIndex = this.tileIndices[(cellIdx++)] & 0xFF;
                if (tileIndex != 255) {
                    // Transform 0 draws unrotated. Anchor 20 is TOP|LEFT in MIDP Graphics.
                    g.drawRegion(this.tilesetImage, this.tileXs[tileIndex], this.tileYs[tileIndex], this.tileWidth, this.tileHeight, 0, this.drawX + x, this.drawY + y, 20);
                }
            }
            row++;
        }
        // Runs as a second pass so cell objects are drawn over all tiles.
        if (this.tileRenderer != null) {
            row = firstRow;
            for (int y = startY; y < endY; y += this.tileHeight) {
                cellIdx = firstCol + row * this.columns;
                for (int x = startX; x < endX; x += this.tileWidth) {
                    this.tileRenderer.draw(g, this.drawX + x, this.drawY + y, this, this.tileData[(cellIdx++)]);
                }
                row++;
            }
        }
    }

    private static TileMap readHeader(DataInputStream in)
            throws IOException {
        TileMap map = new TileMap();
        // Tile sizes are unsigned bytes and grid sizes are unsigned shorts; the pixel size is
        // derived from them.
        map.tileWidth = in.readUnsignedByte();
        map.tileHeight = in.readUnsignedByte();
        map.columns = in.readUnsignedShort();
        map.rows = in.readUnsignedShort();
        map.pixelWidth = (map.tileWidth * map.columns);
        map.pixelHeight = (map.tileHeight * map.rows);
        return map;
    }

    public static TileMap load(String name, ObjectCodec codec, LoadingBar callback)
            throws IOException {
        TileMap map;
        DataInputStream in = RecordStorage.openResource(name);
        try {
            map = readHeader(in);
            // A string is read and discarded.
            in.readUTF();
            int cellCount = map.columns * map.rows;
            // Without this section tileIndices stays null and paintMap draws nothing. tileRenderer
            // also stays unset.
            if (in.readBoolean()) {
                map.tiles = new Counter[cellCount];
                map.tileIndices = new byte[cellCount];
                map.tileXs = new int[cellCount];
                map.tileYs = new int[cellCount];
                int offsetX = 0;
                int offsetY = 0;
                for (int i = 0; i < cellCount; i++) {
                    map.tiles[i] = new Counter();
                    map.tiles[i].value = in.readUnsignedByte();
                    map.tileIndices[i] = (byte) map.tiles[i].value;
                    // Source position of tile number i in the tileset, laid out row by row at the
                    // map's pixel width. With 16-pixel tiles and 10 columns, tile 12 is at (32,
                    // 16).
                    map.tileXs[i] = offsetX;
                    map.tileYs[i] = offsetY;
                    offsetX += map.tileWidth;
                    if (offsetX >= map.pixelWidth) {
                        offsetX = 0;
                        offsetY += map.tileHeight;
                    }
                }
                map.tileRenderer = codec;
                if (codec != null) {
                    map.tileData = new Object[cellCount];
                    for (int i = 0; i < cellCount; i++) {
                        // Only cells whose flag byte is nonzero get an object; the rest stay null
                        // and reach the renderer as null.
                        if (in.readByte() != 0) {
                            // The codec receives the cell's column and row. With 10 columns, cell
                            // 23 is (3, 2).
                            map.tileData[i] = codec.read(in, name, map, i % map.columns, i / map.columns);
                        }
                    }
                }
            }
        } finally {
            in.close();
        }
        // The tileset image is loaded under the same resource name after the stream is closed; the
        // callback then hears of the finished map.
        map.tilesetImage = RecordStorage.loadImage(name);
        if (callback != null) {
            callback.onTick(map);
        }
        return map;
    }
}
