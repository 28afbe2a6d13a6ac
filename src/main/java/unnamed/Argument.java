/*
 * Holds a string value and an integer type; the byte-array and stream constructors take the type
 * from Resources.checksum of their data, and only value and type are kept from the arguments.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

// Referenced classes of package unnamed:
//            Resources

public final class Argument
{

    public final String value;
    public final int type;

    public Argument(String value, String source, int index, int type)
    {
        this.value = value;
        this.type = type;
    }

    public Argument(String value, String source, int index, byte data[])
    {
        this(value, source, index, Resources.checksum(data));
    }

    public Argument(String value, String source, int index, InputStream stream)
    {
        this(value, source, index, Resources.checksum(stream));
    }

    static 
    {
        new Hashtable();
    }
}
