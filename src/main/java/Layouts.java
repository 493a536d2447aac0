/**
 * The tables of endless mode. Its floors (tables and stations) come from /loc<world>_0.txt like
 * the story levels'; the customers come from these rows instead of a queue list.
 */
final class Layouts
{
	/**
	 * One row per world. Columns 0-2: ms between customers at difficulty 0, 1, 2
	 * (RestaurantLevel shortens it as goals are reached); 3-7: the seat colours drawn from, usable
	 * ones first and -1 for none (Seat); 8-16: the weights of customer types 0-8 (cellphone addict,
	 * bookworm, jogger, business woman, kindly senior, young lady, family, lovebirds, tourists).
	 */
	public static final int[][] endlessWorlds =
	{
		{ 9000, 7500, 6000,   0, 1, -1, -1, -1,   0, 4, 3, 0, 4, 4, 0, 0, 0 },
		{ 8500, 7000, 5500,   0, 1, 2, -1, -1,    3, 3, 3, 3, 2, 3, 0, 2, 0 },
		{ 8000, 6500, 5000,   0, 1, 2, 3, -1,     3, 3, 3, 3, 3, 3, 3, 2, 0 },
		{ 7500, 6000, 4500,   0, 1, 2, 3, 4,      3, 2, 3, 3, 2, 3, 2, 3, 3 },
		{ 7000, 5500, 4000,   0, 1, 2, 3, 4,      3, 3, 3, 3, 3, 3, 3, 3, 3 }
	};

	/**
	 * Endless goals by difficulty: the scores at which each next upgrade is offered (Effects).
	 * Each goal is at most the sum of the two before it, since Effects may pass two goals in one
	 * step; the last ones are out of reach so the index never runs past the end.
	 */
	public static final int[][] scoreTargets =
	{
		{ 1500, 3000, 4500, 6500, 8500, 11000, 13500, 16500, 19500, 23000, 26500, 30500, 34500,
			39000, 43500, 48500, 53500, 80200, 120300, 180500, 270800, 406200, 609300, 914000,
			1371100, 2056700, 3085000, 4627500, 6941300, 10412000 },
		{ 1800, 3600, 5400, 7800, 10200, 13200, 16200, 19800, 23400, 27600, 31800, 36600, 41400,
			46800, 52200, 58200, 64200, 96300, 144400, 216600, 325000, 487500, 731200, 1096900,
			1645300, 2468000, 3702000, 5553100, 8329600, 12494500 },
		{ 2100, 4200, 6300, 9100, 11900, 15400, 18900, 23100, 27300, 32200, 37100, 42700, 48300,
			54600, 60900, 67900, 74900, 112300, 168500, 252700, 379100, 568700, 853100, 1279700,
			1919500, 2879300, 4319000, 6478600, 9717900, 14576900 }
	};
}
