/*
 * Loads nine menu sprite sets, lays out a panel centred on the screen, and provides static
 * painters that take a panel origin. nextState loads sprites and computes the layout, then returns
 * null when GameEngine.isAuthorized fails. Otherwise it reads sound support and settings and hands
 * over to MenuScreen2 with argument 5. Slot indices follow imageKeys: layout and the bar painters
 * use slot 2, and the other painters use slots 1 and 3 to 7. Opened resource sets are cached in
 * imageCache under cacheKeys, so later loads reuse them.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 歡迎介面
 */
public class MenuScreen extends GameEngine {
    
    /**
     * Panel top-left corner, set by layout to centre the panel; painters receive these as their
     * origin arguments.
     */
    public static int offsetX;
    public static int offsetY;
    /**
     * Indexed like imageKeys. An entry stays null until loadSprite fills it.
     */
    public static SpriteFrames[] sprites;
    public static Image background;
    /**
     * Width is a multiple of 24 clamped to 240..264, and height is clamped to 240..312.
     */
    public static int panelWidth;
    public static int panelHeight;
    /**
     * leftRows and bottomRows are the numbers of 12-pixel repeat tiles that fill the left and
     * bottom bars.
     */
    public static int leftRows;
    public static int bottomRows;
    /**
     * leftInset shifts the top bar right and topInset shifts the right bar down, both by how much
     * the panel exceeds its base size.
     */
    public static int leftInset;
    public static int topInset;
    /**
     * Maps each cacheKeys entry to the object TileMap.load returned for it.
     */
    public static Hashtable imageCache;
    public static int counter = 0;
    /**
     * Painted by paintContent when not null. It is also passed as the loading bar while sprites
     * load.
     */
    public static GameLoopThread currentScene;
    public static boolean soundOn;
    /**
     * Parallel arrays: index i of cacheKeys names the resource set that the sprite named by
     * imageKeys[i] is read from.
     */
    private static final String[] cacheKeys;
    private static final String[] imageKeys;
    
    
    
    static {
        MenuScreen.imageCache = new Hashtable();
        imageKeys = new String[] { "gaui", "gati1", "gamu2", "gamu1", "galg2", "galg1", "gafi2", "gasn", "gafi1" };
        cacheKeys = new String[] { "gtui", "gtti1", "gtmu2", "gtmu1", "gtlg2", "gtlg1", "gtfi2", "gtsn", "gtfi1" };
    }
    
    
    /**
     * 載入圖像並排版; 未通過驗證則返回 null, 否則返回下一個場景
     */
    public GameEngine nextState() throws Exception {
    	
        loadSprites(MenuScreen.currentScene);
        layout();
        // Null ends the state loop, and GameEngine.run then exits the MIDlet, when the check has
        // not passed.
        if (!GameEngine.isAuthorized()) {
            return null;
        }
        // Sound support and settings are read only after the check passes.
        soundOn = SoundPlayer.isSupported();
        Config.loadSettings();
        return new MenuScreen2(5);
    }
    
    
    
    
    /**
     * 繪製場景
     */
    public void paintContent(final Graphics graphics) {
        if (MenuScreen.currentScene != null) {
            MenuScreen.currentScene.paint(graphics);
        }
        // Config paints after the scene, so its output lies on top.
        Config.paint(graphics);
    }
    
    
    
    
    
    // 依螢幕尺寸計算面板大小 (以 24 為單位並限制範圍) 與位置
    private void layout() {
        // Example for a 320x240 screen: 320/24=13 gives 312, which is clamped to 264, and
        // 240/24=10 gives 240. offsetX is then (320-264)/2=28 and offsetY is 0.
        MenuScreen.panelWidth = GameEngine.getScreenWidth() / 24;
        MenuScreen.panelWidth = MenuScreen.panelWidth * 4 * 6;
        MenuScreen.panelHeight = GameEngine.getScreenHeight() / 24;
        MenuScreen.panelHeight = MenuScreen.panelHeight * 4 * 6;
        if (MenuScreen.panelWidth > 264) {
            MenuScreen.panelWidth = 264;
        }
        else if (MenuScreen.panelWidth < 240) {
            MenuScreen.panelWidth = 240;
        }
        if (MenuScreen.panelHeight > 312) {
            MenuScreen.panelHeight = 312;
        }
        else if (MenuScreen.panelHeight < 240) {
            MenuScreen.panelHeight = 240;
        }
        MenuScreen.offsetX = (GameEngine.getScreenWidth() - MenuScreen.panelWidth) / 2;
        MenuScreen.offsetY = (GameEngine.getScreenHeight() - MenuScreen.panelHeight) / 2;
        // sprites[2] is loaded by now: a load error in loadSprite ends nextState before layout().
        MenuScreen.leftRows = (MenuScreen.panelHeight - (MenuScreen.sprites[2].getHeight(0) + MenuScreen.sprites[2].getHeight(1))) / MenuScreen.sprites[2].getHeight(2);
        // The 54 matches the x where drawBottomBar places its first frame.
        MenuScreen.bottomRows = (MenuScreen.panelWidth - (54 + MenuScreen.sprites[2].getWidth(3) + MenuScreen.sprites[2].getWidth(4) + MenuScreen.sprites[2].getWidth(5))) / MenuScreen.sprites[2].getWidth(6);
        // For a 264-wide panel whose frame 15 is w wide, this gives 24-w.
        MenuScreen.leftInset = MenuScreen.panelWidth - (240 + MenuScreen.sprites[2].getWidth(15));
        MenuScreen.topInset = MenuScreen.panelHeight - (252 + MenuScreen.sprites[2].getHeight(11));
    }
    
    
    
    
    /**
     * n selects the left panel frame, (n2,n3) is the panel origin and n4 is the animation step.
     * The logo drops 12 px per step from 48 above until step 4. The left bar starts 240 below and
     * rises 24 per step, landing at step 14. The bottom bar starts 144 to the right and lands at
     * step 12. The right bar lands at step 20, the top bar at 18 and the corner at 16. Each
     * formula reaches an offset of exactly 0 at its step, so there is no jump.
     */
    public static void drawIntro(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        if (n4 < 4) {
            drawLogo(graphics, n2, n3 - 48 + n4 * 2 * 6);
            return;
        }
        drawLogo(graphics, n2, n3);
        if (n4 < 14) {
            drawLeftBar(graphics, n2, n3 + 240 - (n4 - 4) * 4 * 6);
            drawLeftPanel(graphics, n, n2, n3 + 240 - (n4 - 4) * 4 * 6);
        }
        else {
            drawLeftBar(graphics, n2, n3);
            drawLeftPanel(graphics, n, n2, n3);
        }
        if (n4 < 12) {
            drawBottomBar(graphics, n2 + 144 - (n4 - 4) * 3 * 6, n3);
        }
        else {
            drawBottomBar(graphics, n2, n3);
        }
        if (n4 < 20) {
            drawRightBar(graphics, n2, n3 + 36 - (n4 - 4 - 14) * 3 * 6);
        }
        else {
            drawRightBar(graphics, n2, n3);
        }
        if (n4 < 18) {
            drawTopBar(graphics, n2 + 0 - (n4 - 4 - 14) * 3 * 6, n3);
        }
        else {
            drawTopBar(graphics, n2, n3);
        }
        if (n4 < 16) {
            drawCorner(graphics, n2 - -24 + (n4 - 4 - 14) * 2 * 6, n3 - -24 + (n4 - 4 - 14) * 2 * 6);
        }
        else {
            drawCorner(graphics, n2, n3);
        }
    }
    
    
    
    
    /**
     * Mode 1-3 picks frame 0, 7-8 picks frame 1 and 4 or 6 picks frame 2; any other mode, such as
     * 5, falls back to frame 0. Ten copies of frame 3 follow at 12 px spacing.
     */
    private static void drawLeftPanel(final Graphics graphics, final int n, final int n2, final int n3) {
        int n4 = 0;
        switch (n) {
            case 1:
            case 2:
            case 3: {
                n4 = 0;
                break;
            }
            case 7:
            case 8: {
                n4 = 1;
                break;
            }
            case 4:
            case 6: {
                n4 = 2;
                break;
            }
        }
        MenuScreen.sprites[3].drawFrame(graphics, n4, n2 + 6, n3 + 42);
        for (int i = 0; i < 10; ++i) {
            MenuScreen.sprites[3].drawFrame(graphics, 3, n2 + 6, n3 + 120 + i * 2 * 6);
        }
    }
    
    
    
    
    /**
     * Frames 3, 4 and 5 sit at fixed x offsets, then bottomRows copies of frame 6 repeat every 12
     * px from x+108.
     */
    private static void drawBottomBar(final Graphics graphics, final int n, final int n2) {
        MenuScreen.sprites[2].drawFrame(graphics, 3, n + 54, n2);
        MenuScreen.sprites[2].drawFrame(graphics, 4, n + 78, n2);
        MenuScreen.sprites[2].drawFrame(graphics, 5, n + 90, n2);
        for (int i = 0; i < MenuScreen.bottomRows; ++i) {
            MenuScreen.sprites[2].drawFrame(graphics, 6, n + 108 + i * 2 * 6, n2);
        }
    }
    
    
    
    
    private static void drawLeftBar(final Graphics graphics, final int n, final int n2) {
        MenuScreen.sprites[2].drawFrame(graphics, 0, n, n2 + 6);
        MenuScreen.sprites[2].drawFrame(graphics, 1, n, n2 + 30);
        for (int i = 0; i < MenuScreen.leftRows; ++i) {
            MenuScreen.sprites[2].drawFrame(graphics, 2, n, n2 + 54 + i * 2 * 6);
        }
    }
    
    
    
    
    /**
     * The whole bar moves right by leftInset, so it ends at the panel's right side on wider
     * panels.
     */
    private static void drawTopBar(final Graphics graphics, final int n, final int n2) {
        MenuScreen.sprites[2].drawFrame(graphics, 12, n + MenuScreen.leftInset + 102, n2);
        for (int i = 0; i < 9; ++i) {
            MenuScreen.sprites[2].drawFrame(graphics, 13, n + MenuScreen.leftInset + 126 + i * 2 * 6, n2);
        }
        MenuScreen.sprites[2].drawFrame(graphics, 14, n + MenuScreen.leftInset + 228, n2);
        MenuScreen.sprites[2].drawFrame(graphics, 15, n + MenuScreen.leftInset + 240, n2);
    }
    
    
    
    
    /**
     * Every piece moves down by topInset, which keeps the bar anchored to the panel bottom on
     * taller panels.
     */
    private static void drawRightBar(final Graphics graphics, final int n, final int n2) {
        MenuScreen.sprites[2].drawFrame(graphics, 7, n, n2 + MenuScreen.topInset + 72);
        MenuScreen.sprites[2].drawFrame(graphics, 8, n, n2 + MenuScreen.topInset + 96);
        for (int i = 0; i < 9; ++i) {
            MenuScreen.sprites[2].drawFrame(graphics, 9, n, n2 + MenuScreen.topInset + 108 + i * 2 * 6);
        }
        MenuScreen.sprites[2].drawFrame(graphics, 10, n, n2 + MenuScreen.topInset + 216);
        for (int j = 0; j < 3; ++j) {
            MenuScreen.sprites[2].drawFrame(graphics, 11, n, n2 + MenuScreen.topInset + 228 + j * 2 * 6);
        }
    }
    
    
    
    
    private static void drawCorner(final Graphics graphics, final int n, final int n2) {
        MenuScreen.sprites[2].drawFrame(graphics, 16, n, n2);
        MenuScreen.sprites[2].drawFrame(graphics, 17, n, n2 + 18);
        MenuScreen.sprites[2].drawFrame(graphics, 18, n, n2 + 30);
        MenuScreen.sprites[2].drawFrame(graphics, 19, n + 24, n2);
        MenuScreen.sprites[2].drawFrame(graphics, 20, n + 36, n2);
    }
    
    
    
    
    public static void drawVolumeMenu(final Graphics graphics, final int n, final int n2) {
        // Centres frame 0 together with a 38-px area for the level bars (4 gap + 30 bars + 4).
        final int n3 = (MenuScreen.panelWidth - (MenuScreen.sprites[7].getWidth(0) + 4 + 30 + 4)) / 2;
        final int n4 = (MenuScreen.panelHeight - MenuScreen.sprites[7].getHeight(0)) / 2;
        GameEngine.drawOutlinedString(graphics, "\u97f3\u91cf\u8a2d\u5b9a", n + (MenuScreen.panelWidth - GameEngine.getStringWidth(GameEngine.getDefaultFont(), "\u97f3\u91cf\u8a2d\u5b9a")) / 2, n2 + n4 - GameEngine.getFontMetric(true), 4539717, 16777215);
        MenuScreen.sprites[7].drawFrame(graphics, 0, n + n3, n2 + n4);
        // Frame 1 is drawn over the icon only at volume 0.
        if (Config.volume == 0) {
            MenuScreen.sprites[7].drawFrame(graphics, 1, n + n3, n2 + n4);
        }
        // The first Config.volume bars take the first colour and the rest take the second. Bar i
        // is 4 px wide and 9+2i tall, with its top raised 2i, so every bottom lines up 4 px above
        // the icon's base.
        for (int i = 0; i < 5; ++i) {
            if (i < Config.volume) {
                GameEngine.setColor(graphics, 16150276);
            }
            else {
                GameEngine.setColor(graphics, 5526353);
            }
            graphics.fillRect(n + n3 + MenuScreen.sprites[7].getWidth(0) + 4 + i * 6, n2 + n4 + MenuScreen.sprites[7].getHeight(0) - 13 - i * 2, 4, 9 + i * 2);
        }
    }
    
    
    
    
    public static void drawBackground(final Graphics graphics, final int n, final int n2) {
        // Clears the whole screen first, so the image sits centred in the panel on a colour-0
        // surround.
        GameEngine.setColor(graphics, 0);
        graphics.fillRect(0, 0, GameEngine.getScreenWidth(), GameEngine.getScreenHeight());
        GameEngine.drawImage(graphics, MenuScreen.background, n + (MenuScreen.panelWidth - MenuScreen.background.getWidth()) / 2, n2 + (MenuScreen.panelHeight - MenuScreen.background.getHeight()) / 2);
    }
    
    
    
    
    public static void drawTitle(final Graphics graphics, final int n, final int n2, final int n3) {
        // Each unit of n3 raises the title by 24 px from its resting y of 18.
        MenuScreen.sprites[5].drawFrame(graphics, 0, n + (MenuScreen.panelWidth - MenuScreen.sprites[5].getWidth(0)) / 2, n2 + 18 - n3 * 4 * 6);
    }
    
    
    
    
    public static void drawLogo(final Graphics graphics, final int n, final int n2) {
        MenuScreen.sprites[4].drawFrame(graphics, 0, n + 18, n2 + 12);
    }
    
    
    
    
    public static void drawFooter(final Graphics graphics, final int n, final int n2) {
        // Centred horizontally, with its bottom 12 px above the panel's bottom edge.
        MenuScreen.sprites[1].drawFrame(graphics, 0, n + (MenuScreen.panelWidth - MenuScreen.sprites[1].getWidth(0)) / 2, n2 + (MenuScreen.panelHeight - MenuScreen.sprites[1].getHeight(0) - 12));
    }
    
    
    
    
    public static void drawBorders(final Graphics graphics, final int n, final int n2) {
        // After tiling the frame, fills the four strips outside the panel with colour 0, hiding
        // anything drawn beyond it.
        GameEngine.drawFrameTiles(graphics, MenuScreen.sprites[6], n, n2, MenuScreen.panelWidth, MenuScreen.panelHeight);
        GameEngine.setColor(graphics, 0);
        graphics.fillRect(0, 0, n, GameEngine.getScreenHeight());
        graphics.fillRect(n + MenuScreen.panelWidth, 0, GameEngine.getScreenWidth() - MenuScreen.panelWidth - n, GameEngine.getScreenHeight());
        graphics.fillRect(0, 0, GameEngine.getScreenWidth(), n2);
        graphics.fillRect(0, n2 + MenuScreen.panelHeight, GameEngine.getScreenWidth(), GameEngine.getScreenHeight() - MenuScreen.panelHeight - n2);
    }
    
    
    
    
    public static Image loadComposedImage(final String s, final String s2) throws Exception {
        final PngImage fromResource = PngImage.fromResource(s + ".png");
        final PngImage fromResource2 = PngImage.fromResource(s2 + ".png");
        // Copies the second image's palette entry at each index in the first image's palette, so
        // the first image's pixels are drawn with the second image's colours.
        for (int i = 0; i < fromResource.getColorCount(); ++i) {
            fromResource.setColor(i, fromResource2.getColor(i));
        }
        return fromResource.getImage();
    }
    
    
    
    /**
     * Loads slots in order. The first failure propagates and leaves the remaining slots untouched.
     */
    public static void loadSprites(final LoadingBar loadingBar) throws Exception {
        if (MenuScreen.sprites == null) {
            MenuScreen.sprites = new SpriteFrames[MenuScreen.imageKeys.length];
        }
        for (int i = 0; i < MenuScreen.imageKeys.length; ++i) {
            loadSprite(i, loadingBar);
        }
    }
    
    
    
    
    /**
     * A slot that fails to load stays null, and the error goes on to the caller. Opened resource
     * sets are cached by key and shared between calls.
     */
    public static void loadSprite(final int n, final LoadingBar loadingBar) throws Exception {
        if (MenuScreen.sprites == null) {
            MenuScreen.sprites = new SpriteFrames[MenuScreen.imageKeys.length];
        }
        Object rmsFromJar = null;
        try {
            // A slot that is already loaded is skipped, so repeated calls cost nothing.
            if (MenuScreen.sprites[n] == null) {
                final String s = MenuScreen.cacheKeys[n];
                rmsFromJar = MenuScreen.imageCache.get(s);
                // 資源未快取時最多嘗試載入三次
                for (int i = 0; i < 3; ++i) {
                    if (rmsFromJar != null) {
                        break;
                    }
                    rmsFromJar = TileMap.load(s, null, loadingBar);
                    MenuScreen.imageCache.put(s, rmsFromJar);
                }
                MenuScreen.sprites[n] = SpriteFrames.load((TileMap)rmsFromJar, MenuScreen.imageKeys[n], loadingBar);
            }
        }
        catch (final Exception ex) {
            throw ex;
        }
    }
}
