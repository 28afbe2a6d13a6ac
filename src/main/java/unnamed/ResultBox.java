package unnamed;

/**
 * A cell of the parser's value stack: the node built so far and the token's value.
 */
public final class ResultBox {
    public MediaNode context;
    public ScriptVariant value;
}
