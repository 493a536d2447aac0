/*
 * Models one customer party in the restaurant, from the waiting line (state 0) through seating,
 * ordering, eating, an optional dessert round and leaving (states 14 to 17). Each frame, update
 * advances the state timers, takes patience away through tickState, reacts to a dirty desk, moves
 * the seats around the desk and fires the timed seat animations listed in stateEvents. changeState
 * runs the entry actions for each state, and saveState/restoreState let short interruptions
 * (drink, call, help, mop) return to the state they broke into. paint draws the queued customer
 * with its seat colour squares, paintSeats draws the seated party at its desk, and paintPatience
 * draws the bar for both. setLevelByName has to fill levelByType before init reads
 * Config.customerTable, and setDeskIndex has to link a desk before any seated state uses desk or
 * deskIndex.
 */
import javax.microedition.lcdui.Graphics;

final class Customer extends Actor {
	/**
	 * Sprite drawn while the customer waits in line. It is loaded from typeRegion(type), or from
	 * one region past it for type 8.
	 */
	private SpriteSet queueSprite;
	/**
	 * Emote overlay animations. It is set to null once state 17 runs in update.
	 */
	SpriteSet emote;
	/**
	 * Current state, 0 to 17. It is used as an index into stateEvents, so it has to stay below 18.
	 */
	private int state;
	/**
	 * The state, stateTime and stateTimer copied by saveState are put back by restoreState.
	 */
	private int savedState;
	private int deskIndex;
	private Desk desk;
	/**
	 * Milliseconds spent in the current state. changeState resets it, and the timed transitions
	 * and the stateEvents thresholds compare against it.
	 */
	private int stateTime;
	/**
	 * Milliseconds since the last patience tick. It is reset by changeState and each time
	 * tickState takes a point.
	 */
	private int stateTimer;
	/**
	 * Milliseconds since the last idle reset. It is cleared by resetIdle, by each 2000 ms queue
	 * animation switch and after each stateEvents entry fires.
	 */
	private int idleTime;
	/**
	 * Grows only while the linked desk is dirty and the state is 2 or higher (except 12 and 17).
	 * Once it reaches 500 the customer is sent to state 12.
	 */
	private int angryTime;
	/**
	 * Milliseconds eaten so far. It is zeroed on entry to state 6 and compared with config column
	 * 7 (or 8 during the dessert round).
	 */
	private int eatTime;
	private int savedTime;
	private int savedTimer;
	/**
	 * Kept in the range 0 to 10. It starts at 6, addPatience caps it at 10 and consumePatience
	 * floors it at 0.
	 */
	private int patience;
	/**
	 * Holds one of the three queueAnimations values, picked from patience while in state 0.
	 */
	private int queueAnimation;
	/**
	 * -1 means no freeze is armed. Otherwise, the next changeState into this state sets frozen.
	 */
	private int freezeAtState;
	private boolean noiseImmune;
	/**
	 * True right after each state change. checkTimeout pays its patience bonus at most once while
	 * this is true.
	 */
	private boolean fastBonusPending;
	private boolean showHelp;
	public boolean showMop;
	public boolean showDessert;
	private boolean hasSentHelp;
	private boolean dessertOffered;
	private boolean frozen;
	private boolean dessertRound;
	private boolean timeUp;
	public boolean interrupted;
	public boolean leaving;
	private boolean specialReady;
	private boolean paused;
	private Seat[] seats;
	/**
	 * Fill colours for the seat squares in paint, indexed by a seat's color field.
	 */
	private static int colors[] = { 16310102, 3259905, 21670, 12464574, 16515073 };
	/**
	 * Maps each customer type 0..8 to its row in Config.customerTable. Rows default to 0 until
	 * setLevelByName sets them.
	 */
	private static final int levelByType[] = new int[9];
	
	/**
	 * Animation indices per [type][state]. Entries not set in the static block below stay 0.
	 */
	public static int altAnimations[][] = new int[9][22],
			mainAnimations[][] = new int[9][22];
	/**
	 * The three queue animations. Index 0 is used at high patience, and 1 and 2 at lower patience
	 * (see update state 0).
	 */
	private static int queueAnimations[] = new int[3];
	// Cached y of the first row of seat colours.
	private static int seatRowY;
	/**
	 * stateEvents is indexed by state. Each list is a flat run of four-int groups: seat state,
	 * minimum stateTime, minimum idleTime and the duration passed to Seat.setState. eventIndex is
	 * the offset of the next group to try.
	 */
	private int stateEvents[][], eventIndex;
	/**
	 * Per-type event lists, assigned to stateEvents slots 4, 5, 6 and 8 in init and
	 * unlockSpecialSeat. Every row is a whole number of four-int groups.
	 */
	private static int cellphoneEvents[][] = {
			{ 19, 5000, 4000, 2000, 20, 4000, 4000, 2000 },
			{ 20, 4000, 4000, 2000 },
			{ 20, 4000, 4000, 2000 },
			{ 20, 4000, 4000, 2000 } },
			lovebirdEvents[][] = {
			{ 21, 6000, 4000, 3000 },
			{ 21, 6000, 4000, 3000 } },
			babyChairEvents[][] = {
			{ 19, 5000, 4000, 2000, 22, 10000, 7000, 2000 },
			{ 22, 10000, 7000, 2000 },
			{ 22, 10000, 7000, 2000 },
			{ 22, 10000, 7000, 2000 } },
					
			familyEvents[][]= {
			{ 19, 5000, 4000, 2000, 22, 4000, 4000, 2000 },
			{ 22, 4000, 4000, 2000 },
			{ 22, 4000, 4000, 2000 },
			{ 22, 4000, 4000, 2000 } };

	static {
		altAnimations[0][2] = 0;
		altAnimations[0][1] = 0;
		altAnimations[0][3] = 1;
		altAnimations[0][4] = 4;
		altAnimations[0][5] = 0;
		altAnimations[0][6] = 2;
		altAnimations[0][7] = 3;
		altAnimations[0][9] = 4;
		altAnimations[0][8] = 4;
		altAnimations[0][14] = 8;
		altAnimations[0][15] = 7;
		altAnimations[0][19] = 6;
		altAnimations[1][2] = 0;
		altAnimations[1][1] = 0;
		altAnimations[1][3] = 1;
		altAnimations[1][4] = 4;
		altAnimations[1][5] = 10;
		altAnimations[1][6] = 2;
		altAnimations[1][7] = 3;
		altAnimations[1][9] = 4;
		altAnimations[1][8] = 4;
		altAnimations[1][14] = 8;
		altAnimations[1][15] = 7;
		altAnimations[1][19] = 6;
		altAnimations[2][2] = 0;
		altAnimations[2][1] = 0;
		altAnimations[2][3] = 1;
		altAnimations[2][4] = 4;
		altAnimations[2][5] = 11;
		altAnimations[2][6] = 2;
		altAnimations[2][7] = 3;
		altAnimations[2][9] = 4;
		altAnimations[2][8] = 4;
		altAnimations[2][14] = 8;
		altAnimations[2][15] = 7;
		altAnimations[2][19] = 6;
		altAnimations[3][2] = 0;
		altAnimations[3][1] = 0;
		altAnimations[3][3] = 1;
		altAnimations[3][4] = 4;
		altAnimations[3][5] = 9;
		altAnimations[3][6] = 2;
		altAnimations[3][7] = 3;
		altAnimations[3][9] = 4;
		altAnimations[3][8] = 4;
		altAnimations[3][14] = 8;
		altAnimations[3][15] = 7;
		altAnimations[3][19] = 6;
		altAnimations[4][2] = 0;
		altAnimations[4][1] = 0;
		altAnimations[4][3] = 1;
		altAnimations[4][4] = 4;
		altAnimations[4][5] = 12;
		altAnimations[4][6] = 2;
		altAnimations[4][7] = 3;
		altAnimations[4][9] = 4;
		altAnimations[4][8] = 4;
		altAnimations[4][14] = 8;
		altAnimations[4][15] = 7;
		altAnimations[4][19] = 6;
		altAnimations[5][2] = 0;
		altAnimations[5][1] = 0;
		altAnimations[5][3] = 1;
		altAnimations[5][4] = 4;
		altAnimations[5][5] = 0;
		altAnimations[5][6] = 2;
		altAnimations[5][7] = 3;
		altAnimations[5][9] = 4;
		altAnimations[5][8] = 4;
		altAnimations[5][14] = 8;
		altAnimations[5][15] = 7;
		altAnimations[5][19] = 6;
		altAnimations[6][2] = 0;
		altAnimations[6][1] = 0;
		altAnimations[6][3] = 1;
		altAnimations[6][4] = 4;
		altAnimations[6][5] = 0;
		altAnimations[6][6] = 2;
		altAnimations[6][7] = 3;
		altAnimations[6][9] = 4;
		altAnimations[6][8] = 4;
		altAnimations[6][12] = 4;
		altAnimations[6][14] = 8;
		altAnimations[6][15] = 7;
		altAnimations[6][19] = 6;
		altAnimations[7][2] = 0;
		altAnimations[7][1] = 0;
		altAnimations[7][3] = 1;
		altAnimations[7][4] = 4;
		altAnimations[7][5] = 0;
		altAnimations[7][6] = 2;
		altAnimations[7][7] = 3;
		altAnimations[7][9] = 4;
		altAnimations[7][8] = 4;
		altAnimations[7][14] = 8;
		altAnimations[7][15] = 7;
		altAnimations[7][19] = 6;
		altAnimations[8][2] = 0;
		altAnimations[8][1] = 0;
		altAnimations[8][3] = 1;
		altAnimations[8][4] = 4;
		altAnimations[8][5] = 0;
		altAnimations[8][6] = 2;
		altAnimations[8][7] = 3;
		altAnimations[8][9] = 4;
		altAnimations[8][8] = 4;
		mainAnimations[8][11] = 0;
		altAnimations[8][14] = 8;
		altAnimations[8][15] = 7;
		altAnimations[8][19] = 6;
		mainAnimations[0][2] = 0;
		mainAnimations[0][1] = 0;
		mainAnimations[0][3] = 0;
		mainAnimations[0][4] = 5;
		mainAnimations[0][5] = 0;
		mainAnimations[0][6] = 3;
		mainAnimations[0][7] = 4;
		mainAnimations[0][9] = 5;
		mainAnimations[0][8] = 5;
		mainAnimations[0][12] = 5;
		mainAnimations[0][14] = 9;
		mainAnimations[0][15] = 0;
		mainAnimations[0][19] = 7;
		mainAnimations[1][2] = 0;
		mainAnimations[1][1] = 0;
		mainAnimations[1][3] = 0;
		mainAnimations[1][4] = 5;
		mainAnimations[1][5] = 2;
		mainAnimations[1][6] = 3;
		mainAnimations[1][7] = 4;
		mainAnimations[1][9] = 5;
		mainAnimations[1][8] = 5;
		mainAnimations[1][12] = 5;
		mainAnimations[1][14] = 9;
		mainAnimations[1][15] = 0;
		mainAnimations[1][19] = 7;
		mainAnimations[2][2] = 0;
		mainAnimations[2][1] = 0;
		mainAnimations[2][3] = 0;
		mainAnimations[2][4] = 5;
		mainAnimations[2][5] = 2;
		mainAnimations[2][6] = 3;
		mainAnimations[2][7] = 4;
		mainAnimations[2][9] = 5;
		mainAnimations[2][8] = 5;
		mainAnimations[2][12] = 5;
		mainAnimations[2][14] = 9;
		mainAnimations[2][15] = 0;
		mainAnimations[2][19] = 7;
		mainAnimations[3][2] = 0;
		mainAnimations[3][1] = 0;
		mainAnimations[3][3] = 0;
		mainAnimations[3][4] = 5;
		mainAnimations[3][5] = 0;
		mainAnimations[3][6] = 3;
		mainAnimations[3][7] = 4;
		mainAnimations[3][9] = 5;
		mainAnimations[3][8] = 5;
		mainAnimations[3][12] = 5;
		mainAnimations[3][14] = 9;
		mainAnimations[3][15] = 0;
		mainAnimations[3][19] = 7;
		mainAnimations[4][2] = 0;
		mainAnimations[4][1] = 0;
		mainAnimations[4][3] = 0;
		mainAnimations[4][4] = 5;
		mainAnimations[4][5] = 2;
		mainAnimations[4][6] = 3;
		mainAnimations[4][7] = 4;
		mainAnimations[4][9] = 5;
		mainAnimations[4][8] = 5;
		mainAnimations[4][12] = 5;
		mainAnimations[4][14] = 9;
		mainAnimations[4][15] = 0;
		mainAnimations[4][19] = 7;
		mainAnimations[5][2] = 0;
		mainAnimations[5][1] = 0;
		mainAnimations[5][3] = 0;
		mainAnimations[5][4] = 5;
		mainAnimations[5][5] = 0;
		mainAnimations[5][6] = 3;
		mainAnimations[5][7] = 4;
		mainAnimations[5][9] = 5;
		mainAnimations[5][8] = 5;
		mainAnimations[5][12] = 5;
		mainAnimations[5][14] = 9;
		mainAnimations[5][15] = 0;
		mainAnimations[5][19] = 7;
		mainAnimations[6][2] = 0;
		mainAnimations[6][1] = 0;
		mainAnimations[6][3] = 0;
		mainAnimations[6][4] = 5;
		mainAnimations[6][5] = 0;
		mainAnimations[6][6] = 3;
		mainAnimations[6][7] = 4;
		mainAnimations[6][9] = 5;
		mainAnimations[6][8] = 5;
		mainAnimations[6][12] = 5;
		mainAnimations[6][14] = 9;
		mainAnimations[6][15] = 0;
		mainAnimations[6][19] = 7;
		mainAnimations[7][2] = 0;
		mainAnimations[7][1] = 0;
		mainAnimations[7][3] = 0;
		mainAnimations[7][4] = 5;
		mainAnimations[7][5] = 0;
		mainAnimations[7][6] = 3;
		mainAnimations[7][7] = 4;
		mainAnimations[7][9] = 5;
		mainAnimations[7][8] = 5;
		mainAnimations[7][12] = 5;
		mainAnimations[7][14] = 9;
		mainAnimations[7][15] = 0;
		mainAnimations[7][19] = 7;
		mainAnimations[8][2] = 0;
		mainAnimations[8][1] = 0;
		mainAnimations[8][3] = 0;
		mainAnimations[8][4] = 5;
		mainAnimations[8][5] = 0;
		mainAnimations[8][6] = 3;
		mainAnimations[8][7] = 4;
		mainAnimations[8][9] = 5;
		mainAnimations[8][8] = 5;
		mainAnimations[8][11] = 6;
		mainAnimations[8][12] = 5;
		mainAnimations[8][14] = 9;
		mainAnimations[8][15] = 0;
		mainAnimations[8][19] = 7;
		queueAnimations[0] = 10;
		queueAnimations[1] = 11;
		queueAnimations[2] = 12;
	}

	/**
	 * Builds a fresh customer. Its position stays at the default until setPosition is called.
	 */
	public Customer(int type, int seatCount, int[] seatColors, int id) {
		init(type, seatCount, seatColors, id);
	}
	
	/**
	 * Copies position, type, seat count, seat colours and id from another actor, then initialises
	 * from them.
	 */
	public Customer(Actor actor) {
		setPosition(actor.getX(), actor.getY());
		init(actor.type, actor.seatCount, actor.seatColors, actor.id);
	}

	/**
	 * Initialize types (values, timers, seats).
	 * @param type Customer type.
	 * @param seatCount Number of seats.
	 * @param seatColors Seat colours handed to the seats, or null.
	 * @param id The value returned by getCapacity().
	 */
	private Customer init(int type, int seatCount, int[] seatColors, int id) {
		// The seat array is allocated only on the first init. A later init keeps its original
		// length, so seatCount must not grow past it.
		if (seats == null)
			seats = new Seat[seatCount];

		this.seatCount = seatCount;
		this.id = id;
		this.type = type;
		// A starting patience of 6 is above the queue thresholds, so the first queue animation is
		// the calm one, index 0.
		patience = 6;

		fastBonusPending = true;
		noiseImmune = false;
		leaving = false;

		if (queueSprite == null)
			queueSprite = new SpriteSet();

		if (emote == null)
			emote = new SpriteSet();

		emote.load(1, 0);

		// A fresh array of 18 slots, one per state. Types without their own lists get only this
		// default state 4 event.
		stateEvents = new int[18][];
		// Default: after 4000 ms in state 4 and 3000 ms idle, every seat plays state 19 for 2000
		// ms.
		stateEvents[4] = new int[] { 19, 4000, 3000, 2000 };
		hasSentHelp = false;
		showMop = false;
		interrupted = false;
		dessertOffered = false;

		eventIndex = 0;
		freezeAtState = -1;
		timeUp = false;
		dessertRound = false;
		paused = false;
		
		// levelByType maps a type to its Config.customerTable row. It has to be filled in through
		// setLevelByName before any customer is initialised.
		if (Config.customerTable[levelByType[type]][1] == 1)
			noiseImmune = true;

		eatTime = 0;
		queueAnimation = queueAnimations[0];
		// Type 8 draws its queue sprite from the region after its base, the same region its second
		// seat uses.
		if (type == 8)
			queueSprite.load(typeRegion(type) + 1, 0);
		else
			queueSprite.load(typeRegion(type), 0);

		// Types 0, 6 and 7 replace the default event lists. All other types keep only the state 4
		// default.
		switch (type) {
		case 0:
			stateEvents[4] = cellphoneEvents[0];
			stateEvents[5] = cellphoneEvents[1];
			stateEvents[6] = cellphoneEvents[2];
			stateEvents[8] = cellphoneEvents[3];
			break;
			
		case 6:
			stateEvents[4] = familyEvents[0];
			stateEvents[5] = familyEvents[1];
			stateEvents[6] = familyEvents[2];
			stateEvents[8] = familyEvents[3];
			break;
			
		case 7:
			stateEvents[5] = lovebirdEvents[0];
			stateEvents[8] = lovebirdEvents[1];
			break;
		}

		// Types 6, 7 and 8 give each seat its own region. Type 6 reserves seat 3 as a
		// special kind-20 seat, and types 7 and 8 use two seats. In each case seatCount has to
		// match these fixed seat indices.
		if (type != 7 && type != 8 && type != 6) {
			// Normal, one region for every seat.
			for (int i = 0; i < seatCount; i++) {
				if (seatColors == null)
					seats[i] = new Seat(this, i, typeRegion(type));
				else
					seats[i] = new Seat(this, i, typeRegion(type), seatColors[i]);
			}
		} else {
			// Group, every seat gets its own region.
			if (type != 7 && type != 8) {
				// Type 6 starts with specialReady false, so isSpecialReady reports false until
				// unlockSpecialSeat replaces seat 3.
				if (type == 6) {
					if (seatColors == null) {
						seats[0] = new Seat(this, 0, typeRegion(type));
						seats[1] = new Seat(this, 1, typeRegion(type) + 1);
						seats[2] = new Seat(this, 2, typeRegion(type) + 2);
						seats[3] = new Seat(this, 3, 20);
						specialReady = false;
					} else {
						seats[0] = new Seat(this, 0, typeRegion(type), seatColors[0]);
						seats[1] = new Seat(this, 1, typeRegion(type) + 1, seatColors[1]);
						seats[2] = new Seat(this, 2, typeRegion(type) + 2, seatColors[2]);
						seats[3] = new Seat(this, 3, 20);
						specialReady = false;
					}
				}
			} else if (seatColors == null) {
				seats[0] = new Seat(this, 0, typeRegion(type));
				seats[1] = new Seat(this, 1, typeRegion(type) + 1);
			} else {
				seats[0] = new Seat(this, 0, typeRegion(type), seatColors[0]);
				seats[1] = new Seat(this, 1, typeRegion(type) + 1, seatColors[1]);
			}
		}
		
		// On a fresh object the state is already 0, so changeState returns here without resetting
		// seats. It does real work only when a reused customer was in another state.
		changeState(0);
		// Restarts the calm queue animation, looped, for the new customer.
		queueSprite.setAnimation(queueAnimation, true);

		return this;
	}

	/**
	 * Ends any seat move at once by jumping each seat to its target, with its offsets and
	 * behindTable cleared.
	 */
	public final void snapSeats() {
		// Simply snaps the seats to the final position.
		for (int i = 0; i < seats.length; i++) {
			seats[i].position = seats[i].target;
			seats[i].updateOffsets(seats[i].target);
			seats[i].behindTable = false;
		}
	}
	
	/**
	 * Each type maps to a base sprite region. An unknown type gives -1.
	 */
	private static int typeRegion(int type) {
		// Base sprite regions. Type 6 uses base to base+3 (seat 3 after unlockSpecialSeat), and
		// types 7 and 8 use base and base+1 for their two seats.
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

	/**
	 * Returns the id passed to init, not the seat count.
	 */
	public final int getCapacity() {
		return id;
	}

	/** Link desk to customer. */
	public final void setDeskIndex(int index) {
		// Looks the desk up in RestaurantLevel.tables. deskIndex must be a valid table index, and
		// this call must come before any state that uses desk.
		deskIndex = index;
		desk = RestaurantLevel.tables[deskIndex];
	}

	/** Break customer link to desk. */
	public final void reset() {
		// Unlinks the desk and puts seat i back at position i, with its target equal to it so no
		// move is pending and its offsets zeroed.
		deskIndex = 0;
		desk = null;
		for (int i = 0; i < seats.length; i++) {
			seats[i].position = i;
			seats[i].target = seats[i].position;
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

	/**
	 * Reads the table number through RestaurantLevel.tables, so it depends on deskIndex and not on
	 * the cached desk field.
	 */
	private int getTableNumber() {
		return RestaurantLevel.tables[deskIndex].getNumber();
	}

	public final int getFreeSeats() {
		// Type 6 reports one fewer seat, because seat 3 is the special kind-20 seat.
		if (type == 6) {
			return seatCount - 1;
		}

		return seatCount;
	}

	public final int findSpecialSeat() {
		// Returns the desk position of the first kind-20 seat. It gives -1 for any type other than
		// 6, or when no seat has kind 20.
		if (type == 6) {
			for (int i = 0; i < seatCount; i++) {
				if (seats[i].kind == 20) {
					return seats[i].position;
				}
			}
		}

		return -1;
	}

	/**
	 * Only type 6 can be not ready. Every other type reports ready.
	 */
	public final boolean isSpecialReady() {
		if (type == 6)
			return specialReady;
		else
			return true;
	}

	public final void unlockSpecialSeat() {
		// This replaces the placeholder seat 3 with a real seat at the special position, switches
		// the state events to the baby chair timings, and puts every seat into the current state.
		seats[3] = new Seat(this, findSpecialSeat(), typeRegion(6) + 3);
		// The new seat gets offsets for its position straight away, because it starts with no
		// move.
		seats[3].updateOffsets(seats[3].position);
		// From here on the family uses the baby chair timings for states 4, 5, 6 and 8.
		stateEvents[4] = babyChairEvents[0];
		stateEvents[5] = babyChairEvents[1];
		stateEvents[6] = babyChairEvents[2];
		stateEvents[8] = babyChairEvents[3];
		specialReady = true;
		
		// Pushes the current state into every seat so the new seat 3 matches the others at once.
		for(int i = 0; i < seatCount; i++) {
			if(seats[i] != null)
				seats[i].setState(state, false, 0);
		}
	}

	/**
	 * Rotates every seat one step around the desk. Any move still in progress is first completed.
	 */
	public final void advanceSeats() {
		for (int i = 0; i < seatCount; i++) {
			if (seats[i].isChanging()) {
				seats[i].position = seats[i].target;
				seats[i].updateOffsets(seats[i].target);
			}

			// Even positions step back by two, odd positions forward by two.
			if (seats[i].position % 2 == 0) {
				if (seats[i].position > 0)
					seats[i].target = seats[i].position - 2;
				else
					seats[i].target = 1;
			} else {
				if (seats[i].position < desk.getSeatCount() - 1)
					seats[i].target = seats[i].position + 2;
				else
					seats[i].target = desk.getSeatCount() - 2;
			}
		}

		// changeState(-1) leaves the state and the seats as they are and only returns true.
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
		// Names that match none of these leave levelByType unchanged.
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
	
	/**
	 * Loads sprite regions in stages, so callers can spread loading over several calls. Step 0
	 * loads region 0, step 1 loads region 16, steps 2 to 15 load that region, and step 16 loads
	 * only region 1 part 0. Higher steps load nothing.
	 */
	public static void loadRegions(int step) {
		if(step < 1) {
			Initializer.loadRegion(0, 0);
			Initializer.loadRegion(0, 1);
			Initializer.loadRegion(0, 2);
			Initializer.loadRegion(0, 3);
			Initializer.loadRegion(0, 4);
		} else if(step < 2) {
			Initializer.loadRegion(16, 0);
			Initializer.loadRegion(16, 1);
			Initializer.loadRegion(16, 2);
			Initializer.loadRegion(16, 3);
			Initializer.loadRegion(16, 4);
		} else if(step < 16) {
			Initializer.loadRegion(step, 0);
			Initializer.loadRegion(step, 1);
			Initializer.loadRegion(step, 2);
			Initializer.loadRegion(step, 3);
			Initializer.loadRegion(step, 4);
		} else if(step < 17) {
			Initializer.loadRegion(1, 0);
		}
	}

	public final int getState() {
		return state;
	}

	/**
	 * Returns -1 for a seat index outside 0..seatCount-1.
	 */
	public final int getSeatPosition(int seat) {
		if (seat >= seatCount || seat < 0)
			return -1;

		return seats[seat].position;
	}

	/** Marks every existing seat as having alerted its neighbours. */
	public final void markNeighboursAlerted() {
		for(int i = 0; i < seatCount; i++) {
			if(seats[i] == null)
				continue;
			
			seats[i].neighboursAlerted = true;
		}
	}
	
	/**
	 * Null seat slots are skipped. The same state, timed flag and duration go to every other seat.
	 */
	private void updateSeatStates(int state, boolean timed, int duration) {
		for (int i = 0; i < seatCount; i++) {
			if(seats[i] == null)
				continue;

			seats[i].setState(state, timed, duration);
		}
	}

	/**
	 * Only redraws offsets for the given position. It does not change the seat's position or
	 * target.
	 */
	public final void moveSeat(int index, int seat) {
		if (index >= seatCount || index < 0)
			return;

		seats[index].updateOffsets(seat);
	}

	/**
	 * Arms a freeze for the next entry into state 3. update then does nothing until clearState.
	 */
	public final void freezeAtMenu() {
		freezeAtState = 3;
	}

	/**
	 * Besides unfreezing, timeUp makes states 2, 3 and 6 advance on the next update.
	 */
	public final void clearState() {
		frozen = false;
		timeUp = true;
		freezeAtState = -1;
	}
	public final boolean isPaused() { return paused; }
	
	/**
	 * Restores the saved state and timers. eventIndex is not touched, and the seats get the state
	 * untimed.
	 */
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
		// request made while frozen. State -1 counts as a change, but it sets no state.
		if ((state != this.state) && !frozen) {
			if (state != -1) {
				// If freezeAtState matches the requested state, the customer is
				// frozen, and update() returns early until clearState() runs.
				if (freezeAtState == state) {
					frozen = true;
					freezeAtState = -1;
				}

				timeUp = false;
				// Seats are reset before the switch, so even the case 1 refusal below returns with
				// seats already reset.
				for (int i = 0; i < seatCount; i++)
					seats[i].reset();

				switch (state) {
				case 1:
					// Entering state 1 is refused from state 14 or later, and the state stays
					// unchanged.
					if (this.state >= 14)
						return false;
					break;
					
				case 6:
					eatTime = 0;
					break;

				case 7:
					// Adds patience by the drinks upgrade level and saves the interrupted state.
					// update restores it after one second in state 7.
					addPatience(RestaurantLevel.levelLimits[1][
					          Game.upgradeLevels[Game.drinksUpgrade]]);
					saveState();
					break;
					
				case 8:
					// desk must be linked here, or this call fails.
					desk.startLeave();
					break;
					

				case 9:
					dessertOffered = true;
					RestaurantLevel.tableStates[this.getTableNumber()] = 5;
					emote.play(5, false, 0);
					break;
					
				case 10: // Call Waiter
					// Saves the interrupted state. update in state 10 restores it when the shared
					// call sprite finishes.
					saveState();
					RestaurantLevel.tables[deskIndex].callWaiter();
					interrupted = true;
					break;
					
				case 11: // Help
					saveState();
					hasSentHelp = true;
					emote.play(5, false, 0);
					break;
					
				case 12:
					emote.play(5, false, 0);
					// Saves only on the first interruption, so repeated dirty-desk entries keep
					// the state that was interrupted first.
					if (!interrupted) {
						saveState();
						interrupted = true;
					}
					break;

				case 14:
					emote.play(4, false, 0);
					break;

				case 16: // Leave
					leaving = true;
					// If this customer is the selected queue entry, the selection moves to the
					// first ready customer.
					if (RestaurantLevel.selectedIndex == RestaurantLevel.customerQueue.indexOf(this)) {
						RestaurantLevel.selectFirstReady();
					}
					emote.play(8, false, 0);
					// Leave sets the state directly and returns. Seat states are not updated and
					// fastBonusPending is not set, unlike every other change.
					this.state = state;
					stateTime = 0;
					return true;
				}

				// Actual state change.
				this.state = state;
				// fastBonusPending is re-armed and both timers restart, so the new state's timeout
				// and ticks count from zero.
				fastBonusPending = true;
				updateSeatStates(this.state, false, -1);
				this.stateTime = 0;
				stateTimer = 0;
			}
			return true;
		}
		return true;
	}

	public final int getEatTime() {
		return eatTime;
	}

	/**
	 * Returns config column 7 normally, and column 8 once the dessert round has started.
	 */
	public final int getTimeLimit(int stage) {
		int time;
		if (!dessertRound)
			time = Config.customerTable[levelByType[type]][7];
		else
			time = Config.customerTable[levelByType[type]][8];

		return time;
	}

	/** Assign seat results to table. */
	public final void storeSeatResults() {
		// Writes each non-special seat's colour to the table at that seat's current position.
		for (int i = 0; i < seatCount; i++) {
			if (seats[i].kind != 20)
				RestaurantLevel.tables[deskIndex].setSeatColor(seats[i].position, seats[i].color);
		}
	}

	/**
	 * Caps at 10. For example, patience 8 plus 5 gives 10, not 13.
	 */
	public final void addPatience(int value) {
		if ((patience + value) <= 10)
			patience += value;
		else
			patience += (10 - patience);
	}

	/**
	 * With both checks false, patience 1 minus 2 gives 0, and patience 5 minus 2 gives 3.
	 */
	private void consumePatience(int value) {
		if(Game.cheats[Game.endlessPatience] || Stats.active)
			return;

		// patience never drops below 0. Nothing is taken while the endless-patience cheat is on or
		// Stats is active.
		if (patience - value > 0)
			patience -= value;
		else
			patience = 0;
	}

	public final void resetIdle() {
		idleTime = 0;
	}

	/**
	 * Count how many seat colours were hit.
	 * @param apply Whether the result is applied to the desk and the patience.
	 * @return The seats matched plus the blank seats.
	 */
	public final int serve(boolean apply) {
		// Each seat is compared with the table colour at its current position, not at its index.
		int matched = 0, i, points = 0, blankSeats = 0;
		Desk currentTable = RestaurantLevel.tables[deskIndex];

		// With colour bonuses off, nothing is counted and the result is 0.
		if (RestaurantLevel.colorBonuses) {
			for (i = 0; i < seatCount; i++) {
				int seatIndex = seats[i].position;
				int level;
				
				// Only seats other than the special kind 20 can score. Colour 5 is a blank seat
				// and is added to the returned total.
				if ((currentTable.getSeatColor(seatIndex) == seats[i].color) && (seats[i].kind != 20)) {
					matched++;
					level = currentTable.getBonusLevel(seatIndex);
					// Points are summed from the bonus levels before they are raised. For example,
					// two matches at levels 1 and 4 give 5 points and are written back as 2 and 4.
					points += level;
					
					// Bonus levels are capped at 4, and they are written back only when apply is
					// true.
					if (++level > 4)
						level = 4;

					if(apply) {
						currentTable.setBonusLevel(seatIndex, level);
					}
				} else if (currentTable.getSeatColor(seatIndex) == 5) {
					blankSeats++;
				}
			}
		}

		// Only an applied serve that scored shows the effect and adds one patience per matched
		// seat.
		if (apply && points > 0) {
			Effects.applyAction(0, currentTable.getX(), currentTable.getY(), points);
			
			// When this Stats step advances, the next entry into state 3 freezes the customer.
			if (Stats.tryAdvance(570360176)) {
				freezeAtState = 3;
			}
			
			addPatience(matched);
		} 
		
		return (matched + blankSeats);
	}

	public final void checkTimeout() {
		int limit = -1;
		// Each state has its own limit column: state 4 uses 10, 5 uses 12, 8 uses 16 and 9 uses
		// 14. Other states have no limit and pay nothing.
		switch (state) {
		case 4:
			limit = Config.customerTable[levelByType[type]][10];
			break;

		case 5:
			limit = Config.customerTable[levelByType[type]][12];
			break;

		case 8:
			limit = Config.customerTable[levelByType[type]][16];
			break;

		case 9:
			limit = Config.customerTable[levelByType[type]][14];
			break;
		}

		// Patience is added once per state, and only while the state timer is still within the
		// configured limit. fastBonusPending keeps it from being added again. Once the limit has passed, the
		// bonus is dropped without being paid.
		if ((limit != -1) && (stateTimer <= limit) && fastBonusPending) {
			addPatience(Config.customerTable[levelByType[type]][0]);
			fastBonusPending = false;
		} else if ((limit != -1) && (stateTimer > limit)) {
			fastBonusPending = false;
		}
	}

	/**
	 * Only one point is taken per call, even if more than one delay has passed, because the timer
	 * restarts at 0.
	 */
	private void tickState(int time) {
		// Deducts one patience point each time the state timer reaches the delay.
		if (stateTimer >= time) {
			stateTimer = 0;
			fastBonusPending = false;
			consumePatience(1);
		}
	}

	public final void update(int delta) {
		// A frozen customer skips all timers, patience loss, seat movement and events.
		if(frozen)
			return;
		
		// Counts general time on the current state.
		stateTime += delta;
		idleTime += delta;
		stateTimer += delta;

		// States 0, 1, 12 and 17 ignore a dirty desk, and the check needs a linked desk.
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
			
		// The emote advances only until it finishes. State 16 also advances it below.
		if(emote != null && !emote.isFinished())
			emote.update(delta);

		// A small chance each update that a type 8 customer asks for help once while eating at a
		// clean desk.
		if(Clock.random(0, 100) == 0) {
			if (type == 8 && !hasSentHelp && state == 6 && !desk.isDirty()) {
				Game.playSound(184549641);
				changeState(11);
			}
		}
		
		// A type 6 customer may call the waiter while eating, until interrupted is set.
		if(Clock.random(0, 100) == 0) {
			if (type == 6 && state == 6 && state != 9 && !interrupted)
				changeState(10);
		}
		
		switch (state) {
		case 0:
			tickState(Config.customerTable[levelByType[type]][9]);
			
			// Every 2000 ms idle the queue animation follows patience. At 4 or 5 it shows index 2,
			// at 3 or below it alternates between 1 (with a looping emote) and 2, and above 5 it
			// returns to 0.
			if(patience <= 5 && patience >= 4 && idleTime >= 2000) {
				idleTime = 0;
				queueAnimation = queueAnimations[2];
				Game.endEmote(emote);
				queueSprite.setAnimation(queueAnimation, true);
			} else if(patience <= 3 && idleTime >= 2000) { 
				idleTime = 0;
				
				if(queueAnimation == queueAnimations[1]) {
					queueAnimation = queueAnimations[2];
					Game.endEmote(emote);
				} else {
					queueAnimation = queueAnimations[1];
					emote.play(1, true, 0);
				}
				
				queueSprite.setAnimation(queueAnimation, true);
			} else if(patience > 5 && idleTime >= 2000) {
				idleTime = 0;
				queueAnimation = queueAnimations[0];
				Game.endEmote(emote);
				queueSprite.setAnimation(queueAnimation, true);
			}
							
			queueSprite.update(delta);
			break;
		case 1:
			tickState(Config.customerTable[levelByType[type]][9]);
			
			Game.endEmote(emote);
			break;
		case 2:
			// States 2 and 3 each wait out a configured time (columns 5 and 6), or move on at once
			// when timeUp is set.
			if (stateTime > Config.customerTable[levelByType[type]][5] || timeUp) {
				Stats.tryAdvance(570360163);
				Stats.tryAdvance(570360179);
				
				changeState(3);
			}
			break;
			
		case 3:
			if (stateTime > Config.customerTable[levelByType[type]][6] || timeUp) {
				Stats.tryAdvance(570360164);
				changeState(4);
			}
			break;

		case 4:
			tickState(Config.customerTable[levelByType[type]][11]);
			break;

		case 5:
			tickState(Config.customerTable[levelByType[type]][13]);
			break;
			
		case 6:
			// The eat timer is frozen while this Stats entry is current.
			if(Stats.currentKey() == 570360183)
				return;
			
			eatTime += delta;
			
			if(dessertRound) {
				if (eatTime > Config.customerTable[levelByType[type]][8] || timeUp) {
					changeState(8);
				}
			} else {
				if (eatTime > Config.customerTable[levelByType[type]][7] || timeUp) {
					// A dessert round (state 9) is offered only once, because it sets dessertRound.
					// It also needs enough patience, no dessert offered yet, desserts available and a
					// free desk. Otherwise the customer goes on to leave (state 8).
					if(patience >= Config.customerTable[levelByType[type]][4] && !dessertOffered 
							&& Stats.currentKey() == 0 
							&& RestaurantLevel.dessertsAvailable 
							&& !RestaurantLevel.tables[deskIndex].isDirty()) {
						dessertRound = true;
						Game.playSound(184549641);
						changeState(9);
					} else {
						changeState(8);
						Stats.tryAdvance(570360170);
					}
				}
			}
			
			break;

		// A drink interruption lasts a bit over one second, then the saved state comes back.
		case 7: // Waits a second before restoring state.
			if (stateTime > 1000) {
				this.restoreState();
			}
			break;

		case 8:
			tickState(Config.customerTable[levelByType[type]][17]);
			break;

		case 9:
			tickState(Config.customerTable[levelByType[type]][15]);
			
			// The dessert prompt appears once the offer emote has finished.
			if (emote.isFinished()) {
				showDessert = true;
			}
			
			// The dessert offer expires after 10 seconds. The table state is cleared and the
			// customer goes on to state 8.
			if (stateTime > 10000) {
				showDessert = false;
				RestaurantLevel.clearTableState(getTableNumber());
				Stats.tryAdvance(570360170);
				changeState(8);
			}
			break;
			
		case 10:
			// Desk.callSprite is shared by all desks, and the saved state returns when it
			// finishes.
			Desk.callSprite.update(delta);
			if(Desk.callSprite.isFinished())
				this.restoreState();
			break;
			
		case 11: // Help
			tickState(4000);
			if (emote.isFinished()) {
				showHelp = true;
			}
			
			// After 8 seconds the help request is cleared from the cursor and the saved state
			// returns.
			if (stateTime > 8000) {
				Cursor.removeItem(getTableNumber(), 4);
				Cursor.resume();
				showHelp = false;
				restoreState();
			}
			break;
			
		case 12:
			if(emote.isFinished())
				showMop = true;
		
			tickState(4000);
			break;
			
		case 13:
			// Flash sequence: after 300 ms flashWhite is raised, and RestaurantLevel sets
			// flashDone. flashWhite is then lowered, and after 1000 ms the flags are cleared, the
			// cursor item removed, 3 patience added and the saved state restored.
			showHelp = false;
			if (!RestaurantLevel.flashWhite && !RestaurantLevel.flashDone 
					&& stateTime > 300) {
				RestaurantLevel.flashWhite = true;
			} else if(RestaurantLevel.flashDone && RestaurantLevel.flashWhite) {
				RestaurantLevel.flashWhite = false;
			} else if(RestaurantLevel.flashDone && stateTime > 1000) {
				RestaurantLevel.flashWhite = false;
				RestaurantLevel.flashDone = false;
				Cursor.removeItem(getTableNumber(), 4);
				Cursor.resume();
				
				addPatience(3);
					
				restoreState();
			}
			
			break;
			
		case 14:
			if (stateTime > 1200) {
				Game.endEmote(emote);
				final Desk table = RestaurantLevel.tables[deskIndex];
				// Score is column 2 per seat plus column 3 per patience point. For example, 10 × 2
				// seats + 5 × patience 6 gives 50.
				Effects.addScore((Config.customerTable[levelByType[type]][2] * seatCount) + (Config.customerTable[levelByType[type]][3] * patience), table.getX(), table.getY());
				
				if(Cursor.isCarrying(getTableNumber(), 4))
					Cursor.resume();
				
				changeState(17);
			}
			
			break;
			
		case 15:
			// After 500 ms the angry exit releases the desk and removes the customer before going
			// to state 17.
			if (stateTime > 500) {
				final Desk table = RestaurantLevel.tables[deskIndex];
				Effects.addPoints(8, table.getX(), table.getY());

				desk.release();
				RestaurantLevel.removeCustomer(this);
				
				Cursor.removeItem(getTableNumber(), 4);
				if(Cursor.isCarrying(getTableNumber(), 4))
					Cursor.resume();
				
				changeState(17);
			}
			
			break;

		case 16: // Leave
			emote.update(delta);

			// The leaving customer stays until its exit emote has played through, then is removed
			// and frees any desk.
			if (stateTime > emote.getDuration()) {
				Effects.addPoints(8, posX, posY - 20);

				RestaurantLevel.removeCustomer(this);
				if (desk != null)
					desk.release();
				changeState(17);
			}
			break;

		// Once state 17 is reached the emote is dropped, so drawing code must check emote for
		// null.
		case 17:
			emote = null;
			
			showMop = false;
			showDessert = false;
			showHelp = false;
			break;
		}

		// Force leave in case of no patience
		if (patience <= 0 && state != 15 && state != 14 && state != 16 && state != 17) {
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
			// The return skips seat movement and events for the frame of the forced exit.
			return;
		}

		for (int i = 0; i < seatCount; i++) {
			final Seat s = seats[i];

			if (s.mainLayer != null)
				s.mainLayer.update(delta);

			if (s.altLayer != null)
				s.altLayer.update(delta);

			s.moveTime += delta;
			
			// A timed seat animation returns the seat to its base state once its duration has
			// passed.
			if (s.animating) {
				s.animTime += delta;
				if (s.animTime > s.animDuration)
					s.reset();
			} else if (s.pendingState == 1) {
				s.changingRow = false;
				if (s.position != s.target) {
					// Positions of the same parity lie on the same side of the desk, so the move
					// is vertical. Otherwise the seat crosses to the other row horizontally.
					if (((s.position % 2) != 0 && (s.target % 2) != 0) || ((s.position % 2) == 0 && (s.target % 2) == 0)) {
						// Same row moving
						final int initY = s.computeOffsetY(s.position), finalY = s.computeOffsetY(s.target);
						// The move is linear over 250 ms. With initY 40, finalY 60 and moveTime
						// 125, offsetY comes out as 40 + 125*20/250 = 50.
						s.offsetY = initY + (s.moveTime * (finalY - initY) / 250);
						s.behindTable = false;
						s.changingRow = false;
					} else { // -- Moving between rows
						final int initX = s.computeOffsetX(s.position), finalX = s.computeOffsetX(s.target);
						// A seat crossing towards larger x is drawn behind the table, and one
						// crossing the other way in front.
						final int direction = (initX > finalX) ? -1 : 1;

						s.changingRow = true;
						if (direction == 1)
							s.behindTable = true;
						else
							s.behindTable = false;

						// Linear over 250 ms. For example, initX 10, finalX 50 and moveTime 125
						// give 10 + 125*40/250 = 30.
						s.offsetX = initX + (s.moveTime * (finalX - initX) / 250);
					}
				}

				// After 250 ms, or on arrival, the seat is snapped exactly to its target and its
				// move timer cleared.
				if ((s.position == s.target) || (s.moveTime >= 250)) {
					// Reached destination
					s.position = s.target;
					s.updateOffsets(s.target);

					s.moveTime = 0;
					s.behindTable = true;
				}

				s.setState(1, false, -1);
			}
			
			if(stateEvents[state] != null) {
				// An event that fires applies to every seat and resets idleTime, so the next group
				// needs its idle time again. For example, cellphone state 4 fires seat state 19
				// after 5000 ms, then state 20 once idle again reaches 4000. eventIndex wraps to 0
				// after the last group.
				for(int pos = eventIndex; pos < stateEvents[state].length; pos += 4) {
					if(stateTime >= stateEvents[state][pos + 1] && idleTime >= stateEvents[state][pos + 2]) {
						// Events wait while the seat being looped over is still in a timed
						// animation.
						if (seats[i].animating)
							continue;
						
						updateSeatStates(stateEvents[state][pos], true, stateEvents[state][pos + 3]);
							
						eventIndex += 4;
						if(eventIndex >= stateEvents[state].length)
							eventIndex = 0;

						idleTime = 0;
					}
				}
			}
		}
	}

	/**
	 * Matches by target, so a moving seat already counts at its destination.
	 */
	private int findSeatAt(int pos) {
		for (int i = 0; i < seatCount; i++)
			if (seats[i].target == pos)
				return i;
		return -1;
	}

	/** Render the customer and its seat colours. */
	public final void paint(Graphics g) {
		// While paused nothing is drawn, not even the patience bar.
		if(paused)
			return;
		
		if (state != 16) {
			queueSprite.draw(g, posX, posY);

			int y = 0;
			// seatRowY is static, so the first customer painted sets the square row for every
			// later customer. For posY 100 it is 100-27-14+1 = 60, and 0 means not yet computed.
			if (seatRowY == 0) {
				seatRowY = y = (posY - 27 - 14) + 1;
			} else {
				y = seatRowY;
			}

			// Squares are 5 px on a 7 px pitch, two per row. With four seats they fill (x,y),
			// (x+7,y), (x,y+7) and (x+7,y+7). The special kind-20 seat gets no square.
			int x = (posX - 7) + 1;
			for (int i = 0; i < seatCount; i++) {
				if (seats[i].kind == 20)
					continue;

				// A seat's color indexes colors, so it has to be in the range 0..4.
				g.setColor(colors[seats[i].color]);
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
		if (state == 16) { // Leave, replaces queueSprite as emote
			emote.draw(g, posX, posY);
		} else {
			// Above the queue sprite, the emote is shown only with the low-patience animation
			// index 1.
			if (queueAnimation == queueAnimations[1])
				emote.draw(g, posX, posY - 27 + 10);
		}

		paintPatience(g);
	}

	/** Render the patience bar. */
	private void paintPatience(Graphics g) {
		// The bar fills (w-1)·patience/10 pixels. For example, a 40 px plate at patience 6 fills
		// 39*6/10 = 23 px, in a darker 2 px band over a lighter 3 px band.
		int x = 0, y = 0, w = 0;
		
		// Queued customers get the bar under the number plate, and seated ones just under their
		// desk. State 16 gets none.
		if(state == 0) {
			x = posX - (RestaurantLevel.numberPlateWidth >> 1);
			y = posY + 2;
			w = RestaurantLevel.numberPlateWidth;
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

		int wPatience = ((w - 1) * patience) / 10;
		g.setColor(0xB57A00);
		g.fillRect(x + 1, y + 1, wPatience, 2);
		g.setColor(0xEDBD44);
		g.fillRect(x + 1, y + 1 + 2, wPatience, 3);
	}

	public final void paintSeats(Graphics g) {
		// Seats are only drawn once the customer left the waiting line.
		if(state != 0) {
			// Walks the table positions in order and draws whichever seat is headed to each, so
			// the draw order follows desk position.
			for (int i = 0; i < RestaurantLevel.tables[deskIndex].getSeatCount(); i++) {
				final int seatIndex = findSeatAt(i);
				if(seatIndex != -1) {
					final Seat s = seats[seatIndex];
					if (s.kind != 20 && s.visible) {
						int clipHeight = 0;
						// A seat moving behind the desk is clipped to the strip above it.
						if (s.isChanging() && s.behindTable) {
							// The current clip height is saved so the full-height clip can be
							// restored after this seat.
							clipHeight = g.getClipHeight();
							g.setClip(0, s.owner.desk.getTop() - 20, g.getClipWidth(), 20);
						}

						if (s.mainLayer != null)
							s.mainLayer.draw(g, s.offsetX, s.offsetY);

						if (s.altLayer != null)
							s.altLayer.draw(g, s.offsetX, s.offsetY);

						// The seat body itself is drawn here only in state 1, while it crosses
						// rows in front of the table.
						if (s.owner.state == 1 && !s.behindTable && s.changingRow)
							s.draw(g);

						if (s.isChanging() && s.behindTable)
							g.setClip(0, 0, g.getClipWidth(), clipHeight);
					}
				}
			}
		}
 
		// States 9, 11 and 12 draw the emote even after it has finished, so emote must not be null
		// in those states.
		if ((emote != null && !emote.isFinished() && state > 0) || state == 11 || state == 9 || state == 12) {
			emote.draw(g, RestaurantLevel.tables[deskIndex].getX(), RestaurantLevel.tables[deskIndex].getY());
		}
		
		if (showHelp)
			RestaurantLevel.helpPromptSprite.draw(g, RestaurantLevel.tables[deskIndex].getX(), RestaurantLevel.tables[deskIndex].getY() - 22);
		
		if(showDessert)
			RestaurantLevel.dessertPromptSprite.draw(g, RestaurantLevel.tables[deskIndex].getX(), RestaurantLevel.tables[deskIndex].getY() - 30);
		
		if(showMop)
			RestaurantLevel.cleanPromptSprite.draw(g, RestaurantLevel.tables[deskIndex].getX(), RestaurantLevel.tables[deskIndex].getY() - 25);

		paintPatience(g);
	}

	/** Paints the seat slots only. */
	public final void paintSeatSlots(Graphics g) {

		// Draws the seat slot of each table position that has a seat headed to it.
		for (int i = 0; i < RestaurantLevel.tables[deskIndex].getSeatCount(); i++) {
			final int seatIndex = findSeatAt(i);

			if(seatIndex != -1)
				seats[seatIndex].draw(g);
		}
	}

	// Decreases the patience of the customers at the neighbouring desks
	// and plays their reaction animation.
	static void alertNeighbours(Customer c, int seatState) {
		Customer neighbour;
		int i;

		// -1 means the desk has no neighbour on that side, and empty neighbour tables are skipped.
		if ((i = c.desk.getLeftNeighbour()) != -1) {
			if (RestaurantLevel.tables[i] != null && (neighbour = RestaurantLevel.tables[i].getCustomer()) != null) {
				// Neighbours that are leaving, finishing or noise-immune are skipped. Everyone
				// else loses 2 patience and plays reaction state 19.
				if(neighbour.state != 15 && neighbour.state != 14 && !neighbour.noiseImmune) {
					neighbour.consumePatience(2);
					neighbour.updateSeatStates(19, true, -1);
                }
			}
		}

		if ((i = c.desk.getRightNeighbour()) != -1) {
			if (RestaurantLevel.tables[i] != null && (neighbour = RestaurantLevel.tables[i].getCustomer()) != null) {
				if(neighbour.state != 15 && neighbour.state != 14 && !neighbour.noiseImmune) {
					neighbour.consumePatience(2);
					neighbour.updateSeatStates(19, true, -1);
				}
			}
		}
	}
}
