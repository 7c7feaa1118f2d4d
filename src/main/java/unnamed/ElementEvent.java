/*
 * Single-method callback that receives a GameState.
 */
package unnamed;

public interface ElementEvent
{
    public void onEvent(final GameState p0);
}
