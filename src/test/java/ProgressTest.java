/*
 * Checks that scores, unlocks and the chosen outfit survive a restart, and that resetting progress
 * clears them. The tests run in order and share saved state: test 3 expects the 1200 stored by
 * test 1. Each test stores or changes progress, saves it, then calls LanguageTest.restart and
 * reads it back. A stage rating of 3 marks a locked stage.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Saved progress: scores and unlocks, the scores screen, the outfit, and resetting, each kept
 * across a restart (LanguageTest.restart).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProgressTest {

    @Test
    @Order(1)
    void scoresAndUnlocksAreKeptAndShownOnTheScoresScreen() throws Exception {
        StartTest.toMainMenu();
        assertEquals(3, Game.stageRating(0, 1), "a first start has only world 1 stage 1 open");
        // as Game.stepState does after a won world 1 stage 1, then worse replays and an endless shift
        Names.storeScore(1200, 0);
        Names.unlock(1);
        GameApp.save();
        Names.storeScore(300, 0);
        Names.storeScore(450, 27);
        // Slot 25 is stored too, but its 200 does not appear in the scores screen text checked
        // below.
        Names.storeScore(200, 25);
        // Saving again after the worse scores shows the restart keeps the best score, not the last
        // one.
        GameApp.save();

        LanguageTest.restart();
        assertEquals(1200, Names.getScore(0), "the best score is kept");
        assertEquals(450, Names.getScore(27));
        assertNotEquals(3, Game.stageRating(0, 1), "world 1 stage 2 stays open");
        assertEquals(3, Game.stageRating(0, 2));

        StartTest.choose(StartTest.SCORES);
        Device.reach(20, 2000);
        // Only slots 0 and 27 are listed, each as a title, its score and a blank line.
        assertEquals(Resources.get(570360151) + "\n1200\n\n" + Resources.get(570360152) + "\n450\n\n",
                StartTest.field(MenuScreen.class, "message"));
        Device.press(Device.RIGHT_SOFT);
        Device.reach(18, 2000);
    }

    @Test
    @Order(2)
    void theWardrobeChangesTheLookAndKeepsIt() throws Exception {
        StartTest.toMainMenu();
        StartTest.choose(StartTest.WARDROBE);
        Device.reach(37, 2000);
        // Item 0 opens the outfit list on screen 38, and picking 2 returns to screen 37.
        StartTest.choose(0);
        Device.reach(38, 2000);
        StartTest.choose(2);
        Device.reach(37, 2000);
        assertEquals(2, Cursor.getOption(0));
        // the uniforms stay closed while world 2 is locked
        StartTest.choose(3);
        // Waits up to 300 ms for the screen to change, which it should not do while world 2 is
        // locked.
        Device.waitFor(300, () -> GameController.screenId != 37);
        assertEquals(37, GameController.screenId);
        Device.press(Device.RIGHT_SOFT);
        Device.reach(18, 2000);

        LanguageTest.restart();
        assertEquals(2, Cursor.getOption(0), "the outfit was not kept");
    }

    @Test
    @Order(3)
    void resetProgressAsksThenStartsOverWithTheFirstLevelOpen() throws Exception {
        StartTest.toMainMenu();
        // Depends on the score saved by test 1.
        assertEquals(1200, Names.getScore(0));
        StartTest.choose(StartTest.OPTIONS);
        Device.reach(23, 2000);
        StartTest.choose(2);
        Device.reach(43, 2000);
        assertEquals(Resources.get(570360097), GameController.textSlots[0]);
        // Item 0 is "no".
        StartTest.choose(0);
        Device.reach(23, 2000);
        assertEquals(1200, Names.getScore(0), "\"no\" keeps the progress");
        StartTest.choose(2);
        Device.reach(43, 2000);
        // Item 1 is "yes"; the reset applies at once, before any restart.
        StartTest.choose(1);
        Device.reach(23, 2000);
        assertEquals(0, Names.getScore(0));
        assertEquals(0, Cursor.getOption(0));
        Device.press(Device.RIGHT_SOFT);
        Device.reach(18, 2000);

        LanguageTest.restart();
        assertEquals(0, Names.getScore(0));
        assertEquals(0, Names.getScore(27));
        assertNotEquals(3, Game.stageRating(0, 0), "world 1 stage 1 open");
        assertEquals(3, Game.stageRating(0, 1), "world 1 stage 2 locked again");
        assertEquals(0, Cursor.getOption(0), "the outfit is back to its first look");
        // 86 is the layer SpriteTest loads for the first outfit.
        assertEquals(86, Cursor.getOutfit());
    }
}
