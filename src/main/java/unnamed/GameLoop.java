/*
 * Runs a blocking options menu: the constructor builds a two-level MenuItem tree from id groups
 * and preselects entries from Config.volume and SoundPlayer.enabled, then nextState loops until
 * running is cleared. Each pass turns the key codes in touchX and touchY into tree moves. List
 * moves inside groups 0 and 7 write the new value back at once, with no confirm step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Options menu: groups of item ids, where ids 0 and 7 are choice lists that write back to
 * Config.setVolume and SoundPlayer.enabled.
 */
public class GameLoop extends GameEngine {

    private boolean running = true;
    private MenuItem tree;
    private int variant;

    public GameLoop( int vr ){
        variant = vr;

        // Groups go into a growable list first because their count depends on vr: two groups, or
        // three when vr is 1 and the exit entry 10 is added.
        ObjectList parts = new ObjectList();

        // Without soundOn, group 0 offers only ids 1 and 6, so volumes 1 to 4 have no matching
        // entry.
        if( MenuScreen.soundOn ){
            parts.add(new int[]{0,1,2,3,4,5,6});
        } else {
            parts.add(new int[]{0,1,6});
        }
        parts.add(new int[]{7,8,9});

        if( vr == 1 ) parts.add(new int[]{10});

        int[][] partIds = new int[ parts.size() ][];
        for( int i = 0; i < partIds.length; i++ ){
            partIds[i] = (int[]) parts.get(i);
        }

        tree = new MenuItem();

        // first id of each group is the parent, the rest are its children
        for( int i = 0; i < partIds.length; i++ ){
            BaseCanvas tp = new MenuItem(partIds[i][0]);
            if( partIds[i].length > 1 ){
                for( int j = 1; j < partIds[i].length; j++ ){
                    tp.addChild(new MenuItem(partIds[i][j]));
                }
            }
            tree.addChild(tp);
        }

        // Volume n selects child id n + 1, e.g. volume 3 selects id 4; any other value leaves
        // group 0 on its default selection.
        int playerLevel = Config.volume;
        switch( playerLevel ){
            default:
                break;
            case 0:
                tree.findChild(0).selectById(1);
                break;
            case 1:
                tree.findChild(0).selectById(2);
                break;
            case 2:
                tree.findChild(0).selectById(3);
                break;
            case 3:
                tree.findChild(0).selectById(4);
                break;
            case 4:
                tree.findChild(0).selectById(5);
                break;
            case 5:
                tree.findChild(0).selectById(6);
                break;
        }
        tree.findChild(7).selectById(SoundPlayer.enabled ? 8 : 9);
    }

    public GameEngine nextState() throws Exception {

        if( variant == 0 ){
            // Only variant 0 labels the back key before the menu starts.
            Config.setSoftKeys(this, -1, 1);
        }

        tree.start();

        // Input is applied to the tree before tree.update, and the touch fields are reset after
        // it; the loop ends only when updateState clears running.
        while( running ){
            updateState();
            tree.update();
            resetTouch();
            runFrame(100);
        }

        return null;
    }

    public void updateState() throws Exception {
        // Code 2 steps back and 5 steps forward in the selected choice list; the new child id n
        // becomes volume n - 1, e.g. id 4 gives setVolume(3).
        if( tree.getSelectedId() == 0 ){
            if( touchY == 2 || touchY == 5 ){
                if( touchY == 2 ){
                    tree.getSelectedChild().movePrevious(true);
                } else {
                    tree.getSelectedChild().moveNext(true);
                }

                switch( tree.getSelectedChild().getSelectedId() ){
                    default:
                        break;
                    case 1:
                        Config.setVolume(0);
                        break;
                    case 2:
                        Config.setVolume(1);
                        break;
                    case 3:
                        Config.setVolume(2);
                        break;
                    case 4:
                        Config.setVolume(3);
                        break;
                    case 5:
                        Config.setVolume(4);
                        break;
                    case 6:
                        Config.setVolume(5);
                        break;
                }
            }
        } else if( tree.getSelectedId() == 7 ){
            if( touchY == 2 || touchY == 5 ){
                if( touchY == 2 ){
                    tree.getSelectedChild().movePrevious(true);
                } else {
                    tree.getSelectedChild().moveNext(true);
                }

                if( tree.getSelectedChild().getSelectedId() == 8 ){
                    SoundPlayer.enabled = true;
                } else {
                    SoundPlayer.enabled = false;
                }
            }
        } else if( tree.getSelectedId() == 10 ){
            // Only with vr 1, where entry 10 exists, can code 8 end the loop.
            if( touchY == 8 ){
                running = false;
            }
        }

        if( touchY == 1 ){
            tree.movePrevious(true);
        } else if( touchY == 6 ){
            tree.moveNext(true);
        } else if( variant == 0 && touchX == Config.KEY_BACK ){
            running = false;
        }
    }

    public void paintContent(Graphics g) {
        // 音量 OFF/1..5 (OFF/ON without soundOn) and 震動 ON/OFF; the label art is not shipped.
        for( int i = 0; i < 2; i++ ){
            // Children 0 and 1 are groups 0 and 7. Ids 1 and 9 read OFF, id 8 or any id without
            // soundOn reads ON, and other ids show id - 1, so id 4 shows 3. The selected group is
            // drawn yellow, and rows are 30 pixels apart.
            int id = tree.getChildItem(i).getSelectedId();
            String value = id == 1 || id == 9 ? "OFF" : id == 8 || !MenuScreen.soundOn ? "ON" : String.valueOf(id - 1);
            drawOutlinedString(g, (i == 0 ? "\u97f3\u91cf " : "\u9707\u52d5 ") + value, Config.originX + 72, Config.originY + 120 + i * 30, 0x454545, tree.getSelected() == i ? 0xffff00 : 0xffffff);
        }
        Config.paint(g);
    }

    public void paintLabels(Graphics g) {
        Config.paintSoftKeys(g);
    }
}
