/*
 * Shows a status page for one unit: either the engine's current player or a separately built
 * Actor. The constructor chooses the unit, looks up its icon tile map and frame list, and sets an
 * icon position for kinds 500 to 502. updateContent advances the shared animation frame each tick.
 * paintContent draws level, hit points, experience against the level threshold, attack and
 * defense, then the animated icon and a corner sprite. checkKeyBack closes the screen on a back
 * input.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class UnitStatusScreen extends BaseCanvas
{


    private int state;
    private int mode; // 0: shows the engine's current unit, otherwise builds a new one
    private Actor unit;
    public static int[] digitKeys = { 53, 54, 55, 57, 61, 56, 60, 59, 58 };
    public static int frame;
    private static final int[] stepValues = { 1, 2, 3, 4 };
    private int page;
    private int imageIndex;
    private int[] frames;
    private int iconX;
    private int iconY;
    /**
     * Mode 0 keeps a reference to the engine's player object, so the page shows its current
     * values; any other mode works on a new Actor that only this screen holds.
     */
    public UnitStatusScreen(final int mode) {

        this.setPosition(Config.originX, Config.originY);
        this.setSize(240, 320);
        this.state = 0;
        this.page = 0;
        this.mode = mode;
        if (mode == 0) {

            final MapController engine =GameManager.getInstance().getEngine();
            this.unit =  engine.getPlayer();
        }
        else {
            this.unit = new Actor();
            this.unit.setKind(GameState2.characterId);
            CombatUtil.applyRoleStats(this.unit, 0);
            // Runs after applyRoleStats, so any field it sets replaces the base role-0 stats.
            GameState2.restoreCharacter(this.unit);

        }
        // Both lookups use variant 0 and the unit's kind; the frame array must match this tile
        // map, because paintContent passes its entries as frame numbers to drawFrame.
        this.imageIndex = Modifiers.getIconIndex(this.unit.getKind(), 0);
        this.frames = Modifiers.getIconFrames(this.unit.getKind(), 0);
        // icon position depends on the unit id
        switch (this.unit.getKind()) {
            case 500: {
                this.iconX = Config.originX + 168;
                this.iconY = Config.originY + 270;
                break;
            }
            case 501: {
                this.iconX = Config.originX + 186;
                this.iconY = Config.originY + 282;
                break;
            }
            case 502: {
                this.iconX = Config.originX + 174;
                this.iconY = Config.originY + 270;
                break;
            }

        }
    }

    /**
     * The frame counter is static, so every instance of this screen shares it; it wraps to 0 on
     * reaching or passing this screen's frame count (a count left by a unit with more frames).
     */
    public void updateContent() {
        ++frame;
        // If frames is empty, frame is 0 after the wrap and the index in paintContent still goes
        // out of bounds.
        if (frame >= this.frames.length) {
            frame = 0;
        }
    }

    /**
     * The given rectangle is first cleared to black, and the text colour is then set to white.
     * page is 0 from the constructor, so the status layout is the branch that draws.
     */
    public void paintContent(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        GameEngine.setColor(graphics, 0);
        graphics.fillRect(n, n2, n3, n4);
        GameEngine.setColor(graphics, 16777215);
        if (this.page == 0 ) {

            MenuScreen.drawIntro(graphics, 8, MenuScreen.offsetX, MenuScreen.offsetY,  20);

            final String[][] string = GameResources.getTextTable("PUBLIC_CONTENT");
            final BitmapFont az1 = GameResources.getFont(0);
            final BitmapFont az2 = GameResources.getFont(1);
            final SpriteData image = GameResources.getTileMap(this.imageIndex);
            // The frame index must stay below frames.length; updateContent keeps it there only when
            // called with this same frames array.
            final int n5 = this.frames[UnitStatusScreen.frame];
            image.drawFrame(graphics, n5, this.iconX, this.iconY);
            // Rows start 72 below originY and are 30 apart: level at +72, hit points at +102,
            // experience at +132, attack at +162 and defense at +192. Each label and its value
            // share one x and differ only in anchor.
            int d = Config.originY;
            d += 72;
            az1.drawAligned(graphics, string[3][0], Config.originX + 78, d, 12);
            az2.drawAligned(graphics, ":" + this.unit.level, Config.originX + 78, d, 9);
            az1.drawAligned(graphics, string[4][0], Config.originX + 78, d + 30, 12);
            az2.drawAligned(graphics, ":" + this.unit.hp + "/" + this.unit.maxHp, Config.originX + 78, d + 30, 9);
            az1.drawAligned(graphics, string[5][0], Config.originX + 78, d + 60, 12);
            az2.drawAligned(graphics, ":" + this.unit.exp + "/" + CombatUtil.getLevelThreshold(this.unit.getKind(), this.unit.level), Config.originX + 78, d + 60, 9);
            az1.drawAligned(graphics, string[6][0], Config.originX + 96, d + 90, 12);
            az2.drawAligned(graphics, ":" + this.unit.attack, Config.originX + 96, d + 90, 9);
            az1.drawAligned(graphics, string[7][0], Config.originX + 96, d + 120, 12);
            // getDefense is passed through roundFixed to get the whole number that is shown.
            az2.drawAligned(graphics, ":" + FixedMath.roundFixed(this.unit.getDefense()), Config.originX + 96, d + 120, 9);



            MenuScreen.drawBorders(graphics, MenuScreen.offsetX, MenuScreen.offsetY);

            // Frame 1 of sprite 73 is placed flush with the bottom-right corner of the 240 by 320
            // area. When softKeys is set, it is raised 4 pixels. Frames 6 and 4 are drawn at small
            // offsets from that corner.
            int  x =  Config.originX + 240-GameResources.getSprite(73).getWidth(1);
            int  y =   Config.originY + 320-GameResources.getSprite(73).getHeight(1);
            if(Config.softKeys)
                y -= 4;

            GameResources.getSprite(73).drawFrame(graphics,1,x,y);
            GameResources.getSprite(73).drawFrame(graphics,6,x+12,y+6);
            GameResources.getSprite(73).drawFrame(graphics,4,x+6,y+6);
        }



        // Config.paint is called on every page, after the page's own drawing.
        Config.paint(graphics);
    }

    public void checkKeyBack() {
        // Either a touchY of 8 or a touchX equal to KEY_BACK closes the screen through finish.
        if (GameEngine.touchY ==  8 || GameEngine.touchX ==  Config.KEY_BACK) {
            this.finish();
        }
    }
}
