import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

/**
 * Key input as the bits the game tests: game actions UP 1<<8, DOWN 1<<7, LEFT 1<<6, RIGHT 1<<5,
 * FIRE 1<<4; number key d 1<<(20-d); '*' 1<<9, '#' 1<<10; a second back key 1<<21; left soft key
 * (select) 1<<22, right soft key (back, pause) 1<<23.
 *
 * keyState holds the keys pressed since the last tick and stays the same through one tick; a key
 * held down is seen by isHeld. Keys also puts the soft-key labels that setLabels asks for on the
 * canvas as commands, and draws nothing itself.
 */
final class Keys {
	/**
	 * Soft-key bits are named here because onCommand and the mirrored swap in bitOf both need
	 * them.
	 */
	private static final int SELECT = 1 << 22;
	private static final int BACK = 1 << 23;

	// Soft-key labels (setLabels): 1 and 2 show selectText (select), 4 and 8 backText (back, and on the
	// main menu leave), 16 menuText (the pause menu during play).
	private static final int LABEL_SELECT = 1 | 2;
	private static final int LABEL_BACK = 4 | 8;
	private static final int LABEL_MENU = 16;

	// Keys pressed since the last tick, as the tick in progress sees them.
	public static int keyState;
	// The soft-key labels, set once the strings are loaded (GameController screen 5).
	public static char[] selectText;
	public static char[] backText;
	public static char[] menuText;
	// Set when the device has its select soft key on the right: the two soft keys swap bits, and
	// Effects mirrors the HUD.
	public static boolean mirrored;

	// Presses that came after the tick in progress began; nextTick hands them to the next one.
	private static int pressed;
	private static int held;
	private static final Object lock = new Object();

	// Labels asked for by setLabels, and those on the canvas now (-1: none yet).
	private static int labels;
	private static int shownLabels = -1;
	private static Command selectCommand;
	private static Command backCommand;
	private static Command menuCommand;

	/**
	 * A key went down or up (GameCanvas.keyPressed / keyReleased).
	 */
	public static void setKey(int code, boolean down) {
		// bitOf gives 0 for keys the game does not use, and those change no state.
		int bit = bitOf(code);
		if (bit == 0)
			return;
		// nextTick copies and clears pressed under this same lock, so a press cannot fall between
		// the copy and the clear and be lost.
		synchronized (lock) {
			if (down) {
				pressed |= bit;
				held |= bit;
			} else {
				// A release clears only held, so a key pressed and released within one tick still
				// reaches the next tick through pressed.
				held &= ~bit;
			}
		}
	}

	/**
	 * A soft-key command was chosen (on devices that take the soft keys for commands): it counts as a
	 * press of that soft key.
	 */
	public static void onCommand(Command command) {
		int bit;
		if (command == selectCommand)
			bit = SELECT;
		else if (command == backCommand || command == menuCommand)
			bit = BACK;
		else
			return;
		synchronized (lock) {
			// A command sets only pressed, never held: isHeld does not see a soft key chosen this
			// way.
			pressed |= bit;
		}
	}

	/**
	 * Whether a key of mask was pressed since the last tick.
	 */
	public static boolean isPressed(int mask) {
		return (keyState & mask) != 0;
	}

	/**
	 * Whether a key of mask is held down now.
	 */
	public static boolean isHeld(int mask) {
		// held is read live rather than per tick, so it can change while a tick runs.
		return (held & mask) != 0;
	}

	/**
	 * Forgets every key, pressed or held, so none acts again until pressed anew.
	 */
	public static void resetKeys() {
		synchronized (lock) {
			keyState = 0;
			pressed = 0;
			held = 0;
		}
	}

	/**
	 * Begins a tick: the keys pressed since the last call become keyState for this tick, so a press
	 * is seen by exactly one tick. GameApp's main loop calls it just before GameController.tick. The
	 * soft-key labels setLabels asked for go on the canvas here, once per tick, so screens that ask for
	 * them on every paint don't churn the commands.
	 */
	public static void nextTick() {
		synchronized (lock) {
			keyState = pressed;
			pressed = 0;
		}
		// Compared by value, so asking for the same flags on every paint rebuilds nothing.
		if (labels != shownLabels)
			showLabels();
	}

	/**
	 * Chooses the soft-key labels the screen shows: 1 or 2 select (selectText), 4 or 8 back (backText),
	 * 16 the pause menu (menuText); 0 none.
	 */
	public static void setLabels(int flags) {
		labels = flags;
	}

	private static void showLabels() {
		GameCanvas canvas = GameApp.canvas;
		int flags = labels;
		boolean select = (flags & LABEL_SELECT) != 0;
		boolean menu = (flags & LABEL_MENU) != 0;
		// The menu and back labels both act as BACK in onCommand, so only one of them goes on the
		// canvas, and menu wins.
		boolean back = !menu && (flags & LABEL_BACK) != 0;
		// Before the strings are loaded (screen 5) a label cannot be made: the canvas keeps what it
		// shows and the labels are tried again next tick.
		if (canvas == null || select && selectText == null || menu && menuText == null
				|| back && backText == null)
			return;
		// Every label is rebuilt from scratch, even one whose flag did not change.
		if (selectCommand != null)
			canvas.removeCommand(selectCommand);
		if (backCommand != null)
			canvas.removeCommand(backCommand);
		if (menuCommand != null)
			canvas.removeCommand(menuCommand);
		selectCommand = select ? new Command(new String(selectText), Command.OK, 1) : null;
		menuCommand = menu ? new Command(new String(menuText), Command.SCREEN, 1) : null;
		backCommand = back ? new Command(new String(backText), Command.BACK, 1) : null;
		canvas.setCommandListener(canvas);
		if (select)
			canvas.addCommand(selectCommand);
		if (menu)
			canvas.addCommand(menuCommand);
		if (back)
			canvas.addCommand(backCommand);
		// Recorded only once the commands are on the canvas, so an early return above makes the
		// next tick try again.
		shownLabels = flags;
	}

	private static int bitOf(int code) {
		if (code >= Canvas.KEY_NUM0 && code <= Canvas.KEY_NUM9)
			return 1 << (20 - (code - Canvas.KEY_NUM0));
		switch (code) {
		case Canvas.KEY_STAR:
			return 1 << 9;
		case Canvas.KEY_POUND:
			return 1 << 10;
		// These codes are matched before getGameAction, so they never turn into a game action.
		case -6:
			return mirrored ? BACK : SELECT;
		case -7:
			return mirrored ? SELECT : BACK;
		case -8:
			return 1 << 21;
		}
		int action;
		try {
			action = GameApp.canvas.getGameAction(code);
		} catch (IllegalArgumentException e) {
			// Not a key code of this device: a key the game does not use.
			return 0;
		}
		switch (action) {
		case Canvas.UP:
			return 1 << 8;
		case Canvas.DOWN:
			return 1 << 7;
		case Canvas.LEFT:
			return 1 << 6;
		case Canvas.RIGHT:
			return 1 << 5;
		case Canvas.FIRE:
			return 1 << 4;
		}
		return 0;
	}
}
