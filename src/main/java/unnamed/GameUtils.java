/*
 * Static helpers for input, depth sorting of elements by transform z, flattening element trees
 * into arrays, and collision. collide picks a broad-phase box test from the two elements' locked
 * flags. checkCollision and findCollision then walk both subtrees, testing node pairs with
 * boundsIntersect, which needs overlapping z ranges before it compares hit boxes with
 * rectsOverlap. The first pair found is written to out[0] and out[1].
 */
package unnamed;

public class GameUtils
{
  private static InputRecorder instance;
  public static Matrix buffer = new Matrix();
  
  /**
   * The recorder is created on the first call, and every later call returns that same object.
   */
  public static InputRecorder getInstance()
  {
    if (instance == null)
    {
      instance = new InputRecorder();
    }
    return instance;
  }
  
  public static int keyToAction(int keyCode)
  {
    try
    {
      // Any exception from the lookup, such as for a key code the canvas rejects, makes this
      // return 0.
      return GameEngine.canvas.getGameAction(keyCode);
    }
    catch (Exception e) {}
    return 0;
  }
  
  /**
   * Sorts actors[from..to) in ascending z, with to exclusive. For z values 3,1,2: pass 0 swaps in
   * the 1, giving 1,3,2, and pass 1 swaps in the 2, giving 1,2,3. Equal z values may change order.
   */
  public static void selectionSort(Element[] actors, int from, int to)
  {
    if (actors == null) {
      return;
    }
    int end = to;
    for (int i = from; i < end - 1; i++)
    {
      int min = i;
      for (int j = i; j < end; j++) {
        if (actors[j].getTransform().z < actors[min].getTransform().z) {
          min = j;
        }
      }
      Element temp = actors[i];
      actors[i] = actors[min];
      actors[min] = temp;
    }
  }
  
  /**
   * Here high is inclusive, unlike selectionSort's exclusive end, so a whole array is sorted with
   * high = length - 1.
   */
  public static void quickSort(Element[] actors, int low, int high)
  {
    if (high <= low) {
      return;
    }
    int p = partition(actors, low, high);
    quickSort(actors, low, p - 1);
    quickSort(actors, p + 1, high);
  }
  
  // Partitions around the element at high; returns the pivot's final index.
  private static int partition(Element[] actors, int low, int high)
  {
    int i = low - 1;
    int j = high;
    while (true)
    {
      i++;
      // i stops at the first element whose z is not below the pivot's z.
      if (actors[i].getTransform().z < actors[high].getTransform().z) {
        continue;
      }
      int pivot;
      // j moves down from high - 1 until it finds a z not greater than the pivot's, or until it
      // reaches low.
      do
      {
        pivot = actors[high].getTransform().z;
        j--;
      } while ((pivot < actors[j].getTransform().z) && (j != low));
      // Once the scans cross, the pivot moves into slot i. For z 5,1,3: the swap of slots 0 and 1
      // gives 1,5,3, then the pivot swap gives 1,3,5, and the method returns 1.
      if (i >= j)
      {
        Element temp = actors[i];
        actors[i] = actors[high];
        actors[high] = temp;
        return i;
      }
      Element temp = actors[i];
      actors[i] = actors[j];
      actors[j] = temp;
    }
  }
  
  // Collects the enabled descendants of parent depth-first, every child being descended into.
  public static int collectChildren(Element parent, Element[] out, int index, boolean includeSelf)
  {
    int childIndex = 0;
    int count = parent.getChildCount();
    // includeSelf puts parent in slot 0 even if it is disabled, and it ignores the index passed
    // in.
    if (includeSelf)
    {
      out[0] = parent;
      index = 1;
    }
    // The result is the next free slot. Filling out stops the walk, here and in every recursive
    // call.
    while ((childIndex < count) && (index != out.length))
    {
      Element child = parent.getChild(childIndex);
      if (child.isEnabled())
      {
        out[(index++)] = child;
      }
      index = collectChildren(child, out, index, false);
      childIndex++;
    }
    return index;
  }
  
  /**
   * Copies only direct children, enabled or not. It returns the next free slot and stops early
   * when out is full.
   */
  public static int copyChildren(Element parent, Element[] out, int index)
  {
    int count = parent.getChildCount();
    for (int k = 0; (k < count) && (index != out.length); k++)
    {
      Element child = parent.getChild(k);
      out[(index++)] = child;
    }
    return index;
  }
  
  public static boolean rectsOverlap(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
  {
    // A rectangle whose two corners coincide never overlaps. Corners may come in any order,
    // because the swaps below normalise them.
    if (((x1 == x2) && (y1 == y2)) || ((x3 == x4) && (y3 == y4))) {
      return false;
    }
    if (x3 > x4 )
    {
      int tmp = x4;
      x4 = x3;
      x3 = tmp;
    }
    if (y3 > y4)
    {
      int tmp = y4;
      y4 = y3;
      y3 = tmp;
    }
    if (x1 > x2)
    {
      int tmp = x2;
      x2 = x1;
      x1 = tmp;
    }
    if (y1 > y2)
    {
      int tmp = y2;
      y2 = y1;
      y1 = tmp;
    }
    // The comparisons are strict, so rectangles that only share an edge do not count:
    // (0,0)-(10,10) against (10,0)-(20,10) fails on 10 < 10.
    if ((x3 < x2) && (y3 < y2) && (x4 > x1) && (y4 > y1)) {
      return true;
    }
    return false;
  }
  
  public static boolean collide(Element first, Element second, Element[] out)
  {
    // Locked elements are tested with their getExtraData box (corners at indices 0-3) rather than
    // their vertex hit box. When neither element is locked, no broad-phase test is done.
    if (first.isLocked())
    {
      if (second.isLocked())
      {
        if (overlapsBoxes(first, second))
        {
          // If exactly one side has children, the childless side goes first, so checkCollision
          // walks only the other subtree. Otherwise findCollision walks both.
          if ((first.getChildCount() != 0) && (second.getChildCount() == 0)) {
            return checkCollision(second, first, out);
          }
          if ((second.getChildCount() != 0) && (first.getChildCount() == 0)) {
            return checkCollision(first, second, out);
          }
          return findCollision(first, second, out);
        }
      }
      else if (collidesWith(second, first))
      {
        if ((first.getChildCount() != 0) && (second.getChildCount() == 0)) {
          return checkCollision(second, first, out);
        }
        if ((second.getChildCount() != 0) && (first.getChildCount() == 0)) {
          return checkCollision(first, second, out);
        }
        return findCollision(first, second, out);
      }
    }
    else
    {
      if (!second.isLocked())
      {
        if ((first.getChildCount() != 0) && (second.getChildCount() == 0)) {
          return checkCollision(second, first, out);
        }
        if ((second.getChildCount() != 0) && (first.getChildCount() == 0)) {
          return checkCollision(first, second, out);
        }
        return findCollision(first, second, out);
      }
      if (collidesWith(first, second))
      {
        if ((first.getChildCount() != 0) && (second.getChildCount() == 0)) {
          return checkCollision(second, first, out);
        }
        if ((second.getChildCount() != 0) && (first.getChildCount() == 0)) {
          return checkCollision(first, second, out);
        }
        return findCollision(first, second, out);
      }
    }
    return false;
  }
  
  public static boolean overlapsRange(int start, int end, int lo, int hi)
  {
    // For (0,5,5,10), start is below lo but end 5 is not above 5, so the result is false. For
    // (5,8,0,10), start 5 lies in [0,10), so the result is true.
    if (start < lo)
    {
      if (end > lo) {
        return true;
      }
    }
    else if (start < hi) {
      return true;
    }
    return false;
  }
  
  public static boolean boundsOverlap(Element first, Element second)
  {
    int left1 = first.getX();
    int right1 = first.getXEnd();
    int left2 = second.getX();
    int right2 = second.getXEnd();
    // Elements whose x extents are all zero are treated as overlapping in depth.
    if ((left1 == 0) && (right1 == 0) && (left2 == 0) && (right2 == 0)) {
      return true;
    }
    // The extents are added to each element's rounded z, so this compares depth ranges, not screen
    // x.
    return overlapsRange(FixedMath.roundFixed(first.getTransform().z) + left1, FixedMath.roundFixed(first.getTransform().z) + right1, 
      FixedMath.roundFixed(second.getTransform().z) + left2, FixedMath.roundFixed(second.getTransform().z) + right2);
  }
  
  public static boolean boundsIntersect(Element first, Element second)
  {
    if ((first.isInitialized()) && (second.isInitialized())) {
      if (boundsOverlap(first, second))
      {
        // Each hit box uses vertex pairs at indices 0-1 and 4-5 as its corners, offset by the
        // rounded transform x and y.
        int[] hb1 = first.getVertices();
        int x1 = FixedMath.roundFixed(first.getTransform().x);
        int y1 = FixedMath.roundFixed(first.getTransform().y);
        int[] hb2 = second.getVertices();
        int x2 = FixedMath.roundFixed(second.getTransform().x);
        int y2 = FixedMath.roundFixed(second.getTransform().y);return rectsOverlap(x1 + hb1[0], y1 + hb1[1], x1 + hb1[4], y1 + hb1[5], x2 + hb2[0], y2 + hb2[1], x2 + hb2[4], y2 + hb2[5]);
      }
    }
    return false;
  }
  
  public static boolean collidesWith(Element first, Element second)
  {
    // Only first must be initialized. Second contributes its extra-data box, and no depth check is
    // made.
    if (!first.isInitialized()) {
      return false;
    }
    int[] hb1 = first.getVertices();
    int x1 = FixedMath.roundFixed(first.getTransform().x);
    int y1 = FixedMath.roundFixed(first.getTransform().y);
    int[] bb2 = second.getExtraData();
    int x2 = FixedMath.roundFixed(second.getTransform().x);
    int y2 = FixedMath.roundFixed(second.getTransform().y);return rectsOverlap(x1 + hb1[0], y1 + hb1[1], x1 + hb1[4], y1 + hb1[5], x2 + bb2[0], y2 + bb2[1], x2 + bb2[2], y2 + bb2[3]);
  }
  
  public static boolean overlapsBoxes(Element first, Element second)
  {
    // Compares both extra-data boxes without checking initialization or depth.
    int[] bb1 = first.getExtraData();
    int x1 = FixedMath.roundFixed(first.getTransform().x);
    int y1 = FixedMath.roundFixed(first.getTransform().y);
    int[] bb2 = second.getExtraData();
    int x2 = FixedMath.roundFixed(second.getTransform().x);
    int y2 = FixedMath.roundFixed(second.getTransform().y);return rectsOverlap(x1 + bb1[0], y1 + bb1[1], x1 + bb1[2], y1 + bb1[3], x2 + bb2[0], y2 + bb2[1], x2 + bb2[2], y2 + bb2[3]);
  }
  
  /**
   * Works depth-first through first's subtree, checking each node against second's whole subtree.
   * The first hit ends the search, so out holds only that pair.
   */
  public static boolean findCollision(Element first, Element second, Element[] out)
  {
    if (checkCollision(first, second, out)) {
      return true;
    }
    int count = first.getChildCount();
    Element child = null;
    for (int i = 0; i < count; i++)
    {
      child = first.getChild(i);
      if (findCollision(child, second, out)) {
        return true;
      }
    }
    return false;
  }
  
  public static boolean checkCollision(Element first, Element second, Element[] out)
  {
    if (boundsIntersect(first, second))
    {
      // out may be null when only the true or false answer is wanted. Otherwise it needs at least
      // two slots.
      if (out != null)
      {
        out[0] = first;
        out[1] = second;
      }
      return true;
    }
    int count = second.getChildCount();
    
    Element child = null;
    for (int i = 0; i < count; i++)
    {
      child = second.getChild(i);
      if (checkCollision(first, child, out)) {
        return true;
      }
    }
    return false;
  }
  
  public static int timeMillis() {
    // The cast keeps the low 32 bits, so the value wraps. Differences between two readings stay
    // correct across the wrap in int arithmetic.
    return (int)System.currentTimeMillis();
  }
}
