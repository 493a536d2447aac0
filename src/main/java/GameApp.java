import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The app core: the canvas and its main loop, pause and resume, the worker threads that run
 * DINERFLO.run by mode, the MIDlet's properties, and saving the settings and progress.
 */
final class GameApp {

    // Target length of one pass of the main loop (ms).
    private static final int FRAME_TIME = 33;

    public static DINERFLO app;
    public static GameCanvas canvas;
    public static Display display;

    public static int screenWidth;
    public static int screenHeight;
    // Horizontal centre of the screen, for centred text.
    public static int anchorX;

    // Set when the whole screen must be drawn anew: the next paint clears it to black first.
    public static boolean repaintNeeded;
    // Set once the program is ending, so hiding and showing the canvas no longer pause or resume.
    public static boolean ignoreVisibility;

    // The job DINERFLO.run does next, how many jobs are running, and each mode's worker thread
    // (DINERFLO.run clears its slot when the job ends).
    public static volatile int runMode;
    public static int runDepth;
    public static final Thread[] workers = new Thread[5];

    // MIDlet properties: [0] the "more games" item, [1] the extra main-menu item (no property sets
    // it), [2] the demo.
    public static final boolean[] flags = new boolean[3];
    // False in the demo: the options then offer the second on/off item.
    public static boolean fullVersion = true;
    // The code typed on the About screen toggles the cheats.
    public static boolean bonusEnabled;
    // The message after the first stage of worlds 2 and 3.
    public static boolean showBonusMessage;
    public static String buildName;
    // "More games": "2" asks and then opens moreGamesUrl; any other value shows the text only.
    public static String moreGames;
    public static String moreGamesUrl;
    // The link opened when the program ends (DINERFLO.run mode 2); null just exits.
    public static String resultText;

    // Demo figures: demoState is 0 while the app runs (the demo timer counts only then),
    // elapsedDemo the ms played against timeLimit (ms), remainingTime the levels the demo offers,
    // warningCount the plays it allows and warningCooldown the plays left (saved).
    public static int demoState;
    public static int elapsedDemo;
    public static int timeLimit;
    public static int remainingTime;
    public static int warningCount;
    public static int warningCooldown;
    public static String demoUnavailableText;
    public static String playExpiredText;
    public static String timeExpiredPrompt;
    public static String upgradePrompt;
    // The link the demo's upgrade question opens.
    public static String prompt;

    private static volatile boolean running;
    private static volatile Thread loopThread;
    private static volatile long lastFrame;
    private static boolean exiting;
    private static final Object tickLock = new Object();

    /**
     * Makes the canvas and the Display, takes the screen size and loads the saved settings.
     */
    public static final GameCanvas createCanvas() {
        // app must be set before this, as Display.getDisplay takes it.
        canvas = new GameCanvas();
        display = Display.getDisplay(app);
        // The screen size is taken before loadSettings, which needs no screen.
        setScreenSize(canvas.getWidth(), canvas.getHeight());
        loadSettings();
        return canvas;
    }

    /**
     * Starts the main loop on its own thread; a loop already running is kept.
     */
    public static final synchronized void start() {
        // exiting blocks any restart once end has run; running keeps a single loop.
        if (exiting || running)
            return;
        running = true;
        // The demo timer counts again.
        demoState = 0;
        repaintNeeded = true;
        // Time spent paused does not arrive as one long first frame.
        resetFrameTime();
        // A new thread per start; an older loop sees loopThread changed and ends at its next
        // check.
        loopThread = new Thread(canvas);
        loopThread.start();
    }

    public static final void resume() {
        start();
    }

    /**
     * Stops the main loop. With showMenu, a level in play comes back with its pause menu.
     */
    public static final synchronized void pause(boolean showMenu) {
        // Only levels (screen 100 and up) get the pause menu back.
        if (showMenu && GameController.screenId >= 100)
            Game.menuPending = true;
        // This does not wait: the loop ends at its next check of running.
        running = false;
        demoState = 1;
        Sound.stop();
        Keys.resetKeys();
    }

    /**
     * Each pass: the time since the last pass, the keys pressed since the last tick, one tick, a
     * repaint, a short sleep. Ends when paused, when another loop has taken over, or at screen 53,
     * which ends the program.
     */
    public static final void mainLoop() {
        Thread self = Thread.currentThread();
        // The loopThread test stops a loop that a later start replaced, so only one loop ticks.
        while (running && loopThread == self) {
            long now = System.currentTimeMillis();
            int dt = (int) (now - lastFrame);
            lastFrame = now;
            synchronized (tickLock) {
                Keys.nextTick();
                GameController.tick(dt);
            }
            if (GameController.screenId == 53) {
                end();
                return;
            }
            // Menus and levels are drawn every pass; other screens only when repaintNeeded is set.
            if (repaintNeeded || MenuScreen.active || GameController.screenId >= 100) {
                canvas.repaint();
                // serviceRepaints waits for paint to finish, so the next tick does not change
                // state mid-paint.
                canvas.serviceRepaints();
            }
            long spent = System.currentTimeMillis() - now;
            // Sleeps the rest of the 33 ms frame: a 20 ms pass sleeps 13 ms, a pass over 33 ms
            // still sleeps 1 ms.
            Clock.sleep(spent < FRAME_TIME ? FRAME_TIME - spent : 1);
        }
    }

    // Opens resultText and exits (mode 2), or just exits (mode 3).
    private static synchronized void end() {
        // ignoreVisibility keeps the canvas being hidden at exit from pausing the app.
        exiting = true;
        ignoreVisibility = true;
        running = false;
        startWorker(resultText != null ? 2 : 3);
    }

    public static final void paint(Graphics g) {
        if (repaintNeeded) {
            repaintNeeded = false;
            // Background.draw leaves g black for GameController.paint.
            Background.draw(g, 0);
        }
        GameController.paint(g);
    }

    public static final void resize(int w, int h) {
        setScreenSize(w, h);
        repaintNeeded = true;
    }

    public static final void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        anchorX = w >> 1;
    }

    /**
     * Starts a worker thread that runs DINERFLO.run in the given mode.
     */
    public static final void startWorker(int mode) {
        runMode = mode;
        Thread worker = new Thread(app);
        // The slot is filled before the start, so a quick job cannot clear it first.
        workers[mode] = worker;
        worker.start();
    }

    /**
     * Restarts the loop's frame timing, so a long load does not count as one long step.
     */
    public static final void resetFrameTime() {
        lastFrame = System.currentTimeMillis();
    }

    /**
     * Saves the settings (language, sound), the outfit, the level progress and the demo counter.
     */
    public static final void save() {
        // One stream serves both records; the reset keeps the settings bytes out of the outfit
        // record.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(Resources.langIndex);
            out.writeBoolean(Sound.enabled);
            out.writeBoolean(Sound.muted);
            // Slot (3, 1) holds the language and sound, slot (1, 1) the outfit; loadSettings reads
            // them back in the order written here.
            Storage.send(3, 1, bytes.toByteArray());
            bytes.reset();
            Cursor.save(out);
            Storage.send(1, 1, bytes.toByteArray());
        } catch (IOException e) {
            // A failed write is printed, and the progress and demo counter are still saved.
            e.printStackTrace();
        }
        Names.save();
        // Only the demo keeps its plays left, as one byte.
        if (flags[2])
            Storage.send(2, 1, new byte[] { (byte) warningCooldown });
    }

    /**
     * Loads the level progress; fresh, or nothing saved, starts as on a first start.
     */
    public static final void initLevels(boolean fresh) {
        if (fresh || !Names.load())
            Names.reset();
    }

    /**
     * Reads the MIDlet's properties (none set: the full game) and the demo's saved plays left.
     */
    public static final void readProperties() {
        moreGames = app.getAppProperty("More-Games");
        moreGamesUrl = app.getAppProperty("More-Games-URL");
        flags[0] = moreGames != null;
        flags[2] = isSet("Demo");
        fullVersion = !flags[2];
        // The cheats can unlock levels, so the demo never offers them.
        bonusEnabled = isSet("Cheats") && !flags[2];
        showBonusMessage = isSet("Bonus-Message");
        buildName = resolveText("MIDlet-Version", "");
        if (flags[2]) {
            remainingTime = readInt("Demo-Levels");
            // Seconds to ms: 300 gives 300000.
            timeLimit = readInt("Demo-Seconds") * 1000;
            warningCount = readInt("Demo-Plays");
            prompt = app.getAppProperty("Demo-Upgrade-URL");
            byte[] saved = Storage.receive(2, 1);
            // The saved count is used when there is one, else the full Demo-Plays count; a byte
            // holds -128 to 127.
            warningCooldown = saved != null && saved.length > 0 ? saved[0] : warningCount;
        }
    }

    /**
     * A MIDlet property, or the default when it is not set.
     */
    public static final String resolveText(String key, String defaultText) {
        String value = app.getAppProperty(key);
        return value != null ? value : defaultText;
    }

    private static boolean isSet(String key) {
        String value = app.getAppProperty(key);
        // Only "true" in any case, with spaces trimmed, counts; any other value is off.
        return value != null && value.trim().equalsIgnoreCase("true");
    }

    // A number property, 0 when not set.
    private static int readInt(String key) {
        String value = app.getAppProperty(key);
        // A value that is not a number throws NumberFormatException.
        return value != null ? Integer.parseInt(value.trim()) : 0;
    }

    // The language (-1 when none is saved), the sound flags and the outfit.
    private static void loadSettings() {
        // -1 stays when nothing is saved or the read fails.
        Resources.langIndex = -1;
        try {
            byte[] data = Storage.receive(3, 1);
            if (data != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                // Read in the order save writes: an int, then two booleans.
                Resources.langIndex = in.readInt();
                Sound.enabled = in.readBoolean();
                Sound.muted = in.readBoolean();
            }
            data = Storage.receive(1, 1);
            if (data != null) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                Cursor.load(in);
                Cursor.loadOutfit(in);
            } else {
                // Nothing saved: the outfit starts as a progress reset leaves it.
                Cursor.resetOptions();
                Cursor.resetOutfit();
            }
        } catch (IOException e) {
            // An IOException, such as a record cut short, keeps the values read before it.
            e.printStackTrace();
        }
    }
}
