/*
 * Shows tutorial prompts in a boxed text panel. init must run first: it resets the row, turns the
 * script on and wraps each text row's string to the panel width. The caller reports keys to
 * tryAdvance to move forward and calls retreat to step back. While active, accumulate adds time to
 * elapsed, which each advance clears, and render paints the current row's text. Once the script
 * ends, currentKey returns 0 and accumulate and render do nothing.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Tutorial script. It moves on a row only when the caller reports the key of the next row.
 */
final class Stats {
    public static boolean active;
    private static int row;
    private static int holdsLeft;
    private static BitmapFont font;
    private static int textWidth;
    private static int padding;
    private static int marginX;
    public static int elapsed;
    private static char[][][] lines;
    private static int minIndex = 1;
    public static int textThreshold = 3;
    /**
     * Rows are {key, extra hold calls}. minIndex and textThreshold are declared above so their
     * values are set before this table is built. Keys up to the threshold are text-free markers.
     * Larger keys are string ids for Resources.get. Reaching the final threshold row ends the
     * script.
     */
    private static int[][] script = new int[][]{
            {minIndex, 0},
            {570360161, 0},
            {570360162, 0},
            {570360163, 0},
            {570360164, 0},
            {570360165, 0},
            {570360166, 0},
            {570360167, 0},
            {570360168, 0},
            {570360169, 0},
            {570360170, 0},
            {570360171, 0},
            {570360172, 0},
            {570360173, 0},
            {570360174, 0},
            {570360175, 0},
            {570360176, 0},
            {570360177, 0},
            {570360178, 0},
            {570360179, 0},
            {570360180, 0},
            {570360181, 0},
            {570360182, 1},
            {570360183, 0},
            {570360184, 0},
            {570360185, 0},
            {570360186, 0},
            {570360187, 0},
            {570360188, 0},
            {textThreshold, 0}
    };

    public static final void init() {
        row = 0;
        elapsed = 0;
        holdsLeft = 0;
        padding = 3;
        marginX = 5;
        // For a 240-pixel screen, the text width is 240 - 6 - 10 = 224.
        textWidth = GameApp.screenWidth - (padding << 1) - (marginX << 1);
        active = true;
        font = MenuScreen.textFont;
        lines = new char[script.length][][];
        for (int i = 0; i < script.length; ++i) {
            // Marker rows keep a null entry, and render returns on those rows before it reads
            // lines.
            if (script[i][0] <= textThreshold) continue;
            // wrap's result is read by render as three char arrays: the characters, each line's
            // start offset and each line's length.
            lines[i] = font.wrap(Resources.get(script[i][0]), textWidth);
        }
    }

    public static final void retreat() {
        // Once the script has moved on, it never goes back below row 1.
        if (row > minIndex) {
            --row;
        }
    }

    public static final boolean tryAdvance(int key) {
        if (!active) {
            return false;
        }
        // row + 1 stays in range while the script is active, because reaching the last row turns
        // active off.
        if (key != script[row + 1][0]) {
            return false;
        }
        // A row's hold count swallows that many matching reports before the next advance. For
        // example, moving onto the row with hold 1 sets holdsLeft to 1, so the first report of the
        // following key only brings it to 0 and the second one advances.
        if (holdsLeft <= 0) {
            ++row;
            holdsLeft = script[row][1];
            elapsed = 0;
            if (script[row][0] == textThreshold) {
                active = false;
            }
            return true;
        }
        --holdsLeft;
        return false;
    }

    public static final int currentKey() {
        if (!active) {
            return 0;
        }
        return script[row][0];
    }

    /**
     * The return value is always 0, whether or not the script is active.
     */
    public static final int accumulate(int delta) {
        if (!active) {
            return 0;
        }
        elapsed += delta;
        return 0;
    }

    public static final void render(Graphics g) {
        if (!active) {
            return;
        }
        if (script[row][0] <= textThreshold) {
            return;
        }
        int drawX = marginX + padding;
        // The text block is centred vertically on a point 30 pixels below the middle of the
        // screen.
        int drawY = (GameApp.screenHeight >> 1) + 30;
        char[] chars = lines[row][0];
        char[] starts = lines[row][1];
        char[] lengths = lines[row][2];
        int lineCount = starts.length;
        int blockTotal = lineCount * font.getHeight();
        int topY = drawY - (blockTotal >> 1);
        g.setColor(9051987);
        // The outer fill and the outline share one rectangle padded by padding on every side, and
        // the inner fill then covers only the text area.
        g.fillRect(drawX - padding, topY - padding, textWidth + (padding << 1) - 1, blockTotal + (padding << 1) - 1);
        g.setColor(16480394);
        g.drawRect(drawX - padding, topY - padding, textWidth + (padding << 1) - 1, blockTotal + (padding << 1) - 1);
        g.setColor(16705493);
        g.fillRect(drawX, topY, textWidth, blockTotal);
        for (int i = 0; i < lineCount; ++i) {
            // Each line is centred horizontally at the middle of the text width, and lines step
            // down by the font height.
            font.drawChars(g, chars, starts[i], lengths[i], drawX + (textWidth >> 1), topY + font.getHeight() * i, 0, 0, GameApp.screenWidth, GameApp.screenHeight, Graphics.HCENTER);
        }
    }
}
