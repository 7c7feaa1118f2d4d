/*
 * Defines an element that sets visibility, a visual model and a position, and keeps a parent and
 * children that can be added or removed by name or index. It also has release, dispose and reset
 * calls, event firing with a GameState, and queries for extent and vertex data.
 */
package unnamed;

public interface Element extends Scene3
{
    public void setVisible(final boolean visible);

    public void setVisual(final Renderable visual);

    public Renderable getModel();

    public void setPosition(final int x, final int y, final int z);

    public void refresh();

    public void reset();

    public void setParent(final Element parent);

    public void addChild(final Element child);

    public void removeChildByName(final String name);

    public void removeChildAt(final int index);

    public void release();

    public void dispose();

    /**
     * Raises this element's events with a game state.
     */
    public void fireEvent(final GameState state);

    public boolean isDead();

    public boolean isInitialized();

    public int getX();

    public int getXEnd();

    public int[] getVertices();

    public int[] getExtraData();
}
