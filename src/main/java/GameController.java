/*
 * Runs the screens below id 100 as a state machine keyed by screenId. tick reads keys and the
 * active menu's selection and picks a next state. runStateTransition then builds that screen's
 * menu or message, and paint draws the splash, logo and loading visuals under MenuScreen and the
 * menu. Ids of 100 and above are handed to Game for stepping and painting. A back-stack of packed
 * screen id plus menu index lets cancel and confirmations return to earlier screens, and dialog
 * screen 43 routes its two answers to afterDialogState or afterPromptState. Startup runs 2, 3,
 * (4), 5 and 6, then the logo animation 9 to 13, the loaded panels in 14, and the main menu 18.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * All state and behaviour are static; no instance is ever used.
 */
public final class GameController {
	/**
	 * Holds the menu returned by Menu.dispatch op 0. tick reads the selected row from element 3 of
	 * its second array and item ids from its first array, and tick and paint forward frame time
	 * and drawing to it while it is non-null.
	 */
	private static Object[] activeMenu;
	/**
	 * Text for negative menu ids: an id of -3 reads textSlots[3]. Slot 0 carries the message of
	 * dialog screen 43, and slot 3 the demo play label set on the main menu.
	 */
	public static final String[] textSlots = new String[7];
	/**
	 * Picks which group of four outfitLabels screen 38 shows and which Cursor option it writes;
	 * the twelve labels allow parts 0 to 2.
	 */
	public static int outfitPart;
	/**
	 * Set when the upgrade dialog opens from screen 40. An answer on 43 that leaves it set buys
	 * pendingUpgrade.
	 */
	public static boolean upgradePending;
	/**
	 * True while the pause menu 42 is the menu context; startMenuSound then plays the other cue.
	 */
	private static boolean inPauseMenu;
	private static int pendingUpgrade;
	private static int upgradeSelection;
	private static int helpSelection;
	public static final int[] outfitLabels = { 570360119, 570360120,
			570360121, 570360122, 570360119, 570360121, 570360123,
			570360124, 570360119, 570360120, 570360121, 570360122 };
	/**
	 * Values of 100 and above are Game states; the static block starts at 2.
	 */
	public static int screenId;
	private static BitmapFont font;
	/**
	 * Records whether the last dialog answer was 570360320. Screens 7 and 8 copy it into
	 * Sound.enabled, so the first dialog turns sound on or off.
	 */
	private static boolean soundWanted;
	/**
	 * Next state when the dialog answer is 570360320; leaving 43 resets it to 0.
	 */
	private static int afterDialogState;
	/**
	 * Next state for the other answer; leaving 43 resets it to 1, which pops the back-stack.
	 */
	private static int afterPromptState;
	/**
	 * Becomes afterPromptState when screen 45 opens its dialog: 1 pops back from the main menu, 18
	 * returns to the main menu after an expiry message.
	 */
	private static int pendingFlag;
	private static String messageText;
	private static String formatArg;
	/**
	 * Each entry packs a screen id in the low 16 bits and a menu index above them; stackTop counts
	 * entries, and the array holds at most 10.
	 */
	private static int[] screenStack;
	private static int stackTop;
	/**
	 * tick resets drawX and drawY to originX and originY each frame before state 9 animates them;
	 * paint uses them for the intro panels and the blinds.
	 */
	private static int drawX;
	private static int drawY;
	private static int slideDistance;
	private static int bounceHeight;
	/**
	 * Milliseconds in states 9 and 13, but a count of timer ticks in state 10.
	 */
	private static int elapsed;
	private static int originX;
	private static int originY;
	public static Panel logo;
	private static Panel currentPanel;
	/**
	 * During the intro it holds two logo cuts and the logo; loadResources replaces it with the
	 * loaded panels that state 14 steps through.
	 */
	private static Panel[] panels;
	/**
	 * Filled by loadResources and read by state 12 to set MenuScreen.progress.
	 */
	private static int loadedSteps;
	private static int totalSteps;
	/**
	 * Index of the next panel state 14 shows; reset to 0 when the panels run out.
	 */
	public static int spriteIndex;
	/**
	 * Reused holders for Menu.dispatch op 3 (frame time) and op 2 (Graphics), so tick and paint
	 * allocate no array per frame.
	 */
	private static final Object[] intArgHolder = { new int[1] };
	private static final Object[] graphicsHolder = new Object[1];
	/**
	 * Enables the third options item: set when options open from the main menu, cleared when they
	 * open from the pause menu.
	 */
	private static boolean extraOptionEnabled;
	private static boolean menuSoundStarted;

	/**
	 * Clearing the flag lets the next startMenuSound call play the menu cue again.
	 */
	public static final void resetMenuSound() {
		GameController.menuSoundStarted = false;
	}

	/**
	 * Only in demo mode with a positive remainingTime, it compares the stage number (worldIndex -
	 * 1) * 5 + stageIndex with remainingTime. For world 2, stage 3 that number is 8, so a
	 * remainingTime of 7 sets the unavailable message and returns screen 46; otherwise, and always
	 * outside demo mode, it returns -1.
	 */
	public static int checkDemoExpired() {
		if (GameApp.flags[2]) {
			if (GameApp.remainingTime >= 1
					&& (Game.worldIndex - 1) * 5 + Game.stageIndex > GameApp.remainingTime) {
				GameController.messageText = GameApp.demoUnavailableText;
				return 46;
			}
		}
		return -1;
	}

	/**
	 * Plays only once per menuSoundStarted reset. When inPauseMenu is set, a different cue plays and
	 * menuSoundStarted stays false, so the cue can play again on the next call.
	 */
	private static void startMenuSound() {
		if (!GameController.menuSoundStarted && Sound.enabled) {
			Sound.stop();
			if (!GameController.inPauseMenu) {
				Sound.play(184549635, false);
				GameController.menuSoundStarted = true;
				return;
			}
			Sound.play(184549636, false);
		}
	}

	/**
	 * Enters a screen in three steps: it reacts to the screen being left, remaps some requested
	 * states (pops, dialogs, demo checks), then passes ids of 100 and above to Game or builds the
	 * menu or message, sets soft key flags and asks for a redraw. screenId changes only at the
	 * end, so code inside still sees the old screen.
	 */
	private static void runStateTransition(int state) {
		// Row to restore; only a pop sets it, from the high bits of the stack entry.
		int menuIndex = 0;
		switch (GameController.screenId) {
		// Leaving the options screen saves the settings.
		case 23:
			GameApp.save();
			break;
		// Leaving the dialog clears its text and resets both answer targets, so a new dialog must
		// set them after this point; tick has already read them for the answer just given.
		case 43:
			GameController.textSlots[0] = null;
			afterDialogState = 0;
			GameController.afterPromptState = 1;
			break;
		}
		// Soft key flags for Keys.setLabels; 4 is added further down when the back-stack is
		// non-empty.
		int flags = 0;
		switch (state) {
		case 1: {
			// low 16 bits hold the screen id, high bits the menu index
			final int popped = GameController.screenStack[--GameController.stackTop];
			state = (popped & 0xFFFF);
			menuIndex = popped >>> 16;
			break;
		}
		case 14:
			// Each pass through 14 shows the next loaded panel. When the array runs out, the
			// panels are dropped and the flow moves on to 17, then to the main menu.
			if (GameController.spriteIndex < GameController.panels.length) {
				GameController.currentPanel = GameController.panels[GameController.spriteIndex];
				++GameController.spriteIndex;
				break;
			}
			GameController.panels = null;
			GameController.spriteIndex = 0;
			GameController.currentPanel = null;
			state = 17;
			break;
		// Startup sound dialog: both answers go on to 9 through 7 or 8, which apply soundWanted.
		case 6:
			GameController.afterDialogState = 7;
			GameController.afterPromptState = 8;
			GameController.textSlots[0] = Resources.get(570360295);
			state = 43;
			break;
		// Confirmed reset clears both storage records, names, options and outfit, then sets state
		// 1; the check at the end then recurses to pop the stack.
		case 24:
			Storage.clear(1);
			Storage.clear(0);
			Names.reset();
			Cursor.resetOptions();
			Cursor.resetOutfit();
			state = 1;
			break;
		// Demo mode only: once warnings exist and the cooldown is used up, show the play-expired
		// message. Otherwise checkDemoExpired decides when remainingTime is 1, then a used-up time
		// limit shows the time message, and else the info screen 44 appears. Outside demo mode
		// state 27 stays and tick starts play.
		case 27:
			if (GameApp.flags[2]) {
				if (GameApp.warningCount != 0 && GameApp.warningCooldown <= 0) {
					GameController.messageText = GameApp.playExpiredText;
					state = 46;
					break;
				}
				int expiredState;
				// checkDemoExpired runs only when remainingTime is 1; for example world 1, stage 2
				// gives 2 > 1 and returns 46.
				if (GameApp.remainingTime != 1
						|| (expiredState = checkDemoExpired()) == -1) {
					if (GameApp.timeLimit > 0) {
						if (GameApp.timeLimit - GameApp.elapsedDemo <= 0) {
							GameController.messageText = GameApp.timeExpiredPrompt;
							state = 46;
							break;
						}
					}
					state = 44;
					break;
				} else {
					state = expiredState;
					break;
				}
			}
			break;
		// Upgrade prompt: a 570360320 answer goes to 49, which copies formatArg into
		// GameApp.resultText; the other answer goes to pendingFlag.
		case 45:
			GameController.formatArg = GameApp.prompt;
			GameController.textSlots[0] = GameApp.upgradePrompt;
			afterDialogState = 49;
			GameController.afterPromptState = GameController.pendingFlag;
			state = 43;
			break;
		// When moreGames is "2", a dialog carries the URL in formatArg; otherwise screen 48 shows
		// its text with formatArg placed at %0s.
		case 47:
			if ("2".equals(GameApp.moreGames)) {
				GameController.formatArg = GameApp.moreGamesUrl;
				GameController.textSlots[0] = Resources.get(570360160);
				afterDialogState = 49;
				state = 43;
				break;
			}
			state = 48;
			break;
		}
		// Ids of 100 and above belong to Game. The menu back-stack is cleared so that cancel
		// during play cannot pop into a menu.
		if (state >= 100) {
			GameController.stackTop = 0;
			Game.runCommand(state);
		} else {
			switch (state) {
			case 4:
				// Language menu: kind -1 makes buildMenuText label rows with Resources.langNames,
				// and the mask covers every language.
				GameController.activeMenu = Menu.dispatch(
						0,
						0,
						new Object[] { Resources.langIds,
								new int[] { Bits.maskOf(Resources.langIds.length),
										Bits.maskOf(Resources.langIds.length), -1, menuIndex }, null },
						null);
				flags = 1;
				break;
			case 9: {
				// Panels 0 and 1 are cuts of the logo and panel 2 is the logo itself; originX and
				// originY centre it. Example for a 240 by 320 screen and a 100 by 80 logo:
				// slideDistance 170, bounceHeight and originY 120, originX 70.
				MenuScreen.active = false;
				final int height = GameController.logo.getHeight();
				GameController.panels = new Panel[3];
				GameController.panels[0] = new Panel(GameController.logo, 0,
						60, height);
				GameController.panels[1] = new Panel(GameController.logo, 0,
						79, height);
				GameController.panels[2] = GameController.logo;
				GameController.elapsed = 0;
				// slideDistance is half of screenWidth plus imageWidth: the shift binds looser than +,
				// so the sum is halved.
				GameController.slideDistance = GameApp.screenWidth
						+ GameController.logo.getWidth() >> 1;
				GameController.bounceHeight = (GameApp.screenHeight - height) / 2;
				GameController.originX = (GameApp.screenWidth - GameController.logo
						.getWidth()) / 2;
				GameController.originY = GameController.bounceHeight;
				Sound.play(184549634, false);
				break;
			}
			case 10: {
				// Restores the centred position and resets timers; tick then steps one panel per
				// timer tick.
				GameController.elapsed = 0;
				drawY = originY;
				GameController.drawX = GameController.originX;
				Timers.reset();
				break;
			}
			// Shows the full logo until the 800 ms timer fires or confirm is pressed, then tick
			// moves to 12.
			case 11:
				GameController.currentPanel = GameController.logo;
				Timers.start(1, 800);
				break;
			// Starts worker 0 with an empty message; tick waits until GameApp.workers[0] is null.
			case 12:
				MenuScreen.init(9);
				MenuScreen.setMessage("");
				GameApp.startWorker(0);
				break;
			// The 1000 ms timer bounds how long paint draws the closing blinds.
			case 13:
				GameController.elapsed = 0;
				MenuScreen.active = false;
				Timers.start(1, 1000);
				Sound.stop();
				break;
			// Hands the panel chosen in the first switch to MenuScreen.
			case 14:
				if (GameController.currentPanel != null) {
					MenuScreen.setPanel(GameController.currentPanel);
					break;
				}
				break;
			// Main menu. The mask flags follow item order: the first item (-3, the demo label in
			// textSlots[3]) follows demo mode, the third needs demo off and stageRating(0, 1)
			// other than 3, and the last follows Game.fullVersion. Entering it clears the
			// back-stack and leaves the pause context.
			case 18: {
				boolean disabled = false;
				final boolean demo = GameApp.flags[2];
				if (Game.stageRating(0, 1) == 3) {
					disabled = true;
				}
				final int mask = Bits
						.pack(new boolean[] { demo, true, !disabled && !demo,
								GameApp.flags[0], true, true, true, true,
								GameApp.flags[1], true, Game.fullVersion });
				int playLabel;
				// Demo texts are resolved here, each from a property key and a resource string.
				if (GameApp.flags[2]) {
					playLabel = 570360319;
					GameController.textSlots[3] = GameApp
							.resolveText("Glu-Demo-Menu",
									Resources.get((int) 570360306));
					GameApp.upgradePrompt = GameApp.resolveText(
							"Glu-Demo-Upgrade-Prompt",
							Resources.get((int) 570360329));
					GameApp.playExpiredText = GameApp.resolveText("Glu-Demo-Play-Exp",
							Resources.get((int) 570360330));
					GameApp.timeExpiredPrompt = GameApp
							.resolveText("Glu-Demo-Time-Exp-Prompt",
									Resources.get((int) 570360337));
					GameApp.upgradePrompt = GameApp.resolveText(
							"Glu-Demo-Upgrade-Prompt",
							Resources.get((int) 570360329));
					GameApp.demoUnavailableText = GameApp
							.resolveText("Glu-Demo-Unavailable-Text",
									Resources.get((int) 570360328));
				} else {
					playLabel = 570360078;
				}
				GameController.activeMenu = Menu
						.dispatch(0,
								0,
								new Object[] {
										new int[] { -3, playLabel,
												570360079, 570360158,
												570360080, 570360081, 570360100,
												570360101, 0, 570360109,
												570360125 },
										new int[] { mask, mask, -2, menuIndex },
										new int[] { 570360086, 32767 } },
								null);
				GameController.formatArg = null;
				flags = 9;
				GameController.stackTop = 0;
				GameController.inPauseMenu = false;
				startMenuSound();
				break;
			}
			// Stats screen: total sums the scores of entries 0 to 24, and best is the highest of
			// entries 25 to 39, starting from 0. When entered from 28 it also clears the
			// back-stack.
			case 20: {
				MenuScreen.init(11);
				MenuScreen.setTitle(Resources.get(570360081), null);
				final StringBuffer buffer = new StringBuffer(200);
				int total = 0;
				for (int stage = 0; stage < 25; ++stage) {
					total += Names.getScore(stage);
				}
				buffer.append(Resources.get(570360151));
				buffer.append("\n");
				buffer.append(Integer.toString(total));
				buffer.append("\n\n");
				int best = 0;
				for (int slot = 25; slot < 40; ++slot) {
					if (Names.getScore(slot) >= best) {
						best = Names.getScore(slot);
					}
				}
				buffer.append(Resources.get(570360152));
				buffer.append("\n");
				buffer.append(Integer.toString(best));
				buffer.append("\n\n");
				MenuScreen.setMessage(buffer.toString());
				if (GameController.screenId == 28) {
					GameController.stackTop = 0;
					flags = 1;
					break;
				}
				break;
			}
			// Options menu, flagged 2, rebuilt on the popped row.
			case 23:
				showOptions(-5, menuIndex);
				flags = 2;
				break;
			// Help menu: helpSelection reopens it on the topic last chosen and is cleared once the
			// menu is built.
			case 25: {
				final int[] labels = { 570360102, 570360104, 570360105,
						570360106, 570360107, 570360108 };
				final boolean[] enabled = { true, true, true, true, true, true };
				final int mask = Bits.pack(enabled);
				GameController.activeMenu = Menu.dispatch(0, 0, new Object[] {
						labels,
						new int[] { mask, mask, -14,
								GameController.helpSelection },
						new int[] { 570360101, 32767 } }, null);
				flags = 1;
				GameController.helpSelection = 0;
				break;
			}
			// Resources.format fills the about text; its sixth argument is non-empty only in the
			// full version.
			case 26: {
				final String text = Resources.format(
						Resources.get(570360332), new String[] {
								Resources.get(570360094),
								GameApp.buildName,
								Resources.get(570360093),
								Resources.get(570360083),
								Resources.get(570360084),
								Game.fullVersion ? new StringBuffer()
										.append(Resources
												.get(570360085))
										.append("$Name: DINERFLO_20091122-1928_J $")
										.toString() : "" });
				MenuScreen.init(8);
				MenuScreen.setMessage(text);
				MenuScreen.setTitle(Resources.get(570360108), null);
				break;
			}
			case 27:
				GameController.stackTop = 0;
				Keys.keyState = 0;
				break;
			case 29:
				MenuScreen.init(8);
				MenuScreen.setMessage(Resources.get(570360309));
				MenuScreen.setTitle(Resources.get(570360102), null);
				break;
			case 30:
				MenuScreen.init(8);
				MenuScreen.setMessage(Resources.get(570360302));
				MenuScreen.setTitle(Resources.get(570360104), null);
				break;
			case 31:
				MenuScreen.init(8);
				MenuScreen.setMessage(Resources.get(570360311));
				MenuScreen.setTitle(Resources.get(570360105), null);
				break;
			case 32:
				MenuScreen.init(8);
				MenuScreen.setMessage(Resources.get(570360310));
				MenuScreen.setTitle(Resources.get(570360106), null);
				break;
			case 33: {
				final String[] keyNames = { Resources.get(570360303),
						Resources.get(570360288),
						Resources.get(570360312), Resources.get(570360314),
						Resources.get(570360291),
						Resources.get(570360294), };
				MenuScreen.init(8);
				MenuScreen.setMessage(Resources.format(
						Resources.get(570360325), keyNames));
				MenuScreen.setTitle(Resources.get(570360107), null);
				break;
			}
			// Difficulty menu, titled with the current world's name (570360189 plus worldIndex -
			// 1).
			case 34: {
				final int[] labels = { 570360189, 570360190,
						570360191 };
				final int[] values = { 16777215, 16777215, -10, 0 };
				GameController.activeMenu = Menu.dispatch(0, 0, new Object[] {
						labels,
						values,
						new int[] { 570360189 + Game.worldIndex - 1, 32767 } },
						null);
				GameController.inPauseMenu = false;
				flags = 1;
				break;
			}
			// World menu with the current world selected; kind -8 makes buildMenuText show a
			// locked label for worlds rated 3.
			case 35: {
				final int[] labels = { 570360189, 570360190,
						570360191, 570360192, 570360193 };
				final int[] values = { 16777215, 16777215, -8, Game.worldIndex - 1 };
				GameController.activeMenu = Menu.dispatch(0, 0, new Object[] {
						labels,
						values,
						new int[] { 570360087, 32767 } },
						null);
				GameController.inPauseMenu = false;
				startMenuSound();
				flags = 1;
				break;
			}
			// Stage menu titled by world; kind -9 has no special case in buildMenuText, so rows
			// resolve by their ids.
			case 36: {
				final int[] labels = { 0, 0, 0, 0, 0 };
				final int[] values = { 16777215, 16777215, -9, 0 };
				GameController.activeMenu = Menu.dispatch(0, 0, new Object[] {
						labels,
						values,
						new int[] { 570360189 + (Game.worldIndex - 1), 32767 } },
						null);
				GameController.inPauseMenu = false;
				startMenuSound();
				flags = 1;
				break;
			}
			// Outfit menu; kind -11 makes buildMenuText show row 3 as locked while stageRating(1,
			// 0) is 3.
			case 37: {
				final int[] labels = { 570360115, 570360116,
						570360117, 570360118 };
				final int[] values = { 16777215, 16777215, -11, menuIndex };
				GameController.activeMenu = Menu.dispatch(0, 0, new Object[] {
						labels,
						values,
						new int[] { 570360080, 32767 } },
						null);
				flags = 1;
				break;
			}
			case 38: {
				// Four labels per part: outfitPart 1 reads outfitLabels[4..7].
				final int[] labels = {
						GameController.outfitLabels[GameController.outfitPart << 2],
						GameController.outfitLabels[(GameController.outfitPart << 2) + 1],
						GameController.outfitLabels[(GameController.outfitPart << 2) + 2],
						GameController.outfitLabels[(GameController.outfitPart << 2) + 3], };
				final int[] values = { 16777215, 16777215, -12,
						Cursor.getOption(GameController.outfitPart) };
				GameController.activeMenu = Menu.dispatch(0, 0, new Object[] {
						labels,
						values,
						new int[] { 570360115 + GameController.outfitPart,
								32767 } },
						null);
				flags = 1;
				break;
			}
			case 39: {
				final int[] labels = { 570360189, 570360190,
						570360191, 570360192, 570360193 };
				int selected;
				// Outfit 86 selects the first row.
				if (Cursor.getOutfit() == 86) {
					selected = 0;
				} else {
					// This maps outfits 96..100 to indices 0..4, and 86 to 0.
					selected = 4 - (100 - Cursor.getOutfit());
				}
				final int[] values = { 16777215, 16777215, -13, selected };
				GameController.activeMenu = Menu.dispatch(0, 0, new Object[] {
						labels,
						values,
						new int[] { 570360118, 32767 } },
						null);
				flags = 1;
				break;
			}
			// Upgrade list from Game.offeredNames, reopened on the last chosen row.
			case 40: {
				final int[] values = { 16777215, 16777215, -15,
						GameController.upgradeSelection };
				GameController.activeMenu = Menu.dispatch(0, 0, new Object[] {
						Game.offeredNames,
						values,
						new int[] { 570360131, 32767 } },
						null);
				flags = 1;
				break;
			}
			// Cheat toggles open with the first row selected.
			case 41:
				showCheatsMenu(0);
				flags = 1;
				break;
			// Pause menu: its last item follows Game.fullVersion, and inPauseMenu switches the
			// menu cue.
			case 42: {
				final int mask = Bits
						.pack(new boolean[] { true, true, true, true, true,
								Game.fullVersion });
				GameController.activeMenu = Menu.dispatch(
						0,
						0,
						new Object[] {
								new int[] { 570360110, 570360111,
										570360100, 570360101, 570360086,
										570360125 },
								new int[] { mask, mask, -3, menuIndex },
								new int[] { 570360089, 32767 } },
						null);
				GameController.inPauseMenu = true;
				flags = 1;
				break;
			}
			// Two-answer dialog showing textSlots[0]; tick maps 570360320 to afterDialogState and
			// 570360300 to afterPromptState.
			case 43:
				GameController.activeMenu = Menu.dispatch(
						0,
						0,
						new Object[] {
								new int[] { 570360300,
										570360320 },
								new int[] { 3, 3, -6, menuIndex },
								new int[] { 32767, 32767 } }, null);
				MenuScreen.setMessage(GameController.textSlots[0]);
				flags = 1;
				break;
			// Demo info screen with one line per active limit; timeLimit is in milliseconds like
			// elapsedDemo, so 180000 fills %U with 180.
			case 44: {
				String text = "";
				if (GameApp.warningCount > 0) {
					text = text
							+ "\n"
							+ Resources.replace(
									Resources.get((int) 570360339),
									"%U",
									new StringBuffer().append("")
											.append(GameApp.warningCooldown)
											.toString());
				}
				if (GameApp.timeLimit > 0) {
					text = text
							+ "\n"
							+ Resources.replace(
									Resources.get((int) 570360323),
									"%U",
									new StringBuffer().append("")
											.append(GameApp.timeLimit / 1000)
											.toString());
				}
				if (GameApp.remainingTime > 0) {
					text = text
							+ "\n"
							+ Resources.replace(
									Resources.get((int) 570360299),
									"%U",
									new StringBuffer().append("")
											.append(GameApp.remainingTime)
											.toString());
				}
				MenuScreen.init(8);
				MenuScreen.setTitle(Resources.get((int) 570360322), null);
				MenuScreen.setMessage(text);
				flags = 1;
				break;
			}
			case 45: {
				final String text = Resources
						.replace(GameApp.upgradePrompt,
								"|",
								"\n");
				MenuScreen.init(8);
				MenuScreen.setMessage(text);
				GameController.stackTop = 0;
				flags = 5;
				break;
			}
			// Expiry message with | turned into line breaks; elapsedDemo restarts at 0 and the
			// back-stack is cleared.
			case 46: {
				final String text = Resources
						.replace(GameController.messageText,
								"|",
								"\n");
				MenuScreen.init(8);
				MenuScreen.setTitle(Resources.get((int) 570360324), null);
				MenuScreen.setMessage(text);
				GameApp.elapsedDemo = 0;
				GameController.stackTop = 0;
				flags = 5;
				break;
			}
			case 48: {
				final String text = Resources
						.replace(Resources.get(570360159),
								"|",
								"\n");
				final String text3 = Resources.replace(text, "%0s",
						GameController.formatArg);
				MenuScreen.init(8);
				MenuScreen.setMessage(text3);
				break;
			}
			// 49 and 53 hide MenuScreen and drop the back-stack.
			case 49:
			case 53:
				MenuScreen.active = false;
				GameController.stackTop = 0;
				break;
			}
			// Flag 4 lets Keys offer a back action while entries remain to pop. Screen 40 is left
			// out because cancel on 40 is also ignored in tick.
			if (GameController.stackTop > 0 && state != 40) {
				flags |= 0x4;
			}
			Keys.setLabels(flags);
			MenuScreen.needsRedraw = true;
			GameApp.repaintNeeded = true;
		}
		// State is still 1 here only after case 24, because a pop replaces state with the stored
		// id; the recursive call then pops.
		if (state == 1) {
			runStateTransition(state);
		} else {
			GameController.screenId = state;
		}
	}

	/**
	 * Each frame it updates MenuScreen, reads keys and computes nextState from the current screen
	 * (through Game at 100 and above). It then enters that state and forwards the frame time to
	 * the active menu. A nextState of 0 means stay.
	 */
	public static void tick(final int dt) {
		MenuScreen.update(dt);
		final boolean confirmHeld = Keys.isPressed(32784);
		final int menuState = MenuScreen.state;
		boolean cancelHeld = Keys.isPressed(8388608)
				|| Keys.isPressed(2097152);
		boolean selectHeld = Keys
				.isPressed(32784)
				|| Keys.isPressed(4194304);
		// Select and cancel pressed together count as neither.
		if (selectHeld && cancelHeld) {
			selectHeld = (cancelHeld = false);
		}
		int nextState = 0;
		// Resets the draw position every frame; only state 9 moves it afterwards.
		drawY = GameController.originY;
		GameController.drawX = GameController.originX;
		if (GameController.screenId >= 100) {
			nextState = Game.stepState(dt);
			// Demo time counts only while demoState is 0; passing timeLimit interrupts play with
			// the time-expired message.
			if (GameApp.flags[2] && GameApp.demoState == 0) {
				GameApp.elapsedDemo += dt;
				if (GameApp.timeLimit > 0 && GameApp.elapsedDemo > GameApp.timeLimit) {
					GameController.messageText = GameApp.timeExpiredPrompt;
					nextState = 46;
				}
			}
		} else {
			// Cancel pops when entries remain. On the main menu with an empty stack it asks to
			// quit and pushes 18, so the other answer returns there. In demo mode it leaves 45 or
			// 46 for the main menu.
			if (cancelHeld && GameController.screenId != 40) {
				if (GameController.stackTop > 0) {
					nextState = 1;
				} else if (GameController.screenId == 18) {
					GameController.textSlots[0] = Resources
							.get(570360096);
					afterDialogState = 51;
					nextState = 43;
					pushState();
				} else if (GameApp.flags[2] && cancelHeld
						&& (GameController.screenId == 45 || GameController.screenId == 46)) {
					nextState = 18;
				}
			}
			if (selectHeld && GameController.activeMenu != null) {
				// The first switch maps the selection to a next screen, and a nonzero result
				// pushes the current screen so back returns to it. The second switch covers
				// screens that apply the choice in place or push on their own.
				final int index = ((int[]) GameController.activeMenu[1])[3];
				final int itemId = ((int[]) GameController.activeMenu[0])[index];
				switch (GameController.screenId) {
				// Both play labels (full and demo) start mode 0 and the second mode label starts
				// mode 1, both through world menu 35; unmatched items open the quit dialog.
				case 18:
					if (itemId != 570360078 && itemId != 570360319) {
						if (itemId == 570360079) {
							nextState = 35;
							Game.gameMode = 1;
						} else if (itemId == 570360081) {
							nextState = 20;
						} else if (itemId == 570360100) {
							nextState = 23;
							GameController.extraOptionEnabled = true;
						} else if (itemId == 570360101) {
							nextState = 25;
						} else if (itemId == 570360080) {
							nextState = 37;
						} else if (itemId == 570360158) {
							nextState = 47;
						} else if (GameApp.flags[2] && itemId == -3) {
							GameController.pendingFlag = 1;
							nextState = 45;
						} else if (itemId == 570360125) {
							nextState = 41;
						} else {
							GameController.textSlots[0] = Resources
									.get(570360096);
							afterDialogState = 51;
							nextState = 43;
						}
						break;
					}
					nextState = 35;
					Game.gameMode = 0;
					break;
				case 23:
					// Reset confirmation: a 570360320 answer leads to 24, which wipes the saved
					// data.
					if (itemId == 570360092) {
						GameController.textSlots[0] = Resources
								.get(570360097);
						afterDialogState = 24;
						nextState = 43;
						break;
					}
					if (itemId == 570360082) {
						// The two assignments reduce to flipping Sound.enabled while Sound.muted
						// keeps its value; turning sound on restarts the menu cue.
						final boolean soundOn = Sound.enabled;
						final boolean musicOn = Sound.muted;
						Sound.enabled = (!soundOn || (false & soundOn));
						Sound.muted = (true & musicOn);
						if (soundOn) {
							Sound.stop();
						} else {
							GameController.menuSoundStarted = false;
							startMenuSound();
						}
					}
					// Rebuilt on the same row so the on/off labels refresh.
					showOptions(-5, index);
					break;
				case 25:
					GameController.helpSelection = index;
					switch (itemId) {
					case 570360102:
						nextState = 29;
						break;
					case 570360104:
						nextState = 30;
						break;
					case 570360105:
						nextState = 31;
						break;
					case 570360106:
						nextState = 32;
						break;
					case 570360107:
						nextState = 33;
						break;
					case 570360108:
						nextState = 26;
						break;
					}
					break;
				// The selected row becomes the difficulty; play starts through 27.
				case 34:
					nextState = 27;
					Game.difficulty = index;
					Sound.stop();
					break;
				case 35:
					if (Game.gameMode == 0) {
						// A stage rating of 3 marks a locked world. It can be chosen only in the
						// full version.
						if (Game.stageRating(index, 0) != 3 || Game.fullVersion) {
							nextState = 36;
							Game.worldIndex = index + 1;
						}
					} else if (Game.gameMode == 1
							&& (Game.stageRating(index, 0) != 3 || Game.fullVersion)) {
						nextState = 34;
						Game.worldIndex = index + 1;
						Game.stageIndex = 0;
					}
					break;
				// Stages rated 3 are ignored outside the full version; stageIndex is 1-based.
				case 36:
					if (Game.stageRating(Game.worldIndex - 1, index) == 3
							&& !Game.fullVersion) {
						break;
					}
					Game.stageIndex = index + 1;
					nextState = 27;
					Sound.stop();
					break;
				case 37: {
					if (index < 3) {
						nextState = 38;
						GameController.outfitPart = index;
						break;
					}
					// All five passes test stageRating(1, 0), so all is false exactly when that
					// rating is 3.
					boolean all = true;
					for (int pass = 0; pass < 5; ++pass) {
						if (Game.stageRating(1, 0) == 3) {
							all = false;
						}
					}
					if (!all && !Game.fullVersion) {
						break;
					}
					nextState = 39;
					break;
				}
				case 41: {
					// Toggle item ids start at 570360126, so the offset indexes Game.cheats,
					// which has 5 entries.
					final int cheat = itemId - 570360126;
					Game.cheats[cheat] = !Game.cheats[cheat];
					Keys.resetKeys();
					showCheatsMenu(index);
					break;
				}
				// 570360111 confirms before Game command 100. 570360086 confirms a return to the
				// main menu, or to the demo expiry screen in demo mode. 570360110 is handled below
				// as a plain pop.
				case 42:
					if (itemId == 570360111) {
						GameController.textSlots[0] = Resources
								.get(570360098);
						afterDialogState = 100;
						nextState = 43;
					} else if (itemId == 570360101) {
						nextState = 25;
					} else if (itemId == 570360100) {
						nextState = 23;
						GameController.extraOptionEnabled = false;
					} else if (itemId == 570360086) {
						GameController.textSlots[0] = Resources
								.get(570360095);
						if (GameApp.flags[2]) {
							GameController.messageText = Resources
									.get((int) 570360330);
							afterDialogState = 46;
						} else {
							afterDialogState = 18;
						}
						nextState = 43;
					} else if (itemId == 570360125) {
						nextState = 41;
					} else {
						nextState = 0;
					}
					Keys.resetKeys();
					break;
				}
				// Screens without a match leave nextState 0 and push nothing.
				if (nextState != 0) {
					pushState();
				}
				switch (GameController.screenId) {
				case 4:
					// The chosen language is applied by its code, and loading continues at 5
					// without a push.
					Resources.select(Resources.langCodes[((int[]) GameController.activeMenu[1])[3]]);
					nextState = 5;
					break;
				case 38:
					Cursor.setOption(GameController.outfitPart, index);
					GameApp.save();
					nextState = 1;
					break;
				case 39:
					// Outfits rated 0 or 1 in column 4 can always be chosen; others need the full
					// version.
					if (Game.stageRating(index, 4) != 0
							&& Game.stageRating(index, 4) != 1 && !Game.fullVersion) {
						break;
					}
					Cursor.setOutfit(index);
					GameApp.save();
					nextState = 1;
					break;
				case 40:
					// Both answers pop (targets 1); pushState stores 40, and upgradeSelection
					// restores the row.
					GameController.textSlots[0] = "Upgrade?";
					nextState = 43;
					GameController.pendingUpgrade = itemId;
					GameController.upgradeSelection = index;
					pushState();
					GameController.afterPromptState = 1;
					afterDialogState = 1;
					GameController.upgradePending = true;
					break;
				case 42:
					if (itemId == 570360110) {
						nextState = 1;
						GameController.inPauseMenu = false;
					}
					Keys.resetKeys();
					break;
				case 43:
					// An answer of 570360300 cancels the pending upgrade before the purchase
					// check.
					nextState = ((itemId == 570360320) ? afterDialogState
							: GameController.afterPromptState);
					if (itemId == 570360300) {
						GameController.upgradePending = false;
					}
					// A confirmed upgrade buys pendingUpgrade. The extra decrement drops the entry
					// pushed in case 40 so that back skips the prompt.
					if (GameController.upgradePending) {
						RestaurantLevel.handleEvent(GameController.pendingUpgrade);
						GameController.pendingUpgrade = 0;
						GameController.upgradeSelection = 0;
						Keys.resetKeys();
						if (Game.markAvailableUpgrades() == 0) {
							Effects.gameOver = true;
						}
						GameController.upgradePending = false;
						--GameController.stackTop;
					}
					switch (nextState) {
					case 18:
						GameController.inPauseMenu = false;
						break;
					}
					// Drives the 7 and 8 routing of the first dialog.
					soundWanted = itemId == 570360320;
					break;
				case 44:
					Sound.stop();
					// In demo mode with warnings, one cooldown use is spent and the new value is
					// passed to Storage.send as a single byte; both paths start play at 100.
					if (GameApp.flags[2] && GameApp.warningCount > 0) {
						GameApp.warningCooldown--;
						Storage.send(
								2,
								1,
								new byte[] { (byte) GameApp.warningCooldown });
						nextState = 100;
						break;
					}
					nextState = 100;
					break;
				case 45:
					nextState = 51;
					break;
				case 46:
					// The expiry message leads to the upgrade prompt, whose other answer returns
					// to the main menu.
					GameController.pendingFlag = 18;
					nextState = 45;
					break;
				}
			}
			// Screens here advance on their own, on confirm or on timers.
			switch (GameController.screenId) {
			case 2:
				GameController.screenId = 3;
				break;
			case 3: {
				// Loading step: fonts, tables and the customer table, then screen size and
				// properties, then the language menu if no language is chosen yet.
				Resources.init();
				GameController.font = new BitmapFont(1097364078600L);
				new BitmapFont(1097364078600L);
				new BitmapFont(1097364078600L);
				new BitmapFont(1097364078600L);
				new BitmapFont(1097364078600L);
				RestaurantLevel.font = new BitmapFont(1097364078600L);
				Effects.font = new BitmapFont(1097364078600L);
				MenuScreen.normalFont = GameController.font = new BitmapFont(
						1097364078600L);
				MenuScreen.textFont = new BitmapFont(1097364078600L);
				MenuScreen.selectedFont = new BitmapFont(1097364078600L);
				MenuScreen.titleFont = new BitmapFont(1097364078600L);
				MenuScreen.smallFont = new BitmapFont(1097364078600L);
				MenuScreen.scrollStep = MenuScreen.normalFont.getHeight();
				Initializer.loadTables();
				final Hashtable properties = new Hashtable();
				Config.load(properties, "/customers.txt");

				// Each row reads keys with a 1-based suffix, so row 2 reads "sitdelay3". A missing
				// key gives null from Hashtable.get, and Integer.parseInt then throws
				// NumberFormatException.
				final int count = Integer.parseInt((String) properties.get("entries"));
				Config.customerTable = new int[count][18];
				for (int row = 0; row < count; ++row) {
					Customer.setLevelByName(
							(String) properties.get(new StringBuffer().append("type")
									.append(row + 1).toString()), row);
					Config.customerTable[row][0] = Integer.parseInt((String) properties
							.get(new StringBuffer().append(
									"fastservicemoodbonus").append(row + 1)
									.toString()));
					Config.customerTable[row][1] = Integer.parseInt((String) properties
							.get(new StringBuffer()
									.append("cellnoiseimmune").append(row + 1)
									.toString()));
					Config.customerTable[row][2] = Integer.parseInt((String) properties
							.get(new StringBuffer().append("basebonus")
									.append(row + 1).toString()));
					Config.customerTable[row][3] = Integer.parseInt((String) properties
							.get(new StringBuffer().append("moodbonus")
									.append(row + 1).toString()));
					Config.customerTable[row][4] = Integer.parseInt((String) properties
							.get(new StringBuffer().append("dessertmood")
									.append(row + 1).toString()));
					Config.customerTable[row][5] = Integer.parseInt((String) properties
							.get(new StringBuffer().append("sitdelay")
									.append(row + 1).toString()));
					Config.customerTable[row][6] = Integer.parseInt((String) properties
							.get(new StringBuffer().append("ordertime").append(
									row + 1).toString()));
					Config.customerTable[row][7] = Integer.parseInt((String) properties
							.get(new StringBuffer().append("eattime").append(
									row + 1).toString()));
					Config.customerTable[row][8] = Integer.parseInt((String) properties
							.get(new StringBuffer().append("desserteattime")
									.append(row + 1).toString()));
					Config.customerTable[row][9] = Integer.parseInt((String) properties
							.get(new StringBuffer().append("queuemad").append(
									row + 1).toString()));
					Config.customerTable[row][10] = Integer.parseInt((String) properties
							.get(new StringBuffer().append(
									"orderreadyhappy").append(row + 1)
									.toString()));
					Config.customerTable[row][11] = Integer.parseInt((String) properties
							.get(new StringBuffer().append("orderreadymad")
									.append(row + 1).toString()));
					Config.customerTable[row][12] = Integer.parseInt((String) properties
							.get(new StringBuffer().append("waitfoodhappy")
									.append(row + 1).toString()));
					Config.customerTable[row][13] = Integer.parseInt((String) properties
							.get(new StringBuffer().append("waitfoodmad")
									.append(row + 1).toString()));
					Config.customerTable[row][14] = Integer.parseInt((String) properties
							.get(new StringBuffer().append("waitdesserthappy")
									.append(row + 1).toString()));
					Config.customerTable[row][15] = Integer.parseInt((String) properties
							.get(new StringBuffer().append("waitdessertmad")
									.append(row + 1).toString()));
					Config.customerTable[row][16] = Integer.parseInt((String) properties
							.get(new StringBuffer().append("billreadyhappy")
									.append(row + 1).toString()));
					Config.customerTable[row][17] = Integer.parseInt((String) properties
							.get(new StringBuffer().append("billreadymad")
									.append(row + 1).toString()));
					properties.get("separator");
				}
				GameApp.initLevels(false);
				GameApp.setScreenSize(GameApp.canvas.getWidth(), GameApp.canvas
						.getHeight());
				GameApp.readProperties();
				MenuScreen.init(0);
				MenuScreen.normalFont = GameController.font;
				if (Resources.langIndex == -1) {
					nextState = 4;
					break;
				}
				nextState = 5;
				break;
			}
			case 5: {
				// Loads strings, the logo, soft key texts and goals, then opens the sound dialog
				// 6.
				Resources.load(Resources.loadArray(622002645));
				GameController.logo = new Panel(Resources.getBytes(33554941));
				Resources.loadImage(33554941);
				Resources.loadArray(622002644);
				GameController.menuSoundStarted = false;
				Keys.selectText = Resources.get(570360327)
						.toCharArray();
				Keys.backText = Resources.get(570360301)
						.toCharArray();
				Keys.menuText = Resources.get(570360333)
						.toCharArray();
				Config.loadGoals();
				nextState = 6;
				break;
			}
			case 7:
			case 8:
				Sound.enabled = soundWanted;
				nextState = 9;
				break;
			case 9: {
				// Each frame adds at most 200 ms, so a long frame cannot skip the animation.
				GameController.elapsed += Math.min(dt, 200);
				if (confirmHeld) {
					nextState = 12;
					break;
				}
				if (GameController.elapsed > 1500) {
					nextState = 10;
					break;
				}
				// bounce height follows a parabola over each 500 ms period
				final int phase = GameController.elapsed % 500 - 250;
				// Worked: phase runs from -250 to 249 and 250 squared is 62500, so drawY is
				// bounceHeight at each period's edges and 0 at its middle (elapsed 250, 750,
				// 1250).
				drawY = GameController.bounceHeight * (phase * phase) / 62500;
				// Slides in from the right. At elapsed 0, drawX is screenWidth, and it reaches
				// screenWidth - slideDistance at 1500 ms.
				GameController.drawX = GameApp.screenWidth - GameController.slideDistance
						+ GameController.slideDistance * (1500 - GameController.elapsed) / 1500;
				GameController.currentPanel = GameController.panels[0];
				break;
			}
			case 10:
				if (confirmHeld) {
					nextState = 12;
					break;
				}
				if (Timers.advance(1, dt)) {
					++GameController.elapsed;
				}
				// elapsed counts frames here, one per timer tick, and indexes panels 0..2.
				if (GameController.elapsed < GameController.panels.length) {
					GameController.currentPanel = GameController.panels[GameController.elapsed];
					break;
				}
				nextState = 11;
				break;
			case 11:
				if (confirmHeld || Timers.advance(1, dt)) {
					nextState = 12;
					break;
				}
				break;
			case 12:
				// Until worker 0 is null, progress divides by total plus one so it stays below
				// 100: 189 of 189 steps gives 18900 / 190 = 99.
				if (GameApp.workers[0] == null) {
					MenuScreen.progress = 100;
					nextState = 13;
					break;
				}
				MenuScreen.progress = ((GameController.totalSteps == 0) ? 0
						: (GameController.loadedSteps * 100 / (GameController.totalSteps + 1)));
				break;
			case 13:
				if (confirmHeld || Timers.advance(1, dt)) {
					// The logo is dropped before the loaded panels show.
					GameController.logo = null;
					nextState = 14;
					break;
				}
				GameController.elapsed += dt;
				break;
			case 14:
				// While the dialog is in state 12, state 14 re-enters itself so the next panel is
				// shown.
				if (menuState == 12) {
					nextState = 14;
					break;
				}
				break;
			// 17 passes straight on to the main menu.
			case 17:
				nextState = 18;
				break;
			// Reached outside demo mode, or from 27 directly; starts Game at 100.
			case 27:
				Sound.stop();
				nextState = 100;
				break;
			case 28:
				nextState = 20;
				break;
			case 49:
				// 49 is the "yes" target of the upgrade and link dialogs.
				GameApp.resultText = GameController.formatArg;
				nextState = 53;
				break;
			case 51:
				nextState = 53;
				break;
			case 52:
				nextState = 53;
				break;
			}
		}
		if (nextState != 0) {
			runStateTransition(nextState);
		}
		// The menu gets the frame time even on frames that changed screen.
		if (GameController.activeMenu != null) {
			((int[]) intArgHolder[0])[0] = dt;
			Menu.dispatch(0, 3, intArgHolder, GameController.activeMenu);
		}
	}

	/**
	 * Draws Game at 100 and above, otherwise the current screen's visuals, then MenuScreen and the
	 * active menu on top.
	 */
	public static void paint(final Graphics g) {
		if (GameController.screenId >= 100) {
			Game.paint(g);
		} else {
			switch (GameController.screenId) {
			case 2:
			case 3:
			case 5:
				Background.draw(g);
				Background.draw(g, 0);
				g.setColor(16777215);
				g.drawString("Example Studio", GameApp.anchorX,
						GameApp.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
				break;
			case 9:
			case 10:
			case 11:
				// Animated screens keep requesting repaints.
				GameApp.repaintNeeded = true;
				if (GameController.currentPanel != null) {
					GameController.currentPanel.draw(g, GameController.drawX, drawY);
					break;
				}
				break;
			case 12:
				GameApp.repaintNeeded = true;
				GameController.logo.draw(g, GameController.originX, GameController.originY);
				break;
			case 13: {
				GameApp.repaintNeeded = true;
				g.setColor(0);
				GameController.logo.draw(g, GameController.originX, GameController.originY);
				// blinds close over the logo as time passes
				final int lines = (GameController.logo.getHeight() * GameController.elapsed
						<< 2)
						/ 1000 / 10 / 3 + 1;
				for (int j = 0; j < 10; ++j) {
					final int width = GameController.logo.getWidth();
					final int startY = drawY
							+ GameController.logo.getHeight() * j
							/ 10;
					for (int k = 0; k < lines; ++k) {
						g.drawLine(GameController.drawX, startY
								+ k, GameController.drawX + width, startY
								+ k);
					}
				}
				break;
			}
			}
		}
		MenuScreen.paint(g);
		if (GameController.activeMenu != null) {
			GameController.graphicsHolder[0] = g;
			Menu.dispatch(0, 2, GameController.graphicsHolder,
					GameController.activeMenu);
		}
	}

	/**
	 * Needs a non-null activeMenu and fewer than 10 entries; for example screen 23 with row 1
	 * stores 23 | 65536 = 65559.
	 */
	public static void pushState() {
		// stores the screen id with the selected menu index in the high bits
		GameController.screenStack[GameController.stackTop++] = (GameController.screenId | ((int[]) GameController.activeMenu[1])[3] << 16);
	}

	/**
	 * 65554 is 18 | 1 << 16: the main menu with its second row selected.
	 */
	public static void pushMainMenu() {
		GameController.screenStack[GameController.stackTop++] = 65554;
	}

	/**
	 * Pushes the main menu, then world menu 35 (65571 = 35 | 1 << 16), both on row 1; back returns
	 * to the world menu first.
	 */
	public static void pushMainAndWorldMenus() {
		GameController.screenStack[GameController.stackTop++] = 65554;
		GameController.screenStack[GameController.stackTop++] = 65571;
	}

	/**
	 * Builds the panels state 14 shows while updating the counters state 12 reads.
	 */
	public static void loadResources() {
		Clock.sleep(20L);
		Game.customerRegionsLoaded = false;
		final int[] preloadIds = Resources.loadArray(622002646);
		final int[] images = Resources.loadArray(622002642);
		// Progress steps are the preloadIds, 2, 7 and 5 region load steps at 34 each. The step
		// size spreads the rest evenly over the five region load steps.
		GameController.totalSteps = preloadIds.length + 2;
		GameController.totalSteps += 7;
		GameController.totalSteps += 5 * 34;
		GameController.loadedSteps = 0;
		Resources.load(preloadIds);
		GameController.loadedSteps += preloadIds.length;
		// Example: 10 preload ids give totalSteps 10 + 2 + 7 + 170 = 189 and stepSize (189 - 10) /
		// 5 = 35, so loadedSteps reaches 185 after the regions.
		final int stepSize = (GameController.totalSteps - GameController.loadedSteps)
				/ 5;
		for (int group = 0; group < 5; ++group) {
			Customer.loadRegions(group);
			GameController.loadedSteps += stepSize;
		}
		// Resources.loading stays true only while the image panels are built.
		Resources.loading = true;
		GameController.panels = new Panel[images.length];
		for (int i = 0; i < images.length; ++i) {
			GameController.panels[i] = new Panel(Resources.getBytes(images[i]));
			++GameController.loadedSteps;
		}
		Resources.loading = false;
		Resources.get(570360318);
		// The counters end equal whatever the image count added.
		GameController.loadedSteps = GameController.totalSteps;
	}

	/**
	 * Op 0 returns the row labels, op 1 a pair of strings from args[5], and any other op null. In
	 * op 0 the kind in the second array picks special text: -1 language names, -5 sound and music
	 * on/off, -16 cheat on/off, -8 locked worlds, -11 locked row 3; other rows resolve their ids.
	 */
	public static Object[] buildMenuText(final int menuId, final int op, final Object[] args) {
		if (op == 0) {
			final int specialKind = ((int[]) args[1])[2];
			final int[] ids = (int[]) args[0];
			final String[] texts = new String[ids.length];
			for (int i = 0; i < ids.length; ++i) {
				String text = null;
				if (specialKind == -1) {
					text = Resources.langNames[i];
				} else if (specialKind == -5) {
					if (i == 0) {
						text = new StringBuffer()
								.append(Resources
										.get(570360082))
								.append(" ")
								.append(Sound.enabled ? Resources
										.get(570360076) : Resources
										.get(570360077))
								.toString();
					} else if (i == 1) {
						text = new StringBuffer()
								.append(Resources
										.get(570360091))
								.append(" ")
								.append(Sound.muted ? Resources
										.get(570360076) : Resources
										.get(570360077))
								.toString();
					}
				} else if (specialKind == -16) {
					text = new StringBuffer().append(Resources.get(i + 570360126))
							.append(" ")
							.append(Game.cheats[i] ? Resources.get(570360076) : Resources.get(570360077))
							.toString();
				} else if (specialKind == -8) {
					if (Game.stageRating(i, 0) != 3) {
						text = Resources.get(i + 570360189);
					} else {
						text = Resources.get(570360150);
					}
				} else if (specialKind == -11 && i == 3) {
					if (Game.stageRating(1, 0) == 3) {
						text = Resources.get(570360150);
					} else {
						text = Resources.get(570360118);
					}
				}
				if (text == null) {
					// Negative ids read textSlots: -3 gives textSlots[3].
					text = ((ids[i] >= 0) ? Resources.get(ids[i]) : GameController.textSlots[-ids[i]]);
				}
				texts[i] = text;
			}
			return texts;
		}
		if (op == 1) {
			final Object entry = args[5];
			// No pair means no text.
			if (entry == null) {
				return null;
			}
			final int[] pair = (int[]) entry;
			final int id1 = pair[0];
			final int id2 = pair[1];
			final String first = (id1 >= 0) ? Resources.get(id1) : GameController.textSlots[-id1];
			final String second = (id2 >= 0) ? Resources.get(id2) : GameController.textSlots[-id2];
			return new String[] { first, second };
		}
		return null;
	}

	/**
	 * The first item is always flagged, the second only when GameApp.fullVersion is false, and the
	 * third when extraOptionEnabled is set outside demo mode.
	 */
	private static void showOptions(final int kind, final int selected) {
		final boolean demo = GameApp.flags[2];
		final int mask = Bits.pack(new boolean[] {
				true, !GameApp.fullVersion,
				GameController.extraOptionEnabled && !demo });
		GameController.activeMenu = Menu.dispatch(
				0,
				0,
				new Object[] {
						new int[] { 570360082, 570360091,
								570360092 },
						new int[] { mask, mask, -5, selected },
						new int[] { 570360100, 32767 } },
				null);
	}

	/**
	 * Rebuilt after each toggle on the given row, so kind -16 refreshes the on/off labels.
	 */
	private static void showCheatsMenu(final int selected) {
		GameController.activeMenu = Menu
				.dispatch(0,
						0,
						new Object[] {
								new int[] { 570360126,
										570360127, 570360128, 570360129,
										570360130 },
								new int[] { 16777215, 16777215, -16, selected },
								new int[] { 570360125, 32767 } },
						null);
	}

	static {
		// Starts at screen 2 with an empty back-stack; a dialog's default answers lead to 0 and to
		// a pop.
		GameController.pendingUpgrade = 0;
		GameController.upgradeSelection = 0;
		GameController.screenId = 2;
		GameController.afterDialogState = 0;
		GameController.afterPromptState = 1;
		GameController.screenStack = new int[10];
		GameController.stackTop = 0;
		GameController.originX = 0;
		GameController.originY = 0;
		GameController.spriteIndex = 0;
		GameController.extraOptionEnabled = true;
	}
}
