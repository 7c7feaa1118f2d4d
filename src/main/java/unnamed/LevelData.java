/*
 * Loads a room's tile map with parallel attribute and object grids, then turns those grids into
 * scene objects, path costs and scripted points for one stage and room. loadMap builds the grids
 * first. setupRoom then picks the next column window between attribute-60 barrier columns and
 * writes costs, spawn entries and timeline points for it. buildEntities creates decor, traps,
 * items and NPCs for that same window and may install a paused enemy spawn manager. The window
 * bounds, the first-visit flag and the end and trigger flags are static, so they carry over
 * between instances until resetState clears them, and every position query returns the one shared
 * static scratchPoint.
 */
package unnamed;

import java.io.IOException;

/**
 * The stage number comes from getId and the room number from getState. The attribute and object
 * arrays hold only interior tiles, so array cell (r, c) is tile (r+1, c+1) on tileGrid, and the
 * grid's outer ring of tiles has no array entry.
 */
public class LevelData
    extends StageData
{
    /**
     * Stays true until the first setupRoom after resetState. That run opens the window on the full
     * width, resets the camera's lower bound and marks the player as noticed.
     */
    public static boolean firstVisit = true;
    /**
     * Set by setupRoom when the window reaches the last barrier-free stretch, which is column 0 on
     * stage 4 and the full width on other stages; only resetState clears it.
     */
    public static boolean reachedEnd;
    /**
     * First interior column of the current window, inclusive. Together with visibleEnd it bounds
     * the column loops in setupRoom, buildEntities and updateFloorTiles.
     */
    public static int scrollOffset;
    /**
     * Column just past the window, exclusive. Both bounds are 0 after resetState, so buildEntities
     * visits no column until setupRoom has set them.
     */
    public static int visibleEnd;
    /**
     * Raised by buildEntities when an NPC tile's attribute ends in 2; only resetState lowers it
     * again.
     */
    public static boolean triggerFired;
    /**
     * Shared working matrix. The tile loops store the current column+1 and row+1 in it, and the
     * position queries write their result into it and return it, so a caller must read or copy a
     * result before the next such call.
     */
    public static Matrix scratchPoint = new Matrix();
    
    /**
     * Built by loadMap, and null before that and after resetState. Apart from the two
     * tile-clearing methods, the methods here expect it to be set.
     */
    public GridMap tileGrid;
    /**
     * Per-tile attribute codes in row-major order with width tileGrid.getCols()-2, taken from the
     * .atr table's xs array. Each object kind reads the code differently; for example, 50 and 60
     * mark spawn and barrier tiles, and values over 100 encode room*100+door on door tiles.
     */
    private short[] attributeGrid;
    /**
     * Per-tile object ids in the same layout, taken from the .atr table's ys array. The range of
     * an id picks its handling: 1–200 are door ids, the 2000s are decor, the 3000s are items,
     * thorns and rocks, and the 4000s are NPCs.
     */
    private short[] objectGrid;
    /**
     * Edge code for each door id, written by buildEntities and read by getSpawnPosition. It is
     * reallocated with 201 zeroed slots on every buildEntities call.
     */
    private short[] spawnSide;
    /**
     * Attribute of the last door tile whose timeline setupRoom started. The value -100 stands both
     * for attribute 0 and for no such tile yet.
     */
    private int lastAttribute = -100;
    /**
     * When true, a reload (loadMap with first set to false) also strips the item tiles; a first
     * load clears this flag.
     */
    private boolean hideItems;
    /**
     * Parallel lists built by setupRoom from attribute-50 door tiles: entry k holds the object id,
     * pixel x and pixel y as whole numbers. spawnTypes is null when the window has no such tile,
     * and spawnXs and spawnYs are replaced only when one is found.
     */
    public IntList spawnTypes;
    public IntList spawnXs;
    public IntList spawnYs;
    
    public void reset()
    {
        // The superclass reset runs first; then this class drops its grid and arrays and returns
        // the static window state to its first-visit values.
        super.reset();
        resetState();
    }
    
    public void resetState()
    {
        // The grid is released before its reference is dropped. Every array derived from it is
        // dropped as well, so loadMap must run again before the grid-based methods are used.
        if (tileGrid != null)
        {
            tileGrid.release();
            tileGrid = null;
        }
        objectGrid = null;
        attributeGrid = null;
        spawnTypes = null;
        spawnXs = null;
        spawnYs = null;
        firstVisit = true;
        reachedEnd = false;
        triggerFired = false;
        scrollOffset = 0;
        visibleEnd = 0;
    }


    public LevelData(String path, int state)
    {
        super(path, 5, 5, state);
    }
    
    public void loadMap(FrameTable tilemap, boolean first)
    {
        TileLayer layer;
        String[] names;
        if (tilemap==null)
            System.out.println("tilemap=null!!!");
        // Only the first name that starts with "p" is used, because the loop breaks after building
        // from it. If no name matches, tileGrid and both arrays keep their earlier values.
        names = tilemap.getNames();
        for (int i=0, count=names.length; i<count; i++)
        {
            if (names[i].startsWith("p"))
            {
                // Both arrays are nulled before loading, so a failed .atr read leaves them null
                // instead of holding the previous map's data.
                attributeGrid = null;
                objectGrid = null;
                try
                {
                    // The attribute file uses the layer's name with ".atr" appended. Its xs array
                    // becomes the attribute grid and its ys array the object grid.
                    OffsetTable attributes = OffsetTable.load(names[i] + ".atr");
                    attributeGrid = attributes.xs;
                    objectGrid = attributes.ys;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                layer = null;
                try
                {
                    layer = TileLayer.load(names[i], null);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                tileGrid = new GridMap(layer, 4, 30);
                tileGrid.getTransform().setPosition(0, 0, Integer.MAX_VALUE);
                tileGrid.fillBorders(2);
                break;
            }
        }
        // On a reload, NPC tiles (objects 4000–4999) are always zeroed so that buildEntities does
        // not place them again. Item tiles are zeroed as well only after setHideItems(true); a
        // first load resets that flag instead.
        if (first == false)
        {
            clearSpawnTiles();
            if (hideItems)
            {
                clearItemTiles();
            }
        }
        else
        {
            hideItems = false; // start with items showing
        }
    }
    
    public void clearItemTiles()
    {
        int width, height;
        int r, c;

        // Without a grid the array width is unknown, so nothing is touched.
        if (tileGrid == null)
        {
            return;
        }
        height = tileGrid.getRows()-2;
        width = tileGrid.getCols()-2;
        for (r=0; r<height; r++)
        {
            for (c=0; c<width; c++)
            {
                // Object 3001 tiles, which buildEntities turns into item boxes, get both their
                // object and attribute zeroed. With 12 grid columns the width is 10, so cell (2,
                // 3) is index 23.
                if (objectGrid[r*width+c] == 3001)
                {
                    objectGrid[r*width+c] = 0;
                    attributeGrid[r*width+c] = 0;
                }
            }
        }
    }
    
    public void setHideItems(boolean hidden)
    {
        hideItems = hidden;
    }
    
    public void clearSpawnTiles()
    {
        int width, height;
        int r, c;

        if (tileGrid == null)
        {
            return;
        }
        height = tileGrid.getRows()-2;
        width = tileGrid.getCols()-2;
        for (r=0; r<height; r++)
        {
            for (c=0; c<width; c++)
            {
                // The whole 4000–4999 range, which buildEntities treats as NPCs, is zeroed in both
                // grids.
                if (objectGrid[r*width+c] >= 4000 && objectGrid[r*width+c] < 5000)
                {
                    objectGrid[r*width+c] = 0;
                    attributeGrid[r*width+c] = 0;
                }
            }
        }        
    }

    /**
     * r and c are zero-based interior coordinates, so they address tile (r+1, c+1) on tileGrid.
     * The caller must keep c below getCols()-2 and r below getRows()-2.
     */
    public void setAttribute(int r, int c, short val)
    {
        int width;

        width = tileGrid.getCols()-2;
        attributeGrid[r*width+c] = val;
    }
    
    /**
     * Uses the same indexing as setAttribute and writes the object grid.
     */
    public void setObject(int r, int c, short val)
    {
        int width;

        width = tileGrid.getCols()-2;
        objectGrid[r*width+c] = val;
    }
    
    /**
     * Reads a table and skips its row 0, whose first value buildEntities reads as the trap type.
     * Each data row yields one result row: slot 0 is column 1, followed by up to limit codes from
     * column 4 on, each equal to id*100+value with id taken from column 0. Reading stops at the
     * first -1 and unused slots stay 0. For example, data row {7, 3, a, b, 12, 5, -1} gives {3,
     * 712, 705, 0, ...}. A missing table gives null.
     */
    private int[][] loadSpawnRows(String table, int limit)
    {
        int[][] data;
        int[][] result;
        int rows, cols;
        int rowIndex, id;
        
        data = GameResources.getIntTable(table);
        if (data != null)
        {
            rows = data.length-1;
            result = new int[rows][limit+1];
            for (rowIndex=0; rowIndex<rows; rowIndex++)
            {
                id = data[rowIndex+1][0];
                result[rowIndex][0] = data[rowIndex+1][1];
                for (cols=0; cols<limit; cols++)
                {
                    // Columns are read until a -1 appears or limit codes have been taken, so each
                    // data row needs either a -1 after its codes or at least 4+limit columns.
                    if (data[rowIndex+1][4+cols] == -1)
                    {
                        break;
                    }
                    result[rowIndex][cols+1] = id*100+data[rowIndex+1][4+cols];
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Packs columns 2 and 3 of each data row, skipping row 0, into one flat array of pairs. For
     * example, data rows {.., .., 5, 9} and {.., .., 6, 2} give {5, 9, 6, 2}. A missing table
     * gives null.
     */
    private int[] loadSpawnPositions(String table)
    {
        int[][] data;
        int[] result;
        int rows;
        int rowIndex;
        
        data = GameResources.getIntTable(table);
        if (data != null)
        {
            rows = data.length-1;
            result = new int[rows<<1];
            for (rowIndex=0; rowIndex<rows; rowIndex++)
            {
                result[rowIndex<<1] = data[rowIndex+1][2];
                result[(rowIndex<<1)+1] = data[rowIndex+1][3];
            }
            return result;
        }
        
        return null;
    }
    
    /**
     * Builds scene objects for the tiles of the current column window, so setupRoom must have set
     * scrollOffset and visibleEnd first. root must hold _MAP, with _MAPSTATIC and _MAPITEM
     * children, and an _NPC child.
     */
    public void buildEntities(Element root, Actor player)
    {
        Scene3 mapScene;
        Element mapStatic;
        Element mapItems;
        Element npcLayer;
        IntList types;
        Actor actor;
        SpawnController enemyMgr;
        int[][] spawnRows;
        int[][] spawnScript;
        int[] rowData;
        int[] spawnCount;
        int[] enemyTypes;
        String tableName;
        int rows, cols, items, npcs, cost, lane;
        int x, y;
        int id, trapType;
        int i, j;
        Node cell;
        Matrix tmpPoint;
        short attribute;
        short object;
        SpriteData table;
        ThornStage thorns;
        RockManager rocks;
        
        mapScene = root.getChildByName("_MAP");
        mapStatic = mapScene.getChildByName("_MAPSTATIC");
        mapItems = mapScene.getChildByName("_MAPITEM");
        npcLayer = root.getChildByName("_NPC");
        npcs = 0;
        lane = 0;
        thorns = null;
        rocks = null;
        // Add any level-based spawn object
        tableName = "TRAP_STAGE_" + this.getId() + "_ROOM_" + this.getState();
        spawnRows = GameResources.getIntTable(tableName);
        if (spawnRows != null)
        {
            // The value at [0][0] picks at most one trap kind per room: 1000 is rocks, with up to
            // 10 codes per script row, and 2000 is thorns, with up to 20. Any other value creates
            // no trap and leaves rocks and thorns null, so the 3002–3005 tiles below spawn
            // nothing.
            trapType = spawnRows[0][0];
            spawnScript = null;
            switch (trapType)
            {
            case 1000: // Rocks
                spawnScript = loadSpawnRows(tableName, 10);
                break;
            case 2000:
                spawnScript = loadSpawnRows(tableName, 20);
                break;
            }
            // Positions are loaded for every trap table but are handed only to the rocks or thorns
            // object created below.
            rowData = loadSpawnPositions(tableName);
            switch (trapType)
            {
            case 1000: // Rocks
                rocks = new RockManager(40, player, mapItems);
                // Rocks range from 36 units left of the origin up to the grid's vertex span, both
                // in fixed point. Spawning is paused, and the script and row pairs come from this
                // room's trap table.
                rocks.setXRange(-FixedMath.toFixed(36), FixedMath.toFixed(tileGrid.getVertexSpan()));
                mapItems.addChild(rocks);
                RockManager.pauseSpawning();
                rocks.setSpawnScript(spawnScript);
                rocks.setRowParams(rowData);
                break;
            case 2000: // Thorns
                // Thorns receive the script and the row pairs through the constructor rather than
                // through setters.
                thorns = new ThornStage(40, player, mapItems, spawnScript, rowData);
                mapItems.addChild(thorns);
                break;
            }
        }
        lane = 0;
        // Walk the visible columns and create the objects placed in the map
        rows = tileGrid.getRows()-2;
        cols = tileGrid.getCols()-2;
        // spawnCount and spawnSide have a slot for each door id, 1 to 200, and are indexed directly
        // by the object id.
        spawnCount = new int[201];
        spawnSide = new short[201];
        // Holds the distinct NPC ids counted toward the cap below, in first-seen order; they are
        // later passed to the enemy spawn manager.
        types = new IntList();
        for (i=0; i<rows; i++)
        {
            for (j=scrollOffset; j<visibleEnd; j++)
            {
                // Stores column first, then row, each plus one for the border ring. The decor,
                // item and NPC branches below place their objects at this tile.
                scratchPoint.setPosition(j+1,i+1);
                attribute = attributeGrid[i*cols+j];
                object = objectGrid[i*cols+j];
                if (object >= 1 && object <= 200)
                {
                    // Only door tiles that carry a link (attribute over 100) are counted, and only
                    // the second tile with a given id gets a node and an edge code; the first and
                    // any later ones are skipped. Attribute 1203 decodes to x 3 and y 12, and a 99
                    // in either part skips the tile.
                    if (attribute > 100)
                    {
                        spawnCount[object]++;
                        if (spawnCount[object] == 2)
                        {
                            x = attribute%100;
                            y = (attribute/100)%100;
                            if (x != 99 && y != 99)
                            {
                                cell = new EmptyNode();
                                cell.setTicking(true);
                                // Edges are tested in the order left column, top row, right
                                // column, bottom row, so a corner tile takes the first match, and
                                // a tile on no edge keeps code 0. Left and top place the node two
                                // tiles in on the edge's axis and index+1 tiles along the other
                                // axis; right uses j tiles plus 36 units, and bottom uses i tiles.
                                if (j == 0)
                                {
                                    spawnSide[object] = 3000;
                                    cell.getTransform().setPosition(FixedMath.toFixed(tileGrid.getTileSize()<<1),0,FixedMath.mulFixed(FixedMath.toFixed(tileGrid.getTileSize()), FixedMath.toFixed(i+1)));
                                }
                                else if (i == 0)
                                {
                                    spawnSide[object] = 1000;
                                    cell.getTransform().setPosition(FixedMath.mulFixed(FixedMath.toFixed(tileGrid.getTileSize()), FixedMath.toFixed(j+1)),0,FixedMath.toFixed(tileGrid.getTileSize()<<1));
                                }
                                else if (tileGrid.getCols()-2 == j+1)
                                {
                                    spawnSide[object] = 4000;
                                    cell.getTransform().setPosition(FixedMath.mulFixed(FixedMath.toFixed(tileGrid.getTileSize()), FixedMath.toFixed(j))+FixedMath.toFixed(36),0,FixedMath.mulFixed(FixedMath.toFixed(tileGrid.getTileSize()), FixedMath.toFixed(i+1)));
                                }
                                else if (tileGrid.getRows()-2 == i+1)
                                {
                                    spawnSide[object] = 2000;
                                    cell.getTransform().setPosition(FixedMath.mulFixed(FixedMath.toFixed(tileGrid.getTileSize()), FixedMath.toFixed(j+1)),0,FixedMath.mulFixed(FixedMath.toFixed(tileGrid.getTileSize()), FixedMath.toFixed(i)));
                                }
                                cell.setEnabled(false);
                            }
                        }
                    }
                }
                else if (object >= 2000 && object < 3000)
                {
                    // Map extra
                    // Cells
                    if (this.getId() == 4 && object >= 2031 && object <= 2042)
                    {
                        // On stage 4, objects 2031 to 2042 are pinned to grid column 1 whatever
                        // column they sit in. The setPosition at the top of the loop restores
                        // scratchPoint on the next tile.
                        scratchPoint.setPosition(1,i+1);
                    }
                    cell = new EmptyNode();
                    tileGrid.toPixelFromTile(scratchPoint, cell.getTransform());
                    // After the tile is converted to pixels, x moves left by the raw column index
                    // j, one unit per column.
                    cell.getTransform().x -= j;
                    // The cases differ only in the tile map and the index passed to FrameSequence:
                    // 2011–2020 use map 67 with indices 0–9, 2021–2030 use map 68 with 0–9,
                    // 2031–2042 use map 69 with 0–11, and 2043–2048 use map 70 with 0–5. Any other
                    // 2000s id builds a node that gets no visual and is not added to the scene.
                    switch (object)
                    {
                    case 2011: 
                        table = GameResources.getTileMap(67);
                        cell.setVisual(new FrameSequence(table, 0, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2012:
                        table = GameResources.getTileMap(67);
                        cell.setVisual(new FrameSequence(table, 1, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2013:
                        table = GameResources.getTileMap(67);
                        cell.setVisual(new FrameSequence(table, 2, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2014: 
                        table = GameResources.getTileMap(67);
                        cell.setVisual(new FrameSequence(table, 3, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2015: 
                        table = GameResources.getTileMap(67);
                        cell.setVisual(new FrameSequence(table, 4, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2016: 
                        table = GameResources.getTileMap(67);
                        cell.setVisual(new FrameSequence(table, 5, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2017: 
                        table = GameResources.getTileMap(67);
                        cell.setVisual(new FrameSequence(table, 6, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2018: 
                        table = GameResources.getTileMap(67);
                        cell.setVisual(new FrameSequence(table, 7, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2019: 
                        table = GameResources.getTileMap(67);
                        cell.setVisual(new FrameSequence(table, 8, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2020: 
                        table = GameResources.getTileMap(67);
                        cell.setVisual(new FrameSequence(table, 9, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2021: 
                        table = GameResources.getTileMap(68);
                        cell.setVisual(new FrameSequence(table, 0, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2022:
                        table = GameResources.getTileMap(68);
                        cell.setVisual(new FrameSequence(table, 1, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2023:
                        table = GameResources.getTileMap(68);
                        cell.setVisual(new FrameSequence(table, 2, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2024:
                        table = GameResources.getTileMap(68);
                        cell.setVisual(new FrameSequence(table, 3, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2025:
                        table = GameResources.getTileMap(68);
                        cell.setVisual(new FrameSequence(table, 4, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2026: 
                        table = GameResources.getTileMap(68);
                        cell.setVisual(new FrameSequence(table, 5, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2027: 
                        table = GameResources.getTileMap(68);
                        cell.setVisual(new FrameSequence(table, 6, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2028: 
                        table = GameResources.getTileMap(68);
                        cell.setVisual(new FrameSequence(table, 7, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2029:
                        table = GameResources.getTileMap(68);
                        cell.setVisual(new FrameSequence(table, 8, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2030: 
                        table = GameResources.getTileMap(68);
                        cell.setVisual(new FrameSequence(table, 9, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2031:
                        table = GameResources.getTileMap(69);
                        cell.setVisual(new FrameSequence(table, 0, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2032: 
                        table = GameResources.getTileMap(69);
                        cell.setVisual(new FrameSequence(table, 1, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2033: 
                        table = GameResources.getTileMap(69);
                        cell.setVisual(new FrameSequence(table, 2, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2034: 
                        table = GameResources.getTileMap(69);
                        cell.setVisual(new FrameSequence(table, 3, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2035: 
                        table = GameResources.getTileMap(69);
                        cell.setVisual(new FrameSequence(table, 4, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2036: 
                        table = GameResources.getTileMap(69);
                        cell.setVisual(new FrameSequence(table, 5, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2037:
                        table = GameResources.getTileMap(69);
                        cell.setVisual(new FrameSequence(table, 6, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2038: 
                        table = GameResources.getTileMap(69);
                        cell.setVisual(new FrameSequence(table, 7, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2039:
                        table = GameResources.getTileMap(69);
                        cell.setVisual(new FrameSequence(table, 8, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2040: 
                        table = GameResources.getTileMap(69);
                        cell.setVisual(new FrameSequence(table, 9, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2041: 
                        table = GameResources.getTileMap(69);
                        cell.setVisual(new FrameSequence(table, 10, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2042: 
                        table = GameResources.getTileMap(69);
                        cell.setVisual(new FrameSequence(table, 11, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2043:
                        table = GameResources.getTileMap(70);
                        cell.setVisual(new FrameSequence(table, 0, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2044:
                        table = GameResources.getTileMap(70);
                        cell.setVisual(new FrameSequence(table, 1, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2045: 
                        table = GameResources.getTileMap(70);
                        cell.setVisual(new FrameSequence(table, 2, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2046: 
                        table = GameResources.getTileMap(70);
                        cell.setVisual(new FrameSequence(table, 3, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2047:
                        table = GameResources.getTileMap(70);
                        cell.setVisual(new FrameSequence(table, 4, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    case 2048: 
                        table = GameResources.getTileMap(70);
                        cell.setVisual(new FrameSequence(table, 5, 1, false));
                        cell.setTicking(true);
                        mapStatic.addChild(cell);
                        cell.setEnabled(true);
                        break;
                    }
                }
                else if (object >= 3000 && object < 4000)
                {
                    // Special objects
                    cell = new Actor();
                    tileGrid.toPixelFromTile(scratchPoint, cell.getTransform());
                    // tmpPoint receives its own copy of the tile's pixel position, and the cases
                    // below take their coordinates from it.
                    tmpPoint = new Matrix();
                    tileGrid.toPixelFromTile(scratchPoint, tmpPoint);
                    x = 0;
                    y = 0;
                    switch (object)
                    {
                    case 3001: // Items
                        // The box index is attribute minus one, so attribute 0 passes -1. Pixel x
                        // goes to the first axis and pixel y plus one tile to the third.
                        ItemDropper.getInstance().spawnBox(tmpPoint.x, 0, tmpPoint.y+FixedMath.toFixed(tileGrid.getTileSize()), attribute-1, player, true);
                        break;
                    case 3002: // Thorns
                        // The attribute splits into cost (its last two digits) and lane (the
                        // rest). For non-negative values, lane*100+cost gives back the attribute:
                        // 1203 becomes lane 12, cost 3 and code 1203. thorns is non-null only when
                        // the trap table's type is 2000.
                        cost = attribute%100;
                        lane = attribute/100;
                        if (thorns != null)
                        {
                            thorns.spawnThorn(lane*100+cost,tmpPoint.x, tmpPoint.y);
                        }
                        break;
                    case 3003: // Rocks LR
                        cost = attribute%100;
                        lane = attribute/100;
                        // Rocks are only added when this room's trap table was type 1000.
                        // Otherwise rocks stays null and these tiles spawn nothing.
                        if (rocks != null)
                        {
                            // Rocks in this case start 72 units left of the tile and 18 units
                            // further along the third axis. The second argument is 200 here, 300
                            // for the opposite direction and 100 for the falling case.
                            rocks.addRock(lane*100+cost, 200, tmpPoint.x-FixedMath.toFixed(72), 0, tmpPoint.y+FixedMath.toFixed(18));
                        }
                        break;
                    case 3004: // Rocks RL
                        cost = attribute%100;
                        lane = attribute/100;
                        if (rocks != null)
                        {
                            rocks.addRock(lane*100+cost, 300, tmpPoint.x+FixedMath.toFixed(72), 0, tmpPoint.y+FixedMath.toFixed(18));
                        }
                        break;
                    case 3005: // Rocks Down
                        cost = attribute%100;
                        lane = attribute/100;
                        if (rocks != null)
                        {
                            // This case starts at -400 on the second axis, at the tile's own x and
                            // third-axis position, without the 18-unit shift used by the sideways
                            // cases.
                            rocks.addRock(lane*100+cost, 100, tmpPoint.x, -FixedMath.toFixed(400), tmpPoint.y);
                        }
                        break;
                    }
                }
                else if (object >= 4000 && object < 5000)
                {
                    // NPCs
                    id = object-4001;
                    actor = null;
                    // Object 4001 becomes NPC id 0. Objects 4001 through 4013, or through 4019
                    // when the engine's current room has id 5, count toward a cap of ten per call,
                    // and each distinct id is added once to types. Once the cap is reached, such
                    // tiles create no actor.
                    if (object > 4000 && object < (GameManager.getInstance().getEngine().getRooms().getCurrent().getId() != 5 ? 4014 : 4020))
                    {
                        if (npcs<10)
                        {
                            items = 0;
                            // A linear search for id in types, with items reused as a found flag
                            // and lane as the index.
                            for (lane=0;lane<types.size();lane++)
                            {
                                if (id == types.get(lane))
                                {
                                    items = 1;
                                    break;
                                }
                            }
                            if (items == 0)
                            {
                                types.add(id);
                            }
                            npcs++;
                            actor = Actor.create(id, new NpcBrain(id));
                            actor.setTarget(player);
                            tileGrid.toPixelFromTile(scratchPoint, actor.getTransform());
                            // The pixel row moves to depth z on the transform and each axis is
                            // shifted by 18 units.
                            actor.getTransform().setPosition(actor.getTransform().x+FixedMath.toFixed(18),0,actor.getTransform().y+FixedMath.toFixed(18));
                            // Stage 4 NPCs face 1 and all others face -1, which is the reverse of
                            // the facing placeActor sets.
                            if (this.getId() == 4)
                            {
                                actor.setFacing(1);
                            }
                            else
                            {
                                actor.setFacing(-1);
                            }
                            actor.setActive(true);
                            npcLayer.addChild(actor);
                            actor.setEnabled(true);
                        }
                    }
                    else
                    {
                        // Ids outside the capped range, including 4000 itself, always create an
                        // actor without counting toward the cap and without entering types.
                        actor = Actor.create(id, new NpcBrain(id));
                        actor.setTarget(player);
                        tileGrid.toPixelFromTile(scratchPoint, actor.getTransform());
                        actor.getTransform().setPosition(actor.getTransform().x+FixedMath.toFixed(18),0,actor.getTransform().y+FixedMath.toFixed(18));
                        if (this.getId() == 4)
                        {
                            actor.setFacing(1);
                        }
                        else
                        {
                            actor.setFacing(-1);
                        }
                        actor.setActive(true);
                        npcLayer.addChild(actor);
                        actor.setEnabled(true);
                    }
                    // The attribute packs an action in its last two digits and a value in the
                    // rest. For example, 502 gives action 2 and value 5: it writes cost -5 at the
                    // tile, sets action 2 and raises triggerFired. Action 1 does the same without
                    // the trigger, and other actions write no cost.
                    if (attribute != 0)
                    {
                        x = attribute%100;
                        y = attribute/100;
                        cost = y;
                        switch (x)
                        {
                        case 1:
                            tileGrid.setCost(i+1, j+1, -y);
                            actor.setAction(1);
                            break;
                        case 2:
                            tileGrid.setCost(i+1, j+1, -y);
                            actor.setAction(2);
                            triggerFired = true;
                            break;
                        }
                        // The bonus follows the value whatever the action is, so attribute 500
                        // sets bonus 5 while changing neither cost nor action.
                        if (cost != 0) player.bonus = cost;
                    }
                }
            }
        }
        enemyMgr = null;
        // The NPC table has one row per room, indexed by getState()-1. A -1 in column 2 means no
        // manager; otherwise columns 0 and 1 go to setSpawnPlan with the id array between them.
        // Nothing happens when the table is missing or the NPC layer has no children.
        tableName = "NPC_STAGE_" + this.getId();
        spawnRows = GameResources.getIntTable(tableName);
        if (spawnRows != null && npcLayer.getChildCount() != 0)
        {
            if (spawnRows[this.getState()-1][2] != -1)
            {
                enemyMgr = null;
                // Any previous manager is finished, released and removed by name first. That
                // lookup and removal go through the engine's scene root, while the new manager is
                // added under root's _MAPITEM; the two refer to the same node only when root is
                // that scene root.
                if ((enemyMgr=this.getEnemyManager()) != null)
                {
                    enemyMgr.finishSpawning();
                    enemyMgr.release();
                    GameManager.getInstance().getEngine().sceneRoot.getChildByName("_MAP").getChildByName("_MAPITEM").removeChildByName("ENEMY_MANAGER");
                }
                enemyMgr = new SpawnController("ENEMY_MANAGER", npcLayer, player, this);
                // The new manager starts paused; setSpawning(true) resumes it.
                enemyMgr.pause();
                mapItems.addChild(enemyMgr);
                // types is copied into a plain int array, keeping first-seen order.
                enemyTypes = new int[types.size()];
                for (lane=0;lane<enemyTypes.length;lane++)
                {
                    enemyTypes[lane] = types.get(lane);
                }
                enemyMgr.setSpawnPlan(spawnRows[this.getState()-1][0], enemyTypes, spawnRows[this.getState()-1][1]);
            }
        }
    }
    
    /**
     * Runs super.tick(), then moves to the next column window and writes path costs, spawn entries
     * and timeline points for it. It must run before buildEntities, which uses the same window.
     * After the first call, each call moves the window one barrier further along.
     */
    public void setupRoom()
    {
        int width, height;
        int r, c;
        int pointIndex;
        int exitDoor, exitRoom;
        short attribute, objectId;
        Matrix pixel;

        super.tick();
        height = tileGrid.getRows()-2;
        width = tileGrid.getCols()-2;
        pointIndex = 0;
        // Find the visible column range, bounded by columns with attribute 60
        if (this.getId() == 4)
        {
            // Stage 4 walks leftward. With width 30 and barrier columns 9 and 19, the first call
            // finds 19 and gives window [19, 30). The next call sets visibleEnd to 19, finds 9 and
            // gives [9, 19). The third finds no barrier, so the window is [0, 9) and reachedEnd is
            // set.
            if (firstVisit)
            {
                // Only the first visit resets the camera's lower bound and marks the player as
                // noticed; every later call clears that flag.
                MapCameraController.lowerBound = 0;
                scrollOffset = 0;
                visibleEnd = width;
                firstVisit = false;
                NpcBrain.playerNoticed = true;
            }
            else
            {
                visibleEnd = scrollOffset;
                scrollOffset = 0;
                NpcBrain.playerNoticed = false;
            }
            for (r=0; r<height; r++)
            {
                for (c=0; c<visibleEnd; c++)
                {
                    scratchPoint.setPosition(c+1, r+1);
                    // Because scrollOffset starts at 0, the test c > scrollOffset keeps the
                    // largest barrier column above 0 across all rows. A barrier in column 0 is
                    // therefore never chosen.
                    if (attributeGrid[r*width+c] == 60 && c > scrollOffset)
                    {
                        scrollOffset = c;
                    }
                }
            }
            if (scrollOffset == 0)
            {
                reachedEnd = true;
            }
        }
        else
        {
            // Other stages walk rightward, and each window includes its closing barrier. With
            // width 30 and barriers 9 and 19, the calls give [0, 10), then [10, 20), then [20, 30)
            // with reachedEnd set.
            if (firstVisit)
            {
                MapCameraController.lowerBound = 0;
                scrollOffset = 0;
                visibleEnd = width;
                firstVisit = false;
                NpcBrain.playerNoticed = true;
            }
            else
            {
                scrollOffset = visibleEnd;
                visibleEnd = width;
                NpcBrain.playerNoticed = false;
            }
            for (r=0; r<height; r++)
            {
                for (c=scrollOffset; c<width; c++)
                {
                    scratchPoint.setPosition(c+1, r+1);
                    // The test c+1 < visibleEnd keeps the smallest barrier column found in any
                    // row, plus one.
                    if (attributeGrid[r*width+c] == 60 && c+1 < visibleEnd)
                    {
                        visibleEnd = c+1;
                    }
                }
            }
            // A barrier in the last column also leaves visibleEnd equal to width, so that window
            // counts as the end too.
            if (visibleEnd == width)
            {
                reachedEnd = true;
            }
        }
        // Cleared on every call, so spawnTypes lists only this window's attribute-50 tiles.
        spawnTypes = null;
        for (r=0; r<height; r++)
        {
            for (c=scrollOffset; c<visibleEnd; c++)
            {
                scratchPoint.setPosition(c+1, r+1);
                attribute = attributeGrid[r*width+c];
                objectId = objectGrid[r*width+c];
                // Empty tiles, decor ids 2001–2009 and object 2010 with attribute 1 or 2 take
                // their attribute directly as cost. Every other tile takes a cost chosen below,
                // and a tile that no case matches keeps the cost the grid already had.
                if (objectId != 0 && objectId != 2001 && objectId != 2002 && objectId != 2003 && objectId != 2004
                        && objectId != 2005 && objectId != 2006 && objectId != 2007 && objectId != 2008
                        && objectId != 2009 && (objectId != 2010 || (attribute != 1 && attribute != 2)))
                {
                    if (objectId >= 1 && objectId <= 200)
                    {
                        if (attribute < 100)
                        {
                            // Attribute 50 adds a spawn entry and costs 50, and attribute 60 costs
                            // 60. Any other attribute below 100 costs 9999 and, unless that
                            // object's timeline is done, becomes the next numbered point and
                            // starts its timeline.
                            if (attribute == 50)
                            {
                                if (spawnTypes == null)
                                {
                                    spawnTypes = new IntList();
                                    spawnXs = new IntList();
                                    spawnYs = new IntList();
                                }
                                pixel = new Matrix();
                                tileGrid.toPixel(c+1, r+1, pixel);
                                spawnTypes.add(objectId);
                                // Pixel x goes into spawnXs and pixel y (the row) into spawnYs,
                                // as when placing actors.
                                spawnXs.add(FixedMath.toInt(pixel.x));
                                spawnYs.add(FixedMath.toInt(pixel.y));
                                tileGrid.setCost(r+1, c+1, 50);
                            }
                            else if (attribute == 60)
                            {
                                tileGrid.setCost(r+1, c+1, 60);
                            }
                            else
                            {
                                tileGrid.setCost(r+1, c+1, 9999);
                                // pointIndex counts every point registered in this call, so pair
                                // and entry slots are numbered from 0 in row-major scan order
                                // within the window.
                                if (!super.isTimelineDone(objectId))
                                {
                                    if (attribute == 0)
                                    {
                                        lastAttribute = -100;
                                    }
                                    else
                                    {
                                        lastAttribute = attribute;
                                    }
                                    super.setPair(pointIndex, r+1, c+1);
                                    super.startTimeline(objectId);
                                    pointIndex++;
                                }
                            }
                        }
                        else
                        {
                            // A linked door tile gets a negative cost that holds both its id and
                            // its link: object 3 with attribute 1203 gives -31203. Attribute
                            // exactly 100 also lands here and decodes to room 1, door 0.
                            tileGrid.setCost(r+1, c+1, -(objectId*10000+attribute));
                            if (!super.isTimelineDone(objectId))
                            {
                                // Attribute 1203 links to room 12, door 3. 99/99 becomes room 0,
                                // door 0.
                                exitDoor = attribute%100;
                                exitRoom = attribute/100;
                                if (exitDoor == 99 && exitRoom == 99)
                                {
                                    super.setEntry(pointIndex, r+1, c+1, 0, 0);
                                }
                                else
                                {
                                    super.setEntry(pointIndex, r+1, c+1, exitRoom, exitDoor);
                                }
                                super.startTimeline(objectId);
                                pointIndex++;
                            }
                        }
                    }
                    else if (objectId >= 4000 && objectId < 5000 && attribute != 0)
                    {
                        // NPC tiles whose attribute ends in 1 or 2 get cost 10001 or 10002
                        // whatever the value digits are. buildEntities writes -value to the same
                        // tile, so whichever of the two runs later decides the cost.
                        switch (attribute%100)
                        {
                        case 1:
                            tileGrid.setCost(r+1, c+1, 10001);
                            break;
                        case 2:
                            tileGrid.setCost(r+1, c+1, 10002);
                            break;
                        }
                    }
                }
                else
                {
                    tileGrid.setCost(r+1, c+1, attribute);
                }
            }
        }
    }
    
    /**
     * Returns true when no ENEMY_MANAGER node exists under the engine scene's _MAP/_MAPITEM, so a
     * room that never got a manager counts as cleared. Otherwise it returns whatever the manager
     * reports through isFinished.
     */
    public boolean allEnemiesDefeated()
    {
        Element map;
        Element items;
        Element enemies;

        map = GameManager.getInstance().getEngine().sceneRoot.getChildByName("_MAP");
        items = map.getChildByName("_MAPITEM");
        enemies = items.getChildByName("ENEMY_MANAGER");
        if (enemies == null)
        {
            return true;
        }
        else
        {
            return ((SpawnController)enemies).isFinished();
        }
    }

    /**
     * Uses the same name lookup as allEnemiesDefeated. The cast expects the node stored under that
     * name to be the SpawnController that buildEntities adds.
     */
    public SpawnController getEnemyManager()
    {
        Element map;
        Element items;
        Element enemies;

        map = GameManager.getInstance().getEngine().sceneRoot.getChildByName("_MAP");
        items = map.getChildByName("_MAPITEM");
        if ((enemies = items.getChildByName("ENEMY_MANAGER")) != null)
        {
            return (SpawnController)enemies;
        }
        else
        {
            return null;
        }
    }

    /**
     * Starts or stops the room's enemy manager; a room without one is left alone.
     */
    public void setSpawning(boolean running)
    {
        SpawnController enemies;

        enemies = getEnemyManager();
        if (enemies != null)
        {
            if (running)
            {
                enemies.resume();
            }
            else
            {
                enemies.pause();
            }
        }
    }
    
    public GridMap getTileGrid()
    {
        return tileGrid;
    }

    /**
     * Passes root to the grid's addActor, so loadMap must already have built the grid.
     */
    public void attachGrid(Element root)
    {
        tileGrid.addActor(root);
    }
    
    /**
     * Places actor on the pixel position of registered point offset from StageData, facing -1 on
     * stage 4 and 1 on other stages. The point's two values were already shifted by one for the
     * border when setupRoom stored them, and they go to toPixel in stored order.
     */
    public void placeActor(Actor actor, int offset)
    {
        Matrix point;
        int x, y;

        point = super.getPoint(offset);
        x = point.x;
        y = point.y;
        if (this.getId() == 4)
        {
            actor.setFacing(-1);
        }
        else
        {
            actor.setFacing(1);
        }
        tileGrid.toPixel(x, y, actor.getTransform());
    }
    
    /**
     * Gives cost 1 to every linked door tile (object 1 with attribute over 100) across the whole
     * map rather than just the window. This replaces the negative link cost that setupRoom wrote,
     * for example -11203 for attribute 1203.
     */
    public void applyDoorStates()
    {
        int width, height;
        int r, c;
        int attributes, objectId;

        height = tileGrid.getRows()-2;
        width = tileGrid.getCols()-2;
        attributes = 0;
        for (r=0; r<height; r++)
        {
            for (c=0; c<width; c++)
            {
                attributes = attributeGrid[r*width+c];
                objectId = objectGrid[r*width+c];
                if (attributes > 100 && objectId == 1)
                {
                    if (this.getId() == 4)
                    {
                        tileGrid.setCost(r+1,c+1,1);
                    }
                    else
                    {
                        tileGrid.setCost(r+1,c+1,1);
                    }
                }
            }
        }
        
    }
    
    /**
     * Opens the barrier column that closed off the previous window by setting its cost to 0. When
     * that barrier tile is object 1, the tile two columns further out gets cost 1.
     */
    public void updateFloorTiles()
    {
        int width, height;
        int r, c;

        height = tileGrid.getRows()-2;
        width = tileGrid.getCols()-2;
        // Reopen the boundary column of attribute 60 next to the visible range
        for (r=0; r<height; r++)
        {
            if (this.getId() == 4)
            {
                // visibleEnd is stage 4's previous scrollOffset, so this is the boundary just
                // right of the window; on the first window it is the width, and none lies there.
                if (visibleEnd+1 < width)
                {
                    if (attributeGrid[(r)*(width)+visibleEnd] == 60)
                    {
                        tileGrid.setCost(r+1,visibleEnd+1,0);
                        if (objectGrid[(r)*(width)+visibleEnd] == 1)
                        {
                            tileGrid.setCost(r+1,visibleEnd+3,1);
                        }
                    }
                }
            }
            else
            {
                // On other stages scrollOffset is the previous visibleEnd, so interior column
                // scrollOffset-1, which is grid column scrollOffset, is the previous window's
                // closing barrier. Nothing is opened on the first window, where scrollOffset is 0.
                if (scrollOffset != 0)
                {
                    if (attributeGrid[(r)*(width)+scrollOffset-1] == 60)
                    {
                        tileGrid.setCost(r+1,scrollOffset,0);
                        if (objectGrid[(r)*(width)+scrollOffset-1] == 1)
                        {
                            tileGrid.setCost(r+1,scrollOffset-2,1);
                        }
                    }
                }
            }
            
        }
    }
    
    /**
     * Starts from registered point offset and steps along the tiles from its edge while their cost
     * is non-zero, moving scratchPoint at each step, then returns scratchPoint. x is compared with
     * the column bounds and y with the row bounds. A point on no edge returns scratchPoint as its
     * last user left it.
     */
    public Matrix getNeighborPosition(int offset)
    {
        Matrix point;
        int x, y;
        int width, height;
        int i;

        point = super.getPoint(offset);
        x = point.x;
        y = point.y;
        width = tileGrid.getCols();
        height = tileGrid.getRows();
        // From the left edge the walk goes right through x+i and moves y forward one tile per
        // step. With tile size t and three non-zero tiles before a zero, y moves 3t, plus one more
        // t after the loop, for 4t in all.
        if (x == 1)
        {
            tileGrid.toPixel(x, y+1, scratchPoint);
            for (i=0; i<width; i++)
            {
                if (tileGrid.getCost(y+1, x+i) != 0)
                {
                    scratchPoint.y += FixedMath.toFixed(tileGrid.getTileSize());
                }
                else
                {
                    break;
                }
            }
            scratchPoint.y += FixedMath.toFixed(tileGrid.getTileSize());
        }
        else if (x == this.getTileGrid().getCols()-2)
        {
            // From the right edge the walk goes left through x-i and moves y back one tile per
            // non-zero cost, with no extra step after the loop.
            tileGrid.toPixel(x, y+1, scratchPoint);
            for (i=0; i<width; i++)
            {
                if (tileGrid.getCost(y+1, x-i) != 0)
                {
                    scratchPoint.y -= FixedMath.toFixed(tileGrid.getTileSize());
                }
                else
                {
                    break;
                }
            }   
        }
        else if (y == 1)
        {
            // From the top edge each non-zero tile adds one and a half tiles to x, so with t = 16
            // two steps add 48.
            tileGrid.toPixel(x+1, y, scratchPoint);
            for (i=0; i<height; i++)
            {
                if (tileGrid.getCost(y+i, x+1) != 0)
                {
                    scratchPoint.x += FixedMath.toFixed(tileGrid.getTileSize()+(tileGrid.getTileSize()>>1));
                }
                else
                {
                    break;
                }
            }
        }
        else if (y == this.getTileGrid().getRows()-2)
        {
            // From the bottom edge x moves back one tile per non-zero cost.
            tileGrid.toPixel(x+1, y, scratchPoint);
            for (i=0; i<height; i++)
            {
                if (tileGrid.getCost(y-i, x+1) != 0)
                {
                    scratchPoint.x -= FixedMath.toFixed(tileGrid.getTileSize());
                }
                else
                {
                    break;
                }
            }
        }
        return scratchPoint;
    }
    
    /**
     * Returns null when no point is registered at offset. Otherwise it returns, in scratchPoint, a
     * pixel position pushed 40 units outward on whichever edge the point lies on, or the plain
     * pixel position for an inner point.
     */
    public Matrix getRetreatPoint(int offset)
    {
        Matrix point;
        int x, y;
        int distance;

        point = super.getPoint(offset);
        if (point == null) return null;
        x = point.x;
        y = point.y;
        distance = 40;
        // The pair holds the row in x and the column in y (setPair(i, r+1, c+1)), so the column
        // edges are tested on y and the row edges on x.
        if (y <= 1)
        {
            tileGrid.toPixel(x, y+1, scratchPoint);
            scratchPoint.y -= FixedMath.toFixed(distance);
        }
        else if (y >= this.getTileGrid().getCols()-2)
        {
            tileGrid.toPixel(x, y+1, scratchPoint);
            scratchPoint.y += FixedMath.toFixed(distance);
        }
        else if (x <= 1)
        {
            tileGrid.toPixel(x+1, y, scratchPoint);
            scratchPoint.x -= FixedMath.toFixed(distance);
        }
        else if (x >= this.getTileGrid().getRows()-2)
        {
            tileGrid.toPixel(x+1, y, scratchPoint);
            scratchPoint.x += FixedMath.toFixed(distance);
        }
        else
        {
            tileGrid.toPixel(x, y, scratchPoint);
        }
        return scratchPoint;
    }

    /**
     * offset is an object id indexing spawnSide. Side codes are 1000 for top, 2000 for bottom,
     * 3000 for left and 4000 for right; the point lies 80 units from the player's position into
     * the map, away from that edge. Any other code leaves scratchPoint's previous values.
     */
    public Matrix getSpawnPosition(int offset)
    {
        Matrix point;
        int distance;

        // The player's transform is read from the engine on each call. spawnSide must already
        // exist from buildEntities, and offset must lie between 0 and 200.
        point = GameManager.getInstance().getEngine().getPlayer().getTransform();
        distance = 80;
        switch (spawnSide[offset])
        {
        case 1000:
            scratchPoint.x = point.x+FixedMath.toFixed(distance);
            scratchPoint.y = point.y;
            break;
        case 2000:
            scratchPoint.x = point.x-FixedMath.toFixed(distance);
            scratchPoint.y = point.y;
            break;
        case 3000:
            scratchPoint.y = point.y+FixedMath.toFixed(distance);
            scratchPoint.x = point.x;
            break;
        case 4000:
            scratchPoint.y = point.y-FixedMath.toFixed(distance);
            scratchPoint.x = point.x;
            break;
        }
        return scratchPoint;
    }  
    
    /**
     * Returns -100 until setupRoom starts a timeline for a tile whose attribute is non-zero.
     */
    public int getLastAttribute()
    {
        return lastAttribute;
    }
}
