import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable, CommandListener 
{
	public GameCanvas() { setFullScreenMode(true); }

	public final void keyPressed(int key) { Keys.setKey(key, true); }

	public final void keyReleased(int key) { Keys.setKey(key, false); }

	/**
	 * Visibility changes pause and resume the game unless Align.ignoreVisibility is set.
	 */
	public final void showNotify() { if(!Align.ignoreVisibility) Align.resume(); }

	public final void hideNotify() { if(!Align.ignoreVisibility) Align.pause(true); }

	public final void run() { Align.mainLoop(); }

	public final void paint(Graphics g) { Align.paint(g); }

	public final void commandAction(Command command, Displayable display) 
	{ Keys.onCommand(command); }

	/**
	 * Screen size changes are passed to Align.resize.
	 */
	public final void sizeChanged(int x, int y) 
	{ Align.resize(x, y); }
	
	/**
	 * Touch input is ignored; only keys and commands reach Keys.
	 */
	public final void pointerPressed(int x, int y) {}

	public final void pointerDragged(int x, int y) {}

	public final void pointerReleased(int x, int y) {}
}
