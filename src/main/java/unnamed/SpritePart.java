/*
 * A particle effect laid along a polyline. buildPath spreads particles along each segment with
 * fixed-point positions and velocities. drawFrame treats its first int as a mode and applies that
 * mode's movement once, when the mode changes, however often the same mode is drawn. It draws each
 * particle whose age is below 100 through Effects.drawParticle. A target point given to the
 * constructor enables the aim-and-drift modes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpritePart implements Drawable {
    /**
     * Flat x,y pairs; segments is one less than the pair count.
     */
    public int[] path;
    public int stepsPerSegment;
    public int segments;
    private int accelX;
    private int accelY;
    public int lastMode;
    public boolean dirty;
    private int[] ys;
    private int[] xs;
    private int[] dys;
    private int[] dxs;
    private int[] sizes;
    private int[] colors;
    private int[] ages;
    private int[] dragX;
    private int[] dragY;

    public int frameCount() {
        return 20;
    }

    public int getOffsetX(int index) {
        return 0;
    }

    public int getOffsetY(int index) {
        return 0;
    }

    /*
     * Modes: 1 = burst outwards, 2 = aim at (accelX, accelY),
     * 3..10 = drift towards the target, 11 = expire all particles.
     */
    public void drawFrame(Graphics g, int dx, int dy, int frames, int sprite) {
        if (this.lastMode != dx) {
            // Marks the new mode so its step runs exactly once, on the first draw after the
            // change.
            this.dirty = true;
            this.lastMode = dx;
        }
        int count = this.xs.length;
        if (this.dirty) {
            // Without a target, any mode change just steps each particle by its velocity. dragX
            // and dragY exist only when both target coordinates are nonzero.
            if ((this.accelX == 0) || (this.accelY == 0)) {
                stepPhysics();
            } else if (dx == 1) {
                int i = 0;
                for (i = 0; i < count; i++) {
                    // Mode 1 moves each particle four times its velocity in one step.
                    this.xs[i] += (this.dxs[i] << 2);
                    this.ys[i] += (this.dys[i] << 2);
                    int[] arrayOfInt = this.ages;
                    arrayOfInt[i] += GameEngine.randomInt(5, 10);
                }
            } else if (dx == 2) {
                int i = 0;
                int j = sprite;
                // A last argument of 2 mirrors the target's x and adds FixedMath.toFixed(4) to
                // each x drag.
                int k = 1;
                if (j == 2) {
                    k = -1;
                }
                for (i = 0; i < count; i++) {
                    // Subtraction binds before the shift, so drag is an eighth of the distance to
                    // the target. Modes 3 to 10 are eight steps, which bring a particle to about
                    // the target.
                    this.dragX[i] = (this.accelX * k - this.xs[i] >> 3);
                    if (sprite == 2) {
                        this.dragX[i] += FixedMath.toFixed(4);
                    }
                    this.dragY[i] = (this.accelY - this.ys[i] >> 3);
                }
            } else if ((dx > 2) && (dx < 11)) {
                for (int i = 0; i < count; i++) {
                    this.xs[i] += this.dragX[i];
                    this.ys[i] += this.dragY[i];
                    int[] arrayOfInt = this.ages;
                    arrayOfInt[i] += GameEngine.randomInt(5, 10);
                }
            } else if (dx == 11) {
                for (int i = 0; i < count; i++) {
                    this.ages[i] = 100;
                }
            }
            this.dirty = false;
        }
        // Mode 0 or below draws nothing; after mode 11 every age is 100, so nothing is drawn.
        if (dx > 0) {
            for (int i = 0; i < count; i++) {
                if (this.ages[i] < 100) {
                    // The second and third arguments are the drawing origin; fixed-point positions
                    // are rounded to pixels.
                    Effects.drawParticle(g, dy + FixedMath.roundFixed(this.xs[i]), frames + FixedMath.roundFixed(this.ys[i]), this.sizes[i]);
                }
            }
        }
    }

    public void stepPhysics() {
        int count = this.xs.length;
        int i = 0;
        for (i = 0; i < count; i++) {
            this.xs[i] += this.dxs[i];
            this.ys[i] += this.dys[i];
            int[] arrayOfInt = this.ages;
            arrayOfInt[i] += GameEngine.randomInt(5, 10);
        }
    }

    /**
     * Direction 2 mirrors each segment's x change, direction 0 keeps it, and any other value
     * leaves x changes at zero and does not set later particles' x.
     */
    public void buildPath(int direction) {
        this.ages[0] = 0;
        this.xs[0] = FixedMath.toFixed(this.path[0]);
        this.ys[0] = FixedMath.toFixed(this.path[1]);
        this.dys[0] = FixedMath.toFixed(GameEngine.randomInt(10, 30));
        this.colors[0] = 16777215;
        int dx = 0;
        int dy = 0;
        for (int i = 0; i < this.segments; i++) {
            if (direction == 2) {
                dx = -FixedMath.toFixed(this.path[(i * 2 + 2)] - this.path[(i * 2)]);
            } else {
                if (direction == 0) {
                    dx = FixedMath.toFixed(this.path[(i * 2 + 2)] - this.path[(i * 2)]);
                }
            }
            dy = FixedMath.toFixed(this.path[(i * 2 + 3)] - this.path[(i * 2 + 1)]);
            int stepX = FixedMath.divFixed(dx, FixedMath.toFixed(this.stepsPerSegment));
            int stepY = FixedMath.divFixed(dy, FixedMath.toFixed(this.stepsPerSegment));
            if (i > 0) {
                // Each later segment's first particle starts where the previous segment's last
                // particle is.
                this.xs[(this.stepsPerSegment * i)] = this.xs[(this.stepsPerSegment * i - 1)];
                this.ys[(this.stepsPerSegment * i)] = this.ys[(this.stepsPerSegment * i - 1)];
            }
            // Makes stepsPerSegment-1 steps of one stepsPerSegment-th each. With 4 steps and a
            // 40-unit segment, the particles sit at +10, +20 and +30.
            for (int j = this.stepsPerSegment * i + 1; j < this.stepsPerSegment * i + this.stepsPerSegment; j++) {
                this.sizes[j] = GameEngine.randomInt(1, 5);
                if (direction == 2) {
                    this.xs[j] = (this.xs[(j - 1)] + stepX);
                } else if (direction == 0) {
                    this.xs[j] = (this.xs[(j - 1)] + stepX);
                }
                this.ys[j] = (this.ys[(j - 1)] + stepY);
                // Velocity is 20 to 40 times the step, with y reversed.
                this.dys[j] = (-FixedMath.mulFixed(stepY, FixedMath.toFixed(GameEngine.randomInt(20, 40))));
                this.dxs[j] = FixedMath.mulFixed(stepX, FixedMath.toFixed(GameEngine.randomInt(20, 40)));
                this.ages[j] = 0;
                this.colors[j] = 16777215;
            }
        }
    }

    public SpritePart(int[] path, int steps, int dx, int dy) {
        this.path = path;
        this.segments = this.path.length / 2 - 1;
        this.stepsPerSegment = steps;
        this.lastMode = -1;
        // With a path of 6 ints (2 segments) and 4 steps, there are 8 particles.
        int arrSize = this.segments * this.stepsPerSegment;
        this.xs = new int[arrSize];
        this.ys = new int[arrSize];
        this.dxs = new int[arrSize];
        this.dys = new int[arrSize];
        this.colors = new int[arrSize];
        this.sizes = new int[arrSize];
        this.ages = new int[arrSize];
        if ((dx != 0) && (dy != 0)) {
            this.accelX = dx;
            this.accelY = dy;
            this.dragX = new int[arrSize];
            this.dragY = new int[arrSize];
        }
    }
}
