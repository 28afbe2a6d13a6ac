package unnamed;

/**
 * Writes a 24-bit BMP file through the store: the file and info headers, then the rows bottom-up,
 * each padded to a multiple of 4 bytes.
 */
public final class BmpWriter {

    /** bgrPixels holds B, G, R for each pixel, top row first. */
    public void encode(String path, byte[] bgrPixels, int width, int height, Resources store) {
        int rowSize = (width * 3 + 3) & ~3;
        byte[] header = new byte[54];
        header[0] = 'B';
        header[1] = 'M';
        putInt(header, 2, 54 + rowSize * height);
        putInt(header, 10, 54);
        putInt(header, 14, 40);
        putInt(header, 18, width);
        putInt(header, 22, height);
        header[26] = 1;
        header[28] = 24;
        putInt(header, 34, rowSize * height);
        putInt(header, 38, 2835);
        putInt(header, 42, 2835);
        store.appendFile(path, header);
        byte[] row = new byte[rowSize];
        for (int y = height - 1; y >= 0; y--) {
            System.arraycopy(bgrPixels, y * width * 3, row, 0, width * 3);
            store.appendFile(path, row);
        }
    }

    private static void putInt(byte[] b, int offset, int value) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
        b[offset + 2] = (byte) (value >> 16);
        b[offset + 3] = (byte) (value >> 24);
    }
}
