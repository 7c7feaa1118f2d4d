/*
 * Maps MIDlet lifecycle calls onto GameEngine run states. The constructor registers the MIDlet
 * with GameEngine. Pause sets state 2 and destroy sets state 0.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * 應用程式 MIDlet
 */
public class Joymaster extends MIDlet {
    
    /**
     * MIDlet 例項建構函式
     */
    public Joymaster() {
        GameEngine.init(this);
    }
    
    /**
     * 應用程式啟動。若尚未執行, 則先進入設定場景
     */
    public void startApp() {
        if (GameEngine.getRunState() == 0x0) {
            try {
                // An exception from starting Config is dropped, and the run state still becomes 1.
                GameEngine.startState(new Config());
            }
            catch (Exception ex) {}
        }
        GameEngine.setRunState(1);
    }
    
    
    /**
     * 暫停應用程式
     */
    public void pauseApp() {
        GameEngine.setRunState(2);
    }
    
    
    /**
     * 結束遊戲應用程式
     */
    public void destroyApp(final boolean b) {
        GameEngine.setRunState(0);
    }
}
