/*
 * Loads a count-prefixed list of signed 16-bit x/y pairs from a resource into the parallel arrays
 * xs and ys.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class OffsetTable {
    public short[] xs, ys;

    public void read(DataInputStream is) throws IOException {
        int len = is.readInt();
        xs = new short[len];
        ys = new short[len];
        // Values are interleaved, x then y per entry; a negative count throws when allocating.
        for( int i = 0; i < len; i++ ){
            xs[i] = is.readShort();
            ys[i] = is.readShort();
        }
    }

    public static OffsetTable load(String resourcePath) throws IOException {
        OffsetTable ret = new OffsetTable();
        DataInputStream is = RecordStorage.openResource(resourcePath);
        try {
            ret.read(is);
        } finally {
            is.close();
        }
        return ret;
    }
}
