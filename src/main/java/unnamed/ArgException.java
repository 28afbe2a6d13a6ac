package unnamed;

/**
 * A script called a method with a wrong number of arguments.
 */
public final class ArgException extends RuntimeException {

    public ArgException(String message) {
        super(message);
    }
}
