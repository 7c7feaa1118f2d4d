package unnamed;

/**
 * A single int cell value, one per map cell in TileMap.
 */
public class Counter {
    /**
     * Shared by reference, so every holder of this Counter sees a change.
     */
    public int value;
}
