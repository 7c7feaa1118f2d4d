/*
 * Keeps one shared GameManager that holds a MapController and forwards lifecycle calls to it.
 * engine is null until createEngine runs, so createEngine must come before start, reset,
 * startGame, render, getState or disposeEngine. start sets the mode, starts the stage, resets the
 * player and enters room (1, 1), in that order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameManager {

	private static GameManager instance;
	private MapController engine;

	private GameManager() {
	}

	/**
	 * The instance is created on the first call and reused for every later call.
	 */
	public static GameManager getInstance() {
		if (instance == null) {
			instance = new GameManager();
		}
		return instance;
	}

	public MapController getEngine() {
		return this.engine;
	}

	/**
	 * The engine field keeps pointing at the disposed controller; only createEngine replaces it.
	 */
	public void disposeEngine() {
		this.engine.dispose();
	}

	public void createEngine() {
		this.engine = new MapController();
	}

	public void start(int mode, int world) {
		this.engine.setMode(mode);
		this.engine.startStage(world);
		this.engine.resetPlayer(true);
		this.engine.enterRoom(1, 1, false);
	}

	public void reset() {
		this.engine.initScene();
	}

	public void startGame() throws Exception {
		// The root is queued and one frame is run before refresh, so refresh runs after a frame
		// has passed.
		this.engine.sceneRoot.setPosition(0, 0, 0);
		this.engine.renderQueue.add(this.engine.sceneRoot);
		GameEngine.runFrame(GameEngine.frameInterval);
		this.engine.sceneRoot.refresh();
		this.engine.updateState();
		this.engine.camera.activateChildren();
		this.engine.sceneRoot.reset();
	}

	public void render(Graphics g) {
		// When the engine reports state 100, the frame is skipped and nothing is drawn.
		if (this.engine.getState() == 100)
			return;
		this.engine.renderQueue.render(g);
	}

	public int getState() {
		return this.engine.state;
	}

}
