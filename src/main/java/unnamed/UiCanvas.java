/*
 * Hosts the application's single Canvas. It forwards key, pointer and command input to the current
 * Page and tracks a dirty rectangle that component events widen. activate starts a paint thread
 * that, every 70 ms, ticks the page, repaints the dirty region and runs the page's redraw script.
 * deactivate stops that thread. Event handlers, paint and key handling share the dirtyFlags bits:
 * 16 replays sizeChanged on the next paint, 4 sets bit 1 of the page's flags before it paints, and
 * 32 gates input. In QA test mode painting goes through an offscreen image.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiCanvas extends Canvas implements CommandListener, ComponentListener, MessageListener {
  /**
   * Created in activate only in QA test mode. In that mode paint draws nothing while it is null.
   */
  public Image offscreen = null;
  /**
   * Set on every key press and on pointer presses and drags. Nothing in this class clears it.
   */
  public static boolean pressed = false; 
  
  /**
   * Becomes 0xFFFFFFFF when the platform is enabled, and drawBackground then skips the solid fill.
   */
  public int backgroundColor = 0xFFFFFF;
  public byte dirtyFlags;
  /**
   * Stays -1 until sizeChanged or activate fills it in from the canvas.
   */
  public int canvasWidth = -1, canvasHeight = -1;
  private Image background = null;
  private String backgroundUrl;

  public boolean running;
  private Vector commandList;
  private SkComponent currentComponent; 

  /**
   * All four fields at -1 mean no region is waiting to be repainted.
   */
  private int clipX, clipY, clipWidth, clipHeight;
  /**
   * Set from the page's tick. While it is true, the paint thread keeps the dirty region, so the
   * same area repaints on the next tick too.
   */
  private boolean repaintPending = false;
  /**
   * Set by paint when nothing is left to repaint. It makes the paint thread run the page's redraw
   * script once.
   */
  private boolean needsRepaint = false;

  public boolean fullScreen;

  private AppController controller; 
  public Page screen = null;
  /**
   * Guards the swap of the background image in onMessage. It is created in initialize.
   */
  private Object lock = null; 
  /** Guards the dirty region, which events widen while the paint thread copies and clears it. */
  private final Object clipLock = new Object();
  private Thread paintThread; 
  private boolean shown = false; 

  private static UiCanvas instance = null;  
  private static final Object lockObject = new Object(); 

  /**
   * The first call creates, initializes and gives the canvas an empty Page. Later calls return the
   * same object.
   */
  public static UiCanvas getInstance() {
    if (instance == null) {
      instance = new UiCanvas();
      instance.initialize();
      instance.setScreen(new Page());
    }

    return instance;
  }

  private UiCanvas() {
    super();
    this.controller = AppController.instance;
    this.commandList = new Vector();
    this.fullScreen = AppController.instance.fullscreenMode;

    if (AppController.instance.platform.isEnabled())
      backgroundColor = 0xFFFFFFFF;
  }

  /**
   * Runs before the canvas size is known, so the widths added here are -1 and hasClip still
   * reports no region.
   */
  public final void initialize() {
    this.background = null;
    this.lock = new Object();
    this.loadedData = new Hashtable();
    this.removeAllCommands();
    this.setFullScreen(controller.fullscreenMode);
    clearClip();
    addClipRect(0, 0, canvasWidth, canvasHeight);
  }

  private void resetClip() {
    synchronized (clipLock) {
      clipX = 0;
      clipY = 0;
      clipWidth = getWidth();
      clipHeight = getHeight();
    }
  }

  /**
   * Callers that race with the paint thread hold clipLock around this.
   */
  private void clearClip() {
    clipX = -1;
    clipY = -1;
    clipWidth = -1;
    clipHeight = -1;
  }

  /**
   * Reports no region while there is no page, so the paint thread does not call repaint then.
   */
  private boolean hasClip() {
    return (screen != null) && (clipX != -1) && (clipY != -1) && (clipWidth != -1) && (clipHeight != -1);
  }

  /**
   * A null component marks the whole canvas dirty.
   */
  private void clipToComponent(SkComponent c) {
    if (c == null) {
      resetClip();
      return;
    }
    
    addClipRect(c.posX, c.posY, c.width, c.height);
  }

  /**
   * Grows the region to the bounding box of both rectangles. For example, (10,10,20,20) plus
   * (0,25,5,5) gives right 30 and bottom 30, so the result is (0,10,30,20).
   */
  private void addClipRect(int x, int y, int width, int height) {
    synchronized (clipLock) {
      if (hasClip()) {
        
        int newX2 = x + width, oldX2 = clipX + clipWidth;
        int newY2 = y + height, oldY2 = clipY + clipHeight;
        int x2 = Math.max(newX2, oldX2);
        int y2 = Math.max(newY2, oldY2);

        clipX = Math.min(clipX, x);
        clipY = Math.min(clipY, y);
        clipWidth = x2 - clipX;
        clipHeight = y2 - clipY;
      }
      else {
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
      }
    }
  }

  public final void showNotify() {
    activate();
    if (screen != null)
      screen.fireOnShow();
  }

  /**
   * Tells the page and the controller through event code 119, then marks the whole canvas dirty.
   */
  public final void sizeChanged(int w, int h) {
    canvasWidth = w;
    canvasHeight = h;
    if (screen != null) {
      screen.updateSize();
      screen.onEvent(null, (byte) 119, this);
    }
    resetClip();
    if (controller != null)
      controller.onEvent(null, (byte) 119, this);
  }

  public final void hideNotify() {
    if (screen != null)
      screen.fireOnHide();
    deactivate();
  }

  public final void paint(Graphics g) {
    // re-apply the canvas size when flagged
    if ((dirtyFlags & 16) != 0) {
      // getWidth and getHeight may differ once full-screen mode has changed, so the size is
      // re-read here.
      sizeChanged(getWidth(), getHeight());
      dirtyFlags &= ~16;
    }

    Graphics og = g;
    // In QA test mode, drawing goes to the offscreen image with the system clip copied, then the
    // image is drawn to the screen at the end.
    if (controller.qaTest) {
      if (offscreen == null)
        return;
      
      g = offscreen.getGraphics();
      g.setClip(og.getClipX(), og.getClipY(), og.getClipWidth(), og.getClipHeight());
    }

    drawBackground(g);

    if (screen != null) {
      if ((dirtyFlags & 4) != 0)
        screen.flags |= 1;

      screen.paint(g, 0, 0);
    }

    // Cleared only after the page has painted, so a page painted in this pass sees the request
    // once.
    dirtyFlags &= ~4;

    if (AppController.busy && AppController.errorMessage != null && AppController.navigatorReady)
      drawLoadingIndicator(g);

    g.drawString("", -1, -1, Graphics.BASELINE | Graphics.LEFT);
    if (controller.qaTest)
      og.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);

    // When a region or tick repaint is still pending, the redraw script waits. Otherwise it is
    // flagged for the paint thread.
    if (hasClip() || (repaintPending == true))
      return;
    else
      needsRepaint = true;
  }

  /**
   * Centers a black box around the message. For example, a message 80 pixels wide in a 12-pixel
   * font on a 240 by 320 canvas gives a 90 by 16 box at (75,152).
   */
  private void drawLoadingIndicator(Graphics g) {
    int fontFlags = 0;
    Font font = Font.create(null, 0, fontFlags);
    font.color = 0xFFFFFF;

    int stringWidth = font.stringWidth(AppController.errorMessage);
    int w = stringWidth + 10;
    int h = font.height + 4;
    int x = (canvasWidth - w) / 2;
    int y = (canvasHeight - h) / 2;
    g.setColor(0x000000);
    g.fillRect(x, y, w, h);
    g.setColor(0xFFFFFF);
    g.drawRect(x, y, w, h);

    // The text is skipped only when bits 0x08 and 0x20 of the clock are both clear, so it flickers
    // across repaints.
    if ((System.currentTimeMillis() & 0x28) != 0)
      font.drawString(g, AppController.errorMessage, x + 5, y + 2, Graphics.TOP | Graphics.LEFT);
  }

  private void drawBackground(Graphics g) {
    // The fill is skipped only when the color is 0xFFFFFFFF and the platform is enabled. A
    // background image is tiled on top either way.
    if (!(backgroundColor == 0xFFFFFFFF && controller.platform.isEnabled())) {
      g.setColor(backgroundColor);
      g.fillRect(0, 0, canvasWidth, canvasHeight);
    }

    if (background != null)
      SkComponent.drawTiledImage(g, background, 0, 0, canvasWidth, canvasHeight);
  }

  public final void commandAction(Command c, Displayable d) {
    // Commands are ignored while the application is busy.
    if (AppController.busy) return;

    NamedCommand command = (NamedCommand) c;
    // BACK goes without a component. Other commands go to the current component, and if that
    // throws they are retried without one.
    if (c.getCommandType() == Command.BACK) {
      onEvent(null, (byte) 118, command);
    } else {      
      try {
        onEvent(currentComponent, (byte) 118, command);
      } catch (Exception e) {
        onEvent(null, (byte) 118, command);
      }
    }
  }

  public final void keyPressed(int keyCode) {
    pressed = true;
    // pressed is recorded before these checks, so even ignored presses count.
    if (AppController.busy || AppController.rendering || AppController.loadingPage)
      return; 
    
    // Input stays disabled until resumeHandler sets bit 32. pauseHandler clears it again.
    if ((dirtyFlags & 32) == 0)
      return; 
    
    screen.handleKey(keyCode);
  }

  public final void keyRepeated(int keyCode) {
    super.keyRepeated(keyCode);
    // With no current component, a repeat acts as a fresh press.
    if (currentComponent == null) {
      keyPressed(keyCode);
      return;
    }

    currentComponent.onKeyRepeated(keyCode);
  }

  public final void keyReleased(int keyCode) {
    if (currentComponent == null)
      return;

    currentComponent.onKeyReleased(keyCode);
  }

  public final void pointerReleased(int x, int y) {
    screen.handlePointerRelease();
  }  

  public final void pointerPressed(int x, int y) {
    pressed = true;
    screen.scrollBy(x, y);
  }
  
  public final void pointerDragged(int x, int y) {
    pressed = true;
    screen.onDrag(x, y);
  }

  public final SkComponent getRootComponent() {
    return screen.getFocusedComponent();
  }

  /**
   * Clearing bit 32 blocks key input and navigator commands until the next resume.
   */
  private void pauseHandler() {
    if (screen != null)
      screen.onExit();
    dirtyFlags &= ~32;
  }

  private void resumeHandler() {
    if (screen != null)
      screen.onEnter();
    // Marks everything dirty and re-enables input.
    dirtyFlags |= 2 | 4 | 8 | 16 | 32;
  }

  /**
   * Only NamedCommands are tracked, so other commands added to the canvas stay.
   */
  private void removeAllCommands() {
    for (int i = 0, c = commandList.size(); i < c; i++)
      super.removeCommand((Command) commandList.elementAt(i));
    commandList.removeAllElements();
  }

  public final void addCommand(Command command) {
    super.addCommand(command);
    if (command instanceof NamedCommand)
      commandList.addElement(command);
  }

  public final void removeCommandsOfType(int type) {
    for (int i = 0; i < commandList.size(); i++) {
      Command command;
      if ((command = (Command) commandList.elementAt(i)).getCommandType() != type)
        continue;

      removeCommand(command);
      // Removing the element shifts later ones down, so the index steps back to revisit the same
      // slot. The list holds only NamedCommands.
      if (command instanceof NamedCommand)
        i--;
    }
  }

  public final void removeCommand(Command command) {
    super.removeCommand(command);
    if (command instanceof NamedCommand) {
      this.commandList.removeElement(command);
    }
  }

  private final synchronized void focusFirst() {
    screen.setFocus(true, SkComponent.NAV_DOWN);
  }

  private final void focusLast() {
    screen.setFocus(true, SkComponent.NAV_UP);
  }

  private Hashtable loadedData;

  private SkComponent findComponent(String component) {
    return screen.getChildByName(component);
  }

  /**
   * Message types 3 and 5 replace the background, but only with a valid image for the awaited URL.
   * A null URL or data makes a call throw NullPointerException, and the catch drops that message.
   */
  public final void onMessage(byte messageType, String url, Object data) {
    try {
      
      switch (messageType) {
        case 3:
        case 5: {
          
          if (!(data instanceof Image))
            return;
          
          Image image = (Image) data;
          if (!url.equals(backgroundUrl))
            return;

          if (Resources.isValidImage(image)) {
            synchronized (lock) {
              background = image;
            }
            // A new background covers the whole canvas, so everything is marked dirty.
            resetClip();
          }
          break;
        }
      }
    } catch (NullPointerException e) {
    }
  }


  /**
   * Each event widens the dirty region by the sender's bounds. Some events also set flags, and
   * only some are passed on to the controller.
   */
  public final void onEvent(SkComponent component, byte eventCode, Object data) {

    switch (eventCode) {
      // Sets the repaint flags and passes the event to the controller, returning so the event is
      // not handled twice.
      case 2:
      {
        dirtyFlags |= 2 | 4 | 8;
        clipToComponent(component);
        if (controller != null) {
          controller.onEvent(component, eventCode, data);
          return;
        }
        break;
      }

      case 3:
      {
        clipToComponent(component);
        // Later key releases and repeats go to this component.
        currentComponent = component;
        break;
      }

      case 4:
      {
        clipToComponent(component);
        // Byte data picks the direction: NAV_UP focuses from the end, and any other value focuses
        // from the start.
        if (data != null) {
          if (((Byte) data).byteValue() == SkComponent.NAV_UP)
            focusLast();
          else
            focusFirst();
        }
        dirtyFlags |= 2 | 4 | 8;
        break;
      }

      case 5:
      case 6:
      case 119:
      {
        // events from dialogs are ignored
        if (component instanceof Dialog)
          return;

        // Code 119 repaints everything the sender covers. Codes 5 and 6 are consumed here without
        // effect.
        if (eventCode == 119) {
          clipToComponent(component);
          dirtyFlags |= 2 | 4 | 8;
        }

        break;
      }

      case 120:
      {
        clipToComponent(component);
        break;
      }

      case 121:
      {
        clipToComponent(component);
        break;
      }

      case 122:
      {
        clipToComponent(component);
        dirtyFlags |= 2 | 4 | 8;
        break;
      }

      default:
      {
        NamedCommand c = null;
        try {
          // Data that is not a NamedCommand throws ClassCastException, which is swallowed, and the
          // event still reaches the controller.
          if (data != null) {
            c = (NamedCommand) data;

            // navigator commands are dropped while input is disabled
            if (c.label.indexOf("navigator") != -1 && !((dirtyFlags & 32) != 0)) {
              return;
            }
          }
        }
        catch (ClassCastException e) {
        }

        if (controller != null)
          controller.onEvent(component, eventCode, data);
        break;
      }
    }
  }

  private SkComponent findChildComponent(String name) {
    return screen.findChild(name);
  }


  /**
   * Turning the overlay off marks everything dirty so the area it covered is redrawn.
   */
  public final void setOverlayActive(boolean flag) {
    if (flag) {
      dirtyFlags |= 1;
    } else {
      dirtyFlags &= ~1;
      dirtyFlags |= 2 | 4 | 8;
    }
  }

  public final String getScreenName() {
    // Tree nodes report their focus path rather than their own name.
    if (currentComponent instanceof TreeNode) {
      return "ui." + ((TreeNode) currentComponent).getFocusPath();
    }
    return "ui." + currentComponent.name;
  }

  /**
   * Does the full setup only on the first call after a deactivate. Repeat calls just make sure
   * something has focus.
   */
  public final void activate() {
    if (shown == false) {
      shown = true;

      repaintPending = false;
      needsRepaint = false;

      // The page's own fullscreen and idle settings override the canvas defaults.
      boolean fs = this.fullScreen;
      if (screen != null)
        fs = screen.fullscreen;

      boolean idle = false;
      if (screen != null)
        idle = screen.idle;
      
      controller.platform.setFlag(idle);
      setFullScreen(fs);
      setCommandListener(this);
      resetClip();
      setOverlayActive(false);
    
      paintThread = new Thread() {
        public final void run() {
          // A thread that a later activate replaced ends, even if running was set again.
          while (running && paintThread == this) {
            try {
              // fps cap
              try { Thread.sleep(70); } catch (InterruptedException ex) {}
      
              long currentTimeMillis = System.currentTimeMillis();
              if (screen != null)
                repaintPending = screen.tick(currentTimeMillis);
      
              if (hasClip()) {
                needsRepaint = false;
                
                // copy the clip before it may be cleared, under the lock that widening takes
                int clipX, clipY, clipWidth, clipHeight;
                synchronized (clipLock) {
                  clipX = UiCanvas.this.clipX;
                  clipY = UiCanvas.this.clipY;
                  clipWidth = UiCanvas.this.clipWidth;
                  clipHeight = UiCanvas.this.clipHeight;
      
                  // The region is kept while the tick asks for more frames.
                  if (!repaintPending)
                    clearClip();
                }
      
                // Called outside the lock, so events can widen the region during the repaint.
                repaint(clipX, clipY, clipWidth, clipHeight);
              }
              
              if (needsRepaint) {
                needsRepaint = false;
                // Runs only when the page has both a non-empty redraw script and a redraw action.
                if (screen != null && !screen.onRedrawScript.equals("") && screen.onRedraw != null) {                
                  ArgValidator.getInstance().runAction(screen.onRedraw, screen.onRedrawScript);
                }
              }
            } catch (RuntimeException e) {
              // A failure is reported and the loop carries on with the next tick.
              getController(UiCanvas.this).reportError(new ErrorInfo("UI state", e.toString(), 1));
            }
          }
        }
      };

      try {
        // running is set before start, so the new thread does not stop immediately.
        this.running = true;
        paintThread.start();
      } catch (IllegalStateException e) {
        controller.reportError(new ErrorInfo("Paint thread start", e.toString(), 1));
      }

      if (screen != null && screen.focusedChild == null)
        focusFirst();
      
      // Fills in the size only if sizeChanged has not yet supplied it.
      canvasHeight = (canvasHeight == -1) ? getHeight() : canvasHeight;
      canvasWidth = (canvasWidth == -1) ? getWidth() : canvasWidth;
      
      //dirty everything
      resumeHandler();
      // Makes the first paint re-run sizeChanged with the canvas's actual size.
      dirtyFlags |= 16;
      
      if (controller.qaTest) {
        offscreen = null; 
        // Sized to the canvas, which is what ScreenCaptureHandler captures.
        offscreen = Image.createImage(canvasWidth, canvasHeight);
      }
    }
    else {
      if (screen != null)
        if (screen.focusedChild == null)
          focusFirst();
    }
  }

  public final void setFullScreen(boolean full) {
    // A request for full screen is ignored while the platform is visible. Leaving full screen
    // always goes through.
    if (full == true && AppController.instance.platform.isVisible() == true)
      return;
    super.setFullScreenMode(full);
  }

  public final void deactivate() {
    shown = false;
    if (paintThread != null) {
      // The thread notices at its next loop check, because it compares paintThread with itself.
      running = false;
      paintThread = null;
    }
  
    pauseHandler();
  }

  public final void setScreen(Page screen) {
    this.screen = screen;
    this.screen.listener = this;
  }

  /**
   * Strips a leading "ui." and walks the dotted path. For example, "ui.main.list.item" finds
   * "main" under the page, then "list" under it, then "item" under that. A path shorter than three
   * characters makes substring throw.
   */
  public final SkComponent findComponentByPath(String path) {
    if (path.substring(0, "ui.".length()).equals("ui.")) {
      path = path.substring("ui.".length(), path.length());
    }

    SkComponent component = null;
    int idx = path.indexOf(".");
    while (idx > -1) {
      if (component == null)
        component = findChildComponent(path.substring(0, idx));
      else
        component = component.findChild(path.substring(0, idx));

      path = path.substring(idx + 1, path.length());
      idx = path.indexOf(".");
    }

    if (component == null)
      return findComponent(path);
    else
      return component.findChild(path);
  }

  /**
   * Destroys the page and leaves the canvas without one, so hasClip reports no region until
   * setScreen is called.
   */
  public final void releaseScreen() {
    if (screen != null) {
      screen.destroy();
      screen = null;
    }
  }
  
  
  
  /**
   * These static accessors expose the private paint state by canvas reference.
   */
  public static Page getScreen(UiCanvas canvas) {
  	return canvas.screen;
  }
  
  public static boolean setRepaintPending(UiCanvas canvas, boolean value) {
  	return canvas.repaintPending = value;
  }

  public static boolean isClipValid(UiCanvas canvas) {
  	return canvas.hasClip();
  }

  public static boolean setNeedsRepaint(UiCanvas canvas, boolean value) {
  	return canvas.needsRepaint = value;
  }

  public static int getClipX(UiCanvas canvas) {
  	return canvas.clipX;
  }

  public static int getClipY(UiCanvas canvas) {
  	return canvas.clipY;
  }

  public static int getClipWidth(UiCanvas canvas) {
  	return canvas.clipWidth;
  }

  public static int getClipHeight(UiCanvas canvas) {
  	return canvas.clipHeight;
  }
  
  public static boolean isRepaintPending(UiCanvas canvas) {
  	return canvas.repaintPending;
  }

  public static void clearClipOf(UiCanvas canvas) {
  	canvas.clearClip();
  }
  
  public static boolean isNeedsRepaint(UiCanvas canvas) {
  	return canvas.needsRepaint;
  }
  
  public static AppController getController(UiCanvas canvas) {
  	return canvas.controller;
  }
  

}
