/*
 * Callback that receives one string message.
 */
package unnamed;

public interface SoundCallback {
    public abstract void onMessage(String message);
}
