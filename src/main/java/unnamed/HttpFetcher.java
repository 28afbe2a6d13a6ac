package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The HTTP exchange of a sync with the content server. "get" is a GET; "post" sends the multipart
 * body; "stream" POSTs the upload payload that SyncManager writes. The response goes to
 * SyncManager.handleResponse with the session id from the "ssuid" header; a connection or HTTP
 * error (-1), or a response that can't be read (-4), is reported through SyncManager.reportError.
 */
public final class HttpFetcher {

    /** Runs the exchange; true when SyncManager wants another update pass. */
    public static boolean execute(String url, AppController ctx, String method, String boundary, byte[] body,
            int responseType, CacheNode request, ProgressListener callback) {
        byte[] response;
        String sessionId;
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            if (!"get".equals(method)) {
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                OutputStream out = connection.openOutputStream();
                if ("stream".equals(method)) {
                    ctx.updater.writeUploadPayload(out);
                } else {
                    out.write(body);
                }
                out.close();
            }
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            sessionId = connection.getHeaderField("ssuid");
            response = Resources.readAll(connection.openInputStream(), -1);
        } catch (Exception e) {
            ctx.updater.reportError(-1, request, callback);
            return false;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e) {
                }
            }
        }
        try {
            return ctx.updater.handleResponse(response, sessionId, new ByteArrayInputStream(response), response.length,
                    request, callback);
        } catch (RuntimeException e) {
            // A response that is no update list
            ctx.updater.reportError(-4, request, callback);
            return false;
        }
    }

    /** The same exchange on a thread of its own. */
    public static void start(final String url, final AppController ctx, final String method, final String boundary,
            final byte[] body, final int responseType, final CacheNode request, final ProgressListener callback) {
        new Thread() {
            public void run() {
                execute(url, ctx, method, boundary, body, responseType, request, callback);
            }
        }.start();
    }
}
