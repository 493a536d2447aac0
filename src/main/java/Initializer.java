/*
 * Loads packed graphics data from resource streams and builds the images that frames need.
 * loadTables reads the global tables once and only sizes the per-region arrays. On first use,
 * loadRegion reads a region's composites, animations and layer frame sets. It then builds one
 * layer's images in two passes: the first collects and preloads the sources still needed, and the
 * second decodes them into per-item slots. unloadRegion clears a layer, frees the slots that no
 * loaded layer still uses, and drops a region's data once none of its layers remains.
 */
import java.io.DataInputStream;

public final class Initializer {
	public static void loadTables() {
		// An exception before loaded is assigned leaves it null, so a later call reads the stream
		// again from the start.
		if(loaded != null)
			return;
		
		try {
			DataInputStream d = Resources.openStream(50332180);
			Resources.release(50332180);
			
			patches = new byte[18][];
			for(int i = 0; i < 18; i++) {
				// Each patch is a short length followed by that many bytes.
				patches[i] = new byte[d.readShort()];
				d.read(patches[i]);
			}
			
			bucketCounts = new short[10];
			for(int i = 0; i < 10; i++)
				bucketCounts[i] = d.readShort();
			
			// One record per item: a short source index and a byte patch index.
			itemSources = new short[ITEM_COUNT];
			itemPatches = new byte[ITEM_COUNT];
			itemSlots = new Panel[ITEM_COUNT];
			for(int i = 0; i < ITEM_COUNT; i++) {
				itemSources[i] = d.readShort();
				itemPatches[i] = d.readByte();
			}
			
			// One record per frame: a short item index and a byte transform; several frames can
			// share one item.
			frameItems = new short[FRAME_COUNT];
			frameTransforms = new byte[FRAME_COUNT];
			for(int i = 0; i < FRAME_COUNT; i++) {
				frameItems[i] = d.readShort();
				frameTransforms[i] = d.readByte();
			}
			
			swapCounts = new short[97];
			swapFromFrames = new short[97][];
			swapToFrames = new short[97][];
			// Each group is a short count followed by that many (frame, replacement frame) short pairs.
			for(short j = 0; j < 97; j++) {
				short count = d.readShort();
				swapCounts[j] = count;
				swapFromFrames[j] = new short[count];
				swapToFrames[j] = new short[count];
				for(int k = 0; k < count; k++) {
					swapFromFrames[j][k] = d.readShort();
					swapToFrames[j][k] = d.readShort();
				}
			}
			
			// The per-region arrays are only sized here; loadRegion fills one region at a time.
			loaded = new boolean[REGION_COUNT];
			compositeCounts = new short[REGION_COUNT];
			partCounts = new byte[REGION_COUNT][];
			partFrames = new short[REGION_COUNT][][];
			partOffsets = new int[REGION_COUNT][][];
			animationCounts = new short[REGION_COUNT];
			stepCounts = new short[REGION_COUNT][];
			stepFrames = new short[REGION_COUNT][][];
			stepTimes = new int[REGION_COUNT][][];
			layerCounts = new byte[REGION_COUNT];
			layerLoaded = new boolean[REGION_COUNT][];
			layerFrames = new byte[REGION_COUNT][][];
			
			layerSwapGroups = new byte[REGION_COUNT][];

			d.close();
			
		} catch(Exception e) { }
	}

	public static void loadRegion(int region, int layer) {
		try {
			// The file is read only when the region is not loaded, which means at first use or
			// after unloadRegion has dropped it.
			if(!loaded[region]) {
				loaded[region] = true;
				DataInputStream d = Resources.openStream(region + 50332181);
				Resources.release(region + 50332181);
				
				// Composites: a count, then for each composite a byte part count and parts of
				// frame and offset.
				compositeCounts[region] = d.readShort();
				partCounts[region] = new byte[compositeCounts[region]];
				partFrames[region] = new short[compositeCounts[region]][];
				partOffsets[region] = new int[compositeCounts[region]][];
				for(int k = 0; k < compositeCounts[region]; k++) {
					partCounts[region][k] = d.readByte();
					partFrames[region][k] = new short[partCounts[region][k]];
					partOffsets[region][k] = new int[partCounts[region][k]];
					for(int x = 0; x < partCounts[region][k]; x++) {
						partFrames[region][k][x] = d.readShort();
						// Packs two signed shorts into one int, the first in the high half and the
						// second masked into the low half; 3 and -2 give 0x0003FFFE.
						partOffsets[region][k][x] = d.readShort() << 16 | d.readShort() & 0xFFFF;
					}
				}
				
				// Animations: a count, then for each animation a byte step count and steps of
				// frame and time, with the time stored times 10, so 12 becomes 120.
				animationCounts[region] = d.readShort();
				stepCounts[region] = new short[animationCounts[region]];
				stepFrames[region] = new short[animationCounts[region]][];
				stepTimes[region] = new int[animationCounts[region]][];
				for(int k = 0; k < animationCounts[region]; k++) {
					stepCounts[region][k] = d.readByte();
					stepFrames[region][k] = new short[stepCounts[region][k]];
					stepTimes[region][k] = new int[stepCounts[region][k]];
					for(int x = 0; x < stepCounts[region][k]; x++) {
						stepFrames[region][k][x] = d.readShort();
						stepTimes[region][k][x] = d.readShort() * 10;
					}
				}
				
				// Layers: a byte count, then for each layer a frame bit set and a swap-group byte.
				layerCounts[region] = d.readByte();
				layerLoaded[region] = new boolean[layerCounts[region]];
				layerFrames[region] = new byte[layerCounts[region]][];
				layerSwapGroups[region] = new byte[layerCounts[region]];
				for(int k = 0; k < layerCounts[region]; k++) {
					// bit set layout: bit count (short), set-bit count (short), then the bits
					int bitCount = d.readUnsignedShort();
					byte[] bits = new byte[bitCount + 4];
					Bits.putShort(bits, 0, (short)bitCount);
					// Reads, from offset 2, the stored set-bit count and (bitCount+7)/8 bytes of
					// bits, so 1891 bits take 237 bytes.
					d.readFully(bits, 2, 2 + (bitCount + 7) / 8);
					layerFrames[region][k] = bits;
					layerSwapGroups[region][k] = d.readByte();
				}
				
				d.close();
			}
		}
		catch(Exception e) { }
		
		// Images are built once per layer, until unloadRegion clears this flag.
		if(!layerLoaded[region][layer]) {
			layerLoaded[region][layer] = true;
			
			// Same bit-set layout as the layer sets, with one bit per source.
			byte[] neededSources = new byte[(SOURCE_COUNT + 7) / 8 + 4];
			Bits.putShort(neededSources, 0, (short)SOURCE_COUNT);
			
			int[] imageIds = null;
			for(int pass = 0; pass < 2; pass++) {
				for(int i = 0; i < FRAME_COUNT; i++) {
					if(Bits.isSet(layerFrames[region][layer], i)) {
						short source = itemSources[frameItems[i]];
						Panel slot = getSlot(i, true);
						byte transform = frameTransforms[i];
						// Bit 24+transform of packedDimensions marks that the slot already has
						// that transform, so transform 2 tests bit 26; such frames are skipped in
						// both passes.
						if((slot.packedDimensions & (1 << (24 + transform))) == 0) {
							if(pass == 0) {
								// A slot with no image needs its source preloaded; a slot that
								// already has an image is given null data for the new transform
								// instead.
								if(slot.image == null) {
									// mark the source as required and keep the set-bit count up to date
									int added = 0;
									if(!Bits.isSet(neededSources, source)) {
										neededSources[4 + source / 8] |= (1 << (source % 8));
										added = 1;
									}
									Bits.putShort(neededSources, 2, (short)(Bits.count(neededSources) + added));
								} else
									slot.loadImage(null, transform);
							} else {
								byte[] data = Resources.getBytes(toImageId(source));
								// A patch index of -1 means the item has no patch.
								if(itemPatches[frameItems[i]] != -1)
									DataPatch.apply(data, patches[itemPatches[frameItems[i]]]);
								slot.loadImage(data, transform);
								if(itemPatches[frameItems[i]] != -1)
									DataPatch.apply(data, patches[itemPatches[frameItems[i]]]);
							}
						}
					}
				}
				
				// Pass 0 turns the marked sources into image ids in ascending order and preloads
				// them; pass 1 unloads the same ids, so the raw bytes are held only while this
				// layer's images are built.
				if(pass == 0) {
					imageIds = new int[Bits.count(neededSources)];
					int n = 0;
					for(int k = 0; k < SOURCE_COUNT; k++)
						if(Bits.isSet(neededSources, k))
							imageIds[n++] = toImageId(k);
					Resources.preload(imageIds);
				} else
					Resources.unload(imageIds);
			}
		}
	}

	/**
	 * Returns early when the region or the layer is not loaded, so repeated calls do nothing.
	 */
	public static void unloadRegion(int region, int layer) {
		if(!loaded[region])
			return;
		if(!layerLoaded[region][layer])
			return;
		
		// Cleared before the scan below, so this layer does not count as a user of its own frames.
		layerLoaded[region][layer] = false;
		
		// Checks every frame that has a slot, not only this layer's; a slot stays while any loaded
		// layer of any region still lists the frame.
		for(int i = 0; i < FRAME_COUNT; i++) {
			Panel slot;
			if((slot = getSlot(i, false)) != null) {
				boolean isUsed = false;
				for(int j = 0; j < REGION_COUNT && !isUsed; j++) {
					if(loaded[j]) {
						for(int k = 0; k < layerCounts[j]; k++) {
							if(layerLoaded[j][k])
								if(Bits.isSet(layerFrames[j][k], i)) {
									isUsed = true;
									break;
								}
						}
					}
				}
				if(isUsed)
					continue;
				
				byte transform = frameTransforms[i];
				// Slots belong to items, so several frames may share one. The image and the slot
				// go only when no transform bit is left.
				slot.packedDimensions &= ~(1 << (24 + transform));
				if(!slot.hasFlags())
					slot.image = null;
				if(!slot.hasFlags())
					setSlot(i, null);
			}
		}
		
		boolean remaining = false;
		for(int k = 0; k < layerCounts[region]; k++)
			if(layerLoaded[region][k]) {
				remaining = true;
				break;
			}
		
		// Region data is dropped only once none of its layers is loaded. The counts stay, and
		// the next loadRegion reads the file again.
		if(!remaining) {
			if(loaded[region]) {
				loaded[region] = false;
				partCounts[region] = null;
				partFrames[region] = null;
				partOffsets[region] = null;
				stepCounts[region] = null;
				stepFrames[region] = null;
				stepTimes[region] = null;
				layerLoaded[region] = null;
				layerFrames[region] = null;
				layerSwapGroups[region] = null;
			}
		}
	}

	/**
	 * Transform bit 0x04 swaps width and height. Width is packed high and height low, so 40 by 30
	 * gives 0x0028001E.
	 */
	static int packedSize(int frame) {
		// The frame's slot must already exist, because getSlot is called without create.
		Panel slot = getSlot(frame, false);
		int w, h;
		if((frameTransforms[frame] & 0x04) == 0) {
			w = slot.getWidth();
			h = slot.getHeight();
		} else {
			w = slot.getHeight();
			h = slot.getWidth();
		}
		return w << 16 | h;
	}
	
	
	private static byte[][] patches;
	private static short[] bucketCounts;
	private static boolean[] loaded;

	private static short[] itemSources;
	private static byte[] itemPatches;
	private static short[] frameItems;
	private static short[] compositeCounts;
	static byte[][] partCounts;
	private static short[] animationCounts;
	private static short[][] stepCounts;
	static byte[][] layerSwapGroups;

	/**
	 * One Panel per item, shared by every frame whose frameItems entry points at that item.
	 */
	private static Panel[] itemSlots;
	
	private static short[] swapCounts;
	static short[][] swapFromFrames;
	static short[][] swapToFrames;
	
	private static byte[] frameTransforms;
	private static byte[] layerCounts;
	private static boolean[][] layerLoaded;
	private static byte[][][] layerFrames;
	
	static short[][][] partFrames;
	static int[][][] partOffsets;
	static short[][][] stepFrames;
	static int[][][] stepTimes;
	
	private static final int REGION_COUNT = 20 * 6 + 1;
	private static final int ITEM_COUNT = 963-21;
	private static final int FRAME_COUNT = 1891;
	private static final int SOURCE_COUNT = 727;

	private static void setSlot(int frame, Panel slot) {
		itemSlots[frameItems[frame]] = slot;
	}
	/**
	 * Looks the slot up by the frame's item, so frames of one item share it; with create set, a
	 * missing slot is made and stored.
	 */
	static Panel getSlot(int frame, boolean create) {
		Panel slot = itemSlots[frameItems[frame]];
		if(create && slot == null) {
			slot = new Panel();
			setSlot(frame, slot);
		}
		return slot;
	}
	
	
	static byte getTransform(int frame) {
		return frameTransforms[frame];
	}
	
	/**
	 * Finds the source bucket by walking the ten counts. The id holds the bucket in its high half
	 * plus the overall index, not the remainder. sourceIndex must be below the sum of bucketCounts.
	 */
	private static int toImageId(int sourceIndex) {
		// With bucket counts 300 and 200, source 350 passes bucket 0 (rest 50) and stops in bucket
		// 1, giving 571015822 + (1 << 16) + 350.
		int bucket = 0;
		for(int rest = sourceIndex; rest >= bucketCounts[bucket];
				rest -= bucketCounts[bucket], ++bucket);
		return 571015822 + ((bucket << 16) + sourceIndex);
	}

}
