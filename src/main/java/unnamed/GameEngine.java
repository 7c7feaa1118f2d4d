/*
 * Runs a MIDP game as a chain of screen states: each state is a GameEngine whose nextState returns
 * the state to show next, or null to end the chain. init must be called first to bind the display,
 * create the canvas and make main the root state. startState called from main then starts a thread
 * whose run walks the chain; called from any other state, it walks a nested chain on the caller's
 * thread and then restores the previous state. Per-frame work is in runFrame, which handles pause
 * (runState 2), pending resizes and repainting, and paces frames, while runState 0 stops every
 * loop. Input reaches states through the shared static touchX and touchY, which soft-key commands
 * also fill; dialogs, link opening and drawing helpers complete the class.
 */
package unnamed;

import au.Authorize;

import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;

/**
 * Base screen state and the shared frame loop; the static currentState is the state currently
 * shown and main is the root state whose thread drives the loop.
 */
public class GameEngine implements Runnable, CommandListener, ItemStateListener {
  /**
   * Rows of six ints in the form given at findHitRegion; runFrame consults them only while a
   * pointer position is set.
   */
  private int[][] hitRegions = null;
  private boolean pointerSet = false;
  /**
   * Last pointer position; clearPointer parks both coordinates at Integer.MIN_VALUE.
   */
  private int pointerX;
  private int pointerY;
  /**
   * Index in the region array of the last region findHitRegion matched.
   */
  private int hitIndex;
  public static int frameInterval;
  public static boolean exitPending;
  public static Font defaultFont;
  public static boolean leftKeyPrimary;
  /**
   * End time of the previous frame, used by runFrame for pacing; it starts at 0, so the first
   * frame never sleeps.
   */
  private static volatile long lastFrameTime;
  private static long lastActionTime;
  private static boolean firstRun;
  public static Display display;
  public static MIDlet midlet;
  public static Canvas canvas;
  public static int screenWidth;
  public static int screenHeight;
  public static int pendingWidth;
  public static int pendingHeight;
  public static boolean resizePending;
  /**
   * currentState is the state whose input and painting are live; main is the root state made by
   * init, whose thread runs the chain.
   */
  public static GameEngine currentState;
  public static GameEngine main;
  public static GameEngine defaultState;
  /**
   * 0 stops every loop, 1 means running (set by run), and 2 holds runFrame in its pause loop until
   * the value changes.
   */
  public static volatile int runState;
  public static Command positiveCommand;
  public static Command negativeCommand;
  public String leftLabel;
  public String rightLabel;
  public static Object lock;
  public GameEngine parent;
  public int backgroundColor;
  /**
   * Shared input slots, holding coordinates from beginTouch or the soft-key codes -6 and -7 from
   * commandAction; openUrl treats 0 in touchX as no input yet.
   */
  public static volatile int touchX;
  public static volatile int touchY;
  private volatile boolean touching;
  private static volatile boolean releasePending;
  private static Random random;

  /**
   * Half-open test: left 10 with width 5 covers x from 10 to 14, and 15 is outside; y works the
   * same way.
   */
  public boolean contains(int px, int py, int left, int top, int width, int height) {
      return px >= left && px < left + width && py >= top && py < top + height;
   }

  public void beginTouch(int x, int y) {
      this.touching = true;
      releasePending = false;
      touchX = x;
      touchY = y;
  }

  /**
   * Coordinates are cleared here only when a release was flagged pending; otherwise they stay for
   * the state to read.
   */
  public void endTouch(int x, int y) {
      this.touching = false;
      if(releasePending) {
          this.resetTouch();
      }

   }

  /**
   * Copies the choice group's selection into Utils.selectedChoice each time the user changes it.
   */
  public void itemStateChanged(Item item) {
	 Utils.selectedChoice = Utils.choiceGroup.getSelectedIndex();
  }

  public void resetTouch() {
      touchX = 0;
      touchY = 0;
   }

   public void setPointer(int x, int y) {
      this.pointerSet = true;
      this.pointerX = x;
      this.pointerY = y;
   }

   public void clearPointer() {
      this.pointerSet = false;
      // MIN_VALUE lies outside any on-screen region, so a cleared pointer can match nothing.
      this.pointerX = Integer.MIN_VALUE;
      this.pointerY = Integer.MIN_VALUE;
   }

   public int[][] getHitRegions() {
      return this.hitRegions;
   }

   // Each region is {x, y, width, height, first result, second result}.
   public int[] findHitRegion(int x, int y, int[][] regions) {
      // The first match in array order wins, so earlier rows take priority where regions overlap;
      // a match returns a new two-element array, and no match returns null.
      for(int index = 0; index < regions.length; ++index) {
          if(this.contains(x, y, regions[index][0], regions[index][1], regions[index][2], regions[index][3])) {
              this.hitIndex = index;
              return new int[]{regions[index][4], regions[index][5]};
          }
      }

      return null;
   }

   public void onEnter() {
   }

   /**
    * Only records the size; runFrame applies it on the loop thread and then calls onResize, so the
    * size never changes in the middle of a frame.
    */
   public void requestResize(int width, int height) {
      pendingWidth = width;
      pendingHeight = height;
      resizePending = true;
   }

   public void onResize() {
   }

   public void paintContent(Graphics g) {
   }

   public void paintLabels(Graphics g) {
   }

   public void paintWithLabels(Graphics g) {
      // Labels are painted only when at least one of them is set.
      if(this.leftLabel != null || this.rightLabel != null) {
          this.paintLabels(g);
      }

   }

   public static int getScreenWidth() {
      return screenWidth;
   }

   public static int getScreenHeight() {
      return screenHeight;
   }

   public static void showDisplayable(Displayable displayable) {
      // Polls every 100 ms until the display reports this displayable as current, and blocks for
      // as long as that takes.
      display.setCurrent(displayable);
      while(display.getCurrent() != displayable) {
          sleep(100L);
      }

   }

   public static void showMessage(String message) {
      Utils.showDialog("訊息", message, "確定", null, display, main);
   }

   public static boolean confirm(String message, boolean okFirst) {
      // The indices are stored before the dialog is shown so that the selection read afterwards
      // can be matched to them; rejection gives false, and so does a selection equal to neither
      // index.
      if(okFirst) {
          ConfirmChoice.setRejectIndex(0);
          ConfirmChoice.setAcceptIndex(1);
          Utils.showChoiceDialog("訊息", message, "確定", "取消", null, display, main);
      } else {
          ConfirmChoice.setAcceptIndex(0);
          ConfirmChoice.setRejectIndex(1);
          Utils.showChoiceDialog("訊息", message, "取消", "確定", null, display, main);
      }

      if(Utils.getSelectedChoice() == ConfirmChoice.getRejectIndex()) {
          return false;
      } else if(Utils.getSelectedChoice() == ConfirmChoice.getAcceptIndex()) {
          return true;
      } else {
          return false;
      }
   }

   public static void init(MIDlet app) {
      // Must run before any member that uses display, midlet or canvas; it caches the canvas size
      // as the starting screen size and makes one new root state both main and current.
      display = Display.getDisplay(app);
      midlet = app;
      canvas = new GameScreen();
      screenWidth = canvas.getWidth();
      screenHeight = canvas.getHeight();
      currentState = main = new GameEngine();
   }

   public static int getRunState() {
      return runState;
   }

  public static void setRunState(int state) {
      // onEnter is called on the current state for every change, including resume and stop;
      // pausing also pauses the loading bar.
      runState = state;
      currentState.onEnter();
      if(state == 2) {
          LoadingBar.setPaused(true);
      }

   }

   public static void sleep(long millis) {
      try {
          // An interrupt only ends the sleep early.
          Thread.sleep(millis);
      } catch (InterruptedException e) {
          ;
      }

   }

   public void markActionTime() {
      lastActionTime = System.currentTimeMillis();
   }

   public static boolean runFrame(long frameMillis) {
      // false tells the caller's loop to stop.
      if(runState == 0) {
          return false;
      } else {
          // State 2 pauses the game: stop the sound and wait, then resume a looping sound.
          if(runState == 2) {
              // Ending and clearing touch input first keeps a press made before the pause from
              // being acted on after it.
              currentState.endTouch(touchX, touchY);
              currentState.resetTouch();
              // The player and its loop count are read before stopCurrent so the player can be
              // restarted afterwards; a failure to play again is ignored.
              SoundPlayer player = SoundPlayer.current;
              int loopCount = player == null?1:SoundPlayer.current.loopCount;
              SoundPlayer.stopCurrent();

              while(runState == 2) {
                  sleep(150L);
              }

              if(player != null && loopCount == 0) {
                  try {
                      player.play(0);
                  } catch (Exception e) {
                      ;
                  }
              }
          }

          // A hit region stores its results into the key fields swapped: the first result goes to
          // touchY, the second to touchX.
          if(currentState.hitRegions != null && currentState.pointerSet) {
              int[] hit = currentState.findHitRegion(currentState.pointerX, currentState.pointerY, currentState.getHitRegions());
              if(hit != null) {
                  touchY = hit[0];
                  touchX = hit[1];
              }

              currentState.clearPointer();
          }

          if(resizePending) {
              // The new size is copied before onResize so the state sees the new values.
              screenWidth = pendingWidth;
              screenHeight = pendingHeight;
              resizePending = false;
              currentState.onResize();
          }

          repaintScreen();
          Thread.yield();
          long remaining;
          // Sleeps the rest of the frame budget: with frameMillis 100 and 30 ms since the last
          // frame, it sleeps 70 ms, and after 120 ms it does not sleep.
          if((remaining = frameMillis - (System.currentTimeMillis() - lastFrameTime)) > 0L) {
              sleep(remaining);
          }

          // Taken after the sleep, so the next frame's budget is measured from the end of this
          // one.
          lastFrameTime = System.currentTimeMillis();
          return true;
      }
   }

   public static void setClipToScreen(Graphics g) {
      // The clip is set in untranslated coordinates and covers the screen width and the canvas
      // height, each with a 2-pixel margin.
      g.setClip(-g.getTranslateX(), -g.getTranslateY(), screenWidth + 2, canvas.getHeight() + 2);
   }

   public static void repaintScreen() {
      // serviceRepaints blocks until the pending paint has run, so the frame is drawn before
      // runFrame starts its pacing sleep.
      canvas.repaint();
      canvas.serviceRepaints();
   }

   public void run() {
      runState = 1;

      try {
          // The walk starts from whatever currentState holds when the thread starts, which
          // startState sets just before starting it.
          GameEngine state = currentState;

          do {
              state.refreshCommands();
              // currentState is set after refreshCommands so the state being shown is the current one
              // while its nextState runs.
              currentState = state;
              state = state.nextState();
          } while(runState != 0 && state != null);

          // main becomes current again once the chain ends.
          currentState = main;
      } catch (Throwable e) {
          // Any Throwable ends the chain: after the stack trace, two messages are shown and
          // exitPending is set, and exit runs on both paths.
          e.printStackTrace();
          showMessage("記憶體不足, 無法繼續執行程式");
          exitPending = true;
          showMessage("範例公司\n客服電話：\n02-12345678\n服務時間：\n上班日AM10:00-PM7:00");
      }

      exit();
   }

   public static boolean isAuthorized() throws Exception {
      // A result above 9 counts as not authorized; exceptions from authenticate propagate to the
      // caller.
      if(Authorize.authenticate() > 9) {
          return false;
      } else {
          return true;
      }
   }

   public void commandAction(Command command, Displayable displayable) {
      // Commands reach the state through touchX, with -6 for the positive command and -7 for the
      // negative one; dialogClosed is set for every command, recognised or not.
      if(command == positiveCommand) {
          this.beginTouch(-6, 0);
      } else if(command == negativeCommand) {
          this.beginTouch(-7, 0);
      }

      Utils.dialogClosed = true;
   }

   public Displayable getDisplayable() {
      return canvas;
   }

   public void setParent(GameEngine parent) {
      this.parent = parent;
   }

   public void setBackgroundColor(int color) {
      this.backgroundColor = color;
   }

   public static void setColor(Graphics g, int color) {
      g.setColor(color);
   }

   public static Font getDefaultFont() {
      return defaultFont;
   }

   public void setLabels(String left, String right) {
      // null leaves a label unchanged and an empty string clears it, so setLabels("", null)
      // removes the left label and keeps the right one.
      if(left != null) {
          this.leftLabel = left.length() == 0?null:left;
      }

      if(right != null) {
          this.rightLabel = right.length() == 0?null:right;
      }

      if(currentState == this) {
          this.refreshCommands();
      }

   }

   public int setLabelsGetCode(String first, String second) {
      // The first label goes to the primary key's side: with leftKeyPrimary false, ("OK", "Back")
      // sets the right label to "OK" and the left to "Back" and returns -7.
      if(first != null) {
          if(leftKeyPrimary) {
              this.leftLabel = first.length() == 0?null:first;
          } else {
              this.rightLabel = first.length() == 0?null:first;
          }
      }

      if(second != null) {
          if(leftKeyPrimary) {
              this.rightLabel = second.length() == 0?null:second;
          } else {
              this.leftLabel = second.length() == 0?null:second;
          }
      }

      if(currentState == this) {
          this.refreshCommands();
      }

      return leftKeyPrimary?-6:-7;
   }

   public void refreshCommands() {
      // Clearing touch input keeps a key press from the previous state out of this one.
      this.resetTouch();
      // The label comparison has no effect.
      if(positiveCommand == null ? this.leftLabel == null : positiveCommand.getLabel().equals(this.leftLabel)) {
          if(negativeCommand == null) {
              if(this.rightLabel == null) {
              }
          } else if(negativeCommand.getLabel().equals(this.rightLabel)) {
          }
      }

      // Brings the canvas back if a dialog or another screen took the display, and blocks until it
      // shows.
      if(display.getCurrent() != canvas) {
          showDisplayable(canvas);
      }

   }

   public static void startState(GameEngine state) throws Exception {
      // Outside main, the nested chain runs on the caller's thread, and the previous state gets
      // its commands refreshed and becomes current again; from main, the state is made current and
      // the thread started, and run picks it up from there.
      if(currentState != main) {
          GameEngine previous = currentState;

          do {
              state.refreshCommands();
              currentState = state;
              state = state.nextState();
          } while(runState != 0 && state != null);

          previous.refreshCommands();
          currentState = previous;
      } else {
          currentState = state;
          (new Thread(main)).start();
      }

   }

   public GameEngine nextState() throws Exception {
      // The base state ends a chain at once; a subclass returns the following state, or null to
      // finish.
      return null;
   }

   public static final String[] splitString(String text, char separator) {
      // Null or empty text gives null, not an empty array.
      if(text != null && text.length() != 0) {
          Vector parts = new Vector();
          int start = 0;

          // Adjacent separators and a trailing separator each give an empty part: "a,,b," split on
          // ',' gives "a", "", "b", "".
          while(start != -1) {
              int index = text.indexOf(separator, start);
              if(index == -1) {
                  parts.addElement(text.substring(start));
                  start = -1;
              } else {
                  parts.addElement(text.substring(start, index));
                  start = index + 1;
              }
          }

          String[] result = new String[parts.size()];

          for(int i = 0; i < parts.size(); ++i) {
              result[i] = (String)parts.elementAt(i);
          }

          return result;
      } else {
          return null;
      }
   }

   public static int getFontMetric(boolean flag) {
      return Utils.getLineHeight(flag, defaultFont);
   }

   public static int getStringWidth(Font font, String text) {
      return Utils.measureWidth(font, text);
   }

   public static String[] wrapText(String text, int width) {
      return Utils.wrapText(text, width, defaultFont);
   }

   public static void showLink(int type, String prompt) {
      String url = "";
      // Type 0 passes the prompt as given, so a null prompt opens the link without asking; type 1
      // turns null into an empty prompt, so it always asks; any other type leaves url empty.
      switch(type) {
      case 0:
          url = Authorize.getValue(4);
          break;
      case 1:
          if(prompt == null) {
              prompt = "";
          }

          url = Authorize.getValue(2);
      }

      openUrl(url, prompt);
   }

   public static void openUrl(String url, String prompt) {
      boolean confirmed = false;
      // With a prompt, the link opens only if the confirmation is accepted; with no prompt, it
      // opens at once.
      if(prompt != null) {
          confirmed = confirm(prompt, true);
      }

      boolean mustExit = false;

      try {
          if(prompt == null || confirmed) {
              SoundPlayer.pauseAll();
              // platformRequest returns true when the MIDlet must exit before the request can be
              // handled.
              mustExit = midlet.platformRequest(url);
          }
      } catch (ConnectionNotFoundException e) {
          showMessage("無法開啟瀏覽器,請檢查您的網際網路連線設定或撥打客服電話:02-12345678\n服務時間:AM10:00~PM7:00");
      } catch (SecurityException e) {
          ;
      } catch (Exception e) {
          showMessage("無法開啟瀏覽器,請檢查您的網際網路連線設定或撥打客服電話:02-12345678\n服務時間:AM10:00~PM7:00");
      }

      // Set on every path, whether or not the request was made.
      exitPending = true;
      if(mustExit) {
          exit();
      } else {
          // Input is cleared first so that only input arriving after the request ends the wait
          // below; sounds resume once the wait ends.
          touchX = 0;
          touchY = 0;

          // Blocks until some input sets touchX nonzero, such as a soft key giving -6 or -7.
          while(touchX == 0) {
              sleep(100L);
          }

          SoundPlayer.resumeAll();
      }

   }

   public static void exit() {
      // Setting 0 makes runFrame return false and ends the chain loops before the MIDlet is
      // destroyed.
      runState = 0;
      SoundPlayer.stopCurrent();
      if(!exitPending) {
          ;
      }

      midlet.notifyDestroyed();
   }

   public static void drawImage(Graphics g, Image image, int x, int y) {
      // Anchor 20 is Graphics.TOP (16) plus Graphics.LEFT (4), so x and y place the top-left
      // corner.
      g.drawImage(image, x, y, 20);
   }

   public static void drawString(Graphics g, String text, int x, int y) {
      // Uses the same top-left anchor as drawImage.
      g.drawString(text, x, y, 20);
   }

   // Tiles a 3x3 frame set (corners, edges, centre) over the given area.
   public static void drawFrameTiles(Graphics g, SpriteFrames frames, int x, int y, int width, int height) {
      // Tile size comes from frame 0, and the division truncates: width 50 with 16-pixel tiles
      // gives 3 columns and leaves 2 pixels unfilled.
      int tileWidth = frames.width[0];
      int tileHeight = frames.height[0];
      int cols = width / tileWidth;
      int rows = height / tileHeight;

      for(int row = 0; row < rows; ++row) {
          int rowOffset;
          // The frame index is the row offset plus the column offset: top row 0 to 2, middle rows
          // 3 to 5, bottom row 6 to 8, and 0, 1 or 2 for the left, middle or right column, so the
          // bottom-right corner is 6 + 2 = 8. One row uses only top-row frames, and two rows have
          // no middle row.
          if(row == 0) {
              rowOffset = 0;
          } else if(row == rows - 1) {
              rowOffset = 6;
          } else {
              rowOffset = 3;
          }

          for(int col = 0; col < cols; ++col) {
              int colOffset;
              if(col == 0) {
                  colOffset = 0;
              } else if(col == cols - 1) {
                  colOffset = 2;
              } else {
                  colOffset = 1;
              }

              frames.drawFrame(g, colOffset + rowOffset, x + col * tileWidth, y + row * tileHeight);
          }
      }

   }

   public static void drawFrameTilesIndexed(Graphics g, SpriteFrames frames, int firstFrame, int x, int y, int width, int height) {
      // Same layout as drawFrameTiles shifted by firstFrame: it uses frames firstFrame to
      // firstFrame + 8, with that first frame's size for every tile.
      int tileWidth = frames.width[firstFrame];
      int tileHeight = frames.height[firstFrame];
      int cols = width / tileWidth;
      int rows = height / tileHeight;

      for(int row = 0; row < rows; ++row) {
          int rowOffset;
          if(row == 0) {
              rowOffset = 0;
          } else if(row == rows - 1) {
              rowOffset = 6;
          } else {
              rowOffset = 3;
          }

          for(int col = 0; col < cols; ++col) {
              int colOffset;
              if(col == 0) {
                  colOffset = 0;
              } else if(col == cols - 1) {
                  colOffset = 2;
              } else {
                  colOffset = 1;
              }

              frames.drawFrame(g, firstFrame + colOffset + rowOffset, x + col * tileWidth, y + row * tileHeight);
          }
      }

   }

   public static void drawOutlinedString(Graphics g, String text, int x, int y, int outlineColor, int textColor) {
      setColor(g, outlineColor);

      // Eight copies, one at each one-pixel offset around the text and none at the centre, form
      // the outline; the final draw in textColor goes on top and leaves that colour set.
      for(int dx = -1; dx < 2; ++dx) {
          for(int dy = -1; dy < 2; ++dy) {
              if(dx != 0 || dy != 0) {
                  drawString(g, text, x + dx, y + dy);
              }
          }
      }

      setColor(g, textColor);
      drawString(g, text, x, y);
   }

   public static int randomInt(int min, int max) {
      int value;
      // For example, nextInt -7 becomes 7, and with min 2 and max 5 this gives 7 % 3 = 1, so the
      // result is 3; max equal to min makes the modulus divide by zero.
      if((value = random.nextInt()) < 0) {
          value = -value;
      }

      value = value % (max - min);
      return min + value;
   }

   static {
      frameInterval = -1;
      exitPending = false;
      // Face 0 is FACE_SYSTEM, style 0 is STYLE_PLAIN and size 8 is SIZE_SMALL.
      defaultFont = Font.getFont(0, 0, 8);
      leftKeyPrimary = true;
      touchX = touchY = 0;
      lastFrameTime = lastActionTime = 0L;
      firstRun = true;
      resizePending = false;
      lock = new int[0];
      releasePending = false;
      // Seeded from the clock so each launch gets a different sequence.
      random = new Random(System.currentTimeMillis());
   }
}
