package unnamed;

/**
 * Access to three matrices, child items by index or by name, and state queries; getFlag takes a
 * fallback value.
 */
public interface Scene3 {
    public String getName();
    public Matrix getPrimary();
    public Matrix getSecondary();
    public Matrix getTertiary();

    public int getWidth();
    public int getHeight();
    public boolean isVisible();
    public boolean isEnabled();
    public boolean isFocused();

    public Scene getItem(int i);
    public Scene findItem(String s);
    public int getCount();

    public boolean getFlag(int index, boolean fallback);
    public Object getUserData();
    public int[] getBounds();
    public int getDepth();
    public int getState();
    public boolean isReady();
    public boolean isDone();
    public boolean isLocked();
    public int getLayer();
    public int getTime();
    public int[] getValues();
    public int getIndex();
    public void setActive(boolean active);
}
