/*
 * Callback interface whose single method receives the Actor behind an event.
 */
package unnamed;

public interface Handler2 
{
  public void onEvent(Actor sender);
}
