/*
 * Runs a background thread that repaints the screen about every 100 ms while items load, and a
 * Drawable2 listener paints progress as frameCount out of targetFrames. advance starts the thread
 * and shows the listener. onTick counts each loaded item, capped at the target, but only while
 * running. stop ends the loop, waits for the thread, then hides the listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameLoopThread extends LoadingBar
        implements Runnable {
    public volatile boolean running;
    public boolean paused;
    public GameEngine screen;
    public int targetFrames;
    public int frameCount;
    public Drawable2 listener;
    public int frameDelayMs;
    public Thread thread;

    public GameLoopThread(GameEngine screen, int loadedItems, Drawable2 listener) {
        super(screen, loadedItems);
        this.screen = screen;
        setTargetFrames(loadedItems);
        this.frameCount = 0;
        this.frameDelayMs = 100;
        this.running = false;
        this.paused = false;
        setListener(listener);
    }

    public void advance() {
        try {
            this.frameCount = 0;
            this.running = true;
            // paused stays true from advance until stop returns, so isPaused reports whether the
            // loop is under way.
            this.paused = true;

            this.thread = new Thread(this);
            this.thread.start();
            if (this.listener != null) {
                this.listener.show();
            }
        } catch (Exception e) {
        }
    }

    public void stop() {
        this.running = false;
        // Waits in 10 ms steps until run has returned, so its final full-progress repaint is done
        // before hide. advance must have been called first, since thread is set there.
        while (this.thread.isAlive()) {
            GameEngine.sleep(10L);
        }
        this.paused = false;
        if (this.listener != null) {
            this.listener.hide();
        }
    }

    public void setTargetFrames(int frames) {
        this.targetFrames = frames;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void run() {
        while (this.running) {
            tick();
            if (this.listener != null) {
                this.listener.refresh();
            }
        }
        // Once the loop ends, progress is forced to full and one more repaint shows it complete.
        this.frameCount = this.targetFrames;
        tick();
    }

    public void setListener(Drawable2 listener) {
        this.listener = listener;
    }

    public void tick() {
        long currentTick = System.currentTimeMillis();
        GameEngine.repaintScreen();
        long delay = System.currentTimeMillis() - currentTick;
        // Sleeps only for the rest of the frame time. A 30 ms repaint sleeps 70 ms; a repaint of
        // 100 ms or more does not sleep.
        if (this.frameDelayMs - delay <= 0L) {
            return;
        }
        try {
            Thread.sleep(this.frameDelayMs - delay);
        } catch (Exception e) {
        }
    }

    public void paint(Graphics g) {
        if (this.listener != null) {
            this.listener.paint(g, this.targetFrames, this.frameCount);
        }
    }

    public void onTick(Object loadedItem) {
        // Items loaded before advance or after stop are not counted.
        if (!this.running) {
            return;
        }
        this.frameCount += 1;
        if (this.frameCount > this.targetFrames) {
            this.frameCount = this.targetFrames;
        }
    }
}
