import javax.microedition.lcdui.Graphics;

/**
 * Sprite state for one customer's seat, drawn through three layers: main, alt and overlay.
 */
public final class Seat {
    public int currentFrame;
    SpriteSet mainLayer;
    SpriteSet altLayer;
    private SpriteSet overlayLayer;
    private boolean hasAltLayer;
    public boolean visible;
    public boolean active;
    public boolean finished;
    boolean paused;
    public boolean busy;
    public int lastFrame;
    public int frameTimer;
    public int delay;
    int offsetX;
    int offsetY;
    final Customer owner;
    public int pendingState;
    int variant;
    int kind;
    int counter;
    boolean behindTable;
    boolean changingRow;

    public Seat(Customer owner, int state, int type, int seatStyle) {
        this.owner = owner;
        this.init(state, type, seatStyle);
    }

    public Seat(Customer owner, int state, int type) {
        this.owner = owner;
        this.init(state, type, 0);
    }

    /**
     * Layers are created only when null, so a layer dropped by state 15 comes back here. Kind 20
     * returns before any sprite is selected, and applyFrame and draw both skip it.
     */
    private void init(int state, int type, int seatStyle) {
        if (this.mainLayer == null) {
            this.mainLayer = new SpriteSet();
        }
        if (this.altLayer == null) {
            this.altLayer = new SpriteSet();
        }
        if (this.overlayLayer == null) {
            this.overlayLayer = new SpriteSet();
        }
        // In mode 1 the variant is drawn at random from row entries 3 to 7 of the world's layout,
        // and -1 entries are left out of the count. The pick indexes upward from entry 3, so
        // usable entries must come before any -1. With entries {a, b, -1, -1, -1} the count is 2.
        if (Game.gameMode == 1) {
            int poolSize = 0;
            for (int i = 0; i < 5; ++i) {
                if (Layouts.seatLayouts[Game.worldIndex - 1][3 + i] == -1) continue;
                ++poolSize;
            }
            this.variant = Layouts.seatLayouts[Game.worldIndex - 1][3 + Clock.random(0, poolSize)];
        } else {
            this.variant = seatStyle;
        }
        // Setting both frames equal makes isChanging false right after init.
        this.lastFrame = this.currentFrame = state;
        this.pendingState = -1;
        this.delay = 0;
        this.active = false;
        this.finished = false;
        this.visible = true;
        this.paused = false;
        this.busy = false;
        this.counter = 0;
        this.kind = type;
        if (this.kind == 20) return;
        this.mainLayer.load(this.kind, this.variant);
        this.hasAltLayer = false;
        // Kinds 5, 7, 9, 13 and 15 use set 16 for alt and overlay and mark hasAltLayer. All other
        // kinds use set 0.
        switch (this.kind) {
            case 5: 
            case 7: 
            case 9: 
            case 13: 
            case 15: {
                this.altLayer.load(16, this.variant);
                this.overlayLayer.load(16, this.variant);
                this.hasAltLayer = true;
                break;
            }
            default: {
                this.altLayer.load(0, this.variant);
                this.overlayLayer.load(0, this.variant);
            }
        }
    }

    public final boolean isChanging() {
        if (this.currentFrame != this.lastFrame) {
            return true;
        }
        return false;
    }

    public final void updateOffsets(int direction) {
        this.offsetX = this.computeOffsetX(direction);
        this.offsetY = this.computeOffsetY(direction);
    }

    public final int computeOffsetX(int direction) {
        int signedOffset = 0;
        // Even directions shift right by 5 and odd ones left by 5. With a seat x of 40, direction
        // 2 gives 45 and direction 3 gives 35.
        signedOffset = direction % 2 == 0 ? 5 : -5;
        return this.owner.getDesk().getSeatX(direction) + signedOffset;
    }

    public final int computeOffsetY(int direction) {
        return this.owner.getDesk().getSeatY(direction) + -3;
    }

    private void applyFrame(int frameId, int altFlag) {
        // The null check covers a mainLayer cleared by state 15.
        if (this.kind == 20 || this.altLayer == null || this.mainLayer == null) {
            return;
        }
        // Kind 10 resets both layers to animation 0. Only frames 1, 5, 6 and 7 then take table
        // animations, and frame 19 swaps alt only. The owner must be a Customer, as the cast
        // requires.
        if (this.kind == 10) {
            this.altLayer.play(0, true, altFlag);
            this.mainLayer.play(0, true, altFlag);
            if (frameId > 4 && frameId < 8 && frameId != 9 && frameId != 12 || frameId == 1) {
                this.altLayer.play(Customer.seatStats[((Customer) this.owner).type][frameId], true, altFlag);
                this.mainLayer.play(Customer.seatLimits[((Customer) this.owner).type][frameId], true, altFlag);
            } else if (frameId == 19) {
                this.altLayer.play(Customer.seatStats[((Customer) this.owner).type][frameId], true, altFlag);
                if (this.mainLayer != null) {
                    this.mainLayer.play(1, true, altFlag);
                }
            }
            this.overlayLayer.play(17, true, altFlag);
            return;
        }
        if (this.kind == 11) {
            if (frameId != 19) {
                this.mainLayer.play(0, true, altFlag);
                return;
            }
            this.mainLayer.play(1, true, altFlag);
            return;
        }
        // Kind 9 shows the table animation on main only when the desk is full. Otherwise main
        // plays 12. A missing desk leaves the sprites unchanged.
        if (this.kind == 9) {
            if (this.owner.getDesk() == null) {
                return;
            }
            if (this.owner.getDesk().isFull()) {
                this.altLayer.play(Customer.seatStats[((Customer) this.owner).type][frameId], true, altFlag);
                this.mainLayer.play(Customer.seatLimits[((Customer) this.owner).type][frameId], true, altFlag);
                return;
            } else {
                this.altLayer.play(Customer.seatStats[((Customer) this.owner).type][frameId], true, altFlag);
                this.mainLayer.play(12, true, altFlag);
            }
        } else {
            this.altLayer.play(Customer.seatStats[((Customer) this.owner).type][frameId], true, altFlag);
            this.mainLayer.play(Customer.seatLimits[((Customer) this.owner).type][frameId], true, altFlag);
            // The overlay plays 17 without an alt layer and 14 with one.
            if (!this.hasAltLayer) {
                this.overlayLayer.play(17, true, altFlag);
                return;
            }
        }
        this.overlayLayer.play(14, true, altFlag);
    }

    /**
     * An active call starts a timed state whose delay is duration, or 2000 when duration is -1. An
     * inactive call stores the state for reset() to replay. The branch below reads the field, so
     * an inactive call made while a timed state is running still goes through the timed cases.
     */
    public final void setState(int state, boolean active, int duration) {
        if (active) {
            this.active = true;
            if (duration != -1) {
                this.delay = duration;
            } else {
                this.delay = 2000;
            }
            this.frameTimer = 0;
        } else {
            this.pendingState = state;
        }
        int altFlag = 0;
        if (this.currentFrame % 2 == 0) {
            altFlag = 2;
        }
        if (this.active) {
            switch (state) {
                case 21: {
                    this.owner.emote.play(12, true, altFlag);
                    if (this.hasAltLayer) {
                        this.altLayer.play(12, true, altFlag);
                        this.mainLayer.play(2, true, altFlag);
                    } else {
                        this.altLayer.play(14, true, altFlag);
                        this.mainLayer.play(2, true, altFlag);
                    }
                    // A busy seat still changes sprites but skips the neighbour alert and the
                    // dirty mark.
                    if (this.busy) break;
                    Customer.alertNeighbours(this.owner, state);
                    this.owner.markSeatsDirty();
                    break;
                }
                case 22: {
                    if (this.hasAltLayer) {
                        if (!this.owner.getDesk().isFull()) {
                            this.altLayer.play(0, true, altFlag);
                            this.mainLayer.play(13, true, altFlag);
                        }
                    } else if (this.kind == 11) {
                        this.mainLayer.play(1, true, altFlag);
                    }
                    if (this.busy) break;
                    this.owner.emote.play(2, true, altFlag);
                    Customer.alertNeighbours(this.owner, state);
                    this.owner.markSeatsDirty();
                    break;
                }
                case 19: {
                    this.applyFrame(state, altFlag);
                    break;
                }
                case 20: {
                    this.altLayer.play(9, true, altFlag);
                    this.mainLayer.play(2, true, altFlag);
                    this.owner.emote.play(2, true, altFlag);
                    if (this.busy) break;
                    Customer.alertNeighbours(this.owner, state);
                    this.owner.markSeatsDirty();
                }
            }
        } else {
            switch (state) {
                case 14: 
                case 11: {
                    this.applyFrame(state, altFlag);
                    break;
                }
                case 2: 
                case 5: {
                    this.applyFrame(state, altFlag);
                    break;
                }
                case 7: {
                    this.applyFrame(state, altFlag);
                    break;
                }
                case 4: {
                    this.applyFrame(state, altFlag);
                    break;
                }
                case 3: {
                    this.applyFrame(state, altFlag);
                    break;
                }
                // State 17 only marks the seat finished. No sprite changes.
                case 17: {
                    this.finished = true;
                    break;
                }
                case 1: {
                    this.applyFrame(state, altFlag);
                    break;
                }
                case 9: {
                    this.applyFrame(state, altFlag);
                    break;
                }
                case 8: {
                    this.applyFrame(state, altFlag);
                    break;
                }
                case 6: {
                    this.applyFrame(state, altFlag);
                    break;
                }
                case 15: {
                    // Plays without looping and drops mainLayer. Until init runs again, applyFrame
                    // does nothing.
                    this.altLayer.play(Customer.seatStats[((Customer) this.owner).type][state], false, altFlag);
                    this.mainLayer = null;
                    break;
                }
                case 12: {
                    this.applyFrame(state, altFlag);
                }
            }
        }
    }

    /**
     * Ends the timed state and replays the pending one. The emote panel is reset unless the
     * pending state is 11, 12 or 9. Right after init pendingState is -1: no case matches it, but
     * the panel still resets.
     */
    public final void reset() {
        this.busy = false;
        this.active = false;
        if (!(this.pendingState == 11 || this.pendingState == 12 || this.pendingState == 9)) {
            Game.endEmote(this.owner.emote);
        }
        this.setState(this.pendingState, false, -1);
    }

    public final void draw(Graphics g) {
        if (this.kind == 20 || this.overlayLayer == null) {
            return;
        }
        // Only the overlay is drawn, at the offsets from the last updateOffsets call.
        this.overlayLayer.draw(g, this.offsetX, this.offsetY);
    }

}
