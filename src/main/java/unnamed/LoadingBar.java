/*
 * Tracks loading progress on a bar 81 units long. Each onTick adds one to elapsed, capped at
 * duration, and recomputes target. advance then steps an inner tick counter, running a 10 ms
 * engine frame per step, until progress reaches target. Every fourth tick increments counter, and
 * done becomes true when counter reaches tickLimit. The constructor sets the engine background to
 * -1, so GameScreen skips clearing, and centres a 240 by 240 area.
 */
package unnamed;

public class LoadingBar {
    public int offsetX;

    public int offsetY;

    private static final short[][] colorTable = new short[][] { { 14, 114, 211 }, { 18, 49, 87 }, { 18, 49, 87 },
            { 32, 86, 153 }, { 32, 86, 153 }, { 45, 121, 215 } };

    private static final short[] ramp = new short[] { 78, 84, 68, 80, 76, 72 };

    private static final short[] ramp2 = new short[] { 66, 72, 66, 70,
            68, 66 };

    public int total;

    public int tickLimit;

    public static final short[][] palette = new short[][] { { 168, 36, 0, 0 },
            { 168, 24, 0, 36 },
            { 6, 12, 168, 0 } };

    public int duration;

    public int elapsed;

    public int tick;

    public int progress = 0;

    public int target;

    public int counter;

    public boolean done;

    public GameEngine engine;

    public boolean active = true;

    public static boolean paused;

    private void advance() {
        elapsed++;
        if (elapsed > duration) {
            elapsed = duration;
        }

        // the bar is 81 units long
        target = (elapsed * 81) / duration;

        while (progress < target) {
            tick++;
            if (tick > total) {
                tick = total;
            }

            // With total 250 and tick 100, 100 * 81 / 250 = 32, so progress rises by one while it
            // is at most 32. At tick 250 it jumps straight to 81.
            if ((tick * 81) / total >= progress) {
                progress = (tick == total) ? 81 : (progress + 1);
            }

            if (tick % 4 == 0) {
                counter++;
                if (counter == tickLimit) {
                    counter = 0;
                    if (!done) {
                        done = true;
                    }
                }
            }

            GameEngine.runFrame(10);
        }

    }

    public void onTick(Object value) {
        advance();
    }

    public static void setPaused(boolean paused) {
        LoadingBar.paused = paused;
    }

    public LoadingBar(GameEngine engine, int duration) {
        this.engine = engine;
        this.duration = duration;
        this.engine.setBackgroundColor(-1);
        this.offsetX = (engine.screenWidth - 240) / 2;
        this.offsetY = (engine.screenHeight - 240) / 2;
        this.total = 250;
        this.tickLimit = 25;
    }
}
