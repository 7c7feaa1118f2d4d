/*
 * A menu screen whose constructor picks, by mode, the soft-key labels and the parallel label and
 * action-id tables that nextState turns into a Carousel. nextState then loops between an animation
 * phase, driven by the static animating flag and animFrame counter, and an input phase that polls
 * GameEngine.touchX (compared with the soft-key codes) and GameEngine.touchY until pendingAction
 * is set. It then dispatches on the selected row's id, either returning the next GameEngine state
 * or running a sub-screen through startState and going back to input. paintContent reads this.menu
 * in every mode except 5, so nextState must build the menu before the first paint. Drawing also
 * shares MenuScreen's static background, offsets, panel size and sprites.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuScreen2 extends GameEngine {
    /**
     * Chooses the rows, soft keys and drawing. The constructor handles 0 to 6 and 9; mode 5 sets
     * no rows, so no Carousel is built for it and the volume is edited through handleKey instead.
     */
    private int mode;
    /**
     * Set only by action 15, just before nextState returns null.
     */
    public boolean quit;
    private int frame = 0;
    /**
     * Zero while waiting for input. 1 means confirm, which waits for the row's blink before
     * dispatching. 2 means the right key left the volume screen, which skips the blink.
     */
    public int pendingAction = 0;
    public Carousel menu;
    /**
     * Passed to the Carousel. It is 1 only in mode 6, whose rows hold several selectable values.
     */
    public int columns;
    /**
     * Each inner array is one row. The first entry is the row's title; in mode 6 the further
     * entries are the values the row cycles through.
     */
    public String[][] labels;
    /**
     * Parallel to labels. A row's first id is what getSelectedAction reports. In mode 6 the
     * following ids are the values returned by getValue, for example volume levels 0 to 5.
     */
    public int[][] actionIds;
    /**
     * Static, so the title screen's slide-out can hand over to the next instance's intro without
     * resetting the flag.
     */
    private static boolean animating = false;
    private static int animFrame = 0;
    public String leftLabel2 = " ";
    public String rightLabel2 = " ";
    private ScrollLabel storyPanel;
    /**
     * Key code of the confirm soft key, set by initSoftKeys and compared with touchX in the input
     * loop.
     */
    public static int leftKey;
    /**
     * Always the other of -6 and -7 from leftKey, and used as the back key.
     */
    public static int rightKey;

    /**
     * Fills columns, labels and actionIds for the given mode. Any mode without a case leaves the
     * tables null.
     */
    public MenuScreen2(int mode) {
        this.mode = mode;
        switch (this.mode) {
            case 0:
                Config.setMusic(0, 0);
                this.leftLabel2 = "\u78ba\u8a8d";
                if (MenuScreen.background != null) {
                    // The old image is dropped before the load, so if loadImage throws, background
                    // is left null rather than stale.
                    MenuScreen.background = null;
                }
                try {
                    MenuScreen.background = RecordStorage.loadImage("bg.png");
                } catch (Exception unused) {
                }
                this.columns = 2;
                this.labels = new String[][]{new String[]{"PUSH ENTER"}};
                this.actionIds = new int[][]{new int[]{10}};
                break;
            case 1:
                Config.setMusic(1, 0);
                this.leftLabel2 = "\u78ba\u8a8d";
                this.columns = 2;
                this.labels = new String[][]{new String[]{"\u958b\u59cb\u904a\u6232"}, new String[]{"\u6311\u6230\u6a21\u5f0f"}, new String[]{"\u522a\u9664\u8a18\u9304"}, new String[]{"\u4e0b\u8f09\u66f4\u591a"}, new String[]{"\u97f3\u91cf\u8a2d\u5b9a"}, new String[]{"\u904a\u6232\u8aaa\u660e"}, new String[]{"\u95dc\u65bc"}, new String[]{"\u96e2\u958b\u904a\u6232"}};
                this.actionIds = new int[][]{new int[]{0}, new int[]{9}, new int[]{19}, new int[]{11}, new int[]{5}, new int[]{6}, new int[]{17}, new int[]{7}};
                break;
            case 2:
                this.leftLabel2 = "\u78ba\u8a8d";
                this.rightLabel2 = "\u8fd4\u56de";
                this.columns = 2;
                // The third difficulty row appears only once unlockedModes[2] is positive; a
                // progress reset sets it back to 0.
                if (GameState2.unlockedModes[2] > 0) {
                    this.labels = new String[][]{new String[]{"\u7c21\u55ae\u6a21\u5f0f"}, new String[]{"\u666e\u901a\u6a21\u5f0f"}, new String[]{"\u56f0\u96e3\u6a21\u5f0f"}, new String[]{"\u8fd4\u56de\u9078\u55ae"}};
                    this.actionIds = new int[][]{new int[]{1}, new int[]{2}, new int[]{3}, new int[]{16}};
                } else {
                    this.labels = new String[][]{new String[]{"\u7c21\u55ae\u6a21\u5f0f"}, new String[]{"\u666e\u901a\u6a21\u5f0f"}, new String[]{"\u8fd4\u56de\u9078\u55ae"}};
                    this.actionIds = new int[][]{new int[]{1}, new int[]{2}, new int[]{16}};
                }
                break;
            case 3:
                this.leftLabel2 = "OK";
                this.columns = 2;
                this.labels = new String[][]{new String[]{"\u7e7c\u7e8c\u904a\u6232"}, new String[]{"\u72c0\u614b\u9801\u9762"}, new String[]{"\u904a\u6232\u8aaa\u660e"}, new String[]{"\u97f3\u91cf\u8a2d\u5b9a"}, new String[]{"\u8fd4\u56de\u9078\u55ae"}};
                this.actionIds = new int[][]{new int[]{8}, new int[]{18}, new int[]{6}, new int[]{5}, new int[]{15}};
                break;
            case 4:
                this.leftLabel2 = "\u78ba\u8a8d";
                this.rightLabel2 = "\u8fd4\u56de";
                this.columns = 2;
                this.labels = new String[][]{new String[]{"\u78ba\u8a8d"}, new String[]{"\u53d6\u6d88"}};
                this.actionIds = new int[][]{new int[]{20}, new int[]{21}};
                break;
            case 5:
                this.leftLabel2 = "\u78ba\u8a8d";
                break;
            case 6:
                this.leftLabel2 = "\u78ba\u8a8d";
                this.rightLabel2 = "\u8fd4\u56de";
                this.columns = 1;
                // With soundOn the first row offers six levels whose ids 0 to 5 match
                // Config.volume. Otherwise volume is an on/off pair with ids 0 and 6, and a second
                // row toggles SoundPlayer.
                if (MenuScreen.soundOn) {
                    this.labels = new String[][]{new String[]{"\u97f3\u91cf", "OFF", "1", "2", "3", "4", "5"}, new String[]{"\u8fd4\u56de\u4e0a\u4e00\u5c64"}};
                    this.actionIds = new int[][]{new int[]{13, 0, 1, 2, 3, 4, 5}, new int[]{12}};
                } else {
                    this.labels = new String[][]{new String[]{"\u97f3\u91cf", "OFF", "ON"}, new String[]{"\u9707\u52d5", "OFF", "ON"}, new String[]{"\u8fd4\u56de\u4e0a\u4e00\u5c64"}};
                    this.actionIds = new int[][]{new int[]{13, 0, 6}, new int[]{14, 0, 6}, new int[]{12}};
                }
                break;
            case 9:
                this.leftLabel2 = "\u78ba\u8a8d";
                this.rightLabel2 = "\u8fd4\u56de";
                this.columns = 2;
                Config.setSoftKeys(this, 0, 1);
                // The number of stage rows is (stageProgress + 1) % 6. For example, progress 2
                // gives 3 rows with ids 22 to 24, and progress 4 gives all 5. Progress 5 wraps to
                // 0 and hits the default, leaving the tables null.
                switch ((GameState2.stageProgress[Config.difficulty] + 1) % 6) {
                    case 1:
                        this.labels = new String[][]{new String[]{"\u7b2c\u4e00\u95dc"}};
                        this.actionIds = new int[][]{new int[]{22}};
                        break;
                    case 2:
                        this.labels = new String[][]{new String[]{"\u7b2c\u4e00\u95dc"}, new String[]{"\u7b2c\u4e8c\u95dc"}};
                        this.actionIds = new int[][]{new int[]{22}, new int[]{23}};
                        break;
                    case 3:
                        this.labels = new String[][]{new String[]{"\u7b2c\u4e00\u95dc"}, new String[]{"\u7b2c\u4e8c\u95dc"}, new String[]{"\u7b2c\u4e09\u95dc"}};
                        this.actionIds = new int[][]{new int[]{22}, new int[]{23}, new int[]{24}};
                        break;
                    case 4:
                        this.labels = new String[][]{new String[]{"\u7b2c\u4e00\u95dc"}, new String[]{"\u7b2c\u4e8c\u95dc"}, new String[]{"\u7b2c\u4e09\u95dc"}, new String[]{"\u7b2c\u56db\u95dc"}};
                        this.actionIds = new int[][]{new int[]{22}, new int[]{23}, new int[]{24}, new int[]{25}};
                        break;
                    case 5:
                        this.labels = new String[][]{new String[]{"\u7b2c\u4e00\u95dc"}, new String[]{"\u7b2c\u4e8c\u95dc"}, new String[]{"\u7b2c\u4e09\u95dc"}, new String[]{"\u7b2c\u56db\u95dc"}, new String[]{"\u7b2c\u4e94\u95dc"}};
                        this.actionIds = new int[][]{new int[]{22}, new int[]{23}, new int[]{24}, new int[]{25}, new int[]{26}};
                        break;
                    default:
                        break;
                }
                break;
        }
        // Runs after the mode's labels are chosen so that setLabelsGetCode sees them.
        initSoftKeys();
    }

    public MenuScreen2() {
        initSoftKeys();
    }

    public void initSoftKeys() {
        // setLabelsGetCode installs both labels and returns the code of the left key; the right
        // key takes the remaining code.
        leftKey = setLabelsGetCode(this.leftLabel2, this.rightLabel2);
        rightKey = leftKey == -6 ? -7 : -6;
    }

    public void paintContent(Graphics g) {
        // Mode 5 paints a plain fill in colour 0 instead of the shared background and borders.
        if (this.mode != 5) {
            MenuScreen.drawBackground(g, MenuScreen.offsetX, MenuScreen.offsetY);
        }
        switch (this.mode) {
            case 0:
                MenuScreen.drawTitle(g, MenuScreen.offsetX, MenuScreen.offsetY, animFrame);
                // The menu and footer slide down by animFrame * 18 pixels, which is 108 at
                // animFrame 6, when nextState moves on to mode 1.
                this.menu.paint(g, MenuScreen.offsetX + ((MenuScreen.panelWidth - this.menu.getItemWidth()) / 2), (((MenuScreen.offsetY + MenuScreen.panelHeight) - MenuScreen.sprites[1].getHeight(0)) - 12) - this.menu.getItemHeight() + (animFrame * 3 * 6), this.menu.getThreshold());
                MenuScreen.drawFooter(g, MenuScreen.offsetX, (animFrame * 3 * 6) + MenuScreen.offsetY);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                MenuScreen.drawIntro(g, this.mode, MenuScreen.offsetX, MenuScreen.offsetY, animFrame);
                // animFrame - 4 is passed where other modes pass getThreshold, so the menu's
                // reveal lags the intro by four frames.
                this.menu.paint(g, MenuScreen.offsetX + ((MenuScreen.panelWidth - this.menu.currentPage().getWidth()) / 2), MenuScreen.offsetY + ((MenuScreen.panelHeight - this.menu.getHeight()) / 2) + 12, animFrame - 4);
                break;
            case 5:
                GameEngine.setColor(g, 0);
                g.fillRect(MenuScreen.offsetX, MenuScreen.offsetY, MenuScreen.panelWidth, MenuScreen.panelHeight);
                MenuScreen.drawVolumeMenu(g, MenuScreen.offsetX, MenuScreen.offsetY);
                break;
            case 6:
                MenuScreen.drawIntro(g, this.mode, MenuScreen.offsetX, MenuScreen.offsetY, animFrame);
                this.menu.paint(g, MenuScreen.offsetX + ((MenuScreen.panelWidth - this.menu.currentPage().getWidth()) / 2), MenuScreen.offsetY + ((MenuScreen.panelHeight - this.menu.getHeight()) / 2) + 12, this.menu.getThreshold());
                break;
            case 9:
                GameResources.getTileMap(60).drawFrame(g, 0, Config.originX, Config.originY < 0 ? 0 : Config.originY);
                this.menu.paint(g, MenuScreen.offsetX + ((MenuScreen.panelWidth - this.menu.currentPage().getWidth()) / 2), MenuScreen.offsetY + ((MenuScreen.panelHeight - this.menu.getHeight()) / 2) + 12, animFrame - 4);
                // The story panel is drawn only when the font metric is 18 or less and the panel
                // exists.
                if (GameEngine.getFontMetric(false) <= 18 && this.storyPanel != null) {
                    this.storyPanel.paintContent(g);
                    break;
                }
        }
        if (this.mode != 5) {
            MenuScreen.drawBorders(g, MenuScreen.offsetX, MenuScreen.offsetY);
        }
        Config.paintSoftKeys(g);
    }

    /**
     * Builds the Carousel on each call, then loops until a row's action returns a state. Actions
     * handled by startState fall back into the loop and keep the same menu.
     */
    public GameEngine nextState() throws Exception {
        resetTouch();
        if (this.mode != 5) {
            this.menu = new Carousel(this.labels, this.actionIds, MenuScreen.sprites[0], this.columns);
            if (this.mode == 9) {
                // Highlights the newest open stage by moving down from row 0. Stage 3 gives two
                // moves and index 2, and that row's story text, column 1 of the STAGESTORY table,
                // seeds the panel.
                int stage = (GameState2.stageProgress[Config.difficulty] + 1) % 6;
                this.menu.setSelection(0);
                for (int i = 0; i < stage - 1; i++) {
                    this.menu.moveDown();
                }
                this.storyPanel = ScrollLabel.create(GameResources.getTextTable("STAGESTORY")[this.menu.currentIndex()][1], 1, (Config.originX + 120) - 108, Config.originY + 246, 216, 48, 0, 0, 216, 48);
                this.storyPanel.setStep(2);
                this.storyPanel.setStartLine(1);
                this.storyPanel.setAlignment(10);
                this.storyPanel.start();
            }
        }
        if (this.mode == 6) {
            // Pre-selects each row's value to match the current settings. With soundOn the index
            // equals the volume (0 to 5); otherwise it is 0 for silent and 1 for any other volume.
            if (MenuScreen.soundOn) {
                this.menu.getPage(0).setIndex(Config.volume);
            } else {
                this.menu.getPage(0).setIndex(Config.volume == 0 ? 0 : 1);
                this.menu.getPage(1).setIndex(SoundPlayer.isEnabled() ? 1 : 0);
            }
        }
        while (true) {
            if (animating) {
                switch (this.mode) {
                    // Runs six frames at 100, then returns mode 1 with animating still true so the
                    // new screen plays its own intro. animFrame is reset first, so that intro
                    // starts from 0.
                    case 0:
                        if (animFrame >= 6) {
                            animFrame = 0;
                            return new MenuScreen2(1);
                        }
                        GameEngine.runFrame(100);
                        animFrame++;
                        break;
                    case 1:
                    case 2:
                    case 4:
                        // Intro of modes 1, 2 and 4: twenty frames at 70, then input starts.
                        if (animFrame >= 20) {
                            animating = false;
                            break;
                        } else {
                            GameEngine.runFrame(70);
                            animFrame++;
                            break;
                        }
                }
            } else {
                while (this.pendingAction == 0) {
                    if (this.menu != null) {
                        // The Carousel handles the current key and touch codes first, which moves
                        // the highlight before this mode's own checks read it.
                        this.menu.onKey(GameEngine.touchX, GameEngine.touchY);
                    }
                    if (this.mode == 5) {
                        handleKey();
                        // Confirm in mode 5 applies the edited volume and goes back to the title
                        // screen.
                        if (GameEngine.touchY == 8 || GameEngine.touchX == leftKey) {
                            Config.setVolume(Config.volume);
                            return new MenuScreen2(0);
                        }
                    } else if (this.mode == 6) {
                        // A change takes effect as soon as the highlight moves across a value.
                        // Only rows other than 13 and 14 treat confirm as a pending action.
                        switch (getSelectedAction()) {
                            case 13:
                                Config.setVolume(this.menu.currentPage().getValue());
                                break;
                            case 14:
                                SoundPlayer.setEnabled(this.menu.currentPage().getValue() == 6);
                                break;
                            default:
                                if (GameEngine.touchY == 8 || GameEngine.touchX == leftKey) {
                                    this.pendingAction = 1;
                                }
                                break;
                        }
                        if (GameEngine.touchX == rightKey) {
                            this.pendingAction = 2;
                        }
                    } else if (this.mode == 9) {
                        if (this.storyPanel != null) {
                            // When touchY is 1 or 6 the highlight may have moved, so the story
                            // text is reloaded for the row now current.
                            if (GameEngine.touchY == 1 || GameEngine.touchY == 6) {
                                String[][] storyData = GameResources.getTextTable("STAGESTORY");
                                this.storyPanel.setText(storyData[this.menu.currentIndex()][1]);
                            }
                            this.storyPanel.update();
                        }
                        if (GameEngine.touchX == rightKey) {
                            // In mode 9 the back key returns directly to OptionScene(0) without a
                            // pending action.
                            return new OptionScene(0);
                        }
                        if (GameEngine.touchY == 8 || GameEngine.touchX == leftKey) {
                            this.pendingAction = 1;
                        }
                    } else if (GameEngine.touchY == 8 || GameEngine.touchX == leftKey) {
                        this.pendingAction = 1;
                    }
                    // Clears the polled codes so that one press is not handled again on the next
                    // frame.
                    resetTouch();
                    GameEngine.runFrame(100);
                }
                // wait for the selection animation to finish after a confirm
                if (this.pendingAction == 1 && this.menu != null) {
                    // tickBlink is polled every 60 ms until it reports that the blink has
                    // finished.
                    while (!this.menu.currentPage().tickBlink()) {
                        GameEngine.runFrame(60);
                    }
                }
                // Cleared before dispatch so that, after a sub-screen started by startState
                // returns, the loop waits for fresh input.
                this.pendingAction = 0;
                switch (getSelectedAction()) {
                    case 0:
                        return new MenuScreen2(2);
                    case 1:
                        // Difficulty rows 1, 2 and 3 share this setup and set Config.difficulty to
                        // 0, 1 and 2 respectively.
                        GameManager.getInstance().createEngine();
                        GameManager.getInstance().getEngine().setMode(1000);
                        GameState2.currentMode = GameState2.MODE_NORMAL;
                        Config.difficulty = 0;
                        return new OptionScene(0);
                    case 2:
                        GameManager.getInstance().createEngine();
                        GameManager.getInstance().getEngine().setMode(1000);
                        GameState2.currentMode = GameState2.MODE_NORMAL;
                        Config.difficulty = 1;
                        return new OptionScene(0);
                    case 3:
                        GameManager.getInstance().createEngine();
                        GameManager.getInstance().getEngine().setMode(1000);
                        GameState2.currentMode = GameState2.MODE_NORMAL;
                        Config.difficulty = 2;
                        return new OptionScene(0);
                    case 5:
                        // The save runs after startState, so it records what the volume screen
                        // changed.
                        startState(new MenuScreen2(6));
                        Config.save(true);
                        break;
                    case 6:
                        startState(new InfoScreen(0));
                        break;
                    case 9:
                        // The challenge row leads into the challenge-mode list and its menus.
                        GameState2.currentMode = GameState2.MODE_NORMAL;
                        return new StageSelectScreen();
                    case 10:
                        SoundPlayer.stopCurrent();
                        // Sets animating so the next loop pass runs the title screen's six-frame
                        // slide-out; the composed background is loaded first.
                        animating = true;
                        MenuScreen.background = MenuScreen.loadComposedImage("bg", "bg_r");
                        break;
                    case 11:
                        GameEngine.showLink(0, null);
                        break;
                    case 15:
                        this.quit = true;
                        return null;
                    case 16:
                        return new MenuScreen2(1);
                    case 17:
                        startState(new InfoScreen(1));
                        break;
                    case 18:
                        UnitStatusScreen paramScreen = new UnitStatusScreen(0);
                        paramScreen.setParent(this);
                        startState(paramScreen);
                        break;
                    case 19:
                        // Opens the mode 4 confirm screen, whose rows carry ids 20, which resets
                        // progress, and 21, which does nothing and returns null.
                        startState(new MenuScreen2(4));
                        break;
                    case 20:
                        // Rebuilds roles 500, 501 and 502 with stats from applyRoleStats at 0 and
                        // stores them.
                        for (int roleId : new int[]{500, 501, 502}) {
                            Actor role = new Actor();
                            role.setKind(roleId);
                            CombatUtil.applyRoleStats(role, 0);
                            GameState2.storeCharacter(role);
                        }
                        // Clears skills, stage progress, defeats, event flags and last stages for
                        // each of the three difficulty slots.
                        for (int i = 0; i < 3; i++) {
                            for (int j = 0; j < GameState2.unlockedSkills[i].length; j++) {
                                GameState2.unlockedSkills[i][j] = false;
                            }
                            GameState2.stageProgress[i] = 0;
                            GameState2.defeats[i] = 0;
                            for (boolean[] flags : GameState2.eventFlags[i]) {
                                for (int k = 0; k < flags.length; k++) {
                                    flags[k] = false;
                                }
                            }
                            GameState2.lastStages[i] = 0;
                        }
                        // Only the first two modes stay unlocked, so mode 2 afterwards lists just
                        // two difficulty rows.
                        GameState2.unlockedModes[0] = 1;
                        GameState2.unlockedModes[1] = 1;
                        GameState2.unlockedModes[2] = 0;
                        GameState2.hasSaveData = false;
                        Config.save(true);
                        return null;
                    case 21:
                        return null;
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                        // Stage rows are in order, so row id 22 becomes index 0.
                        GameState2.selectedStage = this.menu.currentIndex();
                        RockManager.paused = false;
                        return new GameState2();
                    default:
                        // Reached, for example, by the mode 6 return row (id 12) or by the back
                        // key while a value row is highlighted.
                        return null;
                }
            }
        }
    }

    public int getSelectedAction() {
        // Returns the id of the highlighted row, or -1 when no menu exists, as in mode 5.
        if (this.menu != null) {
            return this.menu.currentPage().getId();
        }
        return -1;
    }

    private void handleKey() {
        // Adjusts Config.volume only; the new value is applied later when touchY is 8 or the left
        // key confirms.
        switch (GameEngine.touchY) {
            case 2:
                if (!MenuScreen.soundOn) {
                    if (Config.volume > 0) {
                        Config.volume = 0;
                        return;
                    } else {
                        Config.volume = 5;
                        return;
                    }
                } else {
                    // Steps down with wraparound: (v - 1 + 6) % 6 takes 0 to 5 and 3 to 2.
                    Config.volume = (--Config.volume + 6) % 6;
                    return;
                }
            case 5:
                if (!MenuScreen.soundOn) {
                    // Without soundOn, both directions toggle between 0 and 5.
                    if (Config.volume > 0) {
                        Config.volume = 0;
                        return;
                    } else {
                        Config.volume = 5;
                        return;
                    }
                } else {
                    // Steps up with wraparound: 5 becomes 6 % 6, which is 0.
                    Config.volume = ++Config.volume % 6;
                    return;
                }
            case 8:
                Config.setVolume(Config.volume);
                this.pendingAction = 1;
                return;
            default:
                return;
        }
    }

    public void paintLabels(Graphics g) {
        // Only mode 9 repaints the soft keys through this hook, in addition to the call at the end
        // of paintContent.
        if (this.mode == 9) {
            Config.paintSoftKeys(g);
        }
    }
}
