package unnamed;

/**
 * One hit rectangle of an Actor, placed at the actor's position: part 0 is the body, part 1 the
 * weapon. Each step the rectangle comes from a fixed box, from the current action's frame data
 * (GameAction.frames[frame][index] = {x, y, w, h}, y being the height above ground), or else from
 * the defaults. The weapon only counts during the hit window of its owner's action. It is not a
 * scene child.
 */
public class HitPart extends EmptyNode {
    private Actor owner;
    private int index;
    private int startTime;
    private int speed;
    private boolean fixed;
    private int[] box;
    private boolean active;
    /**
     * Reused every step for frame data, so no array is allocated per step.
     */
    private int[] frameBox = new int[4];
    /** The default body is 24 wide and 48 high; the default weapon reaches 36 ahead. */
    private static final int[] BODY = { -12, 0, 24, 48 };
    private static final int[] WEAPON = { 4, 10, 36, 24 };

    public HitPart(Actor owner, int index) {
        super("_HIT_" + index);
        this.owner = owner;
        this.index = index;
    }

    public void dispose() {
        super.dispose();
        this.owner = null;
    }

    /**
     * Frames are then counted in real time from ms, one per speed ms, instead of by the owner's
     * ticks.
     */
    public void setStartTime(int ms) {
        this.startTime = ms;
    }

    public void setSpeed(int msPerFrame) {
        this.speed = msPerFrame;
    }

    public void setFixedBox(int kind, int x, int y, int w, int h, int depth) {
        this.fixed = true;
        this.box = new int[] { x, y, w, h };
        // A depth centred on the position: depth 10 spans -5 to 5.
        this.setBounds(-depth / 2, depth);
    }

    public boolean isActive() {
        return this.active;
    }

    public void onStep() {
        this.transform.copyFrom(this.owner.getTransform());
        if (!this.fixed) {
            this.setBounds(this.owner.getX(), this.owner.getXEnd() - this.owner.getX());
        }
        int[] rect = this.fixed ? this.box : null;
        GameAction action = this.owner.getActions().getCurrent();
        // Outside the hit window a weapon without a fixed box ends up inactive.
        if (this.index == 1 && !this.owner.inHitWindow()) {
            action = null;
        }
        if (rect == null && action != null && action.frames != null) {
            // Real-time frame: started at 1000 ms, now 1250 ms, at 50 ms per frame gives frame 5.
            int frame = this.speed > 0 ? (GameUtils.timeMillis() - this.startTime) / this.speed : this.owner.getScaledTime();
            // Past the end the last frame holds; a negative frame falls through to the default
            // box.
            if (frame >= action.frames.length) {
                frame = action.frames.length - 1;
            }
            if (frame >= 0 && action.frames[frame] != null && this.index < action.frames[frame].length) {
                short[] data = action.frames[frame][this.index];
                rect = this.frameBox;
                for (int k = 0; k < 4; k++) {
                    rect[k] = data[k];
                }
            }
        }
        if (rect == null && (this.index == 0 || action != null)) {
            rect = this.index == 0 ? BODY : WEAPON;
        }
        if (rect == null || rect[2] == 0 || rect[3] == 0) {
            this.active = false;
            this.setRect(0, 0, 0, 0);
            return;
        }
        this.active = true;
        int x = rect[0];
        if (this.owner.getFacing() < 0) {
            // Mirrored for a left-facing owner: x 4 with width 36 becomes -40, covering -40 to -4.
            x = -(rect[0] + rect[2]);
        }
        // Heights grow upward, so y 10 with height 24 puts the top at -34.
        this.setRect(x, -(rect[1] + rect[3]), rect[2], rect[3]);
    }
}
