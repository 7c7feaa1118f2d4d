/*
 * Reads launch parameters into a static ten-slot array and uses them for a membership check before
 * play. fetchValues fills the array from application properties when "sid" is present, or else
 * from Utils.parseParameters; getValue and authenticate both call it on first use. authenticate
 * may split a "mode,value" first slot, asks RecordStorage whether a check is due for that mode,
 * runs the HOST resolver when the auth mode asks for it, shows a message for failure codes and
 * records the launch. Codes 0 to 9 count as success.
 */
package au;

import unnamed.GameEngine;
import unnamed.RecordStorage;
import unnamed.Utils;

public class Authorize {
    
    /**
     * Slots hold values in the order fetchValues assigns them; null means not fetched yet or the
     * last fetch failed.
     */
    public static String[] authValues;
    
    /**
     * Passed to RecordStorage.isDue; stays 0x1f (31) unless authenticate reads a numeric prefix
     * from slot 0.
     */
    public static int mode;
    /**
     * Last code from authenticate's check; it is 20 when no resolver ran or the resolver threw.
     */
    public static int resultCode;
    
    
    
    static {
        mode = 0x1f;
    }
    
    
    /**
     * Returns null both for an index outside 0..length-1 and when values cannot be fetched.
     */
    public static final String getValue(final int n) {
        if (Authorize.authValues == null && !fetchValues()) {
            return null;
        }
        if (n >= 0 && n < Authorize.authValues.length) {
            return Authorize.authValues[n];
        }
        return null;
    }
    
    
    public static final boolean fetchValues() {
        try {
            // Allocated before the check so its length of 10 can also size the fallback parse.
            Authorize.authValues = new String[10];
            Authorize.authValues[0] = GameEngine.midlet.getAppProperty("sid");
            if (Authorize.authValues[0] != null) {
                Authorize.authValues[1] = GameEngine.midlet.getAppProperty("auth-mode");
                Authorize.authValues[2] = GameEngine.midlet.getAppProperty("auth-value");
                Authorize.authValues[3] = GameEngine.midlet.getAppProperty("opid");
                Authorize.authValues[4] = GameEngine.midlet.getAppProperty("surl");
                Authorize.authValues[5] = GameEngine.midlet.getAppProperty("sn-value");
                Authorize.authValues[6] = GameEngine.midlet.getAppProperty("hurl");
                Authorize.authValues[7] = GameEngine.midlet.getAppProperty("uid");
                Authorize.authValues[8] = GameEngine.midlet.getAppProperty("tel");
                Authorize.authValues[9] = GameEngine.midlet.getAppProperty("member");
                return true;
            }
            try {
                // Replaces the ten-slot array with the parsed result.
                Authorize.authValues = Utils.parseParameters("fi", Authorize.authValues.length);
                return true;
            }
            catch (Exception ex) {}
        }
        catch (Throwable t) {}
        // Any failure leaves the array null, so the next getValue or authenticate call tries
        // again.
        Authorize.authValues = null;
        return false;
    }
    
    
    public static final int authenticate() throws Exception {
        if (Authorize.authValues == null && !fetchValues()) {
            return -1;
        }
        // A first value of "0" returns 0 at once, with no check and no recorded launch.
        if (Authorize.authValues[0].equals("0")) {
            return 0;
        }
        boolean b = false;
        for (int i = 0; i < Authorize.authValues[0].length(); ++i) {
            if (Authorize.authValues[0].charAt(i) == ',') {
                b = true;
            }
        }
        if (b) {
            // For example, "7,abc" gives mode 7 and first value "abc". A later call sees no comma
            // and keeps that mode. A non-numeric prefix makes parseInt throw out of authenticate.
            final String[] splitString = GameEngine.splitString(Authorize.authValues[0], ',');
            Authorize.authValues[0] = splitString[1];
            Authorize.mode = Integer.parseInt(splitString[0]);
        }
        if (RecordStorage.isDue(Authorize.mode)) {
            
            GameEngine.showMessage("\u8acb\u6309\u4e0b\u78ba\u8a8d\u9375(\u529f\u80fd\u9375), \u958b\u59cb\u9a57\u8b49\u60a8\u7684\u6703\u54e1\u8eab\u4efd.( \u82e5\u9032\u884c\u7db2\u8def\u9023\u7dda\u6aa2\u9a57, \u53ef\u80fd\u9700\u664210~20\u79d2, \u8acb\u8010\u5fc3\u7b49\u5019 )");
            try {
                Authorize.resultCode = 20;
                // Any auth mode other than "HOST" leaves the code at 20.
                if (Authorize.authValues[1].equals("HOST")) {
                    Authorize.resultCode = new Authorize_HOST().resolve(0, Authorize.authValues[2]);
                }
                // Codes 10, 12, 21, 22 and 23 each show a message; any other code shows none here.
                switch (Authorize.resultCode) {
                    case 10: {
                        GameEngine.showMessage("\u62b1\u6b49! \u60a8\u5fc5\u9808\u5148\u7533\u8acb\u6216\u7e8c\u8a02\u672c\u670d\u52d9\u624d\u80fd\u9032\u5165\u904a\u6232.");
                        break;
                    }
                    case 12: {
                        GameEngine.showMessage("\u62b1\u6b49!!\u60a8\u8f38\u5165\u7684\u5e8f\u865f\u932f\u8aa4\u5df2\u9054\u4e09\u6b21!!");
                        break;
                    }
                    case 21: {
                        GameEngine.showMessage("\u9023\u7dda\u7570\u5e38, \u8acb\u78ba\u8a8d\u5df2\u555f\u52d5\u7db2\u8def\u9023\u7d50\u529f\u80fd, \u6216\u8acb\u7a0d\u5f8c\u518d\u8a66, \u8b1d\u8b1d!");
                        break;
                    }
                    case 22:
                    case 23: {
                        GameEngine.showMessage("\u5e8f\u865f\u8a8d\u8b49\u5931\u6557!!");
                        break;
                    }
                }
            }
            catch (Exception ex) {
                Authorize.resultCode = 20;
            }
            // With the HOST resolver, 2 falls in this range, so the launch is recorded as checked.
            // Mode 31 adds one more message.
            if (Authorize.resultCode <= 9 && Authorize.resultCode >= 0) {
                RecordStorage.recordLaunch(true);
                if (Authorize.mode == 31) {
                    GameEngine.showMessage("\u8b1d\u8b1d\u60a8\u7e7c\u7e8c\u4f7f\u7528\u672c\u670d\u52d9, \u904a\u6a02\u6642\u9593\u5df2\u81ea\u52d5\u5ef6\u9577\u4e00\u500b\u6708.");
                }
            }
            return Authorize.resultCode;
        }
        // No check is due, so the launch is recorded as unchecked and 1 is returned.
        RecordStorage.recordLaunch(false);
        return 1;
    }
    
    
    public static String extract(final String s, final int n, final int n2) {
        return Utils.fetchText(s, n, n2);
    }
}
