/*
 * Holds an id, a state, a label, a fixed number of row/col pairs (sized by r) and x/y/w/h rects
 * (sized by p), plus an IntList of timeline indexes that startTimeline appends to and tick resets.
 */
package unnamed;

public class StageData 
{
  private int id;
  private int state;
  private int[][] pairs;
  private int[][] rects;
  private String label;
  private IntList timeline;
  
  public void reset()
  {
    pairs = null;
    rects = null;
    timeline = null;
  }
  
  public void tick()
  {
    timeline.reset();
  }
  
  public StageData(String label, int r, int p, int id)
  {
    this.label = label;
    this.id = id;
    pairs = new int[r][2];
    rects = new int[p][4];
    timeline = new IntList();
  }
  
  public int getState()
  {
    return state;
  }
  
  public void setState(int state)
  {
    this.state = state;
  }
  
  public int getId()
  {
    return id;
  }
  
  public void setPair(int index, int row, int col)
  {
    pairs[index][0] = row;
    pairs[index][1] = col;
  }
  
  public void startTimeline(int index)
  {
    timeline.add(index);
  }
  
  public boolean isTimelineDone(int index)
  {
    return timeline.contains(index);
  }
  
  public void setRect(int index, int x, int y, int w, int h)
  {
    rects[index][0] = x;
    rects[index][1] = y;
    rects[index][2] = w;
    rects[index][3] = h;
  }
  
  public void setEntry(int index, int row, int col, int room, int door)
  {
    setPair(index, row, col);
    setRect(index, row, col, room, door);
  }
  
  public int getTimelineValue()
  {
    return timeline.size();
  }
  
  /**
   * Looks up where index sits in the timeline list and reads the pair at that position, not at
   * index: after startTimeline(7) then startTimeline(3), getPoint(3) returns pairs[1]. The result
   * is the shared GameUtils.buffer, so the next call overwrites it.
   */
  public Matrix getPoint(int index)
  {
    int slot = timeline.indexOf(index);
    
    if(slot == -1)
    {
      return null;
    }
    else
    {
      GameUtils.buffer.x = pairs[slot][0];
      GameUtils.buffer.y = pairs[slot][1];
    }
    
    return GameUtils.buffer;
  }
}
