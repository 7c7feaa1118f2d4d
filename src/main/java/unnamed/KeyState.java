package unnamed;

/**
 * Which keys are held, by key code and by game action, plus a once-per-press latch for each.
 * Key codes from -64 to 63 are tracked (soft keys -6/-7, joystick -1..-5, '0'..'9', '*', '#').
 */
public class KeyState {
    private boolean[] actionHeld = new boolean[16];
    private boolean[] actionPressed = new boolean[16];
    private boolean[] keyHeld = new boolean[128];
    private boolean[] keyPressed = new boolean[128];

    private static int slot(int keyCode) {
        // Codes from -64 to 63 land on slots 0 to 127, e.g. -7 gives 57 and '0' (48) gives 112.
        // Codes outside that range wrap onto the same slots, so 64 shares slot 0 with -64.
        return (keyCode + 64) & 127;
    }

    /**
     * Marks the key and its game action held and latches both as pressed.
     */
    public void press(int keyCode, int gameAction) {
        keyHeld[slot(keyCode)] = true;
        keyPressed[slot(keyCode)] = true;
        // Game action 0 and actions of 16 or more are ignored here, and only the key code is
        // recorded.
        if (gameAction > 0 && gameAction < actionHeld.length) {
            actionHeld[gameAction] = true;
            actionPressed[gameAction] = true;
        }
    }

    /**
     * The latches stay set until consumed, so a tap between two ticks still counts.
     */
    public void release(int keyCode, int gameAction) {
        keyHeld[slot(keyCode)] = false;
        if (gameAction > 0 && gameAction < actionHeld.length) {
            actionHeld[gameAction] = false;
        }
    }

    public boolean isFired(int gameAction) {
        // This reads the held state, not the latch, so it is true for as long as the action is
        // down.
        return gameAction > 0 && gameAction < actionHeld.length && actionHeld[gameAction];
    }

    public boolean isHeld(int keyCode) {
        return keyHeld[slot(keyCode)];
    }

    /**
     * True once per press of the key code.
     */
    public boolean consumePressed(int keyCode) {
        boolean pressed = keyPressed[slot(keyCode)];
        // The latch is cleared on every read, so a second call for the same press returns false.
        keyPressed[slot(keyCode)] = false;
        return pressed;
    }

    /**
     * True once per press of the game action.
     */
    public boolean consumeTriggered(int gameAction) {
        if (gameAction <= 0 || gameAction >= actionHeld.length) {
            return false;
        }
        boolean pressed = actionPressed[gameAction];
        actionPressed[gameAction] = false;
        return pressed;
    }

    /**
     * Forgets every held key and latch.
     */
    public void clear() {
        for (int i = 0; i < actionHeld.length; i++) {
            actionHeld[i] = false;
            actionPressed[i] = false;
        }
        for (int i = 0; i < keyHeld.length; i++) {
            keyHeld[i] = false;
            keyPressed[i] = false;
        }
    }
}
