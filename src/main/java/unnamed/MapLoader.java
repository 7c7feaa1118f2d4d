package unnamed;

/**
 * Turns the collision data loaded next to a tile map (its ".col" file) into the per-frame hit
 * boxes of a GameAction.
 */
public class MapLoader {

    /**
     * Returns [frame][part] = {x, y, w, h}: group g of the data is frame g, set s is part s, and
     * the first rectangle of the set gives the box (an empty set gives a zero box). Null when the
     * tile map has no collision data.
     */
    public static short[][][] loadMapData(int tileMap) {
        AnimationData data = GameResources.getCollisionMap(tileMap);
        if (data == null || data.frames == null) {
            return null;
        }
        short[][][] result = new short[data.frames.length][][];
        for (int g = 0; g < result.length; g++) {
            // Sets can differ in size from group to group, so each frame gets its own part count.
            int parts = data.getGroupSize(g);
            result[g] = new short[parts][4];
            for (int s = 0; s < parts; s++) {
                if (data.getFrameCount(g, s) > 0) {
                    int[] rect = data.getFrame(g, s, 0);
                    for (int k = 0; k < 4; k++) {
                        // Values are narrowed to short, so anything outside -32768..32767 wraps.
                        result[g][s][k] = (short) rect[k];
                    }
                }
            }
        }
        return result;
    }
}
