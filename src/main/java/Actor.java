/**
 * A group in the queue: its type, size, seat colours and id. RestaurantLevel queues these light
 * figures past the sixth place and turns one into a full Customer (which extends it) once it moves
 * up to the sixth.
 */
class Actor {
	int posX;
	int posY;
	int type;
	int seatCount;
	// Seat colours of the group (one per person), or null.
	int[] seatColors;
	// The id RestaurantLevel gives each newcomer.
	int id;

	/**
	 * Leaves every field zero and seatColors null.
	 */
	Actor() {
	}

	/**
	 * The array passed in is kept, not copied, so later changes by the caller show here too.
	 */
	public Actor(int type, int seatCount, int[] seatColors, int id) {
		this.type = type;
		this.seatCount = seatCount;
		this.seatColors = seatColors;
		this.id = id;
	}

	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public int getX() {
		return posX;
	}

	public int getY() {
		return posY;
	}

	public final int getId() {
		return id;
	}
}
