/*
 * Room database with a single logs table of timestamped, tagged text lines; its DAO inserts lines,
 * deletes those older than a cutoff and lists all by time.
 */
package app.homey.persistentlog;

import androidx.room.Dao;
import androidx.room.Database;
import androidx.room.Entity;
import androidx.room.Insert;
import androidx.room.PrimaryKey;
import androidx.room.Query;
import androidx.room.RoomDatabase;

import java.util.List;

@Database(entities = {PersistentLog.LogEntry.class}, version = 1, exportSchema = false)
public abstract class PersistentLog extends RoomDatabase {
    public abstract LogEntryDao logEntryDao();

    @Entity(tableName = "logs")
    public static class LogEntry {
        @PrimaryKey(autoGenerate = true)
        public int uid;
        public long time;
        public String tag;
        public String line;
    }

    @Dao
    public interface LogEntryDao {
        @Insert
        void insert(LogEntry log);

        /**
         * Strict less-than keeps a line whose time equals mintime; a null mintime compares as
         * null, deleting nothing.
         */
        @Query("DELETE FROM logs WHERE time < :mintime")
        void deleteOldLogs(Long mintime);

        @Query("SELECT * FROM logs ORDER BY time")
        List<LogEntry> getLogs();
    }
}
