package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * 啟動狀態: 開啟記錄、載入基本資源後進入歡迎介面. Its static members hold what every screen shares:
 * the 240x320 layout origin, the difficulty, the volume, the soft keys, the music and the save.
 */
public class Config extends GameEngine {

    /**
     * Top-left corner of the 240x320 play area; negative when the screen is smaller.
     */
    public static int originX;
    public static int originY;
    /**
     * 0 easy, 1 normal, 2 hard.
     */
    public static int difficulty;
    /**
     * 0 is off, 1 to 5 are the volume levels.
     */
    public static int volume;
    /**
     * The two soft-key codes; setSoftKeys keeps them apart, KEY_BACK being -7 when KEY_SELECT is
     * -6 and -6 otherwise.
     */
    public static int KEY_SELECT = -6;
    public static int KEY_BACK = -7;
    /**
     * True while the current screen shows at least one soft-key label.
     */
    public static boolean softKeys;
    /**
     * Size of the save record (record 2 of "jms").
     */
    public static final int SAVE_SIZE = 1024;
    /**
     * Label 0 confirms, label 1 goes back.
     */
    private static final String[] LABELS = { "\u78ba\u8a8d", "\u8fd4\u56de" };

    public Config() {
    }

    public GameEngine nextState() throws Exception {
        // Integer division truncates towards zero: a 176-wide screen gives (176 - 240) / 2 = -32,
        // a 177-wide one -31.
        originX = (getScreenWidth() - 240) / 2;
        originY = (getScreenHeight() - 320) / 2;
        // The store must be open before MenuScreen runs the membership check, which reads and
        // writes the launch header in record 1.
        RecordStorage.openStore(SAVE_SIZE, "jms", null);
        GameResources.init(new GameData());
        // Groups 0 to 2 hold the system tables, the title music and the menu art; the bar counts
        // one tick per entry.
        GameLoopThread view = new GameLoopThread(this, GameResources.getCount(0) + GameResources.getCount(1) + GameResources.getCount(2), new LoadingScreen3());
        // Set before loading starts so paintContent draws the loading view while the groups load.
        MenuScreen.currentScene = view;
        view.advance();
        GameResources.loadGroup(0, view);
        GameResources.loadGroup(1, view);
        GameResources.loadGroup(2, view);
        view.stop();
        return new MenuScreen();
    }

    public void paintContent(Graphics g) {
        if (MenuScreen.currentScene != null) {
            MenuScreen.currentScene.paint(g);
        }
    }

    /**
     * first and second pick the confirm and back labels (0 confirm, 1 back, -1 none). KEY_SELECT
     * becomes the key that carries the first label and KEY_BACK the other one.
     */
    public static void setSoftKeys(GameEngine screen, int first, int second) {
        // Only 0 and 1 index LABELS; a negative index passes an empty label for that key.
        KEY_SELECT = screen.setLabelsGetCode(first < 0 ? "" : LABELS[first], second < 0 ? "" : LABELS[second]);
        KEY_BACK = KEY_SELECT == -6 ? -7 : -6;
        softKeys = first >= 0 || second >= 0;
    }

    /**
     * Tracks: 0 Title, 1 Flow, 2 InGame01, 3 InGame02, 4 Continue, 5 Victory, 6 End. loops 0 repeats
     * for ever. A track that is already playing is not restarted.
     */
    public static void setMusic(int track, int loops) {
        SoundPlayer player = GameResources.getSound(track);
        // Skipped only when this player is the current one and still holds its underlying player;
        // a current player whose underlying player is gone is played again.
        if (player != null && !(player == SoundPlayer.current && player.player != null)) {
            player.play(loops);
        }
    }

    public static void setVolume(int level) {
        volume = level;
        SoundPlayer.setMuted(level == 0);
        // Levels map onto 0 to 100, so level 3 gives 60; level 0 also mutes.
        SoundPlayer.setVolume(level * 20);
    }

    /**
     * Writes record 2: a marker, the volume and the vibration flag, then with all set the profile
     * in GameState2. Without all only the settings at the front of the record change.
     */
    public static void save(boolean all) throws Exception {
        DataOutputStream out = RecordStorage.openWriter(0);
        try {
            // The marker loadSettings checks; any other first byte is read as a fresh store.
            out.writeByte(1);
            out.writeByte(volume);
            out.writeBoolean(SoundPlayer.enabled);
            if (all) {
                GameState2.write(out);
            }
            out.flush();
        } finally {
            // close writes the record back to the store.
            out.close();
        }
    }

    /**
     * Reads record 2. A marker of 0 is a fresh store: volume 1, vibration on, hero 500, easy and
     * normal open, and every role at its level 1 stats.
     */
    public static void loadSettings() throws Exception {
        DataInputStream in = RecordStorage.openDataInput(0);
        try {
            if (in.readUnsignedByte() == 1) {
                volume = in.readUnsignedByte();
                SoundPlayer.enabled = in.readBoolean();
                GameState2.read(in);
            } else {
                // Back from the 0 to 100 scale to a level; the remainder is dropped, so 30 gives
                // 1.
                volume = SoundPlayer.defaultVolume / 20;
                SoundPlayer.enabled = true;
                GameState2.characterId = 500;
                GameState2.unlockedModes[0] = 1;
                GameState2.unlockedModes[1] = 1;
                GameState2.unlockedModes[2] = 0;
                for (int roleId = 500; roleId <= 502; roleId++) {
                    Actor role = new Actor();
                    role.setKind(roleId);
                    CombatUtil.applyRoleStats(role, 0);
                    GameState2.storeCharacter(role);
                }
            }
        } finally {
            in.close();
        }
        // Runs after both branches so the sound player always matches the loaded level.
        setVolume(volume);
    }

    /**
     * Drawn last: blacks out everything outside the 240x320 area, since screens draw unclipped at
     * the origin.
     */
    public static void paint(Graphics g) {
        int width = getScreenWidth();
        int height = getScreenHeight();
        setClipToScreen(g);
        setColor(g, 0);
        // Left, right, top and bottom bands. When the screen is smaller than the area, a width or
        // height here is zero or negative and MIDP draws nothing for it.
        g.fillRect(0, 0, originX, height);
        g.fillRect(originX + 240, 0, width - originX - 240, height);
        g.fillRect(0, 0, width, originY);
        g.fillRect(0, originY + 320, width, height - originY - 320);
    }

    /**
     * Draws the current screen's soft-key labels in the bottom corners of the 240x320 area.
     */
    public static void paintSoftKeys(Graphics g) {
        // One font line plus 2 pixels above the area's bottom edge.
        int y = originY + 320 - getFontMetric(false) - 2;
        if (currentState.leftLabel != null) {
            drawOutlinedString(g, currentState.leftLabel, originX + 4, y, 0x454545, 0xffffff);
        }
        if (currentState.rightLabel != null) {
            // Right-aligned so the label ends 4 pixels inside the right edge, mirroring the left
            // one.
            drawOutlinedString(g, currentState.rightLabel, originX + 236 - getStringWidth(getDefaultFont(), currentState.rightLabel), y, 0x454545, 0xffffff);
        }
    }
}
