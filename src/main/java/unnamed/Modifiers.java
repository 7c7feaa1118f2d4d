package unnamed;

/**
 * Unit figures for the status screen and the damage modifier of an attack.
 */
public class Modifiers {
    /** The idle loop of a hero figure, as the result screen plays it. */
    private static final int[] IDLE_FRAMES = {0, 1, 1, 2, 2, 1, 1, 0};

    /**
     * Tile map of a hero's figure: 0, 1 and 2 for heroes 500, 501 and 502.
     */
    public static int getIconIndex(int kind, int pose) {
        // The pose is ignored. Kinds other than 500 to 502 give an index outside 0..2.
        return kind - 500;
    }

    public static int[] getIconFrames(int kind, int pose) {
        // The same shared array is returned for every kind and pose, so callers must not write to
        // it.
        return IDLE_FRAMES;
    }

    /**
     * Fixed-point modifier on the x10 scale (toFixed(10) = 1.0x). A hero reads SKILL_ATTACK at row
     * skill (0 for plain blows, 30 and 31 for the skills) and the column of its skill slot 1 level
     * (level 1 = column 0); an NPC reads ACTION_ATTACK at the row of its last NPC_ACTION, column 0.
     * Missing tables or cells give toFixed(10).
     */
    public static int computeModifier(Actor attacker, int skill) {
        int kind = attacker.getKind();
        String[][] table;
        int row;
        int column;
        if (kind == 500 || kind == 501 || kind == 502) {
            table = GameResources.getTextTable("SKILL_ATTACK");
            row = skill;
            // A level of 0 gives column -1, and the bounds check below then falls back to the
            // default.
            column = attacker.skillLevels == null ? 0 : attacker.skillLevels[1] - 1;
        } else {
            table = GameResources.getTextTable("ACTION_ATTACK");
            row = attacker.getNpcAction();
            column = 0;
        }
        int value = 10;
        // If any bound or cell check fails, the value stays at 10, i.e. 1.0x.
        if (table != null && row >= 0 && row < table.length && column >= 0 && column < table[row].length && table[row][column] != null) {
            value = ParseUtils.parseIntPart(table[row][column]);
        }
        // For example, a cell of "15" gives toFixed(15), which is 1.5x.
        return FixedMath.toFixed(value);
    }
}
