/*
 * Each frame, onStep walks the stored items in the order add received them, gathers each item's
 * children into that item's own row of cells, and pulls any child with gravity whose rounded y is
 * past limit back to limit. Capacity is fixed by rows, and dispose drops every reference held in
 * both arrays.
 */
package unnamed;

/**
 * Holds up to rows items and, each step, clamps their gravity children to a maximum y.
 */
public class BoundedSpriteLayer extends EmptyNode {
   private final int limit;
   private Scene2[][] cells;
   private Element[] items;
   private int count;

   public void dispose() {
      super.dispose();
      int length = this.items.length;

      int index;
      for(index = 0; index < length; ++index) {
         this.items[index] = null;
      }

      this.count = 0;
      length = this.cells.length;

      for(int row = 0; row < length; ++row) {
         int rowLength = this.cells[row].length;

         for(index = 0; index < rowLength; ++index) {
            this.cells[row][index] = null;
         }
      }

   }

   public BoundedSpriteLayer(String name, int rows, int columns, int limit) {
      super(name);
      this.cells = new Scene2[rows][columns];
      this.items = new Element[rows];
      // limit is kept as a rounded whole value; onStep compares it with rounded y and writes it
      // back through toFixed.
      this.limit = FixedMath.roundFixed(limit);
   }

   public void add(Element item) {
      // A full layer ignores further items silently.
      if(this.count == this.items.length) {
         return;
      }

      this.items[this.count] = item;
      ++this.count;
   }

   public void onStep() {
      for(int i = 0; i < this.count; ++i) {
         int cellCount = GameUtils.copyChildren(this.items[i], this.cells[i], 0);

         for(int j = 0; j < cellCount; ++j) {
            Scene2 cell = this.cells[i][j];
            // clamp gravity cells to the limit and stop them
            if(cell != null && cell.hasGravity() && FixedMath.roundFixed(cell.getTransform().y) > this.limit) {
               cell.getTransform().y = FixedMath.toFixed(this.limit);
               cell.getChild().setPosition(0, 0, 0);
            }
         }
      }

   }
}
