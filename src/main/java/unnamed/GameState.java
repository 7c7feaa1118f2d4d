/*
 * Holds one shared instance of session values. reset clears index, values and label but leaves
 * current and previous as they were.
 */
package unnamed;

public class GameState
{
  public static GameState INSTANCE = new GameState();
  public int index;
  public int[] values = new int[5];
  public Element current;
  public Element previous;
  public String label;
  
  public void reset()
  {
    index = 0;
    int length = values.length;
    for (int i = 0; i < length; i++) {
      values[i] = 0;
    }
    label = null;
  }
}
