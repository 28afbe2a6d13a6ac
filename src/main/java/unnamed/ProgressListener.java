package unnamed;

/**
 * Progress callback of a sync: state 0 progress or error, 1 updating, 2 saving, 5 complete. A true
 * return means the callback handled it.
 */
public interface ProgressListener {
    boolean onProgress(int state, int code, int done, int total);
}
