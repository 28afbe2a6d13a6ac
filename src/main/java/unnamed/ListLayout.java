package unnamed;

/**
 * Generic List Layout allows the designer to layout items horizontally,
 * vertically or in columns.
 */
public final class ListLayout extends Container
    implements ComponentListener, TreeNode, MessageListener 
{
	/**
	 * The padding is applied between items, and also before the first row and column in grid mode.
	 */
	private int   itemPadding   = 2;
    private int   nextPosition = 0;
    private int   columns = 1;
    private boolean isList = true;

    /**
     * List mode stacks items using nextPosition, which must be 0 before the first child is placed.
     * Grid mode places items by their index.
     */
    private void layoutItem(SkComponent item){
    	int i;
        if (this.isList) {
            // 0x2000 is set by displaymethod "horiz".
            if((this.flags & 0x2000) == 0) {
                // Vertical List
            	item.posY = this.nextPosition;
            	// For example, heights 20 and 30 with padding 2 put the items at 0 and 22, leaving
            	// nextPosition at 54.
            	this.nextPosition += item.height + this.itemPadding;
            }
            else {
                item.posX = this.nextPosition;
            	this.nextPosition += item.width + this.itemPadding;
            }
        }
        else {
            int row, column;

            i = this.children.indexOf(item);

            // With 3 columns, index 4 goes to row 1, column 1. Each cell uses the item's own size,
            // so items of equal size are assumed. A columns value of 0 throws ArithmeticException.
            row = i / this.columns;
            column = i % this.columns;

            item.posX = this.itemPadding+(column * (item.width+this.itemPadding));
            item.posY = this.itemPadding+(row * (item.height+this.itemPadding));
        }
        // onReset runs after the new position is set.
        item.onReset();
    }
    
    //------------------------------------------------------------------------
    // Accessors
    //------------------------------------------------------------------------

    // Attributes
    /**
     * Gets the itempadding and columns attributes.
     * @param name key of the property
     */
    public final ScriptVariant tryGetAttribute(String name){
        if(name.equals("itempadding")) {
            return new ScriptVariant(itemPadding);
        }
        else if(name.equals("columns")) {
            return new ScriptVariant(columns);
        }
        else
            return super.tryGetAttribute(name);
    }
    
    /**
     * Sets a property of the list. Other properties go to the container.
     * @param name key of the property
     * @param value the value
     */
    public final boolean trySetAttribute(String name, ScriptVariant value) {
        boolean ret = false;
        boolean recalculate = false;
        if(name.equals("itempadding")) {
            itemPadding = value.toInt();
            recalculate = true;
            ret = true;
        }
        else if(name.equals("columns")) {
            columns = value.toInt();
            recalculate = true;
            ret = true;
        }
        else if(name.equals("isList")) {
            // isList and displaymethod do not trigger a relayout here.
            isList = value.toBoolean();
            ret = true;
        }
        else if(name.equals("displaymethod")) {
            if("horiz".equals(value.toString()))
                this.flags |= 0x2000;
            else
                this.flags &= ~0x2000;
            ret = true;
        }
        else {
            ret = super.trySetAttribute(name, value);
        }

        if (recalculate) {
        	// nextPosition must restart at 0 before the children are placed again.
        	this.nextPosition = 0;
            for(int i = 0; i < this.children.size(); i++) {
                SkComponent child = (SkComponent) this.children.elementAt(i);
                this.layoutItem(child);
            }
            // updateContentSize lays the children out once more and updates the content size.
            this.updateContentSize();
        }

        return ret;
    }
    
    /**
     * Lays out the children and recalculates the content size.
     */
    public final void updateContentSize(){
    	int mHeight = 0, mWidth = 0;
    	SkComponent child;
    	
        // The content size becomes the farthest right and bottom child edge.
        this.contentHeight = 0;
        this.contentWidth = 0;
        this.nextPosition = 0;
        int i = 0;
        
        for(int pos = 0; pos < this.children.size(); pos++) {
            child = (SkComponent) this.children.elementAt(pos);
            this.layoutItem(child);
            i = child.posY + child.height;
            mHeight = (i > mHeight)? i: mHeight;
            i = child.posX + child.width;
            mWidth = (i > mWidth)? i: mWidth;
        }
        
        this.contentHeight = mHeight;
        this.contentWidth = mWidth;
    }
    
    /**
     * Intercepts the event on resize to force the calculation of the size
     * from the ListLayout after calling to Container
     */
    public final void recalculate(){
        // First, recalculate our own size.
        super.recalculate();
        // Do the same for children
        this.updateContentSize();
    }
   
    
    public final String getTagName() {
    	return "List";
    }


}
