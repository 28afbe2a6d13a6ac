package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 * HTTP Request representation. Listening to incoming requests is not
 * supported.
 */
public final class HttpRequest extends MediaConnector implements Runnable {
    /**
     * Request form: files to upload and header properties.
     */
    public EntryStore form;
    
    /**
     * The upload connection and its streams are kept in fields so that setActive can close them
     * from another thread while a transfer is running.
     */
    private HttpConnection uploadConnection = null;
    private OutputStream uploadStream       = null;
    private InputStream   responseStream    = null;
    
    /**
     * The download connection and its stream are kept in fields for the same reason: setActive
     * closes them.
     */
    private HttpConnection downloadConnection = null;
    private DataInputStream dataInput = null;
    
    /**
     * HTTP Response content
     */
    public byte[] responseBytes = null;
    
    /**
     * External streams listener
     */
    private ServerConnection listener = null;
    
    /**
     * Constructs HTTP request object
     * @param URL HTTP URL
     */
    public HttpRequest(String URL) {
        protocolName = "HTTP";
        this.uri = URL;
    }
    
    /**
     * Throws an exception considering that HTTP listening is not supported
     */
    public final void listen(String MediaName) {
    	throw new DetailedException(new ErrorInfo("HTTP listening not supported in this release", "", 3));
    }
    
    /**
     * Sends the request in a new thread.
     * @param formControls request form
     * @param httpRequestID request identifier
     */
    public final void sendMessage(EntryStore formControls, String httpRequestID) {
        // Mode 0 means no operation has been chosen yet. The first sendMessage fixes mode 1; later
        // calls in mode 1 pass, and any other mode throws.
        if(this.mode == 0) {
            this.mode = 1;
        }
        else if(this.mode != 1) {
            throw new DetailedException(new ErrorInfo("Listen mode is already selected. Could not perfom sendMsg operation.", "", 3));
        }
        // The id and form are set before the thread starts, so run sees them. Each call replaces
        // the form of the previous one.
        this.logPrefix = httpRequestID;
        this.form = formControls;
        // The transfer runs on its own thread. Failures there reach the caller only as logEvent
        // codes, never as exceptions.
        new Thread(this).start();
    }
    
    /**
     * @return HTTP Response from an HTTP Request, read from the output file
     * when the heap is bypassed
     */
    public final byte[] read() {
        // When BYPASS_HEAP and OUTPUT_FILE were both given, the body was streamed to the file and
        // responseBytes was never filled. The response is therefore read back from that file.
        if(this.bypassHeap && this.outputPath != null)
            return AppController.instance.settings.readFile(this.outputPath, this.forceFile);
        else
            return this.responseBytes;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public final void run() {
        // A request with secure set never transfers anything; setActive treats the same flag as a
        // listener being in use.
        if(this.listening) {
            return;
        }
        
        try {
            // POST is chosen when the method parameter is "POST" or when there is at least one
            // file entry. Otherwise the request is a GET. The form must be set by sendMessage
            // first.
            if("POST".equals(this.getProperty("method")) || (this.form.entries).size() > 0) {
                this.upload(this.uri);
            }
            else {
                this.download(this.uri);
            }
        }
        catch(Exception inf) {
            // Every failure, including one already logged with a more specific code, ends with
            // event 500. The exception itself is dropped.
            this.logEvent(500, 0, 0);
        }
    }
    
    
    
    /* Download */

    /**
     * Downloads the Uri
     * @param URL http URL
     * @throws Exception
     */
    private final void download(String URL) throws Exception {		 
          // Open the connection
          try {
              try {
                  this.logEvent(301, 0, 0);
                  // Headers must be applied before getResponseCode, because that call sends the
                  // request and no request property can be set afterwards.
                  this.downloadConnection = (HttpConnection)Connector.open(URL);
                  this.applyHeaders(this.downloadConnection);
                  // Any status other than 200, including redirects and 204, fails the download.
                  // That path logs 511 here and again in the outer catch.
                  if(this.downloadConnection.getResponseCode() != HttpConnection.HTTP_OK){
                      this.logEvent(511, 0, 0);
                      throw new IOException("HTTP Status Code: " + this.downloadConnection.getResponseCode() + " " + this.downloadConnection.getResponseMessage());
                  }
                  this.logEvent(303, 0, 0);
              }
              catch (IllegalArgumentException ile) {
                  this.logEvent(501, 0, 0);
                  throw ile;
              }
              catch (ConnectionNotFoundException cnfe) {
                  this.logEvent(306, 0, 0);
                  // Device does not support the protocol
                  throw cnfe;
              }
              catch (IOException ioe) {
                  this.logEvent(500, 0, 0);
                  throw ioe;
              }
              catch (SecurityException ioe) {
                  // Connection permission denied on the device
                  this.logEvent(500, 0, 0);
                  throw ioe;
              }
          }
          catch (Exception ioe) {
              // Each specific open failure is logged first, then 511 is logged on top of it.
              this.logEvent(511, 0, 0);
              // A connection that answered with another status than 200 is closed here, as the
              // finally below is never reached.
              try { ((Connection) this.downloadConnection).close(); } catch(Exception ex) { }
              throw ioe;
          }
          
          // If openInputStream throws, dataInput is not replaced. The close in the finally block
          // then acts on whatever it held, and its errors are ignored.
          try {
              // Get the response
              this.dataInput = new DataInputStream(((InputConnection) this.downloadConnection).openInputStream()); 
              this.readResponse(this.dataInput, this.downloadConnection);
          }
          finally {
              // Disconnect
              try { this.dataInput.close(); } catch(Exception ex) { }
              try { ((Connection) this.downloadConnection).close(); } catch(Exception ex) { }
          }
      }
    
    
    
    /* Upload */

    /**
     * Applies the request parameters and the headers of this.form to the connection
     * @param connection http connection.
     * @throws IOException when the properties could not be set
     */
    private final void applyHeaders(HttpConnection connection) throws IOException {
    	// Unused variables
    	InputStream inStream = null;
    	DataInputStream dataIn = null;
        
        // Remember where to write the server response
        String outputFile;
        // The OUTPUT_FILE name is kept in outputPath. readResponse and read use it as the target
        // file name.
        if((outputFile = this.getProperty("OUTPUT_FILE")) != null)
            this.outputPath = outputFile;
        
        // Http version
        String HTTPVERSION;
        // This is sent as an ordinary request header named "HTTP-version".
        if((HTTPVERSION = this.getProperty("HTTP_VERSION")) != null)
        	connection.setRequestProperty("HTTP-version", HTTPVERSION);
        
        // Http user agent
        String userAgent;
        if((userAgent = this.getProperty("USER_AGENT")) != null)
        	connection.setRequestProperty("User-Agent", userAgent);
        
        // BYPASS HEAP
        String BYPASS_HEAP;
        // Only the exact lowercase string "true" turns bypass on; nothing here turns it off again.
        if((BYPASS_HEAP = this.getProperty("BYPASS_HEAP")) != null && "true".equals(BYPASS_HEAP))
        	this.bypassHeap = true;
        
        // Set the headers
        Enumeration e = this.form.properties.keys();
        
        // Form properties are applied after the parameter headers. A property named, for example,
        // User-Agent therefore replaces the USER_AGENT value.
        while(e.hasMoreElements()) {
        	String name = (String)e.nextElement();
            connection.setRequestProperty(name, this.form.getProperty(name));
        }
    }
    
    /**
     * @param response response stream
     * @param connection http connection.
     * @throws IOException
     */
    private final void readResponse(InputStream dataInputStream, HttpConnection connection) throws IOException {
        int bytesAvailable;
        int curr = 0;
        int pos = 0;
        int BUFFERSIZE = 1024;
        // getLength returns -1 when the server sends no length, which selects the read-until-end
        // branch below.
        int responseFullLength = (int)((ContentConnection)connection).getLength();
        this.logEvent(102, 0, 0);
        
        // Heap bypassed: write the content straight to the output file
        if(this.bypassHeap && this.outputPath != null) {
            // The body is copied in 1024-byte chunks. The first chunk writes the file and later
            // chunks append to it. An empty body makes no write call at all.
            byte[] buffer = new byte[BUFFERSIZE];
            boolean first = true;
            while (curr != -1) {
                // Read a chunk
                if((curr = dataInputStream.read(buffer, 0, BUFFERSIZE)) != -1) {
                    if(first) {
                        // Write the buffer to disk
                        AppController.instance.settings.writeChunk(this.outputPath, buffer, 0, curr, this.forceFile);
                        first = false;
                    }
                    else {
                        // Append chunk to disk
                        AppController.instance.settings.appendChunk(this.outputPath, buffer, 0, curr, this.forceFile);
                    }
                    pos += curr;
                    // Progress is reported as bytes so far against the total, which is -1 when the
                    // length is unknown.
                    this.logEvent(102, pos, responseFullLength);
                }
            }
        }
        else { // Keep the response in this.responseBytes
            // With a known length, the body is read straight into an array of exactly that size.
            if(responseFullLength > 0) {
                // Response size is known
                this.responseBytes = new byte[responseFullLength];
                this.logEvent(102, 0, responseFullLength);
                // The loop stops at the full length or at an early end of stream. On an early end,
                // the unread tail of responseBytes stays zero and no error is raised.
                while(pos != responseFullLength && curr != -1) {
                    // The last read is clamped so it never passes the array end. For example, with
                    // a length of 2500 and full reads, the reads are 1024, 1024 and then 452.
                    if(pos + BUFFERSIZE > responseFullLength)
                        BUFFERSIZE = responseFullLength - pos;
                    
                    if((curr = dataInputStream.read(this.responseBytes, pos, BUFFERSIZE)) != -1) {
                        pos += curr;
                    }
                    this.logEvent(102, pos, responseFullLength);
                }
            }
            else {
                // Response size is unknown: read until the end of the stream
                ByteArrayOutputStream byteRead = new ByteArrayOutputStream();
                // An unknown length, or a length of 0, is read one byte at a time into a growing
                // buffer.
                DataOutputStream bytes = new DataOutputStream(byteRead);
                
                bytesAvailable = -1;
                while ((bytesAvailable = dataInputStream.read()) != -1)
                    bytes.write(bytesAvailable);
                
                this.responseBytes = byteRead.toByteArray();
            }
            
            this.logEvent(102, 100, responseFullLength);
            
            // Without bypass, the whole response stays in memory and is also written to the output
            // file when one was named.
            if(this.outputPath != null) {
                // Write the content to the output file
                this.logEvent(104, 0, 0);
                AppController.instance.settings.writeFile(this.outputPath, this.responseBytes, this.forceFile);
                this.logEvent(105, 0, 0);
            }
        }
        
        // Event 103 marks the end of the response in both branches.
        this.logEvent(103, 0, 0);
    }

    /**
     * Uploads an HTTP URL
     * @param URL http URL
     * @throws Exception
     */
    private final void upload(String URL) throws Exception {
        StringBuffer buf;
        
        // Multipart is chosen whenever file entries exist, and POST_BODY is then ignored.
        boolean multipart = (this.form.entries).size() > 0;
        String fieldName = "uploadedfile";
        String mimeType  = null;
        String postString = this.getProperty("POST_BODY");

        try {
            // Open the connection
            try {
                try {
                    this.logEvent(301, 0, 0);
                    this.uploadConnection = (HttpConnection)Connector.open(URL);
                    
                    // Set the request properties. Note that it must be done before
                    // opening the outputstream
                    if(multipart) {
                        // The boundary in this header is the body delimiter without its leading
                        // "--". The header value starts with five dashes, while the delimiter
                        // lines in the body start with seven.
                        this.uploadConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=-----ThIs_Is_ThE_bOuNdArY_Of_ExAmPlEcLiEnT");
                    }
                    else {
                        this.uploadConnection.setRequestProperty("Content-Type", "application/octet-stream");
                    }
                    // applyHeaders runs after Content-Type is set, so a form property named
                    // Content-Type replaces it.
                    this.applyHeaders(this.uploadConnection);
                    this.uploadConnection.setRequestMethod(HttpConnection.POST);
                    this.uploadStream = ((OutputConnection) uploadConnection).openOutputStream();
                    this.logEvent(303, 0, 0);
                }
                catch (IllegalArgumentException ile) {
                    this.logEvent(501, 0, 0);
                    throw ile;
                }
                catch (ConnectionNotFoundException cnfe) {
                    // Device does not support the protocol
                    this.logEvent(306, 0, 0);
                    throw cnfe;
                }
                catch (IOException ioe) {
                    this.logEvent(500, 0, 0);
                    throw ioe;
                }
                catch (SecurityException ioe) {
                    // Connection permission denied on the device
                    this.logEvent(500, 0, 0);
                    throw ioe;
                }
            }
            catch (Exception ioe) {
                this.logEvent(511, 0, 0);
                throw ioe;
            }
            
            if(multipart) {
                // Write the files into the conn outputstream as multipart entities
                
                buf = null;
                mimeType = null;
                
                
                int totalContentSize = 0;
                int readsize  = 0;
                int readTotal = 0;
                int writesize = 0;
                int writeTotal = 0;
                
                // This first pass reads every file only to add up the total size. It fails with
                // event 510 before any body byte is written if a file is missing.
                for(int pos = 0; pos < this.form.entries.size() ; pos++) {
                    FormPart formParam = (FormPart)this.form.entries.elementAt(pos);
                    
                    byte[] fileContent;
                    if((fileContent = AppController.instance.settings.readFile(formParam.name, this.forceFile)) == null) {
                        this.logEvent(510, 0, 0);
                        throw new Exception(formParam.name + " file does not exist");
                    }
                    totalContentSize += fileContent.length;
                }

                this.logEvent(100, 0, totalContentSize);
                try {
                    uploadStream.write(("-------ThIs_Is_ThE_bOuNdArY_Of_ExAmPlEcLiEnT\r\n").getBytes());
                }
                catch (IOException ioe) {
                    this.logEvent(504, 0, 0);
                    throw ioe;
                }
                // Write the files into the multipart entities
                for(int pos = 0; pos < this.form.entries.size() ; pos++) {
                    FormPart formParam = (FormPart)this.form.entries.elementAt(pos);
                    // The file is read a second time; the first pass already showed that it
                    // exists.
                    byte[] fileContent = AppController.instance.settings.readFile(formParam.name, this.forceFile);
                    
                    // When an entry has no location, the field name carries over from the previous
                    // entry, starting with "uploadedfile".
                    if(formParam.location != null) {
                        fieldName = formParam.location;
                    }
                    
                    // Calculate the mime-type
                    if(formParam.type != null) {
                        mimeType = formParam.type;
                    }
                    else {
                        // Without an explicit type, the MIME type is taken from the file name.
                        mimeType = Resources.getMimeType(formParam.name);
                    }
                    
                    buf = new StringBuffer(); // { Content-Disposition: ... }
                    
                    buf.append("Content-Disposition: form-data; name=\"").append(fieldName).append("\"; filename=\"").append(formParam.name).append("\"").append("\r\n");
                    buf.append("Content-Type: ").append(mimeType).append("\r\n");
                    buf.append("\r\n");
                    uploadStream.write(buf.toString().getBytes());
                    
                    // Write the file content in chunks
                    writeTotal    = 0;
                    // The chunk size is reset for every file and clamped for the last chunk. A
                    // 2500-byte file is written as 1024, 1024 and 452 bytes; a 0-byte file gets a
                    // single write of length 0.
                    writesize     = 1024;
                    do {
                        if(writeTotal + writesize > fileContent.length) {
                            writesize = fileContent.length - writeTotal;
                        }
                        uploadStream.write(fileContent, writeTotal, writesize);
                        writeTotal += writesize;
                        // readTotal runs across all files, so progress is measured against the
                        // size of the whole upload.
                        readTotal += writesize;
                        
                        // Percentage of the total content written
                        this.logEvent(100, (int) ((float) readTotal / totalContentSize * 100.0F), totalContentSize);
                    } while(writeTotal < fileContent.length);
                    
                    // A delimiter goes only between parts; the last part is followed by the
                    // closing delimiter ending in "--".
                    if(pos != this.form.entries.size() - 1) {
                        uploadStream.write(("\r\n-------ThIs_Is_ThE_bOuNdArY_Of_ExAmPlEcLiEnT\r\n").getBytes());
                    }
                    
                }
                
                uploadStream.write(("\r\n-------ThIs_Is_ThE_bOuNdArY_Of_ExAmPlEcLiEnT--\r\n").getBytes());
                
                this.logEvent(101, readTotal, totalContentSize);
            }
            else { // Not multipart. There may be some content though
                // Without POST_BODY, the POST is sent with an empty body.
                if(postString != null) {
                    // The length is counted in bytes of the platform default encoding, not in
                    // characters.
                    int POSTLENGTH = postString.getBytes().length;
                    this.logEvent(100, 0, POSTLENGTH);
                    try {
                        uploadStream.write(postString.getBytes());
                    }
                    catch (IOException ioe) {
                        this.logEvent(504, 0, 0);
                        throw ioe;
                    }
                    this.logEvent(101, POSTLENGTH, POSTLENGTH);
                }
            }
            
            // Get the server response
            this.uploadStream.flush();
            try {
                // Opening the input stream is what sends the request. A failure at this point is
                // logged as 506.
                this.responseStream = ((InputConnection) this.uploadConnection).openInputStream();
            }
            catch (IOException ioe) {
                this.logEvent(506, 0, 0);
                throw ioe;
            }
            
            this.readResponse(this.responseStream, this.uploadConnection);
                
        }
        finally {
            // Disconnect
            try { this.uploadStream.close(); } catch(Exception ex) { ; }
            try { this.responseStream.close(); } catch(Exception ex) { ; }
            try { ((Connection) this.uploadConnection).close(); } catch(Exception ex) { ; }
        }
    }
        
    
    
    /**
     * Closes the listener if it is in use and, when requested, every
     * connection and stream of this request.
     */
    public final void setActive(boolean bActive) {
        // A listener is closed whatever the value of bActive.
        if(this.listening) {
            try { this.listener.close(); } catch(Exception ex) { ; }
            this.listener = null;
            this.logEvent(310, 0, 0);
        }
        
        
        // Each closed object is set to null, so a repeated call closes nothing twice.
        if(bActive) {
            // Disconnect everything
            if(this.uploadConnection != null) {
                try { ((Connection) this.uploadConnection).close(); } catch(Exception ex) { ; }
                this.uploadConnection = null;
            }
            if(this.uploadStream != null) {
                try { this.uploadStream.close(); } catch(Exception ex) { ; }
                this.uploadStream = null;
            }
            if(this.responseStream != null) {
                try { this.responseStream.close(); } catch(Exception ex) { ; }
                this.responseStream = null;
            }
            if(this.downloadConnection != null) {
                try { ((Connection) this.downloadConnection).close(); } catch(Exception ex) { ; }
                this.downloadConnection = null;
            }
            if(this.dataInput != null) {
                try { this.dataInput.close(); } catch(Exception ex) { ; }
                this.dataInput = null;
            }
        }
    }

    
}
