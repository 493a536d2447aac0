import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The level and customer data (Config, LevelData, Layouts and their files) and the story and
 * endless rules that read them. The cheat flags stand for play: Game.cheats[0] makes '#' score
 * (100 times a combo that grows with each press), cheats[4] makes '*' end the level at once.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LevelDataTest {

    static Object field(Class<?> type, String name) throws Exception {
        return StartTest.field(type, name);
    }

    /** Presses '#' until the score reaches at least this much. */
    static void scoreTo(int goal) throws InterruptedException {
        // The cheat is on only while pressing, so play afterwards scores normally.
        Game.cheats[0] = true;
        // Twelve presses must be enough; a higher goal fails the assert below.
        for (int i = 0; i < 12 && Effects.score < goal; i++)
            Device.press('#');
        Game.cheats[0] = false;
        assertTrue(Effects.score >= goal, "score " + Effects.score);
    }

    static void endLevel() throws InterruptedException {
        Game.cheats[4] = true;
        // '*' ends the level only while cheats[4] is on.
        Device.press('*');
        Game.cheats[4] = false;
    }

    @Test
    @Order(1)
    void everyStoryLevelAndEndlessFloorLoadsWithAllItsKeys() throws Exception {
        StartTest.toMainMenu();
        // the loader's phases (DINERFLO.run mode 4), between two ticks of the main menu
        synchronized (field(GameApp.class, "tickLock")) {
            for (int world = 1; world <= 5; world++)
                for (int stage = 0; stage <= 5; stage++) {
                    // Stage 0 is a world's endless floor, e.g. /loc2_0.txt, loaded with gameMode
                    // 1.
                    String name = "/loc" + world + "_" + stage + ".txt";
                    Game.gameMode = stage == 0 ? 1 : 0;
                    Game.worldIndex = world;
                    Game.stageIndex = stage;
                    Game.difficulty = 0;
                    // Phases 0, 1 and 6 in the loader's order. Phase 6 fills the tables and queue
                    // checked below.
                    Game.enterPhase(0);
                    Game.enterPhase(1);
                    Game.enterPhase(6);
                    Hashtable file = new Hashtable();
                    Config.load(file, name);
                    assertEquals(Integer.parseInt((String) file.get("tablesperrow")), LevelData.tablesPerRow, name);
                    int seats = 0;
                    for (int k = 0; k < 6; k++) {
                        // "-1" is no table; a table has 2 or 4 seats
                        assertEquals("-1".equals(file.get("table" + (k + 1))), RestaurantLevel.tables[k] == null, name + " table " + (k + 4));
                        if (RestaurantLevel.tables[k] != null) {
                            // Two numbers per seat.
                            int n = LevelData.tableLayouts[k].length / 2;
                            assertTrue(n == 2 || n == 4, name);
                            seats = Math.max(seats, n);
                        }
                    }
                    if (stage == 0) {
                        // An endless floor has no queue keys to check, but it must have the mop's
                        // desk.
                        assertNotNull(RestaurantLevel.mopDesk, name);
                        continue;
                    }
                    // the queue keys are the last ones read: a missing key before them leaves the
                    // previous level's queue
                    int[] queue = (int[]) field(RestaurantLevel.class, "queueSequence");
                    int[] delays = (int[]) field(RestaurantLevel.class, "queueDelays");
                    int[][] groups = (int[][]) field(RestaurantLevel.class, "groupStructure");
                    assertArrayEquals(LevelData.parseInts((String) file.get("queueSequence")), queue, name);
                    assertEquals("1".equals(file.get("drinksAvailable")), RestaurantLevel.drinksAvailable, name);
                    assertEquals(queue.length, delays.length, name);
                    assertEquals(queue.length, groups.length, name);
                    for (int i = 0; i < queue.length; i++) {
                        assertTrue(queue[i] >= 0 && queue[i] <= 8, name);
                        // RestaurantLevel.updateQueue: a family is 4, lovebirds and tourists 2
                        int size = queue[i] == 6 ? 4 : queue[i] >= 7 ? 2 : groups[i].length;
                        // seats is the largest table, so every group must fit at least one table.
                        assertTrue(size <= seats, name + ": group " + i + " fits no table");
                        for (int colour : groups[i])
                            assertTrue(colour >= 0 && colour <= 4, name);
                    }
                }
        }
    }

    @Test
    @Order(2)
    void theCustomerTableAndTheStoryGoalsAreReadAtStartUp() throws Exception {
        StartTest.toMainMenu();
        // One row per customer type, 9 types.
        assertEquals(9, Config.customerTable.length);
        // every type name in customers.txt is one Customer knows, each on its own row
        int[] rows = ((int[]) field(Customer.class, "levelByType")).clone();
        java.util.Arrays.sort(rows);
        assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 }, rows);
        // Type 0's row, compared value by value with customers.txt.
        int cellphone = ((int[]) field(Customer.class, "levelByType"))[0];
        assertArrayEquals(new int[] { 1, 1, 60, 20, 7, 1500, 4000, 8000, 5000, 9000, 4000, 6000, 7000, 8000,
                4000, 6000, 4000, 6000 }, Config.customerTable[cellphone]);

        // goals.txt: world 1 stage 1 and world 5 stage 5
        assertEquals(1400, Effects.getGoal(0));
        assertEquals(2600, Effects.getExpertGoal(0));
        assertEquals(8400, Effects.getGoal(24));
        assertEquals(12900, Effects.getExpertGoal(24));
        for (int level = 0; level < 25; level++) {
            assertTrue(Effects.getGoal(level) < Effects.getExpertGoal(level), "level " + level);
            // Within a world each stage's goal rises. A world's first stage is compared with the
            // previous world's first.
            if (level % 5 != 0)
                assertTrue(Effects.getGoal(level) > Effects.getGoal(level - 1), "level " + level + " rises");
            else if (level > 0)
                assertTrue(Effects.getGoal(level) > Effects.getGoal(level - 5), "world " + (level / 5 + 1) + " rises");
        }
    }

    @Test
    @Order(3)
    void winningStoresAndUnlocksLosingDoesNotAndStageFiveClearsTheWorld() throws Exception {
        StartTest.toMainMenu();
        Names.unlock(3); // world 1 stage 4 open, as after winning stage 3
        StartTest.choose(StartTest.PLAY);
        Device.reach(35, 2000);
        StartTest.choose(0);
        Device.reach(36, 2000);

        // lost: below the goal when the level ends
        StartTest.playStage(4);
        endLevel();
        Device.reach(102, 2000);
        // A lost level stores no score and opens nothing.
        assertEquals(0, Names.getScore(3));
        assertEquals(0, Names.unlockState(4));
        assertEquals(4, Game.stageIndex);
        Device.press(Device.FIRE);
        Device.reach(36, 2000);

        // won: the score is kept, stage 5 opens and comes next
        StartTest.playStage(4);
        scoreTo(Effects.getGoal(3));
        endLevel();
        Device.reach(103, 2000);
        assertEquals(Effects.score, Names.getScore(3));
        // Index 4 is stage 5 of world 1.
        assertEquals(1, Names.unlockState(4));
        assertEquals(0, Names.unlockState(5));
        Device.press(Device.FIRE);
        Device.reach(109, 20000);
        assertEquals(5, Game.stageIndex);
        Device.press(Device.FIRE);
        Device.reach(101, 2000);

        // stage 5 won: world 2 opens and the world-cleared screen follows the result
        scoreTo(Effects.getGoal(4));
        endLevel();
        Device.reach(103, 2000);
        assertEquals(Effects.score, Names.getScore(4));
        // Index 5 is world 2 stage 1.
        assertEquals(1, Names.unlockState(5));
        assertEquals(2, Game.worldIndex);
        assertEquals(1, Game.stageIndex);
        Device.press(Device.FIRE);
        // Screen 104 is the world-cleared screen, shown after the result.
        Device.reach(104, 2000);
        assertTrue(((String) field(MenuScreen.class, "message")).startsWith(Resources.get(570360154)));
        Device.press(Device.FIRE);
        Device.reach(35, 2000);
        Device.press(Device.RIGHT_SOFT);
        Device.reach(18, 2000);
    }

    @Test
    @Order(4)
    void endlessStartsInTheWorldAtTheDifficultyOffersUpgradesAndEndsWithTheSteps() throws Exception {
        StartTest.toMainMenu();
        // endless is offered once world 1 stage 2 is open; world 2 once its first stage is
        Names.unlock(1);
        Names.unlock(5);
        StartTest.choose(StartTest.SCORES); // the main menu is built again on return
        Device.reach(20, 2000);
        Device.press(Device.RIGHT_SOFT);
        Device.reach(18, 2000);
        // Choice 2 is endless; 906 picks world 2 and 908 difficulty 1.
        StartTest.choose(2);
        Device.reach(35, 2000);
        assertEquals(1, Game.gameMode);
        StartTest.choose(1);
        Device.reach(34, 2000);
        StartTest.choose(1);
        Device.reach(109, 20000);
        Device.press(Device.FIRE);
        Device.reach(101, 2000);
        assertEquals(2, Game.worldIndex);
        assertEquals(1, Game.difficulty);
        assertEquals(4, Game.stepsLeft, "5 steps less the difficulty");
        // The queue timer is held scaled by 1024, so the world's value is shifted left by 10.
        assertEquals(Layouts.endlessWorlds[1][1] << 10, ((Long) field(RestaurantLevel.class, "queueTimerScaled")).longValue());
        // Slot 4 is the table with key 8.
        assertNull(RestaurantLevel.tables[4], "loc2_0: no table 8");

        // the first goal of difficulty 1 offers three upgrades, the new table first while there is room
        scoreTo(Layouts.scoreTargets[1][0]);
        Device.reach(40, 2000);
        assertEquals(570360132, Game.offeredNames[0]);
        // codeToIndex turns an offered text code into its index in upgradeLevels.
        int item = Game.offeredNames[1], slot = Game.codeToIndex(item), before = Game.upgradeLevels[slot];
        StartTest.choose(1);
        Device.reach(43, 2000);
        // The second offer is chosen, then confirmed on screen 43.
        StartTest.choose(1);
        Device.reach(101, 2000);
        assertEquals(before + 1, Game.upgradeLevels[slot], "bought " + item);
        assertEquals(0, Effects.goalsReached);

        // each customer who storms off costs a step (Customer's penalty, Effects type 8)
        synchronized (field(GameApp.class, "tickLock")) {
            // Called on the test's thread, so the lock keeps the loop out. Four penalties take
            // stepsLeft from 4 to 0.
            for (int i = 0; i < 4; i++)
                Effects.addPoints(8, 50, 50);
        }
        assertEquals(0, Game.stepsLeft);
        Device.reach(102, 2000);
        int score = Effects.score;
        assertTrue(score > 0);
        // Endless scores follow the 25 story levels: world 2 at difficulty 1 is 25 + 3 + 1 = 29.
        assertEquals(score, Names.getScore(25 + 3 + 1), "kept for world 2 at difficulty 1");
        Device.press(Device.FIRE);
        Device.reach(18, 2000);
    }
}
