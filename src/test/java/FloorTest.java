import static org.junit.jupiter.api.Assertions.*;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The restaurant floor: a story level played to its end with the keys, and the rules the desks'
 * actions rest on. During play the game's loop is held on GameApp.tickLock and the test runs the
 * loop's passes itself (the keys since the last pass, then GameController.tick), 50 ms of game time
 * each, so minutes of play take a second and every run is the same.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FloorTest {
    static final int STEP = 50;
    /**
     * Never reset. The check of 8 in the first test holds only because that test runs first.
     */
    static int bills; // groups that paid

    static Object lock() throws Exception {
        // Whoever holds this lock stops the game's own loop, so only tick() advances play.
        return StartTest.field(GameApp.class, "tickLock");
    }

    /** One pass of the game's loop. */
    static void tick() {
        // Keys go first, so a key delivered since the last pass is seen by this pass's tick.
        Keys.nextTick();
        GameController.tick(STEP);
    }

    /** Passes until the condition holds; fails after ms of game time. */
    static void until(int ms, String what, BooleanSupplier condition) {
        // The condition is checked before each pass. ms is game time: 5000 allows about 100 passes
        // of 50 ms.
        for (int t = 0; !condition.getAsBoolean(); t += STEP) {
            if (t > ms)
                fail(what + " (screen " + GameController.screenId + ")");
            tick();
        }
    }

    /** A key pressed and released on the device, then the pass that takes it. */
    static void key(int code) throws InterruptedException {
        Device.display().keyPressed(code);
        // The key arrives on the emulator's thread, so the test waits until Keys reports it before
        // releasing it.
        assertTrue(Device.waitFor(2000, () -> Keys.isHeld(-1)));
        Device.display().keyReleased(code);
        assertTrue(Device.waitFor(2000, () -> !Keys.isHeld(-1)));
        // The pass after both press and release is the one that acts on the key.
        tick();
    }

    /** The waitress stands at the desk with no destination left. */
    static boolean arrivedAt(Desk desk) {
        try {
            // Equal head and tail mean no destination is queued.
            return StartTest.field(Cursor.class, "currentTarget") == desk && StartTest.field(Cursor.class, "pendingTarget") == null
                    && StartTest.field(Cursor.class, "queueHead").equals(StartTest.field(Cursor.class, "queueTail"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The first group in the queue that can be picked, or -1. */
    static int firstReady() {
        // Only the first six places of the queue are looked at.
        for (int i = 0; i < Math.min(6, RestaurantLevel.customerQueue.size()); i++) {
            Customer c = (Customer) RestaurantLevel.customerQueue.elementAt(i);
            if (!c.leaving && !c.isPaused())
                return i;
        }
        return -1;
    }

    /** Picks the first group in the queue (LEFT) and seats it at table slot t (FIRE, the table's key). */
    static Customer seat(int t) throws InterruptedException {
        until(30000, "a group in the queue", () -> firstReady() >= 0 && RestaurantLevel.selectedIndex >= 0);
        int q = firstReady();
        // At most six presses, one per place firstReady looks at. A wrong group shows up in the
        // assertSame below.
        for (int i = 0; i < 6 && RestaurantLevel.selectedIndex != q; i++)
            key(Device.LEFT);
        Customer c = (Customer) RestaurantLevel.customerQueue.elementAt(q);
        // Screen 106 waits for a table key. Slots 0 to 5 are keys '4' to '9', and 107 follows.
        key(Device.FIRE);
        assertEquals(106, GameController.screenId);
        key('4' + t);
        assertEquals(107, GameController.screenId);
        until(2000, "seated", () -> GameController.screenId == 101);
        assertSame(c, RestaurantLevel.tables[t].getCustomer());
        assertFalse(RestaurantLevel.customerQueue.contains(c));
        // State 2: the group sits at the table.
        assertEquals(2, c.getState());
        return c;
    }

    /**
     * What the waitress does next, one errand at a time: an order to the kitchen, food from the
     * counter, a bill, dishes to the dish station, or a group seated. False when nothing waits.
     */
    static boolean errand() throws InterruptedException {
        for (int i = 0; i < 6; i++) {
            Desk d = RestaurantLevel.tables[i];
            if (d == null)
                continue;
            Customer c = d.getCustomer();
            // n is both the table's key number and its index in tableStates, e.g. slot 0 is 4.
            int n = i + 4, state = c == null ? -1 : c.getState();
            // States read here: 4 ready to order, 5 waiting for food, 6 served, 8 ready to pay.
            if (state == 4) {
                key('0' + n);
                until(5000, "order taken at " + n, () -> c.getState() == 5 && Cursor.isCarrying(n, 0));
                // '1' is the kitchen, '3' the dish station and '#' the mop.
                key('1');
                until(5000, "order at the kitchen", () -> !Cursor.isCarrying(0));
            } else if (state == 5 && RestaurantLevel.tableStates[n] == 1) {
                key('0' + n);
                until(5000, "food picked up for " + n, () -> Cursor.isCarrying(n, 1));
                key('0' + n);
                until(5000, "food served at " + n, () -> c.getState() == 6);
            } else if (state == 8) {
                int before = Effects.score;
                key('0' + n);
                until(5000, "paid at " + n, () -> d.getCustomer() == null);
                assertTrue(Effects.score > before, "the bill raises the score");
                bills++;
            } else if (c == null && !d.isIdle()) {
                key('0' + n);
                until(5000, "dishes taken from " + n, () -> Cursor.isCarrying(n, 3) && d.isIdle());
                key('3');
                until(5000, "dishes at the station", Cursor::isEmptyHanded);
            } else if (c == null && firstReady() >= 0) {
                seat(i);
            } else {
                continue;
            }
            // One errand per call, so the next call reads every table afresh.
            return true;
        }
        return false;
    }

    /** Story mode, this world and stage, from the main menu to play. */
    static void start(int world, int stage) throws Exception {
        if (GameController.screenId == 101)
            quit(); // a test before failed in play
        StartTest.toMainMenu();
        Names.unlock((world - 1) * 5);
        // Opens the world's first stage and the wanted one: world 2 stage 2 unlocks 5 and 6.
        Names.unlock((world - 1) * 5 + stage - 1);
        StartTest.choose(StartTest.PLAY);
        Device.reach(35, 2000);
        StartTest.choose(world - 1);
        Device.reach(36, 2000);
        StartTest.choose(stage - 1);
        // Screen 109 may take long to come up and waits for FIRE before play (101).
        Device.reach(109, 20000);
        Device.press(Device.FIRE);
        Device.reach(101, 2000);
    }

    /** Passes until the tutorial shows text n (570360000 + n). */
    static void row(int n) {
        // Text 174, for example, is key 570360174.
        until(30000, "tutorial text " + n, () -> Stats.currentKey() == 570360000 + n);
    }

    static void quit() throws Exception {
        Device.press(Device.RIGHT_SOFT);
        Device.reach(42, 2000);
        // Choice 4 on the pause screen (42), then choice 1 on screen 43, ends on the main menu
        // (18).
        StartTest.choose(4);
        Device.reach(43, 2000);
        StartTest.choose(1);
        Device.reach(18, 2000);
    }

    @Test
    @Order(1)
    void worldOneStageTwoIsPlayedToAWinWithTheKeys() throws Exception {
        start(1, 2);
        synchronized (lock()) {
            GameApp.canvas.serviceRepaints(); // a paint in flight ends before the first pass
            // t counts rounds, not the passes inside errand, so this allows at least 300 s of game
            // time.
            for (int t = 0; t < 300000 && GameController.screenId == 101; t += STEP) {
                if (!errand())
                    tick();
            }
            // Done while the lock is still held, before the game's own loop runs again.
            GameApp.resetFrameTime();
        }
        assertEquals(103, GameController.screenId, "won");
        assertEquals(8, bills, "every group of loc1_2 paid");
        assertTrue(Effects.score >= Effects.getGoal(1));
        Device.press(Device.FIRE);
        Device.reach(109, 20000);
        // A story win loads the next stage of the world.
        assertEquals(3, Game.stageIndex);
        Device.press(Device.FIRE);
        Device.reach(101, 2000);
        quit();
    }

    @Test
    @Order(2)
    void wrongFoodIsRefusedAndAGroupOutOfPatienceStormsOffAndFreesItsTable() throws Exception {
        start(1, 2);
        synchronized (lock()) {
            GameApp.canvas.serviceRepaints();
            Desk t4 = RestaurantLevel.tables[0], t5 = RestaurantLevel.tables[1];
            Customer first = seat(0);
            until(20000, "ready to order", () -> first.getState() == 4);
            key('4');
            key('1');
            until(5000, "at the kitchen", () -> !Cursor.isCarrying(0));
            Customer second = seat(1);
            until(20000, "food ready", () -> RestaurantLevel.tableStates[4] == 1);
            key('4');
            until(5000, "food picked up", () -> Cursor.isCarrying(4, 1));

            // table 4's food is not given to table 5, ready to order or waiting for food
            until(20000, "ready to order", () -> second.getState() == 4);
            // The food carried for table 4 must stay in hand while table 5's order is taken.
            key('5');
            until(5000, "order taken", () -> second.getState() == 5 && arrivedAt(t5));
            assertTrue(Cursor.isCarrying(4, 1));
            // A second visit with state 5 still hands nothing over.
            key('5');
            until(1000, "at table 5 again", () -> arrivedAt(t5));
            assertEquals(5, second.getState());
            assertTrue(Cursor.isCarrying(4, 1));
            assertTrue(Cursor.isCarrying(5, 0));
            key('4');
            until(5000, "served", () -> first.getState() == 6);
            assertFalse(Cursor.isCarrying(1));

            // table 5's order never reaches the kitchen: the group storms off
            until(90000, "storms off", () -> second.getState() == 15);
            int score = Effects.score;
            // The exact check of score - 100 below needs at least 100 to take from.
            assertTrue(score >= 100, "score " + score);
            // State 15 is storming off, 17 gone.
            until(1000, "gone", () -> second.getState() == 17);
            assertEquals(score - 100, Effects.score, "leavePenalty of loc1_2");
            assertNull(t5.getCustomer());
            assertTrue(t5.isIdle());
            assertFalse(Cursor.isCarrying(5, 0), "the table's order slip is dropped");
            assertSame(first, t4.getCustomer());
            GameApp.resetFrameTime();
        }
        quit();
    }

    @Test
    @Order(3)
    void aDirtyTableTakesNoGroupUntilTheMopCleansIt() throws Exception {
        start(2, 2); // startDirty
        synchronized (lock()) {
            GameApp.canvas.serviceRepaints();
            Desk t4 = RestaurantLevel.tables[0];
            assertTrue(t4.isDirty());
            until(5000, "a group in the queue", () -> firstReady() == 0 && RestaurantLevel.selectedIndex == 0);
            key(Device.FIRE);
            assertEquals(106, GameController.screenId);
            key('4');
            // A dirty table leaves the table choice open, and FIRE then cancels it.
            assertEquals(106, GameController.screenId, "not seated at a dirty table");
            assertNull(t4.getCustomer());
            key(Device.FIRE);
            assertEquals(101, GameController.screenId);

            // her visit without the mop leaves it dirty
            key('4');
            until(5000, "at table 4", () -> arrivedAt(t4));
            assertTrue(t4.isDirty());
            // Carrying 7 is the mop. Only a visit with it cleans the table and scores.
            key('#');
            until(5000, "the mop", () -> Cursor.isCarrying(7));
            int score = Effects.score;
            key('4');
            until(5000, "cleaned", () -> !t4.isDirty());
            assertTrue(Effects.score > score);
            seat(0);
            GameApp.resetFrameTime();
        }
        quit();
    }

    @Test
    @Order(4)
    void theFastServiceBonusIsReadFromTheRowOfTheCustomersType() throws Exception {
        start(1, 2);
        // A type's row in Config.customerTable. This is the live array, so writing it changes what
        // the game reads.
        int[] rows = (int[]) StartTest.field(Customer.class, "levelByType");
        java.lang.reflect.Field patience = Customer.class.getDeclaredField("patience");
        patience.setAccessible(true);
        int row, after;
        synchronized (lock()) {
            GameApp.canvas.serviceRepaints();
            Game.cheats[Game.endlessPatience] = true; // no patience is lost on the way to the table
            Customer c = seat(0);
            // customers.txt may list the types in another order: this type's values stand on a row
            // whose bonus differs from that of the row with the type's number
            int type = c.type, was = rows[type];
            // Column 0 is the fast-service bonus read at the end. Either way the row is not the
            // type's own.
            row = Config.customerTable[type][0] == 1 ? 4 : 0;
            rows[type] = row;
            until(20000, "ready to order", () -> c.getState() == 4);
            // Patience is set to a known 5, so after is 5 plus the bonus. The cellphone row's
            // bonus of 1 would give 6.
            patience.setInt(c, 5);
            key('4');
            until(5000, "order taken", () -> c.getState() == 5);
            after = patience.getInt(c);
            // Restored while still in play, before the check that may fail.
            rows[type] = was;
            Game.cheats[Game.endlessPatience] = false;
            GameApp.resetFrameTime();
        }
        quit();
        // Checked after quit, so a failure still leaves the menu as the next test expects.
        assertEquals(5 + Config.customerTable[row][0], after, "fastservicemoodbonus of the type's row");
    }

    @Test
    @Order(5)
    void theTutorialRunsToItsEndWhenItsTextsAreFollowed() throws Exception {
        start(1, 1);
        synchronized (lock()) {
            GameApp.canvas.serviceRepaints();
            seat(0);
            // Errands run up to text 174. Text 175 needs the seating done by hand.
            for (int t = 0; t < 120000 && Stats.currentKey() != 570360174; t += STEP)
                if (!errand())
                    tick();
            seat(0); // text 175: the table whose chairs show the group's colours
            assertEquals(570360176, Stats.currentKey(), "the colour bonus");
            row(177);
            until(20000, "the next group picked", () -> firstReady() == 0 && RestaurantLevel.selectedIndex == 0);
            key(Device.FIRE);
            key('5');
            row(178);
            key('5'); // text 178: the table's key again confirms the seats
            until(2000, "seated", () -> GameController.screenId == 101);
            // the texts from 180 on: both orders, then the kitchen; both plates, then serve; the
            // bills in a row; both tables' dishes, then the dish station
            Customer a = RestaurantLevel.tables[0].getCustomer(), b = RestaurantLevel.tables[1].getCustomer();
            until(20000, "ready to order", () -> a.getState() == 4);
            key('4');
            row(180);
            until(20000, "ready to order", () -> b.getState() == 4);
            key('5');
            row(181);
            key('1');
            until(20000, "food ready", () -> RestaurantLevel.tableStates[4] == 1);
            key('4');
            until(20000, "food ready", () -> RestaurantLevel.tableStates[5] == 1);
            key('5');
            row(183);
            key('4');
            key('5');
            row(185);
            until(20000, "bills", () -> a.getState() == 8 && b.getState() == 8);
            key('4');
            key('5');
            row(186);
            until(20000, "paid", () -> RestaurantLevel.tables[1].getCustomer() == null);
            key('4');
            key('5');
            // Both tables' dishes are in hand before '3' takes them to the station.
            key('3');
            row(187);
            // Stats.active turns false when the tutorial has shown its last text.
            until(30000, "the tutorial's end", () -> !Stats.active);
            for (int t = 0; t < 300000 && GameController.screenId == 101; t += STEP)
                if (!errand())
                    tick();
            GameApp.resetFrameTime();
        }
        assertEquals(103, GameController.screenId, "won");
    }
}
