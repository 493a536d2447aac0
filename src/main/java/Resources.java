import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;

/**
 * Texts by id in the chosen language, and resources by id. Resource id n is the jar file
 * "/res/n". Bytes read ahead by load or preload stay in a cache until released or unloaded.
 * Language code c has its texts in "/strings_c.txt": UTF-8 lines "nnn=text", where nnn is the
 * text id less 570360000, "\n" in a text is a line break and "\\" a backslash; blank lines and
 * lines starting with '#' are skipped.
 */
public final class Resources {
    /** Index of the chosen language in langCodes, -1 while none is chosen. GameApp sets it from
     * the saved settings before init runs. */
    public static int langIndex = -1;
    /** Item ids of the language menu, one per language (GameController shows langNames instead). */
    public static int[] langIds;
    public static String[] langCodes;
    /** Each language's name in that language. */
    public static String[] langNames;
    /** While set, getBytes hands cached bytes over to the caller and drops them from the cache. */
    public static boolean loading;

    /**
     * Text id = FIRST_TEXT + key: the line "12=..." is id 570360012.
     */
    private static final int FIRST_TEXT = 570360000;
    private static String[] texts = new String[0];
    private static final Hashtable cache = new Hashtable();

    /**
     * Sets up the offered languages and reads the texts of the saved one. With no saved language
     * the first one's texts are read so that the language choice has texts around it, and
     * langIndex stays -1.
     */
    public static void init() {
        langCodes = new String[] { "en", "de" };
        langNames = new String[] { "English", "Deutsch" };
        langIds = new int[] { 0, 1 };
        // With langIndex -1 the texts of langCodes[0] are read.
        readTexts(langCodes[langIndex == -1 ? 0 : langIndex]);
    }

    /** Reads the texts of the language with this code, makes it the chosen one and saves it. */
    public static void select(String code) {
        int i = 0;
        // A code that is not offered runs past the end of langCodes and throws before any text
        // changes.
        while (!langCodes[i].equals(code))
            i++;
        readTexts(code);
        // Set only after readTexts returns, so a failed read leaves both the texts and the chosen
        // language as they were.
        langIndex = i;
        GameApp.save();
    }

    /** The text of an id, or null for an id without text (0, and 32767 for "no title"). */
    public static String get(int id) {
        int k = id - FIRST_TEXT;
        // Keys missing from the file also give null.
        if (k < 0 || k >= texts.length)
            return null;
        return texts[k];
    }

    /** Puts args[i] in the place of each "%is" in the template. */
    public static String format(String template, String[] args) {
        // Arguments are put in one after another, so one holding "%1s" is itself replaced later:
        // args {"%1s", "x"} turn "%0s" into "x".
        for (int i = 0; i < args.length; i++)
            template = replace(template, "%" + i + "s", args[i]);
        return template;
    }

    /** Replaces every "from" in text; a null "to" counts as empty. */
    public static String replace(String text, String from, String to) {
        // from must not be empty: the search moves on by from.length().
        if (to == null)
            to = "";
        StringBuffer out = new StringBuffer(text.length());
        int start = 0;
        int at;
        while ((at = text.indexOf(from, start)) != -1) {
            out.append(text.substring(start, at)).append(to);
            start = at + from.length();
        }
        return out.append(text.substring(start)).toString();
    }

    /** A data stream over resource id, from the cache when it holds it. */
    public static DataInputStream openStream(int id) {
        // A cache hit here keeps the bytes in the cache, even while loading is set.
        byte[] data = (byte[]) cache.get(new Integer(id));
        if (data != null)
            return new DataInputStream(new ByteArrayInputStream(data));
        return new DataInputStream(open("/res/" + id));
    }

    /** All bytes of resource id, from the cache when it holds it. */
    public static byte[] getBytes(int id) {
        Integer key = new Integer(id);
        byte[] data = (byte[]) cache.get(key);
        if (data == null)
            return readAll("/res/" + id);
        // While loading, the bytes go to one caller only; the next getBytes of this id reads the
        // jar again.
        if (loading)
            cache.remove(key);
        return data;
    }

    /** Drops resource id from the cache. */
    public static void release(int id) {
        cache.remove(new Integer(id));
    }

    /** Reads these resources into the cache, where they stay until released. */
    public static void load(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            Integer key = new Integer(ids[i]);
            // Ids already cached, or listed twice, are read only once.
            if (cache.get(key) == null)
                cache.put(key, readAll("/res/" + ids[i]));
        }
    }

    /** Reads a batch ahead of decoding it (Initializer.loadRegion); unload drops it again. */
    public static void preload(int[] ids) {
        load(ids);
    }

    /** Drops a batch from the cache. */
    public static void unload(int[] ids) {
        for (int i = 0; i < ids.length; i++)
            release(ids[i]);
    }

    /**
     * An int array resource: decimal numbers separated by spaces, commas or line breaks; '#'
     * starts a comment that runs to the end of the line.
     */
    public static int[] loadArray(int id) {
        byte[] data = getBytes(id);
        // Each number takes at least one byte and all but the last are followed by a separator, so
        // data.length / 2 + 1 slots always suffice: "1 2 3" (5 bytes) gives 3 numbers in 3 slots.
        int[] values = new int[data.length / 2 + 1];
        int count = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == '#') {
                // Stops on the '\n'; the for loop's i++ then steps past it.
                while (i < data.length && data[i] != '\n')
                    i++;
            } else if (data[i] == '-' || (data[i] >= '0' && data[i] <= '9')) {
                int start = i;
                // '-' is taken as part of a number, so "-" alone or "1-2" makes parseInt throw.
                while (i < data.length && (data[i] == '-' || (data[i] >= '0' && data[i] <= '9')))
                    i++;
                values[count++] = Integer.parseInt(new String(data, start, i - start));
            }
        }
        int[] result = new int[count];
        System.arraycopy(values, 0, result, 0, count);
        return result;
    }

    /** Decodes image resource id. */
    public static Image loadImage(int id) {
        byte[] data = getBytes(id);
        return Image.createImage(data, 0, data.length);
    }

    private static void readTexts(String code) {
        String all;
        try {
            // UnsupportedEncodingException is an IOException, so an unknown encoding also ends up
            // here.
            all = new String(readAll("/strings_" + code + ".txt"), "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("texts " + code + ": " + e);
        }
        String[] table = new String[0];
        int start = 0;
        while (start < all.length()) {
            int end = all.indexOf('\n', start);
            if (end == -1)
                end = all.length();
            String line = all.substring(start, end);
            start = end + 1;
            // Lines ending in "\r\n" lose the '\r' too.
            if (line.endsWith("\r"))
                line = line.substring(0, line.length() - 1);
            // Only the first '=' splits, so the text itself may hold '='.
            int eq = line.indexOf('=');
            if (line.length() == 0 || line.charAt(0) == '#' || eq == -1)
                continue;
            int k = Integer.parseInt(line.substring(0, eq).trim());
            // Keys may come in any order: the table grows to the largest key, gaps stay null, and
            // a repeated key keeps its last line.
            if (k >= table.length) {
                String[] grown = new String[k + 1];
                System.arraycopy(table, 0, grown, 0, table.length);
                table = grown;
            }
            table[k] = unescape(line.substring(eq + 1));
        }
        // Swapped in only once the whole file is read.
        texts = table;
    }

    private static String unescape(String s) {
        if (s.indexOf('\\') == -1)
            return s;
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Any escaped character other than 'n' stands for itself, so "\\" gives one backslash;
            // a backslash at the very end is kept.
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                if (c == 'n')
                    c = '\n';
            }
            out.append(c);
        }
        return out.toString();
    }

    private static InputStream open(String path) {
        InputStream in = Resources.class.getResourceAsStream(path);
        if (in == null)
            throw new RuntimeException("missing resource " + path);
        return in;
    }

    private static byte[] readAll(String path) {
        InputStream in = open(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("reading " + path + ": " + e);
        }
    }
}
