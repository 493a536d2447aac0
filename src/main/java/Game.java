import javax.microedition.lcdui.Graphics;

public final class Game {

  public static int gameMode;
  public static int stepsLeft;
  public static int selectedSlot;

  private static int holdTimer;

  public static boolean[] slotBlocked = new boolean[20];

  public static int worldIndex;
  public static int stageIndex;
  public static int startOffset;

  private static int lastWorld;
  private static int lastMode;

  public static boolean introShown;
  public static boolean pendingAction;
  private static boolean worldCleared;
  private static boolean gameCleared;

  private static boolean bonusFlag;

  private static Customer activeItem;

  public static int levelOffset;

  private static boolean forceFinish;
  private static volatile int tickCount;

  public static boolean menuPending;

  public static int firstChoice = 1;
  public static int secondChoice = 2;
  public static int thirdChoice = 3;

  public static int fourthChoice = 4;

  private static int slotCount = 5;


  private static int[] slotKeys = {570360132, 570360133, 570360134, 570360135, 570360136};
  private static int[] slotValues = {570360269, 570360270, 570360271, 570360272, 570360273};

  private static int maxPerSlot = 3;
  private static int maxPicks = 3;

  public static int[] slotLevels;
  private static int[] slotState;

  public static int[] pickedKeys;
  public static int[] pickedValues;

  public static int menuFirst = 1;
  public static int menuSecond = 2;
  public static int menuThird = 3;

  private static int flagIndex = 4;
  public static int flagCount = 5;
  public static boolean wasPaused = false;

  private static boolean useFullRedraw = true;
  public static boolean[] keyFlags = new boolean[flagCount];
  public static boolean fullVersion;

  private static int lastTopSlot = 0;
  private static long lastTimestamp = 0L;

  private static int pendingSlot = 0;
  private static int[] slotPriorities = {1, 1, 1, 1, 2, 3, 4, 5, 6, 7};
  private static long[] slotCooldowns = {2521L, 31976L, 2678L, 1524L, 872L, 919L, 657L, 584L, 757L, 1116L};


  /**
   * Counts available slots and marks which are free.
   */
  public static int markAvailableSlots() {
    int count = 0;
    for (int idx = 0; idx < slotCount; idx++) {
      slotState[idx] = -1;
      // A slot is free below maxPerSlot. Slot 0 also needs a free table. This needs slotLevels and
      // slotState allocated by enterPhase(0).
      if (slotLevels[idx] < maxPerSlot && (idx != 0 || RestaurantLevel.hasFreeTable())) {
        slotState[idx] = 0;
        count++;
      }
    }
    return count;
  }

  public static boolean hasPendingAction() {
    return pendingAction;
  }

  /**
   * Only slotKeys[1..4] map to a choice; slotKeys[0] and any other code give -1.
   */
  public static int codeToIndex(int code) {
    switch (code) {
      case 570360133:
        return firstChoice;
      case 570360134:
        return secondChoice;
      case 570360135:
        return thirdChoice;
      case 570360136:
        return fourthChoice;
      default:
        return -1;
    }
  }

  public static final synchronized int getTickCount() {
    return tickCount;
  }

  public static final synchronized void advanceTick() {
    tickCount++;
  }

  public static void enterPhase(int phase) {
    forceFinish = false;
    if (phase < 1) {
      // Each advanceTick moves the progress shown by LoadingScreen, which reads getTickCount on
      // screen 110. runCommand(110) resets the count to 0.
      advanceTick();
      GameController.resetMenuSound();
      stepsLeft = 5 - startOffset;
      slotLevels = new int[slotCount];
      if (gameMode == 0) {
        for (int idx = 0; idx < slotLevels.length; idx++) {
          slotLevels[idx] = 2;
        }
        RestaurantLevel.levelThresholds = RestaurantLevel.waitTimes;
        // In this mode every slot starts at level 2, and the firstChoice slot starts at
        // maxPerSlot, so it is never offered.
        slotLevels[firstChoice] = 3;
      } else if (gameMode == 1) {
        RestaurantLevel.levelThresholds = RestaurantLevel.patienceTimes;
      }
      slotState = new int[slotCount];
      pendingAction = false;
      worldCleared = false;
      gameCleared = false;
      selectedSlot = -1;
      // The display and effect flags are reset only when the world or mode changed since the last
      // start. lastWorld and lastMode are updated at the end for the next comparison.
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
      // World 1 uses offset 0, and each later world shifts by 12. Example: world 3 gives 24, so
      // regions 17..28 become 41..52.
      levelOffset = worldIndex != 1 ? (worldIndex - 1) * 11 + worldIndex - 1 : 0;
      Initializer.loadRegion(22 + levelOffset, 0);
      Initializer.loadRegion(28 + levelOffset, 0);
      advanceTick();
      Initializer.loadRegion(27 + levelOffset, 0);
      Initializer.loadRegion(21 + levelOffset, 0);
      Initializer.loadRegion(23 + levelOffset, 0);
      Initializer.loadRegion(24 + levelOffset, 0);
      Initializer.loadRegion(26 + levelOffset, 0);
      Initializer.loadRegion(25 + levelOffset, 0);
      Initializer.loadRegion(17 + levelOffset, 0);
      Initializer.loadRegion(18 + levelOffset, 0);
      Initializer.loadRegion(19 + levelOffset, 0);
      advanceTick();
      Initializer.loadRegion(20 + levelOffset, 5);
      Initializer.loadRegion(20 + levelOffset, 4);
      Initializer.loadRegion(20 + levelOffset, 2);
      Initializer.loadRegion(20 + levelOffset, 0);
      Initializer.loadRegion(20 + levelOffset, 1);
      Initializer.loadRegion(20 + levelOffset, 3);
      advanceTick();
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
      Cursor.start((GameApp.screenWidth >> 1) - (readSecondStat(RestaurantLevel.counterSprite) >> 1) + 10, RestaurantLevel.rowY + 15);
      advanceTick();
      return;
    }
    // The 17 difficulty steps run only once. After that, phases 12..16 do nothing.
    if (phase < 17 && !introShown) {
      for (int idx = 0; idx < 17; idx++) {
        Customer.loadRegions(idx);
        advanceTick();
      }
      introShown = true;
      advanceTick();
      return;
    }
    if (phase == 35) {
      Stats.active = false;
      // The tutorial is set up only in mode 0 at world 1 stage 1. Every other start leaves Stats
      // inactive.
      if (gameMode == 0 && worldIndex == 1 && stageIndex == 1) {
        Stats.init();
        if (Stats.tryAdvance(570360161)) {
          RestaurantLevel.updateQueue(1000000);
        }
      }
      GameApp.resetFrameTime();
    }
  }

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
      case 102:
        MenuScreen.init(8);
        MenuScreen.setTitle(Resources.get(570360103), null);
        StringBuffer buffer;
        (buffer = new StringBuffer(200)).append(Resources.get(570360148));
        buffer.append(Effects.score);
        buffer.append("\n\n");
        if (gameMode == 0) {
          // Each level owns three consecutive strings, keyed by level index (world - 1) * 5 +
          // (stage - 1).
          buffer.append(Resources.get(570360196 + ((worldIndex - 1) * 5 + (stageIndex - 1)) * 3));
        } else if (gameMode == 1) {
          buffer.append("\n\n");
          buffer.append(Resources.get(570360143));
        }
        MenuScreen.setMessage(buffer.toString());
        Keys.setLabels(1);
        return;
      case 103:
        MenuScreen.init(8);
        MenuScreen.setTitle(Resources.get(570360147), null);
        StringBuffer buffer1;
        (buffer1 = new StringBuffer(200)).append(Resources.get(570360148));
        buffer1.append(Effects.score);
        // stepState has already advanced the stage before this screen, so index - 1 is the level
        // just finished. Example: clearing world 1 stage 5 moves to world 2 stage 1, index = 5,
        // and index - 1 = 4.
        int index = (worldIndex - 1) * 5 + (stageIndex - 1);
        if (Effects.score >= Effects.getExpertGoal(index - 1)) {
          buffer1.append("\n");
          buffer1.append(Resources.get(570360145));
        }
        buffer1.append("\n\n");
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
          // The position is reset only after the message is built, so the text still reflects the
          // cleared game.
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
        buffer3.append((worldIndex - 1) * 5);
        buffer3.append(Resources.get(570360141));
        MenuScreen.setMessage(buffer3.toString());
        Keys.setLabels(1);
        return;
      case 109:
        MenuScreen.init(8);
        if (gameMode == 0) {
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
        // The progress count is zeroed before the loading screen starts.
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
  public static void recordSlot(int slot) {
    if (pendingSlot == 0) {
      pendingSlot = slot;
      return;
    }
    // Sound ids are offset by 184549634 to index slotPriorities, so only ids 184549634..184549643
    // are valid. A lower priority value wins, and an equal value replaces the pending request.
    if (slotPriorities[slot - 184549634] <= slotPriorities[pendingSlot - 184549634]) {
      pendingSlot = slot;
    }
  }

  /**
   * Rates a stage from its unlock state and stored count against the two thresholds.
   */
  public static int stageRating(int world, int stage) {
    // Returns 3 when locked, 1 at or above the second threshold, 0 at or above the first,
    // otherwise 2. The stage index is world * 5 + stage, with both counted from 0.
    int index;
    int unlockFlag = Names.unlockState(index = world * 5 + stage);
    int count = Names.getScore(index);
    if (unlockFlag == 0) {
      return 3;
    }
    if (count >= Effects.getExpertGoal(index)) {
      return 1;
    }
    if (count >= Effects.getGoal(index)) {
      return 0;
    }
    return 2;
  }

  private static int handleInput(int command) {
    // Screen 106 skips the hotkeys so that table keys can pick a seat instead.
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
        if (keyFlags[0]) {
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
      for (int keyIndex = 0; keyIndex < Desk.keys.length; keyIndex++) {
        // The selected table is skipped. A table offers its seats only when its state is set, it
        // is not blocked, and the cursor has room for keys 8 and 6.
        if (Keys.isPressed(Desk.keys[keyIndex]) && RestaurantLevel.tables[keyIndex] != null && selectedSlot != keyIndex) {
          int stateIndex = RestaurantLevel.tables[keyIndex].getNumber();
          if (RestaurantLevel.tableStates[stateIndex] != -1 && !slotBlocked[stateIndex] && (!Cursor.isCarrying(8) || Cursor.hasFreeSlot()) && (!Cursor.isCarrying(6) || Cursor.hasFreeSlot())) {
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
        // A second confirm, or any confirm on screen 106, cancels the selection and returns to
        // 101.
        if (command == 106 || pendingAction) {
          pendingAction = false;
          return 101;
        }
        Customer customer;
        if (RestaurantLevel.selectedIndex < RestaurantLevel.customerQueue.size() && (customer = (Customer) RestaurantLevel.customerQueue.elementAt(RestaurantLevel.selectedIndex)) != null && !customer.isPaused()) {
          pendingAction = true;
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

  public static int stepState(int delta) {
    int result = 0;
    int screen = GameController.screenId;
    int fireHeld = !Keys.isPressed(8388608) && !Keys.isPressed(2097152) ? 0 : 1;
    int confirmHeld = !Keys.isPressed(16) && !Keys.isPressed(4194304) && !Keys.isPressed(32768) ? 0 : 1;
    if (pendingSlot != 0) {
      // A pending sound plays if nothing has played yet, if its priority value is not above the
      // last one's, or if the last one's cooldown has run out. Example: after index 5 (priority 3,
      // cooldown 919 ms), a request for index 7 (priority 5) plays only once 919 ms have passed.
      // pendingSlot is cleared either way, so a rejected request is dropped, not retried.
      if (lastTopSlot == 0 || slotPriorities[pendingSlot - 184549634] <= slotPriorities[lastTopSlot - 184549634]
          || System.currentTimeMillis() - lastTimestamp > slotCooldowns[lastTopSlot - 184549634]) {
        lastTopSlot = pendingSlot;
        Sound.stop();
        Sound.play(lastTopSlot, false);
        lastTimestamp = System.currentTimeMillis();
      }
      pendingSlot = 0;
    }
    // Fire or a queued menu pushes the current screen, except on the result and loading screens.
    if ((fireHeld != 0 || menuPending) && screen != 110 && screen != 103 && screen != 102 && screen != 104 && screen != 105) {
      sendPendingState(screen);
      result = 0x2a;
    }
    if ((screen == 101 || screen == 106 || screen == 107) && Effects.goalsReached > 0) {
      int freeCount = markAvailableSlots();
      GameController.upgradePending = false;
      int done;
      if (freeCount != 0) {
        int picks;
        // picks is min(freeCount, maxPicks), so the loop below always finds enough free slots and
        // ends. With 2 free slots, 2 are picked; with 5, only 3.
        pickedKeys = new int[picks = freeCount < maxPicks ? freeCount : maxPicks];
        pickedValues = new int[picks];
        int picked = 0;
        // draw random free slots until enough are picked or none is left
        while (true) {
          int anyFree = 0;
          int slot = Clock.random(0, slotState.length);
          // A free slot 0 overrides the random draw, so it is always picked first when available.
          if (slotState[0] == 0) {
            slot = 0;
          }
          for (int idx = 0; idx < slotState.length; idx++) {
            if (slotState[idx] != -1) {
              anyFree = 1;
            }
          }
          if (anyFree != 0) {
            // A drawn slot that is already taken or used is redrawn. Used slots are set to -1, so
            // no slot is picked twice.
            if (slotState[slot] != 0) {
              continue;
            }
            pickedKeys[picked] = slotKeys[slot];
            pickedValues[picked] = slotValues[slot];
            slotState[slot] = -1;
            if (++picked != picks) {
              continue;
            }
          }
          done = 1;
          break;
        }
      } else {
        done = 0;
      }
      if (done != 0) {
        sendPendingState(screen);
        result = 0x28;
      }
    }
    if (screen != 101 && screen != 106 && screen != 108 && screen != 107) {
      useFullRedraw = false;
    } else {
      useFullRedraw = true;
    }
    // Cursor, level and tutorial updates run only on screens 101, 106, 107 and 108.
    if (useFullRedraw) {
      Cursor.update(delta);
    }
    switch (screen) {
      case 100:
        // Table blocks are cleared on every entry to screen 100.
        for (int idx = 0; idx < slotBlocked.length; idx++) {
          slotBlocked[idx] = false;
        }
        result = 110;
        break;
      case 101:
        int menuResult;
        if ((menuResult = handleInput(screen)) != -1) {
          result = menuResult;
        }
        break;
      case 102:
        if (confirmHeld != 0) {
          if (gameMode == 0) {
            GameController.pushMainAndWorldMenus();
            result = 0x24;
          } else if (gameMode == 1) {
            result = 0x12;
          }
        }
        break;
      case 103:
        if (confirmHeld != 0) {
          if (!worldCleared && !gameCleared) {
            int pending;
            // A non -1 value from the demo check returns at once, skipping queue and tutorial
            // updates for this step.
            if ((pending = GameController.checkDemoExpired()) != -1) {
              return pending;
            }
            result = 110;
          } else if (bonusFlag) {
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
        if ((menuResult = handleInput(screen)) != -1) {
          return menuResult;
        }
        if (pendingAction) {
          for (int idx = 0; idx < Desk.keys.length; idx++) {
            if (Keys.isPressed(Desk.keys[idx])) {
              if (Stats.currentKey() == 570360176) {
                pendingAction = false;
                return 101;
              }
              if (Stats.currentKey() == 570360175 && RestaurantLevel.tables[idx] != null && !RestaurantLevel.tables[idx].isFree()) {
                pendingAction = false;
                return 106;
              }
              // If assigning to a pressed table fails, the remaining table keys are still tried.
              if ((activeItem = RestaurantLevel.assignCustomerToTable(idx)) != null) {
                activeItem.pause();
                RestaurantLevel.nextCustomerIndex();
                selectedSlot = idx;
                pendingAction = false;
                holdTimer = 0;
                result = 107;
                Stats.tryAdvance(570360178);
                break;
              }
            }
          }
          break;
        }
        result = 101;
        break;
      case 107:
        if (selectedSlot != -1) {
          if (RestaurantLevel.tables[selectedSlot].getCustomer() == null) {
            holdTimer = 0;
            return 101;
          }
          menuResult = handleInput(screen);
          // Outside tutorial step 570360178 the turn ends after 1000 ms without a key press.
          // During that step it ends only after forceFinish is set, or at once on any input from
          // handleInput.
          if (holdTimer > 1000 && Stats.currentKey() != 570360178 || holdTimer > 1000 && forceFinish || menuResult != -1) {
            int flag = 0;
            selectedSlot = -1;
            activeItem.snapSeats();
            int served = activeItem.serve(false);
            // If colours must match and not every seat was served, the customer goes back to state
            // 0 at its table. Otherwise it leaves the queue, its table is freed, and its results
            // are stored.
            if (RestaurantLevel.forceColorsMatch && served != activeItem.getFreeSeats()) {
              RestaurantLevel.serveTable(activeItem.getDeskIndex());
              activeItem.getDesk().unlock();
              activeItem.reset();
              activeItem.changeState(0);
              activeItem.resume();
            } else {
              RestaurantLevel.removeCustomer(activeItem);
              RestaurantLevel.tables[activeItem.getDeskIndex()].finishSeating();
              activeItem.serve(true);
              activeItem.storeSeatResults();
              activeItem.changeState(2);
            }
            holdTimer = 0;
            if (menuResult != -1) {
              result = menuResult;
            } else {
              result = 101;
            }
            if (Stats.currentKey() == 570360178) {
              RestaurantLevel.updateTableCustomers();
              activeItem.freezeAtMenu();
            }
            break;
          }
          if (activeItem.changeState(1)) {
            // Each press of the selected table's key restarts the 1000 ms window.
            if (Keys.isPressed(Desk.keys[selectedSlot])) {
              holdTimer = 0;
              Customer customer = RestaurantLevel.tables[selectedSlot].getCustomer();
              Object placeholder = null;
              customer.advanceSeats();
              if (Stats.currentKey() == 570360178) {
                forceFinish = true;
              }
            }
            holdTimer += delta;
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
        LoadingScreen.update(delta);
        LoadingScreen.setProgress(getTickCount());
        if (LoadingScreen.isComplete()) {
          result = 109;
          GameApp.workers[4] = null;
        }
        break;
    }
    if (screen == 101 || screen == 106 || screen == 108 || screen == 107) {
      // The queue is frozen while a tutorial text is active.
      if (!Stats.active) {
        RestaurantLevel.updateQueue(delta);
      }
      // Key 512 with keyFlags[flagIndex] set ends the level at once, whatever the score or steps
      // left.
      int iconHeld = Keys.isPressed(512) && keyFlags[flagIndex] ? 1 : 0;
      if (gameMode == 0) {
        int levelIndex = (worldIndex - 1) * 5 + (stageIndex - 1);
        if (RestaurantLevel.isLevelComplete() && !Stats.active || iconHeld != 0) {
          if (Effects.score >= Effects.getGoal(levelIndex)) {
            if (stageIndex == 5) {
              bonusFlag = true;
              // The rating reads the count stored before this run's score is written below. The
              // bonus is withdrawn once stage 5 of this world already rates 0 or 1.
              if (stageRating(worldIndex - 1, 4) == 0 || stageRating(worldIndex - 1, 4) == 1) {
                bonusFlag = false;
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
            // The stage has already been advanced here, so nextLevel - 1 is the level just played.
            // Example: clearing world 1 stage 2 sets stage 3, nextLevel = 2, and the score is
            // stored at index 1.
            int nextLevel = (worldIndex - 1) * 5 + (stageIndex - 1);
            Names.storeScore(Effects.score, nextLevel - 1);
            // A remainingTime below 1 means no limit. Nothing is unlocked past the last stage.
            if (!gameCleared && (GameApp.remainingTime < 1 || (worldIndex - 1) * 5 + stageIndex <= GameApp.remainingTime)) {
              Names.unlock(nextLevel);
            }
            GameApp.save();
            recordSlot(184549636);
            result = 103;
          } else {
            recordSlot(184549637);
            result = 102;
          }
        }
      } else if (gameMode == 1 && (stepsLeft <= 0 || iconHeld != 0)) {
        // Mode 1 scores go to index 25 + (world - 1) * 3 + startOffset. Example: world 2 with
        // offset 1 gives 29.
        int slotIndex = 25 + (worldIndex - 1) * 3 + startOffset;
        Names.storeScore(Effects.score, slotIndex);
        GameApp.save();
        recordSlot(184549637);
        result = 102;
      }
      if (useFullRedraw) {
        RestaurantLevel.updateLevel(delta);
        Stats.accumulate(delta);
        RestaurantLevel.refreshTableSelection();
      }
    }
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

  public static int readFirstStat(SpriteSet set) {
    set.refresh();
    return SpriteSet.values[5];
  }

  public static int readSecondStat(SpriteSet set) {
    set.refresh();
    return SpriteSet.values[4];
  }

  public static void resetPanel(SpriteSet set) {
    if (set != null) {
      set.play(1, false, 0);
      set.release();
    }
  }

  // pushes the given screen state while keeping the current screen id
  private static void sendPendingState(int state) {
    // pushState reads screenId, so it is swapped in and then restored before returning.
    int savedScreen = GameController.screenId;
    GameController.screenId = state;
    GameController.pushState();
    GameController.screenId = savedScreen;
  }

  public static void paint(Graphics graphics) {
    Background.draw(graphics, 2236962);
    graphics.setColor(16777215);
    System.currentTimeMillis();
    switch (GameController.screenId) {
      case 110:
        LoadingScreen.paint(graphics);
        return;
      default:
        // The level is not drawn behind an active menu.
        if (!MenuScreen.active) {
          RestaurantLevel.paint(graphics);
          Stats.render(graphics);
        }
        return;
    }
  }


}
