import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the moving figure's state in statics: a fixed-point position, a ring buffer of Desk
 * destinations, a planned route, and two carried-item slots. Each slot is a kind (…KeyA, -1 when
 * empty) plus an id (…KeyB) that picks its sprite.
 */
final class Cursor {
    
    private static int speedStep;
    public static int turnCount;
    private static int lastMode;
    private static int moveDir;
    private static int frameOffset;
    private static int frameStep;
    private static int currentMode = -1;
    private static int nextMode = 86;
    
    // fixed point, 10 fractional bits
    private static int posX;
    private static int posY;
    
    private static Desk currentTarget;
    private static Desk pendingTarget;
    
    private static int level = 1;
    private static int speed = 0;
    private static int lives = 3;
    
    private static int targetX;
    private static int targetY;
    
    private static int[] pathPoints;
    private static int pathLength;
    private static int nextStop;
    
    private static int secondKeyA;
    private static int firstKeyA;
    private static int secondKeyB;
    private static int firstKeyB;
    
    private static Desk[] queue;
    private static boolean queueBusy;
    private static int queueHead;
    private static int queueTail;
    
    private static boolean paused;
    private static boolean modeDirty;
    
    private static SpriteSet spriteA;
    private static SpriteSet spriteB;
    
    private static SpriteSet[] sideSpritesA;
    private static SpriteSet[] sideSpritesB;
    private static SpriteSet[] sideSpritesC;
    private static SpriteSet[] sideSpritesD;
    private static SpriteSet[] sideSpritesE;
    private static SpriteSet centerSpriteA;
    private static SpriteSet centerSpriteB;
    private static SpriteSet[] sideSpritesF;
    
    public static final void init() {
        // Per-step speed in fixed point, scaled to screen width. For example, 176 << 10 / 1700 =
        // 106, or about 0.1 pixel per step unit.
        speedStep = (GameApp.screenWidth << 10) / 1700;
        
        spriteA = new SpriteSet();
        spriteB = new SpriteSet();
        
        // The extra 64 argument is passed only while mode 86 is the one in use.
        boolean flag = currentMode != 86 ? false : true;
        
        if (nextMode != currentMode) {
            // A value of -1 means nothing was loaded yet, so there is nothing to unload.
            if (currentMode != -1) Initializer.unloadRegion(currentMode, flag ? 64 : 0);
            
            // A saved mode of 0 falls back to the default mode 86.
            if (nextMode == 0) nextMode = 86;
            currentMode = nextMode;
            flag = currentMode != 86 ? false : true;
        }
        
        Initializer.loadRegion(currentMode, flag ? 64 : 0);
        spriteA.load(currentMode, flag ? 64 : 0);
        
        sideSpritesA = new SpriteSet[2];
        sideSpritesB = new SpriteSet[2];
        sideSpritesC = new SpriteSet[2];
        sideSpritesD = new SpriteSet[2];
        sideSpritesE = new SpriteSet[2];
        centerSpriteA = new SpriteSet();
        centerSpriteB = new SpriteSet();
        sideSpritesF = new SpriteSet[2];
        
        for (int i = 0; i < 2; i++) {
            sideSpritesA[i] = new SpriteSet();
            sideSpritesB[i] = new SpriteSet();
            sideSpritesC[i] = new SpriteSet();
            sideSpritesD[i] = new SpriteSet();
            sideSpritesE[i] = new SpriteSet();
            sideSpritesF[i] = new SpriteSet();
            
            sideSpritesA[i].load(88, 0);
            sideSpritesB[i].load(91, 0);
            sideSpritesC[i].load(90, 0);
            sideSpritesD[i].load(94, 0);
            sideSpritesE[i].load(89, 0);
            sideSpritesF[i].load(93, 0);
        }
        
        spriteB.load(87, 0);
        centerSpriteA.load(95, 0);
        centerSpriteB.load(92, 0);
    }
    
    public static final void start(int x, int y) {
        lastMode = 4;
        moveDir = 4;
        frameOffset = 0;
        frameStep = 0;
        // The queue must be allocated before clearQueue, because clearQueue walks queue.length.
        queue = new Desk[20];
        clearQueue();
        queueBusy = false;
        queueHead = 0;
        queueTail = 0;
        paused = false;
        posX = x << 10;
        posY = y << 10;
        currentTarget = null;
        pendingTarget = null;
        targetX = -1;
        targetY = -1;
        // This holds at most five (x, y) waypoints. planPath adds at most three. pathLength is the
        // index of the last point, and -1 means no route.
        pathPoints = new int[10];
        pathLength = -1;
        nextStop = -1;
        firstKeyA = -1;
        firstKeyB = -1;
        secondKeyA = -1;
        secondKeyB = -1;
        modeDirty = false;
        turnCount = 0;
        
        if (currentMode == 86) {
            // Picks the image for the current options. For example, level 1, speed 4 and lives 3
            // give 2 * 16 + 4 + 3 = 39.
            int idx = (3 - level) * 16 + speed + lives;
            Initializer.loadRegion(86, idx);
            spriteA.setImage(idx);
        }
    }
    
    /**
     * Ring buffer. queueHead is the next write slot and queueTail the next read slot.
     */
    public static final void enqueue(Desk d) {
        int state = Stats.currentKey();
        
        // While this state is active, only desks of kind 2 are accepted.
        if (((state == 570360182)) && (d.getKind() != 2))
            return;
        // The buffer is full when the write index sits just behind the read index.
        if (queueHead + 1 == queueTail)
            return;
        // The head wraps to 0 only once update has nulled slot 0 after serving it.
        if (queueHead > queue.length - 1) {
            if (queue[0] != null)
                return;
            queueHead = 0;
        }
        
        queue[queueHead++] = d;
    }
    
    public static final void clearQueue() {
        queueHead = 0;
        queueTail = 0;
        for (int i = 0; i < queue.length; i++) queue[i] = null;
        // Clearing the queue also frees every blocked slot in Game.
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
     * the number of ready groups are dropped.
     */
    public static final void flushInput(int kind) {
        takeKey(kind, 0);
        takeKey(kind, 0);
        takeKey(kind, 2);
        takeKey(kind, 2);
        
        int keyCount = countKeys(8);
        int waiting = RestaurantLevel.countReadyGroups(6, true);
        
        if (keyCount - waiting > 0)
            for (int i = 0; i < keyCount - waiting; i++)
                takeKey(-1, 8);
    }
    
    /**
     * The first slot is tried before the second. A kind of -1 matches anything, and a slot holding
     * kind 10 matches any requested kind. Returns the removed kind, or -1 if nothing matched.
     */
    public static final int takeKey(int kind, int id) {
        int result = 0;
        
        if ((firstKeyA != -1) && ((firstKeyB == id))) {
            if ((kind == -1) || ((kind == firstKeyA)) || ((firstKeyA == 10))) {
                int tmp = firstKeyA;
                firstKeyA = -1;
                firstKeyB = -1;
                // Refreshes body and item tracks, since the filled-slot combination changed.
                updateTracks();
                return tmp;
            }
        }
        
        if ((secondKeyA != -1) && ((secondKeyB == id))) {
            if ((kind == -1) || ((kind == secondKeyA)) || ((secondKeyA == 10))) {
                int tmp = secondKeyA;
                secondKeyA = -1;
                secondKeyB = -1;
                updateTracks();
                return tmp;
            }
        }
        
        return -1;
    }
    
    public static final boolean pressKey(int key) {
        return queueKey(key, 4);
    }
    
    /**
     * Fills the first slot, then the second. Returns false when both are full or the current state
     * blocks pickups.
     */
    public static final boolean queueKey(int key, int slot) {
        int state = Stats.currentKey();
        
        if (((state == 570360185)))
            return false;
        if (((state >= 570360176)) && ((state < 570360178)))
            return false;
            
        if (firstKeyA < 0) {
            firstKeyA = key;
            firstKeyB = slot;
            frameStep = 0;
            updateTracks();
            return true;
        }
        
        if (secondKeyA < 0) {
            secondKeyA = key;
            secondKeyB = slot;
            frameStep = 0;
            updateTracks();
            return true;
        }
        
        return false;
    }
    
    public static final int getNextMode() {
        return nextMode;
    }
    
    /**
     * Lane 1 is at or above the first row, lane 3 at or below the last row, and lane 2 is
     * everything between.
     */
    public static final int getLane() {
        if ((posY >> 10) <= RestaurantLevel.firstRowY)
            return 1;
        if ((posY >> 10) >= RestaurantLevel.lastRowY)
            return 3;
        return 2;
    }
    
    private static void updateSprites() {
        int base;
        
        // Facing left swaps which frame each slot's sprite uses. Here the second slot gets 0, and
        // below the first slot gets 1.
        if (moveDir == 1)
            base = 0;
        else
            base = 1;
            
        if (secondKeyB == 1)
            sideSpritesA[0].play(frameOffset + base, true, frameStep);
        else if (secondKeyB == 0)
            sideSpritesB[0].play(frameOffset + base, true, frameStep);
        else if (secondKeyB == 3)
            sideSpritesC[0].play(frameOffset + base, true, frameStep);
        else if (secondKeyB == 5)
            sideSpritesD[0].play(frameOffset + base, true, frameStep);
        else if (secondKeyB == 6)
            sideSpritesE[0].play(frameOffset + base, true, frameStep);
        else if (secondKeyB == 4)
            centerSpriteA.play(0, false, 0);
        else if (secondKeyB == 7)
            centerSpriteB.play(frameOffset + base, true, frameStep);
        else if (secondKeyB == 8)
            sideSpritesF[0].play(frameOffset + base, true, frameStep);
            
        if (moveDir == 1)
            base = 1;
        else
            base = 0;
            
        if (firstKeyB == 1) {
            sideSpritesA[1].play(frameOffset + base, true, frameStep);
            return;
        }
        
        if (firstKeyB == 0) {
            sideSpritesB[1].play(frameOffset + base, true, frameStep);
            return;
        }
        
        if (firstKeyB == 3) {
            sideSpritesC[1].play(frameOffset + base, true, frameStep);
            return;
        }
        
        if (firstKeyB == 5) {
            sideSpritesD[1].play(frameOffset + base, true, frameStep);
            return;
        }
        
        if (firstKeyB == 6) {
            sideSpritesE[1].play(frameOffset + base, true, frameStep);
            return;
        }
        
        if (firstKeyB == 4) {
            centerSpriteA.play(0, false, 2);
            return;
        }
        
        if (firstKeyB == 7) {
            centerSpriteB.play(frameOffset + base, true, frameStep);
            return;
        }
        
        if (firstKeyB == 8)
            sideSpritesF[1].play(frameOffset + base, true, frameStep);
    }
    
    public static final void setOption(int idx, int val) {
        switch (idx) {
            case 0:
                level = val;
                break;
            case 1:
                // Speed is stored as option * 4, and getOption divides it back. Option 3 is stored
                // as 12, the value resetOptions uses.
                speed = 0 + (val << 2);
                break;
            case 2:
                lives = val;
                break;
        }
        
        // Any option change forces mode 86 and marks it dirty, so save writes 86.
        modeDirty = true;
        nextMode = 86;
    }
    
    public static final int getOption(int idx) {
        int value = 0;
        switch (idx) {
            case 0:
                value = level;
                break;
            case 1:
                value = speed / 4;
                break;
            case 2:
                value = lives;
                break;
        }
        return value;
    }
    
    public static final void load(DataInputStream in) throws IOException {
        level = in.readInt();
        speed = in.readInt();
        lives = in.readInt();
    }
    
    public static final void loadMode(DataInputStream in) throws IOException {
        nextMode = in.readInt();
    }
    
    /**
     * Writes in the same order that load and then loadMode read: level, speed, lives, mode.
     */
    public static final void save(DataOutputStream out) throws IOException {
        if (modeDirty)
            nextMode = 86;
        // Options are saved at their defaults whenever a non-default mode is saved.
        if (nextMode != 86)
            resetOptions();
        out.writeInt(level);
        out.writeInt(speed);
        out.writeInt(lives);
        out.writeInt(nextMode);
    }
    
    public static final void resetOptions() {
        level = 0;
        speed = 12;
        lives = 1;
    }
    
    public static final void resetMode() {
        nextMode = 86;
    }
    
    public static final void setMode(int mode) {
        // Clears the dirty flag so save keeps this mode instead of forcing 86.
        nextMode = 96 + mode;
        modeDirty = false;
    }
    
    public static final void updateTracks() {
        // The tracks are redone only on a direction change. Idle always redoes them, since carried
        // items may have changed while standing.
        if ((lastMode == moveDir) && (lastMode != 4))
            return;
            
        int track = 0;
        frameStep = 0;
        
        switch (moveDir) {
            case 0: // right
                track = 1;
                frameOffset = 2;
                break;
            case 1: // left
                track = 1;
                frameStep = 2;
                frameOffset = 2;
                break;
            case 2: // down
                track = 0;
                frameOffset = 0;
                break;
            case 3: // up
                track = 2;
                frameOffset = 4;
                break;
            case 4: // idle
                track = 3;
                frameOffset = 6;
                break;
        }
        
        // The body track is 0 to 3. Below, item tracks add 4 or 8 when one slot is filled, swapped
        // when facing left, and 12 when both are filled. For example, moving right with only the
        // first slot filled gives 1 + 4 = 5, and moving left gives 1 + 8 = 9.
        spriteB.play(track, true, frameStep);
        
        if ((secondKeyA != -1) && (firstKeyA == -1)) {
            if (moveDir == 1)
                track = track + 4;
            else
                track = track + 8;
        } else if ((secondKeyA == -1) && (firstKeyA != -1)) {
            if (moveDir == 1)
                track = track + 8;
            else
                track = track + 4;
        } else if ((secondKeyA != -1) && (firstKeyA != -1)) {
            track = track + 12;
        }
        
        spriteA.play(track, true, frameStep);
        
        updateSprites();
        lastMode = moveDir;
    }
    
    // Below y 115 the route goes through the nearest corridor column first.
    private static final void planPath(int fromX, int fromY, int toX, int toY) {
        // Builds an axis-aligned route of at most three waypoints, all in pixels. nextStop is the
        // column where the vertical leg happens. It is chosen once per route, and callers reset it
        // to -1.
        if ((fromX == toX) && (fromY == toY))
            return;
            
        if (nextStop == -1) {
            int destX = toX;
            int destY = toY;
            int curY = fromY;
            
            int stop = destX;
            
            if ((curY > 115) || (destY > 115)) {
                int bestIdx = 0;
                int bestDist = 1000;
                
                // Picks the column that minimises |column - x| + |column - destX|. A column equal
                // to the current x always replaces the current pick. For example, going from
                // (20,130) to (100,60) with columns {40,90} scores 80 and 80; the strict < keeps
                // 40, which gives (40,130), (40,60), (100,60).
                for (int i = 0; i < RestaurantLevel.queueSlotX.length; i++) {
                    int dx = RestaurantLevel.queueSlotX[i] - (posX >> 10);
                    
                    if (dx < 0) dx = -dx;
                    
                    int dy = RestaurantLevel.queueSlotX[i] - destX;
                    
                    if (dy < 0) dy = -dy;
                    
                    dx += dy;
                    
                    if ((dx < bestDist) || (RestaurantLevel.queueSlotX[i] == posX >> 10)) {
                        bestIdx = i;
                        bestDist = dx;
                    }
                }
                
                stop = RestaurantLevel.queueSlotX[bestIdx];
            }
            
            nextStop = stop;
        }
        
        if (fromY == toY) {
            pathLength++;
            pathPoints[pathLength << 1] = toX;
            pathPoints[(pathLength << 1) + 1] = toY;
            return;
        }
        
        if (fromX == nextStop) {
            pathLength++;
            pathPoints[pathLength << 1] = nextStop;
            pathPoints[(pathLength << 1) + 1] = toY;
            // The recursion restarts on the target row, where the same-row branch adds the final
            // point.
            planPath(nextStop, toY, toX, toY);
            return;
        }
        
        pathLength++;
        pathPoints[pathLength << 1] = nextStop;
        pathPoints[(pathLength << 1) + 1] = fromY;
        planPath(nextStop, fromY, toX, toY);
    }
    
    public static final int update(int step) {
        if (!RestaurantLevel.hasAngryCustomer()) {
            if ((secondKeyB == 7) || (firstKeyB == 7))
                takeKey(-1, 7);
        }
        
        if (!RestaurantLevel.hasWaitingCustomer()) {
            if ((secondKeyB == 8) || (firstKeyB == 8))
                takeKey(-1, 8);
        }
        
        if (!queueBusy && !paused) {
            Desk next = null;
            
            // Wraps the read index before reading, once the write index has wrapped too, so a
            // read never runs ahead of the writes.
            if (queueTail == queue.length && queueHead < queue.length)
                queueTail = 0;
            if (queueTail != queueHead)
                next = queue[queueTail++];
                
            if (next != null) {
                queueBusy = true;
                
                // Choosing the desk it is already at completes immediately without moving.
                if ((currentTarget == next) || (pendingTarget == next)) {
                    if (currentTarget != null) {
                        moveDir = 4;
                        queueBusy = false;
                        // Freeing the served slot lets enqueue wrap its write index onto it.
                        queue[queueTail - 1] = null;
                        currentTarget.markArrived();
                    }
                } else {
                    if (currentTarget != null)
                        currentTarget = null;
                        
                    if (RestaurantLevel.isQueuePaused()) {
                        RestaurantLevel.endTimerPhase();
                        RestaurantLevel.resumeQueue();
                    }
                    
                    pendingTarget = next;
                    pathLength = -1;
                    nextStop = -1;
                    // The target is set to the current position so the next movement step sees a
                    // reached waypoint and pops the first planned point.
                    targetX = posX;
                    targetY = posY;
                    
                    // With this flag set, the figure jumps straight to the desk instead of
                    // walking.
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
            int delta = step;
            
            // Moves along only one axis per call, X first, so routes stay axis-aligned. For
            // example, a step of 50 with speedStep 106 moves 5300 fixed units, about 5 pixels.
            if (targetX != posX) {
                int dir = 1;
                moveDir = 0;
                
                if (posX > targetX) {
                    dir = -1;
                    moveDir = 1;
                }
                
                posX += delta * (speedStep + turnCount) * dir;
                
                // Clamps overshoot so the position lands exactly on the waypoint.
                if ((targetX - posX) * dir < 0)
                    posX = targetX;
            } else if (targetY != posY) {
                int dir = 1;
                moveDir = 2;
                
                if (posY > targetY) {
                    dir = -1;
                    moveDir = 3;
                }
                
                posY += delta * (speedStep + turnCount) * dir;
                
                if ((targetY - posY) * dir < 0)
                    posY = targetY;
            }
            
            boolean atWaypoint = (targetX == posX) && (targetY == posY);
            
            if (atWaypoint && pathLength >= 0) {
                int nextX = pathPoints[0];
                int nextY = pathPoints[1];
                targetX = nextX << 10;
                targetY = nextY << 10;
                
                // Shifts the remaining (x, y) pairs left by one pair.
                for (int i = 2; i <= (pathLength << 1) + 1; i++)
                    pathPoints[i - 2] = pathPoints[i];
                    
                pathLength--;
            }
            
            // Arrival compares whole pixels, so leftover fractional bits do not block it.
            if ((posX >> 10 == pendingTarget.getTargetX()) && (posY >> 10 == pendingTarget.getTargetY())) {
                pathLength = -1;
                nextStop = -1;
                currentTarget = pendingTarget;
                pendingTarget = null;
                moveDir = 4;
                queueBusy = false;
                // queueTail - 1 is the slot just read, because the tail does not advance while
                // busy.
                queue[queueTail - 1] = null;
                currentTarget.markArrived();
            }
            
            updateTracks();
            
            // Sprites animate only while a destination is pending.
            spriteA.update(delta);
            spriteB.update(delta);
            
            if (hasKey(7))
                centerSpriteB.update(delta);
                
            for (int i = 0; i < 2; i++) {
                sideSpritesA[i].update(delta);
                sideSpritesB[i].update(delta);
                sideSpritesC[i].update(delta);
                sideSpritesD[i].update(delta);
                sideSpritesE[i].update(delta);
                
                if (hasKey(8))
                    sideSpritesF[i].update(delta);
            }
        }
        
        return 0;
    }
    
    public static final boolean isKeyPending(int kind, int id) {
        // Unlike takeKey, this needs an exact kind match, with no wildcards.
        if (((secondKeyA == kind)) && ((secondKeyB == id)))
            return true;
        if (((firstKeyA == kind)) && ((firstKeyB == id)))
            return true;
        return false;
    }
    
    public static final boolean hasKey(int id) {
        if ((secondKeyB == id) || (firstKeyB == id))
            return true;
        return false;
    }
    
    public static final boolean isIdle() {
        if ((secondKeyA == -1) && (firstKeyA == -1))
            return true;
        return false;
    }
    
    public static final boolean hasFreeSlot() {
        if ((secondKeyA != -1) && (firstKeyA != -1))
            return false;
        return true;
    }
    
    public static final int countKeys(int id) {
        int count = 0;
        
        if (secondKeyB == 8)
            count++;
        if (firstKeyB == 8)
            count++;
            
        return count;
    }
    
    private static void drawFirst(Graphics g) {
        if (secondKeyA != -1) {
            if (secondKeyB == 1)
                sideSpritesA[0].draw(g, posX >> 10, posY >> 10);
            else if (secondKeyB == 0)
                sideSpritesB[0].draw(g, posX >> 10, posY >> 10);
            else if (secondKeyB == 3)
                sideSpritesC[0].draw(g, posX >> 10, posY >> 10);
            else if (secondKeyB == 5)
                sideSpritesD[0].draw(g, posX >> 10, posY >> 10);
            else if (secondKeyB == 6)
                sideSpritesE[0].draw(g, posX >> 10, posY >> 10);
            else if (secondKeyB == 4)
                centerSpriteA.draw(g, posX >> 10, posY >> 10);
            else if (secondKeyB == 7)
                centerSpriteB.draw(g, posX >> 10, posY >> 10);
            else if (secondKeyB == 8)
                sideSpritesF[0].draw(g, posX >> 10, posY >> 10);
        }
    }
    
    private static void drawSecond(Graphics g) {
        if (firstKeyA != -1) {
            if (firstKeyB == 1) {
                sideSpritesA[1].draw(g, posX >> 10, posY >> 10);
                return;
            }
            
            if (firstKeyB == 0) {
                sideSpritesB[1].draw(g, posX >> 10, posY >> 10);
                return;
            }
            
            if (firstKeyB == 3) {
                sideSpritesC[1].draw(g, posX >> 10, posY >> 10);
                return;
            }
            
            if (firstKeyB == 5) {
                sideSpritesD[1].draw(g, posX >> 10, posY >> 10);
                return;
            }
            
            if (firstKeyB == 6) {
                sideSpritesE[1].draw(g, posX >> 10, posY >> 10);
                return;
            }
            
            if (firstKeyB == 4) {
                centerSpriteA.draw(g, posX >> 10, posY >> 10);
                return;
            }
            
            if (firstKeyB == 7) {
                centerSpriteB.draw(g, posX >> 10, posY >> 10);
                return;
            }
            
            if (firstKeyB == 8)
                sideSpritesF[1].draw(g, posX >> 10, posY >> 10);
        }
    }
    
    public static final void paint(Graphics g) {
        // Draw order sets depth. Facing right or down puts the second slot behind the body and the
        // first in front; left or up reverses that. Idle draws the body under both items.
        if (lastMode == 0) {
            drawFirst(g);
            spriteA.draw(g, posX >> 10, posY >> 10);
            drawSecond(g);
            
            if (currentMode == 86)
                spriteB.draw(g, posX >> 10, posY >> 10);
        } else if (lastMode == 1) {
            drawSecond(g);
            spriteA.draw(g, posX >> 10, posY >> 10);
            drawFirst(g);
            
            if (currentMode == 86)
                spriteB.draw(g, posX >> 10, posY >> 10);
        } else if (lastMode == 3) {
            drawSecond(g);
            spriteA.draw(g, posX >> 10, posY >> 10);
            drawFirst(g);
            
            if (currentMode == 86)
                spriteB.draw(g, posX >> 10, posY >> 10);
        } else if (lastMode == 2) {
            drawFirst(g);
            spriteA.draw(g, posX >> 10, posY >> 10);
            drawSecond(g);
            
            if (currentMode == 86)
                spriteB.draw(g, posX >> 10, posY >> 10);
        } else if (lastMode == 4) {
            spriteA.draw(g, posX >> 10, posY >> 10);
            drawFirst(g);
            drawSecond(g);
            
            if (currentMode == 86)
                spriteB.draw(g, posX >> 10, posY >> 10);
        }
    }
}
