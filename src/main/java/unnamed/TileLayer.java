package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * One layer of a scene: a grid of cells drawn either as tiles of a TileSheet (type 1) or as frames
 * of a ComponentData (type 2). The layer has no image of its own; the source is set after loading.
 */
public class TileLayer extends Resource {
    public int type;
    public int tileWidth;
    public int tileHeight;
    public int columns;
    public int rows;
    public String label;
    /**
     * Row-major cell values; null when the file has no cells, which leaves every cell empty.
     */
    public byte[] cells;
    public TileSheet tileSource;
    public ComponentData layout;

    public int getType() {
        return this.type;
    }

    public String getLabelIfType1() {
        // The label is returned only for the matching type. This lets a caller tell whether it
        // names a TileSheet or a ComponentData.
        return this.type == 1 ? this.label : null;
    }

    public String getLabelIfType2() {
        return this.type == 2 ? this.label : null;
    }

    public void setTileSource(TileSheet sheet) {
        this.tileSource = sheet;
    }

    public void setLayout(ComponentData layout) {
        this.layout = layout;
    }

    public int getTileWidth() {
        return this.tileWidth;
    }

    public int getTileHeight() {
        return this.tileHeight;
    }

    public int getRows() {
        return this.rows;
    }

    public int getColumns() {
        return this.columns;
    }

    public void paintMap(Graphics g) {
        // A layer with no cells draws nothing. This is also the state until a file with cells is
        // loaded.
        if (this.cells == null) {
            return;
        }
        // The same visible-cell walk as TileMap.paintMap: first cell from the scroll, blank space
        // for a negative scroll, and a stop at the map's right or bottom edge.
        int firstCol = this.scrollX / this.tileWidth;
        int firstRow = this.scrollY / this.tileHeight;
        // With scrollX 20 and tiles 16 wide, firstCol is 1 and startX is -4. With scrollX -20,
        // firstCol is -1 and startX is 4; the block below then moves startX to 20 and firstCol to
        // 0, leaving 20 blank pixels. A tile width or height of 0 throws ArithmeticException.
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
        // The end is clamped to the map's right edge. With 40 columns and firstCol 38, at most 32
        // pixels of 16-pixel tiles are drawn.
        if (endX - startX > (this.columns - firstCol) * this.tileWidth) {
            endX = startX + (this.columns - firstCol) * this.tileWidth;
        }
        if (endY - startY > (this.rows - firstRow) * this.tileHeight) {
            endY = startY + (this.rows - firstRow) * this.tileHeight;
        }
        int row = firstRow;
        for (int y = startY; y < endY; y += this.tileHeight) {
            // Each row restarts at the first visible column. This relies on cells being row-major.
            int cellIdx = firstCol + row * this.columns;
            for (int x = startX; x < endX; x += this.tileWidth) {
                // Cells are unsigned bytes, and 255 is never drawn.
                int cell = this.cells[(cellIdx++)] & 0xFF;
                if (cell != 255) {
                    if (this.type == 1) {
                        TileSheet sheet = this.tileSource;
                        // Transform 0 is TRANS_NONE and anchor 20 is TOP | LEFT, so the tile's
                        // top-left corner goes at the cell position.
                        g.drawRegion(sheet.image, sheet.xOffsets[cell], sheet.yOffsets[cell], sheet.frameWidth, sheet.frameHeight, 0, this.drawX + x, this.drawY + y, 20);
                    } else if (this.type == 2) {
                        // Layers of any type other than 1 or 2 draw nothing for their cells.
                        this.layout.drawFrame(g, cell, this.drawX + x, this.drawY + y);
                    }
                }
            }
            row++;
        }
    }

    /**
     * File layout: u8 type, u8 tile width, u8 tile height, u16 columns, u16 rows, the UTF label
     * (TileSheet or ComponentData name), a boolean, and if it is set one unsigned byte per cell.
     */
    public static TileLayer load(String name, LoadingBar bar)
            throws IOException {
        TileLayer layer = new TileLayer();
        DataInputStream in = RecordStorage.openResource(name);
        try {
            layer.type = in.readUnsignedByte();
            layer.tileWidth = in.readUnsignedByte();
            layer.tileHeight = in.readUnsignedByte();
            layer.columns = in.readUnsignedShort();
            layer.rows = in.readUnsignedShort();
            // The pixel size is derived from the tile size and the grid, e.g. 40 columns of 16
            // pixels make a layer 640 pixels wide.
            layer.pixelWidth = (layer.tileWidth * layer.columns);
            layer.pixelHeight = (layer.tileHeight * layer.rows);
            layer.label = in.readUTF();
            if (in.readBoolean()) {
                // Exactly columns * rows bytes are read. A shorter file makes readFully throw
                // EOFException.
                layer.cells = new byte[layer.columns * layer.rows];
                in.readFully(layer.cells);
            }
        } finally {
            // The stream is closed even when a read throws.
            in.close();
        }
        // The bar may be null. It is told only after the whole file has loaded.
        if (bar != null) {
            bar.onTick(layer);
        }
        return layer;
    }
}
