/*
 * Runs a blocking selection screen for one of three roles (menu ids 0 to 2), with the starting
 * choice taken from GameState2.characterId. nextState loops on runFrame(100L), updating the label,
 * input and menu and clearing touch on each pass until the back key clears running. Confirming
 * with key 8 runs a nested ConfirmDialog through GameEngine.startState, and its choice is read
 * after that call returns. A yes wipes the chosen slot's progress, stores a fresh Actor, saves,
 * and starts a follow-up canvas over the dialog's area.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class DifficultyMenuScreen extends GameEngine {
   /**
    * Only the back key clears this, and nextState then returns null.
    */
   private boolean running = true;
   private MenuItem optionMenu = new MenuItem();
   private ScrollLabel confirmButton;

   public DifficultyMenuScreen() {
      MenuItem item = new MenuItem(0);
      this.optionMenu.addChild(item);
      item = new MenuItem(1);
      this.optionMenu.addChild(item);
      item = new MenuItem(2);
      this.optionMenu.addChild(item);
      // Hero ids 500 to 502 map to menu ids 0 to 2; any other value leaves the default
      // selection.
      if(GameState2.characterId == 500) {
         this.optionMenu.selectById(0);
      } else if(GameState2.characterId == 501) {
         this.optionMenu.selectById(1);
      } else if(GameState2.characterId == 502) {
         this.optionMenu.selectById(2);
      }

      String[][] texts = GameResources.getTextTable("SYSTEM_MESSAGE");
      int width = 192;
      int height = 54;
      // The label text is row 21 of SYSTEM_MESSAGE; the box is 192 by 54, with its inner area the
      // same size at offset 0, 0.
      this.confirmButton = ScrollLabel.create(texts[21][0], 1, Config.originX + 24, Config.originY + 228, width, height, 0, 0, width, height);
      this.confirmButton.setStep(2);
      this.confirmButton.setStartLine(1);
      this.confirmButton.setAlignment(10);
   }

   public GameEngine nextState() throws Exception {
      Config.setSoftKeys(this, -1, 1);
      this.confirmButton.start();

      while(this.running) {
         GameEngine.runFrame(100L);
         this.confirmButton.update();
         this.handleInput();
         if(this.optionMenu != null) {
            this.optionMenu.update();
         }

         // Cleared after every pass so that one press is acted on in one frame only.
         this.resetTouch();
      }

      return null;
   }

   public void handleInput() throws Exception {
      // touchY carries key codes here: 2 moves back, 5 moves forward and 8 confirms, the same
      // codes ConfirmDialog reads.
      if(GameEngine.touchY == 2) {
         this.optionMenu.movePrevious(true);
      } else if(GameEngine.touchY == 5) {
         this.optionMenu.moveNext(true);
      }

      if(GameEngine.touchY == 8) {
         ConfirmDialog dialog = new ConfirmDialog();
         dialog.setParent(this);
         // The key that opened the dialog would close it on its first frame.
         this.resetTouch();
         GameEngine.startState(dialog);
         // Choice 0 is yes. The dialog starts at 1, so pressing 8 without toggling leaves progress
         // untouched.
         if(dialog.getChoice() == 0) {
            Actor actor = new Actor();
            int index = 0;
            // Selected id 0, 1 or 2 gives kind 500, 501 or 502 and the same slot index; for
            // example, id 1 resets slot 1 and stores kind 501.
            if(this.optionMenu.getSelectedId() == 0) {
               actor.setKind(500);
               index = 0;
            }

            if(this.optionMenu.getSelectedId() == 1) {
               actor.setKind(501);
               index = 1;
            } else if(this.optionMenu.getSelectedId() == 2) {
               actor.setKind(502);
               index = 2;
            }

            CombatUtil.applyRoleStats(actor, 0);

            // reset the saved progress of the chosen hero (index is its slot, 0 to 2); the stage
            // progress, kept per difficulty, is cleared for all three
            for(int i = 0; i < GameState2.unlockedSkills[index].length; ++i) {
               GameState2.unlockedSkills[index][i] = false;
            }

            GameState2.stageProgress[0] = 0;
            GameState2.stageProgress[1] = 0;
            GameState2.stageProgress[2] = 0;
            GameState2.defeats[index] = 0;

            for(int i = 0; i < GameState2.eventFlags[index].length; ++i) {
               for(int j = 0; j < GameState2.eventFlags[index][i].length; ++j) {
                  GameState2.eventFlags[index][i][j] = false;
               }
            }

            GameState2.lastStages[index] = 0;
            // loading is cleared both before and after storeCharacter so a new game is never
            // treated as a load.
            GameState2.loading = false;
            GameState2.storeCharacter(actor);
            GameState2.loading = false;
            Config.save(true);
            dialog.dismissed = true;
            // The follow-up canvas takes the dialog's position and size, so it covers the same
            // box.
            GameEngine next = BaseCanvas.create(dialog, dialog.getX(), dialog.getY(), dialog.getWidth(), dialog.getHeight());
            next.setParent(this);
            GameEngine.startState(next);
         }
      }

      // Back is read from touchX, not touchY, so it is checked even in a frame that also moved or
      // confirmed.
      if(GameEngine.touchX == Config.KEY_BACK) {
         this.running = false;
      }

   }

   public void paintContent(Graphics g) {
      this.confirmButton.paintContent(g);
      // The chosen role's name between arrows; the label art is not shipped.
      GameEngine.drawOutlinedString(g, "< " + GameResources.getTextTable("PUBLIC_CONTENT")[this.optionMenu.getSelectedId()][0] + " >", Config.originX + 90, Config.originY + 150, 0x454545, 0xffff00);
      Config.paint(g);
   }

   public void paintLabels(Graphics g) {
      Config.paintSoftKeys(g);
   }

   /**
    * A yes/no box that paints itself, since it is its own Renderable2 and is set as its own
    * animation; keys 2 and 5 flip the choice and key 8 finishes it.
    */
   private class ConfirmDialog extends BaseCanvas implements Renderable2 {
      private int choice;
      public boolean dismissed = false;

      public ConfirmDialog() {
         this.setChoice(false);
         this.setAnimation(this);
         this.setPosition(Config.originX + 12, Config.originY + 90);
         this.setSize(216, 144);
      }

      public void updateContent() {
      }

      public void paintContent(Graphics g, int x, int y, int width, int height) {
         GameEngine.setColor(g, 0);
         g.fillRect(x, y, width, height);
         GameEngine.setColor(g, 0xffffff);
         // Using width and height less one keeps the right and bottom edges inside the filled
         // area.
         g.drawRect(x, y, width - 1, height - 1);
         // 是 (choice 0) and 否 (choice 1); the label art is not shipped.
         GameEngine.drawOutlinedString(g, "\u662f", x + 60, y + 60, 0x454545, this.choice == 0 ? 0xffff00 : 0xffffff);
         GameEngine.drawOutlinedString(g, "\u5426", x + 144, y + 60, 0x454545, this.choice == 1 ? 0xffff00 : 0xffffff);
      }

      public void checkKeyBack() {
         if(GameEngine.touchY == 2 || GameEngine.touchY == 5) {
            // Only ever flips between 0 and 1.
            this.choice = this.choice == 0?1:0;
         } else if(GameEngine.touchY == 8) {
            this.finish();
         }

      }

      public int getChoice() {
         return this.choice;
      }

      /**
       * true selects 0, the first label; false selects 1.
       */
      public void setChoice(boolean confirmed) {
         if(confirmed) {
            this.choice = 0;
         } else {
            this.choice = 1;
         }

      }

      public int getEntryFrames() {
         return 0;
      }

      public int getExitFrames() {
         return 0;
      }

      public void paintOverlay(Graphics g, int x, int y, int width, int height, int mode) {
      }

      public void paintLayer(Graphics g, int x, int y, int width, int height, int mode) {
      }

      public void paintShadow(Graphics g, int x, int y, int width, int height) {
         if(this.dismissed) {
         }

      }
   }
}
