package unnamed;

/**
 * Scene that also exposes a child Matrix and a gravity flag.
 */
public interface Scene2 extends Element {

    Matrix getChild();

    boolean hasGravity();
}
