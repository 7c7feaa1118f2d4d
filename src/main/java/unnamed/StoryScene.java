/*
 * Pre-stage screen that shows a scrolling text panel above a three-entry menu and loops on input
 * until an entry or the back key sets the next scene. The constructor picks the panel text from
 * the engine mode: stage story text in mode 1000, or a system message in modes 2000 to 4000.
 * nextState runs update, the panel and the menu once per pass and returns nextScene once running
 * turns false. The first two entries open nested screens through startState and come back to this
 * loop; the third moves on to GameState2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class StoryScene extends GameEngine {

    /**
     * Cleared by update when the player starts or backs out, which ends the loop in nextState.
     */
    private boolean running = true;
    private GameEngine nextScene;
    private MenuItem menu;
    private ScrollableTextList panel;
    private static final String[] LABELS = { "\u72c0\u614b", "\u80fd\u529b", "\u958b\u59cb" };

    public StoryScene() {
        menu = new MenuItem();
        MenuItem item0 = new MenuItem(0);
        MenuItem item1 = new MenuItem(1);
        MenuItem item2 = new MenuItem(2);
        menu.addChild(item0);
        menu.addChild(item1);
        menu.addChild(item2);
        // The third entry, start, is selected when the screen opens.
        menu.selectById(2);

        // Mode 1000 shows column 2 of the STAGESTORY row for the selected stage; modes 2000, 3000
        // and 4000 show row 6, 7 or 8 of SYSTEM_MESSAGE, and any other mode leaves text null. Both
        // panels are 180 by 78 at offset (30, 66) from the origin.
        if(GameManager.getInstance().getEngine().getMode() == 1000) {
            String[][] storyTexts = GameResources.getTextTable("STAGESTORY");
            String text = storyTexts[GameState2.selectedStage][2];
            panel = ScrollableTextList.create(
                text,
                Config.originX + 30,
                Config.originY + 66,
                180, 78, 0, 0, 180, 78);
            panel.setAlignment(2);
        } else {
            String text = null;
            String[][] systemTexts = GameResources.getTextTable("SYSTEM_MESSAGE");
            switch(GameManager.getInstance().getEngine().getMode()) {
                case 2000: text = systemTexts[6][0]; break;
                case 3000: text = systemTexts[7][0]; break;
                case 4000: text = systemTexts[8][0]; break;
            }
            panel = ScrollLabel.create(
                text, 1,
                Config.originX + 30,
                Config.originY + 66,
                180, 78, 0, 0, 180, 78);
            ((ScrollLabel)panel).setStep(2);
            ((ScrollLabel)panel).setStartLine(1);
            panel.setAlignment(2);
        }
    }

    public GameEngine nextState() throws Exception {
        Config.setSoftKeys(this, 0, 1);
        menu.start();
        panel.start();
        // Touch state is cleared after update, the panel and the menu have all read it, so one
        // input is handled in a single pass.
        while(running) {
            update();
            panel.update();
            menu.update();
            resetTouch();
            runFrame(100L);
        }
        return nextScene;
    }

    public void update() throws Exception {
        // touchY 1 and 6 move the selection up and down, and touchY 8 or the select key acts on
        // the selected id.
        if(touchY == 1) {
            menu.movePrevious(true);
        } else if(touchY == 6) {
            menu.moveNext(true);
        } else if(touchY == 8 || touchX == Config.KEY_SELECT) {
            switch(menu.getSelectedId()) {
                case 0:
                    resetTouch();
                    // After startState, soft keys are set back to this screen's pair, because the
                    // nested screens set their own.
                    startState(new UnitStatusScreen(1));
                    Config.setSoftKeys(this, 0, 1);
                    break;
                case 1:
                    resetTouch();
                    // Ability screen: builds an actor for the current character from saved state
                    // and lets the player confirm one of three entries. It loops until the back
                    // key and returns null.
                    startState(new GameEngine() {
                        private boolean running = true;
                        private MenuItem menu = new MenuItem();
                        private Actor actor;
                        {
                            MenuItem item0 = new MenuItem(0);
                            MenuItem item1 = new MenuItem(1);
                            MenuItem item2 = new MenuItem(2);
                            menu.addChild(item0);
                            menu.addChild(item1);
                            menu.addChild(item2);
                            actor = new Actor();
                            actor.setKind(GameState2.characterId);
                            // Role stats are applied before restoreCharacter so the registered actor
                            // already has them.
                            CombatUtil.applyRoleStats(actor, 0);
                            GameState2.restoreCharacter(actor);
                        }

                        public GameEngine nextState() throws Exception {
                            Config.setSoftKeys(this, -1, 1);
                            Config.setMusic(1, 0);
                            while(running) {
                                update();
                                resetTouch();
                                runFrame(100L);
                            }
                            return null;
                        }

                        public void update() throws Exception {
                            if(touchY == 1) {
                                menu.movePrevious(true);
                            } else if(touchY == 6) {
                                menu.moveNext(true);
                            } else if(touchY == 8) {
                                switch(menu.getSelectedId()) {
                                    case 0:
                                        // Each entry revives only if its choice flag is set, but
                                        // storeCharacter runs either way.
                                        if(actor.unlocked[0])
                                            CombatUtil.onRevive(actor, 0);
                                        GameState2.storeCharacter(actor);
                                        break;
                                    case 1:
                                        if(actor.unlocked[1])
                                            CombatUtil.onRevive(actor, 1);
                                        GameState2.storeCharacter(actor);
                                        break;
                                    case 2:
                                        if(actor.unlocked[2])
                                            CombatUtil.onRevive(actor, 2);
                                        GameState2.storeCharacter(actor);
                                        break;
                                }
                            } else if(touchX == Config.KEY_BACK) {
                                running = false;
                            }
                        }

                        // Entries are drawn 30 pixels apart from 120 below the origin, labelled
                        // LABELS[1] followed by 1, 2 or 3; the selected entry is yellow and
                        // unlocked ones white.
                        public void paintContent(Graphics g) {
                            // A locked choice is drawn grey; the label art is not shipped.
                            for(int i = 0; i < 3; i++)
                                drawOutlinedString(g, LABELS[1] + (i + 1), Config.originX + 84, Config.originY + 120 + i * 30, 0x454545, menu.getSelected() == i ? 0xffff00 : actor.unlocked[i] ? 0xffffff : 0x808080);
                            Config.paint(g);
                        }

                        public void paintLabels(Graphics g) {
                            Config.paintSoftKeys(g);
                        }
                    });
                    Config.setSoftKeys(this, 0, 1);
                    break;
                case 2:
                    // nextScene becomes a new GameState2, and the loop in nextState ends after
                    // this pass.
                    running = false;
                    nextScene = new GameState2();
                    break;
            }
        } else if(touchX == Config.KEY_BACK) {
            // Back goes to MenuScreen2(9) in mode 1000 and to OptionScene(0) in any other mode.
            running = false;
            if(GameManager.getInstance().getEngine().getMode() == 1000) {
                nextScene = new MenuScreen2(9);
            } else {
                nextScene = new OptionScene(0);
            }
        }
    }

    public void paintContent(Graphics g) {
        // The panel is drawn first, then the three labels at 180, 210 and 240 below the origin;
        // the selected label is yellow and the rest white.
        panel.paintContent(g);
        // 狀態, 能力, 開始; the label art is not shipped.
        for(int i = 0; i < 3; i++)
            drawOutlinedString(g, LABELS[i], Config.originX + 84, Config.originY + 180 + i * 30, 0x454545, menu.getSelected() == i ? 0xffff00 : 0xffffff);
        Config.paint(g);
    }

    public void paintLabels(Graphics g) {
        Config.paintSoftKeys(g);
    }
}
