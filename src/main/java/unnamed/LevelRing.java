/*
 * A FrameRing of LevelData addressed by 1-based slot numbers, plus a stored limit. dispose resets
 * every slot's state. lookupValue returns an entry from a five-element table chosen by kind 500,
 * 501 or 502, and 1 for any other kind.
 */
package unnamed;

public class LevelRing extends FrameRing {

    private static final int[] groupA = new int[]{
        1, 2, 3, 4, 5
    };

    private static final int[] groupB = new int[]{
        1, 2, 3, 4, 5
    };

    private static final int[] groupC = new int[]{
        1, 2, 3, 4, 5
    };

    private int limit;

    /**
     * Slot numbers start at 1. A number past the capacity falls back to the first slot through
     * getFrame.
     */
    public void resetSlot(int slot) {
        getSlot(slot).resetState();
    }

    public void dispose() {
        int slots = getCapacity();
        for (int i = 0; i < slots; ++i) {
            // Slots are 1-based here, so i + 1 covers every slot; an empty slot makes resetState()
            // throw NullPointerException.
            resetSlot(i + 1);
        }
    }

    public LevelRing(int size, int limit) {
        super(size);
        this.limit = limit;
    }

    public LevelData getCurrent() {
        return (LevelData) super.currentFrame();
    }

    // 編號從 1 開始
    public LevelData getSlot(int slot) {
        // Slot 1 reads frames[0]. Slot 0 gives index -1, which getFrame does not catch, so the
        // array access throws.
        return (LevelData) super.getFrame(slot - 1);
    }

    public int getLimit() {
        return this.limit;
    }

    /**
     * index must be 0 to 4 for kinds 500 to 502. The three tables hold the same values, so the
     * result is index + 1 for those kinds.
     */
    public static int lookupValue(int typeId, int index) {
        switch (typeId) {
        case 500:
            return groupA[index];
        case 501:
            return groupB[index];
        case 502:
            return groupC[index];
        default:
            return 1;
        }
    }

    public static boolean isFour(int value) {
        if (value == 4) {
            return true;
        }
        return false;
    }

    public boolean hasSize(int size) {
        if (this.getCapacity() == size) {
            return true;
        }
        return false;
    }
}
