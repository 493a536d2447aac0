import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;

/**
 * The start, the main menu's exit, pause and resume, the pause menu in a level, and the cheat code
 * (this JVM starts the MIDlet with "Cheats: true"). The static helpers are shared with the other
 * test classes.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {
    // Main menu items, by their place in GameController's screen-18 list.
    static final int PLAY = 1, WARDROBE = 4, SCORES = 5, OPTIONS = 6, HELP = 7, CHEATS = 10;

    /** Starts the game if needed and answers its first screens (English, no sound) up to the main menu. */
    static void toMainMenu(String... jadLines) throws Exception {
        Device.start(jadLines);
        long end = System.currentTimeMillis() + 20000;
        while (GameController.screenId != 18 && System.currentTimeMillis() < end) {
            int s = GameController.screenId;
            if (s == 4 || s == 43 && Resources.get(570360295).equals(GameController.textSlots[0]))
                choose(0);
            else if (s >= 9 && s <= 14 && s != 12)
                Device.press(Device.FIRE); // skips the splash and the logos
            else
                Thread.sleep(20);
        }
        Device.reach(18, 1);
    }

    /** Moves the selection with the keys to the item at this place in the screen's list, and selects it. */
    static void choose(int item) throws InterruptedException {
        boolean icons = MenuScreen.state >= 3 && MenuScreen.state <= 6;
        int n = MenuScreen.optionIds.length, at = 0;
        while (at < n - 1 && MenuScreen.optionIds[at] != item)
            at++;
        // the shorter way round: the selection wraps at both ends
        boolean back = (at - MenuScreen.selected + n) % n > n / 2;
        for (int i = 0; i < n && MenuScreen.optionIds[MenuScreen.selected] != item; i++)
            Device.press(icons ? (back ? Device.LEFT : Device.RIGHT) : (back ? Device.UP : Device.DOWN));
        assertEquals(item, MenuScreen.optionIds[MenuScreen.selected], "item not offered on screen " + GameController.screenId);
        Device.press(Device.FIRE);
    }

    static boolean offered(int item) {
        for (int i = 0; i < MenuScreen.optionIds.length; i++)
            if (MenuScreen.optionIds[i] == item)
                return true;
        return false;
    }

    /** A private static field of the game (the text and scroll state the screens keep to themselves). */
    static Object field(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Story mode, world 1 stage 1, played past its intro screen. */
    static void startFirstLevel() throws Exception {
        choose(PLAY);
        Device.reach(35, 2000);
        choose(0);
        Device.reach(36, 2000);
        playStage(1);
    }

    /** On the stage choice: this stage, played past its intro screen. */
    static void playStage(int stage) throws Exception {
        choose(stage - 1);
        Device.reach(109, 20000);
        Device.press(Device.FIRE);
        Device.reach(101, 2000);
    }

    @Test
    @Order(1)
    void startsAndReachesTheMainMenu() throws Exception {
        Device.start("Cheats: true");
        Device.reach(4, 20000);
        toMainMenu();
        assertTrue(MenuScreen.active);
        assertTrue(offered(PLAY) && offered(HELP));
    }

    @Test
    @Order(2)
    void theCodeOnTheAboutScreenOpensTheCheats() throws Exception {
        toMainMenu("Cheats: true");
        assertFalse(offered(CHEATS));
        choose(HELP);
        Device.reach(25, 2000);
        choose(5);
        Device.reach(26, 2000);
        for (char key : "602214179".toCharArray())
            Device.press(key);
        assertTrue(Game.fullVersion);
        Device.press(Device.RIGHT_SOFT);
        Device.press(Device.RIGHT_SOFT);
        Device.reach(18, 2000);
        choose(CHEATS);
        Device.reach(41, 2000);
        choose(0);
        assertTrue(Game.cheats[0]);
        choose(0);
        assertFalse(Game.cheats[0]);
        Device.press(Device.RIGHT_SOFT);
        Device.reach(18, 2000);
    }

    @Test
    @Order(3)
    void hidingPausesAPlayAndThePauseMenuResumesRestartsAndQuits() throws Exception {
        toMainMenu("Cheats: true");
        startFirstLevel();
        assertTrue(Stats.active, "world 1 stage 1 runs its tutorial");
        int before = Stats.elapsed;
        assertTrue(Device.waitFor(2000, () -> Stats.elapsed > before), "the level's clock runs");

        Display display = Display.getDisplay(GameApp.app);
        display.setCurrent(new Form("other"));
        assertTrue(Device.waitFor(2000, () -> Game.menuPending), "hiding pauses");
        int frozen = Stats.elapsed;
        Thread.sleep(300);
        assertEquals(frozen, Stats.elapsed, "no ticks while hidden");
        assertEquals(101, GameController.screenId);
        display.setCurrent(GameApp.canvas);
        Device.reach(42, 2000);
        choose(0);
        Device.reach(101, 2000);
        assertFalse(MenuScreen.active);

        // the MIDlet's own pause and start do the same
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(Game.menuPending);
        MIDletBridge.getMIDletAccess().startApp();
        Device.reach(42, 2000);

        // restart: "no" keeps the pause menu, "yes" loads the level again
        choose(1);
        Device.reach(43, 2000);
        assertEquals(Resources.get(570360098), GameController.textSlots[0]);
        choose(0);
        Device.reach(42, 2000);
        choose(1);
        Device.reach(43, 2000);
        choose(1);
        Device.reach(109, 20000);
        Device.press(Device.FIRE);
        Device.reach(101, 2000);

        // the soft key opens the pause menu; quit asks, then goes to the main menu
        Device.press(Device.RIGHT_SOFT);
        Device.reach(42, 2000);
        choose(4);
        Device.reach(43, 2000);
        assertEquals(Resources.get(570360095), GameController.textSlots[0]);
        choose(1);
        Device.reach(18, 2000);
    }

    @Test
    @Order(4)
    void backingOutOfTheMainMenuAsksAndExits() throws Exception {
        toMainMenu("Cheats: true");
        Device.press(Device.RIGHT_SOFT);
        Device.reach(43, 2000);
        assertEquals(Resources.get(570360096), GameController.textSlots[0]);
        choose(0);
        Device.reach(18, 2000);
        Device.press(Device.RIGHT_SOFT);
        Device.reach(43, 2000);
        choose(1);
        assertTrue(Device.waitFor(3000, () -> MIDletBridge.getCurrentMIDlet() != GameApp.app),
                "the MIDlet was not destroyed");
        assertEquals(3, GameApp.runMode);
        assertNull(GameApp.workers[3]);
    }
}
