/*
 * Chooses a frame from a SpriteFrames set using the scene's scaled time and draws it on each
 * render call. Range mode uses consecutive frames starting at firstFrame, and list mode indexes an
 * explicit array. Either mode can wrap around or hold on the last frame, and can play backwards.
 * update does nothing, so all timing comes from the Scene3 passed to render.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FrameSequence implements Renderable {

    public static final int MODE_RANGE = 1;

    public static final int MODE_LIST = 2;

    public static final int MODE_COMBO = 3;

    // For MODE_COMBO
    private int[] keys;

    private int keyIndex;

    private boolean playing;

    /**
     * Null in range mode; in list mode it holds the frame numbers to show.
     */
    private final int[] frames;

    private final int firstFrame;

    /**
     * Length of the range, at least 1, or the length of the frame array in list mode.
     */
    private final int frameCount;

    private final boolean reverse;

    private final boolean loop;

    private final SpriteFrames sprites;

    private int mode;

    public FrameSequence(SpriteFrames sprites, int firstFrame) {
        this(sprites, firstFrame, 0);
    }

    public FrameSequence(SpriteFrames sprites, int firstFrame, int frameCount) {
        this(sprites, firstFrame, frameCount, false);
    }

    public FrameSequence(SpriteFrames sprites, int firstFrame, int frameCount, boolean loop) {
        this(sprites, firstFrame, frameCount, loop, false);
    }

    public FrameSequence(SpriteFrames sprites, int firstFrame, int frameCount, boolean loop, boolean reverse) {
        this.sprites = sprites;
        this.firstFrame = firstFrame;
        // Values below 1 become 1, so the shorter constructors, which pass 0, give a single still
        // frame.
        this.frameCount = frameCount < 1 ? 1 : frameCount;
        this.loop = loop;
        this.reverse = reverse;
        this.frames = null;
        this.mode = MODE_RANGE;
    }

    public FrameSequence(SpriteFrames sprites, int[] frames) {
        // List sequences loop by default, unlike range sequences.
        this(sprites, frames, true);
    }

    public FrameSequence(SpriteFrames sprites, int[] frames, boolean loop) {
        this(sprites, frames, loop, false);
    }

    public FrameSequence(SpriteFrames sprites, int[] frames, boolean loop, boolean reverse) {
        this.sprites = sprites;
        this.firstFrame = 0;
        this.frameCount = frames.length;
        this.loop = loop;
        this.reverse = reverse;
        this.frames = frames;
        this.mode = MODE_LIST;
    }

    public void update(Scene3 scene) {

    }

    /**
     * The dir and num arguments go to drawFrameOffset in the positions FrameSource uses for x and
     * y.
     */
    public void render(Graphics g, int dir, int num, int mode, Scene3 scene) {
        switch (this.mode) {
            case MODE_RANGE:
                if (frameCount <= 1) {
                    sprites.drawFrameOffset(g, firstFrame, dir, num, scene.getFlip());
                } else {
                    // With frameCount 4 and a scaled time of 6, looping gives index 6 % 4 = 2,
                    // while non-looping holds at 3. In reverse with firstFrame 10, index 2 draws
                    // frame 10 + 4 - 1 - 2 = 11.
                    int frameIndex = scene.getScaledTime();
                    if (frameIndex >= frameCount) {
                        if (loop) {
                            frameIndex %= frameCount;
                        } else {
                            frameIndex = frameCount - 1;
                        }
                    }

                    if (reverse) {
                        sprites.drawFrameOffset(g, (firstFrame + frameCount - 1) - frameIndex, dir, num,
                                scene.getFlip());
                    } else {
                        sprites.drawFrameOffset(g, firstFrame + frameIndex, dir, num, scene.getFlip());
                    }
                }
                break;

            case MODE_LIST:
                // A one-element list always shows its only frame, whatever the time.
                if (frameCount <= 1) {
                    sprites.drawFrameOffset(g, frames[0], dir, num, scene.getFlip());
                } else {
                    int frameIndex = scene.getScaledTime();
                    if (frameIndex >= frameCount) {
                        if (loop) {
                            frameIndex %= frameCount;
                        } else {
                            frameIndex = frameCount - 1;
                        }
                    }

                    // Reverse reads from the end of the array, so index 0 shows the last listed
                    // frame.
                    if (reverse) {
                        sprites.drawFrameOffset(g, frames[frames.length - 1 - frameIndex], dir, num,
                                scene.getFlip());
                    } else {
                        sprites.drawFrameOffset(g, frames[frameIndex], dir, num, scene.getFlip());
                    }
                }
                break;
            case MODE_COMBO:
                if (scene.isKeyDown(keys[keyIndex], true)) {
                    keyIndex++;

                    if (keyIndex == keys.length) {
                        keyIndex = 0;
                    }

                    playing = true;
                } else {
                    sprites.drawFrameOffset(g, frames[0], dir, num, scene.getFlip());
                }

                if (playing) {
                    if (frameCount <= 1) {
                        sprites.drawFrameOffset(g, frames[0], dir, num, scene.getFlip());
                    } else {
                        int frameIndex = scene.getScaledTime();
                        if (frameIndex >= frameCount) {
                            frameIndex %= frameCount;
                            if (frameIndex == frameCount - 1) {
                                playing = false;
                            }
                        }

                        if (reverse) {
                            sprites.drawFrameOffset(g, frames[frames.length - 1 - frameIndex], dir, num,
                                    scene.getFlip());
                        } else {
                            sprites.drawFrameOffset(g, frames[frameIndex], dir, num, scene.getFlip());
                        }
                    }
                }
                break;
        }
    }

}
