package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Iterator;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The MIDlet started headless as a player starts it. MicroEmulator loads it in its own class
 * loader, so its states are read by reflection through that loader and keys go in through the
 * emulator's display. The fresh launch runs first; the expired one then launches it once more.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BootTest {
    /**
     * One day in milliseconds: 24 x 60 x 60 x 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60L * 60L * 1000L;

    /**
     * Cached on the first field read. It must belong to the running launch, so it is set again
     * after a relaunch.
     */
    private static ClassLoader loader;

    private static Object field(Object owner, String className, String name) throws Exception {
        if (loader == null) {
            loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        }
        // Classes must come from the MIDlet's loader. The test's own class of the same name is a
        // different class, and the game never touches its statics.
        Class c = loader.loadClass(className);
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // A null owner reads a static field.
        return f.get(owner);
    }

    /** The running state of the current MIDlet, GameEngine.currentState. */
    private static Object state() throws Exception {
        return field(null, "unnamed.GameEngine", "currentState");
    }

    /** Waits for MenuScreen2(mode). */
    private static Object reach(int mode) throws Exception {
        long end = System.currentTimeMillis() + 30000L;
        while (System.currentTimeMillis() < end) {
            Object s = state();
            // Compared by name, since the state's class comes from the MIDlet's loader and is not
            // the test's own MenuScreen2.
            if (s != null && s.getClass().getName().equals("unnamed.MenuScreen2")
                    && ((Integer) field(s, "unnamed.MenuScreen2", "mode")).intValue() == mode) {
                return s;
            }
            Thread.sleep(50L);
        }
        throw new AssertionError("MenuScreen2(" + mode + ") not reached, state " + state());
    }

    /**
     * Whether a thread of the game sleeps in the given method: the first frame of its stack outside
     * java.* is a sleep called from there.
     */
    private static boolean sleepsIn(String className, String method) {
        Iterator stacks = Thread.getAllStackTraces().values().iterator();
        while (stacks.hasNext()) {
            if ((className + "." + method).equals(TestDevice.sleepingIn((StackTraceElement[]) stacks.next()))) {
                return true;
            }
        }
        return false;
    }

    /** Waits until a thread of the game sleeps in the given method. */
    private static void awaitSleepIn(String className, String method) throws Exception {
        boolean asleep = false;
        // Up to 200 polls 50 ms apart, 10 s in all. The assignment in the condition keeps the last
        // answer for the assert.
        for (int i = 0; i < 200 && !(asleep = sleepsIn(className, method)); i++) {
            Thread.sleep(50L);
        }
        assertTrue(asleep);
    }

    /**
     * Presses a key once the state has begun reading keys (it clears them on entry): its thread
     * sleeps out a frame.
     */
    private static void press(int key) throws Exception {
        // A key sent before the state sleeps in runFrame could be cleared on its entry and lost.
        awaitSleepIn("unnamed.GameEngine", "runFrame");
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        display.keyReleased(key);
    }

    @Test
    public void firstLaunchReachesTheMainMenu() throws Exception {
        TestDevice.start("unnamed.Joymaster");
        reach(5);
        // The trial counts from the first launch, which record 1 now holds.
        RecordStore store = RecordStore.openRecordStore("jms", false);
        // Bytes 4 to 11 of record 1: the long after the leading int, the same layout the expired
        // test writes.
        long first = new DataInputStream(new ByteArrayInputStream(store.getRecord(1), 4, 8)).readLong();
        assertTrue(System.currentTimeMillis() - first < 60000L);
        // The launch header and the save record.
        assertEquals(2, store.getNumRecords());
        // 22 bytes: an int 4, two longs 16, a boolean 1 and a byte 1.
        assertEquals(22, store.getRecordSize(1));
        assertTrue(store.getRecordSize(2) >= 1024);
        store.closeRecordStore();
        // No JAD parameters and no "fi" resource: the membership check answers -1, a pass.
        Class authorize = loader.loadClass("au.Authorize");
        assertEquals(new Integer(-1), authorize.getMethod("authenticate", new Class[0]).invoke(null, new Object[0]));
        press(-5);
        reach(0);
        Object title = field(null, "unnamed.SoundPlayer", "current");
        assertEquals("Title", field(title, "unnamed.SoundPlayer", "sourcePath"));
        press(-5);
        Object mainMenu = reach(1);
        press(-2);
        Object menu = field(mainMenu, "unnamed.MenuScreen2", "menu");
        assertEquals(8, ((Object[]) field(menu, "unnamed.Carousel", "pages")).length);
        long end = System.currentTimeMillis() + 10000L;
        while (((Integer) field(menu, "unnamed.Carousel", "index")).intValue() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50L);
        }
        assertEquals(1, ((Integer) field(menu, "unnamed.Carousel", "index")).intValue());
    }

    @Test
    public void membershipCheckEndsTheAppOnAnExpiredTrial() throws Exception {
        TestDevice.start("unnamed.Joymaster");
        // Run alone, this is the first launch, on a fresh store: it gets past the check.
        long end = System.currentTimeMillis() + 30000L;
        // Relies on the state's string starting with its class name. The loop ends at the menu or
        // after 30 s.
        while (!String.valueOf(state()).startsWith("unnamed.MenuScreen2") && System.currentTimeMillis() < end) {
            Thread.sleep(50L);
        }
        // The first launch lies 32 days back; the JAD carries a membership id.
        long first = System.currentTimeMillis() - 32L * DAY;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeLong(first);
        out.writeLong(first);
        out.writeBoolean(false);
        out.writeByte(1);
        RecordStore store = RecordStore.openRecordStore("jms", false);
        // Record 1 is replaced whole with the 22-byte header built above.
        store.setRecord(1, bytes.toByteArray(), 0, 22);
        store.closeRecordStore();
        // Set before the relaunch so that the new launch reads the id.
        TestDevice.setAppProperty("sid", "member");
        TestDevice.relaunch();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // The relaunch runs in a new loader. The old one would still read the fields of the ended
        // launch.
        loader = midlet.getClass().getClassLoader();

        // The check asks the player to confirm; its dialog is closed as the OK command does.
        end = System.currentTimeMillis() + 30000L;
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        while (!(display.getCurrent() instanceof Form) && System.currentTimeMillis() < end) {
            // The menu must not come up while the dialog is awaited.
            assertFalse(String.valueOf(state()).startsWith("unnamed.MenuScreen2"));
            Thread.sleep(50L);
        }
        // Utils.showDialog clears dialogClosed just after showing the form, then sleeps until it is set.
        awaitSleepIn("unnamed.Utils", "showDialog");
        display.commandAction(new Command("OK", Command.OK, 1), display.getCurrent());
        // Shares the 30 s deadline set before the dialog wait. A null context means the MIDlet was
        // destroyed.
        while (MIDletBridge.getMIDletContext(midlet) != null && System.currentTimeMillis() < end) {
            Thread.sleep(50L);
        }
        assertNull(MIDletBridge.getMIDletContext(midlet));
        assertEquals(new Integer(20), field(null, "au.Authorize", "resultCode"));
    }
}
