/*
 * Writes, prunes and reads rows of the `logs` table through a Room database, implementing
 * PersistentLog.LogEntryDao. Inserts go through an insertion adapter that binds an entry's four
 * fields in column order. Deletes reuse one shared prepared statement. Reads map each cursor row
 * back into a new LogEntry. Insert and delete each run in their own transaction, so an exception
 * ends the transaction without marking it successful and the change is not committed.
 */
package app.homey.persistentlog;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class PersistentLogLogEntryDao_Impl implements PersistentLog.LogEntryDao {
    private final RoomDatabase db;

    private final EntityInsertionAdapter<PersistentLog.LogEntry> insertionAdapterOfLogEntry;

    private final SharedSQLiteStatement preparedStmtOfDeleteOldLogs;

    public PersistentLogLogEntryDao_Impl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapterOfLogEntry = new EntityInsertionAdapter<PersistentLog.LogEntry>(db) {
            @Override
            public String createQuery() {
                // nullif binds a uid of 0 as NULL instead of the key 0, so an entry whose uid is
                // still 0 does not insert the literal key 0. OR ABORT makes a constraint clash
                // abort the insert with an error.
                return "INSERT OR ABORT INTO `logs`(`uid`,`time`,`tag`,`line`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PersistentLog.LogEntry value) {
                stmt.bindLong(1, value.uid);
                stmt.bindLong(2, value.time);
                // A null tag or line is bound as SQL NULL through bindNull instead of being passed
                // to bindString.
                if (value.tag == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.tag);
                }
                if (value.line == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.line);
                }
            }
        };
        this.preparedStmtOfDeleteOldLogs = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                String query = "DELETE FROM logs WHERE time < ?";
                return query;
            }
        };
    }

    @Override
    public void insert(PersistentLog.LogEntry log) {
        db.beginTransaction();
        try {
            insertionAdapterOfLogEntry.insert(log);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void deleteOldLogs(Long mintime) {
        // The statement is acquired before the transaction and released in the finally block after
        // the transaction ends, so it goes back for reuse even when the delete throws.
        final SupportSQLiteStatement stmt = preparedStmtOfDeleteOldLogs.acquire();
        db.beginTransaction();
        try {
            // A null mintime binds NULL, and `time < NULL` is never true in SQL, so nothing is
            // deleted. With mintime 1000, a row at time 999 is removed and a row at time 1000 is
            // kept.
            if (mintime == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindLong(1, mintime);
            }
            stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            preparedStmtOfDeleteOldLogs.release(stmt);
        }
    }

    @Override
    public List<PersistentLog.LogEntry> getLogs() {
        final String query = "SELECT * FROM logs ORDER BY time";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(query, 0);
        final Cursor cursor = db.query(statement);
        try {
            // The list is sized to the cursor's row count. Rows arrive oldest first because of
            // ORDER BY time.
            List<app.homey.persistentlog.PersistentLog.LogEntry> result = new ArrayList<app.homey.persistentlog.PersistentLog.LogEntry>(cursor.getCount());
            while(cursor.moveToNext()) {
                final PersistentLog.LogEntry _item = entityCursorConverter(cursor);
                result.add(_item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    private app.homey.persistentlog.PersistentLog.LogEntry entityCursorConverter(Cursor cursor) {
        // getColumnIndex returns -1 for a column missing from the result, so that field keeps the
        // LogEntry's default value instead of failing.
        final int indexUid = cursor.getColumnIndex("uid");
        final int indexTime = cursor.getColumnIndex("time");
        final int indexTag = cursor.getColumnIndex("tag");
        final int indexLine = cursor.getColumnIndex("line");
        app.homey.persistentlog.PersistentLog.LogEntry item = new app.homey.persistentlog.PersistentLog.LogEntry();
        if (indexUid != -1) {
            item.uid = cursor.getInt(indexUid);
        }
        if (indexTime != -1) {
            item.time = cursor.getLong(indexTime);
        }
        if (indexTag != -1) {
            item.tag = cursor.getString(indexTag);
        }
        if (indexLine != -1) {
            item.line = cursor.getString(indexLine);
        }
        return item;
    }
}
