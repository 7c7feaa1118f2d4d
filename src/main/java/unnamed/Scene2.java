package unnamed;

/**
 * Scene that also exposes a child Matrix and a finished flag.
 */
public interface Scene2 extends Element {

    Matrix getChild();

    boolean isDone();
}
