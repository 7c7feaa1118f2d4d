/*
 * Camera keeps a motion matrix. Each onStep adds that matrix's x, y and z to the inherited
 * transform, then rescales the matrix's x component by scale. advance adds to posX and stores the
 * cosine and sine of posX, and of posX shifted by a fixed amount, in four cached fields.
 * applyTransform loads a position and fillMask into GameUtils.buffer before applying motion to it.
 */
package unnamed;

public class Camera extends EmptyNode implements Scene2 {
    private Matrix motion;
    
    private int fillMask = FixedMath.toFixed(1);
    private int scale;
    private int offsetX;
    private int shiftX;
    private int shiftY;
    private int wrapX;
    private int wrapY;
    private boolean gravity;
    
    public void dispose() {
        super.dispose();
        motion = null;
    }
    
    public Camera() { this(""); }
    
    public Camera(String name) { this(name, 0); }
    
    public Camera(String name, int flags) {
        super(name, flags);
        this.motion = new Matrix();
        this.scale = FixedMath.ONE;
        // Calling advance(0) leaves posX unchanged but fills shiftX, shiftY, wrapX and wrapY from
        // its starting value, so these fields hold values before any outside call to advance.
        this.advance(0);
        this.gravity = true;
    }
    
    public Matrix getChild() { return this.motion; }
    
    public int getScale() { return this.scale; }
    public void setScale(int scale) { this.scale = scale; }
    
    public int getOffsetX() { return this.offsetX; }
    public void setOffsetX(int offsetX) {this.offsetX = offsetX;}
    
    public void applyTransform(int x, int y, int z) {
        // GameUtils.buffer is reached through the class, not an instance, so every Camera writes
        // into the same buffer and each call overwrites the position and mask that an earlier call
        // left there.
        GameUtils.buffer.setPosition(x, y, z);
        GameUtils.buffer.setFillMask(this.fillMask);
        motion.apply(GameUtils.buffer);
    }
    
    public void translate(int x, int y, int z) {
        this.transform.x += x;
        this.transform.y += y;
        this.transform.z += z;
    }
    
    public void advance(int value) {
        this.posX += value;
        this.shiftX = FixedMath.cosFixed(this.posX);
        this.shiftY = FixedMath.sinFixed(this.posX);
        // 6434 is a quarter turn (pi/2) in 4096-based fixed point
        this.wrapX = FixedMath.cosFixed(this.posX + 6434);
        this.wrapY = FixedMath.sinFixed(this.posX + 6434);
    }
    
    public boolean hasGravity() { return this.gravity; }
    public void setGravity(boolean gravity) { this.gravity = gravity; }
    
    public void onStep() {
        // A motion equal to Matrix.ZERO skips the three additions, so a camera at rest leaves the
        // transform alone.
        if (!this.motion.isSameAs(Matrix.ZERO)) {
            this.transform.x += this.motion.x;
            this.transform.y += this.motion.y;
            this.transform.z += this.motion.z;
        }
        // getChild returns motion itself, so this rescales the stored x component, and the scaling
        // compounds on every step.
        this.getChild().x = FixedMath.mulFixed(this.getChild().x, this.getScale());
    }
   
}
