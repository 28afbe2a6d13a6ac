package unnamed;

/**
 * A script or runtime error carrying the data that is reported for it.
 */
public final class DetailedException extends RuntimeException {
    public ErrorInfo info;

    public DetailedException(ErrorInfo info) {
        super(info.message);
        this.info = info;
    }
}
