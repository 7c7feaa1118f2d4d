package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The MIDlet as MicroEmulator starts it: constructed in the emulator's own class loader, its first
 * state opens the RecordStore "jms" with the launch header and the save record.
 */
public class StartTest {

    @Test
    public void firstStateOpensTheStoreWithItsTwoRecords() throws Exception {
        TestDevice.start("unnamed.Joymaster");
        assertEquals("unnamed.Joymaster", MIDletBridge.getCurrentMIDlet().getClass().getName());
        int records = 0;
        long end = System.currentTimeMillis() + 20000L;
        while (records < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(100L);
            try {
                RecordStore store = RecordStore.openRecordStore("jms", false);
                records = store.getNumRecords();
                store.closeRecordStore();
            } catch (Exception e) {
                // not created yet, or being written by the game's thread
            }
        }
        RecordStore store = RecordStore.openRecordStore("jms", false);
        try {
            assertEquals(2, store.getNumRecords());
            assertEquals(22, store.getRecordSize(1));
            assertTrue(store.getRecordSize(2) >= 1024);
        } finally {
            store.closeRecordStore();
        }
        // No JAD parameters and no "fi" resource: the membership check answers -1, a pass.
        Class authorize = Class.forName("au.Authorize", true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
        assertEquals(new Integer(-1), authorize.getMethod("authenticate", new Class[0]).invoke(null, new Object[0]));
    }
}
