import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The demo (MIDlet property "Demo: true") keeps its limits as GameController applies them: a level
 * past "Demo-Levels" is neither unlocked nor played.
 */
class DemoTest {
    @Test
    void theDemoStopsAtItsLastLevel() throws Exception {
        StartTest.toMainMenu("Demo: true", "Demo-Levels: 1");
        // The "Demo: true" property must show up as flags[2].
        assertTrue(GameApp.flags[2]);
        assertFalse(GameApp.bonusEnabled, "no cheats in the demo");
        StartTest.choose(StartTest.PLAY);
        Device.reach(35, 2000);
        StartTest.choose(0);
        Device.reach(36, 2000);
        StartTest.choose(0);
        Device.reach(44, 2000); // the demo's information before play
        Device.press(Device.FIRE);
        Device.reach(109, 20000);
        Device.press(Device.FIRE);
        Device.reach(101, 2000);
        // World 1 stage 1 is index 0, so this score wins the demo's only level.
        LevelDataTest.scoreTo(Effects.getGoal(0));
        LevelDataTest.endLevel();
        Device.reach(103, 3000);
        assertEquals(0, Names.unlockState(1), "stage 2 stays locked");
        Device.press(Device.FIRE);
        // A demo win leads here rather than into the next stage's loading on screen 109.
        Device.reach(46, 3000);
    }
}
