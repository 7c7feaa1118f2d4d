/*
 * A scene node that keeps a grid of integer tile costs and stops registered characters from moving
 * into blocking tiles. onStep collects the children of each registered Element into a row of
 * cells; for each active, initialised one with a non-zero move in the shared offset, resolveMove
 * probes the cost grid along that move. When a blocking cost is found, the character gets events
 * and its transform is put back to its last position on each axis it moved along. The fill and set
 * methods write costs, and the conversion helpers map fixed-point world x and z to tile column and
 * row.
 */
package unnamed;

public class GridMap extends EmptyNode
{
  /**
   * offset and probe are static, so all grids share them; onStep fills offset through fillMove
   * just before resolveMove reads it.
   */
  private static Matrix offset = new Matrix();
  private static Matrix probe = new Matrix();
  private Actor[][] cells;
  private Element[] actors;
  private int actorCount;
  /**
   * Static, set by every isBlocked call.
   */
  public static int hitRow;
  public static int hitCol;
  private Matrix scratch = new Matrix();
  private int tileSize;
  // Padded by one cell on every side of the source map
  private int[][] costGrid;
  /**
   * Suppresses the packed-cost event in resolveMove, and makes cost 3 block in isBlocked.
   */
  private boolean ignoreBlocked;

  public void dispose() {
    super.dispose();
    int length = this.actors.length;
    for (int i = 0; i < length; i++)
      this.actors[i] = null;
    this.actorCount = 0;
    int rows = this.cells.length;
    for (int rowIndex = 0; rowIndex < rows; ) {
      int rowLength = this.cells[rowIndex].length;
      for (int colIndex = 0; colIndex < rowLength; ) {
        this.cells[rowIndex][colIndex] = null;
        colIndex++;
      }
      rowIndex++;
    }
    this.costGrid = null;
  }

  public GridMap(TileLayer source, int rowCount, int colCount) {
    super("_GRIDMAP");
    // Each row of cells holds the children of one registered Element, so rowCount is also the
    // number of Elements addActor accepts.
    this.cells = new Actor[rowCount][colCount];
    this.actors = new Element[rowCount];
    setTileSize(source.getTileWidth());
    this.costGrid = new int[source.getRows() + 2][source.getColumns() + 2];
  }

  public void addActor(Element actor) {
    // Once every slot is taken, further Elements are ignored.
    if (this.actorCount == this.actors.length)
      return;
    this.actors[this.actorCount] = actor;
    this.actorCount += 1;
  }

  public void setIgnoreBlocked(boolean ignoreBlocked) {
    this.ignoreBlocked = ignoreBlocked;
  }

  public void onStep() {
    for (int i = 0; i < this.actorCount; ) {
      // The row is overwritten on every step; count is how many children were copied into it.
      int count = GameUtils.copyChildren(this.actors[i], this.cells[i], 0);
      for (int j = 0; j < count; ) {
        Actor character = this.cells[i][j];
        if ((character != null) && (character.isActive()) && (character.isInitialized())) {
          character.fillMove(offset);
          if (!offset.isSameAs(Matrix.ZERO))
            resolveMove(character);
        }
        j++;
      }
      i++;
    }
  }

  private void resolveMove(Actor mover)
  {
    // The probe starts at the rounded transform x plus the mover's first offset, and at z plus its
    // y offset.
    int baseX = FixedMath.roundFixed(mover.getTransform().x) + mover.getOffsets()[0];
    int baseY = FixedMath.roundFixed(mover.getTransform().z) + mover.getOffsetY();
    boolean blocked = false;
    int cost = 0;
    int pos;
    int end;
    // Walk the path one fixed-point unit at a time until a blocking cell is found
    if (offset.x > 0) {
      // Moving right scans from the left edge through the right edge plus the move, in fixed-point
      // steps of ONE, keeping y at baseY.
      end = FixedMath.toFixed(baseX + mover.getWidth()) + offset.x;
      int step = FixedMath.ONE;
      for (pos = FixedMath.toFixed(baseX); pos <= end; pos += step) {
        probe.setPosition(pos, 0, FixedMath.toFixed(baseY));
        cost = costAt(probe);
        // Blocking costs are below -100, 1, 2, 256 (off grid), and 60 unless engaged;
        // this list must stay in step with isBlocked.
        if ((cost < -100) || (cost == 1) || (cost == 2) || (cost == 256) || ((cost == 60) && (!MapCameraController.engaged))) {
          blocked = true;
          break;
        }
      }
    } else if (offset.x < 0) {
      // Moving left scans only from the left edge to the left edge plus the move.
      end = FixedMath.toFixed(baseX) + offset.x;
      int step = -FixedMath.ONE;
      for (pos = FixedMath.toFixed(baseX); pos >= end; pos += step) {
        probe.setPosition(pos, 0, FixedMath.toFixed(baseY));
        cost = costAt(probe);
        if ((cost < -100) || (cost == 1) || (cost == 2) || (cost == 256) || ((cost == 60) && (!MapCameraController.engaged))) {
          blocked = true;
          break;
        }
      }
    }
    if (offset.y > 0) {
      // The z scans mirror the x scans using the mover's height, keeping x at baseX.
      end = FixedMath.toFixed(baseY + mover.getHeight()) + offset.y;
      int step = FixedMath.ONE;
      for (pos = FixedMath.toFixed(baseY); pos <= end; pos += step) {
        probe.setPosition(FixedMath.toFixed(baseX), 0, pos);
        cost = costAt(probe);
        if ((cost < -100) || (cost == 1) || (cost == 2) || (cost == 256) || ((cost == 60) && (!MapCameraController.engaged))) {
          blocked = true;
          break;
        }
      }
    }
    else if (offset.y < 0) {
      end = FixedMath.toFixed(baseY) + offset.y;
      int step = -FixedMath.ONE;
      for (pos = FixedMath.toFixed(baseY); pos >= end; pos += step) {
        probe.setPosition(FixedMath.toFixed(baseX), 0, pos);
        cost = costAt(probe);
        if ((cost < -100) || (cost == 1) || (cost == 2) || (cost == 256) || ((cost == 60) && (!MapCameraController.engaged))) {
          blocked = true;
          break;
        }
      }
    }
    // cost holds the last cell probed, so when both axes move, the z scan's value is the one
    // decoded below.
    if (blocked) {
      if (mover.canRespond()) {
        GameState.INSTANCE.index = -10;
        mover.fireEvent(GameState.INSTANCE);
        // Negative costs pack three two-digit values
        if ((cost < 0) && (!this.ignoreBlocked)) {
          // E.g. cost -120304 becomes 120304, giving low 4, mid 3 and high 12, sent as values 3,
          // 4, 12.
          cost = -cost;
          int lowDigit = cost % 100;
          cost /= 100;
          int midDigit = cost % 100;
          cost /= 100;
          int highDigit = cost % 100;
          GameState.INSTANCE.index = -14;
          GameState.INSTANCE.values[0] = midDigit;
          GameState.INSTANCE.values[1] = lowDigit;
          GameState.INSTANCE.values[2] = highDigit;
          mover.fireEvent(GameState.INSTANCE);
        }
      }
      // Each axis the mover moved along is put back to its last position, whichever direction it
      // moved.
      if (offset.x > 0) {
        mover.getTransform().x = mover.getLastPosition().x;
      }
      else if (offset.x < 0) {
        mover.getTransform().x = mover.getLastPosition().x;
      }
      if (offset.y > 0) {
        mover.getTransform().z = mover.getLastPosition().z;
      }
      else if (offset.y < 0) {
        mover.getTransform().z = mover.getLastPosition().z;
      }
      mover.getChild().copyFrom(Matrix.ZERO);
    }
  }

  /**
   * Writes the padding ring: first and last row, then first and last column.
   */
  public void fillBorders(int value) {
    fillRow(0, value);
    fillRow(this.costGrid.length - 1, value);
    fillColumn(0, value);
    fillColumn(this.costGrid[0].length - 1, value);
  }

  public void fillRow(int row, int value) {
    fillRowRange(row, 0, this.costGrid[0].length, value);
  }

  public void fillRowRange(int row, int start, int count, int value) {
    int col = start;
    for (int colIndex = start; (colIndex < start + count) && (col < this.costGrid[0].length); ) {
      // The value is cast to short, so only -32768 to 32767 survive; setCost stores the full int.
      this.costGrid[row][col] = (short)value;
      colIndex++; col += 1;
    }
  }

  public void fillColumn(int column, int value) {
    fillColumnRange(column, 0, this.costGrid.length, value);
  }

  public void fillColumnRange(int column, int start, int count, int value) {
    int row = start;
    for (int rowIndex = start; (rowIndex < start + count) && (row < this.costGrid.length); ) {
      this.costGrid[row][column] = (short)value;
      rowIndex++; row += 1;
    }
  }

  public int getVertexSpan() {
    // Spans include the padding cells.
    return this.tileSize * getCols();
  }

  public int getPixelHeight() {
    return this.tileSize * getRows();
  }

  public int getRows() {
    return this.costGrid.length;
  }

  public int getCols() {
    return this.costGrid[0].length;
  }

  public int getTileSize() {
    return this.tileSize;
  }

  public void setTileSize(int tileSize) {
    this.tileSize = tileSize;
  }

  public void toTile(Matrix point, Matrix tile) {
    toTileScaled(point, this.tileSize, tile);
  }

  public void toTileScaled(Matrix point, int scale, Matrix tile) {
    // Tile x comes from world x and tile y from world z, both rounded out of fixed point and then
    // divided by scale.
    tile.x = (FixedMath.roundFixed(point.x) / scale);
    tile.y = (FixedMath.roundFixed(point.z) / scale);
  }

  public void toPixel(int tileX, int tileY, Matrix point) {
    point.x = (FixedMath.toFixed(tileX * this.tileSize) + this.tileSize);
    point.y = (FixedMath.toFixed(tileY * this.tileSize) + this.tileSize);
  }

  public void toPixelFromTile(Matrix tile, Matrix point) {
    toPixel(tile.x, tile.y, point);
  }

  // Cells outside the grid count as 256
  public int getCost(int row, int col) {
    if ((row < 0) || (row >= this.costGrid.length) || (col < 0) || (col >= this.costGrid[0].length))
      return 256;
    return this.costGrid[row][col];
  }

  public int costAt(Matrix point) {
    toTile(point, this.scratch);
    return costAtTile(this.scratch);
  }

  public int costAtTile(Matrix tile) {
    return getCost(tile.y, tile.x);
  }

  public void setCost(int row, int col, int value) {
    // Only indexes past the end are skipped; a negative one raises ArrayIndexOutOfBoundsException.
    if ((row >= this.costGrid.length) || (col >= this.costGrid[0].length))
      return;
    this.costGrid[row][col] = value;
  }

  /**
   * Arguments go to getCost as row and column; the last coordinates are kept in the static hitRow
   * and hitCol.
   */
  public boolean isBlocked(int row, int col) {
    hitRow = row;
    hitCol = col;
    // Blocks on 60 while the camera controller is not engaged, on 1 or 2, on 3 only while
    // ignoreBlocked is set, and below -100; the 256 returned for off-grid cells is not among them.
    if (((getCost(row, col) == 60) && (!MapCameraController.engaged)) || (getCost(row, col) == 1) || (getCost(row, col) == 2) || ((getCost(row, col) == 3) && (this.ignoreBlocked)) || (getCost(row, col) < -100))
      return true;
    return false;
  }

  public boolean isBlockedAt(int x, int y, int z) {
    // The y argument does not affect the tile; only x and z are converted, through the shared
    // GameUtils.buffer.
    probe.setPosition(x, y, z);
    toTile(probe, GameUtils.buffer);
    int tileX = GameUtils.buffer.x;
    return isBlocked(GameUtils.buffer.y, tileX);
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    // Prints the grid size, then one tab-separated line of costs per row.
    buffer.append(new StringBuffer().append("==========[").append(this.costGrid.length).append(",").append(this.costGrid[0].length).append("]===========\n").toString());
    for (int row = 0; row < this.costGrid.length; ) {
      for (int col = 0; col < this.costGrid[0].length; ) {
        buffer.append(new StringBuffer().append(getCost(row, col)).append("\t").toString());
        col++;
      }
      buffer.append("\n");
      row++;
    }
    buffer.append("==========================");
    return buffer.toString();
  }
}
