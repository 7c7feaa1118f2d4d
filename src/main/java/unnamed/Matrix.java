package unnamed;

/**
 * A fixed-point 3-vector used for positions, offsets and motions: x is horizontal, y the height
 * (negative is up, the ground is 0) and z the depth, which grows down the screen and orders
 * drawing. scale weights this vector when it is applied to another one.
 */
public class Matrix {
    /**
     * The zero vector; shared, so it must never be changed.
     */
    public static final Matrix ZERO = new Matrix();

    public int x;
    public int y;
    public int z;
    /**
     * Weight used by apply, 4096 (1.0) unless setFillMask changes it.
     */
    public int scale = FixedMath.ONE;

    public Matrix() {
    }

    public Matrix(int x, int y, int z) {
        this.setPosition(x, y, z);
    }

    public void setPosition(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Sets x and y only; z is kept.
     */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void copyFrom(Matrix m) {
        this.x = m.x;
        this.y = m.y;
        this.z = m.z;
    }

    public void translate(int dx, int dy, int dz) {
        this.x += dx;
        this.y += dy;
        this.z += dz;
    }

    /**
     * Adds m to this vector.
     */
    public void add(Matrix m) {
        this.x += m.x;
        this.y += m.y;
        this.z += m.z;
    }

    /**
     * Moves in the screen plane: dx along x, dz along the depth.
     */
    public void offset(int dx, int dz) {
        this.x += dx;
        this.z += dz;
    }

    /**
     * This changes only the weight that apply reads when this vector is added to another one.
     */
    public void setFillMask(int scale) {
        this.scale = scale;
    }

    /**
     * Adds m weighted by m's own scale; with scale 4096 this is the same as add.
     */
    public void apply(Matrix m) {
        // The weight comes from m, not from this vector.
        this.x += FixedMath.mulFixed(m.x, m.scale);
        this.y += FixedMath.mulFixed(m.y, m.scale);
        this.z += FixedMath.mulFixed(m.z, m.scale);
    }

    public boolean isSameAs(Matrix m) {
        return this.x == m.x && this.y == m.y && this.z == m.z;
    }

    /**
     * Squared distance between a and b in fixed point. It is summed in a long and capped at
     * Integer.MAX_VALUE, since an int would overflow beyond about 724 pixels.
     */
    public static int distanceSq(Matrix a, Matrix b) {
        // Each difference is taken in long, so coordinates at opposite ends of the int range
        // cannot overflow.
        long dx = (long) a.x - b.x;
        long dy = (long) a.y - b.y;
        long dz = (long) a.z - b.z;
        // Each squared term carries the fixed-point factor twice. The shift removes one of them,
        // so the result stays in fixed point.
        long d = (dx * dx + dy * dy + dz * dz) >> FixedMath.SHIFT;
        return d > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) d;
    }

    /**
     * Sets m to the vector of the given length at angle (fixed radians) in the x-y plane; z is 0.
     */
    public static void setPolar(Matrix m, int angle, int length) {
        m.x = FixedMath.mulFixed(length, FixedMath.cosFixed(angle));
        m.y = FixedMath.mulFixed(length, FixedMath.sinFixed(angle));
        m.z = 0;
    }
}
