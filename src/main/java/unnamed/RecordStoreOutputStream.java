/*
 * Collects written data in memory and, on close, copies those bytes into a caller-supplied record
 * array at a given offset. It then rewrites the whole record with that array in a named record
 * store.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

public class RecordStoreOutputStream extends DataOutputStream {
    public ByteArrayOutputStream buffer;
    public int recordId;
    public byte[] recordData;
    public int offset;
    public String recordName;

    public static DataOutputStream open(int recordID, byte[] data, int offset, String name) {
        return new RecordStoreOutputStream(new ByteArrayOutputStream(), recordID, data, offset, name);
    }

    public void close()
            throws IOException {
        RecordStore recStore = null;
        try {
            this.buffer.flush();
            byte[] bytes = this.buffer.toByteArray();
            // The record array must have room from offset on. For example, 10 written bytes at
            // offset 4 need length 14; otherwise arraycopy throws before the store is opened.
            System.arraycopy(bytes, 0, this.recordData, this.offset, bytes.length);
            // The store is not created here, so it must already exist. setRecord replaces the
            // record with the whole array.
            recStore = RecordStore.openRecordStore(this.recordName, false);
            recStore.setRecord(this.recordId, this.recordData, 0, this.recordData.length);
        } catch (RecordStoreFullException e) {
            // A full store becomes an IOException with a fixed message; other store errors pass on
            // their own message.
            throw new IOException("\u5132\u5b58\u7a7a\u9593\u5df2\u6eff");
        } catch (RecordStoreException e) {
            throw new IOException(e.getMessage());
        } finally {
            // Once the store was opened it is closed on every path; a failure to close is only
            // printed.
            if (recStore != null) {
                try {
                    recStore.closeRecordStore();
                } catch (RecordStoreException e) {
                    System.out.println("\u963f~~");
                }
            }
        }
    }

    private RecordStoreOutputStream(ByteArrayOutputStream buffer, int id, byte[] recordData, int offset, String name) {
        super(buffer);
        this.buffer = buffer;
        this.recordId = id;
        this.recordData = recordData;
        this.offset = offset;
        this.recordName = name;
    }
}
