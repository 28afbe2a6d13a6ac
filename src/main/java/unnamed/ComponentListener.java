package unnamed;

/**
 * Receives the events of components: 2 attribute changed, 3/4 focus gained/lost, 5/6 exit/enter,
 * 118 run command, 119 size changed, 121 repaint, 122 child changed, 123 error, 124 focus script.
 */
public interface ComponentListener {
    void onEvent(SkComponent source, byte type, Object data);
}
