package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

// Record layout:
//    <checksum: 8 hex digits><separator byte>
//    <length: 8 decimal digits><separator byte>
//    <kind byte><separator byte>
//    <name bytes><newline>
// A newline (or the end of the stream) in place of the first separator
// ends the records.

public final class ResponseRecord {

    public int checksum = 0;

    public char kind = 0;

    public int length = 0;

    public String name = null;

    public int offset = 0;

    /**
     * Read an entire ResponseRecord from an InputStream, including a newline
     * at the end.
     * @return the record, or null when no further record is present
     */
    public static ResponseRecord read(InputStream in) throws IOException {
        byte[] buffer;
        ByteArrayOutputStream baos;
        int ch;
        byte[] data;
        ResponseRecord record;
        
        // Read the 8 digits as the checksum.
        buffer = readFixed(in, 8);
        
        // EOF inside the first 8 digits makes readFixed throw rather than return null. The end of
        // the records therefore needs a full 8-byte field followed by a newline.
        ch = in.read();
        
        // If we got a newline or EOF, then quit.
        if (ch == '\n' || ch == -1) { return null; }
        
        record = new ResponseRecord();
        // Parse and set the checksum.
        record.checksum = (int) Long.parseLong(new String(buffer), 16);
        // offset counts the bytes consumed: 9, then 11, then the name plus its newline. For
        // example, a 5-byte name gives 26.
        record.offset += 8+1;
        
        // Read 8 digits as the length.
        buffer = readFixed(in, 8);
        // The separator is skipped.
        in.skip(1);
        // Next byte is the kind
        record.kind = (char) in.read();
        // and the next byte is skipped too.
        in.skip(1);
        record.offset += 8+1+1+1;
        
        baos = new ByteArrayOutputStream();
        while ((ch = in.read()) != '\n' && ch != -1) {
            baos.write(ch);
        }
        data = baos.toByteArray();
        record.offset += data.length + 1;

        // Parse the length.
        try {
            // The length is parsed only after the whole record is consumed, so a bad number still
            // leaves the stream at the next record.
            record.length = Integer.parseInt(new String(buffer));
        } 
        catch (NumberFormatException nfe) {
            throw new IOException("Invalid response: <"+new String(buffer)+"> Check device is setup as MIDP on the server.");
        }
        
        // Convert the name into a UTF-8 string
        try {
            // The name is decoded as UTF-8, falling back to the platform default encoding.
            record.name = new String(data,"UTF-8");
        }
        catch (UnsupportedEncodingException uee) {
            record.name = new String(data);
        }
        catch (Exception e) {
            System.out.println("(Unexpected format for name)");
            record.name = new String(data);
        }
        
        // Return the record.
        return record;
    }
    
    /**
     * Instances are created only by read.
     */
    private ResponseRecord() {
    }
    
    private static byte[] readFixed(InputStream in, int length) throws IOException {
        ByteArrayOutputStream baos;
        int ch;
        
        baos = new ByteArrayOutputStream(length);
        for (int i = 0; i < length; i++) {
            ch = in.read();
            if (ch == -1) {
                throw new IOException("Unexpected end of download content");
            }
            baos.write(ch);
        } 
        return baos.toByteArray();
    }


    
}
