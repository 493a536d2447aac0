import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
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
 * Boots MicroEmulator's headless 240 x 320 device in this JVM and starts the real DINERFLO MIDlet
 * on the system class loader, so a test reads the game's own statics. Surefire gives every test
 * class a JVM of its own, so each class starts the game once.
 */
final class Device {
    /**
     * MIDP game-key codes are negative. Digits, '#' and '*' go through press(char) as their
     * character codes.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static boolean started;

    /**
     * Only the first call starts the game. JAD lines of later calls in the same JVM are ignored.
     */
    static synchronized void start(String... jadLines) throws Exception {
        if (started) return;
        started = true;
        final DisplayComponent display = new NoUiDisplayComponent();
        final InputMethod input = new J2SEInputMethod();
        EmulatorContext context = new EmulatorContext() {
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public java.io.InputStream getResourceAsStream(String name) {
                // The MIDlet is on the system class loader, so its class finds the game's resource
                // files.
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) { return false; }
        };
        // The lines reach the MIDlet as application properties through --propertiesjad.
        java.io.File jad = java.io.File.createTempFile("dinerflo", ".jad");
        jad.deleteOnExit();
        StringBuilder text = new StringBuilder("MIDlet-1: DINERFLO,,DINERFLO\nMIDlet-Name: DINERFLO\n");
        for (String line : jadLines) text.append(line).append('\n');
        java.nio.file.Files.write(jad.toPath(), text.toString().getBytes("UTF-8"));
        // "--rms memory" keeps record stores in this JVM only, so every test class starts with
        // nothing saved. "--usesystemclassloader" lets tests read the same statics the game
        // writes.
        List<String> args = new ArrayList<String>(Arrays.asList("--rms", "memory", "--usesystemclassloader",
                "--resizableDevice", "240", "320", "DINERFLO", "--propertiesjad", jad.getPath()));
        Common emulator = new Common(context);
        emulator.initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, each held long enough for the game loop to see it. */
    static void press(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        Thread.sleep(120);
        display().keyReleased(keyCode);
        // The pause after the release lets a following press of the same key arrive as a new
        // press.
        Thread.sleep(120);
    }

    static void press(char key) throws InterruptedException {
        press((int) key);
    }

    /** Waits up to ms for the condition; false when it never held. */
    static boolean waitFor(long ms, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        // One last check, so a condition that came true during the final sleep still counts.
        return condition.getAsBoolean();
    }

    /** Waits for a GameController screen, or fails with the screen it stayed on. */
    static void reach(int screen, long ms) throws InterruptedException {
        if (!waitFor(ms, () -> GameController.screenId == screen))
            throw new AssertionError("screen " + screen + " not reached; still on " + GameController.screenId);
    }

    /** The picture the game paints now, as 0xRRGGBB values. */
    static int[] screenshot() {
        Image image = Image.createImage(GameApp.screenWidth, GameApp.screenHeight);
        GameApp.paint(image.getGraphics());
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // Drops the alpha byte so pixels compare against plain 0xRRGGBB colours.
        for (int i = 0; i < rgb.length; i++) rgb[i] &= 0xFFFFFF;
        return rgb;
    }
}
