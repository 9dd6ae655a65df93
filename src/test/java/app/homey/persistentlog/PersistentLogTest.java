/*
 * Robolectric tests of the log database through its DAO, each against an on-disk file so lines can
 * survive a reopen. record inserts one entry and rows renders the getLogs result as uid, time, tag
 * and line per row, so each test compares one string.
 */
package app.homey.persistentlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.sqlite.SQLiteConstraintException;

import androidx.room.Room;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersistentLogTest {
    private PersistentLog db;

    @Before
    public void open() {
        db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), PersistentLog.class, "log.db")
                .allowMainThreadQueries()
                .build();
    }

    @After
    public void close() {
        db.close();
    }

    private void record(int uid, long time, String tag, String line) {
        PersistentLog.LogEntry entry = new PersistentLog.LogEntry();
        entry.uid = uid;
        entry.time = time;
        entry.tag = tag;
        entry.line = line;
        db.logEntryDao().insert(entry);
    }

    private String rows() {
        List<String> rows = new ArrayList<>();
        for (PersistentLog.LogEntry entry : db.logEntryDao().getLogs()) {
            rows.add(entry.uid + " " + entry.time + " " + entry.tag + " " + entry.line);
        }
        return rows.toString();
    }

    @Test
    public void linesComeBackOldestFirstWithTheirFields() {
        // A uid of 0 lets Room generate the key, so the two inserts get uids 1 and 2, yet the
        // later one, with time 10, is listed first.
        record(0, 20, "net", "second");
        record(0, 10, "ui", null);
        assertEquals("[2 10 ui null, 1 20 net second]", rows());
    }

    @Test
    public void deleteOldLogsRemovesExactlyOlderLinesAndNullRemovesNone() {
        record(0, 10, "a", "x");
        record(0, 20, "a", "y");
        record(0, 30, "a", "z");
        // time < NULL is never true in SQL, so nothing is removed; the cutoff 20 then removes only
        // time 10, keeping the row whose time equals it.
        db.logEntryDao().deleteOldLogs(null);
        assertEquals("[1 10 a x, 2 20 a y, 3 30 a z]", rows());
        db.logEntryDao().deleteOldLogs(20L);
        assertEquals("[2 20 a y, 3 30 a z]", rows());
    }

    @Test
    public void linesOutliveClosingTheDatabase() {
        record(0, 10, "a", "kept");
        // Reuses the teardown and setup methods to close and reopen the same log.db file.
        close();
        open();
        assertEquals("[1 10 a kept]", rows());
    }

    @Test
    public void insertWithATakenUidThrowsAndChangesNothing() {
        record(0, 10, "a", "first");
        // uid 1 is already taken, so the insert aborts with a constraint error.
        assertThrows(SQLiteConstraintException.class, () -> record(1, 20, "b", "clash"));
        assertEquals("[1 10 a first]", rows());
    }
}
