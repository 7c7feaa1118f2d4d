package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Sets up MicroEmulator's large device with no window, as its Headless launcher does, so that
 * lcdui and rms work in tests. The RecordStore is MicroEmulator's file store (its memory store
 * closes a store opened twice at the first close) under a fresh home folder. With a MIDlet class
 * name it also starts that MIDlet, in MicroEmulator's own class loader.
 */
public class TestDevice {
    /**
     * Set once and never cleared, so the device is built only once per JVM; a later start() with
     * another MIDlet class name returns at once and launches nothing.
     */
    private static Common common;

    public static synchronized void init() {
        start(null);
    }

    /**
     * init, with a bare MIDlet handed to the game where none runs, so that RecordStorage reads
     * resources through its class; returns the test-classes folder, where tests write their files.
     */
    public static synchronized File initWithFiles() throws Exception {
        init();
        // A running game's MIDlet is left in place; the bare one fills in only when there is none.
        if (GameEngine.midlet == null) {
            GameEngine.midlet = new MIDlet() {
                protected void startApp() {
                }

                protected void pauseApp() {
                }

                protected void destroyApp(boolean unconditional) {
                }
            };
        }
        // The folder (or jar) TestDevice was loaded from; toURI turns escaped characters in the
        // URL back into a usable path.
        return new File(TestDevice.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    }

    /** Writes a test's own resource file into the test-classes folder. */
    public static void write(String name, byte[] data) throws Exception {
        // Goes through initWithFiles each time, so the device and the bare MIDlet are set up even
        // when a test writes before anything else.
        FileOutputStream out = new FileOutputStream(new File(initWithFiles(), name));
        out.write(data);
        out.close();
    }

    public static synchronized void start(String midletClass) {
        if (common != null) {
            return;
        }
        try {
            // createTempFile only supplies a unique name: the file is deleted and a folder is made
            // under that name.
            File home = File.createTempFile("joymaster", "");
            home.delete();
            home.mkdirs();
            // Must come before Common is built, so the file store lands in this fresh folder and
            // not in a store left by an earlier run.
            System.setProperty("user.home", home.getPath());
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
        EmulatorContext context = new EmulatorContext() {
            private DisplayComponent displayComponent = new NoUiDisplayComponent();
            private InputMethod inputMethod = new J2SEInputMethod();
            private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            // Names without a leading "/" resolve inside package unnamed; names with one resolve
            // from the class-path root.
            public InputStream getResourceAsStream(String name) {
                return TestDevice.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        common = new Common(context);
        List args = new ArrayList();
        args.add("--rms");
        args.add("file");
        args.add("--quiet");
        if (midletClass != null) {
            args.add(midletClass);
        }
        // Both the "--rms file" store and the large device come from here.
        common.initParams(args, new DeviceEntry("Large", null, "org/microemu/device/large/device.xml", true, false),
                J2SEDevice.class);
        if (midletClass == null) {
            // Without a MIDlet the launcher never hands the emulator to the store.
            common.getRecordStoreManager().init(common);
        }
        common.initMIDlet(true);
    }

    /**
     * Sets a JAD property, as a JAD file beside the jar would; getAppProperty answers from it.
     */
    public static synchronized void setAppProperty(String name, String value) throws Exception {
        // Found by its field name; Common must still have a Manifest field called "jad", or this
        // throws.
        java.lang.reflect.Field jad = Common.class.getDeclaredField("jad");
        jad.setAccessible(true);
        ((java.util.jar.Manifest) jad.get(common)).getMainAttributes().putValue(name, value);
    }

    /**
     * The method ("class.method") that a thread with this stack sleeps in: the first frame outside
     * java.* is a sleep called from there; null when the thread does not sleep so.
     */
    public static String sleepingIn(StackTraceElement[] stack) {
        // Skips the java.* frames on top, such as Thread.sleep.
        int i = 0;
        while (i < stack.length && stack[i].getClassName().startsWith("java.")) {
            i++;
        }
        // i == 0 means the top frame is outside java.*, so the thread is not in a JDK sleep. For
        // [java.lang.Thread.sleep, p.A.sleep, p.B.run] the answer is "p.B.run".
        if (i == 0 || i + 1 >= stack.length || !stack[i].getMethodName().equals("sleep")) {
            return null;
        }
        return stack[i + 1].getClassName() + "." + stack[i + 1].getMethodName();
    }

    /**
     * Launches the MIDlet given to start() once more, as the launcher's Start does after the player
     * has left it: the running one is destroyed and a new one is loaded in a new class loader, with
     * the same RecordStore.
     */
    public static synchronized void relaunch() {
        // Needs start() to have run first; before that common is null.
        common.initMIDlet(true);
    }
}
