/*
 * Callback that receives one untyped value per accept call.
 */
package unnamed;

public interface ValueSink {
    void accept(final Object value);
}
