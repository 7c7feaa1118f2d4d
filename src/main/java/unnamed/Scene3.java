package unnamed;

/**
 * Access to three matrices, child items by index or by name, and state queries; isKeyDown takes a
 * fallback value.
 */
public interface Scene3 {
    public String getName();
    public Matrix getTransform();
    public Matrix getDrawTransform();
    public Matrix getWorkTransform();

    public int getWidth();
    public boolean isVisible();
    public boolean isEnabled();

    public Element getChild(int i);
    public Element getChildByName(String s);
    public int getChildCount();

    public boolean isKeyDown(int index, boolean fallback);
    public Object getUserData();
    public int getState();
    public boolean isLocked();
    public int getScaledTime();
    public int getFlip();
    public void setEnabled(boolean active);
}
