package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 *  Manages client-server synchronisation.
 */
public final class SyncManager {

    /**  Flag used to cancel an ongoing sync. It is checked between the
         steps of a sync, which then stops and reports completion. */
    public boolean cancelled = false;

    /**  Length of the "xor none\n" entry heading the body of sync requests,
         in bytes. */
    private static final int headerLength = "xor none\n".length();

    /**  Flag set when the manifest lists partial files; the next sync then
         runs an update pass directly. */
    public static boolean needsRetry = false;
    
    /** Cached manifest.  Manifest is read from settings at start of each
    sync operation and reused as necessary. */
    private static byte[] manifest;

    /**  Reference to the parent AppController. */
    public AppController context;

    /**  Session ID sent with all requests, returned to the device at the
     *  first connection and saved in the store under "ssuid". */
    public static String sessionId;

    /**  Request which is dispatched once the current sync has finished. */
    private CacheNode pendingRequest;

    /**  State flag recording whether a statistics "count" stage was attempted
     *  in the current sync. */
    private static boolean statsCounted = false;

    /**  State flags recording whether a statistics "recording" stage was
     *  attempted in the current sync. */
    private static boolean statsRecorded = false;

    /**  The sync filter parameter, including the HTTP GET &filter=...
     *  code at the beginning. */
    public String filter;

    /**  Flag set when a fetch is started and cleared once its response
     *  is handled. */
    public boolean busy;

    /** The thread that startSync started last. */
    private Thread syncThread;

    /**  Paths of the files queued for the next upload. */
    private Vector uploadPaths;
    /**  Upload actions matching the entries of uploadPaths. */
    private Vector uploadTypes;

    /**  Default constructor for the SyncManager class.
     *
     *  @param context the parent AppController object
     */
    public SyncManager(AppController context) {
        this.uploadPaths = new Vector();
        this.uploadTypes = new Vector();
        new Hashtable();
        this.filter = "";
        new Object();
        this.busy = false;
        this.context = context;
        loadSsuid();
    }

    /**  Starts a synchronisation on a new thread. The sync is not begun
     *  if a sync is already in progress.
     *
     *  @param request the initiating sync request
     */
    public final synchronized void startSync(final CacheNode request) {
        // sync sets the flag later, on the new thread, so a thread that is still starting counts
        // as a sync in progress too.
        if ((context.flags & 1) == 0 && (syncThread == null || !syncThread.isAlive())) {
            (syncThread = new Thread() {
                private CacheNode pending = request;
                public final void run() {
                    sync(pending);
                }
            }).start();
        } else {
            System.err.println(
                "Warning: second sync attempted whilst sync in progress");
        }
    }

    /**  This is the guts of the SyncManager class: it retrieves updated
     * elements for the current application from the server, via a successive
     * exchange of HTTP requests and responses. The first step is
     * CheckForUpdate. It is followed by a series of GetUpdate requests
     * until no further update is needed.
     *
     *  @param request the initiating sync request
     */
    public final void sync(CacheNode request) {

        ChannelManager2.rootChannel = null;
        // Kept to be dispatched by resetState or finishRequest once this sync ends.
        this.pendingRequest = request.prev;

        // Resolve the callback which will report status to the user.
        ProgressListener callback = request.listener;
        if (callback == null) {
            callback = this.context;
            if (request.options != null && request.options.length > 0) {
                context.focusTarget = request.options[0].toString();
            } else if (context.defaultSyncCallback.length() > 0) {
                context.focusTarget = context.defaultSyncCallback;
            } else {
                context.focusTarget = null;
            }
        }

        // Set the &filter= code for HTTP GET requests.
        if (request.options != null && request.options.length > 1) {
            setFilter(request.options[1].toString());
        } else {
            this.filter = "";
        }
        
        // Clear manifest for this sync
        manifest = null;

        // Calculate the manifest now
		manifest = getManifest(callback);

        // Bit 0 of flags marks a sync in progress. A sync runs only when that bit is clear, unless
        // an update pass is pending.
        if ((context.flags & 1) == 0 && !needsRetry) {
        	// Run a sync check only if no update pass is pending and no
        	// sync is in progress
            context.flags |= 1; // sync flag is now set
            try {
                cancelled = false;
                checkForUpdate(request.next, callback);
            } finally {
                // 255 ^ 1 = 254, which clears bit 0 and keeps the other bits of the flags byte.
                context.flags &= (255 ^ 1); // sync flag is now clear
            }
        } else if (needsRetry) {
        	// Run update pass if flagged
            context.flags |= 1; // sync flag is now set
            try {
                needsRetry = false;
                getUpdates( request.next, callback );
            } finally {
                context.flags &= (255 ^ 1); // sync flag is now clear
            }
        }
    }

    private void checkForUpdate(CacheNode request, ProgressListener callback) {

        // Sent as 8 hex digits. For example, 0x1a2b gives "00001a2b", and a negative checksum such
        // as -1 already gives "ffffffff".
        int checksum = manifestChecksum(callback);

        String subActivity = "checkforupdate&s=" + padHex8(
                              Integer.toHexString(checksum));

        byte[] statFile = null;

        // Check if there is a log available from the statistics module.
        byte[] statBuffer = EventLog.getLog();
        // Only one log is sent per request, and the event log takes priority over the count log.
        // The logs are cleared in handleResponse, so they survive until a sync response is
        // handled.
        if (statBuffer != null) {
            statsRecorded = true;
            statFile = wrapPart(statBuffer,"statFile");

            // Call the statsmodule#record method if an event log is available.
            subActivity = subActivity 
                            + "&statModule=stats.userevents.record";

        } else if ((statBuffer = context.skBufStats.getLogBytes()) != null) {
            statsCounted = true;
            statFile = wrapPart(statBuffer,"statFile");

            // Otherwise, call statsmodule#count method if a count log is
            // available.
            subActivity = subActivity + "&statModule=stats.userevents.count";
        }
       
        if (postRequest(subActivity, statFile, 0, request, false, callback)) {
            // Proceed to the Update pass
            getUpdates(request, callback);
        }

    }

    private void getUpdates(CacheNode request, ProgressListener callback) {

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        boolean retry = true;
        while (retry) {

            // Send the manifest followed by its checksum
            try {
                // Both reads return the cached manifest, so the checksum matches the bytes just
                // written.
                byteStream.write(getManifest(callback));

                String updatedManifest = padHex8(Integer.toHexString(
                        Resources.checksum(getManifest(callback))));

                // Convert the string to an array of bytes
                byte[] bytesToAdd = updatedManifest.getBytes();
                byteStream.write(bytesToAdd);
            } catch (IOException e) { }

            // The loop repeats while the fetch reports that another pass is needed. The stream is
            // reset so each pass sends only a fresh manifest.
            retry = postRequest("getupdate",
                                wrapPart(byteStream.toByteArray(),
                                "deployedFiles"),
                                0,
                                request,
                                false,
                                callback);
            byteStream.reset();
        }
    }

    private boolean postRequest(String subActivity,
                                byte[] uploadBuffer,
                                int responseType,
                                CacheNode request,
                                boolean stream,
                                ProgressListener callback) {

        int lengthOfFinalBoundary = (new String(
                "-------*******************--\r\n").length());

        // Synchronisation properties are attached to every request which
        // is not streamed
        byte[] buffer = null;
        if (stream) {
        	// do nothing
        } else {
            // Populate properties array with sync properties
            byte[] properties = null;
            properties = context.readStore("sync_props");
            if ((null != properties) && (properties.length > 0)) {
                buffer = SyncManager.wrapPart(properties, "sync_props");

                if (null == uploadBuffer) {
                    // Setting buffer to sync properties only
                    uploadBuffer = buffer;
                } else {
                    // Appending properties to buffer, discarding the final
                    // boundary of the existing part
                    byte[] tmp = new byte[buffer.length + uploadBuffer.length - lengthOfFinalBoundary]; // subtract boundary
                    // Requires uploadBuffer to end with the final boundary exactly as wrapPart
                    // writes it. That trailing "--" boundary is dropped, and the sync_props part,
                    // which opens with its own delimiter line, is written in its place. With b as
                    // the boundary length, a 100-byte part plus a 60-byte properties part gives
                    // 160 - b bytes.
                    System.arraycopy(uploadBuffer,0,tmp,0,(uploadBuffer.length - lengthOfFinalBoundary)); // copy the existing part, discarding final boundary
                    System.arraycopy(buffer,0,tmp,uploadBuffer.length - lengthOfFinalBoundary, buffer.length); // append properties to array
                    uploadBuffer = tmp;
                }                            
            }
        }

        // Build the URL from relevant parts (servlet URL, subactivity,
        // content-type, user agent)
        StringBuffer url = new StringBuffer(
        		context.getServerUrl());

        url.append("?activity=");
        url.append(subActivity); // Note: activity parameter must come first

        // Add other parameters common to both sub-activities
        String method = "get";
        // A body always makes the method "post". "stream" applies only to streamed requests
        // without a body, such as uploadFiles.
        if (uploadBuffer != null) {
            method = "post";
        } else if (stream) {
            method = "stream";
        }
        url.append(filter);
        appendQuery(url, context.userAgent, true);

        String urlStr = url.toString();

        // Checked before any network call, so a cancelled sync still clears its flag and notifies
        // the callback.
        if (cancelled) {
            finishRequest( callback );
            return false;
        } else {
            // Send the request; the result tells whether another update
            // pass is needed
            if (HttpFetcher.execute(
            		urlStr, context, method, "-----*******************", 
                    uploadBuffer, responseType, request, callback)) {
                return true;
            } else {
                return false;
            }
        }   
    }

    /**
     * Builds the same request as postRequest but hands it to HttpFetcher.start and returns
     * without waiting for a result.
     */
    private void sendRequest(String subActivity,
            byte[] uploadBuffer,
            int responseType,
            CacheNode request,
            boolean stream,
            ProgressListener callback) {

    	// Synchronisation properties are attached to every request which
    	// is not streamed
    	byte[] buffer = null;
    	if (stream) {
    		// do nothing
    	} else {
    		int lengthOfFinalBoundary = (new String(
    				"-------*******************--\r\n").length());
    		// Populate properties array with sync properties
    		byte[] properties = null;
    		properties = context.readStore("sync_props");
    		if ((null != properties) && (properties.length > 0)) {
    			buffer = SyncManager.wrapPart(properties, "sync_props");
            		
    			if (null == uploadBuffer) {
    				// Setting buffer to sync properties only
    				uploadBuffer = buffer;
    			} else {
    				// Appending properties to buffer, discarding the final
    				// boundary of the existing part
    				byte[] tmp = new byte[buffer.length + uploadBuffer.length - lengthOfFinalBoundary]; // subtract boundary
    				// Same splice as in postRequest. The existing part must end with wrapPart's
    				// final boundary, or the cut removes data instead.
    				System.arraycopy(uploadBuffer,0,tmp,0,(uploadBuffer.length - lengthOfFinalBoundary)); // copy the existing part, discarding final boundary
    				System.arraycopy(buffer,0,tmp,uploadBuffer.length - lengthOfFinalBoundary, buffer.length); // append properties to array
    				uploadBuffer = tmp;
    			}                            

    		}
    	}

        // Build the URL from relevant parts (servlet URL, subactivity,
        // content-type, user agent)
        StringBuffer url = new StringBuffer(context.getServerUrl());
        url.append("?activity=");
        url.append(subActivity); // Note: activity parameter must come first

        // Add other parameters common to both sub-activities
        String method = "get";
        if (uploadBuffer != null) {
            method = "post";
        } else if (stream) {
            method = "stream";
        }
        url.append(filter);
        appendQuery(url, context.userAgent, true);

        String urlStr = url.toString();

        if (cancelled) {
            finishRequest( callback );
        } else {
            // Hand the request over to the fetcher
            HttpFetcher.start(urlStr,
                    context,
                    method,
                    "-----*******************",
                    uploadBuffer,
                    responseType,
                    request,
                    callback);
        }   
    }

    /**  Fetches the specified file, either from the local file system or
     *   store (for "file" URLs) or via an HTTP GET request. The loaded data
     *   is processed by handleResponse.
     *
     *  @param url a URL pointing to the requested resource
     *  @param sink the CacheNode passed on with the response (which may be
     *  null)
     */
    public final void fetchFile(String url, CacheNode sink) {

        String tag = Resources.getScheme(url);

        // busy makes handleResponse skip the statistics and session handling that belong to sync
        // responses.
        this.cancelled = false;
        this.busy = true;

        if ("file".equals(tag)) {
            // Local file
            InputStream entry = null;
            int entryLength = 0;
            try {
                tag = Resources.getPath(url);
                if(Resources.useFileSystem) {
                    FileConnection fconn = (FileConnection)Connector.open(context.appDirectory+tag);

                    // A missing local file returns without calling handleResponse or reportError.
                    if (!fconn.exists()) {
                        fconn.close();
                        this.busy = false;
                        return;
                    }
                    entry = fconn.openDataInputStream();
                    entryLength = (int) fconn.fileSize();

                    try {
                        if(fconn != null) {
                            fconn.close();
                        }
                    } catch(IOException ioe) { }
                } else {
                    byte[] file = context.settings.readFile(tag);
                    entry = new ByteArrayInputStream(file);
                    entryLength = file.length;
                }
                handleResponse(null, null, entry, entryLength, sink, context);            
            } catch (IOException e) {
                reportError(-3, sink, context);
            } finally {
                try {
                    if(entry != null){ 
                        entry.close();
                    }   
                } catch(IOException e) {
                    
                }
            }
        } else {
            // HTTP GET request
            StringBuffer wholeUrl = new StringBuffer(url);
            appendQuery(wholeUrl, context.userAgent, false);
            String urlStr = wholeUrl.toString();
            this.busy = true;
            HttpFetcher.start(urlStr, context, "get", "-----*******************",
                               null, 0, sink, context);
        }
    }

    /**  Processes a response from the server or a local file. Short
     *  responses carry a single reply code; longer ones are a list of
     *  update records which are applied to the store.
     *
     *  @param uses the raw bytes of a short response
     *  @param sessionId the session ID returned by the server, if any
     *  @param buffer the response stream
     *  @param length the length of the InputStream to read from
     *  @param hit the request to dispatch after a failure
     *  @param context the callback which reports progress
     *  @return true if another update pass is needed
     */
    public final boolean handleResponse(byte[] uses, String sessionId,
                                        InputStream buffer, int length,
                                        CacheNode hit,
                                        ProgressListener context) {
        final byte REPLY_COMPLETE = 79;
        final byte REPLY_UPDATE   = 78;

        byte returnFlag = 0;
        boolean result = false;

        // busy is set only by fetchFile and cleared below. This block therefore runs only for
        // responses to sync requests.
        if (!busy) {

            // If the statistics module has successfully recorded or counted
            // events, clear the log.
            if (statsCounted) {
                EventCounter.clearLog();
                statsCounted = false;
            }
            if (statsRecorded) {
                EventLog.clearLog();
                statsRecorded = false;
            }

            // If the ssuid property is undefined on the client, save an
            // id specifying the server session just created.
            if (this.sessionId == null || this.sessionId.length() == 0) {
                if (sessionId == null) {
                    reportError(-2, hit, context);
                    return false;
                } else {
                    this.sessionId = sessionId;
                    this.context.writeStore("ssuid",
                                            this.sessionId.getBytes());
                }
            }
        }

        // If the sync was cancelled, reset status flags and terminate the
        // function, then return control to the UI thread.
        if (cancelled) {
            finishRequest(context);
            return false;
        }

        busy = false;
        // Bodies of one to three bytes are a reply code, and only the first byte is read. A zero
        // length takes the else branch, where processStream returns false and resetState ends the
        // sync.
        if (length < 4 && length > 0) {

            returnFlag = uses[0];

            if (returnFlag == REPLY_COMPLETE) {
                // Nothing more to update
                resetState();
            } else if (returnFlag == REPLY_UPDATE) {
                getUpdates(hit, context);
            }
        } else {

            try {

                // Check the size of the file being transferred
                if (!Resources.isWithinLimit(length)) {
                    // Report error back to user via progress listener
                    reportError(-3, hit, context);
                    return false;
                } else {
                    // Process the stream
                    result = processStream(buffer, length, context);
                }
            } catch (IOException ioe) {
                reportError(-4, hit, context);
                return false;
            }
            Resources.instance.clear();

            // false means the updates are done, so the sync-complete event fires. true leaves
            // state as is for the next pass.
            if (!result) {
                resetState();
            }
        }
        return result;
    }

    // HELPERS

    private void setFilter(String query) {
        // Only '/', '&', '?' and ':' are percent-encoded. For example, "a/b?c" becomes
        // "&filter=a%2Fb%3Fc", and every other character, '%' and space included, passes through
        // unchanged.
        StringBuffer queryStr = new StringBuffer("&filter=");

        int absQuery = query.length();
        for (int i = 0; i < absQuery; i++) {

            char c;
            switch (c = query.charAt(i)) {
            case '/': queryStr.append("%2F"); break;
            case '&': queryStr.append("%26"); break;
            case '?': queryStr.append("%3F"); break;
            case ':': queryStr.append("%3A"); break;
            default:  queryStr.append(c);     break;
            }
        }
        this.filter = queryStr.toString();
    }

    /**
     * Resets some status flags, fires the sync complete event with the
     * focusTarget (which is cleared) and starts the pendingRequest, if any.
     */
    private void resetState() {

        // 255 ^ 2 = 253 clears the reload bit. The flags byte is persisted before the event fires.
        context.flags &= (255 ^ 2); // reload flag is now clear
        context.flags &= (255 ^ 1); // sync flag is now clear

        context.writeStore("flags", new byte[]{context.flags});

        // The event receives the old focusTarget, which is cleared first.
        String temp = context.focusTarget;
        context.focusTarget = null;
        context.fireEventTo(5, 0, 0, 0, temp); // sync complete

        // If a request was passed in to the sync procedure, start it now.
        if (pendingRequest != null) {
            context.dispatch(pendingRequest);
        }
        // Ensures the pending request is dispatched at most once.
        pendingRequest = null;
    }
    
    /**
     * Process InputStream from network or cache
     * @param in the response stream
     * @param totalLength the length of the response
     * @param initCallback - progress callback
     * @return true if incomplete files remain and another update pass is needed
     * @throws IOException
     */
    private boolean processStream(InputStream in, int totalLength, ProgressListener initCallback) throws IOException {
                    
        // Check file is not empty
        if (0 == totalLength) {
            // Return false as no further requests should be made
            // given empty file received
            return false;
        }

        boolean incomplete = false;
        int treated = 0;
        // Clears the cache because the records below change stored files. The next getUpdates pass
        // then rebuilds the manifest from the updated store.
        SyncManager.manifest = null;
        
        // Skip encoding
        in.skip(SyncManager.headerLength);
        
        // remember how many bytes received
        treated += SyncManager.headerLength;
        
        // Declare an array to hold response attributes
        Vector responses = new Vector(5,2);

        // Read response
        for (ResponseRecord r; (r = ResponseRecord.read(in)) != null; ) {
            // Increment bytes received by response record length
            treated += r.offset;
            responses.addElement(r);
            Thread.yield();

        }
        
        treated += 9;

        StringBuffer idBuffer = new StringBuffer();
        boolean reload = false;
        String path;
        int logged = 0, responseLength;
        StringBuffer syncBuffer = new StringBuffer();

        for (int i = 0; i < responses.size(); i++) {

            ResponseRecord record  = (ResponseRecord) responses.elementAt(i);
            idBuffer.append(record.name);

            responseLength = record.length;

            switch(record.kind) {
            
            case 'd':
                // Deletion
                idBuffer.setCharAt(2, '/');
                path = idBuffer.toString();
                // Rejects any '..' segment in a server-supplied path. The IOException reaches
                // handleResponse, which reports error -4.
                if (hasParentSegment(path)) {
                    throw new IOException("Invalid file path");
                }
  
                if (context.syncWithTemp) {
                    logSyncEntry("d " + path + "\n");
                } else {
                    if (context.settings.exists(path)) {
                        context.settings.delete(path);
                    }

                    // If used with surfsync we need to delete any partial files
                    if ( context.surfsyncVersion == 4 ) {
                        if ( context.settings.exists( path + "_partial" ) ) {
                            context.settings.delete( path + "_partial" );
                        }
                    }
                }

                reload = true;
                break;
            
            case 'a':
                // Addition
                idBuffer.setCharAt(2, '/');
                path = idBuffer.toString();
                if (hasParentSegment(path)) {
                    throw new IOException("Invalid file path");
                }
  
                if (!path.startsWith("AA")) {
                	String saveAs = path;
                	// If used with surfsync we need to delete any partial files with same name
                	if ( context.surfsyncVersion == 4 ) {
                		if ( context.settings.exists( path + "_partial" ) ) {
                			context.settings.delete( path + "_partial" );
                		}
                	}

                    // With syncWithTemp the data goes to a "_tmp" file and an "a" line is logged
                    // in sync_files. The live file changes only when applyPendingFiles renames it.
                    if (context.syncWithTemp) {
                        saveAs += "_tmp";
                        logSyncEntry("a " + path + "\n");
                    }
                    if (!context.settings.storeStream(saveAs, in, responseLength, record.checksum)) {
                       throw new IOException("Error downloading to file");
                    }
                    reload = true;
                }
                break;

            case 'c':
            	// SurfSync only
            	if ( context.surfsyncVersion < 4 ) {
                    break;
                }
            	// Store new content
                idBuffer.setCharAt(2, '/');
                path = idBuffer.toString();
                if (hasParentSegment(path)) {
                    throw new IOException("Invalid file path");
                }
                if (!path.startsWith("AA")) {

                	// Download content to new _partial file
                	context.settings.storeStream( path + "_partial", in, responseLength);
                                    
                    reload = true;

                    // Verify the downloaded content against the record
                    if (!context.settings.verifyPartial(record.checksum, path + "_partial")) {
                        incomplete = true; 
                    } else {
                    	
                    	String saveAs = path;
                        if (context.syncWithTemp) {
                            saveAs += "_tmp";
                            logSyncEntry("a " + path + "\n");
                        }

                        // Move the completed file into place
                        context.settings.renameFile( path + "_partial", saveAs );
                    }
                }
                break;
                
            case 'p':
            	// SurfSync only
            	if ( context.surfsyncVersion < 4 ) {
            		break;
                }

            	// Store new partial content
            	idBuffer.setCharAt(2, '/');
            	path = idBuffer.toString();
            	if (hasParentSegment(path)) {
            		throw new IOException("Invalid file path");
            	}
            	if (!path.startsWith("AA")) {

            		// The full copy is deleted so that only the "_partial" file remains.
            		// buildManifest then lists it with its id and sets needsRetry.
            		if (context.settings.exists(path)) {
            			context.settings.delete(path);
            		}
            		// Download content to new _partial file
            		if (!context.settings.storeStream(
            				path + "_partial", in, responseLength, -1)) {
            			throw new IOException("Error downloading to file");
            		}
                    
					reload = true;
					incomplete = true;
				}
            	break;
            case 'r':
                // Pass the id on to the page renderer
                String id = idBuffer.toString();
                context.pageRenderer.removeFile(id);
                break;
            }

            // logged makes the reload flag get set and persisted once per response, not once per
            // record.
            if (reload && logged == 0) {
                context.flags |= 2; // reload flag is now set
                logged = 1;

                // Persist the flags
                context.writeStore("flags", new byte[]{context.flags});
            }

            // Report byte response length
            treated += responseLength;                  
            // Progress is reported only once more than 3% of the response is handled. For example,
            // totalLength 10000 gives a threshold of 300 bytes.
            if (treated > 3 * totalLength / 100) {
                context.onProgress(1, 0, treated, totalLength); // sync updating
            }
             
            Thread.yield();
            if (cancelled) {
                // Cancelling drops the pending request, so finishRequest has nothing to dispatch.
                this.pendingRequest = null;
                finishRequest(initCallback);
                return false;
            } 
            idBuffer.setLength(0);
        }

        context.settings.flush();

        if (context.syncWithTemp) {
        	if (syncBuffer.length() > 0) {
                byte[] list = context.settings.readBytes("sync_files");

                if (list != null && list.length > 0) {
                    syncBuffer.append(new String(list));
                }
                context.settings.write("sync_files", syncBuffer.toString().getBytes());
            }

            // When copyFilesLater is set, the commit waits for finishSync.
            if (!context.copyFilesLater) {
                applyPendingFiles();
            }
        }

	    return incomplete;
     }

    private void logSyncEntry(String entry) {
        context.settings.appendFile("sync_files", entry.getBytes());
    }

    /**  Commits the pending file changes of a sync and fires the sync
     *  complete event.
     *
     *  @param request a data structure whose first option, if any, becomes
     *  the focus target
     */
    public final void finishSync(CacheNode request) {

        if (request.options != null && request.options.length > 0) {
            context.focusTarget = request.options[0].toString();
        } else {
            context.focusTarget = null;
        }

        applyPendingFiles();

        context.onProgress(5, 0, 0, 0); // sync complete
    }

    /**
     *  Commits changes made during a sync: temporary files are renamed into
     *  place and files marked for deletion are deleted.
     */
    private void applyPendingFiles() {

        try {
            // When sync_files is absent, new String(null) throws a NullPointerException, which is
            // caught here. The log is still deleted below.
            String syncFiles = new String(context.settings.readBytes("sync_files"));
            Vector parts = split(syncFiles, '\n');
            int count = parts.size();
            for (int i = 0; i < count; i++) {
                String entry = (String) parts.elementAt(i);
                // An entry is a kind letter, a space and a name, so anything shorter than three
                // characters is skipped. This also skips the empty element that split leaves after
                // a final '\n'.
                if (entry.length() > 2) {
                    String name = entry.substring(2);
                    if (entry.charAt(0) == 'a') {
                        if (context.settings.exists(name + "_tmp")) {
                            // The old file is removed so the rename target is free. An "a" entry
                            // whose "_tmp" file is gone is skipped.
                            context.settings.delete(name);
                            context.settings.renameFile(name + "_tmp", name);
                        }
                    } else if (entry.charAt(0) == 'd') {
                        context.settings.delete(name);
                    } else {
                        // An unknown kind reports an error and stops. Later entries are not
                        // applied, yet sync_files is still deleted below.
                        context.onProgress(0, -1, 0, 0);
                        break;
                    }
                }
                context.onProgress(2, 0, i, count); // sync saving
                Thread.yield();
            }
        } catch (NullPointerException e) {}

        context.settings.delete("sync_files");
        context.settings.flush();

        if(!Resources.useFileSystem) {
            context.settings.save();
        }
    }

    // GENERAL UTILITIES

    /**  Calculates the checksum of the deployed files list.
     *
     *  @return an integer checksum of the list
     */
    private final int manifestChecksum(ProgressListener callback) {
        return Resources.checksum( getManifest(callback) );
    }

    private void appendQuery(StringBuffer url, String userAgent, boolean postMode) {

        // postRequest has already added "?activity=", so the common parameters then start with
        // '&'.
        if (url.toString().indexOf('?') == -1) {
            url.append('?');
        } else {
            url.append('&');
        }
        url.append("ctype=application%2Foctet%2Dstream");
        url.append("&c=none&os=java&t=");
        url.append("xor");
        if (userAgent != null) {
            url.append("&ua=");
            url.append(userAgent.replace(' ', '+'));
        }
        // Append the IMEI if known
        String imei = context.imei;
        if(imei != null){
            url.append("&imei=");
            url.append(imei);
        }
        if (postMode) {
            // Append an application tag and surfsync version
            String auth = context.getSurfSyncSegment();

            url.append("&application=smartsync");
            url.append("&v=");
            url.append(context.surfsyncVersion);

            if (auth != null) {
                url.append("&seg=");
                url.append(auth);
            }

            // Append a session ID if it has been assigned
            loadSsuid();
            if (this.sessionId != null) {
                url.append("&ssuid=");
                url.append(sessionId);
            }
        }
    }

    private void loadSsuid() {
        this.sessionId = context.getProperty("ssuid");
        // A null from getProperty would throw here. An empty value is stored as null, so callers
        // test only for null.
        if (sessionId.length() == 0) {
            sessionId = null;
        }
    }
    
    /**
     * Read cached manifest or if cached manifest is null read manfest from store
     * used for synchronisation to prevent multiple read operations per sync
     * @param callback
     * @return the manifest
     */
    private final byte[] getManifest( ProgressListener callback ) {
    	if ( manifest != null ) {
    		return manifest;
    	} else {
    		return buildManifest(context.settings.list(callback));
    	}
    }

    private byte[] buildManifest(Vector vector) {

        Vector prefixes = new Vector(vector.size());
        Vector paths = new Vector(vector.size());
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < vector.size(); i++) {
            Argument arg = (Argument) vector.elementAt(i);

            // Add all files which are not tmp files if syncing with temp
            if (context.syncWithTemp && arg.value.endsWith("_tmp")) {
                continue;
            } else {
                // Normalise path
                if (isSyncablePath(buf, arg.value)) {
                    prefixes.addElement(new Integer(arg.type));
                    paths.addElement(buf.toString());
                }
            }
        }

        if (context.syncWithTemp) {
            String syncDetails = "";
            byte[] b = context.settings.readBytes("sync_files");
            if (b != null) {
                syncDetails = new String(b);
            }
            for (int i = 0; i < vector.size(); i++) {
                Argument arg = (Argument) vector.elementAt(i);
                // Only temp files whose final name occurs in sync_files are listed, so pending
                // files appear in the manifest as if committed.
                if (arg.value.endsWith("_tmp")
                    && syncDetails.indexOf(arg.value.substring(0,arg.value.length()-4)) > -1) {
                    if (isSyncablePath(buf, arg.value.substring(0, arg.value.length() - 4))) {

                        // Check file is not already included
                        String path = buf.toString();
                        int pos = paths.indexOf(path);
                        if (pos == -1) {
                            // Add if not already included
                            prefixes.addElement(new Integer(arg.type));
                            paths.addElement(path);
                        } else {
                            // When the final file is also listed, the temp file's type replaces
                            // its entry, so no path appears twice.
                            prefixes.setElementAt(new Integer(arg.type), pos);
                        }
                    }
                }
            }
        }

        // Create an array of strings to hold the file details
        int d = prefixes.size();

        String arr[] = new String[d];
        for (int i = 0; i < d; i++) {
            String path = (String) paths.elementAt(i);

            // Entries read "TTTTTTTT path". For example, type 5 and "CH:x" give "00000005 CH:x".
            arr[i] = padHex8(Integer.toHexString(
                ((Integer)prefixes.elementAt(i)).intValue())) + " " + path;

            // Strip _partial suffix from entry and append the file's id
            if ( context.surfsyncVersion == 4 && path.endsWith("_partial")) {
                try{
                    // "_partial" is stripped and "&" plus the file's id is appended. lookupId is
                    // given the store form, with '/' at index 2. On IOException the entry keeps
                    // its suffix, and needsRetry is set either way.
                    arr[i] = arr[i].substring( 0, arr[i].length() - "_partial".length() ) + "&" + context.settings.lookupId( path.substring(0, 2) + "/" + path.substring(3, path.length()) );
                } catch ( IOException e ) { }
                needsRetry = true;
            }
        }

        // Sort file list before processing
        sortRange(arr, 0, arr.length-1);

        ByteArrayOutputStream bytearray = new ByteArrayOutputStream();
        try {
            bytearray.write("xor none\n".getBytes());
            for (int i = 0;i < arr.length;i++){
                try {
                    // UTF-8 where supported, else the platform default.
                    bytearray.write((arr[i]+"\n").getBytes("UTF-8"));
                } catch ( UnsupportedEncodingException e ) {
                    bytearray.write((arr[i]+"\n").getBytes());
                }
            }
        } catch (Exception e) { }
        // The result is cached in the static field until the next sync or processStream clears it.
        manifest = bytearray.toByteArray();
        return manifest;
        
    }

    private static boolean hasParentSegment(String path) {
        int start = 0;
        int len = path.length();
        // Running to i == len checks the last segment too. "CH/a/../b" and "CH/b/.." are rejected,
        // while "CH/..x" is accepted.
        for (int i = 0; i <= len; i++) {
            if (i == len || path.charAt(i) == '/' || path.charAt(i) == '\\') {
                if (i - start == 2 && path.charAt(start) == '.'
                        && path.charAt(start + 1) == '.') {
                    return true;
                }
                start = i + 1;
            }
        }
        return false;
    }

    /**
     * Leaves the normalised path in buf for the caller to read. The path needs at least three
     * characters.
     */
    private static boolean isSyncablePath(StringBuffer buf, String path) {
        buf.setLength(0);
        buf.append(path);
        buf.setCharAt(2, ':');
        path = buf.toString();
        // Only "CH" paths and "CA" paths outside "CA:var/" are synced. "CA/var/log" becomes
        // "CA:var/log" and is excluded.
        if (path.startsWith("CA")) {
            if (path.startsWith("CA:var/")) {
                return false;
            }
        } else if (!path.startsWith("CH")) {
            return false;
        }
        return true;
    }

    /**
     * Sorts the entries of arr between low and high (inclusive) in place
     * using quicksort.
     */
    private static void sortRange(String[] arr, int low, int high) {

        if (low < high) {
            int i = low;
            int j = high;
            String pivot = arr[(low + high) / 2];

            while(i <= j) {
                while(arr[i].compareTo(pivot) < 0) {
                    i++;
                }

                while(arr[j].compareTo(pivot) > 0) {
                    j--;
                }

                if(i <= j) {
                    SyncManager.swap(arr, i, j);
                    i++;
                    j--;
                }
            }

            sortRange(arr, low, j);
            sortRange(arr, i, high);
        }
    }

    /**
     *  Performs an in-place swap of the entries at the given indices of arr.
     */
    private static final void swap(String[] arr, int i, int j) {
        String t = arr[i];
        arr[i] = arr[j];
        arr[j] = t;
    }

    /**  In the form of a hex representation of an integer, adds zeroes to the
     *  beginning of the string to bring the length up to eight symbols.
     *
     * @param s a non-null number string
     *
     * @return the string padded with zeroes to at least eight symbols
     */
    private static final String padHex8(String s) {
        // Only pads and never truncates. Callers also pass decimal strings, which get the same
        // zero padding.
        final int length = s.length();
        for (int i = 0; i < 8 - length; i++) {
            s = "0" + s;
        }
        return s;
    }

    private static StringBuffer partHeader(String name) {
        StringBuffer header = new StringBuffer();
        header.append("-------*******************\r\n");
        // Every part carries value="manifest", whatever its name.
        header.append("Content-Disposition: form-data; name=\"" + name + "\"; value=\"manifest\"\r\n");

        header.append("Content-Type: application/octet-stream\r\n");
        header.append("\r\n"); // Double line break for data
        return header;
    }
    
    /**
     * Wraps the given data as a multipart form-data part with the given name,
     * followed by the final boundary.
     * @param buffer the part's data
     * @param id the part's name
     * @return the encoded part
     */
    private static final byte[] wrapPart(byte[] buffer, String id) {

        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        StringBuffer header;
        try {
            header = partHeader(id); // Content type data preceded by delimeter & CRLF
            buf.write(header.toString().getBytes());
           
            buf.write(buffer);
            // This tail is what postRequest and sendRequest cut off when appending sync_props, so
            // its length must match their lengthOfFinalBoundary.
            buf.write(("\r\n"
                    + "\r\n" // line break after data
                    + "-------*******************--\r\n").getBytes());

        } catch (IOException e) { }
        return buf.toByteArray();
    }

    /**  Reports a failed sync to the callback, clears the sync flag and
     *  dispatches the given request, if any.
     *
     *  @param errorcode the error ID to be reported back to the user.
     *  @param request the request to dispatch afterwards (may be null)
     *  @param callback the callback which receives the error
     */
    public final void reportError(int errorcode, CacheNode request, ProgressListener callback) {
    	// finally clears the sync flag and dispatches the request even if onProgress throws.
    	try {
    		callback.onProgress(0, errorcode, 0, 0);
    	} finally {
    		this.context.focusTarget = null;
    		this.context.flags &= (255 ^ 1);

    		// If a request was passed in, start it now.
    		if (request != null) {
    			context.dispatch(request);
    		}
    	}
    }

    // UCP UPLOADS

    /**  Adds information about a file which should be uploaded in the next
     *  upload step and the method that should be used when pushing the changes
     *  to the server.
     *
     *  @param id the file ID specifying the path to the modified file
     *  @param method the upload action for the file
     */
    public final void addUpload( String id,
                                 int method ) {
        // Add the change to the respective collections

        this.uploadPaths.addElement( id );
        this.uploadTypes.addElement( new Integer( method ) );
    }

    /**  Starts the upload of the queued files, unless a sync is already in
     *  progress.
     */
    public final void uploadFiles() {

        if ((context.flags & 1) == 0) {
            this.context.flags |= 1; // sync flag is now set
            this.cancelled = false;
            // Streamed, so no sync_props are attached and the method is "stream". The flag set
            // above is cleared by resetState, finishRequest or reportError.
            sendRequest("uploadfiles", null, 3, null, true, context);
        } else {
            System.err.println(
                "Warning: file upload attempted whilst sync in progress");
        }
    }
    
    private static byte[] toUtf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    /**  This method transmits a streaming multipart POST message, as is used
     *  upon a file upload. The data taken from the files, as identified
     *  in uploadPaths and uploadTypes, is streamed directly from
     *  those files to the server.
     *
     *  @param postStream the output stream through which the upload is sent
     */
    public final void writeUploadPayload(OutputStream postStream) {

        int total = 0;
        int uploaded = 0;
        byte[] buffer = null;

        try {

            postStream.write(partHeader("payload").toString().getBytes());
            postStream.write("xor ".getBytes());

            String encoding = "none\n";

            postStream.write(encoding.getBytes());

            StringBuffer path = new StringBuffer();
            // The entry list and the data pass below walk the queues in the same order, so the
            // data blocks follow the entries one to one.
            for (int i = 0; i < this.uploadPaths.size(); i++) {
                int action = ((Integer) this.uploadTypes.elementAt(i)).intValue();
                String id = (String) this.uploadPaths.elementAt(i);
                String exp = Resources.getPath(id);
                String hashPath = "HH:" + exp;
                path.append(exp);
                // "S:" entries use the path with ':' at index 2, while "H:" entries send the path
                // unchanged after "HH:".
                path.setCharAt(2, ':');
                String cookiePath = path.toString();
                if (action == 0 || action== 2) {
                    // file contents uploaded
                    buffer = this.context.settings.readFile(id);
                    total += buffer.length;
                    postStream.write(padHex8(Integer.toHexString(Resources.checksum(buffer))).getBytes());
                    // The checksum is hex, but the length is decimal padded to 8. For example, a
                    // 1234-byte file gives "00001234".
                    postStream.write((" " + padHex8(Integer.toString(buffer.length))).getBytes());
                    if (action == 0){
                        postStream.write(toUtf8(" a S:" + cookiePath + "\n"));
                    } else {
                        postStream.write(toUtf8(" a H:" + hashPath + "\n"));
                    }
                } else {
                    // no file contents - no hash
                    postStream.write("00000000".getBytes());
                    postStream.write(" 0".getBytes());
                    if (action == 3) {
                        postStream.write(toUtf8(" d H:" + hashPath + "\n"));
                    } else if (action == 1) {
                        postStream.write(toUtf8(" r " + id + "\n"));
                    } else if (action == 4) {
                        postStream.write(toUtf8(" g H:" + hashPath + "\n"));
                    } else if (action == 5) {
                        postStream.write(toUtf8(" d S:" + cookiePath + "\n"));
                    }
                }
                path.setLength(0);
            }

            // Written once after all entries and before any file data.
            postStream.write((padHex8("10") + "\n").getBytes());

            // Transmit the binary data

            for (int i = 0; i < this.uploadPaths.size(); i++) {

                int action = ((Integer) this.uploadTypes.elementAt(i)).intValue();

                String id = (String) this.uploadPaths.elementAt(i);

                if (action == 0 || action == 2) {
                    buffer = this.context.settings.readFile(id);
                    postStream.write(buffer);
                }

                if ((action == 0 || action == 2) && buffer != null) {
                    uploaded += buffer.length;
                }
                this.context.onProgress(0, 0, uploaded, total);
            }

            postStream.write(("\r\n"
                         + "\r\n"
                         + "-------*******************--").getBytes());

            this.context.onProgress(0, 0, 100, 100);

            // The queues are cleared only after the whole payload is written. An IOException
            // leaves them for the next upload.
            this.uploadPaths.removeAllElements();
            this.uploadTypes.removeAllElements();

        } catch (IOException e) { }
    }

    // HANDLING SYNCS and ERRORS

    private void finishRequest(ProgressListener callback) {
        try {

            // Set the reload flag if past the upload stage
            if (!busy) {
                // busy is clear after a sync response, so the reload bit is set and persisted.
                context.flags |= 2;
                context.writeStore("flags", new byte[]{context.flags});
            }

            // The pending request is dispatched only when the callback returns false. finally
            // clears it either way.
            if (callback != null && !callback.onProgress(5, 0, 0, 0)) {
                if (pendingRequest != null) {
                    context.dispatch(pendingRequest);
                }

            }
        } finally {
            context.flags &= (255 ^ 1);
            pendingRequest = null;
            context.focusTarget = null;
        }
    }

    public static boolean isSyncing() {
        if ((AppController.flags & 1) != 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * A trailing delimiter yields an empty last element. For example, "a\nb\n" gives "a", "b" and
     * "".
     */
    private static Vector split( String s, char delim ) {
        Vector elements = new Vector( 5,2 );

        for ( int e; ( e = s.indexOf( delim ) ) != -1; ) {
            String element = s.substring( 0, e );
            s = s.substring( e + 1 );

            elements.addElement( element );
        }
        elements.addElement( s );
        elements.trimToSize( );
        return elements;
    }

}
