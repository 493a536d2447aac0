import javax.microedition.lcdui.Graphics;

/**
 * Plays the animations of one sprite region that Initializer.loadRegion has loaded. A region holds
 * composite frames (parts: a global frame and its offset dx << 16 | dy from the drawing point) and
 * animations (steps: a composite frame and its time in ms). The layer's swap-group byte names the group of
 * Initializer.swapFromFrames/swapToFrames that swaps a part's frame for this layer's own frame (the
 * same picture in the layer's colours); an empty group draws the frames as named.
 */
public final class SpriteSet {
	/**
	 * Bounds of the current step after refresh(): left, top, right and bottom offsets from the
	 * drawing point, then width and height.
	 */
	public static final int[] values = new int[6];

	private int region;
	private int group;
	/** -1 when no animation is set, or after release(). */
	private int animation = -1;
	private int step;
	/** ms since the start of the animation. */
	private int time;
	private boolean loop;
	private boolean finished;
	private int transform;
	private int posX;
	private int posY;

	/**
	 * Binds the set to a region and layer already loaded, on step 0 of animation 0, so a set is
	 * drawn and measured before any animation is chosen.
	 */
	public final void load(int region, int layer) {
		this.region = region;
		setLayer(layer);
		// Makes play treat animation 0 as new, resetting step, time and finished even if the set
		// showed animation 0 before.
		animation = -1;
		setAnimation(0, false);
	}

	/** Switches to another loaded layer of the same region. */
	public final void setLayer(int layer) {
		// The layer must already be loaded for this region.
		group = Initializer.layerSwapGroups[region][layer];
	}

	/**
	 * Starts animation a, drawn with transform 0 or TRANS_MIRROR (mirrored about the drawing
	 * point). The animation already set keeps its place, even when it has finished.
	 */
	public final void play(int a, boolean loop, int transform) {
		if(a != animation) {
			animation = a;
			step = 0;
			time = 0;
			finished = false;
		}
		this.loop = loop;
		// A looping animation never stays finished.
		if(loop)
			finished = false;
		this.transform = transform;
	}

	public final void setAnimation(int a, boolean loop) {
		play(a, loop, 0);
	}

	/** The same, not looping. */
	public final void setAnimation(int a) {
		play(a, false, 0);
	}

	/** Jumps to step i, clamped to the animation's steps. */
	public final void setFrame(int i) {
		if(animation < 0)
			return;
		// time becomes the sum of the earlier steps, so update carries on from the start of step
		// i: times {100, 50, 200} and i 2 give time 150.
		int[] times = Initializer.stepTimes[region][animation];
		if(i >= times.length)
			i = times.length - 1;
		if(i < 0)
			i = 0;
		step = i;
		time = 0;
		for(int s = 0; s < i; s++)
			time += times[s];
		finished = false;
	}

	public final int getFrame() {
		return step;
	}

	public final int getFrameCount() {
		if(animation < 0)
			return 0;
		return Initializer.stepTimes[region][animation].length;
	}

	/** Total time of the current animation in ms. */
	public final int getDuration() {
		if(animation < 0)
			return 0;
		int[] times = Initializer.stepTimes[region][animation];
		int total = 0;
		for(int s = 0; s < times.length; s++)
			total += times[s];
		return total;
	}

	/**
	 * Advances by ms. A looping animation wraps; any other stops on its last step and is then
	 * finished.
	 */
	public final void update(int ms) {
		if(animation < 0 || finished)
			return;
		int total = getDuration();
		time += ms;
		if(time >= total) {
			// total > 0 keeps an animation with no time from a modulo by zero; it ends finished
			// instead.
			if(loop && total > 0)
				time %= total;
			else {
				// Held at total; the step search below then stops on the last step.
				time = total;
				finished = true;
			}
		}
		int[] times = Initializer.stepTimes[region][animation];
		int rest = time;
		step = 0;
		// times {100, 50, 200} and time 120 give step 1, 20 ms in.
		while(step < times.length - 1 && rest >= times[step])
			rest -= times[step++];
	}

	public final boolean isFinished() {
		return animation < 0 || finished;
	}

	/** Back to the first step of the current animation. */
	public final void reset() {
		if(animation < 0)
			return;
		step = 0;
		time = 0;
		finished = false;
	}

	/** Ends the animation: nothing is drawn until another one is played. */
	public final void release() {
		animation = -1;
		step = 0;
		time = 0;
		// With animation -1, isFinished is true and draw and refresh show nothing.
		finished = true;
	}

	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public final void draw(Graphics g) {
		draw(g, posX, posY);
	}

	public final void draw(Graphics g, int x, int y) {
		if(animation < 0)
			return;
		int frame = Initializer.stepFrames[region][animation][step];
		short[] parts = Initializer.partFrames[region][frame];
		int[] offsets = Initializer.partOffsets[region][frame];
		for(int i = 0; i < parts.length; i++) {
			int f = frameOf(parts[i]);
			// The high half is signed by >> 16 and the low half by the (short) cast: 0xFFFD0005
			// gives dx -3, dy 5.
			int dx = offsets[i] >> 16;
			int partTransform = Initializer.getTransform(f);
			if(transform != 0) {
				// Mirrored: the part's box is reflected about x, and the frame's own transform
				// gets the mirror on top (TRANS_MIRROR for 0, TRANS_ROT180 for MIRROR_ROT180, ...).
				dx = -dx - (Initializer.packedSize(f) >>> 16);
				partTransform = partTransform < 4 ? partTransform ^ 2 : partTransform ^ 1;
			}
			Initializer.getSlot(f, false).drawTransformed(g, x + dx, y + (short)offsets[i], Graphics.TOP | Graphics.LEFT, partTransform);
		}
	}

	/** Bounds of the current step into values; all 0 when nothing is drawn. */
	public final void refresh() {
		int left = 0, top = 0, right = 0, bottom = 0;
		if(animation >= 0) {
			int frame = Initializer.stepFrames[region][animation][step];
			short[] parts = Initializer.partFrames[region][frame];
			int[] offsets = Initializer.partOffsets[region][frame];
			for(int i = 0; i < parts.length; i++) {
				int size = Initializer.packedSize(frameOf(parts[i]));
				int w = size >>> 16;
				int dx = offsets[i] >> 16;
				// Must mirror the same way as draw, or the bounds stop matching what is drawn.
				if(transform != 0)
					dx = -dx - w;
				int dy = (short)offsets[i];
				// The first part seeds the bounds, so they need not include the drawing point: one
				// part at dx 5 gives left 5.
				if(i == 0 || dx < left)
					left = dx;
				if(i == 0 || dy < top)
					top = dy;
				if(i == 0 || dx + w > right)
					right = dx + w;
				if(i == 0 || dy + (size & 0xFFFF) > bottom)
					bottom = dy + (size & 0xFFFF);
			}
		}
		values[0] = left;
		values[1] = top;
		values[2] = right;
		values[3] = bottom;
		values[4] = right - left;
		values[5] = bottom - top;
	}

	/** The frame drawn for part frame f in the current layer. */
	private int frameOf(int f) {
		// A negative group draws every frame as named.
		if(group >= 0) {
			short[] refs = Initializer.swapFromFrames[group];
			for(int i = 0; i < refs.length; i++)
				if(refs[i] == f)
					return Initializer.swapToFrames[group][i];
		}
		return f;
	}
}
