/*
 * Plays a frame-by-frame animation from a Drawable and draws the current frame at a stored
 * position with a flip value. Each update advances one frame. A SpriteFrames set is wrapped in a
 * lazily created FrameSource, so both kinds of source go through the same Drawable calls. State 0
 * means stopped and 1 means playing: setRepeatCount or playAt starts playback. When the pass count
 * is reached, the player resets and hands the finished source, unwrapped to its SpriteFrames, to
 * every listener. While stopped, nothing is drawn and both offsets are 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AnimationPlayer {
    private Drawable source;
    private FrameSource frameSource;
    /**
     * Current frame of the source; it returns to 0 on reset and after the last frame.
     */
    private byte frameIndex;
    private int state;
    /**
     * Full passes through the frames before playback stops; reset restores it to 1.
     */
    private int repeatCount;
    private int loopCounter = 0;
    private int[] position;
    private ObjectList listeners = new ObjectList();
    private int flip = 0;

    public AnimationPlayer() {
        this.position = new int[2];
        this.setPosition(0, 0);
        this.flip = 0;
    }

    public AnimationPlayer(Drawable source) {
        this();
        this.setSource(source);
    }

    public AnimationPlayer(SpriteFrames frames) {
        this();
        this.setFrames(frames);
    }

    /**
     * Resets first, so switching source stops playback and rewinds to frame 0.
     */
    public void setSource(Drawable source) {
        this.reset();
        this.source = source;
    }

    /**
     * The same FrameSource is reused across calls, so only its frames are replaced.
     */
    public void setFrames(SpriteFrames frames) {
        if (this.frameSource == null) {
            this.frameSource = new FrameSource(this);
        }

        this.frameSource.setFrames(frames);
        this.setSource(this.frameSource);
    }

    /**
     * Returns the SpriteFrames rather than the wrapper, so callers get back what they passed to
     * setFrames.
     */
    public Object getSource() {
        Object result = this.source;
        if (this.source instanceof FrameSource) {
            result = ((FrameSource)this.source).getFrames();
        }

        return result;
    }

    public void setFlip(int flip) {
        this.flip = flip;
    }

    public int getOffsetX() {
        return this.source == null ? 0 : (!this.isStopped() ? this.source.getOffsetX(this.frameIndex) : 0);
    }

    public int getOffsetY() {
        return this.source == null ? 0 : (!this.isStopped() ? this.source.getOffsetY(this.frameIndex) : 0);
    }

    public void addListener(ValueSink listener) {
        this.listeners.add(listener);
    }

    public void draw(Graphics g) {
        if (this.source != null && !this.isStopped()) {
            this.source.drawFrame(g, this.frameIndex, this.position[0], this.position[1], this.flip);
        }

    }

    /**
     * reset runs before the count is stored because reset overwrites repeatCount with 1; state 1
     * then plays from frame 0.
     */
    public void setRepeatCount(int repeatCount) {
        this.reset();
        this.repeatCount = repeatCount;
        this.state = 1;
    }

    public void playAt(int repeatCount, int x, int y) {
        this.setPosition(x, y);
        this.setRepeatCount(repeatCount);
    }

    public boolean isPlaying() {
        return this.state == 1;
    }

    public boolean isStopped() {
        return this.state == 0;
    }

    public void reset() {
        this.state = 0;
        this.frameIndex = 0;
        this.repeatCount = 1;
        this.loopCounter = 0;
    }

    public void setPosition(int x, int y) {
        this.position[0] = x;
        this.position[1] = y;
    }

    /**
     * With 4 frames and repeatCount 2, frameIndex goes 1, 2, 3 and then wraps to 0 with
     * loopCounter 1. On the second wrap loopCounter reaches 2, so the player resets and notifies
     * listeners. Frame 0 is shown until the first update.
     */
    public void update() {
        if (this.source != null && this.isPlaying()) {
            ++this.frameIndex;
            if (this.frameIndex >= this.source.frameCount()) {
                this.frameIndex = 0;
                ++this.loopCounter;
                // a repeat count of zero or less loops forever
                if (this.loopCounter >= this.repeatCount && this.repeatCount > 0) {
                    // The reset happens before the listeners run, so a listener that restarts
                    // playback is not undone afterwards.
                    this.reset();

                    for(int i = 0; i < this.listeners.size(); ++i) {
                        Object finished = this.source;
                        if (this.source instanceof FrameSource) {
                            finished = ((FrameSource)this.source).getFrames();
                        }

                        ((ValueSink)this.listeners.get(i)).accept(finished);
                    }
                }
            }
        }

    }
}
