import java.io.DataInputStream;

public final class Initializer {
	public static void loadTables() {
		// loaded is allocated only after every table above is read, so a failed read leaves it
		// null and a later call tries again. Exceptions are swallowed.
		if(loaded != null)
			return;
		
		try {
			DataInputStream d = Resources.openStream(50332180);
			Resources.release(50332180);
			
			sourceImages = new byte[18][];
			for(int i = 0; i < 18; i++) {
				sourceImages[i] = new byte[d.readShort()];
				d.read(sourceImages[i]);
			}
			
			sourceCounts = new short[10];
			for(int i = 0; i < 10; i++)
				sourceCounts[i] = d.readShort();
			
			itemSourceIndexes = new short[TOTAL_ITEMS];
			itemSourceOffsets = new byte[TOTAL_ITEMS];
			itemSlots = new Panel[TOTAL_ITEMS];
			for(int i = 0; i < TOTAL_ITEMS; i++) {
				itemSourceIndexes[i] = d.readShort();
				itemSourceOffsets[i] = d.readByte();
			}
			
			frameItemIndexes = new short[FRAME_COUNT];
			itemUsageFlags = new byte[FRAME_COUNT];
			for(int i = 0; i < FRAME_COUNT; i++) {
				frameItemIndexes[i] = d.readShort();
				itemUsageFlags[i] = d.readByte();
			}
			
			groupRefCounts = new short[97];
			groupedEffectRefs = new short[97][];
			groupedEffectParams = new short[97][];
			// Each group is a short count followed by that many (ref, param) short pairs.
			for(short j = 0; j < 97; j++) {
				short count = d.readShort();
				groupRefCounts[j] = count;
				groupedEffectRefs[j] = new short[count];
				groupedEffectParams[j] = new short[count];
				for(int k = 0; k < count; k++) {
					groupedEffectRefs[j][k] = d.readShort();
					groupedEffectParams[j][k] = d.readShort();
				}
			}
			
			// The per-level arrays are only sized here; loadRegion fills one level at a time.
			loaded = new boolean[LEVEL_COUNT];
			groupItemCounts = new short[LEVEL_COUNT];
			groupItemIds = new byte[LEVEL_COUNT][];
			groupLayerIndexes = new short[LEVEL_COUNT][][];
			groupLayerValues = new int[LEVEL_COUNT][][];
			groupAllItemCounts = new short[LEVEL_COUNT];
			groupAllItemIds = new short[LEVEL_COUNT][];
			groupAllLayerIndexes = new short[LEVEL_COUNT][][];
			groupAllLayerValues = new int[LEVEL_COUNT][][];
			effectCounts = new byte[LEVEL_COUNT];
			available = new boolean[LEVEL_COUNT][];
			effectDataPerItem = new byte[LEVEL_COUNT][][];
			
			groupItemKinds = new byte[LEVEL_COUNT][];

			d.close();
			
		} catch(Exception e) { }
	}

	public static void loadRegion(int regionIdx, int layerId) {
		try {
			if(!loaded[regionIdx]) {
				// Marked before reading, so a failed read is not retried and leaves this region's
				// arrays partly filled.
				loaded[regionIdx] = true;
				DataInputStream d = Resources.openStream(regionIdx + 50332181);
				Resources.release(regionIdx + 50332181);
				
				groupItemCounts[regionIdx] = d.readShort();
				groupItemIds[regionIdx] = new byte[groupItemCounts[regionIdx]];
				groupLayerIndexes[regionIdx] = new short[groupItemCounts[regionIdx]][];
				groupLayerValues[regionIdx] = new int[groupItemCounts[regionIdx]][];
				for(int k = 0; k < groupItemCounts[regionIdx]; k++) {
					groupItemIds[regionIdx][k] = d.readByte();
					groupLayerIndexes[regionIdx][k] = new short[groupItemIds[regionIdx][k]];
					groupLayerValues[regionIdx][k] = new int[groupItemIds[regionIdx][k]];
					for(int x = 0; x < groupItemIds[regionIdx][k]; x++) {
						groupLayerIndexes[regionIdx][k][x] = d.readShort();
						// The low short is masked so its sign does not spill into the high half: 1
						// and -1 give 0x0001FFFF, not -1.
						groupLayerValues[regionIdx][k][x] = d.readShort() << 16 | d.readShort() & 0xFFFF;
					}
				}
				
				groupAllItemCounts[regionIdx] = d.readShort();
				groupAllItemIds[regionIdx] = new short[groupAllItemCounts[regionIdx]];
				groupAllLayerIndexes[regionIdx] = new short[groupAllItemCounts[regionIdx]][];
				groupAllLayerValues[regionIdx] = new int[groupAllItemCounts[regionIdx]][];
				for(int k = 0; k < groupAllItemCounts[regionIdx]; k++) {
					groupAllItemIds[regionIdx][k] = d.readByte();
					groupAllLayerIndexes[regionIdx][k] = new short[groupAllItemIds[regionIdx][k]];
					groupAllLayerValues[regionIdx][k] = new int[groupAllItemIds[regionIdx][k]];
					for(int x = 0; x < groupAllItemIds[regionIdx][k]; x++) {
						groupAllLayerIndexes[regionIdx][k][x] = d.readShort();
						// Stored values are ten times the value on file.
						groupAllLayerValues[regionIdx][k][x] = d.readShort() * 10;
					}
				}
				
				effectCounts[regionIdx] = d.readByte();
				available[regionIdx] = new boolean[effectCounts[regionIdx]];
				effectDataPerItem[regionIdx] = new byte[effectCounts[regionIdx]][];
				groupItemKinds[regionIdx] = new byte[effectCounts[regionIdx]];
				for(int k = 0; k < effectCounts[regionIdx]; k++) {
					// bit set layout: bit count (short), set-bit count (short), then the bits
					int bitCount = d.readUnsignedShort();
					byte[] bits = new byte[bitCount + 4];
					Bits.putShort(bits, 0, (short)bitCount);
					// Reads the set-bit count and then the bit bytes; for 20 bits that is 2 + 3 =
					// 5 bytes starting at offset 2.
					d.readFully(bits, 2, 2 + (bitCount + 7) / 8);
					effectDataPerItem[regionIdx][k] = bits;
					groupItemKinds[regionIdx][k] = d.readByte();
				}
				
				d.close();
			}
		}
		catch(Exception e) { }
		
		if(!available[regionIdx][layerId]) {
			available[regionIdx][layerId] = true;
			
			// Bit set over all 727 sources: 91 bytes of bits plus the 4-byte header.
			byte[] reqItems = new byte[(IMAGE_COUNT + 7) / 8 + 4];
			Bits.putShort(reqItems, 0, (short)IMAGE_COUNT);
			
			int[] itemIds = null;
			// Pass 0 collects every source this layer needs and preloads them together. Pass 1
			// decodes each one, then unloads the whole batch.
			for(int times = 0; times < 2; times++) {
				for(int i = 0; i < FRAME_COUNT; i++) {
					if(Bits.isSet(effectDataPerItem[regionIdx][layerId], i)) {
						short sourceIdx = itemSourceIndexes[frameItemIndexes[i]];
						Panel slot = getSlot(i, true);
						byte kind = itemUsageFlags[i];
						if((slot.packedDimensions & (1 << (24 + kind))) == 0) {
							if(times == 0) {
								if(slot.image == null) {
									// mark the source as required and keep the set-bit count up to date
									int added = 0;
									if(!Bits.isSet(reqItems, sourceIdx)) {
										reqItems[4 + sourceIdx / 8] |= (1 << (sourceIdx % 8));
										added = 1;
									}
									Bits.putShort(reqItems, 2, (short)(Bits.count(reqItems) + added));
								} else
									slot.loadImage(null, kind);
							} else {
								byte[] data = Resources.getBytes(toItemId(sourceIdx));
								// An offset of -1 means the item has no patch image.
								if(itemSourceOffsets[frameItemIndexes[i]] != -1)
									DataPatch.apply(data, sourceImages[itemSourceOffsets[frameItemIndexes[i]]]);
								slot.loadImage(data, kind);
								if(itemSourceOffsets[frameItemIndexes[i]] != -1)
									DataPatch.apply(data, sourceImages[itemSourceOffsets[frameItemIndexes[i]]]);
							}
						}
					}
				}
				
				if(times == 0) {
					itemIds = new int[Bits.count(reqItems)];
					int n = 0;
					for(int k = 0; k < IMAGE_COUNT; k++)
						if(Bits.isSet(reqItems, k))
							itemIds[n++] = toItemId(k);
					Resources.preload(itemIds);
				} else
					Resources.unload(itemIds);
			}
		}
	}

	public static void unloadRegion(int regionIdx, int layerId) {
		if(!loaded[regionIdx])
			return;
		if(!available[regionIdx][layerId])
			return;
		
		// The flag is cleared before the scan below, so this layer no longer counts as keeping a
		// frame in use.
		available[regionIdx][layerId] = false;
		
		for(int i = 0; i < FRAME_COUNT; i++) {
			Panel slot;
			if((slot = getSlot(i, false)) != null) {
				boolean isUsed = false;
				for(int j = 0; j < LEVEL_COUNT && !isUsed; j++) {
					if(loaded[j]) {
						for(int k = 0; k < effectCounts[j]; k++) {
							if(available[j][k])
								if(Bits.isSet(effectDataPerItem[j][k], i)) {
									isUsed = true;
									break;
								}
						}
					}
				}
				if(isUsed)
					continue;
				
				byte kind = itemUsageFlags[i];
				// Slots belong to items, so several frames may share one. The image and the slot
				// go only when no kind bit is left.
				slot.packedDimensions &= ~(1 << (24 + kind));
				if(!slot.hasFlags())
					slot.image = null;
				if(!slot.hasFlags())
					setSlot(i, null);
			}
		}
		
		boolean remaining = false;
		for(int k = 0; k < effectCounts[regionIdx]; k++)
			if(available[regionIdx][k]) {
				remaining = true;
				break;
			}
		
		// Region data is dropped only once none of its layers is available. The counts stay, and
		// the next loadRegion reads the file again.
		if(!remaining) {
			int r = regionIdx;
			if(loaded[r]) {
				loaded[r] = false;
				groupItemIds[r] = null;
				groupLayerIndexes[r] = null;
				groupLayerValues[r] = null;
				groupAllItemIds[r] = null;
				groupAllLayerIndexes[r] = null;
				groupAllLayerValues[r] = null;
				available[r] = null;
				effectDataPerItem[r] = null;
				groupItemKinds[r] = null;
			}
		}
	}

	/**
	 * Usage flag bit 0x04 swaps width and height. Width is packed high and height low, so 40 by 30
	 * gives 0x0028001E.
	 */
	static int packedValue(int id) {
		Panel slot = getSlot(id, false);
		int w, h;
		if((itemUsageFlags[id] & 0x04) == 0) {
			w = slot.getWidth();
			h = slot.getHeight();
		} else {
			w = slot.getHeight();
			h = slot.getWidth();
		}
		return w << 16 | h;
	}
	
	
	private static byte[][] sourceImages;
	private static short[] sourceCounts;
	private static boolean[] loaded;

	private static short[] itemSourceIndexes;
	private static byte[] itemSourceOffsets;
	private static short[] frameItemIndexes;
	private static short[] groupItemCounts;
	static byte[][] groupItemIds;
	private static short[] groupAllItemCounts;
	private static short[][] groupAllItemIds;
	static byte[][] groupItemKinds;

	private static Panel[] itemSlots;
	
	private static short[] groupRefCounts;
	static short[][] groupedEffectRefs;
	static short[][] groupedEffectParams;
	
	private static byte[] itemUsageFlags;
	private static byte[] effectCounts;
	private static boolean[][] available;
	private static byte[][][] effectDataPerItem;
	
	static short[][][] groupLayerIndexes;
	static int[][][] groupLayerValues;
	static short[][][] groupAllLayerIndexes;
	static int[][][] groupAllLayerValues;
	
	private static final int LEVEL_COUNT = 20 * 6 + 1;
	private static final int TOTAL_ITEMS = 963-21;
	private static final int FRAME_COUNT = 1891;
	private static final int IMAGE_COUNT = 727;

	private static void setSlot(int id, Panel slot) {
		itemSlots[frameItemIndexes[id]] = slot;
	}
	/**
	 * Frames mapping to the same item share one Panel. With create false the result may be null.
	 */
	static Panel getSlot(int id, boolean create) {
		Panel slot = itemSlots[frameItemIndexes[id]];
		if(create && slot == null) {
			slot = new Panel();
			setSlot(id, slot);
		}
		return slot;
	}
	
	
	static byte getItemKind(int id) {
		return itemUsageFlags[id];
	}
	
	/**
	 * Finds the source bucket by walking the ten counts. The id holds the bucket in its high half
	 * plus the overall index, not the remainder. itemIndex must be below the sum of sourceCounts.
	 */
	private static int toItemId(int itemIndex) {
		int source = 0;
		for(int rest = itemIndex; rest >= sourceCounts[source];
				rest -= sourceCounts[source], ++source);
		return 571015822 + ((source << 16) + itemIndex);
	}

}
