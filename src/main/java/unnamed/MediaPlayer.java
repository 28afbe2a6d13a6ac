/*
 * Plays audio and video for script commands through the MMAPI player and reports progress to a
 * named script callback. handleCommand dispatches on the command name; play and playvideo parse
 * their options on a new thread, then createPlayer finds the media (network URL, application
 * directory, file URL, or a bundled resource via openPlayer), configurePlayer realizes, loops,
 * sets up video and volume and starts it, and startTimer sends a position event each second.
 * playerUpdate turns player events into numbered callback events, and release tears down player,
 * timer, stream and connection and unregisters the "multimedia" service. The stream, file
 * connection, cancellation and video flags are static, so every instance shares them; dispose sets
 * cancellation so a load still in progress aborts, and the next handleCommand clears it.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

// Referenced classes of package unnamed:
//            CommandHandler, CacheNode, AppController, ArgValidator, 
//            Localization, ScriptVariant, DetailedException, ErrorInfo, 
//            UiCanvas, VideoElement, Resources

public class MediaPlayer
    implements CommandHandler, PlayerListener
{

    /**
     * The current platform player; null when nothing plays, set by the play threads and cleared by
     * release.
     */
    private Player player;
    /**
     * Set by pauseOrResume; a resume acts only while this is true, so a player that was never
     * paused is not restarted.
     */
    public boolean paused;
    /**
     * Guards the "started" event so callback event 1 and clearing the busy indicator happen once
     * per playback, not again after every resume.
     */
    private boolean started;
    private VideoControl videoControl;
    public boolean fullScreen;
    private boolean visible;
    /**
     * Degrees read by configurePlayer to choose a display mode; any value but 90, 180 or 270 is
     * reset to 0 there.
     */
    public int rotation;
    private int width;
    private int height;
    private int displayX;
    private int displayY;
    /**
     * Static and shared by all instances; set by playvideo, read by createPlayer to accept a video
     * type and by configurePlayer to set up the video control, and cleared only by dispose.
     */
    private static boolean videoPlayback = false;
    private int volume;
    /**
     * Static handles of the stream opened by openPlayer; release closes and nulls them.
     */
    private static FileConnection fileConnection = null;
    private static InputStream inputStream = null;
    /**
     * Static; set by dispose and cleared at each handleCommand, so configurePlayer aborts a
     * playback that was stopped while its thread was still loading.
     */
    private static boolean cancelled = false;
    private AppController context;
    private CacheNode request;
    /**
     * Ends of media left before release; zero or below means endless looping, which playerUpdate
     * never counts down.
     */
    private int loopCount;
    private java.util.Timer timer;
    /**
     * Script function that receives events; while null, sendEvent does nothing.
     */
    private String callbackName;
    /**
     * Last position the timer reported, so a tick with no change sends nothing.
     */
    private long mediaTime;
    /**
     * When true, openPlayer reads through a file connection even if Resources.useFileSystem is
     * false.
     */
    private boolean streamed;
    /**
     * Page element whose width and height playvideo fills from the video display size unless they
     * are fixed.
     */
    public VideoElement response;

    public MediaPlayer()
    {
        started = false;
        visible = true;
        rotation = 0;
        volume = 100;
        callbackName = null;
        streamed = false;
        response = null;
    }

    /**
     * Maps player events to callback events: "started" gives 1, buffering start and stop give 4
     * and 5, "error" gives 6 with the event data as message, and the last "endOfMedia" ends
     * playback. With loops 3 the count goes 3, 2, 1, 0, so only the third end releases the player.
     * "closed" releases without sending an event of its own.
     */
    public void playerUpdate(Player source, String event, Object eventData)
    {
        if(event.equals("endOfMedia"))
        {
            // Endless looping (count -1) ignores each end, so playback simply continues.
            if(loopCount <= 0)
                return;
            if(loopCount > 0)
                loopCount--;
            if(loopCount == 0)
            {
                // With a video control set, release sends the end event itself.
                if(player != null && videoControl == null)
                {
                    sendEvent(7, "0", player.getMediaTime(), player.getDuration());
                }
                release();
                started = false;
            }
        } else
        if(event.equals("started"))
        {
            if(!started)
            {
                sendEvent(1, "0", 0L, 0L);
                context.setBusy(false, null);
                started = true;
            }
        } else
        if(event.equals("closed"))
        {
            release();
            started = false;
        } else
        if(event.equals("bufferingStarted"))
            sendEvent(4, "0", 0L, 0L);
        else
        if(event.equals("bufferingStopped"))
            sendEvent(5, "0", 0L, 0L);
        else
        if(event.equals("error"))
        {
            sendEvent(6, eventData.toString(), 0L, 0L);
            started = false;
        }
    }

    /**
     * Acts only in the matching state: resume needs 300 (Player.PREFETCHED, where stop leaves a
     * started player) plus the paused flag, and pause needs 400 (Player.STARTED); in other states
     * nothing changes.
     */
    public final void pauseOrResume(boolean resume)
    {
        if(player == null)
            return;
        try
        {
            int state = player.getState();
            if(resume && state == 300 && paused)
            {
                paused = false;
                // A failed prefetch is ignored; if the player really cannot run, start throws its
                // own MediaException, caught below.
                try
                {
                    player.prefetch();
                }
                catch(Exception ignored) { }
                player.start();
            } else
            if(!resume && state == 400)
            {
                paused = true;
                player.stop();
            }
        }
        catch(MediaException ignored) { }
    }

    /**
     * Runs a script call such as name(0,"0",2500,30000) for position 2,500,000 and duration
     * 30,000,000 microseconds, since dividing by 1000 turns MMAPI microseconds into milliseconds.
     * The message is escaped so a quote or line break in it cannot end the string literal.
     */
    private void sendEvent(int eventType, String message, long position, long duration)
    {
        if(callbackName != null)
            context.pageRenderer.runScript(callbackName + "(" + eventType + ",\"" + escapeStringLiteral(message) + "\"," + (int)(position / 1000L) + "," + (int)(duration / 1000L) + ");");
    }

    private static String escapeStringLiteral(String text)
    {
        text = String.valueOf(text);
        // The extra 16 leaves room for a few escapes before the buffer has to grow.
        StringBuffer escaped = new StringBuffer(text.length() + 16);
        for(int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch(c)
            {
            case '\\':
                escaped.append("\\\\");
                break;
            case '"':
                escaped.append("\\\"");
                break;
            case '\'':
                escaped.append("\\'");
                break;
            case '\n':
                escaped.append("\\n");
                break;
            case '\r':
                escaped.append("\\r");
                break;
            case '\t':
                escaped.append("\\t");
                break;
            default:
                if(c < 0x20 || c == '\u2028' || c == '\u2029')
                {
                    String hex = Integer.toHexString(c);
                    escaped.append("\\u");
                    for(int j = hex.length(); j < 4; j++)
                        escaped.append('0');
                    escaped.append(hex);
                } else
                {
                    escaped.append(c);
                }
                break;
            }
        }
        return escaped.toString();
    }

    /**
     * Stores the controller and command first so events, busy state and the timer task refer to
     * the latest call. play and playvideo return at once and load on a new thread; every other
     * command acts on the current player synchronously, and an unknown method gets a null result.
     */
    public final void handleCommand(final CacheNode command, final AppController appController)
    {
        context = appController;
        request = command;
        cancelled = false;
        if(command.method.equals("play"))
        {
            // play takes 2 to 5 options: url, loops, mime type, callback name and streamed flag.
            ArgValidator.validate(command.options, 2, 5, command);
            // One playback at a time: the previous one is torn down before the new thread starts.
            if(player != null)
            {
                release();
            }
            (new Thread() {

                // Copied at construction, so the thread keeps its own command even after a later
                // command replaces the request field.
                private final CacheNode request;
                private final MediaPlayer mediaPlayer;

                public final void run()
                {
                    try
                    {
                        int argCount = request.options.length;
                        String url = request.options[0].toString();
                        String mimeType = null;
                        int loops = 1;
                        // Cleared first, so a callback or streamed flag from an earlier call is
                        // not kept when this call passes fewer options.
                        MediaPlayer.setCallbackName(mediaPlayer, (String)null);
                        MediaPlayer.setStreamed(mediaPlayer, false);
                        if(argCount > 1)
                        {
                            try
                            {
                                // Loops below 1 become -1, endless; a value that fails to parse
                                // keeps 1.
                                loops = request.options[1].toInt();
                                if(loops < 1)
                                    loops = -1;
                            }
                            catch(NumberFormatException ignored) { }
                            if(argCount > 2)
                            {
                                mimeType = request.options[2].toString();
                                if(argCount > 3)
                                    MediaPlayer.setCallbackName(mediaPlayer, request.options[3].toString());
                                if(argCount > 4)
                                    MediaPlayer.setStreamed(mediaPlayer, request.options[4].toBoolean());
                            }
                        }
                        // The indicator stays until configurePlayer clears it just before start,
                        // or a failure path clears it.
                        context.setBusy(true, Localization.getString("loading_audio"));
                        try
                        {
                            // createPlayer returns null for a video type under play; an
                            // OutOfMemoryError while reading a large file becomes error event 6.
                            MediaPlayer.setPlayer(mediaPlayer, MediaPlayer.createPlayer(mediaPlayer, url, mimeType, mediaPlayer));
                        }
                        catch(OutOfMemoryError outOfMemoryError)
                        {
                            MediaPlayer.release(mediaPlayer);
                            MediaPlayer.sendEvent(mediaPlayer, 6, "File " + url + " is too big. There is not enough free memory to play this file.", 0L, 0L);
                        }
                        // A null player (video under play, or a memory failure) ends this call
                        // after clearing the busy indicator.
                        if(MediaPlayer.getPlayer(mediaPlayer) == null)
                        {
                            context.setBusy(false, null);
                            return;
                        }
                        // The player field is already set here, which configurePlayer relies on
                        // when it looks up the volume control.
                        MediaPlayer.setPlayer(mediaPlayer, MediaPlayer.configurePlayer(mediaPlayer, MediaPlayer.getPlayer(mediaPlayer), loops));
                        MediaPlayer.startTimer(mediaPlayer);
                        return;
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        MediaPlayer.release(mediaPlayer);
                        MediaPlayer.sendEvent(mediaPlayer, 6, e.getMessage(), 0L, 0L);
                    }
                }

            
            {
                mediaPlayer = MediaPlayer.this;
                request = command;
            }
            }).start();
        } else
        if(command.method.equals("playvideo"))
        {
            // playvideo takes exactly 11 options: url, x, y, width, height, loops, mime type,
            // volume, callback, rotation and visible.
            ArgValidator.validate(command.options, 11, 11, command);
            if(player != null)
                release();
            (new Thread() {

                private final CacheNode request;
                private final MediaPlayer mediaPlayer;

                public final void run()
                {
                    String url = request.options[0].toString();
                    int loops = 1;
                    // playvideo has no streamed option, so one from an earlier play is not kept.
                    MediaPlayer.setStreamed(mediaPlayer, false);
                    // An option that fails to parse leaves its field as the previous call or the
                    // constructor left it.
                    try
                    {
                        MediaPlayer.setDisplayX(mediaPlayer, request.options[1].toInt());
                    }
                    catch(NumberFormatException ignored) { }
                    try
                    {
                        MediaPlayer.setDisplayY(mediaPlayer, request.options[2].toInt());
                    }
                    catch(NumberFormatException ignored) { }
                    try
                    {
                        MediaPlayer.setDisplayWidth(mediaPlayer, request.options[3].toInt());
                    }
                    catch(NumberFormatException ignored) { }
                    try
                    {
                        MediaPlayer.setDisplayHeight(mediaPlayer, request.options[4].toInt());
                    }
                    catch(NumberFormatException ignored) { }
                    try
                    {
                        // Unlike play, a negative count means play once and only 0 means endless.
                        loops = request.options[5].toInt();
                        if(loops < 0)
                            loops = 1;
                        if(loops == 0)
                            loops = -1;
                    }
                    catch(NumberFormatException ignored) { }
                    String mimeType = request.options[6].toString();
                    try
                    {
                        // Stored as given and applied to the volume control by configurePlayer.
                        MediaPlayer.setVolume(mediaPlayer, request.options[7].toInt());
                    }
                    catch(NumberFormatException ignored) { }
                    MediaPlayer.setCallbackName(mediaPlayer, request.options[8].toString());
                    try
                    {
                        MediaPlayer.setRotation(mediaPlayer, request.options[9].toInt());
                    }
                    catch(NumberFormatException ignored) { }
                    MediaPlayer.setVisible(mediaPlayer, request.options[10].toBoolean());
                    try
                    {
                        context.setBusy(true, "Loading video");
                        // Set before createPlayer so a video mime type is accepted and
                        // configurePlayer sets up the video control.
                        MediaPlayer.setVideoPlayback(true);
                        MediaPlayer.setPlayer(mediaPlayer, MediaPlayer.createPlayer(mediaPlayer, url, mimeType, mediaPlayer));
                        MediaPlayer.setPlayer(mediaPlayer, MediaPlayer.configurePlayer(mediaPlayer, MediaPlayer.getPlayer(mediaPlayer), loops));
                        MediaPlayer.setPaused(mediaPlayer, false);
                        MediaPlayer.startTimer(mediaPlayer);
                    }
                    catch(MediaException e)
                    {
                        MediaPlayer.release(mediaPlayer);
                        MediaPlayer.sendEvent(mediaPlayer, 6, e.getMessage(), 0L, 0L);
                    }
                    // Runs after a failure too; release has then cleared the video control, so
                    // both sizes read 0.
                    if(MediaPlayer.getResponse(mediaPlayer) != null)
                    {
                        if(!MediaPlayer.getResponse(mediaPlayer).heightFixed)
                            MediaPlayer.getResponse(mediaPlayer).setHeight(new ScriptVariant(getDisplayHeight()));
                        if(!MediaPlayer.getResponse(mediaPlayer).widthFixed)
                            MediaPlayer.getResponse(mediaPlayer).setWidth(new ScriptVariant(getDisplayWidth()));
                    }
                }

            
            {
                mediaPlayer = MediaPlayer.this;
                request = command;
            }
            }).start();
        } else
        if(command.method.equals("fullscreen"))
        {
            // Toggles full screen on the live video; without one nothing happens.
            ArgValidator.validate(command.options, 0, 0, command);
            toggleFullScreen();
        } else
        if(command.method.equals("setvolume"))
        {
            ArgValidator.validate(command.options, 1, 1, command);
            if(player == null || command.options.length < 1)
                return;
            VolumeControl volumeControl;
            if((volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl")) != null)
            {
                // Clamped to 0..100, e.g. 150 gives 100 and -5 gives 0; stored only when a volume
                // control exists.
                volume = command.options[0].toInt();
                if(volume > 100)
                    volume = 100;
                else
                if(volume < 0)
                    volume = 0;
                volumeControl.setLevel(volume);
            }
        } else
        if(command.method.equals("getvolume"))
        {
            ArgValidator.validate(command.options, 0, 0, command);
            // Without a player the last stored volume is answered; with a player that has no
            // volume control the result stays unset.
            if(player == null)
            {
                command.result = new ScriptVariant(volume);
                return;
            }
            VolumeControl volumeControl;
            if((volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl")) != null)
                command.result = new ScriptVariant(volumeControl.getLevel());
        } else
        if(command.method.equals("pause"))
        {
            ArgValidator.validate(command.options, 0, 0, command);
            if(player == null)
                return;
            try
            {
                pauseOrResume(false);
            }
            catch(Exception e)
            {
                return;
            }
        } else
        if(command.method.equals("resume"))
        {
            ArgValidator.validate(command.options, 0, 0, command);
            if(player == null)
            {
                return;
            } else
            {
                pauseOrResume(true);
                return;
            }
        } else
        if(command.method.equals("stop"))
        {
            ArgValidator.validate(command.options, 0, 0, command);
            if(player == null)
            {
                return;
            } else
            {
                try
                {
                    // dispose also sets cancelled, so a play thread still inside configurePlayer
                    // throws instead of starting.
                    player.stop();
                }
                catch(Exception ignored) { }
                dispose();
                return;
            }
        } else
        if(command.method.equals("getduration"))
        {
            ArgValidator.validate(command.options, 0, 0, command);
            // Duration in milliseconds only while started (state 400); otherwise -1, paused
            // included.
            if(player == null || player.getState() != 400)
                command.result = new ScriptVariant(-1);
            else
                command.result = new ScriptVariant((int)(player.getDuration() / 1000L));
        } else
        if(command.method.equals("setposition"))
        {
            ArgValidator.validate(command.options, 1, 1, command);
            if(player == null || command.options.length < 1)
                return;
            // Seeks only with a known duration and a started player, otherwise doing nothing. The
            // option in milliseconds is multiplied by 1000 into microseconds: with duration
            // 30,000,000, option 45000 gives 45,000,000, which is beyond it, so event 6 is sent,
            // the player is stopped and a DetailedException reaches the script.
            if(player.getDuration() >= 0L && player.getState() == 400)
            {
                try
                {
                    if(player.getDuration() < command.options[0].toInt() * 1000L)
                        throw new MediaException("The new position is bigger than the duration. Device duration: " + player.getDuration() + " set duration: " + command.options[0].toInt() * 1000L);
                    player.setMediaTime(command.options[0].toInt() * 1000L);
                }
                catch(MediaException e)
                {
                    sendEvent(6, e.getMessage(), 0L, 0L);
                    if(player != null)
                        try
                        {
                            player.stop();
                        }
                        catch(MediaException stopException)
                        {
                            stopException.printStackTrace();
                        }
                    throw new DetailedException(new ErrorInfo("Error during setposition: " + e.getMessage(), "", 3));
                }
                return;
            }
        } else
        {
            command.result = null;
            return;
        }
    }

    /**
     * Schedules a task that runs at once and then every 1000 ms, on one timer reused until release
     * cancels it. A tick sends event 0 whenever the position changed, raising a known duration
     * that is below the position up to it: position 9,500,000 with duration 9,000,000 reports 9500
     * for both.
     */
    private void startTimer()
    {
        if(timer == null)
            timer = new java.util.Timer();
        TimerTask task = new TimerTask() {

            private final MediaPlayer mediaPlayer;
            // The command that started this playback; a later command replaces request.
            private final CacheNode playback;

            public final void run()
            {
                long position;
                // A tick that runs while release nulls the player has nothing left to report.
                Player current = MediaPlayer.getPlayer(mediaPlayer);
                if(current == null)
                    return;
                if((position = current.getMediaTime()) != MediaPlayer.getLastMediaTime(mediaPlayer))
                {
                    long duration;
                    if((duration = current.getDuration()) != -1L && duration < position)
                        duration = position;
                    MediaPlayer.sendEvent(mediaPlayer, 0, "0", position, duration);
                    MediaPlayer.setMediaTime(mediaPlayer, position);
                }
                // keep the backlight on while a video plays
                if(playback.method.equals("playvideo"))
                    DeviceControl.setLights(0, 100);
            }

            
            {
                mediaPlayer = MediaPlayer.this;
                playback = MediaPlayer.getRequest(mediaPlayer);
            }
        }
;
        timer.schedule(task, 0L, 1000L);
    }

    /**
     * Full stop: besides release it sets cancelled so a loading thread aborts, and clears the
     * video flag and paused state, which release leaves as they are.
     */
    public final void dispose()
    {
        release();
        cancelled = true;
        videoPlayback = false;
        paused = false;
    }

    /**
     * Throws when dispose ran after the command began or when no player was made. Realize and
     * prefetch come before loops and controls, and start comes last. Loops of 0 or less give
     * setLoopCount(-1), endless, while loopCount keeps the given value for playerUpdate.
     */
    private final Player configurePlayer(Player newPlayer, int loops)
        throws MediaException
    {
        if(cancelled)
            throw new MediaException("Playback cancelled");
        if(newPlayer == null)
            throw new MediaException("Could not create player");
        newPlayer.realize();
        newPlayer.prefetch();
        if(loops > 0)
            newPlayer.setLoopCount(loops);
        else
            newPlayer.setLoopCount(-1);
        loopCount = loops;
        if(videoPlayback)
        {
            // Video setup only when the player has a video control; otherwise it goes straight to
            // volume.
            videoControl = (VideoControl)((Controllable)newPlayer).getControl("VideoControl");
            if(videoControl != null)
            {
                try
                {
                    // display mode carries the rotation for the device
                    switch(rotation)
                    {
                    case 90:
                        videoControl.initDisplayMode(81, UiCanvas.getInstance());
                        break;

                    case 180: 
                        videoControl.initDisplayMode(49, UiCanvas.getInstance());
                        break;

                    case 270: 
                        videoControl.initDisplayMode(97, UiCanvas.getInstance());
                        break;

                    default:
                        rotation = 0;
                        videoControl.initDisplayMode(1, UiCanvas.getInstance());
                        break;
                    }
                }
                catch(IllegalArgumentException e)
                {
                    rotation = 0;
                    videoControl.initDisplayMode(1, UiCanvas.getInstance());
                }
                // A negative coordinate puts the video at the top-left corner.
                if(displayX >= 0 && displayY >= 0)
                    videoControl.setDisplayLocation(displayX, displayY);
                else
                    videoControl.setDisplayLocation(0, 0);
                // A non-positive dimension takes the source's own: width 120 and height 0 give 120
                // by the source height.
                if(width > 0 && height > 0)
                    videoControl.setDisplaySize(width, height);
                else
                if(width > 0)
                    videoControl.setDisplaySize(width, videoControl.getSourceHeight());
                else
                if(height > 0)
                    videoControl.setDisplaySize(videoControl.getSourceWidth(), height);
                else
                    videoControl.setDisplaySize(videoControl.getSourceWidth(), videoControl.getSourceHeight());
                videoControl.setVisible(visible);
            }
        }
        VolumeControl volumeControl;
        // Looked up on the player field, which both callers set to newPlayer beforehand; applies
        // the stored volume and unmutes.
        if((volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl")) != null)
        {
            volumeControl.setLevel(volume);
            volumeControl.setMute(false);
        }
        // The busy indicator is gone before playback begins.
        context.setBusy(false, null);
        newPlayer.start();
        return newPlayer;
    }

    /**
     * Chooses the source from the URL: http, https and rtsp go straight to Manager, paths
     * beginning CA/ or CH/ open under the application directory, and anything else must use the
     * file scheme. Any failure is rethrown as a MediaException with the original message, and
     * finally attaches the listener to any player that was made.
     */
    private final Player createPlayer(String url, String mimeType, PlayerListener listener)
        throws MediaException
    {
        Player createdPlayer = null;
        String baseDir = AppController.instance.appDirectory;
        if(!baseDir.endsWith("/"))
            baseDir = baseDir + "/";
        try
        {
            String scheme;
            // A URL with no scheme is normalized before its path decides the source.
            if((scheme = Resources.getScheme(url)).equals(""))
                url = Resources.normalizePath(url);
            String path = Resources.getPath(url);
            // A blank type is taken from the extension; an unknown one gives "", which never
            // counts as video.
            if(mimeType == null || mimeType.trim().length() == 0)
                mimeType = getMimeType(url);
            // A video type under play returns null, which the play thread treats as nothing to
            // play.
            if(mimeType.startsWith("video"))
                if(request.method.equals("playvideo"))
                    videoPlayback = true;
                else
                    return null;
            if(scheme.equals("http") || scheme.equals("https") || scheme.equals("rtsp"))
            {
                createdPlayer = Manager.createPlayer(url);
            } else
            if(path.startsWith("CA/") || path.startsWith("CH/"))
            {
                createdPlayer = openPlayer(baseDir, path, url, mimeType);
            } else
            {
                if(!scheme.equals("file"))
                    throw new MediaException("Specified url is not valid: " + url);
                if(!url.startsWith("file:///"))
                    url = url.substring(0, 5) + "/" + url.substring(5);
                createdPlayer = openPlayer("", url, url, mimeType);
            }
            // The platform has no player for this media: an error, unlike a video given to "play".
            if(createdPlayer == null)
                throw new MediaException("Could not create player");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new MediaException(e.getMessage());
        }
        finally
        {
            if(createdPlayer != null)
                createdPlayer.addPlayerListener(listener);
        }
        return createdPlayer;
    }

    /**
     * In file-system or streamed mode, opens baseDir plus path through a FileConnection and keeps
     * both handles in the static fields for release; otherwise reads the whole file into memory
     * through settings.readFile, where an OutOfMemoryError is not caught here and reaches the play
     * thread. If that fails, a resource bundled under "/" plus path is tried.
     */
    private Player openPlayer(String baseDir, String path, String url, String mimeType)
        throws MediaException
    {
        Player openedPlayer = null;
        if(Resources.useFileSystem || streamed)
            try
            {
                fileConnection = (FileConnection)Connector.open(baseDir + path);
                inputStream = fileConnection.openDataInputStream();
                openedPlayer = Manager.createPlayer(inputStream, mimeType);
                return openedPlayer;
            }
            catch(Exception ignored) { }
        else
            try
            {
                byte[] data = AppController.instance.settings.readFile(url);
                openedPlayer = Manager.createPlayer(new ByteArrayInputStream(data), mimeType);
                return openedPlayer;
            }
            catch(Exception ignored) { }
        // fall back to a resource bundled with the application, closing a stream opened above
        // for a player that could not be made
        try
        {
            if((Resources.useFileSystem || streamed) && inputStream != null)
                inputStream.close();
        }
        catch(IOException ignored) { }
        // A missing resource gives a null stream; Manager then throws IllegalArgumentException,
        // reported as "Media stream not found".
        inputStream = MediaPlayer.class.getResourceAsStream("/" + path);
        try
        {
            openedPlayer = Manager.createPlayer(inputStream, mimeType);
        }
        catch(IOException e)
        {
            throw new MediaException("IO Error: " + e.getMessage());
        }
        catch(IllegalArgumentException e)
        {
            throw new MediaException("Media stream not found");
        }
        return openedPlayer;
    }

    /**
     * Hides the video and sends end event 7, cancels the timer, then detaches and closes the
     * player, with errors swallowed so cleanup continues. Afterwards it clears the busy indicator,
     * turns the overlay off for video and unregisters the service under the name toString returns.
     * With nothing playing only the later steps run.
     */
    private final void release()
    {
        try
        {
            if(videoControl != null)
            {
                videoControl.setVisible(false);
                videoControl = null;
                sendEvent(7, "0", player.getMediaTime(), player.getDuration());
            }
            if(timer != null)
            {
                timer.cancel();
                timer = null;
            }
            if(player != null)
            {
                // Removing the listener before close keeps the "closed" event from calling release
                // a second time.
                player.removePlayerListener(this);
                player.close();
                player = null;
            }
        }
        catch(Exception ignored) { }
        finally
        {
            // Stream and connection are closed in every mode, as openPlayer's fallback opens a
            // stream in each.
            if(inputStream != null || fileConnection != null)
            {
                try
                {
                    if(inputStream != null)
                    {
                        inputStream.close();
                        inputStream = null;
                    }
                }
                catch(IOException ignored) { }
                try
                {
                    if(fileConnection != null)
                    {
                        fileConnection.close();
                        fileConnection = null;
                    }
                }
                catch(IOException ignored) { }
            }
            System.gc();
        }
        if(context != null)
            context.setBusy(false, null);
        // The video flag is still set after release; only dispose clears it.
        if(videoPlayback)
            UiCanvas.getInstance().setOverlayActive(false);
        if(context != null)
            AppController.unregisterService("multimedia");
    }

    public String toString()
    {
        return "multimedia";
    }

    /**
     * Maps an extension to a mime type, e.g. "a.mp3" gives audio/mpeg; matching is case-sensitive,
     * so ".MP3" gives "".
     */
    private static final String getMimeType(String url)
    {
        if(url.endsWith(".mid") || url.endsWith(".midi"))
            return "audio/midi";
        if(url.endsWith(".mp3"))
            return "audio/mpeg";
        if(url.endsWith(".wav"))
            return "audio/x-wav";
        if(url.endsWith(".3gp"))
            return "video/3gpp";
        return url.endsWith(".mpg") || url.endsWith(".mpeg") ? "video/mpeg" : "";
    }

    /**
     * These instance setters change the live video and do nothing without a control; the static
     * setters of the same names only store values for the next configurePlayer.
     */
    public final void setDisplayX(int x)
    {
        if(videoControl != null)
            videoControl.setDisplayLocation(x, videoControl.getDisplayY());
    }

    public final void setDisplayY(int y)
    {
        if(videoControl != null)
            videoControl.setDisplayLocation(videoControl.getDisplayX(), y);
    }

    /**
     * The visible field changes only when a control exists.
     */
    public final void setVisible(boolean show)
    {
        if(videoControl != null)
        {
            visible = show;
            videoControl.setVisible(show);
        }
    }

    /**
     * A non-positive width restores the source width and keeps the current height.
     */
    public final void setDisplayWidth(int newWidth)
    {
        if(videoControl != null)
        {
            try
            {
                if(newWidth > 0)
                    videoControl.setDisplaySize(newWidth, videoControl.getDisplayHeight());
                else
                    videoControl.setDisplaySize(videoControl.getSourceWidth(), videoControl.getDisplayHeight());
            }
            catch(MediaException e)
            {
                System.out.println("Error changing dimensions: " + e.getMessage());
            }
        }
    }

    /**
     * A non-positive height restores the source height and keeps the current width.
     */
    public final void setDisplayHeight(int newHeight)
    {
        if(videoControl != null)
        {
            try
            {
                if(newHeight > 0)
                    videoControl.setDisplaySize(videoControl.getDisplayWidth(), newHeight);
                else
                    videoControl.setDisplaySize(videoControl.getDisplayWidth(), videoControl.getSourceHeight());
            }
            catch(MediaException e)
            {
                System.out.println("Error changing dimensions: " + e.getMessage());
            }
        }
    }

    /**
     * 0 when no video control exists.
     */
    public final int getDisplayWidth()
    {
        if(videoControl != null)
            return videoControl.getDisplayWidth();
        else
            return 0;
    }

    public final int getDisplayHeight()
    {
        if(videoControl != null)
            return videoControl.getDisplayHeight();
        else
            return 0;
    }

    public static boolean isVideoPlayback()
    {
        return videoPlayback;
    }

    public final VolumeControl getVolumeControl()
    {
        if(player != null)
        {
            VolumeControl volumeControl;
            if((volumeControl = (VolumeControl)((Controllable)player).getControl("VolumeControl")) != null)
                return volumeControl;
        }
        return null;
    }

    /**
     * The flag flips only after the display accepts the change, so a rejected switch leaves it
     * matching the screen.
     */
    public final void toggleFullScreen()
    {
        if(videoControl != null)
            try
            {
                if(!fullScreen)
                {
                    videoControl.setDisplayFullScreen(true);
                    fullScreen = true;
                } else
                {
                    videoControl.setDisplayFullScreen(false);
                    fullScreen = false;
                }
            }
            catch(MediaException ignored) { }
    }

    /**
     * Static accessors let the anonymous threads and the timer task reach private state; each
     * setter returns the value it stored.
     */
    public static Player getPlayer(MediaPlayer mediaPlayer)
    {
        return mediaPlayer.player;
    }

    public static long getLastMediaTime(MediaPlayer mediaPlayer)
    {
        return mediaPlayer.mediaTime;
    }

    public static void sendEvent(MediaPlayer mediaPlayer, int eventType, String message, long position, long duration)
    {
        mediaPlayer.sendEvent(eventType, message, position, duration);
    }

    public static long setMediaTime(MediaPlayer mediaPlayer, long time)
    {
        mediaPlayer.mediaTime = time;
        return time;
    }

    public static CacheNode getRequest(MediaPlayer mediaPlayer)
    {
        return mediaPlayer.request;
    }

    public static String setCallbackName(MediaPlayer mediaPlayer, String name)
    {
        mediaPlayer.callbackName = name;
        return name;
    }

    public static boolean setStreamed(MediaPlayer mediaPlayer, boolean value)
    {
        mediaPlayer.streamed = value;
        return value;
    }

    public static AppController getContext(MediaPlayer mediaPlayer)
    {
        return mediaPlayer.context;
    }

    public static Player setPlayer(MediaPlayer mediaPlayer, Player newPlayer)
    {
        mediaPlayer.player = newPlayer;
        return newPlayer;
    }

    public static Player createPlayer(MediaPlayer mediaPlayer, String url, String mimeType, PlayerListener listener)
        throws MediaException
    {
        return mediaPlayer.createPlayer(url, mimeType, listener);
    }

    public static void release(MediaPlayer mediaPlayer)
    {
        mediaPlayer.release();
    }

    public static Player configurePlayer(MediaPlayer mediaPlayer, Player newPlayer, int loops)
        throws MediaException
    {
        return mediaPlayer.configurePlayer(newPlayer, loops);
    }

    public static void startTimer(MediaPlayer mediaPlayer)
    {
        mediaPlayer.startTimer();
    }

    public static int setDisplayX(MediaPlayer mediaPlayer, int x)
    {
        mediaPlayer.displayX = x;
        return x;
    }

    public static int setDisplayY(MediaPlayer mediaPlayer, int y)
    {
        mediaPlayer.displayY = y;
        return y;
    }

    public static int setDisplayWidth(MediaPlayer mediaPlayer, int newWidth)
    {
        mediaPlayer.width = newWidth;
        return newWidth;
    }

    public static int setDisplayHeight(MediaPlayer mediaPlayer, int newHeight)
    {
        mediaPlayer.height = newHeight;
        return newHeight;
    }

    public static int setVolume(MediaPlayer mediaPlayer, int level)
    {
        mediaPlayer.volume = level;
        return level;
    }

    public static int setRotation(MediaPlayer mediaPlayer, int degrees)
    {
        mediaPlayer.rotation = degrees;
        return degrees;
    }

    public static boolean setVisible(MediaPlayer mediaPlayer, boolean show)
    {
        mediaPlayer.visible = show;
        return show;
    }

    public static boolean setVideoPlayback(boolean value)
    {
        videoPlayback = value;
        return value;
    }

    public static boolean setPaused(MediaPlayer mediaPlayer, boolean value)
    {
        mediaPlayer.paused = value;
        return value;
    }

    public static VideoElement getResponse(MediaPlayer mediaPlayer)
    {
        return mediaPlayer.response;
    }
}
