/*
 * Holds the animated sprite layers of one Customer at a desk seat: main, alt and overlay
 * SpriteSets, plus state flags. setState picks animations from the owner's type-indexed tables. A
 * timed call sets animating and restarts the clock, while an untimed call is remembered in
 * pendingState. reset ends a timed state and replays the pending one. Offsets computed from the
 * owner's desk place the overlay, which is the only layer draw paints, and seats with an even
 * position are drawn mirrored.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class Seat {
    /**
     * The parity of position picks both the mirror transform and the sign of the x shift.
     */
    public int position;
    SpriteSet mainLayer;
    SpriteSet altLayer;
    private SpriteSet overlayLayer;
    private boolean hasAltLayer;
    public boolean visible;
    public boolean animating;
    public boolean finished;
    boolean paused;
    public boolean neighboursAlerted;
    /**
     * Compared with position by isChanging.
     */
    public int target;
    /**
     * Set to 0 by every timed setState call.
     */
    public int animTime;
    public int animDuration;
    int offsetX;
    int offsetY;
    final Customer owner;
    /**
     * -1 after init, so a reset before any untimed call replays state -1, which matches no case
     * and changes nothing.
     */
    public int pendingState;
    int color;
    int kind;
    int moveTime;
    boolean behindTable;
    boolean changingRow;

    public Seat(Customer owner, int seat, int region, int seatColor) {
        this.owner = owner;
        this.init(seat, region, seatColor);
    }

    /**
     * Uses color 0 unless mode 1 draws a color at random.
     */
    public Seat(Customer owner, int seat, int region) {
        this.owner = owner;
        this.init(seat, region, 0);
    }

    /**
     * Layers are created only when null, so a layer dropped by state 15 comes back here. Kind 20
     * returns before any sprite is selected, and applyState and draw both skip it.
     */
    private void init(int seat, int region, int seatColor) {
        if (this.mainLayer == null) {
            this.mainLayer = new SpriteSet();
        }
        if (this.altLayer == null) {
            this.altLayer = new SpriteSet();
        }
        if (this.overlayLayer == null) {
            this.overlayLayer = new SpriteSet();
        }
        // In mode 1 the color is drawn at random from row entries 3 to 7 of the world's layout,
        // and -1 entries are left out of the count. The pick indexes upward from entry 3, so
        // usable entries must come before any -1. With entries {a, b, -1, -1, -1} the count is 2.
        if (Game.gameMode == 1) {
            int poolSize = 0;
            for (int i = 0; i < 5; ++i) {
                if (Layouts.endlessWorlds[Game.worldIndex - 1][3 + i] == -1) continue;
                ++poolSize;
            }
            this.color = Layouts.endlessWorlds[Game.worldIndex - 1][3 + Clock.random(0, poolSize)];
        } else {
            this.color = seatColor;
        }
        // Setting position and target equal makes isChanging false right after init.
        this.target = this.position = seat;
        this.pendingState = -1;
        this.animDuration = 0;
        this.animating = false;
        this.finished = false;
        this.visible = true;
        this.paused = false;
        this.neighboursAlerted = false;
        this.moveTime = 0;
        this.kind = region;
        if (this.kind == 20) return;
        this.mainLayer.load(this.kind, this.color);
        this.hasAltLayer = false;
        // Kinds 5, 7, 9, 13 and 15 load set 16 into the alt and overlay layers and mark
        // hasAltLayer, while every other kind loads set 0. applyState later uses that flag to
        // choose overlay animation 14 or 17.
        switch (this.kind) {
            case 5: 
            case 7: 
            case 9: 
            case 13: 
            case 15: {
                this.altLayer.load(16, this.color);
                this.overlayLayer.load(16, this.color);
                this.hasAltLayer = true;
                break;
            }
            default: {
                this.altLayer.load(0, this.color);
                this.overlayLayer.load(0, this.color);
            }
        }
    }

    public final boolean isChanging() {
        if (this.position != this.target) {
            return true;
        }
        return false;
    }

    /**
     * draw reads the offsets stored here, and they stay 0 after construction until this runs.
     */
    public final void updateOffsets(int seat) {
        this.offsetX = this.computeOffsetX(seat);
        this.offsetY = this.computeOffsetY(seat);
    }

    public final int computeOffsetX(int seat) {
        int signedOffset = 0;
        // Even seats shift right by 5 and odd ones left by 5. With a seat x of 40, seat
        // 2 gives 45 and seat 3 gives 35.
        signedOffset = seat % 2 == 0 ? 5 : -5;
        return this.owner.getDesk().getSeatX(seat) + signedOffset;
    }

    public final int computeOffsetY(int seat) {
        // Places the seat 3 pixels above the desk's seat y.
        return this.owner.getDesk().getSeatY(seat) + -3;
    }

    private void applyState(int state, int transform) {
        // The null checks also cover mainLayer after state 15 has dropped it.
        if (this.kind == 20 || this.altLayer == null || this.mainLayer == null) {
            return;
        }
        // Kind 10 resets both layers to animation 0. Only states 1, 5, 6 and 7 then take table
        // animations, and state 19 swaps alt only.
        if (this.kind == 10) {
            this.altLayer.play(0, true, transform);
            this.mainLayer.play(0, true, transform);
            if (state > 4 && state < 8 && state != 9 && state != 12 || state == 1) {
                this.altLayer.play(Customer.altAnimations[this.owner.type][state], true, transform);
                this.mainLayer.play(Customer.mainAnimations[this.owner.type][state], true, transform);
            } else if (state == 19) {
                this.altLayer.play(Customer.altAnimations[this.owner.type][state], true, transform);
                if (this.mainLayer != null) {
                    this.mainLayer.play(1, true, transform);
                }
            }
            this.overlayLayer.play(17, true, transform);
            return;
        }
        // Kind 11 only switches mainLayer between animations 0 and 1 and leaves alt and overlay as
        // they were.
        if (this.kind == 11) {
            if (state != 19) {
                this.mainLayer.play(0, true, transform);
                return;
            }
            this.mainLayer.play(1, true, transform);
            return;
        }
        // With no desk nothing changes. A full desk plays both table animations and returns before
        // the overlay is set, while a desk that isn't full keeps main on animation 12 and falls
        // through to overlay 14.
        if (this.kind == 9) {
            if (this.owner.getDesk() == null) {
                return;
            }
            if (this.owner.getDesk().isFull()) {
                this.altLayer.play(Customer.altAnimations[this.owner.type][state], true, transform);
                this.mainLayer.play(Customer.mainAnimations[this.owner.type][state], true, transform);
                return;
            } else {
                this.altLayer.play(Customer.altAnimations[this.owner.type][state], true, transform);
                this.mainLayer.play(12, true, transform);
            }
        } else {
            // Any other kind takes both layers from the tables, then sets overlay 17 without an
            // alt layer and 14 with one.
            this.altLayer.play(Customer.altAnimations[this.owner.type][state], true, transform);
            this.mainLayer.play(Customer.mainAnimations[this.owner.type][state], true, transform);
            if (!this.hasAltLayer) {
                this.overlayLayer.play(17, true, transform);
                return;
            }
        }
        this.overlayLayer.play(14, true, transform);
    }

    /**
     * A timed call starts a timed state whose animDuration is duration, or 2000 when duration is -1. An
     * untimed call stores the state for reset() to replay. The branch below reads the field, so
     * an untimed call made while a timed state is running still goes through the timed cases.
     */
    public final void setState(int state, boolean timed, int duration) {
        if (timed) {
            this.animating = true;
            if (duration != -1) {
                this.animDuration = duration;
            } else {
                this.animDuration = 2000;
            }
            this.animTime = 0;
        } else {
            this.pendingState = state;
        }
        int transform = 0;
        // For example, position 4 draws mirrored and position 3 draws as is.
        if (this.position % 2 == 0) {
            transform = Sprite.TRANS_MIRROR;
        }
        if (this.animating) {
            // Timed mode reacts only to states 19 through 22, and any other timed state still
            // starts the timer but changes no sprite.
            switch (state) {
                // The emote always plays 12 here, and alt plays 12 or 14 depending on hasAltLayer,
                // while main plays 2.
                case 21: {
                    this.owner.emote.play(12, true, transform);
                    if (this.hasAltLayer) {
                        this.altLayer.play(12, true, transform);
                        this.mainLayer.play(2, true, transform);
                    } else {
                        this.altLayer.play(14, true, transform);
                        this.mainLayer.play(2, true, transform);
                    }
                    // A seat that has alerted its neighbours still changes sprites but skips the neighbour
                    // alert and the mark.
                    if (this.neighboursAlerted) break;
                    Customer.alertNeighbours(this.owner, state);
                    this.owner.markNeighboursAlerted();
                    break;
                }
                // Layers change only for an alt-layer seat at a desk that isn't full, or for kind
                // 11. Unlike state 21, the emote plays only when neighbours were not yet alerted.
                case 22: {
                    if (this.hasAltLayer) {
                        if (!this.owner.getDesk().isFull()) {
                            this.altLayer.play(0, true, transform);
                            this.mainLayer.play(13, true, transform);
                        }
                    } else if (this.kind == 11) {
                        this.mainLayer.play(1, true, transform);
                    }
                    if (this.neighboursAlerted) break;
                    this.owner.emote.play(2, true, transform);
                    Customer.alertNeighbours(this.owner, state);
                    this.owner.markNeighboursAlerted();
                    break;
                }
                case 19: {
                    this.applyState(state, transform);
                    break;
                }
                case 20: {
                    this.altLayer.play(9, true, transform);
                    this.mainLayer.play(2, true, transform);
                    this.owner.emote.play(2, true, transform);
                    if (this.neighboursAlerted) break;
                    Customer.alertNeighbours(this.owner, state);
                    this.owner.markNeighboursAlerted();
                }
            }
        } else {
            // Untimed states not listed below, such as 0, 10, 13, 16 and 18, are stored in
            // pendingState but change no sprite.
            switch (state) {
                case 14: 
                case 11: {
                    this.applyState(state, transform);
                    break;
                }
                case 2: 
                case 5: {
                    this.applyState(state, transform);
                    break;
                }
                case 7: {
                    this.applyState(state, transform);
                    break;
                }
                case 4: {
                    this.applyState(state, transform);
                    break;
                }
                case 3: {
                    this.applyState(state, transform);
                    break;
                }
                case 17: {
                    // Marks the seat as done without touching any layer.
                    this.finished = true;
                    break;
                }
                case 1: {
                    this.applyState(state, transform);
                    break;
                }
                case 9: {
                    this.applyState(state, transform);
                    break;
                }
                case 8: {
                    this.applyState(state, transform);
                    break;
                }
                case 6: {
                    this.applyState(state, transform);
                    break;
                }
                case 15: {
                    // Plays without looping and drops mainLayer. Until init runs again, applyState
                    // does nothing.
                    this.altLayer.play(Customer.altAnimations[this.owner.type][state], false, transform);
                    this.mainLayer = null;
                    break;
                }
                case 12: {
                    this.applyState(state, transform);
                }
            }
        }
    }

    public final void reset() {
        // Clearing this lets the next timed state 20, 21 or 22 alert the neighbours again.
        this.neighboursAlerted = false;
        // animating is cleared first, so the setState call below takes the untimed branch and
        // replays the pending state.
        this.animating = false;
        // Pending states 9, 11 and 12 keep the owner's emote running, while every other state ends
        // it.
        if (!(this.pendingState == 11 || this.pendingState == 12 || this.pendingState == 9)) {
            Game.endEmote(this.owner.emote);
        }
        this.setState(this.pendingState, false, -1);
    }

    public final void draw(Graphics g) {
        // Kind 20 loads no sprites in init, so it is never drawn.
        if (this.kind == 20 || this.overlayLayer == null) {
            return;
        }
        this.overlayLayer.draw(g, this.offsetX, this.offsetY);
    }

}
