/*
 * Single-method callback that receives one untyped object.
 */
package unnamed;

public interface Handler
{
    public void handle(final Object p0);
}
