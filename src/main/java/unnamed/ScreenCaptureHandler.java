/*
 * Serves the qatest script object. It snapshots the canvas's offscreen image as packed RGB bytes,
 * hashes snapshots with CRC-32 under script-chosen names, and compares new snapshots with stored
 * hashes. It also exports a snapshot as BMP and injects navigation keys into the canvas. Named
 * hashes live in a Hashtable that "open" loads from ScreenView.bin under a base directory and
 * "close" writes back. "screencapture" must run before hashing or export, since those read
 * screenData.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public class ScreenCaptureHandler implements CommandHandler {
  /**
   * After "open" this ends in '/', so file names are appended to it directly.
   */
  private String basePath = "";
  private byte[] screenData = null;
  /**
   * Maps a name to an 8-byte CRC. It is null before "open" and after "close".
   */
  private Hashtable hashes = null;
  /**
   * Size of the last capture, passed to BmpWriter together with screenData.
   */
  private int capturedWidth = 0;
  private int capturedHeight = 0;

  /**
   * Dispatches on the method name. Only "comparehash" sets a result value, and unknown names set
   * the result to null.
   */
  public final void handleCommand(CacheNode request, AppController app) {
    if (request.method.equals("screencapture")) {
      // Flashes the backlight for shortFlash milliseconds as visible feedback.
      Display.getDisplay(AppController.instance.midlet).flashBacklight(shortFlash);
      ArgValidator.validate(request.options, 0, 0, request);
      screenData = captureScreen();
    } else if (request.method.equals("open")) {
      ArgValidator.validate(request.options, 1, 1, request);
      basePath = request.options[0].toString();
      // An empty base path makes charAt throw StringIndexOutOfBoundsException.
      if (basePath.charAt(basePath.length() - 1) != '/')
        basePath += "/";
      hashes = new Hashtable();
      // A missing ScreenView.bin leaves the map empty rather than failing.
      byte[] hashData = loadHashes(basePath);
      if (hashData != null)
        parseHashes(hashData, hashes);
      // calculatehash and comparehash need the hashes map, so "open" must come first. "close"
      // sets hashes to null.
      crcTable = buildCrcTable();
    } else if (request.method.equals("close")) {
      ArgValidator.validate(request.options, 0, 0, request);
      // Writes every stored entry, replacing the previous file.
      saveHashes(hashes, basePath + "ScreenView.bin");
      hashes = null;
    } else if (request.method.equals("calculatehash")) {
      ArgValidator.validate(request.options, 1, 1, request);
      String name = request.options[0].toString();
      // Hashes the latest capture. Storing under an existing name overwrites the old hash.
      byte[] crc = computeCrc(screenData);
      hashes.put(name, crc);
    } else if (request.method.equals("move")) {
      Display.getDisplay(AppController.instance.midlet).flashBacklight(shortFlash);
      ArgValidator.validate(request.options, 1, 1, request);
      String arg = request.options[0].toString();
      int keyCode = 0;
      // Maps direction names to the negative key codes handed to the canvas as if a key had been
      // pressed. Any other argument throws.
      if (arg.equals("up"))
        keyCode = -1;
      else if (arg.equals("down"))
        keyCode = -2;
      else if (arg.equals("left"))
        keyCode = -3;
      else if (arg.equals("right"))
        keyCode = -4;
      else if (arg.equals("enter"))
        keyCode = -5;
      else
        throw new DetailedException(new ErrorInfo("Error: Argument " + arg + " is not supported by " + this.toString() + " " + request.method + " method.", "", 3));

      UiCanvas.getInstance().keyPressed(keyCode);
    } else if (request.method.equals("exportasbmp") || request.method.equals("saveimage")) {
      ArgValidator.validate(request.options, 1, 1, request);
      String filename = request.options[0].toString();
      // The old file is deleted first, so the encoder writes a fresh file.
      AppController.instance.settings.delete(basePath + filename);
      BmpWriter bw = new BmpWriter();
      bw.encode(basePath + filename, screenData, capturedWidth, capturedHeight, AppController.instance.settings);
    } else if (request.method.equals("comparehash")) {
      Display.getDisplay(AppController.instance.midlet).flashBacklight(shortFlash);
      ArgValidator.validate(request.options, 1, 1, request);
      String name = request.options[0].toString();
      byte[] crc = computeCrc(screenData);
      // A name that was never stored gives null from the map, so the comparison yields false.
      boolean equal = equalHashes(crc, (byte[]) hashes.get(name));
      request.result = new ScriptVariant(equal);
    } else {
      request.result = null;
    }
  }

  public final void dispose() {
  }

  /**
   * The offscreen image exists only in QA test mode. getRGB uses the width as the scan length, so
   * rows are packed back to back.
   */
  private final byte[] captureScreen() {

    Image offscreen = UiCanvas.getInstance().offscreen;
    capturedWidth = offscreen.getWidth();
    capturedHeight = offscreen.getHeight();
    int[] data = new int[offscreen.getHeight() * offscreen.getWidth()];
    offscreen.getRGB(data, 0, offscreen.getWidth(), 0, 0, offscreen.getWidth(), offscreen.getHeight());
    return pixelsToBytes(data);
  }

  /**
   * Big-endian: the most significant byte comes first.
   */
  private static final byte[] longToBytes(long l) {
    byte[] result = new byte[8];
    result[0] = (byte) (0xFF & (l >> 56));
    result[1] = (byte) (0xFF & (l >> 48));
    result[2] = (byte) (0xFF & (l >> 40));
    result[3] = (byte) (0xFF & (l >> 32));
    result[4] = (byte) (0xFF & (l >> 24));
    result[5] = (byte) (0xFF & (l >> 16));
    result[6] = (byte) (0xFF & (l >> 8));
    result[7] = (byte) (0xFF & l);
    return result;
  }

  private static final byte[] intToBytes(int i) {
    byte[] result = new byte[4];
    result[0] = (byte) (0xFF & (i >> 24));
    result[1] = (byte) (0xFF & (i >> 16));
    result[2] = (byte) (0xFF & (i >> 8));
    result[3] = (byte) (0xFF & i);
    return result;
  }

  private static final byte[] shortToBytes(short s) {
    byte[] result = new byte[2];
    result[0] = (byte) (0xFF & (s >> 8));
    result[1] = (byte) (0xFF & s);
    return result;
  }

  /**
   * The low byte is masked so its sign does not spread. The high byte keeps its sign, so lengths
   * above 32767 read back negative.
   */
  private static final short bytesToShort(byte[] b) {
    return (short) (((short) b[0] << 8) | (b[1] & 0xFF));
  }

  /**
   * Drops alpha and stores each pixel low byte first. For example, 0xFF112233 becomes bytes 33 22
   * 11, which is blue, green, red.
   */
  private static final byte[] pixelsToBytes(int[] pixels) {
    byte[] bytes = new byte[pixels.length * 3];
    byte[] tempBytes;
    for (int i = 0; i < pixels.length; i++) {
      tempBytes = intToBytes(pixels[i]);
      bytes[i * 3 + 2] = tempBytes[1];
      bytes[i * 3 + 1] = tempBytes[2];
      bytes[i * 3] = tempBytes[3];
    }
    return bytes;
  }


  /**
   * crc32 results fit in 32 bits, so the first four of the eight bytes are always zero.
   */
  private static final byte[] computeCrc(byte[] data) {
    long crc32 = crc32(data);
    return longToBytes(crc32);
  }

  private static byte[] loadHashes(String basePath) {
    if (!AppController.instance.settings.exists(basePath + "ScreenView.bin"))
      return null;
    else
      return AppController.instance.settings.readBytes(basePath + "ScreenView.bin");
  }

  /**
   * Reads records made of a 2-byte big-endian name length, the name bytes and 8 CRC bytes. For
   * example, "home" takes 2+4+8 = 14 bytes. A truncated record throws
   * ArrayIndexOutOfBoundsException.
   */
  private static void parseHashes(byte[] hashesData, Hashtable hashes) {
    if (hashesData != null) {
      int index = 0;
      while (index < hashesData.length) {
        byte[] lengthBytes = new byte[2];
        lengthBytes[0] = hashesData[index++];
        lengthBytes[1] = hashesData[index++];
        short length = bytesToShort(lengthBytes);
        byte[] nameBytes = new byte[length];
        for (int i = 0; i < length; i++) {
          nameBytes[i] = hashesData[index++];
        }
        // Decodes with the default charset, matching getBytes in saveHashes.
        String name = new String(nameBytes);
        byte[] crcBytes = new byte[8];
        for (int i = 0; i < 8; i++) {
          crcBytes[i] = hashesData[index++];
        }
        hashes.put(name, crcBytes);
      }
    }
  }

  /**
   * Deletes the file, then appends one record per entry in the Hashtable's enumeration order. The
   * order does not matter, since parsing keys entries by name.
   */
  private static final void saveHashes(Hashtable hashes, String fileName) {
    AppController.instance.settings.delete(fileName);
    String name;
    byte[] hash;
    short length;
    Enumeration e = hashes.keys();
    while (e.hasMoreElements()) {
      name = e.nextElement().toString();
      hash = (byte[]) hashes.get(name);
      byte[] nameBytes = name.getBytes();
      length = (short) nameBytes.length;
      AppController.instance.settings.appendFile(fileName, shortToBytes(length));
      AppController.instance.settings.appendFile(fileName, nameBytes);
      AppController.instance.settings.appendFile(fileName, hash);
    }
  }

  public String toString() {
    return "qatest";
  }

  /**
   * Backlight flash duration in milliseconds.
   */
  private static final int shortFlash = 1;

  /**
   * Two nulls are equal, and one null is not. Only the first eight bytes are compared, and arrays
   * shorter than eight must match in length.
   */
  public static final boolean equalHashes(byte[] hash1, byte[] hash2) {
    if (hash1 == null) {
      return (hash2 == null) ? true : false;
    }
    if (hash2 == null)
      return false;
    int iterations = 8;
    if (hash1.length < 8) {

      if (hash2.length != hash1.length)
        return false;
      else
        iterations = hash1.length;
    } else if (hash2.length < 8)
      return false;
    for (int i = 0; i < iterations; i++) {
      if (hash1[i] != hash2[i]) {
        return false;
      }
    }
    return true;
  }

  private static long[] crcTable = buildCrcTable();

  /**
   * Each entry is the result of eight shift steps on one byte value with the reflected CRC-32
   * polynomial 0xEDB88320.
   */
  private static long[] buildCrcTable() {
    long c = 0L;
    long[] crcTable = new long[256];
    for (int n = 0; n < 256; n++) {
      c = n;

      for (int k = 8; k > 0; k--) {
        if ((c & 1) != 0)
          c = 0xedb88320L ^ (c >> 1);
        else
          c = c >> 1;
      }
      crcTable[n] = c;
    }
    return crcTable;
  }

  /**
   * Starts from all ones and inverts at the end, so an empty array gives 0. Bytes are
   * sign-extended in the XOR, but the 0xFF mask keeps the table index in 0 to 255.
   */
  public static long crc32(byte[] data) {
    long crc = 0xffffffffL;

    for (int n = 0, l = data.length; n < l; n++) {
      crc = crcTable[(int) ((crc ^ data[n]) & 0xFF)] ^ (crc >> 8);
    }

    return crc ^ 0xffffffffL;
  }
}
