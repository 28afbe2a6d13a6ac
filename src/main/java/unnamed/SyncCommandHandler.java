/*
 * Runs sync-related script commands by matching request.method and passing work to
 * context.updater. Each branch first checks the option count with ArgValidator.validate(options,
 * min, max, request), then acts; query methods put ScriptVariant.TRUE_VALUE or FALSE_VALUE in
 * request.result, and unknown methods set it to null.
 */
package unnamed;

/**
 * Handles commands related to the Syncmanager that get executed from script.
 */
public class SyncCommandHandler implements CommandHandler {

    /**
     * Executes a command
     *
     * @param request the request to be handled
     * @param context the applicationcontroller to use to execute commands. the
     * request indicates which command is sent
     */
    public final void handleCommand(CacheNode request, AppController context) {
        if (request.method.equals("dosync")) {
            ArgValidator.validate(request.options, 0, 2, request);
            context.updater.startSync(request);
        } else if (request.method.equals("grabpackage")) {
            // Option 0 is the package URL and option 1 an optional focus target; request.next is
            // handed to fetchFile with the URL.
            ArgValidator.validate(request.options, 1, 2, request);
            if (request.options.length == 0) {
                throw new DetailedException(new ErrorInfo("No URL provided for package grab", "grabpackage", 3));
            }
            String url = request.options[0].toString();
            if (request.options != null && request.options.length > 1) {
                context.focusTarget = request.options[1].toString();
            }
            context.updater.fetchFile(url, request.next);
        } else if (request.method.equals("additem")) {
            ArgValidator.validate(request.options, 2, 2, request);
            // Two options, a string and an integer, passed straight to addUpload.
            context.updater.addUpload(request.options[0].toString(), request.options[1].toInt());
        } else if (request.method.equals("send")) {
            ArgValidator.validate(request.options, 1, 1, request);
            // The single option becomes the focus target before the queued uploads are sent.
            context.focusTarget = request.options[0].toString();
            context.updater.uploadFiles();
        } else if (request.method.equals("reset") || request.method.equals("stopsync")) {
            ArgValidator.validate(request.options, 0, 0, request);
            // Stopping only clears the focus target and sets cancelled; no sync method is called
            // here.
            context.updater.context.focusTarget = null;
            context.updater.cancelled = true;
        } else if (request.method.equals("isupdating")) {
            ArgValidator.validate(request.options, 0, 0, request);
            request.result = SyncManager.isSyncing() ? ScriptVariant.TRUE_VALUE : ScriptVariant.FALSE_VALUE;
        } else if (request.method.equals("iscontentready")) {
            ArgValidator.validate(request.options, 0, 0, request);
            // Content counts as ready when settings has an entry named "sync_files".
            request.result = AppController.instance.settings.exists("sync_files") ? ScriptVariant.TRUE_VALUE : ScriptVariant.FALSE_VALUE;
        } else if (request.method.equals("copyfiles")) {
            ArgValidator.validate(request.options, 0, 1, request);
            context.updater.finishSync(request);
        } else {
            request.result = null;
        }
    }

    public final void dispose() {
    }
}
