/*
 * Runs the end-of-run result screen. nextState ranks the run into a tier from 0 to 4, using the
 * player's score in modes 2000 and 3000 or the engine's state timer in mode 4000, then loops
 * frames until a confirm key is seen. On that key, grantRewards pays the tier's gold, gems and
 * experience once per character, mode and tier, and shows them in a RewardPanel. It then inserts
 * the run into the mode's ranking table (or, in mode 1000, advances stage progress), saves, and
 * picks the next screen. Meanwhile paintContent draws the character animation, score and hit
 * points. The tier and amount fields written by nextState must be set before grantRewards reads
 * them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class LoadingScreen extends GameEngine
{
    /**
     * Rows 0 and 1 are score cut-offs for modes 2000 and 3000, ascending; row 2 is timer cut-offs
     * for mode 4000, descending, since a lower timer is better.
     */
    public static final int[][] thresholds = {
    { 20, 50, 100, 200 }, { 15, 30, 50, 80 }, { 3200, 2600, 2000, 1400 } };
    /**
     * Indexed [modeIndex][kind][tier], with kind 0 gold, 1 gems and 2 experience. For mode 3000 at
     * tier 4 the run pays 150 gold, 1 gem and 25 experience, while tier 0 pays nothing in every
     * mode.
     */
    public static final int[][][] rewards = {
    { { 0, 100, 100, 125, 150 }, { 0, 0, 0, 0, 1 }, { 0, 0, 10, 15, 25 } },
    { { 0, 100, 125, 125, 150 }, { 0, 0, 0, 0, 1 }, { 0, 0, 10, 15, 25 } },
    { { 0, 100, 125, 125, 150 }, { 0, 0, 0, 0, 1 }, { 0, 0, 10, 15, 25 } } };
    /**
     * Keeps the frame loop in nextState going; grantRewards clears it once the confirm key has
     * been handled.
     */
    private boolean running;
    /**
     * Screen that nextState returns; it is null until grantRewards assigns it in the same step
     * that clears running.
     */
    private GameEngine nextScreen;
    /**
     * Result tier from 0 to 4, used as the last index into rewards and GameState2.rewardClaimed.
     * It starts at 0 and is left unchanged for modes other than 2000, 3000 and 4000.
     */
    private int tier;
    /**
     * Score or timer value the tier was computed from; grantRewards later stores it in the ranking
     * table, dividing a timer by 10 first.
     */
    private int amount;
    /**
     * Shared with paintContent: it cycles 0, 1, 2, 3, advancing once per loop pass, and picks the
     * character frame and the prompt blink.
     */
    public static int animFrame;
    /**
     * Counts paint calls and wraps to 0 when it reaches the frame sequence length of 8.
     */
    public static int frameCounter;
    /**
     * Character animation frames; animFrame only reaches indices 0 to 3, so the frames shown are
     * 0, 1, 1, 2.
     */
    private final int[] frameSequence = { 0, 1, 1, 2, 2, 1, 1, 0 };

    public LoadingScreen()
    {
        running = true;
    }

    /**
     * Computes the tier, starts the result music, then blocks in a loop that passes 100 to
     * runFrame each pass until grantRewards clears running. Returns the screen grantRewards chose.
     */
    public GameEngine nextState() throws Exception
    {
        int mode = GameManager.getInstance().getEngine().getMode();
        // modes 2000 and 3000 are ranked by score, mode 4000 by time
        switch (mode)
        {
        case 2000:
        case 3000:
            // Row 0 of thresholds serves mode 2000 and row 1 serves mode 3000.
            int modeIndex = 0;
            if (mode == 3000)
                modeIndex = 1;
            // Tier counts how many cut-offs the score has reached; with row 0, score 60 is at
            // least 50 and below 100, so tier 2.
            amount = GameManager.getInstance().getEngine().getPlayer().score;
            // The branches test consecutive half-open ranges, so every score lands in exactly one
            // tier; with row 0, a score of 200 or more reaches tier 4.
            if (amount < thresholds[modeIndex][0])
            {
                tier = 0;
            }
            else if (thresholds[modeIndex][0] <= amount
                    && amount < thresholds[modeIndex][1])
            {
                tier = 1;
            }
            else if (thresholds[modeIndex][1] <= amount
                    && amount < thresholds[modeIndex][2])
            {
                tier = 2;
            }
            else if (thresholds[modeIndex][2] <= amount
                    && amount < thresholds[modeIndex][3])
            {
                tier = 3;
            }
            else if (thresholds[modeIndex][3] <= amount)
            {
                tier = 4;
            }
        break;

        case 4000:
            // A lower timer is better, so the ranges are read downwards: a timer of 2500 is not
            // above 2600 but is above 2000, giving tier 2.
            amount = GameManager.getInstance().getEngine().getStateTimer();
            if (amount > thresholds[2][0])
            {
                tier = 0;
            }
            else if (thresholds[2][0] >= amount
                    && amount > thresholds[2][1])
            {
                tier = 1;
            }
            else if (thresholds[2][1] >= amount
                    && amount > thresholds[2][2])
            {
                tier = 2;
            }
            else if (thresholds[2][2] >= amount
                    && amount > thresholds[2][3])
            {
                tier = 3;
            }
            else if (thresholds[2][3] >= amount)
            {
                tier = 4;
            }
        break;
        }

        // Every mode except 2000 plays the victory track (5) while the result is shown.
        if (GameManager.getInstance().getEngine().getMode() != 2000)
        {
            Config.setMusic(5, 0);
        }
        // Both animation counters restart so every result screen begins on the first character
        // frame.
        animFrame = 0;
        frameCounter = 0;
        // Each pass advances the animation, runs one engine frame, polls for the confirm key in
        // grantRewards and then calls resetTouch before the next pass.
        while (running)
        {
            animFrame = (animFrame + 1) % 4;
            GameEngine.runFrame(100L);
            grantRewards();
            resetTouch();
        }
        return nextScreen;
    }

    public void grantRewards() throws Exception
    {
        // Touch code 8, the select key or the 5 key confirms; RewardPanel closes on the same touch
        // code.
        if ((GameEngine.touchY == 8) || (GameEngine.touchX == Config.KEY_SELECT)
          || (GameEngine.touchX == Canvas.KEY_NUM5))
        {
            Actor player = GameManager.getInstance().getEngine()
                .getPlayer();

            // Character kinds 500, 501 and 502 map to rows 0 to 2 of rewardClaimed; any other kind
            // falls back to row 0.
            int characterIndex = 0;
            switch (player.getKind())
            {
            case 500:
                characterIndex = 0;
            break;

            case 501:
                characterIndex = 1;
            break;

            case 502:
                characterIndex = 2;
            break;

            default:

            break;
            }

            // Modes 2000, 3000 and 4000 map to 0, 1 and 2. Mode 1000 leaves 0 but takes the stage
            // branch below instead of the reward one.
            int modeIndex = 0;
            switch (GameManager.getInstance().getEngine().getMode())
            {
            case 2000:
                modeIndex = 0;
            break;

            case 3000:
                modeIndex = 1;
            break;

            case 4000:
                modeIndex = 2;
            break;

            default:

            break;
            }

            boolean newRecord = false;
            if (GameManager.getInstance().getEngine()
                .getMode() != 1000)
            {
                boolean milestoneClaimed = true;
                if (milestoneClaimed)
                {
                    // Each tier's reward is paid once per character and mode: the flag set after
                    // payment makes later runs at the same tier skip straight to the ranking.
                    if (!GameState2.rewardClaimed[characterIndex][modeIndex][tier])
                    {
                        int goldReward = rewards[modeIndex][0][tier];
                        int gemReward = rewards[modeIndex][1][tier];
                        int expReward = rewards[modeIndex][2][tier];
                        // Tier 0 has all three amounts at zero, so no panel opens, yet the tier is
                        // still marked as claimed below.
                        if ((goldReward != 0) || (gemReward != 0)
                            || (expReward != 0))
                        {
                            GameEngine panel = new RewardPanel(goldReward, gemReward, expReward);
                            panel.setParent(this);
                            // The key that opened the box would close it on its first frame.
                            resetTouch();
                            GameEngine.startState(panel);
                        }
                        player.money += goldReward;
                        // Gems are kept in FixedMath's fixed-point form, so the whole-number
                        // reward is converted before adding.
                        player.setGems(player.getGems() + FixedMath.toFixed(gemReward));
                        player.exp += expReward;
                        GameState2.rewardClaimed[characterIndex][modeIndex][tier] = true;
                    }
                    // Timer values are divided by 10 for the ranking, so a timer of 2500 is stored
                    // as 250; the tier was already computed from the full value.
                    if (modeIndex == 2)
                    {
                        amount /= 10;
                    }

                    // Each ranking row holds a character kind at index 0 and a value at index 1.
                    // The run takes the first row it beats: in the timer mode that is a lower
                    // value or an empty row with value 0, and in the score modes a strictly higher
                    // value. A tie therefore ranks below the older entry.
                    for (int rank = 0; rank < GameState2.rankings[modeIndex].length; rank++)
                    {
                        boolean rankFound = false;
                        if (modeIndex == 2)
                        {
                            if ((amount < GameState2.rankings[modeIndex][rank][1])
                                || (GameState2.rankings[modeIndex][rank][1] == 0))
                            {
                                rankFound = true;
                            }
                        }
                        else if (amount > GameState2.rankings[modeIndex][rank][1])
                        {
                            rankFound = true;
                        }
                        if (rankFound)
                        {
                            // Shifts rows rank through length-2 down by one, dropping the last
                            // row. With five rows and rank 2, row 4 takes row 3 and row 3 takes
                            // row 2, then row 2 is overwritten. The k != rank test stops before k
                            // reaches 0, so k - 1 stays in range.
                            for (int k = GameState2.rankings[modeIndex].length - 1; k >= 0
                                    && k != rank; k--)
                            {
                                GameState2.rankings[modeIndex][k][0] = GameState2.rankings[modeIndex][k - 1][0];
                                GameState2.rankings[modeIndex][k][1] = GameState2.rankings[modeIndex][k - 1][1];
                            }
                            GameState2.rankings[modeIndex][rank][0] = player.getKind();
                            GameState2.rankings[modeIndex][rank][1] = amount;
                            // Only affects which screen comes next.
                            newRecord = true;
                            break;
                        }
                    }
                    
                }
            }
            else
            {
                // Mode 1000 is stage play: the selected stage becomes the last stage, and when it
                // equals the stage progress value, progress is raised.
                MapController engine = GameManager.getInstance().getEngine();
                engine.setLastStage(GameState2.selectedStage);
                if (engine.getLastStage() == engine.getStageProgress())
                {
                    engine.raiseStageProgress();
                    if ((engine.getLastStage() == 4)
                        && (Config.difficulty != 0)
                        && (Config.difficulty != 1)
                        && (Config.difficulty == 2))
                    {
                    }
                }
            }
            GameState2.storeCharacter(player);
            Config.save(true);
            // Clearing running here ends the loop in nextState after this pass, once nextScreen
            // below has been chosen.
            running = false;
            GameManager.getInstance().disposeEngine();
            // A new ranking entry, or any mode other than 1000, leads to StageSelectScreen. Mode
            // 1000 goes to MenuScene when LevelRing.isFour accepts the engine difficulty;
            // otherwise it goes to MenuScreen2(9), with the selected stage set to the progress
            // stored for the current difficulty.
            if (newRecord)
            {
                nextScreen = new StageSelectScreen();
            }
            else if (GameManager.getInstance().getEngine()
                .getMode() != 1000)
            {
                nextScreen = new StageSelectScreen();
            }
            else if (LevelRing.isFour(
                GameManager.getInstance().getEngine().difficulty))
            {
                nextScreen = new MenuScene();
            }
            else
            {
                GameState2.selectedStage = GameState2.stageProgress[Config.difficulty];
                nextScreen = new MenuScreen2(9);
            }
        }
    }

    /**
     * Draws the result panel over the menu background: the character chosen by player kind, then
     * score and hit points as digit sprites, then the borders and the blinking prompt.
     */
    public void paintContent(Graphics graphics)
    {
        MenuScreen.drawBackground(graphics, MenuScreen.offsetX,
            MenuScreen.offsetY);
        MenuScreen.drawLogo(graphics, MenuScreen.offsetX + 12,
            MenuScreen.offsetY + 12);
        GameResources.getSprite(50).drawFrame(graphics, 0,
            Config.originX + 120, Config.originY + 96);
        // Kinds 500 and 501 use tile maps 0 and 1; every other kind uses tile map 2.
        if (GameManager.getInstance().getEngine().getPlayer()
            .getKind() == 500)
        {
            GameResources.getTileMap(0).drawFrame(graphics,
                frameSequence[animFrame], Config.originX + 90,
                Config.originY + 240);
        }
        else if (GameManager.getInstance().getEngine().getPlayer()
            .getKind() == 501)
        {
            GameResources.getTileMap(1).drawFrame(graphics,
                frameSequence[animFrame], Config.originX + 90,
                Config.originY + 240);
        }
        else
        {
            GameResources.getTileMap(2).drawFrame(graphics,
                frameSequence[animFrame], Config.originX + 90,
                Config.originY + 240);
        }
        frameCounter += 1;
        if (frameCounter == frameSequence.length)
        {
            frameCounter = 0;
        }
        Actor player = GameManager.getInstance().getEngine().getPlayer();
        GameResources.getSprite(48).drawFrame(graphics, 0,
            Config.originX + 180, Config.originY + 180);
        int score = player.score;
        // Draws the score right-aligned at x 210 with 18-pixel digit steps, up to three digits;
        // 125 shows as 1, 2, 5.
        if (score >= 100)
        {
            GameResources.getSprite(46).drawFrame(graphics, score / 100,
                Config.originX + 174, Config.originY + 204);
            GameResources.getSprite(46).drawFrame(graphics, (score % 100) / 10,
                Config.originX + 192, Config.originY + 204);
            GameResources.getSprite(46).drawFrame(graphics, score % 10,
                Config.originX + 210, Config.originY + 204);
        }
        else if (score >= 10)
        {
            GameResources.getSprite(46).drawFrame(graphics, score / 10,
                Config.originX + 192, Config.originY + 204);
            GameResources.getSprite(46).drawFrame(graphics, score % 10,
                Config.originX + 210, Config.originY + 204);
        }
        else
        {
            GameResources.getSprite(46).drawFrame(graphics, score,
                Config.originX + 210, Config.originY + 204);
        }
        GameResources.getSprite(49).drawFrame(graphics, 0,
            Config.originX + 180, Config.originY + 228);
        int health = player.hp;
        // Same three-digit right-aligned layout as the score, one row lower.
        if (health >= 100)
        {
            GameResources.getSprite(46).drawFrame(graphics, health / 100,
                Config.originX + 174, Config.originY + 252);
            GameResources.getSprite(46).drawFrame(graphics,
                (health % 100) / 10, Config.originX + 192,
                Config.originY + 252);
            GameResources.getSprite(46).drawFrame(graphics, health % 10,
                Config.originX + 210, Config.originY + 252);
        }
        else if (health >= 10)
        {
            GameResources.getSprite(46).drawFrame(graphics, health / 10,
                Config.originX + 192, Config.originY + 252);
            GameResources.getSprite(46).drawFrame(graphics, health % 10,
                Config.originX + 210, Config.originY + 252);
        }
        else
        {
            GameResources.getSprite(46).drawFrame(graphics, health,
                Config.originX + 210, Config.originY + 252);
        }
        MenuScreen.drawBorders(graphics, MenuScreen.offsetX,
            MenuScreen.offsetY);
        GameEngine.setColor(graphics, 16777215);
        // animFrame / 2 is 0 for frames 0 and 1, so the continue prompt shows on two of every four
        // passes and blinks.
        if (animFrame / 2 == 0)
        {
            GameEngine.drawString(graphics,
                "按5鍵繼續", Config.originX + 90, Config.originY + 270);
        }
        Config.paint(graphics);
    }

    public void paintLabels(Graphics graphics)
    {
        Config.paintSoftKeys(graphics);
    }

    /**
     * Modal box that lists the nonzero rewards of one payment; grantRewards starts it over the
     * result screen, and it closes itself on touch code 8.
     */
    private class RewardPanel extends BaseCanvas implements
        Renderable2
    {
        private int coins;
        private int gems;
        private int experience;

        public RewardPanel(int goldReward, int gemReward, int expReward)
        {
            coins = goldReward;
            gems = gemReward;
            experience = expReward;
            // Fixed 204 by 144 box placed 18 and 90 pixels in from the screen origin.
            setPosition(Config.originX + 18, Config.originY + 90);
            setSize(204, 144);
            setAnimation(this);
        }

        public void paintLayer(Graphics graphics, int x, int y, int w,
            int h, int layer)
        {
        }

        public void paintOverlay(Graphics graphics, int x, int y, int w,
            int h, int layer)
        {
        }

        /**
         * Black backing drawn 12 pixels in from each side and 12 below the top, with height h +
         * 24.
         */
        public void paintShadow(Graphics graphics, int x, int y, int w,
            int h)
        {
            GameEngine.setColor(graphics, 0);
            graphics.fillRect(x + 12, y + 12, w - 24, h + 24);
        }

        public void paintContent(Graphics graphics, int x, int y, int w,
            int h)
        {
            // Row 5, column 0 of the PUBLIC_CONTENT text table supplies the experience label; the
            // gold and gem labels are fixed strings.
            String[][] labels = GameResources.getTextTable("PUBLIC_CONTENT");
            int textX = x + 24;
            // Each reward that is not zero is written on its own row, pushing the next row down by
            // 24 pixels.
            int textY = y + 54;
            GameEngine.setColor(graphics, 16777215);
            if (coins != 0)
            {
                GameEngine.drawString(graphics, "GOLD +" + coins, textX, textY);
                textY += 24;
            }
            if (gems != 0)
            {
                GameEngine.drawString(graphics, "GEM +" + gems, textX, textY);
                textY += 24;
            }
            if (experience != 0)
            {
                GameEngine.drawString(graphics, labels[5][0] + " +" + experience, textX, textY);
                textY += 24;
            }
        }

        /**
         * Closes on touch code 8, the same code that confirms on the result screen.
         */
        public void checkKeyBack()
        {
            if (GameEngine.touchY == 8)
            {
                finish();
            }
        }

        public int getEntryFrames()
        {
            return 0;
        }

        public int getExitFrames()
        {
            return 0;
        }
    }
}
