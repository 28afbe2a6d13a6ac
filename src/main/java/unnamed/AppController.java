/*
 * A single controller starts, routes and shuts down a page-based client on a MIDP device. create
 * builds the one instance, whose constructor reads settings from the store, falling back to the
 * application descriptor. startAsync then runs initialize and startup once, on a new thread, to
 * pick and load the first page and arm periodic updates. Commands carry a name, a method and
 * options, and dispatch routes them to navigator or contentserver handlers. loadPage keeps a
 * history stack and the static rendering and loadingPage flags. destroy disposes the cached
 * services and the timer, and clears instance.
 */
package unnamed;

import com.sk.jclient.Main;

import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Receives component events through onEvent and progress callbacks through onProgress, and
 * forwards both to the page renderer.
 */
public final class AppController
  implements ComponentListener, ProgressListener
{
  /**
   * Set by the constructor and cleared at the end of destroy; while it is set, create returns
   * null.
   */
  public static AppController instance = null;
  public static String className;
  /**
   * Cleared while errorCallback runs, so an error raised inside that callback is dropped rather
   * than reported again.
   */
  private boolean reportingError = true;
  public boolean started = false;
  public final String appDirectory;
  public final boolean showBusyDialog;
  public final String imei;
  public String startupPage;
  public String homePage;
  public final String userAgent;
  /**
   * Milliseconds between background updates; zero disables them, and any configured value under
   * 60000 is stored as zero.
   */
  public final long updateInterval;
  public final String syncAskXml;
  public final boolean syncWithTemp;
  public final boolean copyFilesLater;
  public final boolean updateWhileRoaming;
  public boolean heartbeatPushEnabled;
  public final String defaultSyncCallback;
  public final String heartbeatPushXml;
  public final String copyFilesStartupXml;
  public String baseUrl;
  public String idleReturnXml;
  public boolean qaTest = false;
  public boolean asyncImages = true;
  public final boolean updateOnError;
  public static boolean busy;
  public static boolean navigatorReady;
  public static boolean rendering = false;
  public static boolean loadingPage = false;
  /**
   * First byte of the stored "flags" record with bit 0 cleared at startup; bit 1 makes startup
   * open the SyncAsk page.
   */
  public static byte flags;
  public static String errorMessage;
  /**
   * Holds String[2] entries of page path and screen name, pushed by loadPage and popped by back
   * navigation.
   */
  private Stack history;
  /**
   * Static cache of command handlers keyed by service name, filled lazily by createService and
   * emptied by destroy.
   */
  private static final Hashtable services = new Hashtable();
  public MIDlet midlet;
  public EventSink platform;
  public SyncManager updater;
  public EventCounter skBufStats;
  public EventLog logService;
  public ArgValidator pageRenderer;
  public String focusTarget;
  private String currentPage;
  public Resources settings;
  /**
   * Reused navigator command; back navigation and the error paths rewrite its method and options
   * in place.
   */
  private CacheNode navigatorCommand;
  /**
   * Shared command handed to startSync on each scheduled update.
   */
  private static final CacheNode updateCommand = new CacheNode("contentserver", "doupdate", null);
  private TimerTask updateTask = null;
  public boolean permissionsPrompt = false;
  public boolean fullscreenMode = true;
  private SplashCanvas splashScreen;
  public boolean canShowDisplay = true;
  public int surfsyncVersion;
  /**
   * Serializes resetNavigation calls.
   */
  private Object lock = new Object();
  /**
   * Static timer created by the constructor and cancelled and nulled by destroy; startup stops
   * scheduling when it is null.
   */
  public static Timer timer;

  /**
   * Builds a controller only when none exists, recording the platform's class name; a second call
   * returns null.
   */
  public static AppController create(MIDlet midlet, EventSink platform)
  {
    if (instance == null) {
      className = platform.getClass().getName();
      return new AppController(midlet, platform);
    }
    return null;
  }

  private AppController(MIDlet midlet, EventSink platform) {
    this.midlet = midlet;
    this.platform = platform;
    instance = this;

    // The settings object is created before the first getProperty call, because getProperty tries
    // the store first.
    settings = new Resources(this);
    timer = new Timer();

    PushRegistry.listConnections(true);

    Localization.initialize();

    Object fullscreen = null;

    if (((fullscreen = getProperty("fullscreen")) != null) && (((String)fullscreen).length() > 0)) {
      fullscreenMode = SkComponent.parseBoolean((String)fullscreen);
    }

    String version = null;
    int i = 4;

    // A missing value comes back as "", which parseInt rejects just like non-numeric text, so both
    // give version 4.
    version = getProperty("SurfsyncVersion");
    try
    {
      i = Integer.parseInt(version);
    } catch (NumberFormatException e) {
      i = 4;
    }

    surfsyncVersion = i;

    // The first flag is true only in fullscreen mode while the platform reports itself not
    // visible; the second is true when it is not enabled.
    splashScreen = new SplashCanvas(fullscreenMode && !platform.isVisible(), !platform.isEnabled());

    String useFileSystem = null;
    if ((useFileSystem = getProperty("UseFileSystem")) != null) {
      Resources.useFileSystem = SkComponent.parseBoolean(useFileSystem);
    }

    String promptForPermissions = null;
    // checkPermission returns 1 only when access is granted, so the alert appears when file read
    // or write is not yet allowed and PromptForPermissions is true. permissionsPrompt then also
    // stops startup and skips the file-root scan.
    if (Resources.useFileSystem) {
      int j = midlet.checkPermission("javax.microedition.io.Connector.file.read");
      int k = midlet.checkPermission("javax.microedition.io.Connector.file.write");

      if (((j != 1) || (k != 1)) && 
        ((promptForPermissions = getProperty("PromptForPermissions")) != null)) {
        permissionsPrompt = SkComponent.parseBoolean(promptForPermissions);

        if (permissionsPrompt) {
          showPermissionsAlert();
        }
      }
    }

    String root = null;
    String appSubdirectory = null;
    if ((root = midlet.getAppProperty("FileSystemRoot")) == null) {
      root = System.getProperty("fileconn.dir.private");
    }

    if (root == null) {
      root = System.getProperty("filconn.dir.private");
    }
    if ((root == null) && (!permissionsPrompt)) {
      Enumeration roots = FileSystemRegistry.listRoots();
      if (roots.hasMoreElements()) {
        String firstRoot = (String)roots.nextElement();
        if (firstRoot.startsWith("file:"))
          root = firstRoot;
        else {
          root = "file:///" + firstRoot;
        }
      }
    }

    if ((appSubdirectory = getProperty("AppDirectory")) == null)
      appDirectory = root;
    else
      appDirectory = (root + appSubdirectory);

    String syncWithTempValue = null;

    if ((syncWithTempValue = getProperty("SyncWithTemp")) == null)
      syncWithTemp = false;
    else {
      syncWithTemp = SkComponent.parseBoolean(syncWithTempValue);
    }
    String busyDialogValue = null;

    if ((busyDialogValue = getProperty("ShowBusyDialog")) == null)
      showBusyDialog = false;
    else
      showBusyDialog = SkComponent.parseBoolean(busyDialogValue);

    getProperty("HttpPullFile");

    // UpdateTime is parsed in milliseconds. Missing or non-numeric text leaves 0, and values below
    // a minute are dropped: "30000" gives 0, while "120000" is kept.
    long interval = 0L;
    try {
      String updateTime = null;
      updateTime = getProperty("UpdateTime");
      interval = Long.parseLong(updateTime);
    }
    catch (NumberFormatException e) {
    }
    if (interval < 60000L) {
      interval = 0L;
    }
    updateInterval = interval;

    userAgent = getProperty("UserAgent");

    String qaTestValue = null;
    if ((qaTestValue = getProperty("QATest")) != null) {
      qaTest = SkComponent.parseBoolean(qaTestValue);
    }
    String asyncImagesValue = null;
    if (((asyncImagesValue = getProperty("AsyncImages")) != null) && (asyncImagesValue.length() > 0)) {
      asyncImages = SkComponent.parseBoolean(asyncImagesValue);
      // The setting is mirrored, inverted, into the settings object.
      settings.asyncDisabled = (!asyncImages);
    }

    String value = null;
    // An empty SyncAsk becomes null, which is what startup tests.
    if ((value = getProperty("SyncAsk")).length() > 0)
      syncAskXml = value;
    else {
      syncAskXml = null;
    }

    if ((value = getProperty("UpdateOnError")) != null)
      updateOnError = SkComponent.parseBoolean(value);
    else {
      updateOnError = false;
    }
    if ((value = getProperty("CopyFilesLater")) != null)
      copyFilesLater = SkComponent.parseBoolean(value);
    else {
      copyFilesLater = false;
    }
    // Roaming updates stay allowed unless a non-empty value says otherwise.
    if (((value = getProperty("UpdateWhileRoaming")) != null) && (value.length() > 0))
      updateWhileRoaming = SkComponent.parseBoolean(value);
    else {
      updateWhileRoaming = true;
    }
    if ((value = getProperty("HeartbeatPushEnabled")) != null)
      heartbeatPushEnabled = SkComponent.parseBoolean(value);
    else {
      heartbeatPushEnabled = false;
    }
    if ((value = getProperty("SupportArabic")) != null)
      Font.supportArabic = SkComponent.parseBoolean(value);
    else {
      Font.supportArabic = false;
    }
    defaultSyncCallback = getProperty("DefaultSyncCallback");
    heartbeatPushXml = getProperty("HeartbeatPushXML");
    copyFilesStartupXml = getProperty("CopyFilesStartupXML");
    imei = getImei("ImeiPropertyName");
  }

  /**
   * Must run before startup, which uses navigatorCommand, pageRenderer and updater from here. The
   * first page defaults to the platform title and is replaced by whatever command
   * ContentRequestHandler.start returns. Setting started makes later startAsync calls resume
   * instead of starting again.
   */
  public final void initialize()
  {
    homePage = platform.getTitle();
    baseUrl = platform.getUrl();
    idleReturnXml = getProperty("IdleReturnXml");

    // An empty idle page becomes null, so resetNavigation falls back to baseUrl.
    if (idleReturnXml.length() == 0) {
      idleReturnXml = null;
    }

    String text = null;
    if (((text = platform.getText()) != null) && (text.length() > 0))
      startupPage = text;
    else {
      // Used when the platform supplies no text.
      startupPage = "/CA/startup.js";
    }
    navigatorCommand = new CacheNode("navigator", "next", new ScriptVariant[] { new ScriptVariant(homePage) });

    navigatorReady = showBusyDialog;

    history = new Stack();

    pageRenderer = ArgValidator.getInstance();
    pageRenderer.owner = this;

    updater = new SyncManager(this);
    ContentRequestHandler requestHandler = new ContentRequestHandler();
    CacheNode startCommand = requestHandler.start(this);
    if (startCommand != null) {
      navigatorCommand = startCommand;
    }

    started = true;
  }

  /**
   * Opens the settings and runs the startup script if it exists, ignoring any failure. It then
   * creates the stats and log services and restores flags. Finally it dispatches the first page,
   * unless an SMS push arrived, and arms the update timer.
   */
  public final void startup() {
    try {
      settings.open();
      if (settings.exists(startupPage))
        pageRenderer.runScript(startupPage, (Hashtable) null);
    }
    catch (Throwable e) {
    }
    skBufStats = new EventCounter();
    skBufStats.reset();
    logService = new EventLog();
    EventLog.reset();

    try
    {
      byte[] storedFlags = null;
      // Any failure counts as no stored flags and gives 0, whether the record is missing, empty or
      // unreadable.
      storedFlags = readStore("flags");
      flags = storedFlags[0];
      flags = ((byte)(flags & 0xFFFFFFFE));
    }
    catch (Exception e) {
      flags = 0;
    }
    try
    {
      String alarmTime = null;
      // May be zero or negative when an update is already overdue.
      long firstDelay = timeUntilUpdate();
      int fromHeartbeat = 0;
      if (heartbeatPushEnabled) {
        try {
          alarmTime = getProperty("push_alarm_time");
          if (alarmTime != null) {
            long alarmAt = Long.parseLong(alarmTime);
            long now = System.currentTimeMillis();
            if (alarmAt < now) {
              // push_alarm_time holds an absolute time. If the alarm fell due less than 10 s ago,
              // this launch counts as coming from the heartbeat and its page is shown. Example:
              // alarm at T and now T+4000 sets fromHeartbeat. At now T+20000 the first update is instead
              // brought forward to 5000 ms.
              if (alarmAt + 10000L > now) {
                fromHeartbeat = 1;
              } else {
                firstDelay = 5000L;
              }
            }
          }
        }
        catch (NumberFormatException e) {
        }
      }
      // A pending SMS push is handled instead of opening a page. Otherwise the page is chosen in
      // this order: the SyncAsk page when flag bit 1 is set, the heartbeat page after a fresh
      // alarm, the copy-files page when sync_files exists, else the command's own target.
      if (!hasSmsConnection()) {
        if (((flags & 0x2) != 0) && (syncAskXml != null)) {
          navigatorCommand.options[0] = new ScriptVariant(syncAskXml);
        }
        else if ((fromHeartbeat != 0) && (heartbeatPushXml.length() > 0)) {
          navigatorCommand.options[0] = new ScriptVariant(heartbeatPushXml);
        }
        else if ((hasSyncFiles()) && (copyFilesStartupXml.length() > 0)) {
          navigatorCommand.options[0] = new ScriptVariant(copyFilesStartupXml);
        }
        dispatch(navigatorCommand);
      }
      try
      {
        // A null timer means destroy has already run.
        if (timer == null) {
          return;
        }
        // An overdue update runs scheduleUpdate at once on this thread; otherwise a one-shot task
        // starts it after firstDelay, and scheduleUpdate then keeps rescheduling itself.
        if (updateInterval > 0L) {
          if (firstDelay <= 0L)
            scheduleUpdate();
          else {
            updateTask = new TimerTask()
            {
              public final void run() {
                scheduleUpdate();
              }
            };
            timer.schedule(updateTask, firstDelay);
          }
        }
      }
      catch (NullPointerException e) {
      } catch (NumberFormatException e) {
      }
    }
    catch (Exception e) {
      // The shared navigator command is rewritten to navigator exit; it is not dispatched here.
      e.printStackTrace();
      navigatorCommand.name = "navigator";
      navigatorCommand.method = "exit";
      Localization.getString("error");
      e.getMessage();
    }
  }

  /**
   * Routes a command by its name: navigator methods go to handleNavigator, except flushimagecache,
   * which clears the resource cache. contentserver methods go to handleContentServer, and other
   * names are ignored. A null command only clears the busy state. Each caught failure ends with
   * returnToNavigator.
   */
  public final void dispatch(CacheNode command) {
    try {
      if (command == null) {
        setBusy(false, null);
        return;
      }

      if (command.name.equals("navigator")) {
        if (command.method.equals("flushimagecache")) {
          if (Resources.instance == null) {
            return;
          }
          Resources.instance.clear();
        } else {
          handleNavigator(command);
        }
      }
      else if (command.name.equals("contentserver")) {
        handleContentServer(command);
      }

    }
    catch (DetailedException e)
    {
      if ((e.info.name == null) || (e.info.name.equals(""))) {
        // Only code 4 gets the current page filled in as the error's name.
        switch (e.info.code)
        {
        case 4:
          e.info.name = currentPage;
        }

      }

      reportError(e.info);
      returnToNavigator();
      return;
    }
    catch (ArgException e) {
      // Argument errors are reported as code 4 against the current page.
      reportError(new ErrorInfo(e.getMessage(), currentPage, 4));
      returnToNavigator();
      return;
    }
    catch (IOException e) {
      e.printStackTrace();
      returnToNavigator();
    }
  }

  /**
   * Clears busy and retargets the shared command to navigator back without dispatching it.
   */
  private void returnToNavigator()
  {
    busy = false;
    navigatorCommand.name = "navigator";
    navigatorCommand.method = "back";
  }

  /**
   * Creates the handler for a known service name on first use and caches it in services, so later
   * lookups return the same object. An unknown name returns null and is not cached.
   */
  private CommandHandler createService(String name) throws Exception {
    CommandHandler service = null;
    if ((service = (CommandHandler)services.get(name)) == null)
    {
      if ("device".equals(name)) {
        service = new SystemCommandHandler();
      }
      else if ("sync".equals(name)) {
        service = new SyncCommandHandler();
      }
      else if ("channelmanager".equals(name)) {
        // ChannelManager2 serves every SurfsyncVersion.
        service = new ChannelManager2();
      } else if ("contactsmanager".equals(name)) {
        service = new ContactsManager();
      }
      else if ("multimedia".equals(name)) {
        service = new MediaPlayer();
      }
      else if ("qatest".equals(name)) {
        service = new ScreenCaptureHandler();
      }
      else if ("apploader".equals(name)) {
        service = new AppLoader();
      }
      else if ("idlescreen".equals(name)) {
        service = new SoftKeyHandler();
      }
      else if ("connector".equals(name)) {
        service = new ConnectorBridge();
      } else {
        return null;
      }

      registerService(name, service);
    }

    return service;
  }

  /**
   * When cancelHeartbeat is set, heartbeat scheduling is also switched off for the rest of this
   * run. With a MIDlet present, platform.open is called; otherwise the controller is destroyed.
   */
  public final void exit(boolean cancelHeartbeat) {
    if (cancelHeartbeat) {
      try {
        Class midletClass = midlet.getClass();
        // push the wake-up alarm ten years ahead
        PushRegistry.registerAlarm(midletClass.getName(), System.currentTimeMillis() + 315360000000L);
      }
      catch (Exception e)
      {
      }

      heartbeatPushEnabled = false;
    }

    if (midlet != null)
      platform.open();
    else
      destroy();
  }

  /**
   * Teardown runs in a fixed order. Pending sync files are copied first, with the display hidden,
   * unless the permission alert is pending. Then the renderer, update task, services, settings and
   * timer are shut down. Clearing instance last lets create build a new controller.
   */
  public final void destroy()
  {
    if ((!permissionsPrompt) && (hasSyncFiles()))
    {
      hideDisplay();
      CacheNode copyCommand = new CacheNode("contentserver", "doupdatecopy", null);
      updater.finishSync(copyCommand);
    }

    if (pageRenderer != null) {
      pageRenderer.shutdown();
    }

    if (updateTask != null) {
      updateTask.cancel();
    }

    Enumeration keys = services.keys();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      CommandHandler service = (CommandHandler)services.get(key);
      service.dispose();
      services.remove(key);
    }

    if (settings != null) {
      settings.close();
      settings.setActive(true);
    }

    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    instance = null;
  }

  /**
   * True only when settings exist and hold a "sync_files" entry.
   */
  private boolean hasSyncFiles()
  {
    boolean result;
    if ((settings == null) || (!settings.exists("sync_files")))
      result = false;
    else {
      result = true;
    }
    return result;
  }

  public final boolean isDisplayShown()
  {
    Displayable current = Display.getDisplay(midlet).getCurrent();
    boolean shown = false;
    if ((current != null) && (current.isShown())) {
      return true;
    }
    return shown;
  }

  public final void hideDisplay() {
    // Also stops startAsync from showing the splash screen later.
    canShowDisplay = false;
    Display.getDisplay(midlet).setCurrent(null);
  }

  /**
   * Reads the delay in milliseconds from the first option; text that is not a number keeps the
   * 60000 ms default.
   */
  private final void scheduleTimer(CacheNode command) {
    long delay = 60000L;
    try
    {
      delay = Long.parseLong((String)command.options[0].objectValue);
    }
    catch (NumberFormatException e) {
    }
    TimerTask task = new TimerTask()
    {
      public final void run()
      {
      }
    };
    timer.schedule(task, delay);
  }

  /**
   * Serves the timer, doupdate, doupdatecopy and showresetalert methods; any other method is
   * ignored.
   */
  private final void handleContentServer(CacheNode command) {
    if (command.method.equals("timer")) {
      scheduleTimer(command);
    }
    else if (command.method.equals("doupdate")) {
      updater.sync(command);
    }
    else if (command.method.equals("doupdatecopy")) {
      updater.finishSync(command);
    }
    else if (command.method.equals("showresetalert")) {
      DialogManager.getInstance().showConfirm(Localization.getString("alert_reset_text"), Localization.getString("alert_title_text"), this, Localization.getString("alert_reset_button"), Localization.getString("alert_exit__button"));

      // On OK the settings path is cleared and the home page loaded. On cancel, or if that load
      // throws IOException, platform.open is called.
      if (DialogManager.getInstance().isOkPressed()) {
        settings.setPath("");
        CacheNode homeCommand = new CacheNode("navigator", "next", new ScriptVariant[] { new ScriptVariant(homePage) });
        try {
          handleNavigator(homeCommand);
          return;
        } catch (IOException e) {
        }
      }
      platform.open();
    }
  }

  /**
   * Handles the navigator methods next, back, refresh, exit and executefocused. back pops option 0
   * entries (default 1) and stops early when history runs out. Example: back "3" with two entries
   * pops both and lands on the oldest.
   */
  private final void handleNavigator(CacheNode command) throws IOException
  {
    if (command.method.equals("next")) {
      ArgValidator.validate(command.options, 1, 3, command);

      loadPage(command);
    } else if ("back".equals(command.method)) {
      ArgValidator.validate(command.options, 0, 1, command);
      String[] entry = null;
      if (history.isEmpty()) {
        return;
      }
      int i = 1;

      if (command.options.length == 1) {
        try {
          i = Integer.parseInt(command.options[0].toString());
        }
        catch (NumberFormatException e)
        {
        }
      }
      for (int j = 0; (j < i) && (history.size() > 0); j++) {
        entry = (String[])history.pop();
      }

      // The target is reloaded with the "b" marker, so loadPage does not push it again. When the
      // target is already the current page, the canvas is just reactivated.
      if ((entry[0] != null) && (!currentPage.equals(entry[0]))) {
        navigatorCommand.method = "next";
        navigatorCommand.options = new ScriptVariant[] { new ScriptVariant(entry[0]), new ScriptVariant(entry[1]), new ScriptVariant("b") };

        dispatch(navigatorCommand);
      } else {
        UiCanvas.getInstance().activate();
      }
    } else if ("refresh".equals(command.method)) {
      // Reloads the current page with no focus path, marked "b" so history is left unchanged.
      CacheNode refreshCommand = new CacheNode("navigator", "next", new ScriptVariant[] { new ScriptVariant(currentPage), null, new ScriptVariant("b") });
      dispatch(refreshCommand);
    } else if ("exit".equals(command.method)) {
      ArgValidator.validate(command.options, 0, 1, command);
      stopMultimedia();

      boolean cancelHeartbeat = false;

      if ((command.options != null) && (command.options.length > 0)) {
        cancelHeartbeat = command.options[0].toBoolean();
      }
      exit(cancelHeartbeat);
    }
    else if ("executefocused".equals(command.method)) {
      // Runs the onClick action of the component returned by getRootComponent, if it has one.
      SkComponent focused = UiCanvas.getInstance().getRootComponent();

      if ((focused != null) && (focused.onClick != null))
        pageRenderer.runAction(focused.onClick.handler, focused.onClick.label, focused);
    }
    else {
      // Unknown navigator methods only clear the command's result.
      command.result = null;
    }
  }

  /**
   * Option 0 is the page path, and option 1 an optional component path to focus. Option 2, when
   * "b", marks a back or refresh load that must not push history. While a previous page is still
   * rendering, the call returns and is dropped.
   */
  private void loadPage(CacheNode command)
    throws IOException
  {
    stopMultimedia();

    if (rendering) {
      System.out.println("WARNING: still rendering previous page");
      return;
    }
    try
    {
      settings.setActive(false);

      String leaving = currentPage;
      boolean pushed = false;
      if ((command.options.length != 3) || (!"b".equals(command.options[2].toString()))) {
        String[] entry = new String[2];
        entry[0] = currentPage;
        try {
          entry[1] = UiCanvas.getInstance().getScreenName();
        }
        catch (NullPointerException e)
        {
        }
        // Leaving a page that already sits at index i above 0 truncates history to i-1 entries
        // before pushing. Example: [A,B,C,D] leaving C matches at index 2, keeps [A], and pushes C
        // to give [A,C].
        for (int i = history.size() - 1; i >= 0; i--)
        {
          String[] previous = (String[])history.elementAt(i);
          if ((entry[0].equals(previous[0])) && (i > 0)) {
            history.setSize(i - 1);
            break;
          }
        }
        // Before the first page currentPage is null, so nothing is pushed.
        if (entry[0] != null) {
          history.push(entry);
          pushed = true;
        }
      }
      currentPage = command.options[0].toString();
      if (Resources.getPath(currentPage).equals("")) {
        currentPage = Resources.normalizePath(currentPage);
      }

      Reader reader = null;
      try {
        rendering = true;
        loadingPage = true;
        reader = settings.openReader(currentPage);

        if (reader == null) {
          // currentPage again names the page still on screen (none before the first page), and the
          // history entry this load pushed, if any, is taken back; the error names the missing page.
          String missing = currentPage;
          currentPage = leaving;
          if (pushed) {
            history.pop();
          }
          rendering = false;
          loadingPage = false;
          reportError(new ErrorInfo("File cannot be opened", missing, 5));
          return;
        }
      } catch (IllegalArgumentException e) {
        // An IllegalArgumentException from openReader ends the load without an error report.
        rendering = false;
        loadingPage = false;
        return;
      } catch (IOException e) {
        // The shared command is set to back but not dispatched.
        navigatorCommand.method = "back";
        e.printStackTrace();
        loadingPage = false;
        rendering = false;
        Localization.getString("error");
        e.getMessage();
        return;
      }
      // The canvas is reset before the source is read; the finally block closes the reader even
      // when readSource throws.
      UiCanvas.getInstance().deactivate();
      UiCanvas.getInstance().initialize();

      byte[] source;
      try {
        source = pageRenderer.readSource(reader, currentPage, true);
      } finally {
        reader.close();
      }

      if (source != null)
      {
        // The old screen is released, the new one built from the source, and the component at
        // option 1, if found, marked focused before the canvas is activated.
        UiCanvas.getInstance().releaseScreen();
        PageLoader.loadPage(source);

        if ((command != null) && (command.options.length > 1) && (command.options[1] != null)) {
          SkmlElement element = UiCanvas.getInstance().findComponentByPath(command.options[1].toString());
          if (element != null) {
            element.setAttribute("focused", ScriptVariant.TRUE_VALUE);
          }

        }

        UiCanvas.getInstance().activate();
        // rendering is cleared before the onload script runs, so a navigation it triggers is
        // not rejected by the guard above.
        rendering = false;
        setBusy(false, null);
        handleNavigation(UiCanvas.getInstance().screen.onLoad);
        loadingPage = false;
      }
      else
      {
        // A page with no readable source falls back to the home page. Both flags are cleared first
        // so the nested dispatch is not rejected as still rendering.
        navigatorCommand.method = "next";
        navigatorCommand.options = new ScriptVariant[] { new ScriptVariant(homePage) };

        loadingPage = false;
        rendering = false;
        dispatch(navigatorCommand);
      }

    }
    finally
    {
      // Every exit path, thrown exceptions included, leaves rendering and loadingPage false, so
      // later navigation and keys are never blocked for good.
      rendering = false;
      loadingPage = false;
    }
  }

  /**
   * Disposes the multimedia service if it was ever created, leaving it cached, and resets the
   * renderer. Runs before every page load and on exit.
   */
  private final void stopMultimedia() {
    CommandHandler multimedia = null;
    if ((multimedia = (CommandHandler)services.get("multimedia")) != null) {
      multimedia.dispose();
    }
    pageRenderer.reset();
  }

  /**
   * The "multimedia" entry is always a MediaPlayer, since createService builds it that way.
   */
  public static void resumeMultimedia(boolean resume) {
    MediaPlayer player = null;
    if ((player = (MediaPlayer)services.get("multimedia")) != null)
      player.pauseOrResume(resume);
  }

  /**
   * Null-safe: a screen without an onload action does nothing.
   */
  private void handleNavigation(NamedCommand command) {
    if (command != null)
      pageRenderer.runAction(command.handler, command.label, command.listener);
  }

  public final void showMain()
  {
    // Does nothing while Main.enabled is false.
    if (!Main.enabled) {
      return;
    }
    Display display = Display.getDisplay(midlet);
    display.setCurrent(UiCanvas.getInstance());
  }

  /**
   * The message is kept only while busy. Clearing busy after the navigator is ready also sets bits
   * 1 to 3 (the value 14) in the canvas's dirtyFlags.
   */
  public final void setBusy(boolean busyState, String message) {
    if (busyState) {
      busy = true;
      errorMessage = message;
    } else {
      busy = false;
      errorMessage = null;
      if (navigatorReady)
        UiCanvas.getInstance().dirtyFlags |= 14;
    }
  }

  public final void onEvent(SkComponent component, byte event, Object data) {
    // Events 118 and 124 carry a NamedCommand whose action is run, and 123 carries an ErrorInfo.
    // On 119 the screen's resize handler runs only when both its script text and handler exist,
    // and failures are swallowed. Other event codes are ignored.
    switch (event) {
    case 118:
    case 124:
    {
      MediaNode handler = ((NamedCommand)data).handler;
      pageRenderer.runAction(handler, ((NamedCommand)data).label, ((NamedCommand)data).listener);
      return;
    }
    case 123:
      reportError((ErrorInfo)data);
      break;
    case 119:
      try
      {
        String resizeScript = UiCanvas.getInstance().screen.onResizeScript;
        MediaNode resizeHandler = UiCanvas.getInstance().screen.onResize;

        if ((!resizeScript.equals("")) && (resizeHandler != null)) {
          pageRenderer.runAction(resizeHandler, resizeScript);
        }
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * A page script that defines errorCallback receives the message, name and code. Otherwise, with
   * UpdateOnError set, any code except 2 raises the update alert.
   */
  public final void reportError(ErrorInfo error) {
    if (!reportingError) {
      return;
    }
    if (pageRenderer.hasFunction("errorCallback"))
    {
      ScriptVariant[] args = new ScriptVariant[3];
      args[0] = new ScriptVariant(error.message);
      args[1] = new ScriptVariant(error.name);
      args[2] = new ScriptVariant(error.code);
      reportingError = false;
      pageRenderer.callFunction("errorCallback", args);
      reportingError = true;
      return;
    }
    if ((updateOnError) && (error.code != 2))
      try {
        showUpdateAlert();
      }
      catch (IOException e) {
      }
  }

  public final boolean onProgress(int first, int second, int third, int fourth)
  {
    // Routes the four progress values to the script function named by focusTarget.
    return fireEventTo(first, second, third, fourth, focusTarget);
  }

  /**
   * Calls the named function with the four values when it is defined. The result is true whenever
   * a name is given, even when no such function exists, and false only for null.
   */
  public final boolean fireEventTo(int first, int second, int third, int fourth, String script)
  {
    boolean handled = false;

    if (script != null)
    {
      if (pageRenderer.hasFunction(script))
      {
        ScriptVariant[] args = new ScriptVariant[4];
        args[0] = new ScriptVariant(first);
        args[1] = new ScriptVariant(second);
        args[2] = new ScriptVariant(third);
        args[3] = new ScriptVariant(fourth);
        pageRenderer.callFunction(script, args);
      }

      handled = true;
    }
    return handled;
  }

  private static synchronized void registerService(String name, CommandHandler service) {
    // A null name or handler is ignored.
    if ((service == null) || (name == null))
      return;
    services.put(name, service);
  }

  public static synchronized void unregisterService(String name) {
    services.remove(name);
  }

  /**
   * Scans only push connections that have input waiting, which listConnections(true) returns. The
   * first "sms" connection found, in any case, is opened, one message is handled, and true is
   * returned. Any failure while opening or receiving returns false; the finally block closes a
   * connection left open.
   */
  private boolean hasSmsConnection() {
    MessageConnection connection = null;
    String[] connections = null;

    if (((connections = PushRegistry.listConnections(true)) != null) && (connections.length != 0))
    {
      for (int i = 0; i < connections.length; i++) {
        if (connections[i].toLowerCase().startsWith("sms")) {
          try
          {
            connection = null;
            try {
              connection = (MessageConnection)Connector.open(connections[i]);
            } catch (Exception e) {
            }
            receiveSms(connection);
            connection.close();
            connection = null;
            return true;
          } catch (Exception e) {
            return false;
          }
          finally {
            try {
              if (connection != null) {
                connection.close();
                connection = null;
              }
            } catch (Exception e) {
            }
          }
        }
      }
      return false;
    }return false;
  }

  /**
   * receive blocks until a message arrives. Only text messages are acted on: the sanitized payload
   * runs as a NamedCommand labelled with the localized incoming_SMS text.
   */
  private void receiveSms(MessageConnection connection) throws IOException
  {
    Message message = connection.receive();
    if ((message instanceof TextMessage))
    {
      MediaNode payload = ArgValidator.sanitize(((TextMessage)message).getPayloadText());
      NamedCommand smsCommand = new NamedCommand(Localization.getString("incoming_SMS"), 8, 1, payload, ((TextMessage)message).getPayloadText(), null);

      handleNavigation(smsCommand);
    }
  }

  /**
   * Gives the milliseconds from now until last_updated plus updateInterval, negative when overdue.
   * Example: last 1000000, interval 3600000 and now 2000000 give 2600000. A missing value reads as
   * "", which fails parsing, so the delay becomes 5000 ms.
   */
  private long timeUntilUpdate() {
    String lastUpdated = null;
    long delay = 0L;

    if ((lastUpdated = getProperty("last_updated")) != null) {
      try {
        delay = Long.parseLong(lastUpdated);
        delay += updateInterval;
      } catch (NumberFormatException e) {
        return 5000L;
      }
    }
    delay -= System.currentTimeMillis();
    return delay;
  }

  public final boolean scheduleUpdate()
  {
    // Storing now as last_updated first makes the next delay come out at about one updateInterval.
    writeStore("last_updated", Long.toString(System.currentTimeMillis()).getBytes());
    long delay = timeUntilUpdate();
    long nextUpdate = System.currentTimeMillis() + delay;

    updateTask = new TimerTask()
    {
      public final void run()
      {
        scheduleUpdate();
      }
    };
    try
    {
      // A negative delay makes schedule throw, and then the method returns false without syncing.
      timer.schedule(updateTask, delay);
    } catch (IllegalArgumentException e) {
      return false;
    }

    if (heartbeatPushEnabled)
    {
      try
      {
        Class midletClass = midlet.getClass();
        PushRegistry.registerAlarm(midletClass.getName(), nextUpdate);

        // The stored alarm time is what startup compares with the clock to detect a heartbeat
        // launch.
        writeStore("push_alarm_time", Long.toString(nextUpdate).getBytes());
      }
      catch (Exception e)
      {
      }

    }

    boolean allowed = true;

    // Roaming blocks the sync only when UpdateWhileRoaming is false; an update already in progress
    // also skips this one, though the method still returns true.
    if ((!updateWhileRoaming) && 
      (SystemCommandHandler.isRoaming())) {
      allowed = false;
    }
    if ((allowed) && (!SyncManager.isSyncing()))
    {
      updater.startSync(updateCommand);
    }
    return true;
  }

  public final String getServerUrl() {
    // A missing part contributes an empty string, since getProperty never returns null.
    return getProperty("SKServer") + getProperty("SKServlet");
  }

  public final String getSurfSyncSegment() {
    return getProperty("SurfSyncSegment");
  }

  /**
   * "log" and "skbufstat" map to the services built in startup. Other names go through
   * createService, and any Throwable gives null.
   */
  public final CommandHandler lookupService(String name) {
    CommandHandler service = null;
    try {
      service = null;
      if ("log".equals(name))
        service = logService;
      else if ("skbufstat".equals(name))
        service = skBufStats;
      else
        service = createService(name);
    }
    catch (Throwable e)
    {
    }
    return service;
  }

  private void showUpdateAlert() throws IOException {
    String title = null;

    title = Localization.getString("alert_title_text");

    ScriptVariant[] logArgs = { new ScriptVariant(65280), new ScriptVariant("critical error, attempting sync") };

    CacheNode logCommand = new CacheNode("log", "write", logArgs);
    // The error is written to the log service before the user is asked.
    logService.handleCommand(logCommand, this);

    // With UiCanvas.pressed set, declining navigates back one page; otherwise declining calls
    // platform.open.
    if (UiCanvas.pressed) {
      String text = Localization.getString("alert_update_text");
      DialogManager.getInstance().showConfirm(text, title, this, Localization.getString("alert_update_button"), Localization.getString("alert_back_button"));

      if (DialogManager.getInstance().isOkPressed())
        runSync();
      else
        handleNavigator(new CacheNode("navigator", "back", new ScriptVariant[0]));
    }
    else {
      String text = Localization.getString("alert_update_text");
      DialogManager.getInstance().showConfirm(text, title, this, Localization.getString("alert_update_button"), Localization.getString("alert_exit__button"));

      if (DialogManager.getInstance().isOkPressed()) {
        runSync();
      } else {
        platform.open();
      }
    }
  }
  private void runSync() {
    ProgressScreen progressScreen = new ProgressScreen(this);

    String serviceName = "sync";
    // The lookup only makes sure the "sync" handler exists and is cached before the sync starts.
    lookupService(serviceName);

    CacheNode syncCommand = new CacheNode(serviceName, "dosync", new ScriptVariant[0]);
    syncCommand.listener = progressScreen;

    // prev holds navigator next to the home page, and next holds contentserver showresetalert,
    // which handleContentServer serves with a reset prompt.
    syncCommand.prev = new CacheNode("navigator", "next", new ScriptVariant[] { new ScriptVariant(homePage) });

    syncCommand.next = new CacheNode("contentserver", "showresetalert", new ScriptVariant[0]);

    updater.startSync(syncCommand);
    progressScreen.show();
  }

  /**
   * Texts come from the PermissionsPrompt and PermissionsTitle descriptor entries, with localized
   * fallbacks.
   */
  private void showPermissionsAlert() {
    String prompt = null;
    if ((prompt = this.midlet.getAppProperty("PermissionsPrompt")) == null) {
      prompt = Localization.getString("permissions_text");
    }
    String title = null;
    if ((title = this.midlet.getAppProperty("PermissionsTitle")) == null) {
      title = Localization.getString("permissions_title");
    }
    Alert alert = new Alert(title, prompt, null, AlertType.ERROR);
    // -2 is Alert.FOREVER, so the alert stays until dismissed, and dismissing it calls
    // platform.open.
    alert.setTimeout(-2);
    alert.addCommand(Alert.DISMISS_COMMAND);
    alert.setCommandListener(new CommandListener()
    {
      public final void commandAction(Command command, Displayable displayable)
      {
        if (Alert.DISMISS_COMMAND.equals(command))
          platform.open();
      }
    });
    Display display = Display.getDisplay(midlet);
    display.setCurrent(alert);
  }

  public final byte[] readStore(String key) {
    byte[] data = null;
    data = settings.readBytes(key);
    return data;
  }

  public final void writeStore(String key, byte[] data) {
    settings.write(key, data);
  }

  /**
   * When ImeiPropertyName names a system property that is set, only its digits are kept: "35-1234
   * 56" becomes "35123456". If that property is unset the result is "". Without ImeiPropertyName
   * the descriptor's imei entry is used, or "".
   */
  private String getImei(String propertyName) {
    StringBuffer digits = new StringBuffer();
    String systemPropertyName = null;
    String value = null;
    if ((systemPropertyName = midlet.getAppProperty(propertyName)) != null) {
      if ((value = System.getProperty(systemPropertyName)) != null) {
        // keep only the digits of the system property
        for (int i = 0; i < value.length(); i++) {
          char c = value.charAt(i);
          if ((c >= '0') && (c <= '9')) {
            digits.append(c);
          }
        }
        return digits.toString();
      }
    }
    else {
      value = midlet.getAppProperty("imei");
    }
    if (value != null) {
      return value;
    }
    return "";
  }

  /**
   * Checks the stored settings first, then the application descriptor, and gives "" last, so it
   * never returns null. Stored bytes are decoded with the platform default encoding.
   */
  public final String getProperty(String key) {
    try {
      byte[] data = settings.readBytes(key);
      return new String(data);
    } catch (Exception e) {
      String value = midlet.getAppProperty(key);
      if (value == null) {
        value = "";
      }
      return value;
    }
  }

  public final void startAsync() {
    // The permissions alert stays shown: the splash does not cover it.
    if (canShowDisplay && !permissionsPrompt) {
      Display.getDisplay(midlet).setCurrent(splashScreen);
    }
    // The first run calls initialize and then startup, skipping startup while the permission alert
    // is pending; any failure calls platform.open. Once started, a later call resumes media and
    // shows the main canvas.
    new Thread() {
      public final void run() {
        if (!started) {
          try {
            initialize();

            if (!permissionsPrompt)
              startup();
          }
          catch (Exception e) {
            e.printStackTrace();
            platform.open();
          }
        }
        else {
          AppController.resumeMultimedia(true);
          showMain();
        }
      }
    }
    .start();
  }

  public final void setFullscreen(boolean fullscreen) {
    fullscreenMode = fullscreen;
    UiCanvas.getInstance().setFullScreen(fullscreen);
  }

  /**
   * Clears history and the rendering flag, then loads idleReturnXml, or baseUrl when none is set,
   * as a fresh navigation.
   */
  public final void resetNavigation() {
    synchronized (lock) {
      String page = baseUrl;
      if (idleReturnXml != null) {
        page = idleReturnXml;
      }
      history.removeAllElements();
      rendering = false;
      navigatorCommand = new CacheNode("navigator", "next", new ScriptVariant[] { new ScriptVariant(page) });

      dispatch(navigatorCommand);
    }
  }
}
