/**
 * The patch step of the sprite images. A patch is a list of records, each an offset (int), a length
 * (short) and that many bytes, which are XORed into the image bytes at the offset (a colour swap
 * in the palette, say, with its checksum). XOR undoes itself, so Initializer.loadRegion applies the
 * same patch before and after decoding and leaves the data as it was.
 */
public final class DataPatch {
	public static void apply(byte[] data, byte[] patch) {
		// A record needs its 6 header bytes; a shorter tail is ignored.
		for(int p = 0; p + 6 <= patch.length; ) {
			// The offset is a big-endian int, the length a big-endian unsigned short, so one
			// record holds up to 65535 bytes.
			int offset = (patch[p] & 0xFF) << 24 | (patch[p + 1] & 0xFF) << 16
					| (patch[p + 2] & 0xFF) << 8 | patch[p + 3] & 0xFF;
			int length = (patch[p + 4] & 0xFF) << 8 | patch[p + 5] & 0xFF;
			p += 6;
			for(int i = 0; i < length; i++)
				data[offset + i] ^= patch[p + i];
			p += length;
		}
	}
}
