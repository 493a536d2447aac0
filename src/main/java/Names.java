import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Saved progress: the best score and the unlock state of the 25 story levels (index
 * (world - 1) * 5 + stage - 1) and the 15 endless slots (index 25 + (world - 1) * 3 + difficulty).
 * Game.stageRating rates a level from these and the level's goals. Kept in Storage slot 0.
 */
final class Names {

    /**
     * 25 story levels plus 15 endless slots (5 worlds, 3 difficulties each).
     */
    private static final int COUNT = 40;

    private static final int[] scores = new int[COUNT];
    private static final byte[] unlocked = new byte[COUNT];

    public static final int getScore(int index) {
        return scores[index];
    }

    /**
     * Keeps the best score of a level or slot.
     */
    public static final void storeScore(int score, int index) {
        // An equal or lower score leaves the stored one.
        if (score > scores[index])
            scores[index] = score;
    }

    public static final void unlock(int index) {
        unlocked[index] = 1;
    }

    /**
     * 0 while the level is locked, 1 once it is open.
     */
    public static final int unlockState(int index) {
        return unlocked[index];
    }

    /**
     * Back to a first start: no scores, and only world 1 stage 1 open.
     */
    public static final void reset() {
        for (int i = 0; i < COUNT; i++) {
            scores[i] = 0;
            unlocked[i] = 0;
        }
        // Index 0 is world 1 stage 1.
        unlocked[0] = 1;
    }

    /**
     * Reads the saved progress; false when none is saved.
     */
    public static final boolean load() {
        byte[] data = Storage.receive(0, 1);
        if (data == null)
            return false;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Each entry is a 4-byte int then 1 byte, in index order, the same layout save writes.
            for (int i = 0; i < COUNT; i++) {
                scores[i] = in.readInt();
                unlocked[i] = in.readByte();
            }
        } catch (IOException e) {
            // A record cut short is no saved progress.
            e.printStackTrace();
            // Entries read before the record ran out keep their new values; the rest keep what
            // they held before.
            return false;
        }
        return true;
    }

    public static final void save() {
        // 5 bytes per entry: 200 bytes in all.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(COUNT * 5);
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < COUNT; i++) {
                out.writeInt(scores[i]);
                out.writeByte(unlocked[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing is sent when writing fails, so the stored record stays as it was.
            return;
        }
        Storage.send(0, 1, bytes.toByteArray());
    }
}
