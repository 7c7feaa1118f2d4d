/*
 * Shows a centred background and a scrolling message from row 25 of SYSTEM_MESSAGE, then moves to
 * MenuScreen2(2) once the label reports a selection. nextState loops in 100 ms frames until
 * onItemSelected clears the loading flag. Before that flag is cleared, the selection may open a
 * notice state that depends on difficulty and the unlock flag. The SYSTEM_MESSAGE table must be
 * loaded before construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScene extends GameEngine implements ItemSelectListener {

	private Image background;
	private boolean loading;
	private ScrollLabel messageButton;

	public MenuScene() throws Exception {
		background = RecordStorage.loadImage("bg");
		loading = true;
		Config.setMusic(6, 0);
		String[][] messages = GameResources.getTextTable("SYSTEM_MESSAGE");
		int messageIndex = 25;
		int width = 204;
		int height = 150;
		messageButton = ScrollLabel.create(messages[messageIndex][0], 1, Config.originX + 18, Config.originY + 156, width, height, 0, 0, width, height);
		messageButton.setStep(2);
		messageButton.setStartLine(1);
		messageButton.setAlignment(2);
		messageButton.addListener(this);
	}

	public GameEngine nextState() throws Exception {
		messageButton.start();

		// The loop ends only when onItemSelected receives messageButton as the sender.
		while (loading) {
			messageButton.update();
			tick();
			resetTouch();
			runFrame(100L);
		}

		background = null;
		messageButton = null;
		return new MenuScreen2(2);
	}

	public void tick() throws Exception {
	}

	public void paintContent(Graphics g) {
		// Centres the image in the panel. For example, a 240-wide panel and a 200-wide image place
		// it at offsetX + 20.
		drawImage(g, background, MenuScreen.offsetX + (MenuScreen.panelWidth - background.getWidth()) / 2, MenuScreen.offsetY + (MenuScreen.panelHeight - background.getHeight()) / 2);
		messageButton.paintContent(g);
		Config.paint(g);
	}

	public void paintLabels(Graphics g) {
	}

	public void onItemSelected(ScrollLabel sender, int handle) {
		// Exceptions from opening a notice are dropped, so the loading flag below is still
		// cleared.
		try {
			// The first notice needs mode 2 still locked and difficulty 0 or 1. Difficulty 2 gets
			// the second notice, and every other case opens nothing.
			if (GameState2.unlockedModes[2] == 0 && (Config.difficulty == 0 || Config.difficulty == 1)) {
				// The extra notice is shown once: unlockedModes[2] is set to 1 after it opens, so this
				// branch does not run again.
				ScrollableTextList message = ScrollableTextList.createWithOwner(GameManager.getInstance().getEngine(), "困難模式開啟!!!", Config.originX + 30, Config.originY + 120, 180, 120, 12, 18, 156, 84);
				message.setAlignment(2);
				message.setFontMode(1);
				message.setColors(0xFFFFFF, 0);
				message.setParent(this);
				startState(message);
				GameState2.unlockedModes[2] = 1;
				// The unlock is written with Config.save(true) straight after the flag is set.
				Config.save(true);
			} else if (Config.difficulty == 2) {
				ScrollableTextList message = ScrollableTextList.createWithOwner(GameManager.getInstance().getEngine(), "恭喜你全破!!!", Config.originX + 30, Config.originY + 120, 180, 120, 12, 18, 156, 84);
				message.setAlignment(2);
				message.setFontMode(1);
				message.setColors(0xFFFFFF, 0);
				message.setParent(this);
				startState(message);
			}
		} catch (Exception exception) {
		}
		if (sender == messageButton) {
			loading = false;
		}

	}

}
