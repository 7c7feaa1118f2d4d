/*
 * Reads a table of named entries from a resource: it skips an int header, reads an unsigned 16-bit
 * count, then for each entry reads a UTF name and three shorts (id, width, height) into parallel
 * arrays. The stream is closed even if a read fails, and progress is reported only after a
 * successful load. drawAll walks from last to first, binding each non-null resource and moving it
 * to the matching xs and ys entry, so those arrays must be at least as long as resources.
 */
package unnamed;

import java.io.DataInputStream;

public class FrameTable extends Resource {
   public String[] names;
   public short[] ids;
   public short[] widths;
   public short[] heights;

   public static FrameTable load(String path, LoadingBar progress) throws Exception {
      FrameTable table = new FrameTable();
      DataInputStream stream = RecordStorage.openResource(path);

      try {
         stream.readInt();
         int count = stream.readUnsignedShort();
         table.names = new String[count];
         table.ids = new short[count];
         table.widths = new short[count];
         table.heights = new short[count];

         for(int i = 0; i < count; ++i) {
            table.names[i] = stream.readUTF();
            table.ids[i] = stream.readShort();
            table.widths[i] = stream.readShort();
            table.heights[i] = stream.readShort();
         }
      } finally {
         stream.close();
      }

      if (progress != null) {
         progress.onTick(table);
      }

      return table;
   }

   public String[] getNames() {
      return this.names;
   }

   public short[] getWidths() {
      return this.widths;
   }

   public short[] getHeights() {
      return this.heights;
   }

   public void drawAll(Resource[] resources, short[] xs, short[] ys) {
      int i = resources.length;

      while(--i >= 0) {
         if (resources[i] != null) {
            this.bind(resources[i]);
            resources[i].setPosition(xs[i], ys[i]);
         }
      }

   }
}
