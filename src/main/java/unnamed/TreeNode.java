package unnamed;

/**
 * A component that groups others: the focus chain and the search by name go through it.
 */
public interface TreeNode {

    /** The deepest focused descendant, or this. */
    SkComponent getFocusedComponent();

    /** Depth-first search of the descendants by name. */
    SkComponent getChildByName(String name);

    /** The dotted path of the focus chain, such as "a.b.c". */
    String getFocusPath();
}
