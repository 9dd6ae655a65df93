/*
 * Implements the log database: an open helper whose callback creates or drops the logs table at
 * version 1, an invalidation tracker watching logs, a transactional wipe, and a lazily built DAO.
 * The DAO and clearAllTables both work through the helper that createOpenHelper returns.
 */
package app.homey.persistentlog;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class PersistentLog_Impl extends PersistentLog {
    private PersistentLog.LogEntryDao logEntryDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The identity hash is the MD5 of the create statement below: change both together.
        final SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Columns mirror the LogEntry fields; time is NOT NULL because it is a primitive
                // long, while tag and line may be null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `logs` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `time` INTEGER NOT NULL, `tag` TEXT, `line` TEXT)");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `logs`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Keeps the opened handle for the base class before starting invalidation tracking
                // on it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        }, "297c88c0641e99b0f543f7dec8ec409a", "");
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(callback)
                .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "logs");
    }

    @Override
    public void clearAllTables() {
        // The delete runs in a transaction, so on failure endTransaction rolls back and no rows
        // go; the table itself stays.
        beginTransaction();
        try {
            getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `logs`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public synchronized PersistentLog.LogEntryDao logEntryDao() {
        // Synchronized so concurrent callers share a single DAO instance rather than racing to
        // build two.
        if (logEntryDao == null) {
            logEntryDao = new PersistentLogLogEntryDao_Impl(this);
        }
        return logEntryDao;
    }
}
