/*
 * Runs one restaurant level, with all of its state held in static fields. loadLevel reads the
 * level's config file, builds the tables, the counter, the pickup and helper desks, and the
 * sprites, then clears the runtime state through resetState. It must run before the update and
 * paint methods, which read the arrays and desks it creates. Each frame, updateQueue adds
 * customers to customerQueue, taking them from the level's fixed sequence in mode 0 or choosing
 * them by weighted random in mode 1. updateLevel then advances the tables, the queued customers,
 * the podium meter, the table countdowns, the drink timer, the floor scrolling and the shake, and
 * paint draws everything from the same fields. The selection methods keep selectedIndex on a ready
 * customer within the first six queue slots, and handleEvent applies upgrades during play.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Every member is static, so only one level exists at a time, and loading a level overwrites all
 * state left by the previous one.
 */
public final class RestaurantLevel
{
    /**
     * Holds six slots. A slot is null when its layout row starts with -1. handleEvent can later
     * put a new table into the first null slot.
     */
    public static Desk[] tables;           // объекты столиков
    /**
     * Six desks are created even for absent tables, and all of them share one position near the
     * counter at rowY + 15.
     */
    public static Desk[] foodPickups;       // food pickups at the counter, one per table
    /**
     * Read only in mode 0. queueIndex walks it in order, and reaching its length ends the level's
     * queue.
     */
    private static int[] queueSequence; // типы покупателей в очереди
    /**
     * Entry i is the wait before entry i of queueSequence spawns. resetState loads entry 0 and
     * updateQueue loads each later one.
     */
    private static int[] queueDelays;   // задержки перед следующим покупателем
    /**
     * Row queueIndex - 1 describes the group that just spawned. In mode 0 its length is the group
     * size and the row itself is passed to the new customer.
     */
    private static int[][] groupStructure; // состав групп
    /**
     * After each spawn this points one past the entry that spawned, which is why updateQueue reads
     * groupStructure[queueIndex - 1].
     */
    private static int queueIndex;         // текущая позиция в очереди
    private static int shakeDelayIndex;         // случайная задержка тряски (индекс)
    private static int shakeTimer;         // случайная задержка тряски (таймер)
    /**
     * Only spawns in mode 1 increment it; resetState sets it back to zero.
     */
    private static int spawnCount;        // количество появившихся покупателей
    public static Desk counterDesk; 
    public static Desk dishDesk;     
    public static Desk drinksDesk;   
    /**
     * In mode 1 this desk is always created; in mode 0 it is created only when mopAvailable is
     * set.
     */
    public static Desk mopDesk;      
    public static Desk babyChairDesk;
    public static Desk podiumDesk;
    /**
     * Sits half the counter's height above rowY, minus 5 more pixels; drinks desks are drawn at
     * this y whichever constructor placed them.
     */
    private static int drinksIconY;
    private static int kitchenX;
    private static int kitchenY;
    private static int dishX;
    private static int dishY;
    private static int coinOffset;     //смещение изображения монеты
    private static int tipOffset;     //смещение изображения чаевых
    private static int bonusX;
    private static int bonusY;
    private static int centerX;
    /**
     * Set to the background height plus 10. The counter is drawn at this y, and the counter,
     * pickup and drinks desks are placed at rowY + 15.
     */
    public static int rowY; // позиция столов по y
    /**
     * Computed once from the screen height when the class loads. The mop, baby chair and podium
     * desks and their icons sit on this line.
     */
    private static int bottomRowY = GameApp.screenHeight - 40; //нижний ряд
    /**
     * Indexed by worldNumber - 1, so worlds 1 to 5. As a worked example, with elapsed 50 in world
     * 1 the product is -1000. Strip 0 then moves by -1000/256 = -3 units and strip 3 by -1000
     * units. paint shifts the offsets right by 10, so that is about one pixel per frame for the
     * nearest strip.
     */
    public static final int[] scrollSpeeds = { -20, -92, -15, -25, -25 }; //скорость прокрутки фона для каждого мира
    /**
     * One divisor per floor strip, with larger divisors scrolling slower. Integer division
     * truncates toward zero, so a small product can move a far strip by nothing at all in a frame.
     */
    public static final int[] scrollDivisors = { 256, 32, 4, 1 }; //параллакс заднего фона
    // случайные задержки между толчками
    private static int[] shakeDelays = { 30000, 60000, 90000, 120000, 150000 };
    /**
     * Row 0, indexed by the drinks upgrade level, is the time drinkTime must reach before
     * isDrinkReady returns true. At level 0 the limit is 0, so drinks are ready at once.
     */
    public static final int[][] levelLimits = 
    {
        {0, 10000, 5000, 5000},
        {0, 3, 3, 5}
    };
    //пороги
    public static int[][] levelThresholds;
    public static final int[][] patienceTimes = 
    {
        {0, 4000, 3000, 2000},
        {0, 20000, 20000, 20000},
        {0, 1, 2, 2}
    };
    public static final int[][] waitTimes = 
    {
        {0, 3500, 2500, 1500},
        {0, 7500, 7000, 6000},
        {0, 1, 2, 3}
    };
    //время отсчёта для стола
    private static int[] cookTimes = { 4000, 3500, 3000, 2000 };
    public static SpriteSet dessertPromptSprite = new SpriteSet();
    public static SpriteSet cleanPromptSprite = new SpriteSet();
    //фон
    private static SpriteSet backgroundSprite = new SpriteSet();
    private static SpriteSet coinSprite = new SpriteSet();
    private static SpriteSet tipSprite = new SpriteSet(); 
    public static SpriteSet helpPromptSprite = new SpriteSet();
    /**
     * The four elements stay null until loadLevel fills them with new SpriteSet objects, which
     * must happen before initSprites loads into them.
     */
    private static SpriteSet[] floorSprites = new SpriteSet[4]; //фоновая полоса 
    private static SpriteSet podiumIconSprite = new SpriteSet();
    //компонент таймера
    private static SpriteSet podiumMeterSprite = new SpriteSet(); 
    private static SpriteSet drinksIconSprite = new SpriteSet();
    private static SpriteSet mopIconSprite = new SpriteSet();
    public static SpriteSet counterSprite = new SpriteSet();
    private static SpriteSet dishIconSprite = new SpriteSet(); 
    private static SpriteSet kitchenIconSprite = new SpriteSet(); 
    private static SpriteSet babyChairIconSprite = new SpriteSet();
    private static SpriteSet tileSprite = new SpriteSet();
    public static SpriteSet numberPlateSprite = new SpriteSet();
    private static SpriteSet warningSprite = new SpriteSet();
    /**
     * Holds Actor objects, with new arrivals appended at the end. The selection, drawing and
     * removal code casts slots 0 to 5 to Customer, so those six must always hold full Customer
     * objects. Plain Actors appear only at index 7 or later, and removeCustomer promotes slot 5
     * when needed.
     */
    public static Vector customerQueue; //очередь посетителей
    private static int nextCustomerId; //следующий id посетителя
    /**
     * Has 20 entries, indexed by table number rather than by position in tables. -1 means no
     * countdown is running.
     */
    private static int[] tableCountdowns; //таймеры столов
    /**
     * -1 means no marker. paint draws a coin for 1 and a tip for 5, and updateLevel sets 1 when a
     * countdown expires at a seated table.
     */
    public static int[] tableStates; //состояние столов
    public static BitmapFont font; //шрифт
    /**
     * -1 means nothing is selected yet. The first spawn sets it to 0, and the selection methods
     * keep it inside the first six slots.
     */
    public static int selectedIndex; //выбранный индекс посетителя
    /**
     * Cleared and recomputed at the start of each updateLevel call, then read by the mop icon and
     * mop prompt logic.
     */
    private static boolean anyTableDirty;
    private static boolean anyGroupWithoutBabyChair;
    private static boolean paused; //пауза 
    private static boolean timerActive; //активен таймер
    public static boolean mopAvailable; //если тряпка доступна
    public static boolean babychairAvailable; //если высокие стулья доступны
    public static boolean podiumAvailable; //если подиум доступен
    public static boolean drinksAvailable; //если напитки доступны
    /**
     * True until the drinks icon has switched to its ready animation once. resetDrinkTimer sets it
     * back to true so the switch can happen again.
     */
    private static boolean drinkReadyPending;
    public static boolean dessertsAvailable; //существуют ли сладости
    public static boolean colorBonuses; //Включить бонусы?
    public static boolean forceColorsMatch; //принудительное совпадение цветов
    public static boolean flashWhite; //белый экран
    public static boolean flashDone; //белый экран уже нарисован
    /**
     * Recomputed in every updateLevel call. Any dirty table, busy table or seated customer clears
     * it.
     */
    private static boolean allTablesFree; //все столы свободны
    private static boolean startDirty; //стартовые грязные столы
    private static boolean anyTableActive; //TRUE для иконки предупреждения
    private static boolean queueFinished; //TRUE, когда очередь уровня закончилась
    public static int[] queueSlotX; //массив координат x
    public static int firstRowY; //координата Y первого ряда
    public static int lastRowY; //координата Y последнего ряда
    public static int numberPlateWidth; //ширина таблички с номером
    private static int levelInWorld; //номер уровня в мире
    private static int worldNumber; //номер мира в игре
    /**
     * Time left in ms until the next spawn. In mode 1 it is reloaded from queueTimerScaled >> 10
     * each time it expires.
     */
    private static long queueTimer; //внутренний таймер для движения очереди
    /**
     * Idle time that builds up while the meter is inactive and no completion animation is playing.
     * Reaching levelThresholds[1] activates the meter.
     */
    private static int timerAccumulator;
    /**
     * Grows only while the queue is paused and the meter is active, and is capped at
     * levelThresholds[0].
     */
    private static int timerValue;
    /**
     * Time left for the meter's completion animation. Values of 0 or below, including the -1
     * sentinel, mean none is playing.
     */
    private static int timerDelay;
    private static int drinkTime; //Всего прошло время
    /**
     * Counts down from 7 in updateLevel while shaking. paint turns it into an offset of 7 -
     * shakeFrame that swaps sign on each frame.
     */
    private static int shakeFrame; //кадр тряски
    private static boolean shaking; //идёт тряска
    /**
     * TRUE если включена тряска
     */
    private static boolean turbulence; 
    private static int[] floorScrollOffsets; //смещение для горизонтальных полос
    private static int floorTileWidth; //ширина полосы плитки
    /**
     * Fixed-point factors over 1024, indexed by difficulty. For example, 1003/1024 shortens the
     * spawn interval by about 2 percent on each call to scaleQueueTimer.
     */
    private static int[] speedFactors = { 1003, 972, 921 }; //множители скорости
    private static long queueTimerScaled; //интервал появления покупателей (<< 10)

    /**
     * Clears the runtime state for a new level. loadLevel calls it after parsing the config,
     * because in mode 0 it reads queueDelays[0], which needs that array to be set.
     */
    private static final void resetState() {
        paused = false;
        timerActive = false;
        flashWhite = false;
        flashDone = false;
        timerAccumulator = 0;
        timerValue = 0;
        timerDelay = -1;
        drinkTime = 0;
        selectedIndex = -1;
        spawnCount = 0;
        shakeTimer = 0;
        shakeFrame = 7;
        // Picks how long the first turbulence shake will wait.
        shakeDelayIndex = Clock.random(0, shakeDelays.length);
        queueIndex = 0;
        nextCustomerId = 0;
        if(Game.gameMode == 1)
        {
            // The base spawn interval comes from the endless-world table, row worldIndex - 1 and
            // column difficulty. It is stored shifted left by 10 so that scaleQueueTimer can apply
            // its 1024-based factors without losing precision. A queueTimer of 0 makes the first
            // customer spawn on the first update.
            queueTimerScaled = Layouts.endlessWorlds[Game.worldIndex - 1][0 + Game.difficulty] << 10;
            queueTimer = 0L;
        }
        else if(Game.gameMode == 0)	
            queueTimer = queueDelays[queueIndex];
        customerQueue = new Vector(); //пустая очередь
        tableCountdowns = new int[20]; //сброс таймеров столов
        tableStates = new int[20];
        // Cleared because loadLevel recreates these desks only when they are available; otherwise
        // a desk from the previous level would still be drawn.
        podiumDesk = null;
        drinksDesk = null;
        // -1 is the idle sentinel that startTableTimer, clearTable and paint all test for.
        for (int i = 0; i < tableCountdowns.length; i++)
        {
            tableCountdowns[i] = -1;
            tableStates[i] = -1;
        }	
    }

    /**
     * Инициализация спрайтов уровня
     */
    private static void initSprites() 
    {
        // Sprite ids added to Game.regionOffset come from the current world's set of regions; the
        // other ids are absolute and shared by all worlds.
        int idx = Game.regionOffset;
        tileSprite.load(idx + 27, 0);
        tileSprite.setAnimation(0, false);
        podiumIconSprite.load(idx + 28, 0);
        podiumIconSprite.setAnimation(0, false);
        drinksIconSprite.load(idx + 23, 0);
        drinksIconSprite.setAnimation(0, false);
        mopIconSprite.load(idx + 24, 0);
        mopIconSprite.setAnimation(0, false);
        counterSprite.load(idx + 26, 0);
        counterSprite.setAnimation(0, true);
        dishIconSprite.load(idx + 25, 0);
        dishIconSprite.setAnimation(0, false);
        backgroundSprite.load(idx + 21, 0);
        backgroundSprite.setAnimation(0, true);
        podiumMeterSprite.load(1, 0);
        podiumMeterSprite.setAnimation(6);
        numberPlateSprite.load(1, 0);
        numberPlateSprite.setAnimation(9, false);
        kitchenIconSprite.load(107, 0);
        kitchenIconSprite.setAnimation(0, false);
        babyChairIconSprite.load(106, 0);
        babyChairIconSprite.setAnimation(0, false);
        coinSprite.load(109, 0);
        coinSprite.setAnimation(0, false);
        tipSprite.load(110, 0);
        tipSprite.setAnimation(0, false);
        helpPromptSprite.load(111, 0);
        helpPromptSprite.setAnimation(0, false);
        dessertPromptSprite.load(113, 0);
        dessertPromptSprite.setAnimation(0, false);
        cleanPromptSprite.load(112, 0);
        cleanPromptSprite.setAnimation(0, false);
        warningSprite.load(115, 0);
        // Starts with a random animation, as updateLevel does whenever that animation finishes.
        warningSprite.setAnimation(Clock.random(0, 3), false);
        for (int i = 0; i < floorSprites.length; i++) 
        {
            // All four strips load the same region, and strip i plays animation i, which gives
            // each parallax layer its own image.
            floorSprites[i].load(idx + 22, 0);
            floorSprites[i].setAnimation(i, true);
        }
        Game.getSpriteWidth(kitchenIconSprite);
    }

    public static final void resetDisplay()
    {
        // Frees regions relative to Game.regionOffset, so it should be called while the offset
        // still matches the world that was loaded; otherwise another world's regions would be
        // freed.
        int idx = Game.regionOffset;
        Initializer.unloadRegion(idx + 27, 0);
        Initializer.unloadRegion(idx + 28, 0);
        Initializer.unloadRegion(idx + 23, 0);
        Initializer.unloadRegion(idx + 24, 0);
        Initializer.unloadRegion(idx + 26, 0);
        Initializer.unloadRegion(idx + 25, 0);
        Initializer.unloadRegion(idx + 21, 0);
        Initializer.unloadRegion(idx + 17, 0);
        Initializer.unloadRegion(idx + 18, 0);
        Initializer.unloadRegion(idx + 19, 0);
        Initializer.unloadRegion(idx + 20, 5);
        Initializer.unloadRegion(idx + 20, 4);
        Initializer.unloadRegion(idx + 20, 2);
        Initializer.unloadRegion(idx + 20, 0);
        Initializer.unloadRegion(idx + 20, 1);
        Initializer.unloadRegion(idx + 20, 3);
    }

    /**
     * Загрузка уровня
     */ 
    public static final void loadLevel(int world, int level) {
        Effects.init();
        // Gives Effects a running level number, assuming five levels per world. For example, world
        // 2 level 3 gives 5 + 2 = 7.
        Effects.reset((world - 1) * 5 + (level - 1));
        levelInWorld = level;
        worldNumber = world;
        // Creates fresh strip objects before initSprites loads into them, so the previous level's
        // animation state is not carried over.
        for (int i = 0; i < floorSprites.length; i++)
            floorSprites[i] = new SpriteSet();
        groupStructure = null;
        turbulence = false;
        // These defaults apply unless the config overrides them. Any key that fails to parse
        // leaves its default in place.
        mopAvailable = true;
        babychairAvailable = true;
        podiumAvailable = true;
        allTablesFree = true;
        drinksAvailable = true;
        dessertsAvailable = true;
        colorBonuses = true;
        startDirty = false;
        forceColorsMatch = false;
        drinkReadyPending = true;
        anyTableActive = false;
        queueFinished = false;
        // wczytywanie tabeli
        Hashtable hashtable = new Hashtable();
        LevelData.tableLayouts = new int[6][];
        // Sets a 500 default first, which is kept if the leavePenalty key is missing or cannot be
        // parsed.
        Effects.setPenalty(500);
        // The key/value file is named from the world and level numbers; for example, world 2 level
        // 3 reads "/loc2_3.txt".
        Config.load(hashtable, (new StringBuffer()).append("/loc")
            .append(worldNumber).append("_")
            .append(levelInWorld).append(".txt").toString());
        // This and the six table layouts are parsed outside the try below, so a missing
        // tablesperrow key throws a NumberFormatException out of loadLevel.
        LevelData.tablesPerRow = Integer.parseInt((String) hashtable.get("tablesperrow"));
        for (int k1 = 0; k1 < 6; k1++)
            LevelData.tableLayouts[k1] = LevelData.parseTable((String) hashtable.get(
                (new StringBuffer()).append("table")
                    .append(k1 + 1).toString()));
        // parsowanie queue attrbiutes
        try
        {
            // The keys are parsed in this order. The first one that is missing or not a number
            // throws, and the empty catch leaves that key and every later key unchanged. The queue
            // arrays are parsed last, so any earlier failure leaves them unassigned by this call.
            hashtable.get("separator");
            if (Integer.parseInt((String) hashtable.get("turbulence")) == 0)
                turbulence = false;
            else
                turbulence = true;
            if(Integer.parseInt((String)hashtable.get("dessertsAvailable")) == 0)
                dessertsAvailable = false;
            else
                dessertsAvailable = true;
            Effects.setPenalty(Integer.parseInt((String)
                hashtable.get("leavePenalty")));
            if(Integer.parseInt((String)hashtable.get("startDirty")) == 0)
                startDirty = false;
            else
                startDirty = true;
            if(Integer.parseInt((String)hashtable.get("colorBonuses")) == 0)
                colorBonuses = false;
            else
                colorBonuses = true;
            if(Integer.parseInt((String)hashtable.get("forceColorsMatch")) == 0)
                forceColorsMatch = false;
            else
                forceColorsMatch = true;
            if(Integer.parseInt((String)hashtable.get("mopAvailable")) == 0)
                mopAvailable = false;
            else
                mopAvailable = true;
            // Mop availability is forced on whenever turbulence is set, regardless of the
            // mopAvailable key.
            if(turbulence)
                mopAvailable = true;
            if(Integer.parseInt((String)hashtable.get("babychairAvailable")) == 0)
                babychairAvailable = false;
            else
                babychairAvailable = true;
            if(Integer.parseInt((String)hashtable.get("podiumAvailable")) == 0)
                podiumAvailable = false;
            else
                podiumAvailable = true;
            if(Integer.parseInt((String)hashtable.get("drinksAvailable")) == 0)
                drinksAvailable = false;
            else
                drinksAvailable = true;
            queueSequence = LevelData.parseInts((String)hashtable.get("queueSequence"));
            queueDelays = LevelData.parseInts((String)hashtable.get("queueDelays"));
            groupStructure = LevelData.parseIntMatrix((String)hashtable.get("groupStructure"));
        }
        catch(Exception exception) { }
        // Must follow the config parsing, because resetState reads queueDelays in mode 0.
        resetState();
        initSprites();
        centerX = GameApp.screenWidth >> 1;
        
        rowY = Game.getSpriteHeight(backgroundSprite) + 10;
        drinksIconY = rowY - (Game.getSpriteHeight(counterSprite) >> 1) - 5;
        
        // Subtraction binds tighter than the shift, so this is (screenWidth - counterWidth) / 2 +
        // 10. With a 240-pixel screen and a 100-pixel counter that gives 80, the counter's left
        // edge plus 10.
        kitchenX = (GameApp.screenWidth - Game.getSpriteWidth(counterSprite) >> 1) + 10;
        kitchenY = rowY - (Game.getSpriteHeight(counterSprite) >> 1);
        // Moves the kitchen icon up one more pixel.
        kitchenY--;
        dishX = GameApp.screenWidth - 23;
        dishY = Game.getSpriteHeight(backgroundSprite) + 12;
        coinOffset = Game.getSpriteWidth(coinSprite) >> 1;
        tipOffset = Game.getSpriteWidth(tipSprite) >> 1;
        // With a 240-pixel screen and a 100-pixel counter this is 120 - 50 + 25 = 95, where the
        // coin and tip markers begin.
        bonusX = (GameApp.screenWidth >> 1) - (Game.getSpriteWidth(counterSprite) >> 1) + 10 + 15;
        bonusY = kitchenY;
        tables = new Desk[6];
        foodPickups = new Desk[6];
        numberPlateWidth = Game.getSpriteWidth(numberPlateSprite);
        floorTileWidth = Game.getSpriteWidth(floorSprites[0]);
        // obiekty
        new Desk(0, 7, 0, 0);
        // tablice
        for (int l1 = 0; l1 < 6; l1++)
        {
            // The second argument is half the length of the layout array. A desk is built even for
            // an absent layout and then thrown away below.
            tables[l1] = new Desk(0, LevelData.tableLayouts[l1].length >> 1, l1 + 4);
            foodPickups[l1] = new Desk(2, l1 + 4, (GameApp.screenWidth >> 1) -
             (Game.getSpriteWidth(counterSprite) >> 1) + 10, rowY + 15);
            tables[l1].setLayout(LevelData.tableLayouts[l1]);
            // jesli pierwszy element jest -1, nie ma tablicy
            if(LevelData.tableLayouts[l1][0] == -1 )
                tables[l1] = null;
        }
         layoutTables();
        counterDesk = new Desk(1, 7, kitchenX, rowY + 15);
        dishDesk = new Desk(3, 9, GameApp.screenWidth - 23, Game.getSpriteHeight(backgroundSprite) + 12 + 10);
        // Worked example: a 240-pixel screen, 40-pixel tables and three per row give slotWidth 60,
        // border (240 - 180) / 4 = 15 and space (240 - 15) / 3 = 75. The two slots are then at 75
        // + 7 = 82 and 150 + 7 = 157. With one table per row the array is empty.
        queueSlotX = new int[LevelData.tablesPerRow - 1];
        int slotWidth = Desk.getTableWidth() + 20;
        int border = (GameApp.screenWidth - LevelData.tablesPerRow * slotWidth) / (LevelData.tablesPerRow + 1);
        int space = (GameApp.screenWidth - border) / LevelData.tablesPerRow;
        for (int i2 = 1; i2 <= LevelData.tablesPerRow - 1; i2++)
            queueSlotX[i2 - 1] = space * i2 + (border / 2);
        // dodanie elementow
        floorScrollOffsets = new int[4];
        for (int j2 = 0; j2 < 4; j2++)
            floorScrollOffsets[j2] = 0;
        // Only mode 0 gets a drinks or podium desk at load time. Otherwise they are created only
        // by handleEvent.
        if (drinksAvailable && Game.gameMode == 0)
            drinksDesk = new Desk(4, 10, (GameApp.screenWidth + Game.getSpriteWidth(counterSprite) >> 1) - 15,
             rowY + 15);
        if (podiumAvailable && Game.gameMode == 0)
        {
            podiumDesk = new Desk(7, 12, 170, bottomRowY);
        }
        // Mode 1 always gets the mop and baby chair desks. In mode 0 each one depends on its
        // config flag.
        if(Game.gameMode == 1)
        {
            mopDesk = new Desk(5, 11, 215, bottomRowY);
            babyChairDesk = new Desk(6, 12, 200, bottomRowY);
        }
        else if(Game.gameMode == 0)
        {
            if(mopAvailable && Game.gameMode == 0)
                mopDesk = new Desk(5, 11, 215, bottomRowY);
            if(babychairAvailable && Game.gameMode == 0)
                babyChairDesk = new Desk(6, 12, 200, bottomRowY);
        }
        // Runs after the tables exist, because it marks each present table dirty.
        applyStartDirty();
        System.gc();
    }

    /**
     * Places tables in rows of tablesPerRow, starting at y 115. With a 240-pixel screen, a
     * 60-pixel slot and three per row, the margin is 15. The centres are then 45, 120 and 195,
     * since each next centre is the previous centre plus half a slot, the margin and another half
     * slot. A null slot still moves the cursor, so absent tables leave gaps.
     */
    private static void layoutTables()
    {
        int cursorX = 0, rowTop = 115, rowHeight = 0, slotWidth = Desk.getTableWidth() + 20;
        firstRowY = 0;
        int pos = 0;
        for (int i = 0; i < 6; i++)
        {
            // новый ряд столов
            if (i % LevelData.tablesPerRow == 0 && i != 0) 
            {
                // rowHeight is never reset, so each new row sits below the tallest table seen so
                // far, plus 2 pixels.
                rowTop += rowHeight + 2;
                // Set only at the first row break, to the new row top minus half the row height.
                // With a single row it stays 0.
                if (firstRowY == 0)
                    firstRowY = rowTop - (rowHeight >> 1);
                cursorX = 0;
            }
            pos = (cursorX + ((GameApp.screenWidth -
                         (LevelData.tablesPerRow * slotWidth)) / (LevelData.tablesPerRow + 1) + (slotWidth >> 1)));
            if(tables[i] != null)
            {
                if (rowHeight < tables[i].getHeight())
                    rowHeight = tables[i].getHeight();
                tables[i].setPosition(pos, rowTop);
            } 
            // Updated even for null slots, so it ends as the top of the last row reached.
            lastRowY = rowTop;
            cursorX = pos + (slotWidth >> 1);
        }
    }

    /**
     * Запуск таймера стола
     */
    public static final void startTableTimer(int table)
    {
        // Starts a countdown only when none is running, so repeated calls do not restart it. At
        // kitchen level 1 the countdown is 3500 ms.
        if (tableCountdowns[table] == -1)
            tableCountdowns[table] = cookTimes[Game.upgradeLevels[Game.kitchenUpgrade]];
    }

    /**
     * Сброс таймера или состояния стола
     */
    public static final void clearTable(int table)
    {
        // Table 0 is never touched. For other tables, the else belongs to the inner if, so a
        // running countdown is cleared first and a marker in tableStates is cleared only when no
        // countdown is running.
        if (0 != table)
            if(tableCountdowns[table] != -1)
                tableCountdowns[table] = -1;
            else if(tableStates[table] != -1)
                tableStates[table] = -1;
        // Runs for every table, including 0, whether or not either array changed.
        Cursor.dropTableItems(table);
    }

    public static final boolean hasDirtyTable() 
    {
        return anyTableDirty; 
    }

    public static final boolean hasGroupWithoutBabyChair() 
    {
        return anyGroupWithoutBabyChair;
    }

    /**
     * Очередь закончилась?
     */
    public static final boolean isQueueFinished() 
    {
        return queueFinished; //закончилась ли очередь
    }

    /**
     * Calls clearState on every seated customer and skips absent tables and empty ones.
     */
    public static final void updateTableCustomers() {
       
        for (int i = 0; i < tables.length; i++) 
        {
            if (tables[i] == null) 
                continue;
            Customer customer = tables[i].getCustomer();
            if (customer == null)
                continue;
            customer.clearState();
        }
    }

    /**
     * Subtracts elapsed time from queueTimer and, when it runs out, picks one customer type;
     * customerType stays -1 when nothing should spawn. The second half builds the group and
     * appends it to the queue.
     */
    public static final void updateQueue(int elapsed)
    {
        queueTimer -= elapsed;
        int customerType = -1;
        boolean type7Skipped = false;
        if(Game.gameMode == 1)	
        { 
            //если таймер истёк
            if (queueTimer <= 0L) 
            { 
                 // The timer is reloaded before the 12-customer cap is checked, so a full queue
                 // delays the next attempt by a whole interval.
                 queueTimer = queueTimerScaled >> 10; 

                 //очередь заполнена - новый покупатель не появляется
                 if (customerQueue.size() >= 12)
                     return;

                 int sum = 0;  
                 // First pass: add up the weights of customer types 0..8, taken from columns 8..16
                 // of the stage's row. On stages 2 and 4, type 7 is left out of the sum once two
                 // of them are present in the queue or at tables, and type7Skipped records this for
                 // the second pass.
                 for(int i = 0; i < 9; i++)
                 {
                     //на этапах 2 и 4 не больше двух покупателей типа 7 одновременно
                    if(((Game.worldIndex == 2) || (Game.worldIndex == 4)) && (i == 7))  
                    {
                        int type7Count = 0;
                        for(int comt = 0; comt < customerQueue.size(); comt++) 
                            if(((Actor)customerQueue.elementAt(comt)).type == 7)   
                                type7Count++;

                        for(int comt = 0; comt < tables.length; comt++)
                            if(tables[comt] != null)
                                if(tables[comt].getCustomer() != null) 
                                    if(tables[comt].getCustomer().type == 7)
                                        type7Count++;
                        if(type7Count == 2)
                        {  
                            type7Skipped = true;
                            continue;
                        }
                    }
                    sum += Layouts.endlessWorlds[Game.worldIndex - 1][i +8];
                 }
                 // If every weight is 0, sum is 0 and the result depends on Clock.random with an
                 // empty span.
                 int rand = Clock.random(0, sum);
                 // The second pass skips type 7 exactly when the first pass did, so rand stays
                 // aligned with the weights that were summed. For example, with weights 2, 0 and 3
                 // for types 0 to 2 and rand 3, the running value goes 1, 1, then -2, and type 2
                 // is chosen. If no type takes rand below zero, customerType stays -1 and nothing
                 // spawns.
                 for(int i = 0; i < 9; i++)
                 {
                    //тип 7 пропускается, если уже исключён выше
                    if(((Game.worldIndex == 2) || (Game.worldIndex == 4)) && (i == 7)) 
                    {
                        if(type7Skipped == true)
                        {
                            type7Skipped = false;
                            continue;
                        }

                    }
                    rand -= Layouts.endlessWorlds[Game.worldIndex - 1][i + 8];
                    if(rand < 0)
                    {
                        customerType = i;       
                        break;
                    }

                 }

             }
        }
        else if(Game.gameMode == 0)
            //если таймер истёк
            if (queueTimer <= 0L)
            {
                //если очередь уровня исчерпана
                if(queueIndex == queueSequence.length) 
                    return;
                customerType = queueSequence[queueIndex];
                queueIndex++; 
                //это последняя запись
                if(queueIndex == queueSequence.length)
                    queueFinished = true; 
                else
                    //расчет таймера для следующей части
                    queueTimer = queueDelays[queueIndex];  
            }
        if(customerType != -1)
        {
            // The random size is only a default. Mode 0 replaces it with the length of the group's
            // row, and types 7 and 8 (size 2) and type 6 (size 4) override both modes.
            int groupSize = Clock.random(1, 5);
            if(Game.gameMode == 0)
                groupSize = groupStructure[queueIndex - 1].length;
            if((customerType == 7)||(customerType == 8))
                groupSize = 2;
            else
                 if(customerType == 6)
                     groupSize = 4;
            Actor newcomer = null;
            boolean lightCustomer = false;
            // A plain Actor is used once more than six customers are waiting, so it always lands
            // at index 7 or later. Slot 5 is promoted to a Customer when removeCustomer shifts it
            // forward.
            if(Game.gameMode == 0)
                {
                    //если в очереди больше 6 - добавляется простой покупатель
                    if(customerQueue.size() > 6)	
                        lightCustomer = true;
                    if(!lightCustomer)
                        newcomer = new Customer(customerType, groupSize, groupStructure[queueIndex - 1], nextCustomerId);
                    else
                        newcomer = new Actor(customerType, groupSize, groupStructure[queueIndex - 1], nextCustomerId);
                }
            else
                if(Game.gameMode == 1)   
                { 
                    //если в очереди больше 6 - добавляется простой покупатель
                    if(customerQueue.size() > 6)	 
                        lightCustomer = true;
                    if(!lightCustomer)
                        newcomer = new Customer(customerType, groupSize, null, nextCustomerId);
                    else
                        newcomer = new Actor(customerType, groupSize, null, nextCustomerId);
                    spawnCount++;
                }
            // Each newcomer stands 24 pixels to the right of the last one, and the first stands at
            // x 15. For example, three arrivals with no removals stand at 15, 39 and 63.
            if (customerQueue.size() != 0)//встать за последним в очереди
                newcomer.setPosition(((Actor) customerQueue.elementAt
                    (customerQueue.size() - 1)).getX() + 16 + 8, GameApp.screenHeight - 31);
            else
                newcomer.setPosition(15, GameApp.screenHeight - 31);
            customerQueue.addElement(newcomer);
            nextCustomerId++;
            // The first arrival becomes the selection; later arrivals leave the selection
            // unchanged.
            if (selectedIndex == -1)
                selectedIndex = 0;
        }
    }

    public static final void clearTableState(int table) 
    {
        // Unlike clearTable, this clears the marker whether or not a countdown is running and
        // works for table 0 too.
        tableStates[table] = -1;
    }

    /**
     * Удалить клиента из очереди
     */
    public static final void removeCustomer(Customer customer) {
        
        // The customer is looked up by identity. If it is not in the queue, nothing happens.
        int index = customerQueue.indexOf(customer);
        int selectedId;
        Customer fullCustomer;
        if (index != -1) {
            //запомнить id выбранного покупателя
            selectedId 
            = ((Customer)customerQueue.
                  elementAt(selectedIndex)).getCapacity();
            if (customerQueue.removeElement(customer)) {
                //шестой в очереди должен быть полноценным покупателем
                if (customerQueue.size() >= 6)
                    if(!(customerQueue.elementAt(5) instanceof Customer))
                    { // заменить простой покупатель на нормальный
                        fullCustomer =
                         new Customer((Actor) customerQueue.elementAt(5));
                        customerQueue.setElementAt(fullCustomer, 5);
                    }
                // When the removed customer was the selected one, selectedIndex is left as it was,
                // so it now points at whoever moved into that slot.
                if (selectedIndex != index)
                {
                    for (int i = 0; i < customerQueue.size(); i++)
                        if (((Actor) customerQueue.elementAt(i)).getId() == selectedId)
                        {
                            selectedIndex = i;
                            break;
                        }
                }

                // обновление позиции для остальных
                for (int i = index; i < customerQueue.size(); i++)
                {
                    Actor queued = (Actor)customerQueue.elementAt(i);
                    queued.setPosition(queued.getX() -
                     16 - 8, GameApp.screenHeight - 31);
                }
            }
        }
    }

    /**
     * Casts to Customer, so idx must be one of the first six slots. Customers who are leaving or
     * paused cannot be selected.
     */
    private static boolean isCustomerReady(int idx)
    {
        Customer customer =
            (Customer) customerQueue.elementAt(idx);
        if (customer.leaving == true)
            return false;
        if(customer.isPaused())
            return false;
        return true;
    }

    /**
     * Выбор следующего покупателя
     */
    public static final int nextCustomerIndex()
    {
        // Moves the selection forward past customers that are assigned or busy, within the first 6
        // slots. Past the end it wraps through selectFirstReady, which may clear
        // Game.choosingTable and set the index to 0.
        do
        {
            selectedIndex++;
            int selectableCount;
            // Only the first six slots can be selected. For example, with eight waiting, selection
            // at 4 and slot 5 leaving, the index reaches 6 and wraps through selectFirstReady. The
            // loop always ends because each pass moves the index one step toward that cap.
            if((selectableCount = customerQueue.size()) > 6)
                selectableCount = 6;
            if(selectedIndex >= selectableCount)
            {
                //найти в очереди первого готового покупателя
                selectFirstReady();
            }
            else if(!isCustomerReady(selectedIndex))
                continue;        
            break;

        } while(true);

        return selectedIndex;
    }

    /**
     * Выбор предыдущего покупателя
     */
    public static final int previousCustomerIndex() {
        // Mirrors nextCustomerIndex going backwards. Below 0 it wraps to the last ready customer
        // among the first six.
        do
        {
            selectedIndex--;
            if(selectedIndex < 0)
            {
                Customer customerPrev = null;
                int selectableCount = customerQueue.size();
                // Both branches give min(size, 6), so the scan starts at the last selectable slot.
                if(selectableCount < 6)
                    selectableCount = customerQueue.size();
                else
                    selectableCount = 6;
                boolean found = false;
                for (int slot = selectableCount - 1; slot >= 0; slot--) 
                {
                    customerPrev = (Customer)customerQueue.elementAt(slot);
                    // есть ли посетитель?
                    if (customerPrev == null) continue; 
                    if (customerPrev.leaving == true) continue; 
                    if(customerPrev.isPaused()) continue;
                    found = true;
                    selectedIndex = slot;
                    break;
                }
                // проверка
                if(found != true)
                {
                    Game.choosingTable = false;
                    selectedIndex = 0;
                }
            }
            else if(!isCustomerReady(selectedIndex))	
                continue;        
            break;

        } while(true);

        return selectedIndex;
    }

    /**
     * Масштабирование таймера очереди в соответствии с настройками скорости игры
     */
    public static final void scaleQueueTimer() 
    {
        // Each call compounds on the previous one. For example, a 10000 ms base stored as 10240000
        // becomes 10030000 at difficulty 0, which updateQueue reads as 9794 ms. The new interval
        // applies the next time queueTimer is reloaded.
        queueTimerScaled *= speedFactors[Game.difficulty];
        queueTimerScaled >>= 10;
    }


    private static void applyStartDirty() 
    {
        if (startDirty)
        {
            // Only tables present at load time are marked; tables added later by handleEvent start
            // clean.
            for (int i = 0; i < tables.length; i++) 
                if(tables[i] != null)
                    tables[i].makeDirty();
        }
    }

    /**
     * выбор первого готового
     */
    public static final void selectFirstReady() 
    {
        boolean found = false;
        Customer customer = null;
        // Scans at most the first six slots, in queue order, for a customer who is neither leaving
        // nor paused.
        for (int slot = 0; ((slot < customerQueue.size()) && (slot < 6)) ; slot++) 
        {
            customer = (Customer)customerQueue.elementAt(slot);
            // есть ли посетитель?
            if (customer == null) continue; 
            if (customer.leaving == true) continue; 
            if (customer.isPaused()) continue;
            found = true;
            selectedIndex = slot;
            break;
        }
        // проверка
        if (found != true) 
           {
            Game.choosingTable = false; 
            selectedIndex = 0; 
            return;
            }
    }

	/**
	 * Counts tables with a customer of type 6 whose stage is below 14
	 * and who has no baby chair yet. The parameters are not used.
	 * @return number of such tables
	 */
    public static final int countGroupsWithoutBabyChair(int id, boolean readyOnly)
    {
        int count = 0;
        Customer customer;
        for (int x = 0; x < tables.length; x++) 
        {
            if (tables[x] == null)
                continue;
            customer = tables[x].getCustomer();
            if (customer == null 								||
                customer.type != 6		||
                customer.getState() >= 14	||
                customer.isSpecialReady())
                continue;

            count++;
        }
        return count;
    }

    //return an customer that is assigned for table "table" or null if not asigned
    public static final Customer customerAtTable(int table)
    {
        // The argument is a desk number matched through getNumber, not an index into tables.
        Desk desk = tableAt(table);
        if(desk != null)
            return desk.getCustomer();
        else
            return null;
    }

    //returns TABLE object for table "table" number
    private static Desk tableAt(int table)
    {
        // Linear search that returns the first present desk with that number.
        for (int x = 0; x < tables.length; x++) 
            if (tables[x] != null)
                if (tables[x].getNumber() == table)
                    return tables[x];

        return null;
    }

    /**
     * Podswietlenie stolow dla wybranego klienta
     */
    public static final void refreshTableSelection() 
    {
        // Does nothing unless a table is being chosen, or when the queue is empty or nothing is
        // selected.
        if (!Game.choosingTable) 
            return; 
        for (int i = 0; i < tables.length; i++)
        {
            if (tables[i] == null)
                continue;
            if (customerQueue.size() == 0 || selectedIndex == -1)
                continue;  
            Customer customerSel = (Customer)customerQueue.elementAt(selectedIndex);
            if (customerSel == null) 
                continue; 
            tables[i].clearHighlight();
            // Every present table drops its old highlight and is highlighted again from the
            // selected customer's free seats and type.
            tables[i].highlight(customerSel.getFreeSeats(), customerSel.type);
        }
    }

    /**
     * pause on queue
     */
    public static final void pauseQueue() 
    {
        // While paused, updateLevel fills the podium meter if the meter is active.
        paused = true;
    }

    /**
     * Active the queue
     */
    public static final void resumeQueue() 
    {
        paused = false;
    }


    public static final boolean hasFreeTable() 
    {
        // Reports whether any of the six slots is empty, which is the condition for handleEvent to
        // be able to add a table.
        for (int i = 0; i < tables.length; i++) 
            if (tables[i] == null) 
                return true; 
        return false;
    }

    // stan kolejki
    public static final boolean isQueuePaused() 
    {
        return paused;
    }

    // напиток готов?
    public static final boolean isDrinkReady() 
    {
        // For example, at drinks level 1 the limit is 10000 ms of drinkTime.
        if (drinkTime >= levelLimits[0][Game.upgradeLevels[Game.drinksUpgrade]]) 
            return true;
        return false;
    }

    // zerowanie czasu
    public static final void resetDrinkTimer() 
    {
        // Restarting the timer also re-arms the one-time switch to the ready animation in
        // updateLevel.
        drinkTime = 0;
        drinkReadyPending = true;
        drinksIconSprite.setAnimation(0, true);
    }

    // zakonczenie fazy timera podium
    public static final void endTimerPhase() 
    {
        // There are two outcomes. A meter ended before it filled shows animation 11 with no
        // completion delay. A full meter plays animation 6 for its whole duration and restarts
        // idle accumulation from 0. If the meter is inactive, only the value and the active flag
        // are cleared.
        if (timerActive == true && timerValue < levelThresholds[0][Game.upgradeLevels[Game.podiumUpgrade]])
        {
            podiumMeterSprite.setAnimation(11, false);
            timerDelay = -1;
        } 
        else if (timerActive == true && timerValue >= levelThresholds[0][Game.upgradeLevels[Game.podiumUpgrade]])
        {
            podiumMeterSprite.setAnimation(6, false);
            timerDelay = podiumMeterSprite.getDuration();
            timerAccumulator = 0;
        }
        timerValue = 0;
        timerActive = false;
    }

	/**
	 * @param deskId table for which the customer is to be assigned.
	 **/
     public static final Customer assignCustomerToTable(int deskId)
     {
         // deskId is an index into tables. The selected customer is seated only when that slot
         // exists and its desk is free, and the customer is not removed from customerQueue here.
         if (tables[deskId] != null && tables[deskId].isFree())
         {
             //get chosen customer
             Customer customer = (Customer) customerQueue.elementAt(selectedIndex); 
             tables[deskId].seat(customer);
             customer.setDeskIndex(deskId);
             return customer;
         }
         return null;
     }


    public static final void serveTable(int deskId)
    {
        // Serves only a present table with a seated customer; otherwise the call has no effect.
        if ((tables[deskId] != null) && (tables[deskId].getCustomer() != null))
            tables[deskId].serve();
    }


    public static final void handleEvent(int event)
    {
        // Every event decrements the goal counter, including codes that none of the branches below
        // handle.
        Effects.goalsReached--;
        //add table
        if(event == 570360132)
        {
            //find a place in table array and add new table there
            for(int x = 0; x < 6; x++)
            {
                // The new table fills the first null slot and gets number x + 4. If all six slots
                // are present, nothing is added but the layout is still recomputed.
                if(tables[x] == null)
                {
                    tables[x] = new Desk(0, 2, x+4);
                    break;
                }
            }

            // recalculate it
            layoutTables();
        }
        else
            //start podium
            if(event == 570360133)
            {
                podiumDesk = new Desk(7, 12, 170, bottomRowY);
                raiseUpgrade(Game.podiumUpgrade);
            }
            else
                //drinks
                if(event == 570360135)
                {
                    // This drinks desk uses a different x and y from the one built in loadLevel,
                    // though paint still draws its icon at drinksIconY.
                    drinksDesk = new Desk(4, 10, (GameApp.screenWidth >> 1) + (Game.getSpriteWidth(counterSprite) >> 1) - 30, Game.getSpriteHeight(backgroundSprite)+ 20);
                    Game.upgradeLevels[Game.drinksUpgrade]++;
                }
                else
                    //waitress speed
                    if(event == 570360134)
                    {
                        // Adds a fixed 40 to the cursor's speed bonus on each upgrade, in addition
                        // to raising the level.
                        Cursor.speedBonus += 40;
                        Game.upgradeLevels[Game.speedUpgrade]++; 
                    }
                    else
                        if(event == 570360136)
                            Game.upgradeLevels[Game.kitchenUpgrade]++;  
    }

    private static void raiseUpgrade(int index)
    {
        Game.upgradeLevels[index]++;
    }

	/**
	 * Presents information about level completion.
	 * @return true when the queue is empty and finished, the waitress is idle and all tables are free
	 */
    public static final boolean isLevelComplete() 
    {
        // allTablesFree is only updated in updateLevel, so this reflects the last update.
        if (customerQueue.size() == 0                                  &&
            queueIndex == queueSequence.length &&
            Cursor.isEmptyHanded()           && allTablesFree)
                return true;
        return false;
    }

    /**
     * The order of steps matters: the table loop recomputes anyTableDirty,
     * anyGroupWithoutBabyChair and allTablesFree, and the icon logic at the end reads them in the
     * same call. The meter fill and the patience bonus also run before endTimerPhase resets
     * timerValue.
     */
    public static final void updateLevel(int elapsed)
    {
        backgroundSprite.update(elapsed);
        counterSprite.update(elapsed);
        drinkTime += elapsed;
        drinksIconSprite.update(elapsed);
        // The ready animation is set only once per drink cycle, so it is not restarted every frame
        // while drinks stay ready.
        if ((isDrinkReady() == true) && (drinkReadyPending == true))
        {
            drinksIconSprite.setAnimation(1, true);
            drinkReadyPending = false;
        }
        dishIconSprite.update(elapsed);
        anyTableDirty = false;
        anyGroupWithoutBabyChair = false;	
        Customer customer;
        allTablesFree = true;
        for(int c = 0; c < tables.length; c++)
        {
            if(tables[c] != null)
            {
                tables[c].update(elapsed);
                if (tables[c].isDirty())	
                {
                    anyTableDirty = true;
                    allTablesFree = false;
                }
                if (!tables[c].isIdle())	
                    allTablesFree = false;
                customer = tables[c].getCustomer();
                if(customer != null)
                {
                    allTablesFree = false;	
                    // A desk whose customer reports state 17 is served automatically on every
                    // update in which that holds.
                    if(customer.getState() == 17)	
                        tables[c].serve();
                    // This is set for any seated customer that is not isSpecialReady, whatever the
                    // type. The prompt logic below narrows it with countGroupsWithoutBabyChair.
                    if(!customer.isSpecialReady())
                        anyGroupWithoutBabyChair = true;
                    customer.update(elapsed);
                }
            }
        }
        if ((paused == true) && (timerActive == true))
        {
            timerValue += elapsed;
            int maxTime = levelThresholds[0][Game.upgradeLevels[Game.podiumUpgrade]];
            if (timerValue >= maxTime)
                timerValue = maxTime;
            // Frame = value * frames / max. For example, max 4000, ten frames and 1000 ms filled
            // give frame 2.
            podiumMeterSprite.setFrame((timerValue * podiumMeterSprite.getFrameCount()) / maxTime);
        }

        int lastSlot = 0;
        // Gives min(size, 6) - 1. With an empty queue it is -1, so the loop below does not run.
        lastSlot = 6 > customerQueue.size() ? customerQueue.size() - 1 : 5;
        customer = null;
        for(int c = lastSlot; c >= 0; c--)
        {
            customer = (Customer)customerQueue.elementAt(c);
            if (customer != null)
            {
                // The patience bonus and the sound are applied once for each of up to six queued
                // customers. endTimerPhase below resets timerValue in this same call, so the bonus
                // lasts for just the one update in which the meter fills.
                if ((podiumDesk != null) && (timerValue >= levelThresholds[0][Game.upgradeLevels[Game.podiumUpgrade]]))
                {
                    Game.playSound(184549643);
                    customer.addPatience(levelThresholds[2][Game.upgradeLevels[Game.podiumUpgrade]]);   	
                }
                customer.update(elapsed);
            }
        }

        if((timerValue >= levelThresholds[0][Game.upgradeLevels[Game.podiumUpgrade]]) && (timerActive == true))
            endTimerPhase();
        //tables countdown
        anyTableActive = false;
        // The labelled block lets the countdown gate leave both the countdown loop and the
        // warning-sprite update at once.
        countdown:
        {
            for(int f = 0; f < tableCountdowns.length; f++)
            {
                if(tableCountdowns[f] >= 0)
                {
                    // при подсказках 570360179-570360181 отсчёт идёт, только если активны хотя бы два стола
                    if((Stats.currentKey() >= 570360179) && (Stats.currentKey() <= 570360181))
                    {
                        int activeTables = 0;
                        for(int c = 0; c < tableCountdowns.length; c++)
                            if(tableCountdowns[c] >= 0)
                                activeTables++;
                        // The break skips every later table and the warning animation for this
                        // frame, and anyTableActive stays false.
                        if(activeTables < 2)
                            break countdown;
                    }

                    anyTableActive = true;
                    tableCountdowns[f] -= elapsed;
                    // An expired countdown goes back to -1. If a customer is still seated at the
                    // desk with that number, the coin marker is set and the stats, goals and sound
                    // react.
                    if(tableCountdowns[f] < 0)
                    {
                        Desk desk = tableAt(f);
                        tableCountdowns[f] = -1;
                        if((desk != null)&&(desk.getCustomer() != null))
                        {
                            tableStates[f] = 1;
                            Stats.tryAdvance(570360182);
                            Stats.tryAdvance(570360167);
                            Game.playSound(184549640);
                        }		
                    }
                }
            }

            if(anyTableActive)
            {
                warningSprite.update(elapsed);
                if(warningSprite.isFinished())
                    warningSprite.setAnimation(Clock.random(0, 3), false);
            }
            else
                warningSprite.reset();
        }

        Effects.tick(elapsed);
        numberPlateSprite.update(elapsed);

        // The shake lasts eight updates, as shakeFrame goes from 7 down to -1 before it is reset.
        if((shaking)&&(--shakeFrame < 0))
        {
            shakeFrame = 7;
            shaking = false;
        }

        for(int i = 0; i < floorSprites.length; i++)
        {
            // floorScrollOffsets keeps 10 fractional bits, which paint removes with >> 10, so slow
            // far strips still build up movement across frames.
            floorScrollOffsets[i] += (elapsed * scrollSpeeds[worldNumber - 1]) / scrollDivisors[i];
            floorSprites[i].update(elapsed);
        }

        if (babychairAvailable)
            babyChairIconSprite.update(elapsed);
        if (mopAvailable)
            mopIconSprite.update(elapsed);
        kitchenIconSprite.update(elapsed);

        // Shakes are timed only when turbulence is on and Stats.active is false; otherwise
        // shakeTimer does not advance.
        if((Stats.active)||(!turbulence))
        {

        }
        else
            if((shakeTimer += elapsed) >= shakeDelays[shakeDelayIndex])
            {
                Game.playSound(184549638);
                //начать тряску
                shaking = true;	
                // zeruj opoznienie
                shakeTimer = 0; 
                // losuj nastepne opoznienie
                shakeDelayIndex = Clock.random(0, shakeDelays.length); 

                //случайно меняем состояние покупателей в состоянии 6 на чистых столах
                for(int k = 0; k < tables.length; k++)
                {
                    if(tables[k] != null)
                    {
                        Customer seated = tables[k].getCustomer();
                        if(seated != null)
                            if(seated.getState() == 6)
                                if(tables[k].isDirty())
                                {
                                }
                                else if(Clock.random(0, 2) == 0)
                                    seated.changeState(10);   
                    }
                }
            }

        // The hint animation restarts only after it finishes, so it loops while the dish is
        // carried, and it drops back to animation 0 as soon as it is not.
        if (Cursor.isCarrying(3)) 
        {
            if (dishIconSprite.isFinished())
                dishIconSprite.setAnimation(1, true);
        }
        else dishIconSprite.setAnimation(0, false);

        if (Cursor.isCarrying(0)) 
        {
            if (kitchenIconSprite.isFinished())
                kitchenIconSprite.setAnimation(1, true);
        }
        else 
            kitchenIconSprite.setAnimation(0, false);

        // Once enough idle time has built up, the meter turns on. It then fills only while the
        // queue is paused.
        if (timerAccumulator >= levelThresholds[1][Game.upgradeLevels[Game.podiumUpgrade]] && timerActive == false)
        {
            timerActive = true;
            podiumMeterSprite.setAnimation(11, false);
        }
        if (timerActive == false)
        {	
            // While a completion animation is still playing, no idle time builds up, so the next
            // activation waits for it to end.
            if (timerDelay <= 0) 
            {
                podiumMeterSprite.reset();
                timerAccumulator += elapsed;
            }
            else 
            {
                timerDelay -= elapsed;
                podiumMeterSprite.update(elapsed);
            }
        }

        // The prompt shows while the cursor carries fewer baby chairs than there are seated type-6
        // groups that still need one.
        if ((anyGroupWithoutBabyChair) &&
            (Cursor.countItems(8) < countGroupsWithoutBabyChair(6, true)))
        {
            if (babyChairIconSprite.isFinished())
                babyChairIconSprite.setAnimation(1, true);
        }
        else 
            babyChairIconSprite.setAnimation(0, false);

        // The mop prompt shows while a table is dirty and the mop is not already being carried.
        if ((anyTableDirty) &&
            (!Cursor.isCarrying(7))) 
        {
            if (mopIconSprite.isFinished())
                mopIconSprite.setAnimation(1, true);
        }
        else
            mopIconSprite.setAnimation(0, false);
    }

	/**
	 * Draws button over object
	 */
     private static void drawLabeledButton(Graphics g, int x, int y, String label, int color) 
     {
         // In MIDP, drawRect covers one pixel more than fillRect with the same size, so the fill
         // leaves a black edge on the right and bottom.
         g.setColor(0);
         g.drawRect(x - 5, y, 11, 11);
         g.setColor(color);
         g.fillRect(x - 5, y, 11, 11);
         font.drawString(g, label, x - 3, y + 1, 0);
     }

    private static void   drawTableOverlays(Graphics g, int part)
    {
        // Part 1 draws indices 0 to 2 and part 2 draws indices 3 to 5.
        int start = 0;
        int end = tables.length;
        // Part 1 draws the overlays of the first three tables and part 2 the last three;
        // any other value draws all of them.
        if(part == 1)
            end = tables.length - 3;
        else
            if(part == 2)
               start = 3;
        for (int i = start; i < end; i++) 
        {
            if (tables[i] == null)
                continue;
            tables[i].paintOverlay(g);
        }
    }

    private static void drawCustomers(Graphics g)
    {
        Customer customer = null;
            // Only the first six queued customers are drawn, and they are cast to Customer.
            for (int i = 0; i < customerQueue.size() && i < 6; i++) {
                customer = (Customer) customerQueue.elementAt(i);

                // The number plate marks the selected customer only while that customer is ready.
                // Outside table choice, its animation is reset each frame.
                if (i == selectedIndex && customer != null && customer.leaving != true && !customer.isPaused()) {
                    int plateX = customer.getX();
                    numberPlateSprite.draw(g, plateX, GameApp.screenHeight - 31 + 1);
                    if (!Game.choosingTable)
                        numberPlateSprite.setAnimation(9, false);
                } //if current customer
                customer.paint(g);
            }
    }

    // glowna metoda renderujaca
    public static final void paint(Graphics g) 
    {
        // biale okno jesli wlaczone
        if (flashWhite) 
        {
            // Draws nothing but white and sets flashDone, which tells the caller that the white
            // screen has been shown.
            g.setColor(0xffffff);
            g.fillRect(0, 0, GameApp.screenWidth, GameApp.screenHeight);
            flashDone = true;
            return;
        }
        // startuj drzenie
        if (shaking)
        {
            // Subtracting the current translation makes the offset absolute rather than
            // cumulative. For example, shakeFrame 4 shifts the screen by +3 on both axes and
            // shakeFrame 3 by -4, and at 0 the translation returns to zero.
            if((shakeFrame % 2) == 0)
                g.translate((7 - shakeFrame)-g.getTranslateX(), (7 - shakeFrame)-g.getTranslateY());
            else
                g.translate(-(7 - shakeFrame)-g.getTranslateX(), -(7 - shakeFrame)-g.getTranslateY());
            if (shakeFrame == 0)
            {
                g.translate(-g.getTranslateX(), -g.getTranslateY());
            }
        }
        //нарисовать фоновые полосы
        for(int w = 0; w < 4; w++)
        {
            // In Java, % keeps the sign of the dividend, so the start x is always between -2w and
            // 0 and the strip fills the left edge. For example, with w 64 and an offset of -70 the
            // strip is drawn at -70, -6, 58 and so on.
            for (int i = (floorScrollOffsets[w] >> 10) % floorTileWidth - floorTileWidth; i < GameApp.screenWidth; i += floorTileWidth)
            {	
                floorSprites[w].draw(g, i, 0);
            }
        }
        int tileTop = Game.getSpriteHeight(backgroundSprite);
        // Floor tiles fill the area below the background. The first row uses frame 0 and every
        // lower row uses frame 1.
        for(int c = tileTop; c < GameApp.screenHeight; c += Game.getSpriteHeight(tileSprite))
            for(int c2 = 0; c2 < GameApp.screenWidth; c2 += Game.getSpriteWidth(tileSprite))
            {
                if(c == tileTop)
                {
                    tileSprite.setFrame(0);
                    tileSprite.draw(g, c2, c);
                }
                else
                {
                    tileSprite.setFrame(1);
                    tileSprite.draw(g, c2, c);
                }
            }
        for (int i = 0; i < GameApp.screenWidth; i += Game.getSpriteWidth(backgroundSprite))
            backgroundSprite.draw(g, i, 0);

        counterSprite.draw(g, centerX, rowY);

        if(anyTableActive)
            warningSprite.draw(g, centerX, rowY - (Game.getSpriteHeight(counterSprite) >> 1));

        g.setColor(0xff0000);

        // Markers are laid out left to right from bonusX, in table-number order. Each is labelled
        // with its table number, and a coin marker takes the coin width plus 2 pixels.
        int startx = bonusX, starty = bonusY;
        for(int y = 0; y < tableStates.length; y++)
        {
            if(tableStates[y] != -1)
            {
                if(tableStates[y] == 1)
                {
                    coinSprite.draw(g, startx + coinOffset, starty);
                    font.drawString(g, (new StringBuffer()).append("").append(y).toString(), startx + coinOffset + 1, starty - 15, Graphics.HCENTER | Graphics.VCENTER);
                    startx += Game.getSpriteWidth(coinSprite) + 2;
                }
                else
                    if(tableStates[y] == 5)
                    {
                        tipSprite.draw(g, startx + tipOffset, starty);
                        font.drawString(g, (new StringBuffer()).append("").append(y).toString(), startx + tipOffset, starty - 16, Graphics.HCENTER | Graphics.VCENTER);
                        startx += Game.getSpriteWidth(tipSprite) + 2;
                    }
            }
        }

        kitchenIconSprite.draw(g, kitchenX, kitchenY);

        // Each labelled box appears only while its station has something to act on: a carried
        // kitchen order, ready drinks or a carried dish.
        if (Cursor.isCarrying(0))
            drawLabeledButton(g, kitchenX, kitchenY - 22, "1", 0xffffff);

        if(drinksDesk != null)
        {
            drinksIconSprite.draw(g, drinksDesk.getX(), drinksIconY);
            if (isDrinkReady() == true)
                drawLabeledButton(g, drinksDesk.getX(), drinksIconY - 10 - 5, "2", 0xffffff);
        }
        dishIconSprite.draw(g, dishX, dishY);
        if (Cursor.isCarrying(3))
            drawLabeledButton(g, dishX, dishY - 22, "3", 0xffffff);

        // rysuj stoly
        for (int i = 0; i < tables.length; i++)
        {
            if (tables[i] == null) 
                continue;
            tables[i].paint(g);
        }

        //kolejnosc rysowania stolow i kelnerki
        int lane = Cursor.getLane();
        if(lane == 1)
        {
            Cursor.paint(g);
            drawTableOverlays(g, 0);
        }
        else
            if(lane == 2)
            {
                drawTableOverlays(g, 1);
                Cursor.paint(g);
                drawTableOverlays(g, 2);
            }
            else
                if(lane == 3)
                {
                    drawTableOverlays(g, 0);
                    Cursor.paint(g);
                }

        // mop
        if (mopAvailable)
        {
            // The mop and baby chair icons are drawn at fixed x positions 215 and 200 on
            // bottomRowY, not at their desks' positions.
            mopIconSprite.draw(g, 215, bottomRowY);
            if ((anyTableDirty) &&
                (!Cursor.isCarrying(7)))
                drawLabeledButton(g, 215, bottomRowY, "#", 0xffffff);
        }

        // baby chair
        if (babychairAvailable)
        {
            babyChairIconSprite.draw(g, 200, bottomRowY);
            if ((anyGroupWithoutBabyChair) &&
                (Cursor.countItems(8) < countGroupsWithoutBabyChair(6, true)))
               drawLabeledButton(g, 200, bottomRowY, "*", 0xffffff);
        }
        if(podiumDesk != null)
        {
            podiumIconSprite.draw(g, podiumDesk.getX(), podiumDesk.getY());
            // The meter is shown while it fills and while its completion animation plays.
            if (timerActive == true || timerDelay > 0)
                podiumMeterSprite.draw(g, podiumDesk.getX(), podiumDesk.getY());
        }
        //rysuj клиентов
        drawCustomers(g);

        // The HUD is drawn last, so it appears above the scene and the customers.
        Effects.drawHud(g);
    }

}
