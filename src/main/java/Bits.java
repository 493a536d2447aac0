/**
 * Bit helpers. A bit set is a byte array laid out as Initializer reads it: the bit count (short),
 * the set-bit count (short), then the bits, lowest bit first within each byte. Shorts are big-endian,
 * as DataInputStream reads them.
 */
final class Bits {
	// masks[i] is bit i of an int: the menus' enable masks test their items with it.
	public static final int[] masks = new int[32];

	/**
	 * Writes value as a big-endian short at offset.
	 */
	public static void putShort(byte[] data, int offset, short value) {
		data[offset] = (byte) (value >> 8);
		data[offset + 1] = (byte) value;
	}

	/**
	 * The set-bit count kept in the header of a bit set.
	 */
	public static int count(byte[] bits) {
		return readShort(bits, 2);
	}

	/**
	 * Whether bit i of a bit set is on. Bits past the set's bit count are off.
	 */
	public static boolean isSet(byte[] bits, int i) {
		if (i < 0 || i >= readShort(bits, 0))
			return false;
		// The bits follow the 4-byte header; bit 10 is in byte 4 + 1 = 5, tested with mask 1 << 2
		// = 4.
		return (bits[4 + (i >> 3)] & (1 << (i & 7))) != 0;
	}

	/**
	 * An int with bit i on where flags[i] is true.
	 */
	public static int pack(boolean[] flags) {
		int mask = 0;
		// Flags past the 32nd are dropped, as an int holds only 32.
		for (int i = 0; i < flags.length && i < 32; i++) {
			if (flags[i])
				mask |= masks[i];
		}
		return mask;
	}

	/**
	 * An int with the lowest n bits on: every item of an n-item menu enabled.
	 */
	public static int maskOf(int n) {
		if (n >= 32)
			return -1;
		// n = 3 gives 8 - 1 = 7 and n = 0 gives 0; masks has no entry 32, hence the -1 above.
		return masks[n] - 1;
	}

	private static int readShort(byte[] data, int offset) {
		// Big-endian and unsigned: bytes 0x01 0x02 read as 258.
		return (data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF;
	}

	static {
		for (int i = 0; i < 32; i++)
			masks[i] = 1 << i;
	}
}
