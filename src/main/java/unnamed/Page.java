package unnamed;

/**
 * Top level component of the UI canvas. Its size is the size of the canvas.
 * 
 * <p>Besides the container attributes it handles the <code>onload</code>,
 * <code>onredraw</code>, <code>onshow</code>, <code>onhide</code> and
 * <code>onresize</code> scripts, the <code>idle</code> and
 * <code>fullscreen</code> attributes and the <code>keypadhandler</code>
 * script, which is run with the key code every time a key from 0 to 9, '*'
 * or '#' is pressed and not handled otherwise. Pointer presses, drags and
 * releases are turned into taps, long taps and strokes.
 */
public final class Page extends Container {
    /**
     * onLoad command, used to run the "onload" script defined in this Page
     */
    public NamedCommand onLoad;
    
    /**
     * Onload script
     */
    private String onLoadScript;
    
    /**
     * onredraw script
     */
    public String onRedrawScript = "";
    
    /**
     * onRedrawScript, compiled
     */
    public MediaNode onRedraw = null;
    
    /**
     * onShow script
     */
    private String onShowScript = "";
    
    /**
     * onShowScript, compiled
     */
    private MediaNode onShow = null;
    
    /**
     * onHideScript
     */
    private String onHideScript = "";
    
    /**
     * onHideScript, compiled
     */
    private MediaNode onHide = null;
    
    /**
     * OnresizeScript
     */
    public String onResizeScript = "";
    
    /**
     * OnresizeScript, compiled
     */
    public MediaNode onResize = null;

    /**
     * Stores the script associated to keypad handlers
     */
    private String keypadScript = null;

    /**
     * Idle attribute, passed on to the platform
     */
    public boolean idle = false;

    /**
     * True if no status bar is required in the underlying client 
     */
    public boolean fullscreen;
    
    /**
     * Pointer state is kept from a press through the drags to the release.
     */
    private SkComponent focusedItem;
    private long pressTime = 0;
    private boolean dragged = false;
    private boolean delegatedFocus = false;
    private int gesture = 0;
    /**
     * A value of -1 means no press is in progress.
     */
    private int pressX = -1;
    private int pressY = -1;
    
    /**
     * Intializes Page objects. The initial size of the page is set to the
     * viewport size.
     */
    public Page(){
        super();
        this.name = "";
        
        // Component ids start again for every new page.
        SkComponent.resetIds();
        
        // Size of the page
        updateSize();
        
        // Clearing 0x40 turns off the visibility events that onEvent sends when focus changes.
        this.flags &= ~0x40;
        
        // Fullscreen attribute will be set to the UI canvas's
        this.fullscreen = UiCanvas.getInstance().fullScreen;
    }
    
    /**
     * Sets the page size to the size of the canvas
     */
    public final void updateSize(){
        this.width  = UiCanvas.getInstance().getWidth();
        this.height = UiCanvas.getInstance().getHeight();
        
        recalculate();
        
        this.flags |= 0x2000000
                |  0x4000000; 
    }
    
    /**
     * Sets the page attributes
     * @param name attribute name
     * @param value attribute assigned value
     */
    public final boolean trySetAttribute(String name, ScriptVariant value){
        
        if(name.equals("onload")) {
            onLoadScript = value.toString();
            // The onload script is compiled into a command kept in onLoad; it is not run here.
            NamedCommand command = new NamedCommand("", 4,
                    0, ArgValidator.parse(onLoadScript), onLoadScript, this
            );
            this.onLoad = command;
            return true;
        }
        
        if(name.equals("onredraw")) {
            onRedrawScript = value.toString();
            onRedraw = ArgValidator.parse(onRedrawScript);
            return true;
        }
        
        if(name.equals("onshow")) {
            onShowScript = value.toString();
            onShow = ArgValidator.parse(onShowScript);
            return true;
        }
        
        if(name.equals("onhide")) {
            onHideScript = value.toString();
            onHide = ArgValidator.parse(onHideScript);
            return true;
        }
        
        if(name.equals("onresize")) {
            onResizeScript = value.toString();
            onResize = ArgValidator.parse(onResizeScript);
            return true;
        }
        
        if(name.equals("keypadhandler")) {
            keypadScript = value.toString();
            return true;
        }
        
        if(name.equals("idle")) {
        	// The change is computed before the assignment, so event 122 fires only when the value
        	// really changes.
        	boolean changed = (this.idle != value.toBoolean());
            this.idle = value.toBoolean();
            // While the page is deferred, the platform call and the event are skipped; only the
            // field and the size are updated.
            if(!this.deferred) {
                AppController.instance.platform.setFlag(this.idle);
                if(changed) {
                	this.fireEvent((byte) 122, this);
                }
            }
            // The size is re-read from the canvas because idle or fullscreen can change it.
            updateSize();
            return true;
        }
        
        if(name.equals("fullscreen")) {
            this.fullscreen = value.toBoolean(); 
            if(!this.deferred)
                AppController.instance.setFullscreen(this.fullscreen);
            updateSize();
            return true;
        }

        return super.trySetAttribute(name, value);
    }
    
    /**
     * Gets an attribute. Supported ones:
     * <li>keypadhandler: keypad key-press script
     * <li>idle
     * <li>fullscreen: status bar not required
     */
    public final ScriptVariant tryGetAttribute(String name){        
        if(name.equals("keypadhandler")) {
            // A page without a handler returns a variant wrapping null.
            return new ScriptVariant(this.keypadScript);
        }
        if(name.equals("idle")) {
            if(this.idle) {
                return ScriptVariant.TRUE_VALUE;
            }
            else {
                return ScriptVariant.FALSE_VALUE;
            }
        }
        if(name.equals("fullscreen")) {
            if(this.fullscreen) {
                return ScriptVariant.TRUE_VALUE;
            }
            else {
                return ScriptVariant.FALSE_VALUE;
            }
        }
        return super.tryGetAttribute(name);
    }
    
    //------------------------------------------------------------------------
    // Accessors
    //------------------------------------------------------------------------ 
    /**
     * @return the name of the focused child, qualified when the child is a
     * tree node, or an empty string
     */
    public final String getFocusPath(){
        String fullName = "";

        // Let's create a fully qualified name
        if(this.focusedChild != null) {
            // Tree nodes build their own qualified name.
            if(this.focusedChild instanceof TreeNode) {
                fullName = ((TreeNode)this.focusedChild).getFocusPath();
            }
            else {
                fullName = this.focusedChild.name;
            }
        }
        return fullName;
    }

    /**
     * Answers the "getfocuseditemname" request with the "ui." qualified name
     * of the focused child; other requests go to the container.
     * @param state request state
     */
    public final void callMethod(CacheNode state){
        if("getfocuseditemname".equals(state.method)) {
            // Let's create a fully qualified name
            String fullName = this.getFocusPath();
            if(!fullName.equals("")) {
                // The prefix is added only when some child has focus; otherwise the result stays
                // "".
                fullName = "ui." + fullName;
            }
            state.result = new ScriptVariant(fullName);
        }
        else {
        	super.callMethod(state);
        }
    }
    
    /**
     * Handles a key press
     * @param keycode key code
     */
    public final boolean handleKey(int keycode){
        
        // Softkeys have the priority over everything
        for(int i = 0; i < this.children.size() ; i++){
            // Softkeys are asked first, before any other child and before the key codes excluded
            // below.
            SkComponent child = (SkComponent) this.children.elementAt(i);          
            if(child instanceof Softkey && child.handleKey(keycode))
                return true;
        }
        
        // These key codes are not handled by the page
        if(keycode == -30 || keycode == -31 ||
                keycode == -32 || 
                keycode == -33 ||
                keycode == -43 || 
                keycode == -44
        )
            return false;
        
        // Only keys the container does not consume reach the keypad script.
        if(super.handleKey(keycode)) {
            return true;
        }
        
        // Digits, '*' and '#' are consumed only when a keypad script exists and is known to the
        // script engine.
        if( (keycode >= '0' && keycode <= '9') || keycode == '*' || keycode == '#') {
        	if(keypadScript != null && ArgValidator.getInstance().hasFunction(keypadScript)) {
        		// Called on the script thread, so a dialog it opens does not hold the key thread.
        		ArgValidator.getInstance().runAction(ArgValidator.parse(keypadScript + "(" + keycode + ")"), keypadScript);
        		return true;
        	}
        }
        
        return false;
    }
        
    //------------------------------------------------------------------------
    // Events from the children
    //------------------------------------------------------------------------
    /**
     * Handles an event from a child component
     */
    public final void onEvent(SkComponent from, byte eType, Object info) {
        switch(eType) {
            // Events 2, 118 and 124 are passed upward unchanged.
            case 2:
            case 118:
            case 124:
                this.fireEvent(eType, info);
                return;
            case 3:
                // Bit 8 is read again in case 4 and in scrollBy.
                this.flags |= 8;
                if(this.onFocus != null) {
                	this.fireEvent((byte) 124, this.onFocus);
                }
                this.focusedChild = from;
                
                // Notify when the focused child is not visible
                if((flags & 0x40) != 0) {
                    // Event 0 reports a child out of view horizontally and event 1 vertically.
                    // Both are sent only while 0x40 is set, which the constructor clears.
                    boolean visX = this.isVisibleHorizontally(this.focusedChild);
                    if(!visX) {
                        this.fireEvent((byte) 0, this.focusedChild);
                    }
                    boolean visY = this.isVisibleVertically(this.focusedChild);
                    if(!visY) {
                        this.fireEvent((byte) 1, this.focusedChild);
                    }
                }
                
                // Propagate the event
                this.fireEvent(eType, (Object) null);
                return;
            case 4:
                // moveFocus is applied only to containers that are direct children.
                if(from instanceof Container && this.children.contains(from)) {
                    this.moveFocus((Byte) info);
                }
                
                this.lastFocusedChild = this.focusedChild;
                // The index is taken before focusedChild is cleared; it is -1 when nothing had
                // focus.
                int i = this.children.indexOf(this.lastFocusedChild);
                if(this.focusedChild == from) {
                    this.focusedChild = null;
                }
                
                if(info == null) {
                    this.setFocus(false, null); 
                }
                
                if((this.flags & 8) == 0) {
                    // Pass the focus on in the direction of the movement
                    if((Byte)info == SkComponent.NAV_DOWN) {
                        this.setFocus(false, SkComponent.NAV_DOWN);
                    }
                    else if((Byte)info == SkComponent.NAV_UP) {
                        this.setFocus(false, SkComponent.NAV_UP);
                    }
                    return;
                }
                // This block takes the same lock as the layout pass in case 119.
                synchronized(this) {
                    if(info instanceof Byte) {
                        if((Byte)info == SkComponent.NAV_DOWN) {
                            // When there is no further child in that direction, focus leaves the
                            // page in the direction of the movement.
                            if(!this.focusNext(i))
                                this.setFocus(false, SkComponent.NAV_DOWN);
                        }
                        else if((Byte)info == SkComponent.NAV_UP) { 
                            if(!this.focusPrevious(i))
                                this.setFocus(false, SkComponent.NAV_UP);
                        }
                    }
                }
                break;
            case 119:
            	synchronized(this) {
                	// The order matters: layout first, then the content size, then the scrollbars,
                	// which depend on that size.
                	this.layout();
                	this.updateContentSize();
                	this.updateScrollbars();
            	}
                this.flags |= 0x8200000;
                this.scrollY = this.yScrollPos;
                this.scrollX = this.xScrollPos;
                return;
            case 121:
               // Event 121 only reaches the common tail below.
               break;
            default:
            	// Unsupported event handler
            	 UiCanvas.getInstance().onEvent(from, eType, info);
                 return;
        }
        // Only cases 4 and 121 get here.
        this.flags |= 0x8000000;
        this.fireEvent((byte) 122, from);
    }

        
    //------------------------------------------------------------------------
    // Implements SkComponent
    //------------------------------------------------------------------------    
    public final String getTagName() { return "Page"; }


    /**
     * Activates the deferred page and its children
     */
    public final void activate() {
    	// This runs once. Children are activated before onLoaded and the layout pass, and the
    	// content size and scrollbars are measured after the layout.
    	if(this.deferred) {
	        this.deferred = false;
	        for(int i = 0; i < this.children.size(); i++) {
	            SkComponent child = (SkComponent)this.children.elementAt(i);
	            child.activate();
	        }
	        this.onLoaded();
	        this.recalculate();
	        this.layout();
	        this.updateContentSize();
	        this.updateScrollbars();
    	}
    }

    public final int getType(){
        return 0;
    }
    
        
    //------------------------------------------------------------------------
    // Pointer Methods
    //------------------------------------------------------------------------

    /**
     * Handles a pointer press
     * @param x x position of the pointer
     * @param y y position of the pointer
     */
    public final void scrollBy(int x, int y) {
    	// scrollBy handles the pointer press.
    	this.delegatedFocus = false;
    	// Get the child SkComponent
    	SkComponent found = this.hitTest(x, y);
    	// When the hit test finds no child, the page itself takes the press.
    	this.focusedItem = (found == null)? this:found;
    	// If the child is a container: it may take over the pointer events
    	if(this.focusedItem instanceof Container) {
    	    // A container returning true takes over the drags and the release.
    	    this.delegatedFocus = ((Container)this.focusedItem).handleScrollPress(x,y);
    	}
    	// If the focus has not been delegated: set it to the item
    	if(this.delegatedFocus == false && (this.focusedItem.flags & 8) == 0) {
    	    // Focus is set only when the item does not have bit 8 set already.
    	    this.focusedItem.setAttribute("focused", new ScriptVariant(true)); 
    	}
    	
    	// Time of the press
        this.pressTime = System.currentTimeMillis();
        // Press coordinates
        this.pressX = x;
        this.pressY = y;
    }
    
    public final void onDrag(int x, int y){
    	if(this.delegatedFocus) {
    	    ((Container)this.focusedItem).handleScrollDrag(x,y);
    	}
    	else {
            // Compute the direction
    	    this.gesture = computeGesture(this.pressX, this.pressY, x, y);
        	// The gesture is recomputed from the press point on every drag. Once dragged is set,
        	// it stays true until release, even if later moves give 0.
        	if(gesture != 0) { // It is a gesture: mark dragged to true
        	    this.dragged = true;
        	}
    	}
    }

    /**
     * Handles the pointer release
     */
    public final void handlePointerRelease(){
    	long duration;
    	if(this.delegatedFocus) { // focus delegated to scrollable component
    	    ((Container)this.focusedItem).clearScrollDrag();
    	    return;
    	}
    	// Under 500 ms without a drag is a tap, and 500 ms or more without a drag is a long tap. A
    	// drag gives a stroke with the last gesture.
    	if((duration = System.currentTimeMillis()-this.pressTime) < 500 && !this.dragged) {
    	    // Tap
    	    this.focusedItem.fireTapOrClick();
    	}
    	else if(!this.dragged) { //long tap
    	    this.focusedItem.fireLongTap();
    	}
    	else { // A drag movement is distinguished from a stroke event by the amount of pixels
    	    this.focusedItem.fireStroke(this.gesture);
    	}
    	// Reset the variables
    	this.delegatedFocus = false;
        // The delegated path returns before this reset; scrollBy clears delegatedFocus on the next
        // press anyway.
        this.dragged = false;
        this.pressTime = 0;
        this.pressX = -1;
        this.pressY = -1;
    }
    
    /**
     * Returns 1 for left, 2 for right, 3 for up, 4 for down and 0 for none. The axis with the
     * larger move wins and must exceed 10 px, with ties going to vertical. For example,
     * (0,0)→(15,8) gives 2, (0,0)→(5,-12) gives 3 and (0,0)→(10,3) gives 0.
     */
    private final static int computeGesture(int startX, int startY, int lastX, int lastY) {
    	int res = 0;
    	int dX = lastX-startX;
    	int dY = lastY-startY;
    	if(Math.abs(dX) > Math.abs(dY)) { // Right/Left event
    	    if(Math.abs(dX) > 10) {
    	        if(dX > 0) {
    	            res = 2;
    	        }
    	        else {
    	            res = 1;
        	    }
    	    }
    	}
    	else { // Up/down event
    	    if(Math.abs(dY) > 10) {
    	        if(dY > 0) {
    	            res = 4;
    	        }
    	        else {
    	            res = 3;
    	        }
    	    }
    	}
    	return res;
    }

    /**
     * Runs the <code>onshow</code> script
     */
    public final void fireOnShow(){
        if(this.onShow != null) {
            // The script runs on its own thread so the caller is not blocked.
            new PageScriptThread(this, this, this.onShow, this.onShowScript).start();
        }
    }

    
    /**
     * Runs the <code>onhide</code> script
     */
    public final void fireOnHide(){
        if(this.onHide != null) {
            new PageScriptThread(this, this, this.onHide, this.onHideScript).start();
        }
    }
    
    
    /**
     * Releases the page that is being left: stops the players of its video elements and detaches
     * its children.
     */
    public final void destroy(){
        stopVideos(this);
        clear();
    }

    private static void stopVideos(Container container){
        for(int i = 0; i < container.children.size(); i++){
            Object child = container.children.elementAt(i);
            if(child instanceof VideoElement) {
                ((VideoElement) child).callMethod(new CacheNode("Object", "stop", null));
            }
            else if(child instanceof Container) {
                stopVideos((Container) child);
            }
        }
    }
}
