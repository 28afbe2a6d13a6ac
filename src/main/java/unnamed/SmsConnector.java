package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsConnector extends MediaConnector implements Runnable, MessageListener {

    private MessageConnection connection = null;

    /**
     * Last received message body; read returns it and receiveMessage overwrites it.
     */
    public byte[] payload = null;
    public String text;
    
    private String outputFile = null;
    private String outputFileValue = null;


    public SmsConnector(String url) {
        protocolName = "SMS";
        uri = url;
    }

    /**
     * Only allowed in listen mode; it returns null until a message has arrived.
     */
    public byte[] read() {
        if (!listening)
            throw new DetailedException(new ErrorInfo("Cannot read from SMS connector when not listening", "", 3));
        else
            return payload;
    }

    public void sendMessage(EntryStore container, String logParam) {
        logPrefix = logParam;
        // The text is captured before the thread starts, so run sends the value current at this
        // call.
        text = container.getProperty("text");

        Thread t = new Thread(this);
        t.start();
    }

    public void listen(String logParam) {
        if (listening) throw new DetailedException(new ErrorInfo("Http server is already running.", "", 3));
        if (!uri.startsWith("sms://:"))
            throw new DetailedException(new ErrorInfo("listen(): Unsupported operation for server mode with url " + uri, "", 3));
        logPrefix = logParam;
        listening = true;

        try {
            connection = (MessageConnection) Connector.open(uri);
            // Registering this object makes the platform call notifyIncomingMessage, which starts
            // a receive thread.
            connection.setMessageListener(this);
            logEvent(309, 0, 0);

        } catch (Exception ex) {
            ex.printStackTrace();
            logEvent(505, 0, 0);
        }
        
    }

    /**
     * Closes the listening connection if one is open, ignoring close failures, then logs 310.
     */
    public void setActive(boolean active) {
        if (listening && connection != null)
            try { connection.close(); } catch (Exception ex) {}

        logEvent(310, 0, 0);
    }

    public void run() {
        MessageConnection smsConnection = null;

        // OUTPUT_FILE is re-read on each run; a missing property keeps any earlier outputFile.
        if ((outputFileValue = getProperty("OUTPUT_FILE")) != null) outputFile = outputFileValue;

        // In listen mode run only receives, and the send path below is skipped.
        if (listening) {
            try {
                receiveMessage();
                return;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                logEvent(505, 0, 0);
                return;
            }
        }

        try {
            try {
                logEvent(301, 0, 0);
                // Each open failure logs its own code and is rethrown to the outer catch, which
                // logs 511 and abandons the send.
                try {
                    smsConnection = (MessageConnection) Connector.open(uri);
                    logEvent(303, 0, 0);

                } catch (IllegalArgumentException ex) {
                    logEvent(501, 0, 0);
                    throw ex;
                } catch (ConnectionNotFoundException ex) {
                    logEvent(306, 0, 0);
                    throw ex;
                } catch (IOException ex) {
                    logEvent(500, 0, 0);
                    throw ex;
                } catch (SecurityException ex) {
                    logEvent(500, 0, 0);
                    throw ex;
                }
            } catch (Exception ex) {
                logEvent(511, 0, 0);
                return;
            }

            TextMessage txmsg = (TextMessage) smsConnection.newMessage(MessageConnection.TEXT_MESSAGE);
            // The message is addressed to the same uri the connection was opened with.
            txmsg.setAddress(uri);
            txmsg.setPayloadText(text);
            
            logEvent(100, 0, 0);
            smsConnection.send(txmsg);
            logEvent(101, 0, 0);
            smsConnection.close();
            logEvent(310, 0, 0);
        }
        catch (Exception ex1) {
            // Any failure while building, sending or closing the message logs 501.
            logEvent(501, 0, 0);
        }
    }

    /**
     * Blocks in receive until a message arrives. A text message is stored as its String.getBytes()
     * bytes in the default charset and a binary one as raw data; other message types leave payload
     * unchanged. The sender is recorded as the from property.
     */
    private void receiveMessage() throws InterruptedIOException, IOException {
        Message msg = null;
        logEvent(102, 0, 0);
        msg = connection.receive();
        if (msg != null) {
            if (msg instanceof TextMessage)
                payload = ((TextMessage) msg).getPayloadText().getBytes();
            else if (msg instanceof BinaryMessage)
                payload = ((BinaryMessage) msg).getPayloadData();
            setProperty("from", msg.getAddress());
        }
        logEvent(103, 0, 0);

        // When OUTPUT_FILE was given, the payload is written there using the inherited forceFile
        // setting.
        if (outputFile != null) {
            logEvent(104, 0, 0);
            AppController.instance.settings.writeFile(outputFile, payload, forceFile);
            logEvent(105, 0, 0);
        }

    }

    /**
     * Receiving runs on a new thread rather than inside the platform callback.
     */
    public void notifyIncomingMessage(MessageConnection conn) {
        Thread t = new Thread(this);
        t.start();
    }
}
