package unnamed;

/**
 * A scene element that can be shown, positioned, nested and given a renderable model.
 */
public interface Element extends Scene3
{
    public void setVisible(final boolean p0);

    public void setVisual(final Renderable p0);

    public Renderable getModel();

    public void setPosition(final int p0, final int p1, final int p2);

    public void refresh();

    public void reset();

    public void setParent(final Element p0);

    public void addChild(final Element p0);

    public void removeChildByName(final String p0);

    public void removeChildAt(final int p0);

    public void release();

    public void dispose();

    /**
     * Registers a game state with this element.
     */
    public void addEvent(final GameState p0);

    public boolean isDead();

    public boolean isInitialized();

    public int getX();

    public int getXEnd();

    public int[] getVertices();

    public int[] getExtraData();
}
