import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text drawn with a MIDP font in one colour, ringed by a black outline so that it reads on dark
 * and light screens alike. The long that makes it packs, from the low end: the MIDP size (bits
 * 0-7), the MIDP style (bits 8-15), the colour as RGB555 (bits 16-31) and the outline (bits
 * 32-39: one bit per neighbouring pixel, in the order of OUTLINE_X/OUTLINE_Y). 0xFF7FFF0008 is
 * small plain white with a full outline. Anchors are MIDP's, with VCENTER allowed; 0 is
 * TOP | LEFT.
 */
public final class BitmapFont {
    private static final int[] OUTLINE_X = { -1, 0, 1, -1, 1, -1, 0, 1 };
    private static final int[] OUTLINE_Y = { -1, -1, -1, 0, 0, 1, 1, 1 };

    private final Font font;
    private final int colour;
    private final int outline;
    // a pixel of outline on every side
    private final int pad;

    public BitmapFont(long spec) {
        // MIDP's getFont takes face, style, size: style comes from bits 8-15, size from bits 0-7.
        font = Font.getFont(Font.FACE_SYSTEM, (int) (spec >> 8) & 0xFF, (int) spec & 0xFF);
        int c = (int) (spec >> 16) & 0x7FFF;
        // Each 5-bit channel is scaled to 0-255: 31 gives 255, 16 gives 131, 0 gives 0.
        colour = ((c >> 10 & 31) * 255 / 31) << 16 | ((c >> 5 & 31) * 255 / 31) << 8 | (c & 31) * 255 / 31;
        outline = (int) (spec >> 32) & 0xFF;
        pad = outline != 0 ? 1 : 0;
    }

    public int getHeight() {
        // One pad pixel above and one below for the outline; zero when there is no outline.
        return font.getHeight() + (pad << 1);
    }

    public int charsWidth(char[] chars) {
        return font.charsWidth(chars, 0, chars.length) + (pad << 1);
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        char[] chars = text.toCharArray();
        drawChars(g, chars, 0, chars.length, x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), anchor);
    }

    /**
     * Draws length chars from start, placed by anchor at x, y; nothing is drawn when the text
     * lies wholly outside the clip area given.
     */
    public void drawChars(Graphics g, char[] chars, int start, int length, int x, int y, int clipX, int clipY,
            int clipWidth, int clipHeight, int anchor) {
        int w = font.charsWidth(chars, start, length) + (pad << 1);
        int h = getHeight();
        // Anchoring uses the padded width and height, so the outline stays inside the placed box.
        if ((anchor & Graphics.HCENTER) != 0)
            x -= w >> 1;
        else if ((anchor & Graphics.RIGHT) != 0)
            x -= w;
        if ((anchor & Graphics.VCENTER) != 0)
            y -= h >> 1;
        else if ((anchor & Graphics.BOTTOM) != 0)
            y -= h;
        else if ((anchor & Graphics.BASELINE) != 0)
            y -= font.getBaselinePosition() + pad;
        // Clipped on the padded box; text only partly inside the clip is still drawn.
        if (x + w < clipX || x > clipX + clipWidth || y + h < clipY || y > clipY + clipHeight)
            return;
        // The font and colour of g are put back at the end, so callers keep theirs.
        Font oldFont = g.getFont();
        int oldColour = g.getColor();
        g.setFont(font);
        // Shifting into the pad makes a left or top outline pixel land at the anchored x or y.
        x += pad;
        y += pad;
        if (outline != 0) {
            // The outline is a black copy per chosen neighbour, drawn first so the coloured text
            // covers it.
            g.setColor(0);
            for (int i = 0; i < 8; i++)
                if ((outline & 1 << i) != 0)
                    g.drawChars(chars, start, length, x + OUTLINE_X[i], y + OUTLINE_Y[i], Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(colour);
        g.drawChars(chars, start, length, x, y, Graphics.TOP | Graphics.LEFT);
        g.setFont(oldFont);
        g.setColor(oldColour);
    }

    /**
     * Breaks text into lines no wider than width, at spaces where it can, and at '\n' and '|'.
     * Returns the text's chars, then per line its start and its length.
     */
    public char[][] wrap(String text, int width) {
        char[] chars = text.toCharArray();
        int n = chars.length;
        // Each line takes at least one char except the last, so there are at most n + 1 lines.
        char[] starts = new char[n + 1];
        char[] lengths = new char[n + 1];
        int lines = 0;
        int start = 0;
        while (true) {
            int end = start;
            int lastSpace = -1;
            while (end < n && chars[end] != '\n' && chars[end] != '|') {
                if (chars[end] == ' ')
                    lastSpace = end;
                // The width test starts at the second char, so a line always takes one char even
                // when that char alone is too wide.
                if (end > start && font.charsWidth(chars, start, end + 1 - start) + (pad << 1) > width)
                    break;
                end++;
            }
            int next;
            if (end < n && chars[end] != '\n' && chars[end] != '|') {
                // too wide: break after the last space, or inside a word that fills the line
                if (lastSpace > start) {
                    next = lastSpace + 1;
                    // The line ends before the space it breaks at and any spaces just before it.
                    end = lastSpace;
                    while (end > start && chars[end - 1] == ' ')
                        end--;
                } else {
                    // With no space to break at, the word is cut where it stops fitting.
                    next = end;
                }
            } else {
                // A '\n' or '|' is skipped; at the text's end next is n + 1, which ends the loop.
                // Text ending in '\n' gives a last empty line, and empty text gives one empty
                // line.
                next = end + 1;
            }
            // Starts and lengths are kept as chars, which hold them while the text is under 65536
            // chars.
            starts[lines] = (char) start;
            lengths[lines] = (char) (end - start);
            lines++;
            if (next > n)
                break;
            start = next;
            // a line broken for width does not start with the spaces at the break
            if (end < n && chars[end] != '\n' && chars[end] != '|')
                while (start < n && chars[start] == ' ')
                    start++;
        }
        char[] s = new char[lines];
        char[] l = new char[lines];
        System.arraycopy(starts, 0, s, 0, lines);
        System.arraycopy(lengths, 0, l, 0, lines);
        // Returns {chars, starts, lengths}; line k is lengths[k] chars from starts[k].
        return new char[][] { chars, s, l };
    }
}
