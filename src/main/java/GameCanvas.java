/*
 * Full-screen canvas that passes key, paint, run, command and size callbacks to the static Keys
 * and GameApp handlers, and ignores pointer input.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable, CommandListener 
{
	public GameCanvas() { setFullScreenMode(true); }

	/**
	 * Key state lives in Keys; the canvas keeps none.
	 */
	public final void keyPressed(int key) { Keys.setKey(key, true); }

	public final void keyReleased(int key) { Keys.setKey(key, false); }

	/**
	 * Visibility changes pause and resume the game unless GameApp.ignoreVisibility is set.
	 */
	public final void showNotify() { if(!GameApp.ignoreVisibility) GameApp.resume(); }

	public final void hideNotify() { if(!GameApp.ignoreVisibility) GameApp.pause(true); }

	/**
	 * Runs GameApp.mainLoop on whatever thread starts this canvas as a Runnable.
	 */
	public final void run() { GameApp.mainLoop(); }

	public final void paint(Graphics g) { GameApp.paint(g); }

	public final void commandAction(Command command, Displayable displayable) 
	{ Keys.onCommand(command); }

	/**
	 * Screen size changes are passed to GameApp.resize.
	 */
	public final void sizeChanged(int width, int height) 
	{ GameApp.resize(width, height); }
	
	public final void pointerPressed(int x, int y) {}

	public final void pointerDragged(int x, int y) {}

	public final void pointerReleased(int x, int y) {}
}
