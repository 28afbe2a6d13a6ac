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
    public final void handleCommand(MediaRequest request, AppController context) {
        // Unrecognised commands set result to null and change nothing else.
        if (request.command.equals("dosync")) {
            ArgValidator.checkArgs(request.args, 0, 2, request);
            context.updater.startSync(request);
        } else if (request.command.equals("grabpackage")) {
            ArgValidator.checkArgs(request.args, 1, 2, request);
            // Gives the missing-URL case its own error message, with code 3.
            if (request.args.length == 0) {
                throw new DetailedException(new ErrorInfo("grabpackage", "No URL provided for package grab", 3));
            }
            String url = request.args[0].toString();
            if (request.args != null && request.args.length > 1) {
                // The optional second argument is stored as focusTarget before the fetch starts.
                context.focusTarget = request.args[1].toString();
            }
            context.updater.fetchFile(url, request.callback);
        } else if (request.command.equals("additem")) {
            ArgValidator.checkArgs(request.args, 2, 2, request);
            context.updater.addUpload(request.args[0].toString(), request.args[1].toInt());
        } else if (request.command.equals("send")) {
            ArgValidator.checkArgs(request.args, 1, 1, request);
            context.focusTarget = request.args[0].toString();
            context.updater.uploadFiles();
        } else if (request.command.equals("reset") || request.command.equals("stopsync")) {
            ArgValidator.checkArgs(request.args, 0, 0, request);
            // "reset" and "stopsync" behave the same way. They clear focusTarget through
            // updater.context and raise the cancelled flag, and the updater is expected to notice
            // this itself.
            context.updater.context.focusTarget = null;
            context.updater.cancelled = true;
        } else if (request.command.equals("isupdating")) {
            ArgValidator.checkArgs(request.args, 0, 0, request);
            request.result = SyncManager.isSyncing() ? ScriptVariant.TRUE_VALUE : ScriptVariant.FALSE_VALUE;
        } else if (request.command.equals("iscontentready")) {
            ArgValidator.checkArgs(request.args, 0, 0, request);
            // Reads the global "sync_files" setting from AppController.instance, not from context.
            request.result = AppController.instance.settings.isEnabled("sync_files") ? ScriptVariant.TRUE_VALUE : ScriptVariant.FALSE_VALUE;
        } else if (request.command.equals("copyfiles")) {
            ArgValidator.checkArgs(request.args, 0, 1, request);
            context.updater.finishSync(request);
        } else {
            request.result = null;
        }
    }

    public final void dispose() {
    }
}
