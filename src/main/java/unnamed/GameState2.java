package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * 遊戲進行畫面. The static members are the saved profile (one slot per hero, slot = hero id - 500)
 * and the values the menus pass to a run; an instance is the play state of one run.
 */
public class GameState2 extends GameEngine {

    public static final int MODE_NORMAL = 0;

    /**
     * The chosen hero, 500 to 502.
     */
    public static int characterId = 500;
    /**
     * Per hero: level, max HP, attack, defence (fixed point) and experience.
     */
    public static int[] levels = new int[3];
    public static int[] hp = new int[3];
    public static int[] attack = new int[3];
    public static int[] defense = new int[3];
    public static int[] exp = new int[3];
    /**
     * Per difficulty; index 2 above 0 opens hard mode.
     */
    public static int[] unlockedModes = new int[3];
    /**
     * Per difficulty: the last stage row opened, 0 to 4.
     */
    public static int[] stageProgress = new int[3];
    /**
     * Per hero: defeats in story mode; 20 unlock skill 1.
     */
    public static int[] defeats = new int[3];
    /**
     * Per hero: the last stage row played, below 5.
     */
    public static int[] lastStages = new int[3];
    /**
     * Per hero: the saved copy of Actor.unlocked.
     */
    public static boolean[][] unlockedSkills = new boolean[3][3];
    /**
     * Saved and loaded with the profile; its 3 x 5 x 5 shape is part of the record layout.
     */
    public static boolean[][][] eventFlags = new boolean[3][5][5];
    /**
     * [challenge mode][rank] = { hero id, level or time }, best first.
     */
    public static int[][][] rankings = new int[3][5][2];
    /**
     * [hero][challenge mode][tier]: tier rewards already paid.
     */
    public static boolean[][][] rewardClaimed = new boolean[3][3][5];
    public static boolean hasSaveData;

    /**
     * The stage row chosen in the stage list, 0 to 4.
     */
    public static int selectedStage;
    public static int continueCount;
    public static String dialogKey;
    public static int lastResult;
    public static int currentMode;
    public static boolean loading;
    public static boolean dirty;

    /**
     * Notices shown over the play area, oldest first; each stays for messageTimes frames.
     */
    private static String[] messages = new String[4];
    private static int[] messageColors = new int[4];
    private static int[] messageTimes = new int[4];
    private static int messageCount;

    /**
     * Non-null only while load runs; paintContent then draws the loading view instead of play.
     */
    private GameLoopThread view;
    private int stage;

    public GameState2() {
    }

    /**
     * Runs one stage: loads it, builds the hero, then steps the engine every 100 ms and answers
     * its states (dialogue, pause, continue, results) until the run ends.
     */
    public GameEngine nextState() throws Exception {
        // The menu set the mode on the engine it created; each run gets a fresh engine.
        int mode = GameManager.getInstance().getEngine().getMode();
        // createEngine replaces the engine, so the mode is read first and copied onto the new one.
        GameManager.getInstance().createEngine();
        MapController engine = GameManager.getInstance().getEngine();
        engine.setMode(mode);
        engine.overlay = this;
        continueCount = 0;
        // Only mode 1000 looks up a stage from the hero and the chosen row; every other mode plays
        // stage 0.
        this.stage = mode == 1000 ? LevelRing.lookupValue(characterId, selectedStage) : 0;
        // The challenge modes play stage 0, which borrows the map and art of stage 1.
        int mapStage = this.stage == 0 ? 1 : this.stage;
        // Group 3, the hero's group (500 gives 4, 502 gives 6) and the stage group (stage 1 gives
        // 21), then room 1 of the stage's layout row.
        load(new int[] { 3, 4 + characterId - 500, 20 + mapStage }, GameResources.getLayouts()[mapStage - 1][0], mapStage);

        Actor player = createPlayer();
        engine.setPlayer(player);
        // savePlayerSnapshot copies into the snapshot's arrays, so it is built the same way.
        engine.playerSnapshot = createPlayer();
        GameManager.getInstance().reset();
        GameManager.getInstance().start(mode, selectedStage);
        GameManager.getInstance().startGame();
        // Track 2 (InGame01) up to stage 2, track 3 (InGame02) beyond; loops 0 repeats for ever.
        Config.setMusic(this.stage <= 2 ? 2 : 3, 0);
        GameUtils.getInstance().clear();

        while (true) {
            // A false frame result ends this state with no successor.
            if (!runFrame(100L)) {
                return null;
            }
            switch (engine.getState()) {
                case 100:
                    // After a room exit the next room's resources are loaded before updateState
                    // builds it.
                    if (engine.exitDone) {
                        // The room's row is roomId - 1; stg 0 here means the stage art is not
                        // loaded again.
                        load(new int[0], GameResources.getLayouts()[mapStage - 1][engine.roomId - 1], 0);
                        // Cleared so the room is loaded once, not on every frame.
                        engine.exitDone = false;
                    }
                    break;
                case 400:
                    // With no key or no table no dialogue shows, but the run still moves on to
                    // state 200.
                    String[][] rows = dialogKey == null ? null : GameResources.getTextTable(dialogKey);
                    if (rows != null) {
                        DirectionScreen dialog = new DirectionScreen(rows);
                        dialog.setParent(this);
                        startState(dialog);
                    }
                    engine.setState(200);
                    // Resets the hero's key state after the dialogue, as after every sub-screen
                    // here.
                    GameUtils.getInstance().clear();
                    break;
                case 200:
                    // 暫停頁面: 左軟鍵
                    if (touchX == -6) {
                        MenuScreen2 pause = new MenuScreen2(3);
                        pause.setParent(this);
                        startState(pause);
                        GameUtils.getInstance().clear();
                        if (pause.quit) {
                            GameManager.getInstance().disposeEngine();
                            return leave(mode);
                        }
                    }
                    break;
                case 1000:
                    // pendingState picks the outcome: 1 a new LoadingScreen, 2 the continue or
                    // stage-list path, any other value an exit.
                    if (engine.pendingState == 1) {
                        return new LoadingScreen();
                    }
                    if (engine.pendingState != 2) {
                        // An exit request ends the run like quitting from the pause menu.
                        GameManager.getInstance().disposeEngine();
                        return leave(mode);
                    }
                    // Only mode 1000 offers a continue; other modes go back to the stage list.
                    if (mode != 1000) {
                        GameManager.getInstance().disposeEngine();
                        return new StageSelectScreen();
                    }
                    Config.setMusic(4, 0);
                    ContinueDialog question = new ContinueDialog();
                    question.setParent(this);
                    startState(question);
                    GameUtils.getInstance().clear();
                    // Choice 0 continues; any other choice ends the run at MenuScreen2(9).
                    if (question.getSelected() != 0) {
                        GameManager.getInstance().disposeEngine();
                        return new MenuScreen2(9);
                    }
                    // Continuing revives the hero where it fell, with full HP and MP.
                    continueCount++;
                    player.hp = player.maxHp;
                    player.mp = player.maxMp;
                    // Action 0 restarts and the hero is set active again.
                    player.getActions().start(0);
                    player.setActive(true);
                    // Reset so the next ending must set it anew; the state returns to play.
                    engine.pendingState = -1;
                    engine.setState(200);
                    // The continue music (track 4) gives way to the stage track again.
                    Config.setMusic(this.stage <= 2 ? 2 : 3, 0);
                    break;
            }
            // The same order as GameManager.startGame.
            player.tick();
            engine.tickNpcs();
            engine.sceneRoot.refresh();
            engine.updateState();
            engine.camera.activateChildren();
            engine.sceneRoot.reset();
            // Every notice starts at 20 frames and all tick together, so the oldest always expires
            // first and only the front of the queue needs checking.
            for (int i = 0; i < messageCount; i++) {
                messageTimes[i]--;
            }
            while (messageCount > 0 && messageTimes[0] <= 0) {
                removeMessage();
            }
            // Touch state is consumed once per frame.
            resetTouch();
        }
    }

    /**
     * Quitting a story run returns to the main menu, a challenge run to the challenge list.
     */
    private GameEngine leave(int mode) {
        if (mode == 1000) {
            return new MenuScreen2(1);
        }
        return new StageSelectScreen();
    }

    /**
     * The hero with its saved stats and the three effect children that level-ups and room exits
     * use.
     */
    private Actor createPlayer() {
        Actor player = new Actor();
        player.setKind(characterId);
        CombatUtil.applyRoleStats(player, 0);
        restoreCharacter(player);
        // MP starts empty on every run, whatever restoreCharacter left.
        player.mp = 0;
        player.tally = new int[5];
        // '#' starts state 31, the special attack.
        player.specialState = 31;
        Node effect = new EmptyNode("_EFFECT_2D_UNIQUE");
        effect.setVisual(new Sprite(new Effect(characterId)));
        player.addChild(effect);
        effect = new EmptyNode("_EFFECT_3D_FM");
        effect.setVisual(new Sprite(new ArcIndicator()));
        player.addChild(effect);
        effect = new EmptyNode("_EFFECT_3D_LV");
        effect.setVisual(new Sprite(new ArcEffectRenderer()));
        player.addChild(effect);
        return player;
    }

    /**
     * Loads whole groups, then a layout row (ids below 1000 are groups, the rest single entries),
     * then with stg above 0 the recoloured art of that stage, behind a loading view with tips.
     */
    private void load(int[] groups, int[] entries, int stg) throws Exception {
        int count = 0;
        for (int i = 0; i < groups.length; i++) {
            count += GameResources.getCount(groups[i]);
        }
        for (int i = 0; i < entries.length; i++) {
            count += entries[i] < 1000 ? GameResources.getCount(entries[i]) : 1;
        }
        // With nothing to load no view is shown, and the stage art is skipped too.
        if (count == 0) {
            return;
        }
        // The view turns off the screen clear while it paints; the play screen needs it back.
        int clear = this.backgroundColor;
        GameLoopThread bar = new GameLoopThread(this, count, new LoadingScreen3(true));
        // Set before the first load so paintContent draws the bar during loading.
        this.view = bar;
        bar.advance();
        for (int i = 0; i < groups.length; i++) {
            GameResources.loadGroup(groups[i], bar);
        }
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] < 1000) {
                GameResources.loadGroup(entries[i], bar);
            } else {
                GameResources.loadEntry(entries[i], bar);
            }
        }
        if (stg > 0) {
            GameResources.loadStage(stg);
        }
        bar.stop();
        // Cleared so paintContent draws the play screen again.
        this.view = null;
        setBackgroundColor(clear);
    }

    /**
     * Keys also go to the hero's key state, which the engine reads while the hero ticks.
     */
    public void beginTouch(int x, int y) {
        super.beginTouch(x, y);
        GameUtils.getInstance().press(x, y);
    }

    public void endTouch(int x, int y) {
        super.endTouch(x, y);
        GameUtils.getInstance().release(x, y);
    }

    public void paintContent(Graphics g) {
        GameLoopThread bar = this.view;
        if (bar != null) {
            bar.paint(g);
            return;
        }
        MapController engine = GameManager.getInstance().getEngine();
        GameManager.getInstance().render(g);
        if (engine.getPlayer() != null && engine.getState() != 100) {
            paintHud(g, engine.getPlayer());
        }
        // Notices stack downward from 60 pixels below the area's top, one font line each, centred
        // in the 240-pixel width.
        int y = Config.originY + 60;
        for (int i = 0; i < messageCount; i++) {
            String text = messages[i];
            if (text != null) {
                drawOutlinedString(g, text, Config.originX + (240 - getStringWidth(getDefaultFont(), text)) / 2, y, 0, messageColors[i]);
            }
            y += getFontMetric(false);
        }
        // Drawn last, so the black bands cover whatever play drew outside the area.
        Config.paint(g);
    }

    /**
     * The status frame (tile map 59) at the top with the HP and MP bars scaled to their maximum,
     * and the combo count in font 1 while a combo runs.
     */
    private void paintHud(Graphics g, Actor player) {
        GameResources.getTileMap(59).drawFrame(g, 0, Config.originX, Config.originY);
        int barX = Config.originX + 60;
        int barWidth = 100;
        setColor(g, 0x404040);
        g.fillRect(barX, Config.originY + 10, barWidth, 5);
        g.fillRect(barX, Config.originY + 20, barWidth, 5);
        setColor(g, 0xffff00);
        // Guarded against a zero maximum; 30 of 120 HP fills 100 * 30 / 120 = 25 pixels.
        if (player.maxHp > 0) {
            g.fillRect(barX, Config.originY + 10, barWidth * player.hp / player.maxHp, 5);
        }
        setColor(g, 0x0080ff);
        if (player.maxMp > 0) {
            g.fillRect(barX, Config.originY + 20, barWidth * player.mp / player.maxMp, 5);
        }
        if (player.combo > 0) {
            GameResources.getFont(1).drawString(g, String.valueOf(player.combo), Config.originX + 180, Config.originY + 36);
        }
    }

    /**
     * Queues a notice for the play screen; when four are shown the oldest gives way.
     */
    public static void addMessage(String text, int color) {
        // A full queue drops the oldest, so the new notice always goes at the end.
        if (messageCount == messages.length) {
            removeMessage();
        }
        messages[messageCount] = text;
        messageColors[messageCount] = color;
        // 20 frames at 100 ms each, about 2 seconds.
        messageTimes[messageCount] = 20;
        messageCount++;
    }

    private static void removeMessage() {
        for (int i = 1; i < messageCount; i++) {
            messages[i - 1] = messages[i];
            messageColors[i - 1] = messageColors[i];
            messageTimes[i - 1] = messageTimes[i];
        }
        messageCount--;
        // Clears the freed last slot so it holds no stale text.
        messages[messageCount] = null;
    }

    /**
     * Copies a hero's stats into its slot.
     */
    public static void storeCharacter(Actor actor) {
        // Kinds outside 500 to 502 index past the arrays and throw.
        int slot = actor.getKind() - 500;
        levels[slot] = actor.level;
        hp[slot] = actor.maxHp;
        attack[slot] = actor.attack;
        defense[slot] = actor.getDefense();
        exp[slot] = actor.exp;
        // Copied element by element, so the slot keeps its own array.
        for (int i = 0; i < unlockedSkills[slot].length; i++) {
            unlockedSkills[slot][i] = actor.unlocked[i];
        }
    }

    /**
     * Gives a hero the stats saved in its slot. HP carries over and is refilled only when it is
     * spent or above the maximum; MP is only held to its maximum.
     */
    public static void restoreCharacter(Actor actor) {
        int slot = actor.getKind() - 500;
        actor.level = levels[slot];
        actor.maxHp = hp[slot];
        actor.attack = attack[slot];
        actor.setDefense(defense[slot]);
        actor.exp = exp[slot];
        for (int i = 0; i < unlockedSkills[slot].length; i++) {
            actor.unlocked[i] = unlockedSkills[slot][i];
        }
        if (actor.hp <= 0 || actor.hp > actor.maxHp) {
            actor.hp = actor.maxHp;
        }
        if (actor.mp > actor.maxMp) {
            actor.mp = actor.maxMp;
        }
    }

    /**
     * Commits the player's stats once it has walked into a room.
     */
    public static void flush() {
        // Saves the engine's current player, whichever hero it is.
        storeCharacter(GameManager.getInstance().getEngine().getPlayer());
    }

    /**
     * Writes 362 bytes: 1 + 4 + 60 for the header and stats, 48 for the four int arrays, 9 + 75
     * flags, 120 for the rankings and 45 flags. With the 3-byte settings header, record 2 uses 365
     * of its 1024.
     */
    public static void write(DataOutputStream out) throws IOException {
        out.writeBoolean(hasSaveData);
        out.writeInt(characterId);
        for (int i = 0; i < 3; i++) {
            out.writeInt(levels[i]);
            out.writeInt(hp[i]);
            out.writeInt(attack[i]);
            out.writeInt(defense[i]);
            out.writeInt(exp[i]);
        }
        for (int i = 0; i < 3; i++) {
            out.writeInt(unlockedModes[i]);
        }
        for (int i = 0; i < 3; i++) {
            out.writeInt(stageProgress[i]);
        }
        for (int i = 0; i < 3; i++) {
            out.writeInt(defeats[i]);
        }
        for (int i = 0; i < 3; i++) {
            out.writeInt(lastStages[i]);
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < unlockedSkills[i].length; j++) {
                out.writeBoolean(unlockedSkills[i][j]);
            }
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < eventFlags[i].length; j++) {
                for (int k = 0; k < eventFlags[i][j].length; k++) {
                    out.writeBoolean(eventFlags[i][j][k]);
                }
            }
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < rankings[i].length; j++) {
                out.writeInt(rankings[i][j][0]);
                out.writeInt(rankings[i][j][1]);
            }
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < rewardClaimed[i].length; j++) {
                for (int k = 0; k < rewardClaimed[i][j].length; k++) {
                    out.writeBoolean(rewardClaimed[i][j][k]);
                }
            }
        }
    }

    /**
     * Reads the fields in the order write puts them.
     */
    public static void read(DataInputStream in) throws IOException {
        hasSaveData = in.readBoolean();
        characterId = in.readInt();
        // Counts and array shapes must match write exactly; a change on one side only shifts every
        // later field.
        for (int i = 0; i < 3; i++) {
            levels[i] = in.readInt();
            hp[i] = in.readInt();
            attack[i] = in.readInt();
            defense[i] = in.readInt();
            exp[i] = in.readInt();
        }
        for (int i = 0; i < 3; i++) {
            unlockedModes[i] = in.readInt();
        }
        for (int i = 0; i < 3; i++) {
            stageProgress[i] = in.readInt();
        }
        for (int i = 0; i < 3; i++) {
            defeats[i] = in.readInt();
        }
        for (int i = 0; i < 3; i++) {
            lastStages[i] = in.readInt();
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < unlockedSkills[i].length; j++) {
                unlockedSkills[i][j] = in.readBoolean();
            }
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < eventFlags[i].length; j++) {
                for (int k = 0; k < eventFlags[i][j].length; k++) {
                    eventFlags[i][j][k] = in.readBoolean();
                }
            }
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < rankings[i].length; j++) {
                rankings[i][j][0] = in.readInt();
                rankings[i][j][1] = in.readInt();
            }
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < rewardClaimed[i].length; j++) {
                for (int k = 0; k < rewardClaimed[i][j].length; k++) {
                    rewardClaimed[i][j][k] = in.readBoolean();
                }
            }
        }
    }
}
