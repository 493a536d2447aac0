/*
 * Runs the play side of a restaurant game, with all state in static fields shared by its methods.
 * enterPhase loads a level in steps chosen by phase number and bumps tickCount, which the loading
 * screen reads as progress after runCommand(110) starts worker 4. stepState runs once per frame
 * for the screen in GameController.screenId and returns the next screen id or another code. Along
 * the way it plays queued sounds, offers upgrades, seats customers through screens 106 and 107,
 * and scores finished levels. runCommand builds the menu text for a screen id, and paint draws the
 * matching screen.
 */
import javax.microedition.lcdui.Graphics;

public final class Game {

  /**
   * The code handles modes 0 and 1: mode 0 ends a level when RestaurantLevel reports it complete,
   * and mode 1 ends it when stepsLeft runs out.
   */
  public static int gameMode;
  /**
   * Set to 5 - difficulty for each new level; mode 1 ends the level once it is 0 or below.
   */
  public static int stepsLeft;
  /**
   * Table index being seated on screen 107, or -1 when none; handleInput ignores this table's key
   * while it is set.
   */
  public static int selectedTable;

  /**
   * Milliseconds since the seating table's key was last pressed on screen 107; past 1000 the
   * seating is finished.
   */
  private static int seatingTimer;

  /**
   * Indexed by table number (getNumber), not key index; a blocked table's key sends the cursor to
   * the table instead of its food pickup. Screen 100 clears it.
   */
  public static boolean[] tableBlocked = new boolean[20];

  /**
   * World and stage are 1-based; the level index (worldIndex - 1) * 5 + (stageIndex - 1) gives 7
   * for world 2, stage 3.
   */
  public static int worldIndex;
  public static int stageIndex;
  public static int difficulty;

  /**
   * World and mode of the previous enterPhase start, used to skip unloading when neither changed.
   */
  private static int lastWorld;
  private static int lastMode;

  /**
   * Once true, phases 12..16 skip the customer region loads; nothing in this class sets it back to
   * false.
   */
  public static boolean customerRegionsLoaded;
  public static boolean choosingTable;
  /**
   * Set when a stage 5 goal is met, cleared at each new start; screens 103 and 104 pick their text
   * and next screen from them.
   */
  private static boolean worldCleared;
  private static boolean gameCleared;

  /**
   * Set on finishing stage 5 unless that stage already had a passing stored score; routes screen
   * 103 to 104.
   */
  private static boolean showClearedMessage;

  /**
   * Customer taken by assignCustomerToTable on screen 106 and finished on screen 107.
   */
  private static Customer seatingCustomer;

  /**
   * Added to the level region ids so each world loads its own block of 12 ids.
   */
  public static int regionOffset;

  /**
   * Lets seating finish on the timer while Stats.currentKey() is 570360178; reset on each
   * enterPhase call.
   */
  private static boolean forceFinish;
  /**
   * Loading progress counter; the accessors below are synchronized on the class, and
   * runCommand(110) sets it back to 0 before starting the worker.
   */
  private static volatile int tickCount;

  /**
   * When set, stepState pushes the current screen as the back keys do; runCommand clears it.
   */
  public static boolean menuPending;

  /**
   * Indexes into upgradeLevels, upgradeStates, upgradeNames and upgradeDescriptions; index 0 is
   * the upgrade that also needs a free table place.
   */
  public static int podiumUpgrade = 1;
  public static int speedUpgrade = 2;
  public static int drinksUpgrade = 3;

  public static int kitchenUpgrade = 4;

  private static int upgradeCount = 5;


  /**
   * Parallel to the upgrade indexes; stepState copies the entries of offered upgrades into
   * offeredNames and offeredDescriptions.
   */
  private static int[] upgradeNames = {570360132, 570360133, 570360134, 570360135, 570360136};
  private static int[] upgradeDescriptions = {570360269, 570360270, 570360271, 570360272, 570360273};

  private static int maxUpgradeLevel = 3;
  private static int maxOffered = 3;

  public static int[] upgradeLevels;
  /**
   * Per upgrade, 0 while it can still be offered this round and -1 otherwise; rebuilt by
   * markAvailableUpgrades.
   */
  private static int[] upgradeStates;

  /**
   * Reallocated at each offer with min(free upgrades, maxOffered) entries.
   */
  public static int[] offeredNames;
  public static int[] offeredDescriptions;

  /**
   * Indexes into cheats; handleInput reads cheats[0] and stepState reads cheats[instantEnd].
   */
  public static int instantWalking = 1;
  public static int endlessPatience = 2;
  public static int endlessSteps = 3;

  private static int instantEnd = 4;
  public static int cheatCount = 5;
  public static boolean wasPaused = false;

  /**
   * True while the screen is 101, 106, 107 or 108; only then does the cursor and level update run.
   */
  private static boolean onLevelScreen = true;
  public static boolean[] cheats = new boolean[cheatCount];
  public static boolean fullVersion;

  /**
   * Last sound actually played and when, used with soundCooldowns to decide whether a new one may
   * cut it off.
   */
  private static int lastSound = 0;
  private static long lastSoundTime = 0L;

  /**
   * 0 means no sound is queued; otherwise a sound id that stepState plays or drops on its next
   * call.
   */
  private static int pendingSound = 0;
  private static int[] soundPriorities = {1, 1, 1, 1, 2, 3, 4, 5, 6, 7};
  private static long[] soundCooldowns = {2521L, 31976L, 2678L, 1524L, 872L, 919L, 657L, 584L, 757L, 1116L};


  /**
   * Counts the upgrades still on offer and marks them.
   */
  public static int markAvailableUpgrades() {
    int count = 0;
    for (int idx = 0; idx < upgradeCount; idx++) {
      upgradeStates[idx] = -1;
      // An upgrade is offered below maxUpgradeLevel. Upgrade 0 (a new table) also needs an empty
      // table place. This needs upgradeLevels and upgradeStates allocated by enterPhase(0).
      if (upgradeLevels[idx] < maxUpgradeLevel && (idx != 0 || RestaurantLevel.hasFreeTable())) {
        upgradeStates[idx] = 0;
        count++;
      }
    }
    // stepState sizes its upgrade offer from this count, and a count of 0 means no offer is made.
    return count;
  }

  public static boolean isChoosingTable() {
    return choosingTable;
  }

  /**
   * Only upgradeNames[1..4] map to an upgrade index; upgradeNames[0] and any other code give -1.
   */
  public static int codeToIndex(int code) {
    switch (code) {
      case 570360133:
        return podiumUpgrade;
      case 570360134:
        return speedUpgrade;
      case 570360135:
        return drinksUpgrade;
      case 570360136:
        return kitchenUpgrade;
      default:
        return -1;
    }
  }

  /**
   * Both accessors lock the Game class, so reads and increments of tickCount do not interleave.
   */
  public static final synchronized int getTickCount() {
    return tickCount;
  }

  public static final synchronized void advanceTick() {
    tickCount++;
  }

  /**
   * Each branch returns, so one call runs one block: below 1 resets state, 1..5 load the level,
   * 6..11 load more regions and place the cursor, 12..16 load customer regions once, and 35
   * prepares Stats. Other phases do nothing but clear forceFinish.
   */
  public static void enterPhase(int phase) {
    forceFinish = false;
    if (phase < 1) {
      // The advanceTick calls between steps only move the loading progress on.
      advanceTick();
      GameController.resetMenuSound();
      // Difficulty 0 gives 5 steps and difficulty 2 gives 3.
      stepsLeft = 5 - difficulty;
      // Levels are rebuilt each start, so in mode 1 every upgrade starts at level 0.
      upgradeLevels = new int[upgradeCount];
      if (gameMode == 0) {
        for (int idx = 0; idx < upgradeLevels.length; idx++) {
          upgradeLevels[idx] = 2;
        }
        RestaurantLevel.levelThresholds = RestaurantLevel.waitTimes;
        // In this mode every upgrade starts at level 2, and the podium upgrade starts at
        // maxUpgradeLevel, so it is never offered.
        upgradeLevels[podiumUpgrade] = 3;
      } else if (gameMode == 1) {
        RestaurantLevel.levelThresholds = RestaurantLevel.patienceTimes;
      }
      // Must be allocated here before markAvailableUpgrades or stepState's offer loop reads it.
      upgradeStates = new int[upgradeCount];
      choosingTable = false;
      worldCleared = false;
      gameCleared = false;
      // No table is being seated at the start of a level.
      selectedTable = -1;
      // The level's regions and the HUD's regions are unloaded only when the world or mode changed
      // since the last start. lastWorld and lastMode are updated at the end for the next comparison.
      if (lastWorld != worldIndex) {
        RestaurantLevel.resetDisplay();
      }
      advanceTick();
      if (lastMode != gameMode) {
        Effects.unloadSprites();
      }
      advanceTick();
      GameApp.resetFrameTime();
      advanceTick();
      lastWorld = worldIndex;
      lastMode = gameMode;
      return;
    }
    if (phase < 6) {
      // Every phase from 1 to 5 runs this same block of loads.
      Initializer.loadRegion(1, 0);
      Initializer.loadRegion(107, 0);
      Initializer.loadRegion(106, 0);
      Initializer.loadRegion(109, 0);
      Initializer.loadRegion(110, 0);
      Initializer.loadRegion(111, 0);
      Initializer.loadRegion(112, 0);
      Initializer.loadRegion(113, 0);
      Initializer.loadRegion(1, 0);
      Initializer.loadRegion(114, 0);
      advanceTick();
      Initializer.loadRegion(115, 0);
      Initializer.loadRegion(101, 0);
      Initializer.loadRegion(101, 1);
      Initializer.loadRegion(101, 2);
      Initializer.loadRegion(101, 3);
      Initializer.loadRegion(101, 4);
      advanceTick();
      Initializer.loadRegion(1, 0);
      Initializer.loadRegion(106, 0);
      Initializer.loadRegion(108, 0);
      // Always (worldIndex - 1) * 12, so world 1 uses level regions 17..28, world 2 uses 29..40
      // and world 3 uses 41..52.
      regionOffset = worldIndex != 1 ? (worldIndex - 1) * 11 + worldIndex - 1 : 0;
      Initializer.loadRegion(22 + regionOffset, 0);
      Initializer.loadRegion(28 + regionOffset, 0);
      advanceTick();
      Initializer.loadRegion(27 + regionOffset, 0);
      Initializer.loadRegion(21 + regionOffset, 0);
      Initializer.loadRegion(23 + regionOffset, 0);
      Initializer.loadRegion(24 + regionOffset, 0);
      Initializer.loadRegion(26 + regionOffset, 0);
      Initializer.loadRegion(25 + regionOffset, 0);
      Initializer.loadRegion(17 + regionOffset, 0);
      Initializer.loadRegion(18 + regionOffset, 0);
      Initializer.loadRegion(19 + regionOffset, 0);
      advanceTick();
      // Region 20 + regionOffset is loaded with second arguments 0..5, one call each.
      Initializer.loadRegion(20 + regionOffset, 5);
      Initializer.loadRegion(20 + regionOffset, 4);
      Initializer.loadRegion(20 + regionOffset, 2);
      Initializer.loadRegion(20 + regionOffset, 0);
      Initializer.loadRegion(20 + regionOffset, 1);
      Initializer.loadRegion(20 + regionOffset, 3);
      advanceTick();
      // The level is loaded only after all of its world's regions.
      RestaurantLevel.loadLevel(worldIndex, stageIndex);
      return;
    }
    if (phase < 12) {
      Initializer.loadRegion(87, 0);
      Initializer.loadRegion(91, 0);
      Initializer.loadRegion(88, 0);
      Initializer.loadRegion(90, 0);
      advanceTick();
      Initializer.loadRegion(95, 0);
      Initializer.loadRegion(94, 0);
      Initializer.loadRegion(89, 0);
      advanceTick();
      Initializer.loadRegion(92, 0);
      Initializer.loadRegion(93, 0);
      advanceTick();
      Cursor.init();
      // Centers the counter sprite horizontally and adds 10; with a 240-wide screen and a 60-wide
      // counter, x is 120 - 30 + 10 = 100, and y is rowY + 15.
      Cursor.start((GameApp.screenWidth >> 1) - (getSpriteWidth(RestaurantLevel.counterSprite) >> 1) + 10, RestaurantLevel.rowY + 15);
      advanceTick();
      return;
    }
    // The 17 region load steps run only once. After that, phases 12..16 do nothing.
    if (phase < 17 && !customerRegionsLoaded) {
      // One tick per customer region step, so the loading progress keeps moving through these 17
      // loads.
      for (int idx = 0; idx < 17; idx++) {
        Customer.loadRegions(idx);
        advanceTick();
      }
      customerRegionsLoaded = true;
      advanceTick();
      return;
    }
    // Stats is switched off for every level and turned back on through Stats.init only for mode 0,
    // world 1, stage 1.
    if (phase == 35) {
      Stats.active = false;
      if (gameMode == 0 && worldIndex == 1 && stageIndex == 1) {
        Stats.init();
        if (Stats.tryAdvance(570360161)) {
          // A delta of 1000000 pushes the queue on by a large amount in one call.
          RestaurantLevel.updateQueue(1000000);
        }
      }
      GameApp.resetFrameTime();
    }
  }

  /**
   * Fills MenuScreen with the title, text and key labels for a screen id; screens 101, 106, 107
   * and 108 hide the menu instead.
   */
  public static void runCommand(int command) {
    menuPending = false;
    switch (command) {
      case 100:
        return;
      case 101:
      case 106:
      case 107:
      case 108:
        MenuScreen.active = false;
        Keys.setLabels(16);
        return;
      // Screen 102 follows a mode 0 level that missed its goal or any end of a mode 1 level, so in
      // mode 0 stageIndex still names the level that was played.
      case 102:
        MenuScreen.init(8);
        MenuScreen.setTitle(Resources.get(570360103), null);
        StringBuffer buffer;
        (buffer = new StringBuffer(200)).append(Resources.get(570360148));
        buffer.append(Effects.score);
        buffer.append("\n\n");
        if (gameMode == 0) {
          // Each level owns three consecutive resource keys from 570360194 + levelIndex * 3; this
          // screen uses the third.
          buffer.append(Resources.get(570360196 + ((worldIndex - 1) * 5 + (stageIndex - 1)) * 3));
        } else if (gameMode == 1) {
          buffer.append("\n\n");
          buffer.append(Resources.get(570360143));
        }
        MenuScreen.setMessage(buffer.toString());
        Keys.setLabels(1);
        return;
      // Screen 103 follows a passed level, after stepState has already moved stageIndex on, so
      // index - 1 is the level just finished: finishing world 1 stage 2 gives index 2 and level 1.
      case 103:
        MenuScreen.init(8);
        MenuScreen.setTitle(Resources.get(570360147), null);
        StringBuffer buffer1;
        (buffer1 = new StringBuffer(200)).append(Resources.get(570360148));
        buffer1.append(Effects.score);
        int index = (worldIndex - 1) * 5 + (stageIndex - 1);
        if (Effects.score >= Effects.getExpertGoal(index - 1)) {
          buffer1.append("\n");
          buffer1.append(Resources.get(570360145));
        }
        buffer1.append("\n\n");
        // The second key of the finished level's three.
        buffer1.append(Resources.get(570360195 + (index - 1) * 3));
        MenuScreen.setMessage(buffer1.toString());
        Keys.setLabels(1);
        return;
      case 104:
        MenuScreen.init(8);
        MenuScreen.setTitle(Resources.get(570360144), null);
        StringBuffer buffer2 = new StringBuffer(200);
        if (worldCleared) {
          buffer2.append(Resources.get(570360154));
          buffer2.append(Resources.get(570360155));
        } else if (gameCleared) {
          buffer2.append(Resources.get(570360156));
          buffer2.append(Resources.get(570360157));
          // After the game-cleared text, play restarts from world 1, stage 1.
          stageIndex = 1;
          worldIndex = 1;
        }
        MenuScreen.setMessage(buffer2.toString());
        Keys.setLabels(1);
        return;
      case 105:
        MenuScreen.init(8);
        MenuScreen.setTitle(Resources.get(570360144), null);
        StringBuffer buffer3;
        (buffer3 = new StringBuffer(200)).append(Resources.get(570360140));
        // Uses worldIndex after it was moved on, so entering world 2 shows 5 and world 3 shows 10.
        buffer3.append((worldIndex - 1) * 5);
        buffer3.append(Resources.get(570360141));
        MenuScreen.setMessage(buffer3.toString());
        Keys.setLabels(1);
        return;
      case 109:
        MenuScreen.init(8);
        if (gameMode == 0) {
          // Mode 0 shows the stage number in the title and the first of the level's three keys as
          // the text; other modes pick the title by world.
          MenuScreen.setTitle(new StringBuffer().append(Resources.get(570360149)).append(stageIndex).toString(), null);
          MenuScreen.setMessage(Resources.get(570360194 + ((worldIndex - 1) * 5 + (stageIndex - 1)) * 3));
        } else {
          MenuScreen.setTitle(Resources.get(570360189 + worldIndex - 1), null);
          MenuScreen.setMessage(Resources.get(570360142));
        }
        Keys.setLabels(5);
        break;
      case 110:
        MenuScreen.active = false;
        Keys.setLabels(0);
        // Progress restarts at 0 so the loading screen tracks this load from the beginning.
        tickCount = 0;
        LoadingScreen.setProgress(getTickCount());
        LoadingScreen.init();
        GameApp.startWorker(4);
        return;
    }
  }

  /**
   * Queues a sound for the next step; a request whose priority value is not
   * higher than the pending one replaces it.
   */
  public static void playSound(int sound) {
    // With nothing queued, any request is taken as is.
    if (pendingSound == 0) {
      pendingSound = sound;
      return;
    }
    // Sound ids are offset by 184549634 to index soundPriorities, so only ids 184549634..184549643
    // are valid. A lower priority value wins, and an equal value replaces the pending request.
    if (soundPriorities[sound - 184549634] <= soundPriorities[pendingSound - 184549634]) {
      pendingSound = sound;
    }
  }

  /**
   * Rates a stage from its unlock state and stored score against its goal and expert goal.
   */
  public static int stageRating(int world, int stage) {
    int index;
    // World here is 0-based and stage 1-based, so stageRating(1, 5) reads index 10; the caller
    // passes worldIndex - 1.
    int unlockFlag = Names.unlockState(index = world * 5 + stage);
    int score = Names.getScore(index);
    // Checks run in order: locked gives 3, then the expert goal gives 1, the goal gives 0, and
    // below the goal gives 2.
    if (unlockFlag == 0) {
      return 3;
    }
    if (score >= Effects.getExpertGoal(index)) {
      return 1;
    }
    if (score >= Effects.getGoal(index)) {
      return 0;
    }
    return 2;
  }

  /**
   * Returns 101 when a desk or table key sent the cursor somewhere, 106 when confirm starts table
   * choosing, and -1 otherwise; on screen 106 the desk and table keys are skipped so stepState can
   * use them to pick a table.
   */
  private static int handleInput(int command) {
    if (command != 106) {
      int fired = 0;
      if (Keys.isPressed(0x80000)) {
        Cursor.enqueue(RestaurantLevel.counterDesk);
        fired = 1;
      }
      if (Keys.isPressed(0x40000) && RestaurantLevel.drinksAvailable) {
        Cursor.enqueue(RestaurantLevel.drinksDesk);
        fired = 1;
      }
      if (Keys.isPressed(0x20000)) {
        Cursor.enqueue(RestaurantLevel.dishDesk);
        fired = 1;
      }
      if (Keys.isPressed(0x100000) && RestaurantLevel.podiumAvailable) {
        Cursor.enqueue(RestaurantLevel.podiumDesk);
        fired = 1;
      }
      if (Keys.isPressed(0x400)) {
        // With cheats[0] set, this key adds points instead of sending the cursor to the mop.
        if (cheats[0]) {
          Effects.addPoints(5, 50, 50);
        } else if (RestaurantLevel.mopAvailable) {
          Cursor.enqueue(RestaurantLevel.mopDesk);
          fired = 1;
        }
      }
      if (Keys.isPressed(512) && RestaurantLevel.babychairAvailable) {
        Cursor.enqueue(RestaurantLevel.babyChairDesk);
        fired = 1;
      }
      // Desk.keys, RestaurantLevel.tables and foodPickups share the same key index; the table's
      // own number indexes tableStates and tableBlocked.
      for (int keyIndex = 0; keyIndex < Desk.keys.length; keyIndex++) {
        // The selected table is skipped. A table key sends her to its food pickup when its state is
        // set, it is not blocked, and she has a free hand for items 8 and 6; else to the table.
        if (Keys.isPressed(Desk.keys[keyIndex]) && RestaurantLevel.tables[keyIndex] != null && selectedTable != keyIndex) {
          int tableNumber = RestaurantLevel.tables[keyIndex].getNumber();
          if (RestaurantLevel.tableStates[tableNumber] != -1 && !tableBlocked[tableNumber] && (!Cursor.isCarrying(8) || Cursor.hasFreeSlot()) && (!Cursor.isCarrying(6) || Cursor.hasFreeSlot())) {
            Cursor.enqueue(RestaurantLevel.foodPickups[keyIndex]);
            fired = 1;
          } else {
            Cursor.enqueue(RestaurantLevel.tables[keyIndex]);
            fired = 1;
          }
        }
      }
      if (fired != 0) {
        return 101;
      }
    }
    // selectedIndex != -1 means a queue entry is highlighted; the keys below step through the
    // queue and confirm opens table choosing.
    if (RestaurantLevel.selectedIndex != -1) {
      if (Keys.isPressed(32)) {
        RestaurantLevel.nextCustomerIndex();
      }
      if (Keys.isPressed(64)) {
        RestaurantLevel.previousCustomerIndex();
      }
      if (Keys.isPressed(16)) {
        if (Stats.currentKey() == 570360162 && command != 107 || Stats.currentKey() == 570360175) {
          Stats.retreat();
        }
        // Confirm while already choosing, or on screen 106, cancels choosing and returns to screen
        // 101.
        if (command == 106 || choosingTable) {
          choosingTable = false;
          return 101;
        }
        Customer customer;
        // The index is checked against the queue size, and a paused customer cannot be seated.
        if (RestaurantLevel.selectedIndex < RestaurantLevel.customerQueue.size() && (customer = (Customer) RestaurantLevel.customerQueue.elementAt(RestaurantLevel.selectedIndex)) != null && !customer.isPaused()) {
          choosingTable = true;
          RestaurantLevel.refreshTableSelection();
          RestaurantLevel.numberPlateSprite.setAnimation(10, true);
          Stats.tryAdvance(570360175);
          Stats.tryAdvance(570360162);
          return 106;
        }
      }
    }
    return -1;
  }

  /**
   * Called once per frame with the elapsed milliseconds; returns 0 to stay on the current screen,
   * otherwise a screen id or code for the caller. Later steps can overwrite an earlier result, and
   * some cases return at once, which skips the level update below.
   */
  public static int stepState(int delta) {
    int result = 0;
    int screen = GameController.screenId;
    // Both are 0 or 1 and are read from several keys each.
    int backHeld = !Keys.isPressed(8388608) && !Keys.isPressed(2097152) ? 0 : 1;
    int confirmHeld = !Keys.isPressed(16) && !Keys.isPressed(4194304) && !Keys.isPressed(32768) ? 0 : 1;
    if (pendingSound != 0) {
      // A pending sound plays if nothing has played yet, if its priority value is not above the
      // last one's, or if the last one's cooldown has run out. Example: after index 5 (priority 3,
      // cooldown 919 ms), a request for index 7 (priority 5) plays only once 919 ms have passed.
      // pendingSound is cleared either way, so a rejected request is dropped, not retried.
      if (lastSound == 0 || soundPriorities[pendingSound - 184549634] <= soundPriorities[lastSound - 184549634]
          || System.currentTimeMillis() - lastSoundTime > soundCooldowns[lastSound - 184549634]) {
        lastSound = pendingSound;
        Sound.stop();
        Sound.play(lastSound, false);
        lastSoundTime = System.currentTimeMillis();
      }
      pendingSound = 0;
    }
    // Back or a queued menu pushes the current screen, except on the result and loading screens.
    if ((backHeld != 0 || menuPending) && screen != 110 && screen != 103 && screen != 102 && screen != 104 && screen != 105) {
      sendPendingState(screen);
      result = 0x2a;
    }
    // Runs each frame on these screens while Effects.goalsReached is above 0, drawing a new random
    // offer each time.
    if ((screen == 101 || screen == 106 || screen == 107) && Effects.goalsReached > 0) {
      int freeCount = markAvailableUpgrades();
      GameController.upgradePending = false;
      int done;
      if (freeCount != 0) {
        int offerCount;
        // offerCount is min(freeCount, maxOffered), so the loop below always finds enough free upgrades and
        // ends. With 2 free upgrades, 2 are offered; with 5, only 3.
        offeredNames = new int[offerCount = freeCount < maxOffered ? freeCount : maxOffered];
        offeredDescriptions = new int[offerCount];
        int offered = 0;
        // draw random free upgrades until enough are offered or none is left
        while (true) {
          int anyFree = 0;
          int upgrade = Clock.random(0, upgradeStates.length);
          // A free upgrade 0 overrides the random draw, so it is always offered first when available.
          if (upgradeStates[0] == 0) {
            upgrade = 0;
          }
          for (int idx = 0; idx < upgradeStates.length; idx++) {
            if (upgradeStates[idx] != -1) {
              anyFree = 1;
            }
          }
          if (anyFree != 0) {
            // A drawn upgrade that is already taken or used is redrawn. Used upgrades are set to -1, so
            // no upgrade is offered twice.
            if (upgradeStates[upgrade] != 0) {
              continue;
            }
            offeredNames[offered] = upgradeNames[upgrade];
            offeredDescriptions[offered] = upgradeDescriptions[upgrade];
            upgradeStates[upgrade] = -1;
            if (++offered != offerCount) {
              continue;
            }
          }
          done = 1;
          break;
        }
      } else {
        done = 0;
      }
      // The offer result 0x28 overrides the 0x2a set by a back press in the same frame.
      if (done != 0) {
        sendPendingState(screen);
        result = 0x28;
      }
    }
    if (screen != 101 && screen != 106 && screen != 108 && screen != 107) {
      onLevelScreen = false;
    } else {
      onLevelScreen = true;
    }
    if (onLevelScreen) {
      Cursor.update(delta);
    }
    switch (screen) {
      case 100:
        // Screen 100 unblocks every table and goes to the loading screen 110.
        for (int idx = 0; idx < tableBlocked.length; idx++) {
          tableBlocked[idx] = false;
        }
        result = 110;
        break;
      case 101:
        int inputResult;
        if ((inputResult = handleInput(screen)) != -1) {
          result = inputResult;
        }
        break;
      case 102:
        if (confirmHeld != 0) {
          if (gameMode == 0) {
            // Mode 0 returns through the main and world menus, and mode 1 returns code 0x12.
            GameController.pushMainAndWorldMenus();
            result = 0x24;
          } else if (gameMode == 1) {
            result = 0x12;
          }
        }
        break;
      case 103:
        // Order matters: a plain pass loads the next level, then the cleared message (104), then
        // the bonus message at world 2 or 3 stage 1 (105), then the main menu or code 18 once the
        // game is cleared.
        if (confirmHeld != 0) {
          if (!worldCleared && !gameCleared) {
            int pending;
            if ((pending = GameController.checkDemoExpired()) != -1) {
              // A non -1 value from checkDemoExpired is returned at once, before the level update
              // below.
              return pending;
            }
            result = 110;
          } else if (showClearedMessage) {
            result = 104;
          } else if (GameApp.showBonusMessage && (worldIndex == 2 && stageIndex == 1 || worldIndex == 3 && stageIndex == 1)) {
            result = 105;
          } else if (!gameCleared) {
            GameController.pushMainMenu();
            result = 35;
          } else {
            result = 18;
          }
        }
        break;
      case 104:
        if (confirmHeld != 0) {
          if (GameApp.showBonusMessage && (worldIndex == 2 && stageIndex == 1 || worldIndex == 3 && stageIndex == 1)) {
            result = 105;
          } else if (!gameCleared) {
            GameController.pushMainMenu();
            result = 35;
          } else {
            result = 0x12;
          }
        }
        break;
      case 105:
        if (confirmHeld != 0) {
          GameController.pushMainMenu();
          result = 35;
        }
        break;
      case 106:
        // A desk key or cancel from handleInput leaves screen 106 at once and skips this frame's
        // level update.
        if ((inputResult = handleInput(screen)) != -1) {
          return inputResult;
        }
        if (choosingTable) {
          for (int idx = 0; idx < Desk.keys.length; idx++) {
            if (Keys.isPressed(Desk.keys[idx])) {
              if (Stats.currentKey() == 570360176) {
                choosingTable = false;
                return 101;
              }
              if (Stats.currentKey() == 570360175 && RestaurantLevel.tables[idx] != null && !RestaurantLevel.tables[idx].isFree()) {
                choosingTable = false;
                return 106;
              }
              // A null result means that table takes no one, and the loop goes on to other pressed
              // keys; the break below leaves only the key loop.
              if ((seatingCustomer = RestaurantLevel.assignCustomerToTable(idx)) != null) {
                seatingCustomer.pause();
                RestaurantLevel.nextCustomerIndex();
                selectedTable = idx;
                choosingTable = false;
                seatingTimer = 0;
                result = 107;
                Stats.tryAdvance(570360178);
                break;
              }
            }
          }
          break;
        }
        // Without choosing active, screen 106 falls back to 101.
        result = 101;
        break;
      case 107:
        if (selectedTable != -1) {
          // If the table lost its customer, seating stops and returns to 101 at once.
          if (RestaurantLevel.tables[selectedTable].getCustomer() == null) {
            seatingTimer = 0;
            return 101;
          }
          inputResult = handleInput(screen);
          // Seating ends after 1000 ms without a key press, unless Stats is at 570360178 and
          // forceFinish is clear; any handleInput result ends it too.
          if (seatingTimer > 1000 && Stats.currentKey() != 570360178 || seatingTimer > 1000 && forceFinish || inputResult != -1) {
            selectedTable = -1;
            seatingCustomer.snapSeats();
            int served = seatingCustomer.serve(false);
            // With forceColorsMatch set and a serve count that differs from the free seats, the
            // table is served and unlocked and the customer goes back to state 0 and resumes;
            // otherwise the customer leaves the queue and is seated in state 2.
            if (RestaurantLevel.forceColorsMatch && served != seatingCustomer.getFreeSeats()) {
              RestaurantLevel.serveTable(seatingCustomer.getDeskIndex());
              seatingCustomer.getDesk().unlock();
              seatingCustomer.reset();
              seatingCustomer.changeState(0);
              seatingCustomer.resume();
            } else {
              RestaurantLevel.removeCustomer(seatingCustomer);
              RestaurantLevel.tables[seatingCustomer.getDeskIndex()].finishSeating();
              seatingCustomer.serve(true);
              seatingCustomer.storeSeatResults();
              seatingCustomer.changeState(2);
            }
            seatingTimer = 0;
            if (inputResult != -1) {
              result = inputResult;
            } else {
              result = 101;
            }
            if (Stats.currentKey() == 570360178) {
              RestaurantLevel.updateTableCustomers();
              seatingCustomer.freezeAtMenu();
            }
            break;
          }
          // While changeState(1) succeeds the seating goes on: each press of the table's own key
          // resets the timer, so with 50 ms frames 21 frames without a press pass 1000.
          if (seatingCustomer.changeState(1)) {
            if (Keys.isPressed(Desk.keys[selectedTable])) {
              seatingTimer = 0;
              Customer customer = RestaurantLevel.tables[selectedTable].getCustomer();
              customer.advanceSeats();
              if (Stats.currentKey() == 570360178) {
                forceFinish = true;
              }
            }
            seatingTimer += delta;
            break;
          }
          result = 101;
          break;
        }
        result = 101;
        break;
      case 109:
        if (confirmHeld != 0) {
          result = 101;
        }
        break;
      case 110:
        // Progress follows tickCount; once loading completes the worker slot is cleared and the
        // next screen is 109.
        LoadingScreen.update(delta);
        LoadingScreen.setProgress(getTickCount());
        if (LoadingScreen.isComplete()) {
          result = 109;
          GameApp.workers[4] = null;
        }
        break;
    }
    // Level screens update the queue, check the level's end and advance the level after the
    // per-screen work.
    if (screen == 101 || screen == 106 || screen == 108 || screen == 107) {
      if (!Stats.active) {
        RestaurantLevel.updateQueue(delta);
      }
      // Key 512 with cheats[instantEnd] set ends the level at once, whatever the score or steps
      // left.
      int endHeld = Keys.isPressed(512) && cheats[instantEnd] ? 1 : 0;
      if (gameMode == 0) {
        int levelIndex = (worldIndex - 1) * 5 + (stageIndex - 1);
        if (RestaurantLevel.isLevelComplete() && !Stats.active || endHeld != 0) {
          // The goal is checked against the level just played, before stageIndex moves on.
          if (Effects.score >= Effects.getGoal(levelIndex)) {
            if (stageIndex == 5) {
              showClearedMessage = true;
              // The rating reads the score stored before this run's score is written below. The
              // message is withdrawn once stage 5 of this world already rates 0 or 1.
              if (stageRating(worldIndex - 1, 4) == 0 || stageRating(worldIndex - 1, 4) == 1) {
                showClearedMessage = false;
              }
              if (worldIndex != 5) {
                stageIndex = 1;
                worldIndex++;
                worldCleared = true;
              } else {
                gameCleared = true;
                stageIndex++;
              }
            } else {
              stageIndex++;
            }
            // Computed after the advance, so nextLevel - 1 is the finished level: finishing world
            // 1 stage 5 moves to world 2 stage 1, nextLevel 5, and stores at 4; clearing the game
            // gives world 5 stage 6, nextLevel 25, stored at 24.
            int nextLevel = (worldIndex - 1) * 5 + (stageIndex - 1);
            Names.storeScore(Effects.score, nextLevel - 1);
            // A remainingTime below 1 means no limit. Nothing is unlocked past the last stage.
            if (!gameCleared && (GameApp.remainingTime < 1 || (worldIndex - 1) * 5 + stageIndex <= GameApp.remainingTime)) {
              // The limit is compared with the 1-based number of the next level, so a
              // remainingTime of 10 unlocks up to index 9.
              Names.unlock(nextLevel);
            }
            GameApp.save();
            playSound(184549636);
            result = 103;
          } else {
            playSound(184549637);
            result = 102;
          }
        }
      } else if (gameMode == 1 && (stepsLeft <= 0 || endHeld != 0)) {
        // Mode 1 scores go to index 25 + (world - 1) * 3 + difficulty. Example: world 2 with
        // difficulty 1 gives 29.
        int scoreIndex = 25 + (worldIndex - 1) * 3 + difficulty;
        Names.storeScore(Effects.score, scoreIndex);
        GameApp.save();
        playSound(184549637);
        result = 102;
      }
      if (onLevelScreen) {
        RestaurantLevel.updateLevel(delta);
        Stats.accumulate(delta);
        RestaurantLevel.refreshTableSelection();
      }
    }
    // After 5000 ms of Stats time, each of these Stats keys is tried every frame; tryAdvance
    // reports whether it moved on.
    if (Stats.elapsed > 5000) {
      Stats.tryAdvance(Stats.textThreshold);
      if (Cursor.isEmptyHanded()) {
        Stats.tryAdvance(570360188);
      }
      if (Stats.tryAdvance(570360174)) {
        RestaurantLevel.updateQueue(1000000);
        RestaurantLevel.updateQueue(1000000);
      }
      if (Stats.tryAdvance(570360185)) {
        RestaurantLevel.updateTableCustomers();
      }
      Stats.tryAdvance(570360177);
    }
    return result;
  }

  /**
   * refresh fills the shared SpriteSet.values, where index 5 holds the height and index 4 the
   * width, so they are read straight after the call.
   */
  public static int getSpriteHeight(SpriteSet sprite) {
    sprite.refresh();
    return SpriteSet.values[5];
  }

  public static int getSpriteWidth(SpriteSet sprite) {
    sprite.refresh();
    return SpriteSet.values[4];
  }

  /**
   * Plays animation 1 once, then releases the sprite; a null emote is ignored.
   */
  public static void endEmote(SpriteSet emote) {
    if (emote != null) {
      emote.play(1, false, 0);
      emote.release();
    }
  }

  // pushes the given screen state while keeping the current screen id
  private static void sendPendingState(int state) {
    // pushState reads screenId, so it is swapped for the call and then restored so the caller's
    // screen stays current.
    int savedScreen = GameController.screenId;
    GameController.screenId = state;
    GameController.pushState();
    GameController.screenId = savedScreen;
  }

  /**
   * Clears to a dark background and sets white; screen 110 draws the loading screen, and other
   * screens draw the level and Stats unless a menu is active.
   */
  public static void paint(Graphics graphics) {
    Background.draw(graphics, 2236962);
    graphics.setColor(16777215);
    System.currentTimeMillis();
    switch (GameController.screenId) {
      case 110:
        LoadingScreen.paint(graphics);
        return;
      default:
        if (!MenuScreen.active) {
          RestaurantLevel.paint(graphics);
          Stats.render(graphics);
        }
        return;
    }
  }


}
