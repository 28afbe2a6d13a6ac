package unnamed;

/**
 * Tells whether (x, y) hits, given the full area size.
 */
public interface ProgressListener {
    boolean hitTest(int x, int y, int totalWidth, int totalHeight);
}
