package unnamed;

public class ObjectLayer
  extends EmptyNode
{
  private Matrix gravity;
  private Scene2[][] cells;
  private Element[] items;
  private int count;
  private int threshold;
  
  public void dispose()
  {
    super.dispose();
    int length = items.length;
    for (int i = 0; i < length; i++) {
      items[i] = null;
    }
    count = 0;
    int rows = cells.length;
    for (int i = 0; i < rows; i++)
    {
      int columns = cells[i].length;
      for (int j = 0; j < columns; j++) {
        cells[i][j] = null;
      }
    }
    gravity = null;
  }
  
  public ObjectLayer(String name, int rows, int columns, int threshold)
  {
    super(name);
    
    // Rows of cells match items one to one, so at most rows items can be added; columns bound how
    // many children each item copies.
    cells = new Scene2[rows][columns];
    items = new Element[rows];
    gravity = new Matrix(0, FixedMath.parseFixed("4"), 0);
    this.threshold = threshold;
  }
  
  public void add(Element item)
  {
    // Items beyond capacity are silently dropped.
    if (count == items.length) {
      return;
    }
    items[count] = item;
    count += 1;
  }
  
  public void onStep()
  {
    for (int i = 0; i < count; i++)
    {
      int n = GameUtils.copyChildren(items[i], cells[i], 0);
      for (int j = 0; j < n; j++) {
        // Only gravity cells whose rounded y is above threshold are moved by the fixed step held
        // in gravity.
        if ((cells[i][j] != null) && 
          (cells[i][j].hasGravity()) && 
          (FixedMath.roundFixed(cells[i][j].getTransform().y) < threshold)) {
          cells[i][j].getChild().add(gravity);
        }
      }
    }
  }
}
