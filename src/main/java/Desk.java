import javax.microedition.lcdui.Graphics;

/**
 * A place the waitress walks to: a table (kind 0, numbers 4-9) or a station: 1 kitchen counter,
 * 2 food pickup for table number at the counter, 3 dish station, 4 drinks, 5 mop, 6 baby chair,
 * 7 podium. markArrived does what she came for.
 * Carried items (Cursor's ids) are held for a table number, or for any table (10): 0 order slip,
 * 1 food, 3 dirty dishes, 4 bill or the tourists' camera (she waits at the table meanwhile),
 * 5 dessert, 6 drink, 7 mop, 8 baby chair.
 */
public final class Desk
{
    // number keys 4-9 (digit d is bit 20 - d), one per table slot
    public static final int[] keys = { 65536, 32768, 16384, 8192, 4096, 2048 };
    // waiter call of a spilling table, played by the customer in state 10
    public static SpriteSet callSprite = new SpriteSet();
    private static SpriteSet chairSprite = new SpriteSet(); // a layer per seat colour 0-5
    private static SpriteSet plateSprite = new SpriteSet(); // anim 0 eating, 1 empty plates
    private static SpriteSet dirtSprite = new SpriteSet();
    private static int tableWidth;
    private static Desk held; // the table the waitress waits at
    private int kind;
    private int number;
    private int x;
    private int y;
    private int seatCount;
    private int[] layout;   // x, y of each seat from the table's centre
    private int[] seatColors;   // colour last seated at each seat, 5 for none
    private int[] bonusLevels;   // colour bonus of each seat
    private SpriteSet body;
    private Customer customer;
    private boolean seating; // a group is being seated here
    private boolean highlighted; // the picked group fits here
    private boolean dirty;
    private int meal; // 0 none, 1 food on the table, 2 dishes to clear

    /**
     * A station. The kind-0 one RestaurantLevel makes before its tables binds the level's desk art.
     */
    public Desk(int kind, int number, int x, int y)
    {
        this.kind = kind;
        this.number = number;
        this.x = x;
        this.y = y;
        // The art and tableWidth are static and shared by every Desk, so this station must be made
        // before any table is made, measured or drawn.
        if (kind == 0)
        {
            int idx = Game.regionOffset;
            SpriteSet table = new SpriteSet();
            // The table art here only measures tableWidth; each table loads its own body.
            table.load(idx + 17, 0);
            tableWidth = Game.getSpriteWidth(table);
            dirtSprite.load(idx + 18, 0);
            plateSprite.load(idx + 19, 0);
            chairSprite.load(idx + 20, 0);
            callSprite.load(1, 0);
            callSprite.setAnimation(3, false);
        }
    }

    /**
     * A table of seatCount seats, two to a row, even ones on the left; setLayout may move them.
     */
    public Desk(int kind, int seatCount, int number)
    {
        this.kind = kind;
        this.seatCount = seatCount;
        this.number = number;
        // Two ints per seat, x then y.
        layout = new int[seatCount << 1];
        seatColors = new int[seatCount];
        bonusLevels = new int[seatCount];
        int rows = (seatCount + 1) >> 1;
        for (int i = 0; i < seatCount; i++)
        {
            layout[i << 1] = (i % 2 == 0) ? -16 : 16;
            // Rows centre on the table: with 4 seats rows is 2 and y is -8 for seats 0 and 1, 8
            // for seats 2 and 3; with 6 seats y is -16, 0 and 16.
            layout[(i << 1) + 1] = ((i >> 1) * 2 - rows + 1) * 8;
            seatColors[i] = 5;
        }
        body = new SpriteSet();
        body.load(Game.regionOffset + 17, 0);
        // One animation per seat pair: 1-2 seats use 0, 3-4 use 1, 5-6 use 2.
        body.setAnimation((seatCount - 1) >> 1, false);
    }

    public final void setLayout(int[] seats)
    {
        // The array is kept as passed, two ints per seat, and must hold 2 * seatCount values.
        layout = seats;
    }

    public static final int getTableWidth()
    {
        return tableWidth;
    }

    /** Width of a table with its seats, the slot RestaurantLevel keeps for it. */
    public static final int getWidth()
    {
        // tableWidth is 0 until the kind-0 station has been made.
        return tableWidth + 20;
    }

    public final int getHeight()
    {
        return Game.getSpriteHeight(body);
    }

    public final int getTop()
    {
        return y - (getHeight() >> 1);
    }

    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
        // a group already seated moves with the table
        if (customer != null && customer.getDesk() == this)
            for (int i = 0; i < customer.seatCount; i++)
                customer.moveSeat(i, customer.getSeatPosition(i));
    }

    public final int getX()
    {
        return x;
    }

    public final int getY()
    {
        return y;
    }

    /** Where the waitress stands: behind a table, on a station. */
    public final int getTargetX()
    {
        return x;
    }

    public final int getTargetY()
    {
        if (kind == 0)
            return getTop();
        return y;
    }

    public final int getKind()
    {
        return kind;
    }

    public final int getNumber()
    {
        return number;
    }

    public final int getSeatCount()
    {
        return seatCount;
    }

    public final int getSeatX(int seat)
    {
        return x + layout[seat << 1];
    }

    public final int getSeatY(int seat)
    {
        return y + layout[(seat << 1) + 1];
    }

    /** Tables 4-9 stand in rows of LevelData.tablesPerRow; -1 at a row's end. */
    public final int getLeftNeighbour()
    {
        // Returns an index (number - 4), not a table number. With 3 tables a row, tables 4 and 7
        // start rows and get -1.
        int i = number - 4;
        if (i % LevelData.tablesPerRow == 0)
            return -1;
        return i - 1;
    }

    public final int getRightNeighbour()
    {
        // With 3 tables a row, table 6 (index 2) ends its row, so 3 % 3 == 0 gives -1.
        int i = number - 4 + 1;
        // Also -1 past the last entry of RestaurantLevel.tables.
        if (i % LevelData.tablesPerRow == 0 || i >= RestaurantLevel.tables.length)
            return -1;
        return i;
    }

    public final int getSeatColor(int seat)
    {
        return seatColors[seat];
    }

    public final int getBonusLevel(int seat)
    {
        return bonusLevels[seat];
    }

    public final void setBonusLevel(int seat, int level)
    {
        bonusLevels[seat] = level;
    }

    /** A new colour at a seat starts its bonus over. */
    public final void setSeatColor(int seat, int color)
    {
        // The same colour again keeps the seat's bonus level.
        if (seatColors[seat] != color)
        {
            seatColors[seat] = color;
            bonusLevels[seat] = 1;
        }
    }

    public final Customer getCustomer()
    {
        return customer;
    }

    public final void seat(Customer c)
    {
        customer = c;
        seating = true;
    }

    /** The group is seated and out of the queue. */
    public final void finishSeating()
    {
        seating = false;
        highlighted = false;
    }

    public final void unlock()
    {
        seating = false;
    }

    /** The customer has paid (state 17) or the seating failed: the table is free, dishes stay. */
    public final void serve()
    {
        // The bill or camera held for this table is dropped.
        Cursor.removeItem(number, 4);
        customer = null;
        // Food left on the table becomes dishes to clear; a table without a meal stays 0.
        if (meal != 0)
            meal = 2;
    }

    /** The customer walks out: the kitchen forgets the table and the waitress drops its items. */
    public final void release()
    {
        // The kitchen and the carried food and dessert are cleared first; serve then frees the
        // table.
        RestaurantLevel.clearTable(number);
        RestaurantLevel.clearTableState(number);
        Cursor.removeItem(number, 1);
        Cursor.removeItem(number, 5);
        unlock();
        serve();
    }

    /** The meal is over (state 8): empty plates, and no dessert is wanted. */
    public final void startLeave()
    {
        if (meal != 0)
            meal = 2;
        Cursor.removeItem(number, 5);
    }

    /** A spill (state 10): the table needs the mop. */
    public final void callWaiter()
    {
        dirty = true;
        callSprite.setAnimation(3, false);
        callSprite.reset();
    }

    public final void makeDirty()
    {
        dirty = true;
    }

    /** The mess on the table angers its customer. */
    public final boolean isDirty()
    {
        return dirty;
    }

    public final boolean isIdle()
    {
        return customer == null && meal == 0;
    }

    public final boolean isFree()
    {
        // True only after highlight found the group fits, so the table must be highlighted first.
        return customer == null && highlighted;
    }

    public final boolean isFull()
    {
        // Full when the seated group takes every seat.
        return customer != null && customer.seatCount >= seatCount;
    }

    /** A group of seats people (type 6 also needs a seat for the baby chair) fits a clean table. */
    public final void highlight(int seats, int type)
    {
        // A type-6 group of 4 needs a 5-seat table.
        if (type == 6)
            seats++;
        highlighted = customer == null && meal == 0 && !dirty && seatCount >= seats;
    }

    public final void clearHighlight()
    {
        highlighted = false;
    }

    public final void update(int delta)
    {
        body.update(delta);
        // Let the waitress go once the bill or the camera is handed back.
        if (held == this && (customer == null || !Cursor.isCarrying(number, 4)))
        {
            // Cleared before resuming, so Cursor.resume is called once per hold.
            held = null;
            Cursor.resume();
        }
    }

    public final void markArrived()
    {
        switch (kind)
        {
            case 0:
                arriveAtTable();
                break;
            case 1:
                // orders to the kitchen
                int table;
                // removeItem(-1, 0) takes any table's slip and returns its table number, -1 when
                // none is left; each slip scores once.
                while ((table = Cursor.removeItem(-1, 0)) != -1)
                {
                    RestaurantLevel.startTableTimer(table);
                    Effects.addPoints(2, x, y);
                    Stats.tryAdvance(570360166);
                }
                break;
            case 2:
                // food or dessert waiting for table number
                int item = RestaurantLevel.tableStates[number];
                // -1: nothing waits for this table.
                if (item == -1)
                    break;
                // If the customer has gone, the dish is dropped; if she cannot take it, it waits
                // for a later visit.
                if (RestaurantLevel.customerAtTable(number) == null)
                    RestaurantLevel.clearTableState(number);
                else if (Cursor.addItem(number, item))
                {
                    RestaurantLevel.clearTableState(number);
                    Stats.tryAdvance(570360168);
                    Stats.tryAdvance(570360183);
                }
                break;
            case 3:
                while (Cursor.removeItem(-1, 3) != -1)
                {
                    Effects.addPoints(7, x, y);
                    Stats.tryAdvance(570360173);
                }
                break;
            case 4:
                // a drink held goes back, else one is taken once it is ready
                if (Cursor.isCarrying(6))
                    Cursor.removeItem(-1, 6);
                else if (RestaurantLevel.isDrinkReady() && Cursor.addItem(10, 6))
                    RestaurantLevel.resetDrinkTimer();
                break;
            case 5:
                // Only one mop is taken, and only while some table is dirty.
                if (!Cursor.isCarrying(7) && RestaurantLevel.hasDirtyTable())
                    Cursor.addItem(10, 7);
                break;
            case 6:
                // She never carries more chairs than
                // RestaurantLevel.countGroupsWithoutBabyChair(6, true) returns.
                if (Cursor.countItems(8) < RestaurantLevel.countGroupsWithoutBabyChair(6, true))
                    Cursor.addItem(10, 8);
                break;
            case 7:
                RestaurantLevel.pauseQueue();
                break;
        }
    }

    private void arriveAtTable()
    {
        Customer c = customer;
        // Mopping comes first, so a customer in state 12 is restored before the step for its
        // state.
        if (dirty && Cursor.isCarrying(7))
        {
            dirty = false;
            Effects.addPoints(7, x, y);
            if (c != null && c.getState() == 12)
            {
                c.showMop = false;
                c.restoreState();
            }
        }
        if (c == null)
        {
            // Dishes are taken only if she can carry them; otherwise meal stays 2 for a later
            // visit.
            if (meal != 0 && Cursor.addItem(number, 3))
            {
                meal = 0;
                Effects.addPoints(5, x, y);
                Stats.tryAdvance(570360172);
            }
            return;
        }
        int state = c.getState();
        // The baby chair goes over in any state from 2 to 13, alongside the step for the state.
        if (c.type == 6 && !c.isSpecialReady() && state >= 2 && state < 14 && Cursor.removeItem(-1, 8) != -1)
        {
            c.unlockSpecialSeat();
            reward(c, 6);
        }
        // At most one of these steps per visit, chosen by the state on arrival.
        if (state == 4)
        {
            // Nothing changes if she cannot carry the slip.
            if (Cursor.addItem(number, 0))
            {
                c.checkTimeout();
                c.changeState(5);
                reward(c, 1);
                Stats.tryAdvance(570360165);
                // tutorial: the second table's customer may order too
                if (Stats.tryAdvance(570360180))
                    RestaurantLevel.updateTableCustomers();
            }
        }
        else if (state == 5)
        {
            if (Cursor.removeItem(number, 1) != -1)
            {
                c.checkTimeout();
                c.changeState(6);
                meal = 1;
                reward(c, 3);
                Stats.tryAdvance(570360169);
            }
        }
        else if (state == 9)
        {
            if (Cursor.removeItem(number, 5) != -1)
            {
                c.checkTimeout();
                c.showDessert = false;
                c.changeState(6);
                meal = 1;
                reward(c, 3);
            }
        }
        else if (state == 8)
        {
            // State 14 and the points come whether or not addBill succeeds; she is held only when
            // it does.
            c.checkTimeout();
            c.changeState(14);
            reward(c, 4);
            Stats.tryAdvance(570360171);
            // she waits while the customer pays (state 14 lets her go)
            if (Cursor.addBill(number))
            {
                Cursor.pause();
                held = this;
            }
        }
        else if (state == 11)
        {
            // the tourists' photo: she waits through the flash (state 13)
            if (Cursor.addBill(number))
            {
                Cursor.pause();
                held = this;
                c.changeState(13);
                reward(c, 6);
            }
        }
        // Read again, as the steps above may change it: an order taken in state 4 leaves state 5,
        // so a drink can follow in the same visit.
        state = c.getState();
        // A drink held for any table goes to a customer in states 2 to 9, except 7.
        if (state >= 2 && state <= 9 && state != 7 && Cursor.removeItem(-1, 6) != -1)
        {
            c.changeState(7);
            reward(c, 6);
        }
    }

    private void reward(Customer c, int action)
    {
        c.resetIdle();
        Effects.addPoints(action, x, y);
    }

    public final void paint(Graphics g)
    {
        // Chairs first, so the table body covers them.
        for (int i = 0; i < seatCount; i++)
        {
            chairSprite.setLayer(seatColors[i]);
            chairSprite.draw(g, getSeatX(i), getSeatY(i));
        }
        body.draw(g, x, y);
        if (meal == 1 && customer != null)
        {
            // the food goes as the customer eats
            plateSprite.setAnimation(0, false);
            // Eat time 50 of limit 99 with 10 frames gives frame 500 / 100 = 5; the + 1 keeps the
            // frame below the count at the limit and avoids dividing by zero.
            plateSprite.setFrame(customer.getEatTime() * plateSprite.getFrameCount() /
                (customer.getTimeLimit(0) + 1));
            plateSprite.draw(g, x, y);
        }
        else if (meal != 0)
        {
            plateSprite.setAnimation(1, false);
            plateSprite.draw(g, x, y);
        }
        if (dirty)
            dirtSprite.draw(g, x, y);
        // The seated group is drawn last, over food and dirt.
        if (customer != null)
            customer.paintSeats(g);
    }

    /** Drawn over the waitress: the seated group's front layer and the table's number. */
    public final void paintOverlay(Graphics g)
    {
        if (customer != null && customer.getState() != 0)
            customer.paintSeatSlots(g);
        g.setColor(0);
        // drawRect covers one pixel more than fillRect, so the black shows only at the right and
        // bottom edges.
        g.drawRect(x - 5, y - 5, 11, 11);
        // Yellow while a group is seated here, or where the picked group fits while a table is
        // chosen.
        if (seating || (highlighted && Game.choosingTable))
            g.setColor(0xffff00);
        else
            g.setColor(0xffffff);
        g.fillRect(x - 5, y - 5, 11, 11);
        RestaurantLevel.font.drawString(g, String.valueOf(number), x - 3, y - 4, 0);
    }
}
