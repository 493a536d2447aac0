/**
 * The floor of the level RestaurantLevel.loadLevel is building, and the value formats of the
 * /loc<world>_<stage>.txt files: numbers are separated by ',', rows (and a table's seats) by ';'.
 */
final class LevelData
{
	/**
	 * One entry per table slot 4-9 (keys table1..table6): the x,y pairs of its seats in seat
	 * order, so length / 2 is the seat count; a slot without a table holds {-1}.
	 */
	public static int[][] tableLayouts;
	/** Tables per row on the floor (key tablesperrow). */
	public static int tablesPerRow;

	/**
	 * A table: its seats as "x,y;x,y;...", read into one array of pairs, or "-1" for no table.
	 * Example: "-16,0;16,0" gives {-16, 0, 16, 0}, two seats.
	 */
	public static final int[] parseTable(String text)
	{
		// Each ';' row is one seat's pair, copied in order; "-1" is a single row {-1}, so the
		// result is {-1}.
		int[][] seats = parseIntMatrix(text);
		int length = 0;
		for (int i = 0; i < seats.length; i++)
			length += seats[i].length;
		int[] values = new int[length];
		length = 0;
		for (int i = 0; i < seats.length; i++)
		{
			System.arraycopy(seats[i], 0, values, length, seats[i].length);
			length += seats[i].length;
		}
		return values;
	}

	/** A list of numbers separated by ','. Example: "5, 1,4" gives {5, 1, 4}. */
	public static final int[] parseInts(String text)
	{
		// One value per ',' plus one, so every item must be a number: an empty text or a trailing
		// ',' gives an empty item, which Integer.parseInt rejects with NumberFormatException.
		int count = 1;
		for (int i = text.indexOf(','); i != -1; i = text.indexOf(',', i + 1))
			count++;
		int[] values = new int[count];
		int start = 0;
		for (int i = 0; i < count; i++)
		{
			int end = text.indexOf(',', start);
			if (end == -1)
				end = text.length();
			values[i] = Integer.parseInt(text.substring(start, end).trim());
			start = end + 1;
		}
		return values;
	}

	/** Rows separated by ';', each a list for parseInts. Example: "0,1;2" gives {{0, 1}, {2}}. */
	public static final int[][] parseIntMatrix(String text)
	{
		// Likewise a trailing ';' gives an empty row, which parseInts rejects.
		int count = 1;
		for (int i = text.indexOf(';'); i != -1; i = text.indexOf(';', i + 1))
			count++;
		int[][] rows = new int[count][];
		int start = 0;
		for (int i = 0; i < count; i++)
		{
			int end = text.indexOf(';', start);
			if (end == -1)
				end = text.length();
			rows[i] = parseInts(text.substring(start, end));
			start = end + 1;
		}
		return rows;
	}
}
