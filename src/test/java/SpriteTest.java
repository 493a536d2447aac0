import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * SpriteSet over the placeholder art (tools/sprites.py): timing, looping and non-looping ends,
 * bounds, the mirror, and the screens drawing their boxes. Colours and sizes are the generator's.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SpriteTest {
    static final int WHITE = 0xF0F0F0, CREAM = 0xFFF0C0, BROWN = 0x9A6A3A, ROW_ON = 0xF08030, HUD = 0x404060;

    /** Runs between two ticks of the game loop, so the game changes nothing meanwhile. */
    static Object tickLock() throws Exception {
        return StartTest.field(GameApp.class, "tickLock");
    }

    /** What a set draws at (30, 40) on a blank 60 x 60 picture. */
    static int[] drawn(SpriteSet set) {
        Image image = Image.createImage(60, 60);
        set.draw(image.getGraphics(), 30, 40);
        int[] rgb = new int[60 * 60];
        image.getRGB(rgb, 0, 60, 0, 0, 60, 60);
        for (int i = 0; i < rgb.length; i++) rgb[i] &= 0xFFFFFF;
        return rgb;
    }

    static int firstRowOf(int[] shot, int x, int colour) {
        for (int y = 0; y < GameApp.screenHeight; y++)
            if (shot[y * GameApp.screenWidth + x] == colour) return y;
        return -1;
    }

    @Test
    @Order(1)
    void theLoadingSpinnerStepsOnTimeAndLoops() throws Exception {
        StartTest.toMainMenu();
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        int[] px = new int[1];
        synchronized (tickLock()) {
            // as Game.runCommand(110) starts the loading of a world 1 level; four 150 ms steps
            Game.worldIndex = 1;
            LoadingScreen.init();
            LoadingScreen.setProgress(18);
            int bar = 18 * 240 / 37;
            // the step shown: its 6 px box is above-left (0), above-right (1), below-right (2) or
            // below-left (3) of the bar's end at y 160
            int[][] quarters = { { bar - 3, 157 }, { bar + 2, 157 }, { bar + 2, 163 }, { bar - 3, 163 } };
            int[][] expect = { { 149, 0 }, { 1, 1 }, { 449, 3 }, { 1, 0 }, { 600 * 7 + 300, 2 } };
            for (int[] e : expect) {
                LoadingScreen.update(e[0]);
                LoadingScreen.paint(g);
                for (int q = 0; q < 4; q++) {
                    image.getRGB(px, 0, 1, quarters[q][0], quarters[q][1], 1, 1);
                    assertEquals(q == e[1], (px[0] & 0xFFFFFF) == WHITE, "step " + q + " after +" + e[0] + " ms");
                }
            }
        }
    }

    @Test
    @Order(2)
    void theMainMenuAndALevelDrawTheirBoxes() throws Exception {
        StartTest.toMainMenu();
        int top, next;
        synchronized (tickLock()) {
            top = firstRowOf(Device.screenshot(), 40, ROW_ON);
        }
        assertTrue(top > 0, "the selected row is drawn");
        Device.press(Device.DOWN);
        synchronized (tickLock()) {
            next = firstRowOf(Device.screenshot(), 40, ROW_ON);
        }
        // one row lower: the height of the menu skin's row step (frame 16, 18 px) + 2
        assertEquals(top + 20, next);
        Device.press(Device.UP);

        StartTest.startFirstLevel();
        int[] shot;
        synchronized (tickLock()) {
            shot = Device.screenshot();
        }
        int w = GameApp.screenWidth;
        assertEquals(BROWN, shot[RestaurantLevel.rowY * w + w / 2], "the counter");
        for (int i = 0; i < 3; i++) {
            Desk table = RestaurantLevel.tables[i];
            assertEquals(BROWN, shot[(table.getY() + 5) * w + table.getX() + 10], "table " + (i + 4));
        }
        assertEquals(HUD, shot[(GameApp.screenHeight - 5) * w + 5], "the HUD bar");
    }

    @Test
    @Order(3)
    void theScoreDigitsRollToTheScore() throws Exception {
        // needs the level of test 2; the cheat key '#' scores 100
        assertEquals(101, GameController.screenId);
        SpriteSet[] digits = (SpriteSet[]) StartTest.field(Effects.class, "digitSprites");
        assertEquals(1, digits[3].getFrame(), "each strip starts 400 ms in");
        Game.cheats[0] = true;
        Device.press('#');
        Game.cheats[0] = false;
        assertEquals(100, Effects.score);
        // digit d stops on step d * 5 + 3 of its looping strip of 400 ms steps: 0 on step 3, 1 on 8
        assertTrue(Device.waitFor(5000, () -> digits[3].getFrame() == 8), "digit 4 stayed at " + digits[3].getFrame());
        assertEquals(3, digits[4].getFrame());
        assertEquals(3, digits[0].getFrame());
    }

    @Test
    @Order(4)
    void aNonLoopingAnimationStopsOnItsLastStepAndReplayingKeepsItsPlace() throws Exception {
        // region 1 is loaded by the level of test 2
        SpriteSet timer = new SpriteSet();
        timer.load(1, 0);
        // RestaurantLevel.endTimerPhase: animation 6 waits its duration (4 steps of 250 ms)
        timer.setAnimation(6, false);
        assertEquals(1000, timer.getDuration());
        timer.update(999);
        assertEquals(3, timer.getFrame());
        assertFalse(timer.isFinished());
        timer.update(1);
        assertTrue(timer.isFinished());
        timer.update(700);
        assertEquals(3, timer.getFrame(), "stays on the last step");
        // RestaurantLevel plays its idle animation again every tick and tests isFinished
        timer.setAnimation(6, false);
        assertTrue(timer.isFinished());
        assertEquals(3, timer.getFrame());
        timer.setAnimation(1, true);
        assertFalse(timer.isFinished());
        assertEquals(0, timer.getFrame());
        timer.update(250 * 4 + 100);
        assertFalse(timer.isFinished(), "a looping animation never ends");
        assertEquals(0, timer.getFrame(), "two steps of 250 ms, wrapped twice and 100 ms in");

        // the podium meter (animation 11, 10 steps) is set to fill * count / max, so a full meter asks
        // for step 10
        timer.setAnimation(11, false);
        timer.setFrame(timer.getFrameCount());
        assertEquals(9, timer.getFrame());
        drawn(timer);

        // Game.endEmote ends a customer's emote: nothing is drawn or measured until another plays
        timer.setAnimation(4, false);
        Game.endEmote(timer);
        assertTrue(timer.isFinished());
        assertEquals(0, Game.getSpriteWidth(timer));
        int[] blank = drawn(new SpriteSet());
        assertArrayEquals(blank, drawn(timer));
    }

    @Test
    @Order(5)
    void boundsPlaceTheLevelAndTheMirrorReflectsThem() throws Exception {
        // the counter (120 x 24, centred) places the waitress at the start of the level of test 2
        assertEquals(120, Game.getSpriteWidth(RestaurantLevel.counterSprite));
        assertEquals(24, Game.getSpriteHeight(RestaurantLevel.counterSprite));
        assertArrayEquals(new int[] { -60, -12, 60, 12, 120, 24 }, SpriteSet.values);
        assertEquals(240 / 2 - 120 / 2 + 10, (Integer) StartTest.field(Cursor.class, "posX") >> 10);
        // the background's height (40) + 10 is the table row
        assertEquals(50, RestaurantLevel.rowY);
        assertEquals(22, RestaurantLevel.numberPlateWidth, "the number plate (region 1 animation 9)");

        // the waitress walking right and left (Cursor.updateTracks): body 14 x 28 from the bottom
        // centre, and a 3 px nose beside it, which the mirror puts on the other side
        SpriteSet walk = new SpriteSet();
        walk.load(86, 64); // the layer Cursor.init loads for the first outfit
        walk.play(1, true, 0);
        walk.refresh();
        assertArrayEquals(new int[] { -7, -28, 10, 0, 17, 28 }, SpriteSet.values);
        assertEquals(CREAM, drawn(walk)[(40 - 23) * 60 + 30 + 8]);
        walk.play(1, true, Sprite.TRANS_MIRROR);
        walk.refresh();
        assertArrayEquals(new int[] { -10, -28, 7, 0, 17, 28 }, SpriteSet.values);
        int[] left = drawn(walk);
        assertEquals(CREAM, left[(40 - 23) * 60 + 30 - 9]);
        assertNotEquals(CREAM, left[(40 - 23) * 60 + 30 + 8]);
    }
}
