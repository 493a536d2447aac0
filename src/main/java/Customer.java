import javax.microedition.lcdui.Graphics;

final class Customer extends Actor {
	private SpriteSet timer;
	SpriteSet emote;
	private int state;
	private int savedState;
	private int deskIndex;
	private Desk desk;
	private int stateTime;
	private int stateTimer;
	private int idleTime;
	private int angryTime;
	private int waitTime;
	private int savedTime;
	private int savedTimer;
	private int patience;
	private int music;
	private int pendingAction;
	private boolean bonusEnabled;
	private boolean dirty;
	private boolean showHint;
	public boolean showIcon;
	public boolean showAlert;
	private boolean hasSentHelp;
	private boolean paid;
	private boolean transitioning;
	private boolean secondPhase;
	private boolean timeUp;
	public boolean hasOrdered;
	public boolean leaving;
	private boolean specialReady;
	private boolean paused;
	private Seat[] seats;
	private static int colors[] = { 16310102, 3259905, 21670, 12464574, 16515073 };
	private static final int levelByType[] = new int[9];
	
	public static int seatStats[][] = new int[9][22],
			seatLimits[][] = new int[9][22];
	private static int tmpCustArr[] = new int[3];
	// Cached y of the first order-slot row.
	private static int seatRowY;
	private int stageEvents[][], eventIndex;
	private static int normalEvents[][] = {
			{ 19, 5000, 4000, 2000, 20, 4000, 4000, 2000 },
			{ 20, 4000, 4000, 2000 },
			{ 20, 4000, 4000, 2000 },
			{ 20, 4000, 4000, 2000 } },
			sevenEvents[][] = {
			{ 21, 6000, 4000, 3000 },
			{ 21, 6000, 4000, 3000 } },
			specialEvents[][] = {
			{ 19, 5000, 4000, 2000, 22, 10000, 7000, 2000 },
			{ 22, 10000, 7000, 2000 },
			{ 22, 10000, 7000, 2000 },
			{ 22, 10000, 7000, 2000 } },
					
			wideEvents[][]= {
			{ 19, 5000, 4000, 2000, 22, 4000, 4000, 2000 },
			{ 22, 4000, 4000, 2000 },
			{ 22, 4000, 4000, 2000 },
			{ 22, 4000, 4000, 2000 } };

	static {
		seatStats[0][2] = 0;
		seatStats[0][1] = 0;
		seatStats[0][3] = 1;
		seatStats[0][4] = 4;
		seatStats[0][5] = 0;
		seatStats[0][6] = 2;
		seatStats[0][7] = 3;
		seatStats[0][9] = 4;
		seatStats[0][8] = 4;
		seatStats[0][14] = 8;
		seatStats[0][15] = 7;
		seatStats[0][19] = 6;
		seatStats[1][2] = 0;
		seatStats[1][1] = 0;
		seatStats[1][3] = 1;
		seatStats[1][4] = 4;
		seatStats[1][5] = 10;
		seatStats[1][6] = 2;
		seatStats[1][7] = 3;
		seatStats[1][9] = 4;
		seatStats[1][8] = 4;
		seatStats[1][14] = 8;
		seatStats[1][15] = 7;
		seatStats[1][19] = 6;
		seatStats[2][2] = 0;
		seatStats[2][1] = 0;
		seatStats[2][3] = 1;
		seatStats[2][4] = 4;
		seatStats[2][5] = 11;
		seatStats[2][6] = 2;
		seatStats[2][7] = 3;
		seatStats[2][9] = 4;
		seatStats[2][8] = 4;
		seatStats[2][14] = 8;
		seatStats[2][15] = 7;
		seatStats[2][19] = 6;
		seatStats[3][2] = 0;
		seatStats[3][1] = 0;
		seatStats[3][3] = 1;
		seatStats[3][4] = 4;
		seatStats[3][5] = 9;
		seatStats[3][6] = 2;
		seatStats[3][7] = 3;
		seatStats[3][9] = 4;
		seatStats[3][8] = 4;
		seatStats[3][14] = 8;
		seatStats[3][15] = 7;
		seatStats[3][19] = 6;
		seatStats[4][2] = 0;
		seatStats[4][1] = 0;
		seatStats[4][3] = 1;
		seatStats[4][4] = 4;
		seatStats[4][5] = 12;
		seatStats[4][6] = 2;
		seatStats[4][7] = 3;
		seatStats[4][9] = 4;
		seatStats[4][8] = 4;
		seatStats[4][14] = 8;
		seatStats[4][15] = 7;
		seatStats[4][19] = 6;
		seatStats[5][2] = 0;
		seatStats[5][1] = 0;
		seatStats[5][3] = 1;
		seatStats[5][4] = 4;
		seatStats[5][5] = 0;
		seatStats[5][6] = 2;
		seatStats[5][7] = 3;
		seatStats[5][9] = 4;
		seatStats[5][8] = 4;
		seatStats[5][14] = 8;
		seatStats[5][15] = 7;
		seatStats[5][19] = 6;
		seatStats[6][2] = 0;
		seatStats[6][1] = 0;
		seatStats[6][3] = 1;
		seatStats[6][4] = 4;
		seatStats[6][5] = 0;
		seatStats[6][6] = 2;
		seatStats[6][7] = 3;
		seatStats[6][9] = 4;
		seatStats[6][8] = 4;
		seatStats[6][12] = 4;
		seatStats[6][14] = 8;
		seatStats[6][15] = 7;
		seatStats[6][19] = 6;
		seatStats[7][2] = 0;
		seatStats[7][1] = 0;
		seatStats[7][3] = 1;
		seatStats[7][4] = 4;
		seatStats[7][5] = 0;
		seatStats[7][6] = 2;
		seatStats[7][7] = 3;
		seatStats[7][9] = 4;
		seatStats[7][8] = 4;
		seatStats[7][14] = 8;
		seatStats[7][15] = 7;
		seatStats[7][19] = 6;
		seatStats[8][2] = 0;
		seatStats[8][1] = 0;
		seatStats[8][3] = 1;
		seatStats[8][4] = 4;
		seatStats[8][5] = 0;
		seatStats[8][6] = 2;
		seatStats[8][7] = 3;
		seatStats[8][9] = 4;
		seatStats[8][8] = 4;
		seatLimits[8][11] = 0;
		seatStats[8][14] = 8;
		seatStats[8][15] = 7;
		seatStats[8][19] = 6;
		seatLimits[0][2] = 0;
		seatLimits[0][1] = 0;
		seatLimits[0][3] = 0;
		seatLimits[0][4] = 5;
		seatLimits[0][5] = 0;
		seatLimits[0][6] = 3;
		seatLimits[0][7] = 4;
		seatLimits[0][9] = 5;
		seatLimits[0][8] = 5;
		seatLimits[0][12] = 5;
		seatLimits[0][14] = 9;
		seatLimits[0][15] = 0;
		seatLimits[0][19] = 7;
		seatLimits[1][2] = 0;
		seatLimits[1][1] = 0;
		seatLimits[1][3] = 0;
		seatLimits[1][4] = 5;
		seatLimits[1][5] = 2;
		seatLimits[1][6] = 3;
		seatLimits[1][7] = 4;
		seatLimits[1][9] = 5;
		seatLimits[1][8] = 5;
		seatLimits[1][12] = 5;
		seatLimits[1][14] = 9;
		seatLimits[1][15] = 0;
		seatLimits[1][19] = 7;
		seatLimits[2][2] = 0;
		seatLimits[2][1] = 0;
		seatLimits[2][3] = 0;
		seatLimits[2][4] = 5;
		seatLimits[2][5] = 2;
		seatLimits[2][6] = 3;
		seatLimits[2][7] = 4;
		seatLimits[2][9] = 5;
		seatLimits[2][8] = 5;
		seatLimits[2][12] = 5;
		seatLimits[2][14] = 9;
		seatLimits[2][15] = 0;
		seatLimits[2][19] = 7;
		seatLimits[3][2] = 0;
		seatLimits[3][1] = 0;
		seatLimits[3][3] = 0;
		seatLimits[3][4] = 5;
		seatLimits[3][5] = 0;
		seatLimits[3][6] = 3;
		seatLimits[3][7] = 4;
		seatLimits[3][9] = 5;
		seatLimits[3][8] = 5;
		seatLimits[3][12] = 5;
		seatLimits[3][14] = 9;
		seatLimits[3][15] = 0;
		seatLimits[3][19] = 7;
		seatLimits[4][2] = 0;
		seatLimits[4][1] = 0;
		seatLimits[4][3] = 0;
		seatLimits[4][4] = 5;
		seatLimits[4][5] = 2;
		seatLimits[4][6] = 3;
		seatLimits[4][7] = 4;
		seatLimits[4][9] = 5;
		seatLimits[4][8] = 5;
		seatLimits[4][12] = 5;
		seatLimits[4][14] = 9;
		seatLimits[4][15] = 0;
		seatLimits[4][19] = 7;
		seatLimits[5][2] = 0;
		seatLimits[5][1] = 0;
		seatLimits[5][3] = 0;
		seatLimits[5][4] = 5;
		seatLimits[5][5] = 0;
		seatLimits[5][6] = 3;
		seatLimits[5][7] = 4;
		seatLimits[5][9] = 5;
		seatLimits[5][8] = 5;
		seatLimits[5][12] = 5;
		seatLimits[5][14] = 9;
		seatLimits[5][15] = 0;
		seatLimits[5][19] = 7;
		seatLimits[6][2] = 0;
		seatLimits[6][1] = 0;
		seatLimits[6][3] = 0;
		seatLimits[6][4] = 5;
		seatLimits[6][5] = 0;
		seatLimits[6][6] = 3;
		seatLimits[6][7] = 4;
		seatLimits[6][9] = 5;
		seatLimits[6][8] = 5;
		seatLimits[6][12] = 5;
		seatLimits[6][14] = 9;
		seatLimits[6][15] = 0;
		seatLimits[6][19] = 7;
		seatLimits[7][2] = 0;
		seatLimits[7][1] = 0;
		seatLimits[7][3] = 0;
		seatLimits[7][4] = 5;
		seatLimits[7][5] = 0;
		seatLimits[7][6] = 3;
		seatLimits[7][7] = 4;
		seatLimits[7][9] = 5;
		seatLimits[7][8] = 5;
		seatLimits[7][12] = 5;
		seatLimits[7][14] = 9;
		seatLimits[7][15] = 0;
		seatLimits[7][19] = 7;
		seatLimits[8][2] = 0;
		seatLimits[8][1] = 0;
		seatLimits[8][3] = 0;
		seatLimits[8][4] = 5;
		seatLimits[8][5] = 0;
		seatLimits[8][6] = 3;
		seatLimits[8][7] = 4;
		seatLimits[8][9] = 5;
		seatLimits[8][8] = 5;
		seatLimits[8][11] = 6;
		seatLimits[8][12] = 5;
		seatLimits[8][14] = 9;
		seatLimits[8][15] = 0;
		seatLimits[8][19] = 7;
		tmpCustArr[0] = 10;
		tmpCustArr[1] = 11;
		tmpCustArr[2] = 12;
	}

	public Customer(int type, int seatCount, int[] stageTimings, int timeLimit) {
		init(type, seatCount, stageTimings, timeLimit);
	}
	
	public Customer(Actor actor) {
		setPosition(actor.getX(), actor.getY());
		init(actor.type, actor.seatCount, actor.stageTimings, actor.capacity);
	}

	/**
	 * Initialize types (values, timers, seats).
	 * @param type Customer type.
	 * @param seatCount Number of seats.
	 * @param stageTimings Per-seat values handed to the seats, or null.
	 * @param timeLimit The value returned by getCapacity().
	 */
	private Customer init(int type, int seatCount, int[] stageTimings, int timeLimit) {
		// The seats array is reused when it already exists. A larger seatCount on re-init would
		// then overflow it.
		if (seats == null)
			seats = new Seat[seatCount];

		this.seatCount = seatCount;
		capacity = timeLimit;
		this.type = type;
		patience = 6;

		dirty = true;
		bonusEnabled = false;
		leaving = false;

		if (timer == null)
			timer = new SpriteSet();

		if (emote == null)
			emote = new SpriteSet();

		emote.load(1, 0);

		stageEvents = new int[18][];
		stageEvents[4] = new int[] { 19, 4000, 3000, 2000 };
		hasSentHelp = false;
		showIcon = false;
		hasOrdered = false;
		paid = false;

		eventIndex = 0;
		pendingAction = -1;
		timeUp = false;
		secondPhase = false;
		paused = false;
		
		// levelByType maps a type to its Config.levels row. It has to be filled in through
		// setLevelByName before any customer is initialised.
		if (Config.levels[levelByType[type]][1] == 1)
			bonusEnabled = true;

		waitTime = 0;
		music = tmpCustArr[0];
		if (type == 8)
			timer.load(typeSlot(type) + 1, 0);
		else
			timer.load(typeSlot(type), 0);

		switch (type) {
		case 0:
			stageEvents[4] = normalEvents[0];
			stageEvents[5] = normalEvents[1];
			stageEvents[6] = normalEvents[2];
			stageEvents[8] = normalEvents[3];
			break;
			
		case 6:
			stageEvents[4] = wideEvents[0];
			stageEvents[5] = wideEvents[1];
			stageEvents[6] = wideEvents[2];
			stageEvents[8] = wideEvents[3];
			break;
			
		case 7:
			stageEvents[5] = sevenEvents[0];
			stageEvents[8] = sevenEvents[1];
			break;
		}

		// Types 6, 7 and 8 give each seat its own animation slot. Type 6 reserves seat 3 as a
		// special kind-20 seat, and types 7 and 8 use two seats. In each case seatCount has to
		// match these fixed seat indices.
		if (type != 7 && type != 8 && type != 6) {
			// Normal, one timer/seat.
			for (int i = 0; i < seatCount; i++) {
				if (stageTimings == null)
					seats[i] = new Seat(this, i, typeSlot(type));
				else
					seats[i] = new Seat(this, i, typeSlot(type), stageTimings[i]);
			}
		} else {
			// Group, every seat gets its own animation slot.
			if (type != 7 && type != 8) {
				if (type == 6) {
					if (stageTimings == null) {
						seats[0] = new Seat(this, 0, typeSlot(type));
						seats[1] = new Seat(this, 1, typeSlot(type) + 1);
						seats[2] = new Seat(this, 2, typeSlot(type) + 2);
						seats[3] = new Seat(this, 3, 20);
						specialReady = false;
					} else {
						seats[0] = new Seat(this, 0, typeSlot(type), stageTimings[0]);
						seats[1] = new Seat(this, 1, typeSlot(type) + 1, stageTimings[1]);
						seats[2] = new Seat(this, 2, typeSlot(type) + 2, stageTimings[2]);
						seats[3] = new Seat(this, 3, 20);
						specialReady = false;
					}
				}
			} else if (stageTimings == null) {
				seats[0] = new Seat(this, 0, typeSlot(type));
				seats[1] = new Seat(this, 1, typeSlot(type) + 1);
			} else {
				seats[0] = new Seat(this, 0, typeSlot(type), stageTimings[0]);
				seats[1] = new Seat(this, 1, typeSlot(type) + 1, stageTimings[1]);
			}
		}
		
		changeState(0);
		timer.setAnimation(music, true);

		return this;
	}

	public final void snapSeats() {
		// Simply snaps the seats to the final position.
		for (int i = 0; i < seats.length; i++) {
			seats[i].currentFrame = seats[i].lastFrame;
			seats[i].updateOffsets(seats[i].lastFrame);
			seats[i].behindTable = false;
		}
	}
	
	/**
	 * Each type maps to a base animation slot. An unknown type gives -1.
	 */
	private static int typeSlot(int type) {
		switch(type) {
		case 0:
			return 2;
			
		case 1:
			return 3; 
		
		case 2:
			return 4;
			
		case 3:
			return 5;
			
		case 4:
			return 6;
			
		case 5:
			return 7;
			
		case 6:
			return 8;
			
		case 7:
			return 12;
			
		case 8:
			return 14;

		default:
			return -1;

		}
	}

	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public final int getX() {
		return posX;
	}

	public final int getY() {
		return posY;
	}

	public final int getCapacity() {
		return capacity;
	}

	/** Link desk to customer. */
	public final void setDeskIndex(int index) {
		deskIndex = index;
		desk = RestaurantLevel.tables[deskIndex];
	}

	/** Break customer link to desk. */
	public final void reset() {
		deskIndex = 0;
		desk = null;
		for (int i = 0; i < seats.length; i++) {
			seats[i].currentFrame = i;
			seats[i].lastFrame = seats[i].currentFrame;
			seats[i].offsetX = 0;
			seats[i].offsetY = 0;
		}
	}

	public final int getDeskIndex() {
		return deskIndex;
	}

	public final Desk getDesk() {
		return desk;
	}

	private int getDeskLimit() {
		return RestaurantLevel.tables[deskIndex].getIndex();
	}

	public final int getFreeSeats() {
		// One of the type-6 seats is the special kind-20 seat, so it is left out of the free
		// count.
		if (type == 6) {
			return seatCount - 1;
		}

		return seatCount;
	}

	public final int findSpecialSeat() {
		if (type == 6) {
			for (int i = 0; i < seatCount; i++) {
				if (seats[i].kind == 20) {
					return seats[i].currentFrame;
				}
			}
		}

		return -1;
	}

	public final boolean isSpecialReady() {
		if (type == 6)
			return specialReady;
		else
			return true;
	}

	public final void unlockSpecialSeat() {
		// This replaces the placeholder seat 3 with a real seat at the special position, switches
		// the stage events to the special timings, and puts every seat into the current state.
		seats[3] = new Seat(this, findSpecialSeat(), typeSlot(6) + 3);
		seats[3].updateOffsets(seats[3].currentFrame);
		stageEvents[4] = specialEvents[0];
		stageEvents[5] = specialEvents[1];
		stageEvents[6] = specialEvents[2];
		stageEvents[8] = specialEvents[3];
		specialReady = true;
		
		for(int i = 0; i < seatCount; i++) {
			if(seats[i] != null)
				seats[i].setState(state, false, 0);
		}
	}

	public final void advanceSeats() {
		for (int i = 0; i < seatCount; i++) {
			if (seats[i].isChanging()) {
				seats[i].currentFrame = seats[i].lastFrame;
				seats[i].updateOffsets(seats[i].lastFrame);
			}

			// Even positions step back by two, odd positions forward by two.
			if (seats[i].currentFrame % 2 == 0) {
				if (seats[i].currentFrame > 0)
					seats[i].lastFrame = seats[i].currentFrame - 2;
				else
					seats[i].lastFrame = 1;
			} else {
				if (seats[i].currentFrame < desk.getSeatCount() - 1)
					seats[i].lastFrame = seats[i].currentFrame + 2;
				else
					seats[i].lastFrame = desk.getSeatCount() - 2;
			}
		}

		changeState(-1);
	}

	/**
	 * Set level for a customer type.
	 * 
	 * @param type
	 *            The name of the customer type, eg: 'jogger', 'family'.
	 * @param level
	 *            The level to be set.
	 */
	public static void setLevelByName(String type, int level) {
		if (type.equals("cellphone_addict"))
			levelByType[0] = level;
		else if (type.equals("bookworm"))
			levelByType[1] = level;
		else if (type.equals("jogger"))
			levelByType[2] = level;
		else if (type.equals("business_woman"))
			levelByType[3] = level;
		else if (type.equals("kindly_senior"))
			levelByType[4] = level;
		else if (type.equals("young_lady"))
			levelByType[5] = level;
		else if (type.equals("family"))
			levelByType[6] = level;
		else if (type.equals("lovebirds"))
			levelByType[7] = level;
		else if (type.equals("tourists"))
			levelByType[8] = level;
	}
	
	public static void setDifficulty(int customer) {
		// Values of 16 and above load only a single entry, and values of 17 and above load nothing
		// at all.
		if(customer < 1) {
			Initializer.loadRegion(0, 0);
			Initializer.loadRegion(0, 1);
			Initializer.loadRegion(0, 2);
			Initializer.loadRegion(0, 3);
			Initializer.loadRegion(0, 4);
		} else if(customer < 2) {
			Initializer.loadRegion(16, 0);
			Initializer.loadRegion(16, 1);
			Initializer.loadRegion(16, 2);
			Initializer.loadRegion(16, 3);
			Initializer.loadRegion(16, 4);
		} else if(customer < 16) {
			Initializer.loadRegion(customer, 0);
			Initializer.loadRegion(customer, 1);
			Initializer.loadRegion(customer, 2);
			Initializer.loadRegion(customer, 3);
			Initializer.loadRegion(customer, 4);
		} else if(customer < 17) {
			Initializer.loadRegion(1, 0);
		}
	}

	public final int getState() {
		return state;
	}

	public final int getSeatTarget(int seat) {
		// An out-of-range seat index gives -1 and does not throw.
		if (seat >= seatCount || seat < 0)
			return -1;

		return seats[seat].currentFrame;
	}

	/** Marks every existing seat dirty. */
	public final void markSeatsDirty() {
		for(int i = 0; i < seatCount; i++) {
			if(seats[i] == null)
				continue;
			
			seats[i].busy = true;
		}
	}
	
	private void updateSeatStates(int state, boolean restart, int indexOverride) {
		for (int i = 0; i < seatCount; i++) {
			if(seats[i] == null)
				continue;

			seats[i].setState(state, restart, indexOverride);
		}
	}

	public final void moveSeat(int index, int seat) {
		if (index >= seatCount || index < 0)
			return;

		seats[index].updateOffsets(seat);
	}

	public final void requestAction() {
		pendingAction = 3;
	}

	public final void clearState() {
		transitioning = false;
		timeUp = true;
		pendingAction = -1;
	}
	public final boolean isPaused() { return paused; }
	
	public final void restoreState() {
		this.state = savedState;
		this.stateTime = savedTime;
		this.stateTimer = savedTimer;
		updateSeatStates(this.state, false, -1);
	}

	private void saveState() {
		savedState = state;
		savedTime = stateTime;
		savedTimer = stateTimer;
	}
	
	public final int getCurrentState() {
		return state;
	}
	
	public final void pause() {
		paused = true;
	}
	
	public final void resume() {
		paused = false;
	}

	/**
	 * Switch between states.
	 * 
	 * @param state
	 *            The new state.
	 */
	public final boolean changeState(int state) {
		// A request for the current state returns true without doing anything, and so does any
		// request made while transitioning. State -1 counts as a change, but it sets no state.
		if ((state != this.state) && !transitioning) {
			if (state != -1) {
				int tmp = state;
				// If a pending action matches the requested state, the customer is frozen in
				// transitioning, and update() returns early until clearState() runs.
				if (pendingAction == tmp) {
					transitioning = true;
					pendingAction = -1;
				}

				timeUp = false;
				for (int i = 0; i < seatCount; i++)
					seats[i].reset();

				switch (tmp) {
				case 1:
					// The change to state 1 is refused once the state is 14 or higher. These are
					// the leaving and finished states.
					if (this.state >= 14)
						return false;
					break;
					
				case 6:
					waitTime = 0;
					break;

				case 7:
					addPatience(RestaurantLevel.levelLimits[1][
					          Game.upgradeLevels[Game.drinksUpgrade]]);
					// States 7, 10, 11 and first-time 12 save the state they interrupt, so
					// restoreState() can return to it along with its timers.
					saveState();
					break;
					
				case 8:
					desk.startLeave();
					break;
					

				case 9:
					paid = true;
					RestaurantLevel.tableStates[this.getDeskLimit()] = 5;
					emote.play(5, false, 0);
					break;
					
				case 10: // Call Waiter
					saveState();
					RestaurantLevel.tables[deskIndex].callWaiter();
					hasOrdered = true;
					break;
					
				case 11: // Help
					saveState();
					hasSentHelp = true;
					emote.play(5, false, 0);
					break;
					
				case 12:
					emote.play(5, false, 0);
					if (!hasOrdered) {
						saveState();
						hasOrdered = true;
					}
					break;

				case 14:
					emote.play(4, false, 0);
					break;

				case 16: // Leave
					leaving = true;
					// Leaving while selected moves the selection to the first ready customer, so
					// the selection never points at a departing one.
					if (RestaurantLevel.selectedIndex == RestaurantLevel.customerQueue.indexOf(this)) {
						RestaurantLevel.selectFirstReady();
					}
					emote.play(8, false, 0);
					// Leave sets the state directly and returns. Seat states are not updated and
					// dirty is not set, unlike every other change.
					this.state = tmp;
					stateTime = 0;
					return true;
				}

				// Actual state change.
				this.state = tmp;
				dirty = true;
				updateSeatStates(this.state, false, -1);
				this.stateTime = 0;
				stateTimer = 0;
			}
			return true;
		}
		return true;
	}

	public final int getWaitTime() {
		return waitTime;
	}

	public final int getTimeLimit(int stage) {
		int time;
		if (!secondPhase)
			time = Config.levels[levelByType[type]][7];
		else
			time = Config.levels[levelByType[type]][8];

		return time;
	}

	/** Assign seat results to table. */
	public final void storeSeatResults() {
		for (int i = 0; i < seatCount; i++) {
			if (seats[i].kind != 20)
				RestaurantLevel.tables[deskIndex].setOrder(seats[i].currentFrame, seats[i].variant);
		}
	}

	public final void addPatience(int value) {
		// patience is capped at 10. A value that would go past the cap lifts it to exactly 10.
		if ((patience + value) <= 10)
			patience += value;
		else
			patience += (10 - patience);
	}

	private void consumePatience(int value) {
		if(Game.cheats[Game.endlessPatience] || Stats.active)
			return;

		// patience never drops below 0. Nothing is taken while the mode has patience loss turned
		// off or Stats is active.
		if (patience - value > 0)
			patience -= value;
		else
			patience = 0;
	}

	public final void resetIdle() {
		idleTime = 0;
	}

	/**
	 * Count how many dishes were hit.
	 * @param home Whether the result is applied to the desk and the patience.
	 * @return The amount of dishes matched plus the rejected ones.
	 */
	public final int serve(boolean home) {
		int total = 0, i, points = 0, ans = 0;
		Desk currentTable = RestaurantLevel.tables[deskIndex];

		if (RestaurantLevel.colorBonuses) {
			for (i = 0; i < seatCount; i++) {
				int seatIndex = seats[i].currentFrame;
				int points2;
				
				// Only seats other than the special kind 20 can score. Dish 5 counts as rejected
				// and is added to the returned total.
				if ((currentTable.getDish(seatIndex) == seats[i].variant) && (seats[i].kind != 20)) {
					total++;
					points2 = currentTable.getDishLevel(seatIndex);
					points += points2;
					
					// Dish levels are capped at 4, and they are written back only when home is
					// true.
					if (++points2 > 4)
						points2 = 4;

					if(home) {
						currentTable.setDishLevel(seatIndex, points2);
					}
				} else if (currentTable.getDish(seatIndex) == 5) {
					ans++;
				}
			}
		}

		if (home && points > 0) {
			Effects.applyAction(0, currentTable.getX(), currentTable.getY(), points);
			
			if (Stats.tryAdvance(570360176)) {
				pendingAction = 3;
			}
			
			addPatience(total);
		} 
		
		return (total + ans);
	}

	public final void checkTimeout() {
		int tmp = -1;
		switch (state) {
		case 4:
			tmp = Config.levels[levelByType[type]][10];
			break;

		case 5:
			tmp = Config.levels[levelByType[type]][12];
			break;

		case 8:
			tmp = Config.levels[levelByType[type]][16];
			break;

		case 9:
			tmp = Config.levels[levelByType[type]][14];
			break;
		}

		// Patience is added once per state, and only while the state timer is still within the
		// configured limit. dirty keeps it from being added again. Once the limit has passed, the
		// bonus is dropped without being paid.
		if ((tmp != -1) && (stateTimer <= tmp) && dirty) {
			addPatience(Config.levels[levelByType[type]][0]);
			dirty = false;
		} else if ((tmp != -1) && (stateTimer > tmp)) {
			dirty = false;
		}
	}

	private void tickState(int time) {
		// Deducts one patience point each time the state timer reaches the delay.
		if (stateTimer >= time) {
			stateTimer = 0;
			dirty = false;
			consumePatience(1);
		}
	}

	public final void update(int delta) {
		if(transitioning)
			return;
		
		// Counts general time on the current state.
		stateTime += delta;
		idleTime += delta;
		stateTimer += delta;

		// Once the desk has been busy for 500 ms in total, the customer turns angry (state 12).
		// angryTime is never reset here, so each later busy tick triggers the change again.
		if (desk != null && state != 17 && state >= 2 && state != 12) {
			if(desk.isDirty()) {
				angryTime += delta;
				
				if (angryTime >= 500) {
					if(state != 15 && state != 17) {
						Game.playSound(184549641);
						changeState(12);
					}
				}
			}
		}
			
		if(emote != null && !emote.isFinished())
			emote.update(delta);

		if(Clock.random(0, 100) == 0) {
			if (type == 8 && !hasSentHelp && state == 6 && !desk.isDirty()) {
				Game.playSound(184549641);
				changeState(11);
			}
		}
		
		if(Clock.random(0, 100) == 0) {
			if (type == 6 && state == 6 && state != 9 && !hasOrdered)
				changeState(10);
		}
		
		switch (state) {
		case 0:
			tickState(Config.levels[levelByType[type]][9]);
			
			if(patience <= 5 && patience >= 4 && idleTime >= 2000) {
				idleTime = 0;
				music = tmpCustArr[2];
				Game.endEmote(emote);
				timer.setAnimation(music, true);
			} else if(patience <= 3 && idleTime >= 2000) { 
				idleTime = 0;
				
				if(music == tmpCustArr[1]) {
					music = tmpCustArr[2];
					Game.endEmote(emote);
				} else {
					music = tmpCustArr[1];
					emote.play(1, true, 0);
				}
				
				timer.setAnimation(music, true);
			} else if(patience > 5 && idleTime >= 2000) {
				idleTime = 0;
				music = tmpCustArr[0];
				Game.endEmote(emote);
				timer.setAnimation(music, true);
			}
							
			timer.update(delta);
			break;
		case 1:
			tickState(Config.levels[levelByType[type]][9]);
			
			Game.endEmote(emote);
			break;
		case 2:
			if (stateTime > Config.levels[levelByType[type]][5] || timeUp) {
				Stats.tryAdvance(570360163);
				Stats.tryAdvance(570360179);
				
				changeState(3);
			}
			break;
			
		case 3:
			if (stateTime > Config.levels[levelByType[type]][6] || timeUp) {
				Stats.tryAdvance(570360164);
				changeState(4);
			}
			break;

		case 4:
			tickState(Config.levels[levelByType[type]][11]);
			break;

		case 5:
			tickState(Config.levels[levelByType[type]][13]);
			break;
			
		case 6:
			// The wait timer is frozen while this Stats entry is current.
			if(Stats.currentKey() == 570360183)
				return;
			
			waitTime += delta;
			
			if(secondPhase) {
				if (waitTime > Config.levels[levelByType[type]][8] || timeUp) {
					changeState(8);
				}
			} else {
				if (waitTime > Config.levels[levelByType[type]][7] || timeUp) {
					// A dessert round (state 9) is offered only once, because it sets secondPhase.
					// It also needs enough patience, no payment yet, desserts available and a free
					// desk. Otherwise the customer goes on to leave (state 8).
					if(patience >= Config.levels[levelByType[type]][4] && !paid 
							&& Stats.currentKey() == 0 
							&& RestaurantLevel.dessertsAvailable 
							&& !RestaurantLevel.tables[deskIndex].isDirty()) {
						secondPhase = true;
						Game.playSound(184549641);
						changeState(9);
					} else {
						changeState(8);
						Stats.tryAdvance(570360170);
					}
				}
			}
			
			break;

		case 7: // Waits a second before restoring state.
			if (stateTime > 1000) {
				this.restoreState();
			}
			break;

		case 8:
			tickState(Config.levels[levelByType[type]][17]);
			break;

		case 9:
			tickState(Config.levels[levelByType[type]][15]);
			
			if (emote.isFinished()) {
				showAlert = true;
			}
			
			// The dessert prompt gives up after 10 s and moves on to leaving.
			if (stateTime > 10000) {
				showAlert = false;
				RestaurantLevel.clearTableTimer(getDeskLimit());
				Stats.tryAdvance(570360170);
				changeState(8);
			}
			break;
			
		case 10:
			Desk.callSprite.update(delta);
			if(Desk.callSprite.isFinished())
				this.restoreState();
			break;
			
		case 11: // Help
			tickState(4000);
			if (emote.isFinished()) {
				showHint = true;
			}
			
			if (stateTime > 8000) {
				Cursor.takeKey(getDeskLimit(), 4);
				Cursor.resume();
				showHint = false;
				restoreState();
			}
			break;
			
		case 12:
			if(emote.isFinished())
				showIcon = true;
		
			tickState(4000);
			break;
			
		case 13:
			showHint = false;
			if (!RestaurantLevel.flashWhite && !RestaurantLevel.flashDone 
					&& stateTime > 300) {
				RestaurantLevel.flashWhite = true;
			} else if(RestaurantLevel.flashDone && RestaurantLevel.flashWhite) {
				RestaurantLevel.flashWhite = false;
			} else if(RestaurantLevel.flashDone && stateTime > 1000) {
				RestaurantLevel.flashWhite = false;
				RestaurantLevel.flashDone = false;
				Cursor.takeKey(getDeskLimit(), 4);
				Cursor.resume();
				
				addPatience(3);
					
				restoreState();
			}
			
			break;
			
		case 14:
			if (stateTime > 1200) {
				Game.endEmote(emote);
				final Desk ld = RestaurantLevel.tables[deskIndex];
				// The payout is a per-seat amount times seatCount, plus a per-patience amount
				// times patience. With 3 and 2 per unit, 2 seats and patience 5, it comes to 3*2 +
				// 2*5 = 16.
				Effects.addScore((Config.levels[levelByType[type]][2] * seatCount) + (Config.levels[levelByType[type]][3] * patience), ld.getX(), ld.getY());
				
				if(Cursor.isKeyPending(getDeskLimit(), 4))
					Cursor.resume();
				
				changeState(17);
			}
			
			break;
			
		case 15:
			if (stateTime > 500) {
				final Desk ld = RestaurantLevel.tables[deskIndex];
				Effects.addPoints(8, ld.getX(), ld.getY());

				desk.release();
				RestaurantLevel.removeCustomer(this);
				
				Cursor.takeKey(getDeskLimit(), 4);
				if(Cursor.isKeyPending(getDeskLimit(), 4))
					Cursor.resume();
				
				changeState(17);
			}
			
			break;

		case 16: // Leave
			emote.update(delta);

			if (stateTime > emote.getDuration()) {
				Effects.addPoints(8, posX, posY - 20);

				RestaurantLevel.removeCustomer(this);
				if (desk != null)
					desk.release();
				changeState(17);
			}
			break;

		case 17:
			// Setting emote to null here means the paint paths that use emote without a null check
			// must not run in state 17.
			emote = null;
			
			showIcon = false;
			showAlert = false;
			showHint = false;
			break;
		}

		// Force leave in case of no patience
		if (patience <= 0 && state != 15 && state != 14 && state != 16 && state != 17) {
			// This condition reduces to state == 0. A customer still in the queue leaves through
			// state 16, and a seated one through 15, which releases the desk.
			if (state != 8 && state == 0) {
				changeState(16); // Leave
				 
				// Free table for new customer right away!
				if(desk != null && deskIndex == Game.selectedTable)
					Game.selectedTable = -1;
			} else {
				if(state == 1) 
					Game.selectedTable = -1;
				
				changeState(15);
			}
			// Returning here skips the seat and event updates for the frame in which the forced
			// leave starts.
			return;
		}

		for (int i = 0; i < seatCount; i++) {
			final Seat s = seats[i];
			final int time = delta;

			if (s.mainLayer != null)
				s.mainLayer.update(time);

			if (s.altLayer != null)
				s.altLayer.update(time);

			s.counter += time;
			
			if (s.active) {
				s.frameTimer += time;
				if (s.frameTimer > s.delay)
					s.reset();
			} else if (s.pendingState == 1) {
				s.changingRow = false;
				if (s.currentFrame != s.lastFrame) {
					// Positions with the same parity lie on the same side of the desk, so only y
					// changes. A change of parity means a move across to the other row.
					if (((s.currentFrame % 2) != 0 && (s.lastFrame % 2) != 0) || ((s.currentFrame % 2) == 0 && (s.lastFrame % 2) == 0)) {
						// Same row moving
						final int initY = s.computeOffsetY(s.currentFrame), finalY = s.computeOffsetY(s.lastFrame);
						// The move is linear over 250 ms. With initY 40, finalY 60 and moveTime
						// 125, drawY comes out as 40 + 125*20/250 = 50.
						s.offsetY = initY + (s.counter * (finalY - initY) / 250);
						s.behindTable = false;
						s.changingRow = false;
					} else { // -- Moving between rows
						final int initX = s.computeOffsetX(s.currentFrame), finalX = s.computeOffsetX(s.lastFrame);
						final int direction = (initX > finalX) ? -1 : 1;

						s.changingRow = true;
						if (direction == 1)
							s.behindTable = true;
						else
							s.behindTable = false;

						s.offsetX = initX + (s.counter * (finalX - initX) / 250);
					}
				}

				// moveTime >= 250 snaps the seat to its target even when the interpolation has not
				// landed on it exactly. This stops the seat from overshooting.
				if ((s.currentFrame == s.lastFrame) || (s.counter >= 250)) {
					// Reached destination
					s.currentFrame = s.lastFrame;
					int pos = s.lastFrame;
					s.updateOffsets(pos);

					s.counter = 0;
					s.behindTable = true;
				}

				s.setState(1, false, -1);
			}
			
			if(stageEvents[state] != null) {
				// Events are stored in groups of four ints: the seat state to apply, the minimum
				// stateTime, the minimum idleTime, and the animation index override. Scanning
				// starts at eventIndex, which wraps to 0 after the last group, so the groups fire
				// in turn. For example, {19, 5000, 4000, 2000, 20, ...} fires state 19 once
				// stateTime >= 5000 and idleTime >= 4000.
				for(int pos = eventIndex; pos < stageEvents[state].length; pos += 4) {
					if(stateTime >= stageEvents[state][pos + 1] && idleTime >= stageEvents[state][pos + 2]) {
						// A seat that is still animating holds back every event for this pass. The
						// event fires on a later tick, once that seat's animation has ended.
						if (seats[i].active)
							continue;
						
						updateSeatStates(stageEvents[state][pos], true, stageEvents[state][pos + 3]);
							
						eventIndex += 4;
						if(eventIndex >= stageEvents[state].length)
							eventIndex = 0;

						// Resetting idleTime means the following group must wait out its own idle
						// delay again, so two events never fire on the same tick.
						idleTime = 0;
					}
				}
			}
		}
	}

	private int findSeatAt(int pos) {
		for (int i = 0; i < seatCount; i++)
			if (seats[i].lastFrame == pos)
				return i;
		return -1;
	}

	/** Render the customer and its order slots. */
	public final void paint(Graphics g) {
		if(paused)
			return;
		
		if (state != 16) {
			timer.draw(g, posX, posY);

			int y = 0;
			// Only the first customer that gets painted sets the cached row y. Every later
			// customer reuses it, whatever its own posY. A value of 0 means the row has not been
			// computed yet.
			if (seatRowY == 0) {
				// With posY 100 the row y is 100 - 41 + 1 = 60. Each following pair of slots goes
				// 7 px lower, and slots within a row are 7 px apart.
				seatRowY = y = (posY - 27 - 14) + 1;
			} else {
				y = seatRowY;
			}

			int x = (posX - 7) + 1;
			for (int i = 0; i < seatCount; i++) {
				if (seats[i].kind == 20)
					continue;

				// order indexes colors, so it has to be in the range 0..4.
				g.setColor(colors[seats[i].variant]);
				g.fillRect(x, y, 5, 5);
				g.setColor(0x0);
				g.drawRect(x, y, 5, 5);

				x += 7;
				if (((i + 1) % 2) == 0) {
					x = (posX - 7) + 1;
					y += 7;
				}
			}
		}

		// Emote painting layer.
		if (state == 16) { // Leave, replaces timer as emote
			emote.draw(g, posX, posY);
		} else {
			if (music == tmpCustArr[1])
				emote.draw(g, posX, posY - 27 + 10);
		}

		paintPatience(g);
	}

	/** Render the patience bar. */
	private void paintPatience(Graphics g) {
		int x = 0, y = 0, w = 0;
		
		if(state == 0) {
			x = posX - (RestaurantLevel.counterWidth >> 1);
			y = posY + 2;
			w = RestaurantLevel.counterWidth;
		} else if(state >= 1 && state != 16) {
			x = RestaurantLevel.tables[deskIndex].getX() - (Desk.getWidth() >> 1);
			y = RestaurantLevel.tables[deskIndex].getTop() + RestaurantLevel.tables[deskIndex].getHeight() - 5; // Just under table.
			w = Desk.getWidth();
		} else
			return;
		
		g.setColor(0x393896);
		g.drawRect(x, y, w, 6);
		g.setColor(0x0);
		g.fillRect(x + 1, y + 1, w - 1, 5);

		// The fill is scaled to patience out of 10. With w 41 and patience 6 the bar is (40*6)/10
		// = 24 px wide.
		int wPatience = ((w - 1) * patience) / 10;
		g.setColor(0xB57A00);
		g.fillRect(x + 1, y + 1, wPatience, 2);
		g.setColor(0xEDBD44);
		g.fillRect(x + 1, y + 1 + 2, wPatience, 3);
	}

	public final void paintSeats(Graphics g) {
		// Seats are only drawn once the customer left the waiting line.
		if(state != 0) {
			for (int i = 0; i < RestaurantLevel.tables[deskIndex].getSeatCount(); i++) {
				final int seatIndex = findSeatAt(i);
				if(seatIndex != -1) {
					final Seat s = seats[seatIndex];
					if (s.kind != 20 && s.visible) {
						int clipHeight = 0;
						// A seat moving behind the desk is clipped to the strip above it.
						if (s.isChanging() && s.behindTable) {
							clipHeight = g.getClipHeight();
							g.setClip(0, s.owner.desk.getTop() - 20, g.getClipWidth(), 20);
						}

						if (s.mainLayer != null)
							s.mainLayer.draw(g, s.offsetX, s.offsetY);

						if (s.altLayer != null)
							s.altLayer.draw(g, s.offsetX, s.offsetY);

						if (s.owner.state == 1 && !s.behindTable && s.changingRow)
							s.draw(g);

						if (s.isChanging() && s.behindTable)
							g.setClip(0, 0, g.getClipWidth(), clipHeight);
					}
				}
			}
		}
 
		// Emote is painted in states 9, 11 and 12 even after it has finished. In those states it
		// must not be null.
		if ((emote != null && !emote.isFinished() && state > 0) || state == 11 || state == 9 || state == 12) {
			emote.draw(g, RestaurantLevel.tables[deskIndex].getX(), RestaurantLevel.tables[deskIndex].getY());
		}
		
		if (showHint)
			RestaurantLevel.trashSprite.draw(g, RestaurantLevel.tables[deskIndex].getX(), RestaurantLevel.tables[deskIndex].getY() - 22);
		
		if(showAlert)
			RestaurantLevel.leftDoorSprite.draw(g, RestaurantLevel.tables[deskIndex].getX(), RestaurantLevel.tables[deskIndex].getY() - 30);
		
		if(showIcon)
			RestaurantLevel.rightDoorSprite.draw(g, RestaurantLevel.tables[deskIndex].getX(), RestaurantLevel.tables[deskIndex].getY() - 25);

		paintPatience(g);
	}

	/** Paints the seat slots only. */
	public final void paintSeatSlots(Graphics g) {

		for (int i = 0; i < RestaurantLevel.tables[deskIndex].getSeatCount(); i++) {
			final int seatIndex = findSeatAt(i);

			if(seatIndex != -1)
				seats[seatIndex].draw(g);
		}
	}

	// Decreases the patience of the customers at the neighbouring desks
	// and plays their reaction animation.
	static void alertNeighbours(Customer c, int seat) {
		Customer tmp;
		int i;

		if ((i = c.desk.getLeftNeighbour()) != -1) {
			if (RestaurantLevel.tables[i] != null && (tmp = RestaurantLevel.tables[i].getCustomer()) != null) {
				// Neighbours that are leaving, finishing or bonus-enabled are skipped. Everyone
				// else loses 2 patience and plays reaction state 19.
				if(tmp.state != 15 && tmp.state != 14 && !tmp.bonusEnabled) {
					tmp.consumePatience(2);
					tmp.updateSeatStates(19, true, -1);
                }
			}
		}

		if ((i = c.desk.getRightNeighbour()) != -1) {
			if (RestaurantLevel.tables[i] != null && (tmp = RestaurantLevel.tables[i].getCustomer()) != null) {
				if(tmp.state != 15 && tmp.state != 14 && !tmp.bonusEnabled) {
					tmp.consumePatience(2);
					tmp.updateSeatStates(19, true, -1);
				}
			}
		}
	}
}
