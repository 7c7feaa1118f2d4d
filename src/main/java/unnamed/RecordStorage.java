/*
 * Keeps the game's saved state in one record store, using record 1 as a 22-byte header (launch
 * times, an activation flag and a launch count) and record 2 as a data record of caller-chosen
 * size. openStore must run first: it creates both records on a fresh store or reads them back,
 * keeps them as headerRecord and dataRecord, and closes the store again. recordLaunch updates the
 * header fields and passes them to writeHeader, isDue tests them against a day or launch limit,
 * and openWriter and openDataInput give streams over the data record. The rest reads packaged
 * resources as bytes, strings or images rebuilt by wrapPngBytes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStorage {
  public static Hashtable resourceCache;
  /**
   * Replaced by a new empty table on every openStore call.
   */
  public static Hashtable sessionCache;
  public static byte[] headerRecord;
  public static byte[] dataRecord;
  private static RecordStore store;
  private static int counter;
  /**
   * Size passed to openStore; it bounds the stream from openDataInput.
   */
  public static int dataSize;
  public static long firstLaunchTime;
  public static long lastLaunchTime;
  public static boolean activated;
  public static int launchCount;

  private static void writeHeader() throws IOException {
      // Layout: an int 0 (4 bytes), two longs (16), a boolean (1) and a byte (1), 22 bytes in all,
      // matching the header record; writeByte keeps only the low 8 bits, so a count of 256 reads
      // back as 0.
      DataOutputStream out = Utils.createOutputStream(1, headerRecord, 0, "jms");

      try {
          out.writeInt(0);
          out.writeLong(firstLaunchTime);
          out.writeLong(lastLaunchTime);
          out.writeBoolean(activated);
          out.writeByte(launchCount);
          out.flush();
      } finally {
          out.close();
      }

   }

  public static void openStore(int size, String name, LoadingBar progress) throws IOException {
      sessionCache = new Hashtable();

      try {
          ensureStoreOpen(true);
          // The store is created if absent, and fewer than two records means it is fresh.
          if(store.getNumRecords() < 2) {
              headerRecord = new byte[22];
              // On a new store, the first two addRecord calls get IDs 1 and 2, the IDs the other
              // branch reads back.
              store.addRecord(headerRecord, 0, 22);
              firstLaunchTime = lastLaunchTime = System.currentTimeMillis();
              dataSize = size;
              dataRecord = new byte[size];
              store.addRecord(dataRecord, 0, size);
              // Written last: writeHeader opens the store again, and where that open gives a
              // second copy (MicroEmulator's file store) a later add here would write back the
              // empty header.
              writeHeader();
          } else {
              headerRecord = store.getRecord(1);
              dataRecord = store.getRecord(2);
              // dataSize comes from the size argument in both branches, not from the stored
              // record's length.
              dataSize = size;
              DataInputStream in = new DataInputStream(new ByteArrayInputStream(headerRecord, 0, 22));

              try {
                  // Skips the leading int, matching the 0 that writeHeader writes first.
                  in.readInt();
                  firstLaunchTime = in.readLong();
                  lastLaunchTime = in.readLong();
                  activated = in.readBoolean();
                  launchCount = in.readUnsignedByte();
              } finally {
                  in.close();
              }
          }
      } catch (RecordStoreException e) {
          // Record store failures reach the caller as an IOException with the same message.
          throw new IOException(e.getMessage());
      } finally {
          // The store is fully closed on every path, so the next ensureStoreOpen opens it afresh.
          closeStore(false);
      }

   }

   public static void recordLaunch(boolean reset) throws IOException {
      lastLaunchTime = System.currentTimeMillis();
      // reset restarts both the day clock and the launch count; the count only grows while not
      // activated, and the header is rewritten on every call.
      if(reset) {
          firstLaunchTime = lastLaunchTime;
          launchCount = 0;
      }

      if(!activated) {
          ++launchCount;
      }

      writeHeader();
   }

   // A positive limit is a number of days since the first launch, otherwise minus a number of launches.
   public static boolean isDue(int limit) {
      // Limit 30 allows 2,592,000,000 ms, and the long cast keeps that product from overflowing an
      // int; a clock earlier than the last launch also counts as due. Limit -5 is due from 5
      // launches, and limit 0 is always due.
      if(limit > 0) {
          long now = System.currentTimeMillis();
          return now < lastLaunchTime || now - firstLaunchTime > (long)limit * 1000L * 60L * 60L * 24L;
      } else {
          return launchCount >= -limit;
      }
   }

  public static DataOutputStream openWriter(int offset) throws IOException {
      // Passes record number 2 and the data buffer, as writeHeader passes 1 and the header buffer.
      return Utils.createOutputStream(2, dataRecord, offset, "jms");
   }

   public static DataInputStream openDataInput(int offset) throws IOException {
      // The stream covers bytes from offset up to dataSize.
      return new DataInputStream(new ByteArrayInputStream(dataRecord, offset, dataSize - offset));
   }

   public static DataInputStream openResource(String name) throws IOException {
      // The leading slash resolves the name from the JAR root; getResourceAsStream gives null for
      // a missing resource, so the failure shows at the first read.
      return new DataInputStream(GameEngine.midlet.getClass().getResourceAsStream("/" + name));
   }

  public static ByteArrayInputStream readResourceStream(String name) throws IOException {
      InputStream in = openResource(name);
      ByteArrayOutputStream buffer = null;
      buffer = new ByteArrayOutputStream();

      try {
          int value;
          // Copies one byte at a time until end of stream; both streams are closed even if a read
          // fails.
          while((value = in.read()) != -1) {
              buffer.write(value);
          }

          buffer.flush();
      } finally {
          in.close();
          buffer.close();
      }

      return new ByteArrayInputStream(buffer.toByteArray());
   }

   public static byte[] readResourceBytes(String name) throws IOException {
      InputStream in = openResource(name);
      ByteArrayOutputStream buffer = null;
      buffer = new ByteArrayOutputStream();

      try {
          int value;
          while((value = in.read()) != -1) {
              buffer.write(value);
          }

          buffer.flush();
      } finally {
          in.close();
          buffer.close();
      }

      return buffer.toByteArray();
   }

  public static String[] readStringList(String name, LoadingBar progress) throws IOException {
      DataInputStream in = openResource(name);

      String[] result;
      try {
          int count;
          // Layout: an unsigned 16-bit count, then that many strings in readUTF format; progress
          // gets one tick per string, passed the string just read.
          result = new String[count = in.readUnsignedShort()];

          for(int index = 0; index < count; ++index) {
              result[index] = in.readUTF();
              if(progress != null) {
                  progress.onTick(result[index]);
              }
          }
      } finally {
          in.close();
      }

      return result;
   }

  public static Image loadImage(String name) throws IOException {
      // Only names with no dot get ".png": "title" becomes "title.png", and "map.dat" stays as it
      // is.
      if(name.indexOf(".") == -1) {
          name = name + ".png";
      }

      return createImage(name);
   }

  public static Image createImage(String name) throws IOException {
      byte[] data = wrapPngBytes(name);
      return Image.createImage(data, 0, data.length);
   }

   // Image resources are stored without the PNG signature and IEND chunk; both are added back here.
   public static byte[] wrapPngBytes(String name) throws IOException {
      byte[] body = null;
      body = readResourceBytes(name);
      byte[] signature = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
      byte[] trailer = new byte[]{0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};
      // The result is 8 + body + 12 bytes long, so a 100-byte resource gives 120 bytes.
      byte[] result = new byte[signature.length + body.length + trailer.length];
      int index;
      for(index = 0; index < signature.length; ++index) {
         result[index] = signature[index];
      }

      for(index = 0; index < body.length; ++index) {
         result[signature.length + index] = body[index];
      }

      for(index = 0; index < trailer.length; ++index) {
         result[signature.length + body.length + index] = trailer[index];
      }

      return result;
   }

   // Unless closeOnce is set, closes until the store is no longer open.
   private static void closeStore(boolean closeOnce) {
      try {
         // Opening with create false makes a missing store throw, so nothing is closed; the store
         // counts every open, so it is closed repeatedly until closeRecordStore throws.
         ensureStoreOpen(false);

         do {
            try {
               store.closeRecordStore();
            } catch (RecordStoreException e) {
               break;
            }
         } while(!closeOnce);
      } catch (RecordStoreException e) {
         ;
      }

      // Cleared on every path so the next call reopens the store.
      store = null;
   }

   private static void ensureStoreOpen(boolean create) throws RecordStoreException {
      // Reuses an open handle; the create flag matters only when a new open is needed.
      if(store == null) {
         store = RecordStore.openRecordStore("jms", create);
      }

   }

   static {
      resourceCache = new Hashtable();
      counter = 0;
      activated = false;
      launchCount = 0;
   }
}
