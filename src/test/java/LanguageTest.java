/*
 * Checks the language picked on a first start, its reload from the saved settings, and the
 * wrapping and scrolling of a Help text. The tests run in the given order and share one game: only
 * the first starts the device, and the later ones build on the main menu it leaves. Each screen is
 * reached with the keys and checked through the game's statics. restart fakes a second start by
 * clearing in-memory state so that only saved data can supply the language.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The language choice of a first start, its saving, and text wrapping on the Help screens. This
 * JVM starts the MIDlet without properties, so the About code must do nothing here.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LanguageTest {

    /**
     * Starts again as far as one JVM can: forgets the language, the progress and the outfit held in
     * memory, loads the settings as GameApp.createCanvas does and runs start-up from screen 3.
     */
    static void restart() throws Exception {
        // With the language forgotten, a langIndex of 1 after restart can only come from the saved
        // settings.
        Resources.langIndex = -1;
        Names.reset();
        Cursor.resetOptions();
        Cursor.resetOutfit();
        // loadSettings is private, so it is called by reflection.
        Method load = GameApp.class.getDeclaredMethod("loadSettings");
        load.setAccessible(true);
        load.invoke(null);
        // Start-up runs again from screen 3; with a language saved it must reach 43 within 10 s
        // rather than stay on the choice at screen 4.
        GameController.screenId = 3;
        Device.reach(43, 10000);
        StartTest.toMainMenu();
    }

    @Test
    @Order(1)
    void theLanguageChosenOnAFirstStartIsShownAndKept() throws Exception {
        // No property lines, so no Demo or Cheats property; later calls return at once.
        Device.start();
        Device.reach(4, 20000);
        // -1 means no language yet; the emulator's record stores live in memory, so nothing is
        // saved from an earlier run.
        assertEquals(-1, Resources.langIndex);
        assertArrayEquals(new int[] { 0, 1 }, MenuScreen.optionIds, "every language offered");
        // Read before the choice, so the later check proves the text changed.
        String english = Resources.get(570360078);
        StartTest.choose(1);
        Device.reach(43, 5000);
        assertEquals(1, Resources.langIndex);
        assertNotEquals(english, Resources.get(570360078));
        assertEquals(Resources.get(570360327), new String(Keys.selectText), "soft key in the chosen language");
        StartTest.toMainMenu();

        restart();
        assertEquals(1, Resources.langIndex, "the saved choice was not loaded");
        assertNotEquals(english, Resources.get(570360078));
    }

    @Test
    @Order(2)
    void aLongHelpTextWrapsWithinTheBoxAndScrolls() throws Exception {
        StartTest.toMainMenu();
        StartTest.choose(StartTest.HELP);
        Device.reach(25, 2000);
        StartTest.choose(0);
        Device.reach(29, 2000);
        assertTrue(Device.waitFor(2000, () -> {
            try {
                return StartTest.field(MenuScreen.class, "textLines") != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }), "the help text was never laid out");
        char[][] wrapped = (char[][]) StartTest.field(MenuScreen.class, "textLines");
        String text = Resources.get(570360309);
        // the box of MenuScreen state 8 on this screen, less its margin
        int width = GameApp.screenWidth - 60 - 24 - 7;
        StringBuilder joined = new StringBuilder();
        // Row 0 holds the characters, rows 1 and 2 each line's offset and length in them.
        for (int i = 0; i < wrapped[1].length; i++) {
            String line = new String(wrapped[0], wrapped[1][i], wrapped[2][i]);
            assertTrue(MenuScreen.normalFont.charsWidth(line.toCharArray()) <= width, "too wide: " + line);
            joined.append(line);
        }
        assertTrue(wrapped[1].length > 5);
        // Whitespace is dropped before comparing because breaks may remove or move spaces.
        assertEquals(text.replaceAll("\\s", ""), joined.toString().replaceAll("\\s", ""), "text lost in wrapping");

        int max = (Integer) StartTest.field(MenuScreen.class, "scrollMax");
        assertTrue(max > MenuScreen.scrollStep, "a long text must scroll");
        Device.press(Device.DOWN);
        assertEquals(MenuScreen.scrollStep, StartTest.field(MenuScreen.class, "scrollPos"));
        // The second UP checks that scrolling stops at 0.
        Device.press(Device.UP);
        Device.press(Device.UP);
        assertEquals(0, StartTest.field(MenuScreen.class, "scrollPos"));
        // Presses DOWN max / scrollStep + 1 times, e.g. max 100 and step 30 give 4 presses, 120
        // past 100, so the stop at max is tested.
        for (int i = 0; i * MenuScreen.scrollStep <= max; i++)
            Device.press(Device.DOWN);
        assertEquals(max, StartTest.field(MenuScreen.class, "scrollPos"), "scrolls to the end and stops");
        Device.press(Device.RIGHT_SOFT);
        Device.press(Device.RIGHT_SOFT);
        Device.reach(18, 2000);
    }

    @Test
    @Order(3)
    void theAboutCodeDoesNothingWithoutTheCheatsProperty() throws Exception {
        StartTest.toMainMenu();
        StartTest.choose(StartTest.HELP);
        Device.reach(25, 2000);
        StartTest.choose(5);
        Device.reach(26, 2000);
        for (char key : "602214179".toCharArray())
            Device.press(key);
        assertFalse(Game.fullVersion);
        Device.press(Device.RIGHT_SOFT);
        Device.press(Device.RIGHT_SOFT);
        Device.reach(18, 2000);
        assertFalse(StartTest.offered(StartTest.CHEATS));
    }
}
