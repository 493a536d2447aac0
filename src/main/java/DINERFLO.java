/*
 * The MIDlet's lifecycle callbacks hand off to GameApp. Construction registers the MIDlet and
 * builds the root canvas, and startApp shows the current screen, starting the game only when that
 * screen is the root canvas. pauseApp pauses the game, and destroyApp does nothing, so exit
 * happens only through notifyDestroyed in run modes 2 and 3. While a job runs, runDepth counts it
 * as in progress.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point. Each run() call does one job picked by GameApp.runMode, then clears that
 * mode's worker slot.
 */
public class DINERFLO extends MIDlet implements Runnable
{
    public DINERFLO()
    {
        GameApp.app = this;
        // Both fields start on the same canvas, so the first startApp call passes the root-screen
        // check and starts the game.
        currentDisplayable = rootScreen = GameApp.createCanvas();
    }

    private static Displayable currentDisplayable;
    private static GameCanvas rootScreen;

    public void startApp()
    {
        Displayable displayable;
        if ((displayable = currentDisplayable) != null)
        {
            currentDisplayable = displayable;
            if (GameApp.display.getCurrent() != displayable) GameApp.display.setCurrent(displayable);
        }

        if (currentDisplayable == rootScreen) GameApp.start();
    }

    public void destroyApp(boolean unconditional)
    {
        /* exit in ::run */
    }
 
    public void pauseApp()
    {
        GameApp.pause(true);
    }

    public void run()
    {
        // Every mode's exceptions are caught inside the try, so the decrement below is always
        // reached after this increment.
        GameApp.runDepth++;
        try {
            switch (GameApp.runMode)
            {
                case 0: GameController.loadResources();
                    break;
                // step through the remaining ticks
                case 4: try {
                        // Runs enterPhase once for each tick count from the current one up to 35,
                        // yielding between ticks.
                        while (Game.getTickCount() < 36) { Game.enterPhase(Game.getTickCount()); Game.advanceTick(); Thread.yield(); }
                    } catch (Exception e) { e.printStackTrace(); }
                    break;
                // platform request, then exit
                case 2: this.platformRequest(GameApp.resultText);
                    // Waits briefly after the platform request and before the MIDlet is destroyed.
                    Clock.sleep(100);
                    this.notifyDestroyed();
                    break;
                case 3: this.notifyDestroyed();
                    break;
            }

        } catch (Exception e) {}

        GameApp.runDepth--;

        // runMode is read again here, so a job that changes runMode clears that new mode's slot.
        GameApp.workers[GameApp.runMode] = null;
    }
}
