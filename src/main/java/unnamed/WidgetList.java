/*
 * Paints a fixed-capacity list of Panel items in insertion order. Each visible item gets an
 * optional background fill and is clipped to its view rectangle. It is painted first by the
 * subclass's paintItem and then by its own paint, and the clip is reset before the next item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class WidgetList
{
    /**
     * Static, so it is shared by every list and holds whichever panel was painted last.
     */
    private static Panel currentItem;
    private Panel[] items;
    private int count;
    private boolean[] visible;
    private int backColor;

    public WidgetList(int maxCount)
    {
        // -1 means no background fill is drawn.
        backColor = -1;
        items = new Panel[maxCount];
        visible = new boolean[maxCount];
    }

    /**
     * Appends at the next index and returns it; adding more than maxCount items throws
     * ArrayIndexOutOfBoundsException.
     */
    public int addItem(Panel item)
    {
        items[count] = item;
        visible[count] = true;
        return count++;
    }

    public abstract void paintItem(Graphics graphics, Panel item);

    public void paintItems(Graphics graphics)
    {
        for (int i = 0; i < count; i++)
        {
            if (visible[i])
            {
                currentItem = items[i];
                
                if (backColor != -1)
                {
                    GameEngine.setColor(graphics, backColor);
                    graphics.fillRect(currentItem.getViewX(),
                        currentItem.getViewY(),
                        currentItem.getViewWidth() - 1,
                        currentItem.getViewHeight() - 1);
                }
                // clipRect intersects with the current clip, so resetting the clip to the screen
                // after each item keeps one item's clip from narrowing the next.
                graphics.clipRect(currentItem.getViewX(),
                currentItem.getViewY(), currentItem.getViewWidth(),
                    currentItem.getViewHeight());
                paintItem(graphics, currentItem);
                currentItem.paint(graphics);
                GameEngine.setClipToScreen(graphics);
            }
        }
    }
}
