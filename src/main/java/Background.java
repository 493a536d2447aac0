import javax.microedition.lcdui.Graphics;

/**
 * Fills the whole screen.
 */
final class Background {
	/**
	 * Fills the screen with the colour g is set to.
	 */
	public static void draw(Graphics g) {
		// Uses whatever colour g has; the size comes from GameApp, so setScreenSize must have run
		// first.
		g.fillRect(0, 0, GameApp.screenWidth, GameApp.screenHeight);
	}

	/**
	 * Fills the screen with colour (0xRRGGBB); g keeps that colour afterwards.
	 */
	public static void draw(Graphics g, int colour) {
		g.setColor(colour);
		draw(g);
	}
}
