/*
 * Keeps the score and draws the bottom HUD for two game modes: in mode 0 a goal bar whose frame
 * follows the score, and in mode 1 a stack of step pieces that fills toward a chain of score
 * targets. Scoring goes through applyAction or addScore. Each call updates score, queues a rising
 * popup, splits the score into six digits and moves the bar. tick then animates the popups, the
 * rolling digits, the bar and the step pieces, and drawHud renders the result. init must run
 * before reset, because reset lays the HUD out from the sprites that init loads.
 */
import javax.microedition.lcdui.Graphics;

final class Effects
{

	/**
	 * Releases layer 0 of every region loadSprites may load; unloadRegion returns at once for a
	 * region that is not loaded, so the other mode's regions cost nothing.
	 */
	public static final void unloadSprites() {
		Initializer.unloadRegion(78, 0);
		Initializer.unloadRegion(81, 0);
		Initializer.unloadRegion(77, 0);
		Initializer.unloadRegion(84, 0);
		Initializer.unloadRegion(82, 0);
		Initializer.unloadRegion(83, 0);
	}

	/**
	 * Base points per action type 0 to 8, read by applyAction as actionPoints[type]; setPenalty
	 * overwrites entry 8.
	 */
	private static int[] actionPoints = { 100,20,30,40,50,100,80,30,-100 };
	public static int score = 0;
	/**
	 * Length of the current run of same-type actions, from 1 to 6; it is the multiplier for types
	 * 1 to 7.
	 */
	private static int combo = 1;
	/**
	 * -1 matches no type, so the first scored action always starts a new run.
	 */
	private static int lastType = -1;
	/**
	 * Two entries per level, the goal at level*2 and the expert goal at level*2+1, so 25 levels
	 * fit.
	 */
	private static int[] levelGoals = new int[50];

	/**
	 * Must run before reset, which measures the sprites loaded here.
	 */
	public static final void init()
	{
		loadSprites();
	}

	public static final void reset(int level)
	{
		score = 0;
		combo = 1;
		lastType = -1;
		goalIndex = 0;
		goalsReached = 0;
		stepsShown = 0;
		bonusScore = 5000;
		maxSteps = 10;
		// New arrays start with every popup time at 0, so no popup is drawn until addPopup fills
		// one.
		popupValues = new int[6];
		popupMultipliers = new int[6];
		popupTimes = new int[6];
		popupX = new int[6];
		popupY = new int[6];
		digits = new int[6];
		shownDigits = new int[6];

		barOffsetX = -GameApp.screenWidth;
		if(Keys.mirrored) barOffsetX = 0;

		// barOffsetX is -screenWidth, or 0 when mirrored, and abs turns it into a distance from
		// the other edge. With screen 240 and getSpriteWidth 60 this gives 206, or 34 when
		// mirrored.
		scorePanelX = Math.abs(barOffsetX + Game.getSpriteWidth(scorePanel) / 2 + 4);
		scorePanelY = GameApp.screenHeight - (Game.getSpriteHeight(scoreBar) - 4 - Game.getSpriteHeight(scorePanel)) /
			2;
		stepBarX = Math.abs(barOffsetX + Game.getSpriteWidth(scorePanel) + 7);
		stepBarY = GameApp.screenHeight;
		for(int slot = 0; slot < 6; slot++) shownDigits[slot] = 0;
		digitsRolling = false;
		// Distance of the first digit from the left edge; drawDigits measures the same distance
		// from the right edge when mirrored.
		digitsX = 17 + (Game.getSpriteWidth(digitSprites[0]) >> 1);
		digitsY = GameApp.screenHeight - (Game.getSpriteHeight(scoreBar) - 4 - Game.getSpriteHeight(digitSprites[0]))
			/ 2;
		// Mirrored, the label sits right of the score panel; otherwise it sits right of the goal
		// bar, which drawHud draws at screenWidth/2.
		if(Keys.mirrored) labelX = scorePanelX +
			(Game.getSpriteWidth(scorePanel) >> 1) + 11;
		else
			labelX = (GameApp.screenWidth >> 1) + (Game.getSpriteWidth(goalBar) >> 1) + 11;

		gameOver = false;
		barAnimTime = 0;
		goalBar.setFrame(0);
		// Each step plays 1220 ms of bar animation (see updateBar), so this pre-advances the bar
		// by difficulty steps.
		goalBar.update(1220 * Game.difficulty);

		// Only mode 0 reads the level's goal pair; other modes keep the previous bounds, which
		// start at 500 and 1000.
		if(Game.gameMode == 0)
		{
			goalLow = levelGoals[level << 1];
			goalHigh = getExpertGoal(level);
		}
	}

	/**
	 * In mode 0, reset reads this pair, so it must be stored before reset is called for that slot.
	 */
	public static final void setGoals(int slot, int goal, int expertGoal)
	{
		levelGoals[slot << 1] = goal;
		levelGoals[(slot << 1) + 1] = expertGoal;
	}

	public static final int getGoal(int slot)
	{
		return levelGoals[slot << 1];
	}

	public static final int getExpertGoal(int slot)
	{
		return levelGoals[(slot << 1) + 1];
	}

	/**
	 * Stored negated, so setPenalty(50) makes each type 8 action cost 50 points, and the score
	 * cannot go below 0.
	 */
	public static final void setPenalty(int penalty)
	{
		actionPoints[8] = -penalty;
	}

	/**
	 * Adds a fixed amount with no combo; multiplier 1 keeps the '*' line off its popup. Type 9 is
	 * not 8, so updateBar plays no sound and arms no bar animation, but it still checks the mode 1
	 * targets.
	 */
	public static final void addScore(int amount, int x, int y)
	{
		score += amount;
		addPopup(amount, 1, x, y);
		splitDigits(score);
		updateBar(9);
	}

	public static final void addPoints(int type, int x, int y)
	{
		applyAction(type, x, y, 1);
	}

	/**
	 * Type 0 scores 100 per unit of amount, type 8 scores actionPoints[8] once, and types 1 to 7
	 * are multiplied by the run length. Three type 2 actions in a row give combo 1, 2, 3 and score
	 * 30, 60, 90. Types 0 and 8 leave combo and lastType alone, so they do not break a run.
	 */
	public static final void applyAction(int type, int x, int y, int amount)
	{
		int points;
		switch(type)
		{
			case 0:
				points = amount;
				break;

			case 8:
				// A step is spent only in mode 1 and only while the endless-steps cheat is off.
				if(!Game.cheats[Game.endlessSteps] && Game.gameMode == 1)
					Game.stepsLeft--;
				points = 1;
				break;

			default:
				if(type != lastType) combo = 1;
				else if(++combo >= 2)
				{
					// Each repeat of the same type calls these, even at the cap, because combo is
					// raised to 7 before it is cut back to 6.
					Stats.tryAdvance(570360187);
					Stats.tryAdvance(570360186);
					Stats.tryAdvance(570360184);
					Stats.tryAdvance(570360181);
				}

				if(combo > 6) combo = 6;
				points = combo;
				lastType = type;
				break;
		}

		score = score + actionPoints[type] * points;
		// The clamp applies only to score; the popup below still shows the full negative value.
		if(score < 0) score = 0;

		addPopup(actionPoints[type] * points, points, x, y);
		splitDigits(score);
		updateBar(type);
	}


	/**
	 * Because of the <= test, ties go to the later slot, and a slot whose time has run out is
	 * taken before any live one.
	 */
	private static final void addPopup(int value, int multiplier, int x, int y)
	{
		// reuse the popup with the least remaining time
		int freeSlot = 0;
		int maxTime = 2500;
		for(int slot = 0; slot < 6; slot++)
			if(popupTimes[slot] <= maxTime)
			{
				maxTime = popupTimes[slot];
				freeSlot = slot;
			}

		popupValues[freeSlot] = value;
		popupMultipliers[freeSlot] = multiplier;
		popupTimes[freeSlot] = 2500;
		popupX[freeSlot] = x;
		// y is kept with 10 fraction bits. tick subtracts 50 per millisecond, so over its 2500 ms
		// a popup rises 125000 >> 10 = 122 pixels.
		popupY[freeSlot] = y << 10;
	}

	/**
	 * Fills digits most significant first, so 4721 gives 0,0,4,7,2,1. Scores above 999999 leave
	 * the previous digits in place. Setting digitsRolling lets tick start the roll.
	 */
	private static final void splitDigits(int score)
	{
		if(score > 999999) return;
		digitsRolling = true;
		int divisor = 100000;
		int digit = 0;
		for(int k = divisor; k > 1; k /= 10)
		{
			digits[digit] = score / k;
			score %= k;
			digit++;
		}
		digits[digit] = score;
	}

	private static final void updateBar(int type)
	{
		if(type == 8) Game.playSound(184549639);

		if(Game.gameMode == 1)
		{
			// In mode 1, a type 8 action first plays out any bar animation still pending, then
			// arms 1220 ms more for tick.
			if(type == 8)
			{
				goalBar.update(barAnimTime);
				barAnimTime = 1220;
			}

			// Subtracts targets from index goalIndex downward and advances goalIndex once for each
			// target the running remainder still covers. It stops when the index drops below 0 or
			// the remainder goes negative, and scaleQueueTimer is called once per advance.
			int remaining = score;
			int index = goalIndex;
			while(true)
			{
				// With gameOver set, no target is advanced; the score must instead pass the
				// current target plus bonusScore, which rises by 5000 per hit, so a target of 3000
				// asks for 8000 and then 13000.
				if(gameOver)
				{
					if(remaining >= Layouts.scoreTargets[Game.difficulty][0 + goalIndex] + bonusScore)
					{
						RestaurantLevel.scaleQueueTimer();
						bonusScore += 5000;
					}
					return;
				}
				if(index < 0 ||
						(remaining -= Layouts.scoreTargets[Game.difficulty][index]) < 0)
					break;
				RestaurantLevel.scaleQueueTimer();
				index--;
				goalIndex++;
				goalsReached++;
			}
		}
		else if(Game.gameMode == 0)
		{
			// Frames 0 to count-5 cover 0 to goalLow, and the last four frames cover goalLow to
			// goalHigh. With 15 frames and goals 500 and 1000, score 250 gives 10*250/500 = 5,
			// score 750 gives 10 + 4*250/500 = 12, and anything above 1000 gives 14.
			int x = 0;
			if(score < 0) score = 0;
			else if(score < goalLow)
				x = (goalBar.getFrameCount() - 1 - 4) * score / goalLow;
			else if((score >=
					goalLow) && (score <= goalHigh))
				x = goalBar.getFrameCount() - 1 - 4 + (4 *
					(score - goalLow) / (goalHigh - goalLow));
			else if(score > goalHigh)
				x = goalBar.getFrameCount() - 1;

			goalBar.setFrame(x);
		}
	}

	public static final int tick(int msSinceLastFrame)
	{
		for(int slot = 0; slot < 6; slot++)
			if(popupTimes[slot] > 0)
			{
				popupY[slot] -= msSinceLastFrame * 50;
				popupTimes[slot] -= msSinceLastFrame;
			}

		// digitsRolling is cleared here and set again only while some digit is not yet on its rest
		// frame, digit*5+3.
		if(digitsRolling)
		{
			digitsRolling = false;
			int msToUse = msSinceLastFrame;
			// A long frame advances each digit by at most 350 ms.
			if(msToUse > 350) msToUse = 350;

			// each digit occupies five frames of the rolling strip
			for(int dig = 0; dig < 6; dig++)
				if(digitSprites[dig].getFrame() != digits[dig] * 5 + 3)
				{
					digitsRolling = true;
					digitSprites[dig].update(msToUse);
					// When a digit rolls out of the block it showed, it jumps to the start of the
					// target digit's block and runs on to offset 3. Going from 4 to 7, frames 23
					// and 24 stay in block 4; 25 leaves it, so the frame becomes 35 and then runs
					// to 38.
					if(shownDigits[dig] != digitSprites[dig].getFrame() / 5)
					{
						digitSprites[dig].setFrame(digits[dig] * 5);
						shownDigits[dig] = digits[dig];
					}
				}

		}

		if(barAnimTime > 0)
		{

			// Plays no more than the armed time, then stops.
			int msToUse = msSinceLastFrame;
			if(msToUse > barAnimTime)
				msToUse = barAnimTime;

			goalBar.update(msToUse);
			barAnimTime -= msToUse;
			if(barAnimTime < 0)
				barAnimTime = 0;
		}

		int oldSteps = stepsShown;

		if(Game.gameMode == 1)
		{
			if(!gameOver)
			{
				int prevScore = 0;

				if(goalIndex > 0)
					prevScore = Layouts.scoreTargets[Game.difficulty][0 + goalIndex - 1];

				// Progress toward the current target is scaled to maxSteps steps. With
				// previous 1000, target 2000 and score 1450 this gives 4.
				stepsShown = maxSteps * (score - prevScore) /
					(Layouts.scoreTargets[Game.difficulty][0 + goalIndex] - prevScore);
				if(stepsShown > maxSteps)
					stepsShown = maxSteps;
				if(stepsShown < 0)
					stepsShown = 0;

				// Once any target has been reached, the pieces stay full.
				if(goalsReached > 0)
					stepsShown = maxSteps;
			}
			else
				stepsShown = maxSteps;

			// stepBar animates only after gameOver.
			if(gameOver)
				stepBar.update(msSinceLastFrame);

			// A change in the piece count restarts newStepSprite's animation.
			if(oldSteps != stepsShown)
				newStepSprite.reset();
			newStepSprite.update(msSinceLastFrame);
		}
		return 0;
	}

	public static final void drawHud(Graphics g)
	{
		// Frame 0 is drawn at the left edge and frame 1 at the right edge, both at the screen
		// bottom.
		scoreBar.setFrame(0);
		scoreBar.draw(g, 0, GameApp.screenHeight);
		scoreBar.setFrame(1);
		scoreBar.draw(g, GameApp.screenWidth, GameApp.screenHeight);

		scorePanel.draw(g, scorePanelX, scorePanelY);

		if(Game.gameMode == 1)
		{
			// The pieces are hidden once the count is full, unless gameOver is set.
			if((stepsShown < maxSteps) || gameOver)
			{
				int steps = stepsShown;
				int x = -1;
				int y = -1;

				// Rows of 1 to 4 pieces give up to 10 steps, matching maxSteps of 10.
				// newStepSprite is left at the last piece drawn.
				for(int row = 1; row <= 4; row++)
					for(int piece = 1; piece <= row; piece++, steps--)
					{
						if(steps == 0) break;
						x = (GameApp.screenWidth >> 1) + (Game.getSpriteWidth(goalBar) >> 1) +
							(row - 1) * (stepWidth + 3) + 12;
						y = GameApp.screenHeight - stepHeight * piece;

						stepSprite.draw(g, x, y);
						newStepSprite.setPosition(x, y);
					}

				if((x != -1) && (y != -1)) newStepSprite.draw(g);
			}

			// Clipped to the bar height so stepBar shows only inside the bar.
			g.setClip(0, GameApp.screenHeight - Game.getSpriteHeight(scoreBar), GameApp.screenWidth, GameApp.screenHeight);
			stepBar.draw(g, stepBarX, stepBarY);
			g.setClip(0, 0, GameApp.screenWidth, GameApp.screenHeight);
		}

		goalBar.draw(g, GameApp.screenWidth >> 1, GameApp.screenHeight);

		drawDigits(g, digitsX, digitsY, Game.getSpriteWidth(digitSprites[0]) + 2);

		for(int slot = 0; slot < 6; slot++)
			if(popupTimes[slot] > 0)
			{
				font.drawString(g, "" + popupValues[slot], popupX[slot], popupY[slot] >> 10,
					0);
				if(popupMultipliers[slot] > 1)
					font.drawString(g, "*" + popupMultipliers[slot], popupX[slot], (popupY[slot] >>
						10) + 10, 0);
			}

		if(Game.gameMode == 0)
		{
			// Mode 0 shows one of two labels, depending on whether RestaurantLevel reports its
			// queue finished.
			if(!RestaurantLevel.isQueueFinished())
				smallFont.drawString(g, pendingLabel, labelX, GameApp.screenHeight - 3,
					Graphics.BOTTOM | Graphics.LEFT);
			else
				smallFont.drawString(g, finishedLabel, labelX, GameApp.screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	private static void drawDigits(Graphics g, int x, int y, int digitSpacing)
	{
		// Only a 9-pixel band ending at y is drawn.
		g.setClip(0, y - 9, GameApp.screenWidth, 9);

		// Mirrored, drawing starts at the right edge and moves left through the digits in reverse,
		// so the most significant digit still ends up leftmost.
		if(Keys.mirrored)
			x = GameApp.screenWidth - 17 - (Game.getSpriteWidth(digitSprites[0]) >> 1);

		for(int dig = 0; dig < 6; dig++)
			if(!Keys.mirrored)
			{
				digitSprites[dig].draw(g, x, y);
				x += digitSpacing;
			}
			else
			{
				digitSprites[6 - dig - 1].draw(g, x,
					y);
				x -= digitSpacing;
			}
		g.setClip(0, 0, GameApp.screenWidth, GameApp.screenHeight);
	}

	/**
	 * Index into the current difficulty's row of Layouts.scoreTargets; goalsReached counts the
	 * advances since reset.
	 */
	private static int goalIndex;
	public static int goalsReached;
	private static int bonusScore;
	private static int maxSteps;
	private static int[] popupValues;
	private static int[] popupMultipliers;
	private static int[] popupTimes;
	private static int[] popupX;
	private static int[] popupY;
	private static SpriteSet scoreBar;
	private static SpriteSet scorePanel;
	private static SpriteSet goalBar;
	private static SpriteSet stepSprite;
	private static SpriteSet newStepSprite;
	/**
	 * Milliseconds of goalBar animation still to play; tick spends it.
	 */
	private static int barAnimTime;
	private static SpriteSet stepBar;
	private static SpriteSet[] digitSprites;
	private static int[] digits;
	private static int[] shownDigits;
	private static boolean digitsRolling;
	public static boolean gameOver;
	public static BitmapFont font;
	private static BitmapFont smallFont;
	private static int stepsShown = 0;
	private static int stepHeight;
	private static int stepWidth;
	private static int scorePanelX;
	private static int scorePanelY;
	private static int stepBarX;
	private static int stepBarY;
	private static int labelX;
	private static int digitsX;
	private static int digitsY;
	private static int barOffsetX;
	private static int goalLow = 500;
	private static int goalHigh = 1000;
	private static String pendingLabel;
	private static String finishedLabel;

	/**
	 * Loads regions 83, 82 and 84 in every mode, plus 78 and 81 in mode 1 or 77 in mode 0.
	 * stepHeight and stepWidth are set only in mode 1, the only mode that draws pieces.
	 */
	private static final void loadSprites()
	{
		smallFont = MenuScreen.smallFont;
		pendingLabel = Resources.get(570360315);
		finishedLabel = Resources.get(570360316);

		digitSprites = new SpriteSet[6];
		goalBar = new SpriteSet();
		stepBar = new SpriteSet();
		stepSprite = new SpriteSet();
		newStepSprite = new SpriteSet();
		scoreBar = new SpriteSet();
		scorePanel = new SpriteSet();

		Initializer.loadRegion(83, 0);
		scorePanel.load(83, 0);
		scorePanel.setLayer(0);
		Initializer.loadRegion(82, 0);
		scoreBar.load(82, 0);
		scoreBar.setLayer(0);

		if(Game.gameMode == 1)
		{
			Initializer.loadRegion(78, 0);
			Initializer.loadRegion(81, 0);
			stepBar.load(81, 0);
			stepBar.setAnimation(0, false);
			goalBar.load(78, 0);
			goalBar.setAnimation(0, true);
			stepSprite.load(81, 0);
			stepSprite.setAnimation(1, false);
			newStepSprite.load(81, 0);
			newStepSprite.setAnimation(1, false);
			stepHeight = Game.getSpriteHeight(stepSprite);
			stepWidth = Game.getSpriteWidth(stepSprite);
		}
		else if(Game.gameMode == 0)
		{
			Initializer.loadRegion(77, 0);
			goalBar.load(77, 0);
			goalBar.setAnimation(0, true);
		}

		Initializer.loadRegion(84, 0);
		for(int dig = 0; dig < 6; dig++)
		{
			digitSprites[dig] = new SpriteSet();
			digitSprites[dig].load(84, 0);
			digitSprites[dig].setAnimation(0, true);
			digitSprites[dig].update(400);
		}
	}
}
