/*
 * Tracks one walking figure entirely in static state. init loads the body and carried-item sprites
 * for the current outfit, and start resets position, route, queue and slots for a round. start
 * must follow init, since it uses bodySprite, and must precede enqueue, since it creates the
 * queue. enqueue puts desks into a 20-slot ring, and update, called with a time delta, takes the
 * next desk, plans an axis-aligned route with planPath, steps the fixed-point position along it
 * and calls markArrived on arrival. addItem and removeItem change two carried slots and then call
 * updateTracks, which picks body, overlay and item tracks; paint layers them by the last
 * direction.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds the moving figure's state in statics: a fixed-point position, a ring buffer of Desk
 * destinations, a planned route, and two carried-item slots. Each slot is a table (…Table, 10 for
 * any table, -1 when empty) plus an item id (…Item) that picks its sprite.
 */
final class Cursor {
    
    /**
     * Fixed-point distance moved per unit of delta, set by init from screen width. For a 240-pixel
     * screen, (240 << 10) / 1700 = 144, about 0.14 pixel.
     */
    private static int speedStep;
    /**
     * Added to speedStep in every movement step of update; start sets it back to 0.
     */
    public static int speedBonus;
    /**
     * Direction used by the last updateTracks pass (0 right, 1 left, 2 down, 3 up, 4 idle);
     * updateTracks compares it with moveDir to skip repeat work, and paint picks the layer order
     * from it.
     */
    private static int lastMoveDir;
    /**
     * Direction update sets while stepping; it becomes 4 on arrival.
     */
    private static int moveDir;
    /**
     * Base item-sprite track (0, 2, 4 or 6) chosen by updateTracks; updateSprites adds 0 or 1 for
     * the side.
     */
    private static int itemAnimation;
    /**
     * TRANS_MIRROR while moving left, otherwise 0, applied to body, overlay and item tracks.
     */
    private static int transform;
    /**
     * Outfit region currently loaded; -1 until the first init, so nothing is unloaded then.
     */
    private static int loadedOutfit = -1;
    /**
     * Requested outfit, changed by loadOutfit, setOutfit, setOption and resetOutfit; init loads it
     * when it differs from loadedOutfit.
     */
    private static int outfit = 86;
    
    // fixed point, 10 fractional bits
    private static int posX;
    /**
     * Same format as posX; draw and compare code shifts both right by 10 to get pixels.
     */
    private static int posY;
    
    /**
     * Desk the figure last arrived at; an enqueued repeat of it is marked arrived again without
     * walking.
     */
    private static Desk currentTarget;
    /**
     * Desk being walked to; movement, route popping and sprite updates in update run only while it
     * is non-null.
     */
    private static Desk pendingTarget;
    
    /**
     * Look options, read by start to pick the body layer while outfit 86 is loaded.
     */
    private static int hairColor = 1;
    private static int topColor = 0;
    private static int skirtColor = 3;
    
    /**
     * Current waypoint in fixed point; -1 after start until the first walk.
     */
    private static int targetX;
    private static int targetY;
    
    /**
     * Pending waypoints as x,y pixel pairs, so 10 ints hold five points; pathLength is the index
     * of the last pair, -1 when empty.
     */
    private static int[] pathPoints;
    private static int pathLength;
    /**
     * Pixel column chosen by planPath for the vertical leg; -1 means not chosen yet.
     */
    private static int corridorX;
    
    /**
     * Item ids match the sprite picks in updateSprites and draw: 0, 1, 3, 4, 5, 6, 7, 8; an empty
     * slot has -1 in both fields.
     */
    private static int secondTable;
    private static int firstTable;
    private static int secondItem;
    private static int firstItem;
    
    /**
     * Ring of desks to visit; queueHead is the next write index, queueTail the next read index,
     * and update nulls a slot when its desk is reached.
     */
    private static Desk[] queue;
    /**
     * True from the moment update takes a desk until that desk is reached, and blocks taking the
     * next one.
     */
    private static boolean queueBusy;
    private static int queueHead;
    private static int queueTail;
    
    /**
     * Set by pause; it only stops update from taking new desks.
     */
    private static boolean paused;
    /**
     * Set by setOption and cleared only by setOutfit; while set, save stores outfit 86.
     */
    private static boolean looksChanged;
    
    private static SpriteSet bodySprite;
    private static SpriteSet overlaySprite;
    
    /**
     * Index 0 of each array serves the second slot and index 1 the first, so the two copies
     * animate separately; bill and mop share one sprite for both slots.
     */
    private static SpriteSet[] foodSprites;
    private static SpriteSet[] orderSprites;
    private static SpriteSet[] dishSprites;
    private static SpriteSet[] dessertSprites;
    private static SpriteSet[] drinkSprites;
    private static SpriteSet billSprite;
    private static SpriteSet mopSprite;
    private static SpriteSet[] babyChairSprites;
    
    public static final void init() {
        // Depends only on screen width, so it is recomputed on every init.
        speedStep = (GameApp.screenWidth << 10) / 1700;
        
        bodySprite = new SpriteSet();
        overlaySprite = new SpriteSet();
        
        // The extra 64 argument is passed only while outfit 86 is the one in use.
        boolean defaultOutfit = loadedOutfit != 86 ? false : true;
        
        // Unloading and switching happen only when a new outfit was requested; otherwise the
        // loaded outfit stays and is loaded again below.
        if (outfit != loadedOutfit) {
            if (loadedOutfit != -1) Initializer.unloadRegion(loadedOutfit, defaultOutfit ? 64 : 0);
            
            // A saved outfit of 0 falls back to the default outfit 86.
            if (outfit == 0) outfit = 86;
            loadedOutfit = outfit;
            // Recomputed so the loads below pass the argument that matches the new outfit, not the
            // old one.
            defaultOutfit = loadedOutfit != 86 ? false : true;
        }
        
        // Runs on every init, whether or not the outfit changed.
        Initializer.loadRegion(loadedOutfit, defaultOutfit ? 64 : 0);
        bodySprite.load(loadedOutfit, defaultOutfit ? 64 : 0);
        
        foodSprites = new SpriteSet[2];
        orderSprites = new SpriteSet[2];
        dishSprites = new SpriteSet[2];
        dessertSprites = new SpriteSet[2];
        drinkSprites = new SpriteSet[2];
        billSprite = new SpriteSet();
        mopSprite = new SpriteSet();
        babyChairSprites = new SpriteSet[2];
        
        for (int i = 0; i < 2; i++) {
            foodSprites[i] = new SpriteSet();
            orderSprites[i] = new SpriteSet();
            dishSprites[i] = new SpriteSet();
            dessertSprites[i] = new SpriteSet();
            drinkSprites[i] = new SpriteSet();
            babyChairSprites[i] = new SpriteSet();
            
            foodSprites[i].load(88, 0);
            orderSprites[i].load(91, 0);
            dishSprites[i].load(90, 0);
            dessertSprites[i].load(94, 0);
            drinkSprites[i].load(89, 0);
            babyChairSprites[i].load(93, 0);
        }
        
        overlaySprite.load(87, 0);
        billSprite.load(95, 0);
        mopSprite.load(92, 0);
    }
    
    public static final void start(int x, int y) {
        lastMoveDir = 4;
        moveDir = 4;
        itemAnimation = 0;
        transform = 0;
        // A fresh 20-slot queue is made here; clearQueue then also resets every entry of
        // Game.tableBlocked.
        queue = new Desk[20];
        clearQueue();
        queueBusy = false;
        queueHead = 0;
        queueTail = 0;
        paused = false;
        // Pixel start coordinates become fixed point.
        posX = x << 10;
        posY = y << 10;
        currentTarget = null;
        pendingTarget = null;
        targetX = -1;
        targetY = -1;
        pathPoints = new int[10];
        pathLength = -1;
        corridorX = -1;
        firstTable = -1;
        firstItem = -1;
        secondTable = -1;
        secondItem = -1;
        looksChanged = false;
        speedBonus = 0;
        
        if (loadedOutfit == 86) {
            // Picks the image for the current options. For example, hair 1, top 4 and skirt 3
            // give 2 * 16 + 4 + 3 = 39.
            int layer = (3 - hairColor) * 16 + topColor + skirtColor;
            Initializer.loadRegion(86, layer);
            bodySprite.setLayer(layer);
        }
    }
    
    public static final void enqueue(Desk d) {
        int hint = Stats.currentKey();
        
        // While this hint is active, only desks of kind 2 are accepted.
        if (((hint == 570360182)) && (d.getKind() != 2))
            return;
        // After the write the two indexes would be equal, which update reads as an empty queue, so
        // the desk is dropped instead.
        if (queueHead + 1 == queueTail)
            return;
        // After slot 19 is written queueHead is 20; the next desk wraps to slot 0 only if update
        // has already nulled it, and otherwise it is dropped.
        if (queueHead > queue.length - 1) {
            if (queue[0] != null)
                return;
            queueHead = 0;
        }
        
        queue[queueHead++] = d;
    }
    
    public static final void clearQueue() {
        // queueBusy and pendingTarget are left as they are, so a walk under way continues.
        queueHead = 0;
        queueTail = 0;
        for (int i = 0; i < queue.length; i++) queue[i] = null;
        // Clearing the queue also frees every blocked table in Game.
        for (int i = 0; i < Game.tableBlocked.length; i++) Game.tableBlocked[i] = false;
    }
    
    public static final void pause() {
        paused = true;
    }
    
    public static final void resume() {
        paused = false;
    }
    
    /**
     * Each id is taken twice because both carried slots may hold it. Afterwards, id-8 items beyond
     * the number of groups still without a baby chair are dropped.
     */
    public static final void dropTableItems(int table) {
        // Ids 0 and 2 for this table, or any slot held for table 10, are removed.
        removeItem(table, 0);
        removeItem(table, 0);
        removeItem(table, 2);
        removeItem(table, 2);
        
        int chairs = countItems(8);
        int waiting = RestaurantLevel.countGroupsWithoutBabyChair(6, true);
        
        // For example, two chairs carried and one waiting group give one removeItem(-1, 8), which
        // empties the first slot if it holds a chair.
        if (chairs - waiting > 0)
            for (int i = 0; i < chairs - waiting; i++)
                removeItem(-1, 8);
    }
    
    /**
     * The first slot is tried before the second. A table of -1 matches anything, and a slot held
     * for table 10 matches any requested table. Returns the removed table, or -1 if nothing matched.
     */
    public static final int removeItem(int table, int item) {
        if ((firstTable != -1) && ((firstItem == item))) {
            if ((table == -1) || ((table == firstTable)) || ((firstTable == 10))) {
                int removed = firstTable;
                firstTable = -1;
                firstItem = -1;
                // When the figure keeps walking the same way, updateTracks returns early, so the
                // body track for the new slot count appears at the next direction change or on
                // idle.
                updateTracks();
                return removed;
            }
        }
        
        if ((secondTable != -1) && ((secondItem == item))) {
            if ((table == -1) || ((table == secondTable)) || ((secondTable == 10))) {
                int removed = secondTable;
                secondTable = -1;
                secondItem = -1;
                updateTracks();
                return removed;
            }
        }
        
        return -1;
    }
    
    public static final boolean addBill(int table) {
        // Id 4 is the bill, drawn with billSprite.
        return addItem(table, 4);
    }
    
    /**
     * Fills the first slot, then the second. Returns false when both are full or the current hint
     * blocks pickups.
     */
    public static final boolean addItem(int table, int item) {
        int hint = Stats.currentKey();
        
        // Both checks read the current hint from Stats; the pickup is refused before any slot is
        // touched.
        if (((hint == 570360185)))
            return false;
        if (((hint >= 570360176)) && ((hint < 570360178)))
            return false;
            
        if (firstTable < 0) {
            firstTable = table;
            firstItem = item;
            // updateTracks sets transform again from moveDir unless it returns early.
            transform = 0;
            updateTracks();
            return true;
        }
        
        if (secondTable < 0) {
            secondTable = table;
            secondItem = item;
            transform = 0;
            updateTracks();
            return true;
        }
        
        return false;
    }
    
    public static final int getOutfit() {
        return outfit;
    }
    
    public static final int getLane() {
        // Compares pixel y with the row bounds: at or above the first row gives 1, at or below the
        // last row gives 3, anything between gives 2.
        if ((posY >> 10) <= RestaurantLevel.firstRowY)
            return 1;
        if ((posY >> 10) >= RestaurantLevel.lastRowY)
            return 3;
        return 2;
    }
    
    private static void updateSprites() {
        // Side offsets are swapped between the slots: moving right (itemAnimation 2), a
        // second-slot food plays track 3 and a first-slot food plays 2; moving left, 2 and 3.
        int side;
        
        if (moveDir == 1)
            side = 0;
        else
            side = 1;
            
        if (secondItem == 1)
            foodSprites[0].play(itemAnimation + side, true, transform);
        else if (secondItem == 0)
            orderSprites[0].play(itemAnimation + side, true, transform);
        else if (secondItem == 3)
            dishSprites[0].play(itemAnimation + side, true, transform);
        else if (secondItem == 5)
            dessertSprites[0].play(itemAnimation + side, true, transform);
        else if (secondItem == 6)
            drinkSprites[0].play(itemAnimation + side, true, transform);
        else if (secondItem == 4)
            billSprite.play(0, false, 0);
        else if (secondItem == 7)
            mopSprite.play(itemAnimation + side, true, transform);
        else if (secondItem == 8)
            babyChairSprites[0].play(itemAnimation + side, true, transform);
            
        if (moveDir == 1)
            side = 1;
        else
            side = 0;
            
        if (firstItem == 1) {
            foodSprites[1].play(itemAnimation + side, true, transform);
            return;
        }
        
        if (firstItem == 0) {
            orderSprites[1].play(itemAnimation + side, true, transform);
            return;
        }
        
        if (firstItem == 3) {
            dishSprites[1].play(itemAnimation + side, true, transform);
            return;
        }
        
        if (firstItem == 5) {
            dessertSprites[1].play(itemAnimation + side, true, transform);
            return;
        }
        
        if (firstItem == 6) {
            drinkSprites[1].play(itemAnimation + side, true, transform);
            return;
        }
        
        if (firstItem == 4) {
            // The bill plays track 0 without looping, mirrored only for the first slot.
            billSprite.play(0, false, Sprite.TRANS_MIRROR);
            return;
        }
        
        if (firstItem == 7) {
            mopSprite.play(itemAnimation + side, true, transform);
            return;
        }
        
        if (firstItem == 8)
            babyChairSprites[1].play(itemAnimation + side, true, transform);
    }
    
    public static final void setOption(int idx, int val) {
        // An idx outside 0 to 2 changes no option but still marks the looks changed below.
        switch (idx) {
            case 0:
                hairColor = val;
                break;
            case 1:
                // The top colour is stored as option * 4, and getOption divides it back. Option 3
                // is stored as 12, the value resetOptions uses.
                topColor = 0 + (val << 2);
                break;
            case 2:
                skirtColor = val;
                break;
        }
        
        // Any option change forces outfit 86 and marks the looks changed, so save writes 86.
        looksChanged = true;
        outfit = 86;
    }
    
    public static final int getOption(int idx) {
        int value = 0;
        switch (idx) {
            case 0:
                value = hairColor;
                break;
            case 1:
                // Integer division gives back the option, for example 12 / 4 = 3; an unknown idx
                // returns 0.
                value = topColor / 4;
                break;
            case 2:
                value = skirtColor;
                break;
        }
        return value;
    }
    
    public static final void load(DataInputStream in) throws IOException {
        // Taken with no range check; start later turns them into the body layer.
        hairColor = in.readInt();
        topColor = in.readInt();
        skirtColor = in.readInt();
    }
    
    public static final void loadOutfit(DataInputStream in) throws IOException {
        // A value of 0 is turned into 86 by the next init.
        outfit = in.readInt();
    }
    
    /**
     * Writes in the same order that load and then loadOutfit read: hair, top, skirt, outfit.
     */
    public static final void save(DataOutputStream out) throws IOException {
        // An option change since the last setOutfit makes save store 86, even after a later
        // resetOutfit.
        if (looksChanged)
            outfit = 86;
        // Options are saved at their defaults whenever a non-default outfit is saved.
        if (outfit != 86)
            resetOptions();
        // resetOptions above changes the live fields too, not only what is written.
        out.writeInt(hairColor);
        out.writeInt(topColor);
        out.writeInt(skirtColor);
        out.writeInt(outfit);
    }
    
    public static final void resetOptions() {
        // These defaults give layer (3 - 0) * 16 + 12 + 1 = 61 in start.
        hairColor = 0;
        topColor = 12;
        skirtColor = 1;
    }
    
    public static final void resetOutfit() {
        outfit = 86;
    }
    
    public static final void setOutfit(int index) {
        // Clears the changed flag so save keeps this outfit instead of forcing 86.
        outfit = 96 + index;
        looksChanged = false;
    }
    
    public static final void updateTracks() {
        // While the direction is unchanged and not idle nothing is replayed; when idle it replays
        // on every call.
        if ((lastMoveDir == moveDir) && (lastMoveDir != 4))
            return;
            
        int track = 0;
        transform = 0;
        
        switch (moveDir) {
            case 0: // right
                track = 1;
                itemAnimation = 2;
                break;
            case 1: // left
                track = 1;
                transform = Sprite.TRANS_MIRROR;
                itemAnimation = 2;
                break;
            case 2: // down
                track = 0;
                itemAnimation = 0;
                break;
            case 3: // up
                track = 2;
                itemAnimation = 4;
                break;
            case 4: // idle
                track = 3;
                itemAnimation = 6;
                break;
        }
        
        // The overlay gets only the direction track, so it does not depend on the slots.
        overlaySprite.play(track, true, transform);
        
        // One filled slot adds 4 or 8, with the choice swapped when facing left, and two add 12.
        // For example, walking left with only the first slot filled gives 1 + 8 = 9; walking
        // right, 1 + 4 = 5.
        if ((secondTable != -1) && (firstTable == -1)) {
            if (moveDir == 1)
                track = track + 4;
            else
                track = track + 8;
        } else if ((secondTable == -1) && (firstTable != -1)) {
            if (moveDir == 1)
                track = track + 8;
            else
                track = track + 4;
        } else if ((secondTable != -1) && (firstTable != -1)) {
            track = track + 12;
        }
        
        bodySprite.play(track, true, transform);
        
        updateSprites();
        // Recorded so the next call can skip, and so paint uses the direction actually shown.
        lastMoveDir = moveDir;
    }
    
    // Below y 115 the route goes through the nearest corridor column first.
    private static final void planPath(int fromX, int fromY, int toX, int toY) {
        // Builds an axis-aligned route of at most three waypoints, all in pixels. corridorX is the
        // column where the vertical leg happens. It is chosen once per route, and callers reset it
        // to -1.
        if ((fromX == toX) && (fromY == toY))
            return;
            
        // For example, from (10,50) to (30,80), with both y at or below 115, corridorX is 30,
        // which gives (30,50) and then (30,80).
        if (corridorX == -1) {
            int stop = toX;
            
            if ((fromY > 115) || (toY > 115)) {
                int bestIdx = 0;
                int bestDist = 1000;
                
                // Picks the column that minimises |column - x| + |column - toX|. A column equal
                // to the current x always replaces the current pick. For example, going from
                // (20,130) to (100,60) with columns {40,90} scores 80 and 80; the strict < keeps
                // 40, which gives (40,130), (40,60), (100,60).
                for (int i = 0; i < RestaurantLevel.queueSlotX.length; i++) {
                    // Distance is measured from the live position; at the top call that equals
                    // fromX.
                    int dist = RestaurantLevel.queueSlotX[i] - (posX >> 10);
                    
                    if (dist < 0) dist = -dist;
                    
                    int destDist = RestaurantLevel.queueSlotX[i] - toX;
                    
                    if (destDist < 0) destDist = -destDist;
                    
                    dist += destDist;
                    
                    if ((dist < bestDist) || (RestaurantLevel.queueSlotX[i] == posX >> 10)) {
                        bestIdx = i;
                        bestDist = dist;
                    }
                }
                
                // At least one column is needed here, since bestIdx starts at 0.
                stop = RestaurantLevel.queueSlotX[bestIdx];
            }
            
            corridorX = stop;
        }
        
        // A shared row ends the route with one horizontal leg.
        if (fromY == toY) {
            pathLength++;
            pathPoints[pathLength << 1] = toX;
            pathPoints[(pathLength << 1) + 1] = toY;
            return;
        }
        
        // Already in the corridor: go vertically to toY, then recurse for the last horizontal leg,
        // which adds nothing when toX equals corridorX.
        if (fromX == corridorX) {
            pathLength++;
            pathPoints[pathLength << 1] = corridorX;
            pathPoints[(pathLength << 1) + 1] = toY;
            planPath(corridorX, toY, toX, toY);
            return;
        }
        
        // Otherwise move horizontally to the corridor at the current y first.
        pathLength++;
        pathPoints[pathLength << 1] = corridorX;
        pathPoints[(pathLength << 1) + 1] = fromY;
        planPath(corridorX, fromY, toX, toY);
    }
    
    public static final int update(int delta) {
        // removeItem clears one matching slot per call, so if both slots hold a mop the second one
        // goes on the next update.
        if (!RestaurantLevel.hasDirtyTable()) {
            if ((secondItem == 7) || (firstItem == 7))
                removeItem(-1, 7);
        }
        
        if (!RestaurantLevel.hasGroupWithoutBabyChair()) {
            if ((secondItem == 8) || (firstItem == 8))
                removeItem(-1, 8);
        }
        
        if (!queueBusy && !paused) {
            Desk next = null;
            
            // Wraps the read index before reading, once the write index has wrapped too, so a
            // read never runs ahead of the writes.
            if (queueTail == queue.length && queueHead < queue.length)
                queueTail = 0;
            // Equal indexes mean nothing unread is waiting.
            if (queueTail != queueHead)
                next = queue[queueTail++];
                
            if (next != null) {
                queueBusy = true;
                
                // A repeat of the desk already reached is marked arrived again at once and its
                // slot is freed. If only pendingTarget matches, queueBusy stays true and the
                // arrival check below frees it.
                if ((currentTarget == next) || (pendingTarget == next)) {
                    if (currentTarget != null) {
                        moveDir = 4;
                        queueBusy = false;
                        // queueTail - 1 is the slot just read; nulling it lets enqueue wrap back
                        // into slot 0.
                        queue[queueTail - 1] = null;
                        currentTarget.markArrived();
                    }
                } else {
                    if (currentTarget != null)
                        currentTarget = null;
                        
                    // Starting a walk to a new desk ends a paused queue phase in RestaurantLevel.
                    if (RestaurantLevel.isQueuePaused()) {
                        RestaurantLevel.endTimerPhase();
                        RestaurantLevel.resumeQueue();
                    }
                    
                    pendingTarget = next;
                    pathLength = -1;
                    corridorX = -1;
                    // Setting the waypoint to the current position makes the check below pop the
                    // first planned waypoint on this same call.
                    targetX = posX;
                    targetY = posY;
                    
                    // The jump leaves pathLength at -1, so the arrival check below fires on this
                    // same call.
                    if (Game.cheats[Game.instantWalking]) {
                        posX = next.getTargetX() << 10;
                        posY = next.getTargetY() << 10;
                        targetX = posX;
                        targetY = posY;
                    } else {
                        planPath(posX >> 10, posY >> 10, next.getTargetX(), next.getTargetY());
                    }
                }
            }
        }
        
        if (pendingTarget != null) {
            // Only one axis moves per call, x before y; planned legs are axis-aligned, so only one
            // differs anyway. For example, speedStep 144 and delta 50 move 7200, about 7 pixels.
            if (targetX != posX) {
                int dir = 1;
                moveDir = 0;
                
                if (posX > targetX) {
                    dir = -1;
                    moveDir = 1;
                }
                
                posX += delta * (speedStep + speedBonus) * dir;
                
                // A negative product means the step passed the waypoint, so it is clamped.
                if ((targetX - posX) * dir < 0)
                    posX = targetX;
            } else if (targetY != posY) {
                int dir = 1;
                moveDir = 2;
                
                if (posY > targetY) {
                    dir = -1;
                    moveDir = 3;
                }
                
                posY += delta * (speedStep + speedBonus) * dir;
                
                if ((targetY - posY) * dir < 0)
                    posY = targetY;
            }
            
            boolean atWaypoint = (targetX == posX) && (targetY == posY);
            
            // Pops the front pair by shifting the rest left; with pathLength 2, indexes 2 to 5
            // move to 0 to 3 and pathLength becomes 1.
            if (atWaypoint && pathLength >= 0) {
                int nextX = pathPoints[0];
                int nextY = pathPoints[1];
                targetX = nextX << 10;
                targetY = nextY << 10;
                
                for (int i = 2; i <= (pathLength << 1) + 1; i++)
                    pathPoints[i - 2] = pathPoints[i];
                    
                pathLength--;
            }
            
            // Arrival is checked in whole pixels against the desk's own target, not against the
            // last waypoint.
            if ((posX >> 10 == pendingTarget.getTargetX()) && (posY >> 10 == pendingTarget.getTargetY())) {
                pathLength = -1;
                corridorX = -1;
                currentTarget = pendingTarget;
                pendingTarget = null;
                moveDir = 4;
                queueBusy = false;
                queue[queueTail - 1] = null;
                currentTarget.markArrived();
            }
            
            // All sprite updates below run only while a walk is pending, including the arrival
            // call, so standing sprites get no update calls.
            updateTracks();
            
            bodySprite.update(delta);
            overlaySprite.update(delta);
            
            if (isCarrying(7))
                mopSprite.update(delta);
                
            for (int i = 0; i < 2; i++) {
                foodSprites[i].update(delta);
                orderSprites[i].update(delta);
                dishSprites[i].update(delta);
                dessertSprites[i].update(delta);
                drinkSprites[i].update(delta);
                
                if (isCarrying(8))
                    babyChairSprites[i].update(delta);
            }
        }
        
        // Returns 0 on every path.
        return 0;
    }
    
    public static final boolean isCarrying(int table, int item) {
        // Unlike removeItem, this needs an exact table match, with no wildcards.
        if (((secondTable == table)) && ((secondItem == item)))
            return true;
        if (((firstTable == table)) && ((firstItem == item)))
            return true;
        return false;
    }
    
    public static final boolean isCarrying(int item) {
        // Tables are ignored; empty slots hold -1, so asking for -1 returns true whenever a slot
        // is empty.
        if ((secondItem == item) || (firstItem == item))
            return true;
        return false;
    }
    
    public static final boolean isEmptyHanded() {
        if ((secondTable == -1) && (firstTable == -1))
            return true;
        return false;
    }
    
    public static final boolean hasFreeSlot() {
        if ((secondTable != -1) && (firstTable != -1))
            return false;
        return true;
    }
    
    public static final int countItems(int item) {
        int count = 0;
        
        if (secondItem == 8)
            count++;
        if (firstItem == 8)
            count++;
            
        return count;
    }
    
    private static void drawSecondItem(Graphics g) {
        // Draws nothing for an empty slot; index 0 sprites belong to this slot.
        if (secondTable != -1) {
            if (secondItem == 1)
                foodSprites[0].draw(g, posX >> 10, posY >> 10);
            else if (secondItem == 0)
                orderSprites[0].draw(g, posX >> 10, posY >> 10);
            else if (secondItem == 3)
                dishSprites[0].draw(g, posX >> 10, posY >> 10);
            else if (secondItem == 5)
                dessertSprites[0].draw(g, posX >> 10, posY >> 10);
            else if (secondItem == 6)
                drinkSprites[0].draw(g, posX >> 10, posY >> 10);
            else if (secondItem == 4)
                billSprite.draw(g, posX >> 10, posY >> 10);
            else if (secondItem == 7)
                mopSprite.draw(g, posX >> 10, posY >> 10);
            else if (secondItem == 8)
                babyChairSprites[0].draw(g, posX >> 10, posY >> 10);
        }
    }
    
    private static void drawFirstItem(Graphics g) {
        // Index 1 sprites belong to this slot; each id returns right after its draw.
        if (firstTable != -1) {
            if (firstItem == 1) {
                foodSprites[1].draw(g, posX >> 10, posY >> 10);
                return;
            }
            
            if (firstItem == 0) {
                orderSprites[1].draw(g, posX >> 10, posY >> 10);
                return;
            }
            
            if (firstItem == 3) {
                dishSprites[1].draw(g, posX >> 10, posY >> 10);
                return;
            }
            
            if (firstItem == 5) {
                dessertSprites[1].draw(g, posX >> 10, posY >> 10);
                return;
            }
            
            if (firstItem == 6) {
                drinkSprites[1].draw(g, posX >> 10, posY >> 10);
                return;
            }
            
            if (firstItem == 4) {
                billSprite.draw(g, posX >> 10, posY >> 10);
                return;
            }
            
            if (firstItem == 7) {
                mopSprite.draw(g, posX >> 10, posY >> 10);
                return;
            }
            
            if (firstItem == 8)
                babyChairSprites[1].draw(g, posX >> 10, posY >> 10);
        }
    }
    
    public static final void paint(Graphics g) {
        // Facing right or down, the second slot is drawn behind the body and the first in front.
        // Facing left or up, the order is reversed. Idle, both items go over the body. The overlay
        // is drawn last, and only for outfit 86.
        if (lastMoveDir == 0) {
            drawSecondItem(g);
            bodySprite.draw(g, posX >> 10, posY >> 10);
            drawFirstItem(g);
            
            if (loadedOutfit == 86)
                overlaySprite.draw(g, posX >> 10, posY >> 10);
        } else if (lastMoveDir == 1) {
            drawFirstItem(g);
            bodySprite.draw(g, posX >> 10, posY >> 10);
            drawSecondItem(g);
            
            if (loadedOutfit == 86)
                overlaySprite.draw(g, posX >> 10, posY >> 10);
        } else if (lastMoveDir == 3) {
            drawFirstItem(g);
            bodySprite.draw(g, posX >> 10, posY >> 10);
            drawSecondItem(g);
            
            if (loadedOutfit == 86)
                overlaySprite.draw(g, posX >> 10, posY >> 10);
        } else if (lastMoveDir == 2) {
            drawSecondItem(g);
            bodySprite.draw(g, posX >> 10, posY >> 10);
            drawFirstItem(g);
            
            if (loadedOutfit == 86)
                overlaySprite.draw(g, posX >> 10, posY >> 10);
        } else if (lastMoveDir == 4) {
            bodySprite.draw(g, posX >> 10, posY >> 10);
            drawSecondItem(g);
            drawFirstItem(g);
            
            if (loadedOutfit == 86)
                overlaySprite.draw(g, posX >> 10, posY >> 10);
        }
    }
}
