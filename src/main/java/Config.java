import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Plain data files of key=value lines: the customer table (/customers.txt, read by
 * GameController) and the goals of the 25 story levels (/goals.txt).
 */
final class Config
{
	/**
	 * The customer table, one row per entry of /customers.txt with 18 values in the order
	 * GameController reads them. Customer finds a type's row through setLevelByName.
	 */
	public static int[][] customerTable;

	/**
	 * Reads the key=value lines of a resource into table. The file is ASCII; keys and values
	 * are trimmed, and empty lines, lines starting with '#' and lines without '=' are skipped.
	 * A later line with the same key replaces the earlier one.
	 */
	public static final void load(Hashtable table, String path)
	{
		InputStream in = Config.class.getResourceAsStream(path);
		if (in == null)
			throw new RuntimeException(new StringBuffer().append("no resource ").append(path).toString());
		StringBuffer line = new StringBuffer();
		byte[] buffer = new byte[256];
		try
		{
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				for (int i = 0; i < count; i++)
				{
					// Each byte becomes one char, so only single-byte text reads as written.
					char c = (char) (buffer[i] & 0xFF);
					if (c == '\n')
					{
						// A line ends at '\n'; '\r' is dropped above, so CRLF files read the same.
						addLine(table, line.toString());
						line.setLength(0);
					}
					else if (c != '\r')
						line.append(c);
				}
			}
			in.close();
		}
		catch (IOException e)
		{
			throw new RuntimeException(new StringBuffer().append(path).append(": ").append(e.toString()).toString());
		}
		// the last line may have no line end
		addLine(table, line.toString());
	}

	private static void addLine(Hashtable table, String line)
	{
		line = line.trim();
		int split = line.indexOf('=');
		// Blank and '#' lines are tested after the trim, so indented comments are skipped too.
		if (line.length() == 0 || line.charAt(0) == '#' || split < 0)
			return;
		// Only the first '=' splits, so a value may itself hold '='.
		table.put(line.substring(0, split).trim(), line.substring(split + 1).trim());
	}

	/**
	 * Start-up load of the story goals. /goals.txt holds goal<world>_<stage>=first,expert for
	 * worlds and stages 1 to 5; level (world - 1) * 5 + (stage - 1) gets them through
	 * Effects.setGoals. A missing key stops here with an exception.
	 */
	public static final void loadGoals()
	{
		Hashtable table = new Hashtable();
		load(table, "/goals.txt");
		for (int world = 1; world <= 5; world++)
			for (int stage = 1; stage <= 5; stage++)
			{
				// goal[0] is the first goal and goal[1] the expert one.
				int[] goal = LevelData.parseInts((String) table.get(new StringBuffer().append("goal")
					.append(world).append('_').append(stage).toString()));
				// goal2_3 is world 2, stage 3: level (2 - 1) * 5 + 2 = 7, so levels run 0 to 24.
				Effects.setGoals((world - 1) * 5 + (stage - 1), goal[0], goal[1]);
			}
	}
}
