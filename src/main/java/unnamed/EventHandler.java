/*
 * Callback that receives a TypewriterView as its event argument.
 */
package unnamed;

public interface EventHandler {
    void handle(TypewriterView event);
}
